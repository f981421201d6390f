package unnamed;

import java.util.Hashtable;

/**
 * Single-line editable text with keypad multi-tap input. Each input mode maps the digit keys to
 * the characters they cycle through; '#' moves to the next mode in the field's order. A qwerty
 * keyboard (declared, or detected from the first letter key) types characters directly. While the
 * field has focus it puts a clear command and any target command on its form; FIRE tells the
 * action listeners and runs the target command.
 */
public class TextField extends TextArea {
    /** How long a multi-tap character stays open for the same key, in ms. */
    private static final int COMMIT_TIMEOUT = 1000;
    /** Key code of the clear key on most handsets. */
    private static final int CLEAR_KEY = -8;

    private static final Hashtable inputModes = new Hashtable();
    private static final Hashtable firstUpcaseModes = new Hashtable();
    private static String[] defaultInputModeOrder = {"Abc", "ABC", "abc", "123"};
    private static boolean qwertyAutoDetect;
    private static boolean qwertyDevice;

    static {
        // Entry i is what digit key i cycles through, so key 0 gives space then '0', and key 1
        // gives the punctuation and then '1'.
        String[] lower = {" 0", ".,?!'\"1-()@/:_", "abc2", "def3", "ghi4", "jkl5", "mno6",
            "pqrs7", "tuv8", "wxyz9"};
        Hashtable abc = new Hashtable();
        Hashtable upper = new Hashtable();
        for (int i = 0; i < lower.length; i++) {
            // The key is the character code of the digit, to match the Integer(keyCode) lookup in
            // keyPressed.
            abc.put(new Integer('0' + i), lower[i]);
            upper.put(new Integer('0' + i), lower[i].toUpperCase());
        }
        addInputMode("abc", abc, false);
        // "Abc" shares the lower-case table; upcase() raises only the first letter of a sentence.
        addInputMode("Abc", abc, true);
        addInputMode("ABC", upper, false);
    }

    private String[] modeOrder;
    private int modeIndex;
    private int cursor;
    private int pendingKey;
    private int pendingIndex;
    private long pendingTime;
    private int lastKeyCode;
    private boolean overwriteMode;
    private boolean replaceMenu = true;
    private boolean qwerty;
    private boolean specialAllowed;
    private boolean softClear = true;
    private boolean autoClear;
    private boolean commandsInstalled;
    private final Command clearCommand;
    /** The target command given with the clear command; FIRE runs it. */
    private Command installedTarget;
    private boolean targetAdded;
    /** On-screen keyboard binding, set through VirtualKeyboard.setKeyboardBound and VirtualKeyboard.setInputMode. */
    boolean keyboardBound;
    int keyboardMode;

    public TextField() {
        this("", 20);
    }

    /** An empty field about columns characters wide. */
    public TextField(int columns) {
        this("", columns);
    }

    public TextField(String text) {
        this(text, 20);
    }

    public TextField(String text, int columns) {
        super(text, 1, columns);
        setName("TextField");
        clearCommand = new Command("m.Clear") {
            public void actionPerformed(ActionEvent evt) {
                deleteChar();
            }
        };
        setInputModeOrder(defaultInputModeOrder);
        cursor = getText().length();
    }

    // ---- input modes ----

    /**
     * Registers an input mode: values maps key codes (Integer) to the characters the key cycles
     * through. With firstUpcase the first letter of the text is typed in upper case.
     */
    public static void addInputMode(String name, Hashtable values, boolean firstUpcase) {
        // Registering a name again replaces both its table and its first-letter flag.
        inputModes.put(name, values);
        firstUpcaseModes.put(name, new Boolean(firstUpcase));
    }

    /** The mode order new fields start with; the first mode is the starting mode. */
    public static void setDefaultInputModeOrder(String[] order) {
        // The array is stored as given, and each new field takes this same array as its order.
        defaultInputModeOrder = order;
    }

    /** This field's mode order; '#' cycles through it and the first mode is selected. */
    public void setInputModeOrder(String[] order) {
        modeOrder = order;
        // Selecting the first mode closes any open multi-tap character, so it is not cycled in the
        // new mode.
        modeIndex = 0;
        commitPending();
    }

    public String[] getInputModeOrder() {
        return modeOrder;
    }

