/*
 * Adds the current selection to Main's playlist-to-go and persists that playlist under the
 * "playlist" storage key. A MediaItem selection adds every element returned by
 * Main.collectSongsFor in default order, a d selection adds each element of its getSongs, and a bq
 * selection is added on its own. The stored vector is then updated and saved, and a confirmation
 * dialog is shown.
 */
package ixnevex;

import java.util.Vector;

import components.SimpleCommand;
import unnamed.ActionEvent;
import unnamed.Device;
import unnamed.SongOrder;
import unnamed.Storage;

final class AddToPlaylistCommand extends SimpleCommand {
    private final Main main;

    AddToPlaylistCommand(Main main, String label) {
        super(label);
        this.main = main;
    }

    public final void execute(ActionEvent evt) {
        d p;
        Object object = Main.selectionIn(main, Device.getInstance().getCurrent());
        int i2;
        if (object instanceof MediaItem) {
            Vector songs = Main.collectSongsFor(main, SongOrder.DEFAULT, true);
            for (i2 = 0; i2 < songs.size(); i2++) {
                bq song = (bq) songs.elementAt(i2);
                main.getPlaylist2Go().addSong(song);
            }
        }
        if (object instanceof d) {
            p = (d) object;
            Vector songs = p.getSongs();
            for (i2 = 0; i2 < songs.size(); i2++) {
                bq song = (bq) songs.elementAt(i2);
                main.getPlaylist2Go().addSong(song);
            }
        }
        if (object instanceof bq) {
            main.getPlaylist2Go().addSong((bq) object);
        }
        // The class argument is loaded once and cached in main.playlistClass, so later loads in
        // this and the other commands reuse it.
        Vector vector = Storage.getInstance().load("playlist", main.playlistClass == null ? (main.playlistClass = main.loadClass("ixnevex.d")) : main.playlistClass);
        int i = vector.indexOf(main.getPlaylist2Go());
        // indexOf matches by equals; replacing the element at the found index keeps its position
        // in the saved order, while a first save appends it at the end.
        if (i >= 0) {
            vector.removeElementAt(i);
            vector.insertElementAt(main.getPlaylist2Go(), i);
        } else {
            vector.addElement(main.getPlaylist2Go());
        }
        Storage.getInstance().save("playlist", vector);
        main.showMessageDialog("m.AddedToPlaylistToGo", "dialog_icon_1.png");
    }
}
