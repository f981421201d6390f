package ixnevex;

import components.Application;
import components.Slider;

import java.util.Vector;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import unnamed.ActionEvent;
import unnamed.Button;
import unnamed.Callback;
import unnamed.Device;
import unnamed.Form;
import unnamed.Graphics;
import unnamed.Image;
import unnamed.Label;
import unnamed.Animation;
import unnamed.DataChangedListener;
import unnamed.Server;
import unnamed.Storage;

final class PlaybackListener implements Animation, DataChangedListener, Callback {

    private final PlaybackManager manager;
    private final Label timeLabel;
    private final Label durationLabel;
    private final Slider progressBar;
    private final Button playButton;
    private long startTime;
    private long elapsedTime;
    private boolean restartPending;
    private final Image pauseIcon;
    private final Image pauseRolloverIcon;
    private final Image playIcon;
    private final Image playRolloverIcon;

    private final Button previousButton;
    private final Button nextButton;
    private final Form screen;
    private final Label artistLabel;
    private final Label titleLabel;
    private final Label coverLabel;

    /**
     * @param pauseIcon           image shown while the player is started
     * @param pauseRolloverIcon     alt image shown while the player is started
     * @param playIcon       image shown while the player is not started
     * @param playRolloverIcon alt image shown while the player is not started
     */
    public PlaybackListener(PlaybackManager manager,
                            Label timeLabel, Label durationLabel,
                            Slider progressBar, Button playButton,
                            Image pauseIcon, Image pauseRolloverIcon,
                            Image playIcon, Image playRolloverIcon,
                            Button previousButton, Button nextButton,
                            Form screen, Label artistLabel,
                            Label titleLabel, Label coverLabel) {
        this.manager = manager;
        this.timeLabel = timeLabel;
        this.durationLabel = durationLabel;
        this.progressBar = progressBar;
        this.playButton = playButton;
        this.pauseIcon = pauseIcon;
        this.pauseRolloverIcon = pauseRolloverIcon;
        this.playIcon = playIcon;
        this.playRolloverIcon = playRolloverIcon;
        this.previousButton = previousButton;
        this.nextButton = nextButton;
        this.screen = screen;
        this.artistLabel = artistLabel;
        this.titleLabel = titleLabel;
        this.coverLabel = coverLabel;
        this.startTime = 0L;
        this.elapsedTime = 0L;
        this.restartPending = false;
        updateTimeLabels();
    }

    /** Refreshes both elapsed time and total duration labels. */
    private void updateTimeLabels() {
        // Minutes are not zero-padded but seconds are, e.g. 125 seconds shows as "2:05" and 605 as
        // "10:05".
        int totalSeconds = PlaybackManager.getPlayedSeconds(manager);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        String minStr = "" + minutes;
        String secStr = "" + seconds;
        if (seconds < 10) {
            secStr = "0" + secStr;
        }
        timeLabel.setText(minStr + ":" + secStr);

        // With no current track the duration label shows "0:00".
        int totalDuration = 0;
        if (PlaybackManager.getCurrentTrack(manager) != null) {
            totalDuration = PlaybackManager.getCurrentTrack(manager).getDurationSeconds();
        }
        int durationMinutes = totalDuration / 60;
        int durationSeconds = totalDuration % 60;
        if (durationSeconds < 10) {
            durationLabel.setText(durationMinutes + ":0" + durationSeconds);
        } else {
            durationLabel.setText(durationMinutes + ":" + durationSeconds);
        }
    }

