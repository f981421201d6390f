/*
 * Deletes the selected bq after the user confirms. It removes the item from the "video" or "audio"
 * store, logs the deletion to Server by unique key, and drops the selected row from the current
 * MediaPanel. It then strips the key from every d in the "albums" and "playlist" stores. The row
 * removal uses getSelectedIndex, so the panel's selection must still point at the deleted row when
 * this runs.
 */
package ixnevex;

import java.util.Vector;

import components.SimpleCommand;
import unnamed.ActionEvent;
import unnamed.Device;
import unnamed.MediaPanel;
import unnamed.Server;
import unnamed.Storage;

final class DeleteTrackCommand extends SimpleCommand {
    private final Main main;

    DeleteTrackCommand(Main main, String label) {
        super(label);
        this.main = main;
    }

    public final void execute(ActionEvent evt) {
        Vector vector;
        Object object = Main.selectionOf(main, Device.getInstance().getCurrent());
        MediaPanel panel = Main.getList(main, Device.getInstance().getCurrent());
        // The && short-circuits, so the confirmation dialog only appears when the selection is a
        // bq; any other selection does nothing.
        if ((object instanceof bq) && main.showConfirmationDialog("m.ARE_YOU_SURE_YOU_WANT_TO_DELETE", "dialog_icon_1.png", "m.OK", "m.Cancel")) {
            // isMetadataLoaded decides which store holds the item: true means "video", false means
            // "audio".
            if (((bq) object).isMetadataLoaded()) {
                vector = Storage.getInstance().load("video", main.mediaClass == null ? (main.mediaClass = main.loadClass("ixnevex.bq")) : main.mediaClass);
                vector.removeElement(object);
                Storage.getInstance().save("video", vector);
            } else {
                vector = Storage.getInstance().load("audio", main.mediaClass == null ? (main.mediaClass = main.loadClass("ixnevex.bq")) : main.mediaClass);
                vector.removeElement(object);
                Storage.getInstance().save("audio", vector);
            }
            Server.getInstance().logDeleted(((bq) object).getUniqueKey());
            panel.getModel().removeItem(panel.getSelectedIndex());
            Vector playlists = Storage.getInstance().load("albums", main.playlistClass == null ? (main.playlistClass = main.loadClass("ixnevex.d")) : main.playlistClass);
            // Each store is written back only when removeTrackFrom reports a change, so an
            // unaffected store is not rewritten.
            if (removeTrackFrom(playlists, (bq) object)) {
                Storage.getInstance().save("albums", playlists);
            }
            Vector playlistsToGo = Storage.getInstance().load("playlist", main.playlistClass == null ? (main.playlistClass = main.loadClass("ixnevex.d")) : main.playlistClass);
            if (removeTrackFrom(playlistsToGo, (bq) object)) {
                Storage.getInstance().save("playlist", playlistsToGo);
            }
        }
    }

    // drops the song from every list; lists left with only this song are removed entirely
    private static boolean removeTrackFrom(Vector vector, bq song) {
        boolean z = false;
        int i = vector.size();
        // The bound i is kept in a local and shrunk on each removal instead of rereading size().
        for (int i2 = 0; i2 < i; i2++) {
            d p = (d) vector.elementAt(i2);
            if (p.getSongKeys().contains(song.getUniqueKey())) {
                z = true;
                // A single remaining key means this bq is the list's only entry, so the whole list
                // is removed rather than left empty.
                if (p.getSongKeys().size() == 1) {
                    vector.removeElementAt(i2);
                    // Stepping i2 and i back after removeElementAt re-examines the element that
                    // shifted into this slot. For example, with three lists and a removal at index
                    // 1, i2 returns to 0, the loop moves it to 1 again, and i becomes 2.
                    i2--;
                    i--;
                } else {
                    p.removeSong(song.getUniqueKey());
                }
            }
        }
        // True if any list held the key, whether that list was removed or only trimmed.
        return z;
    }
}
