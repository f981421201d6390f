package unnamed;

import java.util.Vector;

/**
 * A list model over a vector of items: one page of store results, or a list the program builds
 * itself. Changes made off the event thread are shown together as one whole-list change.
 */
public final class MediaQuery extends ResultList implements Runnable {
    private boolean refreshPending;

    public MediaQuery() {
        super(new Vector());
    }

    public MediaQuery(Vector items) {
        super(items);
    }

    public MediaQuery(Object[] items) {
        super(new Vector(items.length));
        for (int i = 0; i < items.length; i++) {
            this.items.addElement(items[i]);
        }
    }

    /** Inserts item at index; the later items move down by one. */
    public void insertAt(Object item, int index) {
        insert(item, index);
    }

    /**
     * Only one refresh is queued at a time; changes made while one is queued are covered by that
     * same refresh.
     */
    protected void post(int type, int index) {
        synchronized (this) {
            if (refreshPending) {
                return;
            }
            // The flag is set under the lock and the call is queued outside it, so callSerially
            // never runs while this object is locked.
            refreshPending = true;
        }
        Device.getInstance().callSerially(this);
    }

    public void run() {
        synchronized (this) {
            // Cleared before the notice fires, so a change made while listeners run queues a fresh
            // refresh instead of being lost.
            refreshPending = false;
        }
        // Index -1 with type 0 reports the whole list as changed, whatever type and index were
        // posted.
        fireChanged(0, -1);
    }
}
