package unnamed;

import java.util.Vector;

/**
 * Multi-line text component. The text is word-wrapped to the component's width; read-only areas
 * show licence and message texts, and a grow-by-content area asks for as many rows as its text
 * needs. Subclass TextField adds single-line editing with keypad input modes.
 */
public class TextArea extends Component {
    /** Input constraints, as in MIDP TextField. */
    public static final int ANY = 0;
    public static final int EMAILADDR = 1;
    public static final int NUMERIC = 2;
    public static final int PHONENUMBER = 3;
    public static final int URL = 4;
    public static final int DECIMAL = 5;
    public static final int PASSWORD = 0x10000;
    public static final int CONSTRAINT_MASK = 0xFFFF;

    /** Letter keys of a qwerty keyboard, in the order setQwertyLayout lists their characters. */
    static final String QWERTY_KEYS = "ertyuiopasdfghjklzxcvbnm,.";
    /** Characters the qwerty letter keys give in the native-script mode; null for none. */
    static String qwertyLayout;

    private String text = "";
    private int rows;
    private int columns;
    private int constraint;
    private boolean editable = true;
    private boolean growByContent;
    /** Wrapped lines, rebuilt when the text or the width changes. */
    private Vector lines;
    private int wrapWidth = -1;
    private Vector actionListeners;
    private Vector changeListeners;

    public TextArea() {
        this("", 1, 1);
    }

    public TextArea(int rows, int columns) {
        this("", rows, columns);
    }

    public TextArea(String text) {
        // One row, with as many columns as characters; null or empty text still gets one column.
        this(text, 1, Math.max(1, text == null ? 1 : text.length()));
    }

    public TextArea(String text, int rows, int columns) {
        // Rows and columns below 1 become 1.
        this.rows = Math.max(1, rows);
        this.columns = Math.max(1, columns);
        setName("TextArea");
        setFocusable(true);
        setText(text);
    }

    /**
     * Sets the characters a qwerty keyboard's letter keys type in the native-script input mode.
     * The characters follow the keys e r t y u i o p, a s d f g h j k l, z x c v b n m , . in
     * that order; Latin letters in the list are keys that keep typing themselves.
     */
    public static void setQwertyLayout(String layout) {
        qwertyLayout = layout;
    }

    /** Translates a qwerty key to the native-script character; returns the key when unmapped. */
    static char translateQwerty(char key) {
        String layout = qwertyLayout;
        if (layout == null) {
            return key;
        }
        if (layout.indexOf(key) >= QWERTY_KEYS.length()) {
            return key;
        }
        // Keys match lowercased, so 'E' and 'e' give the same character.
        int i = QWERTY_KEYS.indexOf(Character.toLowerCase(key));
        // A layout shorter than QWERTY_KEYS leaves the later keys typing themselves.
        return (i >= 0 && i < layout.length()) ? layout.charAt(i) : key;
    }

    public void setText(String t) {
        if (t == null) {
            t = "";
        }
        String old = text;
        text = t;
        // Drops the cached lines so the next wrap rebuilds them.
        lines = null;
        // Listeners hear only real changes, with the old and new lengths, e.g. "abc" to "abcd"
        // gives (3, 4).
        if (!t.equals(old)) {
            fireDataChanged(old.length(), t.length());
        }
        if (getParent() == null) {
            // a field painted on its own (a list's type-ahead field) takes its preferred size
            setShouldCalcPreferredSize(true);
            Dimension size = getPreferredSize();
            setWidth(size.getWidth());
            setHeight(size.getHeight());
        } else if (growByContent) {
            setShouldCalcPreferredSize(true);
            // The parent is laid out again because the height follows the number of lines.
            getParent().revalidate();
        }
        repaint();
    }

    public String getText() {
        return text;
    }

