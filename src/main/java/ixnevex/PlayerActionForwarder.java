package ixnevex;

import unnamed.ActionEvent;
import unnamed.Button;
import unnamed.Callback;

/**
 * The player's action listener.
 */
final class PlayerActionForwarder implements Callback {
    private final PlaybackListener      player;
    private final Button action;
    
    /**
     * Constructs a <code>PlayerActionForwarder</code> for the specified button to forward events to the specified player listener.
     * @param playListener  the <code>PlaybackListener</code> that will receive the action.
     * @param button  the <code>Button</code> whose action will be forwarded.
     */
    PlayerActionForwarder(PlaybackManager manager, PlaybackListener playListener, Button button) {
        this.player = playListener;
        this.action = button;
    }
    
    /**
     * Receives the button action and forwards it to the playback listener.
     */
    public final void actionPerformed(ActionEvent event) {
        // The incoming event is discarded. The listener receives a new event whose source is the
        // stored button, so it can identify which button was pressed.
        player.actionPerformed(new ActionEvent(this.action));
    }
}
