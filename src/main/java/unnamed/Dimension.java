/*
 * A plain mutable size holder with no checks on its values: the no-argument constructor leaves
 * both sizes at zero, and the setters accept any int, negatives included.
 */
package unnamed;

/** A width and height pair: preferred sizes, icon and buffer sizes. */
public class Dimension {
    private int width;
    private int height;

    public Dimension() {
    }

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String toString() {
        return "width = " + width + " height = " + height;
    }
}
