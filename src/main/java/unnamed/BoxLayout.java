/*
 * Places the visible children one after another along the chosen axis, each at its own width in a
 * row or its own height in a column. Each child is stretched across the other direction to fill
 * the inner area. createLayoutData sums the sizes along the axis and takes the largest across it.
 * Any axis value other than X_AXIS is treated as a column.
 */
package unnamed;

/**
 * A row (X_AXIS) or a column (Y_AXIS) of the children at their preferred sizes; a row uses the
 * full height and a column the full width.
 */
public class BoxLayout extends Layout {
    public static final int X_AXIS = 1;
    public static final int Y_AXIS = 2;

    private final int axis;

    public BoxLayout(int axis) {
        this.axis = axis;
    }

    public void layoutContainer(Container parent) {
        int x = left(parent);
        int y = top(parent);
        int w = innerWidth(parent);
        int h = innerHeight(parent);
        int n = parent.getComponentCount();
        if (axis == X_AXIS) {
            boolean rtl = parent.isRightToLeft();
            // Right to left fills from the right edge: at x 0 and width 100, children 30 and 20
            // wide land at 70 and 50.
            int pos = rtl ? x + w : x;
            for (int i = 0; i < n; i++) {
                Component c = parent.getComponent(i);
                // A hidden child gets empty bounds so it keeps no stale position, and it takes no
                // space.
                if (!c.isVisible()) {
                    c.setBounds(0, 0, 0, 0);
                    continue;
                }
                int cw = c.getMinWidth();
                if (rtl) {
                    pos -= cw;
                    place(c, pos, y, cw, h);
                } else {
                    place(c, pos, y, cw, h);
                    pos += cw;
                }
            }
        } else {
            int pos = y;
            for (int i = 0; i < n; i++) {
                Component c = parent.getComponent(i);
                if (!c.isVisible()) {
                    c.setBounds(0, 0, 0, 0);
                    continue;
                }
                int ch = c.getMinHeight();
                place(c, x, pos, w, ch);
                pos += ch;
            }
        }
    }

    public Dimension createLayoutData(Container parent) {
        int w = 0;
        int h = 0;
        int n = parent.getComponentCount();
        for (int i = 0; i < n; i++) {
            Component c = parent.getComponent(i);
            if (!c.isVisible()) {
                continue;
            }
            if (axis == X_AXIS) {
                w += c.getMinWidth();
                h = Math.max(h, c.getMinHeight());
            } else {
                w = Math.max(w, c.getMinWidth());
                h += c.getMinHeight();
            }
        }
        return new Dimension(w + padW(parent), h + padH(parent));
    }
}
