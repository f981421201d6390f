package ixnevex;

import components.ActionCommand;
import components.Application;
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
	BusyActionCommand(Main output, int id, String label) {
		// The id argument is not used; the command is always created as the back command.
		super(Application.BACK_COMMAND_ID, label);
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
