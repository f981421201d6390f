package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * The display: shows the phone screen class registered with {@link Bootstrap}, owns the current
 * form and runs the event thread. Key, pointer and size events of the screen are queued and
 * handed to the current form on the event thread, together with the serial calls, the
 * animations of the form or of a running transition, and painting. Painting goes to an
 * off-screen buffer that the screen copies.
 */
public final class Device implements Runnable {
    public static final int KEY_PRESSED = 1;
    public static final int KEY_RELEASED = 2;
    public static final int KEY_REPEATED = 3;
    public static final int POINTER_PRESSED = 4;
    public static final int POINTER_DRAGGED = 5;
    public static final int POINTER_RELEASED = 6;
    private static final int SIZE_CHANGED = 7;
    /** Time between animation frames while a form is shown. */
    private static final int FRAME_MILLIS = 50;
    /**
     * Anchor for copying the buffer to the screen at the origin.
     */
    private static final int TOP_LEFT = javax.microedition.lcdui.Graphics.TOP
            | javax.microedition.lcdui.Graphics.LEFT;

    private static Device instance;

    private final MIDlet midlet;
    private final Display display;
    private javax.microedition.lcdui.Canvas screen;
    private Thread edt;
    /**
     * lock guards the queues and the transition, and it is the monitor the event thread waits on.
     * bufferLock guards only buffer, so the screen's paint never waits on the event lock.
     */
    private final Object lock = new Object();
    private final Object bufferLock = new Object();
    private final Vector events = new Vector();
    private final Vector calls = new Vector();
    private final Vector errorHandlers = new Vector();
    private Form current;
    private Transition transition;
    private boolean dirty;
    private javax.microedition.lcdui.Image buffer;
    private boolean touch;
    private boolean pureTouch;
    private boolean thirdSoftButton;

    private Device(MIDlet midlet) {
        this.midlet = midlet;
        this.display = Display.getDisplay(midlet);
    }

    /**
     * Makes the device of the MIDlet, shows the registered screen class and starts the event
     * thread. Later calls do nothing.
     */
    public static void init(MIDlet midlet) {
        if (instance != null) {
            return;
        }
        Device d = new Device(midlet);
        // instance is set before the screen exists. Events the screen posts during setup are
        // queued, and getWidth returns 0 until screen is set.
        instance = d;
        d.screen = Bootstrap.createCanvas();
        // The phone's own report. setTouchScreen can replace it.
        d.touch = d.screen.hasPointerEvents();
        d.edt = new Thread(d, "EDT");
        d.display.setCurrent(d.screen);
        d.edt.start();
    }

    /** The device, or null before init. */
    public static Device getInstance() {
        return instance;
    }

    // ---- the current form ----

    public Form getCurrent() {
        return current;
    }

    /**
     * Shows the form. When a form was showing, the new form's transition (its back one for a
     * back navigation) runs from the old form to the new: the screen paints the transition until
     * its animate() reports the end, and input waits in the queue meanwhile.
     */
    public void setCurrent(Form form, boolean back) {
        Form previous = current;
        Transition t = null;
        // No transition for the first form, for null, or for showing the same form again.
        if (previous != null && form != null && previous != form) {
            t = back ? form.getTransitionOut() : form.getTransitionIn();
            if (t != null) {
                // forms share their transition objects, so each showing runs a copy of its own
                t = t.copy(false);
                // copy can return null. The form is then shown without a transition.
                if (t != null) {
                    t.init(previous, form);
                }
            }
        }
        synchronized (lock) {
            // A transition still running is cut off and cleaned up. The new one starts from
            // whatever form was current when this call began.
            if (transition != null) {
                transition.cleanup();
            }
            current = form;
            transition = t;
            dirty = true;
            lock.notifyAll();
        }
    }

    /** Asks for the whole screen to be painted again on the event thread. */
    public void repaint() {
        synchronized (lock) {
            dirty = true;
            lock.notifyAll();
        }
    }

    public int getWidth() {
        // 0 before init sets the screen. paint skips a zero size.
        return screen == null ? 0 : screen.getWidth();
    }

    public int getHeight() {
        return screen == null ? 0 : screen.getHeight();
    }

