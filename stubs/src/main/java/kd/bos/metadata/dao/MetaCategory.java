// Stands in for the host platform's metadata category so the module runs here.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Entity
}
