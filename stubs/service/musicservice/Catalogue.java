/*
 * Stands in for the real music service, which can't be had (see MusicService): the catalogue it
 * serves, read from the plain files beside it (stubs/service/catalogue).
 */
package musicservice;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/** Genres, artists, albums, media (audio, ringtones, video) and playlists, with their files. */
final class Catalogue {
    /** A genre, artist, album, media or playlist; albums and playlists hold their songs. */
    static final class Rec {
        String id, name, type, album, artist, genre;
        File file;
        boolean promoted;
        volatile boolean withdrawn;
        int seconds;
        final List<Rec> songs = new ArrayList<Rec>();
    }

    /** One entry of a store list: its XML element, its cover id and the album of that cover. */
    static final class Item {
        final String xml, coverId, coverAlbum;

        Item(String xml, String coverId, String coverAlbum) {
            this.xml = xml;
            this.coverId = coverId;
            this.coverAlbum = coverAlbum;
        }
    }

    final Map<String, Rec> genres = new LinkedHashMap<String, Rec>();
    final Map<String, Rec> artists = new LinkedHashMap<String, Rec>();
    final Map<String, Rec> albums = new LinkedHashMap<String, Rec>();
    final Map<String, Rec> songs = new LinkedHashMap<String, Rec>();
    final Map<String, Rec> playlists = new LinkedHashMap<String, Rec>();
    /** What a new account starts with: kind (media, album, playlist) and id. */
    final List<String[]> library = new ArrayList<String[]>();
    final List<String> terms, join;
    private final File dir;
    private final Map<String, byte[]> covers = new HashMap<String, byte[]>();

    Catalogue(File dir) throws IOException {
        this.dir = dir;
        for (String[] r : rows("genres.txt", 2)) {
            rec(genres, r);
        }
        for (String[] r : rows("artists.txt", 2)) {
            rec(artists, r);
        }
        for (String[] r : rows("albums.txt", 5)) {
            Rec a = rec(albums, r);
            a.artist = known(artists, r[2]);
            a.genre = known(genres, r[3]);
            a.promoted = "1".equals(r[4]);
        }
        for (String[] r : rows("songs.txt", 8)) {
            Rec s = rec(songs, r);
            s.type = r[2];
            s.album = r[3].length() == 0 ? null : known(albums, r[3]);
            s.artist = known(artists, r[4]);
            s.genre = known(genres, r[5]);
            s.file = new File(dir, r[6]);
            s.promoted = "1".equals(r[7]);
            s.seconds = r.length > 8 ? Integer.parseInt(r[8]) : wavSeconds(s.file);
            if (s.album != null) { albums.get(s.album).songs.add(s); }
        }
        for (String[] r : rows("playlists.txt", 4)) {
            Rec p = rec(playlists, r);
            p.promoted = "1".equals(r[2]);
            for (String id : r[3].trim().split("\\s+")) {
                p.songs.add(songs.get(known(songs, id)));
            }
        }
        for (String[] r : rows("library.txt", 1)) {
            library.add(r[0].split("\\s+"));
        }
        terms = lines("terms.txt");
        join = lines("join.txt");
    }

    private static Rec rec(Map<String, Rec> map, String[] row) {
        Rec r = new Rec();
        r.id = row[0];
        r.name = row[1];
        map.put(r.id, r);
        return r;
    }

    private static String known(Map<String, Rec> map, String id) throws IOException {
        if (!map.containsKey(id)) {
            throw new IOException("The catalogue names an unknown id: " + id);
        }
        return id;
    }

