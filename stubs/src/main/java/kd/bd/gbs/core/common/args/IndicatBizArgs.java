// Stands in for the indicator service's pushed value so the module runs here.
package kd.bd.gbs.core.common.args;

public class IndicatBizArgs {

    private final String metricNumber;
    private final String period;
    private final IndicatBizOrgArgs org;
    private final String value;

    public IndicatBizArgs(String metricNumber, String period, IndicatBizOrgArgs org, String value) {
        this.metricNumber = metricNumber;
        this.period = period;
        this.org = org;
        this.value = value;
    }

    public String getMetricNumber() {
        return metricNumber;
    }

    public String getPeriod() {
        return period;
    }

    public IndicatBizOrgArgs getOrg() {
        return org;
    }

    public String getValue() {
        return value;
    }
}
