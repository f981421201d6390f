package ixnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import components.Phone;
import unnamed.MediaPanel;

/**
 * The player, on the library's playlist Morning Mix (songs of one or two seconds, and
 * Harbour Lights of 13 seconds), through the media-player stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerTest {
    /**
     * This is Morning Mix in its stored order, which is the play order until the shuffle.
     */
    static final String[] MIX = {"Morning Static", "Blue Hour Waltz", "Night Signal", "בוקר",
        "Harbour Lights", "Velvet Rain"};

    @BeforeClass
    public static void start() throws Exception {
        Phone.startPaid();
        pick("m.Playlists");
        Phone.waitForForm(250);
    }

    /** Selects the row of the form's list with this text and activates it. */
    private static void pick(String text) throws Exception {
        // The first row containing the text wins.
        final MediaPanel list = Phone.find(Phone.current(), MediaPanel.class).get(0);
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if (String.valueOf(list.getModel().getItemAt(i)).contains(text)) {
                final int row = i;
                // The selection and activation run on the event thread. Only Command rows are
                // activated; other rows are just selected, and the caller presses FIRE.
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
        // RIGHT_SOFT is pressed on every poll while the player is current, so a press lost under a
        // dialog is repeated. The wait ends only on Playlists with no dialog over it.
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

    /** Waits until this song's player has played some of it (its media time moves). */
    private static Player waitPlaying(String title) throws Exception {
        // Media time is in microseconds: 100000 is 0.1 s.
        Phone.waitFor(title + " playing", 15000, () -> title.equals(playing())
                && PlaybackManager.getPlayer(manager()) != null
                && PlaybackManager.getPlayer(manager()).getMediaTime() > 100000);
        return PlaybackManager.getPlayer(manager());
    }

    /** Presses the key once and waits until it is taken. */
    private static void press(int key, Callable<Boolean> taken) throws Exception {
        Phone.key(key);
        Phone.waitFor("the key taken", 5000, taken);
    }

    @Test
    public void a_playNextPreviousAndEnds() throws Exception {
        // The first song's length is not known: the player's is kept, in the stored library too.
        d mix = (d) Phone.find(Phone.current(), MediaPanel.class).get(0).getSelectedItem();
        bq first = (bq) mix.getSongs().elementAt(0);
        Vector audio = unnamed.Storage.getInstance().load("audio", bq.class);
        ((bq) audio.elementAt(audio.indexOf(first))).setDurationSeconds(0);
        unnamed.Storage.getInstance().save("audio", audio);
        first.setDurationSeconds(0);
        Phone.menu("m.Play");
        Phone.waitForForm(700);
        assertEquals(MIX[0], playing());
        assertTrue(Phone.texts(), Phone.texts().contains("The Copper Lines\nMorning Static\n"));
        // each song's end starts the next
        waitPlaying(MIX[1]);
        audio = unnamed.Storage.getInstance().load("audio", bq.class);
        // The one-second length the player found is now in both copies.
        assertEquals(1, first.getDurationSeconds());
        assertEquals(1, ((bq) audio.elementAt(audio.indexOf(first))).getDurationSeconds());
        waitPlaying(MIX[4]);
        Phone.waitFor("its title", 5000, () -> Phone.texts().contains("North Harbour\nHarbour Lights\n"));
        // Within its first 10 seconds, LEFT on Harbour Lights goes to the song before it. After 10
        // seconds it restarts instead, as test e shows.
        press(Phone.LEFT, () -> MIX[3].equals(playing()));
        waitPlaying(MIX[3]);
        waitPlaying(MIX[4]);
        // RIGHT skips the rest of the 13-second song.
        press(Phone.RIGHT, () -> MIX[5].equals(playing()));
        waitPlaying(MIX[5]);
        // the last song's end goes on from the first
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
        // This waits for the song after the one shown, wrapping: from Velvet Rain (index 5), (5 +
        // 1) % 6 = 0, Morning Static.
        waitPlaying(MIX[(java.util.Arrays.asList(MIX).indexOf(title) + 1) % MIX.length]);
    }

    @Test
    public void c_shufflePlaysAllInAnotherOrder() throws Exception {
        back();
        final Object before = PlaybackManager.getPlaylist(manager());
        Phone.menu("m.Shuffle");
        Phone.waitForForm(700);
        // The shuffle puts in a new playlist object, so identity marks the change.
        Phone.waitFor("the shuffled playlist", 10000, () -> PlaybackManager.getPlaylist(manager()) != before);
        List<String> order = new ArrayList<String>();
        for (Object song : PlaybackManager.getPlaylist(manager()).getSongs()) {
            order.add(((bq) song).getTitle());
        }
        // These are the same six titles in another order. A shuffle that keeps the stored order
        // fails this.
        assertNotEquals(java.util.Arrays.asList(MIX), order);
        assertEquals(new java.util.TreeSet<String>(java.util.Arrays.asList(MIX)), new java.util.TreeSet<String>(order));
        // The songs then play in the shuffled order, each one's end starting the next.
        List<String> seen = new ArrayList<String>();
        // The loop polls every 20 ms, for up to 30 s, until 4 changes of song are seen.
        for (long end = System.currentTimeMillis() + 30000; seen.size() < 4 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(playing())) {
                seen.add(playing());
            }
        }
        assertEquals(seen.toString(), 4, seen.size());
        for (int k = 1; k < seen.size(); k++) {
            // Each song seen is the next one in the shuffled order after the one before it,
            // wrapping from the last index to 0.
            assertEquals(order + " " + seen, (order.indexOf(seen.get(k - 1)) + 1) % order.size(), order.indexOf(seen.get(k)));
        }
    }

    /** A video is downloaded once, plays through its VideoItem to its end, and is found stored the second time. */
    @Test
    public void d_videoPlaysAndIsDownloadedOnce() throws Exception {
        back();
        // From Playlists back to the home form.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForForm(-1);
        // There are two rounds, so the second play must find the video stored; the check comes
        // after the loop.
        for (int play = 0; play < 2; play++) {
            pick("m.Video");
            Phone.waitForForm(300);
            Phone.key(Phone.FIRE);
            Phone.waitForForm(700);
            Player video = waitPlaying("Harbour Clip");
            assertEquals(1, Phone.find(Phone.current(), unnamed.VideoItem.class).size());
            // 2000000 microseconds is the video's 2 seconds.
            assertEquals(2000000, video.getDuration());
            // at its end the one-video list starts it again
            Phone.waitFor("the video's end", 5000, () -> PlaybackManager.getPlayer(manager()) != video);
            Phone.key(Phone.RIGHT_SOFT);
            Phone.waitForForm(300);
            Phone.key(Phone.RIGHT_SOFT);
            Phone.waitForForm(-1);
        }
        // 1029 is the library's video.
        assertEquals(1, Phone.service.getLog(Phone.device()).stream().filter(l -> l.startsWith("download 1029")).count());
    }

    /**
     * Pause and resume, previous after 10 seconds restarting the song, and the play of over 10
     * seconds reaching the service in the exit's sync.
     */
    @Test
    public void e_pauseResumeRestartAndPlayReport() throws Exception {
        pick("m.Albums");
        Phone.waitForForm(230);
        // On Albums this selects the album row, which is not a Command, so FIRE opens it.
        pick("Harbour Lights");
        Phone.key(Phone.FIRE);
        Phone.waitForForm(231);
        Phone.menu("m.Play");
        Phone.waitForForm(700);
        Player player = waitPlaying("Harbour Lights");
        // the focused play button pauses: the time stands until it is pressed again
        press(Phone.FIRE, () -> player.getState() == Player.PREFETCHED);
        long paused = player.getMediaTime();
        Thread.sleep(1000);
        assertEquals(paused, player.getMediaTime());
        press(Phone.FIRE, () -> player.getState() == Player.STARTED);
        Phone.waitFor("the time going on", 3000, () -> player.getMediaTime() > paused);
        // 1.5 s of slack shows it went on from the paused time, not ahead of it.
        assertTrue(player.getMediaTime() < paused + 1500000);

        // the play is reported once more than 10 seconds are played; previous then restarts the song
        Phone.waitFor("the play reported", 15000, () -> PlaybackManager.isPlayReported(manager()));
        assertTrue(PlaybackManager.getPlayedSeconds(manager()) > 10);
        // After 10 seconds, LEFT starts a new player on the same song, near its start.
        press(Phone.LEFT, () -> PlaybackManager.getPlayer(manager()) != player);
        Player again = waitPlaying("Harbour Lights");
        assertTrue(again.getMediaTime() < 2000000);

        Phone.menu("m.Exit");
        Phone.waitForDialog();
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("the exit", 10000, Phone::exited);
        assertTrue(Phone.service.getLog(Phone.device()).toString(),
                Phone.service.getLog(Phone.device()).contains("play 1024 1"));
    }
}
