/*
 * Stands in for the real music service, which can't be had: a small working replacement that the
 * program talks to over HTTP on 127.0.0.1, in the protocol its client code defines (unnamed.Server,
 * HttpRequest, SyncRequest, StoreRequest, SongDownload, CoverLoader, XorFileInputStream). It
 * serves the catalogue in stubs/service/catalogue and keeps each device's library and log.
 */
package musicservice;

import static musicservice.Catalogue.el;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import musicservice.Catalogue.Rec;

/**
 * Sync (/api/mobileapi/syncService), store (/storeService), downloads (/downloadMedia) and covers
 * (/covers/album/ID/W_H.png). A device is known by the cookie its first sync gets. The account
 * check is the real one: a device that has not joined gets REGISTER_TO_APPLICATION_FIRST, a
 * joined one FAILED_SERVICE_SUBSCRIPTION; only makePaid, called by a test in its own process,
 * makes an account paid (SUCCESS).
 */
public final class MusicService {
    static final String SUCCESS = "SUCCESS";
    private static final int COVER_SIZE = 48;

    private final Catalogue cat;
    private final File stateDir;
    /**
     * Accounts live only in this map, so every device, key, library and paid flag is lost when the
     * process ends, unlike a real service that keeps its accounts; only the logs are also written
     * to the state folder.
     */
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService pool;
    private long clock;
    private String minVersion, upgradeUrl;

    /** A service on the catalogue in catalogueDir; stateDir (or null) gets each device's log. */
    public MusicService(File catalogueDir, File stateDir) throws IOException {
        cat = new Catalogue(catalogueDir);
        this.stateDir = stateDir;
        if (stateDir != null && !stateDir.isDirectory() && !stateDir.mkdirs()) {
            throw new IOException("Cannot make " + stateDir);
        }
    }

    /** The catalogue shipped with the service, from the project's folder. */
    public static File defaultCatalogue() { return new File("stubs/service/catalogue"); }

