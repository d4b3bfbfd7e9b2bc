// Stands in for the host platform's org service so the module runs here.
// Store entity bos_org_relation: org, number (relation type), fromviewtype, toviewtype, directviewtype, toorg.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {

    /**
     * The orgs the given org relates to under the relation type and view types.
     */
    public static List<Long> getBizRelationOrgIds(OrgRelationParam param) {
        QFilter filter = new QFilter("org", "=", param.getOrgId()).and("number", "=", param.getNumber())
                .and("fromviewtype", "=", param.getFromViewType()).and("toviewtype", "=", param.getToViewType())
                .and("directviewtype", "=", param.getDirectViewType());
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_org_relation", "toorg", filter.toArray())) {
            orgIds.add(row.getLong("toorg"));
        }
        return orgIds;
    }
}
