/*
 * When run, gets a player for the track from Server.getInstance().getPlayer, passing this
 * PlaybackManager's loading and cancel flags, and stores it back through
 * PlaybackManager.setPlayer.
 */
package ixnevex;

import unnamed.Server;

final class TrackLoadTask implements Runnable {
    private final PlaybackManager player;
    private final bq track;

    TrackLoadTask(final PlaybackManager pP, final bq pS) {
	player = pP;
	track = pS;
    }

    public final void run() {
        PlaybackManager.setPlayer(player,
                Server.getInstance().getPlayer(track,
                        PlaybackManager
                                .getLoadingFlags(player),
                        PlaybackManager
                                .getCancelFlags(player)));
    }
}
