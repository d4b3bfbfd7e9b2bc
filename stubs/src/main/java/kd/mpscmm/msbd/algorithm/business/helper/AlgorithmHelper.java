// Stands in for another module's price algorithm so the module runs here.
// Store entity msbd_algorithm: entitynumber, entrykey and, per role (qty, priceandtax, taxrate,
// amountandtax, taxamount, amount), the field key of the entry that plays it.
package kd.mpscmm.msbd.algorithm.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AlgorithmHelper {

    private static final String[] ROLES = {"qty", "priceandtax", "taxrate", "amountandtax", "taxamount", "amount"};

    /**
     * Role to field key, or null when the entity has no configuration.
     */
    public static Map<String, String> getFields(String entityNumber, String entryKey) {
        DynamicObject config = config(entityNumber, entryKey);
        if (config == null) {
            return null;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (String role : ROLES) {
            if (StringUtils.isNotBlank(config.getString(role))) {
                fields.put(role, config.getString(role));
            }
        }
        return fields;
    }

    public static boolean isSupport(String entityNumber, String entryKey) {
        return config(entityNumber, entryKey) != null;
    }

    /**
     * For a change of a configured field: amount and tax = qty × price and tax, tax = amount and
     * tax × rate ÷ (100 + rate), amount = amount and tax − tax, per row index.
     */
    public static Map<Long, Map<String, Object>> batchEntryCalculate(String entityNumber,
            Map<Long, DynamicObject> entryMap, String changeProp) {
        Map<Long, Map<String, Object>> result = new HashMap<>();
        // the entry rows come without their entry key: any configuration of the entity serves
        Map<String, String> fields = getFields(entityNumber, null);
        if (fields == null || !fields.containsValue(changeProp)) {
            return result;
        }
        entryMap.forEach((index, entry) -> {
            BigDecimal qty = entry.getBigDecimal(fields.get("qty"));
            BigDecimal price = entry.getBigDecimal(fields.get("priceandtax"));
            BigDecimal rate = entry.getBigDecimal(fields.get("taxrate"));
            if (qty == null || price == null || rate == null) {
                return;
            }
            BigDecimal amountAndTax = qty.multiply(price);
            BigDecimal tax = amountAndTax.multiply(rate).divide(rate.add(new BigDecimal(100)), 10, RoundingMode.HALF_UP);
            Map<String, Object> values = new HashMap<>();
            values.put(fields.get("amountandtax"), amountAndTax);
            values.put(fields.get("taxamount"), tax);
            values.put(fields.get("amount"), amountAndTax.subtract(tax));
            result.put(index, values);
        });
        return result;
    }

    private static DynamicObject config(String entityNumber, String entryKey) {
        QFilter filter = new QFilter("entitynumber", "=", entityNumber);
        return BusinessDataServiceHelper.loadSingle("msbd_algorithm",
                (entryKey == null ? filter : filter.and("entrykey", "=", entryKey)).toArray());
    }
}
