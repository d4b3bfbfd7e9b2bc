/*
 * Computes per-organization purchasing metrics from the purchase order table T_PM_PURORDERBILL,
 * its entry table and the purchase request table T_PM_PURAPPLYBILL over a caller-supplied
 * business-date window. Each static method builds one grouped SQL statement, binds the range's
 * start and end dates as its two parameters, runs it on the "scm" route through DbUtil, and maps
 * every result row to an OrgMetricValue keyed by FORGID. Rate-style methods fill both a measure
 * (numerator) and a total measure (denominator); count-style methods fill only the measure. The
 * methods share no state and can be called in any order.
 */
package kd.scmc.pm.business.productvalue.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DBRoute;
import kd.scmc.pm.business.productvalue.pojo.DateRange;
import kd.scmc.pm.business.productvalue.pojo.OrgMetricValue;
import kd.scmc.pm.utils.DbUtil;

/**
 * 采购质量类查询
 */
public class PurProductValueQueryHelper {



    /**
     * 准时到货率
     */
    public static List<OrgMetricValue> queryArrivalTime(DateRange dateRange) {
        // Sums, per org, the day difference from FBIZTIME to FCLOSEDATE over orders with close
        // status 'B' whose close date is not before the business date; TOTAL counts the same
        // orders, so QTY/TOTAL is the mean day gap. Example: two orders with gaps 0 and 4 give QTY
        // 4 and TOTAL 2. Orders closed before their business date are excluded rather than adding
        // negative days.
        String sql = "SELECT FORGID, SUM(DATEDIFF(DD,FBIZTIME, FCLOSEDATE)) AS QTY,COUNT(1) AS TOTAL " +
                " FROM T_PM_PURORDERBILL WHERE DATEDIFF(DD,FBIZTIME, FCLOSEDATE) >= 0 " +
                " AND FCLOSESTATUS ='B' AND  FBIZTIME >= ? AND FBIZTIME <? " +
                " GROUP BY FORGID";
        // Start is inclusive and end exclusive, matching ">= ? AND < ?", so consecutive ranges
        // sharing a boundary never count a bill twice; the two values must stay in placeholder
        // order.
        Object[] params = new Object[]{
                dateRange.getStartDate(), dateRange.getEndDate()
        };
        List<OrgMetricValue> metricValueList = new ArrayList<>();
        // try-with-resources closes the DataSet even if mapping a row throws. Grouping by FORGID
        // yields one row per org, orgs with no matching orders are absent, and an empty result
        // gives an empty list.
        try(DataSet ds = DbUtil.queryDataSet("PurProductValueQueryHelper_queryArrivalTime", DBRoute.of("scm"), sql, params)){
            for (Row row : ds) {
                OrgMetricValue orgMetricValue = new OrgMetricValue();
                orgMetricValue.setSourceOrgId(row.getLong("FORGID"));
                // QTY goes to the measure and TOTAL to the total measure; a caller wanting the
                // average divides the first by the second.
                orgMetricValue.setMeasure(row.getBigDecimal("QTY"));
                orgMetricValue.setTotalMeasure(row.getBigDecimal("TOTAL"));
                metricValueList.add(orgMetricValue);
            }
        }

        // A new list is built on every call, so callers can modify it without affecting later
        // calls.
        return metricValueList;
    }




