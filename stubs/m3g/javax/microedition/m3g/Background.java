/*
 * Stand-in for the host's M3G renderer (JSR-184), which MicroEmulator lacks. It keeps the values
 * set on it where callers read them back, but rendering draws nothing, so a 3D transition ends on
 * the destination form.
 */
package javax.microedition.m3g;

/** How the frame is cleared: colour, depth, an optional image. */
public class Background {
    private boolean colorClear = true, depthClear = true;
    private int color;
    private Image2D image;

    public void setColorClearEnable(boolean enable) {
        colorClear = enable;
    }

    public void setDepthClearEnable(boolean enable) {
        depthClear = enable;
    }

    public void setColor(int argb) {
        color = argb;
    }

    public void setImage(Image2D image) {
        // Unlike JSR-184, any image format is taken.
        this.image = image;
    }
}
