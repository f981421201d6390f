/*
 * Toggles the selected flag of the list's current bq item, keeps item 0 consistent with the other
 * items, then refreshes the list.
 */
package ixnevex;

import unnamed.ActionEvent;
import unnamed.Callback;
import unnamed.MediaPanel;

/**
 * Selection command.
 */
final class SelectionToggleAction implements Callback {
    private final MediaPanel playlistView;

    SelectionToggleAction(final Main main,
            final MediaPanel list) {
        playlistView = list;
    }

    public final void actionPerformed(final ActionEvent arg0) {
        final Object item = playlistView.getSelectedItem();

        // A current item that is null or not a bq changes nothing and triggers no refresh.
        if (item instanceof bq) {
            ((bq) item).setSelected(!((bq) item).isSelected());

            // Toggling item 0 copies its new state to every other item, so it works as select-all
            // or deselect-all; the loop assumes every later item is a bq.
            if (playlistView.getSelectedIndex() == 0) {
                for (int i = 1; i < playlistView.getModel().getSize(); i++) {
                    final bq s = (bq) playlistView.getModel()
                        .getItemAt(i);
                    s.setSelected(((bq) item).isSelected());
                }
            } else if (!((bq) item).isSelected()) {
                final bq s = (bq) playlistView.getModel()
                    .getItemAt(0);
                s.setSelected(false);
            }
            playlistView.refresh(true);
        }
    }
}
