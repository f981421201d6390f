package unnamed;

/**
 * The data behind a MediaPanel: the items, and which one is selected. A model tells its
 * DataChangedListener listeners when items change (dataChanged(type, index): type 0 changed, 1 added,
 * 2 removed; index -1 means the whole list) and its SelectionListeners when the selected index
 * changes (selectionChanged(oldIndex, newIndex)).
 */
public interface ListModel {
    /** The item at index, or null when index is out of range. */
    Object getItemAt(int index);

    /**
     * Valid indices run from 0 to getSize() - 1; getItemAt gives null outside them.
     */
    int getSize();

    /** The selected index, -1 when nothing is selected. */
    int getSelectedIndex();

    /** Selects index and tells the selection listeners when it changed. */
    void setSelectedIndex(int index);

    /**
     * Data listeners are told of every add or remove; a listener must re-read the size and not
     * rely on cached rows.
     */
    void addDataChangedListener(DataChangedListener l);

    void removeDataChangedListener(DataChangedListener l);

    /**
     * Selection listeners hear only real changes, so a call that keeps the same index tells no
     * one.
     */
    void addSelectionListener(SelectionListener l);

    void removeSelectionListener(SelectionListener l);

    /** Appends item and tells the data listeners (type 1). */
    void addItem(Object item);

    /** Removes the item at index and tells the data listeners (type 2). */
    void removeItem(int index);
}
