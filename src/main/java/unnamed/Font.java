package unnamed;

/**
 * A font of the toolkit (face, style and size, as the lcdui Font constants), measured and drawn
 * through the phone's lcdui Font.
 */
public final class Font {
    /**
     * Made on the first getDefault and shared afterwards.
     */
    private static Font defaultFont;
    private final javax.microedition.lcdui.Font font;

    private Font(javax.microedition.lcdui.Font font) {
        this.font = font;
    }

    /** @param face Font.FACE_*, style Font.STYLE_*, size Font.SIZE_* */
    public static Font of(int face, int style, int size) {
        // Each call wraps a new object. Two results are equal only when lcdui hands back the same
        // Font instance.
        return new Font(javax.microedition.lcdui.Font.getFont(face, style, size));
    }

    /** The phone's default font. */
    public static Font getDefault() {
        if (defaultFont == null) {
            defaultFont = new Font(javax.microedition.lcdui.Font.getDefaultFont());
        }
        return defaultFont;
    }

    public javax.microedition.lcdui.Font getFont() {
        return font;
    }

    public int getFace() {
        return font.getFace();
    }

    public int getStyle() {
        return font.getStyle();
    }

    public int getSize() {
        return font.getSize();
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int charWidth(char ch) {
        return font.charWidth(ch);
    }

    public int stringWidth(String str) {
        return font.stringWidth(str);
    }

    public int substringWidth(String str, int offset, int len) {
        return font.substringWidth(str, offset, len);
    }

    public boolean equals(Object o) {
        // Equality is identity of the wrapped lcdui Font, and hashCode follows it.
        return o instanceof Font && ((Font) o).font == font;
    }

    public int hashCode() {
        return font.hashCode();
    }
}
