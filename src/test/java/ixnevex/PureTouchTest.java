/*
 * Starts the app in pure touch mode and works it only through taps at the centres of components.
 * It cancels the exit confirmation with its on-screen button, then opens a list and taps its
 * filter field. The layout is checked by reading the container's private layout field through
 * reflection.
 */
package ixnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import components.MainMenu;
import components.Phone;
import unnamed.BorderLayout;
import unnamed.Button;
import unnamed.Container;
import unnamed.Device;
import unnamed.TextField;

/**
 * "touch: pure": the device is touch and pure touch; a confirmation carries its OK and Cancel
 * as on-screen buttons; a list's filter field heads the list and opens the Hebrew keyboard.
 */
public class PureTouchTest {
    @Test
    public void pureTouchPutsCommandsAndKeyboardOnScreen() throws Exception {
        Phone.startPaid("touch: pure");
        assertTrue(Device.getInstance().isTouch() && Device.getInstance().isFullTouch());
        Phone.menu("m.Exit");
        Phone.waitForDialog();
        tap(button("m.Cancel"));
        Phone.waitForForm(-1);
        assertFalse(Phone.exited());
        Phone.key(Phone.FIRE);
        Phone.waitForForm(240);
        TextField filter = Phone.find(Phone.current(), TextField.class).get(0);
        // The layout field is not public, so reflection opens it to check the layout that the
        // filter's parent uses.
        Field layout = Container.class.getDeclaredField("layout");
        layout.setAccessible(true);
        assertTrue(layout.get(filter.getParent()) instanceof BorderLayout);
        tap(filter);
        assertEquals("\u05D0\u05D1\u05D2", ((MainMenu) Phone.waitForDialog()).getInputMode());
    }

    private static Button button(String text) {
        for (Button b : Phone.find(Phone.current(), Button.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text + ": " + Phone.texts());
    }

    private static void tap(unnamed.Component c) throws Exception {
        // Taps the component's centre on screen: an absolute x of 10 and a width of 100 give x =
        // 60.
        int x = c.getAbsoluteX() + c.getWidth() / 2, y = c.getAbsoluteY() + c.getHeight() / 2;
        Device.pointerEvent(Device.POINTER_PRESSED, x, y);
        Device.pointerEvent(Device.POINTER_RELEASED, x, y);
        // Lets the app handle the press and the release before the caller checks the result.
        Phone.idle();
    }
}
