package components;

import unnamed.BaseRenderer;
import unnamed.Component;
import unnamed.MediaPanel;

final class ItemRenderer extends BaseRenderer {
	private final ThemedForm theme;

	ItemRenderer(ThemedForm themedForm) {
		theme = themedForm;
	}

	public final Component getListCellRendererComponent(MediaPanel list, Object element, int index, boolean selected) {
		// Only GuardedCommand elements change the enabled state. Alignment follows the form's text
		// direction.
		if (element instanceof GuardedCommand)
			setEnabled(!((GuardedCommand)element).isDisabled());
		if (theme.isRightToLeft())
			setAlignment(3);
		else
			setAlignment(1);
		return super.getListCellRendererComponent(list, element, index, selected);
	}
}
