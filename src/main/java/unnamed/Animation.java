package unnamed;

/**
 * An animation registered with a form or the display: it is asked to advance once per frame on
 * the event thread.
 */
public interface Animation {
    /**
     * Advances the animation one frame.
     * @return true when the screen must be repainted
     */
    boolean animate();
}
