package unnamed;

/**
 * The drawing surface handed to components' paint methods (see {@link Canvas}): the one kind of
 * surface the toolkit makes, for the screen and for mutable images alike.
 */
public class Graphics extends Canvas {

    /**
     * Wraps the lcdui surface that every drawing call of the toolkit goes through.
     */
    public Graphics(javax.microedition.lcdui.Graphics g) {
        super(g);
    }
}
