/*
 * Supplier business function codes returned by getValue; DELIVER reuses the PURCHASE code "1", so
 * a check on that code matches both constants alike.
 */
package kd.scmc.pm.enums;

/**
 * 供应商业务职能: codes held together in the supplier's bizfunction text
 */
public enum SupplierFunction {
    // 采购
    PURCHASE("1"),
    // 开票
    INVOICE("2"),
    // 收款
    RECEIVE("3"),
    // 供货: delivery is gated on the purchase code
    DELIVER("1");

    private final String value;

    SupplierFunction(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
