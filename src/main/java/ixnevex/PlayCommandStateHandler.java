/*
 * On any data change, sets PLAY_CMD, SCRUMBLE_CMD and ADD_REMOVE_FORM_MEMORY_CMD on the main
 * window from the isPlayable flag of the list's selected bq item, ignoring both event arguments.
 */
package ixnevex;

import unnamed.DataChangedListener;
import unnamed.MediaPanel;

/**
 * Menu availability adjustment for the focused list item.
 */
final class PlayCommandStateHandler implements DataChangedListener {
    private final Main mainWindow;
    private final MediaPanel playlistView;

    PlayCommandStateHandler(final Main main, final MediaPanel list) {
        mainWindow = main;
        playlistView = list;
    }

    public final void dataChanged(final int arg0, final int arg1) {
        final bq item = (bq) playlistView.getSelectedItem();

        // With nothing selected, the play and scramble commands are turned back on, while the
        // memory command is left as it was.
        if (item == null) {
            mainWindow.PLAY_CMD.setEnabled(true);
            mainWindow.SCRUMBLE_CMD.setEnabled(true);
        } else {
            mainWindow.PLAY_CMD.setEnabled(item.isPlayable());
            mainWindow.SCRUMBLE_CMD.setEnabled(item.isPlayable());
            mainWindow.ADD_REMOVE_FORM_MEMORY_CMD.
                    setEnabled(item.isPlayable());
        }
    }
}
