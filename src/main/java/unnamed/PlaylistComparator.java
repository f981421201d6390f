package unnamed;

/**
 * Orders playlists by name, ignoring case; a list without a name comes first.
 */
final class PlaylistComparator implements Sorter {
    public int compare(Object a, Object b) {
        String x = ((ixnevex.d) a).getName();
        String y = ((ixnevex.d) b).getName();
        if (x == null || y == null) {
            // When either name is null, a null name sorts before a non-null one and two nulls are
            // equal.
            return (x == null ? 0 : 1) - (y == null ? 0 : 1);
        }
        // Names are lowered with toLowerCase, so "abc" and "ABC" compare as equal.
        return x.toLowerCase().compareTo(y.toLowerCase());
    }
}
