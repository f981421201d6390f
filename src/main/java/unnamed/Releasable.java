package unnamed;

/** Something a container lets go of when it leaves its form. */
public interface Releasable {
    /**
     * Called when the container leaves its form.
     */
    void release();
}
