package ixnevex;

import unnamed.MediaPanel;
import unnamed.SelectionListener;

/**
 * Updates the song commands when the selection changes.
 * 
 */
final class ItemSelectionListener implements SelectionListener {

	private final MediaPanel list;

	private final Main main;

	ItemSelectionListener(Main output, MediaPanel list) {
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
		// The list must hold songs; a playlist here would throw a cast exception.
		bq s = (bq) list.getSelectedItem();
		if (s == null) {
			main.PLAY_CMD.setDisabled(true);
			main.SCRUMBLE_CMD.setDisabled(true);
		} else {
			main.PLAY_CMD.setDisabled(!s.isPlayable());
			main.SCRUMBLE_CMD.setDisabled(!s.isPlayable());
			// The memory toggle is shown on for a song that cannot be played.
			main.ADD_REMOVE_FORM_MEMORY_CMD.setToggled(!s.isPlayable());
		}
	}

}
