package ixnevex;

/**
 * Shows a confirmation dialog and stores the answer in the first element of
 * the result array.
 * 
 */
final class ConfirmationTask implements Runnable {

	private final Main main;
	
	private final boolean[] done;
	
	private final String message;
	
	private final String icon;
	
	private final String confirmLabel;
	
	private final String cancelLabel;

	ConfirmationTask(Main output, boolean[] done, String message, String icon, String confirmLabel, String cancelLabel) {
		main = output;
		this.done = done;
		this.message = message;
		this.icon = icon;
		this.confirmLabel = confirmLabel;
		this.cancelLabel = cancelLabel;
	}

	/**
	 * Shows the dialog and stores the answer.
	 * 
	 */
	public final void run() {
		// The caller reads the answer from done[0], so the array must have at least one element;
		// the same array can be polled by a FlagWaiter.
		done[0] = main.showConfirmationDialog(message, icon, confirmLabel, cancelLabel);
	}

}
