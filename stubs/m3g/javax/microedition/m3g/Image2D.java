/*
 * Stand-in for the host's M3G renderer (JSR-184), which MicroEmulator lacks. It keeps the values
 * set on it where callers read them back, but rendering draws nothing, so a 3D transition ends on
 * the destination form.
 */
package javax.microedition.m3g;

/** A texture or background image: format and size. */
public class Image2D {
    public static final int RGB = 99;
    public static final int RGBA = 100;

    private final int format, width, height;

    /** Takes the size of an lcdui image. */
    public Image2D(int format, Object image) {
        // A null image gives IllegalArgumentException here; M3G throws NullPointerException.
        if (!(image instanceof javax.microedition.lcdui.Image)) {
            throw new IllegalArgumentException();
        }
        javax.microedition.lcdui.Image img = (javax.microedition.lcdui.Image) image;
        this.format = format;
        this.width = img.getWidth();
        this.height = img.getHeight();
    }

    /** From raw pixel bytes, (format == RGBA ? 4 : 3) per pixel. */
    public Image2D(int format, int width, int height, byte[] image) {
        if (width <= 0 || height <= 0 || image.length < width * height * (format == RGBA ? 4 : 3)) {
            throw new IllegalArgumentException();
        }
        this.format = format;
        this.width = width;
        this.height = height;
    }
}
