/*
 * Checks how OperatorGroupHelper finds a user's operator row and the enabled operator groups of an
 * organisation. Each test starts from the four groups seeded in setUp, then adds bd_operator rows
 * that each differ in one condition, so every result can be traced to a single rule. CGZ is the
 * group type that both the one-argument group query and the default-operator lookup return.
 */
package kd.scmc.pm.business.helper;

import static kd.scmc.pm.business.TestData.obj;
import static kd.scmc.pm.business.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

class OperatorGroupHelperTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // org 100: purchase group 1, sales group 2, disabled purchase group 3; org 200: purchase group 4
        save(group(1, 100, "CGZ", "1"), group(2, 100, "XSZ", "1"), group(3, 100, "CGZ", "0"), group(4, 200, "CGZ", "1"));
    }

    private static DynamicObject group(long id, long org, String type, String enable) {
        // enable is stored as the text "1" or "0", not as a boolean.
        return obj("bd_operatorgroup", "id", id, "createorg", org, "operatorgrouptype", type, "enable", enable);
    }

    // user's operator row in a group
    private static DynamicObject operator(long id, long user, long group, boolean invalid) {
        // Every operator row is typed CGZ; invalid marks a row that must be ignored.
        return obj("bd_operator", "id", id, "operatorid", user, "operatorgrpid", group, "opergrptype", "CGZ",
                "invalid", invalid);
    }

    @Test
    void defaultOperatorAndGroupOfUserInOrg() {
        save(operator(55, 9, 1, false));
        Map<String, DynamicObject> result = OperatorGroupHelper.getDefaultOperatorAndGroupByOrg(100L, 9L);
        // The result map is keyed "operator" and "operatorgroup"; here row 55 links user 9 to
        // group 1.
        assertEquals(55L, result.get("operator").getPkValue());
        assertEquals(1L, result.get("operatorgroup").getPkValue());
    }

    @Test
    void onlyValidRowOfUserInAPurchaseGroupOfOrgCounts() {
        // other org's group, disabled group, invalid row, other user
        save(operator(51, 9, 4, false), operator(52, 9, 3, false), operator(53, 9, 1, true), operator(54, 8, 1, false));
        // Each of the four rows fails exactly one condition, so none qualifies, and the result is
        // an empty map rather than null.
        assertTrue(OperatorGroupHelper.getDefaultOperatorAndGroupByOrg(100L, 9L).isEmpty());
        // no group in the org: empty map
        assertTrue(OperatorGroupHelper.getDefaultOperatorAndGroupByOrg(300L, 9L).isEmpty());
    }

    @Test
    void enabledGroupsOfOrgByType() {
        // Group 3 is CGZ but disabled, so org 100 yields only group 1; asking for XSZ yields group
        // 2.
        assertEquals(List.of(1L), OperatorGroupHelper.getOperatorGroupByOrg(100L));
        assertEquals(List.of(2L), OperatorGroupHelper.getOperatorGroupByOrg(100L, "XSZ"));
        assertTrue(OperatorGroupHelper.getOperatorGroupByOrg(300L).isEmpty());
    }
}
