/*
 * Counts newly added purchase orders per corporate organization: rows are remapped, their measures
 * are summed per target with no filtering, and an "ALL" total is added to the same map that is
 * returned.
 */
package kd.scmc.pm.business.productvalue.calculator;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.scmc.pm.business.productvalue.helper.PurProductValueQueryHelper;
import kd.scmc.pm.business.productvalue.pojo.DateRange;
import kd.scmc.pm.business.productvalue.pojo.OrgCache;
import kd.scmc.pm.business.productvalue.pojo.OrgMetricValue;

/**
 * 采购订单新增
 */

public class PurOrderNewQtyCalculator extends AbstractProductValueMetricsCalculator {


    public PurOrderNewQtyCalculator(String valueMetricNumber,String period,OrgCache orgCache) {
        super(valueMetricNumber,period,orgCache);
    }


    @Override
    public Map<Object, BigDecimal> innerCalculate(DateRange dateRange) {
        List<OrgMetricValue> orderData= PurProductValueQueryHelper.queryNewAddPurOrderQty(dateRange);
        orgConvert(orderData);
        Map<Object,BigDecimal>  groupData=orderData.stream()
                .collect(Collectors.groupingBy(OrgMetricValue::getTargetId,
                        Collectors.mapping(OrgMetricValue::getMeasure,
                                Collectors.reducing(BigDecimal.ZERO,  BigDecimal::add))));

        return addRootOrgTotalValue(groupData);
    }



    /**
     * Scale 0 makes addRootOrgTotalValue round the "ALL" total to a whole number HALF_UP, so 2.5
     * becomes 3; the per-organization sums are not rounded.
     */
    @Override
    public int getScale(){
        // 订单数量不保留小数
        return 0;
    }
}
