package ixnevex;


/**
 * Asynchronous task that registers listeners.
 */
final class ListenerRegistrationTask implements Runnable {
    private final PlaybackManager bmPlayer;

    /**
     * Constructs an {@link ListenerRegistrationTask} that registers the specified {@link PlaybackManager}.
     * @param bmPlayer  the {@link PlaybackManager} to be registered.
     */
    ListenerRegistrationTask(PlaybackManager bmPlayer) {
        this.bmPlayer = bmPlayer;
    }

    /**
     * Registers the position timer with the screen.
     */
    public final void run() {
        // The same position timer object is registered both as a listener and as a progress
        // listener.
        PlaybackManager.getScreen(this.bmPlayer).registerAnimated(PlaybackManager.getDownloadScreen(this.bmPlayer));
        PlaybackManager.getScreen(this.bmPlayer).setOverlay(PlaybackManager.getDownloadScreen(this.bmPlayer));
    }
}
