package ixnevex;

/**
 * Waits until the first element of the flag array is set.
 * 
 */
final class FlagWaiter implements Runnable {

	private final boolean[] done;

	FlagWaiter(boolean[] done) {
		this.done = done;
	}

	public final void run() {
		// Polls every 50 milliseconds until another thread sets done[0]; interrupts do not end the
		// wait.
		while (!done[0]) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
