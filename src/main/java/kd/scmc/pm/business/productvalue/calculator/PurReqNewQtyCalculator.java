/*
 * Counts newly added purchase requisitions per target organization for a date range. The queried
 * rows go through orgConvert, their measures are summed by getTargetId, and the result is whatever
 * addRootOrgTotalValue returns for that map.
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
 * 采购申请单新增数
 */
public class PurReqNewQtyCalculator extends AbstractProductValueMetricsCalculator{

    public PurReqNewQtyCalculator(String valueMetricNumber, String period, OrgCache orgCache) {
        super(valueMetricNumber, period, orgCache);
    }

    /**
     * Rows are not filtered. A null measure makes BigDecimal.add throw NullPointerException, and a
     * null target id makes groupingBy throw. Zero measures still produce a key holding 0.
     */
    @Override
    public Map<Object, BigDecimal> innerCalculate(DateRange dateRange) {
        // 1. 查询组织的新增采购申请单数量
        List<OrgMetricValue> orderData = PurProductValueQueryHelper.queryNewAddPurReqQty(dateRange);
        // 2. 转换组织维度
        orgConvert(orderData);
        // 3. 按照组织分组计算数量
        Map<Object, BigDecimal> groupData = orderData.stream()
                .collect(Collectors.groupingBy(OrgMetricValue::getTargetId,
                        Collectors.mapping(OrgMetricValue::getMeasure, Collectors.reducing(BigDecimal.ZERO, BigDecimal::add))));
        return addRootOrgTotalValue(groupData);
    }

    /**
     * Reports a scale of 0 for this count instead of relying on the base class.
     */
    @Override
    public int getScale() {
        return 0;
    }
}
