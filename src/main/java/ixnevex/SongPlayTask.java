package ixnevex;

/**
 * Asynchronous task that loads and plays a song.
 */
final class SongPlayTask implements Runnable {
    private final PlaybackManager player;
    private final bq     song;

    /**
     * Constructs an instance of {@link SongPlayTask}.
     * @param player  the {@link PlaybackManager} to which this task belongs to.
     * @param song  the {@link bq} to play.
     */
    SongPlayTask(PlaybackManager player, bq song) {
        this.player = player;
        this.song = song;
    }

    public final void run() {
        try {
            // Loads from position 0. Failures are only printed.
            PlaybackManager.loadTrack(this.player, this.song, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
