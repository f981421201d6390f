package ixnevex;

import unnamed.DataChangedListener;

/**
 * Handles a track's download events: its size, its progress and its end.
 */
final class DownloadEventHandler implements DataChangedListener {
    private final PlaybackManager player;
    /**
     * Set by event 4, or estimated from the track duration the first time progress arrives without
     * it.
     */
    private int totalBytes;
    private final bq track;

    DownloadEventHandler(final PlaybackManager pP, final bq track) {
	player = pP;
	this.track = track;
	// -1 means no total size has been reported yet.
	totalBytes = -1;
    }

    public final void dataChanged(final int event, final int value) {
	// Event 2 cancels loading without starting playback. Events other than 0, 1, 2, 4 and 5 are
	// ignored.
	if (event == 2) {
	    PlaybackManager.cancelLoading();
	    return;
	}
	// event 4 carries the total size
	if (event == 4) {
	    totalBytes = value;
	    return;
	}
	// event 0 reports the progress against the total size
	if (event == 0) {
	    // estimate the size from the duration when none was reported
	    if (totalBytes == -1) {
		// Estimate: duration × 192 KiB. A duration of 10 gives 10 × 192 × 1024 = 1966080 bytes. A
		// duration of 0 gives 0, which makes the division below produce a bogus value.
		totalBytes = track.getDurationSeconds() * 192 << 10;
	    }
	    // Progress is dropped while there is no download screen.
	    if (PlaybackManager.getDownloadScreen(player) != null) {
		// The percentage is cast to a byte, so it stays in range only while the value does not
		// exceed the total.
		PlaybackManager.getDownloadScreen(player)
                    .getSlider().setLevel(
                            (byte) ((value / (float) totalBytes)
                                    * 100f));
	    }
	} else if (event == 1) {
	    PlaybackManager.cancelLoading();
	    // Event 1 ends loading, then starts playback of this track.
	    player.playTrack(track);
	} else if (event == 5) {
	    PlaybackManager.cancelLoading();
	}
    }
}
