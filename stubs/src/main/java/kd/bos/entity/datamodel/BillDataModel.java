// Stands in for the host platform's form data model so the module runs here.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;

/**
 * A plain model over one bill: header values on the bill, row values on the entry that declares
 * the field (else the first entry).
 */
public class BillDataModel implements IDataModel {

    private final DynamicObject bill;

    public BillDataModel(DynamicObject bill) {
        this.bill = bill;
    }

    @Override
    public Object getDataEntity(boolean includeEntry) {
        return bill;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) bill.getDataEntityType();
    }

    /**
     * The stand-in raises no change events, so there is nothing to hold back during init.
     */
    @Override
    public void beginInit() {
    }

    @Override
    public void endInit() {
    }

    @Override
    public void setValue(String name, Object value) {
        bill.set(name, value);
    }

    @Override
    public void setValue(String name, Object value, int rowIndex) {
        row(name, rowIndex).set(name, value);
    }

    @Override
    public Object getValue(String name, int rowIndex) {
        return row(name, rowIndex).get(name);
    }

    private DynamicObject row(String name, int rowIndex) {
        String entry = null;
        for (IDataEntityProperty p : bill.getDynamicObjectType().getProperties()) {
            if (p instanceof EntryProp && (entry == null
                    || ((EntryProp) p).getDynamicCollectionItemPropertyType().getProperty(name) != null)) {
                entry = p.getName();
            }
        }
        return bill.getDynamicObjectCollection(entry).get(rowIndex);
    }
}
