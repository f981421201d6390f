/*
 * Error callback whose event source must be the Throwable: it prints the stack trace, then shows
 * the general error dialog through the application, which must be a Main.
 */
package components;

import ixnevex.Main;

import unnamed.ActionEvent;
import unnamed.Callback;

final class ErrorDialogListener implements Callback {
	private final Application application;

	ErrorDialogListener(Application application) {
		this.application = application;
	}

	public final void actionPerformed(ActionEvent event) {
		((Throwable)event.getSource()).printStackTrace();
		((Main)application).showMessageDialog("m.GeneralError", "dialog_icon_2.png");
	}
}
