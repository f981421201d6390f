/*
 * Tests phone memory on the songs list opened once in start, whose panel is kept in a static
 * field. Tests run in name order, and the second continues from the selection the first left.
 * Files are checked on disk, and the stored song and playlist/album records through Storage. The
 * first test removes and re-adds Blue Hour Waltz and watches its encrypted file. The second
 * deletes Night Signal, checking the cancel path, the stores and the file's removal by the exit's
 * sync.
 */
package ixnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import components.Application;
import components.Phone;
import unnamed.MediaPanel;
import unnamed.Storage;

/** Phone memory: add to / remove from memory, and Delete with its confirmation. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhoneMemoryTest {
    /**
     * Set once in start and read by both tests and by select.
     */
    private static MediaPanel songs;

    @BeforeClass
    public static void start() throws Exception {
        Phone.startPaid();
        Phone.key(Phone.FIRE);
        Phone.waitForForm(Main.MUSIC_ALL_FORM);
        songs = Phone.find(Phone.current(), MediaPanel.class).get(0);
    }

    private static File file(String key) {
        return new File(Phone.home, ".microemulator/filesystem/e/Tunebox/l287341ab7/" + key + ".em3");
    }

    /**
     * Only moves down, so the title must lie below the current selection. Night Signal in the
     * second test follows Blue Hour Waltz from the first in sort order.
     */
    private static bq select(String title) throws Exception {
        while (!title.equals(String.valueOf(songs.getSelectedItem()))) {
            Phone.key(Phone.DOWN);
        }
        return (bq) songs.getSelectedItem();
    }

    private static String memoryCommand() {
        return ((Main) Application.getInstance()).ADD_REMOVE_FORM_MEMORY_CMD.getText();
    }

    @Test
    public void a_memoryDownloadsAndDeletesTheEncryptedFile() throws Exception {
        // Songs opens on Amber Road, in memory with its album, so the command offers to remove it.
        assertEquals("m.RemoveFromMemory", memoryCommand());
        // The first song of an album is fetched in the background while it is in memory.
        final bq song = select("Blue Hour Waltz");
        Phone.waitFor("the download", 20000, () -> file(song.getUniqueKey()).exists());
        assertEquals("m.RemoveFromMemory", memoryCommand());
        Phone.menu("m.RemoveFromMemory");
        // Removal is checked at once, with no wait, unlike the download.
        assertFalse(file(song.getUniqueKey()).exists());
        assertEquals("m.AddToMemory", memoryCommand());
        // The song stays in the stored library, found through indexOf and thus equals, but is no
        // longer playable.
        bq kept = (bq) stored("audio").elementAt(stored("audio").indexOf(song));
        assertFalse(kept.isPlayable());

        Phone.menu("m.AddToMemory");
        Phone.waitFor("the download", 20000, () -> file(song.getUniqueKey()).exists());
        assertEquals("m.RemoveFromMemory", memoryCommand());
        Phone.menu("m.RemoveFromMemory");
        assertFalse(file(song.getUniqueKey()).exists());
    }

    @Test
    public void b_deleteAsksThenRemovesTheSongFromListsAndPlaylists() throws Exception {
        // In Morning Mix with other songs, and the only song of the album Night Signals.
        bq song = select("Night Signal");
        // Row count before any delete, used to show the cancel changes nothing and the confirm
        // removes exactly one row.
        int count = songs.getModel().getSize();
        Phone.menu("m.Delete");
        Phone.waitForDialog();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForForm(Main.MUSIC_ALL_FORM);
        assertEquals(count, songs.getModel().getSize());
        assertTrue(stored("audio").contains(song));

        Phone.menu("m.Delete");
        Phone.waitForDialog();
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForForm(Main.MUSIC_ALL_FORM);
        assertEquals(count - 1, songs.getModel().getSize());
        assertFalse(stored("audio").contains(song));
        final String key = song.getUniqueKey();
        // Both lists are empty, so no playlist or album still refers to the deleted key.
        assertEquals("[][]", keysHolding("playlist", key) + "" + keysHolding("albums", key));
        // Song 1011 keeps its playlist and album, so only the deleted key was removed from them.
        assertEquals("[Morning Mix][Blue Hours]", keysHolding("playlist", "1011") + ""
                + keysHolding("albums", "1011"));
        // Night Signals had only this song, so the album record itself is gone.
        assertEquals(-1, stored("albums").toString().indexOf("Night Signals"));

        // The service hears of it at the next sync (the one on exit), which takes the file away.
        assertTrue(file(key).exists());
        Phone.menu("m.Exit");
        Phone.waitForDialog();
        Phone.key(Phone.LEFT_SOFT);
        // The file outlives the delete and goes only after the exit's sync, which the log's delete
        // entry then confirms.
        Phone.waitFor("the file's removal", 20000, () -> !file(key).exists());
        assertTrue(Phone.service.getLog(Phone.device()).contains("delete " + key));
    }

    private static java.util.Vector stored(String store) {
        // The record class is chosen by store name: bq for "audio" and d for every other store.
        return Storage.getInstance().load(store, store.equals("audio") ? bq.class : d.class);
    }

    private static java.util.List<String> keysHolding(String store, String key) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (Object o : stored(store)) {
            // Each record is cast to d, so this suits only stores holding d records.
            if (((d) o).getSongKeys().contains(key)) names.add(((d) o).getName());
        }
        return names;
    }
}
