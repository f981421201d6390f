package unnamed;

import java.util.Vector;

/**
 * A store list (promotions and the like) that one request to the music service fills in. It is
 * busy until the response has been read or the request has failed.
 */
public final class MediaResult extends ResultList {
    /**
     * Volatile because the network side clears it while the event thread polls isBusy().
     */
    private volatile boolean busy = true;
    /**
     * Stays -1 until the service reports a total through a null item.
     */
    private int total = -1;

    /**
     * Asks the service for the first page of method (with the given filters); category is the
     * form an item of the result opens.
     */
    public MediaResult(String method, String artistId, String albumId, String genreId,
            String playlistId, String search, int category) {
        super(new Vector());
        // Offline no request is sent and nothing would ever end the wait.
        if (Server.getInstance().isOffline()) {
            // Offline results are empty and already complete.
            busy = false;
            return;
        }
        Server.getInstance().search(1, method, artistId, albumId, genreId, playlistId, search,
                category, this);
    }

    public boolean isBusy() {
        return busy;
    }

    /** Marks the result complete: the response has been read or the request failed. */
    void setDone() {
        busy = false;
    }

    /** A null item at index reports the total count; any other item is put at index. */
    public void setItem(int index, Object item) {
        // A null item carries no data: its index is the total count.
        if (item == null) {
            total = index;
            return;
        }
        super.setItem(index, item);
    }

    public void insertAt(int index, Object item) {
        insert(item, index);
    }

    /** Tells the listeners that the item at index has changed (its cover, for example). */
    public void notifyChanged(int what, int index) {
        // The what argument is not used; the notice is always type 0 for index.
        changed(0, index);
    }

    /** Runs a change notice handed over to the event thread: type and the Integer index. */
    public void dispatch(int type, Object index) {
        // The index arrives boxed because DeferredCall carries it as an Object; it must be the
        // Integer post created.
        fireChanged(type, ((Integer) index).intValue());
    }

    protected void post(int type, int index) {
        // Unlike MediaQuery, every change is queued on its own and keeps its type and index.
        Device.getInstance().callSerially(new DeferredCall(this, type, new Integer(index)));
    }
}
