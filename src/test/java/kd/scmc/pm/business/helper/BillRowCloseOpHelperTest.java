/*
 * Checks how BillRowCloseOpHelper moves receipt notice row quantities back onto the purchase order
 * entries they came from. Closing a notice row takes its unjoined rest, baseqty minus joinbaseqty,
 * off the entry's joinbaseqty, and unclosing adds it back up to the entry's receivebaseqtyup.
 * joinqty is converted to boxes at 12 pcs each. The batch form picks rows by close status and by
 * the fail and success flags, sums rows of several notices on each entry, and flags rows rather
 * than throwing.
 */
package kd.scmc.pm.business.helper;

import static kd.scmc.pm.business.TestData.load;
import static kd.scmc.pm.business.TestData.obj;
import static kd.scmc.pm.business.TestData.row;
import static kd.scmc.pm.business.TestData.rows;
import static kd.scmc.pm.business.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DataStore;

class BillRowCloseOpHelperTest {

    /**
     * Entry-level flag fields; the "billentry." prefix is what makes them take effect, since a
     * bare header name does nothing.
     */
    private static final String FAIL = "billentry.wbfail";
    private static final String OK = "billentry.wbok";

    @BeforeEach
    void setUp() {
        // Empty store plus the 12-to-1 conversion; each test seeds its own order through order().
        DataStore.clear();
        // 1 box = 12 pcs
        save(obj("bd_unitconversion", "id", 1L, "material", 501L, "srcunit", 302L, "desunit", 301L,
                "numerator", new BigDecimal(12), "denominator", BigDecimal.ONE));
    }

    @Test
    void singleNoticeCloseAndUnclose() {
        // Joined base quantities of 100, 50 and 40 on entries 2001 to 2003.
        order(100, 50, 40);
        DynamicObject n = notice(10L, nr(11L, 2001L, "B", 30, 10), nr(12L, 2002L, "B", 9, 0),
                nr(13L, 2001L, "B", 6, 0));
        n.getDynamicObjectCollection("billentry").get(2).set("srcbillentity", "pm_purapplybill");
        // rows 1 and 3 picked; row 3 is not from an order
        assertTrue(BillRowCloseOpHelper.upSrcBillJoinBaseQty(n, List.of("0", "2"), "rowclose"));
        // Row 1 closes 30 - 10 = 20 off 100, leaving 80 pcs, 80 / 12 = 6.67 boxes. Row 3 comes
        // from an apply bill and changes nothing.
        assertQty(2001L, "80", "6.67");
        // Entry 2002 was not picked, so its joinqty stays null.
        assertQty(2002L, "50", null);
        // back up to the limit 100 is allowed
        assertTrue(BillRowCloseOpHelper.upSrcBillJoinBaseQty(n, List.of("0"), "rowunclose"));
        // Unclosing row 1 adds the 20 back to reach 100, exactly the limit, which is 8.33 boxes.
        assertQty(2001L, "100", "8.33");
        // 50 + 9 passes the limit 50
        assertThrows(KDBizException.class,
                () -> BillRowCloseOpHelper.upSrcBillJoinBaseQty(n, List.of("1"), "rowunclose"));
        // The refused unclose leaves 2002 at 50.
        assertQty(2002L, "50", null);
    }

    @Test
    void batchCloseTakesClosedUnfailedRowsAndFlagsThem() {
        order(100, 50, 40);
        DynamicObject n = notice(20L, nr(21L, 2001L, "B", 30, 10), nr(22L, 2002L, "A", 9, 0),
                nr(23L, 2003L, "B", 4, 0));
        n.getDynamicObjectCollection("billentry").get(2).set("wbfail", true);
        // Saved so that the flags the helper writes can be loaded back from the store.
        save(n);
        // a header-level flag field does nothing
        BillRowCloseOpHelper.upSrcBillJoinBaseQtyBatch(List.of(n), "audit", "wbfail", OK);
        assertQty(2001L, "100", null);
        BillRowCloseOpHelper.upSrcBillJoinBaseQtyBatch(List.of(n), "audit", FAIL, OK);
        // Row 21 closes 20 off 2001. Row 22 is open and row 23 has already failed, so both are
        // skipped.
        assertQty(2001L, "80", "6.67");
        assertQty(2002L, "50", null);
        assertQty(2003L, "40", null);
        // Only the row taken gets the success flag; row 23 keeps its earlier fail flag.
        assertFlags(20L, 21L, false, true);
        assertFlags(20L, 22L, false, false);
        assertFlags(20L, 23L, true, false);
    }

