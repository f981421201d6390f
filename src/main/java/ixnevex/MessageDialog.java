package ixnevex;

import unnamed.Button;
import unnamed.Command;
import unnamed.Dialog;
import unnamed.Localizer;

/**
 * Dialog that restyles its buttons when refreshed and when commands are added.
 * 
 */
final class MessageDialog extends Dialog {

	MessageDialog(Main main) {
		// just call super constructor.
	}

	/**
	 * The inherited refresh runs first, so the buttons it leaves set are the ones restyled.
	 */
	protected final void refreshSelection() {
		super.refreshSelection();
		for (int i = 0; i < getItemCount(); i++) {
			Button o = getButton(i);
			// Every shown button without its image is marked load-on-demand and given the look and
			// feel's focus image, as MainScreen does with its buttons.
			if (o.isSet() && !o.isLoaded()) {
				o.setLoadOnDemand(true);
				o.loadImage(
						Localizer.getInstance().getLookAndFeel().getFocusImage(),
						true);
			}
		}
	}
	
	/**
	 * Restyles after the item is added, so the new button is counted and included.
	 */
	public final void onItemAddedAt(Command button, int index) {
		super.onItemAddedAt(button, index);
		updateSelection();
	}
	
	public final void onItemAdded(Command button) {
		super.onItemAdded(button);
		updateSelection();
	}

	/**
	 * Unlike refreshSelection, this does not set load-on-demand, and it unloads buttons that are
	 * not set.
	 */
	private void updateSelection() {
		int s = getItemCount();
		// With a single button nothing is restyled.
		if (s > 1) {
			for (int i = 0; i < s; i++) {
				Button o = getButton(i);
				if (o.isSet()) {
					if (!o.isLoaded()) {
						o.loadImage(
							Localizer.getInstance().getLookAndFeel().getFocusImage(), true);
					}
				} else if (o.isLoaded()) {
					// A button with nothing to show drops its image.
					o.unload();
				}
			}
		}
	}
}
