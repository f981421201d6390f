package ixnevex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import components.Phone;
import unnamed.Component;
import unnamed.Label;
import unnamed.MediaPanel;
import unnamed.Rect;

/**
 * The property lang=iw lays My Music out right to left: Menu on the right soft key, Back on the
 * left, each key running the command above it. A key shows the selected row in the theme's focus
 * colours, white on blue, and only that row.
 */
public class RightToLeftTest {
    @Test
    public void hebrewMirrorsMyMusic() throws Exception {
        Phone.startPaid("lang: iw");
        Component menu = null, back = null;
        for (Label l : Phone.find(Phone.current(), Label.class)) {
            menu = "m.Menu".equals(l.getText()) ? l : menu;
            back = "m.Back".equals(l.getText()) ? l : back;
        }
        // Either label missing fails here with a NullPointerException.
        assertTrue(menu.getX() > back.getX());
        assertTrue(Phone.current().isRightToLeft());
        Phone.key(Phone.DOWN);
        MediaPanel list = Phone.find(Phone.current(), MediaPanel.class).get(0);
        Rect row = list.getRect();
        // The middle line of the selected row on screen: the list's absolute Y minus its own Y is
        // its parent's top, and the row's rect is in that parent's space. Example: absolute 100, Y
        // 20, row Y 30, height 40 gives 80 + 30 + 20 = 130.
        int y = list.getAbsoluteY() - list.getY() + row.getY() + row.getHeight() / 2;
        assertTrue(colours(list, y).containsAll(Arrays.asList(0x2a5db0, 0xffffff)));
        // Two rows below the selected one must show no focus blue, since only the selected row is
        // highlighted.
        assertFalse(colours(list, y + 2 * row.getHeight()).contains(0x2a5db0));

        // each soft key runs the command labelled above it: the right one opens the menu, whose
        // Cancel is then on the left; the left one goes back from a list
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForDialog();
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForForm(-1);
        Phone.key(Phone.FIRE);
        Phone.waitForForm(220);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForForm(-1);
    }

    /** The colours on the screen's line y across the list, its edges (the scroll bar) left out. */
    private static Set<Integer> colours(MediaPanel list, int y) throws Exception {
        int[] screen = LookTest.screen(true);
        // The screen is one int per pixel, row by row, so width is length over height: 76800
        // pixels on a 320-high screen is 240 wide.
        int width = screen.length / unnamed.Device.getInstance().getHeight();
        Set<Integer> found = new HashSet<Integer>();
        // Only the middle 80% of the list is scanned: a 200-wide list at X 0 covers X 20 to 179.
        for (int x = list.getAbsoluteX() + list.getWidth() / 10; x < list.getAbsoluteX() + list.getWidth() * 9 / 10; x++) {
            // Alpha is masked off so the values compare with the plain RGB colours.
            found.add(screen[y * width + x] & 0xffffff);
        }
        return found;
    }
}
