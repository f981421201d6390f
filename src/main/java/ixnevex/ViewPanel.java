/*
 * A Panel that reports view kind 4 and holds up to two View references; refreshViews invalidates
 * whichever are set, and clearViews drops both.
 */
package ixnevex;

import components.Panel;

import unnamed.View;

public class ViewPanel extends Panel {
    private View firstView;
    private View secondView;

    public final int getViewKind() {
        return 4;
    }

    protected final void refreshViews() {
        // Each view the panel holds is invalidated.
        if (firstView != null) firstView.invalidate();
        if (secondView != null) secondView.invalidate();
    }

    protected final void clearViews() {
        firstView = null;
        secondView = null;
    }
}
