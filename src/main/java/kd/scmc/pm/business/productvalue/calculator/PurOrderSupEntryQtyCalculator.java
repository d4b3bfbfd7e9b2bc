/*
 * Counts replenishment purchase orders per target organization. Rows queried for the date range go
 * through orgConvert, their measures are summed by getTargetId, and the map that
 * addRootOrgTotalValue returns is the result.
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
 * 补货数
 */
public class PurOrderSupEntryQtyCalculator extends AbstractProductValueMetricsCalculator {

    public PurOrderSupEntryQtyCalculator(String valueMetricNumber, String period, OrgCache orgCache) {
        super(valueMetricNumber, period, orgCache);
    }

    /**
     * No filter is applied, so every measure must be non-null, because BigDecimal.add throws
     * NullPointerException on a null operand. groupingBy also throws on a null target id. Rows
     * with a zero measure still create a key holding 0.
     */
    @Override
    public Map<Object, BigDecimal> innerCalculate(DateRange dateRange) {
        // 1.获取补货采购订单数量
        List<OrgMetricValue> supplementaryOrder = PurProductValueQueryHelper.querySupplementaryPurOrderQty(dateRange);
        // 2.转容器
        orgConvert(supplementaryOrder);
        // 3.聚合
        Map<Object, BigDecimal> orderByAccountOrgId = supplementaryOrder
                .stream()
                .collect(Collectors.groupingBy(OrgMetricValue::getTargetId,
                        Collectors.mapping(OrgMetricValue::getMeasure,
                                Collectors.reducing(BigDecimal.ZERO, BigDecimal::add))));
        // 4.补齐根容器
        return addRootOrgTotalValue(orderByAccountOrgId);
    }

    /**
     * Reports a scale of 0 for this count. The duration and ratio calculators leave getScale to
     * the base class, although their own division rounds to two places.
     */
    @Override
    public int getScale() {
        return 0;
    }

}
