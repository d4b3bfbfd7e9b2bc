/*
 * Operator group type with one constant, PURCHASEGRP, whose stored code getValue returns.
 */
package kd.scmc.pm.enums;

/**
 * 业务组类型
 */
public enum OperatorGrpTypeEnum {
    // 采购组
    PURCHASEGRP("CGZ");

    private final String value;

    OperatorGrpTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
