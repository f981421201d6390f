package unnamed;

import java.util.Vector;

/**
 * The one thread that runs HTTP requests: it takes them from HttpRequest's queue in order and
 * runs each to its end, a request with a body as POST, the others as GET.
 */
final class NetworkThread extends Thread {
    NetworkThread(String name) {
        super(name);
    }

    public void run() {
        Vector queue = HttpRequest.getPendingRequests();
        Object lock = HttpRequest.getQueueLock();
        while (true) {
            HttpRequest req;
            synchronized (lock) {
                // This loops because wait can return with the queue still empty.
                while (queue.isEmpty()) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // keep waiting
                    }
                }
                // The request is read but not removed here, so it still counts as pending while it
                // runs.
                req = (HttpRequest) queue.elementAt(0);
            }
            try {
                // Requests that isRetryable accepts run as POST and all others run as GET.
                if (HttpRequest.isRetryable(req)) {
                    HttpRequest.runPost(req);
                } else {
                    HttpRequest.runGet(req);
                }
            } catch (Throwable t) {
                // One failing request must not end the thread that serves all the others.
                t.printStackTrace();
            } finally {
                // The request stays counted as pending until it has finished.
                synchronized (lock) {
                    queue.removeElement(req);
                }
            }
        }
    }
}