    public void setEditable(boolean b) {
        editable = b;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setConstraint(int c) {
        constraint = c;
    }

    public int getConstraint() {
        return constraint;
    }

    /** With true the preferred height follows the number of wrapped lines, not the row count. */
    public void setGrowByContent(boolean b) {
        growByContent = b;
        setShouldCalcPreferredSize(true);
    }

    /** The listener hears an ActionEvent when editing is done. */
    public void addActionListener(Callback l) {
        if (actionListeners == null) {
            actionListeners = new Vector();
        }
        // A listener added twice hears each event twice.
        actionListeners.addElement(l);
    }

    public void removeActionListener(Callback l) {
        if (actionListeners != null) {
            actionListeners.removeElement(l);
        }
    }

    protected void fireActionEvent() {
        if (actionListeners == null) {
            return;
        }
        ActionEvent evt = new ActionEvent(this);
        for (int i = 0; i < actionListeners.size(); i++) {
            ((Callback) actionListeners.elementAt(i)).actionPerformed(evt);
        }
    }

    /** The listener hears selectionChanged(oldLength, newLength) whenever the text changes. */
    public void addDataChangeListener(SelectionListener l) {
        if (changeListeners == null) {
            changeListeners = new Vector();
        }
        changeListeners.addElement(l);
    }

    private void fireDataChanged(int oldLength, int newLength) {
        if (changeListeners == null) {
            return;
        }
        for (int i = 0; i < changeListeners.size(); i++) {
            ((SelectionListener) changeListeners.elementAt(i)).selectionChanged(oldLength, newLength);
        }
    }

    /** The text as shown: masked for password fields. */
    protected String getDisplayText() {
        // PASSWORD lies above CONSTRAINT_MASK, so it combines with any constraint, e.g. NUMERIC |
        // PASSWORD.
        if ((constraint & PASSWORD) != 0) {
            // One '*' per character, so the length still shows.
            StringBuffer b = new StringBuffer(text.length());
            for (int i = 0; i < text.length(); i++) {
                b.append('*');
            }
            return b.toString();
        }
        return text;
    }

    protected final Font getTextFont() {
        Font f = getStyle().getFont();
        return f != null ? f : Font.getDefault();
    }

    /** Word-wraps the shown text to width pixels; explicit newlines always break. */
    protected Vector wrap(int width) {
        // The cached lines are reused only for the same width, and setText drops them.
        if (lines != null && wrapWidth == width) {
            return lines;
        }
        Font font = getTextFont();
        Vector out = new Vector();
        String s = getDisplayText();
        int start = 0;
        int len = s.length();
        // <= len: text that ends in a newline gets a last, empty line, and empty text gives one
        // empty line.
        while (start <= len) {
            int nl = s.indexOf('\n', start);
            int end = nl < 0 ? len : nl;
            wrapParagraph(s.substring(start, end), font, width, out);
            if (nl < 0) {
                break;
            }
            start = nl + 1;
        }
        lines = out;
        wrapWidth = width;
        return out;
    }

    private static void wrapParagraph(String p, Font font, int width, Vector out) {
        // A width of 0 or less keeps the paragraph on one line.
        if (width <= 0 || font.stringWidth(p) <= width) {
            out.addElement(p);
            return;
        }
        int from = 0;
        while (from < p.length()) {
            int lastSpace = -1;
            int w = 0;
            int i = from;
            while (i < p.length()) {
                char c = p.charAt(i);
                w += font.charWidth(c);
                // i > from keeps at least one character per line, even one wider than width, so
                // the outer loop always advances.
                if (w > width && i > from) {
                    break;
                }
                if (c == ' ') {
                    lastSpace = i;
                }
                i++;
            }
            if (i >= p.length()) {
                out.addElement(p.substring(from));
                return;
            }
            // Breaks at the last space after the line start, otherwise mid-word before the first
            // character that does not fit. For example, "hello world" on a width that holds "hello
            // wor" gives "hello" and "world".
            int cut = lastSpace > from ? lastSpace : i;
            out.addElement(p.substring(from, cut));
            from = cut;
            // Spaces at the break are dropped, so the next line does not start with them.
            while (from < p.length() && p.charAt(from) == ' ') {
                from++;
            }
        }
    }

    protected int getLineHeight() {
        // Leaves 2 pixels between lines.
        return getTextFont().getHeight() + 2;
    }

    protected Dimension calcPreferredSize() {
        Style s = getStyle();
        Font font = getTextFont();
        int hpad = s.getPadding(1) + s.getPadding(3);
        int vpad = s.getPadding(0) + s.getPadding(2);
        // Width is columns times the width of 'X' plus padding, e.g. 10 columns of an 8-pixel X
        // with 4 padding gives 84.
        int width = columns * font.charWidth('X') + hpad;
        int shownRows = rows;
        if (growByContent) {
            // Until the component has a width, the screen width less padding and side margins is
            // used.
            int avail = getWidth() > hpad ? getWidth() - hpad
                    : Device.getInstance().getWidth() - hpad - s.getMargin(1) - s.getMargin(3);
            // Never fewer than rows lines.
            shownRows = Math.max(rows, wrap(avail).size());
        }
        return new Dimension(width, shownRows * getLineHeight() + vpad);
    }

    public void paint(Graphics g) {
        Style s = getStyle();
        Font font = getTextFont();
        g.setFont(font);
        g.setColor(s.getFgColor());
        int left = getX() + s.getPadding(1);
        int innerWidth = getWidth() - s.getPadding(1) - s.getPadding(3);
        int y = getY() + s.getPadding(0);
        int bottom = getY() + getHeight() - s.getPadding(2);
        boolean rtl = isRightToLeft();
        Vector v = wrap(innerWidth);
        int lh = getLineHeight();
        // Drawing stops at the bottom padding, so lines past it are not shown.
        for (int i = 0; i < v.size() && y < bottom; i++) {
            String line = (String) v.elementAt(i);
            // Right-to-left lines align to the right edge of the inner area.
            int x = rtl ? left + innerWidth - font.stringWidth(line) : left;
            g.drawString(line, x, y);
            y += lh;
        }
    }
}