    /**
     * 采购申请转订单时长
     */
    public static List<OrgMetricValue> queryPurReqToOrderTime(DateRange dateRange) {
        // Works per order entry, not per order: entries sourced from 'pm_purapplybill' on orders
        // with status 'C' are counted, and each adds the day difference between the request's and
        // the order's business dates. An order with three such entries placed five days after its
        // request adds 3 to TOTAL and 15 to QTY. Although the request is LEFT JOINed, entries with
        // no matching request drop out because the DATEDIFF comparison on a NULL date is not true;
        // entries on orders dated before their request are also excluded.
        String sql = "SELECT BILL.FORGID AS FORGID, COUNT(R.FENTRYID) AS TOTAL, SUM(DATEDIFF(DD,APPLY.FBIZTIME, BILL.FBIZTIME)) AS QTY " +
                " FROM T_PM_PURORDERBILLENTRY_R R " +
                " INNER JOIN T_PM_PURORDERBILL BILL ON BILL.FID = R.FID " +
                " LEFT JOIN T_PM_PURAPPLYBILL APPLY ON APPLY.FID = R.FSRCBILLID " +
                " WHERE R.FSRCBILLENTITY = 'pm_purapplybill' AND BILL.FBILLSTATUS ='C' " +
                " AND DATEDIFF(DD,APPLY.FBIZTIME, BILL.FBIZTIME)>=0 AND BILL.FBIZTIME >= ? AND BILL.FBIZTIME < ? " +
                " GROUP BY BILL.FORGID";

        // Both values bind to BILL.FBIZTIME, so the window selects by order date, not by request
        // date.
        Object[] params = new Object[]{
                dateRange.getStartDate(),
                dateRange.getEndDate()
        };
        List<OrgMetricValue> metricValueList = new ArrayList<>();
        try(DataSet ds = DbUtil.queryDataSet("PurProductValueQueryHelper_queryPurReqToOrderTime", DBRoute.of("scm"), sql, params)){
            for (Row row : ds) {
                OrgMetricValue orgMetricValue = new OrgMetricValue();
                orgMetricValue.setSourceOrgId(row.getLong("FORGID"));
                orgMetricValue.setMeasure(row.getBigDecimal("QTY"));
                orgMetricValue.setTotalMeasure(row.getBigDecimal("TOTAL"));
                metricValueList.add(orgMetricValue);
            }
        }

        return metricValueList;
    }


    /**
     * 新增采购申请量
     */
    public static List<OrgMetricValue> queryNewAddPurReqQty(DateRange dateRange) {
        // Counts requests with status 'C' per org by request business date; only the measure is
        // set, and the total measure stays unset.
        String sql = "SELECT  FORGID, COUNT(1) AS QTY FROM T_PM_PURAPPLYBILL  WHERE FBILLSTATUS ='C' " +
                "AND FBIZTIME >= ? AND FBIZTIME < ? " +
                " GROUP BY FORGID ";
        Object[] params = new Object[]{
                dateRange.getStartDate(), dateRange.getEndDate()
        };
        List<OrgMetricValue> metricValueList = new ArrayList<>();

        try(DataSet ds = DbUtil.queryDataSet("PurProductValueQueryHelper_queryNewAddPurOrderQty", DBRoute.of("scm"), sql, params)){
            for (Row row : ds) {
                OrgMetricValue orgMetricValue = new OrgMetricValue();
                orgMetricValue.setSourceOrgId(row.getLong("FORGID"));
                orgMetricValue.setMeasure(row.getBigDecimal("QTY"));
                metricValueList.add(orgMetricValue);
            }
        }

        return metricValueList;
    }



    /**
     * 新增采购订单量
     */
    public static List<OrgMetricValue> queryNewAddPurOrderQty(DateRange dateRange) {
        // Same shape as the request count but over purchase orders with status 'C'; only the
        // measure is filled.
        String sql = "SELECT FORGID, COUNT(1) AS QTY FROM  T_PM_PURORDERBILL  WHERE FBILLSTATUS ='C'" +
                " AND FBIZTIME >= ? AND FBIZTIME < ? " +
                " GROUP BY FORGID ";
        Object[] params = new Object[]{
                dateRange.getStartDate(), dateRange.getEndDate()
        };
        List<OrgMetricValue> metricValueList = new ArrayList<>();
        try(DataSet ds = DbUtil.queryDataSet("PurProductValueQueryHelper_queryNewAddPurOrderQty", DBRoute.of("scm"), sql, params)){
            for (Row row : ds) {
                OrgMetricValue orgMetricValue = new OrgMetricValue();
                orgMetricValue.setSourceOrgId(row.getLong("FORGID"));
                orgMetricValue.setMeasure(row.getBigDecimal("QTY"));
                metricValueList.add(orgMetricValue);
            }
        }

        return metricValueList;
    }



