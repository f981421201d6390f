/*
 * Shows a text, an icon or both, with the text run through Localizer so that a key with a bundle
 * entry shows its translation and anything else shows as written. calcPreferredSize and paintLabel
 * measure the content block the same way: side by side or stacked according to textPosition, with
 * gap added only when both text and icon are present. The ticker works in three steps: startTicker
 * registers the label with its form's animation, animate moves shiftText with elapsed time, and
 * paintLabel draws the text offset by shiftText, clipped to the padded area. paintBackground draws
 * the optional decoration image over the normal background.
 */
package unnamed;

/**
 * Text and/or an icon. The text is a localisation key or plain text; it is drawn localised. Too
 * long a text can run as a ticker; a decoration image may be painted behind the content.
 */
public class Label extends Component {
    private String text = "";
    private Image icon;
    private int alignment = LEFT;
    private int textPosition = RIGHT;
    private int gap = 2;
    /**
     * Horizontal pixel offset added to the text's x when painting; setText and stopTicker put it
     * back to 0.
     */
    private int shiftText;
    private boolean tickerEnabled = true;
    private boolean tickerRunning;
    private long tickerDelay;
    private long lastTick;
    private boolean tickerRtl;
    private Image decoration;
    private boolean stretchDecoration;

    public Label() {
        this("");
    }

    public Label(String text) {
        setName("Label");
        setFocusable(false);
        setText(text);
    }

    public Label(Image icon) {
        this("");
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // A null text becomes "", so hasText, length and the Localizer lookup never see null.
        this.text = text == null ? "" : text;
        shiftText = 0;
        setShouldCalcPreferredSize(true);
        repaint();
    }

    public final boolean hasText() {
        return text.length() > 0;
    }

    /** The text as shown: translated when it is a localisation key. */
    protected final String getDisplayText() {
        // The text is passed as both key and fallback, so plain text with no bundle entry comes
        // back unchanged.
        return Localizer.getInstance().getString(text, text);
    }

    public Image getIcon() {
        return icon;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
        setShouldCalcPreferredSize(true);
        repaint();
    }

    /** LEFT, RIGHT or CENTER. */
    public void setAlignment(int align) {
        alignment = align;
        repaint();
    }

    /** Where the text sits beside the icon: LEFT, RIGHT, TOP or BOTTOM. */
    public final void setTextPosition(int position) {
        textPosition = position;
        setShouldCalcPreferredSize(true);
    }

    // ---- decoration image ----

    /** True when there is content a decoration can go behind. */
    public boolean isSet() {
        return isVisible() && (hasText() || icon != null);
    }

    /** Paints img behind the content from now on, stretched to the bounds when stretch is true. */
    public void loadImage(Image img, boolean stretch) {
        decoration = img;
        stretchDecoration = stretch;
        repaint();
    }

    public boolean isLoaded() {
        return decoration != null;
    }

    public void unload() {
        decoration = null;
        repaint();
    }

    // ---- ticker ----

    public final void setTickerEnabled(boolean enabled) {
        tickerEnabled = enabled;
        if (!enabled) {
            stopTicker();
        }
    }

    /** True when the text is wider than the room for it. */
    public boolean shouldTickerStart() {
        if (!tickerEnabled || !hasText()) {
            return false;
        }
        Style s = getStyle();
        int room = getWidth() - s.getPadding(LEFT) - s.getPadding(RIGHT);
        // The icon only takes width from the text when it sits beside it; stacked above or below,
        // the two share the width.
        if (icon != null && (textPosition == LEFT || textPosition == RIGHT)) {
            room -= icon.getWidth() + gap;
        }
        // Example: width 100, padding 4 and 4, and a 16 px icon beside the text with gap 2 leave
        // room 74, so an 80 px text returns true.
        return s.getFont().stringWidth(getDisplayText()) > room;
    }

