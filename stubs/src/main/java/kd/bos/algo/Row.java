// Stands in for the host platform's data-set row so the module runs here.
package kd.bos.algo;

import java.math.BigDecimal;

/**
 * One row of a data set, read by column label.
 */
public interface Row {

    Object get(String field);

    default String getString(String field) {
        Object value = get(field);
        return value == null ? null : value.toString();
    }

    default Long getLong(String field) {
        Object value = get(field);
        return value == null ? null : ((Number) value).longValue();
    }

    default BigDecimal getBigDecimal(String field) {
        Object value = get(field);
        return value == null ? null : new BigDecimal(value.toString());
    }
}
