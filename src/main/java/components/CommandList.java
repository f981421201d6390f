/*
 * MediaPanel of commands that wraps each added action listener in an EnabledActionListener, so
 * that selecting a disabled GuardedCommand is not passed on.
 */
package components;

import java.util.Vector;

import unnamed.Callback;
import unnamed.MediaPanel;

final class CommandList extends MediaPanel {
	private final MainScreen owner;

	CommandList(MainScreen mainScreen, Vector commands) {
		super(commands);
		this.owner = mainScreen;
	}

	public final void addActionListener(Callback listener) {
		super.addActionListener(new EnabledActionListener(owner, this, listener));
	}
}
