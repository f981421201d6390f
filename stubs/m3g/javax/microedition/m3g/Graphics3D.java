/*
 * Stand-in for the host's M3G renderer (JSR-184), which MicroEmulator lacks. It keeps the values
 * set on it where callers read them back, but rendering draws nothing, so a 3D transition ends on
 * the destination form.
 */
package javax.microedition.m3g;


import java.util.Hashtable;

/**
 * The 3D rendering context: bound to a 2D target, renders a world into it. Here binding checks
 * the target and render draws nothing.
 */
public class Graphics3D {
    public static final int ANTIALIAS = 2;

    private static Graphics3D instance;
    private static Hashtable properties;
    private Object target;
    private Camera camera;
    private Transform cameraTransform;

    public static synchronized Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /** Implementation limits; maxTextureDimension is the common minimum, 256. */
    public static synchronized Hashtable getProperties() {
        if (properties == null) {
            properties = new Hashtable();
            properties.put("supportAntialiasing", Boolean.FALSE);
            properties.put("maxTextureDimension", new Integer(256));
        }
        return properties;
    }

    /** Binds an lcdui Graphics (or Image2D) as the render target. */
    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        // Any non-null object binds here; M3G throws IllegalArgumentException for a target that is
        // neither a Graphics nor an Image2D.
        if (target == null) {
            throw new NullPointerException();
        }
        if (this.target != null) {
            throw new IllegalStateException("target already bound");
        }
        this.target = target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        this.cameraTransform = transform;
    }

    /** Removes all lights; this stand-in keeps none, as no caller adds any. */
    public void resetLights() {
    }

    /** Renders world into the bound target: checked, then nothing is drawn. */
    public void render(World world) {
        if (world == null) {
            throw new NullPointerException();
        }
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
    }
}
