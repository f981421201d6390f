package components;

import unnamed.ActionEvent;

/**
 * A menu command that can be hidden. The forms share one instance of each command and set, per
 * form, which commands do not apply there: setEnabled(true) hides the item from the menu and the
 * touch command bar, setEnabled(false) shows it again. Disabling (setDisabled) keeps it shown but
 * inert. The action goes in execute.
 */
public abstract class HideableCommand extends GuardedCommand {
    /**
     * Forms share one instance, so this value belongs to the form that set it last.
     */
    private boolean hidden;

    public HideableCommand(String text) {
        super(text);
    }

    public HideableCommand(String text, int id) {
        super(text, id);
    }

    /**
     * @param hidden true hides the item on the current form, false shows it.
     */
    public final void setEnabled(boolean hidden) {
        this.hidden = hidden;
    }

    public final boolean isHidden() {
        return hidden;
    }

    /**
     * Final, so subclasses put their action in execute rather than here.
     */
    protected final void perform(ActionEvent e) {
        execute(e);
    }

    /** Runs the item's action; called only while the item is not disabled. */
    public abstract void execute(ActionEvent e);
}
