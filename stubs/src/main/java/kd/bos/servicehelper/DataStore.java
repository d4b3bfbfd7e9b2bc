// Stands in for the host platform's business database so the module runs here.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

/**
 * One in-memory table per entity name, keyed by pk. Everything handed out is a deep copy, so
 * changes stay local until saved.
 */
public class DataStore {

    private static final Map<String, Map<String, DynamicObject>> TABLES = new ConcurrentHashMap<>();

    /**
     * Empties every table.
     */
    public static void clear() {
        TABLES.clear();
    }

    /**
     * Upserts by pk. A stored object takes the saved properties; its entry rows merge by row pk,
     * so a partly loaded bill never loses rows.
     */
    public static void save(DynamicObject[] objs) {
        // A row left out of a saved bill's entry stays stored here, whereas a database save of the
        // whole bill removes such rows.
        for (DynamicObject obj : objs) {
            Map<String, DynamicObject> table = TABLES.computeIfAbsent(obj.getDataEntityType().getName(),
                    k -> new LinkedHashMap<>());
            DynamicObject stored = table.get(QFilter.norm(obj.getPkValue()));
            if (stored == null) {
                table.put(QFilter.norm(obj.getPkValue()), copy(obj));
            } else {
                merge(stored, obj);
            }
        }
    }

    /**
     * Copies of the objects meeting every filter. A filter on an entry field keeps the objects
     * with a matching row, and only those rows.
     */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject obj : TABLES.getOrDefault(entity, Map.of()).values()) {
            DynamicObject match = select(obj, filters);
            if (match != null) {
                result.add(match);
            }
        }
        result.sort(order(orderBy, (o, path) -> resolve(o, path)));
        return top > 0 && result.size() > top ? result.subList(0, top) : result;
    }

    /**
     * Flat rows, one per row of the entry the select or a filter names (one per object if none),
     * keyed by the "as" alias or the full path; a reference gives its pk.
     */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<String[]> fields = new ArrayList<>();
        for (String item : selectFields.split(",")) {
            if (!item.isBlank()) {
                String[] parts = item.trim().split("(?i)\\s+as\\s+");
                fields.add(new String[]{parts[0].trim(), parts[parts.length - 1].trim()});
            }
        }
        List<String> paths = new ArrayList<>();
        fields.forEach(f -> paths.add(f[0]));
        conditions(filters).forEach(f -> paths.add(f.getProperty()));
        List<Object[]> pairs = new ArrayList<>();
        for (DynamicObject obj : load(entity, filters, null, -1)) {
            String entry = paths.stream().map(p -> entryOf(obj, p)).filter(Objects::nonNull).findFirst().orElse(null);
            if (entry == null) {
                pairs.add(new Object[]{obj, null, null});
            } else if (obj.getDynamicObjectCollection(entry) != null) {
                obj.getDynamicObjectCollection(entry).forEach(row -> pairs.add(new Object[]{obj, entry, row}));
            }
        }
        pairs.sort(order(orderBy, DataStore::value));
        DynamicObjectCollection rows = new DynamicObjectCollection();
        DynamicObjectType type = new DynamicObjectType(entity);
        for (Object[] pair : pairs) {
            DynamicObject row = new DynamicObject(type);
            for (String[] field : fields) {
                Object value = value(pair, field[0]);
                row.set(field[1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            rows.add(row);
        }
        return rows;
    }

    private static DynamicObject select(DynamicObject obj, QFilter[] filters) {
        Map<String, List<QFilter>> byEntry = new LinkedHashMap<>();
        for (QFilter filter : conditions(filters)) {
            String entry = entryOf(obj, filter.getProperty());
            byEntry.computeIfAbsent(entry == null ? "" : entry, k -> new ArrayList<>()).add(filter);
        }
        for (QFilter filter : byEntry.getOrDefault("", List.of())) {
            if (!filter.test(resolve(obj, filter.getProperty()))) {
                return null;
            }
        }
        DynamicObject copy = copy(obj);
        for (Map.Entry<String, List<QFilter>> group : byEntry.entrySet()) {
            if (!group.getKey().isEmpty()) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(group.getKey());
                int skip = group.getKey().length() + 1;
                rows.removeIf(row -> !group.getValue().stream()
                        .allMatch(f -> f.test(resolve(row, f.getProperty().substring(skip)))));
                if (rows.isEmpty()) {
                    return null;
                }
            }
        }
        return copy;
    }

    private static List<QFilter> conditions(QFilter[] filters) {
        List<QFilter> all = new ArrayList<>();
        if (filters != null) {
            Arrays.stream(filters).filter(Objects::nonNull).forEach(f -> all.addAll(f.flatten()));
        }
        return all;
    }

    /**
     * The entry a path starts with, or null for a header path.
     */
    private static String entryOf(DynamicObject obj, String path) {
        String first = path.split("\\.")[0];
        IDataEntityProperty property = obj.getDynamicObjectType().getProperty(first);
        return property instanceof EntryProp && path.contains(".") ? first : null;
    }

    private static Object resolve(Object obj, String path) {
        for (String name : path.split("\\.")) {
            if (!(obj instanceof DynamicObject)) {
                return null;
            }
            obj = ((DynamicObject) obj).get(name);
        }
        return obj;
    }

    private static Object value(Object[] pair, String path) {
        String entry = (String) pair[1];
        if (entry != null && path.startsWith(entry + ".")) {
            return resolve(pair[2], path.substring(entry.length() + 1));
        }
        return resolve(pair[0], path);
    }

    /**
     * Comparator for "field [asc|desc], ..."; nulls first.
     */
    private static <T> Comparator<T> order(String orderBy, java.util.function.BiFunction<T, String, Object> reader) {
        Comparator<T> comparator = (a, b) -> 0;
        if (orderBy == null || orderBy.isBlank()) {
            return comparator;
        }
        for (String item : orderBy.split(",")) {
            String[] parts = item.trim().split("\\s+");
            Comparator<T> one = (a, b) -> compare(reader.apply(a, parts[0]), reader.apply(b, parts[0]));
            comparator = comparator.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? one.reversed() : one);
        }
        return comparator;
    }

    static int compare(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return QFilter.norm(a).compareTo(QFilter.norm(b));
    }

    private static DynamicObject copy(DynamicObject obj) {
        DynamicObject copy = new DynamicObject(obj.getDynamicObjectType());
        merge(copy, obj);
        return copy;
    }

    private static void merge(DynamicObject target, DynamicObject source) {
        for (IDataEntityProperty property : new ArrayList<>(source.getDynamicObjectType().getProperties())) {
            String name = property.getName();
            Object value = source.get(name);
            if (value instanceof DynamicObjectCollection && target.get(name) instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    DynamicObject old = rows.stream().filter(r -> Objects.equals(QFilter.norm(r.getPkValue()),
                            QFilter.norm(row.getPkValue()))).findFirst().orElse(null);
                    if (old == null) {
                        rows.add(copy(row));
                    } else {
                        merge(old, row);
                    }
                }
            } else if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(copy(row)));
                target.set(name, rows);
            } else if (value instanceof DynamicObject) {
                target.set(name, copy((DynamicObject) value));
            } else {
                target.set(name, value instanceof Date ? new Date(((Date) value).getTime()) : value);
            }
        }
    }
}
