package unnamed;

/**
 * The toolkit's drawing surface over an lcdui Graphics: translation, clip, colour, font, shapes,
 * text and images. Every surface the toolkit makes is a {@link Graphics}, so a Canvas handed to
 * a paint method can always be passed on where a Graphics is wanted.
 */
public abstract class Canvas {
    /**
     * Text and images are anchored at the top-left corner of x, y.
     */
    private static final int TOP_LEFT = javax.microedition.lcdui.Graphics.TOP
            | javax.microedition.lcdui.Graphics.LEFT;
    protected final javax.microedition.lcdui.Graphics g;
    /**
     * Null until setFont; getFont then reports the default font.
     */
    private Font font;

    protected Canvas(javax.microedition.lcdui.Graphics g) {
        this.g = g;
    }

    /** The lcdui Graphics underneath. */
    public final javax.microedition.lcdui.Graphics getNative() {
        return g;
    }

    public final void translate(int x, int y) {
        g.translate(x, y);
    }

    public final int getTranslateX() {
        return g.getTranslateX();
    }

    public final int getTranslateY() {
        return g.getTranslateY();
    }

    /** @param rgb 0xRRGGBB; the alpha byte is ignored */
    public final void setColor(int rgb) {
        // The top byte is dropped, so an ARGB value can be passed as is.
        g.setColor(rgb & 0xFFFFFF);
    }

    public final int getColor() {
        return g.getColor();
    }

    public final void setFont(Font font) {
        this.font = font;
        // A null font leaves the lcdui font unchanged while getFont reports the default.
        if (font != null) {
            g.setFont(font.getFont());
        }
    }

    public final Font getFont() {
        return font != null ? font : Font.getDefault();
    }

    public final int getClipX() {
        return g.getClipX();
    }

    public final int getClipY() {
        return g.getClipY();
    }

    public final int getClipWidth() {
        return g.getClipWidth();
    }

    public final int getClipHeight() {
        return g.getClipHeight();
    }

    public final void setClip(int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    /** Intersects the clip with the rectangle. */
    public final void clipRect(int x, int y, int width, int height) {
        // Can only shrink the clip; setClip replaces it.
        g.clipRect(x, y, width, height);
    }

    public final void fillRect(int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    public final void drawRect(int x, int y, int width, int height) {
        g.drawRect(x, y, width, height);
    }

    public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        g.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public final void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        g.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    /** Draws the text with its top-left corner at x, y. */
    public final void drawString(String str, int x, int y) {
        g.drawString(str, x, y, TOP_LEFT);
    }

    public final void drawChar(char ch, int x, int y) {
        g.drawChar(ch, x, y, TOP_LEFT);
    }

    public final void drawImage(Image img, int x, int y) {
        // A null image draws nothing.
        if (img != null) {
            g.drawImage(img.getImage(), x, y, TOP_LEFT);
        }
    }

    /** Draws ARGB pixels, blending them when processAlpha is set. */
    public final void drawRGB(int[] rgb, int offset, int x, int y, int width, int height, boolean processAlpha) {
        // The scan length is the width, so rows lie end to end in rgb from offset.
        g.drawRGB(rgb, offset, width, x, y, width, height, processAlpha);
    }

    /**
     * The value in decimal, padded with leading zeros to at least digits characters; 7 with 2
     * digits gives "07".
     */
    public static String padNumber(int value, int digits) {
        StringBuffer sb = new StringBuffer();
        // The sign goes before the zeros: -7 with 3 digits gives "-007"; digits counts digits
        // only.
        if (value < 0) {
            sb.append('-');
            value = -value;
        }
        String s = Integer.toString(value);
        // Longer numbers are not cut: 123 with 2 digits stays "123".
        for (int i = s.length(); i < digits; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }
}
