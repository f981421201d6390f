package ixnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import components.Phone;
import unnamed.Localizer;
import unnamed.Server;

/** Declining a changed encryption key exits the program and keeps the old key. */
public class KeyChangeCancelTest {
    @Test
    public void declinedKeyChangeExits() throws Exception {
        String device = CopyrightTermsTest.joinPaid();
        // Read before the change, so the final equality shows the decline left the key untouched.
        String old = Server.getInstance().getEncryptionKey();
        Phone.service.changeEncryptionKey(device);
        Phone.key(Phone.FIRE);
        Phone.waitForDialog();
        assertTrue(Phone.texts().contains(Localizer.getInstance().getString("m.SimChange", null)));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the exit", 10000, Phone::exited);
        assertEquals(old, Server.getInstance().getEncryptionKey());
    }
}
