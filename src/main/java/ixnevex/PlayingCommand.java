/*
 * A menu command labelled "m.Playing" at position 700, with or without an image. It sets Main's
 * playback-disabled flag for the duration of the inherited execute and clears it afterwards.
 */
package ixnevex;

import components.MenuCommand;
import unnamed.ActionEvent;
import unnamed.Image;

final class PlayingCommand extends MenuCommand {
    private final Main main;

    public PlayingCommand(Main main) {
        super("m.Playing", 700);
        this.main = main;
    }

    public PlayingCommand(Main main, Image image) {
        super("m.Playing", 700, image);
        this.main = main;
    }

    public final void execute(ActionEvent evt) {
        Main.setPlaybackDisabled(main, true);
        super.execute(evt);
        Main.setPlaybackDisabled(main, false);
    }
}
