package unnamed;

/** The single listener a form (Form.setCommandListener) reports its commands to. */
public interface CommandListener extends Callback {
}
