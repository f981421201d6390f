package components;

import unnamed.Container;

/**
 * A container that shows one kind of view; subclasses say which kind and keep their views.
 */
public abstract class Panel extends Container {

    /** @return the kind of view this panel shows. */
    public abstract int getViewKind();

    /** Redraws the views the panel holds. */
    protected abstract void refreshViews();

    /** Drops the views the panel holds. */
    protected abstract void clearViews();
}
