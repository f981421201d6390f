/*
 * Holds how one component looks as plain fields, each set and read through accessor pairs. Every
 * setter stores its value and then calls changed, which repaints every component registered with
 * addStyleListener. Padding and margin are four-entry arrays in the side order given above, filled
 * one side at a time or through setSides. The copy constructor gives a duplicate that has its own
 * side arrays.
 */
package unnamed;

import java.util.Vector;

/**
 * How a component looks: foreground and background colours, background transparency, image,
 * image placement and painter, font, padding and margin. Sides are indexed 0 top, 1 left,
 * 2 bottom, 3 right. Components listening to a style are repainted when it changes.
 */
public final class Style {
    /** Background types (setAlpha/getType). */
    public static final byte BG_IMAGE_SCALED = 1;
    public static final byte BG_IMAGE_TILE_BOTH = 2;
    public static final byte BG_IMAGE_TILE_VERTICAL = 3;
    public static final byte BG_IMAGE_TILE_HORIZONTAL = 4;
    public static final byte BG_IMAGE_ALIGNED = 5;

    private int fgColor;
    private int bgColor = 0xFFFFFF;
    private int transparency = 255;
    private Font font;
    private Image bgImage;
    private byte bgType = BG_IMAGE_SCALED;
    private byte bgAlign;
    private Painter painter;
    private final int[] padding = new int[4];
    private final int[] margin = new int[4];
    /**
     * Created on the first addStyleListener call, so a style with no listeners holds no Vector and
     * changed does nothing.
     */
    private Vector listeners;

    public Style() {
    }

    /** A copy of the style, without its listeners. */
    public Style(Style s) {
        fgColor = s.fgColor;
        bgColor = s.bgColor;
        transparency = s.transparency;
        font = s.font;
        bgImage = s.bgImage;
        bgType = s.bgType;
        bgAlign = s.bgAlign;
        painter = s.painter;
        // The side arrays are copied entry by entry, so changing the copy's padding or margin
        // leaves the source style as it was.
        System.arraycopy(s.padding, 0, padding, 0, 4);
        System.arraycopy(s.margin, 0, margin, 0, 4);
    }

    public int getFgColor() {
        return fgColor;
    }

    /** @param rgb 0xRRGGBB */
    public void setFgColor(int rgb) {
        fgColor = rgb;
        // Like every setter, this repaints the listeners even when the new value equals the old
        // one.
        changed();
    }

    public int getBackgroundColor() {
        return bgColor;
    }

    public void setBgColor(int rgb) {
        bgColor = rgb;
        changed();
    }

    /** 0 (background not painted) to 255 (opaque). */
    public int getBgTransparency() {
        return transparency;
    }

    public void setBgTransparency(int alpha) {
        // Clamped to 0..255: 300 stores 255 and -5 stores 0.
        transparency = Math.max(0, Math.min(255, alpha));
        changed();
    }

    /** The font; null means the default font. */
    public Font getFont() {
        return font != null ? font : Font.getDefault();
    }

    public void setFont(Font font) {
        this.font = font;
        changed();
    }

    public Image getBackgroundImage() {
        return bgImage;
    }

    public void setBackground(Image image) {
        bgImage = image;
        changed();
    }

    /** How the background image is placed: one of the BG_IMAGE_* types. */
    public byte getType() {
        return bgType;
    }

    public void setAlpha(byte backgroundType) {
        bgType = backgroundType;
        changed();
    }

    public void setBgAlignment(byte align) {
        bgAlign = align;
        changed();
    }

    public void setBackgroundPainter(Painter painter) {
        this.painter = painter;
        changed();
    }

    public int getPadding(int side) {
        // side must be 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
        return padding[side];
    }

    public void setPadding(int side, int value) {
        padding[side] = value;
        changed();
    }

    public void setPadding(int top, int bottom, int left, int right) {
        // Arguments come top, bottom, left, right but are stored in side order: setPadding(2, 4,
        // 6, 8) leaves padding {2, 6, 4, 8}, so getPadding(1) returns 6.
        setSides(padding, top, bottom, left, right);
    }

    public int getMargin(int side) {
        return margin[side];
    }

    public void setMargin(int side, int value) {
        margin[side] = value;
        changed();
    }

    /** The same margin on all four sides. */
    public void setMargin(int all) {
        setSides(margin, all, all, all, all);
    }

    public void setMargin(int top, int bottom, int left, int right) {
        setSides(margin, top, bottom, left, right);
    }

    private void setSides(int[] sides, int top, int bottom, int left, int right) {
        sides[0] = top;
        sides[1] = left;
        sides[2] = bottom;
        sides[3] = right;
        // One changed call after all four sides are written, so the listeners repaint once rather
        // than four times.
        changed();
    }

    public void addStyleListener(Component c) {
        if (listeners == null) {
            listeners = new Vector();
        }
        // A component added twice is kept once, so it is repainted once per change and a single
        // removeStyleListener call detaches it.
        if (!listeners.contains(c)) {
            listeners.addElement(c);
        }
    }

    public void removeStyleListener(Component c) {
        if (listeners != null) {
            listeners.removeElement(c);
        }
    }

    private void changed() {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                ((Component) listeners.elementAt(i)).repaint();
            }
        }
    }
}
