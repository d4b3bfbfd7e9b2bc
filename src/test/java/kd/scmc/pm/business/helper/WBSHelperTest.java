/*
 * Checks how WBSHelper writes and clears WBS-related entry values through a form view, and how it
 * builds WBS lookups. A BillFormView wraps a recording model, so each test can see which fields
 * were written, whether the view reported a WBS-triggered project change at that moment, and which
 * cell views were refreshed. setUp seeds three projects, three WBS rows and a two-line order whose
 * project cells are empty and whose wbs cells hold "x" and "y".
 */
package kd.scmc.pm.business.helper;

import static kd.scmc.pm.business.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.BillDataModel;
import kd.bos.form.BillFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.scmc.pm.business.pojo.PmWBSParam;

class WBSHelperTest {

    // Records, for each value written, whether the view then reports a WBS-triggered change
    static class Model extends BillDataModel {
        BillFormView view;
        final List<String> seen = new ArrayList<>();
        /**
         * When set, every write is recorded and then refused, which lets a test check that the
         * flag is still cleared after a failure.
         */
        boolean fail;

        Model(DynamicObject bill) {
            super(bill);
        }

        @Override
        public void setValue(String name, Object value, int rowIndex) {
            // The flag is read before the write, so it shows its state while WBSHelper is inside
            // its change.
            seen.add(name + "=" + WBSHelper.isWbsTriggeredProjectChange(view));
            if (fail) {
                throw new IllegalStateException("refused");
            }
            super.setValue(name, value, rowIndex);
        }
    }

    private final DynamicObject p1 = obj("bd_project", "id", 100L, "number", "P1");
    private DynamicObject bill;
    private Model model;
    private BillFormView view;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // P1 has WBS 1 and 2, P2 has WBS 3, P3 has none
        save(p1, obj("bd_project", "id", 200L, "number", "P2"), obj("bd_project", "id", 300L, "number", "P3"));
        save(obj("bd_wbs", "id", 1L, "project", p1), obj("bd_wbs", "id", 2L, "project", p1),
                obj("bd_wbs", "id", 3L, "project", 200L));
        bill = obj("pm_purorderbill", "id", 1L, "billentry", rows(
                row("id", 11L, "project", null, "wbs", "x"), row("id", 12L, "project", null, "wbs", "y")));
        model = new Model(bill);
        view = new BillFormView(model);
        // The model needs the view to query the flag, and the view is built from the model, so the
        // link can only be set once both exist.
        model.view = view;
    }

    private DynamicObject line(int i) {
        return bill.getDynamicObjectCollection("billentry").get(i);
    }

    private static List<Long> wbsIds(PmWBSParam param) {
        return param.getPmWBSList().stream().map(PmWBSParam.PmWBS::getWbsId).toList();
    }

    @Test
    void wbsChangeWritesItsProjectWhileFlagged() {
        // Row 1 receives project P1 from WBS 1; the flag is true during the write and false
        // afterwards.
        WBSHelper.changeProjectWithWBS(obj("bd_wbs", "id", 1L, "project", p1), 1, view, "project");
        assertSame(p1, line(1).get("project"));
        assertEquals(List.of("project=true"), model.seen);
        assertFalse(WBSHelper.isWbsTriggeredProjectChange(view));
        // Both the project cell and the projectname cell of row 1 are refreshed.
        assertEquals(List.of("project#1", "projectname#1"), view.getUpdatedViews());
    }

    @Test
    void flagRemovedWhenWriteFails() {
        model.fail = true;
        assertThrows(IllegalStateException.class,
                () -> WBSHelper.changeProjectWithWBS(obj("bd_wbs", "id", 1L, "project", p1), 0, view, "project"));
        // The exception escapes, yet the flag is reset afterwards.
        assertFalse(WBSHelper.isWbsTriggeredProjectChange(view));
    }

    @Test
    void projectUntouchedWithoutFieldWbsOrProject() {
        // An unknown field name or a null WBS leads to no write at all.
        WBSHelper.changeProjectWithWBS(obj("bd_wbs", "id", 1L, "project", p1), 0, view, "nofield");
        WBSHelper.changeProjectWithWBS(null, 0, view, "project");
        assertTrue(model.seen.isEmpty());
    }

    @Test
    void clearWbsEmptiesOnlyThatRow() {
        // The second call names a field the entry lacks and has no effect.
        WBSHelper.clearWBS(0, view, "wbs");
        WBSHelper.clearWBS(0, view, "nofield");
        assertNull(line(0).get("wbs"));
        assertEquals("y", line(1).get("wbs"));
        assertEquals(List.of("wbs=false"), model.seen);
        assertEquals(List.of("wbs#0"), view.getUpdatedViews());
    }

    @Test
    void wbsListFilteredByRowProject() {
        line(0).set("project", p1);
        ListShowParameter show = new ListShowParameter();
        // With P1 on row 0, the filter limits WBS rows to that project, matching 1 and 2 but not
        // 3.
        WBSHelper.beforeF7WBS(show, 0, model, "project");
        QFilter f = show.getListFilterParameter().getFilter();
        assertEquals(List.of(1L, 2L), DataStore.load("bd_wbs", f.toArray(), "id", -1).stream()
                .map(DynamicObject::getPkValue).toList());
        // no project on the row: no filter
        WBSHelper.beforeF7WBS(show, 1, model, "project");
        assertNull(show.getListFilterParameter().getFilter());
    }

    @Test
    void queryBdWbsResults() {
        // A known number with data returns the project id and its WBS ids; false as the third
        // argument returns no WBS ids.
        PmWBSParam ok = WBSHelper.queryBdWbs("P1", null, true);
        assertEquals("P1", ok.getProjectNumber());
        assertEquals(100L, ok.getProjectId());
        assertEquals(List.of(1L, 2L), wbsIds(ok));
        assertEquals(List.of(), wbsIds(WBSHelper.queryBdWbs("P1", null, false)));
        // failure keeps the asked number; empty data gives a blank param
        PmWBSParam failed = WBSHelper.queryBdWbs("PX", null, true);
        assertEquals("PX", failed.getProjectNumber());
        assertEquals(List.of(), wbsIds(failed));
        // P3 exists but has no WBS, so the result carries neither a number nor any list entries.
        PmWBSParam empty = WBSHelper.queryBdWbs("P3", null, true);
        assertNull(empty.getProjectNumber());
        assertEquals(List.of(), wbsIds(empty));
    }
}
