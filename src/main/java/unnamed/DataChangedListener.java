package unnamed;

/**
 * Told when data changes: a list model's items (type 0 changed, 1 added, 2 removed, index -1 for
 * the whole list), a slider's value (type 0 lower, 1 higher, the new level as index), or a
 * download's progress (type and value as the download defines them).
 */
public interface DataChangedListener {
    /**
     * Both arguments take the meaning of the source that sends them, as listed above.
     */
    void dataChanged(int type, int index);
}
