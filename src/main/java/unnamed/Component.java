package unnamed;

/**
 * Base of the toolkit's widgets: bounds inside the parent, a preferred size worked out from the
 * style, the normal and selected styles named by the style id, focus, enabled and visible state,
 * painting and the key and pointer hooks a form dispatches to.
 */
public class Component implements Animation {
    public static final int TOP = 0;
    public static final int LEFT = 1;
    public static final int BOTTOM = 2;
    public static final int RIGHT = 3;
    public static final int CENTER = 4;

    private int x;
    private int y;
    private int width;
    private int height;
    private Container parent;
    private String name;
    private Style unselectedStyle;
    private Style selectedStyle;
    private boolean focusable = true;
    private boolean focused;
    private boolean enabled = true;
    private boolean visible = true;
    private boolean attached;
    private boolean pressed;
    private boolean pointerActive;
    private boolean rightToLeft;
    private boolean listener;
    private boolean cellRenderer;
    private Dimension preferredSize;
    private Dimension calculatedSize;
    private boolean fixedSize;
    /**
     * -1 means no fixed height and no maximum height.
     */
    private int fixedHeight = -1;
    private int maxHeight = -1;
    private int scrollX;
    private int scrollY;
    private final Rect bounds = new Rect(0, 0, 0, 0);
    /** Layout state; Container keeps them in step along the parent chain. */
    protected boolean chainValid;
    protected boolean valid;

    public Component() {
        name = "Component";
        // Direction comes from the look and feel at construction; later changes need
        // setRightToLeft.
        rightToLeft = LookAndFeel.isRTL();
    }

    // ---- geometry ----

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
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

    public final void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    /** X on the screen: own x plus every parent's x, less the parents' scroll. */
    public int getAbsoluteX() {
        int ax = x;
        for (Container p = parent; p != null; p = p.getParent()) {
            // Each parent's scroll shifts its children: child x 50 in a parent at x 10 scrolled by
            // 30 is at 30.
            ax += p.getX() - p.getScrollX();
        }
        return ax;
    }

    public int getAbsoluteY() {
        int ay = y;
        for (Container p = parent; p != null; p = p.getParent()) {
            ay += p.getY() - p.getScrollY();
        }
        return ay;
    }

    /** True when the screen point lies inside this component. */
    public boolean contains(int px, int py) {
        int ax = getAbsoluteX();
        int ay = getAbsoluteY();
        // A hidden component contains no point.
        return visible && px >= ax && px < ax + width && py >= ay && py < ay + height;
    }

    /** The bounds inside the parent; the same object each call. */
    public final Rect getLayoutRect() {
        // The same Rect is reused, so a caller that keeps it sees later bounds.
        bounds.setBounds(x, y, width, height);
        return bounds;
    }

    /** The part of the component that should be scrolled into view; all of it by default. */
    public Rect getRect() {
        return getLayoutRect();
    }

    // ---- preferred size ----

    /** Size from the content and the style's padding; subclasses override. */
    protected Dimension calcPreferredSize() {
        Style s = getStyle();
        return new Dimension(s.getPadding(LEFT) + s.getPadding(RIGHT), s.getPadding(TOP) + s.getPadding(BOTTOM));
    }

    public Dimension getPreferredSize() {
        // A size given to setPreferredSize wins over the worked-out one.
        if (preferredSize != null && fixedSize) {
            return preferredSize;
        }
        // A container's size follows its children, so it is worked out each time.
        if (calculatedSize == null || this instanceof Container) {
            calculatedSize = calcPreferredSize();
        }
        return calculatedSize;
    }

    public void setPreferredSize(Dimension size) {
        preferredSize = size;
        fixedSize = size != null;
    }

    public final void setShouldCalcPreferredSize(boolean recalc) {
        if (recalc) {
            calculatedSize = null;
            // setLayoutValid(true) drops the cached size and marks the parents too.
            setLayoutValid(true);
        }
    }

