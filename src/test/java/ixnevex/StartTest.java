package ixnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import components.Phone;
import unnamed.Localizer;

/**
 * Jobs 1 and 2, start and join: the first sync of a device the service does not know shows the
 * licence form; joining syncs as joined, and an unpaid account gets the status message and exit.
 */
public class StartTest {
    @Test
    public void newDeviceJoinsAndUnpaidAccountExits() throws Exception {
        Phone.start();
        Phone.waitForForm(900);
        String device = Phone.device();
        assertEquals("[new device, sync REGISTER_TO_APPLICATION_FIRST]", Phone.service.getLog(device).toString());

        Phone.menu("m.join");
        Phone.waitForDialog();
        assertEquals("FAILED_SERVICE_SUBSCRIPTION", Phone.service.getStatus(device));
        String shown = Localizer.getInstance().getString("m.FAILED_SERVICE_SUBSCRIPTION", null);
        assertTrue(Phone.texts(), Phone.texts().contains(shown));

        Phone.key(Phone.FIRE);
        Phone.waitFor("the exit", 10000, Phone::exited);
    }
}
