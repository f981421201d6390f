/*
 * Starts a paid phone once and walks the home form's lists through small helpers. open asserts the
 * home form (id -1) and picks a menu entry, pick selects and fires, and back presses the right
 * soft key and waits for the expected form. items reads every row of the current list's model.
 * Because the class fixes no method order, each test must return home for the next one's open to
 * pass.
 */
package ixnevex;

import static components.Phone.list;
import static components.Phone.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import components.Application;
import components.Phone;
import unnamed.Container;
import unnamed.Device;
import unnamed.Form;
import unnamed.MediaPanel;
import unnamed.TextField;

/**
 * My Music: the home form behind the account check and its lists, on the starting library
 * (album 201, songs 1010 and 1011, playlist 501, ringtone 1028, video 1029). Every test starts and
 * ends on the home form.
 */
public class MyMusicTest {
    /**
     * One phone serves all tests, so state such as the home selection carries over between them.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.startPaid();
    }

    @Test
    public void listsShowTheSyncedLibraryInSortOrder() throws Exception {
        // The number is the form each entry must open, checked by waitForForm.
        open("m.Songs", 240);
        assertEquals(Arrays.asList("Amber Road", "Blue Hour Waltz", "Copper Ring", "Copper Sky", "Early Train",
                "Harbour Lights", "Morning Static", "Night Signal", "Paper Walls", "Velvet Rain", "בוקר"), items());
        back(-1);
        open("m.Artists", 220);
        assertEquals(Arrays.asList("Mira Vale", "North Harbour", "Pulse Garden", "The Copper Lines", "הגל הכחול"),
                items());
        back(-1);
        open("m.Albums", 230);
        assertEquals(Arrays.asList("Blue Hours", "First Light", "Harbour Lights", "Night Signals", "חוף"), items());
        back(-1);
        open("m.Playlists", 250);
        assertEquals(Arrays.asList("Morning Mix", "Playlist2Go"), items());
        back(-1);
        open("m.Genres", 260);
        assertEquals(Arrays.asList("Electronic", "Jazz", "Rock", "ים תיכוני"), items());
        back(-1);
        open("m.Ringtones", 270);
        assertEquals("[Copper Ring]", items().toString());
        back(-1);
        open("m.Video", 300);
        assertEquals("[Harbour Clip]", items().toString());
        back(-1);
    }

    @Test
    public void selectingAnArtistAlbumPlaylistOrGenreOpensItsSongs() throws Exception {
        open("m.Artists", 220);
        // From the artists list an artist opens albums (230), and an album opens its songs (231).
        pick("Mira Vale", 230);
        assertEquals("[Blue Hours]", items().toString());
        pick("Blue Hours", 231);
        assertEquals("[Blue Hour Waltz, Velvet Rain]", items().toString());
        back(230);
        back(220);
        back(-1);
        open("m.Playlists", 250);
        pick("Morning Mix", 231);
        assertEquals("[Morning Static, Blue Hour Waltz, Night Signal, בוקר, Harbour Lights, Velvet Rain]",
                items().toString());
        back(250);
        back(-1);
        // A genre opens its artists, an artist there the albums holding songs of that genre.
        open("m.Genres", 260);
        // Under a genre the first step is an artists form (220), not songs.
        pick("Rock", 220);
        assertEquals("[North Harbour, The Copper Lines]", items().toString());
        pick("The Copper Lines", 230);
        pick("First Light", 231);
        // This order is not alphabetical, so an album's songs keep their stored order rather than
        // the sorted one.
        assertEquals("[Morning Static, Copper Sky, Early Train, Paper Walls, Amber Road]", items().toString());
        back(230);
        back(220);
        back(260);
        back(-1);
    }

    @Test
    public void anEmptyPlaylistDoesNotOpen() throws Exception {
        open("m.Playlists", 250);
        select("Playlist2Go");
        Phone.key(Phone.FIRE);
        // Fire on an empty playlist leaves the form and the selection where they were.
        assertEquals(250, Phone.formId());
        assertEquals("Playlist2Go", list().getSelectedItem().toString());
        // Moving on to a playlist with songs makes the memory command live again.
        Phone.key(Phone.UP);
        assertEquals("Morning Mix", list().getSelectedItem().toString());
        // The command is read from the application's Main instance, where it is shared by every
        // form.
        assertFalse(((Main) Application.getInstance()).ADD_REMOVE_FORM_MEMORY_CMD.isDisabled());
        back(-1);
    }

    @Test
    public void typingTwoLettersFiltersSongsAndClearingBringsAllBack() throws Exception {
        open("m.Songs", 240);
        keyboard();
        Phone.key('C');
        Phone.key('o');
        keyboardOk();
        assertEquals("[Copper Ring, Copper Sky]", items().toString());
        keyboard();
        Phone.key(Phone.LEFT); // the delete key, last of the first row
        // Two presses remove the two typed letters, and 11 is the full song count from the sort
        // test.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        keyboardOk();
        assertEquals(11, items().size());
        back(-1);
    }

    @Test
    public void backRestoresTheSelection() throws Exception {
        open("m.Artists", 220);
        // Two steps down from Mira Vale lands on Pulse Garden, whose only album is Night Signals.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitForForm(230);
        assertEquals("[Night Signals]", items().toString());
        back(220);
        assertEquals("Pulse Garden", list().getSelectedItem().toString());
        back(-1);
        // Back to home also restores the Artists entry that opened the list.
        assertEquals("m.Artists", list().getSelectedItem().toString());
    }

    @Test
    public void theSongsScrollBarIsTheThemesImagesEachInItsPlace() throws Exception {
        open("m.Songs", 240);
        // Paints the form afresh, so what is checked is the form's own painting.
        int[] px = LookTest.screen(true);
        int w = Device.getInstance().getWidth();
        Container content = null;
        // The loop keeps the last container named ContentPane; with none, content stays null and
        // the next line throws.
        for (Container c : Phone.find(Phone.current(), Container.class)) {
            content = "ContentPane".equals(c.getName()) ? c : content;
        }
        float total = content.getScrollSize().getHeight();
        int top = content.getAbsoluteY(), height = content.getHeight();
        // Thumb position and length scale with the visible share: height 200, scroll height 400
        // and scrollY 100 give y = top + 50 and thumb = 100.
        int y = top + (int) (height * (content.getScrollY() / total)), thumb = (int) (height * (height / total));
        // The thumb's caps (scroll_thumb_top/_bottom.png) around its tiles (scroll_thumb.png), on
        // the track (scroll.png), which ends in its bottom cap (scroll_bottom.png).
        assertEquals(0x646464, px[(y + 1) * w + w - 1] & 0xFFFFFF);
        // Each probe reads the rightmost column (w - 1) of one row, and the mask drops the alpha
        // byte so only RGB is compared.
        assertEquals(0x787878, px[(y + 4) * w + w - 1] & 0xFFFFFF);
        assertEquals(0x646464, px[(y + thumb - 2) * w + w - 1] & 0xFFFFFF);
        assertEquals(0xDCDCDC, px[(y + thumb + 1) * w + w - 1] & 0xFFFFFF);
        assertEquals(0xC8C8C8, px[(top + height - 2) * w + w - 1] & 0xFFFFFF);
        back(-1);
    }

    @Test
    public void theIdleHomeFormIsPaintedOnlyWhenItChanges() throws Exception {
        // Atomic because the overlay runs on the event thread while this thread resets and reads
        // the count.
        AtomicInteger paints = new AtomicInteger();
        Form home = Phone.current();
        Phone.onEventThread(() -> {
            home.setOverlay((canvas, area) -> paints.incrementAndGet());
            return null;
        });
        // Waiting for idle first lets paints from the setup finish before the counter is reset.
        Phone.idle();
        paints.set(0);
        Thread.sleep(1000);
        Phone.onEventThread(() -> {
            home.setOverlay(null);
            return null;
        });
        // Up to five paints a second are tolerated; a form repainting continuously would exceed
        // this.
        assertTrue(paints + " paints in a second", paints.get() <= 5);
    }

    private static List<String> items() {
        MediaPanel l = list();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < l.getModel().getSize(); i++) {
            // String.valueOf gives each row's display text and turns a null item into "null"
            // instead of throwing.
            items.add(String.valueOf(l.getModel().getItemAt(i)));
        }
        return items;
    }

    /** Selects the item and activates it, which opens the form. */
    private static void pick(String item, int form) throws Exception {
        select(item);
        Phone.key(Phone.FIRE);
        Phone.waitForForm(form);
    }

    private static void open(String menuKey, int form) throws Exception {
        assertEquals(-1, Phone.formId());
        pick(menuKey, form);
    }

    private static void back(int form) throws Exception {
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForForm(form);
    }

    /** Touches the list's filter field, which opens the on-screen keyboard. */
    private static void keyboard() throws Exception {
        TextField field = Phone.find(Phone.current(), TextField.class).get(0);
        // Presses the field's centre, so the pointer lands inside it whatever its size.
        int x = field.getAbsoluteX() + field.getWidth() / 2, y = field.getAbsoluteY() + field.getHeight() / 2;
        Device.pointerEvent(Device.POINTER_PRESSED, x, y);
        Device.pointerEvent(Device.POINTER_RELEASED, x, y);
        Phone.waitForDialog();
    }

    /** The keyboard's OK key: last of the last row. */
    private static void keyboardOk() throws Exception {
        Phone.key(Phone.UP);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        // Expects the songs form after OK, so this helper only serves the songs list.
        Phone.waitForForm(240);
    }
}
