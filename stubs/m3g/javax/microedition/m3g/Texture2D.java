/*
 * Stand-in for the host's M3G renderer (JSR-184), which MicroEmulator lacks. It keeps the values
 * set on it where callers read them back, but rendering draws nothing, so a 3D transition ends on
 * the destination form.
 */
package javax.microedition.m3g;


/** An image applied to a mesh. */
public class Texture2D {
    public static final int FILTER_NEAREST = 209;
    public static final int WRAP_CLAMP = 240;
    public static final int FUNC_REPLACE = 228;

    private final Image2D image;
    private int levelFilter, imageFilter, wrapS, wrapT, blending;

    public Texture2D(Image2D image) {
        if (image == null) {
            throw new NullPointerException();
        }
        // Any image size is taken here; M3G throws for sides that are not powers of two.
        this.image = image;
    }

    public void setFiltering(int levelFilter, int imageFilter) {
        this.levelFilter = levelFilter;
        this.imageFilter = imageFilter;
    }

    public void setWrapping(int wrapS, int wrapT) {
        this.wrapS = wrapS;
        this.wrapT = wrapT;
    }

    public void setBlending(int func) {
        blending = func;
    }
}
