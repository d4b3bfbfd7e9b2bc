// Stands in for the host platform's entity type so the module runs here.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class EntityType extends DynamicObjectType {

    public EntityType(String name) {
        super(name);
    }

    /**
     * A property of this type or, failing that, of any of its entries.
     */
    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty property = getProperty(name);
        for (IDataEntityProperty p : getProperties()) {
            if (property == null && p instanceof EntryProp
                    && ((EntryProp) p).getDynamicCollectionItemPropertyType() instanceof EntityType) {
                property = ((EntityType) ((EntryProp) p).getDynamicCollectionItemPropertyType()).findProperty(name);
            }
        }
        return property;
    }

    /**
     * The fields of this type, entries left out.
     */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty p : getProperties()) {
            if (!(p instanceof EntryProp)) {
                fields.put(p.getName(), p);
            }
        }
        return fields;
    }
}
