// Stands in for the host platform's form data model so the module runs here.
package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;

public interface IDataModel {

    Object getDataEntity(boolean includeEntry);

    MainEntityType getDataEntityType();

    void beginInit();

    void endInit();

    void setValue(String name, Object value);

    void setValue(String name, Object value, int rowIndex);

    Object getValue(String name, int rowIndex);
}
