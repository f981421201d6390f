package ixnevex;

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
		for (int i = 0; i < getItemCount(); i++) {
			Button o = getButton(i);
			// Every enabled button without focus is given focus and restyled from the current
			// theme.
			if (o.isEnabled() && !o.hasFocus()) {
				o.setFocus(true);
				o.applyStyle(
						Localizer.getInstance().getLookAndFeel().getButtonStyle(),
						true);
			}
		}
	}
	
	public final void onItemAddedAt(Command button, int index) {
		super.onItemAddedAt(button, index);
		updateSelection();
	}
	
	public final void onItemAdded(Command button) {
		super.onItemAdded(button);
		updateSelection();
	}

	private void updateSelection() {
		int s = getItemCount();
		// With a single button nothing is restyled.
		if (s > 1) {
			for (int i = 0; i < s; i++) {
				Button o = getButton(i);
				if (o.isEnabled()) {
					if (!o.hasFocus()) {
						o.applyStyle(
							Localizer.getInstance().getLookAndFeel().getButtonStyle(), true);
					}
				} else if (o.hasFocus()) {
					// A disabled button that still holds focus gets its theme reapplied.
					o.refreshTheme();
				}
			}
		}
	}
}
