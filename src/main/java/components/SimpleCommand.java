package components;

import unnamed.ActionEvent;

/**
 * A hideable command that does not navigate: subclasses do all their work in execute.
 */
public abstract class SimpleCommand extends ActionCommand {

    public SimpleCommand(String label) {
        super(label, 0);
    }

    /**
     * Redeclared abstract so subclasses must replace the inherited navigation.
     */
    public abstract void execute(ActionEvent e);
}
