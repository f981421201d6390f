package components;

final class ShutdownTask implements Runnable {
	private final Application application;

	ShutdownTask(Application application) {
		this.application = application;
	}

	/**
	 * Reapplies the theme first, then initializes the application.
	 */
	public final void run() {
		ThemedForm.reapplyTheme();
		application.initialize();
    }
}
