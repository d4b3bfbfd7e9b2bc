/*
 * Computes, per organization, the percentage of purchase orders that have a source bill. Two
 * queries return all orders and the orders with a source bill for the period. Both are remapped to
 * corporate organizations, summed per target over positive measures and given an "ALL" total, and
 * then divided.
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
 * 采购转化率
 */

public class PurOrderConvRateCalculator extends AbstractProductValueMetricsCalculator {

    public PurOrderConvRateCalculator(String valueMetricNumber, String period, OrgCache orgCache) {
        super(valueMetricNumber, period, orgCache);
    }


    @Override
    public Map<Object, BigDecimal> innerCalculate(DateRange dateRange) {
        Map<Object, BigDecimal> resultMap = new HashMap<>(16);

        List<OrgMetricValue> orders = PurProductValueQueryHelper.queryOrderQtyByBizDate(dateRange);
        // If either query returns nothing, the method ends early with an empty map, before any
        // organization lookup.
        if (orders.isEmpty()) {
            return resultMap;
        }

        List<OrgMetricValue> hasSrcBillOrders = PurProductValueQueryHelper.queryHasSrcBillOrderQty(dateRange);
        if (hasSrcBillOrders.isEmpty()) {
            return resultMap;
        }


        // 转换为结算财务组织
        orgConvert(orders);
        // Both lists are remapped the same way so that their target ids match when the rate is
        // looked up by key.
        orgConvert(hasSrcBillOrders);
        // 按照结算财务组织,求出采购总订单
        Map<Object,BigDecimal> totalOrdersByAccountOrg=orders.stream()
                .filter(metricValue-> metricValue.getMeasure() !=null && metricValue.getMeasure().compareTo(BigDecimal.ZERO)>0)
                .collect(Collectors.groupingBy(OrgMetricValue::getTargetId,
                        Collectors.mapping(OrgMetricValue::getMeasure,
                                Collectors.reducing(BigDecimal.ZERO ,BigDecimal::add))));

        // 按照结算财务组织,求出关联有源单据的采购订单
        Map<Object,BigDecimal> srcOrdersByAccountOrg=hasSrcBillOrders.stream()
                .filter(metricValue-> metricValue.getMeasure() !=null && metricValue.getMeasure().compareTo(BigDecimal.ZERO)>0)
                .collect(Collectors.groupingBy(OrgMetricValue::getTargetId,
                        Collectors.mapping(OrgMetricValue::getMeasure,
                                Collectors.reducing(BigDecimal.ZERO ,  BigDecimal::add))));

        //  计算根组织的总订单数量
        addRootOrgTotalValue(totalOrdersByAccountOrg);
        //  计算根组织的总关联有源单据订单数量
        addRootOrgTotalValue(srcOrdersByAccountOrg);
        //  计算转化率
        resultMap=calculateConversionRate(totalOrdersByAccountOrg,srcOrdersByAccountOrg);

        return resultMap;
    }

    private Map<Object, BigDecimal>  calculateConversionRate(Map<Object,BigDecimal> totalOrderMap, Map<Object,BigDecimal> hasSrcOrderMap) {
        Map<Object,BigDecimal>convertRateMap=new HashMap<>(16);
        if(totalOrderMap.isEmpty() || hasSrcOrderMap.isEmpty()){
            return  convertRateMap;
        }
        // Iteration runs over the source-bill map, so an organization with orders but no
        // source-bill orders is absent from the result rather than given 0.
        for(Map.Entry<Object,BigDecimal> entry:hasSrcOrderMap.entrySet()){
            Object accountOrgId=entry.getKey();
            BigDecimal hasSrcOrderQty= (entry.getValue()==null ? BigDecimal.ZERO:entry.getValue());
            BigDecimal totalOrderQty= totalOrderMap.getOrDefault(accountOrgId,BigDecimal.ZERO);
            // A rate is stored only when both counts are positive; for example, 3 of 8 orders
            // gives 3 × 100 / 8 = 37.50, rounded HALF_UP to two decimals. The "ALL" keys in both
            // maps yield the overall rate the same way.
            if(hasSrcOrderQty.compareTo(BigDecimal.ZERO)>0 && totalOrderQty.compareTo(BigDecimal.ZERO)>0){
                BigDecimal convertRate=hasSrcOrderQty.multiply(BigDecimal.valueOf(100)).divide(totalOrderQty,2,RoundingMode.HALF_UP);
                convertRateMap.put(accountOrgId,convertRate);
            }
        }
        return convertRateMap;
    }

}