    public String getInputMode() {
        return modeOrder[modeIndex];
    }

    public void setInputMode(String name) {
        // An unknown name leaves the mode unchanged.
        for (int i = 0; i < modeOrder.length; i++) {
            if (modeOrder[i].equals(name)) {
                commitPending();
                modeIndex = i;
                repaint();
                return;
            }
        }
    }

    private void nextInputMode() {
        commitPending();
        // This wraps around, so the last mode is followed by the first.
        modeIndex = (modeIndex + 1) % modeOrder.length;
        repaint();
    }

    // ---- qwerty ----

    /** When on, a field switches to qwerty input the first time a letter key reaches it. */
    public static void setQwertyAutoDetect(boolean b) {
        qwertyAutoDetect = b;
    }

    /** Declares whether the handset has a qwerty keyboard. */
    public static void setQwertyDevice(boolean b) {
        qwertyDevice = b;
        // A declared keyboard turns auto-detection off, so a later letter key cannot override the
        // declaration.
        qwertyAutoDetect = false;
    }

    /** Puts this field into qwerty input: keys type their own characters, no multi-tap. */
    public void setQwerty(boolean b) {
        qwerty = b;
    }

    /** With true, characters reach the field already resolved and are typed as they come. */
    public void setSpecialAllowed(boolean b) {
        specialAllowed = b;
    }

    /** True while keys type directly (qwerty input), so the mode key has no multi-tap role. */
    public boolean isInputBlocked() {
        // qwertyDevice is static, so once set it blocks multi-tap in every field, not just this
        // one.
        return qwerty || qwertyDevice;
    }

    // ---- options ----

    public void setOverwriteMode(boolean b) {
        overwriteMode = b;
    }

    /** With true the field's commands are put on the form while it has focus. */
    public void setReplaceMenu(boolean b) {
        replaceMenu = b;
    }

    /** With true a clear soft command deletes characters while the field has focus. */
    public void setSoftClear(boolean b) {
        softClear = b;
    }

    /** With true holding the clear key empties the whole field. */
    public void setAutoClear(boolean b) {
        autoClear = b;
    }

    // ---- text editing ----

    public void setText(String t) {
        super.setText(t);
        pendingKey = 0;
        // The cursor goes to the end of the new text and nothing stays open for multi-tap.
        cursor = getText().length();
    }

    public void clearText() {
        setText("");
    }

    public void setCursorPosition(int pos) {
        // Clamped to 0..length, e.g. pos 9 on "abc" gives 3.
        cursor = Math.max(0, Math.min(pos, getText().length()));
        repaint();
    }

    public int getLastKeyCode() {
        return lastKeyCode;
    }

    /** True while a multi-tap character is still open for another press of its key. */
    public boolean isPendingCommit() {
        return pendingKey != 0;
    }

    public void commitPending() {
        if (pendingKey != 0) {
            pendingKey = 0;
            repaint();
        }
    }

    /** Types c at the cursor (replacing the character there in overwrite mode). */
    public void insertChars(String c) {
        String t = getText();
        // Overwrite replaces as many characters as it inserts, but not past the end: "abcd",
        // cursor 1, insert "X" gives "aXcd".
        int end = overwriteMode ? Math.min(t.length(), cursor + c.length()) : cursor;
        int newCursor = cursor + c.length();
        super.setText(t.substring(0, cursor) + c + t.substring(end));
        cursor = newCursor;
    }

    /** Deletes the character before the cursor. */
    public void deleteChar() {
        pendingKey = 0;
        String t = getText();
        if (cursor > 0) {
            int c = cursor - 1;
            super.setText(t.substring(0, c) + t.substring(cursor));
            cursor = c;
        }
    }

    private boolean accepts(char c) {
        switch (getConstraint() & CONSTRAINT_MASK) {
            case NUMERIC:
                // A minus sign is accepted only as the first character.
                return (c >= '0' && c <= '9') || (c == '-' && cursor == 0);
            case DECIMAL:
                return (c >= '0' && c <= '9') || c == '.' || (c == '-' && cursor == 0);
            case PHONENUMBER:
                return (c >= '0' && c <= '9') || c == '+' || c == '*' || c == '#';
            default:
                return true;
        }
    }

