/*
 * Tests background download with bgdownload on, started once for the whole class so both tests
 * share one running phone. The first test waits for the first songs of the playlists and albums to
 * appear as encrypted files and then checks that song 1005 stays unfetched. The second test
 * depends on that, since it plays 1005 while holding the service's lock. That stalls the download
 * screen, which the test inspects before letting it finish.
 */
package ixnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import components.Phone;
import unnamed.Label;
import unnamed.MediaPanel;

/** Background download (bgdownload on) and the download screen the player waits on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BackgroundDownloadTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.startPaid("bgdownload: true");
    }

    /**
     * Maps a song key to its encrypted file under the emulator's home directory.
     */
    private static File file(String key) {
        return new File(Phone.home, ".microemulator/filesystem/e/Tunebox/l287341ab7/" + key + ".em3");
    }

    @Test
    public void a_firstSongsOfThePlaylistsAndAlbumsComeInTheBackground() throws Exception {
        // Morning Mix and First Light start with 1001; the other albums with 1010, 1015, 1020, 1024.
        for (final String key : new String[] {"1001", "1010", "1015", "1020", "1024"}) {
            Phone.waitFor("the download of " + key, 20000, () -> file(key).exists());
        }
        // Gives any further background fetch time to land, so 1005's absence is not just a
        // download that has not started yet.
        Thread.sleep(2000);
        assertFalse(file("1005").exists());
    }

    @Test
    public void b_playerWaitsOnTheDownloadScreen() throws Exception {
        Phone.key(Phone.FIRE);
        Phone.waitForForm(Main.MUSIC_ALL_FORM);
        MediaPanel songs = Phone.find(Phone.current(), MediaPanel.class).get(0);
        // 1005 was not among the songs fetched in the background, so playing it must go through
        // the download screen.
        final bq song = (bq) songs.getSelectedItem();
        assertEquals("1005", song.getUniqueKey());
        // Holding the service keeps the download waiting.
        synchronized (Phone.service) {
            Phone.key(Phone.FIRE);
            Phone.waitFor("the download screen", 20000, () -> PlaybackManager.getInstance() != null
                    && PlaybackManager.getDownloadScreen(PlaybackManager.getInstance()) != null);
            DownloadScreen screen = PlaybackManager.getDownloadScreen(PlaybackManager.getInstance());
            assertEquals("m.Downloading", Phone.find(screen, Label.class).get(0).getText());
            // Still inside the lock, so the file cannot have been written yet.
            assertFalse(file("1005").exists());
        }
        // Once the lock is released, both the file and the current track must come through within
        // 20 seconds.
        Phone.waitFor("the song", 20000, () -> file("1005").exists()
                && song.equals(PlaybackManager.getCurrentTrack(PlaybackManager.getInstance())));
    }
}
