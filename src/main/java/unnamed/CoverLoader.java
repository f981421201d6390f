/*
 * Downloads one cover image by id with HTTP GET from the address Server.getCoverUrl gives, stores
 * it as a file under Server.storagePath, then tells registered callbacks with an ActionEvent
 * carrying the id. The constructor puts the loader in the server's cover cache under the id, and
 * each path through readBody that ends normally removes that entry before the event is pushed. The
 * body goes to an "_c.tmp" file first and is renamed to "_c.ppp" only after all of it is written.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

final class CoverLoader extends HttpRequest {
    private final Server owner;
    private String key;
    private EventDispatcher handlers;

    public CoverLoader(Server server, String id, String ext) {
        super(new StringBuffer().append(Server.getCoverUrl()).append(id).append(ext).toString(), null, null);
        owner = server;
        handlers = new EventDispatcher();
        key = id;
        Server.getCoverCache(server).put(id, this);
    }

    /**
     * Left empty, so the content length is not read.
     */
    protected final void readContentLength(HttpConnection connection) {
    }

    protected final boolean useTimeouts() {
        return true;
    }

    protected final boolean canRetry() {
        // Raises the calling thread's priority to 8 before the superclass decides.
        Thread.currentThread().setPriority(8);
        return super.canRetry();
    }

    /** callback is told (an ActionEvent with the cover id) once the cover is stored. */
    public final void addCallback(Callback callback) {
        handlers.addListener(callback);
    }

    public final void deliver(Object event) {
        handlers.push(event);
    }

    protected final String getHttpMethod() {
        return HttpConnection.GET;
    }

    protected final boolean askRetryForStatus(int responseCode) {
        // Redirect codes 300 to 399 are never retried; others go to the superclass.
        if (responseCode >= 300 && responseCode < 400) {
            return false;
        }
        return super.askRetryForStatus(responseCode);
    }

    // Stores the body as a cache file, unless a finished or pending copy already exists.
    public final void readBody(DataInputStream input) {
        FileConnection target = null;
        OutputStream output = null;
        boolean created = false;
        try {
            target = (FileConnection) Connector.open(Server.storagePath + key + "_c.ppp", Connector.READ_WRITE);
            // Either file already present still ends in removal from the cache and the event, with
            // nothing downloaded.
            if (target.exists()) {
                Server.getCoverCache(owner).remove(key);
                handlers.push(new ActionEvent(key));
                return;
            }

            // Closed before the same variable opens the temporary file.
            Util.close(target);
            target = (FileConnection) Connector.open(Server.storagePath + key + "_c.tmp", Connector.READ_WRITE);
            if (target.exists()) {
                Server.getCoverCache(owner).remove(key);
                handlers.push(new ActionEvent(key));
                return;
            }

            target.create();
            created = true;

            output = new ChunkWriter(target.openOutputStream());
            byte[] buffer = new byte[10240];

            // Copies in 10 KB blocks until read returns -1.
            for (int n = input.read(buffer); n >= 0; n = input.read(buffer)) {
                output.write(buffer, 0, n);
            }
            Util.close(output);
            output = null;

            // Renamed only after the writer is closed, so the final name appears only for a
            // complete copy.
            target.rename(key + "_c.ppp");
        } catch (Throwable e) {
            // A copy that failed takes its temporary file away, so a later attempt loads it again.
            if (created) {
                Util.close(output);
                output = null;
                try {
                    target.delete();
                } catch (Throwable ignored) {
                }
            }
            // rethrow lets a checked exception leave this method although readBody declares none.
            throw rethrow(e);
        } finally {
            Util.close(output);
            Util.close(target);
        }

        Server.getCoverCache(owner).remove(key);
        handlers.push(new ActionEvent(key));
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
