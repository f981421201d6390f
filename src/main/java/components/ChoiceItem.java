package components;

/**
 * A component that holds a chosen level (for example the volume slider).
 */
public interface ChoiceItem {
    /** @return the chosen level, 0 to 100. */
    byte getLevel();
}
