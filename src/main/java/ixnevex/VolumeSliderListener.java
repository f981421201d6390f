/*
 * On every data change sets PlaybackManager's volume to the choice item's level, ignoring both
 * event arguments.
 */
package ixnevex;

import components.ChoiceItem;
import unnamed.DataChangedListener;

final class VolumeSliderListener implements DataChangedListener
{
    private final ChoiceItem item;
    
    VolumeSliderListener(final ChoiceItem item) {
        this.item = item;
    }
    
    public final void dataChanged(final int n, final int volume) {
        PlaybackManager.setVolume(this.item.getLevel());
    }
}
