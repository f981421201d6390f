package unnamed;

/** Paints a background (Style.setBackgroundPainter) into the given area of the surface. */
public interface Painter {
    /**
     * area is the part of canvas to fill.
     */
    void paint(Canvas canvas, Region area);
}
