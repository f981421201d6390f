package ixnevex;

/**
 * Asynchronous task that waits until the first cancel flag is cleared.
 */
final class PlayerWaitTask implements Runnable {
    private final PlaybackManager player;

    /**
     * Constructs an instance of {@link PlayerWaitTask}.
     * @param player  the {@link PlaybackManager} to which this task belongs to.
     */
    PlayerWaitTask(PlaybackManager player) {
        this.player = player;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        // Blocks, polling every 20 ms, until the first cancel flag becomes false.
        while (PlaybackManager.getCancelFlags(this.player)[0]) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
