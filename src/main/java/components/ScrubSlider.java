/*
 * List panel with a draggable scroll thumb on its right edge. When a drag starts on the thumb
 * image, pressAt maps the finger's y to a scroll position, and paintScrollbars draws the thumb.
 * While the thumb is held, a rounded box in the middle shows the first character of the item at
 * the current scroll fraction. onRelease starts a 2.2 second countdown; animate then slides
 * thumbOffset from the thumb width to 0 with a Motion and clears dragging. The panel must be
 * registered for animation, which initComponent and deinitialize do.
 */
package components;

import java.io.IOException;

import unnamed.Motion;
import unnamed.AlphaMask;
import unnamed.Font;
import unnamed.Device;
import unnamed.Graphics;
import unnamed.Image;
import unnamed.ListModel;
import unnamed.MediaPanel;

public final class ScrubSlider extends MediaPanel {
    /**
     * dragging keeps the thumb painted; thumbHeld means the current gesture grabbed the thumb
     * rather than the list.
     */
    private boolean dragging = false
                  , thumbHeld;
    private long lastInteraction;
    /**
     * hideCountdown is -1 while no hide is pending and positive during the countdown. thumbOffset
     * is how far the thumb sits left of the right edge. trackOffset is its y from the top, updated
     * on each paint and used by the hit test in dragTo.
     */
    private int hideCountdown = -1
              , thumbOffset,
                trackOffset;
    /**
     * Non-null only while the thumb slides out.
     */
    private Motion fadeAnimation;

    private Image thumbImage;
    private Image maskedThumb;
    private Font font = Font.of(0x40, 0x01, 0x10);

