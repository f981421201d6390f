package components;

import unnamed.DefaultListRenderer;
import unnamed.Component;
import unnamed.MediaPanel;

final class ItemRenderer extends DefaultListRenderer {
	private final ThemedForm theme;

	ItemRenderer(ThemedForm themedForm) {
		theme = themedForm;
	}

	public final Component getCellComponent(MediaPanel list, Object element, int index, boolean selected) {
		// Only GuardedCommand elements change the enabled state. Alignment follows the form's text
		// direction.
		if (element instanceof GuardedCommand)
			setEnabled(!((GuardedCommand)element).isDisabled());
		if (theme.isRightToLeft())
			setAlignment(3);
		else
			setAlignment(1);
		return super.getCellComponent(list, element, index, selected);
	}
}