    private List<String> lines(String name) throws IOException {
        List<String> out = new ArrayList<String>();
        for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                out.add(line.trim());
            }
        }
        return out;
    }

    private List<String[]> rows(String name, int fields) throws IOException {
        List<String[]> out = new ArrayList<String[]>();
        for (String line : lines(name)) {
            String[] r = line.split("\\|", -1);
            if (r.length < fields) { throw new IOException(name + ": too few fields in " + line); }
            out.add(r);
        }
        return out;
    }

    private static int wavSeconds(File f) throws IOException {
        try {
            AudioFileFormat ff = AudioSystem.getAudioFileFormat(f);
            return (int) Math.ceil(ff.getFrameLength() / ff.getFormat().getFrameRate());
        } catch (Exception e) {
            throw new IOException("Not a readable WAV file: " + f, e);
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /** An element's start tag (empty: ending "/>") with the attributes whose value is not null. */
    static String el(String tag, boolean empty, String... attrs) {
        StringBuilder b = new StringBuilder("<").append(tag);
        for (int i = 0; i < attrs.length; i += 2) {
            if (attrs[i + 1] != null) {
                b.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
            }
        }
        return b.append(empty ? "/>" : ">").toString();
    }

    private static boolean matches(String name, String text) {
        return text == null || name.toLowerCase(Locale.ROOT).contains(
                text.trim().toLowerCase(Locale.ROOT));
    }

    private static boolean in(String genre, Rec r) {
        return genre == null || genre.length() == 0 || genre.equals(r.genre);
    }

    private boolean sold(Rec list, String genre) {
        for (Rec s : list.songs) {
            if (!s.withdrawn && in(genre, s)) {
                return true;
            }
        }
        return false;
    }

    private Item song(Rec s) {
        return new Item(el("media", true, "id", s.id, "name", s.name, "albumName",
                s.album == null ? null : albums.get(s.album).name, "artistName",
                artists.get(s.artist).name, "length", "" + s.seconds, "genreName",
                genres.get(s.genre).name, "mediaType", s.type), "m" + s.id, s.album);
    }

    /**
     * The whole list a store method gives (the caller takes the page), or null for an unknown
     * method. Withdrawn songs are not sold.
     */
    List<Item> store(String method, String artistId, String albumId, String genreId,
            String playlistId, String text) {
        List<Item> out = new ArrayList<Item>();
        if (method.equals("listGenres") || method.equals("getArtistsByGenre")
                || method.equals("searchArtistName")) {
            Set<Rec> found = new LinkedHashSet<Rec>();
            for (Rec s : songs.values()) {
                Rec artist = artists.get(s.artist);
                if (s.withdrawn) { continue; } else if (method.equals("listGenres")) {
                    found.add(genres.get(s.genre));
                } else if (method.equals("getArtistsByGenre") ? s.genre.equals(genreId)
                        : matches(artist.name, text)) {
                    found.add(artist);
                }
            }
            for (Rec r : found) {
                out.add(new Item(el(method.equals("listGenres") ? "genre" : "artist", true, "id",
                        r.id, "name", r.name), null, null));
            }
        } else if (method.equals("getAlbumsByArtist") || method.equals("searchAlbumByName")
                || method.equals("getAlbumPromotions")) {
            for (Rec a : albums.values()) {
                if ((method.equals("getAlbumsByArtist") ? a.artist.equals(artistId)
                        : method.equals("searchAlbumByName") ? matches(a.name, text)
                        : a.promoted && in(genreId, a)) && sold(a, null)) {
                    out.add(new Item(el("album", true, "id", a.id, "name", a.name, "artistName",
                            artists.get(a.artist).name), "a" + a.id, a.id));
                }
            }
        } else if (method.equals("getPlaylistPromotions")) {
            for (Rec p : playlists.values()) {
                if (p.promoted && sold(p, genreId)) {
                    out.add(new Item(el("playlist", true, "id", p.id, "name", p.name), "p" + p.id,
                            p.songs.get(0).album));
                }
            }
        } else if (method.equals("getAlbumMedias") || method.equals("getPlaylistMedias")
                || method.equals("searchMediaByName") || method.equals("getMediaPromotions")) {
            Rec list = method.equals("getAlbumMedias") ? albums.get(albumId)
                    : method.equals("getPlaylistMedias") ? playlists.get(playlistId) : null;
            Collection<Rec> from = list != null ? list.songs
                    : method.endsWith("Medias") ? new ArrayList<Rec>() : songs.values();
            for (Rec s : from) {
                if (!s.withdrawn && (method.equals("searchMediaByName") ? matches(s.name, text)
                        : !method.equals("getMediaPromotions") || s.promoted && in(genreId, s))) {
                    out.add(song(s));
                }
            }
        } else {
            return null;
        }
        return out;
    }

    /** The album's cover as a PNG of w by h pixels, scaled from the catalogue's image. */
    synchronized byte[] cover(String albumId, int w, int h) throws IOException {
        w = Math.max(1, Math.min(w, 640));
        h = Math.max(1, Math.min(h, 640));
        String key = albumId + "/" + w + "_" + h;
        if (!covers.containsKey(key)) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(ImageIO.read(new File(dir, "covers/" + albumId + ".png")), 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            covers.put(key, out.toByteArray());
        }
        return covers.get(key);
    }

    /**
     * A media file as the phone stores it, in the format the client's XorFileInputStream reads:
     * a byte giving the padding at the end, then the data padded to whole byte pairs, each pair
     * XORed with the key's first two bytes and with the pair sent before it (the first pair with
     * the key's third and fourth bytes). The reader drops padding only from a last, short block
     * of 8192 bytes, so an odd length one short of a multiple of 8192 would read back with one
     * zero byte more; the catalogue's files have even lengths.
     */
    static byte[] encrypt(byte[] plain, String key) {
        byte[] k = key.getBytes(StandardCharsets.ISO_8859_1);
        byte[] out = new byte[1 + plain.length + plain.length % 2];
        out[0] = (byte) (plain.length % 2);
        byte prev0 = k[2];
        byte prev1 = k[3];
        for (int i = 0; i < plain.length; i += 2) {
            prev0 = out[1 + i] = (byte) (plain[i] ^ k[0] ^ prev0);
            prev1 = out[2 + i] = (byte) ((i + 1 < plain.length ? plain[i + 1] : 0) ^ k[1] ^ prev1);
        }
        return out;
    }
}
