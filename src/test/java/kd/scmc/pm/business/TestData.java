/*
 * Builds DynamicObjects in memory for the tests and moves them through the platform's save and
 * load helpers. obj and row create objects and fill them from alternating name/value arguments,
 * and rows wraps entries in a collection. save and load seed the store that the tested helpers
 * query and read it back.
 */
package kd.scmc.pm.business;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Builds and stores the data objects the tests need, as the host would.
 */
public final class TestData {

    /**
     * No instances; only the static helpers are used.
     */
    private TestData() {
    }

    /**
     * An object of a main entity type of that name with the given name/value pairs.
     */
    public static DynamicObject obj(String entity, Object... values) {
        return fill(new DynamicObject(new MainEntityType(entity)), values);
    }

    /**
     * An entry row with the given name/value pairs.
     */
    public static DynamicObject row(Object... values) {
        // Every entry row has entity type "billentry", the same name the tests use for the entry
        // collection.
        return fill(new DynamicObject(new EntityType("billentry")), values);
    }

    public static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        // Called with no arguments, it gives an empty collection, which the tests use for a bill
        // without rows.
        Collections.addAll(collection, rows);
        return collection;
    }

    public static void save(DynamicObject... objs) {
        SaveServiceHelper.update(objs);
    }

    public static DynamicObject load(String entity, Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, entity);
    }

    private static DynamicObject fill(DynamicObject obj, Object... values) {
        // Arguments are read in pairs, name then value, so ("a", 1, "b", 2) sets a=1 and b=2. An
        // odd count fails on values[i + 1], and a name that is not a String fails the cast.
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        return obj;
    }
}
