// Stands in for the host platform's main entity metadata so the module runs here.
package kd.bos.metadata.entity;

public class MainEntity {

    private final String key;

    public MainEntity(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
