/*
 * Checks that activeSynBillInfo carries base-quantity changes of purchase order rows back to the
 * purchase apply rows they came from. The changes are read from a stored change bill. setUp seeds
 * an empty store with a 12-to-1 box/pcs conversion, the app and its over-quantity parameter, apply
 * bill PA-1 with two fully ordered, closed rows, and the order built from them. Each test saves
 * one change bill through change, runs the plugin, and reads the stored apply rows back with
 * state. The tests pin joined and ordered quantities in pcs and boxes, row and bill close status,
 * and the over-quantity stop.
 */
package kd.scmc.pm.business.custom.ext.bizextplugin;

import static kd.scmc.pm.business.TestData.load;
import static kd.scmc.pm.business.TestData.obj;
import static kd.scmc.pm.business.TestData.row;
import static kd.scmc.pm.business.TestData.rows;
import static kd.scmc.pm.business.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DataStore;

class XSPurOrder2PurApplyWriteBackImplTest {

    /**
     * Change-bill entity used by most tests; queriesTheEntityGiven passes others.
     */
    private static final String XS = "pm_xspurorderbill";

    @BeforeEach
    void setUp() {
        // Each test starts from an empty store, so nothing saved by another test can leak in.
        DataStore.clear();
        // 1 box = 12 pcs for material master 501; "pm" app parameter of org 100 off
        save(obj("bd_unitconversion", "id", 1L, "material", 501L, "srcunit", 302L, "desunit", 301L,
                "numerator", bd(12), "denominator", BigDecimal.ONE));
        // The parameter row saved by overQtyCtrl points to this app through the id "pmapp".
        save(obj("bos_devportal_bizapp", "id", "pmapp", "number", "pm"));
        // Over-quantity control starts off; only overQtyParameterStopsRun turns it on.
        overQtyCtrl(false);
        // apply bill PA-1, rows of 24 and 36 pcs (unit box), both ordered and closed
        DynamicObject pcs = obj("bd_measureunits", "id", 301L, "precision", 0);
        // Box precision 2 keeps box quantities such as 18 / 12 = 1.5, while pcs precision 0 keeps
        // base quantities whole.
        DynamicObject box = obj("bd_measureunits", "id", 302L, "precision", 2);
        DynamicObject material = obj("bd_material", "id", 500L, "masterid", obj("bd_materialmaster", "id", 501L));
        // rowsAndBillClose later expects this closer, 1L, on the bill once it closes again.
        save(obj("pm_purapplybill", "id", 1000L, "billno", "PA-1", "org", obj("bos_org", "id", 100L),
                "closestatus", "B", "closer", 1L, "billentry", rows(
                        applyRow(1001L, 24, pcs, box, material), applyRow(1002L, 36, pcs, box, material))));
        // purchase order rows made from them
        save(obj("pm_purorderbill", "id", 2000L, "billentry", rows(orderRow(2001L, 24, 1001L),
                orderRow(2002L, 36, 1002L))));
    }

    private static BigDecimal bd(int value) {
        return BigDecimal.valueOf(value);
    }

    private static void overQtyCtrl(boolean on) {
        // Saved under the same id 1L every time, so a later call changes the stored parameter for
        // org 100.
        save(obj("bos_appparameter", "id", 1L, "appid", "pmapp", "viewtype", "02", "org", 100L,
                "fchangeoverqtyctrl", on));
    }

    private static DynamicObject applyRow(long id, int qty, Object pcs, Object box, Object material) {
        // qty / 12 is integer division into boxes, so 24 gives 2 and 36 gives 3. Requested,
        // ordered and joined quantities start equal, so each row starts closed.
        return row("id", id, "material", material, "baseunit", pcs, "unit", box, "baseqty", bd(qty),
                "orderbaseqty", bd(qty), "orderqty", bd(qty / 12), "joinbaseqty", bd(qty), "joinqty", bd(qty / 12),
                "rowclosestatus", "B");
    }

    private static DynamicObject orderRow(long id, int qty, long applyEntryId) {
        // srcbillentryid ties each order row to the apply row it was made from.
        return row("id", id, "baseqty", bd(qty), "srcbillid", 1000L, "srcbillentryid", applyEntryId,
                "srcbillentity", "pm_purapplybill");
    }

    // a change bill of that entity: its row 3 changes order row 2001 (apply row 1001)
    private static boolean change(String entity, String type, int qty) {
        // Row seq 3 is the number the over-quantity message reports. entrysrcid 2001 names the
        // changed order row, and srcbillentryid 1001 names its apply row.
        save(obj(entity, "id", 3000L, "sourcebillid", 2000L, "org", 100L, "billentry", rows(row("id", 3001L,
                "seq", 3, "entrysrcid", 2001L, "entrychangetype", type, "baseqty", bd(qty), "srcbillentryid", 1001L))));
        // Returns the plugin's own result, so tests can assert both true and false runs.
        return new XSPurOrder2PurApplyWriteBackImpl().activeSynBillInfo(List.of(3000L), entity);
    }

