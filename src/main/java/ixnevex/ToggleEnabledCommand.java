/*
 * Flips whether the selected item is playable and updates the toggle's label. A bq is flipped, put
 * back at its index in the "video" or "audio" store, and saved. A d has every song key logged and
 * then has all its songs set at once. In both cases Server.logSync receives the new value before
 * the state changes.
 */
package ixnevex;

import java.util.Vector;

import components.ToggleLabelCommand;
import unnamed.ActionEvent;
import unnamed.Device;
import unnamed.Server;
import unnamed.Storage;

final class ToggleEnabledCommand extends ToggleLabelCommand {
    private final Main main;

    ToggleEnabledCommand(Main main, String label, String Caption) {
        super(label, Caption);
        this.main = main;
    }

    public final void execute(ActionEvent evt) {
        d p;
        int i;
        Object object = Main.selectedItemOf(main, Device.getInstance().getCurrent());
        Vector vector;
        if (object instanceof bq) {
            bq song = (bq) object;
            // The store is chosen by isMetadataLoaded, the same way as in DeleteTrackCommand:
            // "video" when true, "audio" otherwise.
            if (song.isMetadataLoaded()) {
                vector = Storage.getInstance().load("video", main.mediaClass == null ? (main.mediaClass = main.loadClass("ixnevex.bq")) : main.mediaClass);
            } else {
                vector = Storage.getInstance().load("audio", main.mediaClass == null ? (main.mediaClass = main.loadClass("ixnevex.bq")) : main.mediaClass);
            }
            i = vector.indexOf(song);
            // The negation is taken before setPlayable runs, so the server is sent the value the
            // item is about to take.
            Server.getInstance().logSync(song.getUniqueKey(), !song.isPlayable());
            song.setPlayable(!song.isPlayable());
            // Replacing the element at the same index stores the updated object without changing
            // the list order.
            vector.removeElementAt(i);
            vector.insertElementAt(song, i);
            if (song.isMetadataLoaded()) {
                Storage.getInstance().save("video", vector);
            } else {
                Storage.getInstance().save("audio", vector);
            }
            // The label is toggled on when the item is now not playable.
            setToggled(!song.isPlayable());
        } else if (object instanceof d) {
            p = (d) object;
            for (i = 0; i < p.getSongKeys().size(); i++) {
                // hasPlayableSong is read before setPlayableForAll, so every key is logged with
                // the same value that is then applied to the whole list.
                Server.getInstance().logSync((String) p.getSongKeys().elementAt(i), !p.hasPlayableSong());
            }
            p.setPlayableForAll(!p.hasPlayableSong());
            setToggled(!p.hasPlayableSong());
        }
    }
}
