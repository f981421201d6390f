/*
 * Feeds Server hand-built answers in its framed format and checks what lands in Storage and on the
 * file system. The cases are library sync and deletions, an encryption-key change that needs
 * confirming, a search page with covers, encrypted file reading, refused media ids, and a download
 * skipped because the file exists. Answers are framed by frame(), joined by in() and passed to
 * parseResponse through parse(). parse() also flushes storage and saves the server before the test
 * loads data back. All tests share the one Server instance and the files under Server.storagePath.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.Vector;

import javax.imageio.ImageIO;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.junit.BeforeClass;
import org.junit.Test;

import components.Phone;
import ixnevex.Main;
import ixnevex.MediaItem;
import ixnevex.bq;
import ixnevex.d;

/** Issue 6: the music-service client against answers framed as Server reads them. */
public class ServerTest {
    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.waitForForm(900);
        server = Server.getInstance();
    }

    @Test
    public void syncFillsTheLibraryAndDeletionsEmptyIt() throws Exception {
        sync("<genres><genre id='g1' name='Rock'><artist id='a1'/></genre></genres>"
                + "<artists><artist id='a1' name='Ann'/></artists>"
                + "<albums><album id='al1' name='First' artistID='a1'><userMedia id='m1'/>"
                + "<userMedia id='m2'/></album></albums>"
                + "<playlists><userPlaylist id='p1' name='Mix'><userMedia id='m1'/></userPlaylist></playlists>"
                + "<medias>" + media("m1") + media("m2") + "</medias>");
        // The expected values trace from media(): name m1, artist a1 as Ann, album al1 as First,
        // genre g1 as Rock read through getComposer, length 61, and isSynced 1 as playable.
        bq song = (bq) load("audio", bq.class).elementAt(0);
        assertEquals("m1/Ann/First/Rock/61/true", song.getTitle() + "/" + song.getArtist() + "/"
                + song.getAlbum() + "/" + song.getComposer() + "/" + song.getDurationSeconds() + "/"
                + song.isPlayable());
        // The probe holds only the playlist key p1, and the test relies on indexOf and contains
        // matching a stored playlist through it.
        d mix = new d();
        mix.setPlaylistKey("p1");
        Vector lists = load("playlist", d.class);
        d list = (d) lists.elementAt(lists.indexOf(mix));
        assertEquals("First [m1, m2] Mix [m1]", albums() + " " + list + " " + list.getSongKeys());
        assertEquals("Rock", ((cw) load("genreMap", cw.class).elementAt(0)).getValue());
        assertEquals("Ann", ((cw) load("artistMap", cw.class).elementAt(0)).getValue());

        // This sync marks m1 deleted in the album and the media list and deletes playlist p1. Only
        // m2 should remain in audio and in the album, and Mix should be gone.
        sync("<albums><album id='al1' name='First' artistID='a1'><userMedia id='m1' deleted='1'/>"
                + "</album></albums><playlists><userPlaylist id='p1' name='Mix' deleted='1'/></playlists>"
                + "<medias><userMedia id='m1' mediaType='AUDIO' deleted='1'/></medias>");
        assertEquals("[m2] First [m2]", load("audio", bq.class) + " " + albums());
        assertFalse(load("playlist", d.class).contains(mix));
    }

    private static String media(String id) {
        return "<userMedia id='" + id + "' mediaType='AUDIO' name='" + id + "' artistID='a1' genreID='g1'"
                + " albumID='al1' length='61' isSynced='1'/>";
    }

    private static String albums() {
        d album = (d) load("albums", d.class).elementAt(0);
        return album + " " + album.getSongKeys();
    }

    @Test
    public void changedEncryptionKeyAsksForConfirmation() throws Exception {
        // The first answer sets key1 and stores m9. The second, with key2, blocks on a
        // confirmation dialog, so it runs on its own thread while this thread answers the dialog.
        assertTrue(parse("key1", "<medias>" + media("m9") + "</medias>"));
        final boolean[] result = new boolean[2];
        Thread t = new Thread(() -> {
            try {
                result[0] = parse("key2", "");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            result[1] = true;
        });
        t.start();
        Phone.waitForDialog();
        assertTrue(Phone.texts().contains(Localizer.getInstance().getString("m.SimChange", null)));
        // The left soft key accepts the change. The test then expects parse to return false, the
        // new key to be stored, the audio library to be empty, and no milliseconds attribute in
        // the next sync request.
        Phone.key(Phone.LEFT_SOFT);
        t.join(10000);
        assertTrue(result[1]);
        assertFalse(result[0]);
        assertEquals("key2", server.getEncryptionKey());
        assertEquals(0, load("audio", bq.class).size());
        assertFalse(server.buildSyncXml().contains("milliseconds"));
    }

    @Test
    public void searchFillsAPageWithSelectAllAndCovers() throws Exception {
        MediaQuery page = new MediaQuery();
        final Object[] total = new Object[1];
        String xml = "<response><media id='m41' name='A' length='5'/><album id='al7' name='B'"
                + " artistName='Ann'/><totalItemsInSearch>42</totalItemsInSearch></response>";
        // The stream carries a 3-digit status, an 8-digit XML body, a 3-digit cover id and an
        // 8-digit PNG, then 000, a 3-digit length of zero.
        server.parseSearchResponse(3, in(frame(3, "OK".getBytes()), frame(8, xml.getBytes()),
                frame(3, "cal7".getBytes()), frame(8, png()), "000".getBytes()), 0, page,
                e -> total[0] = e.getSource());
        // idle() lets pending display work finish before the total handed to the listener, 42, is
        // checked.
        Phone.idle();
        assertEquals(42, total[0]);
        assertTrue(((MediaItem) page.getItem(1)).getImage() instanceof CoverImage);
        // prefetchMedia is private, so it is called reflectively. For a name search it is expected
        // to put the select-all entry first.
        Method selectAll = Main.class.getDeclaredMethod("prefetchMedia", String.class,
                MediaQuery.class, String.class, String.class);
        selectAll.setAccessible(true);
        selectAll.invoke(null, "searchMediaByName", page, null, null);
        assertEquals("[m.selectAll, A, B]", itemsOf(page));
    }

    @Test
    public void encryptedFileReadsBackAsTheOriginal() throws Exception {
        byte[] plain = new byte[10001];
        new Random(5).nextBytes(plain);
        String key = "k3y!";
        byte[] k = key.getBytes("ISO-8859-1");
        // Builds the format the reader is expected to undo. Byte 0 flags an odd length, then come
        // the plain bytes padded to an even length. Each byte is XORed with key byte i % 2, and
        // also with key byte 2 + i for the first two or with file byte i - 1, the output two
        // places back. With 10001 bytes, byte 0 is 1, the file is 10003 long, and the last slot
        // holds the 0 pad.
        byte[] file = new byte[1 + plain.length + plain.length % 2];
        file[0] = (byte) (plain.length % 2);
        for (int i = 0; i + 1 < file.length; i++) {
            byte b = i < plain.length ? plain[i] : 0;
            file[1 + i] = (byte) (b ^ k[i % 2] ^ (i < 2 ? k[2 + i] : file[i - 1]));
        }
        XorFileInputStream in = new XorFileInputStream();
        in.open(write(Server.storagePath + "x.em3", file), key);
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // Reading in 3000-byte pieces makes the byte chain span several read calls.
        byte[] buf = new byte[3000];
        for (int n; (n = in.read(buf)) > 0;) {
            read.write(buf, 0, n);
        }
        in.close();
        assertArrayEquals(plain, read.toByteArray());
    }

    @Test
    public void mediaIdsWithSeparatorsOrEscapesAreRefused() throws Exception {
        // A song and a cover that the id "../m1" would reach outside the storage folder.
        write(Server.storagePath + "../m1.em3", new byte[3]);
        write(Server.storagePath + "../m1_c.ppp", png());
        // Each id, a parent path and a percent-escaped slash, must make getLocalPath throw
        // IllegalArgumentException. The song and cover planted outside the folder must not count
        // as present.
        for (String id : new String[] {"../m1", "m%2F1"}) {
            bq song = new bq();
            song.setUniqueKey(id);
            try {
                server.getLocalPath(song);
                throw new AssertionError(id);
            } catch (IllegalArgumentException expected) {
                // refused
            }
            assertFalse(server.isDownloaded(song));
            assertNull(server.loadCover(id, null));
        }
    }

    /**
     * Issue 30: a song found on the phone when its download would start is not downloaded. Its
     * end is told once, on a thread that may wait for the caller's to end, as the player's start
     * does; then the flags are down, so the player's keys work again.
     */
    @Test(timeout = 20000)
    public void aSongOnThePhoneEndsItsDownloadOffTheCallersThread() throws Exception {
        // Writing m9.em3 first puts the song on the phone before download is asked for it.
        write(Server.storagePath + "m9.em3", new byte[3]);
        final bq song = new bq();
        song.setUniqueKey("m9");
        final boolean[] cancel = {false};
        final boolean[] loading = {true};
        final Vector told = new Vector();
        final Thread[] threads = new Thread[2];
        // download runs on threads[0], and the listener joins threads[0]. That join would never
        // return if download told the listener on that same thread, so the 20-second timeout would
        // fail the test.
        threads[0] = new Thread() {
            public void run() {
                told.addElement(server.download(song, new DataChangedListener() {
                    public void dataChanged(int event, int value) {
                        cancel[0] = true;
                        try {
                            threads[0].join();
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        synchronized (threads) {
                            told.addElement(new Integer(event));
                            threads[1] = Thread.currentThread();
                            threads.notify();
                        }
                    }
                }, cancel, loading) == null ? "not downloaded" : "downloaded");
            }
        };
        threads[0].start();
        // Waits until the listener records its own thread, then for that thread to end, so the
        // flags are checked only after the telling is over.
        synchronized (threads) {
            while (threads[1] == null) {
                threads.wait();
            }
        }
        threads[1].join();
        // download must return null before event 1 is added. Cancel, loading and busy must all be
        // down afterwards, even though the listener raised cancel.
        assertEquals("[not downloaded, 1]", told.toString());
        assertFalse(cancel[0] || loading[0] || server.isBusy());
    }

    private static FileConnection write(String url, byte[] data) throws Exception {
        FileConnection fc = (FileConnection) Connector.open(url);
        fc.create();
        try (OutputStream out = fc.openOutputStream()) {
            out.write(data);
        }
        return fc;
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    /** Merges a sync answer with this library part as SyncRequest does; no key changes. */
    private static void sync(String library) throws Exception {
        assertTrue(parse(null, library));
    }

    private static boolean parse(String key, String library) throws Exception {
        String xml = "<?xml version='1.0' encoding='UTF-8'?><response milliseconds='5'"
                + (key == null ? "" : " encryptionKey='" + key + "'")
                + "><status>SUCCESS</status>" + library + "</response>";
        boolean done = server.parseResponse(in(frame(3, "SUCCESS".getBytes()),
                frame(8, xml.getBytes("UTF-8"))));
        server.flushStorage();
        server.saveSelf();
        return done;
    }

    private static Vector load(String key, Class type) {
        return Storage.getInstance().load(key, type);
    }

    /** A field as Server reads it: its length in as many ASCII digits, then its bytes. */
    private static byte[] frame(int digits, byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes the length zero-padded to the given digits; for example, "OK" with 3 digits
        // becomes 002OK.
        out.write(String.format("%0" + digits + "d", b.length).getBytes(), 0, digits);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    private static DataInputStream in(byte[]... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] f : fields) {
            out.write(f, 0, f.length);
        }
        return new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
    }

    private static String itemsOf(MediaQuery q) {
        Vector v = new Vector();
        for (int i = 0; i < q.size(); i++) {
            v.addElement(q.getItem(i));
        }
        return v.toString();
    }
}
