// Stands in for the host platform's list (F7) show parameter so the module runs here.
package kd.bos.list;

import java.util.HashMap;
import java.util.Map;

public class ListShowParameter {

    private final Map<String, Object> customParams = new HashMap<>();
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
