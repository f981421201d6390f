package unnamed;

/**
 * An off-screen, mutable image to paint into (a page rendered for a transition), with its
 * drawing surface.
 */
public final class ImageBuffer extends Image {

    private ImageBuffer(javax.microedition.lcdui.Image image) {
        super(image);
    }

    /** A width by height buffer filled with the colour (0xAARRGGBB, opaque). */
    public static ImageBuffer create(int width, int height, int fillColor) {
        return new ImageBuffer(createMutable(width, height, fillColor));
    }

    /** A new surface drawing into this buffer. */
    public Canvas getCanvas() {
        // Each call wraps a fresh lcdui surface, so clip and colour set on one do not carry over
        // to another.
        return getGraphics();
    }

    /** A new buffer holding this one scaled to width by height. */
    public ImageBuffer scale(int width, int height) {
        // The result is built mutable so it can still hand out a canvas.
        return new ImageBuffer(scalePixels(width, height, true));
    }
}
