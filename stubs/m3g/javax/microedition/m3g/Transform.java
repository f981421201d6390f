/*
 * Stand-in for the host's M3G renderer (JSR-184), which MicroEmulator lacks. It keeps the values
 * set on it where callers read them back, but rendering draws nothing, so a 3D transition ends on
 * the destination form.
 */
package javax.microedition.m3g;


/** A 4x4 transformation matrix, identity when made. */
public class Transform {
    final float[] m = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
}
