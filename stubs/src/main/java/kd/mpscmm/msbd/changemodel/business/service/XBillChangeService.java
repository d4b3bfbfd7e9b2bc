// Stands in for another module's change-bill service base so the module runs here.
package kd.mpscmm.msbd.changemodel.business.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A change-bill definition: its entries and buttons, plus hooks a change bill may fill in.
 */
public abstract class XBillChangeService {

    public abstract Map<String, Map<String, String>> getXBillEntryAndOp();

    public void beforeSrcBillChange(DynamicObject srcBill) {
    }

    public void afterSrcBillChange(DynamicObject xBill) {
    }

    public void beforeXBillBizValid(DynamicObject xBill) {
    }

    public void afterXBillBizValid(DynamicObject xBill) {
    }

    public void beforeXBillSubmit(DynamicObject xBill) {
    }

    public void beforeXBillAudit(DynamicObject xBill) {
    }

    /**
     * "enable" and "unenable" field sets; none by default.
     */
    public Map<String, Set<String>> getXBillEnablePropertyList(DynamicObject xBill) {
        return new HashMap<>();
    }
}
