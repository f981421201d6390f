/*
 * Stand-in for the host's M3G renderer (JSR-184), which MicroEmulator lacks. It keeps the values
 * set on it where callers read them back, but rendering draws nothing, so a 3D transition ends on
 * the destination form.
 */
package javax.microedition.m3g;


/** Geometry (vertices and triangle strips) drawn with an appearance. */
public class Mesh extends Node {
    private final VertexBuffer vertices;
    private final TriangleStripArray triangles;
    private final Appearance appearance;

    public Mesh(VertexBuffer vertices, TriangleStripArray triangles, Appearance appearance) {
        if (vertices == null || triangles == null) {
            throw new NullPointerException();
        }
        this.vertices = vertices;
        this.triangles = triangles;
        this.appearance = appearance;
    }
}
