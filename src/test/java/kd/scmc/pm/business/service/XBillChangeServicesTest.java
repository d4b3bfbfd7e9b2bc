/*
 * Checks the entry and field settings that the apply, order and plan change services give to the
 * change-bill framework. getXBillEntryAndOp maps each entry key to its toolbar, row buttons,
 * change-type field and source-id field. A bos_billparameter row with candeleteentry on adds
 * rowcancel "false" to the main entry. getXBillEnablePropertyList returns which amount field may
 * be edited for a bill's tax and input mode.
 */
package kd.scmc.pm.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DataStore;
import kd.mpscmm.msbd.changemodel.business.service.XBillChangeService;
import kd.scmc.pm.business.TestData;

class XBillChangeServicesTest {

    static final XBillChangeService APPLY = new XPurApplyBillChangeService(),
            ORDER = new XPurOrderBillChangeService(), PLAN = new XPurPlanBillChangeService();
    /**
     * These are the settings every service gives its main entry billentry before any rowcancel is
     * added.
     */
    static final Map<String, String> MAIN = Map.of("entity", "billentry", "entry_toolbar", "tbmainentry",
            "btn_add", "addrow", "btn_delete", "deleterow", "btn_modify", "modifyrow",
            "changetype", "entrychangetype", "srcid", "entrysrcid");

    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    static void param(String form, boolean on) {
        // The parameter row uses the form id as its own id, so saving again for the same form
        // overwrites the earlier setting.
        TestData.save(TestData.obj("bos_billparameter", "id", form, "formid", form, "candeleteentry", on));
    }

    // The order change bill's entries and buttons, as the host reads them
    @Test
    void orderChangeBillDefinesItsEntries() {
        param("pm_xspurorderbill", true);
        Map<String, Map<String, String>> m = ORDER.getXBillEntryAndOp();
        Map<String, String> main = new java.util.HashMap<>(MAIN);
        main.put("rowcancel", "false");
        // Only the order service adds the payment and delivery entries, each with its own toolbar
        // and buttons.
        assertEquals(Map.of("billentry", main,
                "purbillentry_pay", Map.of("entity", "purbillentry_pay", "entry_toolbar", "toolbar_pay",
                        "btn_add", "addrow_pay", "btn_delete", "deleterow_pay", "btn_modify", "modifyrow_pay",
                        "changetype", "payentrychangetype", "srcid", "payentrysrcid"),
                "purbillentry_deliver", Map.of("entity", "purbillentry_deliver", "entry_toolbar", "toolbar_deliver",
                        "btn_add", "addrow_deliver", "btn_delete", "deleterow_deliver", "btn_modify", "modifyrow_deliver",
                        "changetype", "delentrychangetype", "srcid", "delentrysrcid")), m);
    }

    // rowcancel only when that change bill's own parameter is on
    @Test
    void rowCancelFollowsOwnBillParameter() {
        // With no parameter rows saved, no service sets rowcancel.
        assertEquals(Map.of("billentry", MAIN), APPLY.getXBillEntryAndOp());
        assertEquals(Map.of("billentry", MAIN), PLAN.getXBillEntryAndOp());
        assertEquals(MAIN, ORDER.getXBillEntryAndOp().get("billentry"));
        Map<XBillChangeService, String> forms = Map.of(APPLY, "pm_xpurapplybill", ORDER, "pm_xspurorderbill",
                PLAN, "pm_xpurplanbill");
        for (String on : forms.values()) {
            // Each round turns on exactly one form's parameter and turns off the others, then
            // checks that only the matching service reports rowcancel.
            forms.values().forEach(f -> param(f, f.equals(on)));
            forms.forEach((s, f) -> assertEquals(f.equals(on) ? "false" : null,
                    s.getXBillEntryAndOp().get("billentry").get("rowcancel"), f + " with " + on + " on"));
        }
    }

    // one amount field editable per tax/input mode, the other three not
    @Test
    void editableAmountFieldFollowsTaxAndInputMode() {
        // Each case holds istax, inputamount and the one field expected to stay editable; for
        // example, tax with amount input leaves only amountandtax editable.
        Object[][] cases = {{true, true, "amountandtax"}, {true, false, "priceandtax"},
                {false, true, "amount"}, {false, false, "price"}};
        for (Object[] c : cases) {
            Map<String, Set<String>> r = ORDER.getXBillEnablePropertyList(
                    TestData.obj("pm_xspurorderbill", "istax", c[0], "inputamount", c[1]));
            Set<String> rest = new HashSet<>(Set.of("amountandtax", "priceandtax", "price", "amount"));
            rest.remove(c[2]);
            assertEquals(Map.of("enable", Set.of(c[2]), "unenable", rest), r);
        }
    }
}
