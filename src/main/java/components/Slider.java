/*
 * Horizontal level control for values from 0 to 100, painted as a Label whose background is drawn
 * twice: first in full, then clipped to the level's share of the width in the "full" style. Input
 * only works after setEditable(true). Drags and presses set the level from the distance to the
 * left edge, and the LEFT and RIGHT keys move it by step. Value changes reach listeners through
 * fireEvent, with type 1 for a rise and 0 otherwise; releases and key changes also fire an action
 * event.
 */
package components;

import javax.microedition.lcdui.Canvas;

import unnamed.ActionEvent;
import unnamed.Device;
import unnamed.Graphics;
import unnamed.Label;
import unnamed.Localizer;
import unnamed.EventDispatcher;
import unnamed.DataChangedListener;
import unnamed.Dimension;
import unnamed.Style;
import unnamed.Font;

public final class Slider extends Label implements ChoiceItem {
/** Current selection value. */
    private byte level;
    /**
     * Set by setEditable; it controls focusability, input handling and the taller touch size.
     */
    private boolean active;
    
/** Objects to be notified about value changes. */
    private EventDispatcher valueEvents = new EventDispatcher();
    
/** Objects to be notified about action events. */
    private EventDispatcher actionEvents = new EventDispatcher();
    
/** The amount of increment/decrement to apply to the current level when navigating. */
    private byte step = 4;
    /**
     * -1 when no gesture is in progress; otherwise the last position, which is compared with the
     * next one to choose the event type.
     */
    private int lastDistance = -1;
    private int anchor = -1;
    
/** Styles used while painting the filled part, unfocused and focused. */
    private Style fullStyle;
    private Style fullSelectedStyle;
    private String fullUiid;
    
    /**
     * True only while paintBackground draws the filled part, so that getBackgroundStyle returns a
     * full style during that pass.
     */
    private boolean drawingFull;
    private boolean showsValue;
    
    private boolean flag = false;
    private byte trackWidth = 3;
    
    public Slider() {
    	this("Slider", "SliderFull");
	}
    
	/**
	 * The slider is not focusable until setEditable(true). The full styles come from the theme
	 * under fullUiid and are prepared with initCustomStyle.
	 */
	public Slider(String uiid, String fullUiid) {
		setFocusable(false);
		setName(uiid);
		this.fullUiid = fullUiid;
		fullStyle = Localizer.getInstance().getComponentStyle(fullUiid);
		fullSelectedStyle = Localizer.getInstance().getComponentSelectedStyle(fullUiid);
		initCustomStyle(fullStyle);
		initCustomStyle(fullSelectedStyle);
		setAlignment(CENTER);
	}
	
	public final void initComponent() {
	}
	
	public final void deinitialize() {
	}
	
	public final boolean animate() {
		return super.animate();
	}
	
	/**
	 * The slider is removed as a listener of the old full styles before they are fetched again, so
	 * it is not left listening to the replaced objects.
	 */
	public final void refreshTheme() {
		super.refreshTheme();
		fullStyle.removeStyleListener(this);
		fullSelectedStyle.removeStyleListener(this);
		fullStyle = Localizer.getInstance().getComponentStyle(fullUiid);
		fullSelectedStyle = Localizer.getInstance().getComponentSelectedStyle(fullUiid);
		initCustomStyle(fullStyle);
		initCustomStyle(fullSelectedStyle);
	}
	
    public final byte getLevel() {
        return level;
    }

    /**
     * The value is stored as given; the callers shown here clamp it to 0 to 100 first.
     */
    public final void setLevel(byte value) {
        level = value;
        // After setRenderValue the level is shown as text, for example 40 as "40%". Before that
        // only a repaint happens.
        if (showsValue)
        	super.setText(new StringBuffer().append(value).append("%").toString());
        else
        	repaint();
    }

    public final Style getBackgroundStyle() {
        return (drawingFull) ? ((hasFocus()) ? fullSelectedStyle : fullStyle)
            : super.getBackgroundStyle();
    }
    
