package unnamed;

/**
 * Runs in the background while a song is streamed: when its download ends without the whole
 * file, the player's decrypting stream is closed, so the player ends instead of waiting for
 * bytes that will not come.
 */
final class StreamCleanup implements Runnable {
    private final Server server;
    private final XorFileInputStream player;

    StreamCleanup(Server server, XorFileInputStream player) {
        this.server = server;
        this.player = player;
    }

    public void run() {
        // No stream in progress: nothing to watch.
        StreamBuffer stream = Server.getCurrentStream(server);
        if (stream == null) {
            return;
        }
        // Waits on the stream's own monitor, which write, end and close notify.
        synchronized (stream) {
            while (!stream.isEnded()) {
                try {
                    stream.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        // After a complete download the player is left to read to the end.
        if (!stream.isComplete()) {
            Util.close(player);
        }
    }
}
