package ixnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import components.Phone;
import unnamed.Localizer;
import unnamed.Server;

/**
 * Roaming within the 14-day session (a sync succeeded before the deletions' new sync) goes
 * on offline to the home form.
 */
public class OfflineTest {
    @Test
    public void roamingAfterASuccessfulSyncGoesOffline() throws Exception {
        String device = CopyrightTermsTest.joinPaid();
        // Roaming is set only for this device on the service.
        Phone.service.setRoaming(device, true);
        Phone.key(Phone.FIRE);
        Phone.waitForDialog();
        // The dialog shows the roaming-offline message.
        assertTrue(Phone.texts().contains(Localizer.getInstance().getString("m.FAILED_DUE_ROAMING_OFFLINE", null)));
        Phone.key(Phone.FIRE);
        Phone.waitForForm(-1);
        assertTrue(Server.getInstance().isOffline());
        // The last entry in this device's log on the service is the failed sync.
        assertEquals("sync FAILED_DUE_ROAMING", Phone.service.getLog(device).get(Phone.service.getLog(device).size() - 1));
    }
}
