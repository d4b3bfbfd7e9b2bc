// Stands in for the SDK's purchase-apply extension point so the module runs here.
package kd.sdk.scmc.pm.extpoint;

import kd.bos.dataentity.entity.DynamicObject;

public interface IXPurApplyCasePlugin {

    /**
     * Links the bill's close status to its rows; false when nothing was linked.
     */
    default boolean activeSynApplyBillStatus(DynamicObject srcBill) {
        return false;
    }
}