    private void typeChar(char c) {
        if (accepts(c)) {
            insertChars(String.valueOf(c));
        }
    }

    private boolean isNumericOnly() {
        int c = getConstraint() & CONSTRAINT_MASK;
        // A field counts as digits-only by its constraint, or when the "123" mode is selected.
        return c == NUMERIC || c == DECIMAL || c == PHONENUMBER || "123".equals(getInputMode());
    }

    /** The '#' key changes the input mode. */
    protected boolean isToggleKey(int keyCode) {
        return keyCode == '#';
    }

    // ---- keys ----

    /** Key press as the form delivers it. */
    public void onKey(int keyCode) {
        keyPressed(keyCode);
    }

    public void keyPressed(int keyCode) {
        lastKeyCode = keyCode;
        // Negative codes are soft, arrow and clear keys; they move the cursor or the focus even
        // when the field is not editable.
        if (keyCode < 0) {
            handleNavigation(keyCode);
            return;
        }
        if (!isEditable()) {
            return;
        }
        // '#' leaves the "123" mode too; only a numeric constraint keeps it as a character
        if (isToggleKey(keyCode) && (!isNumericOnly() || (getConstraint() & CONSTRAINT_MASK) == ANY)) {
            nextInputMode();
            return;
        }
        boolean letter = (keyCode >= 'a' && keyCode <= 'z') || (keyCode >= 'A' && keyCode <= 'Z');
        // Auto-detection fires once, and the result applies to all fields.
        if (letter && qwertyAutoDetect && !qwertyDevice) {
            qwertyDevice = true;
            qwertyAutoDetect = false;
        }
        // Backspace and Enter, as a qwerty keyboard sends them.
        if (keyCode == 8) {
            deleteChar();
            return;
        }
        if (keyCode == '\n' || keyCode == '\r') {
            done();
            return;
        }
        char ch = (char) keyCode;
        boolean digit = ch >= '0' && ch <= '9';
        // Digits-only fields type each key directly with no multi-tap; accepts() drops the
        // characters that do not fit.
        if (isNumericOnly()) {
            commitPending();
            typeChar(ch);
            return;
        }
        Hashtable table = (Hashtable) inputModes.get(getInputMode());
        // A key has no cycle when it is not a digit, when the mode has no table, or when qwerty
        // input is on.
        String chars = (table == null || !digit || isInputBlocked()) ? null
                : (String) table.get(new Integer(keyCode));
        if (chars == null) {
            // a qwerty key, or one the mode does not cycle: it types a character of its own
            commitPending();
            if (isInputBlocked() && !specialAllowed && !isLatinMode()) {
                ch = translateQwerty(ch);
            }
            // Control codes below space are dropped.
            if (ch >= ' ') {
                typeChar(ch);
            }
            return;
        }
        long now = System.currentTimeMillis();
        // Cycling also needs cursor > 0, because the open character is the one just before the
        // cursor.
        if (pendingKey == keyCode && now - pendingTime < COMMIT_TIMEOUT && cursor > 0) {
            // same key again: cycle the open character
            pendingIndex = (pendingIndex + 1) % chars.length();
            int save = cursor;
            String t = getText();
            super.setText(t.substring(0, cursor - 1) + upcase(chars.charAt(pendingIndex)) + t.substring(cursor));
            cursor = save;
        } else {
            commitPending();
            pendingIndex = 0;
            char c = upcase(chars.charAt(0));
            // A refused first character leaves nothing open, since pendingKey was already cleared
            // above.
            if (!accepts(c)) {
                return;
            }
            insertChars(String.valueOf(c));
            pendingKey = keyCode;
        }
        pendingTime = now;
        // Registering lets animate() close the character once COMMIT_TIMEOUT has passed without
        // another press.
        registerForAnimation();
    }

    /** True for the built-in Latin modes, where qwerty keys type themselves. */
    private boolean isLatinMode() {
        String m = getInputMode();
        return "abc".equals(m) || "Abc".equals(m) || "ABC".equals(m);
    }

