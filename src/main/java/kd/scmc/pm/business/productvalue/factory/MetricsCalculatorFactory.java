/*
 * Maps a metric number to a new calculator, giving each one the full metric number, the period and
 * the shared org cache. The _y or _m suffix is stripped first, so one case serves both the yearly
 * and monthly variants of a metric. Each call builds a new calculator; nothing is cached here.
 */
package kd.scmc.pm.business.productvalue.factory;

import kd.scmc.pm.business.productvalue.calculator.IProductValueMetricsCalculator;
import kd.scmc.pm.business.productvalue.calculator.PurOrderAuditTimelinessCalculator;
import kd.scmc.pm.business.productvalue.calculator.PurOrderAvgArrivalDurCalculator;
import kd.scmc.pm.business.productvalue.calculator.PurOrderConvRateCalculator;
import kd.scmc.pm.business.productvalue.calculator.PurOrderNewQtyCalculator;
import kd.scmc.pm.business.productvalue.calculator.PurOrderSupEntryDurCalculator;
import kd.scmc.pm.business.productvalue.calculator.PurOrderSupEntryQtyCalculator;
import kd.scmc.pm.business.productvalue.calculator.PurOrderSupEntryRatioCalculator;
import kd.scmc.pm.business.productvalue.calculator.PurReqAuditTimelinessCalculator;
import kd.scmc.pm.business.productvalue.calculator.PurReqNewQtyCalculator;
import kd.scmc.pm.business.productvalue.calculator.PurReqSupEntryDurCalculator;
import kd.scmc.pm.business.productvalue.calculator.PurReqSupEntryQtyCalculator;
import kd.scmc.pm.business.productvalue.calculator.PurReqSupEntryRatioCalculator;
import kd.scmc.pm.business.productvalue.calculator.PurReqToOrderAvgDurCalculator;
import kd.scmc.pm.business.productvalue.pojo.OrgCache;

/**
 * 指标计算器工厂
 */
public class MetricsCalculatorFactory {

    /**
     * The calculator of a metric number; the _y / _m suffix only marks the period kind, which the
     * period itself carries. An unknown number throws IllegalArgumentException.
     */
    public static IProductValueMetricsCalculator getMetricsCalculator(String metricNumber, String period, OrgCache orgCache) {
        // A null number becomes "" so that it reaches the default and throws with "null" in the
        // message.
        String base = metricNumber == null ? "" : metricNumber;
        // Example: "sm_pur_leadtime_m" becomes "sm_pur_leadtime" and gets
        // PurOrderAvgArrivalDurCalculator; "docs_add_purorder_y" gets PurOrderNewQtyCalculator.
        // Only one suffix is removed, and a number without a suffix matches as it stands.
        if (base.endsWith("_y") || base.endsWith("_m")) {
            base = base.substring(0, base.length() - 2);
        }
        switch (base) {
            // 采购订单平均收货时长
            case "sm_pur_leadtime":
                // Every case passes the original metricNumber, so each calculator still sees the
                // suffix.
                return new PurOrderAvgArrivalDurCalculator(metricNumber, period, orgCache);
            // 采购申请转订单平均时长
            case "sm_reqpur_leadtime":
                return new PurReqToOrderAvgDurCalculator(metricNumber, period, orgCache);
            // 新增单据数
            case "docs_add_purrequest":
                return new PurReqNewQtyCalculator(metricNumber, period, orgCache);
            case "docs_add_purorder":
                return new PurOrderNewQtyCalculator(metricNumber, period, orgCache);
            // 采购转化率
            case "docs_cr_purorder":
                return new PurOrderConvRateCalculator(metricNumber, period, orgCache);
            // 审核及时性
            case "approval_timeliness_purrequest":
                return new PurReqAuditTimelinessCalculator(metricNumber, period, orgCache);
            case "approval_timeliness_purorder":
                return new PurOrderAuditTimelinessCalculator(metricNumber, period, orgCache);
            // 补单: 数量、占比、时长
            case "docs_timeliness_sq_purrequest":
                return new PurReqSupEntryQtyCalculator(metricNumber, period, orgCache);
            case "docs_timeliness_purrequest":
                return new PurReqSupEntryRatioCalculator(metricNumber, period, orgCache);
            case "docs_timeliness_suptime_purrequest":
                return new PurReqSupEntryDurCalculator(metricNumber, period, orgCache);
            case "docs_timeliness_sq_purorder":
                return new PurOrderSupEntryQtyCalculator(metricNumber, period, orgCache);
            case "docs_timeliness_purorder":
                return new PurOrderSupEntryRatioCalculator(metricNumber, period, orgCache);
            case "docs_timeliness_suptime_purorder":
                return new PurOrderSupEntryDurCalculator(metricNumber, period, orgCache);
            // Any base not listed above, including the empty string, ends here.
            default:
                throw new IllegalArgumentException("Unknown metric number: " + metricNumber);
        }
    }
}