    /**
     * 订单量查询
     */
    public static List<OrgMetricValue> queryOrderQtyByBizDate(DateRange dateRange) {
        // Counts orders with status 'C' per org whose business date lies in the window; only the
        // measure is filled.
        String sql = "SELECT FORGID,COUNT(1) AS QTY FROM T_PM_PURORDERBILL WHERE FBILLSTATUS ='C'" +
                " AND FBIZTIME >= ? AND FBIZTIME < ?" +
                " GROUP BY FORGID";
        Object[] params = new Object[]{
                dateRange.getStartDate(), dateRange.getEndDate()
        };
        List<OrgMetricValue> metricValueList = new ArrayList<>();
        try(DataSet ds = DbUtil.queryDataSet("PurProductValueQueryHelper_queryOrderQtyByBizDate", DBRoute.of("scm"), sql, params)){
            for (Row row : ds) {
                OrgMetricValue orgMetricValue = new OrgMetricValue();
                orgMetricValue.setSourceOrgId(row.getLong("FORGID"));
                orgMetricValue.setMeasure(row.getBigDecimal("QTY"));
                metricValueList.add(orgMetricValue);
            }
        }

        return metricValueList;
    }

    /**
     * 有源单的采购订单量
     */
    public static List<OrgMetricValue> queryHasSrcBillOrderQty(DateRange dataRange) {
        // The DISTINCT subquery reduces entries with a positive FSRCBILLID to one row per order,
        // so an order with several sourced entries is counted once rather than once per entry; the
        // inner join leaves out orders with no such entry.
        String sql = "SELECT T1.FORGID,COUNT(1) AS QTY FROM T_PM_PURORDERBILL T1 " +
                " INNER JOIN (SELECT DISTINCT FID FROM T_PM_PURORDERBILLENTRY_R WHERE FSRCBILLID > 0) T2" +
                " ON T1.FID = T2.FID " +
                " WHERE T1.FBILLSTATUS ='C' AND T1.FBIZTIME >= ? AND T1.FBIZTIME < ? " +
                " GROUP BY T1.FORGID";

        Object[] params = new Object[]{
                dataRange.getStartDate(),
                dataRange.getEndDate()
        };
        List<OrgMetricValue> metricValueList = new ArrayList<>();
        try(DataSet dataSet = DbUtil.queryDataSet("PurProductValueQueryHelper_queryHasSrcBillOrderQty", DBRoute.of("scm"), sql, params)){
            for (Row row : dataSet) {
                OrgMetricValue orgMetricValue = new OrgMetricValue();
                orgMetricValue.setSourceOrgId(row.getLong("FORGID"));
                orgMetricValue.setMeasure(row.getBigDecimal("QTY"));
                metricValueList.add(orgMetricValue);
            }
        }

        return metricValueList;
    }


