/*
 * Checks that the bill-type parameter lookup returns the business type and category stored for a
 * form and bill type pair, and null for a bill type that has no stored parameter.
 */
package kd.scmc.pm.business.helper;

import static kd.scmc.pm.business.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DataStore;

class BillTypeParameterHelperTest {

    @Test
    void typeAndCategoryOfConfiguredBillTypeOnly() {
        // The store is static and shared between tests, so it is emptied first to keep other
        // tests' rows out of the lookup.
        DataStore.clear();
        save(obj("pm_billtypeparameter", "id", 1L, "formid", "pm_purorderbill", "billtype", 5L,
                "biztype", obj("bd_biztype", "id", 7L), "bizcategory", "VMI"));
        assertEquals(7L, BillTypeParameterHelper.getBizType("pm_purorderbill", 5L).getPkValue());
        assertEquals("VMI", BillTypeParameterHelper.getBizCategory("pm_purorderbill", 5L));
        // no parameter for bill type 6
        assertNull(BillTypeParameterHelper.getBizType("pm_purorderbill", 6L));
        assertNull(BillTypeParameterHelper.getBizCategory("pm_purorderbill", 6L));
    }
}
