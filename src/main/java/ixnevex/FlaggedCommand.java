/*
 * A menu command that sets Main's playlist mode to true, runs the inherited execute, then sets it
 * to false; it ignores the position argument and always passes 700.
 */
package ixnevex;

import components.MenuCommand;
import unnamed.ActionEvent;

final class FlaggedCommand extends MenuCommand {
    private final Main main;

    FlaggedCommand(Main main, String label, int position) {
        super(label, 700);
        this.main = main;
    }

    public final void execute(ActionEvent evt) {
        Main.setPlaylistMode(main, true);
        super.execute(evt);
        Main.setPlaylistMode(main, false);
    }
}
