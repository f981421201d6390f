package unnamed;

/** Orders items (playlists, albums) by their shown name, ignoring case; null names come last. */
public final class NameOrder implements Sorter {
    public int compare(Object a, Object b) {
        // Both items are compared by toString(), and a null item is passed on as a null name.
        return SongOrder.compareText(a == null ? null : a.toString(),
                b == null ? null : b.toString());
    }
}
