// Stands in for another module's metadata utilities so the module runs here.
package kd.mpscmm.msbd.common.utils;

import kd.bos.dataentity.entity.DynamicObject;

public class MetadataUtils {

    /**
     * Whether the object's type holds the property.
     */
    public static boolean checkProperty(DynamicObject obj, String propName) {
        return obj.getDynamicObjectType().getProperty(propName) != null;
    }
}