    // ---- touch and keys ----

    /** True on a touch screen (the phone's report, or as set from the "touch" property). */
    public boolean isTouch() {
        return touch;
    }

    public void setTouchScreen(boolean touch) {
        this.touch = touch;
    }

    /** Pure touch: the phone has no keypad, every command is on screen. */
    public boolean isFullTouch() {
        return pureTouch;
    }

    public void setPureTouch(boolean pureTouch) {
        this.pureTouch = pureTouch;
    }

    /**
     * True when text comes from the on-screen keyboard (pure touch), which gives the final
     * characters, so keypad letters need no translation.
     */
    public boolean isEnabledInput() {
        return pureTouch;
    }

    /** Whether the middle (fire) key acts as a third soft button. */
    public void setSoftButtonsEnabled(boolean enabled) {
        thirdSoftButton = enabled;
    }

    public boolean hasThirdSoftButton() {
        return thirdSoftButton;
    }

    /** The game action of the key (lcdui values: 1 up, 6 down, 2 left, 5 right, 8 fire), or 0. */
    public int getGameAction(int keyCode) {
        try {
            // getGameAction throws IllegalArgumentException for a code that is not a key, and that
            // counts as no action.
            return screen == null ? 0 : screen.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * Which soft button the key is: 1 the left one, 2 the right one, 3 the back (clear) key, 0
     * none. Left and right are -6/-7 (most phones) or -21/-22 (Motorola); clear is -8, or -11
     * (Sony Ericsson back).
     */
    public int getSoftButton(int keyCode) {
        switch (keyCode) {
            case -6:
            case -21:
                return 1;
            case -7:
            case -22:
                return 2;
            case -8:
            case -11:
                return 3;
            default:
                return 0;
        }
    }

    /** Whether the character belongs to a right-to-left script (Hebrew, Arabic). */
    public boolean isRightToLeft(char c) {
        // 0590-08FF covers Hebrew, Arabic and nearby scripts. FB1D-FDFF and FE70-FEFF are
        // presentation forms, so FEFF also counts as right-to-left.
        return (c >= 0x0590 && c <= 0x08FF) || (c >= 0xFB1D && c <= 0xFDFF) || (c >= 0xFE70 && c <= 0xFEFF);
    }

    /** Whether the phone's font can draw the character. */
    public boolean hasGlyph(char c) {
        // A zero width counts as a missing glyph.
        return Font.getDefaultFont().charWidth(c) > 0;
    }

    /** Vibrates for the time in milliseconds (tactile feedback). */
    public void vibrate(int millis) {
        display.vibrate(millis);
    }

    // ---- threads ----

    public boolean isEventThread() {
        return Thread.currentThread() == edt;
    }

    /** Runs the task on the event thread after the events and calls already queued. */
    public void callSerially(Runnable task) {
        synchronized (lock) {
            calls.addElement(task);
            lock.notifyAll();
        }
    }

    /** Runs the task on the event thread and waits for it to end. */
    public void callSeriallyAndWait(Runnable task) {
        // On the event thread, queuing the task and waiting would wait forever, so the task runs
        // at once.
        if (isEventThread()) {
            task.run();
            return;
        }
        // An array so the inner class can set it. It is also the monitor for the wait below.
        final boolean[] done = new boolean[1];
        final Runnable r = task;
        callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    synchronized (done) {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            while (!done[0]) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early. The task still runs later on the event
                    // thread.
                    return;
                }
            }
        }
    }

    /**
     * Runs the task on a thread of its own and returns when it ends; called on the event thread,
     * events, calls, animations and painting go on meanwhile.
     */
    public void invokeAndBlock(Runnable task) {
        // Off the event thread nothing has to keep running, so the task runs on the caller's
        // thread.
        if (!isEventThread()) {
            task.run();
            return;
        }
        final boolean[] done = new boolean[1];
        final Runnable r = task;
        new Thread(new Runnable() {
            public void run() {
                try {
                    r.run();
                } catch (Throwable t) {
                    handleError(t);
                } finally {
                    // Signalled through lock, the monitor processOnce waits on, so the event
                    // thread wakes as soon as the task ends.
                    synchronized (lock) {
                        done[0] = true;
                        lock.notifyAll();
                    }
                }
            }
        }).start();
        while (true) {
            synchronized (lock) {
                if (done[0]) {
                    break;
                }
            }
            // Keeps the event thread working while it waits. Passing done lets a turn skip its
            // wait once the task has ended.
            processOnce(done);
        }
    }

