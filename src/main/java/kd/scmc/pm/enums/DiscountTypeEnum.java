/*
 * Discount-mode codes; NULL's code is the literal text "NULL", not a Java null.
 */
package kd.scmc.pm.enums;

/**
 * 折扣方式
 */
public enum DiscountTypeEnum {
    // 空 (no discount)
    NULL("NULL"),
    // 折扣率(%)
    DISRATE("A"),
    // 单位折扣额
    UNITDIS("B"),
    // 折扣额 (fixed amount for the row)
    FIXEDDIS("C");

    private final String value;

    DiscountTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
