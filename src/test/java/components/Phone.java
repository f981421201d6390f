package components;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;

import musicservice.MusicService;
import unnamed.Command;
import unnamed.Component;
import unnamed.Container;
import unnamed.Device;
import unnamed.Form;
import unnamed.Label;
import unnamed.MediaPanel;
import unnamed.TextArea;

/**
 * Starts the MIDlet in MicroEmulator (its Headless mode) in the test's own JVM, against the
 * music-service replacement started in-process, and drives it through the phone's keys.
 * One program start per JVM: each test class runs in a fresh fork.
 */
public final class Phone {
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    public static MusicService service;
    public static File home;

    private Phone() {
    }

    /** Starts the service and the program; properties are JAD lines such as "lang: iw". */
    public static void start(String... properties) throws Exception {
        // Each start gets a new home; user.home puts the emulator's files, its file system
        // included, under it, so no state is left over from an earlier run.
        home = Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath());
        service = new MusicService(new File("stubs/service/catalogue"), new File(home, "service"));
        // Port 0 lets the service pick a free port, and the port it got goes into server_url.
        int port = service.start(0);
        File jad = new File(home, "app.jad");
        try (FileWriter w = new FileWriter(jad)) {
            w.write("MIDlet-1: Music,,src.Midlet\nMIDlet-Name: Music\nMIDlet-Vendor: ixnevex\n"
                    + "MIDlet-Version: 1.0\nMicroEdition-Configuration: CLDC-1.1\n"
                    + "MicroEdition-Profile: MIDP-2.0\nserver_url: http://127.0.0.1:" + port + "\n");
            for (String p : properties) {
                w.write(p + "\n");
            }
        }
        // The system class loader makes the program's classes the test's own, so Device and
        // Application statics are shared; the FileSystem implementation serves the files under
        // home/.microemulator/filesystem.
        Headless.main(new String[] {"--usesystemclassloader", "--impl",
                "org.microemu.cldc.file.FileSystem", "--propertiesjad", jad.getPath(), "src.Midlet"});
    }

    /**
     * Starts the program for a device the service does not know, joins on the licence form with
     * the account made paid by this call to the service, and waits for the home form.
     */
    public static Form startPaid(String... properties) throws Exception {
        start(properties);
        // An unknown device opens on the licence form; the account is made paid before m.join so
        // the join's sync finds it paid.
        waitForForm(900);
        service.makePaid(device());
        menu("m.join");
        return waitForForm(Application.FORM_TYPE_HOME);
    }

    /** Whether the program has ended (the emulator went back to its launcher). */
    public static boolean exited() {
        // Also true while no MIDlet is current.
        return !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof Application);
    }

    /** The id the service knows this phone by. */
    public static String device() {
        // One program start per JVM, so the first device id the service recorded is this phone's.
        return service.getDeviceIds().get(0);
    }

    /** Opens the form's menu (the left soft key, right to left the right one) and picks the command with this text key. */
    public static void menu(String commandKey) throws Exception {
        // Right-to-left layouts, such as lang: iw, swap the soft keys.
        key(current().isRightToLeft() ? RIGHT_SOFT : LEFT_SOFT);
        waitForDialog();
        MediaPanel list = find(current(), MediaPanel.class).get(0);
        // The starting selection is checked, then again after each of up to size presses of DOWN;
        // if the command never comes up, the test fails.
        for (int i = 0; i <= list.getModel().getSize(); i++) {
            Object item = list.getSelectedItem();
            // Command texts are text keys, not translated words.
            if (item instanceof Command && commandKey.equals(((Command) item).getText())) {
                key(FIRE);
                return;
            }
            key(DOWN);
        }
        throw new AssertionError("no command " + commandKey + " in the menu");
    }

    /** The components of a type inside c, in tree order. */
    public static <T> List<T> find(Component c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // c itself counts, so find(form, Component.class) includes the form.
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            Container k = (Container) c;
            for (int i = 0; i < k.getComponentCount(); i++) {
                found.addAll(find(k.getComponent(i), type));
            }
        }
        return found;
    }

    /** The texts (keys as the program holds them) of every label and text area on the screen. */
    public static String texts() {
        StringBuilder b = new StringBuilder();
        // Only Label and TextArea texts are taken, one per line, in tree order.
        for (Component c : find(current(), Component.class)) {
            if (c instanceof Label) {
                b.append(((Label) c).getText()).append('\n');
            } else if (c instanceof TextArea) {
                b.append(((TextArea) c).getText()).append('\n');
            }
        }
        return b.toString();
    }

    /** Waits until the condition holds, failing after the timeout. */
    public static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // A null result counts as false rather than throwing.
        while (!Boolean.TRUE.equals(condition.call())) {
            // Checked only after a failed try, so the condition is tried once even with a zero
            // timeout.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; form " + formId()
                        + " " + current());
            }
            Thread.sleep(50);
        }
    }

    /** Waits until the application shows the form with this id (Application.navigateTo ids). */
    public static Form waitForForm(final int id) throws Exception {
        // A dialog shown over a form leaves the form id as it is, so a dialog must not satisfy
        // this wait.
        waitFor("form " + id, 60000, () -> formId() == id && !(current() instanceof unnamed.Dialog));
        // Waits for the form's transition and queued events before the test sends keys.
        idle();
        return current();
    }

    /** Waits until a dialog is shown and returns it. */
    public static unnamed.Dialog waitForDialog() throws Exception {
        waitFor("a dialog", 60000, () -> current() instanceof unnamed.Dialog);
        idle();
        return (unnamed.Dialog) current();
    }

    public static Form current() {
        // Null until the device exists, so a wait started early keeps polling.
        return Device.getInstance() == null ? null : Device.getInstance().getCurrent();
    }

    /** The current form's first list. */
    public static MediaPanel list() {
        return find(current(), MediaPanel.class).get(0);
    }

    /** Moves down the current form's first list until this item is selected. */
    public static void select(String item) throws Exception {
        // At most 20 presses; the assert then shows the item that was reached.
        for (int i = 0; i < 20 && !item.equals(String.valueOf(list().getSelectedItem())); i++) {
            key(DOWN);
        }
        assertEquals(item, String.valueOf(list().getSelectedItem()));
    }

    public static int formId() {
        Application app = Application.getInstance();
        // 0 until the application exists.
        return app == null ? 0 : app.getFormId();
    }

    /** Presses and releases a key, as the phone's canvas (components.PhoneCanvas) hands keys on. */
    public static void key(int keyCode) throws Exception {
        // Both press and release are sent; idle lets the key's effects finish before the next
        // step.
        Device.keyEvent(Device.KEY_PRESSED, keyCode);
        Device.keyEvent(Device.KEY_RELEASED, keyCode);
        idle();
    }

    /** Runs on the program's event thread and waits for the result. */
    public static <T> T onEventThread(final Callable<T> call) throws Exception {
        // One-element arrays carry the result and any exception out of the anonymous Runnable.
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        Device.getInstance().callSeriallyAndWait(new Runnable() {
            public void run() {
                try {
                    result[0] = call.call();
                } catch (Exception e) {
                    // Rethrown on the test thread below; Errors are not caught here.
                    failure[0] = e;
                }
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** Lets the event thread finish what is queued (transitions included). */
    public static void idle() throws Exception {
        // Device keeps the running transition in a private field; null means none is running.
        java.lang.reflect.Field transition = Device.class.getDeclaredField("transition");
        transition.setAccessible(true);
        // Gives a transition started by the last key time to be set before the field is checked.
        Thread.sleep(100);
        waitFor("the transition's end", 10000, () -> transition.get(Device.getInstance()) == null);
        // An empty call returns only after everything queued before it on the event thread has
        // run.
        onEventThread(() -> null);
    }

    /**
     * Children go first, since a directory must be empty before it is deleted; listFiles gives
     * null for a plain file.
     */
    static File deleteTree(File f) throws IOException {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        Files.deleteIfExists(f.toPath());
        return f;
    }
}