    /** Upper-cases c for ABC-style modes and the first letter in an Abc-style mode. */
    private char upcase(char c) {
        Boolean first = (Boolean) firstUpcaseModes.get(getInputMode());
        if (first != null && first.booleanValue()) {
            String t = getText();
            // While cycling, the character being changed sits just before the cursor.
            int p = pendingKey != 0 ? cursor - 1 : cursor;
            // Upper case applies at the very start, or after ". ", "! " or "? ", e.g. typing after
            // "Hi. " gives a capital.
            if (p <= 0 || (p >= 2 && t.charAt(p - 1) == ' ' && ".!?".indexOf(t.charAt(p - 2)) >= 0)) {
                return Character.toUpperCase(c);
            }
        }
        return c;
    }

    private void handleNavigation(int keyCode) {
        // The clear key works even when the field is not editable.
        if (keyCode == CLEAR_KEY) {
            deleteChar();
            return;
        }
        int action = Device.getInstance().getGameAction(keyCode);
        switch (action) {
            // Game actions 2, 5 and 8 are LEFT, RIGHT and FIRE; every other game action goes to
            // the superclass.
            case 2: // left
                commitPending();
                setCursorPosition(cursor - 1);
                break;
            case 5: // right
                commitPending();
                setCursorPosition(cursor + 1);
                break;
            case 8: // fire
                commitPending();
                done();
                break;
            default:
                super.onKey(keyCode);
        }
    }

    /** Left, right and FIRE belong to an editable field; up and down move the focus on. */
    boolean handlesGameAction(int gameAction) {
        return isEditable() && (gameAction == 2 || gameAction == 5 || gameAction == 8);
    }

    public void keyReleased(int keyCode) {
        // The release of the clear key is consumed here, to match its press.
        if (keyCode < 0 && keyCode != CLEAR_KEY) {
            super.keyReleased(keyCode);
        }
    }

    /** A held digit types the digit itself; a held clear key empties the field with autoClear. */
    public void keyRepeated(int keyCode) {
        if (keyCode == CLEAR_KEY) {
            if (autoClear) {
                clearText();
            } else {
                deleteChar();
            }
            return;
        }
        // Holding a digit turns the open multi-tap character into the digit itself, e.g. a held 2
        // gives '2' instead of 'a', and closes it.
        if (keyCode >= '0' && keyCode <= '9' && pendingKey == keyCode && cursor > 0) {
            String t = getText();
            int save = cursor;
            super.setText(t.substring(0, cursor - 1) + (char) keyCode + t.substring(cursor));
            cursor = save;
            pendingKey = 0;
        }
    }

    /**
     * Editing is confirmed (FIRE, Enter, or the on-screen keyboard's OK): the action listeners
     * hear of it and the target command put on the form for this field, if any, runs.
     */
    public void done() {
        commitPending();
        fireActionEvent();
        // The listeners are told even when there is no target command; the target runs only if one
        // was installed.
        Command target = installedTarget;
        if (target != null) {
            Form f = getForm();
            if (f != null) {
                // When the field is on a form, the command goes through the form's own command
                // dispatch.
                f.actionCommand(target);
            } else {
                target.actionPerformed(new ActionEvent(target));
            }
        }
    }

    private void registerForAnimation() {
        Form f = getForm();
        if (f != null) {
            f.registerAnimated(this);
        }
    }

    /** Closes an open multi-tap character once its time is up; true when a repaint is due. */
    public boolean animate() {
        boolean changed = super.animate();
        // Nothing is repainted here; returning true asks the form to repaint so the underline goes
        // away.
        if (pendingKey != 0 && System.currentTimeMillis() - pendingTime >= COMMIT_TIMEOUT) {
            pendingKey = 0;
            changed = true;
        }
        return changed;
    }

    // ---- focus and commands ----

    /**
     * Puts the clear command (and target, when not null) on the parent form; returns the
     * command that now clears, or null when none was put there.
     */
    protected Command resolveTarget(Command clear, Command target) {
        Form f = getForm();
        // Without a form, or with replaceMenu off, installedTarget and targetAdded keep their
        // earlier values.
        if (f == null || !replaceMenu) {
            return null;
        }
        installedTarget = target;
        targetAdded = false;
        // targetAdded records that this field added the command itself, so removeItem never takes
        // away a command the form already had.
        if (target != null && !hasCommand(f, target)) {
            f.addCommand(target);
            targetAdded = true;
        }
        if (clear != null && softClear) {
            f.addCommand(clear);
            return clear;
        }
        return null;
    }

