/*
 * Checks that values saved through Storage come back the same after the record store is replaced.
 * readBack saves one value under a key and then reads it through load. load first swaps in a fresh
 * FileRecordStoreManager and empties Server's static instance for the read, so each value is read
 * from files rather than from objects still held in memory. The value read back must write the
 * same bytes as the original, and it must also be equal to it, except for a Server. Two further
 * tests check that settings appear when none are stored and that the locale and theme files
 * translate and style.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.util.FileRecordStoreManager;

import components.AppSettings;
import components.Application;
import components.Phone;
import ixnevex.MediaItem;
import ixnevex.bl;
import ixnevex.bq;
import ixnevex.d;

/** Issue 5: the record store, the data classes kept in it, the settings and the resource files. */
public class StorageTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.waitForForm(900);
        // Runs once for the whole class, before any test, so every save and load goes through a
        // file-backed manager from the start.
        restartStore();
    }

    @Test
    public void songPlaylistItemAndServiceStateReadBackAfterRestart() throws Exception {
        bq song = new bq();
        song.setUniqueKey("m1");
        song.setTitle("Song");
        song.setArtist("Ann");
        song.setAlbum("First");
        song.setGenre("Rock");
        song.setComposer("Pop");
        song.setDurationSeconds(61);
        song.setPlayable(true);
        song.setVerified(true);
        d list = new d("Mix");
        list.setPlaylistKey("p1");
        list.setDescription("about");
        list.addSong(song);
        MediaItem item = new MediaItem("Ann", "First", "Rock", 3);
        item.setOverrideName("al1");
        // Set on the running Server so that its read-back bytes, compared in readBack, must carry
        // this volume.
        Server.getInstance().setVolume(7);

        readBack("audio", song);
        d read = (d) readBack("playlist", list);
        // readBack has already compared the playlists as wholes; this also checks that the title
        // of the first element survived the round trip.
        assertEquals("Song", ((bq) read.getSongs().elementAt(0)).getTitle());
        readBack("items", item);
        // The Server is compared by its written bytes only, because readBack skips equals for
        // Server.
        readBack("parser", Server.getInstance());
    }

    @Test
    public void aPlaylistGivenItsSongsKeepsThemAndItsNameAndDropsARemovedOne() throws Exception {
        Vector songs = new Vector();
        for (String key : new String[] {"s1", "s2"}) {
            bq song = new bq();
            song.setUniqueKey(key);
            song.setTitle(key);
            songs.addElement(song);
        }
        // The elements are saved under "audio" first, and the playlist is then built from the same
        // Vector, so both records refer to s1 and s2.
        Storage.getInstance().save("audio", songs);
        d list = new d(songs, "Mix");
        list.setPlaylistKey("p2");
        d read = (d) readBack("playlist", list);
        assertEquals("Mix", read.getName());
        assertEquals(songs, read.getSongs());
        // After s1 is removed and the playlist is saved and read again, only s2 is left among its
        // keys, which prints as "[s2]".
        read.removeSong("s1");
        assertEquals("[s2]", ((d) readBack("playlist", read)).getSongKeys().toString());
    }

    @Test
    public void serviceStateOfAnOlderVersionReadsBack() throws Exception {
        Vector v = new Vector();
        // Writes a version-2 record by hand: a time, "dev", a null string, false, true and then
        // the key, with nothing after it. Reading that record as a Server must give back the last
        // string as the key, a valid session, no condition message and a volume of -1.
        v.addElement(new Persistable() {
            public int getVersion() {
                return 2;
            }

            public void write(DataOutputStream out) throws java.io.IOException {
                out.writeLong(System.currentTimeMillis());
                Storage.writeString("dev", out);
                Storage.writeString(null, out);
                out.writeBoolean(false);
                out.writeBoolean(true);
                Storage.writeString("k3y!", out);
            }

            public void read(int version, DataInputStream in) {
            }
        });
        Storage.getInstance().save("old", v);
        Server old = (Server) load("old", Server.class).elementAt(0);
        assertEquals("k3y!", old.getEncryptionKey());
        assertTrue(old.isSessionValid());
        assertNull(old.getConditionMessage());
        assertEquals(-1, old.getVolume());
    }

    @Test
    public void settingsAreCreatedWhenNoneAreStored() throws Exception {
        // Nothing is stored under "Settings", yet AppSettings still returns a bl whose language is
        // "en", so settings are made when none are found.
        assertEquals(0, Storage.getInstance().load("Settings", bl.class).size());
        assertTrue(AppSettings.getInstance() instanceof bl);
        assertEquals("en", AppSettings.getInstance().getLanguage());
    }

    @Test
    public void themeAndLocaleLoadAndTranslate() throws Exception {
        String songs = (String) Application.getInstance().getLocaleFile().getLocalization("l", "en")
                .get("m.Songs");
        assertEquals("Songs", songs);
        assertEquals(songs, Localizer.getInstance().getString("m.Songs", null));
        // The theme gives the MainTitle style a background of 0x303030; the locale check above
        // needs the same "m.Songs" text from both the locale file and Localizer.
        assertEquals(0x303030, Localizer.getInstance().getComponentStyle("MainTitle").getBackgroundColor());
    }

    /** Saves p alone under key, restarts the record store and reads it back: the same bytes. */
    private static Object readBack(String key, Object p) throws Exception {
        Vector v = new Vector();
        v.addElement(p);
        Storage.getInstance().save(key, v);
        Object read = load(key, p.getClass()).elementAt(0);
        // Byte equality shows that read restores every field that write emits, in the same order.
        assertArrayEquals(bytes(p), bytes(read));
        if (!(p instanceof Server)) {
            assertEquals(p, read);
        }
        return read;
    }

    /** Reads key after a restart of the record store (one instance of Server may exist). */
    private static Vector load(String key, Class type) throws Exception {
        restartStore();
        // The static instance is emptied so that load can make a new Server. The finally block
        // puts the running Server back even if load throws.
        Field instance = Server.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object running = instance.get(null);
        instance.set(null, null);
        try {
            return Storage.getInstance().load(key, type);
        } finally {
            instance.set(null, running);
        }
    }

    /** A new record store manager on the emulator's files (Headless starts with one in memory). */
    private static void restartStore() {
        Common emulator = (Common) MIDletBridge.getMicroEmulator();
        FileRecordStoreManager store = new FileRecordStoreManager();
        store.init(emulator);
        emulator.setRecordStoreManager(store);
    }

    private static byte[] bytes(Object p) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ((Persistable) p).write(new DataOutputStream(b));
        return b.toByteArray();
    }
}
