/*
 * Adds a dot cycle to the label's animation: about every 120 ms the text becomes baseText followed
 * by 2, 3, 1, 2 dots and so on, starting at two because dotCount begins at 1 and is incremented
 * before use.
 */
package ixnevex;

import unnamed.Label;

/**
 * Label that cycles one to three dots after its base text.
 * 
 */
final class LoadingLabel extends Label {

	private long lastUpdate;

	private int dotCount;

	private final String baseText;

	LoadingLabel(PlaybackManager manager, String text,
			String baseText) {
		super(text);
		this.baseText = baseText;
		lastUpdate = System.currentTimeMillis();
		dotCount = 1;
	}

	public final boolean animate() {
		boolean changed = super.animate();
		long now;
		if ((now = System.currentTimeMillis()) - lastUpdate > 120) {
			lastUpdate = now;
			if (++dotCount > 3) {
				dotCount = 1;
			}
			String s = baseText;
			for (int i = 0; i < dotCount; i++) {
				s += ".";
			}
			setText(s);
		}
		return changed;
	}

}
