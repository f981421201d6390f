package ixnevex;

import components.ChoiceItem;
import unnamed.ActionEvent;
import unnamed.Command;
import unnamed.Server;

/**
 * The volume dialog's OK command: it stores the level of a {@link ChoiceItem} with the server.
 */
final class VolumeOkCommand extends Command {
    private final ChoiceItem item;

    /**
     * Constructs an instance of {@link VolumeOkCommand}.
     * @param string  the command string of this <code>VolumeOkCommand</code>.
     * @param slider  the {@link ChoiceItem} to control.
     */
    VolumeOkCommand(String string, ChoiceItem slider) {
        super(string);
        // The item is kept rather than its level, so OK stores the level current when it is
        // pressed, not the one at construction.
        this.item = slider;
    }

    /**
     * @see Command#actionPerformed(ActionEvent)
     */
    public final void actionPerformed(ActionEvent event) {
        // Stores the item's current level as the volume.
        Server.getInstance().setVolume(item.getLevel());
    }
}
