package unnamed;

/**
 * A value moving linearly from one int to another over a duration in milliseconds, read from the
 * clock: getValue() gives the value now, isFinished() tells when the duration has passed.
 */
public final class Motion {
    private final int from;
    private final int to;
    private final int duration;
    /**
     * A value of -1 means not started.
     */
    private long startTime = -1;

    private Motion(int from, int to, int duration) {
        this.from = from;
        this.to = to;
        this.duration = duration;
    }

    /** A motion from from to to over duration ms; it starts moving when start() is called. */
    public static Motion create(int from, int to, int duration) {
        return new Motion(from, to, duration);
    }

    /** Starts (or restarts) the clock. */
    public void start() {
        startTime = System.currentTimeMillis();
    }

    /** The value now: from before start(), to once the duration has passed. */
    public int getValue() {
        if (startTime < 0) {
            return from;
        }
        long elapsed = System.currentTimeMillis() - startTime;
        // A zero or negative duration jumps straight to to, which also keeps the division below
        // from dividing by zero.
        if (duration <= 0 || elapsed >= duration) {
            return to;
        }
        // The product is computed as a long, so large spans do not overflow. For example, 0 to 100
        // over 200 ms gives 25 after 50 ms.
        return from + (int) ((to - from) * elapsed / duration);
    }

    /** True once started and the duration has passed. */
    public boolean isFinished() {
        // With a duration of 0 this is true as soon as the motion has started.
        return startTime >= 0 && System.currentTimeMillis() - startTime >= duration;
    }
}
