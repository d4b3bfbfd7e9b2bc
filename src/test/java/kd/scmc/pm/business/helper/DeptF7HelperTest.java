/*
 * Tests the department filter set on a list before it opens. From an org relation passed in the
 * list's custom parameters, it allows the orgs related to the given org, plus that org when it is
 * administrative. Depending on the bill and the field, it also adds the departments of the bill's
 * operator user or the business user's main org. Each case opens a fresh list parameter and reads
 * back the filter's id set.
 */
package kd.scmc.pm.business.helper;

import static kd.scmc.pm.business.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

class DeptF7HelperTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // org 1 is administrative and relates to 11 and 12; org 2 relates to nothing
        save(obj("bos_org", "id", 1L, "fisadministrative", true), obj("bos_org", "id", 2L, "fisadministrative", false));
        // Both relations carry the same number and view types that open() passes, so they match
        // the relation parameter.
        for (long to : new long[]{11L, 12L}) {
            save(obj("bos_org_relation", "id", to, "org", 1L, "number", "R", "fromviewtype", "F",
                    "toviewtype", "T", "directviewtype", "D", "toorg", to));
        }
        // user 7: main org 20, departments 31 and 32
        save(obj("bos_user", "id", 7L, "mainorg", 20L,
                "entryentity", rows(row("id", 1L, "dpt", 31L), row("id", 2L, "dpt", 32L))));
    }

    // Opens the department list of the field for the org; the filter, null if none
    private static QFilter open(DynamicObject bill, String field, Long org, String orgField) {
        // A null org leaves the relation out, so the list is tested with no relation at all.
        ListShowParameter p = new ListShowParameter();
        if (org != null) {
            Map<String, Object> rel = new HashMap<>(Map.of("orgnumber", orgField, "orgpkid", org,
                    "number", "R", "fromtype", "F", "totype", "T", "directtype", "D"));
            p.getCustomParams().put("orgRelation", rel);
        }
        DeptF7Helper.beforeDept(p, bill, field);
        QFilter f = p.getListFilterParameter().getFilter();
        // the relation parameter is consumed exactly when a filter is set
        assertEquals(f == null && org != null, p.getCustomParams().containsKey("orgRelation"));
        return f;
    }

    private static Set<Object> ids(QFilter f) {
        return Set.copyOf((Collection<?>) f.getValue());
    }

    private static DynamicObject user() {
        return obj("bos_user", "id", 7L);
    }

    private static DynamicObject operator() {
        return obj("bd_operator", "id", 5L, "operatorid", user());
    }

    @Test
    void applyBillListsRelatedOrgsOrgAndBizUserMainOrg() {
        // 31 is one of the user's departments and 99 is unrelated. Both stay out, since the apply
        // bill adds the business user's main org 20 rather than departments.
        for (long id : new long[]{1L, 11L, 12L, 20L, 31L, 99L}) {
            save(obj("bos_adminorg", "id", id));
        }
        QFilter f = open(obj("pm_purapplybill", "id", 1L, "bizuser", user()), "dept", 1L, "org");
        List<Object> listed = DataStore.load("bos_adminorg", f.toArray(), "id", -1).stream()
                .map(DynamicObject::getPkValue).toList();
        assertEquals(List.of(1L, 11L, 12L, 20L), listed);
    }

    @Test
    void listStaysUnfilteredWithoutUsableRelation() {
        DynamicObject tpl = obj("pm_billtpl", "id", 1L, "operator", operator());
        // Org 9 has neither an org record nor relations, so, like a missing relation, it sets no
        // filter.
        assertNull(open(tpl, "dept", null, "org"));
        assertNull(open(tpl, "dept", 9L, "org"));
        // no related orgs and the relation is for another org field
        assertNull(open(tpl, "receivedept", 2L, "org"));
        // no related orgs but the relation is for the field's own org: non-administrative org left out
        assertEquals(Set.of(31L, 32L), ids(open(tpl, "dept", 2L, "org")));
    }

    @Test
    void operatorDepartmentsOnlyForTheFieldOfTheBill() {
        Set<Object> base = Set.of(1L, 11L, 12L);
        Set<Object> depts = Set.of(1L, 11L, 12L, 31L, 32L);
        DynamicObject tpl = obj("pm_billtpl", "id", 1L, "operator", operator(), "receiveclerk", operator());
        // On the template, dept follows the operator and adds user 7's departments 31 and 32.
        // Receivedept gets only org 1 and its relations, though a receive clerk is set.
        assertEquals(depts, ids(open(tpl, "dept", 1L, "org")));
        assertEquals(base, ids(open(tpl, "receivedept", 1L, "org")));
        DynamicObject notice = obj("pm_receiptnotice", "id", 1L, "receiveclerk", operator(),
                "operator", operator(), "recoperator", user());
        // On a receipt notice, receivedept follows the receive clerk, while dept and recdept add
        // nothing even though an operator and a recoperator are set.
        assertEquals(depts, ids(open(notice, "receivedept", 1L, "org")));
        assertEquals(base, ids(open(notice, "dept", 1L, "org")));
        assertEquals(base, ids(open(notice, "recdept", 1L, "org")));
        // this bill holds the user itself
        DynamicObject accept = obj("pm_puracceptbill", "id", 1L, "recoperator", user());
        assertEquals(depts, ids(open(accept, "recdept", 1L, "org")));
    }

    @Test
    void typeInheritingPlanBillAddsMainOrgForDeptOnly() {
        // The extension's inherit path points at the plan bill's id, and it is expected to get the
        // plan bill's rule through that inheritance, not through its own entity name.
        MainEntityType plan = new MainEntityType("pm_purplanbill");
        plan.setId("w9plan");
        EntityMetadataCache.register(plan);
        MainEntityType ext = new MainEntityType("w9_planext");
        ext.setInheritPath("w9plan");
        EntityMetadataCache.register(ext);
        DynamicObject bill = obj("w9_planext", "id", 1L, "bizuser", user());
        assertEquals(Set.of(1L, 11L, 12L, 20L), ids(open(bill, "dept", 1L, "org")));
        // the main org is for dept only
        assertEquals(Set.of(1L, 11L, 12L), ids(open(bill, "receivedept", 1L, "org")));
    }
}
