/*
 * Drives lists, text fields, input modes, dialogs and a slide transition on the running display,
 * checking results through key presses. show() builds a one-column form of the given components on
 * the event thread and waits for idle before keys are sent. BANDS is the shared five-item list
 * data.
 */
package unnamed;

import static components.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import components.FilteredListModel;
import components.SearchableList;
import ixnevex.HebrewTextField;

/** Lists, text input, dialogs and transitions on the running display. */
public class ListDialogTest {
    /**
     * Index 4, Adele, is where moving up from the first item wraps to.
     */
    static final String[] BANDS = {"Abba", "Beatles", "Bee Gees", "Cream", "Adele"};

    @BeforeClass
    public static void startProgram() throws Exception {
        start();
        waitForForm(900);
    }

    /** Shows a form of the components in a column; the first focusable one has focus. */
    static Form show(final Component... cs) throws Exception {
        Form f = onEventThread(() -> {
            Form form = new Form("t");
            form.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
            for (Component c : cs) {
                form.addComponent(c);
            }
            form.show();
            return form;
        });
        idle();
        return f;
    }

    @Test
    public void listSelectionAndListeners() throws Exception {
        final StringBuffer log = new StringBuffer();
        TextField field = new TextField();
        SearchableList list = new SearchableList(BANDS);
        // Both kinds of action listener are registered, with casts to pick the overload. The
        // expected log has the Callback entry before the SelectionListener entry.
        list.getModel().addSelectionListener((o, n) -> log.append("sel " + o + ">" + n + ";"));
        list.addActionListener((Callback) e -> log.append("action " + list.getSelectedItem() + ";"));
        list.addActionListener((SelectionListener) (o, n) -> log.append("at " + n + ";"));
        Form f = show(field, list);
        // The first DOWN only moves focus from the field to the list, so no selection change is
        // logged until the second DOWN gives 0>1.
        key(DOWN);
        assertSame(list, f.getFocusOwner());
        key(DOWN);
        key(UP);
        // up on the first item wraps to the last, and the list keeps the focus
        key(UP);
        assertSame(list, f.getFocusOwner());
        key(FIRE);
        assertEquals("sel 0>1;sel 1>0;sel 0>4;action Adele;at 4;", log.toString());
    }

    @Test
    public void typingFiltersTheList() throws Exception {
        SearchableList list = new SearchableList(BANDS);
        TextField field = new HebrewTextField(20);
        field.setInputMode("Abc");
        // The listener is built reflectively from its first declared constructor, with null, the
        // list and the field as arguments.
        java.lang.reflect.Constructor<?> k = Class.forName("ixnevex.SearchTextListener").getDeclaredConstructors()[0];
        k.setAccessible(true);
        field.addDataChangeListener((SelectionListener) k.newInstance(null, list, field));
        Form f = show(field, list);
        // In Abc mode, pressing 2 twice gives B. Pressing 3 twice then 2 once adds e and a, so the
        // field reads Bea and only Beatles is left.
        key('2');
        key('2');
        assertSame(field, f.getFocusOwner());
        assertEquals("B", field.getText());
        assertTrue(list.getModel() instanceof FilteredListModel);
        assertEquals(2, list.getModel().getSize());
        key('3');
        key('3');
        key('2');
        assertEquals("Bea", field.getText());
        assertEquals(1, list.getModel().getSize());
        assertEquals("Beatles", list.getSelectedItem());
        // Three clears delete the three typed letters. With the field empty, the list returns to
        // its unfiltered five-item model.
        for (int i = 0; i < 3; i++) {
            key(CLEAR);
        }
        assertEquals(5, list.getModel().getSize());
        assertFalse(list.getModel() instanceof FilteredListModel);

        // type-ahead in the list itself: '#' leaves the Hebrew mode, then 2 2 selects the first B
        list = new SearchableList(BANDS);
        show(list);
        key('#');
        key('2');
        assertEquals("Abba", list.getSelectedItem());
        key('2');
        assertEquals("Beatles", list.getSelectedItem());
    }

    @Test
    public void inputModesCycle() throws Exception {
        TextField field = new TextField();
        assertArrayEquals(new String[] {"Abc", "\u05D0\u05D1\u05D2", "123"}, field.getInputModeOrder());
        show(field);
        // One key 2 is typed in each mode before # moves to the next. After three modes the order
        // wraps to Abc, and the text holds one character from each mode.
        key('2');
        key('#');
        assertEquals("\u05D0\u05D1\u05D2", field.getInputMode());
        key('2');
        key('#');
        assertEquals("123", field.getInputMode());
        key('2');
        key('#');
        assertEquals("Abc", field.getInputMode());
        assertEquals("A\u05D3" + "2", field.getText());
    }

    @Test
    public void dialogReturnsTheCommandPressed() throws Exception {
        final Object[] r = new Object[2];
        // The first dialog blocks on the event thread through callSerially and the second on a
        // plain thread. The right soft key gives FALSE and the left TRUE, and each result is
        // polled because another thread writes it.
        Device.getInstance().callSerially(() -> r[0] = Dialog.show("t", "m.text", "m.OK", "m.Cancel"));
        waitForDialog();
        key(RIGHT_SOFT);
        waitFor("the answer", 5000, () -> r[0] != null);
        new Thread(() -> r[1] = Dialog.show("t", "m.text", "m.OK", "m.Cancel")).start();
        waitForDialog();
        key(LEFT_SOFT);
        waitFor("the answer", 5000, () -> r[1] != null);
        assertEquals(Boolean.FALSE, r[0]);
        assertEquals(Boolean.TRUE, r[1]);
        idle();
        assertFalse(current() instanceof Dialog);
    }

    @Test
    public void slideEndsOnTheDestination() throws Exception {
        // The Device field transition is read reflectively. It is set right after show, still set
        // 100 ms into the 300 ms slide, and cleared once the display is idle, with the destination
        // then at x 0.
        final java.lang.reflect.Field running = Device.class.getDeclaredField("transition");
        running.setAccessible(true);
        final Form dest = new Form("dest");
        Object t = onEventThread(() -> {
            dest.setTransitionIn(Transitions.createSlide(1, true, 300));
            dest.show();
            return running.get(Device.getInstance());
        });
        assertNotNull(t);
        Thread.sleep(100);
        assertNotNull(running.get(Device.getInstance()));
        idle();
        assertNull(running.get(Device.getInstance()));
        assertSame(dest, current());
        assertEquals(0, dest.getX());
    }
}
