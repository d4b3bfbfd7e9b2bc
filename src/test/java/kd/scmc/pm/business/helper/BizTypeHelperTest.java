/*
 * Tests the business-type helper on the in-memory store in three areas. It fills an order's
 * business type and empty line types from the bill-type parameter and business type records. It
 * builds material filters per business category and lists the business types of a form. Results
 * are compared as key lists, so their order is checked too.
 */
package kd.scmc.pm.business.helper;

import static kd.scmc.pm.business.TestData.*;
import static kd.scmc.pm.business.helper.BizTypeHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;

class BizTypeHelperTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // bill type 5 defaults to business type 7; line type defaults 7 -> 10, 8 -> 12
        save(obj("pm_billtypeparameter", "id", 1L, "formid", "pm_purorderbill", "billtype", 5L,
                "biztype", obj("bd_biztype", "id", 7L)));
        save(obj("bd_biztype", "id", 7L, "defaultlinetype", obj("bd_linetype", "id", 10L)),
                obj("bd_biztype", "id", 8L, "defaultlinetype", obj("bd_linetype", "id", 12L)));
    }

    /**
     * Builds an order whose first row lacks a line type and whose second is already on 11, then
     * runs the defaulting, so every test checks the filled result.
     */
    private static DynamicObject bill(Object billType, Object bizType) {
        DynamicObject bill = obj("pm_purorderbill", "billtype", billType, "biztype", bizType,
                "billentry", rows(row("id", 1L), row("id", 2L, "linetype", obj("bd_linetype", "id", 11L))));
        setDefBizTypeAndLineType(bill);
        return bill;
    }

    private static List<Object> ids(Object... objs) {
        return Arrays.stream(objs).map(o -> o == null ? null : ((DynamicObject) o).getPkValue()).toList();
    }

    /**
     * Pairs the header business type with the first row's line type, the row that starts empty and
     * so shows whether a default was filled.
     */
    private static List<Object> types(DynamicObject bill) {
        return ids(bill.get("biztype"), bill.getDynamicObjectCollection("billentry").get(0).get("linetype"));
    }

    @Test
    void fillsDefaultBizTypeAndEmptyLineTypes() {
        // Bill type 5 maps to business type 7 through the parameter, and 7's default line type 10
        // fills row one, while row two keeps its 11.
        DynamicObject bill = bill(obj("bos_billtype", "id", 5L), null);
        assertEquals(List.of(7L, 10L), types(bill));
        assertEquals(11L, bill.getDynamicObjectCollection("billentry").get(1).getDynamicObject("linetype").getPkValue());
    }

    @Test
    void keepsSetBizTypeAndNeedsBillType() {
        // A business type already set wins: 8 stays and row one gets 8's default 12, not 10.
        // Without a bill type nothing is filled.
        assertEquals(List.of(8L, 12L), types(bill(obj("bos_billtype", "id", 5L), obj("bd_biztype", "id", 8L))));
        assertEquals(Arrays.asList(null, null), types(bill(null, null)));
    }

    private static List<Object> load(String entity, QFilter filter) {
        return ids((Object[]) BusinessDataServiceHelper.load(entity, "id", filter.toArray()));
    }

    @Test
    void materialFiltersByCategory() {
        // Each entry is id, material type, asset flag and VMI flag. The purchase info shares the
        // master's id, so both loads must return the same ids.
        for (Object[] m : new Object[][] {{1L, "8", true, false}, {2L, "8", false, false}, {3L, "7", true, false},
                {4L, "1", false, true}}) {
            DynamicObject master = obj("bd_material", "id", m[0], "materialtype", m[1], "enableasset", m[2], "enablevmi", m[3]);
            save(master, obj("bd_materialpurchaseinfo", "id", m[0], "masterid", master));
        }
        // asset needs both type 8 and the asset flag
        assertEquals(List.of(1L), load("bd_materialpurchaseinfo", getMaterialQFilterByBizCategory("ZC")));
        assertEquals(List.of(3L), load("bd_materialpurchaseinfo", getMaterialQFilterByBizCategory("FY")));
        assertEquals(List.of(4L), load("bd_materialpurchaseinfo", getMaterialQFilterByBizCategory("VMI")));
        assertEquals(List.of(1L), load("bd_material", getMaterialMasteridQFilterByBizCategory("ZC")));
        assertEquals(List.of(3L), load("bd_material", getMaterialMasteridQFilterByBizCategory("FY")));
        assertEquals(List.of(4L), load("bd_material", getMaterialMasteridQFilterByBizCategory("VMI")));
        // Categories without a material rule, and null, give no filter at all rather than an empty
        // one.
        for (String c : new String[] {"BZ", "ZY", null}) {
            assertNull(getMaterialQFilterByBizCategory(c));
            assertNull(getMaterialMasteridQFilterByBizCategory(c));
        }
    }

    private static DynamicObject type(long id, String number, String status, String enable, String form) {
        return obj("bd_biztype", "id", id, "number", number, "status", status, "enable", enable,
                "billentity", rows(row("id", id, "billform", form)));
    }

    @Test
    void bizTypesOfFormAreAuditedEnabledByNumber() {
        DataStore.clear();
        save(type(2L, "002", "C", "1", "pm_purorderbill"), type(1L, "001", "C", "1", "pm_purorderbill"),
                type(3L, "000", "A", "1", "pm_purorderbill"), type(4L, "003", "C", "0", "pm_purorderbill"),
                type(5L, "004", "C", "1", "pm_purapplybill"));
        // Only rows with status C and enable 1 for this form count, so 3 and 4 drop out and 5
        // belongs to another form. 1 comes before 2 because numbers 001 and 002 sort that way,
        // though 1 was saved second.
        assertEquals(List.of(1L, 2L), getBizTypeIdByEntity("pm_purorderbill"));
        assertNull(getBizTypeIdByEntity("pm_receiptnotice"));
    }
}
