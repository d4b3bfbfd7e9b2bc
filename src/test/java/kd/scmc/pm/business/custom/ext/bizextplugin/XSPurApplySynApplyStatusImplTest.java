/*
 * Checks that activeSynApplyBillStatus closes each purchase apply row whose ordered base quantity
 * reaches its requested base quantity and reopens the rest. It also closes or reopens the bill to
 * match, setting or clearing the closer and close date. Bills are built in memory only. The method
 * returns false when there is no bill or no rows and true otherwise.
 */
package kd.scmc.pm.business.custom.ext.bizextplugin;

import static kd.scmc.pm.business.TestData.obj;
import static kd.scmc.pm.business.TestData.row;
import static kd.scmc.pm.business.TestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class XSPurApplySynApplyStatusImplTest {

    /**
     * By default JUnit makes a new test instance for each method, so every test gets its own
     * plugin.
     */
    private final XSPurApplySynApplyStatusImpl plugin = new XSPurApplySynApplyStatusImpl();

    // an apply row with ordered and requested base qty
    private static DynamicObject line(Integer ordered, Integer base) {
        // A null argument leaves that quantity null. The starting status "X" is neither row code,
        // so every asserted status is one the plugin wrote.
        return row("orderbaseqty", ordered == null ? null : BigDecimal.valueOf(ordered),
                "baseqty", base == null ? null : BigDecimal.valueOf(base), "rowclosestatus", "X");
    }

    private static String statuses(DynamicObject bill) {
        StringBuilder text = new StringBuilder();
        // Row statuses are joined in row order, so "BA" means the first row is closed and the
        // second is open.
        bill.getDynamicObjectCollection("billentry").forEach(r -> text.append(r.getString("rowclosestatus")));
        return text.toString();
    }

    // Rows ordered in full close, and the bill closes with the changer as closer
    @Test
    void closesRowsAndBillWhenAllOrdered() {
        DynamicObject changer = obj("bos_user", "id", 9L);
        // line(12, 10) is ordered beyond its 10 requested and still closes, so the rule is ordered
        // at or above requested, not only equal.
        DynamicObject bill = obj("pm_purapplybill", "closestatus", "A", "changer", changer,
                "billentry", rows(line(10, 10), line(12, 10)));
        assertTrue(plugin.activeSynApplyBillStatus(bill));
        assertEquals("BB", statuses(bill));
        assertEquals("B", bill.getString("closestatus"));
        // assertSame proves that the closer is the changer object itself.
        assertSame(changer, bill.get("closer"));
        assertNotNull(bill.get("closedate"));
    }

    // a short row stays open and reopens the bill
    @Test
    void openRowReopensBill() {
        // The bill starts closed with a closer and a date. line(9, 10) is one short of its
        // request, so that row stays open and must reopen the bill.
        DynamicObject bill = obj("pm_purapplybill", "closestatus", "B", "closer", obj("bos_user", "id", 9L),
                "closedate", new Date(), "billentry", rows(line(10, 10), line(9, 10)));
        assertTrue(plugin.activeSynApplyBillStatus(bill));
        assertEquals("BA", statuses(bill));
        assertEquals("A", bill.getString("closestatus"));
        assertNull(bill.get("closer"));
        assertNull(bill.get("closedate"));
    }

    // nothing to link: no bill, no rows
    @Test
    void noBillOrNoRowsGivesFalse() {
        assertFalse(plugin.activeSynApplyBillStatus(null));
        // Both a bill with no billentry value and a bill with an empty collection give false.
        assertFalse(plugin.activeSynApplyBillStatus(obj("pm_purapplybill", "closestatus", "B")));
        DynamicObject bill = obj("pm_purapplybill", "closestatus", "B", "billentry", rows());
        assertFalse(plugin.activeSynApplyBillStatus(bill));
        // With no rows, the bill's close status is left as it was.
        assertEquals("B", bill.getString("closestatus"));
    }
}
