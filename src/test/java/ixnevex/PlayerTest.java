package ixnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import components.Phone;
import unnamed.MediaPanel;

/**
 * Job 4, the player, on the library's playlist Morning Mix (six songs of one or two seconds).
 * native_volume is set: without it every load asks the player for its VolumeControl, which the
 * host's player does not give (null), so no song could start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerTest {
    static final String[] MIX = {"Morning Static", "Blue Hour Waltz", "Night Signal", "בוקר",
        "Harbour Lights", "Velvet Rain"};

    @BeforeClass
    public static void start() throws Exception {
        Phone.startPaid("native_volume: true");
        pick("m.Playlists");
        Phone.waitForForm(250);
    }

    /** Selects the row of the form's list with this text and activates it. */
    private static void pick(String text) throws Exception {
        final MediaPanel list = Phone.find(Phone.current(), MediaPanel.class).get(0);
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if (String.valueOf(list.getModel().getItemAt(i)).contains(text)) {
                final int row = i;
                Phone.onEventThread(() -> {
                    list.setSelectedIndex(row);
                    Object item = list.getSelectedItem();
                    if (item instanceof unnamed.Command) {
                        ((unnamed.Command) item).actionPerformed(new unnamed.ActionEvent(item));
                    }
                    return null;
                });
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** Back from the player to Playlists; a key is taken only while no wait dialog covers it. */
    private static void back() throws Exception {
        Phone.waitFor("Playlists", 15000, () -> {
            if (Phone.current() instanceof PlaybackScreen) {
                Phone.key(Phone.RIGHT_SOFT);
            }
            return Phone.formId() == 250 && !(Phone.current() instanceof unnamed.Dialog);
        });
        Phone.idle();
    }

    private static PlaybackManager manager() {
        return PlaybackManager.getInstance();
    }

    private static String playing() {
        return PlaybackManager.getCurrentTrack(manager()).getTitle();
    }

    /** Waits until this song's player has played some of it (the host's media time moves). */
    private static Player waitPlaying(String title) throws Exception {
        Phone.waitFor(title + " playing", 15000, () -> title.equals(playing())
                && PlaybackManager.getPlayer(manager()) != null
                && PlaybackManager.getPlayer(manager()).getMediaTime() > 100000);
        return PlaybackManager.getPlayer(manager());
    }

    @Test
    public void a_playNextPreviousAndEnds() throws Exception {
        Phone.menu("m.Play");
        Phone.waitForForm(700);
        assertEquals(MIX[0], playing());
        assertTrue(Phone.texts(), Phone.texts().contains("The Copper Lines\nMorning Static\n"));
        // The first load fails on this host (no VolumeControl); next plays the second song.
        Phone.key(Phone.RIGHT);
        waitPlaying(MIX[1]);
        assertTrue(Phone.texts(), Phone.texts().contains("Mira Vale\nBlue Hour Waltz\n"));
        // its end starts the next song
        waitPlaying(MIX[2]);
        Phone.key(Phone.LEFT);
        waitPlaying(MIX[1]);
        // the last song's end goes on from the first
        waitPlaying(MIX[5]);
        waitPlaying(MIX[0]);
    }

    @Test
    public void b_nowPlayingFromMyMusic() throws Exception {
        back();
        Phone.menu("m.Playing");
        Phone.waitForForm(700);
        // songs last a second or two: the one shown is the one current at that moment
        Phone.waitFor("the current song shown", 5000, () -> Phone.texts().contains(playing() + "\n"));
        String title = playing();
        waitPlaying(MIX[(java.util.Arrays.asList(MIX).indexOf(title) + 1) % MIX.length]);
    }

    @Test
    public void c_shufflePlaysAllInAnotherOrder() throws Exception {
        back();
        final Object before = PlaybackManager.getPlaylist(manager());
        Phone.menu("m.Shuffle");
        Phone.waitForForm(700);
        Phone.waitFor("the shuffled playlist", 10000, () -> PlaybackManager.getPlaylist(manager()) != before);
        List<String> order = new ArrayList<String>();
        for (Object song : PlaybackManager.getPlaylist(manager()).getSongs()) {
            order.add(((bq) song).getTitle());
        }
        assertNotEquals(java.util.Arrays.asList(MIX), order);
        assertEquals(new java.util.TreeSet<String>(java.util.Arrays.asList(MIX)), new java.util.TreeSet<String>(order));
        // The songs then play in the shuffled order. The host's player also reports the end of a
        // song it is stopped on, which may skip one more: each step is one or two songs on.
        List<String> seen = new ArrayList<String>();
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(playing())) {
                seen.add(playing());
            }
        }
        assertTrue(seen.toString(), new java.util.HashSet<String>(seen).size() >= 3);
        for (int k = 1; k < seen.size(); k++) {
            int step = (order.indexOf(seen.get(k)) - order.indexOf(seen.get(k - 1)) + order.size()) % order.size();
            assertTrue(order + " " + seen, step == 1 || step == 2);
        }
    }
}
