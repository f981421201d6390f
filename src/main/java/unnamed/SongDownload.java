package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Downloads one media file from the download service, resuming at the bytes already held. The
 * bytes (still encrypted) go to the temp file, which becomes the song's local file when complete,
 * or to the stream of the song being played progressively. The tracker's listeners are told
 * dataChanged(type, value): 4 the total size, 0 the bytes held so far, 1 done, 2 failed. Raising
 * the cancel flag stops the download (the partial file is kept for a later resume); the loading
 * flag is cleared when it ends. A silent (background) download asks nothing and gives way as soon
 * as a download for the user starts.
 */
final class SongDownload extends HttpRequest {
    private final Server server;
    private final boolean silent;
    private final ixnevex.bq song;
    private final boolean[] cancelFlag;
    private final boolean[] loadingFlag;
    private final EventDispatcher tracker;
    private final FileConnection file;
    private final int offset;

    SongDownload(Server server, String url, String[] paramNames, String[] paramValues,
            boolean silent, ixnevex.bq song, boolean[] cancelFlag, boolean[] loadingFlag,
            EventDispatcher tracker, FileConnection file, int offset, DataChangedListener listener,
            String localDir, String tempFile) {
        super(url, paramNames, paramValues, false);
        this.server = server;
        this.silent = silent;
        this.song = song;
        this.cancelFlag = cancelFlag;
        this.loadingFlag = loadingFlag;
        this.tracker = tracker;
        this.file = file;
        this.offset = offset;
        setReady();
    }


    /** Media files are sent as they are stored: already encrypted, not compressed. */
    protected boolean isCompressed() {
        return false;
    }

    protected boolean askRetry(IOException e) {
        return !silent && super.askRetry(e);
    }

    protected boolean askRetryForStatus(int status) {
        return !silent && super.askRetryForStatus(status);
    }

    public void readBody(DataInputStream dis) throws IOException {
        awaitReady();
        if (getContentLength() >= 0) {
            // The total counts the bytes already held. Resuming at 1000 with 4000 bytes sent
            // reports 5000. It is sent only when the length is known.
            tracker.fireDataChanged(offset + getContentLength(), 4);
        }
        StreamBuffer stream = file == null ? Server.getCurrentStream(server) : null;
        OutputStream out = null;
        int held = offset;
        boolean stopped = false;
        try {
            if (file != null) {
                // Writing starts at the offset, so a resume appends and keeps the bytes already
                // held.
                out = new BufferedOutput(file.openOutputStream(offset));
            }
            byte[] buf = new byte[Server.DOWNLOAD_BUFSIZE];
            for (int n = dis.read(buf); n >= 0; n = dis.read(buf)) {
                // This is checked after a read and before the write, so the chunk just read is
                // dropped and held counts only bytes written.
                if (cancelFlag != null && cancelFlag[0]) {
                    // The cancel is taken: the flag goes down again once the download stopped.
                    cancelFlag[0] = false;
                    stopped = true;
                    break;
                }
                // A background download gives way as soon as one for the user holds the slot.
                if (silent && Server.readBusy(server)) {
                    stopped = true;
                    break;
                }
                if (out != null) {
                    out.write(buf, 0, n);
                } else {
                    stream.write(buf, 0, n);
                }
                held += n;
                tracker.fireDataChanged(held, 0);
            }
            // It is closed here only on a full download, so the file is flushed before the rename.
            // Clearing out keeps the finally from closing it twice.
            if (!stopped && out != null) {
                out.close();
                out = null;
            }
        } finally {
            Util.close(out);
        }
        // A stopped download sends no done event and is not marked failed, so a later resume can
        // pick it up.
        if (stopped) {
            if (stream != null) {
                stream.end(false);
            }
            stop(false);
            return;
        }
        if (file != null) {
            complete();
        } else {
            stream.end(true);
        }
        tracker.fireDataChanged(held, 1);
        stop(false);
    }

    public void onError() {
        awaitReady();
        if (file == null && Server.getCurrentStream(server) != null) {
            Server.getCurrentStream(server).end(false);
        }
        tracker.fireDataChanged(0, 2);
        stop(true);
    }

    // Renames the temp file to the song's local file, replacing a stale copy.
    private void complete() throws IOException {
        String path = server.getLocalPath(song);
        // The rename takes a bare name in the same directory, not a path.
        String name = path.substring(path.lastIndexOf('/') + 1);
        FileConnection old = null;
        try {
            old = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            // The old copy goes first, because the rename fails if the target name already exists.
            if (old.exists()) {
                old.delete();
            }
        } finally {
            Util.close(old);
        }
        file.rename(name);
        Server.getDownloadQueue(server).removeElement(song);
        // A device that plays large files from decrypted copies prepares this one now.
        synchronized (Server.getWaitLock()) {
            // The song is added under the lock, so the waiter sees it when notified.
            Server.getPendingCallbacks(server).addElement(song);
            Server.getWaitLock().notifyAll();
        }
    }

    // Ends the download: frees the download slot and the flags; a failed song is not picked by
    // the background download again.
    private void stop(boolean failed) {
        Util.close(file);
        Server.clearPendingTempPath(server, null);
        if (failed && !Server.getSkippedSongs(server).contains(song)) {
            Server.getSkippedSongs(server).addElement(song);
        }
        if (loadingFlag != null) {
            loadingFlag[0] = false;
        }
        // A cancel raised by the listeners (the player's cancelLoading on done or failed) has no
        // download left to take it: the flag goes down, so what waits for it goes on.
        if (cancelFlag != null) {
            cancelFlag[0] = false;
        }
        // Only a download for the user frees the slot.
        if (!silent) {
            Server.setBusy(server, false);
        }
    }
}
