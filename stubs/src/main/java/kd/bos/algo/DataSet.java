// Stands in for the host platform's data set so the module runs here.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Rows read by column label, any case. Closing needs no checked exception.
 */
public interface DataSet extends Iterable<Row>, AutoCloseable {

    @Override
    void close();

    static DataSet of(List<? extends Map<String, ?>> rows) {
        List<Row> list = new ArrayList<>(rows.size());
        for (Map<String, ?> values : rows) {
            Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            row.putAll(values);
            list.add(row::get);
        }
        return new DataSet() {
            @Override
            public Iterator<Row> iterator() {
                return list.iterator();
            }

            @Override
            public void close() {
                list.clear();
            }
        };
    }
}
