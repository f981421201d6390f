package ixnevex;

import components.ActionCommand;
import unnamed.ActionEvent;
import unnamed.Device;
import unnamed.Image;

/**
 * Represents the shuffle command.
 * 
 */
final class ShuffleCommand extends ActionCommand {

	private final Main main;

	/**
	 * Instantiates a new shuffle command.
	 * 
	 * @param output
	 *            The MIDlet output.
	 */
	public ShuffleCommand(Main output) {
		// Both constructors use command id 700.
		super("m.Shuffle", 700);
		main = output;
	}

	/**
	 * Instantiates a new shuffle command with an icon image.
	 * 
	 * @param output
	 *            The MIDlet output.
	 * @param icon
	 *            The command icon.
	 */
	public ShuffleCommand(Main output, Image icon) {
		super("m.Shuffle", 700, icon);
		main = output;
	}

	/**
	 * Runs the shuffle with shuffle mode enabled, unless the focused item is
	 * a song that cannot be played.
	 * 
	 * @param context
	 *            The current screen.
	 */
	public final void actionPerformed(ActionEvent context) {
		Object selection = Main.focusedItemOf(main, Device.getInstance().getCurrent());
		// Only a song that cannot be played blocks the command; any other focus runs it.
		if (selection instanceof bq) {
			bq s = (bq) selection;
			if (!s.isPlayable())
				return;
		}
		// Shuffle mode is on only during the inherited action and is turned off afterwards.
		Main.setShuffleEnabled(main, true);
		super.actionPerformed(context);
		Main.setShuffleEnabled(main, false);
	}

}
