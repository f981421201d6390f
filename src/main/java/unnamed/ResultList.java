package unnamed;

import java.util.Vector;

/**
 * A list model whose items the music service fills in: store pages and search results. Item
 * changes reach the data listeners on the event thread.
 */
public abstract class ResultList implements ListModel {
    protected final Vector items;
    /**
     * The selection starts at 0, even for an empty list.
     */
    private int selectedIndex;
    private final EventDispatcher listeners = new EventDispatcher();

    protected ResultList(Vector items) {
        this.items = items;
    }

    public Object getItemAt(int index) {
        synchronized (items) {
            // An index out of range gives null instead of throwing.
            return index >= 0 && index < items.size() ? items.elementAt(index) : null;
        }
    }

    public int getSize() {
        return items.size();
    }

    public final Object getItem(int index) {
        return getItemAt(index);
    }

    public final int size() {
        return items.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        int old = selectedIndex;
        selectedIndex = index;
        if (old != index) {
            // Selection listeners are told only when the index really changes.
            listeners.fireSelectionChanged(old, index);
        }
    }

    public void addDataChangedListener(DataChangedListener l) {
        listeners.addListener(l);
    }

    public void removeDataChangedListener(DataChangedListener l) {
        listeners.removeListener(l);
    }

    public void addSelectionListener(SelectionListener l) {
        listeners.addListener(l);
    }

    public void removeSelectionListener(SelectionListener l) {
        listeners.removeListener(l);
    }

    public void addItem(Object item) {
        int index;
        synchronized (items) {
            items.addElement(item);
            index = items.size() - 1;
        }
        // Change types: 0 changed, 1 added, 2 removed.
        changed(1, index);
    }

    public void removeItem(int index) {
        synchronized (items) {
            if (index < 0 || index >= items.size()) {
                return;
            }
            items.removeElementAt(index);
        }
        // The selection is pulled back onto the last item once the list shrinks below it, but it
        // never goes below 0.
        if (selectedIndex >= items.size() && selectedIndex > 0) {
            selectedIndex = items.size() - 1;
        }
        changed(2, index);
    }

    /** Puts item at index, growing the list with nulls when index is past its end. */
    public void setItem(int index, Object item) {
        boolean added;
        synchronized (items) {
            added = index >= items.size();
            if (added) {
                // The slots between the old end and index are filled with nulls. For example,
                // setting index 5 on 3 items makes 6 slots with slots 3 and 4 null.
                items.setSize(index + 1);
            }
            items.setElementAt(item, index);
        }
        changed(added ? 1 : 0, index);
    }

    /** Inserts item at index (0 puts it first). */
    protected final void insert(Object item, int index) {
        synchronized (items) {
            // The index is clamped to 0..size, while the change notice below still reports the
            // index as passed in.
            items.insertElementAt(item, Math.min(Math.max(index, 0), items.size()));
        }
        changed(1, index);
    }

    /** Tells the data listeners now, on the calling thread. */
    protected final void fireChanged(int type, int index) {
        listeners.fireDataChanged(index, type);
    }

    /** Tells the data listeners on the event thread; from another thread this is handed over. */
    protected final void changed(int type, int index) {
        // This is done so that listeners always hear of a change on the event thread.
        if (Device.getInstance().isEventThread()) {
            fireChanged(type, index);
        } else {
            post(type, index);
        }
    }

    /** Hands a change made off the event thread to it. */
    protected abstract void post(int type, int index);
}
