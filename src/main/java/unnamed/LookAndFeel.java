package unnamed;

/**
 * The look and feel shared by every form (ThemedForm is the application's one): default
 * transitions, direction, check box and radio images, the menu renderer, the ticker speed,
 * touch feedback and the scroll bar painting.
 */
public class LookAndFeel {
    private static LookAndFeel instance;
    /**
     * Direction and the forward and back transitions are static: every instance shares them, and a
     * new look and feel does not reset them.
     */
    private static boolean rightToLeft;
    private static Transition forwardTransition;
    private static Transition backTransition;

    private Transition forwardAltTransition;
    private Transition backAltTransition;
    private Transition scrollTransition;
    private boolean smoothScroll = true;
    private int backgroundColor = 0xffffff;
    private int tactileFeedback;
    private boolean tactileEnabled;
    private Image checkedImage;
    private Image uncheckedImage;
    private Image radioOnImage;
    private Image radioOffImage;
    private ListCellRenderer menuRenderer;
    private boolean menuDisabled;
    private long tickerSpeed = 50;

    public LookAndFeel() {
        // Each new look and feel becomes the one getInstance returns; the last one made wins.
        instance = this;
    }

    /** The look and feel in use, or null before one was made. */
    public static LookAndFeel getInstance() {
        return instance;
    }

    public static boolean isRTL() {
        return rightToLeft;
    }

    public final boolean isRightToLeft() {
        return rightToLeft;
    }

    /** Right to left for components made from now on. */
    public final void setRightToLeft(boolean rtl) {
        // Static, so every instance sees the new direction.
        rightToLeft = rtl;
    }

    // ---- transitions ----

    public final void setForwardTransition(Transition t) {
        forwardTransition = t;
    }

    public final void setBackTransition(Transition t) {
        backTransition = t;
    }

    public final void setForwardAltTransition(Transition t) {
        forwardAltTransition = t;
    }

    public final void setBackAltTransition(Transition t) {
        backAltTransition = t;
    }

    /** The transition a new form enters with (a fresh copy), or null. */
    static Transition getDefaultTransitionIn() {
        // Each call gives a new copy, so the stored transition itself is never handed to a form.
        return forwardTransition == null ? null : forwardTransition.copy(false);
    }

    /** The transition a new form leaves with (a fresh copy), or null. */
    static Transition getDefaultTransitionOut() {
        return backTransition == null ? null : backTransition.copy(false);
    }

    /** The transition used when content scrolls. */
    public final void setTransition(Transition t) {
        scrollTransition = t;
    }

    public final Transition getTransition() {
        return scrollTransition;
    }

    public final void setSmoothScroll(boolean smooth) {
        smoothScroll = smooth;
    }

    public final boolean isSmoothScroll() {
        return smoothScroll;
    }

    // ---- look ----

    public final void setBackgroundColor(int rgb) {
        backgroundColor = rgb;
    }

    /** The background colour containers start with. */
    public final int getBackground() {
        // Same value as getBackgroundColor.
        return backgroundColor;
    }

    public final int getBackgroundColor() {
        return backgroundColor;
    }

    public final void setCheckboxImages(Image checked, Image unchecked) {
        checkedImage = checked;
        uncheckedImage = unchecked;
    }

    public final void setRadioImages(Image on, Image off) {
        radioOnImage = on;
        radioOffImage = off;
    }

    final Image getCheckboxImage(boolean checked) {
        return checked ? checkedImage : uncheckedImage;
    }

    final Image getRadioImage(boolean on) {
        return on ? radioOnImage : radioOffImage;
    }

    /** The renderer the menus' command lists draw their rows with. */
    public final void setMenuRenderer(ListCellRenderer renderer) {
        menuRenderer = renderer;
    }

    public final ListCellRenderer getMenuRenderer() {
        return menuRenderer;
    }

    public final boolean isMenuDisabled() {
        return menuDisabled;
    }

    /** The image behind a focused soft button: the selected "SoftButton" style's background. */
    public Image getFocusImage() {
        // Built on every call from a fresh copy of the selected style, so it follows theme
        // changes.
        return Localizer.getInstance().getComponentSelectedStyle("SoftButton").getBackgroundImage();
    }

    /** Style for plain buttons. */
    public Style getButtonStyle() {
        return Localizer.getInstance().getComponentStyle("Button");
    }

    /** Milliseconds per pixel step of a label ticker. */
    public final long getTickerSpeed() {
        return tickerSpeed;
    }

    // ---- touch feedback ----

    public final void setTactileFeedback(int ms) {
        tactileFeedback = ms;
    }

    public final void setTactileEnabled(boolean enabled) {
        tactileEnabled = enabled;
    }

    // ---- scroll bar ----

    public int getScrollBarWidth() {
        return 4;
    }

    /**
     * Paints the scroll bar at the right edge of cnt (left for right to left): cp is the position
     * and vp the visible part, both fractions of the height.
     */
    public void paintScrollBar(Canvas cv, Component cnt, float cp, float vp) {
        int w = getScrollBarWidth();
        // Right to left puts the bar on the left edge.
        int x = isRightToLeft() ? cnt.getX() : cnt.getX() + cnt.getWidth() - w;
        int y = cnt.getY();
        int h = cnt.getHeight();
        cv.setColor(0xdddddd);
        cv.fillRect(x, y, w, h);
        // The thumb is at least twice the bar width: h 200 and vp 0.25 give 50, while vp 0.02
        // gives 4, raised to 8.
        int thumbH = Math.max(w * 2, (int) (h * vp));
        // Kept inside the bar: with h 200, a thumb of 50 and cp 0.9, the thumb starts at y + 150
        // (not 180) and ends at the bottom.
        int thumbY = y + Math.min(h - thumbH, (int) (h * cp));
        cv.setColor(0x666666);
        cv.fillRect(x, thumbY, w, thumbH);
    }
}
