package unnamed;

/**
 * Told when the selected index of a list or its model changes. A MediaPanel also takes one as an
 * action listener; it is then told (index, index) when the selected item is activated.
 */
public interface SelectionListener {
    /**
     * When this call reports an activation, both indexes are the same.
     */
    void selectionChanged(int oldIndex, int newIndex);
}
