/*
 * Runnable that reapplies the theme first and then initializes the application.
 */
package components;

final class StartupTask implements Runnable {
	private final Application application;

	StartupTask(Application application) {
		this.application = application;
	}

	public final void run() {
		ThemedForm.reapplyTheme();
		application.initialize();
    }
}