    // stored apply row i: "joinbase orderbase joinqty orderqty status"
    private static String state(int i) {
        // Loads the bill fresh, so the text reflects what the plugin saved.
        DynamicObject r = load("pm_purapplybill", 1000L).getDynamicObjectCollection("billentry").get(i);
        StringBuilder text = new StringBuilder();
        for (String f : new String[]{"joinbaseqty", "orderbaseqty", "joinqty", "orderqty"}) {
            // stripTrailingZeros followed by toPlainString gives "1.5" for 1.50 and "30" rather
            // than "3E+1" for 30.
            text.append(r.getBigDecimal(f).stripTrailingZeros().toPlainString()).append(' ');
        }
        return text + r.getString("rowclosestatus");
    }

    // Order row cut from 24 to 18 pcs moves apply row 1001 by -6 and reopens row and bill
    @Test
    void changedQtyFlowsBackToApplyBill() {
        // Order row 2001 drops from 24 to 18 pcs, so apply row 1001 moves by -6 to 18 pcs, which
        // is 18 / 12 = 1.5 boxes. Being under the 24 requested, the row reopens and so does the
        // bill.
        assertTrue(change(XS, "B", 18));
        assertEquals("18 18 1.5 1.5 A", state(0));
        // Row 1002 has no change row and stays as seeded.
        assertEquals("36 36 3 3 B", state(1));
        DynamicObject bill = load("pm_purapplybill", 1000L);
        assertEquals("A", bill.getString("closestatus"));
        assertNull(bill.get("closer"));
        assertNull(bill.get("closedate"));
    }

    // change type C takes the whole downstream qty back, whatever the change bill says
    @Test
    void changeTypeCTakesDownstreamBack() {
        assertTrue(change(XS, "C", 30));
        // Type C ignores the 30 on the change bill and takes back all 24 ordered, leaving every
        // quantity at 0.
        assertEquals("0 0 0 0 A", state(0));
    }

    // a row reaching its qty closes; the bill closes only when no unchanged row is open
    @Test
    void rowsAndBillClose() {
        // The order row now holds 12 pcs, and apply row 1001 has only 12 joined and ordered while
        // keeping its 24 requested from setUp.
        save(obj("pm_purorderbill", "id", 2000L, "billentry", rows(row("id", 2001L, "baseqty", bd(12)))));
        DynamicObject half = row("id", 1001L, "orderbaseqty", bd(12), "joinbaseqty", bd(12));
        save(obj("pm_purapplybill", "id", 1000L, "closestatus", "A", "billentry",
                rows(half, row("id", 1002L, "rowclosestatus", "A"))));
        // Going from 12 to 24 adds 12, so the row reaches 24 pcs, 2 boxes, and closes. Row 1002 is
        // still open, so the bill stays open.
        assertTrue(change(XS, "B", 24));
        assertEquals("24 24 2 2 B", state(0));
        assertEquals("A", load("pm_purapplybill", 1000L).getString("closestatus"));

        // Once row 1002 is closed as well, the same change closes the bill.
        save(obj("pm_purapplybill", "id", 1000L, "billentry", rows(half, row("id", 1002L, "rowclosestatus", "B"))));
        assertTrue(change(XS, "B", 24));
        DynamicObject bill = load("pm_purapplybill", 1000L);
        assertEquals("B", bill.getString("closestatus"));
        assertEquals(1L, bill.get("closer"));
        assertNotNull(bill.get("closedate"));
    }

    // with the org parameter on, joined over requested stops the run and saves nothing
    @Test
    void overQtyParameterStopsRun() {
        overQtyCtrl(true);
        // Joining 30 against 24 requested fails, and the message names change-bill row seq 3, bill
        // number PA-1 and apply row 1.
        KDBizException e = assertThrows(KDBizException.class, () -> change(XS, "B", 30));
        assertTrue(e.getMessage().contains("第3行上游的采购申请单“PA-1”物料明细第1行关联数量超过核准数量"), e.getMessage());
        // After the exception, the row and the bill keep their seeded state.
        assertEquals("24 24 2 2 B", state(0));
        assertEquals("B", load("pm_purapplybill", 1000L).getString("closestatus"));

        overQtyCtrl(false);
        // With the parameter off, 30 pcs is accepted: 30 / 12 = 2.5 boxes, and the row stays
        // closed because 30 is above 24.
        assertTrue(change(XS, "B", 30));
        assertEquals("30 30 2.5 2.5 B", state(0));
    }

    // the entity passed is the one queried; other entities are refused
    @Test
    void queriesTheEntityGiven() {
        // On "pm_xpurapplybill" the plugin returns false and leaves the apply row as seeded. On
        // "pm_xpurorderbill" it applies the same -6 as the default entity.
        assertFalse(change("pm_xpurapplybill", "B", 18));
        assertEquals("24 24 2 2 B", state(0));
        assertTrue(change("pm_xpurorderbill", "B", 18));
        assertEquals("18 18 1.5 1.5 A", state(0));
    }
}
