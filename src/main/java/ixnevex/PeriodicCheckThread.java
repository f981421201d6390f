package ixnevex;

import components.MainScreen;
import unnamed.HttpRequest;
import unnamed.Server;

/**
 * Low priority background thread that shuts the server down once it has nothing left to do.
 */
final class PeriodicCheckThread extends Thread {
    /**
     * @param menuListener  the <code>SyncStatusListener</code>. 
     */
    PeriodicCheckThread(SyncStatusListener menuListener) {
        
    }

    /**
     * Invoked by the thread scheduler and runs until the server is stopped.
     */
    public final void run() {
        // Runs at minimum priority so the checks never compete with playback or the UI.
        setPriority(MIN_PRIORITY);
        while (!Server.getInstance().isInitialized()) {
            try {
                // The wait is 1.5 seconds plus the background timeout. An interrupt only cuts the
                // current wait short and does not end the loop.
                sleep(1500 + Main.getBackgroundTimeout());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Shut the server down when it is idle and no request is pending.
            if (!Server.getInstance().isDownloading() && HttpRequest.getPendingCount() == 0 && !Server.getInstance().isBusy()) {
                // Shutting down stops the server, which also ends this loop.
                if (MainScreen.isBackgroundDownloadExpired()) {
                    Server.getInstance().startBackgroundDownload();
                }
            }
        }
    }
}
