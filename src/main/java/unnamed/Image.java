package unnamed;

import java.io.IOException;

/**
 * An image of the toolkit over an lcdui Image: loading and decoding, mutable buffers with a
 * drawing surface, ARGB pixels, scaling and rotation.
 */
public class Image {
    private javax.microedition.lcdui.Image image;

    protected Image(javax.microedition.lcdui.Image image) {
        this.image = image;
    }

    /** Loads an image resource of the application jar, for example "/thumb.png". */
    public static Image createImage(String path) throws IOException {
        return new Image(javax.microedition.lcdui.Image.createImage(path));
    }

    /**
     * A mutable image filled with the colour (0xAARRGGBB); its surface is
     * {@link #getGraphics()}. Mutable images are opaque, so the alpha byte is ignored.
     */
    public static Image createImage(int width, int height, int fillColor) {
        return new Image(createMutable(width, height, fillColor));
    }

    /**
     * lcdui setColor takes 0xRRGGBB, so the alpha byte is masked off before filling.
     */
    static javax.microedition.lcdui.Image createMutable(int width, int height, int fillColor) {
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(width, height);
        javax.microedition.lcdui.Graphics g = img.getGraphics();
        g.setColor(fillColor & 0xFFFFFF);
        g.fillRect(0, 0, width, height);
        return img;
    }

    /** An image of the ARGB pixels, row by row, with their alpha. */
    public static Image createRGBImage(int[] argb, int width, int height) {
        return new Image(javax.microedition.lcdui.Image.createRGBImage(argb, width, height, true));
    }

    /** Decodes PNG (or other phone-supported) data. */
    public static Image decode(byte[] data, int offset, int length) {
        return new Image(javax.microedition.lcdui.Image.createImage(data, offset, length));
    }

    /** The lcdui image underneath. */
    public final javax.microedition.lcdui.Image getImage() {
        return image;
    }

    /** The drawing surface of a mutable image (made by createImage(width, height, color)). */
    public final Graphics getGraphics() {
        return new Graphics(image.getGraphics());
    }

    public final int getWidth() {
        return image.getWidth();
    }

    public final int getHeight() {
        return image.getHeight();
    }

    /** The ARGB pixels, row by row. */
    public final int[] getRGB() {
        int w = image.getWidth();
        int h = image.getHeight();
        // One int per pixel with scanlength w, so row y starts at index y * w.
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        return rgb;
    }

    /** A copy scaled to width by height (nearest pixel). */
    public Image scale(int width, int height) {
        return new Image(scalePixels(width, height, false));
    }

    /** A copy scaled to the height, keeping the aspect ratio. */
    public final Image scaledHeight(int height) {
        int width = Math.max(1, getWidth() * height / Math.max(1, getHeight()));
        return scale(width, height);
    }

    /** Scales this image in place; the height comes first. */
    public final void resize(int height, int width) {
        image = scalePixels(width, height, false);
    }

    /**
     * Nearest pixel sampling: with h = 10 and height = 4, source rows 0, 2, 5 and 7 are used.
     */
    javax.microedition.lcdui.Image scalePixels(int width, int height, boolean mutable) {
        int w = getWidth();
        int h = getHeight();
        int[] src = getRGB();
        int[] dst = new int[width * height];
        for (int y = 0; y < height; y++) {
            int sy = y * h / height;
            int row = sy * w;
            for (int x = 0; x < width; x++) {
                dst[y * width + x] = src[row + x * w / width];
            }
        }
        // createRGBImage gives an immutable image that has no drawing surface. A buffer that must
        // be drawn into is built by drawing the pixels onto a blank mutable image, where alpha
        // blends with that image's contents.
        if (mutable) {
            javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(width, height);
            img.getGraphics().drawRGB(dst, 0, width, 0, 0, width, height, true);
            return img;
        }
        return javax.microedition.lcdui.Image.createRGBImage(dst, width, height, true);
    }

    /**
     * A copy turned clockwise by the angle in degrees about its centre, the same size as this
     * one; corners turned outside stay transparent.
     */
    public final Image rotate(int degrees) {
        int w = getWidth();
        int h = getHeight();
        int[] src = getRGB();
        int[] dst = new int[w * h];
        // Normalised to 0..359, so -90 becomes 270.
        degrees = ((degrees % 360) + 360) % 360;
        // The exact pixel remap is used only when the turn keeps the width and height: square
        // images, or 180 degrees. Any other angle samples through the fixed point path.
        if (degrees % 90 == 0 && (w == h || degrees == 180)) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int sx;
                    int sy;
                    switch (degrees) {
                        case 90: sx = y; sy = h - 1 - x; break;
                        case 180: sx = w - 1 - x; sy = h - 1 - y; break;
                        case 270: sx = w - 1 - y; sy = x; break;
                        default: sx = x; sy = y; break;
                    }
                    dst[y * w + x] = src[sy * w + sx];
                }
            }
        } else {
            double rad = Math.toRadians(degrees);
            // fixed point 16.16 for the inverse rotation
            int cos = (int) (Math.cos(rad) * 65536);
            int sin = (int) (Math.sin(rad) * 65536);
            // The centre is w / 2 in 16.16, and each pixel is taken at its centre (+ 32768, half a
            // pixel).
            int cx = w << 15;
            int cy = h << 15;
            for (int y = 0; y < h; y++) {
                int dy = (y << 16) + 32768 - cy;
                for (int x = 0; x < w; x++) {
                    int dx = (x << 16) + 32768 - cx;
                    // Long products are needed because, for w = 100, dx reaches 50 << 16, and
                    // times 65536 that is about 2^37, past int.
                    long sx = ((long) dx * cos + (long) dy * sin >> 16) + cx;
                    long sy = ((long) dy * cos - (long) dx * sin >> 16) + cy;
                    int ix = (int) (sx >> 16);
                    int iy = (int) (sy >> 16);
                    // sx and sy are checked before the shift because a small negative value would
                    // shift to -1. Pixels that fall outside keep 0, fully transparent.
                    if (sx >= 0 && sy >= 0 && ix < w && iy < h) {
                        dst[y * w + x] = src[iy * w + ix];
                    }
                }
            }
        }
        return new Image(javax.microedition.lcdui.Image.createRGBImage(dst, w, h, true));
    }
}
