package unnamed;

/**
 * An event handed to a {@link Callback}: its source, the command it carries (if any), the key
 * code or pointer position that caused it, and whether a listener consumed it.
 */
public class ActionEvent {
    /**
     * Set by every constructor except the key and pointer ones, which call this(source) first and
     * so also get a command when the source is one.
     */
    private final Object source;
    private final Command command;
    /**
     * -1 in keyEvent, x and y means the event was not caused by a key or by the pointer.
     */
    private int keyEvent = -1;
    private int x = -1;
    private int y = -1;
    private boolean consumed;

    public ActionEvent(Object source) {
        this.source = source;
        // A Command firing as its own source carries itself as the command; any other source
        // leaves it null.
        this.command = source instanceof Command ? (Command) source : null;
    }

    /** A command fired from the source (a form or a component). */
    public ActionEvent(Command command, Object source) {
        this.command = command;
        this.source = source;
    }

    /** An event caused by a key. */
    public ActionEvent(Object source, int keyEvent) {
        this(source);
        this.keyEvent = keyEvent;
    }

    /** An event caused by the pointer at x, y. */
    public ActionEvent(Object source, int x, int y) {
        this(source);
        this.x = x;
        this.y = y;
    }

    public Object getSource() {
        return source;
    }

    /** The command of the event, or null when it carries none. */
    public Command getCommand() {
        return command;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }
}
