// Stands in for the host platform's application registry so the module runs here.
// Store entity bos_devportal_bizapp: id, number, isv, deploystatus.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizAppServiceHelp {

    public static String getAppIdByAppNumber(String appNumber) {
        DynamicObject app = QueryServiceHelper.queryOne("bos_devportal_bizapp", "id",
                new QFilter("number", "=", appNumber).toArray());
        return app == null ? null : app.getString("id");
    }
}
