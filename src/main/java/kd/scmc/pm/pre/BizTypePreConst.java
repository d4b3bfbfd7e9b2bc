package kd.scmc.pm.pre;

/**
 * 预置业务类型id
 */
public class BizTypePreConst {
    // VMI采购
    public static final Long BIZTYPE_VMI_PUR_ID = 1001L;
    // VMI采购退货
    public static final Long BIZTYPE_VMI_PURRETURN_ID = 1002L;
    // 费用采购
    public static final Long BIZTYPE_FY_PUR_ID = 1003L;
}
