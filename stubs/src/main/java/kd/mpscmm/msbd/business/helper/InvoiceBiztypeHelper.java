// Stands in for another module's invoice business-type helper so the module runs here.
// Store entity bd_invoicebiztype: invoicetype, appnumber.
package kd.mpscmm.msbd.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class InvoiceBiztypeHelper {

    public static DynamicObject getInvoiceBizType(Long invoiceTypeId, String appNumber) {
        return BusinessDataServiceHelper.loadSingle("bd_invoicebiztype",
                new QFilter("invoicetype", "=", invoiceTypeId).and("appnumber", "=", appNumber).toArray());
    }
}
