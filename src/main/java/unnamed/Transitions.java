package unnamed;

/**
 * The plain 2D transitions and their factories: none (the target shows at once), slide (both
 * pages move together, the target pushing the source out), drawer (the target slides in over the
 * still source, and going back the source slides away off the target) and fade (the target fades
 * in over the source). Also the switch that turns all transitions off and on.
 */
public final class Transitions extends Transition {
    private static final int NONE = 0;
    private static final int SLIDE = 1;
    private static final int DRAWER = 2;
    private static final int FADE = 3;

    private static boolean enabled = true;

    private final int kind;
    private final boolean forward;
    private final int duration;
    private Motion motion;
    private boolean done;
    /** the target's pixels, for the fade */
    private int[] targetRgb;
    private int[] frameRgb;

    private Transitions(int kind, boolean forward, int duration) {
        this.kind = kind;
        this.forward = forward;
        this.duration = duration;
    }

    /** No animation: the target shows at once. */
    public static Transition none() {
        return new Transitions(NONE, true, 0);
    }

    /**
     * type 1 slides both pages, type 0 is the drawer; forward moves toward the left (the target
     * comes in from the right), back the other way.
     */
    public static Transition createSlide(int type, boolean forward, int duration) {
        // Any type other than 0 gives a slide.
        return new Transitions(type == 0 ? DRAWER : SLIDE, forward, duration);
    }

    public static Transition createFade(int duration) {
        return new Transitions(FADE, true, duration);
    }

    /** Switches every transition on or off; while off, a transition ends on its target at once. */
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public void init() {
        Component source = getSource();
        Component target = getTarget();
        done = false;
        motion = null;
        // With nothing to animate, motion stays null, so animate() returns false on the first
        // call.
        if (kind == NONE || source == null || target == null
                || target.getWidth() <= 0 || target.getHeight() <= 0) {
            return;
        }
        int w = target.getWidth();
        int h = target.getHeight();
        if (kind == FADE) {
            // the target is painted once into an image; each frame draws it with rising alpha
            Image picture = Image.createImage(w, h, 0xFFFFFFFF);
            Graphics g = picture.getGraphics();
            // The translation lets the target paint at its own coordinates into an image that
            // starts at 0,0.
            g.translate(-target.getX(), -target.getY());
            target.paint(g);
            targetRgb = picture.getRGB();
            frameRgb = new int[targetRgb.length];
            // For the fade the value is an alpha from 0 to 255; for the other kinds it is a pixel
            // offset from 0 to the width.
            motion = Motion.create(0, 255, duration);
        } else {
            motion = Motion.create(0, w, duration);
        }
        motion.start();
    }

    /** True while moving, and once more after the end so the last frame is painted. */
    public boolean animate() {
        if (motion == null || getSource() == null || done) {
            return false;
        }
        // On the frame where the motion has finished, this still returns true once so the end
        // state gets painted.
        done = motion.isFinished();
        return true;
    }

    public void paint(Canvas canvas) {
        Component source = getSource();
        Component target = getTarget();
        if (motion == null || source == null || target == null) {
            return;
        }
        int x = target.getX();
        int y = target.getY();
        int w = target.getWidth();
        int h = target.getHeight();
        int value = motion.getValue();
        int cx = canvas.getClipX(), cy = canvas.getClipY();
        int cw = canvas.getClipWidth(), ch = canvas.getClipHeight();
        canvas.setClip(x, y, w, h);
        if (kind == FADE) {
            paintAt(canvas, source, 0);
            // The value becomes the top byte, e.g. 128 gives 0x80000000, half-transparent over the
            // source.
            int alpha = value << 24;
            for (int i = 0; i < targetRgb.length; i++) {
                frameRgb[i] = (targetRgb[i] & 0xFFFFFF) | alpha;
            }
            canvas.drawRGB(frameRgb, 0, x, y, w, h, true);
        } else if (kind == SLIDE) {
            // Going forward, the target starts at x + w and ends at x; going back, it comes in
            // from x - w.
            int shift = forward ? -value : value;
            paintAt(canvas, source, shift);
            paintAt(canvas, target, forward ? w + shift : shift - w);
        } else if (forward) {
            // drawer opening: the target slides in from the right over the still source
            paintAt(canvas, source, 0);
            paintAt(canvas, target, w - value);
        } else {
            // drawer closing: the source slides away to the right off the still target
            paintAt(canvas, target, 0);
            paintAt(canvas, source, value);
        }
        canvas.setClip(cx, cy, cw, ch);
    }

    private static void paintAt(Canvas canvas, Component c, int dx) {
        // Only the x offset changes, and it is undone after painting so the canvas keeps its
        // translation.
        canvas.translate(dx, 0);
        c.paint((Graphics) canvas);
        canvas.translate(-dx, 0);
    }

    public void cleanup() {
        super.cleanup();
        motion = null;
        targetRgb = null;
        frameRgb = null;
    }

    public Transition copy(boolean reverse) {
        // The copy starts with no motion and no pixels; it needs init(source, target) of its own.
        return new Transitions(kind, reverse ? !forward : forward, duration);
    }
}
