package unnamed;

/** Places the children of a container and works out the container's preferred size. */
public abstract class Layout {
    /** Positions and sizes every child of parent inside its padding. */
    public abstract void layoutContainer(Container parent);

    /** The size the children need, padding included. */
    public abstract Dimension createLayoutData(Container parent);

    /** Called as a component is added with its constraint (a BorderLayout side, for example). */
    public void addComponent(Object constraint, Component c, Container parent) {
    }

    public void removeComponent(Component c) {
    }

    public Object getConstraints(Component c) {
        return null;
    }

    // Helpers for the layouts: the inner area of a container.
    static int left(Container c) {
        return c.getStyle().getPadding(Component.LEFT);
    }

    static int top(Container c) {
        return c.getStyle().getPadding(Component.TOP);
    }

    static int innerWidth(Container c) {
        Style s = c.getStyle();
        // Clamped at 0, so a container narrower than its left and right padding gets an empty
        // inner area, never a negative width.
        return Math.max(0, c.getWidth() - s.getPadding(Component.LEFT) - s.getPadding(Component.RIGHT));
    }

    static int innerHeight(Container c) {
        Style s = c.getStyle();
        return Math.max(0, c.getHeight() - s.getPadding(Component.TOP) - s.getPadding(Component.BOTTOM));
    }

    static int padW(Container c) {
        Style s = c.getStyle();
        // The total horizontal padding, which a layout adds to its children's width to get a
        // preferred size.
        return s.getPadding(Component.LEFT) + s.getPadding(Component.RIGHT);
    }

    static int padH(Container c) {
        Style s = c.getStyle();
        return s.getPadding(Component.TOP) + s.getPadding(Component.BOTTOM);
    }

    /** Gives child the cell (x, y, w, h) less its margins. */
    static void place(Component child, int x, int y, int w, int h) {
        Style s = child.getStyle();
        int ml = s.getMargin(Component.LEFT);
        int mt = s.getMargin(Component.TOP);
        // Margins shrink the cell on each side: a 100 wide cell at x with margins 4 and 6 gives
        // the child x + 4 and width 90. A size never goes below 0.
        child.setBounds(x + ml, y + mt, Math.max(0, w - ml - s.getMargin(Component.RIGHT)), Math.max(0, h - mt - s.getMargin(Component.BOTTOM)));
    }
}
