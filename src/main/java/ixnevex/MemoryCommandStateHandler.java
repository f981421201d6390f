/*
 * Whenever data changes, recomputes the enabled state of the main window's PLAY_CMD, SCRUMBLE_CMD
 * and ADD_REMOVE_FORM_MEMORY_CMD commands from the list's selected item; both event arguments are
 * ignored.
 */
package ixnevex;

import unnamed.DataChangedListener;
import unnamed.MediaPanel;

/**
 * Menu availability adjustment for the focused list item.
 */
final class MemoryCommandStateHandler implements DataChangedListener {
    private final Main mainWindow;
    private final MediaPanel playlistView;

    MemoryCommandStateHandler(final Main main,
            final MediaPanel list) {
        mainWindow = main;
        playlistView = list;
    }

    public final void dataChanged(final int arg0, final int arg1) {
        // The cast throws ClassCastException if the selected item is not a bq.
        final bq item = (bq) playlistView.getSelectedItem();
        // With no selection, ADD_REMOVE_FORM_MEMORY_CMD keeps whatever state it had before.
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
