package unnamed;

/**
 * A full-screen panel with the "Screen" style; its padding is the inset content keeps from the
 * display edges.
 */
public class Screen extends Container {
    public Screen(boolean scrollable) {
        super(new BorderLayout());
        setName("Screen");
        setScrollable(scrollable);
        // The panel starts at the origin and covers the whole display, at the size the device
        // reports when the panel is built.
        setBounds(0, 0, Device.getInstance().getWidth(), Device.getInstance().getHeight());
    }

    /** The style holding the insets (Style.setPadding changes them). */
    public final Style getPadding() {
        return getUnselectedStyle();
    }
}
