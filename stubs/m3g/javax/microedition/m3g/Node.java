/*
 * Stand-in for the host's M3G renderer (JSR-184), which MicroEmulator lacks. It keeps the values
 * set on it where callers read them back, but rendering draws nothing, so a 3D transition ends on
 * the destination form.
 */
package javax.microedition.m3g;


/** A scene node: position, orientation, alpha and the animation tracks that drive them. */
public abstract class Node {
    float tx, ty, tz;
    /** orientation as angle (degrees) about the axis (ax, ay, az) */
    float angle, ax, ay, az;
    float alpha = 1f;
    private java.util.Vector tracks;

    public void setTranslation(float x, float y, float z) {
        tx = x;
        ty = y;
        tz = z;
    }

    public void translate(float x, float y, float z) {
        tx += x;
        ty += y;
        tz += z;
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        this.angle = angle;
        this.ax = ax;
        this.ay = ay;
        this.az = az;
    }

    public void addAnimationTrack(AnimationTrack track) {
        if (tracks == null) {
            tracks = new java.util.Vector();
        }
        // A null track is kept here and fails only in animate; M3G throws NullPointerException
        // when it is added.
        tracks.addElement(track);
    }

    /** Applies each track's value at time to this node; returns the validity (always 0 here). */
    public int animate(int time) {
        for (int i = 0; tracks != null && i < tracks.size(); i++) {
            AnimationTrack t = (AnimationTrack) tracks.elementAt(i);
            float[] v = t.sequence.sample(time);
            switch (t.property) {
                case AnimationTrack.TRANSLATION:
                    setTranslation(v[0], v[1], v[2]);
                    break;
                case AnimationTrack.ALPHA:
                    alpha = v[0];
                    break;
                case AnimationTrack.ORIENTATION:
                    // quaternion (x, y, z, w) to angle and axis
                    float w = Math.max(-1f, Math.min(1f, v[3]));
                    setOrientation((float) Math.toDegrees(2 * Math.acos(w)), v[0], v[1], v[2]);
                    break;
            }
        }
        return 0;
    }
}
