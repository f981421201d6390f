package unnamed;

/**
 * Receives action events: commands, button presses, list selections and the other events the
 * toolkit fires.
 */
public interface Callback {
    /**
     * Button.fireClicked hands the same event object to each listener in turn.
     */
    void actionPerformed(ActionEvent evt);
}
