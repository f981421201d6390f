package unnamed;

import javax.microedition.m3g.Graphics3D;

/**
 * A visual effect drawn through the 3D renderer: VirtualKeyboard.render3D binds the canvas and calls render
 * with the bound Graphics3D. commit ends the effect at once on its final state.
 */
public interface Effect {

    /** Draws the effect's scene with g, which is bound to the target canvas. */
    void render(Graphics3D g);

    /** Ends the effect now: it shows its final state and animates no further. */
    void commit();
}
