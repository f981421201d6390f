package unnamed;

import java.util.Vector;

/**
 * A vertical list of the items of a ListModel, drawn row by row by a ListCellRenderer. Up/down
 * keys move the selection (wrapping at the ends), FIRE or a tap activates the selected item: the
 * action listeners, the callback and the default command run in that order. The list scrolls
 * itself (Component's scroll offset) to keep the selection in view, gliding there when smooth
 * scrolling is on. Selection mode 0 lets the highlight move through the view; mode 1 keeps it at
 * the top row and mode 2 in the middle while the items move under it. In touch mode a drag
 * scrolls the list, a tap activates the row under the pointer, and the highlight shows only
 * after a key or while a row is pressed.
 */
public class MediaPanel extends Component implements FormListener {
    private ListModel model;
    private ListCellRenderer renderer;
    private final EventDispatcher actionListeners = new EventDispatcher();
    private Callback callback;
    private final Vector commands = new Vector();
    private String defaultCommand;
    private FocusListener focusListener;
    private Object prototype;
    private int itemGap = 2;
    private int selectionMode;
    private boolean smoothScroll;
    private boolean touchMode;
    private boolean multiSelect;
    /** Row height including the gap, and the widest cell; -1 until measured. */
    private int rowHeight = -1;
    private int rowWidth;
    /** Where the scroll offset is heading, and the highlight's current y in the content. */
    private int targetScroll;
    private int focusY = -1;
    private int pressY = -1;
    private int pressScroll;
    private int pressedRow = -1;
    private boolean dragged;
    private boolean pressedSelected;
    private boolean keyUsed;
    private boolean firePressed;

    private final DataChangedListener dataListener = new DataChangedListener() {
        public void dataChanged(int type, int index) {
            // Items changed, so the rows are measured again. The view jumps to the selection
            // rather than gliding.
            rowHeight = -1;
            setShouldCalcPreferredSize(true);
            showSelection(false);
            repaint();
        }
    };

    private final SelectionListener selectionListener = new SelectionListener() {
        public void selectionChanged(int oldIndex, int newIndex) {
            // A new selection glides into view when smooth scrolling is on.
            showSelection(smoothScroll);
            repaint();
        }
    };

    public MediaPanel() {
        this(new MediaQuery());
    }

    public MediaPanel(Vector items) {
        this(new MediaQuery(items));
    }

    public MediaPanel(Object[] items) {
        this(new MediaQuery(items));
    }

    public MediaPanel(ListModel model) {
        setName("List");
        // the look and feel holds the smooth_scroll setting the theme applied
        smoothScroll = Localizer.getInstance().getLookAndFeel().isSmoothScroll();
        renderer = new DefaultListRenderer();
        setModel(model);
    }

    // ---- model and renderer ----

    public ListModel getModel() {
        return model;
    }

    /** Shows model instead; the view returns to its selection. */
    public void setModel(ListModel model) {
        // Detaching from the old model stops its changes from scrolling or repainting this list.
        if (this.model != null) {
            this.model.removeDataChangedListener(dataListener);
            this.model.removeSelectionListener(selectionListener);
        }
        this.model = model;
        // model must not be null; a null model throws here.
        model.addDataChangedListener(dataListener);
        model.addSelectionListener(selectionListener);
        rowHeight = -1;
        // With focusY at -1, animate puts the highlight straight on the selection instead of
        // gliding it from the old model's row.
        focusY = -1;
        setShouldCalcPreferredSize(true);
        showSelection(false);
        repaint();
    }

    public ListCellRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(ListCellRenderer renderer) {
        this.renderer = renderer;
        refresh(true);
    }

    /** The item the rows are measured with instead of the first item; null measures the first. */
    public void setSelectable(Object prototype) {
        this.prototype = prototype;
        refresh(true);
    }

    /** Pixels between rows. */
    public void setPadding(int gap) {
        itemGap = gap;
        refresh(true);
    }

    /** Measures the rows again when all is true, then repaints. */
    public void refresh(boolean all) {
        if (all) {
            rowHeight = -1;
            setShouldCalcPreferredSize(true);
        }
        repaint();
    }

