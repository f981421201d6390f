package components;

import unnamed.Component;
import unnamed.FocusListener;
import unnamed.Form;
import unnamed.MediaPanel;

final class SelectionScrollHandler implements FocusListener {
	private final MediaPanel list;

	SelectionScrollHandler(ThemedForm themedForm, MediaPanel mediaPanel) {
		this.list = mediaPanel;
	}

	/**
	 * Acts only on a MainScreen. When the last key moved up the last item is selected, otherwise
	 * the first; an empty list gives -1 in the upward case.
	 */
	public final void focusGained(Component focused) {
		Form form = list.getForm();
		if (form instanceof MainScreen) {
			boolean movingUp = ((MainScreen)form).isMovingUp();
        	if (movingUp) {
        		list.setSelectedIndex(list.getModel().getSize() - 1);
        		return;
			}
        	list.setSelectedIndex(0);
		}
	}
	
	public final void focusLost(Component focused) {
	}
}