    /** Starts serving on 127.0.0.1 at port (0: any free port); returns the port bound. */
    public synchronized int start(int port) throws IOException {
        // It listens only on the loopback address, so only programs on the same machine can reach
        // it, unlike a public service reached over the network.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "music service");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }


    /** The devices the service has seen, oldest first. */
    public synchronized List<String> getDeviceIds() {
        return new ArrayList<String>(accounts.keySet());
    }

    private Account known(String deviceId) {
        Account a = accounts.get(deviceId);
        if (a == null) { throw new IllegalArgumentException("Unknown device " + deviceId); }
        return a;
    }

    /** The device's subscription is paid: its syncs succeed. Never stored. */
    public synchronized void makePaid(String deviceId) { known(deviceId).paid = true; }

    /** The status the device's next sync gets. */
    public synchronized String getStatus(String deviceId) { return status(known(deviceId)); }

    public synchronized String getEncryptionKey(String deviceId) { return known(deviceId).key; }

    /** The media ids in the device's library. */
    public synchronized List<String> getLibrary(String deviceId) {
        List<String> ids = new ArrayList<String>();
        for (String id : known(deviceId).media.keySet()) {
            if (known(deviceId).owns(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** The device's log: syncs, store calls, purchases, plays, deletes, memory flags, downloads. */
    public synchronized List<String> getLog(String deviceId) {
        return new ArrayList<String>(known(deviceId).log);
    }

    /** A paid device must accept the terms again: SUCCESS_DISPLAY_TERMS until it joins. */
    public synchronized void requireTerms(String deviceId) { known(deviceId).termsDue = true; }

    /** While the device roams its syncs get FAILED_DUE_ROAMING. */
    public synchronized void setRoaming(String deviceId, boolean roaming) {
        known(deviceId).roaming = roaming;
    }

    /** Gives the device a new encryption key, as when its SIM card changes; returns it. */
    public synchronized String changeEncryptionKey(String deviceId) {
        Account a = known(deviceId);
        a.key = newKey();
        return a.key;
    }

    /** Withdraws a song for copyright: out of the store, and deleted from the libraries. */
    public synchronized void withdraw(String songId) {
        cat.songs.get(songId).withdrawn = true;
        for (Account a : accounts.values()) {
            if (a.owns(songId)) {
                a.copyright.add(songId);
            }
        }
    }

    /** Clients older than minVersion are sent to url to upgrade (null: none are). */
    public synchronized void setUpgrade(String minVersion, String url) {
        this.minVersion = minVersion;
        this.upgradeUrl = url;
    }


    private static String status(Account a) {
        return a.roaming ? "FAILED_DUE_ROAMING"
                : a.paid ? a.termsDue ? "SUCCESS_DISPLAY_TERMS" : SUCCESS
                : a.joined ? "FAILED_SERVICE_SUBSCRIPTION" : "REGISTER_TO_APPLICATION_FIRST";
    }

    private synchronized long tick() {
        return clock = Math.max(System.currentTimeMillis(), clock + 1);
    }

    private String newKey() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        char[] k = new char[8];
        for (int i = 0; i < k.length; i++) { k[i] = chars.charAt(random.nextInt(chars.length())); }
        return new String(k);
    }

    /** The device a request comes from, by its cookie; a sync makes one for a new device. */
    private Account account(HttpExchange ex, boolean create) {
        String id = null;
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        for (String c : cookies == null ? new String[0] : cookies.split(";")) {
            id = c.trim().startsWith("device=") ? c.trim().substring(7) : id;
        }
        Account a = id == null ? null : accounts.get(id);
        if (a == null && create) {
            if (id == null || !id.matches("[A-Za-z0-9_-]{1,40}")) {
                id = "d" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            }
            accounts.put(id, a = new Account(id, newKey()));
            long stamp = tick();
            for (String[] item : cat.library) { a.add(cat, item[0], item[1], stamp); }
            a.log(stateDir, "new device");
        }
        return a;
    }


    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        byte[] out;
        String[] cookie = new String[1];
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (path.equals("/api/mobileapi/syncService")) {
                out = sync(ex, body, cookie);
            } else if (path.equals("/api/mobileapi/storeService")) {
                out = store(ex, body);
            } else if (path.equals("/api/mobileapi/downloadMedia")) {
                out = download(ex);
            } else if (path.matches("/covers/album/[^/]+/\\d{1,4}_\\d{1,4}\\.png")) {
                String[] p = path.split("[/_.]");
                if (!cat.albums.containsKey(p[3])) {
                    throw new Refused(404, "No such album " + p[3]);
                }
                out = cat.cover(p[3], Integer.parseInt(p[4]), Integer.parseInt(p[5]));
            } else {
                throw new Refused(404, "No such service: " + path);
            }
            // HttpRequest inflates every GET answer but a media file's.
            if ("GET".equals(ex.getRequestMethod()) && !path.endsWith("/downloadMedia")) {
                ByteArrayOutputStream z = new ByteArrayOutputStream();
                DeflaterOutputStream d = new DeflaterOutputStream(z);
                d.write(out);
                d.close();
                out = z.toByteArray();
            }
        } catch (Refused r) {
            code = r.code;
            out = r.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = ("Service error: " + e).getBytes(StandardCharsets.UTF_8);
        }
        if (cookie[0] != null) {
            ex.getResponseHeaders().add("Set-Cookie", "device=" + cookie[0] + "; Path=/");
        }
        ex.getResponseHeaders().add("Content-Type", code == 200 ? "application/octet-stream"
                : "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** An answer with an HTTP error status. */
    private static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }


    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /** The text of the first element tag in xml; "" if there is none. */
    private static String text(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? unescape(m.group(1)) : "";
    }

    /** The attributes of each element tag in xml. */
    private static List<Map<String, String>> elements(String xml, String tag) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        Matcher m = Pattern.compile("<" + tag + "(\\s[^>]*)?>").matcher(xml);
        while (m.find()) {
            Map<String, String> attrs = new HashMap<String, String>();
            Matcher a = Pattern.compile("([\\w:]+)\\s*=\\s*\"([^\"]*)\"").matcher(
                    m.group(1) == null ? "" : m.group(1));
            while (a.find()) {
                attrs.put(a.group(1), unescape(a.group(2)));
            }
            out.add(attrs);
        }
        return out;
    }

    private static Map<String, String> element(String xml, String tag) {
        List<Map<String, String>> all = elements(xml, tag);
        return all.isEmpty() ? new HashMap<String, String>() : all.get(0);
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** A field as Server reads it: its length in digits ASCII digits, then its bytes. */
    private static void field(ByteArrayOutputStream out, int digits, byte[] b) {
        byte[] len = String.format("%0" + digits + "d", b.length).getBytes(StandardCharsets.US_ASCII);
        out.write(len, 0, len.length);
        out.write(b, 0, b.length);
    }


    private synchronized byte[] sync(HttpExchange ex, String xml, String[] cookie)
            throws IOException, Refused {
        if (!xml.contains("<request")) {
            throw new Refused(400, "A sync request is an XML <request>");
        }
        Account a = account(ex, true);
        Map<String, String> login = element(xml, "login");
        if ("1".equals(login.get("isRegisterAccepted"))) {
            a.joined = true;
            a.termsDue = false;
        }
        String status = status(a);
        String millis = element(xml, "request").get("milliseconds");
        long since = millis == null ? -1 : Long.parseLong(millis.trim());
        boolean ok = status.equals(SUCCESS);
        if (ok) { applyLogs(a, xml); }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        x.append(el("response", false, "milliseconds", "" + tick(), "encryptionKey",
                ok ? a.key : null, "isEncrypted", ok ? "1" : null));
        x.append("<status>").append(status).append("</status>");
        if (upgradeUrl != null && older(login.get("version"), minVersion)) {
            x.append("<upgradeURL>").append(Catalogue.esc(upgradeUrl)).append("</upgradeURL>");
        }
        lines(x, "ConditionMsgText", cat.terms);
        if (!a.joined) { lines(x, "JoinMsgText", cat.join); }
        if (ok) {
            x.append("<clientDataResponse>OK</clientDataResponse>");
            library(x, a, since);
        }
        x.append("</response>");
        a.log(stateDir, "sync " + status + (ok ? since < 0 ? " full" : " since " + since : ""));
        cookie[0] = a.id;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        field(out, 3, status.getBytes(StandardCharsets.US_ASCII));
        field(out, 8, x.toString().getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    private static boolean older(String version, String min) {
        String[] v = (version == null ? "" : version).split("\\.");
        String[] m = (min == null ? "" : min).split("\\.");
        for (int i = 0; version != null && min != null && i < Math.max(v.length, m.length); i++) {
            int d = number(i < v.length ? v[i] : "0", 0) - number(i < m.length ? m[i] : "0", 0);
            if (d != 0) { return d < 0; }
        }
        return false;
    }

    private static void lines(StringBuilder x, String tag, List<String> lines) {
        x.append('<').append(tag).append('>');
        for (String l : lines) { x.append("<line>").append(Catalogue.esc(l)).append("</line>"); }
        x.append("</").append(tag).append('>');
    }

    /** The deletes, memory flags, plays and purchases a request carries, into the account. */
    private void applyLogs(Account a, String xml) {
        for (Map<String, String> d : elements(text(xml, "deletes"), "usermedia")) {
            if (a.owns(d.get("id"))) {
                a.media.get(d.get("id")).deleted = true;
                a.media.get(d.get("id")).changed = tick();
            }
            a.copyright.remove(d.get("id"));
            a.log(stateDir, "delete " + d.get("id"));
        }
        for (Map<String, String> s : elements(text(xml, "syncMedia"), "usermedia")) {
            if (a.owns(s.get("id"))) {
                a.media.get(s.get("id")).synced = "1".equals(s.get("sync"));
            }
            a.log(stateDir, "syncMedia " + s.get("id") + " " + s.get("sync"));
        }
        for (Map<String, String> p : elements(text(xml, "plays"), "usermedia")) {
            a.log(stateDir, "play " + p.get("id") + " " + p.get("count"));
        }
        for (String kind : new String[] { "media", "album", "playlist" }) {
            for (Map<String, String> p : elements(text(xml, "purchase"), kind)) {
                boolean added = a.add(cat, kind, p.get("id"), tick());
                a.log(stateDir, "buy " + kind + " " + p.get("id") + (added ? "" : " (nothing new)"));
            }
        }
    }

    /**
     * The library part of a sync answer: all of it for a full sync (no milliseconds in the
     * request), else what changed after that time, with the genres, artists and albums the media
     * name.
     */
    private void library(StringBuilder x, Account a, long since) {
        boolean full = since < 0;
        List<Rec> sent = new ArrayList<Rec>();
        Set<String> albums = new LinkedHashSet<String>();
        Set<String> genres = new LinkedHashSet<String>();
        Set<String> artists = new LinkedHashSet<String>();
        for (Map.Entry<String, Account.Entry> e : a.media.entrySet()) {
            Rec s = cat.songs.get(e.getKey());
            if (full ? !e.getValue().deleted : e.getValue().changed > since) {
                sent.add(s);
                if (s.album != null) {
                    albums.add(s.album);
                    artists.add(cat.albums.get(s.album).artist);
                }
                if (!e.getValue().deleted) {
                    genres.add(s.genre);
                    artists.add(s.artist);
                }
            }
        }
        StringBuilder b = new StringBuilder();
        for (String g : genres) {
            b.append(el("genre", false, "id", g, "name", cat.genres.get(g).name));
            Set<String> by = new LinkedHashSet<String>();
            for (String id : a.media.keySet()) {
                if (a.owns(id) && cat.songs.get(id).genre.equals(g)) {
                    by.add(cat.songs.get(id).artist);
                }
            }
            for (String artist : by) { b.append(el("artist", true, "id", artist)); }
            b.append("</genre>");
        }
        section(x, "genres", b);
        for (String artist : artists) {
            b.append(el("artist", true, "id", artist, "name", cat.artists.get(artist).name));
        }
        section(x, "artists", b);
        for (String id : albums) {
            Rec album = cat.albums.get(id);
            StringBuilder songs = new StringBuilder();
            boolean any = false;
            for (Rec s : album.songs) {
                Account.Entry e = a.media.get(s.id);
                if (e != null && (!e.deleted || !full && e.changed > since)) {
                    any |= !e.deleted;
                    songs.append(el("userMedia", true, "id", s.id, "deleted", e.deleted ? "1" : null));
                }
            }
            b.append(el("album", !any, "id", id, "name", album.name, "artistID", album.artist,
                    "deleted", any ? null : "1")).append(any ? songs + "</album>" : "");
        }
        section(x, "albums", b);
        for (Map.Entry<String, Account.Entry> e : a.playlists.entrySet()) {
            Rec p = cat.playlists.get(e.getKey());
            boolean gone = e.getValue().deleted;
            if (full ? !gone : e.getValue().changed > since) {
                b.append(el("userPlaylist", gone, "id", p.id, "name", p.name, "deleted",
                        gone ? "1" : null));
                for (Rec s : gone ? new ArrayList<Rec>() : p.songs) {
                    b.append(a.owns(s.id) ? el("userMedia", true, "id", s.id) : "");
                }
                b.append(gone ? "" : "</userPlaylist>");
            }
        }
        section(x, "playlists", b);
        for (Rec s : sent) {
            Account.Entry e = a.media.get(s.id);
            b.append(e.deleted ? el("userMedia", true, "id", s.id, "mediaType", s.type, "deleted", "1")
                    : el("userMedia", true, "id", s.id, "mediaType", s.type, "name", s.name,
                            "artistID", s.artist, "genreID", s.genre, "albumID", s.album, "length",
                            "" + s.seconds, "isSynced", e.synced ? "1" : "0"));
        }
        section(x, "medias", b);
        for (String id : a.copyright) { b.append(el("userMedia", true, "id", id)); }
        section(x, "copyrightDeletion", b);
    }

    /** Appends the section with b's content (if any) and empties b. */
    private static void section(StringBuilder x, String tag, StringBuilder b) {
        if (b.length() > 0) {
            x.append('<').append(tag).append('>').append(b).append("</").append(tag).append('>');
        }
        b.setLength(0);
    }


    private byte[] store(HttpExchange ex, String xml) throws IOException, Refused {
        String method = text(xml, "name").trim();
        Map<String, String> paging = element(xml, "paging");
        Map<String, String> cover = element(xml, "cover");
        int page = Math.max(1, number("" + paging.get("pageNumber"), 1));
        int size = Math.max(1, Math.min(100, number("" + paging.get("pageSize"), 20)));
        int w = number("" + cover.get("width"), COVER_SIZE);
        int h = number("" + cover.get("height"), COVER_SIZE);
        String p = text(xml, "parameters");
        List<Catalogue.Item> items;
        synchronized (this) {
            items = cat.store(method, text(p, "artistID"), text(p, "albumID"), text(p, "genreID"),
                    text(p, "playlistID"), p.contains("<searchText>") ? text(p, "searchText") : null);
            Account a = account(ex, false);
            if (a != null) { a.log(stateDir, "store " + method + " page " + page); }
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        x.append("<response><status>OK</status>");
        if (items == null) {
            x.append("<error>Unknown method ").append(Catalogue.esc(method)).append("</error>");
            items = new ArrayList<Catalogue.Item>();
        }
        List<Catalogue.Item> shown = items.subList(Math.min(items.size(), (page - 1) * size),
                Math.min(items.size(), page * size));
        x.append("<items>");
        for (Catalogue.Item i : shown) { x.append(i.xml); }
        x.append("</items><totalItemsInSearch>").append(items.size())
                .append("</totalItemsInSearch></response>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        field(out, 3, "OK".getBytes(StandardCharsets.US_ASCII));
        field(out, 8, x.toString().getBytes(StandardCharsets.UTF_8));
        // The covers of the page follow: each id (one type letter, then the item's id) and PNG.
        Set<String> done = new LinkedHashSet<String>();
        for (Catalogue.Item i : shown) {
            if (i.coverAlbum != null && done.add(i.coverId)) {
                field(out, 3, i.coverId.getBytes(StandardCharsets.UTF_8));
                field(out, 8, cat.cover(i.coverAlbum, w, h));
            }
        }
        out.write("000".getBytes(StandardCharsets.US_ASCII), 0, 3);
        return out.toByteArray();
    }


    private byte[] download(HttpExchange ex) throws IOException, Refused {
        Map<String, String> q = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String id = "" + q.get("userMediaId");
        String key;
        synchronized (this) {
            Account a = account(ex, false);
            if (a == null || !status(a).equals(SUCCESS)) {
                throw new Refused(403, "No paid account for this device");
            }
            if (!a.owns(id) || cat.songs.get(id).withdrawn) {
                throw new Refused(404, "Not in this device's library: " + id);
            }
            key = a.key;
            a.log(stateDir, "download " + id + " from " + q.get("downloaded"));
        }
        Rec s = cat.songs.get(id);
        byte[] data = Files.readAllBytes(s.file.toPath());
        // A video is played from the file as it is stored, so it goes as it is.
        data = s.type.equals("VIDEO") ? data : Catalogue.encrypt(data, key);
        int offset = q.containsKey("downloaded") ? number(q.get("downloaded"), -1) : 0;
        if (offset < 0 || offset > data.length) {
            throw new Refused(416, "Bad offset " + q.get("downloaded"));
        }
        return Arrays.copyOfRange(data, offset, data.length);
    }

    /** Runs the service: arguments port (8089 if none), state folder, catalogue folder. */
    public static void main(String[] args) throws Exception {
        File state = args.length > 1 ? new File(args[1]) : null;
        File catalogue = args.length > 2 ? new File(args[2]) : defaultCatalogue();
        MusicService service = new MusicService(catalogue, state);
        int port = service.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        Runtime.getRuntime().addShutdownHook(new Thread(service::stop));
        System.out.println("Music service on http://127.0.0.1:" + port + " (catalogue "
                + catalogue + (state == null ? "" : ", state " + state) + ")");
        new CountDownLatch(1).await(); // serves until the process is ended
    }
}
