/*
 * Checks how SupplierHelper fills a purchase order from its supplier and answers related questions
 * about suppliers. setUp seeds three suppliers that point at each other, together with contacts,
 * addresses, settlement types, a payment condition and invoice business types, so one fixture
 * covers every default. The bill tests call setDefaultSupplier on an in-memory pm_purorderbill and
 * read the filled references back through pk. The other tests call single lookups and the function
 * filters, loading the matching suppliers through BusinessDataServiceHelper.
 */
package kd.scmc.pm.business.helper;

import static kd.scmc.pm.business.TestData.load;
import static kd.scmc.pm.business.TestData.obj;
import static kd.scmc.pm.business.TestData.row;
import static kd.scmc.pm.business.TestData.rows;
import static kd.scmc.pm.business.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.scmc.pm.enums.SupplierFunction;

class SupplierHelperTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // supplier 1 buys and invoices; invoices go to 2, payments to 3; 3 is on purchase hold
        save(obj("bd_supplier", "id", 1L, "bizfunction", "1,2", "invoicesupplierid", obj("bd_supplier", "id", 2L),
                "receivingsupplierid", obj("bd_supplier", "id", 3L), "settlementcyid", obj("bd_currency", "id", 5L),
                "invoicecategory", obj("bd_invoicetype", "id", 61L), "paycond", obj("bd_paycondition", "id", 71L),
                "entry_linkman", rows(row("id", 31L, "invalid", true, "isdefault_linkman", true), row("id", 32L),
                        row("id", 33L, "isdefault_linkman", true))),
                obj("bd_supplier", "id", 2L, "bizfunction", "2,3", "entry_linkman", rows(row("id", 34L))),
                obj("bd_supplier", "id", 3L, "bizfunction", "1", "purchasehold", true, "entry_linkman", rows()));
        // Each contact id used in the suppliers' entry_linkman rows also gets its own
        // bd_supplierlinkman record.
        for (long id = 31; id <= 34; id++) {
            save(obj("bd_supplierlinkman", "id", id));
        }
        // Supplier 1 has three addresses: A is neither default nor invalid, B is default but
        // invalid, and C is default and valid, so its default address resolves to C. Supplier 2
        // has only D.
        save(address(21, 1, "A", false, false), address(22, 1, "B", true, true), address(23, 1, "C", true, false),
                address(24, 2, "D", false, false));
        // Type 41 is default but disabled, 42 is enabled but not default, and 43 is both default
        // and enabled, so the fallback settlement type is 43.
        save(obj("bd_settlementtype", "id", 41L, "isdefault", true, "enable", "0"),
                obj("bd_settlementtype", "id", 42L, "enable", "1"),
                obj("bd_settlementtype", "id", 43L, "isdefault", true, "enable", "1"));
        save(obj("bd_paycondition", "id", 71L, "orderbill", true, "recpaydim", obj("bd_recpaydim", "id", 81L)));
        // Both invoice business types share invoice type 61, which is supplier 1's
        // invoicecategory; they differ only by appnumber.
        save(obj("bd_invoicebiztype", "id", 91L, "invoicetype", 61L, "appnumber", "pm"),
                obj("bd_invoicebiztype", "id", 93L, "invoicetype", 61L, "appnumber", "sm"));
    }

    private static DynamicObject address(long id, long supplier, String text, boolean isDefault, boolean invalid) {
        return obj("bd_address", "id", id, "supplierid", supplier, "detailaddress", text, "default", isDefault,
                "invalid", invalid);
    }

    /**
     * Returns the primary key of a reference field, or null when the field is empty, so assertions
     * can compare plain ids.
     */
    private static Object pk(DynamicObject obj, String key) {
        return obj.getDynamicObject(key) == null ? null : obj.getDynamicObject(key).getPkValue();
    }

    /**
     * Runs the given filter against all saved suppliers and returns the matching ids in load
     * order.
     */
    private static List<Object> ids(QFilter filter) {
        return Arrays.stream(BusinessDataServiceHelper.load("bd_supplier", "id", filter.toArray()))
                .map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    void setDefaultSupplierFillsBillFromSupplier() {
        DynamicObject bill = obj("pm_purorderbill", "supplier", load("bd_supplier", 1L));
        SupplierHelper.setDefaultSupplier(bill);
        // Contact 31 is marked default but is invalid, so the valid default 33 is chosen instead.
        assertEquals(33L, pk(bill, "linkman"));
        assertEquals("C", bill.getString("address"));
        // no deliver supplier stored: the supplier delivers itself
        assertEquals(1L, pk(bill, "providersupplier"));
        assertEquals(33L, pk(bill, "providerlinkman"));
        assertEquals("C", bill.getString("provideraddress"));
        assertEquals(2L, pk(bill, "invoicesupplier"));
        // supplier 3 cannot receive payments
        assertNull(bill.get("receivesupplier"));
        // Payment condition 71 comes from the supplier's paycond, and that condition's recpaydim
        // 81 becomes the payment dimension.
        assertEquals(71L, pk(bill, "paycondition"));
        assertEquals(81L, pk(bill, "paydimension"));
        // Supplier 1 stores no settlement type, so the global default 43 is used; currency 5 comes
        // from its settlementcyid.
        assertEquals(43L, pk(bill, "settletype"));
        assertEquals(5L, pk(bill, "settlecurrency"));
        // Under invoice category 61 the type for app "pm" is 91, not 93.
        assertEquals(91L, pk(bill, "invoicebiztype"));
    }

    @Test
    void setDefaultSupplierKeepsFilledFieldsAndTakesProviderContactFromProvider() {
        // Fields already set on the bill are kept, and the provider contact and address follow
        // provider supplier 2 rather than the order supplier.
        DynamicObject bill = obj("pm_purorderbill", "supplier", load("bd_supplier", 1L), "linkman", obj("x", "id", 32L),
                "address", "X", "providersupplier", load("bd_supplier", 2L), "paycondition", obj("x", "id", 72L),
                "settletype", obj("x", "id", 42L), "invoicebiztype", obj("x", "id", 93L));
        SupplierHelper.setDefaultSupplier(bill);
        assertEquals(32L, pk(bill, "linkman"));
        assertEquals("X", bill.getString("address"));
        assertEquals(34L, pk(bill, "providerlinkman"));
        assertEquals("D", bill.getString("provideraddress"));
        assertEquals(72L, pk(bill, "paycondition"));
        // Because the bill's own payment condition 72 is kept, no payment dimension is filled.
        assertNull(bill.get("paydimension"));
        assertEquals(42L, pk(bill, "settletype"));
        assertEquals(93L, pk(bill, "invoicebiztype"));
    }

    @Test
    void defaultAddressContactSettlementAndInvoiceType() {
        DynamicObject s2 = load("bd_supplier", 2L);
        // Supplier 2's only address, 24, is returned even though it is not marked default.
        assertEquals(24L, SupplierHelper.getDefaultAddressId(s2));
        // Supplier 3 has no address, and a supplier object without an id has none either; both
        // give null.
        assertNull(SupplierHelper.getDefaultAddressString(load("bd_supplier", 3L)));
        assertNull(SupplierHelper.getDefaultAddressString(obj("bd_supplier")));
        // no valid default contact: the first valid one
        DynamicObject s = obj("bd_supplier", "entry_linkman", rows(row("id", 31L, "invalid", true), row("id", 32L)));
        assertEquals(32L, SupplierHelper.getDefaultLinkManId(s));
        // Only valid contacts are collected, so invalid 31 is left out.
        assertEquals(Set.of(32L, 33L), SupplierHelper.getAllLinkMans(load("bd_supplier", 1L)));
        // A settlement type stored on the supplier wins; with a null supplier, the default 43 is
        // returned.
        assertEquals(44L, SupplierHelper.getDefaultSettleTypeId(obj("bd_supplier", "settlementtypeid", obj("x", "id", 44L))));
        assertEquals(43L, SupplierHelper.getDefaultSettleTypeId(null));
        // Passing "sm" selects 93 among the business types for invoice category 61.
        assertEquals(93L, SupplierHelper.getInvoiceType(load("bd_supplier", 1L), "sm").getPkValue());
    }

    @Test
    void relatedSuppliers() {
        DynamicObject s1 = load("bd_supplier", 1L);
        // RECEIVING_SUPPLIER_KEY reads receivingsupplierid, which is 3 for supplier 1.
        assertEquals(3L, SupplierHelper.getOtherSupplierId(s1, SupplierHelper.RECEIVING_SUPPLIER_KEY));
        // A field that holds a payment condition gives no related supplier.
        assertNull(SupplierHelper.getOtherSupplier(s1, "paycond"));
        // the three-argument form falls back to the supplier only when it has the function
        assertEquals(1L, SupplierHelper.getOtherSupplierObj(s1, "deliversupplierid", SupplierFunction.DELIVER).getPkValue());
        // Supplier 2 lacks function code 1 and stores no deliver supplier, so nothing is returned.
        assertNull(SupplierHelper.getOtherSupplierObj(load("bd_supplier", 2L), "deliversupplierid", SupplierFunction.DELIVER));
        // Without a function argument, supplier 1 also stands in for a missing deliver supplier,
        // and a stored related supplier is returned as is.
        assertEquals(1L, SupplierHelper.getOtherSupplierObj(s1, "deliversupplierid").getPkValue());
        assertEquals(3L, SupplierHelper.getOtherSupplierObj(s1, "receivingsupplierid").getPkValue());
        // deprecated form: a held supplier does not stand in for itself
        assertEquals(1L, SupplierHelper.getOtherSupplier(s1, "deliversupplierid", null));
        assertNull(SupplierHelper.getOtherSupplier(load("bd_supplier", 3L), "deliversupplierid", null));
    }

    @Test
    void functionFiltersAndChecks() {
        // Purchase and deliver both match code 1, invoice matches code 2 and receive matches code
        // 3; these filters do not drop held supplier 3.
        assertEquals(List.of(1L, 3L), ids(SupplierHelper.getPurchaseFilter()));
        assertEquals(List.of(1L, 2L), ids(SupplierHelper.getInvoiceFilter()));
        assertEquals(List.of(2L), ids(SupplierHelper.getReceiveFilter()));
        assertEquals(List.of(1L, 3L), ids(SupplierHelper.getDeliverFilter()));
        // The combined filter for the supplier field also checks the hold, so held supplier 3
        // drops out; linkman has no such filter and gives null.
        assertEquals(List.of(1L), ids(SupplierHelper.getBizfunctionAndHoldFilter("supplier")));
        assertEquals(List.of(2L), ids(SupplierHelper.getBizfunctionAndHoldFilter("receivesupplier")));
        assertNull(SupplierHelper.getBizfunctionAndHoldFilter("linkman"));
        assertTrue(SupplierHelper.validBizFunction(load("bd_supplier", 1L), SupplierFunction.INVOICE));
        assertFalse(SupplierHelper.validBizFunction(load("bd_supplier", 1L), SupplierFunction.RECEIVE));
        // without bizfunction the supplier is reloaded
        assertTrue(SupplierHelper.validBizFunction(obj("bd_supplier", "id", 2L), SupplierFunction.RECEIVE));
        // A bizfunction set explicitly to null is not reloaded and counts as false, and so does a
        // null supplier.
        assertFalse(SupplierHelper.validBizFunction(obj("bd_supplier", "id", 2L, "bizfunction", null), SupplierFunction.RECEIVE));
        assertFalse(SupplierHelper.validBizFunction(null, SupplierFunction.RECEIVE));
    }
}