    /** Preferred width including margins. */
    public int getMinWidth() {
        Style s = getStyle();
        // Margins are added: preferred width 40 with margins 2 and 3 gives 45.
        return getPreferredSize().getWidth() + s.getMargin(LEFT) + s.getMargin(RIGHT);
    }

    /** Preferred height including margins, within the fixed and maximum heights when set. */
    public int getMinHeight() {
        // A fixed height is returned as is, without margins or the maximum.
        if (fixedHeight >= 0) {
            return fixedHeight;
        }
        Style s = getStyle();
        int h = getPreferredSize().getHeight() + s.getMargin(TOP) + s.getMargin(BOTTOM);
        // The maximum caps the height including margins.
        if (maxHeight >= 0 && h > maxHeight) {
            h = maxHeight;
        }
        return h;
    }

    public int getPreferredWidth() {
        return getMinWidth();
    }

    public int getPreferredHeight() {
        return getMinHeight();
    }

    public final void setFixedHeight(int h) {
        fixedHeight = h;
        setLayoutValid(true);
    }

    public final void setMaxHeight(int h) {
        maxHeight = h;
        setLayoutValid(true);
    }

    /** Called after the parent set this component's bounds. */
    public void layoutComponent() {
    }

    // ---- parent and form ----

    public Container getParent() {
        return parent;
    }

    public void setParent(Container parent) {
        this.parent = parent;
    }

    /** The form this component is on, or null while it is not on one. */
    public Form getForm() {
        Component c = this;
        while (c != null) {
            if (c instanceof Form) {
                return (Form) c;
            }
            // The walk includes this component, so a Form returns itself.
            c = c.parent;
        }
        return null;
    }

    public final boolean isAttached() {
        return attached;
    }

    /** Marks the component as on a showing form and calls initComponent once. */
    void refreshChildren() {
        // initComponent runs once per attach; after release a new attach runs it again.
        if (!attached) {
            attached = true;
            initComponent();
        }
    }

    /** Hook run when the component first goes onto a form. */
    protected void initComponent() {
    }

    /** Hook run when the component leaves its form. */
    protected void deinitialize() {
    }

    /** Leaves the form: drops the animation registration and calls deinitialize. */
    void release() {
        if (attached) {
            attached = false;
            // Only a registered component is deregistered, and only while it still has a form.
            if (listener) {
                Form f = getForm();
                if (f != null) {
                    f.deregisterAnimated(this);
                }
            }
            deinitialize();
        }
    }

    // ---- styles ----

    public String getName() {
        return name;
    }

    /** Sets the style id: the normal and selected styles are looked up under this name. */
    public void setName(String name) {
        this.name = name;
        // The styles are looked up again under the new name on next use.
        unselectedStyle = null;
        selectedStyle = null;
        calculatedSize = null;
        setLayoutValid(true);
    }

    public Style getUnselectedStyle() {
        if (unselectedStyle == null) {
            unselectedStyle = Localizer.getInstance().getComponentStyle(name);
        }
        return unselectedStyle;
    }

    public Style getSelectedStyle() {
        if (selectedStyle == null) {
            selectedStyle = Localizer.getInstance().getComponentSelectedStyle(name);
        }
        return selectedStyle;
    }

    public void setUnselectedStyle(Style style) {
        unselectedStyle = style;
        calculatedSize = null;
    }

    /** The style in use now: the selected one while focused. */
    public Style getStyle() {
        // The focusable flag alone decides here, not enabled or visible.
        return focused && focusable ? getSelectedStyle() : getUnselectedStyle();
    }

    /** The style the background is painted with; Slider swaps it for a second pass. */
    public Style getBackgroundStyle() {
        return getStyle();
    }

    /** Uses style as the selected (selected true) or the normal style. */
    public void applyStyle(Style style, boolean selected) {
        if (selected) {
            selectedStyle = style;
        } else {
            unselectedStyle = style;
        }
        calculatedSize = null;
        repaint();
    }

