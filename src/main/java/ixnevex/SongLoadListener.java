/*
 * Fetches a song's cover when the event fires: it takes the image held weakly by the song or asks
 * Server.loadCover, using the event source as key. Any image found is cached in the song and the
 * cover is resized through PlaybackManager.
 */
package ixnevex;

import unnamed.ActionEvent;
import unnamed.Callback;
import unnamed.Form;
import unnamed.Image;
import unnamed.Label;
import unnamed.Server;

/**
 * Loads the cover image of a song and shows it in the player view.
 */
final class SongLoadListener implements Callback {
    private final bq    song;
    private final Form  loader;
    private final Label view;
    private final PlaybackManager    player;

    SongLoadListener(PlaybackManager player, bq selectedSong, Form progressScreen, Label playerScreen) {
        this.player = player;
        this.song = selectedSong;
        this.loader = progressScreen;
        this.view = playerScreen;
    }

    public final void actionPerformed(ActionEvent event) {
        Image img;
        if ((img = this.song.getCachedImage()) == null) {
            img = Server.getInstance().loadCover((String)event.getSource(), this);
        }
        if (img != null) {
            this.song.setCachedImage(img);
            PlaybackManager.resizeCoverFor(player, this.loader, this.view);
        }
        // The view is changed only while this song is still PlaybackManager's current track;
        // otherwise the image is just cached.
        if (this.song.equals(PlaybackManager.getCurrentTrack(player))) {
            // Show the image in the playback view.
            this.view.setIcon(img);
            PlaybackManager.resizeCoverFor(player, this.loader, this.view);
            this.loader.refresh();
        }
    }
}
