/*
 * Stand-in for the host's M3G renderer (JSR-184), which MicroEmulator lacks. It keeps the values
 * set on it where callers read them back, but rendering draws nothing, so a 3D transition ends on
 * the destination form.
 */
package javax.microedition.m3g;


/** Blending and depth settings. */
public class CompositingMode {
    public static final int ALPHA = 64;

    private int blending = 68; // REPLACE
    private boolean alphaWrite = true, depthTest = true;

    public void setBlending(int mode) {
        // Any mode is kept here; M3G throws IllegalArgumentException for one that is not a
        // blending constant.
        blending = mode;
    }

    public void setAlphaWriteEnable(boolean enable) {
        alphaWrite = enable;
    }

    public void setDepthTestEnable(boolean enable) {
        depthTest = enable;
    }
}
