/*
 * The animation is driven by repeated calls to animate, which advances frameIndex at most once per
 * call and only after 150 ms have passed. Every call then loads the paths at the current index,
 * from altFrames into the screen background and from frames into the label background, and
 * repaints the screen. An IOException is printed and the animation carries on, and paint draws
 * nothing.
 */
package ixnevex;

import java.io.IOException;

import unnamed.Canvas;
import unnamed.Form;
import unnamed.Image;
import unnamed.Label;
import unnamed.Animation;

/**
 * Animation that swaps the screen and label backgrounds through frame image paths every
 * 150 ms.
 */
final class ImageCycler implements Animation {
    private final String[] altFrames;
    private int frameIndex;
    private final String[] frames;
    private final Label label;
    private long lastFrameTime;
    private final Form screen;

    ImageCycler(Main main, String[] frameImages, String[] altFrameImages, Form screen, Label labelComponent) {
        this.frames = frameImages;
        this.altFrames = altFrameImages;
        this.screen = screen;
        this.label = labelComponent;
        // The index starts at 1, so the first images shown are those at index 1, not index 0.
        this.frameIndex = 1;
        this.lastFrameTime = System.currentTimeMillis();
    }

    public final boolean animate() {
        long currentTime = System.currentTimeMillis();
        // advance to the next frame every 150 ms, wrapping back to the first
        if (currentTime - this.lastFrameTime >= 150) {
            // The timestamp is reset to the current time rather than advanced by 150, so a late
            // call does not make later frames catch up.
            this.lastFrameTime = currentTime;
            // With 3 frames the index runs 1, 2, 0.
            if (this.frameIndex < this.frames.length - 1) {
                this.frameIndex++;
            } else {
                this.frameIndex = 0;
            }
        }
        try {
            // altFrames may be shorter than frames; for indexes beyond its length the screen
            // background keeps its last image.
            if (this.frameIndex < this.altFrames.length) {
                // Images are created again on every call, even when the index has not changed
                // since the previous one.
                this.screen.getStyle().setBackground(Image.createImage(this.altFrames[this.frameIndex]));
            }
            if (this.frameIndex < this.frames.length) {
                this.label.getStyle().setBackground(Image.createImage(this.frames[this.frameIndex]));
            }
            this.screen.repaint();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void paint(Canvas iCanvas) {
    }
}
