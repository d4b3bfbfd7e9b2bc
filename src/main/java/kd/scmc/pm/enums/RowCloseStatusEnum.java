/*
 * Close status of a bill entry row, open or row-closed, each mapped to the one-letter code that
 * getValue returns.
 */
package kd.scmc.pm.enums;

/**
 * 行关闭状态
 */
public enum RowCloseStatusEnum {
    // 正常
    UNROWCLOSE("A"),
    // 行关闭
    ROWCLOSE("B");

    private final String value;

    RowCloseStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
