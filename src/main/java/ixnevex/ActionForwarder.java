package ixnevex;

import unnamed.ActionEvent;
import unnamed.Button;
import unnamed.Callback;

/**
 * The player's action listener.
 */
final class ActionForwarder implements Callback {
    private final PlaybackListener      player;
    private final Button action;
    
    /**
     * Constructs an <code>ActionForwarder</code> for the specified button to forward events to the specified player listener.
     * @param bmPlayerListener  the <code>PlaybackListener</code> that will receive the action.
     * @param button  the <code>Button</code> whose action will be forwarded.
     */
    ActionForwarder(PlaybackManager bmPlayer, PlaybackListener bmPlayerListener, Button button) {
        this.player = bmPlayerListener;
        this.action = button;
    }
    
    /**
     * Receives the button action and forwards it to the playback listener.
     */
    public final void actionPerformed(ActionEvent event) {
        // The incoming event is discarded. A new event with the stored button as its source is
        // forwarded instead.
        this.player.actionPerformed(new ActionEvent(this.action));
    }
}
