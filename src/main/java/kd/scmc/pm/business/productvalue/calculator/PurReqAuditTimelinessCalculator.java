/*
 * Computes, per target organization, the average audit time per purchase requisition: the summed
 * measure divided by the summed totalMeasure, rounded to two decimals. innerCalculate queries the
 * rows for the date range and runs orgConvert on them. It builds a time map and a count map keyed
 * by getTargetId, passes both through addRootOrgTotalValue, and hands them to
 * calculateAvgAuditTime for the key-by-key division.
 */
package kd.scmc.pm.business.productvalue.calculator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.scmc.pm.business.productvalue.helper.PurProductValueQueryHelper;
import kd.scmc.pm.business.productvalue.pojo.DateRange;
import kd.scmc.pm.business.productvalue.pojo.OrgCache;
import kd.scmc.pm.business.productvalue.pojo.OrgMetricValue;

/**
 * 采购申请单审核及时率
 */
public class PurReqAuditTimelinessCalculator extends AbstractProductValueMetricsCalculator{
    public PurReqAuditTimelinessCalculator(String valueMetricNumber, String period, OrgCache orgCache) {
        super(valueMetricNumber, period, orgCache);
    }
    @Override
    public Map<Object, BigDecimal> innerCalculate(DateRange dateRange) {
        List<OrgMetricValue> metricValueList = PurProductValueQueryHelper.queryPurReqAuditTimeliness(dateRange);
        // 2.转容器
        orgConvert(metricValueList);
        // Only strictly positive measures are summed; null, zero and negative values are dropped.
        // This is stricter than the non-zero filter in the replenishment calculators. This
        // three-argument form of reducing extracts and sums in one collector and gives the same
        // totals as mapping plus reducing.
        Map<Object, BigDecimal> timerMap = metricValueList
                .stream()
                .filter(metricValue -> metricValue.getMeasure() != null && metricValue.getMeasure().compareTo(BigDecimal.ZERO) > 0)
                .collect(Collectors.groupingBy(
                        OrgMetricValue::getTargetId,
                        Collectors.reducing(BigDecimal.ZERO,  // 初始值
                                OrgMetricValue::getMeasure,    // 提取Measure值
                                BigDecimal::add)))
                ;
        // Counts are filtered independently of times, so a row with a positive count and zero time
        // adds to the divisor only. That pulls the average down.
        Map<Object, BigDecimal> qtyMap = metricValueList
                .stream()
                .filter(metricValue -> metricValue.getTotalMeasure() != null && metricValue.getTotalMeasure().compareTo(BigDecimal.ZERO) > 0)
                .collect(Collectors.groupingBy(OrgMetricValue::getTargetId, Collectors.mapping(OrgMetricValue::getTotalMeasure, Collectors.reducing(BigDecimal.ZERO, BigDecimal::add))))
                ;

        // The returned maps are ignored. calculateAvgAuditTime reads timerMap and qtyMap as these
        // calls leave them.
        addRootOrgTotalValue(timerMap);
        addRootOrgTotalValue(qtyMap);
        return calculateAvgAuditTime(timerMap, qtyMap);
    }

    /**
     * 计算平均审核时长
     *
     * @param timerMap 总时长
     * @param qtyMap 总数
     * @return Map<Object, BigDecimal>
     */
    private Map<Object, BigDecimal> calculateAvgAuditTime(Map<Object, BigDecimal> timerMap, Map<Object, BigDecimal> qtyMap) {
        Map<Object, BigDecimal> avgDeliveryDurMap = new HashMap<>(16);
        // If either map is empty, the result is empty rather than a set of zeros.
        if (timerMap.isEmpty() || qtyMap.isEmpty()) {
            return avgDeliveryDurMap;
        }

        // 遍历天数map，求出各组织的平均时长
        for (Map.Entry<Object, BigDecimal> entry : timerMap.entrySet()) {
            // 获取组织id
            Object targetOrgId = entry.getKey();
            // 获取天数
            BigDecimal days = entry.getValue();
            // A null total time is stored as 0 and the division is skipped.
            if (days == null) {
                avgDeliveryDurMap.put(targetOrgId, BigDecimal.ZERO);
                continue;
            }

            // 获取总数
            BigDecimal totalQty = qtyMap.getOrDefault(targetOrgId, BigDecimal.ZERO);
            // An org missing from qtyMap, or with a zero count, gets 0 instead of a divide error.
            // Orgs present only in qtyMap get no entry, because only timerMap keys are walked.
            if (totalQty.compareTo(BigDecimal.ZERO) == 0) {
                avgDeliveryDurMap.put(targetOrgId, BigDecimal.ZERO);
                continue;
            }

            // 计算单个数量平均耗费天数，并保留2位小数
            BigDecimal avgDaysPerUnit = days.divide(totalQty, 2, RoundingMode.HALF_UP);
            // 填入结果
            avgDeliveryDurMap.put(targetOrgId, avgDaysPerUnit);
        }
        // Values are at scale 2 with HALF_UP. For example, a total of 10 over 4 requisitions gives
        // 2.50, and 7 over 3 gives 2.33.
        return avgDeliveryDurMap;
    }
}
