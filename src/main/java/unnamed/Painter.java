package unnamed;

/** Paints a background (Style.setBackgroundPainter) into the given area of the surface. */
public interface Painter {
    void handleEvent(Canvas canvas, Region area);
}
