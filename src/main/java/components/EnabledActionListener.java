/*
 * Callback wrapper that reads the list's selected item when an event fires and passes the event to
 * the delegate, unless that item is a disabled GuardedCommand.
 */
package components;

import unnamed.ActionEvent;
import unnamed.Callback;
import unnamed.MediaPanel;

final class EnabledActionListener implements Callback {
	private MediaPanel list;
	private Callback delegate;

	public EnabledActionListener(MainScreen mainScreen, MediaPanel panel,
			Callback listener) {
		this.list = panel;
		this.delegate = listener;
	}

	public final void actionPerformed(ActionEvent event) {
		// The selection is read at event time, not when the listener was created.
		Object command = list.getSelectedItem();
        if (command instanceof GuardedCommand &&
        		((GuardedCommand)command).isDisabled()) {
        	return;
		} else {
			delegate.actionPerformed(event);
		}
	}
}
