/*
 * Holds distinct check boxes and links each one to the group, so a box that becomes selected calls
 * selected to clear the rest. Adding a box that is already selected clears the others at once.
 */
package unnamed;

import java.util.Vector;

/** Check boxes of which at most one is selected: selecting one clears the others. */
public class ButtonGroup {
    private final Vector boxes = new Vector();

    public ButtonGroup() {
    }

    public final void add(CheckBox box) {
        if (box != null && !boxes.contains(box)) {
            boxes.addElement(box);
            box.setGroup(this);
            if (box.isSelected()) {
                selected(box);
            }
        }
    }

    public final void remove(CheckBox box) {
        if (boxes.removeElement(box)) {
            box.setGroup(null);
        }
    }

    final void selected(CheckBox box) {
        for (int i = 0; i < boxes.size(); i++) {
            CheckBox b = (CheckBox) boxes.elementAt(i);
            // Clearing a box does not call back into the group, since only selecting does.
            if (b != box && b.isSelected()) {
                b.setSelected(false);
            }
        }
    }
}
