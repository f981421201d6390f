package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import components.Application;

/**
 * Decrypts downloaded songs to temp files in the background, on devices that play large files
 * from a decrypted copy (the "memlimit" property is set): a later play of the song then starts
 * from that copy at once. Songs come from the server's queue as their downloads complete.
 */
final class DecryptThread extends Thread {
    private static final int MAX_TEMP_FILES = 100;

    DecryptThread(String name) {
        super(name);
        // Lowest priority, so the other threads get the processor first.
        setPriority(MIN_PRIORITY);
    }

    public void run() {
        Object lock = Server.getWaitLock();
        // Read once. With memlimit unset, songs are still taken off the queue but are dropped.
        boolean enabled = Application.getProperty("memlimit") != null;
        while (true) {
            ixnevex.bq song;
            Server server;
            synchronized (lock) {
                server = Server.peekInstance();
                Vector queue = server == null ? null : Server.getPendingCallbacks(server);
                if (queue == null || queue.isEmpty()) {
                    try {
                        // Waits at most a second, so a server made later is found without a
                        // notify.
                        lock.wait(1000);
                    } catch (InterruptedException e) {
                        // go on
                    }
                    continue;
                }
                song = (ixnevex.bq) queue.elementAt(0);
                // The song is removed under the lock, even if it is skipped below.
                queue.removeElementAt(0);
            }
            Hashtable files = Server.getPendingFiles(server);
            // Skips songs already decrypted, songs with loaded metadata and songs not fully
            // downloaded. From 100 temp files on, nothing more is decrypted.
            if (!enabled || files.containsKey(song) || Server.storagePath == null
                    || Server.getTempCounter(server) >= MAX_TEMP_FILES
                    || song.isMetadataLoaded() || !server.isDownloaded(song)) {
                continue;
            }
            try {
                // Each copy gets the next number from the server's counter, so file names don't
                // repeat.
                String output = Server.storagePath + "ccdfjkd" + Server.nextTempCounter(server);
                Server.cacheInBackground(song, output, true);
                files.put(song, output);
            } catch (Throwable t) {
                // A failed song is left out of files, and the loop goes on with the next one.
                t.printStackTrace();
            }
        }
    }
}
