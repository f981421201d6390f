package unnamed;

import ixnevex.bq;

/**
 * The orders songs are listed in: by title (TRACK), by artist (ARTIST), by genre (GENRE), or by
 * album (DEFAULT, the order a group's songs are added in). Ties fall back to the next field and
 * finally the title; text compares ignoring case and missing text comes last. Items that are not
 * songs compare by their shown name.
 */
public final class SongOrder implements Sorter {
    public static final SongOrder TRACK = new SongOrder(0);
    public static final SongOrder ARTIST = new SongOrder(1);
    public static final SongOrder GENRE = new SongOrder(2);
    public static final SongOrder DEFAULT = new SongOrder(3);

    private final int kind;

    private SongOrder(int kind) {
        this.kind = kind;
    }

    /**
     * When either item is not a bq, both compare by toString(), and a null item counts as missing
     * text.
     */
    public int compare(Object a, Object b) {
        if (!(a instanceof bq) || !(b instanceof bq)) {
            return compareText(a == null ? null : a.toString(), b == null ? null : b.toString());
        }
        bq x = (bq) a, y = (bq) b;
        int c = 0;
        // TRACK (0) matches no case, so c stays 0 and only the titles decide.
        switch (kind) {
            // Compares getComposer first, then the artist, then the title.
            case 2:
                c = compareText(x.getComposer(), y.getComposer());
                if (c != 0) return c;
                // falls through to the artist
            case 1:
                c = compareText(x.getArtist(), y.getArtist());
                break;
            case 3:
                c = compareText(x.getAlbum(), y.getAlbum());
                break;
        }
        // Every order ends on the title, so two songs compare equal only when each compared field
        // matches.
        return c != 0 ? c : compareText(x.getTitle(), y.getTitle());
    }

    /** Compares ignoring case; null and "" come after any text. */
    static int compareText(String a, String b) {
        boolean noA = a == null || a.length() == 0, noB = b == null || b.length() == 0;
        if (noA || noB) return noA == noB ? 0 : (noA ? 1 : -1);
        return a.toLowerCase().compareTo(b.toLowerCase());
    }
}
