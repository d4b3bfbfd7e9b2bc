// Stands in for the indicator service's org argument so the module runs here.
package kd.bd.gbs.core.common.args;

public class IndicatBizOrgArgs {

    private final String number;
    private final String name;
    private final boolean root;

    /**
     * @param root true for the pseudo-org that stands for all orgs
     */
    public IndicatBizOrgArgs(String number, String name, boolean root) {
        this.number = number;
        this.name = name;
        this.root = root;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
