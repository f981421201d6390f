/*
 * A menu command that skips the inherited execute when the selected item is a bq whose isPlayable
 * is false; any other selection, including null, proceeds normally.
 */
package ixnevex;

import components.MenuCommand;
import unnamed.ActionEvent;
import unnamed.Device;

final class PlayableCommand extends MenuCommand {
    private final Main main;

    PlayableCommand(Main main, String label, int position) {
        super(label, position);
        this.main = main;
    }

    public final void execute(ActionEvent evt) {
        Object object = Main.selectedItemIn(main, Device.getInstance().getCurrent());
        if ((object instanceof bq) && !((bq) object).isPlayable()) {
            return;
        }
        super.execute(evt);
    }
}
