/*
 * Checks that activeSynOrderBillStatus sets each purchase order row's close status by the
 * comparison that its line type number selects. The bill closes when no compared row is left open.
 * Line type "010" compares invbaseqty with receivebaseqtydown, "030" and "040" compare
 * receivebaseqty with receivebaseqtydown, and "020-2" compares performamount with amountandtax.
 * Rows of other types keep their status.
 */
package kd.scmc.pm.business.custom.ext.bizextplugin;

import static kd.scmc.pm.business.TestData.obj;
import static kd.scmc.pm.business.TestData.row;
import static kd.scmc.pm.business.TestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class XSPurOrderSynOrderStatusImplTest {

    /**
     * The order in which line() fills values, so line("010", "A", 10, 5) sets receivebaseqtydown
     * to 10 and invbaseqty to 5.
     */
    private static final String[] FIELDS = {"receivebaseqtydown", "invbaseqty", "receivebaseqty", "amountandtax",
            "performamount"};

    private final XSPurOrderSynOrderStatusImpl plugin = new XSPurOrderSynOrderStatusImpl();

    // an order row of a line type with a status and values in FIELDS order
    private static DynamicObject line(String type, String status, Integer... values) {
        // The line type is an object whose number field selects the rule.
        DynamicObject r = row("linetype", obj("bd_linetype", "number", type), "rowclosestatus", status);
        for (int i = 0; i < values.length; i++) {
            // Fields beyond the values given stay unset, and a null value is set as null.
            r.set(FIELDS[i], values[i] == null ? null : BigDecimal.valueOf(values[i]));
        }
        return r;
    }

    // links the bill, gives row statuses then the bill status, e.g. "AB/A"
    private String link(DynamicObject... lines) {
        // The bill status starts at "X", so the letter after the slash is the one the plugin
        // wrote.
        DynamicObject bill = obj("pm_purorderbill", "closestatus", "X", "billentry", rows(lines));
        assertTrue(plugin.activeSynOrderBillStatus(bill));
        StringBuilder text = new StringBuilder();
        bill.getDynamicObjectCollection("billentry").forEach(r -> text.append(r.getString("rowclosestatus")));
        return text + "/" + bill.getString("closestatus");
    }

    // Every row done by its own fields closes the bill, closed by the changer
    @Test
    void closesBillWhenAllRowsDone() {
        DynamicObject changer = obj("bos_user", "id", 9L);
        // The "040" row closes with receivebaseqty 12 over receivebaseqtydown 10, so reaching or
        // passing the target closes a row. The "050" row is already closed and stays closed.
        DynamicObject bill = obj("pm_purorderbill", "changer", changer, "billentry", rows(
                line("010", "A", 10, 10), line("030", "A", 10, 0, 10), line("040", "A", 10, 0, 12),
                line("020-2", "A", 0, 0, 0, 10, 10), line("050", "B", 10, 0, 0, 10, 0)));
        assertTrue(plugin.activeSynOrderBillStatus(bill));
        assertEquals("B", bill.getString("closestatus"));
        assertSame(changer, bill.get("closer"));
        assertNotNull(bill.get("closedate"));
        bill.getDynamicObjectCollection("billentry").forEach(r -> assertEquals("B", r.getString("rowclosestatus")));
    }

    // each line type compares its own fields; the others' fields say the opposite
    @Test
    void lineTypesCompareTheirOwnFields() {
        // In each pair, row 1 matches only in fields its own type ignores and reopens, while row 2
        // matches in its own fields and closes; for example, the first "010" row has invbaseqty 5
        // against 10.
        assertEquals("AB/A", link(line("010", "B", 10, 5, 10, 1, 10), line("010", "A", 10, 10, 5, 10, 5)));
        assertEquals("AB/A", link(line("030", "B", 10, 10, 5, 1, 10), line("030", "A", 10, 5, 10, 10, 5)));
        assertEquals("AB/A", link(line("040", "B", 10, 10, 5, 1, 10), line("040", "A", 10, 5, 10, 10, 5)));
        assertEquals("AB/A", link(line("020-2", "B", 1, 10, 10, 10, 5), line("020-2", "A", 10, 5, 5, 10, 10)));
    }

    // other line types keep their status, and an open one keeps the bill open
    @Test
    void otherLineTypesKeepTheirStatus() {
        // A "050" row with every field equal stays open, and that alone keeps the bill open.
        assertEquals("AB/A", link(line("050", "A", 10, 10, 10, 10, 10), line("010", "A", 10, 10)));
        // A bill made of one closed "050" row ends closed.
        assertEquals("B/B", link(line("050", "B", 10, 0, 0, 10, 0)));
    }

    // a row missing a value keeps its status and does not hold the bill open
    @Test
    void rowMissingValueIsSkipped() {
        // Each row lacks a value its type compares (invbaseqty, receivebaseqtydown, amountandtax),
        // so all three stay open, yet the bill closes.
        assertEquals("AAA/B", link(line("010", "A", 10, null), line("030", "A", null, 0, 10),
                line("020-2", "A", 0, 0, 0, null, 10)));
    }
}
