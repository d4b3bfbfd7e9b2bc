/*
 * Classifies a business type id by checking it against fixed preset ids from BizTypePreConst.
 */
package kd.scmc.pm.business.helper;

import java.util.Arrays;

import kd.scmc.pm.pre.BizTypePreConst;
import kd.sdk.annotation.SdkDeprecated;

public class BizCategoryHelper {
    /**
     * 这是否是一个VMI业务类型
     */
    @SdkDeprecated
    public static boolean isVMI(Long bizTypeID) {
        // A VMI type is one of the two VMI preset ids, purchase or purchase return; null and any
        // other id give false.
        Long[] bizTypeIDs4VMI = new Long[] {BizTypePreConst.BIZTYPE_VMI_PUR_ID,
                BizTypePreConst.BIZTYPE_VMI_PURRETURN_ID};
        if (Arrays.asList(bizTypeIDs4VMI).contains(bizTypeID))
            return true;
        return false;
    }

    /**
     * 是否赊购业务类型
     */
    public static boolean isCredit(Long bizTypeID) {
        // Credit covers the FY purchase id plus the same two VMI ids, so every VMI type also
        // counts as credit.
        Long[] bizTypeIDs4Credit = new Long[] {BizTypePreConst.BIZTYPE_FY_PUR_ID, BizTypePreConst.BIZTYPE_VMI_PUR_ID,
                BizTypePreConst.BIZTYPE_VMI_PURRETURN_ID};
        if (Arrays.asList(bizTypeIDs4Credit).contains(bizTypeID))
            return true;
        return false;
    }
}
