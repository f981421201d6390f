package ixnevex;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import components.Phone;
import unnamed.Localizer;
import unnamed.Server;

/**
 * No reception within the 14-day session (a sync succeeded before the deletions' new
 * sync): the retry is declined, status 11 follows, and the program goes on offline to the home
 * form.
 */
public class NoReceptionTest {
    @Test
    public void declinedRetryAfterASuccessfulSyncGoesOffline() throws Exception {
        CopyrightTermsTest.joinPaid();
        // With the service stopped, the sync started by FIRE fails with the HTTP error dialog.
        Phone.service.stop();
        Phone.key(Phone.FIRE);
        shows("m.httpError");
        // RIGHT_SOFT declines the retry.
        Phone.key(Phone.RIGHT_SOFT);
        shows("m.NoReception");
        Phone.key(Phone.FIRE);
        Phone.waitForForm(-1);
        assertTrue(Server.getInstance().isOffline());
    }

    private static void shows(String key) throws Exception {
        String text = Localizer.getInstance().getString(key, null);
        // The test matches the localized text, not the key, and waits up to a minute for it.
        Phone.waitFor(key, 60000, () -> Phone.current() instanceof unnamed.Dialog && Phone.texts().contains(text));
        Phone.idle();
    }
}
