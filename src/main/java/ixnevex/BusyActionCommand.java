package ixnevex;

import components.ActionCommand;
import unnamed.ActionEvent;

/**
 * Represents a command during whose action playback is marked as disabled.
 * 
 */
final class BusyActionCommand extends ActionCommand {

	private final Main main;

	/**
	 * Instantiates a new busy action command.
	 * 
	 * @param label
	 *            The command title.
	 */
	BusyActionCommand(Main output, int productId, String label) {
		// The productId argument is not used; the command is always created with id 10000.
		super(10000, label);
		main = output;
	}

	/**
	 * Runs the command action with playback disabled.
	 * 
	 * @param context
	 *            The current screen.
	 */
	public final void actionPerformed(ActionEvent context) {
		// Playback stays disabled only for the duration of the inherited action; if that action
		// throws, the flag is not reset.
		Main.setPlaybackDisabled(main, true);
		super.actionPerformed(context);
		Main.setPlaybackDisabled(main, false);
	}

}
