// Stands in for the host platform's entry-row collection so the module runs here.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * The rows of one entry.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;
}
