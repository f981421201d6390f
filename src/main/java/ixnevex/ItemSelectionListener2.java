package ixnevex;

import components.ChoiceItem;
import unnamed.PlaybackEvents;

final class ItemSelectionListener2 implements PlaybackEvents
{
    private final ChoiceItem item;
    
    ItemSelectionListener2(final ChoiceItem item) {
        this.item = item;
    }
    
    public final void dataChanged(final int n, final int volume) {
        final byte level;
        // The chosen item value becomes the new volume. Both callback arguments are ignored.
        PlaybackManager.setVolume(level = this.item.getLevel());
    }
}