    /** Repaints after the look changed. */
    public void refresh() {
        repaint();
    }

    /** Styles from the theme again, after a theme change. */
    public void refreshTheme() {
        unselectedStyle = null;
        selectedStyle = null;
        calculatedSize = null;
        setLayoutValid(true);
    }

    public void refreshPeers() {
        refreshTheme();
    }

    /** Background opacity (0 clear to 255 solid) of both styles. */
    public final void setTransparency(int alpha) {
        // Loads both styles first if needed, then changes them.
        getUnselectedStyle().setBgTransparency(alpha);
        getSelectedStyle().setBgTransparency(alpha);
    }

    /** The background colour of the normal style. */
    public final void setBackground(int rgb) {
        getUnselectedStyle().setBgColor(rgb);
    }

    public boolean isRightToLeft() {
        return rightToLeft;
    }

    public void setRightToLeft(boolean rtl) {
        rightToLeft = rtl;
    }

    // ---- state ----

    public boolean isFocusable() {
        // Takes focus only when the flag is set and the component is enabled and visible.
        return focusable && enabled && visible;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public boolean hasFocus() {
        return focused;
    }

    /** Sets the focus flag; the form calls it, with onFocus/onBlur, as focus moves. */
    public void setFocus(boolean focus) {
        focused = focus;
    }

    public void requestFocus() {
        Form f = getForm();
        if (f != null) {
            // On a form the form moves focus and calls the hooks; off a form only the flag is set.
            f.setFocusOwner(this);
        } else {
            focused = true;
        }
    }

    /** Called when the component gains focus. */
    protected void onFocus() {
    }

    /** Called when the component loses focus. */
    protected void onBlur() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // The hooks run only on a change; repaint runs every time.
        boolean changed = this.enabled != enabled;
        this.enabled = enabled;
        if (changed) {
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
        repaint();
    }

    /** Called when the component becomes enabled. */
    protected void onEnable() {
    }

    /** Called when the component becomes disabled. */
    protected void onDisable() {
    }

    /** Marks a component used to draw list cells: it is not registered for animation. */
    public final void setCellRenderer(boolean cellRenderer) {
        this.cellRenderer = cellRenderer;
    }

    public final boolean isCellRenderer() {
        return cellRenderer;
    }

    /** Lets the style tell this component when it changes. */
    protected final void initCustomStyle(Style style) {
        if (style != null) {
            style.addStyleListener(this);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isAnimated() {
        return listener;
    }

    final void setAnimated(boolean registered) {
        listener = registered;
    }

    // ---- layout validity ----

    /** true marks the layout as needing to be done again. */
    protected void setLayoutValid(boolean newState) {
        // Only true drops the cached size and marks the parents; false marks just this component.
        if (newState) {
            calculatedSize = null;
        }
        chainValid = newState;
        valid = newState;
        // The chain stops at a Form.
        if (newState && parent != null && !(this instanceof Form)) {
            parent.setValidChain(true);
        }
    }

    // ---- scrolling ----

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setScrollX(int sx) {
        scrollX = sx;
        repaint();
    }

    public void setScrollY(int sy) {
        scrollY = sy;
        repaint();
    }

    /** Size of everything that can be scrolled through; the component's size unless a container. */
    public Dimension getScrollSize() {
        return new Dimension(width, height);
    }

    public boolean isScrollable() {
        return false;
    }

    // ---- painting ----

    public void repaint() {
        Form f = getForm();
        // Repaints only when the component's form is the one shown; otherwise nothing happens.
        if (f != null && f == Device.getInstance().getCurrent()) {
            Device.getInstance().repaint();
        }
    }

    /** Paints this component: background, then content, clipped to the bounds. */
    public final void paintChild(Graphics g, boolean overlay) {
        // Hidden or empty components paint nothing and leave the clip alone.
        if (!visible || width <= 0 || height <= 0) {
            return;
        }
        // The clip is saved so siblings painted after are not clipped to this component.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, width, height);
        // Nothing is painted when the clip left no area.
        if (g.getClipWidth() > 0 && g.getClipHeight() > 0) {
            paintBackground(g);
            // paint() draws in content coordinates: shifted by this component's own scroll.
            g.translate(-scrollX, -scrollY);
            paint(g);
            g.translate(scrollX, scrollY);
            // The scroll bar is painted when asked for or whenever the component scrolls.
            if (overlay || isScrollable()) {
                paintOverlay(g);
            }
        }
        // The clip is restored whether or not anything was painted.
        g.setClip(cx, cy, cw, ch);
    }

    /** Fills the background with the style's colour and image. */
    public void paintBackground(Graphics g) {
        Style s = getBackgroundStyle();
        Image bg = s.getBackgroundImage();
        if (bg != null) {
            // The image is drawn once at the top-left, not scaled or tiled; the colour fill is
            // used only without an image and with non-zero opacity.
            g.drawImage(bg, x, y);
        } else if (s.getBgTransparency() != 0) {
            g.setColor(s.getBackgroundColor());
            g.fillRect(x, y, width, height);
        }
    }

    /** Paints the component where it is, on any surface, with or without its background. */
    public void paintComponent(Canvas canvas, boolean background) {
        // The cast holds because every surface the toolkit makes is a Graphics.
        Graphics g = (Graphics) canvas;
        if (background) {
            paintChild(g, false);
        } else {
            // Without background there is no clip and no overlay, but the content is still shifted
            // by the scroll.
            g.translate(-scrollX, -scrollY);
            paint(g);
            g.translate(scrollX, scrollY);
        }
    }

    /** Paints the content; the default hands the surface to paintFrame. */
    public void paint(Graphics g) {
        paintFrame(g);
    }

    /** Content painting hook with the drawing surface. */
    public void paintFrame(Canvas canvas) {
    }

    /** Painted over the content: the scroll bar of a scrollable component. */
    void paintOverlay(Graphics g) {
        if (isScrollable() && height > 0) {
            // At least 1 so the division never is by zero; the bar shows only when the content is
            // taller than the component. scrollY 50 in 200 with height 100 gives 0.25 and 0.5.
            int total = Math.max(getScrollSize().getHeight(), 1);
            LookAndFeel lf = Localizer.getInstance().getLookAndFeel();
            if (lf != null && total > height) {
                lf.paintScrollBar(g, this, (float) scrollY / total, (float) height / total);
            }
        }
    }

    /** One animation step; true asks for a repaint. */
    public boolean animate() {
        return false;
    }

    // ---- keys ----

    /** True when the component uses this game action itself, so the form does not move focus. */
    boolean handlesGameAction(int gameAction) {
        return false;
    }

    /** Key pressed while focused. */
    public void onKey(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void keyRepeated(int keyCode) {
        // A repeat acts as a press followed by a release.
        onKey(keyCode);
        keyReleased(keyCode);
    }

    // ---- pointer ----

    public void pointerPressed(int[] xs, int[] ys) {
        // Only the first pointer is used.
        pressAt(xs[0], ys[0]);
    }

    public void pointerDragged(int[] xs, int[] ys) {
        dragTo(xs[0], ys[0]);
    }

    public void pointerReleased(int[] xs, int[] ys) {
        onRelease(xs[0], ys[0]);
    }

    public void pressAt(int px, int py) {
        pressed = true;
        pointerActive = true;
    }

    public void dragTo(int px, int py) {
    }

    public void onRelease(int px, int py) {
        pressed = false;
        pointerActive = false;
    }

    public final void clearPressed() {
        pressed = false;
    }

    public final void setPointerActive(boolean active) {
        pointerActive = active;
    }

    protected String describe() {
        return getClass().getName() + "[x=" + x + ", y=" + y + ", width=" + width + ", height=" + height
                + ", name=" + name + ", focus=" + focused + ", visible=" + visible + "]";
    }

    public String toString() {
        return describe();
    }
}
