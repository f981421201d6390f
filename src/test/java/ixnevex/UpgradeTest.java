/*
 * Checks that a sync answer carrying an upgrade URL makes the program show the localized upgrade
 * message. Once the user confirms with the fire key, the program is expected to request that URL
 * and keep running.
 */
package ixnevex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import components.Phone;
import unnamed.Localizer;

/** An upgrade URL in the sync answer shows the message, then asks the phone to open it. */
public class UpgradeTest {
    @Test
    public void upgradeUrlIsOpened() throws Exception {
        Phone.start();
        Phone.waitForForm(900);
        Phone.service.makePaid(Phone.device());
        Phone.service.setUpgrade("99", "http://127.0.0.1/new.jad");
        Phone.menu("m.join");
        Phone.waitForDialog();
        assertTrue(Phone.texts().contains(Localizer.getInstance().getString("m.UPGRADE_APP", null)));
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // The test sees the request to open the URL only as that URL appearing in printed output,
        // so standard output is captured with autoflush on. The finally block puts the original
        // stream back even if the wait times out.
        System.setOut(new PrintStream(seen, true));
        try {
            Phone.key(Phone.FIRE);
            Phone.waitFor("the request", 5000, () -> seen.toString().contains("http://127.0.0.1/new.jad"));
        } finally {
            System.setOut(out);
        }
        assertFalse(Phone.exited());
    }
}
