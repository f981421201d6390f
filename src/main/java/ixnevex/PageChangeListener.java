package ixnevex;

import components.MainScreen;
import unnamed.ActionEvent;
import unnamed.Button;
import unnamed.Callback;
import unnamed.Container;
import unnamed.Image;
import unnamed.Label;

/**
 * Updates the result counters and adds the result panel to the screen.
 * 
 */
final class PageChangeListener implements Callback {

	private final Container resultPanel;

	private final Label items;

	private final Button next;

	private final Image nextImage;
	
	private final MainScreen display;

	private final Main main;

	private final Label rpp;

	PageChangeListener(Main output, Container resultPanel, Label items,
			Button next, Image nextImage, Label rpp, MainScreen display) {
		main = output;
		this.resultPanel = resultPanel;
		this.items = items;
		this.next = next;
		this.nextImage = nextImage;
		this.rpp = rpp;
		this.display = display;
	}

	/**
	 * Shows the number of items and whether a next page exists.
	 * 
	 * @param context
	 *            The event carrying the total item count.
	 */
	public final void actionPerformed(ActionEvent context) {
		// Only while the result panel has no parent yet.
		if (resultPanel.getParent() == null) {
			// The event source carries the total item count as an Integer.
			Integer x = (Integer) context.getSource();
			// Twenty items per page: with page 2 and 55 items, 40 is shown and the next icon
			// appears; with 35 items, 35 is shown and no next icon.
			if (x.intValue() <= Main.getPageNumber(main) * 20) {
				items.setText(x.intValue() + "");
				next.setIcon((Image) null);
			} else {
				items.setText((Main.getPageNumber(main) * 20) + "");
				next.setIcon(
						nextImage);
			}
			rpp.setText(x.toString());
			display.addComponent("North", resultPanel); 
		}
	}

}
