/*
 * Lays out every child in a grid of equal cells, filled row by row with columns mirrored for
 * right-to-left, and sizes the grid from its largest child minimum.
 */
package unnamed;

/**
 * A grid of equal cells, rows by columns, filled row by row; a hidden child keeps its cell. More
 * children than cells add rows.
 */
public class GridLayout extends Layout {
    private final int rows;
    private final int columns;

    public GridLayout(int rows, int columns) {
        this.rows = Math.max(1, rows);
        this.columns = Math.max(1, columns);
    }

    private int rowCount(Container parent) {
        int n = parent.getComponentCount();
        // Ceiling division adds rows for extra children: 7 children in 3 columns need 3 rows,
        // beating a configured 2.
        return Math.max(rows, (n + columns - 1) / columns);
    }

    public void layoutContainer(Container parent) {
        int x = left(parent);
        int y = top(parent);
        int w = innerWidth(parent);
        int h = innerHeight(parent);
        int r = rowCount(parent);
        // Integer division drops leftover pixels at the right and bottom: width 100 over 3 columns
        // gives 33-pixel cells.
        int cellW = w / columns;
        int cellH = h / r;
        boolean rtl = parent.isRightToLeft();
        int n = parent.getComponentCount();
        for (int i = 0; i < n; i++) {
            int col = i % columns;
            if (rtl) {
                // Right-to-left mirrors the column, so index 0 lands in the last column.
                col = columns - 1 - col;
            }
            Component c = parent.getComponent(i);
            place(c, x + col * cellW, y + (i / columns) * cellH, cellW, cellH);
        }
    }

    public Dimension createLayoutData(Container parent) {
        int cellW = 0;
        int cellH = 0;
        int n = parent.getComponentCount();
        for (int i = 0; i < n; i++) {
            Component c = parent.getComponent(i);
            cellW = Math.max(cellW, c.getMinWidth());
            cellH = Math.max(cellH, c.getMinHeight());
        }
        // Every cell is as large as the largest child minimum, plus the parent's padding.
        return new Dimension(cellW * columns + padW(parent), cellH * rowCount(parent) + padH(parent));
    }
}
