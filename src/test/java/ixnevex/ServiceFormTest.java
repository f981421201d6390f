package ixnevex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import components.Phone;
import unnamed.Server;

/**
 * The home form's Service command opens the service form with the service's conditions
 * text; its only command, Back, sits on the left soft key and returns home.
 */
public class ServiceFormTest {
    @Test
    public void serviceShowsTheConditions() throws Exception {
        Phone.startPaid();
        Phone.menu("m.Service");
        Phone.waitForForm(1100);
        String conditions = Server.getInstance().getConditionMessage();
        // Checked first, since contains(null) would throw rather than fail with the texts.
        assertNotNull(conditions);
        // The screen's texts are the failure message.
        assertTrue(Phone.texts(), Phone.texts().contains(conditions));
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForForm(-1);
    }
}