    public void refreshTheme() {
        super.refreshTheme();
        rowHeight = -1;
    }

    // ---- selection ----

    public int getSelectedIndex() {
        return model.getSelectedIndex();
    }

    public void setSelectedIndex(int index) {
        int size = model.getSize();
        // An empty list ignores the call and keeps its selection index.
        if (size == 0) return;
        // Clamped into range: -5 becomes 0, and 99 in a list of 10 becomes 9.
        index = Math.max(0, Math.min(index, size - 1));
        // The model is told only of a real change, but the view still scrolls to the selection
        // below.
        if (index != model.getSelectedIndex()) model.setSelectedIndex(index);
        // A list that is not attached jumps, since no animate call would move it.
        showSelection(smoothScroll && isAttached());
        // A parent that scrolls (a list taller than its view) brings the selected row into view.
        Container parent = getParent();
        if (parent != null && hasFocus()) parent.scrollToComponent(this);
        repaint();
    }

    /** The selected item, or null when nothing is selected. */
    public Object getSelectedItem() {
        int i = model.getSelectedIndex();
        return i >= 0 && i < model.getSize() ? model.getItemAt(i) : null;
    }

    /** Selects the first item equal to item; nothing changes when there is none. */
    public void setSelectedItem(Object item) {
        if (item == null) return;
        for (int i = 0, n = model.getSize(); i < n; i++) {
            if (item.equals(model.getItemAt(i))) {
                setSelectedIndex(i);
                return;
            }
        }
    }

    /** 0 free, 1 selection fixed at the top of the view, 2 fixed in the middle. */
    public void setSelectionMode(int mode) {
        selectionMode = mode;
        showSelection(false);
    }

    public int getMode() {
        return selectionMode;
    }

    public void setSmoothScroll(boolean smooth) {
        smoothScroll = smooth;
    }

    public void setTouchMode(boolean touch) {
        touchMode = touch;
    }

    /** A multi-select list repaints every row after an activation (listeners may mark rows). */
    public void setMultiSelect(boolean multi) {
        multiSelect = multi;
    }

    // ---- listeners and commands ----

    public void addActionListener(Callback l) {
        actionListeners.addListener(l);
    }

    /** l is told (index, index) when the item at index is activated. */
    public void addActionListener(SelectionListener l) {
        actionListeners.addListener(l);
    }

    /** l is told dataChanged(0, index) when the item at index is activated. */
    public void addActionListener(DataChangedListener l) {
        actionListeners.addListener(l);
    }

    /** Told after the action listeners when an item is activated; null for none. */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Adds a command setDefaultCommand can name. */
    public void addCommand(Command c) {
        // A command already in the list (by equals) is not added twice.
        if (!commands.contains(c)) commands.addElement(c);
    }

    /** The added command with this text runs when an item is activated; null for none. */
    public void setDefaultCommand(String text) {
        defaultCommand = text;
    }

    /** Told when the list gains or loses focus. */
    public void setListener(FocusListener l) {
        focusListener = l;
    }

    protected void onFocus() {
        if (focusListener != null) focusListener.focusGained(this);
    }

    protected void onBlur() {
        if (focusListener != null) focusListener.focusLost(this);
    }

    /** A store list is registered as a form listener (Main.addMediaList); it takes no form event. */
    public void actionPerformed(ActionEvent e) {
    }

    /** Activates the selected item. */
    protected void fireAction() {
        int index = model.getSelectedIndex();
        // Nothing happens with no selection, a stale index or a disabled list.
        if (index < 0 || index >= model.getSize() || !isEnabled()) return;
        ActionEvent e = new ActionEvent(this);
        actionListeners.fireActionEvent(e, index);
        if (callback != null) callback.actionPerformed(e);
        // A command item (a menu screen's entry) runs as the form's command unless a listener took it.
        Object item = model.getItemAt(index);
        if (item instanceof Command && !e.isConsumed() && getForm() != null) getForm().actionCommand((Command) item);
        // Only the first command whose text matches runs; with no default command the loop does
        // not run.
        for (int i = 0; defaultCommand != null && i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (defaultCommand.equals(c.getText())) {
                c.actionPerformed(new ActionEvent(c));
                break;
            }
        }
        // Repaints only; the rows are not measured again.
        if (multiSelect) refresh(false);
    }

