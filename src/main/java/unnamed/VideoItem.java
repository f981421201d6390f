package unnamed;

import javax.microedition.media.Player;

/**
 * The picture area of a video player on the player screen. It paints the black video area and,
 * while the controls are shown, a strip with the play position, and it keeps the full-screen and
 * active state the player screen asks about. The host's MMAPI (MicroEmulator) has no video
 * decoder and no VideoControl, so no picture is drawn into the area; the sound plays on.
 */
public final class VideoItem extends Component {
    private static final int STRIP_HEIGHT = 4;

    private final Player player;
    private boolean fullscreen;
    private boolean active = true;
    private boolean showControls = true;

    public VideoItem(Player player) {
        this.player = player;
        setFocusable(false);
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /** Full screen (the player screen then paints the whole screen black), or back in the area. */
    public void setFullScreen(boolean on) {
        fullscreen = on;
        repaint();
    }

    /** false while the screen is hidden: the position strip is no longer painted. */
    public void setActive(boolean on) {
        active = on;
        repaint();
    }

    /** Shows or hides the play position strip. */
    public void setShowControls(boolean on) {
        showControls = on;
        repaint();
    }

    public void paint(Graphics g) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        g.setColor(0);
        g.fillRect(x, y, w, h);
        // The area is always painted black first; the strip is drawn only when active, controls
        // are shown, and the player is open.
        if (!active || !showControls || player.getState() == Player.CLOSED) {
            return;
        }
        long duration = player.getDuration();
        // An unknown duration (not above 0) draws no strip.
        if (duration > 0) {
            long time = Math.max(0, player.getMediaTime());
            g.setColor(0x404040);
            g.fillRect(x, y + h - STRIP_HEIGHT, w, STRIP_HEIGHT);
            g.setColor(0xFFFFFF);
            // The width is computed in long and capped at full width, e.g. w 100 with 30 s of 120
            // s played gives 25 px.
            g.fillRect(x, y + h - STRIP_HEIGHT, (int) (w * Math.min(time, duration) / duration),
                    STRIP_HEIGHT);
        }
    }
}
