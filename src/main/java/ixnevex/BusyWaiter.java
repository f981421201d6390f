package ixnevex;

import unnamed.MediaResult;

/**
 * Waits until the result is no longer busy.
 * 
 */
final class BusyWaiter implements Runnable {

	private final MediaResult busy;

	BusyWaiter(MediaResult busy) {
		this.busy = busy;
	}

	public final void run() {
		// Polls every 50 milliseconds; an interrupt is logged and polling continues, so this
		// returns only once the result is no longer busy.
		while (busy.isBusy()) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