    // ---- geometry ----

    private int pad(int side) {
        return getStyle().getPadding(side);
    }

    /** Measures one row with the prototype or the first item. */
    private void measure() {
        // The measurement is cached until rowHeight is set back to -1.
        if (rowHeight >= 0) return;
        // An empty list with no prototype measures "X", so it still has a row height.
        Object sample = prototype != null ? prototype : (model.getSize() > 0 ? model.getItemAt(0) : "X");
        Component cell = renderer.getCellComponent(this, sample, 0, false);
        rowWidth = cell.getMinWidth();
        // At least 1, so the divisions by the row height in paint and rowAt never divide by zero.
        rowHeight = Math.max(1, cell.getMinHeight() + itemGap);
        // Without a prototype the widest and the tallest of the first few items set the row (a
        // menu's width, a song list's height under a one-line first entry).
        for (int i = 1; prototype == null && i < Math.min(5, model.getSize()); i++) {
            cell = renderer.getCellComponent(this, model.getItemAt(i), i, false);
            rowWidth = Math.max(rowWidth, cell.getMinWidth());
            rowHeight = Math.max(rowHeight, cell.getMinHeight() + itemGap);
        }
    }

    private int getRowHeight() {
        measure();
        return rowHeight;
    }

    private int viewHeight() {
        return Math.max(0, getHeight() - pad(TOP) - pad(BOTTOM));
    }

    private int maxScroll() {
        // 20 rows of 30 in a 200 high view allow scrolling to 400; a list that fits allows 0.
        return Math.max(0, model.getSize() * getRowHeight() - viewHeight());
    }

    protected Dimension calcPreferredSize() {
        measure();
        // Every row counts its gap, the last one included.
        return new Dimension(rowWidth + pad(LEFT) + pad(RIGHT),
                model.getSize() * rowHeight + pad(TOP) + pad(BOTTOM));
    }

    public Dimension getScrollSize() {
        return new Dimension(getWidth(), model.getSize() * getRowHeight() + pad(TOP) + pad(BOTTOM));
    }

    /** The selected row, in the parent's coordinates, for a scrolling parent to bring into view. */
    public Rect getRect() {
        int sel = Math.max(0, model.getSelectedIndex());
        // With nothing selected this is the first row. The scroll offset is taken off, so the
        // rectangle is where the row shows now.
        return new Rect(getX(), getY() + pad(TOP) + sel * getRowHeight() - getScrollY(), getWidth(), getRowHeight());
    }

    /** The row at screen y, or -1. */
    private int rowAt(int y) {
        // Integer division rounds toward zero, so a point 10 above the list would still give row
        // 0; the check on y below turns it into -1.
        int row = (y - getAbsoluteY() + getScrollY() - pad(TOP)) / getRowHeight();
        return y >= getAbsoluteY() && row < model.getSize() ? row : -1;
    }

    // ---- scrolling ----

    /** Jumps to scroll offset y. */
    public void setScrollPosition(int y) {
        setScrollY(Math.max(0, Math.min(y, maxScroll())));
    }

    /** Sets the scroll offset and stops any glide (a scroll thumb or a drag moved the list). */
    public void setScrollY(int y) {
        // targetScroll is set equal to the offset, so animate finds nothing to glide toward.
        targetScroll = y;
        super.setScrollY(y);
    }

    /** Scrolls to offset y, gliding there when smooth scrolling is on. */
    protected void scrollTo(int y) {
        targetScroll = Math.max(0, Math.min(y, maxScroll()));
        // Without smooth scrolling, or when not attached, the offset jumps; otherwise animate
        // moves it toward targetScroll.
        if (!smoothScroll || !isAttached()) super.setScrollY(targetScroll);
        else repaint();
    }

