package ixnevex;

/**
 * Give command to show no media found dialog.
 * 
 */
final class NoSongsDialogTask implements Runnable {

	private final Main main;
	
	NoSongsDialogTask(Main output) {
		main = output;
	}

	/**
	 * Shows the dialog, then navigates to the next screen.
	 * 
	 */
	public final void run() {
		// The dialog result is ignored; navigation to screen 800 follows whatever the user
		// answers.
		main.showConfirmationDialog("m.NoSongsDialog", "dialog_icon_1.png", "m.GoToMusicStore", null);
		main.navigateTo(800);
	}

}
