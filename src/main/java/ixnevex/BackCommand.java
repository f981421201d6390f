package ixnevex;

import components.Application;
import unnamed.ActionEvent;
import unnamed.Command;

/**
 * Go back to the previous screen.
 * 
 */
final class BackCommand extends Command {

	/**
	 * Instantiates a new back command.
	 * 
	 * @param output
	 *            The MIDlet output.
	 * 
	 * @param label
	 *            The command text.
	 */
	BackCommand(Main output, String label) {
		super(label);
	}

	/**
	 * Calls the static back command.
	 * 
	 * @param context
	 *            The context (source) screen to go back from.
	 */
	public final void actionPerformed(ActionEvent context) {
		Application.BACK_COMMAND.actionPerformed(context);
	}

}
