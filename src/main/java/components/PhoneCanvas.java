package components;

import unnamed.Device;

/**
 * The phone screen the display shows (registered with Bootstrap by Application.startApp): a full
 * screen lcdui Canvas that hands its paint, key, pointer and size events to the Device.
 */
public final class PhoneCanvas extends javax.microedition.lcdui.Canvas {

    public PhoneCanvas() {
        // Full screen, so the Device paints the whole display with no title or command area.
        setFullScreenMode(true);
    }

    protected void paint(javax.microedition.lcdui.Graphics g) {
        Device.paintScreen(g);
    }

    protected void keyPressed(int keyCode) {
        Device.keyEvent(Device.KEY_PRESSED, keyCode);
    }

    protected void keyReleased(int keyCode) {
        Device.keyEvent(Device.KEY_RELEASED, keyCode);
    }

    protected void keyRepeated(int keyCode) {
        Device.keyEvent(Device.KEY_REPEATED, keyCode);
    }

    protected void pointerPressed(int x, int y) {
        Device.pointerEvent(Device.POINTER_PRESSED, x, y);
    }

    protected void pointerDragged(int x, int y) {
        Device.pointerEvent(Device.POINTER_DRAGGED, x, y);
    }

    protected void pointerReleased(int x, int y) {
        Device.pointerEvent(Device.POINTER_RELEASED, x, y);
    }

    protected void sizeChanged(int w, int h) {
        Device.sizeChanged(w, h);
    }

    /**
     * Reports the current size each time the canvas is shown, so the Device has it even if no
     * sizeChanged call came first.
     */
    protected void showNotify() {
        Device.sizeChanged(getWidth(), getHeight());
    }
}
