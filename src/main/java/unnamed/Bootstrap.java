package unnamed;

/**
 * Names the phone screen class the display shows: a javax.microedition.lcdui.Canvas subclass
 * with a public no-argument constructor that hands its paint, key, pointer and size events to
 * {@link Device}. The application registers it before Device.init.
 */
public final class Bootstrap {
    /**
     * Null until register is called, so createCanvas fails before that.
     */
    private static Class canvasClass;

    private Bootstrap() {
    }

    public static void register(Class screenClass) {
        // Checked here so a wrong class fails at registration, not when a canvas is made.
        if (!javax.microedition.lcdui.Canvas.class.isAssignableFrom(screenClass)) {
            throw new IllegalArgumentException(screenClass.getName() + " is not an lcdui Canvas");
        }
        canvasClass = screenClass;
    }

    /** A new instance of the registered screen class. */
    static javax.microedition.lcdui.Canvas createCanvas() {
        if (canvasClass == null) {
            throw new IllegalStateException("No screen class registered");
        }
        try {
            // Both reflection failures become IllegalStateException carrying only the cause's
            // text.
            return (javax.microedition.lcdui.Canvas) canvasClass.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException(e.toString());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
