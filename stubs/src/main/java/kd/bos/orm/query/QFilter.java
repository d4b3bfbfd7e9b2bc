// Stands in for the host platform's query filter so the module runs here.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A condition on a property path ("field", "ref.field", "entry.field", "entry.ref.field") with the
 * conditions and-ed to it. Operators: "=", "!=", "in" and like.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public static QFilter like(String property, String value) {
        return new QFilter(property, "like", value);
    }

    /**
     * Carries the join text and its parameters to the caller; the store does not run it.
     */
    public static QFilter joinSQL(String entityName, String joinSql, Object[] params) {
        return new QFilter(entityName, "joinsql", joinSql + " " + Arrays.toString(params));
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    /**
     * This condition and every condition and-ed to it.
     */
    public List<QFilter> flatten() {
        List<QFilter> all = new ArrayList<>();
        all.add(this);
        for (QFilter nest : nests) {
            all.addAll(nest.flatten());
        }
        return all;
    }

    /**
     * Whether a stored value meets this condition alone.
     */
    public boolean test(Object stored) {
        switch (cp.toLowerCase()) {
            case "=":
                return same(stored, value);
            case "!=":
                return !same(stored, value);
            case "in":
                Collection<?> list = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
                return list.stream().anyMatch(v -> same(stored, v));
            case "like":
                String text = norm(stored);
                String pattern = value.toString();
                if (!pattern.contains("%")) {
                    return text != null && text.contains(pattern);
                }
                return text != null && text.matches(Pattern.quote(pattern).replace("%", "\\E.*\\Q"));
            default:
                // Only the four operators above are understood here; any other, such as ">", which
                // the platform's QFilter accepts, throws.
                throw new IllegalArgumentException("Unsupported operator: " + cp);
        }
    }

    private static boolean same(Object stored, Object expected) {
        if (stored == null && expected instanceof Boolean) {
            stored = Boolean.FALSE;
        }
        String left = norm(stored);
        return left != null && left.equals(norm(expected));
    }

    /**
     * Loose form: a referenced object by its pk, Boolean as "1"/"0", numbers by value, else text.
     */
    public static String norm(Object value) {
        if (value instanceof DynamicObject) {
            return norm(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " and " + nests);
    }
}
