/*
 * Computes, per target organization, the average replenishment duration of purchase orders: the
 * summed measure (days) divided by the summed totalMeasure (entries), rounded to two decimals.
 * innerCalculate queries rows for the date range and runs orgConvert on them. It then builds two
 * maps keyed by getTargetId, one for measure and one for totalMeasure, and each map skips null and
 * zero values. Both maps pass through addRootOrgTotalValue before calculateSupEntryDur divides
 * them key by key.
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
 * 采购订单补货平均时长
 */
public class PurOrderSupEntryDurCalculator extends AbstractProductValueMetricsCalculator {
    public PurOrderSupEntryDurCalculator(String valueMetricNumber, String period, OrgCache orgCache) {
        super(valueMetricNumber, period, orgCache);
    }

    /**
     * The days map drops rows whose measure is null or zero. An org whose rows carry only zero
     * days gets no key from this grouping, even if it has entries. groupingBy throws
     * NullPointerException if any getTargetId is null.
     */
    @Override
    public Map<Object, BigDecimal> innerCalculate(DateRange dateRange) {
        // 1.查询数据
        List<OrgMetricValue> supplementaryTime = PurProductValueQueryHelper.queryPurOrderSupplementaryTime(dateRange);
        // 2.转容器
        orgConvert(supplementaryTime);
        // 3.计算
        // 3.1补货平均时长=补货总天数/补货总分录
        // 3.2分组求天数，求总数
        // 3.3补齐根容器
        // 3.4求补货平均时长
        Map<Object, BigDecimal> days = supplementaryTime.stream()
                .filter(metricValue -> metricValue.getMeasure() != null && metricValue.getMeasure().compareTo(BigDecimal.ZERO) != 0)
                .collect(Collectors.groupingBy(OrgMetricValue::getTargetId, Collectors.mapping(OrgMetricValue::getMeasure, Collectors.reducing(BigDecimal.ZERO, BigDecimal::add))));
        // Filtered on totalMeasure alone, so a row can add to the divisor without adding to the
        // days, or the reverse. Negative values pass both filters because only zero is excluded.
        Map<Object, BigDecimal> total = supplementaryTime.stream()
                .filter(metricValue -> metricValue.getTotalMeasure() != null && metricValue.getTotalMeasure().compareTo(BigDecimal.ZERO) != 0)
                .collect(Collectors.groupingBy(OrgMetricValue::getTargetId, Collectors.mapping(OrgMetricValue::getTotalMeasure, Collectors.reducing(BigDecimal.ZERO, BigDecimal::add))));
        // The return values are ignored. calculateSupEntryDur reads days and total as these two
        // calls leave them, so anything the calls put into the maps takes part in the division.
        addRootOrgTotalValue(days);
        addRootOrgTotalValue(total);
        // 计算平均时长
        return calculateSupEntryDur(days, total);
    }

    /**
     * 计算补货时长
     *
     * @param daysMap 补货总周期
     * @param totalMap 补货总分录
     * @return Map
     */
    private Map<Object, BigDecimal> calculateSupEntryDur(Map<Object, BigDecimal> daysMap, Map<Object, BigDecimal> totalMap) {
        Map<Object, BigDecimal> supEntryDurMap = new HashMap<>(16);
        // When either map is empty the result is an empty map, not a map of zeros. For example,
        // this happens when every row has a zero totalMeasure.
        if (daysMap.isEmpty() || totalMap.isEmpty()) {
            return supEntryDurMap;
        }
        // 遍历天数map，计算对应组织的补货时长
        daysMap.forEach((orgId, totalDays) -> {
            // 获取总天数和总分录
            BigDecimal days = totalDays != null ? totalDays : BigDecimal.ZERO;
            // Only keys of daysMap are walked, so an org that appears only in totalMap gets no
            // result. A missing total defaults to zero.
            BigDecimal total = totalMap.getOrDefault(orgId, BigDecimal.ZERO);
            // A zero total stores 0 instead of letting divide throw ArithmeticException.
            if (total.compareTo(BigDecimal.ZERO) == 0) {
                supEntryDurMap.put(orgId, BigDecimal.ZERO);
                return;
            }
            // 计算平均时长
            BigDecimal duration = days.divide(total, 2, RoundingMode.HALF_UP);
            // Example: 17 days over 6 entries is 2.8333…, stored as 2.83 (HALF_UP, scale 2). 5
            // over 8 is 0.625, stored as 0.63.
            supEntryDurMap.put(orgId, duration);
        });
        return supEntryDurMap;
    }

}
