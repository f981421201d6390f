/*
 * A mutable rectangle kept as its top-left corner plus width and height, with point hit testing
 * and a static overlap test on raw coordinates.
 */
package unnamed;

/** A rectangle: position and size. */
public class Rect {
    private int x;
    private int y;
    private int width;
    private int height;

    public Rect(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final Dimension getSize() {
        return new Dimension(width, height);
    }

    public final boolean contains(int px, int py) {
        // The right and bottom edges are excluded, so for Rect(0, 0, 10, 10) the point (9, 9) is
        // inside but (10, 0) is not.
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    /** True when the two rectangles share at least one pixel. */
    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // The strict comparisons mean rectangles that only touch count as apart: with x1 = 0 and
        // w1 = 10, a second rectangle at x2 = 10 does not overlap.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    public String toString() {
        return "Rect[" + x + "," + y + "," + width + "x" + height + "]";
    }
}
