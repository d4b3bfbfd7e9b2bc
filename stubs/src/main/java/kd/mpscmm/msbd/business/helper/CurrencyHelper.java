// Stands in for another module's currency helper so the module runs here.
// Reads bos_org's basecurrency and exratetable from the store.
package kd.mpscmm.msbd.business.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CurrencyHelper {

    /**
     * baseCurrencyID and exchangeRateTableID of the org, or null when the org is unknown.
     */
    public static Map<String, Long> getCurrencyAndExRateTable(Long orgId) {
        DynamicObject org = QueryServiceHelper.queryOne("bos_org", "basecurrency,exratetable",
                new QFilter("id", "=", orgId).toArray());
        if (org == null) {
            return null;
        }
        Map<String, Long> result = new HashMap<>();
        result.put("baseCurrencyID", org.getLong("basecurrency"));
        result.put("exchangeRateTableID", org.getLong("exratetable"));
        return result;
    }
}
