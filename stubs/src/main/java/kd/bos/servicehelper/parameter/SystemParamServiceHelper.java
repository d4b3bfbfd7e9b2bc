// Stands in for the host platform's parameter service so the module runs here.
// Store entities: bos_appparameter (appid, viewtype, org, then one property per parameter);
// a bill-type parameter form such as pm_billtypeparameter (formid, billtype, then its fields).
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SystemParamServiceHelper {

    private static final Set<String> KEY_FIELDS = Set.of("id", "appid", "viewtype", "org");

    /**
     * The application parameters of each org, keyed by the org id as text.
     */
    public static Map<String, Map<String, Object>> loadBatchAppParameterByOrgFromCache(AppParam appParam,
            List<Long> orgIds) {
        // This stub reads the store on every call, while the platform serves these parameters from
        // its cache.
        QFilter filter = new QFilter("appid", "=", appParam.getAppId())
                .and("viewtype", "=", appParam.getViewType()).and("org", "in", orgIds);
        Map<String, Map<String, Object>> result = new HashMap<>();
        for (DynamicObject row : BusinessDataServiceHelper.load("bos_appparameter", null, filter.toArray())) {
            Map<String, Object> params = new HashMap<>();
            for (IDataEntityProperty property : row.getDynamicObjectType().getProperties()) {
                if (!KEY_FIELDS.contains(property.getName())) {
                    params.put(property.getName(), row.get(property.getName()));
                }
            }
            result.put(QFilter.norm(row.get("org")), params);
        }
        return result;
    }

    public static Object getBillTypeParameter(String formId, String paramFormId, Long billTypeId) {
        return BusinessDataServiceHelper.loadSingle(paramFormId,
                new QFilter("formid", "=", formId).and("billtype", "=", billTypeId).toArray());
    }
}
