/*
 * Command base class with a disabled flag: actionPerformed returns early while the command is
 * disabled and otherwise calls perform, which subclasses implement.
 */
package components;

import unnamed.ActionEvent;
import unnamed.Command;

public abstract class GuardedCommand extends Command {
    private boolean disabled;

    public GuardedCommand(String label, int id) {
    	super(label, id);
	}

	public GuardedCommand(String label) {
    	super(label);
	}
    
	public final void setDisabled(boolean value) {
        disabled = value;
    }
    
    public final boolean isDisabled() {
        return disabled;
    }
    
    public void actionPerformed(ActionEvent e) {
        if (disabled) return;
        perform(e);
    }

    protected abstract void perform(ActionEvent e);
}
