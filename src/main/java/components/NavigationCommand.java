/*
 * Command whose id selects a navigation action in perform: back, exit, minimize, unwind the stack
 * to a form, or navigate to a form, either directly or after showing a wait dialog. target holds
 * the form id for the last three, and an optional image can be attached.
 */
package components;

import unnamed.ActionEvent;
import unnamed.BorderLayout;
import unnamed.Device;
import unnamed.Dialog;
import unnamed.Image;
import unnamed.Label;

public class NavigationCommand extends GuardedCommand implements Runnable {
	private Image image;
	/**
	 * Form id used by the unwind, navigation and delayed navigation cases; it stays 0 for
	 * constructors that take no form id.
	 */
	private int target;
	
	NavigationCommand() {
		super("m.Back", Application.BACK_COMMAND_ID);
	}
	
	public NavigationCommand(int id, String label) {
		super(label, id);
	}

	/**
	 * Unlike the (int, String) constructor, this one always uses id NAVIGATION_COMMAND_ID and takes
	 * its int as the navigation target.
	 */
	public NavigationCommand(String label, int formId) {
		super(label, Application.NAVIGATION_COMMAND_ID);
		target = formId;
	}
	
	public NavigationCommand(String label, int formId, Image icon) {
		super(label, Application.NAVIGATION_COMMAND_ID);
		target = formId;
		this.image = icon;
	}

	protected void perform(ActionEvent event) {
		switch (getId()) {
			case Application.BACK_COMMAND_ID:
				Application.instance.back();
				break;
			case Application.EXIT_COMMAND_ID:
				Application.instance.exitApplication();
				break;
			case Application.MINIMIZE_COMMAND_ID:
				Device.getInstance().minimize();
				break;
			case Application.UNWIND_STACK_COMMAND_ID:
				Application.instance.backTo(target);
				break;
			case Application.NAVIGATION_COMMAND_ID:
				Application.instance.navigateTo(target);
				break;
			// Shows a please-wait dialog with no show or hide transition, then queues this
			// command's run through callSerially, which performs the navigation.
			case Application.NAVIGATION_WITH_DELAY_COMMAND_ID:
				Dialog waitDialog = new Dialog();
				waitDialog.setLayout(new BorderLayout());
        		waitDialog.addComponent("Center", new Label("m.PleaseWait"));
        		waitDialog.setShowTransition(null);
        		waitDialog.setHideTransition(null);
        		waitDialog.show("Center", false);
        		Device.getInstance().callSerially(this);
				break;
		}
	}

	public final void setImage(Image image) {
		this.image = image;
	}

	public final Image getImage() {
		return image;
	}
	
	/**
	 * Called serially from the delayed case and navigates to the same target as the direct
	 * navigation case.
	 */
	public void run() {
		Application.instance.navigateTo(target);
	}
}
