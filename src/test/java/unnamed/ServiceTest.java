/*
 * Runs the program's own client against the stub music service in fixed alphabetical order,
 * because each test builds on the one before. The account is made paid in a, song 1013 is bought
 * in b and downloaded in c, and 1010 is deleted in d. sync() waits on a latch for the callback,
 * and audio() and lists() read back what Storage holds.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import components.Phone;

/**
 * The music-service replacement as the program's own client talks to it (Server's SyncRequest,
 * StoreRequest, SongDownload and XorFileInputStream): the account check, a library, a search
 * page, a buy and a download. The program is started and left on its licence form.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServiceTest {
    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.waitForForm(900);
        server = Server.getInstance();
    }

    private static void sync() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The latch counts down in the sync callback, so a missing answer fails the test after 20
        // seconds instead of hanging it.
        server.sync(e -> done.countDown());
        assertTrue("sync answered", done.await(20, TimeUnit.SECONDS));
    }

    private static List<String> audio() {
        List<String> ids = new ArrayList<String>();
        Vector v = Storage.getInstance().load("audio", ixnevex.bq.class);
        for (int i = 0; i < v.size(); i++) {
            ids.add(((ixnevex.bq) v.elementAt(i)).getUniqueKey());
        }
        return ids;
    }

    @Test
    public void a_newThenJoinedUnpaidThenPaidAccount() throws Exception {
        assertEquals(7, server.getStatusCode()); // REGISTER_TO_APPLICATION_FIRST, the first sync
        // Accepting registration lets the next sync get past status 7. The account is still
        // unpaid, so it gets 3 and no audio; only after makePaid does it get 0 and the full
        // library.
        server.setRegisterAccepted(true);
        sync();
        assertEquals(3, server.getStatusCode()); // FAILED_SERVICE_SUBSCRIPTION
        assertEquals("[]", audio().toString());

        Phone.service.makePaid(Phone.device());
        sync();
        assertEquals(0, server.getStatusCode());
        List<String> library = Phone.service.getLibrary(Phone.device());
        library.remove("1029"); // the video is kept apart from the audio
        assertEquals(library.size(), audio().size());
        assertTrue(audio().containsAll(library));
    }

    @Test
    public void b_searchPageAndBuyDeliveredByNextSync() throws Exception {
        MediaQuery page = new MediaQuery();
        int[] total = {-1};
        boolean[] done = new boolean[1];
        // done is set when the search ends, and the listener's source carries the total hit count,
        // 3 for harbour.
        Server.startSearch(1, "searchMediaByName", null, null, null, null, "harbour", 0, page,
                e -> total[0] = ((Integer) e.getSource()).intValue(), done);
        Phone.waitFor("the search", 20000, () -> done[0]);
        assertEquals(3, total[0]);
        assertEquals("Quiet Harbour", ((ixnevex.bq) page.getItem(0)).getTitle());
        assertEquals("1013", ((ixnevex.bq) page.getItem(0)).getUniqueKey());

        assertTrue(!audio().contains("1013"));
        // The pending buy goes out with the next sync. After that, 1013 appears in audio and the
        // service log shows the purchase.
        server.addPendingMediaPurchase("1013");
        sync();
        assertTrue(audio().contains("1013"));
        assertTrue(Phone.service.getLog(Phone.device()).contains("buy media 1013"));
    }

    @Test
    public void c_downloadDecryptsToTheCataloguesFile() throws Exception {
        ixnevex.bq song = new ixnevex.bq();
        song.setUniqueKey("1013");
        server.download(song, null, new boolean[1], new boolean[1]);
        // The wait needs both the file present and the server no longer busy, so the file is
        // complete before it is decrypted with the account's key and compared byte for byte with
        // the catalogue WAV.
        Phone.waitFor("the download", 20000, () -> server.isDownloaded(song) && !server.isBusy());

        FileConnection fc = (FileConnection) Connector.open(server.getLocalPath(song));
        XorFileInputStream in = new XorFileInputStream();
        in.open(fc, server.getEncryptionKey());
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        byte[] buf = new byte[5000];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            plain.write(buf, 0, n);
        }
        in.close();
        assertArrayEquals(Files.readAllBytes(new File("stubs/service/catalogue/audio/1013.wav")
                .toPath()), plain.toByteArray());
    }

    @Test
    public void d_aSongDeletedFromTheLibraryLeavesThePlaylistsThatKeepOthers() throws Exception {
        // After 1010 is deleted, Morning Mix keeps its other five songs and Playlist2Go stays
        // though empty, and no album may still list 1010.
        server.logDeleted("1010");
        sync();
        assertTrue(Phone.service.getLog(Phone.device()).contains("delete 1010"));
        assertEquals("[Playlist2Go [], Morning Mix [1001, 1015, 1020, 1024, 1011]]", lists("playlist"));
        assertFalse(lists("albums"), lists("albums").contains("1010"));
    }

    private static String lists(String store) {
        List<String> out = new ArrayList<String>();
        for (Object o : Storage.getInstance().load(store, ixnevex.d.class)) {
            out.add(o + " " + ((ixnevex.d) o).getSongKeys());
        }
        return out.toString();
    }
}
