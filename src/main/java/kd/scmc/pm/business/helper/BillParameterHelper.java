/*
 * Reads whether an entity's bill parameter allows deleting entry rows, returning null rather than
 * false when no row or value exists, so an unset value stays apart from false.
 */
package kd.scmc.pm.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 单据参数
 */
public class BillParameterHelper {

    /**
     * 是否勾选【能删除分录行】: the entity's bos_billparameter row, or null when there is no row or
     * the value is not set.
     */
    public static Boolean getIsEnableDeleteLine(String entity) {
        DynamicObject param = BusinessDataServiceHelper.loadSingle("bos_billparameter",
                new QFilter[]{new QFilter("formid", "=", entity)});
        if (param == null) {
            return null;
        }
        // Checked through get before getBoolean, so an unset value comes back as null and not as
        // false.
        if (param.get("candeleteentry") == null) {
            return null;
        }
        return param.getBoolean("candeleteentry");
    }
}