    /** Takes the clear command and target back off the parent form. */
    protected void removeItem(Command clear, Command target) {
        Form f = getForm();
        if (f == null) {
            return;
        }
        if (clear != null) {
            f.removeCommand(clear);
        }
        if (target != null && targetAdded) {
            f.removeCommand(target);
        }
        targetAdded = false;
    }

    /**
     * Commands are compared by identity, not with equals.
     */
    private static boolean hasCommand(Form f, Command c) {
        for (int i = 0; i < f.getCommandCount(); i++) {
            if (f.getCommand(i) == c) {
                return true;
            }
        }
        return false;
    }

    /** Called when the field gains focus. */
    protected void onFocus() {
        // The guard keeps the commands from being added twice on repeated focus events.
        if (!commandsInstalled && isEditable()) {
            commandsInstalled = true;
            resolveTarget(clearCommand, null);
        }
    }

    /** Called when the field loses focus. */
    protected void onBlur() {
        // Losing focus closes any open multi-tap character at once, without waiting for the
        // timeout.
        commitPending();
        if (commandsInstalled) {
            commandsInstalled = false;
            removeItem(clearCommand, installedTarget);
        }
    }

    public void pressAt(int x, int y) {
        if (keyboardBound && isEditable()) {
            VirtualKeyboard.showFor(this);
        } else {
            super.pressAt(x, y);
        }
    }

    // ---- painting ----

    public void paint(Graphics g) {
        Style s = getStyle();
        Font font = getTextFont();
        g.setFont(font);
        g.setColor(s.getFgColor());
        String shown = getDisplayText();
        boolean focused = hasFocus() && isEditable();
        String mode = getInputMode();
        // While the field is focused, the mode name takes a strip of this width at the end of the
        // field, on the left for right-to-left text.
        int modeWidth = focused ? font.stringWidth(mode) + 2 : 0;
        int innerWidth = getWidth() - s.getPadding(1) - s.getPadding(3) - modeWidth;
        int left = getX() + s.getPadding(1);
        int y = getY() + s.getPadding(0);
        boolean rtl = isRightToLeft();
        if (rtl) {
            left += modeWidth;
        }
        // scroll so the cursor stays inside the field
        int cursorX = font.stringWidth(shown.substring(0, Math.min(cursor, shown.length())));
        // This scrolls so the cursor stays visible, with 2 px to spare for the cursor bar, e.g.
        // innerWidth 100 and cursorX 130 give offset 32.
        int offset = Math.max(0, cursorX - innerWidth + 2);
        int textWidth = font.stringWidth(shown);
        // Right-to-left text narrower than the field is right-aligned; otherwise the text scrolls
        // left by offset.
        int textX = rtl && textWidth < innerWidth ? left + innerWidth - textWidth : left - offset;
        int ox = g.getClipX(), oy = g.getClipY(), ow = g.getClipWidth(), oh = g.getClipHeight();
        int x1 = Math.max(ox, left), x2 = Math.min(ox + ow, left + innerWidth);
        int y1 = Math.max(oy, getY()), y2 = Math.min(oy + oh, getY() + getHeight());
        // The new clip is the old clip intersected with the text area, and is restored before the
        // mode name is drawn.
        g.setClip(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        g.drawString(shown, textX, y);
        if (focused) {
            int cx = textX + cursorX;
            // An open multi-tap character is underlined; otherwise a one-pixel cursor bar is
            // drawn.
            if (pendingKey != 0 && cursor > 0 && cursor <= shown.length()) {
                // underline the open multi-tap character
                int w = font.charWidth(shown.charAt(cursor - 1));
                g.fillRect(cx - w, y + font.getHeight() - 1, w, 1);
            } else {
                g.fillRect(cx, y, 1, font.getHeight());
            }
            g.setClip(ox, oy, ow, oh);
            int mx = rtl ? getX() + s.getPadding(1) : getX() + getWidth() - s.getPadding(3) - modeWidth + 2;
            g.drawString(mode, mx, y);
        }
        g.setClip(ox, oy, ow, oh);
    }
}
