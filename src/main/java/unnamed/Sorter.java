package unnamed;

/** An order for ListOps.sort. */
public interface Sorter {
    /** Negative when a comes before b, 0 when they are equal, positive when a comes after b. */
    int compare(Object a, Object b);
}
