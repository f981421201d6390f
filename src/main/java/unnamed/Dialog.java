package unnamed;

/**
 * A form shown as a box over the form it was opened from, which stays painted underneath. A modal
 * show blocks until a command of the dialog is run (a soft key, one of its buttons, or a menu
 * pick) or dispose is called, and returns that command. On the event thread the wait runs inside
 * Device.invokeAndBlock, so events keep flowing to the dialog meanwhile; on another thread the
 * caller just waits.
 */
public class Dialog extends Form {
    /** Gap kept between a packed dialog and the screen edges. */
    private static final int SCREEN_MARGIN = 6;

    /** In touch mode a tap outside the box dismisses the dialog. */
    private static boolean touchMode;
    /** Where show() and the static show place the dialog: Center, North, South, East or West. */
    private static String defaultPosition = "Center";

    /**
     * The form that was current when the dialog opened. It is painted underneath and shown back on
     * dispose. It is never this dialog, because reopening keeps the earlier value.
     */
    private Form previous;
    private Command result;
    /**
     * Starts true, so a dispose before any show does nothing. open clears it and dispose sets it
     * under waitLock.
     */
    private boolean disposed = true;
    private boolean modal = true;
    /** True while the box bounds below are in force. */
    private boolean placed;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    /**
     * Counts showMenu calls so that actionCommand can tell a command that opened the menu from one
     * that ends the dialog.
     */
    private int menuCount;
    /**
     * Guards disposed: the modal wait and dispose both read or write it while holding this lock.
     */
    private final Object waitLock = new Object();

    public Dialog() {
        this("");
    }

    public Dialog(String title) {
        super(title);
        setFormName("Dialog");
        getContentPanel().setName("DialogBody");
        getTitleArea().setName("DialogTitle");
    }

    /** Shows a modal message dialog; true when the OK command was chosen. */
    public static boolean show(String title, String text, String okText, String cancelText) {
        Dialog d = new Dialog(title);
        d.setLayout(new BorderLayout());
        TextArea area = new TextArea(3, 20);
        area.setGrowByContent(true);
        area.setEditable(false);
        area.setFocusable(false);
        // The text is looked up in the Localizer, with the text itself as the fallback.
        area.setText(Localizer.getInstance().getString(text, text));
        d.addComponent("Center", area);
        Command ok = new Command(okText);
        d.addCommand(ok);
        // With a null or empty cancelText there is no back command, so only OK or a dispose ends
        // the dialog.
        if (cancelText != null && cancelText.length() > 0) {
            Command cancel = new Command(cancelText);
            d.addCommand(cancel);
            // Cancel is both the back and the default command, so the back key and a tap outside
            // in touch mode both answer false.
            d.setBackCommand(cancel);
            d.setDefaultCommand(cancel);
        }
        // Compared by identity: Cancel, a dispose from elsewhere or an interrupted wait all give
        // false.
        return d.show(defaultPosition, true) == ok;
    }

    public static void setTouchMode(boolean b) {
        touchMode = b;
    }

    public static void setLayoutPosition(String position) {
        defaultPosition = position;
    }

    public static String getLayoutPosition() {
        return defaultPosition;
    }

    public void setModal(boolean b) {
        modal = b;
    }

    /** The style of the dialog's body. */
    public Style getDialogStyle() {
        return getContentPanel().getStyle();
    }

    public void setShowTransition(Transition t) {
        setTransitions(t, getTransitionOut());
    }

    public void setHideTransition(Transition t) {
        setTransitions(getTransitionIn(), t);
    }

    public Transition getShowTransition() {
        return getTransitionIn();
    }

    public Transition getHideTransition() {
        return getTransitionOut();
    }

    /** Hides or shows the soft button bar; it always sits at the bottom of the box. */
    public void setCommandBarVisible(String position, boolean visible) {
        // Child 2 is the soft bar, the third component the Form constructor adds. The position
        // argument is not used.
        if (getComponentCount() > 2) {
            getComponent(2).setVisible(visible);
            setLayoutValid(true);
        }
    }

    // ---- showing ----

    /** Shows the dialog at the default position, modal unless setModal(false) was called. */
    public void show() {
        show(defaultPosition, modal);
    }

