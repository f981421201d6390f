/*
 * Sets Main's shared commands from the selected list item, cast to d. With nothing selected,
 * PLAY_CMD and SCRUMBLE_CMD are disabled. The playlist2go item disables ADD_PLAYLIST2GO_CMD and
 * ADD_REMOVE_FORM_MEMORY_CMD. Any other item enables both, and hasPlayableSong decides play,
 * SCRUMBLE_CMD and the toggle.
 */
package ixnevex;

import unnamed.MediaPanel;
import unnamed.SelectionListener;

/**
 * Updates the playlist commands when the selection changes.
 * 
 */
final class MediaCommandUpdater implements SelectionListener {

	private final MediaPanel list;

	private final Main main;

	MediaCommandUpdater(Main output, MediaPanel list) {
		main = output;
		this.list = list;
	}

	/**
	 * Selection changed from old selection to new selection.
	 * 
	 * @param oldSelection
	 * @param newSelection
	 */
	public final void selectionChanged(int oldSelection, int newSelection) {
		d s = (d) list.getSelectedItem();
		if (s == null) {
			main.PLAY_CMD.setDisabled(true);
			main.SCRUMBLE_CMD.setDisabled(true);
		} else if (s.equals(main.getPlaylist2Go())) {
			main.ADD_PLAYLIST2GO_CMD.setDisabled(true);
			main.ADD_REMOVE_FORM_MEMORY_CMD.setDisabled(true);
		} else {
			main.ADD_PLAYLIST2GO_CMD.setDisabled(false);
			main.PLAY_CMD.setDisabled(!s.hasPlayableSong());
			main.SCRUMBLE_CMD.setDisabled(!s.hasPlayableSong());
			main.ADD_REMOVE_FORM_MEMORY_CMD.setDisabled(false);
			main.ADD_REMOVE_FORM_MEMORY_CMD.setToggled(!s.hasPlayableSong());
		}
	}

}
