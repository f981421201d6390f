/*
 * Keeps up to five children, one per named slot, and lays them out around a centre. addComponent
 * maps the constraint to a slot (null means Center, and any other unknown string throws), while
 * removeComponent and getConstraints find a child by identity. layoutContainer takes North from
 * the top of the inner area, then South from what is left at the bottom, then the two sides from
 * the band between, and gives Center the remainder. createLayoutData adds up the same sizes. A
 * slot that is empty or holds an invisible child takes no space in either.
 */
package unnamed;

/**
 * Five places: "North" and "South" get their preferred height across the whole width, "East"
 * and "West" their preferred width between them, and "Center" the rest. Right to left swaps
 * East and West.
 */
public class BorderLayout extends Layout {
    public static final String NORTH = "North";
    public static final String SOUTH = "South";
    public static final String EAST = "East";
    public static final String WEST = "West";
    public static final String CENTER = "Center";

    private Component north;
    private Component south;
    private Component east;
    private Component west;
    private Component center;

    public BorderLayout() {
    }

    public void addComponent(Object constraint, Component c, Container parent) {
        String place = constraint == null ? CENTER : constraint.toString();
        // A component put on a side that is taken replaces the one there.
        Component old = null;
        if (NORTH.equals(place)) {
            old = north;
            north = c;
        } else if (SOUTH.equals(place)) {
            old = south;
            south = c;
        } else if (EAST.equals(place)) {
            old = east;
            east = c;
        } else if (WEST.equals(place)) {
            old = west;
            west = c;
        } else if (CENTER.equals(place)) {
            old = center;
            center = c;
        } else {
            throw new IllegalArgumentException("BorderLayout constraint " + place);
        }
        // The displaced child is removed from the parent only when it is a different component
        // still held by that parent, so re-adding the same child to its slot leaves it in place.
        if (old != null && old != c && old.getParent() == parent) {
            parent.removeComponent(old);
        }
    }

    /**
     * A component that is in no slot is ignored.
     */
    public void removeComponent(Component c) {
        if (c == north) {
            north = null;
        } else if (c == south) {
            south = null;
        } else if (c == east) {
            east = null;
        } else if (c == west) {
            west = null;
        } else if (c == center) {
            center = null;
        }
    }

    public Object getConstraints(Component c) {
        if (c == north) {
            return NORTH;
        }
        if (c == south) {
            return SOUTH;
        }
        if (c == east) {
            return EAST;
        }
        if (c == west) {
            return WEST;
        }
        if (c == center) {
            return CENTER;
        }
        return null;
    }

    private static boolean shown(Component c) {
        return c != null && c.isVisible();
    }

    public void layoutContainer(Container parent) {
        int x = left(parent);
        int y = top(parent);
        int w = innerWidth(parent);
        int h = innerHeight(parent);
        int bottom = y + h;
        if (shown(north)) {
            // Each band is cut to the room that is left. With an inner height of 100, North
            // wanting 30 and South 90, North gets 30, South gets min(70, 90) = 70 and the middle
            // band 0.
            int nh = Math.min(h, north.getMinHeight());
            place(north, x, y, w, nh);
            y += nh;
        }
        if (shown(south)) {
            int sh = Math.min(bottom - y, south.getMinHeight());
            place(south, x, bottom - sh, w, sh);
            bottom -= sh;
        }
        int midH = Math.max(0, bottom - y);
        // In right to left the East child is drawn on the left and West on the right. The left
        // side is served first, so it gets its width when the room runs short.
        Component leftSide = parent.isRightToLeft() ? east : west;
        Component rightSide = parent.isRightToLeft() ? west : east;
        int cx = x;
        int cw = w;
        if (shown(leftSide)) {
            int lw = Math.min(cw, leftSide.getMinWidth());
            place(leftSide, cx, y, lw, midH);
            cx += lw;
            cw -= lw;
        }
        if (shown(rightSide)) {
            int rw = Math.min(cw, rightSide.getMinWidth());
            place(rightSide, cx + cw - rw, y, rw, midH);
            cw -= rw;
        }
        if (shown(center)) {
            place(center, cx, y, cw, midH);
        }
    }

    /**
     * The width is the larger of the middle row's sum and the North and South widths. The height
     * is the tallest middle child plus North and South. West 20, Center 50 and East 20 with a
     * North 120 wide give a width of 120.
     */
    public Dimension createLayoutData(Container parent) {
        int midW = 0;
        int midH = 0;
        if (shown(west)) {
            midW += west.getMinWidth();
            midH = Math.max(midH, west.getMinHeight());
        }
        if (shown(east)) {
            midW += east.getMinWidth();
            midH = Math.max(midH, east.getMinHeight());
        }
        if (shown(center)) {
            midW += center.getMinWidth();
            midH = Math.max(midH, center.getMinHeight());
        }
        int w = midW;
        int h = midH;
        if (shown(north)) {
            w = Math.max(w, north.getMinWidth());
            h += north.getMinHeight();
        }
        if (shown(south)) {
            w = Math.max(w, south.getMinWidth());
            h += south.getMinHeight();
        }
        return new Dimension(w + padW(parent), h + padH(parent));
    }
}
