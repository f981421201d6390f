package ixnevex;

import components.ChoiceItem;
import unnamed.ActionEvent;
import unnamed.Command;
import unnamed.Server;

/**
 * Menu command that passes the value of a {@link ChoiceItem} to the server.
 */
final class PlaySongCommand extends Command {
    private final ChoiceItem item;

    /**
     * Constructs an instance of {@link PlaySongCommand}.
     * @param string  the command string of this <code>PlaySongCommand</code>.
     * @param packageProgressItem  the {@link ChoiceItem} to control.
     */
    PlaySongCommand(String string, ChoiceItem packageProgressItem) {
        super(string);
        this.item = packageProgressItem;
    }

    /**
     * @see Command#actionPerformed(ActionEvent)
     */
    public final void actionPerformed(ActionEvent event) {
        // Passes the item's current value to the server's play call.
        Server.getInstance().setSyncVersion(item.getLevel());
    }
}