    /** Shows the dialog packed to its content at position; modal blocks and returns the command. */
    public Command show(String position, boolean modal) {
        return open(position, -1, -1, -1, -1, modal);
    }

    /**
     * Shows the dialog modally inside the given screen margins (the title row is kept when
     * includeTitle is true) and returns the command chosen, as a menu does.
     */
    public Command show(int top, int bottom, int left, int right, boolean includeTitle) {
        if (!includeTitle) {
            getTitleArea().setVisible(false);
        }
        return open(null, top, bottom, left, right, true);
    }

    private Command open(String position, int top, int bottom, int left, int right, boolean modalShow) {
        Form current = Device.getInstance().getCurrent();
        // Reopening while already current keeps the earlier previous instead of pointing it at the
        // dialog itself.
        if (current != this) {
            previous = current;
        }
        // Cleared so a modal show ended by a plain dispose returns null.
        result = null;
        disposed = false;
        // An empty title hides the title row, and nothing here makes it visible again on a later
        // open.
        if (getTitle() == null || getTitle().length() == 0) {
            getTitleArea().setVisible(false);
        }
        // The default command becomes the back command only when it is one of the dialog's own
        // commands.
        if (getBackCommand() == null && getDefaultCommand() != null) {
            // dismissing answers the default command
            for (int i = 0; i < getCommandCount(); i++) {
                if (getCommand(i) == getDefaultCommand()) {
                    setBackCommand(getDefaultCommand());
                    break;
                }
            }
        }
        // The box must be in force before Form.showForm resizes to the screen, so that the
        // setWidth and setHeight overrides keep the box.
        place(position, top, bottom, left, right);
        if (Device.getInstance().isEventThread()) {
            super.show();
        } else {
            // Off the event thread the show is handed to callSerially, so the wait below may begin
            // before the dialog is current.
            Device.getInstance().callSerially(new Runnable() {
                public void run() {
                    Dialog.super.show();
                }
            });
        }
        // A non-modal show returns at once; a command chosen later still ends it, but nobody
        // receives the result.
        if (!modalShow) {
            return null;
        }
        // The loop rechecks disposed after every wake. An interrupt ends the wait early, and show
        // then returns the result as it stands, possibly null.
        Runnable waiter = new Runnable() {
            public void run() {
                synchronized (waitLock) {
                    while (!disposed) {
                        try {
                            waitLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        };
        // A plain wait on the event thread would stop the very events that dispose the dialog, so
        // the wait runs inside invokeAndBlock.
        if (Device.getInstance().isEventThread()) {
            Device.getInstance().invokeAndBlock(waiter);
        } else {
            waiter.run();
        }
        return result;
    }

    /** Works out the box: packed at position, or inside the margins when top >= 0. */
    private void place(String position, int top, int bottom, int left, int right) {
        int sw = Device.getInstance().getWidth();
        int sh = Device.getInstance().getHeight();
        // Cleared first so the size calls below take the full screen rather than the previous box.
        placed = false;
        setX(0);
        setY(0);
        setWidth(sw);
        setHeight(sh);
        // Margin mode, for example a 240x320 screen with top 80 and the other margins 0, gives a
        // box at (0,80) of 240x240. Each side is at least 1 pixel when the margins exceed the
        // screen.
        if (top >= 0) {
            boxX = left;
            boxY = top;
            boxWidth = Math.max(1, sw - left - right);
            boxHeight = Math.max(1, sh - top - bottom);
        } else {
            Style s = getStyle();
            int w = 0;
            // Packed mode: the width of the widest visible child and the heights of all visible
            // children summed, plus the padding.
            int h = s.getPadding(TOP) + s.getPadding(BOTTOM);
            for (int i = 0; i < getComponentCount(); i++) {
                Component c = getComponent(i);
                if (c.isVisible()) {
                    w = Math.max(w, c.getMinWidth());
                    h += c.getMinHeight();
                }
            }
            w += s.getPadding(LEFT) + s.getPadding(RIGHT);
            // At least two thirds of the screen width, at most the screen less the margins. On a
            // 240-wide screen, content 100 wide gives 160 (x 40) and content 300 wide gives 228 (x
            // 6).
            boxWidth = Math.min(sw - 2 * SCREEN_MARGIN, Math.max(w, sw * 2 / 3));
            boxHeight = Math.min(sh - 2 * SCREEN_MARGIN, h);
            // Centred by default. North and South span the full width, East and West the full
            // height, and any other position stays centred.
            boxX = (sw - boxWidth) / 2;
            boxY = (sh - boxHeight) / 2;
            if ("North".equals(position)) {
                boxWidth = sw;
                boxX = 0;
                boxY = 0;
            } else if ("South".equals(position)) {
                boxWidth = sw;
                boxX = 0;
                boxY = sh - boxHeight;
            } else if ("East".equals(position)) {
                boxHeight = sh;
                boxX = sw - boxWidth;
                boxY = 0;
            } else if ("West".equals(position)) {
                boxHeight = sh;
                boxX = 0;
                boxY = 0;
            }
        }
        // From here on the setWidth and setHeight overrides pin the form to the box. Only the next
        // place clears this again.
        placed = true;
        setX(boxX);
        setY(boxY);
        setWidth(boxWidth);
        setHeight(boxHeight);
        setLayoutValid(true);
    }

    /** While placed the form keeps the box size, whatever size showing asks for. */
    public void setWidth(int w) {
        super.setWidth(placed ? boxWidth : w);
    }

    public void setHeight(int h) {
        super.setHeight(placed ? boxHeight : h);
    }

    /** Closes the dialog: a waiting show returns, and the form underneath comes back. */
    public void dispose() {
        // A second dispose, or one before any show, does nothing.
        if (disposed) {
            return;
        }
        // Setting the flag and notifying under the lock means a waiting show cannot miss the wake
        // between its check and its wait.
        synchronized (waitLock) {
            disposed = true;
            waitLock.notifyAll();
        }
        Form back = previous;
        // Cleared so later paints no longer draw the old form underneath.
        previous = null;
        // The old form comes back only while this dialog is still current; a form that took over
        // meanwhile stays.
        if (back != null && Device.getInstance().getCurrent() == this) {
            if (Device.getInstance().isEventThread()) {
                back.showBack();
            } else {
                final Form f = back;
                Device.getInstance().callSerially(new Runnable() {
                    public void run() {
                        f.showBack();
                    }
                });
            }
        }
    }

    /**
     * Any command ends the dialog with that command, except the one that opens the menu. A
     * dialog without commands of its own is a menu: the form that opened it runs the pick.
     */
    public void actionCommand(Command cmd) {
        if (cmd == null) {
            return;
        }
        if (getCommandCount() == 0) {
            result = cmd;
            dispose();
            return;
        }
        // If super opened the menu, menuCount changed and the dialog stays open. Any other command
        // ends the dialog with that command.
        int menus = menuCount;
        super.actionCommand(cmd);
        if (menus == menuCount) {
            result = cmd;
            dispose();
        }
    }

    public void showMenu() {
        menuCount++;
        super.showMenu();
    }

    // ---- painting and pointer ----

    public void paint(Graphics g) {
        if (previous != null && previous != this) {
            // previous.paint may move the translation and the clip, so both are saved here and
            // restored afterwards.
            int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
            int tx = g.getTranslateX(), ty = g.getTranslateY();
            // The form underneath paints in screen coordinates from the origin.
            g.translate(-tx, -ty);
            previous.paint(g);
            // translate is relative, so this returns to tx, ty wherever previous.paint left the
            // translation.
            g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
            g.setClip(cx, cy, cw, ch);
        }
        super.paint(g);
    }

    public void onPointerPressed(int[] xs, int[] ys) {
        int px = xs[0];
        int py = ys[0];
        // Only the first pointer counts, and the right and bottom edges lie outside the box.
        // Without a default command, the show returns null.
        if (touchMode && (px < boxX || py < boxY || px >= boxX + boxWidth || py >= boxY + boxHeight)) {
            // a tap outside the box dismisses, answering the default command
            result = getDefaultCommand();
            dispose();
            return;
        }
        super.onPointerPressed(xs, ys);
    }
}
