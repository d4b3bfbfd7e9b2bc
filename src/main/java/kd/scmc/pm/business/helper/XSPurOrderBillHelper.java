/*
 * Reads the application-level parameter PM0001 from sbs_scmcapplevelparam to decide whether the
 * received-quantity check is strictly enforced.
 */
package kd.scmc.pm.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * <pre>
 * 采购订单单据助手类
 * </pre>
 *
 */
public class XSPurOrderBillHelper {

    /**
     * 判断到货应收数量是否强管控PM0001
     * @return false=弱管控，true=强管控
     */
    public static boolean isValidateReceiveUpQtyValidator() {
        QFilter paramFilter = new QFilter("number", "=", "PM0001");
        DynamicObject kitPMParam = BusinessDataServiceHelper.loadSingle("sbs_scmcapplevelparam", new QFilter[] { paramFilter });
        // Control is strict only when the row exists and its enable value is "1"; a missing row
        // means weak control.
        if (kitPMParam != null && "1".equals(kitPMParam.getString("enable"))) {
            return true;
        }
        return false;
    }
}
