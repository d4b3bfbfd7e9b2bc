/*
 * Computes, per target organization, the average replenishment duration of purchase requisitions:
 * the summed days (measure) over the summed entries (totalMeasure), rounded to two decimals.
 * innerCalculate queries the rows for the date range and converts them with orgConvert. It groups
 * the rows into a days map and a total map by getTargetId, ignoring null and zero values, and
 * sends both through addRootOrgTotalValue. calculateSupEntryDur then divides each org's days by
 * its total.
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
 * 采购申请平均补货时长
 */
public class PurReqSupEntryDurCalculator extends AbstractProductValueMetricsCalculator {

    public PurReqSupEntryDurCalculator(String valueMetricNumber, String period, OrgCache orgCache) {
        super(valueMetricNumber, period, orgCache);
    }

    @Override
    public Map<Object, BigDecimal> innerCalculate(DateRange dateRange) {
        // Each row contributes to days and total independently. Only zero and null are excluded,
        // so negative values are summed. A null getTargetId makes groupingBy throw
        // NullPointerException.
        List<OrgMetricValue> supplementaryTime = PurProductValueQueryHelper.queryPurReqSupplementaryTime(dateRange);
        // 转换组织id
        orgConvert(supplementaryTime);
        // 获取补货总周期
        Map<Object, BigDecimal> days = supplementaryTime.stream()
                .filter(metricValue -> metricValue.getMeasure() != null && metricValue.getMeasure().compareTo(BigDecimal.ZERO) != 0)
                .collect(Collectors.groupingBy(OrgMetricValue::getTargetId,
                        Collectors.mapping(OrgMetricValue::getMeasure, Collectors.reducing(BigDecimal.ZERO, BigDecimal::add))));
        // 获取补货总分录
        Map<Object, BigDecimal> total = supplementaryTime.stream()
                .filter(metricValue -> metricValue.getTotalMeasure() != null && metricValue.getTotalMeasure().compareTo(BigDecimal.ZERO) != 0)
                .collect(Collectors.groupingBy(OrgMetricValue::getTargetId,
                        Collectors.mapping(OrgMetricValue::getTotalMeasure, Collectors.reducing(BigDecimal.ZERO, BigDecimal::add))));
        // 补齐根数据
        addRootOrgTotalValue(days);
        // These results are discarded. The division below reads days and total as they are after
        // these calls, so the calls must come before calculateSupEntryDur.
        addRootOrgTotalValue(total);
        // 计算平均补货周期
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
        // An empty days or total map yields an empty result, not zeros. For example, this happens
        // when every queried row has a zero totalMeasure.
        if (daysMap.isEmpty() || totalMap.isEmpty()) {
            return supEntryDurMap;
        }
        // 根据补货天数的map，遍历并取值
        daysMap.forEach((orgId, totalDays) -> {
            // 获取天数并修正
            BigDecimal days = totalDays != null ? totalDays : BigDecimal.ZERO;
            // 获取补货总数
            BigDecimal total = totalMap.getOrDefault(orgId, BigDecimal.ZERO);
            // A total that is zero, or missing because only daysMap has the org, stores 0 and
            // avoids ArithmeticException from divide. Orgs found only in totalMap are never
            // visited.
            if (total.compareTo(BigDecimal.ZERO) == 0) {
                supEntryDurMap.put(orgId, BigDecimal.ZERO);
                return;
            }
            // 求平均时长
            BigDecimal duration = days.divide(total, 2, RoundingMode.HALF_UP);
            // 填入结果
            supEntryDurMap.put(orgId, duration);
        });
        // Durations are at scale 2 with HALF_UP. For example, 17 days over 6 entries is 2.83, and
        // 9 over 4 is 2.25.
        return supEntryDurMap;
    }

}
