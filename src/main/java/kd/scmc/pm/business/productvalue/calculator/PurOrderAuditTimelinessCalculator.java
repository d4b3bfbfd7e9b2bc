/*
 * Computes the average audit time per organization for a period. Queried rows are remapped to
 * corporate organizations, then two sums are built per target: audit time from positive measures
 * and order count from positive total measures. Both maps get an "ALL" total, and each time sum is
 * divided by its matching count.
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
 * 采购的审核及时率
 */

public class PurOrderAuditTimelinessCalculator extends AbstractProductValueMetricsCalculator {



    public PurOrderAuditTimelinessCalculator(String valueMetricNumber, String period, OrgCache orgCache) {
        super(valueMetricNumber, period, orgCache);
    }

    @Override
    public Map<Object, BigDecimal> innerCalculate(DateRange dateRange) {
        // The two filters are separate, so a row with a positive time but a zero count adds to the
        // time sum and not to the count, and the reverse also holds.
        List<OrgMetricValue> metricValueList = PurProductValueQueryHelper.queryPurOrderAuditTimeliness(dateRange);
        // 转换为结算财务组织
        orgConvert(metricValueList);
        // 按照结算财务组织,求出审核及时总时长
        Map<Object,BigDecimal>  timerMap=metricValueList.stream()
                .filter(metricValue-> metricValue.getMeasure() !=null && metricValue.getMeasure().compareTo(BigDecimal.ZERO)>0)
                .collect(Collectors.groupingBy(OrgMetricValue::getTargetId,
                                Collectors.reducing(BigDecimal.ZERO,
                        OrgMetricValue::getMeasure,
                        BigDecimal::add)));

        // 按照结算财务组织,求出总订单数量
        Map<Object,BigDecimal> qtyMap =metricValueList.stream()
                .filter(metricValue -> metricValue.getTotalMeasure()!=null && metricValue.getTotalMeasure().compareTo(BigDecimal.ZERO)>0)
                .collect(Collectors.groupingBy(OrgMetricValue::getTargetId,
                        Collectors.mapping(OrgMetricValue::getTotalMeasure,
                        Collectors.reducing(BigDecimal.ZERO,  BigDecimal::add))));
        // 计算根节点的总审核时长
        addRootOrgTotalValue(timerMap);
        // 计算根节点的总数量
        addRootOrgTotalValue(qtyMap);

        // Because both maps received "ALL", the result also holds an overall average taken from
        // the rounded totals, not an average of the organizations' averages.
        return calculateAvgAuditTime(timerMap,qtyMap);
    }

    /**
     * 平均审核时长=总审核时长/总数量
     * @param timerMap
     * @param qtyMap
     * @return
     */
    private Map<Object, BigDecimal> calculateAvgAuditTime(Map<Object,BigDecimal> timerMap, Map<Object,BigDecimal> qtyMap){
        Map<Object,BigDecimal> avgDeliveryDurMap=new HashMap<>(16);
        // An empty map on either side gives an empty result; otherwise the result holds only the
        // organizations in the time map, so one with a count but no positive time is left out.
        if(timerMap.isEmpty() || qtyMap.isEmpty()){
            return avgDeliveryDurMap;
        }
        for(Map.Entry<Object,BigDecimal> entry:timerMap.entrySet()){
            Object targetOrgId = entry.getKey();
            BigDecimal days = entry.getValue();
            if (days == null) {
                avgDeliveryDurMap.put(targetOrgId, BigDecimal.ZERO);
                continue;
            }
            // A missing or zero count yields 0 instead of a division error; otherwise a time of 7
            // over 3 orders, for example, gives 7 / 3 = 2.33, rounded HALF_UP.
            BigDecimal totalQty = qtyMap.getOrDefault(targetOrgId, BigDecimal.ZERO);
            if(totalQty.compareTo(BigDecimal.ZERO)==0){
                avgDeliveryDurMap.put(targetOrgId, BigDecimal.ZERO);
                continue;
            }
            // 计算平均时间，保留两位小数
            BigDecimal avgDaysPerUnit = days.divide(totalQty, 2, RoundingMode.HALF_UP);
            avgDeliveryDurMap.put(targetOrgId, avgDaysPerUnit);
        }
        return avgDeliveryDurMap;
    }
}
