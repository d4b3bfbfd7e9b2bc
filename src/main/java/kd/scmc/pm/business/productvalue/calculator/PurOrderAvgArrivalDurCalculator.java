/*
 * Computes the average arrival time per organization for a period. Rows from the arrival-time
 * query are remapped to corporate organizations, then per target the positive measures are summed
 * as total time and the positive total measures as order count. Each map receives an "ALL" total
 * before the time sums are divided by the counts.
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
 * 采购的平均收货时长
 */

public class PurOrderAvgArrivalDurCalculator extends AbstractProductValueMetricsCalculator {



    public PurOrderAvgArrivalDurCalculator(String valueMetricNumber,String period,OrgCache orgCache) {
        super(valueMetricNumber,period,orgCache);
    }


    @Override
    public Map<Object, BigDecimal> innerCalculate(DateRange dateRange) {
        // Rows are filtered independently for the two sums, so one row can add to the time total
        // without adding to the count, or the reverse.
        List<OrgMetricValue> metricValueList=PurProductValueQueryHelper.queryArrivalTime(dateRange);
        // 转换为结算财务组织
        orgConvert(metricValueList);
        // 按照结算财务组织,求出到货总时长
        Map<Object, BigDecimal> timerMap = metricValueList.stream()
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

        // 计算根节点的总到货时长
        addRootOrgTotalValue(timerMap);
        // 计算根节点的总数量
        addRootOrgTotalValue(qtyMap);

        // Both maps carry "ALL", so the result includes an overall average computed from the two
        // rounded totals.
        return calculateAvgArrivalDur(timerMap,qtyMap);
    }


    /**
     * 平均到货时长=总到货时长/总数量
     * @param timerMap
     * @param qtyMap
     * @return
     */
    private Map<Object, BigDecimal> calculateAvgArrivalDur(Map<Object,BigDecimal> timerMap, Map<Object,BigDecimal> qtyMap){
        Map<Object,BigDecimal> avgDeliveryDurMap=new HashMap<>(16);
        // If either map is empty, nothing is computed; otherwise the keys of the time map decide
        // which organizations appear in the result.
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
            // An organization with no positive count gets 0 rather than causing a division by
            // zero; for example, a time of 10 over 4 orders gives 2.50 at two decimals, HALF_UP.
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
