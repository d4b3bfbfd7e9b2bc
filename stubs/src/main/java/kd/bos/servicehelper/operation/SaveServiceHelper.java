// Stands in for the host platform's save service so the module runs here.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class SaveServiceHelper {

    /**
     * Upserts the objects into the store by pk.
     */
    public static void update(DynamicObject[] dataEntities) {
        DataStore.save(dataEntities);
    }
}