    /** Scrolls so the selected row shows as the selection mode wants. */
    private void showSelection(boolean glide) {
        int sel = model.getSelectedIndex();
        // Nothing selected, or not laid out yet (height 0): nothing to scroll. layoutComponent
        // calls this again once sized.
        if (sel < 0 || getHeight() <= 0) return;
        int rh = getRowHeight(), top = sel * rh, view = viewHeight();
        int y = targetScroll;
        // Mode 2 centres the row: view 200, row 40 and selection 5 give 200 - 80 = 120. The offset
        // is clamped to 0..maxScroll, so near the ends the highlight cannot stay fixed.
        if (selectionMode == 1) y = top;
        else if (selectionMode == 2) y = top - (view - rh) / 2;
        else if (top < y) y = top;
        else if (top + rh > y + view) y = top + rh - view;
        if (glide) scrollTo(y);
        else setScrollPosition(y);
        // A glide leaves focusY for animate to move; a jump puts the highlight on the row at once.
        if (!glide) focusY = top;
    }

    public void layoutComponent() {
        showSelection(false);
    }

    public boolean animate() {
        boolean moved = false;
        int sy = getScrollY();
        if (sy != targetScroll) {
            int d = targetScroll - sy;
            // Each frame covers a third of the distance left, snapping once under 4: a gap of 90
            // moves by 30, then 20, and so on.
            super.setScrollY(sy + (Math.abs(d) < 4 ? d : d / 3));
            moved = true;
        }
        int top = Math.max(0, model.getSelectedIndex()) * getRowHeight();
        if (focusY != top) {
            int d = top - focusY;
            // The highlight jumps when smooth scrolling is off or its position is unset (-1).
            focusY = !smoothScroll || focusY < 0 || Math.abs(d) < 4 ? top : focusY + d / 3;
            moved = true;
        }
        int sel = model.getSelectedIndex();
        // The focused cell's own animation, such as a ticker, also asks for a repaint.
        if (hasFocus() && sel >= 0 && sel < model.getSize()) {
            Component cell = renderer.getCellComponent(this, model.getItemAt(sel), sel, true);
            moved |= cell != null && cell.animate();
        }
        return moved;
    }

    protected void initComponent() {
        Form f = getForm();
        // Registering makes the form call animate each frame; deinitialize undoes it.
        if (f != null) f.registerAnimated(this);
    }

    protected void deinitialize() {
        Form f = getForm();
        if (f != null) f.deregisterAnimated(this);
    }

    // ---- painting ----

    /** Paints the visible rows (in content coordinates), the highlight under the selected row, then the scroll bar. */
    public void paint(Graphics g) {
        int size = model.getSize();
        int rh = getRowHeight(), sel = model.getSelectedIndex();
        int x = getX() + pad(LEFT), w = getWidth() - pad(LEFT) - pad(RIGHT), top = getY() + pad(TOP);
        // Only rows that show are painted: offset 95, row 30 and view 200 give rows 3 to 9, cut to
        // size - 1. An empty list gives last -1 and paints no row.
        int first = Math.max(0, getScrollY() / rh), last = Math.min(size - 1, (getScrollY() + viewHeight()) / rh);
        // In touch mode the highlight stays hidden until a key is used or a row is pressed.
        boolean showFocus = hasFocus() && (!touchMode || keyUsed || pressedRow >= 0);
        if (showFocus && sel >= 0 && sel < size) {
            Component focus = renderer.getFocusComponent(this);
            if (focus != null) {
                // The highlight is painted first so the row draws over it; while gliding it sits
                // at focusY instead of on the row.
                place(focus, x, top + (smoothScroll && focusY >= 0 ? focusY : sel * rh), w, rh - itemGap);
                focus.paintChild(g, false);
            }
        }
        for (int i = first; i <= last; i++) {
            Component cell = renderer.getCellComponent(this, model.getItemAt(i), i, showFocus && i == sel);
            // The cell is one gap shorter than the row, which leaves the gap empty between rows.
            place(cell, x, top + i * rh, w, rh - itemGap);
            cell.paintChild(g, false);
        }
        int sy = getScrollY();
        // The rows are painted in content coordinates; shifting by the offset puts the scroll bar
        // in view coordinates, and the shift is then undone.
        g.translate(0, sy);
        paintScrollbars(g);
        g.translate(0, -sy);
    }

