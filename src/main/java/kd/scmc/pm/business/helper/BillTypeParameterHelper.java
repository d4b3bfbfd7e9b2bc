/*
 * Reads the bill-type parameter stored under pm_billtypeparameter for a form and bill type, and
 * returns either its business type object or its business category string.
 */
package kd.scmc.pm.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

public class BillTypeParameterHelper {
    /**
     * Return the biztype by formId and billtypeId.
     */
    @SdkDeprecated
    public static DynamicObject getBizType(String formId, Long billTypeId) {
        // Null is returned when no parameter record is found.
        DynamicObject billTypeParam = (DynamicObject) SystemParamServiceHelper.getBillTypeParameter(formId,
                "pm_billtypeparameter", billTypeId);
        if (billTypeParam != null)
            return billTypeParam.getDynamicObject("biztype");
        else
            return null;
    }

    @SdkDeprecated
    public static String getBizCategory(String formId, Long billTypeId) {
        // Same lookup as getBizType; only the field read differs.
        DynamicObject billTypeParam = (DynamicObject) SystemParamServiceHelper.getBillTypeParameter(formId,
                "pm_billtypeparameter", billTypeId);
        if (billTypeParam != null)
            return billTypeParam.getString("bizcategory");
        else
            return null;
    }

}