    public ScrubSlider(ListModel model) {
        super(model);
        try {
            thumbImage = Image.createImage("/thumb.png");
            // Screens wider or taller than 600 pixels get the thumb at twice its height.
            if (Device.getInstance().getWidth() > 600 || Device.getInstance().getHeight() > 600)
                thumbImage = thumbImage.scaledHeight(thumbImage.getHeight() << 1);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // The letter box is square, three times the width of 'W' in this font.
        int size = font.charWidth('W') * 3;
        this.maskedThumb = Image.createImage(size, size, 0xFFFFFFFF);
        // Mask: black everywhere, then a rounded square of 0x999999. Only the low byte of each
        // pixel is used below, so the corners get alpha 0 and the inside gets 0x99.
        Image mask = Image.createImage(size, size, 0xFFFFFFFF);
        Graphics g = mask.getGraphics();
        g.setColor(0x00000000);
        g.fillRect(0, 0, size, size);
        g.setColor(0x00999999);
        g.fillRoundRect(0, 0, size, size, 12, 12);

        // The box image: a white rounded outline two pixels wide around a black fill.
        g = maskedThumb.getGraphics();
        g.setColor(0x00FFFFFF);
        g.fillRoundRect(0, 0, size, size, 12, 12);
        g.setColor(0x00000000);
        g.fillRoundRect(2, 2, size - 4, size - 4, 12, 12);

        // The low byte of each mask pixel becomes the alpha of the thumb pixel
        int[] maskPixels = mask.getRGB();
        byte[] maskBytes = new byte[maskPixels.length];
        for (int index = 0; index < maskPixels.length; ++index)
            maskBytes[index] = (byte)maskPixels[index];
        AlphaMask alphaMask = new AlphaMask(mask.getWidth(), mask.getHeight(), null, maskBytes);
        int[] rgb = maskedThumb.getRGB();
        byte[] alpha = alphaMask.getBytes();
        int maskWidth = alphaMask.getWidth();
        int maskHeight = alphaMask.getHeight();
        // Both images were created size by size, so this branch is taken. Each alpha byte replaces
        // the top byte of the matching pixel; for example, 0x00000000 with alpha 0x99 becomes
        // 0x99000000.
        if (maskWidth == maskedThumb.getWidth() && maskHeight == maskedThumb.getHeight()) {
            for (int index = 0; index < alpha.length; ++index)
                rgb[index] = rgb[index] & 0xFFFFFF | (alpha[index] & 0xFF) << 24 & ~0xFFFFFF;
            maskedThumb = Image.createRGBImage(rgb, maskWidth, maskHeight);
            return;
        }
        throw new IllegalArgumentException("Mask and image sizes don't match");
    }
    
    protected final void initComponent() {
        getForm().registerAnimated(this);
    }
    
    protected final void deinitialize() {
        getForm().deregisterAnimated(this);
    }

    /**
     * Every drag shows the thumb fully, cancels any fade or pending hide, and places the thumb at
     * its full width from the edge. The gesture grabs the thumb only if x is within that width of
     * the right edge and y lies over the thumb as last painted; otherwise the list scrolls
     * normally.
     */
    public final void dragTo(int x, int y) {
        dragging = true;
        fadeAnimation = null;
        hideCountdown = -1;
        thumbOffset = thumbImage.getWidth();
        int yP = (y - getAbsoluteY());
        int xP = (x - getAbsoluteX() - getScrollX());
        if (xP >= getWidth() - thumbOffset &&
            yP >= trackOffset &&
            yP <= trackOffset + thumbImage.getHeight()) {
            thumbHeld = true;
        } else {
            super.dragTo(x, y);
        }
    }

    public final void pressAt(int x, int y) {
        if (thumbHeld) {
            float scale = (float)y - getAbsoluteY();
            // The inverse of the thumb's placement in paintScrollbars: y as a fraction of the track
            // (the visible height less the thumb) maps onto the scroll range, kept within it. With
            // y 90, height 400, scroll 1000 and thumb 40, this gives 160.
            setScrollPosition((int)((getScrollSize().getHeight() + thumbImage.getHeight() - getHeight()) * (scale / (getHeight() - thumbImage.getHeight()))));
            repaint();
        } else super.pressAt(x, y);
    }

    /**
     * Whatever the gesture, a release restarts the 2200 ms hide countdown from now.
     */
    public final void onRelease(int x, int y) {
        if (thumbHeld) {
            thumbHeld = false;
            repaint();
        } else {
            super.onRelease(x, y);
        }
        
        lastInteraction = System.currentTimeMillis();
        hideCountdown = 2200;
    }

    protected final void paintScrollbars(Graphics g) {
        super.paintScrollbars(g);
        if (dragging) {
            float scrollHeight = getScrollSize().getHeight() + thumbImage.getHeight();
            float visible = getHeight();
            float scroller = visible - thumbImage.getHeight();
            // Places the thumb by scroll fraction along the free track. With scroll size 1000,
            // thumb 40, height 400 and scrollY 160, this gives 160 / 640 * 360 = 90.
            trackOffset = (int)(getScrollY() / (scrollHeight - visible) * scroller);
            g.drawImage(thumbImage, getX() + getWidth() - thumbOffset, getY() + trackOffset);
            
            if (thumbHeld) {
                // The translation is removed so the box and letter are drawn from the panel's own
                // coordinates, and it is restored afterwards.
                int cx = g.getTranslateX(), cy = g.getTranslateY();
                g.translate(-cx, -cy);
                int thumbX = getX() + getWidth() / 2 - maskedThumb.getWidth() / 2;
                // The box is centred horizontally, with its bottom edge at the panel's vertical
                // middle.
                int thumbY = getY() + getHeight() / 2 - maskedThumb.getHeight();
                g.drawImage(maskedThumb, thumbX, thumbY);
                g.setFont(font);
                float scrollHeight1 = getScrollSize().getHeight() + thumbImage.getHeight();
                float position = getScrollY() / (scrollHeight1 - getHeight());
                // The item index is the list size times the same scroll fraction; for example, 20
                // items at a fraction of 0.25 give index 5.
                int index = (int)(getModel().getSize() * position);
                // Indexes past the end show a blank instead of a letter.
                char letter = index < getModel().getSize() && index >= 0 
                    ? ("" + getModel().getItemAt(index)).charAt(0) 
                    : ' ';
                g.setColor(0x00FFFFFF);
                g.drawChar(letter, getX() + getWidth() / 2 - font.stringWidth("" + letter) / 2,
                    getY() + getHeight() / 2 - maskedThumb.getHeight() / 2 - font.getHeight() / 2);
                g.translate(cx, cy);
            }
        }
    }
    
    /**
     * During the countdown the value is recomputed from the release time, and once it drops below
     * zero a 300 ms Motion from the thumb width to 0 starts. On later frames the Motion drives
     * thumbOffset, sliding the thumb right past the edge; when it finishes, dragging is cleared
     * and the thumb is no longer painted. Both phases return true so frames keep coming.
     */
    public final boolean animate() {
        boolean b = super.animate();
        if (hideCountdown > 0) {
            hideCountdown = 2200 - (int)(System.currentTimeMillis() - 
                lastInteraction);
            if (hideCountdown < 0) {
                fadeAnimation = Motion.create(thumbImage.getWidth(), 0, 300);
                fadeAnimation.start();
            }
            b = true;
        }
        else if (fadeAnimation != null) {
            thumbOffset = fadeAnimation.getValue();
            if (fadeAnimation.isFinished()) {
                fadeAnimation = null;
                dragging = false;
            }
            b = true;
        }
        return b;
    }

    public final void scrollTo(int y) {
        super.scrollTo(y);
    }
}
