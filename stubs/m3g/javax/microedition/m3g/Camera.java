/*
 * Stand-in for the host's M3G renderer (JSR-184), which MicroEmulator lacks. It keeps the values
 * set on it where callers read them back, but rendering draws nothing, so a 3D transition ends on
 * the destination form.
 */
package javax.microedition.m3g;


/** A perspective camera. */
public class Camera extends Node {
    private float fovy, aspect, near, far;

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        if (fovy <= 0 || fovy >= 180 || aspectRatio <= 0 || near <= 0 || far <= 0 || near == far) {
            throw new IllegalArgumentException();
        }
        this.fovy = fovy;
        this.aspect = aspectRatio;
        this.near = near;
        this.far = far;
    }
}
