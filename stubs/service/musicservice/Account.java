/*
 * Stands in for the real music service, which can't be had (see MusicService): one device's
 * account, its library and its log.
 */
package musicservice;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A device the service has seen, kept in memory (its log also in the state folder, if any).
 * Paid, roaming and terms due are set only by a test's own call.
 */
final class Account {
    /** A media or playlist of the library: when it last changed, whether it is gone. */
    static final class Entry {
        long changed;
        boolean deleted, synced = true;
    }

    final String id;
    String key;
    boolean joined, paid, roaming, termsDue;
    final Map<String, Entry> media = new LinkedHashMap<String, Entry>();
    final Map<String, Entry> playlists = new LinkedHashMap<String, Entry>();
    final Set<String> copyright = new LinkedHashSet<String>();
    final List<String> log = new ArrayList<String>();

    Account(String id, String key) {
        this.id = id;
        this.key = key;
    }

    /** Adds a media, or an album or playlist with its songs; false if nothing was new. */
    boolean add(Catalogue cat, String kind, String itemId, long stamp) {
        Map<String, Catalogue.Rec> from = kind.equals("media") ? cat.songs
                : kind.equals("album") ? cat.albums : kind.equals("playlist") ? cat.playlists : null;
        Catalogue.Rec r = from == null ? null : from.get(itemId);
        if (r == null || kind.equals("media")) {
            return r != null && !r.withdrawn && put(media, itemId, stamp);
        }
        boolean added = kind.equals("playlist") && put(playlists, itemId, stamp);
        for (Catalogue.Rec s : r.songs) { added |= add(cat, "media", s.id, stamp); }
        return added;
    }

    private static boolean put(Map<String, Entry> map, String itemId, long stamp) {
        if (map.containsKey(itemId) && !map.get(itemId).deleted) {
            return false;
        }
        Entry e = new Entry();
        e.changed = stamp;
        map.put(itemId, e);
        return true;
    }

    boolean owns(String mediaId) {
        return media.containsKey(mediaId) && !media.get(mediaId).deleted;
    }

    /** Adds a line to the log (and to its file in the state folder, if any). */
    void log(File dir, String line) {
        log.add(line);
        try {
            if (dir != null) {
                Files.write(new File(dir, id + ".log").toPath(), (line + "\n").getBytes(
                        StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        } catch (IOException e) {
            System.err.println("music service: cannot write the log of " + id + ": " + e);
        }
    }
}
