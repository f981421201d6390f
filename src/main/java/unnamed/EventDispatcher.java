package unnamed;

import java.util.Vector;

/**
 * The listeners of one source and the events sent to them, in the order they were added. Each
 * event goes to every listener that takes it: an ActionEvent to the Callbacks (and, for an item
 * at index, to SelectionListeners as (index, index) and DataChangedListener as (0, index)), a data
 * change to the DataChangedListener, a selection change to the SelectionListeners. Listeners added or
 * removed while an event is sent take effect from the next event.
 */
public final class EventDispatcher {
    private final Vector listeners = new Vector();

    public void addListener(Object listener) {
        // Null and listeners already present (by equals) are ignored, so each listener gets an
        // event once.
        if (listener != null && !listeners.contains(listener)) listeners.addElement(listener);
    }

    public void removeListener(Object listener) {
        listeners.removeElement(listener);
    }

    private Object[] snapshot() {
        // Dispatch runs over this copy, so listeners added or removed during an event take effect
        // from the next one.
        Object[] a = new Object[listeners.size()];
        listeners.copyInto(a);
        return a;
    }

    /** Sends event to the listeners: an ActionEvent as is, anything else as the source of one. */
    public void push(Object event) {
        fireActionEvent(event instanceof ActionEvent ? (ActionEvent) event : new ActionEvent(event));
    }

    /** Tells the Callbacks. */
    public void fireActionEvent(ActionEvent event) {
        fireActionEvent(event, -1);
    }

    /**
     * Tells the Callbacks of an action on the item at index; a SelectionListener is told
     * (index, index) and a DataChangedListener dataChanged(0, index) instead.
     */
    public void fireActionEvent(ActionEvent event, int index) {
        Object[] a = snapshot();
        for (int i = 0; i < a.length; i++) {
            // Each listener gets exactly one call, by the first matching type in this order.
            // Without an index, SelectionListeners and DataChangedListeners receive -1.
            if (a[i] instanceof Callback) ((Callback) a[i]).actionPerformed(event);
            else if (a[i] instanceof SelectionListener)
                ((SelectionListener) a[i]).selectionChanged(index, index);
            else if (a[i] instanceof DataChangedListener) ((DataChangedListener) a[i]).dataChanged(0, index);
        }
    }

    /** Tells the DataChangedListener dataChanged(type, index). */
    public void fireDataChanged(int index, int type) {
        // The arguments arrive as (index, type) and are passed on as dataChanged(type, index).
        Object[] a = snapshot();
        for (int i = 0; i < a.length; i++)
            if (a[i] instanceof DataChangedListener) ((DataChangedListener) a[i]).dataChanged(type, index);
    }

    public void fireSelectionChanged(int oldIndex, int newIndex) {
        Object[] a = snapshot();
        for (int i = 0; i < a.length; i++)
            if (a[i] instanceof SelectionListener)
                ((SelectionListener) a[i]).selectionChanged(oldIndex, newIndex);
    }
}
