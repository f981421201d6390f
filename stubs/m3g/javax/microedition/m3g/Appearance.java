/*
 * Stand-in for the host's M3G renderer (JSR-184), which MicroEmulator lacks. It keeps the values
 * set on it where callers read them back, but rendering draws nothing, so a 3D transition ends on
 * the destination form.
 */
package javax.microedition.m3g;


/** Texture, compositing and polygon settings of a mesh. */
public class Appearance {
    private final Texture2D[] textures = new Texture2D[2];
    private CompositingMode compositing;
    private PolygonMode polygon;

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    public void setCompositingMode(CompositingMode mode) {
        compositing = mode;
    }

    public void setPolygonMode(PolygonMode mode) {
        polygon = mode;
    }
}
