/*
 * Wraps a ListModel and exposes only the items whose text starts with a given prefix, ignoring
 * case. filterByPrefix builds a Vector of source indexes; until it is first called, every source
 * item passes through unchanged. Item access, selection and removal translate filtered positions
 * to source indexes. Data change events from the source are translated back before they are
 * forwarded to this model's own listeners.
 */
package components;

import java.util.Vector;

import unnamed.ListModel;
import unnamed.SelectionListener;
import unnamed.DataChangedListener;

public final class FilteredListModel implements ListModel, DataChangedListener {
    private ListModel source;
    /**
     * Source indexes of the items that pass the filter, in source order; null means no filter is
     * set.
     */
    private Vector filteredIndices;
    private Vector listeners;

    public FilteredListModel(ListModel source) {
        listeners = new Vector();
        this.source = source;
        source.addDataChangedListener(this);
    }
    
    /**
     * Converts a filtered position to a source index, and a position past the filtered list gives
     * -1. For example, with filteredIndices [2, 5], index 1 gives 5 and index 2 gives -1.
     */
    private int toSourceIndex(int index) {
        int sourceIndex = index;
        if (filteredIndices == null) return sourceIndex;
        if (filteredIndices.size() > index) {
            sourceIndex = ((Integer)filteredIndices.elementAt(index)).intValue();
        } else {
            sourceIndex = -1;
        }
        return sourceIndex;
    }
    
    /**
     * Reverse lookup by linear search; a source index that the filter hides gives -1.
     */
    private int toFilteredIndex(int index) {
        if (filteredIndices == null) return index;
        return filteredIndices.indexOf(new Integer(index));
    }
    
    public final ListModel getSource() {
    	return source;
    }
    
    /**
     * Rebuilds the filter from scratch on each call. Null items never match, and an empty prefix
     * keeps every non-null item. Listeners are then notified with index -1, which dataChanged
     * forwards unchanged.
     */
    public final void filterByPrefix(String name) {
        filteredIndices = new Vector();
        name = name.toUpperCase();
        for (int index = 0, size = source.getSize(); index < size; ++index) {
            Object item = source.getItemAt(index);
            if (item != null) {
                if (item.toString().toUpperCase().startsWith(name))
                    filteredIndices.addElement(new Integer(index));
            }
        }
        dataChanged(2, -1);
    }
    
    public final Object getItemAt(int index) {
        return source.getItemAt(toSourceIndex(index));
    }

    public final int getSize() {
        return filteredIndices == null ? source.getSize() :
            filteredIndices.size();
    }

    /**
     * A source selection hidden by the filter maps to -1 and is reported as 0.
     */
    public final int getSelectedIndex() {
        return Math.max(0, toFilteredIndex(source.getSelectedIndex()));
    }

    public final void setSelectedIndex(int index) {
        source.setSelectedIndex(toSourceIndex(index));
    }

    public final void addDataChangedListener(DataChangedListener l) {
        listeners.addElement(l);
    }

    public final void removeDataChangedListener(DataChangedListener l) {
        listeners.removeElement(l);
    }
    
    public final void addSelectionListener(SelectionListener l) {
        source.addSelectionListener(l);
    }

    public final void removeSelectionListener(SelectionListener l) {
        source.removeSelectionListener(l);
    }
    
    /**
     * While a filter is set, the new item is not in filteredIndices and stays hidden until
     * filterByPrefix runs again.
     */
    public final void addItem(Object item) {
        source.addItem(item);
    }
    
    public final void removeItem(int index) {
        source.removeItem(toSourceIndex(index));
    }

    /**
     * Called by the source and by filterByPrefix. A negative index is passed on as it is, and an
     * event for a source index that the filter hides is dropped.
     */
    public final void dataChanged(int event, int index) {
        if (index >= 0) {
            index = toFilteredIndex(index);
            if (index < 0) return;
        }
        for (int i = 0; i < listeners.size(); ++i)
            ((DataChangedListener)listeners.elementAt(i)).dataChanged(event,
                index);
    }
}
