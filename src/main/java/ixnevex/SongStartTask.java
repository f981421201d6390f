package ixnevex;

import components.Application;

/**
 * Asynchronous task that loads a song.
 */
final class SongStartTask implements Runnable {
    private final PlaybackManager player;

    /**
     * Constructs an instance of {@link SongStartTask}.
     * @param player  the {@link PlaybackManager} to which this task belongs to.
     */
    SongStartTask(PlaybackManager player) {
        this.player = player;
    }

    /**
     * Plays a song in this task's working thread.
     */
    public final void run() {
        // Waits, polling every 20 ms, until the manager reports paused, then loads the current
        // track from position 0.
        while (!PlaybackManager.isScreenShown(this.player)) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        try {
            PlaybackManager.loadTrack(this.player, PlaybackManager.getCurrentTrack(this.player), 0);
        } catch (Exception e) {
            e.printStackTrace();
            // Load failures are reported to the application, not just printed.
            Application.handleException(e, "failed to start song: " + e.getClass().getName());
        }
    }
}
