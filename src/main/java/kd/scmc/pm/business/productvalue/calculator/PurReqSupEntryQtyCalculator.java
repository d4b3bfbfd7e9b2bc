/*
 * Counts replenishment purchase requisitions per target organization. Queried rows for the date
 * range pass through orgConvert, their measures are summed by getTargetId, and the map returned by
 * addRootOrgTotalValue is the result.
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
 * 采购申请-补货数
 */
public class PurReqSupEntryQtyCalculator extends AbstractProductValueMetricsCalculator {
    public PurReqSupEntryQtyCalculator(String valueMetricNumber, String period, OrgCache orgCache) {
        super(valueMetricNumber, period, orgCache);
    }

    @Override
    public Map<Object, BigDecimal> innerCalculate(DateRange dateRange) {
        List<OrgMetricValue> supplementaryOrder = PurProductValueQueryHelper.querySupplementaryPurReqQty(dateRange);
        // 转换组织id
        orgConvert(supplementaryOrder);
        // No rows are filtered out, so each measure must be non-null for BigDecimal.add, and each
        // target id non-null for groupingBy. A row with measure 0 still adds a key valued 0.
        Map<Object, BigDecimal> orderByAccountOrgId = supplementaryOrder
                .stream()
                .collect(Collectors.groupingBy(OrgMetricValue::getTargetId,
                        Collectors.mapping(OrgMetricValue::getMeasure,
                                Collectors.reducing(BigDecimal.ZERO, BigDecimal::add))));
        return addRootOrgTotalValue(orderByAccountOrgId);
    }

    /**
     * Reports a scale of 0 for this count. The ratio and duration calculators keep the base class
     * scale.
     */
    @Override
    public int getScale() {
        return 0;
    }
}
