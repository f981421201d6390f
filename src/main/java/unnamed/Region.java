package unnamed;

/** The area of the screen a Painter is asked to paint. */
public class Region extends Rect {
    /**
     * This is a Rect that serves only as the paint area type.
     */
    public Region(int x, int y, int width, int height) {
        super(x, y, width, height);
    }
}
