/*
 * Tests recalculating tax amounts on bill rows from an algorithm record that maps role names such
 * as qty and taxrate to the bill's field keys. Changing a mapped field recalculates amount, tax
 * and gross on the changed row or on all rows, then the header totals. Through a model and view
 * the updated controls are recorded, while the background form works on the bill alone. Without a
 * record, or for an unmapped field, nothing changes.
 */
package kd.scmc.pm.business.helper;

import static kd.scmc.pm.business.TestData.obj;
import static kd.scmc.pm.business.TestData.row;
import static kd.scmc.pm.business.TestData.rows;
import static kd.scmc.pm.business.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.BillDataModel;
import kd.bos.form.BillFormView;
import kd.bos.servicehelper.DataStore;

class InTaxCalculateHelperTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    // The order's in-tax algorithm; the tax-rate role is played by the field "rate".
    private static void configure() {
        // The entity and entry keys tie the record to the order's billentry rows. Every other
        // value is a field key equal to its role, except taxrate, which points at rate.
        save(obj("msbd_algorithm", "id", 1L, "entitynumber", "pm_purorderbill", "entrykey", "billentry",
                "qty", "qty", "priceandtax", "priceandtax", "taxrate", "rate", "amountandtax", "amountandtax",
                "taxamount", "taxamount", "amount", "amount"));
    }

    // Rows of qty 10 at 11.3 and 13 %, the first already holding amounts 1, 2 and 3.
    private static DynamicObject bill() {
        // The stale amounts on row one show which rows were recalculated: a single-row change
        // leaves them, an all-row change overwrites them.
        DynamicObject first = row("qty", n(10), "priceandtax", n(11.3), "rate", n(13), "amount", n(1),
                "taxamount", n(2), "amountandtax", n(3));
        return obj("pm_purorderbill", "billentry",
                rows(first, row("qty", n(10), "priceandtax", n(11.3), "rate", n(13))));
    }

    private static BigDecimal n(Object v) {
        return new BigDecimal(v.toString());
    }

    private static DynamicObject at(DynamicObject bill, int i) {
        return bill.getDynamicObjectCollection("billentry").get(i);
    }

    // amount, tax and gross of the row, then the three header totals
    private static void is(DynamicObject bill, int i, Object... expected) {
        // Passing fewer expected values checks only the row's fields. Values are compared with
        // compareTo, so 113 equals 113.00, and a null expects the field unset.
        DynamicObject r = at(bill, i);
        Object[] actual = {r.get("amount"), r.get("taxamount"), r.get("amountandtax"), bill.get("totalamount"),
                bill.get("totaltaxamount"), bill.get("totalallamount")};
        for (int k = 0; k < expected.length; k++) {
            BigDecimal a = (BigDecimal) actual[k];
            assertTrue(expected[k] == null ? a == null : a != null && a.compareTo(n(expected[k])) == 0,
                    k + ": " + a);
        }
    }

    @Test
    void rowChangeRecalculatesTheRowAndTotalsThroughModelAndView() {
        configure();
        DynamicObject bill = bill();
        BillFormView view = new BillFormView(new BillDataModel(bill));
        // Row 1 gives 10 × 11.3 = 113 gross, net 113 / 1.13 = 100 and tax 13. The totals include
        // row 0's stale 1, 2 and 3, giving 101, 15 and 116.
        InTaxCalculateHelper.recalcEntryByAlgorithm(view.getModel(), view, "qty", 1);
        is(bill, 1, 100, 13, 113, 101, 15, 116);
        is(bill, 0, 1, 2, 3);
        assertEquals(List.of("billentry", "totalamount", "totaltaxamount", "totalallamount"),
                view.getUpdatedViews());
    }

    @Test
    void inTaxBillAndFields() {
        DynamicObject bill = bill();
        // A null bill and a bill without the isintax field both count as not in-tax.
        assertFalse(InTaxCalculateHelper.isInTaxBill(null));
        // a bill type without isintax
        assertFalse(InTaxCalculateHelper.isInTaxBill(bill));
        bill.set("isintax", false);
        assertFalse(InTaxCalculateHelper.isInTaxBill(bill));
        bill.set("isintax", true);
        assertTrue(InTaxCalculateHelper.isInTaxBill(bill));

        // Before configure no field counts, so the answer depends on the stored algorithm, not on
        // a fixed list.
        assertFalse(InTaxCalculateHelper.isInTaxField("qty"));
        configure();
        assertTrue(InTaxCalculateHelper.isInTaxField("qty"));
        // field keys count, role names do not
        assertTrue(InTaxCalculateHelper.isInTaxField("rate"));
        assertFalse(InTaxCalculateHelper.isInTaxField("taxrate"));
        assertFalse(InTaxCalculateHelper.isInTaxField(null));
    }

    @Test
    void allRowsAreRecalculatedThroughTheModelOrOnTheBill() {
        configure();
        DynamicObject bill = bill();
        BillFormView view = new BillFormView(new BillDataModel(bill));
        InTaxCalculateHelper.recalcAllEntriesByAlgorithm(view.getModel(), view, "rate");
        // Both rows give 100, 13 and 113, so the totals are 200, 26 and 226, and row 0's stale
        // values are replaced.
        is(bill, 0, 100, 13, 113, 200, 26, 226);
        is(bill, 1, 100, 13, 113);
        assertEquals(4, view.getUpdatedViews().size());

        bill = bill();
        // Same result without a model or view, working directly on the bill's rows.
        InTaxCalculateHelper.recalcAllEntriesForBackground(bill, "priceandtax");
        is(bill, 0, 100, 13, 113, 200, 26, 226);
        is(bill, 1, 100, 13, 113);
    }

    @Test
    void nothingChangesWithoutConfigurationOrForOtherFields() {
        for (int pass = 0; pass < 2; pass++) {
            // no configuration first, then a change of a field the algorithm does not use
            String prop = pass == 0 ? "qty" : "price";
            DynamicObject bill = bill();
            BillFormView view = new BillFormView(new BillDataModel(bill));
            InTaxCalculateHelper.recalcEntryByAlgorithm(view.getModel(), view, prop, 1);
            InTaxCalculateHelper.recalcAllEntriesByAlgorithm(view.getModel(), view, prop);
            InTaxCalculateHelper.recalcAllEntriesForBackground(bill, prop);
            // The totals stay null, which shows the totals step is skipped as well, not only the
            // rows.
            is(bill, 0, 1, 2, 3, null, null, null);
            is(bill, 1, null, null, null);
            assertTrue(view.getUpdatedViews().isEmpty());
            configure();
        }
        // a row outside the entry is ignored
        DynamicObject bill = bill();
        BillFormView view = new BillFormView(new BillDataModel(bill));
        // Index 2 is past the two rows, and the call returns without touching row 1 and without
        // throwing.
        InTaxCalculateHelper.recalcEntryByAlgorithm(view.getModel(), view, "qty", 2);
        assertNull(at(bill, 1).get("amount"));
    }
}
