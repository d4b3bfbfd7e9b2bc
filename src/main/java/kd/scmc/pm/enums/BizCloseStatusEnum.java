/*
 * Close-status codes: A for open and B for closed.
 */
package kd.scmc.pm.enums;

/**
 * 业务关闭状态
 */
public enum BizCloseStatusEnum {
    // 未关闭
    UNCLOSE("A"),
    // 已关闭
    CLOSE("B");

    private final String value;

    BizCloseStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