    /** Runs the task on a new background thread. */
    public void runInBackground(Runnable task) {
        new Thread(task).start();
    }

    /**
     * Runs the serial calls still queued before returning (on the event thread at once, from
     * another thread by waiting for the event thread to reach them).
     */
    public void flushSerialCalls() {
        if (isEventThread()) {
            Object[] pending;
            synchronized (lock) {
                // Taken under the lock and run outside it, so other threads can queue meanwhile.
                // Calls queued by these tasks wait for a later turn.
                pending = drain(calls);
            }
            runAll(pending);
        } else {
            // An empty task. Once it has run, every call queued before it has run too.
            callSeriallyAndWait(new Runnable() {
                public void run() {
                }
            });
        }
    }

    /** An error handler gets each exception of the event thread as an event whose source it is. */
    public void addErrorHandler(Callback handler) {
        errorHandlers.addElement(handler);
    }

    /** Sends the application to the background (the Minimize command) and frees memory. */
    public void minimize() {
        // With nothing to display, the phone puts the MIDlet in the background.
        display.setCurrent(null);
        System.gc();
    }

    public InputStream getResourceAsStream(Class cls, String name) {
        // With no class given, the name is resolved relative to Device.
        return (cls != null ? cls : getClass()).getResourceAsStream(name);
    }

    // ---- the phone screen's events ----

    /** Copies the last painted frame to the phone screen; called by the screen's paint. */
    public static void paintScreen(javax.microedition.lcdui.Graphics g) {
        Device d = instance;
        if (d == null) {
            return;
        }
        // Holding bufferLock keeps the copy from showing a frame that is only half painted.
        synchronized (d.bufferLock) {
            if (d.buffer != null) {
                g.drawImage(d.buffer, 0, 0, TOP_LEFT);
            }
        }
    }

    /** Queues a key event (KEY_PRESSED, KEY_RELEASED or KEY_REPEATED). */
    public static void keyEvent(int type, int keyCode) {
        // Every event is {type, a, b}. Key events carry 0 as b.
        post(new int[]{type, keyCode, 0});
    }

    /** Queues a pointer event (POINTER_PRESSED, POINTER_DRAGGED or POINTER_RELEASED). */
    public static void pointerEvent(int type, int x, int y) {
        post(new int[]{type, x, y});
    }

    public static void sizeChanged(int width, int height) {
        post(new int[]{SIZE_CHANGED, width, height});
    }

    private static void post(int[] event) {
        Device d = instance;
        // Events that come before init are dropped.
        if (d == null) {
            return;
        }
        synchronized (d.lock) {
            d.events.addElement(event);
            d.lock.notifyAll();
        }
    }

    // ---- the event thread ----

    public void run() {
        while (true) {
            processOnce(null);
        }
    }

    /** One turn of the event thread: wait for work, then events, calls, animation and paint. */
    private void processOnce(boolean[] stop) {
        // stop, when given and set to true, makes this turn skip its wait.
        int ev;
        synchronized (lock) {
            // Waits only when there is nothing to do. Queued events don't count while a transition
            // runs. With a form or transition shown, it wakes every 50 ms for animation, otherwise
            // only on a notify.
            if ((events.isEmpty() || transition != null) && calls.isEmpty() && !dirty && (stop == null || !stop[0])) {
                try {
                    lock.wait(current != null || transition != null ? FRAME_MILLIS : 0);
                } catch (InterruptedException e) {
                    // go on
                }
            }
            // The count is taken now. Events posted during dispatch wait for the next turn, so a
            // steady stream can't hold back calls and painting.
            ev = events.size();
        }
        // One at a time from the queues: a modal dialog opened by an event runs a nested loop,
        // which goes on with the events and calls still queued. Events wait while a transition runs.
        for (Object e; ev-- > 0 && transition == null && (e = take(events)) != null;) {
            try {
                dispatch((int[]) e);
            } catch (Throwable t) {
                handleError(t);
            }
        }
        // Calls are counted after the events, so the calls queued meanwhile run in this turn too.
        int cl;
        synchronized (lock) {
            cl = calls.size();
        }
        for (Object c; cl-- > 0 && (c = take(calls)) != null;) {
            // Each call runs inside runAll, so one that throws doesn't stop the rest.
            runAll(new Object[] {c});
        }
        try {
            // Animation runs before paint, so each frame shows the latest step.
            animate();
            if (dirty) {
                paint();
            }
        } catch (Throwable t) {
            handleError(t);
        }
    }

