/*
 * When the list selection changes, enables PLAY_CMD, SCRUMBLE_CMD and ADD_REMOVE_FORM_MEMORY_CMD
 * on the main window only if the selected bq item is playable; the listener's arguments are
 * ignored.
 */
package ixnevex;

import unnamed.SelectionListener;
import unnamed.MediaPanel;

/**
 * Menu availability adjustment for the focused list item.
 */
final class ScrambleCommandStateUpdater implements SelectionListener {
    private final Main mainWindow;
    private final MediaPanel playlistView;

    ScrambleCommandStateUpdater(final Main main,
            final MediaPanel list) {
        mainWindow = main;
        playlistView = list;
    }

    public final void selectionChanged(final int i, final int arg1) {
        // The cast fails with ClassCastException when the selected item is not a bq.
        final bq item = (bq) playlistView.getSelectedItem();

        // With no selection, ADD_REMOVE_FORM_MEMORY_CMD keeps its earlier state.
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
