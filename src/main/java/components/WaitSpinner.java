/*
 * Shows a busy indicator that steps through eight views of one image, each turned a further 45
 * degrees. It advances one view on every animation tick of the form it registers with.
 */
package components;

import unnamed.Canvas;
import unnamed.Component;
import unnamed.Image;
import unnamed.Dimension;
import unnamed.Style;

public final class WaitSpinner extends Component 
{
    private static Image[] waitFrames;
    
    private int frameIndex;
    
    public WaitSpinner()
    {
        this(ThemedForm.getImage("wait-circle.png"));
    }
    
    /**
     * Construct a wait spinner with the source image rotated 8 times by 45 
     * degrees per rotation.
     */
    public WaitSpinner(Image waitImage)
    {
        // The frames are static and built from the first image given. Later spinners reuse them
        // and ignore their own image.
        if (waitFrames == null)
        {
            Image rotated45 = waitImage.rotate(45);
            waitFrames = new Image[]
            {
                waitImage, rotated45, waitImage.rotate(90),  rotated45.rotate(90), waitImage.rotate(180), rotated45.rotate(180),
                waitImage.rotate(270), rotated45.rotate(270)
            };
        }
        getStyle().setBgTransparency(0);
        setFocusable(false);
    }
    
    protected final Dimension calcPreferredSize()
    {
        Style style = getStyle();
        return new Dimension(
                waitFrames[0].getWidth() + style.getPadding(LEFT) + style.getPadding(RIGHT), 
                waitFrames[0].getHeight() + style.getPadding(TOP) + style.getPadding(BOTTOM));        
    }
    
    public final void initComponent()
    {
        getForm().registerAnimated(this);
    }

    public final void paintFrame(Canvas canvas)
    {
        Style style = getStyle();
        int startX = getWidth() / 2 - waitFrames[0].getWidth() / 2;
        // Math.abs keeps the index in range once frameIndex overflows to negative values. The
        // frame is centred horizontally and placed below the top padding.
        canvas.drawImage(waitFrames[Math.abs(frameIndex % waitFrames.length)], getX() + style.getPadding(LEFT) + startX, getY() + style.getPadding(TOP));
    }

    public final boolean animate()
    {
        frameIndex++;
        return true;
    }
}
