package ixnevex;

import components.MainScreen;
import unnamed.ActionEvent;
import unnamed.Callback;

/**
 * Starts a new browse from the selected search result.
 * 
 */
final class ClearBrowseCommand implements Callback {

	private final MainScreen sink;

	private final Main main;

	ClearBrowseCommand(Main output, MainScreen sink) {
		main = output;
		this.sink = sink;
	}

	/**
	 * Sets the search query and genre from the selection and resets the
	 * paging.
	 * 
	 * @param context
	 *            The originating screen.
	 */
	public final void actionPerformed(ActionEvent context) {
		// Assumes the selection is a media item; any other object throws a cast exception.
		MediaItem selection = (MediaItem) Main.focusedItemIn(main, sink);
		Main.setSearchQuery(main, selection.getOverrideName());
		Main.setGenreName(main, selection.getGenre());
		// Clears the stored page history, so this starts a fresh browse rather than going deeper.
		Main.getPageItems(main).removeAllElements();
		Main.setPageNumber(main, 1);
	}

}
