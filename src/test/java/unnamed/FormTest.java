/*
 * Exercises the widget toolkit on the live display. Each test builds forms on the event thread,
 * shows them, sends key presses, then checks layout geometry, focus and which commands ran.
 * Commands made by cmd log their text into the shared ran buffer, and ran() reads and clears it,
 * so each check sees only what ran since the last read. The program is started once and left on
 * its first form before any test runs.
 */
package unnamed;

import static components.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import components.MainScreen;

/** The toolkit core on the running display: a MainScreen, layouts, focus, soft keys, back. */
public class FormTest {
    /**
     * Shared by every command that cmd creates. It is appended from the event thread and read from
     * the test thread, which is why it is a synchronized StringBuffer.
     */
    static final StringBuffer ran = new StringBuffer();

    static Command cmd(final String text) {
        return new Command(text) {
            public void actionPerformed(ActionEvent e) {
                ran.append(text).append(';');
            }
        };
    }

    /**
     * Returns the log so far and empties it. For example, after "a" and "back" run it returns
     * "a;back;", and the next call returns "" until more commands run.
     */
    static String ran() {
        String r = ran.toString();
        ran.setLength(0);
        return r;
    }

    /** Runs on the event thread; an assertion failing there fails the test. */
    static <T> T edt(final java.util.concurrent.Callable<T> c) throws Exception {
        // AssertionError is an Error, not an Exception, so it is wrapped in an Exception to come
        // back through onEventThread like any other failure of the callable.
        return onEventThread(() -> {
            try {
                return c.call();
            } catch (AssertionError e) {
                throw new Exception(e);
            }
        });
    }

    @BeforeClass
    public static void startProgram() throws Exception {
        start();
        waitForForm(900);
    }

    /**
     * The form is shown on the event thread, and idle() lets the show finish before current() is
     * compared with it.
     */
    static <T extends Form> T show(final T f) throws Exception {
        onEventThread(() -> {
            f.show();
            return null;
        });
        idle();
        assertSame(f, current());
        return f;
    }

    @Test
    public void mainScreenLaysOutAndRunsItsCommand() throws Exception {
        final Label label = new Label("m.Artists");
        MainScreen s = show(onEventThread(() -> {
            MainScreen f = new MainScreen(null, "m.Songs", null, null);
            f.addComponent(label);
            f.addCommand(cmd("play"));
            return f;
        }));
        Label sub = s.getSubTitle();
        assertEquals("m.Songs", sub.getText());
        assertTrue(sub.getHeight() > 0 && label.getHeight() > 0 && label.getWidth() > 0);
        // title on top, the label under it, the soft button bar at the bottom edge
        assertTrue(sub.getAbsoluteY() + sub.getHeight() <= label.getAbsoluteY());
        // Child 2 of the MainScreen is taken as the soft button bar, and its bottom edge must
        // equal the form's height.
        Component bar = s.getComponent(2);
        assertEquals(s.getHeight(), bar.getY() + bar.getHeight());
        assertTrue(label.getAbsoluteY() + label.getHeight() <= bar.getAbsoluteY());
        assertEquals("play", find(bar, Button.class).get(0).getCommand().getText());
        // With a single command that is not the back command, the left soft key runs it directly
        // and logs "play;".
        key(LEFT_SOFT);
        assertEquals("play;", ran());
    }

    @Test
    public void softKeysMenuAndBack() throws Exception {
        MainScreen s = show(onEventThread(() -> {
            MainScreen f = new MainScreen(null, "m.Songs", null, null);
            f.addCommand(cmd("a"));
            Command back = cmd("back");
            f.addCommand(back);
            f.setBackCommand(back);
            return f;
        }));
        // one command besides back: the left soft key runs it, the right soft key and clear go back
        key(LEFT_SOFT);
        key(RIGHT_SOFT);
        key(CLEAR);
        assertEquals("a;back;back;", ran());
        // a second command: the left soft key opens the menu, a pick runs the command on the form
        onEventThread(() -> {
            s.addCommand(cmd("b"));
            return null;
        });
        // The command may run after menu() returns, so the log is polled for up to 5 seconds, and
        // ran() then clears it.
        menu("b");
        waitFor("b to run", 5000, () -> ran.toString().equals("b;"));
        assertSame(s, current());
        ran();
        // the menu's Cancel (right soft key, or the clear key) closes it and runs nothing
        key(LEFT_SOFT);
        waitForDialog();
        key(RIGHT_SOFT);
        assertSame(s, current());
        key(LEFT_SOFT);
        waitForDialog();
        key(CLEAR);
        assertSame(s, current());
        assertEquals("", ran());
        // its Select (left soft key) runs the highlighted command
        key(LEFT_SOFT);
        MediaPanel list = find(waitForDialog(), MediaPanel.class).get(0);
        // Moves down until the highlighted entry is command a, whatever order the menu lists the
        // commands in.
        while (!"a".equals(((Command) list.getSelectedItem()).getText())) {
            key(DOWN);
        }
        key(LEFT_SOFT);
        waitFor("a to run", 5000, () -> ran.toString().equals("a;"));
        assertSame(s, current());
        ran();
        // a form with only its back command: the label stands over the back key, which runs it
        for (final boolean rtl : new boolean[] {false, true}) {
            MainScreen only = show(onEventThread(() -> {
                // Right to left is switched on only while this form is built and is reset at once,
                // so later forms are laid out left to right.
                LookAndFeel.getInstance().setRightToLeft(rtl);
                MainScreen f = new MainScreen(null, "m.Songs", null, null);
                f.setBackCommand(cmd("back"));
                f.addCommand(f.getBackCommand());
                LookAndFeel.getInstance().setRightToLeft(false);
                return f;
            }));
            Button b = find(only.getComponent(2), Button.class).get(0);
            // Checks which half holds the button. Left to right, it sits right of the middle, over
            // the right soft key; right to left, it sits on the left.
            assertEquals(rtl, b.getAbsoluteX() + b.getWidth() / 2 < only.getWidth() / 2);
            // The key away from the label is pressed first and runs nothing. Only the second key,
            // under the label, runs back, so the log is "back;" once per direction.
            key(rtl ? RIGHT_SOFT : LEFT_SOFT);
            key(rtl ? LEFT_SOFT : RIGHT_SOFT);
            assertEquals("back;", ran());
        }
    }