    /**
     * 采购申请单审批及时性
     */
    public static List<OrgMetricValue> queryPurReqAuditTimeliness(DateRange dateRange) {
        // Sums, per org, the two-argument DATEDIFF between FCREATETIME and FAUDITDATE divided by
        // 3600, over requests with status 'C' in the window; TOTAL counts those requests, so
        // QTY/TOTAL averages the scaled gap.
        String sql = "SELECT FORGID,SUM(DATEDIFF(FCREATETIME,FAUDITDATE)/3600) AS QTY,COUNT(1) AS TOTAL " +
                " FROM T_PM_PURAPPLYBILL " +
                " WHERE FBILLSTATUS ='C' AND FBIZTIME >= ? AND FBIZTIME < ? " +
                " GROUP BY FORGID ";
        Object[] params = new Object[]{
                dateRange.getStartDate(), dateRange.getEndDate()
        };
        List<OrgMetricValue> metricValueList = new ArrayList<>();
        try(DataSet ds = DbUtil.queryDataSet("PurProductValueQueryHelper_queryPurReqAuditTimeliness", DBRoute.of("scm"), sql, params)){
            for (Row row : ds) {
                OrgMetricValue orgMetricValue = new OrgMetricValue();
                orgMetricValue.setSourceOrgId(row.getLong("FORGID"));
                orgMetricValue.setMeasure(row.getBigDecimal("QTY"));
                orgMetricValue.setTotalMeasure(row.getBigDecimal("TOTAL"));
                metricValueList.add(orgMetricValue);
            }
        }

        return metricValueList;
    }

    /**
     * 采购订单审批及时性
     */
    public static List<OrgMetricValue> queryPurOrderAuditTimeliness(DateRange dateRange) {
        // Applies the same calculation as the request approval query to orders with status 'C'.
        String sql = "SELECT FORGID,SUM(DATEDIFF(FCREATETIME,FAUDITDATE)/3600) AS QTY,COUNT(1) AS TOTAL " +
                " FROM T_PM_PURORDERBILL " +
                " WHERE FBILLSTATUS ='C' AND FBIZTIME >= ? AND FBIZTIME < ? " +
                " GROUP BY FORGID ";
        Object[] params = new Object[]{
                dateRange.getStartDate(), dateRange.getEndDate()
        };
        List<OrgMetricValue> metricValueList = new ArrayList<>();
        try(DataSet ds = DbUtil.queryDataSet("PurProductValueQueryHelper_queryPurOrderAuditTimeliness", DBRoute.of("scm"), sql, params)){
            for (Row row : ds) {
                OrgMetricValue orgMetricValue = new OrgMetricValue();
                orgMetricValue.setSourceOrgId(row.getLong("FORGID"));
                orgMetricValue.setMeasure(row.getBigDecimal("QTY"));
                orgMetricValue.setTotalMeasure(row.getBigDecimal("TOTAL"));
                metricValueList.add(orgMetricValue);
            }
        }

        return metricValueList;
    }


    /**
     * 补单率-采购申请量
     */
    public static List<OrgMetricValue> querySupplementaryPurReqQty(DateRange dateRange) {
        // Counts requests whose FCREATETIME falls on a later day than their FBIZTIME, that is,
        // entered after their business date. Orgs with no such requests are missing from the
        // result rather than reported as zero.
        String sql = "SELECT FORGID,COUNT(1) AS QTY FROM T_PM_PURAPPLYBILL " +
                " WHERE DATEDIFF(DD,FBIZTIME,FCREATETIME) > 0" +
                " AND FBILLSTATUS ='C' " +
                " AND FBIZTIME >= ? AND FBIZTIME < ? " +
                " GROUP BY FORGID ";
        Object[] params = new Object[]{
                dateRange.getStartDate(), dateRange.getEndDate()
        };
        List<OrgMetricValue> metricValueList = new ArrayList<>();
        try(DataSet ds = DbUtil.queryDataSet("PurProductValueQueryHelper_querySupplementaryPurReqQty", DBRoute.of("scm"), sql, params)){
            for (Row row : ds) {
                OrgMetricValue orgMetricValue = new OrgMetricValue();
                orgMetricValue.setSourceOrgId(row.getLong("FORGID"));
                orgMetricValue.setMeasure(row.getBigDecimal("QTY"));
                metricValueList.add(orgMetricValue);
            }
        }

        return metricValueList;
    }

