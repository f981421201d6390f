/*
 * Starts an unjoined phone, then has the service mark it paid and roaming before it joins. The
 * join dialog must show the localized roaming failure, and confirming that dialog must end the app
 * within ten seconds.
 */
package ixnevex;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import components.Phone;
import unnamed.Localizer;

/** Roaming with no session (never synced with success) shows the message and exits. */
public class RoamingExitTest {
    @Test
    public void roamingWithoutSessionExits() throws Exception {
        Phone.start();
        Phone.waitForForm(900);
        Phone.service.makePaid(Phone.device());
        Phone.service.setRoaming(Phone.device(), true);
        Phone.menu("m.join");
        Phone.waitForDialog();
        assertTrue(Phone.texts().contains(Localizer.getInstance().getString("m.FAILED_DUE_ROAMING", null)));
        Phone.key(Phone.FIRE);
        Phone.waitFor("the exit", 10000, Phone::exited);
    }
}
