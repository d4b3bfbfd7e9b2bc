// Stands in for the host platform's query service so the module runs here.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;

/**
 * Flat rows of stored objects, see {@link DataStore#query}.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return DataStore.query(entityName, selectFields, filters, null);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The algoKey argument is ignored, and rows are copied eagerly into memory, unlike the
     * platform's data set, which streams query results.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject row : DataStore.query(entityName, selectFields, filters, orderBy)) {
            Map<String, Object> values = new HashMap<>();
            for (IDataEntityProperty property : row.getDynamicObjectType().getProperties()) {
                values.put(property.getName(), row.get(property.getName()));
            }
            rows.add(values);
        }
        return DataSet.of(rows);
    }
}
