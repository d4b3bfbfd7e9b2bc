// Stands in for another module's org helper so the module runs here.
// Reads the relations of bos_org_relation (org, fromviewtype, toviewtype, directviewtype, toorg).
package kd.mpscmm.msbd.business.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgHelper {

    /**
     * Each org to the first org it relates to under the view types; orgs without one are left out.
     */
    public static Map<Long, Long> getDefaultCorporateOrg(List<Long> orgIds, String fromViewType, String toViewType,
            String getDirectOrgType) {
        QFilter filter = new QFilter("org", "in", orgIds).and("fromviewtype", "=", fromViewType)
                .and("toviewtype", "=", toViewType).and("directviewtype", "=", getDirectOrgType);
        Map<Long, Long> result = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_org_relation", "org,toorg", filter.toArray())) {
            result.putIfAbsent(row.getLong("org"), row.getLong("toorg"));
        }
        return result;
    }
}
