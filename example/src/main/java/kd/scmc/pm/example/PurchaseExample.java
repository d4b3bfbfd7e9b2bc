/*
 * Builds a small purchase scenario: a box-to-pcs conversion, two orgs, an app parameter, an apply
 * bill, the order made from it and an order-change bill, each saved through SaveServiceHelper. It
 * then runs the change-bill write-back, reloads the apply bill to resync its status, and does the
 * same for the order, printing the quantities and statuses left behind. Last it inserts raw rows
 * on the scm route, registers periods for three metrics, runs the product-value task and prints
 * the pushed values. The steps depend on their order, since each reload reads what the step before
 * saved.
 */
package kd.scmc.pm.example;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.HashMap;

import kd.bd.gbs.core.common.args.IndicatBizArgs;
import kd.bd.gbs.servicehelper.indicat.IndicatBizServiceHelper;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.pm.business.custom.ext.bizextplugin.XSPurApplySynApplyStatusImpl;
import kd.scmc.pm.business.custom.ext.bizextplugin.XSPurOrder2PurApplyWriteBackImpl;
import kd.scmc.pm.business.custom.ext.bizextplugin.XSPurOrderSynOrderStatusImpl;
import kd.scmc.pm.business.productvalue.task.PurProductValueCalculatorTask;

/**
 * Plays the host's part: saves a small purchase scenario, calls the module's plug-ins and the
 * metrics task as the platform would, and prints what came back.
 */
public class PurchaseExample {

