/*
 * Virtual keyboard whose input modes are the application's keyboard layout, upper-case letters and
 * numbers, offered in that order and starting in the layout mode.
 */
package components;

import unnamed.VirtualKeyboard;

public class MainMenu extends VirtualKeyboard {
	
	
	protected final void initInputModes() {
        setInputMode("\u05D0\u05D1\u05D2");
        addInputMode("\u05D0\u05D1\u05D2", Application.getKeyboardLayout());
        addInputMode("ABC", upperCaseMode);
        addInputMode("123", numberMode);
        setInputModeOrder(new String[] { "\u05D0\u05D1\u05D2", "ABC", "123" });
	}
	
}
