/*
 * Checks the task that computes purchasing metrics from order and requisition tables and pushes
 * the results to the indicator service. Each test writes rows straight into the scm tables with
 * SQL, registers pending periods for some metrics, runs the task once, and then reads what was
 * pushed, which periods stay pending and which schedules were disabled. Values are reported per
 * legal-entity organisation and once more under ALL. A period is cleared only after its push
 * succeeds, and in these tests the schedules end up disabled only when no period is left pending.
 */
package kd.scmc.pm.business.productvalue.task;

import static kd.scmc.pm.business.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.gbs.core.common.args.IndicatBizArgs;
import kd.bd.gbs.servicehelper.indicat.IndicatBizServiceHelper;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.DataStore;

class PurProductValueCalculatorTaskTest {

    private static final DBRoute SCM = DBRoute.of("scm");
    /**
     * Each base metric has a yearly _y and a monthly _m variant, which gives 26 numbers for setUp
     * and the checks to use.
     */
    private static final String[] NUMBERS = Stream.of("sm_pur_leadtime", "sm_reqpur_leadtime",
            "docs_add_purrequest", "docs_add_purorder", "docs_cr_purorder", "approval_timeliness_purrequest",
            "approval_timeliness_purorder", "docs_timeliness_sq_purrequest", "docs_timeliness_purrequest",
            "docs_timeliness_suptime_purrequest", "docs_timeliness_sq_purorder", "docs_timeliness_purorder",
            "docs_timeliness_suptime_purorder").flatMap(b -> Stream.of(b + "_y", b + "_m")).toArray(String[]::new);

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // The service helper keeps pushed data, disabled schedules, refused pushes and pending
        // ranges across tests, so all four are reset here.
        IndicatBizServiceHelper.getPushedData().clear();
        IndicatBizServiceHelper.getDisabledSchedules().clear();
        IndicatBizServiceHelper.getRefusedPushes().clear();
        IndicatBizServiceHelper.cleanIndicatPeriodRange(IndicatBizServiceHelper.getIndicatPeriodRange(NUMBERS));
        // Rows inserted by earlier tests are deleted, so only the current test's rows are counted.
        for (String t : new String[] {"T_PM_PURORDERBILL", "T_PM_PURAPPLYBILL", "T_PM_PURORDERBILLENTRY_R"}) {
            DB.execute(SCM, "DELETE FROM " + t);
        }
        // Only orgs 100 and 200 have a number and name, so a value for any other org cannot be
        // labelled.
        save(obj("bos_org", "id", 100L, "number", "P1", "name", "Org1"),
                obj("bos_org", "id", 200L, "number", "P2", "name", "Org2"));
    }

    @Test
    void computesPushesCleansAndDisables() {
        // orders: id, org, biz, close date, close status, bill status, created, audited
        insert("T_PM_PURORDERBILL", 1, 100, "2026-11-02 09:00", null, "A", "C", "2026-11-02 09:00", "2026-11-02 13:00");
        // Only bill status C counts, so order 4 is left out of the yearly count: P1 has orders 1
        // and 3 and P2 has orders 2 and 5, giving 4 in all. Audit time runs from creation to
        // audit, 4 hours for order 1 and 1 hour for order 2.
        insert("T_PM_PURORDERBILL", 2, 200, "2026-11-10 09:00", null, "A", "C", "2026-11-11 09:00", "2026-11-11 10:00");
        insert("T_PM_PURORDERBILL", 3, 100, "2026-03-05 09:00", null, "A", "C", "2026-03-05 09:00", "2026-03-05 11:00");
        insert("T_PM_PURORDERBILL", 4, 100, "2026-11-20 09:00", null, "A", "A", null, null);
        insert("T_PM_PURORDERBILL", 5, 200, "2026-12-01 00:00", null, "A", "C", "2026-12-01 00:00", "2026-12-01 09:00");
        // requisitions: id, org, biz, bill status, created, audited (the 2027 one is out of the year)
        insert("T_PM_PURAPPLYBILL", 10, 100, "2026-01-01 00:00", "C", null, null);
        insert("T_PM_PURAPPLYBILL", 11, 200, "2026-12-31 23:00", "C", null, null);
        insert("T_PM_PURAPPLYBILL", 12, 200, "2027-01-01 00:00", "C", null, null);
        // Only three metric periods are pending, so only these are computed and pushed; with all
        // three cleared, every schedule is then disabled.
        IndicatBizServiceHelper.addPeriodRange("docs_add_purorder_y", "2026");
        IndicatBizServiceHelper.addPeriodRange("docs_add_purrequest_y", "2026", "2026");
        IndicatBizServiceHelper.addPeriodRange("approval_timeliness_purorder_m", "2026-11");

        run();

        // audit hours 4 and 1: ALL is 5 / 2; the March and December orders are outside the month
        assertEquals("{approval_timeliness_purorder_m 2026-11 ALL:ALL=2.50, "
                + "approval_timeliness_purorder_m 2026-11 P1:Org1=4.00, "
                + "approval_timeliness_purorder_m 2026-11 P2:Org2=1.00, "
                + "docs_add_purorder_y 2026 ALL:ALL=4, docs_add_purorder_y 2026 P1:Org1=2, "
                + "docs_add_purorder_y 2026 P2:Org2=2, docs_add_purrequest_y 2026 ALL:ALL=2, "
                + "docs_add_purrequest_y 2026 P1:Org1=1, docs_add_purrequest_y 2026 P2:Org2=1}", pushed().toString());
        assertEquals(9, IndicatBizServiceHelper.getPushedData().size());
        assertTrue(pending().isEmpty());
        assertEquals(Set.of(NUMBERS), IndicatBizServiceHelper.getDisabledSchedules());
    }

    @Test
    void averagesRatiosAndCountsPerLegalEntityAndForAll() {
        // org 300 belongs to legal entity 100, so its order is reported under P1
        save(obj("bos_org_relation", "id", 1L, "org", 300L, "fromviewtype", "02", "toviewtype", "10",
                "directviewtype", "toorg", "toorg", 100L));
        insert("T_PM_PURORDERBILL", 1, 100, "2026-11-02 09:00", "2026-11-03 08:00", "B", "C", null, null);
        insert("T_PM_PURORDERBILL", 2, 300, "2026-11-05 09:00", "2026-11-07 09:00", "B", "C", null, null);
        insert("T_PM_PURORDERBILL", 3, 200, "2026-11-10 09:00", "2026-11-14 09:00", "B", "C", null, null);
        // Link rows exist for orders 1 and 3 with a pm_purapplybill source, and order 2 has none;
        // this gives the 1 of 2 and 1 of 1 behind the ratios below.
        insert("T_PM_PURORDERBILLENTRY_R", 1, 1, 10, "pm_purapplybill");
        insert("T_PM_PURORDERBILLENTRY_R", 3, 3, 11, "pm_purapplybill");
        for (String n : new String[] {"sm_pur_leadtime_m", "docs_cr_purorder_m", "docs_add_purorder_m"}) {
            IndicatBizServiceHelper.addPeriodRange(n, "2026-11");
        }

        run();

        // lead days 1+2 | 4, linked orders 1 of 2 | 1 of 1: ALL is the ratio of the sums
        assertEquals("{docs_add_purorder_m 2026-11 ALL:ALL=3, docs_add_purorder_m 2026-11 P1:Org1=2, "
                + "docs_add_purorder_m 2026-11 P2:Org2=1, docs_cr_purorder_m 2026-11 ALL:ALL=66.67, "
                + "docs_cr_purorder_m 2026-11 P1:Org1=50.00, docs_cr_purorder_m 2026-11 P2:Org2=100.00, "
                + "sm_pur_leadtime_m 2026-11 ALL:ALL=2.33, sm_pur_leadtime_m 2026-11 P1:Org1=1.50, "
                + "sm_pur_leadtime_m 2026-11 P2:Org2=4.00}", pushed().toString());
    }

    @Test
    void emptyResultPushesAllZeroAtScaleForEveryMetric() {
        Map<String, String> expected = new TreeMap<>();
        for (String n : NUMBERS) {
            // Yearly metrics get period 2026 and monthly ones 2026-11, with no rows inserted.
            String period = n.endsWith("_y") ? "2026" : "2026-11";
            IndicatBizServiceHelper.addPeriodRange(n, period);
            // counts keep no decimals
            expected.put(n + " " + period + " ALL:ALL", n.contains("_add_") || n.contains("_sq_") ? "0" : "0.00");
        }

        run();

        // With no data, every metric still gets one zero value under ALL and no per-org values.
        assertEquals(expected, pushed());
        assertTrue(pending().isEmpty());
        assertEquals(Set.of(NUMBERS), IndicatBizServiceHelper.getDisabledSchedules());
    }

    @Test
    void malformedPeriodFailsThatPeriodOnly() {
        insert("T_PM_PURORDERBILL", 1, 100, "2026-11-02 09:00", null, "A", "C", null, null);
        // 2026-13 is not a valid month, so only that period fails and stays pending while 2026-11
        // is computed; because a period is left, no schedule is disabled.
        IndicatBizServiceHelper.addPeriodRange("docs_add_purorder_m", "2026-13", "2026-11");

        run();

        assertEquals("{docs_add_purorder_m 2026-11 ALL:ALL=1, docs_add_purorder_m 2026-11 P1:Org1=1}",
                pushed().toString());
        assertArrayEquals(new String[] {"2026-13"}, pending().get("docs_add_purorder_m"));
        assertTrue(IndicatBizServiceHelper.getDisabledSchedules().isEmpty());
    }

    @Test
    void refusedPushIsTriedFourTimesAndLeavesPeriodUncleaned() {
        // org 400 is missing from bos_org, so its value has no org and the service refuses it
        insert("T_PM_PURORDERBILL", 1, 400, "2025-05-02 09:00", null, "A", "C", null, null);
        insert("T_PM_PURORDERBILL", 2, 100, "2026-11-02 09:00", null, "A", "C", null, null);
        IndicatBizServiceHelper.addPeriodRange("docs_add_purorder_m", "2025-05", "2026-11");

        run();

        assertEquals("{docs_add_purorder_m 2026-11 ALL:ALL=1, docs_add_purorder_m 2026-11 P1:Org1=1}",
                pushed().toString());
        // 2025-05 stays pending because its push was refused, while 2026-11 was pushed and
        // cleared.
        assertArrayEquals(new String[] {"2025-05"}, pending().get("docs_add_purorder_m"));
        assertEquals(4, IndicatBizServiceHelper.getRefusedPushes().size());
        assertTrue(IndicatBizServiceHelper.getDisabledSchedules().isEmpty());
    }

    private static void insert(String table, Object... values) {
        // One placeholder is built per value, so the values must follow the table's column order.
        DB.execute(SCM, "INSERT INTO " + table + " VALUES (" + "?,".repeat(values.length - 1) + "?)", values);
    }

    private static void run() {
        // The task runs with a fresh request context and an empty parameter map.
        new PurProductValueCalculatorTask().execute(new RequestContext(), new HashMap<>());
    }

    private static Map<String, String[]> pending() {
        return IndicatBizServiceHelper.getIndicatPeriodRange(NUMBERS);
    }

    // "metric period number:name" -> value
    private static Map<String, String> pushed() {
        // A TreeMap sorts the keys so the toString comparisons are stable; a repeated key would
        // overwrite, which is why the pushed count is also checked on its own.
        Map<String, String> values = new TreeMap<>();
        for (IndicatBizArgs a : IndicatBizServiceHelper.getPushedData()) {
            values.put(a.getMetricNumber() + " " + a.getPeriod() + " " + a.getOrg().getNumber() + ":"
                    + a.getOrg().getName(), a.getValue());
        }
        return values;
    }
}
