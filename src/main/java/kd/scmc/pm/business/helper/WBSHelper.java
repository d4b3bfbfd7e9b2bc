/*
 * Keeps a row's WBS and project fields consistent on a form and limits the WBS lookup list to one
 * project. changeProjectWithWBS sets the project from a chosen WBS while a page-cache flag is
 * raised, so project-change handlers can call isWbsTriggeredProjectChange and skip clearWBS for
 * that change. beforeF7WBS asks the bd app's BdWbsService for the WBS of the row's project and
 * filters the list on their ids; queryBdWbs turns the service's result map into a PmWBSParam.
 */
package kd.scmc.pm.business.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scmc.pm.business.pojo.PmWBSParam;

/**
 * WBS辅助工具类.
 *
 **/

public class WBSHelper {
    /**
     * Page-cache key that holds "true" only while changeProjectWithWBS writes the project value.
     */
    private static final String STOP_CLEAR_WBS = "stopClearWBS";

    /**
     * 是否为wbs驱动项目带出触发项目值
     *
     * @param view
     * @return
     */
    public static boolean isWbsTriggeredProjectChange(IFormView view) {

        return "true".equals(view.getPageCache().get(STOP_CLEAR_WBS));
    }

    /**
     * 清空项目下的WBS
     *
     * @param rowIndex
     * @param view
     * @param wbsKey   WBS字段标识
     */
    public static void clearWBS(int rowIndex, IFormView view, String wbsKey) {
        IDataModel model = view.getModel();
        // Does nothing when the form has no field named wbsKey, so the same call works on forms
        // without WBS.
        IDataEntityProperty wbsProperty = model.getDataEntityType().findProperty(wbsKey);
        if (wbsProperty == null)
            return;

        model.setValue(wbsKey, null, rowIndex);
        view.updateView(wbsKey, rowIndex);
    }

    /**
     * WBS改变，带出对应的项目值
     *
     * @param newValue    WBS值
     * @param rowIndex
     * @param view
     * @param projectKey  项目字段标识
     */
    public static void changeProjectWithWBS(Object newValue, int rowIndex, IFormView view, String projectKey) {
        IDataModel model = view.getModel();
        if (model.getDataEntityType().findProperty(projectKey) == null || newValue == null) {
            return;
        }
        DynamicObject wbs = (DynamicObject) newValue;
        if (wbs.get("project") == null) {
            return;
        }
        DynamicObject project = wbs.getDynamicObject("project");

        // The flag is raised before setValue so handlers fired by that change can see it. It is
        // removed in finally so that later project changes still clear the WBS, even if setValue
        // throws.
        view.getPageCache().put(STOP_CLEAR_WBS, "true");
        try {
            model.setValue(projectKey, project, rowIndex);
        } finally {
            view.getPageCache().remove(STOP_CLEAR_WBS);
        }
        view.updateView(projectKey, rowIndex);
        // The project's companion name field, the key plus "name", is refreshed as well.
        view.updateView(projectKey + "name", rowIndex);
    }

    /**
     * 在打开列表查询F7前过滤WBS
     *
     * @param showParameter
     * @param rowIndex
     * @param model
     * @param projectKey     项目字段标识
     */
    public static void beforeF7WBS(ListShowParameter showParameter, int rowIndex, IDataModel model, String projectKey) {
        DynamicObject project = (DynamicObject) model.getValue(projectKey, rowIndex);
        // A row without a project gives a null filter, which is set on the list as is.
        QFilter qFilter = getF7WBSFilter(project);
        showParameter.getListFilterParameter().setFilter(qFilter);
    }


    /**
     * Requests the project's WBS rows by project number and filters on their ids; a project
     * without WBS yields an empty id list.
     */
    private static QFilter getF7WBSFilter(DynamicObject project) {
        if (project != null) {
            String projectNumber = project.getString("number");
            PmWBSParam param = queryBdWbs(projectNumber, null, Boolean.TRUE);
            List<Long> wbsIds = param.getPmWBSList().stream().map(PmWBSParam.PmWBS::getWbsId).collect(Collectors.toList());
            return new QFilter("id", "in", wbsIds);
        }
        return null;
    }

    /**
     * 查询项目信息+wbs信息
     **/
    public static PmWBSParam queryBdWbs(String projectNumber, String WBSNumber, Boolean isReturnWBS) {
        // Calls queryBdWbs in the bd app with the project and WBS numbers and three null
        // arguments; the reply is a map with success, errorMsg and data rows.
        Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService(
                "bd", "bd", "BdWbsService", "queryBdWbs",
                new Object[]{projectNumber, WBSNumber, null, null, null});
        return convertPmWBSParam(resultMap, projectNumber, isReturnWBS);
    }


    /**
     * Copies projectId, projectNumber and projectName from one data row, creating the param first
     * when it is null.
     */
    private static PmWBSParam convertPmWBSParam(PmWBSParam param, Map<String, Object> dataMap) {
        if (param == null)
            param = new PmWBSParam();
        param.setProjectId((Long) dataMap.get("projectId"));
        param.setProjectNumber((String) dataMap.get("projectNumber"));
        param.setProjectName((String) dataMap.get("projectName"));
        return param;
    }

    private static PmWBSParam convertPmWBSParam(Map<String, Object> resultMap, String projectNum, Boolean isReturnWBS) {
        // A null or empty map, or empty data, gives a blank param; success false gives a param
        // carrying the requested project number and the error message.
        if (resultMap == null || resultMap.isEmpty())
            return new PmWBSParam();
        Boolean isSuccess = (Boolean) resultMap.get("success");
        if (!isSuccess) {
            String errorMsg = (String) resultMap.get("errorMsg");
            return new PmWBSParam(projectNum, errorMsg);
        }
        List<Map<String, Object>> data = (List<Map<String, Object>>) resultMap.get("data");
        if (data == null || data.isEmpty())
            return new PmWBSParam();

        PmWBSParam param = new PmWBSParam(projectNum, null);
        List<PmWBSParam.PmWBS> pmWBSList = new ArrayList<>(data.size());
        for (Map<String, Object> dataMap : data) {
            // Project fields are copied from the first row, as param only holds the number asked.
            if (param.getProjectId() == null)
                param = convertPmWBSParam(param, dataMap);

            // Without isReturnWBS only the project fields are filled and the WBS list stays empty.
            if (!isReturnWBS)
                continue;
            PmWBSParam.PmWBS wbs = new PmWBSParam.PmWBS();
            wbs.setWbsId((Long) dataMap.get("wbsId"));
            wbs.setWbsNumber((String) dataMap.get("wbsNumber"));
            wbs.setWbsName((String) dataMap.get("wbsName"));
            pmWBSList.add(wbs);
        }
        param.setPmWBSList(pmWBSList);
        return param;
    }
}
