/*
 * Stand-in for the host's M3G renderer (JSR-184), which MicroEmulator lacks. It keeps the values
 * set on it where callers read them back, but rendering draws nothing, so a 3D transition ends on
 * the destination form.
 */
package javax.microedition.m3g;


/** Keyframes (time, value) sampled at a given time. */
public class KeyframeSequence {
    public static final int LINEAR = 176;
    public static final int SPLINE = 178;

    private final int[] times;
    private final float[][] values;
    private final int interpolation;
    private int duration;

    public KeyframeSequence(int numKeyframes, int numComponents, int interpolation) {
        if (numKeyframes < 1 || numComponents < 1) {
            throw new IllegalArgumentException();
        }
        times = new int[numKeyframes];
        values = new float[numKeyframes][numComponents];
        this.interpolation = interpolation;
    }

    public void setDuration(int duration) {
        if (duration <= 0) {
            throw new IllegalArgumentException();
        }
        this.duration = duration;
    }

    public void setKeyframe(int index, int time, float[] value) {
        if (time < 0) {
            throw new IllegalArgumentException();
        }
        times[index] = time;
        // A value shorter than the keyframe gives IndexOutOfBoundsException here; M3G throws
        // IllegalArgumentException.
        System.arraycopy(value, 0, values[index], 0, values[index].length);
    }

    /** The value at time, interpolated linearly (splines too) and held past the ends. */
    float[] sample(int time) {
        int n = times.length;
        if (time <= times[0]) {
            return values[0];
        }
        for (int i = 1; i < n; i++) {
            if (time < times[i]) {
                float f = (time - times[i - 1]) / (float) (times[i] - times[i - 1]);
                float[] a = values[i - 1], b = values[i], r = new float[a.length];
                for (int c = 0; c < r.length; c++) {
                    r[c] = a[c] + (b[c] - a[c]) * f;
                }
                return r;
            }
        }
        return values[n - 1];
    }
}
