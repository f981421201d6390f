package ixnevex;

import components.Application;

/**
 * Exit the application after 5 seconds.
 * 
 */
final class ExitTimer extends Thread {

	ExitTimer(Main m) {}

	/**
	 * Waits five seconds, then exits the application.
	 */
	public final void run() {
        // Raises its own priority so the exit is not delayed by busy threads.
        setPriority(Thread. MAX_PRIORITY);
        try {
			sleep(5000);
	        // An interrupt during the wait cancels the exit.
	        Application.exit();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
