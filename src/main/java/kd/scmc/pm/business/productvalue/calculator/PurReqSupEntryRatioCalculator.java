/*
 * Computes, per target organization, the percentage of purchase requisition entries that are
 * replenishment entries, to two decimals. One query supplies rows holding the replenishment count
 * (measure) and the overall count (totalMeasure). After orgConvert, each count is summed by
 * getTargetId into its own map, skipping null or zero values, and both maps pass through
 * addRootOrgTotalValue. calculateSupEntryRatio divides the two maps key by key.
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
 * 采购申请补货分录占比
 */
public class PurReqSupEntryRatioCalculator extends AbstractProductValueMetricsCalculator {

    public PurReqSupEntryRatioCalculator(String valueMetricNumber, String period, OrgCache orgCache) {
        super(valueMetricNumber, period, orgCache);
    }

    @Override
    public Map<Object, BigDecimal> innerCalculate(DateRange dateRange) {
        Map<Object, BigDecimal> resultMap = new HashMap<>(16);
        // 查询补货申请和总采购申请数据
        List<OrgMetricValue> supplementaryOrderList = PurProductValueQueryHelper.queryPurReqSupplementary(dateRange);
        // An empty query result returns the empty resultMap immediately, so orgConvert and
        // addRootOrgTotalValue are skipped in that case.
        if (supplementaryOrderList.isEmpty()) {
            return resultMap;
        }
        // 转换组织id
        orgConvert(supplementaryOrderList);
        // 补货申请的数据
        Map<Object, BigDecimal> supplementaryMap = supplementaryOrderList.stream()
                .filter(value -> value.getMeasure() != null && value.getMeasure().compareTo(BigDecimal.ZERO) != 0)
                .collect(Collectors.groupingBy(OrgMetricValue::getTargetId, Collectors.mapping(OrgMetricValue::getMeasure, Collectors.reducing(BigDecimal.ZERO, BigDecimal::add))));
        // 采购申请的数据
        Map<Object, BigDecimal> totalOrderMap = supplementaryOrderList.stream()
                .filter(value -> value.getTotalMeasure() != null && value.getTotalMeasure().compareTo(BigDecimal.ZERO) != 0)
                .collect(Collectors.groupingBy(OrgMetricValue::getTargetId, Collectors.mapping(OrgMetricValue::getTotalMeasure, Collectors.reducing(BigDecimal.ZERO, BigDecimal::add))));
        // 补齐根数据
        addRootOrgTotalValue(supplementaryMap);
        // The ratio step reads both maps as these calls leave them; the returned values are not
        // used. Both calls must therefore run before calculateSupEntryRatio.
        addRootOrgTotalValue(totalOrderMap);
        // 计算补货分录占比
        return calculateSupEntryRatio(supplementaryMap, totalOrderMap);
    }


    /**
     * 计算补货分录占比
     *
     * @param supplementaryOrderMap 补货数
     * @param totalOrderMap 采购申请数
     * @return Map
     */
    private Map<Object, BigDecimal> calculateSupEntryRatio(Map<Object, BigDecimal> supplementaryOrderMap, Map<Object, BigDecimal> totalOrderMap) {
        // Only keys of supplementaryOrderMap appear in the result, so an org with requisitions but
        // no replenishment entries is left out rather than set to 0. An empty totalOrderMap does
        // not short-circuit; it gives 0 for every key.
        Map<Object, BigDecimal> ratioMap = new HashMap<>(16);
        // 遍历补货申请map，计算补货占比
        for (Map.Entry<Object, BigDecimal> entry : supplementaryOrderMap.entrySet()) {
            // 根据补货申请map遍历
            Object orgId = entry.getKey();
            // Multiplying by 100 before dividing makes the two kept decimals percent decimals. For
            // example, 3 of 8 entries gives 300 / 8 = 37.50, and 2 of 3 gives 66.67 under HALF_UP.
            BigDecimal supplementaryQty = entry.getValue();
            // 采购申请map中根据key获取值，如果为空，默认0
            BigDecimal totalQty = totalOrderMap.getOrDefault(orgId, BigDecimal.ZERO);
            // A total that is zero or absent stores 0, so divide never sees a zero divisor.
            if (totalQty.compareTo(BigDecimal.ZERO) == 0) {
                ratioMap.put(orgId, BigDecimal.ZERO);
                continue;
            }
            // 计算占比，并保留2位小数
            BigDecimal ratio = supplementaryQty.multiply(BigDecimal.valueOf(100)).divide(totalQty, 2, RoundingMode.HALF_UP);
            // 填入结果
            ratioMap.put(orgId, ratio);
        }
        return ratioMap;
    }
}
