/*
 * Lays out children in two passes over the same row-breaking rule: layoutContainer groups children
 * into rows, measures each row's width and tallest child, then places them; createLayoutData
 * repeats the grouping to report the preferred size. The align field, given at construction, picks
 * each row's horizontal offset.
 */
package unnamed;

/**
 * Children at their preferred sizes left to right, wrapping to a new row when the width is used
 * up; each row is aligned LEFT, RIGHT or CENTER (mirrored for right to left).
 */
public class FlowLayout extends Layout {
    private int align;

    public FlowLayout() {
        this(Component.LEFT);
    }

    public FlowLayout(int align) {
        this.align = align;
    }

    public void layoutContainer(Container parent) {
        int x0 = left(parent);
        int y = top(parent);
        int w = innerWidth(parent);
        int n = parent.getComponentCount();
        int rowStart = 0;
        while (rowStart < n) {
            // Collect one row.
            int rowW = 0;
            int rowH = 0;
            int end = rowStart;
            while (end < n) {
                Component c = parent.getComponent(end);
                int cw = c.isVisible() ? c.getMinWidth() : 0;
                // A row always takes its first child, so a child wider than w still gets a row to
                // itself; for example, with w=100 and widths 60 and 50, the second child starts a
                // new row.
                if (end > rowStart && rowW + cw > w) {
                    break;
                }
                rowW += cw;
                if (c.isVisible()) {
                    rowH = Math.max(rowH, c.getMinHeight());
                }
                end++;
            }
            int a = align;
            if (parent.isRightToLeft()) {
                // Right to left swaps LEFT and RIGHT; CENTER and other values stay as they are.
                a = a == Component.LEFT ? Component.RIGHT : (a == Component.RIGHT ? Component.LEFT : a);
            }
            int x = x0;
            if (a == Component.CENTER) {
                // Math.max pins an overfull row to the left edge; for example, w=100 and rowW=60
                // gives x=x0+20.
                x = x0 + Math.max(0, (w - rowW) / 2);
            } else if (a == Component.RIGHT) {
                x = x0 + Math.max(0, w - rowW);
            }
            for (int i = rowStart; i < end; i++) {
                Component c = parent.getComponent(i);
                if (!c.isVisible()) {
                    // Hidden children get empty bounds at the origin and take no space in the row.
                    c.setBounds(0, 0, 0, 0);
                    continue;
                }
                // A child wider than the row is clipped to w.
                int cw = Math.min(c.getMinWidth(), w);
                int ch = c.getMinHeight();
                // Centred vertically in the row: rowH=20 and ch=10 put the child 5 down.
                place(c, x, y + (rowH - ch) / 2, cw, ch);
                x += cw;
            }
            y += rowH;
            rowStart = end;
        }
    }

    public Dimension createLayoutData(Container parent) {
        // One row when the container has no width yet; otherwise the wrapped rows.
        int avail = innerWidth(parent);
        int n = parent.getComponentCount();
        int maxW = 0;
        int totalH = 0;
        int rowW = 0;
        int rowH = 0;
        for (int i = 0; i < n; i++) {
            Component c = parent.getComponent(i);
            if (!c.isVisible()) {
                continue;
            }
            int cw = c.getMinWidth();
            if (avail > 0 && rowW > 0 && rowW + cw > avail) {
                maxW = Math.max(maxW, rowW);
                totalH += rowH;
                rowW = 0;
                rowH = 0;
            }
            rowW += cw;
            rowH = Math.max(rowH, c.getMinHeight());
        }
        maxW = Math.max(maxW, rowW);
        totalH += rowH;
        return new Dimension(maxW + padW(parent), totalH + padH(parent));
    }
}