    protected final Dimension calcPreferredSize() {
    	Dimension size = null;
    	// An active slider on a touch screen is twice the default height.
    	if (Device.getInstance().isTouch() && active)
    		size = new Dimension(Device.getInstance().getWidth(), Font.getDefault().getHeight() << 1);
    	else
    		size = new Dimension(Device.getInstance().getWidth(), Font.getDefault().getHeight());
    	return size;
    }

    public final void paintBackground(Graphics g) {
        super.paintBackground(g);
        int cx = g.getClipX()
          , cy = g.getClipY()
          , cw = g.getClipWidth()
          , ch = g.getClipHeight();

        int barHeight = getHeight();
        int barY = getY();
        // Saves the clip, narrows it to the filled width, paints the background again in the full
        // style, then restores the clip. For example, level 40 on a 200-pixel slider fills 80
        // pixels.
        int fillWidth = (int)(level / 100f * getWidth());
        g.clipRect(getX(), barY, fillWidth, barHeight);
        drawingFull = true;
        super.paintBackground(g);
        drawingFull = false;

        g.setClip(cx, cy, cw, ch);
    }

    public final void setEditable(boolean value) {
        active = value;
        setFocusable(value);
    }

    /**
     * The level is the distance from the left edge as a percentage of the width, capped at 100,
     * and the absolute value makes points left of the edge count as positive. For example, 150
     * pixels into a 200-pixel slider gives 75. Moving further out than last time fires type 1,
     * otherwise 0.
     */
    public final void dragTo(int x, int y) {
    	if (!active) return;
		int distance = Math.abs(x - getAbsoluteX());
		setLevel((byte)Math.min(100f, (float)distance / getWidth() * 100f));
		if (lastDistance < distance)
			fireEvent(1, level);
		else
			fireEvent(0, level);
		lastDistance = distance;
	}
    
	/**
	 * The first press after a release only records x as lastDistance and leaves the level
	 * unchanged; later presses act like dragTo.
	 */
	public final void pressAt(int x, int y) {
		if (!active) return;
		if (lastDistance == -1) {
			lastDistance = x;
		} else {
			int distance = Math.abs(x - getAbsoluteX());
			setLevel((byte)Math.min(100f, (float)distance / getWidth() * 100f));
			if (lastDistance < distance)
				fireEvent(1, level);
			else
				fireEvent(0, level);
			lastDistance = distance;
		}
	}

    protected final void onReset() {
    }

    /** @return true between a press and its release, while the user drags the slider. */
    public final boolean isBeingDragged() {
        return lastDistance != -1;
    }

    protected final boolean isActive() {
        return active;
    }
    
    /**
     * Ends the gesture so the next press is again treated as the first, and fires one action
     * event.
     */
    public final void onRelease(int x, int y) {
    	if (!active) return;
    	lastDistance = anchor = -1;
    	actionEvents.fireActionEvent(new ActionEvent(this));
    }

    public final void onKey(int key) {
        if (active && isEnabled()) {
            switch (Device.getInstance().getGameAction(key)) {
                case Canvas.LEFT:
                	// LEFT lowers the level by step, clamped at 0; RIGHT raises it,
                	// clamped at 100. For example, 98 plus 4 gives 100.
                	setLevel((byte)Math.max(0, (level - step)));
                	fireEvent(0, level);
                	actionEvents.fireActionEvent(new ActionEvent(this));
                	break;
                case Canvas.RIGHT:
                	setLevel((byte)Math.min(100, (level + step)));
                	fireEvent(1, level);
                	actionEvents.fireActionEvent(new ActionEvent(this));
                	break;
			}
		} else if (!Device.getInstance().hasThirdSoftButton() && Device.getInstance().getGameAction(key) == Canvas.FIRE) {
			// FIRE on an inactive slider is left to the default handling
		}
        // The key also goes to the base handler in every case.
        super.onKey(key);
    }
	
    /**
     * The level goes to fireDataChanged as the first argument and the direction type as the
     * second.
     */
    private void fireEvent(int type, byte value) {
    	valueEvents.fireDataChanged(value, type);
	}
    
	public final void addValueListener(DataChangedListener listener) {
		valueEvents.addListener(listener);
	}

	/**
	 * Turns on the percent text for later setLevel calls; the current text stays until the next
	 * one.
	 */
	public final void setRenderValue(boolean b) {
		showsValue = true;
	}
}
