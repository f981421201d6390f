/*
 * Runs on a keypad phone whose list filter and exit dialog are driven by key presses only. Tests
 * run in name order: the first starts the phone, and the second reuses it from the home form. The
 * filter's private searchField is read by reflection to check multi-tap input. In the exit dialog,
 * the right soft key cancels and the left soft key confirms; only sync entries logged after
 * confirming are counted.
 */
package ixnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import components.Phone;
import unnamed.Button;
import unnamed.MediaPanel;
import unnamed.TextField;

/**
 * Text input and exit on a keypad phone (touch: false): a list's type-ahead field takes Hebrew by
 * multi-tap; Exit asks to confirm, Cancel stays, OK syncs once more and exits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitInputTest {
    @Test
    public void a_listFilterTakesHebrew() throws Exception {
        Phone.startPaid("touch: false");
        MediaPanel list = Phone.find(Phone.current(), MediaPanel.class).get(0);
        Field f = list.getClass().getDeclaredField("searchField");
        f.setAccessible(true);
        Phone.key('7');
        Phone.key('7');
        // Two taps of one key must give a single character, so they combine into one letter rather
        // than appending two.
        assertEquals("\u05e9", ((TextField) f.get(list)).getText());
    }

    @Test
    public void b_exitAsksToConfirm() throws Exception {
        Phone.menu("m.Exit");
        Phone.waitForDialog();
        long focused = Phone.find(Phone.current(), Button.class).stream().filter(Button::hasFocus).count();
        // Zero focused buttons also passes; only two or more fail.
        assertTrue(focused + " buttons with focus", focused <= 1);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForForm(-1);
        assertFalse(Phone.exited());
        Phone.menu("m.Exit");
        Phone.waitForDialog();
        // The log size before OK limits the search to entries from the exit's sync, so an earlier
        // since-sync cannot satisfy it.
        int before = Phone.service.getLog(Phone.device()).size();
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("the exit", 10000, Phone::exited);
        List<String> log = Phone.service.getLog(Phone.device());
        assertTrue(log.toString(), log.subList(before, log.size()).stream().anyMatch(l -> l.startsWith("sync SUCCESS since")));
    }
}
