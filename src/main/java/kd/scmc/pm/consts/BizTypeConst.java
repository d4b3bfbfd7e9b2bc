/*
 * Gives the comma-separated field list to load for bd_biztype rows.
 */
package kd.scmc.pm.consts;

/**
 * 业务类型 bd_biztype
 */
public class BizTypeConst {

    /**
     * Select list of bd_biztype.
     */
    public static String getAllSelector() {
        return "id,number,name,status,enable,bizcategory,billentity,defaultlinetype";
    }
}