    @Test
    void batchUncloseTakesSucceededRowsAndFlagsOverLimit() {
        // 2001 starts at 80, so adding 20 back meets its limit of 100.
        order(80, 50, 40);
        DynamicObject n = notice(30L, nr(31L, 2001L, "A", 30, 10), nr(32L, 2002L, "A", 9, 0),
                nr(33L, 2003L, "A", 4, 0));
        n.getDynamicObjectCollection("billentry").get(0).set("wbok", true);
        n.getDynamicObjectCollection("billentry").get(1).set("wbok", true);
        save(n);
        // Unaudit takes open rows already flagged as succeeded, so row 33 is left out.
        BillRowCloseOpHelper.upSrcBillJoinBaseQtyBatch(List.of(n), "unaudit", FAIL, OK);
        assertQty(2001L, "100", "8.33");
        // 50 + 9 passes the limit: no exception, the row is flagged failed
        assertQty(2002L, "50", null);
        assertQty(2003L, "40", null);
        assertFlags(30L, 31L, false, true);
        // Row 32 would raise 2002 to 59 against a limit of 50, so it gets the fail flag and keeps
        // its success flag.
        assertFlags(30L, 32L, true, true);
        assertFlags(30L, 33L, false, false);
    }

    @Test
    void batchAddsUpNoticesOnOneOrder() {
        order(100, 50, 40);
        // both close entry 2001; the open row of the second notice on 2003 stays out
        DynamicObject a = notice(40L, nr(41L, 2001L, "B", 30, 10), nr(42L, 2002L, "B", 3, 0));
        DynamicObject b = notice(50L, nr(51L, 2001L, "B", 5, 0), nr(52L, 2003L, "A", 7, 0));
        save(a, b);
        BillRowCloseOpHelper.upSrcBillJoinBaseQtyBatch(List.of(a, b), "audit", FAIL, OK);
        // Rows 41 and 51 on 2001 add up, so 20 + 5 off 100 gives 75, 75 / 12 = 6.25 boxes. 2002
        // loses 3 to 47, 3.92 boxes, and row 52 is open and skipped.
        assertQty(2001L, "75", "6.25");
        assertQty(2002L, "47", "3.92");
        assertQty(2003L, "40", null);
    }

    @Test
    void batchFlagsEveryNoticeRowOfOneOrderEntry() {
        order(200, 50, 40);
        DynamicObject po = load("pm_purorderbill", 2000L);
        // Raising 2001's limit to 200 lets both closed quantities come back in full.
        po.getDynamicObjectCollection("billentry").get(0).set("receivebaseqtyup", new BigDecimal(200));
        save(po);
        // Two notices, each with one closed row on 2001, with 30 and 12 unjoined.
        save(notice(60L, nr(61L, 2001L, "B", 40, 10)), notice(70L, nr(71L, 2001L, "B", 12, 0)));
        BillRowCloseOpHelper.upSrcBillJoinBaseQtyBatch(List.of(load("pm_receiptnotice", 60L),
                load("pm_receiptnotice", 70L)), "audit", FAIL, OK);
        // 200 - 30 - 12 = 158 pcs, 158 / 12 = 13.17 boxes, and both rows are flagged.
        assertQty(2001L, "158", "13.17");
        assertFlags(60L, 61L, false, true);
        assertFlags(70L, 71L, false, true);
        // both flagged rows give their quantities back
        DynamicObject a = load("pm_receiptnotice", 60L);
        DynamicObject b = load("pm_receiptnotice", 70L);
        a.getDynamicObjectCollection("billentry").get(0).set("rowclosestatus", "A");
        b.getDynamicObjectCollection("billentry").get(0).set("rowclosestatus", "A");
        // The reopened rows flagged as succeeded give back 42, reaching the limit of 200, 16.67
        // boxes.
        BillRowCloseOpHelper.upSrcBillJoinBaseQtyBatch(List.of(a, b), "unaudit", FAIL, OK);
        assertQty(2001L, "200", "16.67");
    }

