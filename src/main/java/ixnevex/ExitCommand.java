package ixnevex;

import components.Application;
import unnamed.ActionEvent;
import unnamed.Callback;

/**
 * Exits the application when performed.
 *
 */
final class ExitCommand implements Callback {

	ExitCommand(Main o) {	}
/**
 * Exits the application.
 */
	public final void actionPerformed(ActionEvent evt) {
		// Exits immediately, unlike the delayed exit of ExitTimer.
		Application.exit();
	}
	
}
