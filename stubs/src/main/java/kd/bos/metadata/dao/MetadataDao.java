// Stands in for the host platform's metadata store so the module runs here.
package kd.bos.metadata.dao;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.entity.EntityMetadata;

/**
 * Answers from the types registered in {@link EntityMetadataCache}.
 */
public class MetadataDao {

    public static String getIdByNumber(String number, MetaCategory category) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(number);
        return type == null ? null : type.getId();
    }

    public static Object readMeta(String id, MetaCategory category) {
        MainEntityType type = EntityMetadataCache.getDataEntityTypeById(id);
        return type == null ? null : new EntityMetadata(type.getName());
    }
}
