/*
 * Tests matching a material to a buyer through the purchase control bills of one org. A bill row
 * names a material group, an operator and an operator group. The material's own group and the
 * ancestors in its long number, split on "!", are searched, and the row for the nearest group
 * wins. Ties go to the newest bill, then to the lowest row sequence that has an operator. The
 * batch form keeps only the materials that matched.
 */
package kd.scmc.pm.business.helper;

import static kd.scmc.pm.business.TestData.obj;
import static kd.scmc.pm.business.TestData.row;
import static kd.scmc.pm.business.TestData.rows;
import static kd.scmc.pm.business.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

class BuyerGroupMatchHelperTest {

    @BeforeEach
    void setUp() {
        // The saved numbers let each segment of a long number be resolved back to a group id.
        DataStore.clear();
        // 01 > 0102 > 010203, and 04 alone
        save(obj("bd_materialgroup", "id", 1L, "number", "01"), obj("bd_materialgroup", "id", 2L, "number", "0102"),
                obj("bd_materialgroup", "id", 3L, "number", "010203"), obj("bd_materialgroup", "id", 4L, "number", "04"));
    }

    // a material whose group has that id and long number
    private static DynamicObject master(long group, String longNumber) {
        return obj("bd_materialmaster", "group", obj("bd_materialgroup", "id", group, "longnumber", longNumber));
    }

    // an enabled, audited ALLOW control bill of org 100, modified on that day
    private static DynamicObject bill(long id, long day, DynamicObject... entries) {
        return obj("msbd_puropermaterctrl", "id", id, "org", 100L, "controldimension", "OPER_MATERGRP",
                "controltype", "ALLOW", "enable", "1", "status", "C", "modifytime", new Date(day), "entryentity", rows(entries));
    }

    // a control row giving the group to operator op of operator group 7
    private static DynamicObject entry(int seq, long group, Long op) {
        return row("seq", seq, "materialgroup", group, "operator", op == null ? null : obj("bd_operator", "id", op),
                "operatorgroup", obj("bd_operatorgroup", "id", 7L, "enable", "1"));
    }

    private static Object operator(DynamicObject master) {
        Map<String, Object> match = BuyerGroupMatchHelper.matchByMaterialGroup(100L, master);
        return match == null ? null : match.get("operator");
    }

    @Test
    void matchByMaterialGroupGivesBuyerOfNearestLevel() {
        // Groups 1 and 2 are both ancestors of group 3. Group 2 is nearer, so operator 12 wins
        // over 11 even though both bills have the same time.
        save(bill(1, 1, entry(1, 1L, 11L)), bill(2, 1, entry(1, 2L, 12L)));
        assertEquals(Map.of("operator", 12L, "operatorgroup", 7L),
                BuyerGroupMatchHelper.matchByMaterialGroup(100L, master(3L, "01!0102!010203")));
    }

    @Test
    void blankLongNumberGivesTheGroupAlone() {
        save(bill(1, 1, entry(1, 1L, 11L)));
        // Long number 01!0102 reaches ancestor group 1. A null long number leaves only group 2,
        // which has no row. An empty one still matches group 1 by its id, and a material without a
        // group gives no match.
        assertEquals(11L, operator(master(2L, "01!0102")));
        assertNull(operator(master(2L, null)));
        assertEquals(11L, operator(master(1L, "")));
        assertNull(operator(obj("bd_materialmaster")));
    }

    @Test
    void onlyEnabledAuditedAllowRowsWithValidOperatorCount() {
        // Each bill below breaks one condition and names the nearer group 3 with a later time, so
        // any of them slipping through would replace the match on group 1.
        DynamicObject otherOrg = bill(2, 9, entry(1, 3L, 21L));
        otherOrg.set("org", 200L);
        DynamicObject deny = bill(3, 9, entry(1, 3L, 22L));
        deny.set("controltype", "DENY");
        DynamicObject disabled = bill(4, 9, entry(1, 3L, 23L));
        disabled.set("enable", "0");
        DynamicObject saved = bill(5, 9, entry(1, 3L, 24L));
        saved.set("status", "A");
        DynamicObject otherDimension = bill(6, 9, entry(1, 3L, 25L));
        otherDimension.set("controldimension", "OPER_MATER");
        DynamicObject badRows = bill(7, 9, entry(1, 3L, 26L), entry(2, 3L, 27L));
        // In badRows the first row's operator group is disabled and the second row's operator is
        // invalid, so neither row counts.
        badRows.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("operatorgroup").set("enable", "0");
        badRows.getDynamicObjectCollection("entryentity").get(1).getDynamicObject("operator").set("invalid", true);
        save(bill(1, 1, entry(1, 1L, 11L)), otherOrg, deny, disabled, saved, otherDimension, badRows);
        assertEquals(11L, operator(master(3L, "01!0102!010203")));
    }

    @Test
    void newestBillThenLowestSeqWithOperatorWins() {
        // Bill 2 is newer, so it beats bill 1. Its seq 1 row has no operator and is skipped, and
        // seq 2 beats seq 3 though it is listed after it.
        save(bill(1, 1, entry(1, 3L, 21L)), bill(2, 2, entry(3, 3L, 23L), entry(2, 3L, 22L), entry(1, 3L, null)));
        assertEquals(22L, operator(master(3L, "010203")));
    }

    @Test
    void batchReturnsOnlyMatchedMaterials() {
        save(bill(1, 1, entry(1, 1L, 11L), entry(2, 2L, 12L)));
        Map<Long, DynamicObject> masters = new HashMap<>();
        masters.put(501L, master(3L, "01!0102!010203"));
        masters.put(502L, master(4L, "04"));
        // A null master and a master without a group are left out instead of mapping to null, and
        // 502 drops out because group 04 has no row.
        masters.put(503L, null);
        masters.put(504L, obj("bd_materialmaster"));
        Map<Long, Map<String, Object>> result = BuyerGroupMatchHelper.batchMatchByMaterialGroup(100L, masters);
        assertEquals(Set.of(501L), result.keySet());
        assertEquals(12L, result.get(501L).get("operator"));
    }
}
