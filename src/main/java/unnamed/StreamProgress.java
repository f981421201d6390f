package unnamed;

/**
 * Follows the download of the song being streamed: once its first bytes are there, the player's
 * decrypting stream is opened on them. A failed download ends the stream, so the player stops.
 */
final class StreamProgress implements DataChangedListener {
    private final Server server;
    private final XorFileInputStream player;
    private int total = -1;
    private boolean opened;

    StreamProgress(Server server, XorFileInputStream player) {
        this.server = server;
        this.player = player;
    }

    public void dataChanged(int type, int value) {
        StreamBuffer stream = Server.getCurrentStream(server);
        // Type 4 carries the total length. If it has not arrived when the player opens, open gets
        // Integer.MAX_VALUE as the length.
        if (type == 4) {
            total = value;
        } else if ((type == 0 || type == 1) && !opened && stream != null
                && stream.available() > 0) {
            // Set before open, so the player is opened at most once, even when open fails.
            opened = true;
            try {
                player.open(stream, total > 0 ? total : Integer.MAX_VALUE, stream.getKey());
            } catch (java.io.IOException e) {
                stream.end(false);
            }
        } else if (type == 2 && stream != null) {
            // Type 2 ends the stream as incomplete.
            stream.end(false);
        }
    }
}
