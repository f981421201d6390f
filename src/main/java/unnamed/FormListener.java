package unnamed;

/**
 * A component that follows the events of the form it is registered with
 * (Form.addFormListener): the form hands it each command and key action it handles, as an
 * ActionEvent.
 */
public interface FormListener extends Callback {
}
