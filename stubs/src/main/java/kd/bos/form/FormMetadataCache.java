// Stands in for the host platform's form metadata cache so the module runs here.
package kd.bos.form;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class FormMetadataCache {

    /**
     * The configuration of a registered form, or null.
     */
    public static FormConfig getFormConfig(String formId) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        return type == null ? null : new FormConfig(type.getName());
    }
}
