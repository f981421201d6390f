package unnamed;

/**
 * An animation from a source component (form or dialog) to a target one. The form that shows the
 * target drives it: init(source, target) once, then animate() and paint(canvas) each frame while
 * animate() returns true, then cleanup(); after that the target is painted as usual.
 * While transitions are switched off (Transitions.setEnabled(false)) init(source, target) skips
 * the subclass setup, so the first animate() returns false and the target shows at once.
 */
public abstract class Transition {
    private Component source;
    private Component target;

    /** Sets the two sides and prepares the animation. */
    public final void init(Component source, Component target) {
        this.source = source;
        this.target = target;
        // When transitions are off, the subclass setup is skipped, so a subclass keeps whatever
        // state it had, e.g. no motion.
        if (Transitions.isEnabled()) {
            init();
        }
    }

    /** Prepares the animation once the source and target are known; the clock starts here. */
    public void init() {
    }

    /** Advances the animation; false once it has ended. */
    public abstract boolean animate();

    /** Paints the current frame. */
    public abstract void paint(Canvas canvas);

    /** Releases the source, the target and whatever the animation holds. */
    public void cleanup() {
        source = null;
        target = null;
    }

    /** Ends the transition now: it lets go of its pages, animate() returns false from here on. */
    public void commit() {
        // For subclasses whose animate() depends on the source, cleared here, this ends the
        // animation.
        cleanup();
    }

    /** A new transition of the same kind; reverse flips its direction. */
    public abstract Transition copy(boolean reverse);

    public final Component getSource() {
        return source;
    }

    public final Component getTarget() {
        return target;
    }
}