    public static void main(String[] args) {
        // 单位与换算: 1 box = 12 pcs for material master 501
        DynamicObject pcs = obj("bd_measureunits", "id", 301L, "number", "pcs", "precision", 0);
        DynamicObject box = obj("bd_measureunits", "id", 302L, "number", "box", "precision", 2);
        // Per BillQtyAndUnitHelper this row means 1 srcunit (box, 302) = 12/1 desunit (pcs, 301).
        // It is keyed by material master 501 rather than material 500, because conversions are
        // looked up by the master id.
        save(obj("bd_unitconversion", "id", 1L, "material", 501L, "srcunit", 302L, "desunit", 301L,
                "numerator", new BigDecimal(12), "denominator", BigDecimal.ONE));
        // The material carries its master as a nested object; conversion lookups read masterid
        // from it.
        DynamicObject material = obj("bd_material", "id", 500L, "masterid", obj("bd_materialmaster", "id", 501L));
        DynamicObject org = obj("bos_org", "id", 100L, "number", "P01", "name", "Purchase Org");
        // Org 200 appears again only in the second raw order row below, which gives the metric
        // task a second org to report.
        save(org, obj("bos_org", "id", 200L, "number", "P02", "name", "Second Org"));
        save(obj("bos_devportal_bizapp", "id", "pmapp", "number", "pm"));
        // The appid ties this parameter to the bizapp saved on the line above, and it applies to
        // org 100.
        save(obj("bos_appparameter", "id", 1L, "appid", "pmapp", "viewtype", "02", "org", 100L,
                "fchangeoverqtyctrl", Boolean.FALSE));

        // 采购申请单: two rows of 24 and 36 pcs, both fully ordered
        save(obj("pm_purapplybill", "id", 1000L, "billno", "PA-001", "org", org, "closestatus", "B",
                "changer", obj("bos_user", "id", 9L), "billentry", rows(
                        applyRow(1001L, pcs, box, material, 24), applyRow(1002L, pcs, box, material, 36))));
        // 采购订单 made from it, and its change bill cutting row 1 from 24 to 12 pcs
        DynamicObject lineType = obj("bd_linetype", "id", 10L, "number", "010");
        // Row 2001 comes from apply row 1001 with 24 pcs, all invoiced. Row 2002 comes from 1002
        // with 36 pcs, 30 of them invoiced. Both rows start with status A.
        save(obj("pm_purorderbill", "id", 2000L, "billno", "PO-001", "org", org, "changer", obj("bos_user", "id", 9L),
                "billentry", rows(orderRow(2001L, 1001L, lineType, 24, 24), orderRow(2002L, 1002L, lineType, 36, 30))));
        // The change bill points at order 2000 through sourcebillid. Its row links order row 2001
        // (entrysrcid) and apply row 1001 (srcbillentryid), with change type B and a new base qty
        // of 12.
        save(obj("pm_xspurorderbill", "id", 3000L, "sourcebillid", 2000L, "org", org, "billentry", rows(
                obj("pm_xspurorderbill_entry", "id", 3001L, "seq", 1, "entrysrcid", 2001L, "entrychangetype", "B",
                        "baseqty", new BigDecimal(12), "srcbillentryid", 1001L))));

        // The write-back takes the change-bill ids and their entity name; its boolean result is
        // printed below.
        boolean written = new XSPurOrder2PurApplyWriteBackImpl()
                .activeSynBillInfo(Collections.singletonList(3000L), "pm_xspurorderbill");
        // The apply bill is reloaded here so that the status sync works on what the write-back
        // stored.
        DynamicObject apply = BusinessDataServiceHelper.loadSingle(1000L, "pm_purapplybill");
        new XSPurApplySynApplyStatusImpl().activeSynApplyBillStatus(apply);
        // Saved after the sync so that the recomputed statuses persist.
        save(apply);
        System.out.println("Order-change write-back done: " + written);
        for (DynamicObject row : apply.getDynamicObjectCollection("billentry")) {
            // orderqty and joinqty are in the apply row's unit (box); orderbaseqty is in the base
            // unit (pcs).
            System.out.println("  apply row " + row.getPkValue() + ": ordered " + row.getBigDecimal("orderqty")
                    + " box / " + row.getBigDecimal("orderbaseqty") + " pcs, joined " + row.getBigDecimal("joinqty")
                    + " box, row status " + row.getString("rowclosestatus"));
        }
        System.out.println("  apply bill close status " + apply.getString("closestatus"));

        // The order is reloaded and resynced the same way as the apply bill.
        DynamicObject order = BusinessDataServiceHelper.loadSingle(2000L, "pm_purorderbill");
        new XSPurOrderSynOrderStatusImpl().activeSynOrderBillStatus(order);
        save(order);
        System.out.println("Order close status " + order.getString("closestatus"));

        // 采购数据与待计算期间
        DBRoute scm = DBRoute.of("scm");
        // Order 2000 of org 100 closes four days after its business time and is audited four hours
        // after creation. It is written straight through DB.execute, apart from the saved objects.
        DB.execute(scm, "INSERT INTO T_PM_PURORDERBILL (FID, FORGID, FBIZTIME, FCLOSEDATE, FCLOSESTATUS, FBILLSTATUS, "
                + "FCREATETIME, FAUDITDATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", 2000L, 100L,
                LocalDateTime.of(2026, 11, 2, 9, 0), LocalDateTime.of(2026, 11, 6, 9, 0), "B", "C",
                LocalDateTime.of(2026, 11, 2, 9, 0), LocalDateTime.of(2026, 11, 2, 13, 0));
        // Order 2100 of org 200 closes two days after its business time and is audited one hour
        // after creation.
        DB.execute(scm, "INSERT INTO T_PM_PURORDERBILL (FID, FORGID, FBIZTIME, FCLOSEDATE, FCLOSESTATUS, FBILLSTATUS, "
                + "FCREATETIME, FAUDITDATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", 2100L, 200L,
                LocalDateTime.of(2026, 11, 10, 9, 0), LocalDateTime.of(2026, 11, 12, 9, 0), "B", "C",
                LocalDateTime.of(2026, 11, 11, 9, 0), LocalDateTime.of(2026, 11, 11, 10, 0));
        // The apply bill is audited two hours after creation.
        DB.execute(scm, "INSERT INTO T_PM_PURAPPLYBILL (FID, FORGID, FBIZTIME, FBILLSTATUS, FCREATETIME, FAUDITDATE) "
                + "VALUES (?, ?, ?, ?, ?, ?)", 1000L, 100L, LocalDateTime.of(2026, 10, 30, 9, 0), "C",
                LocalDateTime.of(2026, 10, 30, 9, 0), LocalDateTime.of(2026, 10, 30, 11, 0));
        // This links order row 2001 to apply bill 1000 as its source.
        DB.execute(scm, "INSERT INTO T_PM_PURORDERBILLENTRY_R (FENTRYID, FID, FSRCBILLID, FSRCBILLENTITY) "
                + "VALUES (?, ?, ?, ?)", 2001L, 2000L, 1000L, "pm_purapplybill");
        // Each metric number's _m or _y suffix matches its period kind. MetricsCalculatorFactory
        // strips that suffix to pick the calculator.
        IndicatBizServiceHelper.addPeriodRange("sm_pur_leadtime_m", "2026-11");
        IndicatBizServiceHelper.addPeriodRange("docs_add_purorder_y", "2026");
        IndicatBizServiceHelper.addPeriodRange("approval_timeliness_purorder_m", "2026-11");

        // The task runs with a fresh RequestContext and an empty parameter map.
        new PurProductValueCalculatorTask().execute(new RequestContext(), new HashMap<>());
        System.out.println("Metric values pushed:");
        for (IndicatBizArgs value : IndicatBizServiceHelper.getPushedData()) {
            System.out.println("  " + value.getMetricNumber() + " " + value.getPeriod() + " "
                    + value.getOrg().getName() + ": " + value.getValue());
        }
        // Prints true when the task disabled at least one schedule.
        System.out.println("Schedule disabled: " + !IndicatBizServiceHelper.getDisabledSchedules().isEmpty());
    }