    /**
     * Always returns false. Each call refreshes the progress, the button image and the labels, and
     * may start a pending restart.
     */
    public final boolean animate() {
        // Guard against null track being used.
        if (PlaybackManager.getCurrentTrack(manager) == null) {
            return false;
        }
        // While the screen shows an overlay and cancel flag 0 is set, the whole tick is skipped,
        // including the restart below.
        if (PlaybackManager.getScreen(manager) != null
                && PlaybackManager.getScreen(manager).getOverlay() != null
                && PlaybackManager.getCancelFlags(manager)[0]) {
            return false;
        }
        // Throwable is caught so that any failure only ends this tick. The next tick starts over
        // from the current state.
        try {
            if (PlaybackManager.getPlayer(manager) != null) {
                if (PlaybackManager.getPlayer(manager).getState() == Player.STARTED) {
                    // remember when the player was first seen started
                    if (PlaybackManager.getPlayStartMillis(manager) == -1L) {
                        PlaybackManager.setPlayStartMillis(manager, System.currentTimeMillis());
                    }
                } else {
                    PlaybackManager.setPlayStartMillis(manager, -1L);
                }
                // only once the player is at least prefetched
                if (PlaybackManager.getPlayer(manager).getState() >= Player.REALIZED
                        && PlaybackManager.getPlayer(manager).getState() != Player.CLOSED) {
                    // While the user drags the slider, the level and labels are left alone so the
                    // drag is not overwritten.
                    if (!progressBar.isBeingDragged()) {
                        long expectedDuration = PlaybackManager.getPlayer(manager).getDuration();
                        int currentTime = PlaybackManager.getPlayedSeconds(manager);
                        if ((PlaybackManager.getCurrentTrack(manager).getArtist() != null) && (!PlaybackManager.getCurrentTrack(manager).getArtist().equals("test")) &&
                            (PlaybackManager.getCurrentTrack(manager).getDurationSeconds() <= 0) && (expectedDuration > 0L)) {
                            // Store the duration and persist it in the stored list
                            PlaybackManager.getCurrentTrack(manager).setDurationSeconds((int) (expectedDuration / 1000000L));
                            if (PlaybackManager.getCurrentTrack(manager).isMetadataLoaded()) {
                                // The track goes back into the "video" list when its metadata is
                                // loaded and into the "audio" list otherwise. The stored list is
                                // replaced as a whole.
                                Vector vector;
                                int index = (vector = Storage.getInstance().load("video", bq.class))
                                    .indexOf(PlaybackManager.getCurrentTrack(manager));
                                // Replace the stored copy with the updated one
                                vector.setElementAt(PlaybackManager.getCurrentTrack(manager), index);
                                Storage.getInstance().save("video", vector);
                            } else {
                                Vector vector;
                                int index = (vector = Storage.getInstance().load("audio", bq.class))
                                    .indexOf(PlaybackManager.getCurrentTrack(manager));
                                // Replace the stored copy with the updated one
                                vector.setElementAt(PlaybackManager.getCurrentTrack(manager), index);
                                Storage.getInstance().save("audio", vector);
                            }
                        }
                        // The play is reported only while the play-reported flag is clear. Setting the
                        // flag first keeps later ticks from reporting the same play again.
                        if (!PlaybackManager.isPlayReported(manager)) {
                            if (currentTime > 10) {
                                // report the play once more than 10 seconds have been played
                                PlaybackManager.setPlayReported(manager, true);
                                Server.getInstance().logPlayed(PlaybackManager.getCurrentTrack(manager).getUniqueKey());
                            }
                        }
                        // progress the slider
                        progressBar.setLevel((byte) ((((float) currentTime) /
                                                      ((float) expectedDuration)) * 100.0f));
                        // update the timer labels
                        updateTimeLabels();
                    }
                    // Update the display
                    if (playButton.getIcon() != pauseIcon) {
                        playButton.setIcon(pauseIcon);
                        playButton.setRolloverIcon(pauseRolloverIcon);
                    }
                }
            }
            // Haven't started yet
            if ((PlaybackManager.getPlayer(manager) == null) ||
                (PlaybackManager.getPlayer(manager).getState() != Player.STARTED)) {
                if (playButton.getIcon() != playIcon) {
                    playButton.setIcon(playIcon);
                    playButton.setRolloverIcon(playRolloverIcon);
                }
            }
            // The shown track key holds the unique key of the last track passed to loadMedia. A
            // different key means the current track changed and the labels must be reloaded.
            if (PlaybackManager.getShownTrackKey(manager) == null) {
                // Initialize the first time
                loadMedia(PlaybackManager.getCurrentTrack(manager));
            } else if (PlaybackManager.getShownTrackKey(manager) != null) {
                // Check for new updates
                if (!PlaybackManager.getShownTrackKey(manager).equals(PlaybackManager.getCurrentTrack(manager).getUniqueKey())) {
                    // Track changed since the last load
                    loadMedia(PlaybackManager.getCurrentTrack(manager));
                }
            }
            // startTime is set on every button press other than playButton, so repeated presses
            // push the restart back. For example, presses at T and T+1000 delay it to T+2500.
            elapsedTime = (System.currentTimeMillis() - startTime);
            // 1.5 seconds after the last button press, restart playback once no player thread runs.
            if (elapsedTime >= 1500L && restartPending) {
                // The restart waits until no player thread is running. Otherwise restartPending
                // stays set and the check repeats on later ticks.
                if ((PlaybackManager.getPlayerThread(manager) == null) ||
                        !PlaybackManager.getPlayerThread(manager).isAlive()) {
                    restartPending = false;
                    manager.playTrack(PlaybackManager.getCurrentTrack(manager));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void onPaint(Graphics g) {
    }

    /**
     * Loads the given song, closes the current player and marks a restart as pending.
     * @param song the {@link Song} to load
     */
    private void resetPlayer(bq song) {
        // The new song becomes the current track before the old player is closed, so the labels
        // switch at once. A close failure is reported but still leaves the restart pending.
        loadMedia(song);
        try {
            PlaybackManager.closePlayer(manager);
        } catch (MediaException ex) {
            ex.printStackTrace();
            Application.handleException(ex, "failed to close player");
        }
        restartPending = true;
    }

    public final void actionPerformed(ActionEvent event) {
        // playButton toggles playback. STARTED stops, CLOSED schedules a restart of the current
        // track, and any other state starts the player.
        Object invoker;
        if ((invoker = event.getSource()) == playButton) {
            if (PlaybackManager.getCancelFlags(manager)[0]) {
                return;
            }
            if (PlaybackManager.getPlayer(manager) == null) {
                return;
            }
            try {
                if (PlaybackManager.getPlayer(manager).getState() == Player.STARTED) {
                    PlaybackManager.getPlayer(manager).stop();
                } else if (PlaybackManager.getPlayer(manager).getState() == Player.CLOSED) {
                    // Restart the player
                    resetPlayer(PlaybackManager.getCurrentTrack(manager));
                } else {
                    PlaybackManager.getPlayer(manager).start();
                }
            } catch (MediaException ex) {
                Application.handleException(ex, "Media error");
            }
            return;
        }
        // With cancel flag 0 set and loading flag 0 set, the press is ignored completely and
        // startTime is not touched.
        if (PlaybackManager.getCancelFlags(manager)[0]) {
            // Wait for the player to finish preparing.
            if (PlaybackManager.getLoadingFlags(manager)[0]) {
                return;
            }
            PlaybackManager.cancelLoading();
            // Schedule a task that waits until the player is ready again.
            Device.getInstance().callSerially(new ReadyWaitTask(this));
        }
        // Marks the press time that tick measures the 1.5 second restart delay from.
        startTime = System.currentTimeMillis();
        if (invoker == previousButton) {
            // After more than 10 seconds of playing or paused playback, this button restarts the
            // current track instead of moving to the previous song.
            if (PlaybackManager.getPlayer(manager) != null &&
                (PlaybackManager.getPlayer(manager).getState() == Player.STARTED ||
                 PlaybackManager.getPlayer(manager).getState() == Player.PREFETCHED) &&
                !PlaybackManager.getCancelFlags(manager)[0] &&
                PlaybackManager.getPlayedSeconds(manager) > 10) {
                try {
                    Server.getInstance();
                    // When metadata is not loaded and the track is not verified, the track is
                    // reloaded at position 0 rather than rewound in place.
                    if (!PlaybackManager.getCurrentTrack(manager).isMetadataLoaded() &&
                            !PlaybackManager.getCurrentTrack(manager).isVerified()) {
                        // Reload the track from the beginning
                        PlaybackManager.loadTrack(manager, PlaybackManager.getCurrentTrack(manager), 0L);
                        return;
                    }
                    // Playback from the beginning of the file
                    PlaybackManager.getPlayer(manager).stop();
                    PlaybackManager.getPlayer(manager).setMediaTime(0L);
                    PlaybackManager.getPlayer(manager).start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
            // Play the previous song
            if (PlaybackManager.getPlaylist(manager) != null) {
                // Any other case, including 10 seconds or less played or no player, steps back in
                // the playlist. Without a playlist nothing happens.
                resetPlayer(PlaybackManager.getPlaylist(manager).previousSong());
            }
            return;
        }
        else if (invoker == nextButton) {
            if (PlaybackManager.getPlaylist(manager) != null) {
                resetPlayer(PlaybackManager.getPlaylist(manager).nextSong());
            }
            return;
        }
    }

    /**
     * Loads or reloads the labels and current image.
     * @param song the {@link Song} to show
     */
    private void loadMedia(bq song) {
        // A null song is ignored, leaving the current track and the shown track key unchanged.
        if (song != null) {
            PlaybackManager.setCurrentTrack(manager, song);
            PlaybackManager.setShownTrackKey(manager, PlaybackManager.getCurrentTrack(manager).getUniqueKey());
            PlaybackManager.updateTrackInfoFor(manager, screen, song, artistLabel, titleLabel, coverLabel);
        }
    }

    /**
     * index 0 selects "back" and any other value "forward". percent is used only when the duration
     * is known.
     */
    public final void dataChanged(int index, int percent) {
        long currentTime = PlaybackManager.getPlayer(manager).getMediaTime();
        long duration = PlaybackManager.getPlayer(manager).getDuration();
        try {
            PlaybackManager.getPlayer(manager).stop();
            // Without a known duration step 3 seconds back or forward,
            // otherwise seek to the requested percentage of the total time
            if (duration <= 0L) {
                if (index == 0) {
                    PlaybackManager.getPlayer(manager).setMediaTime(currentTime - 3000000L);
                } else {
                    PlaybackManager.getPlayer(manager).setMediaTime(currentTime + 3000000L);
                }
            } else {
                // The duration is divided before multiplying. For example, 250000000 / 100 * 40 =
                // 100000000.
                long timePos = duration / 100L * percent;
                PlaybackManager.getPlayer(manager).setMediaTime(timePos);
            }
            updateTimeLabels();
        } catch (MediaException mex) {
            Application.handleException(
                    mex, "Media time setting failed");
        } finally {
            // The player is restarted even when setting the media time failed.
            try {
                PlaybackManager.getPlayer(manager).start();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    static PlaybackManager getManager(PlaybackListener listener) {
        return listener.manager;
    }
}
