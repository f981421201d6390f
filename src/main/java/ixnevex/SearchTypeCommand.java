package ixnevex;

import components.MainScreen;
import unnamed.ActionEvent;
import unnamed.Callback;
import unnamed.CheckBox;

/**
 * Defines the action to change from searching artist to searching albums or
 * searching for music items.
 * 
 */
final class SearchTypeCommand implements Callback {

	private final CheckBox artistCheck;

	private final CheckBox albumCheck;

	private final CheckBox mediaCheck;

	private final MainScreen sink;

	/**
	 * Instantiates a new search type command.
	 * 
	 * @param artistCheck
	 *            The artist search command check box.
	 * 
	 * @param albumCheck
	 *            The album search command check box.
	 * 
	 * @param mediaCheck
	 *            The media search command check box.
	 * 
	 * @param sink
	 *            The screen that receives the search type.
	 */
	SearchTypeCommand(Main output, CheckBox artistCheck, MainScreen sink,
			CheckBox albumCheck, CheckBox mediaCheck) {
		this.artistCheck = artistCheck;
		this.sink = sink;
		this.albumCheck = albumCheck;
		this.mediaCheck = mediaCheck;
	}

	/**
	 * Sets the search type from the selected check box.
	 * 
	 * @param context
	 *            The current screen.
	 */
	public final void actionPerformed(ActionEvent context) {
		// The first selected box wins in the order artist, album, media; if none is selected the
		// previous search type stays.
		if (artistCheck.isSelected()) {
			sink.setState("in", "searchArtistName");
		} else if (albumCheck.isSelected()) {
			sink.setState("in", "searchAlbumByName");
		} else if (mediaCheck.isSelected()) {
			sink.setState("in", "searchMediaByName");
		}
	}

}
