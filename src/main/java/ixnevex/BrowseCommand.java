package ixnevex;

import components.MainScreen;
import unnamed.ActionEvent;
import unnamed.Callback;

/**
 * Browses one level deeper from the selected genre, artist or album.
 * 
 */
final class BrowseCommand implements Callback {

	private final MainScreen sink;

	private final Main main;

	BrowseCommand(Main output, MainScreen sink) {
		main = output;
		this.sink = sink;
	}

	/**
	 * Sets the filter and list mode for the selected item and starts at the
	 * first page.
	 * 
	 * @param context
	 *            The originating screen.
	 */
	public final void actionPerformed(ActionEvent context) {
		MediaItem selection;
		Object o = Main.currentSelectionIn(main, sink);
		if (o instanceof MediaItem) {
			selection = (MediaItem) o;
			// Display modes 1, 2 and 3 move from genre to artists, artist to albums and album to
			// media; other modes leave filter and mode unchanged.
			switch (selection.getDisplayMode()) {
			case 1:
				Main.setSongFilter(main, selection.getOverrideName());
				Main.setListMode(main, "getArtistsByGenre");
				break;
			case 2:
				Main.setArtistFilter(main, selection.getOverrideName());
				Main.setListMode(main, "getAlbumsByArtist");
				break;
			case 3:
				Main.setAlbumFilter(main, selection.getOverrideName());
				Main.setListMode(main, "getAlbumMedias");
				break;
			}
			// The current page is pushed so going back can restore it, then paging restarts at
			// page 1.
			Main.getPageItems(main).addElement(new Integer(Main.getPageNumber(main)));
			Main.setPageNumber(main, 1);
		}
	}

}