    private void runAll(Object[] tasks) {
        for (int i = 0; i < tasks.length; i++) {
            try {
                ((Runnable) tasks[i]).run();
            } catch (Throwable t) {
                handleError(t);
            }
        }
    }

    private Object take(Vector v) {
        synchronized (lock) {
            if (v.isEmpty()) {
                return null;
            }
            Object o = v.elementAt(0);
            v.removeElementAt(0);
            return o;
        }
    }

    private static Object[] drain(Vector v) {
        // The caller must hold lock.
        Object[] a = new Object[v.size()];
        v.copyInto(a);
        v.removeAllElements();
        return a;
    }

    /**
     * Hands an event to the current form: a press to onUserInput, a repeat to handleEventCode, a
     * release to keyReleased; pointer events to onPointerPressed, onPointerDragged and
     * onPointerReleased; a new screen size to setSize and revalidate.
     */
    private void dispatch(int[] e) {
        // Handled even with no form, so the next paint uses the new size.
        if (e[0] == SIZE_CHANGED) {
            if (current != null) {
                current.setSize(e[1], e[2]);
                current.revalidate();
            }
            dirty = true;
            return;
        }
        Form f = current;
        if (f == null) {
            return;
        }
        switch (e[0]) {
            case KEY_PRESSED:
                f.onUserInput(e[1]);
                break;
            case KEY_RELEASED:
                f.keyReleased(e[1]);
                break;
            case KEY_REPEATED:
                f.handleEventCode(e[1]);
                break;
            case POINTER_PRESSED:
                // One touch point: the form takes coordinate arrays, here of length 1.
                f.onPointerPressed(new int[]{e[1]}, new int[]{e[2]});
                break;
            case POINTER_DRAGGED:
                f.onPointerDragged(new int[]{e[1]}, new int[]{e[2]});
                break;
            case POINTER_RELEASED:
                f.onPointerReleased(new int[]{e[1]}, new int[]{e[2]});
                break;
        }
        // Every event marks the screen for painting.
        dirty = true;
    }

    private void animate() {
        Transition t = transition;
        if (t != null) {
            // false means the transition has ended. It is cleared only if setCurrent has not
            // already replaced it.
            if (!t.animate()) {
                synchronized (lock) {
                    if (transition == t) {
                        transition = null;
                    }
                }
                t.cleanup();
            }
            dirty = true;
        } else if (current != null && current.animateAll()) {
            dirty = true;
        }
    }

    private void paint() {
        // Cleared first, so a change made during painting asks for another paint.
        dirty = false;
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        synchronized (bufferLock) {
            // A new buffer is made only when the screen size changes.
            if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
                buffer = javax.microedition.lcdui.Image.createImage(w, h);
            }
            Graphics g = new Graphics(buffer.getGraphics());
            Transition t = transition;
            if (t != null) {
                t.paint(g);
            } else if (current != null) {
                current.paint(g);
            }
        }
        // Asks the phone to paint, which copies buffer through paintScreen.
        screen.repaint();
    }

    private void handleError(Throwable t) {
        // With no handlers, the stack trace is printed.
        if (errorHandlers.isEmpty()) {
            t.printStackTrace();
            return;
        }
        ActionEvent evt = new ActionEvent(t);
        for (int i = 0; i < errorHandlers.size(); i++) {
            try {
                ((Callback) errorHandlers.elementAt(i)).actionPerformed(evt);
            } catch (Throwable inner) {
                inner.printStackTrace();
            }
        }
    }
}
