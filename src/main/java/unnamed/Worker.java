package unnamed;

/**
 * Runs background jobs (Device.runInBackground hands them here), each on its own thread, and
 * counts the ones still running so a caller can wait for background work to end.
 */
public final class Worker extends Thread {
    private static int active;
    private final Runnable job;

    private Worker(Runnable job) {
        super("Worker");
        this.job = job;
    }

    /** Starts job on a new background thread; it counts as active until it returns or fails. */
    public static void execute(Runnable job) {
        // Counted before the thread starts, so isActive() is already true when execute returns and
        // a job that ends at once cannot take the count below zero.
        synchronized (Worker.class) {
            active++;
        }
        try {
            new Worker(job).start();
        } catch (RuntimeException e) {
            finished();
            throw e;
        } catch (Error e) {
            finished();
            throw e;
        }
    }

    /** True while any background job is running. */
    public static synchronized boolean isActive() {
        return active > 0;
    }

    private static synchronized void finished() {
        active--;
    }

    public void run() {
        try {
            job.run();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            finished();
        }
    }
}
