/*
 * Button for a command that takes the theme's button style when initialized, but only if it is
 * focusable.
 */
package components;

import unnamed.Button;
import unnamed.Command;

final class TouchCommandButton extends Button {
	TouchCommandButton(MainScreen application, Command command) {
		super(command);
	}

	protected final void initComponent() {
		if (isFocusable())
			applyStyle(ThemedForm.getInstance().getButtonStyle(), true);
	}
}
