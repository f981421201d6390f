/*
 * Stand-in for the host's M3G renderer (JSR-184), which MicroEmulator lacks. It keeps the values
 * set on it where callers read them back, but rendering draws nothing, so a 3D transition ends on
 * the destination form.
 */
package javax.microedition.m3g;


/** Per-vertex values (positions, texture coordinates). */
public class VertexArray {
    private final short[] values;
    private final int components;

    public VertexArray(int numVertices, int numComponents, int componentSize) {
        if (numVertices < 1 || numComponents < 2 || numComponents > 4
                || componentSize < 1 || componentSize > 2) {
            throw new IllegalArgumentException();
        }
        values = new short[numVertices * numComponents];
        components = numComponents;
    }

    public void set(int firstVertex, int numVertices, short[] values) {
        // Works for any component size here; M3G throws IllegalStateException unless the size is
        // 2.
        System.arraycopy(values, 0, this.values, firstVertex * components, numVertices * components);
    }
}
