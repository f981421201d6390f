package ixnevex;

import unnamed.ActionEvent;
import unnamed.Command;
import unnamed.Server;
import unnamed.TextField;

/**
 * Represents an open command.
 * 
 */
final class SplashOpenCommand extends Command {

	private final Main main;

	private final TextField userText;

	private final TextField passText;

	private final Object nextForm;

	/**
	 * Instantiates a new open command.
	 * 
	 * @param nextForm
	 *            The next form to go to after submitting this one.
	 * 
	 * @param label
	 *            The command title.
	 * 
	 * @param userText
	 *            The user text field.
	 * 
	 * @param passText
	 *            The password text field.
	 */
	SplashOpenCommand(Main m, String label, TextField userText,
			TextField passText, Object nextForm) {
		super(label);
		main = m;
		this.userText = userText;
		this.passText = passText;
		this.nextForm = nextForm;
	}

	/**
	 * Passes the entered credentials to the server and shows the splash form.
	 * 
	 * @param context
	 *            The current screen.
	 */
	public final void actionPerformed(ActionEvent context) {

		// The credentials and the login callback are all set before the splash form is shown, so
		// the login it starts sees the entered values.
		Server.getInstance().setDeviceId(userText.getText());
		Server.getInstance().setClientName(passText.getText());
		Server.getInstance().sync(new SyncStatusListener(main));

		// The next form is passed on to the splash form, which owns moving to it.
		main.createSplashForm(nextForm).show();

	}

}
