/*
 * Runs one stored command whenever the focused item changes or a key maps to game action 8, each
 * time before handing the event to the superclass. Enable and disable reach every non-container
 * descendant because setAllEnabled recurses through nested containers.
 */
package ixnevex;

import unnamed.ActionEvent;
import unnamed.Command;
import unnamed.Component;
import unnamed.Container;
import unnamed.Device;
import unnamed.Layout;

/**
 * Container that runs a command when activated and enables or disables all
 * its components together.
 * 
 */
final class ActivatableContainer extends Container {

	private final Command activateCommand;
		
	ActivatableContainer(Main main, Layout layout, Command activateCommand) {
		super(layout);
		this.activateCommand = activateCommand;
	}

	public final void onItemChange(int nextItemIndex, int focusedItemIndex) {
		activateCommand.actionPerformed(new ActionEvent(this));
		super.onItemChange(nextItemIndex, focusedItemIndex);
	}
	
	/**
	 * Nested containers are only descended into and never flagged themselves, so a leaf at any
	 * depth gets the new enabled value.
	 */
	private void setAllEnabled(boolean enabled, Container parent) {
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			if (c instanceof Container) {
				setAllEnabled(enabled, (Container) c);
			} else {
				c.setEnabled(enabled);
			}
		}
	}
	
	protected final void onEnable() {
		setAllEnabled(true, this);
	}
	
	protected final void onDisable() {
		setAllEnabled(false, this);
	}

	public final void onKey(int key) {
		// Game action 8 runs the command.
		if (Device.getInstance().getGameAction(key) == 8)
			activateCommand.actionPerformed(new ActionEvent(this));
		super.onKey(key);
	}
	
}
