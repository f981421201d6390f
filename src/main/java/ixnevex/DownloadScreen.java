/*
 * Builds a status panel with a heading label at the top, the owner's current track title in the
 * center when there is one, and the slider at the bottom. animate works at most every 200 ms: it
 * lays the panel out again only when the device width or height has changed, then asks the owner's
 * screen to repaint just the panel's rectangle.
 */
package ixnevex;

import components.Slider;
import unnamed.BorderLayout;
import unnamed.Canvas;
import unnamed.Container;
import unnamed.Device;
import unnamed.Label;
import unnamed.Painter;
import unnamed.Region;

/**
 * Implement download status.
 */
final class DownloadScreen extends Container implements Painter {

	private final PlaybackManager owner;

	private int lastWidth;

	private int lastHeight;

	/**
	 * The download slider.
	 */
	private Slider slider;

	/**
	 * Set at construction, so the first repaint request comes only after more than 200 ms.
	 */
	private long lastUpdate;

	public DownloadScreen(PlaybackManager owner) {
		this.owner = owner;
		slider = new Slider("DownloadSlider", "DownloadSliderFull");
		lastUpdate = System.currentTimeMillis();
		setLayout(new BorderLayout());
		setName("Download"); 
		slider.setRenderValue(true);

		Label downloadLabel = new Label("m.Downloading"); 
		downloadLabel.setName("DownloadLabel"); 
		downloadLabel.setAlignment(4);
		addComponent("North", downloadLabel); 

		if (PlaybackManager.getCurrentTrack(owner) != null
				&& PlaybackManager.getCurrentTrack(owner).getTitle() != null) {
			Label trackInfo = new Label(PlaybackManager.getCurrentTrack(owner)
					.getTitle()); 
			trackInfo.setName("DownloadLabel"); 
			trackInfo.setAlignment(4);
			addComponent("Center", trackInfo); 
			// Guards charAt(0): an empty title still gets a centered label, but its text direction
			// is not set.
			if (PlaybackManager.getCurrentTrack(owner).getTitle().length() > 0) {
				trackInfo.setRightToLeft(Device.getInstance()
						.isRightToLeft(PlaybackManager.getCurrentTrack(owner).getTitle().charAt(0)));
			}
		}
		addComponent("South", slider); 

		setPreferredSize(getPreferredSize());
		layout(Device.getInstance().getWidth(), Device.getInstance().getHeight());
		refreshTheme();
	}

	/**
	 * Sizes the screen to four fifths of the window width and centers it.
	 */
	private void layout(int windowWidth, int windowHeight) {
		lastWidth = windowWidth;
		lastHeight = windowHeight;
		// Example: a 240-pixel window gives (240 << 2) / 5 = 960 / 5 = 192, and then x = (240 -
		// 192) / 2 = 24.
		int width = (windowWidth << 2) / 5;
		setWidth(width);
		setX(Math.max(0, windowWidth - getWidth()) / 2);
		// Math.max keeps y at 0 when the panel is taller than the window.
		setY(Math.max(0, windowHeight - getHeight()) / 2);
	}

	public final Slider getSlider() {
		return slider;
	}

	public final void paint(Canvas canvas, Region event) {
		paintComponent(canvas, true);
	}

	public final boolean animate() {

		long currentMillis = System.currentTimeMillis();
		if ((currentMillis - lastUpdate) > 200) {
			lastUpdate = currentMillis;

			int windowWidth = Device.getInstance().getWidth();
			int windowHeight = Device.getInstance().getHeight();

			if (windowWidth != lastWidth || windowHeight != lastHeight)
				layout(windowWidth, windowHeight);

			// Repaint the area covered by this screen.
			PlaybackManager.getScreen(owner)
					.repaintArea(getX(), getY(), getWidth(), getHeight());

		}

		return false;
	}

}
