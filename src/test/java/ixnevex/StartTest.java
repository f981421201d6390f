package ixnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import components.Phone;
import unnamed.Command;
import unnamed.Component;
import unnamed.Label;
import unnamed.Localizer;
import unnamed.MediaPanel;

/**
 * Start and join: the first sync of a device the service does not know shows the
 * licence form; joining syncs as joined, and an unpaid account gets the status message and exit.
 */
public class StartTest {
    @Test
    public void newDeviceJoinsAndUnpaidAccountExits() throws Exception {
        Phone.start();
        Phone.waitForForm(900);
        String device = Phone.device();
        // Exact log: any extra request from the first start, or a different sync status, fails
        // here.
        assertEquals("[new device, sync REGISTER_TO_APPLICATION_FIRST]", Phone.service.getLog(device).toString());
        // The service's join text, the title and the join button, each with room for its text.
        String texts = Phone.texts();
        assertTrue(texts, texts.contains("Join to keep your music library on this phone.")
                && texts.contains("m.license") && texts.contains("m.Signup"));
        for (Label l : Phone.find(Phone.current(), Label.class)) {
            // A label lower than its preferred height would cut its text.
            assertTrue(l.getText(), l.getHeight() >= l.getPreferredSize().getHeight());
        }

        // The menu's rows are as wide as its widest command; join is its first.
        Phone.key(Phone.LEFT_SOFT);
        MediaPanel menu = Phone.find(Phone.waitForDialog(), MediaPanel.class).get(0);
        // Room for a row: the menu's width less its left and right padding.
        int row = menu.getWidth() - menu.getStyle().getPadding(Component.LEFT) - menu.getStyle().getPadding(Component.RIGHT);
        for (int i = 0; i < menu.getModel().getSize(); i++) {
            Object c = menu.getModel().getItemAt(i);
            // The cell component is built and measured on the event thread, like the rest of the
            // UI.
            int w = Phone.onEventThread(() -> menu.getRenderer().getCellComponent(menu, c, 0, false).getMinWidth());
            assertTrue(c + " fits", w <= row);
        }
        assertEquals("m.join", ((Command) menu.getSelectedItem()).getText());
        Phone.key(Phone.FIRE);
        Phone.waitForDialog();
        // The service records the status of the join's sync, which is the unpaid one.
        assertEquals("FAILED_SERVICE_SUBSCRIPTION", Phone.service.getStatus(device));
        String shown = Localizer.getInstance().getString("m.FAILED_SERVICE_SUBSCRIPTION", null);
        assertTrue(Phone.texts(), Phone.texts().contains(shown));

        // FIRE on the status message ends the program.
        Phone.key(Phone.FIRE);
        Phone.waitFor("the exit", 10000, Phone::exited);
    }
}
