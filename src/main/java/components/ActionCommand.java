package components;

import unnamed.Image;

/**
 * A menu command whose subclasses add their own work around the navigation in actionPerformed
 * (calling super.actionPerformed to navigate).
 */
public class ActionCommand extends MenuCommand {

    public ActionCommand(String label, int formId) {
        super(label, formId);
    }

    public ActionCommand(String label, int formId, Image icon) {
        super(label, formId, icon);
    }

    /**
     * The (id, label) form runs application command id instead of opening a form.
     */
    public ActionCommand(int id, String label) {
        super(id, label);
    }
}
