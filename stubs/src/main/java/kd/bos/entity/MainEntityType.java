// Stands in for the host platform's main entity type so the module runs here.
package kd.bos.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

/**
 * A bill or base-data type: its id, the ids of the types it inherits from and its operations.
 */
public class MainEntityType extends EntityType {

    private String id;
    private String inheritPath;
    private final Map<String, Map<String, Object>> operations = new HashMap<>();

    public MainEntityType(String name) {
        super(name);
        this.id = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInheritPath() {
        return inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }

    /**
     * Operation key to its definition, e.g. "name" to the names by language.
     */
    public Map<String, Map<String, Object>> getOperations() {
        return operations;
    }

    /**
     * This type by its name and every entry type below it by its entry key.
     */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        collect(getName(), this, entities);
        return entities;
    }

    private static void collect(String key, EntityType type, Map<String, EntityType> entities) {
        entities.put(key, type);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp && ((EntryProp) p).getDynamicCollectionItemPropertyType() instanceof EntityType) {
                collect(p.getName(), (EntityType) ((EntryProp) p).getDynamicCollectionItemPropertyType(), entities);
            }
        }
    }
}
