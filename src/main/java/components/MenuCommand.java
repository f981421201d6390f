package components;

import unnamed.ActionEvent;
import unnamed.Image;

/**
 * A hideable menu entry that navigates: (label, formId) opens the form formId, (id, label) runs
 * the application command id (10000 back, 10001 exit, ...), as NavigationCommand does.
 */
public class MenuCommand extends HideableCommand {
    /**
     * Navigation is delegated to this inner command; this command itself holds the text, id and
     * hidden state.
     */
    private final NavigationCommand navigation;

    public MenuCommand(String label, int formId) {
        // All form-opening entries share this id, so equals tells them apart by their text as
        // well.
        super(label, Application.NAVIGATION_COMMAND_ID);
        navigation = new NavigationCommand(label, formId);
    }

    public MenuCommand(String label, int formId, Image icon) {
        super(label, Application.NAVIGATION_COMMAND_ID);
        navigation = new NavigationCommand(label, formId, icon);
    }

    public MenuCommand(int id, String label) {
        super(label, id);
        navigation = new NavigationCommand(id, label);
    }

    public final Image getImage() {
        return navigation.getImage();
    }

    public void execute(ActionEvent e) {
        navigation.actionPerformed(e);
    }

    /** The same entry of a rebuilt menu (text and id), so Back selects it again. */
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((MenuCommand) o).getId() == getId()
                && String.valueOf(getText()).equals(((MenuCommand) o).getText());
    }

    /**
     * Uses the text only, so entries that equals treats as the same always share a hash.
     */
    public int hashCode() {
        return String.valueOf(getText()).hashCode();
    }
}
