/*
 * Renders command list cells: it greys out disabled GuardedCommands and aligns text by the theme's
 * direction before the default renderer builds the cell.
 */
package components;

import unnamed.DefaultListRenderer;
import unnamed.Component;
import unnamed.MediaPanel;

final class CommandRenderer extends DefaultListRenderer {
	private final ThemedForm theme;

	CommandRenderer(ThemedForm themedForm) {
		theme = themedForm;
	}

	public final Component getCellComponent(MediaPanel list, Object element, int index, boolean selected) {
		// Only GuardedCommand elements change the enabled state; for other elements it is left as
		// it was.
		if (element instanceof GuardedCommand)
			setEnabled(!((GuardedCommand)element).isDisabled());
		if (theme.isRightToLeft())
			setAlignment(RIGHT);
		else
			setAlignment(LEFT);
		return super.getCellComponent(list, element, index, selected);
	}
}
