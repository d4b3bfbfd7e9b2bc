// Stands in for the host platform's form view so the module runs here.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    IDataModel getModel();

    IPageCache getPageCache();

    void updateView(String key);

    void updateView(String key, int rowIndex);
}
