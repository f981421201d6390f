package ixnevex;

import components.Skin;
import unnamed.Button;
import unnamed.Command;
import unnamed.Dialog;
import unnamed.Localizer;

/**
 * Dialog that restyles its buttons when refreshed and when commands are added.
 * 
 */
final class SongListForm extends Dialog {

	SongListForm(Main main) {
		// just call super constructor.
	}

	protected final void refreshSelection() {
		super.refreshSelection();
		for (int i = 0; i < getButtonCount(); i++) {
			Button o = getButton(i);
			// Every enabled button without focus is given focus and restyled from the current
			// theme.
			if (o.isEnabled() && !o.hasFocus()) {
				o.setFocus(true);
				o.applyStyle(
						Localizer.getInstance().getTheme().getStyle(),
						true);
			}
		}
	}
	
	public final void addItemAt(Command button, int index) {
		super.addItemAt(button, index);
		updateSelection();
	}
	
	public final void addItem(Command button) {
		super.addItem(button);
		updateSelection();
	}

	private void updateSelection() {
		int s = getButtonCount();
		// With a single button nothing is restyled.
		if (s > 1) {
			for (int i = 0; i < s; i++) {
				Button o = getButton(i);
				if (o.isEnabled()) {
					if (!o.hasFocus()) {
						o.applyStyle(
							Skin.getDefault().getStyle(), true);
					}
				} else if (o.hasFocus()) {
					// A disabled button that still holds focus gets its theme reapplied.
					o.refreshTheme();
				}
			}
		}
	}
}
