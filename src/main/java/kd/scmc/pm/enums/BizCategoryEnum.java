/*
 * Business categories whose stored value equals the constant's name.
 */
package kd.scmc.pm.enums;

/**
 * 业务类别: each value equals its name
 */
public enum BizCategoryEnum {
    // 标准
    BZ("BZ"),
    // 委外
    WW("WW"),
    // 费用
    FY("FY"),
    // 资产
    ZC("ZC"),
    // VMI
    VMI("VMI"),
    // 直运
    ZY("ZY"),
    // 分销
    FX("FX"),
    // 寄售
    JS("JS"),
    // 受托
    ST("ST");

    private final String value;

    BizCategoryEnum(String value) {
        this.value = value;
    }

    /**
     * The code stored on bd_biztype's bizcategory.
     */
    public String getValue() {
        return value;
    }
}
