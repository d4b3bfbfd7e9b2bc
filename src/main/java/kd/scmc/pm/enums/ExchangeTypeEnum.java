/*
 * Rate-direction codes: A for direct and B for indirect, matching the multiply or divide in
 * AmountHelper.convertByExRate.
 */
package kd.scmc.pm.enums;

/**
 * 汇率类型
 */
public enum ExchangeTypeEnum {
    // 直接汇率: 原币 × 汇率 = 本位币
    DIRECT("A"),
    // 间接汇率: 原币 ÷ 汇率 = 本位币
    INDIRECT("B");

    private final String value;

    ExchangeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * True only for INDIRECT's value; null and any other text count as direct.
     */
    public static boolean isIndirectRate(String exchangeType) {
        // equals is called on the constant, so a null input returns false instead of throwing.
        return INDIRECT.value.equals(exchangeType);
    }
}
