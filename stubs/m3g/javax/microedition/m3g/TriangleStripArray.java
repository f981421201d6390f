/*
 * Stand-in for the host's M3G renderer (JSR-184), which MicroEmulator lacks. It keeps the values
 * set on it where callers read them back, but rendering draws nothing, so a 3D transition ends on
 * the destination form.
 */
package javax.microedition.m3g;


/** Triangle strips given by vertex indices and strip lengths. */
public class TriangleStripArray {
    private final int[] indices;
    private final int[] stripLengths;

    public TriangleStripArray(int[] indices, int[] stripLengths) {
        int total = 0;
        for (int i = 0; i < stripLengths.length; i++) {
            if (stripLengths[i] < 3) {
                throw new IllegalArgumentException();
            }
            total += stripLengths[i];
        }
        if (indices.length < total) {
            throw new IllegalArgumentException();
        }
        // Index values go unchecked here; M3G throws for one outside 0 to 65535.
        this.indices = indices;
        this.stripLengths = stripLengths;
    }
}