    /**
     * qty is in pcs. boxes uses integer division by 12, so 24 gives 2 and 36 gives 3, and any
     * remainder is dropped. seq is id % 10, so 1001 gives 1. Each row starts fully ordered and
     * joined, with row status B.
     */
    private static DynamicObject applyRow(long id, DynamicObject pcs, DynamicObject box, DynamicObject material, int qty) {
        BigDecimal baseQty = new BigDecimal(qty);
        BigDecimal boxes = new BigDecimal(qty / 12);
        return obj("pm_purapplybill_entry", "id", id, "seq", (int) (id % 10), "material", material, "baseunit", pcs,
                "unit", box, "baseqty", baseQty, "orderbaseqty", baseQty, "orderqty", boxes, "joinbaseqty", baseQty,
                "joinqty", boxes, "rowclosestatus", "B");
    }

    /**
     * Received qty always equals qty, and the source bill is always apply bill 1000.
     */
    private static DynamicObject orderRow(long id, long srcEntryId, DynamicObject lineType, int qty, int invQty) {
        return obj("pm_purorderbill_entry", "id", id, "seq", (int) (id % 10), "baseqty", new BigDecimal(qty),
                "srcbillid", 1000L, "srcbillentryid", srcEntryId, "srcbillentity", "pm_purapplybill",
                "linetype", lineType, "receivebaseqtydown", new BigDecimal(qty), "invbaseqty", new BigDecimal(invQty),
                "rowclosestatus", "A");
    }

    private static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        Collections.addAll(collection, rows);
        return collection;
    }

    /**
     * A data object of the named type ("_entry" names an entry row type) with the given values.
     */
    private static DynamicObject obj(String type, Object... values) {
        // A type ending in "_entry" becomes a plain EntityType and anything else a MainEntityType.
        // values alternate name and value. An odd count throws ArrayIndexOutOfBoundsException, and
        // a non-String name throws ClassCastException.
        DynamicObject obj = new DynamicObject(type.endsWith("_entry") ? new EntityType(type) : new MainEntityType(type));
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        return obj;
    }

    private static void save(DynamicObject... objs) {
        SaveServiceHelper.update(objs);
    }
}
