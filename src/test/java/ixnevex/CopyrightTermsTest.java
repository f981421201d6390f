package ixnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import components.Phone;
import unnamed.Server;

/**
 * Sync outcomes: the copyright deletions message, then their removal and a new sync; a
 * new sync may answer SUCCESS_DISPLAY_TERMS, which shows the terms form with the service's text.
 */
public class CopyrightTermsTest {
    @Test
    public void deletionsThenTerms() throws Exception {
        String device = joinPaid();
        // The deletions message must name the song withdrawn by joinPaid.
        assertTrue(Phone.texts(), Phone.texts().contains("Blue Hour Waltz"));
        // Terms are required before FIRE closes the message, so the sync that follows answers
        // SUCCESS_DISPLAY_TERMS.
        Phone.service.requireTerms(device);
        Phone.key(Phone.FIRE);
        Phone.waitForForm(901);
        // The terms form shows the text the service sent.
        assertTrue(Phone.texts().contains(Server.getInstance().getConditionMessage()));
        List<String> log = Phone.service.getLog(device);
        assertEquals("sync SUCCESS_DISPLAY_TERMS", log.get(log.size() - 1));
    }

    /** Joins with the account paid and song 1010 withdrawn, and waits for the deletions message. */
    static String joinPaid() throws Exception {
        Phone.start();
        Phone.waitForForm(900);
        Phone.service.makePaid(Phone.device());
        // Withdrawn before the join, so the join's sync reports it as a deletion.
        Phone.service.withdraw("1010");
        Phone.menu("m.join");
        // This dialog is the deletions message.
        Phone.waitForDialog();
        return Phone.device();
    }
}
