/*
 * Reads precision and rounding mode from unit objects and converts quantities between a material
 * master's units through its bd_unitconversion rows. getDesQtyConv uses the two unit readers to
 * round into the target unit. It uses idOf so that conversion rows can hold either a unit object
 * or a bare numeric id.
 */
package kd.scmc.pm.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 数量与单位换算
 */
public class BillQtyAndUnitHelper {

    // 无单位或未设精度时的精度
    private static final int DEFAULT_PRECISION = 10;

    /**
     * 单位精度: the unit's precision, 10 for a null unit or an unset precision.
     */
    public static int getPrecision(DynamicObject unit) {
        // A precision of 0 is kept; only a missing value falls back to 10.
        if (unit == null || unit.get("precision") == null) {
            return DEFAULT_PRECISION;
        }
        return unit.getInt("precision");
    }

    /**
     * 单位舍入方式: the unit's roundingmode, a RoundingMode name; HALF_UP for a null unit or a blank
     * value.
     */
    public static RoundingMode getPrecisionType(DynamicObject unit) {
        String mode = unit == null ? null : unit.getString("roundingmode");
        if (mode == null || mode.trim().isEmpty()) {
            return RoundingMode.HALF_UP;
        }
        // The value is trimmed and then must name a RoundingMode constant exactly, or valueOf
        // throws IllegalArgumentException.
        return RoundingMode.valueOf(mode.trim());
    }

    /**
     * 按物料单位换算把 qty 从 srcUnit 换算到 desUnit, rounded by the des unit. A null qty gives null
     * and the same unit gives qty unchanged. A bd_unitconversion row means 1 srcunit =
     * numerator/denominator desunit and is used either way round; none throws KDBizException.
     */
    public static BigDecimal getDesQtyConv(Long materialMasterId, DynamicObject srcUnit, BigDecimal qty,
            DynamicObject desUnit) {
        if (qty == null) {
            return null;
        }
        Long srcUnitId = idOf(srcUnit);
        Long desUnitId = idOf(desUnit);
        // The same-unit shortcut returns qty unrounded. When both ids are null it falls through
        // and throws.
        if (srcUnitId != null && srcUnitId.equals(desUnitId)) {
            return qty;
        }
        int precision = getPrecision(desUnit);
        RoundingMode mode = getPrecisionType(desUnit);
        // All rows of the master are loaded and scanned in order; the first row matching in either
        // direction wins.
        DynamicObject[] convs = BusinessDataServiceHelper.load("bd_unitconversion",
                "material,srcunit,desunit,numerator,denominator",
                new QFilter[]{new QFilter("material", "=", materialMasterId)});
        if (srcUnitId != null && desUnitId != null && convs != null) {
            for (DynamicObject conv : convs) {
                Long from = idOf(conv.get("srcunit"));
                Long to = idOf(conv.get("desunit"));
                BigDecimal numerator = conv.getBigDecimal("numerator");
                BigDecimal denominator = conv.getBigDecimal("denominator");
                if (srcUnitId.equals(from) && desUnitId.equals(to)) {
                    // Forward example: 2 box to pcs with a box→pcs row of 12/1 gives 2 × 12 ÷ 1 =
                    // 24 at pcs precision 0.
                    return qty.multiply(numerator).divide(denominator, precision, mode);
                }
                if (desUnitId.equals(from) && srcUnitId.equals(to)) {
                    // Reverse example: 30 pcs to box with the same row gives 30 × 1 ÷ 12 = 2.50 at
                    // box precision 2.
                    return qty.multiply(denominator).divide(numerator, precision, mode);
                }
            }
        }
        // Also reached when either unit id is null.
        throw new KDBizException(ResManager.loadKDString("物料“%1$s”没有从单位“%2$s”到单位“%3$s”的换算关系。",
                "BillQtyAndUnitHelper_0", "scmc-pm-business", materialMasterId, nameOf(srcUnit), nameOf(desUnit)));
    }

    // 单位id: a unit object's pk or a plain number id
    private static Long idOf(Object unit) {
        Object id = unit instanceof DynamicObject ? ((DynamicObject) unit).getPkValue() : unit;
        // A non-numeric pk, such as a String, yields null and so never matches a row.
        return id instanceof Number ? ((Number) id).longValue() : null;
    }

    private static String nameOf(DynamicObject unit) {
        if (unit == null) {
            return "";
        }
        String number = unit.getString("number");
        // Falls back to the pk when the unit has no number.
        return number != null ? number : String.valueOf(unit.getPkValue());
    }
}
