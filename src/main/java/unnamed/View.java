package unnamed;

/** A part of a component's display that can be marked out of date; invalidating repaints it. */
public class View {
    private final Component owner;
    private boolean invalid;

    public View(Component owner) {
        this.owner = owner;
    }

    public void invalidate() {
        // The component is repainted at once, not when it is laid out next.
        invalid = true;
        owner.setLayoutValid(true);
        owner.repaint();
    }

}
