// Stands in for the SDK's purchase-order extension point so the module runs here.
package kd.sdk.scmc.pm.extpoint;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IXPurOrderCasePlugin {

    /**
     * Links the order's close status to its rows; false when nothing was linked.
     */
    default boolean activeSynOrderBillStatus(DynamicObject srcBill) {
        return false;
    }

    /**
     * Writes a change bill's quantities back upstream; false when nothing was written.
     */
    default boolean activeSynBillInfo(List<Long> changeBillIds, String changeBillEntity) {
        return false;
    }
}
