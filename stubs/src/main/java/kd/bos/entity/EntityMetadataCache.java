// Stands in for the host platform's metadata cache so the module runs here.
package kd.bos.entity;

import java.util.Map;
import java.util.HashMap;

/**
 * The registered main entity types, by name and by id.
 */
public class EntityMetadataCache {

    private static final Map<String, MainEntityType> BY_NAME = new HashMap<>();
    private static final Map<String, MainEntityType> BY_ID = new HashMap<>();

    public static void register(MainEntityType type) {
        BY_NAME.put(type.getName(), type);
        BY_ID.put(type.getId(), type);
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return BY_NAME.get(entityName);
    }

    public static MainEntityType getDataEntityTypeById(String id) {
        return BY_ID.get(id);
    }

    public static Map<String, Object> getDataEntityOperate(String entityName, String opKey) {
        MainEntityType type = getDataEntityType(entityName);
        return type == null ? null : type.getOperations().get(opKey);
    }
}
