package ixnevex;

import unnamed.ActionEvent;
import unnamed.Callback;
import unnamed.MediaPanel;

/**
 * Opens the song list of the selected playlist if it has a playable song.
 * 
 */
final class OpenPlaylistListener implements Callback {

	private final MediaPanel list;
		
	private final Main main;
	
	OpenPlaylistListener(Main output, MediaPanel list) {
		main = output;
		this.list = list;
	}

	/**
	 * Navigates to the song list of the selected playlist.
	 * 
	 * @param context
	 *            The current screen.
	 */
	public final void actionPerformed(ActionEvent context) {
		// The list's items must be d instances; any other selection fails the cast.
		d s = (d) list.getSelectedItem();
		// A selected playlist is assumed; a null selection would throw here. Navigation happens
		// only for a list with songs and at least one playable song.
		if (s.getSongs() != null && s.hasPlayableSong()) {
			// When the check fails nothing happens, so the playlist list stays shown.
			main.navigateTo(231);
		}
	}

}
