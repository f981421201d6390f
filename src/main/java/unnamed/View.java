package unnamed;

/** A part of a component's display that can be marked out of date; invalidating repaints it. */
public class View {
    private final Component owner;
    private boolean invalid;

    public View(Component owner) {
        this.owner = owner;
    }

    public final Component getOwner() {
        return owner;
    }

    public void invalidate() {
        invalid = true;
        owner.setLayoutValid(true);
        owner.repaint();
    }

    /** True once after each invalidate. */
    public final boolean takeInvalid() {
        boolean was = invalid;
        invalid = false;
        return was;
    }
}