    /**
     * 补单率-采购申请量及补单量
     */
    public static List<OrgMetricValue> queryPurReqSupplementary(DateRange dateRange) {
        // Returns numerator and denominator in one pass: TOTAL counts all requests with status 'C'
        // in the window, and the CASE sum counts only those created on a later day than their
        // business date. Example: ten requests, two of them created a day late, give TOTAL 10 and
        // QTY 2. Unlike querySupplementaryPurReqQty, an org with no late requests still appears,
        // with QTY 0.
        String sql = "SELECT FORGID, COUNT(1) AS TOTAL," +
                " SUM(CASE WHEN DATEDIFF(DD,FBIZTIME,FCREATETIME) > 0 THEN 1 ELSE 0 END) AS QTY" +
                " FROM T_PM_PURAPPLYBILL " +
                " WHERE FBILLSTATUS ='C'" +
                " AND FBIZTIME >= ? AND FBIZTIME < ? " +
                " GROUP BY FORGID";
        Object[] params = new Object[]{
                dateRange.getStartDate(), dateRange.getEndDate()
        };
        List<OrgMetricValue> metricValueList = new ArrayList<>();
        try(DataSet ds = DbUtil.queryDataSet("PurProductValueQueryHelper_queryPurReqSupplementary", DBRoute.of("scm"), sql, params)){
            for (Row row : ds) {
                OrgMetricValue orgMetricValue = new OrgMetricValue();
                orgMetricValue.setSourceOrgId(row.getLong("FORGID"));
                orgMetricValue.setMeasure(row.getBigDecimal("QTY"));
                orgMetricValue.setTotalMeasure(row.getBigDecimal("TOTAL"));
                metricValueList.add(orgMetricValue);
            }
        }

        return metricValueList;
    }


    /**
     * 补单率-采购申请量及补单天数
     */
    public static List<OrgMetricValue> queryPurReqSupplementaryTime(DateRange dateRange) {
        // Restricted to late-created requests, each of which adds (DATEDIFF(FBIZTIME, FCREATETIME)
        // - 86399) / 86400 to QTY. TOTAL counts the same rows, so QTY/TOTAL averages over late
        // requests only, not over all requests.
        String sql = "SELECT FORGID,SUM((DATEDIFF(FBIZTIME,FCREATETIME)-86399)/86400) AS QTY,COUNT(1) AS TOTAL " +
                " FROM T_PM_PURAPPLYBILL " +
                " WHERE DATEDIFF(DD,FBIZTIME,FCREATETIME) > 0" +
                " AND FBILLSTATUS ='C' " +
                " AND FBIZTIME  >= ? AND FBIZTIME < ? " +
                " GROUP BY FORGID";
        Object[] params = new Object[]{
                dateRange.getStartDate(), dateRange.getEndDate()
        };

        List<OrgMetricValue> metricValueList = new ArrayList<>();

        try(DataSet ds = DbUtil.queryDataSet("PurProductValueQueryHelper_queryPurReqSupplementaryTime", DBRoute.of("scm"), sql, params)){
            for (Row row : ds) {
                OrgMetricValue orgMetricValue = new OrgMetricValue();
                orgMetricValue.setSourceOrgId(row.getLong("FORGID"));
                orgMetricValue.setMeasure(row.getBigDecimal("QTY"));
                orgMetricValue.setTotalMeasure(row.getBigDecimal("TOTAL"));
                metricValueList.add(orgMetricValue);
            }
        }

        return metricValueList;
    }



    /**
     * 补单率-采购订单量
     */
    public static List<OrgMetricValue> querySupplementaryPurOrderQty(DateRange dateRange) {
        // Order-side counterpart of querySupplementaryPurReqQty: counts orders with status 'C'
        // created on a later day than their business date, and orgs with none are absent.
        String sql = "SELECT FORGID,COUNT(1) AS QTY FROM T_PM_PURORDERBILL " +
                " WHERE DATEDIFF(DD,FBIZTIME,FCREATETIME) > 0" +
                " AND FBILLSTATUS ='C' " +
                " AND FBIZTIME >= ? AND FBIZTIME < ? " +
                " GROUP BY FORGID";
        Object[] params = new Object[]{
                dateRange.getStartDate(), dateRange.getEndDate()
        };
        List<OrgMetricValue> metricValueList = new ArrayList<>();
        try(DataSet ds = DbUtil.queryDataSet("PurProductValueQueryHelper_querySupplementaryPurOrderQty", DBRoute.of("scm"), sql, params)){
            for (Row row : ds) {
                OrgMetricValue orgMetricValue = new OrgMetricValue();
                orgMetricValue.setSourceOrgId(row.getLong("FORGID"));
                orgMetricValue.setMeasure(row.getBigDecimal("QTY"));
                metricValueList.add(orgMetricValue);
            }
        }

        return metricValueList;
    }


