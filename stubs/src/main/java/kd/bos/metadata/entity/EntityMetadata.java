// Stands in for the host platform's entity metadata so the module runs here.
package kd.bos.metadata.entity;

public class EntityMetadata {

    private final String key;

    public EntityMetadata(String key) {
        this.key = key;
    }

    public Object getRootEntity() {
        return new MainEntity(key);
    }
}
