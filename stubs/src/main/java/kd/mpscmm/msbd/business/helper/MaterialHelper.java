// Stands in for another module's material helper so the module runs here.
// Reads bd_linetype's serviceattribute from the store.
package kd.mpscmm.msbd.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MaterialHelper {

    /**
     * The material filter for the service attribute of the line type, or null when it has none.
     */
    public static QFilter[] getQFilterByLineType(Long billTypeId, Long bizTypeId, Long lineTypeId,
            boolean materialInfo) {
        DynamicObject lineType = QueryServiceHelper.queryOne("bd_linetype", "serviceattribute",
                new QFilter("id", "=", lineTypeId).toArray());
        if (lineType == null || lineType.get("serviceattribute") == null) {
            return null;
        }
        return new QFilter((materialInfo ? "masterid." : "") + "serviceattribute", "=",
                lineType.get("serviceattribute")).toArray();
    }
}
