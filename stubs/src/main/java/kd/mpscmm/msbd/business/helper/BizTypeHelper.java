// Stands in for another module's business-type helper so the module runs here.
// Reads the bill-type parameter's biztype and bd_biztype's defaultlinetype from the store.
package kd.mpscmm.msbd.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class BizTypeHelper {

    /**
     * The business type set on the bill type's parameter, or null.
     */
    public static DynamicObject getDefaultBizTypeObject(String entityName, Long billTypeId, String paramFormId) {
        DynamicObject param = (DynamicObject) SystemParamServiceHelper.getBillTypeParameter(entityName, paramFormId,
                billTypeId);
        return param == null ? null : param.getDynamicObject("biztype");
    }

    public static DynamicObject getDefaultLineTypeObject(Long bizTypeId) {
        DynamicObject bizType = BusinessDataServiceHelper.loadSingle(bizTypeId, "bd_biztype");
        return bizType == null ? null : bizType.getDynamicObject("defaultlinetype");
    }
}
