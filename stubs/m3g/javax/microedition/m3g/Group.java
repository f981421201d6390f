/*
 * Stand-in for the host's M3G renderer (JSR-184), which MicroEmulator lacks. It keeps the values
 * set on it where callers read them back, but rendering draws nothing, so a 3D transition ends on
 * the destination form.
 */
package javax.microedition.m3g;


import java.util.Vector;

/** A node holding child nodes. */
public class Group extends Node {
    private final Vector children = new Vector();

    public void addChild(Node child) {
        if (child == null || child == this) {
            throw new IllegalArgumentException();
        }
        // A child that already has a parent is still added here; M3G throws
        // IllegalArgumentException for it.
        children.addElement(child);
    }

    public int animate(int time) {
        super.animate(time);
        for (int i = 0; i < children.size(); i++) {
            ((Node) children.elementAt(i)).animate(time);
        }
        return 0;
    }
}
