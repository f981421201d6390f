/*
 * An on-screen keyboard dialog that edits a copy of a text field's text and writes it back when OK
 * is pressed. The constructor lays out a preview field above a key grid, then calls initInputModes
 * to fill the mode table and the order that the $Mode$ key cycles through. showFor builds the
 * keyboard by reflection and calls edit, which picks the field's start mode, copies its text and
 * shows the dialog. Each key, whether touched or chosen with the keypad, goes through press, which
 * either changes the preview or the mode, or finishes the edit. The static 3D helpers at the end
 * are separate and share no state with the keyboard.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;

/**
 * The on-screen keyboard: a dialog with a copy of the field being edited and a grid of keys for
 * the current input mode. "$Mode$" moves to the next mode, "$Delete$" deletes, "$Space$" types a
 * space, "$Shift$" toggles case and "$OK$" puts the text into the field and runs its done command.
 * Subclasses set their own modes in initInputModes. Also holds the static helpers the 3D
 * transitions use.
 */
public class VirtualKeyboard extends Dialog {
    /** The keyboard class a touched field opens; the application's keyboard when present. */
    private static final String KEYBOARD_CLASS = "components.MainMenu";

    /**
     * Keys wrapped in dollar signs are actions handled in press; all others are typed as they are.
     * Rows may differ in length, and each row splits the full width among its own keys.
     */
    protected static final String[][] upperCaseMode = {
        {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"},
        {"A", "S", "D", "F", "G", "H", "J", "K", "L", "$Delete$"},
        {"$Shift$", "Z", "X", "C", "V", "B", "N", "M", ".", "-"},
        {"$Mode$", "$Space$", "$OK$"}};
    protected static final String[][] lowerCaseMode = {
        {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
        {"a", "s", "d", "f", "g", "h", "j", "k", "l", "$Delete$"},
        {"$Shift$", "z", "x", "c", "v", "b", "n", "m", ".", "-"},
        {"$Mode$", "$Space$", "$OK$"}};
    protected static final String[][] numberMode = {
        {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
        {"-", "/", ":", ";", "(", ")", "&", "@", "\"", "$Delete$"},
        {".", ",", "?", "!", "'", "+", "*", "#", "%", "_"},
        {"$Mode$", "$Space$", "$OK$"}};

    /**
     * Maps a mode name to its key rows; modeOrder gives the cycling order, and a name may be in
     * one without the other.
     */
    private final Hashtable modes = new Hashtable();
    private String[] modeOrder = new String[0];
    private String currentMode;
    /**
     * Holds the text while it is being edited; the field itself changes only when OK is pressed.
     */
    private final TextField preview = new TextField(20);
    private final KeyGrid grid = new KeyGrid();
    private TextField target;

    public VirtualKeyboard() {
        setLayout(new BorderLayout());
        preview.setFocusable(false);
        addComponent("North", preview);
        addComponent("Center", grid);
        Command cancel = new Command("m.Cancel");
        addCommand(cancel);
        setBackCommand(cancel);
        // Field initialisers have already run here, so modes and grid exist, but an overriding
        // initInputModes runs before its subclass's own field initialisers.
        initInputModes();
        // Covers a subclass that adds modes without choosing one.
        if (currentMode == null && modeOrder.length > 0) {
            currentMode = modeOrder[0];
        }
    }

    /** Sets the modes the keyboard offers; this one gives ABC, abc and 123. */
    protected void initInputModes() {
        addInputMode("ABC", upperCaseMode);
        addInputMode("abc", lowerCaseMode);
        addInputMode("123", numberMode);
        setInputModeOrder(new String[]{"ABC", "abc", "123"});
        setInputMode("ABC");
    }

    public void addInputMode(String name, String[][] keys) {
        modes.put(name, keys);
    }

    public void setInputModeOrder(String[] order) {
        modeOrder = order;
    }

    public void setInputMode(String name) {
        currentMode = name;
        // The new mode may have fewer rows or keys, so the selection goes back to the first key.
        grid.selRow = 0;
        grid.selCol = 0;
        grid.repaint();
    }

    public String getInputMode() {
        return currentMode;
    }

    String[][] currentKeys() {
        String[][] k = currentMode == null ? null : (String[][]) modes.get(currentMode);
        // An unknown or null mode falls back to the upper-case rows, so painting and key lookup
        // never see null.
        return k != null ? k : upperCaseMode;
    }

    private void nextMode() {
        for (int i = 0; i < modeOrder.length; i++) {
            if (modeOrder[i].equals(currentMode)) {
                // With order ABC, abc, 123 and 123 current: i is 2, (2+1)%3 is 0, so the mode
                // becomes ABC.
                setInputMode(modeOrder[(i + 1) % modeOrder.length]);
                return;
            }
        }
        // A current mode that is not in the order restarts at the first mode; with an empty order
        // nothing changes.
        if (modeOrder.length > 0) {
            setInputMode(modeOrder[0]);
        }
    }

    // ---- binding to fields ----

    /** The keyboard opened for field starts in the mode at index in its order. */
    public static void setInputMode(TextField field, int index) {
        field.keyboardMode = index;
    }

    /** With true, touching the field opens the on-screen keyboard instead of keypad input. */
    public static void setKeyboardBound(TextField field, boolean on) {
        field.keyboardBound = on;
    }

    /** Opens the application's keyboard for field. */
    static void showFor(TextField field) {
        VirtualKeyboard kb;
        try {
            // Needs a public no-argument constructor; a missing class, a failing constructor or a
            // class that is not a VirtualKeyboard all fall back to this base keyboard.
            kb = (VirtualKeyboard) Class.forName(KEYBOARD_CLASS).newInstance();
        } catch (Throwable t) {
            kb = new VirtualKeyboard();
        }
        kb.edit(field);
    }

    /** Edits field's text on the keyboard; OK copies it back and runs the field's done action. */
    public void edit(TextField field) {
        target = field;
        // An index outside the order keeps the mode chosen by the constructor.
        if (field.keyboardMode >= 0 && field.keyboardMode < modeOrder.length) {
            setInputMode(modeOrder[field.keyboardMode]);
        }
        preview.setConstraint(field.getConstraint());
        preview.setText(field.getText());
        show("South", true);
    }

    void press(String key) {
        if ("$OK$".equals(key)) {
            // The target is cleared and the dialog disposed before the text is copied, so done()
            // runs with the keyboard already closed.
            TextField t = target;
            target = null;
            dispose();
            if (t != null) {
                t.setText(preview.getText());
                t.done();
            }
        } else if ("$Delete$".equals(key)) {
            preview.deleteChar();
        } else if ("$Space$".equals(key)) {
            preview.insertChars(" ");
        } else if ("$Mode$".equals(key)) {
            nextMode();
        } else if ("$Shift$".equals(key)) {
            // Shift only switches between ABC and abc, and only when the other case is registered;
            // in 123 it does nothing.
            if ("ABC".equals(currentMode) && modes.containsKey("abc")) {
                setInputMode("abc");
            } else if ("abc".equals(currentMode) && modes.containsKey("ABC")) {
                setInputMode("ABC");
            }
        } else {
            preview.insertChars(key);
        }
        preview.repaint();
    }

    /** The grid of keys; keypad arrows move the selection and FIRE presses it. */
    private final class KeyGrid extends Component {
        int selRow;
        int selCol;
        private int pressedRow = -1;
        private int pressedCol = -1;

        KeyGrid() {
            setName("VKB");
            setFocusable(true);
        }

        private String label(String key) {
            // A token must be longer than the two dollar signs to count as an action; any other
            // action token, $OK$ included, shows the localised OK.
            if (key.startsWith("$") && key.endsWith("$") && key.length() > 2) {
                if ("$Mode$".equals(key)) {
                    return nextModeName();
                }
                if ("$Space$".equals(key)) {
                    return "___";
                }
                if ("$Delete$".equals(key)) {
                    return "<-";
                }
                if ("$Shift$".equals(key)) {
                    return "^";
                }
                return Localizer.getInstance().getString("m.OK", "OK");
            }
            return key;
        }

        private String nextModeName() {
            for (int i = 0; i < modeOrder.length; i++) {
                if (modeOrder[i].equals(currentMode)) {
                    return modeOrder[(i + 1) % modeOrder.length];
                }
            }
            // Mirrors nextMode for the label, but shows ABC when the current mode is not in the
            // order.
            return "ABC";
        }

        private int rowHeight() {
            Font f = getStyle().getFont();
            // Eight pixels of padding are added to the font height; the preferred height is this
            // times the row count, across the device's full width.
            return (f != null ? f : Font.getDefault()).getHeight() + 8;
        }

        protected Dimension calcPreferredSize() {
            return new Dimension(Device.getInstance().getWidth(), rowHeight() * currentKeys().length);
        }

        public void paint(Graphics g) {
            String[][] keys = currentKeys();
            Font f = getStyle().getFont();
            if (f == null) {
                f = Font.getDefault();
            }
            g.setFont(f);
            // Integer division: a height of 100 with 4 rows gives 25. At width 240 a ten-key row
            // gets 24 per key and the three-key last row gets 80.
            int rh = Math.max(1, getHeight() / keys.length);
            for (int r = 0; r < keys.length; r++) {
                int cw = Math.max(1, getWidth() / keys[r].length);
                for (int c = 0; c < keys[r].length; c++) {
                    int x = getX() + c * cw;
                    int y = getY() + r * rh;
                    // A key is highlighted when it holds the keypad selection and the grid has
                    // focus, or while it is touched.
                    boolean sel = (r == selRow && c == selCol && hasFocus()) || (r == pressedRow && c == pressedCol);
                    g.setColor(sel ? getSelectedStyle().getBackgroundColor() : getStyle().getBackgroundColor());
                    g.fillRect(x + 1, y + 1, cw - 2, rh - 2);
                    g.setColor(sel ? getSelectedStyle().getFgColor() : getStyle().getFgColor());
                    String l = label(keys[r][c]);
                    g.drawString(l, x + (cw - f.stringWidth(l)) / 2, y + (rh - f.getHeight()) / 2);
                }
            }
        }

        private boolean keyAt(int px, int py) {
            String[][] keys = currentKeys();
            int ry = py - getAbsoluteY();
            int rx = px - getAbsoluteX();
            if (rx < 0 || ry < 0 || rx >= getWidth() || ry >= getHeight()) {
                return false;
            }
            // The clamp covers rounding at the bottom edge. With height 100 and 4 rows, ry 99
            // gives 99*4/100 = 3, the last row.
            int r = Math.min(keys.length - 1, ry * keys.length / Math.max(1, getHeight()));
            int c = Math.min(keys[r].length - 1, rx * keys[r].length / Math.max(1, getWidth()));
            // Records the hit cell as a side effect, which onRelease relies on to compare the
            // press and release cells.
            pressedRow = r;
            pressedCol = c;
            return true;
        }

        public void pressAt(int px, int py) {
            super.pressAt(px, py);
            keyAt(px, py);
            repaint();
        }

        public void onRelease(int px, int py) {
            super.onRelease(px, py);
            int r = pressedRow;
            int c = pressedCol;
            pressedRow = -1;
            pressedCol = -1;
            // A key is pressed only if the release lands in the same cell as the press, so
            // dragging off a key cancels it. keyAt has set the pressed cell again, so it is
            // cleared once more.
            if (r >= 0 && keyAt(px, py) && r == pressedRow && c == pressedCol) {
                pressedRow = -1;
                pressedCol = -1;
                press(currentKeys()[r][c]);
            }
            repaint();
        }

        public void onKey(int keyCode) {
            String[][] keys = currentKeys();
            // These are MIDP Canvas game actions: 1 UP, 6 DOWN, 2 LEFT, 5 RIGHT and 8 FIRE.
            switch (Device.getInstance().getGameAction(keyCode)) {
                case 1:
                    selRow = (selRow + keys.length - 1) % keys.length;
                    break;
                case 6:
                    selRow = (selRow + 1) % keys.length;
                    break;
                case 2:
                    selCol--;
                    break;
                case 5:
                    selCol++;
                    break;
                case 8:
                    // Moving up or down into a shorter row can leave the column past its end:
                    // selCol 9 on the three-key row becomes 2.
                    selCol = Math.min(selCol, keys[selRow].length - 1);
                    press(keys[selRow][selCol]);
                    return;
                default:
                    // Other keys with positive codes go to the preview as keypad typing.
                    if (keyCode > 0) {
                        preview.keyPressed(keyCode);
                    }
                    return;
            }
            int n = keys[selRow].length;
            // Wraps the column: with n 10, -1 gives (-1+10)%10 = 9 and 10 gives 0.
            selCol = (Math.min(Math.max(selCol, -1), n) + n) % n;
            repaint();
        }

        boolean handlesGameAction(int gameAction) {
            return true;
        }
    }

    // ---- 3D helpers ----

    /** The largest texture side the renderer takes (256 when it does not say). */
    public static int getMaxTextureSize() {
        try {
            // maxTextureDimension is the M3G renderer property for the largest texture side. A
            // missing property, a non-Integer value or any failure gives 256.
            Object v = Graphics3D.getProperties().get("maxTextureDimension");
            if (v instanceof Integer) {
                return ((Integer) v).intValue();
            }
        } catch (Throwable t) {
            // no renderer properties
        }
        return 256;
    }

    /** The smallest power of two not below n. */
    public static int nextPowerOfTwo(int n) {
        // For n of 1 or less the result is 1; for 200 it is 256.
        int p = 1;
        while (p < n) {
            p <<= 1;
        }
        return p;
    }

    /** A texture image of the buffer's pixels, RGB (99) or RGBA (100). */
    public static Image2D toImage2D(int format, ImageBuffer buffer) {
        int w = buffer.getWidth();
        int h = buffer.getHeight();
        int[] argb = buffer.getRGB();
        // Each ARGB pixel is written in getRGB order as R, G, B bytes, with alpha appended last
        // only for RGBA.
        int bpp = format == Image2D.RGBA ? 4 : 3;
        byte[] data = new byte[w * h * bpp];
        for (int i = 0, j = 0; i < w * h; i++) {
            int p = argb[i];
            data[j++] = (byte) (p >> 16);
            data[j++] = (byte) (p >> 8);
            data[j++] = (byte) p;
            if (bpp == 4) {
                data[j++] = (byte) (p >>> 24);
            }
        }
        return new Image2D(format, w, h, data);
    }

    /** Binds the 3D renderer to the canvas, lets the effect render, and releases it again. */
    public static void render3D(Canvas canvas, boolean depthBuffer, int hints, Effect effect) {
        Graphics3D g3d = Graphics3D.getInstance();
        try {
            g3d.bindTarget(canvas.getNative(), depthBuffer, hints);
            effect.render(g3d);
        } finally {
            // Releasing in finally unbinds the canvas even when the effect throws.
            g3d.releaseTarget();
        }
    }
}
