package unnamed;

/** Told when a value (a choice, a level) changes from oldValue to newValue. */
public interface ValueListener {
    void valueChanged(int oldValue, int newValue);
}
