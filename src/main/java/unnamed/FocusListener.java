package unnamed;

/** Told when a component gains or loses the input focus. */
public interface FocusListener {
    void focusGained(Component focused);

    void focusLost(Component focused);
}
