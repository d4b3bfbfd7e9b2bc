// Stands in for the host platform's multi-language text so the module runs here.
package kd.bos.dataentity.entity;

public interface ILocaleString {
}
