/*
 * On any selection change, reads the list's selected item as a bq and uses its isPlayable flag to
 * enable or disable the main window's PLAY_CMD, SCRUMBLE_CMD and ADD_REMOVE_FORM_MEMORY_CMD.
 */
package ixnevex;

import unnamed.SelectionListener;
import unnamed.MediaPanel;

/**
 * Menu availability adjustment for the focused list item.
 */
final class PlayCommandStateUpdater implements SelectionListener {
    private final Main mainWindow;
    private final MediaPanel playlistView;

    PlayCommandStateUpdater(final Main main,
            final MediaPanel playlist) {
        mainWindow = main;
        playlistView = playlist;
    }

    public final void selectionChanged(final int arg0, final int arg1) {
        // A selected item of any type other than bq makes this cast throw ClassCastException.
        final bq item = (bq) playlistView.getSelectedItem();
        // A null selection enables only PLAY_CMD and SCRUMBLE_CMD, so ADD_REMOVE_FORM_MEMORY_CMD
        // keeps its previous state.
        if (item == null) {
            mainWindow.PLAY_CMD.setEnabled(true);
            mainWindow.SCRUMBLE_CMD.setEnabled(true);
        } else {
            mainWindow.PLAY_CMD.setEnabled(
                    item.isPlayable());
            mainWindow.SCRUMBLE_CMD.setEnabled(
                    item.isPlayable());
            mainWindow.ADD_REMOVE_FORM_MEMORY_CMD.setEnabled(
                    item.isPlayable());
        }
    }
}
