/*
 * Relays the dialog's value and pixel-value changes to the screen that PlaybackManager.getScreen
 * returns for the player given at construction, looking that screen up again on every call.
 */
package ixnevex;

import unnamed.Dialog;

/**
 * The dialog shown while a track is decrypted.
 */
final class DecryptionWaitDialog extends Dialog {
    private final PlaybackManager player;

    DecryptionWaitDialog(final PlaybackManager pP) {
	player = pP;
    }

    public final void valueChanged(final int value) {
	PlaybackManager.getScreen(player).setValue(value);
    }

    public final void pixelValueChanged(final int pixelValue) {
	PlaybackManager.getScreen(player).setPixelValue(pixelValue);
    }
}
