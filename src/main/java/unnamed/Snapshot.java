package unnamed;

/**
 * One choice of the settings form: the labels offered (localization keys such as "m.Slide") and
 * the index picked, which the settings read back with getSelection when they are saved.
 */
public final class Snapshot {
    private final String[] labels;
    private int selection;

    public Snapshot(String[] labels, int selection) {
        this.labels = labels;
        select(selection);
    }

    /** Picks the choice at index, kept within the labels. */
    public void select(int index) {
        // Keeps the index within the labels: with three labels, 5 becomes 2 and -1 becomes 0. With
        // no labels the index is still 0.
        selection = Math.max(0, Math.min(index, labels.length - 1));
    }

    /** The index picked. */
    public int getSelection() {
        return selection;
    }
}
