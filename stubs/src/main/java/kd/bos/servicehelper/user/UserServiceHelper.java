// Stands in for the host platform's user service so the module runs here.
// Store entity bos_user: id, mainorg, and entry entryentity with dpt (a department the user belongs to).
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class UserServiceHelper {

    public static long getUserMainOrgId(Long userId) {
        DynamicObject user = QueryServiceHelper.queryOne("bos_user", "mainorg", new QFilter("id", "=", userId).toArray());
        return user == null ? 0L : user.getLong("mainorg");
    }

    /**
     * The user's own departments; the stand-in keeps no department tree or part-time posts, so the
     * two flags change nothing.
     */
    public static List<Long> getUserDepartments(Long userId, boolean includeSub, boolean includePartJob) {
        List<Long> deptIds = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_user", "entryentity.dpt",
                new QFilter("id", "=", userId).toArray())) {
            deptIds.add(row.getLong("entryentity.dpt"));
        }
        return deptIds;
    }
}
