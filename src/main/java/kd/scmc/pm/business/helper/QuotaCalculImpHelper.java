/*
 * Finds a supplier's terms row for an org and material, optionally only one in force at a given
 * time. It then adjusts a remaining base quantity by the row's minimum, package batch and maximum,
 * and rounds it into the base unit. The adjusted quantity and the term values used are returned in
 * a new QuotaCalculateDTO. changeAuxQty separately converts a quota quantity into the aux unit
 * through BillQtyAndUnitHelper.
 */
package kd.scmc.pm.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.pm.business.service.quotamodel.pojo.QuotaCalculateDTO;

/**
 * 配额数量计算: applies the supplier's purchase terms (pm_supplierterms) to a remaining base qty.
 */
public class QuotaCalculImpHelper {

    private static final String TERMS_ENTITY = "pm_supplierterms";

    private static final String TERMS_FIELDS = "supplier,org,material,minbillqty,maxbillqty,packagebatchqty,leadday,effectdate,expirydate";

    /**
     * 供应商配额基本数量, from the first terms row of the supplier, org and material.
     */
    public static QuotaCalculateDTO calculateQuotaQty(Long supplierId, Long orgId, Long materialId,
            BigDecimal baseRemainQty, DynamicObject baseUnit, Long materialMasterId) {
        DynamicObject terms = findTerms(supplierId, orgId, materialId, null);
        return buildResult(terms, baseRemainQty, baseUnit);
    }

    /**
     * 同上, using only terms in force at bizTime (effectdate ≤ bizTime ≤ expirydate, a null end is
     * open).
     */
    public static QuotaCalculateDTO calculateMSQuotaQty(Long supplierId, Long orgId, Long materialId,
            BigDecimal remainBaseQty, DynamicObject baseUnit, Date bizTime, Long materialMasterId) {
        DynamicObject terms = findTerms(supplierId, orgId, materialId, bizTime);
        return buildResult(terms, remainBaseQty, baseUnit);
    }

    /**
     * 配额数量换算为辅助数量; null without an aux unit.
     */
    public static BigDecimal changeAuxQty(DynamicObject material, DynamicObject auxUnit, DynamicObject resultUnit,
            BigDecimal quotaQty) {
        if (auxUnit == null) {
            return null;
        }
        // material must carry a masterid object whose pk is a Long; otherwise this throws
        // NullPointerException or ClassCastException.
        Long materialMasterId = (Long) material.getDynamicObject("masterid").getPkValue();
        return BillQtyAndUnitHelper.getDesQtyConv(materialMasterId, resultUnit, quotaQty, auxUnit);
    }

    // 第一条（在 bizTime 生效的）采购条款; any row when bizTime is null
    private static DynamicObject findTerms(Long supplierId, Long orgId, Long materialId, Date bizTime) {
        // All three filters must match. The order in which load returns rows decides which row
        // counts as first.
        DynamicObject[] rows = BusinessDataServiceHelper.load(TERMS_ENTITY, TERMS_FIELDS, new QFilter[]{
                new QFilter("supplier", "=", supplierId),
                new QFilter("org", "=", orgId),
                new QFilter("material", "=", materialId)});
        if (rows == null) {
            return null;
        }
        for (DynamicObject row : rows) {
            // Without a time, the first row is taken whatever its dates.
            if (bizTime == null) {
                return row;
            }
            Date effect = row.getDate("effectdate");
            Date expiry = row.getDate("expirydate");
            // Both bounds are inclusive, so a bizTime equal to effectdate or expirydate counts as
            // in force; a null effectdate leaves the start open.
            if ((effect == null || !bizTime.before(effect)) && (expiry == null || !bizTime.after(expiry))) {
                return row;
            }
        }
        return null;
    }

    // 剩余数量: raised to min, whole package batches, capped at max (each only where > 0)
    private static QuotaCalculateDTO buildResult(DynamicObject terms, BigDecimal remainQty, DynamicObject baseUnit) {
        // A null remaining qty counts as zero, so when a minimum is set the result becomes that
        // minimum.
        BigDecimal qty = remainQty == null ? BigDecimal.ZERO : remainQty;
        QuotaCalculateDTO result = new QuotaCalculateDTO();
        if (terms != null) {
            BigDecimal min = terms.getBigDecimal("minbillqty");
            BigDecimal max = terms.getBigDecimal("maxbillqty");
            BigDecimal batch = terms.getBigDecimal("packagebatchqty");
            // Example: remaining 7, min 10, batch 4, max 20. The min raises 7 to 10, the batch
            // step gives ceil(10/4) = 3 × 4 = 12, and 12 is under the max, so 12 is kept.
            if (isSet(min) && qty.compareTo(min) < 0) {
                qty = min;
            }
            if (isSet(batch)) {
                // The batch step runs before the cap, so a max of 10 with a batch of 4 ends at 10,
                // which is not a whole number of batches.
                qty = qty.divide(batch, 0, RoundingMode.CEILING).multiply(batch);
            }
            if (isSet(max) && qty.compareTo(max) > 0) {
                qty = max;
            }
            // Term values are copied even when null; with no matching row they stay null on the
            // result.
            result.setMinbillqty(min);
            result.setMaxbillqty(max);
            result.setPackagebatchqty(batch);
            result.setLeadDay(terms.getBigDecimal("leadday"));
        }
        // With a null base unit this rounds to 10 places HALF_UP.
        result.setQuotaBaseQty(qty.setScale(BillQtyAndUnitHelper.getPrecision(baseUnit),
                BillQtyAndUnitHelper.getPrecisionType(baseUnit)));
        return result;
    }

    private static boolean isSet(BigDecimal value) {
        // Zero or negative term values count as not set and are skipped.
        return value != null && value.signum() > 0;
    }
}
