/*
 * Joins paid with 1010 withdrawn, changes the key on the service side and accepts the change. The
 * test then checks the new key, the deletion of 1010 and a second full sync.
 */
package ixnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import components.Phone;
import unnamed.Localizer;
import unnamed.Server;

/** The deletions are reported; a changed encryption key asks to confirm; OK takes the key and syncs everything again. */
public class KeyChangeTest {
    @Test
    public void confirmedKeyChangeSyncsInFull() throws Exception {
        String device = CopyrightTermsTest.joinPaid();
        // The returned value is the new key, which the server must hold after OK.
        String key = Phone.service.changeEncryptionKey(device);
        Phone.key(Phone.FIRE);
        Phone.waitForDialog();
        assertTrue(Phone.texts().contains(Localizer.getInstance().getString("m.SimChange", null)));
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForForm(-1);
        assertEquals(key, Server.getInstance().getEncryptionKey());
        List<String> log = Phone.service.getLog(device);
        assertTrue(log.contains("delete 1010"));
        assertTrue(!Phone.service.getLibrary(device).contains("1010"));
        // The first index being below the last proves at least two full syncs were logged.
        assertTrue(log.toString(), log.indexOf("sync SUCCESS full") < log.lastIndexOf("sync SUCCESS full"));
    }
}
