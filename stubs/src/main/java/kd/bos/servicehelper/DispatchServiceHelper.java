// Stands in for the host platform's remote service dispatch so the module runs here. It serves
// BdWbsService.queryBdWbs from store entities bd_project (id, number, name) and bd_wbs (id, number,
// name, project).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        // Only this one service answers, and cloudId and appId are not read, whereas the platform
        // dispatches to any registered service of the named cloud and app.
        if (!"BdWbsService".equals(serviceName) || !"queryBdWbs".equals(methodName)) {
            throw new KDException("No such service: " + serviceName + "." + methodName);
        }
        return queryBdWbs((String) params[0], (String) params[1]);
    }

    /**
     * success, errorMsg and data: the WBS rows of the project, or only the one numbered, with the
     * project on each row.
     */
    private static Map<String, Object> queryBdWbs(String projectNumber, String wbsNumber) {
        Map<String, Object> result = new HashMap<>();
        DynamicObject project = QueryServiceHelper.queryOne("bd_project", "id,number,name",
                new QFilter("number", "=", projectNumber).toArray());
        result.put("success", project != null);
        if (project == null) {
            result.put("errorMsg", "Project not found: " + projectNumber);
            return result;
        }
        QFilter filter = new QFilter("project", "=", project.get("id"));
        if (wbsNumber != null) {
            filter.and("number", "=", wbsNumber);
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (DynamicObject wbs : QueryServiceHelper.query("bd_wbs", "id,number,name", filter.toArray())) {
            Map<String, Object> row = new HashMap<>();
            row.put("projectId", project.get("id"));
            row.put("projectNumber", project.get("number"));
            row.put("projectName", project.get("name"));
            row.put("wbsId", wbs.get("id"));
            row.put("wbsNumber", wbs.get("number"));
            row.put("wbsName", wbs.get("name"));
            data.add(row);
        }
        result.put("data", data);
        return result;
    }
}
