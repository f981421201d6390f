/*
 * Queues pending purchases on Server for the current selection, then waits for a sync and moves to
 * another screen. A MediaItem with an artist queues an album by override name; otherwise, one with
 * a file path queues a playlist. For a bq selection, every MediaPanel in the current form is
 * scanned and each selected item is queued. The sync and navigation only happen once at least one
 * queued entry has set flag.
 */
package ixnevex;

import components.SimpleCommand;
import unnamed.ActionEvent;
import unnamed.Component;
import unnamed.Device;
import unnamed.Form;
import unnamed.ListModel;
import unnamed.MediaPanel;
import unnamed.Server;

final class EnqueueCommand extends SimpleCommand {
    private final Main main;

    EnqueueCommand(Main main, String label) {
        super(label);
        this.main = main;
    }

    public final void execute(ActionEvent evt) {
        int i;
        bq song;
        Component component;
        // Set only for MediaItem entries and for bq items with a unique key; composer and genre
        // entries never set it on their own.
        boolean flag = false;
        Object media = Main.currentSelectionOf(main, Device.getInstance().getCurrent());
        if (media instanceof MediaItem) {
            MediaItem mediaItem = (MediaItem) media;
            if (mediaItem.getArtist() != null) {
                Server.getInstance().addPendingAlbumPurchase(mediaItem.getOverrideName());
                flag = true;
            } else if (mediaItem.getFilePath() != null) {
                Server.getInstance().addPendingPlaylistPurchase(mediaItem.getOverrideName());
                flag = true;
            }
        } else if (media instanceof bq) {
            Form form = Device.getInstance().getCurrent();
            // Every MediaPanel on the form is scanned, not only the focused one, so selections in
            // all of them are queued.
            for (i = 0; i < form.getContentPanel().getComponentCount(); i++) {
                component = form.getContentPanel().getComponent(i);
                if (component instanceof MediaPanel) {
                    ListModel model = ((MediaPanel) component).getModel();
                    for (int i2 = 0; i2 < model.getSize(); i2++) {
                        song = (bq) model.getItemAt(i2);
                        if (song.isSelected()) {
                            // The unique key wins over composer, and composer over genre; an item
                            // with none of the three is skipped.
                            if (song.getUniqueKey() != null) {
                                Server.getInstance().addPendingMediaPurchase(song.getUniqueKey());
                                flag = true;
                            } else if (song.getComposer() != null) {
                                Server.getInstance().addPendingPlaylistPurchase(song.getComposer());
                            } else if (song.getGenre() != null) {
                                Server.getInstance().addPendingAlbumPurchase(song.getGenre());
                            }
                        }
                    }
                }
            }
        }
        if (!flag) {
            return;
        }
        // block until the server reports the queue as updated
        boolean[] done = new boolean[1];
        // The listener goes in with the sync that sends the queue, before its request starts.
        Server.getInstance().sync(new FlagListener(this, done));
        // The one-element array is shared with FlagListener, whose callback sets index 0; this
        // call returns only after that has happened.
        Main.waitUntilSet(done);
        main.navigateTo(812);
    }
}
