package components;

import unnamed.ActionEvent;
import unnamed.BorderLayout;
import unnamed.Device;
import unnamed.Dialog;
import unnamed.Transition;
import unnamed.Image;
import unnamed.Label;

public class NavigationCommand extends GuardedCommand implements Runnable {
	private Image image;
	private int target;
	
	NavigationCommand() {
		super("m.Back", 10000);
	}
	
	public NavigationCommand(int id, String label) {
		super(label, id);
	}

	/**
	 * Unlike the (int, String) constructor, this one always uses id 10010 and takes its int as the
	 * navigation target.
	 */
	public NavigationCommand(String label, int id) {
		super(label, 10010);
		target = id;
	}
	
	public NavigationCommand(String label, int to, Image icon) {
		super(label, 10010);
		target = to;
		this.image = icon;
	}

	protected void perform(ActionEvent event) {
		// Dispatches on the command id; any other id does nothing.
		switch (getId()) {
			case 10000:
				Application.instance.back();
				break;
			case 10001:
				Application.instance.exitApplication();
				break;
			case 10005:
				Device.getInstance().collectGarbage();
				break;
			case 10006:
				Application.instance.backTo(target);
				break;
			case 10010:
				Application.instance.navigateTo(target);
				break;
			case 10014:
				Dialog waitDialog = new Dialog();
				waitDialog.setLayout(new BorderLayout());
        		waitDialog.addComponent((Object)"Center", new Label("m.PleaseWait"));
        		waitDialog.setShowTransition((Transition)null);
        		waitDialog.setHideTransition((Transition)null);
        		waitDialog.show((String)"Center", false);
        		// Navigation to target happens later in run(), queued through callSerially after
        		// the wait dialog is shown.
        		Device.getInstance().callSerially((Runnable)this);
				break;
		}
	}

	public final void setImage(Image image) {
		this.image = image;
	}

	public final Image getImage() {
		return image;
	}
	
	public void run() {
		Application.instance.navigateTo(target);
	}
}
