/*
 * Player form bound to a PlaybackManager that suppresses the form's own drawing and input while a
 * video item is fullscreen. This applies only when the manager's current track reports
 * isMetadataLoaded; the video item found for the form is then cached in v. While v is fullscreen,
 * paint fills the form black, handleEventCode drops events, and onUserInput turns game actions
 * into seeks or hides the controls. onHide deactivates the item and stops the player.
 * refreshContents reactivates the item and restarts playback, or reloads the track at its current
 * position when no item is cached.
 */
package ixnevex;

import components.Application;
import components.MainScreen;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import unnamed.Device;
import unnamed.Form;
import unnamed.VideoItem;
import unnamed.Graphics;

final class PlaybackScreen extends MainScreen {

    private final PlaybackManager owner;
    /**
     * Cached video item. handleEventCode looks it up on this form only while it is null, and each
     * onHide looks it up again on the manager's screen, which may set it back to null.
     */
    private VideoItem v;

    public PlaybackScreen(PlaybackManager owner) {
        super();
        this.owner = owner;
        setFormName("PlayerForm");
    }

    public final void handleEventCode(int eventCode) {
        if ((PlaybackManager.getCurrentTrack(owner) != null) &&
                PlaybackManager.getCurrentTrack(owner).isMetadataLoaded()) {
            if (v == null) {
                // Searches this form, not the manager's screen that onHide searches.
                v = PlaybackManager.findVideoItem(owner, this);
                if (v != null) {
                    if (v.isFullscreen()) {
                        // Decline to process any input while displaying
                        // a fullscreen video
                        return;
                    }
                }
            } else {
                if (v.isFullscreen()) {
                    // Decline to process any input while displaying
                    // a fullscreen video
                    return;
                }
            }
        }
        super.handleEventCode(eventCode);
    }

    public final void paint(Graphics graphics) {
        // paint never looks up the video item itself, so the form paints normally until
        // handleEventCode or onHide has cached it.
        if ((PlaybackManager.getCurrentTrack(owner) != null) &&
                PlaybackManager.getCurrentTrack(owner).isMetadataLoaded() &&
                (v != null)) {
            if (v.isFullscreen()) {
                // Video is displaying fullscreen
                graphics.setColor(0);
                // Colour 0 is black; the fill covers the whole form and skips the superclass
                // paint.
                graphics.fillRect(0, 0, getWidth(), getHeight());
                return;
            }
        }
        super.paint(graphics);
    }

    /**
     * Copies the items of the player screen into a rebuilt screen.
     */
    public final void refreshItems() {
        Form play = PlaybackManager.getScreen(owner);
        Form updated = PlaybackManager.createEmptyPlayerForm();
        // Clear the dialog listeners of both screens
        updated.setTransitionIn(null);
        play.setTransitionOut(null);
        updated.clearItems();
        // Add all of the items from the original screen
        for (int i = 0; i < play.getItemCount(); i++) {
            // Inserts each item at its original index, so the rebuilt form keeps the old order.
            updated.insertItem(play.getCommand(i), i);
        }
        // Re-layout and show any updates to the new screen.
        updated.refresh();
    }

    public final void onShow() {
        // Marks the screen shown before anything else. The overlay step runs only when the shared
        // manager instance has its first cancel flag set and the owner has a download screen;
        // otherwise showing only records the shown state.
        PlaybackManager.setScreenShown(owner, true);
        // Reattach the position timer as callback and listener
        if ((PlaybackManager.getInstance() != null) && PlaybackManager.getCancelFlags(PlaybackManager.getInstance())[0] &&
            (PlaybackManager.getDownloadScreen(owner) != null)) {
            setOverlay(PlaybackManager.getDownloadScreen(owner));
            PlaybackManager.getScreen(owner).setListener(PlaybackManager.getDownloadScreen(owner));
        }
    }

    protected final void refreshContents() {
        if ((PlaybackManager.getCurrentTrack(owner) != null) &&
                (PlaybackManager.getCurrentTrack(owner).isMetadataLoaded())) {
            if (PlaybackManager.getPlayer(owner) != null) {
                // With a cached video item, the player is just resumed and the track is not
                // reloaded.
                if (v != null) {
                    // Reactivate the stored video item and resume playback
                    v.setActive(true);
                    try {
                        PlaybackManager.getPlayer(owner).start();
                    } catch (MediaException ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
                long stateTime = PlaybackManager.getPlayer(owner).getMediaTime();
                // -1 is the MMAPI value for an unknown media time, so the reload then starts from
                // 0.
                if (stateTime == -1L) {
                    stateTime = 0L;
                }
                // Reload the track at the current position
                try {
                    PlaybackManager.loadTrack(owner, PlaybackManager.getCurrentTrack(owner), stateTime);
                    // Start is called only if loading left the player below STARTED.
                    if (PlaybackManager.getPlayer(owner).getState() < Player.STARTED) {
                        PlaybackManager.getPlayer(owner).start();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public final void onHide() {
        // The shown flag is cleared even when no track or player is set.
        PlaybackManager.setScreenShown(owner, false);
        if ((PlaybackManager.getCurrentTrack(owner) != null) &&
                (PlaybackManager.getCurrentTrack(owner).isMetadataLoaded())) {
            if (PlaybackManager.getPlayer(owner) != null) {
                // Find the video item of the player screen and deactivate it
                v = PlaybackManager.findVideoItem(owner, PlaybackManager.getScreen(owner));
                if (v != null) {
                    v.setActive(false);
                }
                try {
                    PlaybackManager.getPlayer(owner).stop();
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Left empty, so key releases never reach the superclass from this form.
     */
    public final void keyReleased(int keyCode) {
    }

    public final void onUserInput(int keyCode) {
        if ((PlaybackManager.getCurrentTrack(owner) != null) &&
                PlaybackManager.getCurrentTrack(owner).isMetadataLoaded()) {
            if (v != null) {
                if (v.isFullscreen()) {
                    // Seek 3 seconds back or forward, or hide the controls
                    try {
                        int action = Device.getInstance().getGameAction(keyCode);
                        // Media time is in microseconds, so 3000000 is 3 seconds. For example,
                        // 10000000 becomes 7000000 going back or 13000000 going forward. The
                        // player is stopped before each seek and started again after it.
                        long mediaTime = PlaybackManager.getPlayer(owner).getMediaTime();
                        switch (action) {
                            case 1:
                            case 2:
                                PlaybackManager.getPlayer(owner).stop();
                                PlaybackManager.getPlayer(owner).setMediaTime(mediaTime - 3000000L);
                                PlaybackManager.getPlayer(owner).start();
                                return;
                            case 5:
                            case 6:
                                PlaybackManager.getPlayer(owner).stop();
                                PlaybackManager.getPlayer(owner).setMediaTime(mediaTime + 3000000L);
                                PlaybackManager.getPlayer(owner).start();
                                return;
                            case 8:
                                v.setShowControls(false);
                                return;
                            default:
                                // Other actions pass on only negative key codes. The return after
                                // the switch drops the rest, so they never reach the superclass
                                // call at the end.
                                if (keyCode < 0) {
                                    super.onUserInput(keyCode);
                                }
                                break;
                        }
                        return;
                    } catch (MediaException ex) {
                        // After a failed seek, the key still goes on to the superclass below.
                        Application.handleException(
                                ex, "Error while manipulating video in fullscreen");
                    }
                }
            }
        }
        super.onUserInput(keyCode);
    }
}