    /** Scrolls the text one pixel every delay ms (right to left text scrolls the other way). */
    public void startTicker(long delay, boolean rightToLeft) {
        // The floor of 1 keeps the division in animate from dividing by zero.
        tickerDelay = Math.max(1, delay);
        // Scrolling runs the other way only when asked for and the component itself is right to
        // left.
        tickerRtl = rightToLeft && isRightToLeft();
        tickerRunning = true;
        // Resetting lastTick makes the first step wait a full delay.
        lastTick = System.currentTimeMillis();
        Form f = getForm();
        // A cell renderer is not registered; MediaPanel.animate calls animate on the selected
        // row's cell component itself.
        if (f != null && !isCellRenderer()) {
            f.registerAnimated(this);
        }
    }

    public void stopTicker() {
        tickerRunning = false;
        shiftText = 0;
        repaint();
    }

    public boolean isTickerRunning() {
        return tickerRunning;
    }

    public final int getShiftText() {
        return shiftText;
    }

    public final void setShiftText(int shift) {
        shiftText = shift;
    }

    /** Advances the ticker. */
    public boolean animate() {
        if (!tickerRunning) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now - lastTick < tickerDelay) {
            return false;
        }
        // Whole delays elapsed become pixel steps, so slow frames catch up. Example: delay 50 and
        // 130 ms elapsed give 2 px, and the 30 ms remainder is dropped when lastTick is set to
        // now.
        int steps = (int) ((now - lastTick) / tickerDelay);
        lastTick = now;
        int textWidth = getStyle().getFont().stringWidth(getDisplayText());
        shiftText += tickerRtl ? steps : -steps;
        // Once the text has moved its full width past its start, it restarts from the opposite
        // edge. Example: text 80 px and label 60 px wide; when the shift reaches -81 it becomes
        // 60.
        if (shiftText < -textWidth || shiftText > textWidth) {
            shiftText = tickerRtl ? -getWidth() : getWidth();
        }
        // True tells the caller that the label moved and needs painting.
        return true;
    }

    // ---- size and painting ----

    protected Dimension calcPreferredSize() {
        Style s = getStyle();
        Font font = s.getFont();
        int tw = hasText() ? font.stringWidth(getDisplayText()) : 0;
        int th = hasText() ? font.getHeight() : 0;
        int iw = icon != null ? icon.getWidth() : 0;
        int ih = icon != null ? icon.getHeight() : 0;
        int w;
        int h;
        // Stacked content takes the wider of text and icon and the sum of their heights; side by
        // side, the widths add and the taller one sets the height.
        if (textPosition == TOP || textPosition == BOTTOM) {
            w = Math.max(tw, iw);
            h = th + ih + (tw > 0 && iw > 0 ? gap : 0);
        } else {
            w = tw + iw + (tw > 0 && iw > 0 ? gap : 0);
            h = Math.max(th, ih);
        }
        return new Dimension(w + s.getPadding(LEFT) + s.getPadding(RIGHT), h + s.getPadding(TOP) + s.getPadding(BOTTOM));
    }

    public void paintBackground(Graphics g) {
        super.paintBackground(g);
        if (decoration != null) {
            // When stretching is asked for and the sizes differ, the image is repeated at its own
            // size in rows and columns from the top-left corner of the bounds.
            if (stretchDecoration && (decoration.getWidth() != getWidth() || decoration.getHeight() != getHeight())) {
                for (int yy = 0; yy < getHeight(); yy += decoration.getHeight()) {
                    for (int xx = 0; xx < getWidth(); xx += decoration.getWidth()) {
                        g.drawImage(decoration, getX() + xx, getY() + yy);
                    }
                }
            } else {
                // Otherwise one copy is centred; an image larger than the bounds gets negative
                // offsets.
                g.drawImage(decoration, getX() + (getWidth() - decoration.getWidth()) / 2, getY() + (getHeight() - decoration.getHeight()) / 2);
            }
        }
    }

    public void paint(Graphics g) {
        paintLabel(g, getIcon());
    }

    /** Draws the icon and the text inside the padding, aligned, with the ticker shift. */
    protected final void paintLabel(Graphics g, Image img) {
        Style s = getStyle();
        Font font = s.getFont();
        String shown = getDisplayText();
        int left = getX() + s.getPadding(LEFT);
        int top = getY() + s.getPadding(TOP);
        int room = getWidth() - s.getPadding(LEFT) - s.getPadding(RIGHT);
        int roomH = getHeight() - s.getPadding(TOP) - s.getPadding(BOTTOM);
        int tw = shown.length() > 0 ? font.stringWidth(shown) : 0;
        int th = shown.length() > 0 ? font.getHeight() : 0;
        int iw = img != null ? img.getWidth() : 0;
        int ih = img != null ? img.getHeight() : 0;
        boolean vertical = textPosition == TOP || textPosition == BOTTOM;
        // This is the same block measurement as calcPreferredSize, but it uses the img argument
        // rather than the icon field.
        int cw = vertical ? Math.max(tw, iw) : tw + iw + (tw > 0 && iw > 0 ? gap : 0);
        int ch = vertical ? th + ih + (tw > 0 && iw > 0 ? gap : 0) : Math.max(th, ih);
        int align = alignment;
        if (isRightToLeft()) {
            // Right to left swaps LEFT and RIGHT and leaves CENTER as it is.
            align = align == LEFT ? RIGHT : (align == RIGHT ? LEFT : align);
        }
        int cx = left;
        // Alignment applies only when the block fits. Content as wide as the room or wider starts
        // at the left edge when left to right.
        if (cw < room) {
            if (align == CENTER) {
                cx = left + (room - cw) / 2;
            } else if (align == RIGHT) {
                cx = left + room - cw;
            }
        } else if (isRightToLeft()) {
            // text too wide keeps its start in view: the right end, right to left
            cx = left + room - cw;
        }
        // Vertical centring in the padded area; the floor of 0 keeps the block's top at the
        // padding when it is taller than the room.
        int cy = top + Math.max(0, (roomH - ch) / 2);
        int ix;
        int iy;
        int tx;
        int ty;
        if (vertical) {
            ix = cx + (cw - iw) / 2;
            tx = cx + (cw - tw) / 2;
            if (textPosition == TOP) {
                ty = cy;
                // Example: text on top with height 12 and gap 2 puts the icon at cy + 14.
                iy = cy + th + (th > 0 ? gap : 0);
            } else {
                iy = cy;
                ty = cy + ih + (ih > 0 ? gap : 0);
            }
        } else {
            iy = cy + (ch - ih) / 2;
            ty = cy + (ch - th) / 2;
            boolean textFirst = textPosition == LEFT;
            // Right to left reverses which of text and icon comes first in the row.
            if (isRightToLeft()) {
                textFirst = !textFirst;
            }
            if (textFirst) {
                tx = cx;
                ix = cx + tw + (tw > 0 ? gap : 0);
            } else {
                ix = cx;
                tx = cx + iw + (iw > 0 ? gap : 0);
            }
        }
        if (img != null) {
            g.drawImage(img, ix, iy);
        }
        // th is non-zero only when the displayed text is non-empty, so an empty text draws
        // nothing.
        if (th > 0) {
            g.setFont(font);
            g.setColor(s.getFgColor());
            // The current clip is saved so it can be restored after narrowing; without this the
            // padding clip would carry over to later painting.
            int cxl = g.getClipX();
            int cyl = g.getClipY();
            int cwl = g.getClipWidth();
            int chl = g.getClipHeight();
            g.clipRect(left, top, room, roomH);
            // clipRect intersects the existing clip, so a shifted ticker text is cut off at the
            // padding edges.
            g.drawString(shown, tx + shiftText, ty);
            g.setClip(cxl, cyl, cwl, chl);
        }
    }
}
