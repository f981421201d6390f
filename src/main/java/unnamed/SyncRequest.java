package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One sync with the music service: sends the sync XML (login, purchases, plays, deletes, sync
 * changes), merges the answer into the stores and then calls the callback once. A failed request
 * reports status 11 (no reception) to it. A changed encryption key that the user accepted wipes
 * the library, and a full sync follows before the callback is called.
 */
final class SyncRequest extends HttpRequest {
    private final Server server;
    private final Callback callback;
    private boolean resync;
    private boolean done;

    SyncRequest(Server server, String url, String[] paramNames, String[] paramValues,
            boolean post, Callback callback) {
        super(url, paramNames, paramValues, post);
        this.server = server;
        this.callback = callback;
        setReady();
    }


    public void writeBody(DataOutputStream dos) throws IOException {
        awaitReady();
        dos.write(server.buildSyncXml().getBytes("UTF-8"));
        dos.flush();
    }

    public void readBody(DataInputStream dis) throws IOException {
        awaitReady();
        resync = !server.parseResponse(dis);
        server.flushStorage();
        server.saveSelf();
        complete();
    }

    protected boolean askRetry(IOException e) {
        // While the program is closing no one is asked; the exit goes on.
        if (Server.readInitialized(server)) {
            return false;
        }
        return super.askRetry(e);
    }

    protected boolean askRetryForStatus(int status) {
        if (Server.readInitialized(server)) {
            return false;
        }
        return super.askRetryForStatus(status);
    }

    public void onError() {
        awaitReady();
        if (!done) {
            Server.setStatusCode(server, 11);
        }
        complete();
    }

    public void onFinished() {
        complete();
    }

    private void complete() {
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
        }
        if (resync) {
            server.sync(callback);
        } else if (callback != null) {
            callback.actionPerformed(new ActionEvent(server));
        }
    }
}
