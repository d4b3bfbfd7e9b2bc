// Stands in for the indicator service so the module runs here: it holds pending periods per
// metric, receives pushed values, clears pushed periods and records disabled schedules.
package kd.bd.gbs.servicehelper.indicat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.gbs.core.common.args.IndicatBizArgs;

public class IndicatBizServiceHelper {

    private static final Map<String, List<String>> PENDING = new LinkedHashMap<>();
    private static final List<IndicatBizArgs> PUSHED = new ArrayList<>();
    private static final List<List<IndicatBizArgs>> REFUSED = new ArrayList<>();
    private static final Set<String> DISABLED = new HashSet<>();

    /**
     * Adds periods ("YYYY" or "YYYY-MM") waiting to be computed for a metric.
     */
    public static synchronized void addPeriodRange(String metricNumber, String... periods) {
        PENDING.computeIfAbsent(metricNumber, k -> new ArrayList<>()).addAll(Arrays.asList(periods));
    }

    public static synchronized Map<String, String[]> getIndicatPeriodRange(String[] metricNumbers) {
        Map<String, String[]> result = new LinkedHashMap<>();
        for (String number : metricNumbers) {
            List<String> periods = PENDING.get(number);
            if (periods != null && !periods.isEmpty()) {
                result.put(number, periods.toArray(new String[0]));
            }
        }
        return result;
    }

    /**
     * Refuses the whole push when a value has no org.
     */
    public static synchronized boolean pushIndicatData(List<IndicatBizArgs> args) {
        if (args.stream().anyMatch(arg -> arg.getOrg() == null)) {
            REFUSED.add(new ArrayList<>(args));
            return false;
        }
        PUSHED.addAll(args);
        return true;
    }

    public static synchronized boolean cleanIndicatPeriodRange(Map<String, String[]> metricToPeriods) {
        metricToPeriods.forEach((number, periods) -> {
            List<String> pending = PENDING.get(number);
            if (pending != null) {
                pending.removeAll(Arrays.asList(periods));
            }
        });
        return true;
    }

    public static synchronized void disableSchedule(String[] metricNumbers) {
        DISABLED.addAll(Arrays.asList(metricNumbers));
    }

    public static List<IndicatBizArgs> getPushedData() {
        return PUSHED;
    }

    /**
     * Every push refused, one list of values per try.
     */
    public static List<List<IndicatBizArgs>> getRefusedPushes() {
        return REFUSED;
    }

    public static Set<String> getDisabledSchedules() {
        return DISABLED;
    }
}
