/*
 * Exercises the store's lists, genre filter, browse tree, search with paging, and buying, by
 * pressing keys and tapping and then waiting on each form id. One paid phone is started for the
 * whole class, so each test runs on the app state that earlier tests leave behind. The @Before
 * step resets this by climbing back to form 200 and tapping the store button. Results are read
 * from the model of the current form's first MediaPanel and from the service's log and library for
 * the device.
 */
package ixnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import components.Phone;
import components.ThemedForm;
import unnamed.Button;
import unnamed.CheckBox;
import unnamed.Component;
import unnamed.Device;
import unnamed.Label;
import unnamed.MediaPanel;
import unnamed.Server;

/**
 * The music store (800) behind the account check, against the replacement's catalogue
 * (27 songs, 4 promoted albums, 2 promoted playlists, 9 promoted songs). Every test starts on the
 * store, reached from My Music's "Go to music store".
 */
public class StoreTest {
    /**
     * Started once, so the tests share the app, the account and the service log.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.startPaid();
    }

    @Before
    public void toStore() throws Exception {
        // Back to My Music from wherever the last test ended (a dialog is closed by its FIRE).
        for (int i = 0; i < 12 && Phone.formId() != 200 && Phone.formId() != -1; i++) {
            // At most 12 presses are made, so a form that never returns cannot loop forever. The
            // sleep and idle let each transition finish before formId is read again.
            Phone.key(Phone.current() instanceof unnamed.Dialog ? Phone.FIRE : Phone.RIGHT_SOFT);
            Thread.sleep(300);
            Phone.idle();
        }
        // The store button is reached by touch, so tap only accepts a visible button that lies
        // inside the form.
        tap("m.GoToMusicStore");
        Phone.waitForForm(800);
    }

    @Test
    public void promotedListsShowTheCatalogueWithCovers() throws Exception {
        open(0, 801);
        assertEquals("[Morning Mix, Late Night]", items().toString());
        assertCovers();
        // One renderer draws every row: the loading row drawn after the playlists shows no name or
        // cover of theirs, and a playlist drawn after it no "m.Loading".
        assertEquals("[, m.Loading, false][Morning Mix,  , true]",
                Phone.onEventThread(() -> cell(Server.pollLock) + cell(list().getModel().getItemAt(0))));
        open(1, 806);
        // Song lists open with an m.selectAll row ahead of their songs.
        assertEquals("[m.selectAll, Late Tram, Neon Garden, לילה, Lantern Bay, Far Away Radio]", items().toString());
        back(801);
        back(800);
        open(1, 802);
        assertEquals("[First Light, Blue Hours, Night Signals, חוף]", items().toString());
        assertCovers();
        open(2, 810);
        assertEquals("[m.selectAll, Night Signal, Glass Circuit, Neon Garden, Pulse Line Parade, Far Away Radio]",
                items().toString());
        back(802);
        back(800);
        open(2, 803);
        // The nine promoted songs plus the m.selectAll row make 10.
        assertEquals(10, items().size());
        assertEquals("m.selectAll", items().get(0));
    }

    @Test
    public void genreChoiceFiltersTheListsAndIsTheSubtitle() throws Exception {
        // Row 4 of the store is the genre entry; the check below shows it is still m.ChangeGenre
        // after a choice.
        open(4, 808);
        assertEquals("[Rock, Jazz, Electronic, ים תיכוני]", items().toString());
        // Choosing row 1, Jazz, returns to the store, which then shows the genre as its subtitle.
        open(1, 800);
        assertTrue(Phone.texts().contains("Jazz\n"));
        assertEquals("m.ChangeGenre", list().getModel().getItemAt(4).toString());
        open(1, 802);
        // With Jazz chosen, the promoted albums and songs narrow to the Jazz entries.
        assertEquals("[Blue Hours]", items().toString());
        back(800);
        open(2, 803);
        assertEquals("[m.selectAll, Velvet Rain, Quiet Harbour]", items().toString());
    }

    @Test
    public void browseGoesDownGenreArtistAlbumAndBackUp() throws Exception {
        // Every browse level stays on form 807, so each step is confirmed by the item lists rather
        // than by the form id.
        open(3, 807);
        open(0, 807);
        assertEquals("[The Copper Lines, North Harbour]", items().toString());
        open(0, 807);
        assertEquals("[First Light, Iron Bridges]", items().toString());
        assertCovers();
        open(1, 807);
        assertEquals("[m.selectAll, Iron Bridge, Slow River Dance, Cable Town, Last Signal]", items().toString());
        // every row is as high as its song's cell (title, artist line), whose check box is whole
        String cut = Phone.onEventThread(() -> {
            String rows = "";
            int width = ThemedForm.getImage("unchecked.png").getWidth();
            for (int i = 0; i < list().getModel().getSize(); i++) {
                Component cell = list().getRenderer().getCellComponent(list(), list().getModel().getItemAt(i), i, false);
                CheckBox box = Phone.find(cell, CheckBox.class).get(0);
                // A row is reported when its cell needs more height than the list's row rectangle,
                // or when its check box is narrower than its left padding plus the unchecked
                // image; each reported row is added to rows followed by a space.
                if (cell.getMinHeight() > list().getRect().getHeight()
                        || box.getMinWidth() < box.getStyle().getPadding(Component.LEFT) + width) {
                    rows += items().get(i) + " ";
                }
            }
            return rows;
        });
        assertEquals("", cut);
        // Each RIGHT_SOFT climbs one level on the same form and restores the previous list.
        back(807);
        assertEquals("[First Light, Iron Bridges]", items().toString());
        back(807);
        assertEquals("[The Copper Lines, North Harbour]", items().toString());
    }

    @Test
    public void searchFindsAnArtistByNameAndASongByTitle() throws Exception {
        search(0, "6", "444");
        assertEquals("[Mira Vale]", items().toString());
        open(0, 807);
        assertEquals("[Blue Hours]", items().toString());
        // Goes back from the artist's songs through the results form (811) and the search form
        // (809) to the store.
        back(811);
        back(809);
        back(800);
        search(1, "4", "555");
        assertEquals("[m.selectAll, Glass Circuit]", items().toString());
    }

    @Test
    public void oneLetterSearchShowsTheMessageAndSendsNothing() throws Exception {
        // The count of store requests before typing, as text; an unchanged count after the message
        // means no request went out.
        String sent = storeRequests();
        open(5, 809);
        type("2");
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForDialog();
        assertTrue(Phone.texts().contains("Please enter at least 2 characters."));
        Phone.key(Phone.FIRE);
        Phone.waitForForm(809);
        assertEquals(sent, storeRequests());
    }

    @Test
    public void searchWithNoResultsShowsTheMessageAndStaysOnTheSearchForm() throws Exception {
        open(5, 809);
        // Two groups of the same key need the pause between them to give two characters instead of
        // cycling one letter.
        type("9999", "9999");
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForDialog();
        assertTrue(Phone.texts().contains("No results were found."));
        Phone.key(Phone.FIRE);
        Phone.waitForForm(809);
        // The service was still asked for page 1, even though the form stays put.
        assertTrue(logged("store searchArtistName page 1"));
    }

    @Test
    public void pageTwoShowsItems21On() throws Exception {
        // "a " is two characters to the phone; the service trims it to "a": 22 song titles.
        search(1, "2", "0");
        // The 21 rows are m.selectAll plus the first 20 of the 22 results.
        assertEquals(21, items().size());
        assertTrue(Phone.texts().contains("20\n-\n1\nm.OutOf\n22\n"));
        Phone.key(Phone.RIGHT);
        // Page 2 arrives later, and shown ignores the list while a dialog is up.
        Phone.waitFor("page 2", 20000, () -> shown("Northern Star"));
        Phone.idle();
        // Results 21 and 22 appear under m.selectAll.
        assertEquals("[m.selectAll, Northern Star, Harbour Clip]", items().toString());
        assertTrue(Phone.texts().contains("22\n-\n21\nm.OutOf\n22\n"));
        Phone.key(Phone.LEFT);
        Phone.waitFor("page 1", 20000, () -> shown("Morning Static"));
    }

    @Test
    public void buyingTwoSongsShowsSongsAddedAndSyncBringsThemToMyMusic() throws Exception {
        open(1, 802);
        open(2, 810);
        // Rows 2 and 3 are songs, because index 0 is m.selectAll; each pick ends with a FIRE on
        // its row.
        pick(2);
        pick(3);
        Phone.menu("m.Buy");
        Phone.waitForForm(812);
        assertTrue(Phone.texts().contains("The songs were added to your music."));
        // The service library already holds both songs before My Music is opened.
        assertTrue(Phone.service.getLibrary(Phone.device()).containsAll(Arrays.asList("1016", "1017")));
        Phone.menu("m.MyMusic");
        Phone.waitForForm(200);
        open(0, 240);
        assertTrue(items().toString(), items().containsAll(Arrays.asList("Glass Circuit", "Neon Garden")));
        back(200);
    }

    @Test
    public void selectAllBuysTheAlbumAndAPlaylistEntryBuysThePlaylist() throws Exception {
        open(1, 802);
        open(1, 810);
        // Picking row 0, m.selectAll, makes Buy buy the whole album.
        pick(0);
        Phone.menu("m.Buy");
        Phone.waitForForm(812);
        assertTrue(logged("buy album 203"));
        back(810);
        back(802);
        back(800);
        open(0, 801);
        // Moves to row 1 with DOWN only, because pick's FIRE would act on the row instead of
        // leaving it selected for Buy.
        while (list().getSelectedIndex() != 1) {
            Phone.key(Phone.DOWN);
        }
        Phone.menu("m.Buy");
        Phone.waitForForm(812);
        assertTrue(logged("buy playlist 502"));
        assertTrue(Phone.service.getLibrary(Phone.device()).containsAll(Arrays.asList("1012", "1022", "1026")));
    }

    /** Searches in scope 0 artist, 1 song (the check boxes' order) for the multi-tap keys typed. */
    private static void search(int scope, String... keys) throws Exception {
        open(5, 809);
        type(keys);
        // From the text field, scope + 1 DOWN presses reach that scope's check box: one for
        // artist, two for song. FIRE then ticks it, and LEFT_SOFT sends the search.
        for (int i = 0; i <= scope; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForForm(811);
    }

    /** Types each group of presses of one key, waiting for the letter to settle between groups. */
    private static void type(String... groups) throws Exception {
        for (String g : groups) {
            for (int i = 0; i < g.length(); i++) {
                Phone.key(g.charAt(i));
            }
            // Each group waits 1.5 s, so the next group starts a new character.
            Thread.sleep(1500);
        }
        Phone.idle();
    }

    /** The title, the subtitle and whether a picture shows, in the row the renderer draws for the item. */
    private static String cell(Object item) {
        // Renders the item as row 0, unselected, in the current list. Labels 0, 1 and 2 are the
        // picture, the title and the subtitle, giving for example [Morning Mix,  , true].
        List<Label> labels = Phone.find(list().getRenderer().getCellComponent(list(), item, 0, false), Label.class);
        return "[" + labels.get(1).getText() + ", " + labels.get(2).getText() + ", " + (labels.get(0).getIcon() != null) + "]";
    }

    /**
     * Finds the first MediaPanel on the current form; each helper looks it up again, so it follows
     * form changes.
     */
    private static MediaPanel list() {
        return Phone.find(Phone.current(), MediaPanel.class).get(0);
    }

    private static List<String> items() {
        List<String> out = new ArrayList<String>();
        // String.valueOf turns each model item into text, and a null item into "null".
        for (int i = 0; i < list().getModel().getSize(); i++) {
            out.add(String.valueOf(list().getModel().getItemAt(i)));
        }
        return out;
    }

    private static boolean logged(String what) {
        // A prefix match over the device's service log, so any request details after the prefix
        // are ignored.
        return Phone.service.getLog(Phone.device()).stream().anyMatch(l -> l.startsWith(what));
    }

    private static String storeRequests() {
        return Phone.service.getLog(Phone.device()).stream().filter(l -> l.startsWith("store")).count() + "";
    }

    private static boolean shown(String item) {
        // Returns false while a dialog is up, so a waiting caller never reads the list behind it.
        return !(Phone.current() instanceof unnamed.Dialog) && items().contains(item);
    }

    /** Every album or playlist entry shows its cover, which came with the store answer. */
    private static void assertCovers() throws Exception {
        // Waits for pending work first, so the covers that came with the answer are set.
        Phone.idle();
        for (int i = 0; i < list().getModel().getSize(); i++) {
            // The cast fails on any row that is not a MediaItem, so this suits album and playlist
            // lists only.
            MediaItem item = (MediaItem) list().getModel().getItemAt(i);
            assertNotNull(item + " has no cover", item.getImage());
        }
    }

    private static void pick(int index) throws Exception {
        // Steps toward the index one key at a time, DOWN when below it and UP when above it, then
        // presses FIRE on that row.
        while (list().getSelectedIndex() != index) {
            Phone.key(list().getSelectedIndex() < index ? Phone.DOWN : Phone.UP);
        }
        Phone.key(Phone.FIRE);
    }

    private static void open(int index, int form) throws Exception {
        pick(index);
        Phone.waitForForm(form);
    }

    private static void back(int form) throws Exception {
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForForm(form);
    }

    /** Taps the visible button with this text (the touch bar's "Go to music store"). */
    private static void tap(String text) throws Exception {
        for (Button b : Phone.find(Phone.current(), Button.class)) {
            // Taps only a visible button whose bottom edge lies within the form's height, so the
            // tap lands on screen.
            if (text.equals(b.getText()) && b.isVisible()
                    && b.getAbsoluteY() + b.getHeight() <= Phone.current().getHeight()) {
                int x = b.getAbsoluteX() + b.getWidth() / 2, y = b.getAbsoluteY() + b.getHeight() / 2;
                Device.pointerEvent(Device.POINTER_PRESSED, x, y);
                Device.pointerEvent(Device.POINTER_RELEASED, x, y);
                Phone.idle();
                return;
            }
        }
        throw new AssertionError("no button " + text + " on form " + Phone.formId());
    }
}