    @Test
    public void keyPressedDuringTransitionReachesTheNextForm() throws Exception {
        show(onEventThread(() -> new MainScreen(null, "m.Songs", null, null)));
        MainScreen next = onEventThread(() -> {
            MainScreen f = new MainScreen(null, "m.Artists", null, null);
            f.addCommand(cmd("next"));
            f.show();
            // The key events are sent inside the same event-thread call that shows next, before
            // that show has finished. The test expects them to reach next rather than the form it
            // replaces.
            Device.keyEvent(Device.KEY_PRESSED, LEFT_SOFT);
            Device.keyEvent(Device.KEY_RELEASED, LEFT_SOFT);
            return f;
        });
        idle();
        assertSame(next, current());
        assertEquals("next;", ran());
    }

    @Test
    public void focusMovesOnKeys() throws Exception {
        final Button[] b = new Button[3];
        Form f = show(onEventThread(() -> {
            Form form = new Form("t");
            form.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
            for (int i = 0; i < 3; i++) {
                form.addComponent(b[i] = new Button(cmd("b" + i)));
            }
            return form;
        }));
        // Focus starts on the first button. Two DOWN presses reach b2 and one UP returns to b1, so
        // FIRE runs b1.
        assertSame(b[0], f.getFocusOwner());
        key(DOWN);
        key(DOWN);
        assertSame(b[2], f.getFocusOwner());
        key(UP);
        assertSame(b[1], f.getFocusOwner());
        assertTrue(b[1].hasFocus() && !b[2].hasFocus());
        key(FIRE);
        assertEquals("b1;", ran());
    }

    @Test
    public void borderAndBoxLayouts() throws Exception {
        edt(() -> {
            Container c = new Container(new BorderLayout());
            Label[] l = new Label[5];
            String[] places = {"North", "South", "West", "East", "Center"};
            for (int i = 0; i < 5; i++) {
                c.addComponent(places[i], l[i] = new Label("x"));
                // Padding and margins are zeroed so that each region's edges follow directly from
                // the 200 by 100 bounds.
                l[i].getStyle().setPadding(0, 0, 0, 0);
                l[i].getStyle().setMargin(0, 0, 0, 0);
            }
            c.getStyle().setPadding(0, 0, 0, 0);
            c.setBounds(0, 0, 200, 100);
            c.revalidate();
            // For example, with North and South 20 high and West and East 30 wide, Center is 140
            // by 60 at (30, 20) and East starts at x 170.
            int nh = l[0].getHeight(), sh = l[1].getHeight(), ww = l[2].getWidth(), ew = l[3].getWidth();
            assertEquals(200, l[0].getWidth());
            assertEquals(100 - sh, l[1].getY());
            assertEquals(nh, l[4].getY());
            assertEquals(100 - nh - sh, l[4].getHeight());
            assertEquals(ww, l[4].getX());
            assertEquals(200 - ww - ew, l[4].getWidth());
            assertEquals(200 - ew, l[3].getX());
            // right to left: East and West change sides
            c.setRightToLeft(true);
            c.revalidate();
            assertEquals(0, l[3].getX());
            assertEquals(200 - ww, l[2].getX());

            Container row = new Container(new BoxLayout(BoxLayout.X_AXIS));
            Container col = new Container(new BoxLayout(BoxLayout.Y_AXIS));
            Label a = new Label("aaa"), b = new Label("b"), hidden = new Label("h"), d = new Label("dd");
            row.addComponent(a);
            row.addComponent(b);
            col.addComponent(d);
            col.addComponent(hidden);
            col.addComponent(new Label("e"));
            hidden.setVisible(false);
            row.setBounds(0, 0, 200, 50);
            col.setBounds(0, 0, 200, 300);
            row.revalidate();
            col.revalidate();
            // Margins keep their defaults here, so the gap between a and b is a's right margin
            // plus b's left margin.
            assertEquals(a.getX() + a.getWidth() + a.getStyle().getMargin(Component.RIGHT)
                    + b.getStyle().getMargin(Component.LEFT), b.getX());
            assertTrue(a.getWidth() > b.getWidth());
            // The hidden child gets no height, so e follows d directly. The column's preferred
            // height counts only d's and e's minimum heights plus its own padding.
            Component e = col.getComponent(2);
            assertEquals(0, hidden.getHeight());
            assertEquals(d.getY() + d.getHeight() + d.getStyle().getMargin(Component.BOTTOM)
                    + e.getStyle().getMargin(Component.TOP), e.getY());
            assertEquals(col.getPreferredSize().getHeight(), d.getMinHeight() + e.getMinHeight()
                    + col.getStyle().getPadding(Component.TOP) + col.getStyle().getPadding(Component.BOTTOM));
            return null;
        });
    }
}