    @Test
    void batchSumsOnlyTheRowsItTook() {
        order(100, 50, 40);
        // the open row on the same order entry is skipped and not summed
        DynamicObject n = notice(80L, nr(81L, 2001L, "B", 20, 5), nr(82L, 2001L, "A", 30, 0));
        save(n);
        BillRowCloseOpHelper.upSrcBillJoinBaseQtyBatch(List.of(n), "audit", FAIL, OK);
        // Only closed row 81 counts: 20 - 5 = 15 off 100 gives 85, 85 / 12 = 7.08 boxes.
        assertQty(2001L, "85", "7.08");
    }

    // order 2000, entries 2001..2003 in pcs/box with receive limits 100, 50, 100
    private static void order(int... join) {
        DynamicObject pcs = obj("bd_measureunits", "id", 301L, "precision", 0);
        DynamicObject box = obj("bd_measureunits", "id", 302L, "precision", 2);
        DynamicObject material = obj("bd_material", "id", 500L, "masterid", obj("bd_materialmaster", "id", 501L));
        int[] limits = {100, 50, 100};
        DynamicObject po = obj("pm_purorderbill", "id", 2000L, "billentry", rows());
        for (int i = 0; i < 3; i++) {
            // joinqty is left unset, so a null joinqty in assertQty means the helper never wrote
            // that entry.
            po.getDynamicObjectCollection("billentry").add(row("id", 2001L + i, "baseunit", pcs, "unit", box,
                    "material", material, "joinbaseqty", new BigDecimal(join[i]),
                    "receivebaseqtyup", new BigDecimal(limits[i])));
        }
        save(po);
    }

    private static DynamicObject notice(long id, DynamicObject... entries) {
        for (int i = 0; i < entries.length; i++) {
            // seq numbers follow argument order, starting at 1.
            entries[i].set("seq", i + 1);
        }
        return obj("pm_receiptnotice", "id", id, "billentry", rows(entries));
    }

    private static DynamicObject nr(long id, long poEntryId, String status, int baseQty, int joinBaseQty) {
        // Every notice row comes from order 2000; a test changes srcbillentity where a row must
        // come from elsewhere.
        return row("id", id, "srcbillid", 2000L, "srcbillentryid", poEntryId, "srcbillentity", "pm_purorderbill",
                "rowclosestatus", status, "baseqty", new BigDecimal(baseQty),
                "joinbaseqty", new BigDecimal(joinBaseQty));
    }

    private static DynamicObject entry(String entity, long id, long rowId) {
        // Finds the stored row by id and throws if it is absent.
        return load(entity, id).getDynamicObjectCollection("billentry").stream()
                .filter(r -> r.getLong("id") == rowId).findFirst().orElseThrow();
    }

    private static void assertQty(long entryId, String baseQty, String qty) {
        DynamicObject e = entry("pm_purorderbill", 2000L, entryId);
        // BigDecimal.equals also compares scale, so 80 must come back with scale 0 and 6.67 with
        // scale 2.
        assertEquals(new BigDecimal(baseQty), e.getBigDecimal("joinbaseqty"));
        assertEquals(qty == null ? null : new BigDecimal(qty), e.getBigDecimal("joinqty"));
    }

    private static void assertFlags(long noticeId, long rowId, boolean failed, boolean succeeded) {
        DynamicObject e = entry("pm_receiptnotice", noticeId, rowId);
        assertEquals(failed, e.getBoolean("wbfail"), "fail flag of " + rowId);
        assertEquals(succeeded, e.getBoolean("wbok"), "success flag of " + rowId);
    }
}
