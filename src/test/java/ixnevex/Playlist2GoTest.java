/*
 * Drives the app by key presses to add songs to Playlist2Go, check that the playlist survives a
 * reload by the home form, and then play it. Both tests share one paid phone that is started once.
 * The name-ascending order makes test a run first, and test b starts with a bare FIRE on the home
 * form that test a returns to. Each key press is followed by a wait for a form id or a dialog, and
 * only then does the test read the app's playlist object or the playback manager's current track
 * and player.
 */
package ixnevex;

import static components.Phone.list;
import static components.Phone.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import components.Application;
import components.Phone;
import unnamed.MediaPanel;
import unnamed.Storage;

/** Playlist2Go: add songs to it, find them there after the home form reloads it, play it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Playlist2GoTest {
    /**
     * This runs once for the class, so the app and its stored playlists carry over from one test
     * to the next.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.startPaid();
    }

    /**
     * Casts the running application to this package's Main, which is what exposes the playlist.
     */
    private static Main main() {
        return (Main) Application.getInstance();
    }

    @Test
    public void aSongIsAddedAfterPlaylist2GoIsHighlightedInPlaylists() throws Exception {
        // Playlists disables the add command on Playlist2Go; a song list takes it back.
        select("m.Playlists");
        Phone.key(Phone.FIRE);
        Phone.waitForForm(250);
        select("Playlist2Go");
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForForm(Application.FORM_TYPE_HOME);
        select("m.Songs");
        Phone.key(Phone.FIRE);
        Phone.waitForForm(Main.MUSIC_ALL_FORM);
        // The selected row is read before the menu command so that the assertion names the row
        // that was added.
        Object song = list().getSelectedItem();
        Phone.menu("m.AddPlayListToGo");
        Phone.waitForDialog();
        Phone.key(Phone.FIRE);
        Phone.waitForForm(Main.MUSIC_ALL_FORM);
        assertEquals("[" + song + "]", main().getPlaylist2Go().getSongs().toString());
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForForm(Application.FORM_TYPE_HOME);
    }

    @Test
    public void twoSongsAddedStayInPlaylist2GoAndPlay() throws Exception {
        Phone.key(Phone.FIRE);
        Phone.waitForForm(Main.MUSIC_ALL_FORM);
        MediaPanel songs = list();
        Object first = songs.getSelectedItem();
        Phone.menu("m.AddPlayListToGo");
        Phone.waitForDialog();
        Phone.key(Phone.FIRE);
        Phone.waitForForm(Main.MUSIC_ALL_FORM);
        Phone.key(Phone.DOWN);
        Object second = songs.getSelectedItem();
        Phone.menu("m.AddPlayListToGo");
        Phone.waitForDialog();
        Phone.key(Phone.FIRE);
        Phone.waitForForm(Main.MUSIC_ALL_FORM);
        // Kept so the test can show below that the home form's reload replaces this object.
        d before = main().getPlaylist2Go();

        // What a restart reads: the stored playlists, loaded back by the home form.
        Phone.key(Phone.CLEAR);
        Phone.waitForForm(Application.FORM_TYPE_HOME);
        d loaded = main().getPlaylist2Go();
        assertNotSame(before, loaded);
        assertEquals("[" + first + ", " + second + "]", loaded.getSongs().toString());
        // Equal first and last indices mean the loaded playlist is stored at most once; both
        // indices are -1 if it is absent.
        Vector stored = Storage.getInstance().load("playlist", d.class);
        assertEquals(stored.indexOf(loaded), stored.lastIndexOf(loaded));

        Phone.menu("m.PlayListToGo");
        Phone.waitFor("the first song", 20000, () -> PlaybackManager.getInstance() != null
                && first.equals(PlaybackManager.getCurrentTrack(PlaybackManager.getInstance())));
        // Playback must use the very object that the home form loaded.
        assertSame(loaded, PlaybackManager.getPlaylist(PlaybackManager.getInstance()));
        // The first song's end starts the second, whose end goes on from the first.
        Phone.waitForForm(700);
        waitPlaying(first);
        waitPlaying(second);
        waitPlaying(first);
    }

    /** Waits until this song's player has played some of it (its media time moves). */
    private static void waitPlaying(Object song) throws Exception {
        // The predicate checks the track before the player, and the player for null before its
        // media time, so short-circuiting never reads a null player.
        Phone.waitFor(song + " playing", 15000, () -> {
            PlaybackManager m = PlaybackManager.getInstance();
            return song.equals(PlaybackManager.getCurrentTrack(m)) && PlaybackManager.getPlayer(m) != null
                    && PlaybackManager.getPlayer(m).getMediaTime() > 100000;
        });
    }
}