    private static void place(Component c, int x, int y, int w, int h) {
        c.setX(x);
        c.setY(y);
        // One renderer component is reused for every row, so it is resized and relaid out only
        // when the size actually changes.
        if (c.getWidth() != w || c.getHeight() != h) {
            c.setWidth(w);
            c.setHeight(h);
            if (c instanceof Container) ((Container) c).invalidate();
        }
    }

    /** The scroll bar, in view coordinates, when the rows do not all fit. */
    protected void paintScrollbars(Graphics g) {
        float content = model.getSize() * getRowHeight(), view = viewHeight();
        // Float division gives the fractions paintScrollBar expects; a view of 0 paints no bar.
        if (content > view && view > 0) {
            Localizer.getInstance().getLookAndFeel().paintScrollBar(g, this, getScrollY() / content, view / content);
        }
    }

    // ---- keys ----

    public void onKey(int keyCode) {
        int size = model.getSize(), sel = model.getSelectedIndex();
        switch (Device.getInstance().getGameAction(keyCode)) {
            case 1:
                keyUsed = true;
                // Up from the first row, or with nothing selected, wraps to the last row.
                if (size > 0) setSelectedIndex(sel <= 0 ? size - 1 : sel - 1);
                break;
            case 6:
                keyUsed = true;
                // Down from the last row, or with nothing selected, wraps to the first row.
                if (size > 0) setSelectedIndex(sel < 0 || sel >= size - 1 ? 0 : sel + 1);
                break;
            case 8:
                keyUsed = true;
                // FIRE acts on release. The flag makes sure a release whose press did not reach
                // this list does not activate.
                firePressed = true;
                break;
            default:
                super.onKey(keyCode);
        }
    }

    /** Up and down move the selection (wrapping) and FIRE activates, so the form keeps the focus here. */
    boolean handlesGameAction(int gameAction) {
        // On an empty list these keys are not claimed, so the form can move the focus on.
        return (gameAction == 1 || gameAction == 6 || gameAction == 8) && model.getSize() > 0;
    }

    public void keyReleased(int keyCode) {
        if (Device.getInstance().getGameAction(keyCode) == 8 && firePressed) {
            firePressed = false;
            fireAction();
        } else {
            super.keyReleased(keyCode);
        }
    }

    // ---- pointer ----

    public void pressAt(int x, int y) {
        super.pressAt(x, y);
        pressY = y;
        pressScroll = getScrollY();
        dragged = false;
        // A press hides the key highlight again in touch mode.
        keyUsed = false;
        pressedRow = rowAt(y);
        // Recorded before the press changes the selection, so a second tap on the selected row can
        // be told from a first one.
        pressedSelected = pressedRow >= 0 && pressedRow == model.getSelectedIndex();
        // Outside touch mode a press selects at once.
        if (pressedRow >= 0 && !touchMode) setSelectedIndex(pressedRow);
        repaint();
    }

    public void dragTo(int x, int y) {
        if (pressY < 0) return;
        // A movement of 8 or less still counts as a tap.
        if (Math.abs(y - pressY) > 8) dragged = true;
        if (!dragged) return;
        pressedRow = -1;
        if (touchMode) {
            // The content follows the pointer: a drag 50 down scrolls 50 back up.
            setScrollPosition(pressScroll - (y - pressY));
        } else {
            int row = rowAt(y);
            if (row >= 0) setSelectedIndex(row);
        }
    }

    public void onRelease(int x, int y) {
        super.onRelease(x, y);
        int row = rowAt(y);
        // A tap needs no drag and a release on the same row that was pressed.
        boolean tap = !dragged && row >= 0 && row == pressedRow;
        pressY = -1;
        pressedRow = -1;
        if (tap) {
            // A tap activates in touch mode; otherwise the first tap selects and a second one on
            // the selected row activates.
            setSelectedIndex(row);
            if (touchMode || pressedSelected) fireAction();
        }
        repaint();
    }
}
