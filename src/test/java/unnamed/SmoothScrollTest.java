package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import components.Phone;

/**
 * The smooth_scroll property (unset: on) reaches the lists the program makes after the theme
 * applied it.
 */
public class SmoothScrollTest {
    @Test
    public void smoothScrollReachesTheMenuList() throws Exception {
        Phone.start();
        Phone.waitForForm(900);
        // Opens a dialog whose MediaPanel is made after the theme was applied.
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForDialog();
        MediaPanel list = Phone.find(Phone.current(), MediaPanel.class).get(0);
        Field smooth = MediaPanel.class.getDeclaredField("smoothScroll");
        smooth.setAccessible(true);
        assertTrue(smooth.getBoolean(list));
    }
}
