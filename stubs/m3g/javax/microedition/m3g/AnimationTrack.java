/*
 * Stand-in for the host's M3G renderer (JSR-184), which MicroEmulator lacks. It keeps the values
 * set on it where callers read them back, but rendering draws nothing, so a 3D transition ends on
 * the destination form.
 */
package javax.microedition.m3g;


/** Binds a keyframe sequence to one animatable property of a node. */
public class AnimationTrack {
    public static final int ALPHA = 256;
    public static final int ORIENTATION = 260;
    public static final int TRANSLATION = 275;

    final KeyframeSequence sequence;
    final int property;
    private AnimationController controller;

    public AnimationTrack(KeyframeSequence sequence, int property) {
        if (sequence == null) {
            throw new NullPointerException();
        }
        this.sequence = sequence;
        // Unlike JSR-184, no check refuses an unknown property.
        this.property = property;
    }

    public void setController(AnimationController controller) {
        this.controller = controller;
    }
}