    /**
     * 补单率-采购订单量及补单量
     */
    public static List<OrgMetricValue> queryPurOrderSupplementary(DateRange dateRange) {
        // Order-side counterpart of queryPurReqSupplementary: TOTAL is every order with status 'C'
        // in the window and QTY the late-created subset, so each org with any order in range
        // appears, possibly with QTY 0.
        String sql = "SELECT FORGID, COUNT(1) AS TOTAL," +
                " SUM(CASE WHEN DATEDIFF(DD,FBIZTIME,FCREATETIME) > 0 THEN 1 ELSE 0 END) AS QTY" +
                " FROM T_PM_PURORDERBILL " +
                " WHERE FBILLSTATUS ='C'" +
                " AND FBIZTIME  >= ? AND FBIZTIME < ? " +
                " GROUP BY FORGID";
        Object[] params = new Object[]{
                dateRange.getStartDate(), dateRange.getEndDate()
        };
        List<OrgMetricValue> metricValueList = new ArrayList<>();
        try(DataSet ds = DbUtil.queryDataSet("PurProductValueQueryHelper_queryPurOrderSupplementary", DBRoute.of("scm"), sql, params)){
            for (Row row : ds) {
                OrgMetricValue orgMetricValue = new OrgMetricValue();
                orgMetricValue.setSourceOrgId(row.getLong("FORGID"));
                orgMetricValue.setMeasure(row.getBigDecimal("QTY"));
                orgMetricValue.setTotalMeasure(row.getBigDecimal("TOTAL"));
                metricValueList.add(orgMetricValue);
            }
        }

        return metricValueList;
    }

    /**
     * 补单率-采购订单量及补单天数
     */
    public static List<OrgMetricValue> queryPurOrderSupplementaryTime(DateRange dateRange) {
        // Applies the same per-row formula as queryPurReqSupplementaryTime to late-created orders;
        // TOTAL counts only those late orders, so the average excludes orders created on time.
        String sql = "SELECT FORGID,SUM((DATEDIFF(FBIZTIME,FCREATETIME)-86399)/86400) AS QTY,COUNT(1) AS TOTAL " +
                " FROM T_PM_PURORDERBILL " +
                " WHERE DATEDIFF(DD,FBIZTIME,FCREATETIME) > 0 " +
                " AND FBILLSTATUS ='C' " +
                " AND FBIZTIME  >= ? AND FBIZTIME < ? " +
                " GROUP BY FORGID ";

        Object[] params = new Object[]{
                dateRange.getStartDate(), dateRange.getEndDate()
        };
        List<OrgMetricValue> metricValueList = new ArrayList<>();
        try(DataSet ds = DbUtil.queryDataSet("PurProductValueQueryHelper_queryPurOrderSupplementaryTime", DBRoute.of("scm"), sql, params)){
            for (Row row : ds) {
                OrgMetricValue orgMetricValue = new OrgMetricValue();
                orgMetricValue.setSourceOrgId(row.getLong("FORGID"));
                orgMetricValue.setMeasure(row.getBigDecimal("QTY"));
                orgMetricValue.setTotalMeasure(row.getBigDecimal("TOTAL"));
                metricValueList.add(orgMetricValue);
            }
        }

        return metricValueList;
    }
}
