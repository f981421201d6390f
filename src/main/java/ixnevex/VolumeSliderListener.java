package ixnevex;

import components.ChoiceItem;
import unnamed.PlaybackEvents;

final class VolumeSliderListener implements PlaybackEvents
{
    private final ChoiceItem item;
    
    VolumeSliderListener(final ChoiceItem item) {
        this.item = item;
    }
    
    public final void dataChanged(final int n, final int volume) {
        // The chosen item value becomes the new volume. Both callback arguments are ignored.
        PlaybackManager.setVolume(this.item.getLevel());
    }
}
