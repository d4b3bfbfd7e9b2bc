package kd.scmc.pm.business.productvalue.factory;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.scmc.pm.business.productvalue.calculator.*;

class MetricsCalculatorFactoryTest {

    @Test
    void eachMetricNumberGetsItsCalculatorAndAnUnknownOneThrows() {
        Object[][] map = {{"sm_pur_leadtime", PurOrderAvgArrivalDurCalculator.class},
                {"sm_reqpur_leadtime", PurReqToOrderAvgDurCalculator.class},
                {"docs_add_purrequest", PurReqNewQtyCalculator.class},
                {"docs_add_purorder", PurOrderNewQtyCalculator.class},
                {"docs_cr_purorder", PurOrderConvRateCalculator.class},
                {"approval_timeliness_purrequest", PurReqAuditTimelinessCalculator.class},
                {"approval_timeliness_purorder", PurOrderAuditTimelinessCalculator.class},
                {"docs_timeliness_sq_purrequest", PurReqSupEntryQtyCalculator.class},
                {"docs_timeliness_purrequest", PurReqSupEntryRatioCalculator.class},
                {"docs_timeliness_suptime_purrequest", PurReqSupEntryDurCalculator.class},
                {"docs_timeliness_sq_purorder", PurOrderSupEntryQtyCalculator.class},
                {"docs_timeliness_purorder", PurOrderSupEntryRatioCalculator.class},
                {"docs_timeliness_suptime_purorder", PurOrderSupEntryDurCalculator.class}};
        for (Object[] m : map) {
            for (String suffix : new String[] {"_y", "_m"}) {
                String number = m[0] + suffix;
                assertEquals(m[1], MetricsCalculatorFactory.getMetricsCalculator(number, "2026", null).getClass(),
                        number);
            }
        }
        assertThrows(IllegalArgumentException.class,
                () -> MetricsCalculatorFactory.getMetricsCalculator("docs_add_purinvoice_m", "2026", null));
    }
}
