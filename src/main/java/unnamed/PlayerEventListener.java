package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Closes what a player held (its stream and file connection) once the player is closed or has
 * failed. A file name among them is left alone: a sync removes those temp files.
 */
final class PlayerEventListener implements PlayerListener {
    private final Server server;
    private final Object[] held;

    PlayerEventListener(Server server, Object[] held) {
        this.server = server;
        this.held = held;
    }

    public void playerUpdate(Player player, String event, Object data) {
        // All other events are ignored, and the held objects stay open.
        if (PlayerListener.CLOSED.equals(event) || PlayerListener.ERROR.equals(event)) {
            // Removing the listener first stops a second close after ERROR followed by CLOSED.
            player.removePlayerListener(this);
            // Streams first, then the connection they were opened on.
            for (int i = held.length - 1; i >= 0; i--) {
                Util.close(held[i]);
                // Clearing each slot makes a repeated event close nothing twice.
                held[i] = null;
            }
        }
    }
}
