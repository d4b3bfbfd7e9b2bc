// Stands in for the host platform's form view so the module runs here.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

/**
 * A view without a screen: it keeps a page cache and records the controls it was asked to refresh.
 */
public class BillFormView implements IFormView {

    private final IDataModel model;
    private final Map<String, String> cache = new HashMap<>();
    private final List<String> updatedViews = new ArrayList<>();

    public BillFormView(IDataModel model) {
        this.model = model;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    public void updateView(String key) {
        updatedViews.add(key);
    }

    @Override
    public void updateView(String key, int rowIndex) {
        updatedViews.add(key + "#" + rowIndex);
    }

    public List<String> getUpdatedViews() {
        return updatedViews;
    }
}
