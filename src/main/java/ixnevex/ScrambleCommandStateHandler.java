/*
 * Each data change re-derives the enabled state of PLAY_CMD, SCRUMBLE_CMD and
 * ADD_REMOVE_FORM_MEMORY_CMD on the main window from the selected bq item's isPlayable flag; the
 * event values are unused.
 */
package ixnevex;

import unnamed.DataChangedListener;
import unnamed.MediaPanel;

/**
 * Menu availability adjustment for the focused list item.
 */
final class ScrambleCommandStateHandler implements DataChangedListener {
    private final Main mainWindow;
    private final MediaPanel playlistView;

    ScrambleCommandStateHandler(final Main main, final MediaPanel list) {
        mainWindow = main;
        playlistView = list;
    }

    public final void dataChanged(final int arg0, final int arg1) {
        final bq item = (bq) playlistView.getSelectedItem();

        // No selection turns PLAY_CMD and SCRUMBLE_CMD on and leaves ADD_REMOVE_FORM_MEMORY_CMD
        // untouched.
        if (item == null) {
            mainWindow.PLAY_CMD.setEnabled(true);
            mainWindow.SCRUMBLE_CMD.setEnabled(true);
        } else {
            // All three commands share one flag, so an unplayable item disables each of them.
            mainWindow.PLAY_CMD.setEnabled(item.isPlayable());
            mainWindow.SCRUMBLE_CMD.setEnabled(
                    item.isPlayable());
            mainWindow.ADD_REMOVE_FORM_MEMORY_CMD.setEnabled(
                    item.isPlayable());
        }
    }
}
