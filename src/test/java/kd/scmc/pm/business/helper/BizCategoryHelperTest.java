/*
 * Checks the category predicates on business type ids: both VMI ids count as VMI and as credit,
 * the fee-type id counts only as credit, and an unknown id or null counts as neither.
 */
package kd.scmc.pm.business.helper;

import static kd.scmc.pm.business.helper.BizCategoryHelper.*;
import static kd.scmc.pm.pre.BizTypePreConst.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BizCategoryHelperTest {

    @Test
    void vmiTypesAreVmiAndCreditFeeTypeOnlyCredit() {
        // unboxed ids, as read from a bill
        long vmi = BIZTYPE_VMI_PUR_ID, ret = BIZTYPE_VMI_PURRETURN_ID, fee = BIZTYPE_FY_PUR_ID;
        assertTrue(isVMI(vmi) && isVMI(ret) && isCredit(vmi) && isCredit(ret) && isCredit(fee));
        assertFalse(isVMI(fee) || isVMI(1L) || isVMI(null) || isCredit(1L) || isCredit(null));
    }
}
