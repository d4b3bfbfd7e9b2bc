/*
 * Checks that receive-quantity upper-limit validation is on only when the app-level parameter
 * PM0001 exists with enable "1". The two saves with id 1 act on the same parameter record, first
 * switching it off and then on.
 */
package kd.scmc.pm.business.helper;

import static kd.scmc.pm.business.TestData.*;
import static kd.scmc.pm.business.helper.XSPurOrderBillHelper.isValidateReceiveUpQtyValidator;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DataStore;

class XSPurOrderBillHelperTest {

    @Test
    void onlyEnabledPm0001IsStrongControl() {
        DataStore.clear();
        // another parameter on, PM0001 absent
        save(obj("sbs_scmcapplevelparam", "id", 2L, "number", "PM0002", "enable", "1"));
        assertFalse(isValidateReceiveUpQtyValidator());
        save(obj("sbs_scmcapplevelparam", "id", 1L, "number", "PM0001", "enable", "0"));
        assertFalse(isValidateReceiveUpQtyValidator());
        save(obj("sbs_scmcapplevelparam", "id", 1L, "number", "PM0001", "enable", "1"));
        assertTrue(isValidateReceiveUpQtyValidator());
    }
}
