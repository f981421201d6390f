/*
 * A Runnable that, when run, calls dispatch on the stored MediaResult with the stored index and
 * argument, so that the call can be queued and performed later.
 */
package unnamed;

final class DeferredCall implements Runnable {
    private final int index;
    private final Object argument;
    private final MediaResult target;

    DeferredCall(MediaResult caller, int methodIndex, Object argument) {
        this.target = caller;
        this.index = methodIndex;
        this.argument = argument;
    }

    public final void run() {
        this.target.dispatch(this.index, this.argument);
    }
}
