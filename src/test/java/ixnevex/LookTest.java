package ixnevex;

import static org.junit.Assert.assertArrayEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

import components.AppSettings;
import components.Phone;
import components.ThemedForm;
import unnamed.Command;
import unnamed.Device;
import unnamed.MediaPanel;

/**
 * Each forward and back transition the settings can hold (none, slide, fade, drawer and the
 * five 3D ones through the M3G stand-in) runs between the licence and terms forms and ends with
 * the destination form on the screen.
 */
public class LookTest {
    @Test
    public void everyTransitionEndsOnItsDestination() throws Exception {
        Phone.start();
        Phone.waitForForm(900);
        // Modes 0 to 8 are the nine transitions the class comment lists. Each round sets both the
        // forward and the back setting to the same mode.
        for (int mode = 0; mode <= 8; mode++) {
            final int m = mode;
            // The settings fields are private, so they are written by reflection. applyTransitions
            // is then invoked so that the next key press already uses the new values.
            Phone.onEventThread(() -> {
                for (String name : new String[] {"enterMode", "enterBackMode"}) {
                    Field f = AppSettings.class.getDeclaredField(name);
                    f.setAccessible(true);
                    f.setInt(AppSettings.getInstance(), m);
                }
                Method apply = ThemedForm.class.getDeclaredMethod("applyTransitions");
                apply.setAccessible(true);
                return apply.invoke(ThemedForm.getInstance());
            });
            Phone.key(Phone.LEFT_SOFT);
            MediaPanel menu = Phone.find(Phone.waitForDialog(), MediaPanel.class).get(0);
            // This only presses DOWN, one row at a time. If no item reads m.Service, the loop
            // never ends.
            while (!"m.Service".equals(((Command) menu.getSelectedItem()).getText())) {
                Phone.key(Phone.DOWN);
            }
            Phone.key(Phone.FIRE);
            Phone.waitForForm(901);
            // The screen as shown must equal a fresh paint of the destination form, so no frame of
            // the transition is left behind.
            assertArrayEquals("mode " + mode, screen(false), screen(true));
            Phone.key(Phone.RIGHT_SOFT);
            Phone.waitForForm(900);
            assertArrayEquals("mode " + mode, screen(false), screen(true));
        }
    }

    /** The pixels on the phone's screen, or those the current form paints by itself. */
    static int[] screen(boolean fresh) throws Exception {
        // "buffer" is the device's image. With fresh set, the current form alone is painted into a
        // new image of the same size. Pixels come row after row: on a 240-wide screen, (x, y) is
        // at y * 240 + x.
        return Phone.onEventThread(() -> {
            Field f = Device.class.getDeclaredField("buffer");
            f.setAccessible(true);
            javax.microedition.lcdui.Image img = (javax.microedition.lcdui.Image) f.get(Device.getInstance());
            if (fresh) {
                img = javax.microedition.lcdui.Image.createImage(img.getWidth(), img.getHeight());
                Phone.current().paint(new unnamed.Graphics(img.getGraphics()));
            }
            int[] rgb = new int[img.getWidth() * img.getHeight()];
            img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
            return rgb;
        });
    }
}
