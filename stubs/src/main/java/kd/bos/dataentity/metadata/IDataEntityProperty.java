// Stands in for the host platform's entity property so the module runs here.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.ILocaleString;

public interface IDataEntityProperty {

    String getName();

    ILocaleString getDisplayName();
}
