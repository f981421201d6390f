/*
 * Holds an ordered list of child components, hands their placement to a pluggable Layout, and adds
 * scrolling, focus handoff and pointer routing on top of Component. Adding, removing and replacing
 * children run through insertComponent and removeComponentInternal, which keep the layout, parent
 * links and the dirty flag in step and ask the enclosing Form to refresh. The dirty flag means a
 * layout pass is pending: setLayoutValid(true) sets it down the subtree, and layoutIfDirty clears
 * it and runs doLayout, which lays out this container and then its children. Scroll offsets stay
 * between zero and the content size from getViewportSize minus the container's own size, and
 * navigate, scrollToComponent, scrollRectToVisible and pointer dragging all go through scrollArea.
 */
package unnamed;

import java.util.Vector;

public class Container extends Component {
    /**
     * Receives each child added through addComponent or addCommandComponent together with its
     * constraints, and each removal; it also positions the children and supplies the preferred
     * content size.
     */
    private Layout layout;
    /**
     * Index order is paint order, and findComponentAt searches from the last index, so a later
     * child wins a hit over an earlier one it overlaps.
     */
    private Vector children;
    /**
     * True means a layout pass is pending; it starts true so the first paint or layoutIfDirty lays
     * the container out.
     */
    private boolean dirty;
    private boolean scrollableX;
    private boolean scrollableY;
    private Vector listeners;
    /**
     * Pixels moved per navigate step.
     */
    private int scrollStep;
    /**
     * Set by the first drag event on a scrollable container and cleared on release; while set,
     * presses do not move focus and the release is not treated as a tap.
     */
    private boolean dragging;
    /**
     * Pointer position from the previous drag event, so each event scrolls by the distance moved
     * since the last one.
     */
    private int dragX;
    private int dragY;

    public Container(Layout layout) {
        children = new Vector();
        dirty = true;
        scrollStep = 20;
        setName("Container");
        this.layout = layout;
        // Containers are not focus targets by default; requestFocusInSubtree and findComponentAt
        // hand focus to children instead.
        setFocusable(false);
        setBackground(Localizer.getInstance().getLookAndFeel().getBackground());
    }

    public Container() {
        this(new FlowLayout());
    }

    /**
     * Only swaps the reference: the dirty flag is not set, and children added earlier are not
     * handed to the new layout.
     */
    public void setLayout(Layout newLayout) {
        layout = newLayout;
    }

    /**
     * In this class true means dirty: the call schedules a layout pass here and in every nested
     * container, and refreshes the form.
     */
    public final void invalidate() {
        setLayoutValid(true);
    }

    // Propagates the state up the parent chain until a container already has it.
    protected final void setValidChain(boolean newState) {
        Container current = this;

        // Example: with this container and its parent clean and the grandparent already dirty, a
        // call with true marks this container and its parent, then stops at the grandparent; the
        // loop also ends after the root. The inherited chainValid and valid fields get the same
        // state.
        while (current.dirty != newState) {
            current.dirty = newState;
            current.chainValid = newState;
            current.valid = newState;
            current = current.getParent();
            if (current == null) {
                break;
            }
        }
    }

    /**
     * Sets the flag on the superclass and here; only true is pushed down into nested containers,
     * recursively, while false affects this container alone. Either way the enclosing form, if
     * any, is refreshed.
     */
    protected final void setLayoutValid(boolean newState) {
        super.setLayoutValid(newState);
        dirty = newState;

        if (dirty) {
            int count = children.size();
            for (int i = 0; i < count; i++) {
                Component child = (Component) children.elementAt(i);
                if (child instanceof Container) {
                    ((Container) child).setLayoutValid(newState);
                }
            }
        }

        Form parentForm = getForm();
        if (parentForm != null) {
            parentForm.refresh();
        }
    }

    /**
     * Example: a non-scrolling container with width 0 and minimum 40 reports 40, and with width
     * 120 reports 120. When it or an ancestor scrolls horizontally the larger of the two is taken,
     * so 30 and 40 give 40.
     */
    public final int getPreferredWidth() {
        if (hasScrollableWidth()) {
            return Math.max(getWidth(), getMinWidth());
        }

        Container scrollParent = findScrollParent();
        if (scrollParent != null && scrollParent.hasScrollableWidth()) {
            return Math.max(getWidth(), getMinWidth());
        }

        int currentWidth = getWidth();
        if (currentWidth <= 0) {
            return getMinWidth();
        }

        return currentWidth;
    }

    public final int getPreferredHeight() {
        if (hasScrollableHeight()) {
            return Math.max(getHeight(), getMinHeight());
        }

        Container scrollParent = findScrollParent();
        if (scrollParent != null && scrollParent.hasScrollableHeight()) {
            return Math.max(getHeight(), getMinHeight());
        }

        int currentHeight = getHeight();
        // A height of 1, not only 0, counts as not yet sized here, unlike the width check.
        if (currentHeight <= 1) {
            return getMinHeight();
        }

        return currentHeight;
    }

    /**
     * Walks the whole subtree: nested containers recurse and leaf children are set directly.
     */
    public void setEnabledState(boolean enabled) {
        setEnabled(enabled);
        int count = children.size();

        for (int i = 0; i < count; i++) {
            Component child = getComponent(i);
            if (child instanceof Container) {
                ((Container) child).setEnabledState(enabled);
            } else {
                child.setEnabled(enabled);
            }
        }
    }

    /**
     * Returns the nearest ancestor for which isScrollable is true, or null. That answer depends on
     * current sizes, so it can differ before and after layout.
     */
    private Container findScrollParent() {
        Container found = getParent();

        while (found != null) {
            if (found.isScrollable()) {
                break;
            }
            found = found.getParent();
        }

        return found;
    }

    public void addComponent(Component component) {
        // The layout gets the component with null constraints before insertComponent appends it at
        // the end.
        layout.addComponent(null, component, this);
        insertComponent(children.size(), component);
    }

    public void addComponent(Object constraints, Component component) {
        layout.addComponent(constraints, component, this);
        insertComponent(children.size(), component);
    }

    /**
     * Shared insertion step; index follows Vector.insertElementAt, so later children shift up by
     * one.
     */
    private void insertComponent(int index, Component component) {
        // A component may belong to only one container, and forms are rejected; both cases throw
        // IllegalArgumentException before the child list changes.
        if (component.getParent() != null) {
            throw new IllegalArgumentException(new StringBuffer().append("Component is already contained in Container: ").append(component.getParent()).toString());
        }

        if (component instanceof Form) {
            throw new IllegalArgumentException("A form cannot be added to a container");
        }

        component.setParent(this);
        children.insertElementAt(component, index);
        // Marks this subtree dirty so the new child is laid out on the next pass.
        setLayoutValid(true);

        if (isAttached()) {
            component.refreshChildren();
        }

        Form parentForm = getForm();
        if (parentForm != null) {
            parentForm.refresh();
        }
    }

    /**
     * Walks up from the component's parent one level per recursive call; true when this container
     * is reached, false at the root or when a Form is reached.
     */
    private boolean isDescendant(Component component) {
        Container current = component.getParent();

        if (current != null && !(current instanceof Form)) {
            if (current == this) {
                return true;
            }
            if (isDescendant(current)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Depth-first in child order: a child is tried before its own children, and the first
     * focusable one found gets focus.
     */
    private boolean requestFocusInSubtree() {
        for (int i = 0; i < children.size(); i++) {
            Component child = getComponent(i);

            if (child.isFocusable()) {
                child.requestFocus();
                return true;
            }

            if (child instanceof Container && ((Container) child).requestFocusInSubtree()) {
                return true;
            }
        }

        return false;
    }

    final void replaceComponent(Component oldComponent, Component newComponent) {
        int index = children.indexOf(oldComponent);
        // Focus must be judged before removal, because removeComponentInternal clears the form's
        // focus owner when it is the removed component or inside it.
        boolean transferFocus = false;

        if (oldComponent.getForm() != null) {
            Component focusOwner = oldComponent.getForm().getFocusOwner();
            transferFocus = focusOwner == oldComponent;

            if (!transferFocus && oldComponent instanceof Container && focusOwner != null && ((Container) oldComponent).isDescendant(focusOwner)) {
                transferFocus = true;
            }
        }

        // With BorderLayout the old component's constraints are read before removal and reused, so
        // the new one takes the same region; with any other layout the new component goes into the
        // child list without the layout being told.
        if (layout instanceof BorderLayout) {
            Object constraints = layout.getConstraints(oldComponent);
            removeComponentInternal(oldComponent);
            layout.addComponent(constraints, newComponent, this);
        } else {
            removeComponentInternal(oldComponent);
        }

        // Clearing the parent link lets insertComponent's one-parent check pass.
        newComponent.setParent(null);
        // indexOf gives -1 when oldComponent was not a child; the new component then goes in at
        // index 0.
        if (index < 0) {
            index = 0;
        }

        insertComponent(index, newComponent);

        // Focus follows the replacement: directly if it is focusable, else to the first focusable
        // component inside it.
        if (transferFocus) {
            if (newComponent.isFocusable()) {
                newComponent.requestFocus();
            } else if (newComponent instanceof Container) {
                ((Container) newComponent).requestFocusInSubtree();
            }
        }
    }

    /**
     * The superclass step runs only while not attached; the call then always recurses into every
     * child.
     */
    void refreshChildren() {
        if (!isAttached()) {
            super.refreshChildren();
        }

        int count = children.size();
        for (int i = 0; i < count; i++) {
            ((Component) children.elementAt(i)).refreshChildren();
        }
    }

    public void removeComponent(Component component) {
        removeComponentInternal(component);
    }

    private void removeComponentInternal(Component component) {
        // Read before the parent link is cut below.
        Form parentForm = component.getForm();

        // Order: the layout forgets the child, the child releases its resources, it leaves the
        // list (no effect if absent), its parent is cleared and it is marked dirty.
        layout.removeComponent(component);
        component.release();
        children.removeElement(component);

        component.setParent(null);
        component.setLayoutValid(true);

        if (parentForm != null) {
            // Focus is dropped when it sits on the removed component or anywhere inside it.
            if (parentForm.getFocusOwner() == component || (component instanceof Container && ((Container) component).containsComponent(parentForm.getFocusOwner()))) {
                parentForm.setFocusOwner(null);
            }

            parentForm.refresh();

            if (component.isAnimated()) {
                parentForm.deregisterAnimated(component);
            }
        }

        // This container needs a new layout pass without the child.
        setLayoutValid(true);
    }

    /**
     * Releases every child and every listener; the listener vector is emptied and set to null, so
     * a second call skips it, while the child list itself is kept.
     */
    final void release() {
        super.release();
        int count = children.size();

        for (int i = 0; i < count; i++) {
            Component child = (Component) children.elementAt(i);
            child.release();
        }

        if (listeners != null) {
            count = listeners.size();
            for (int i = 0; i < count; i++) {
                Releasable listener = (Releasable) listeners.elementAt(i);
                listener.release();
            }

            listeners.removeAllElements();
            listeners = null;
        }
    }

    public void removeAll() {
        // Focus is cleared once here if it lies anywhere in this container.
        Form parentForm = getForm();
        if (parentForm != null) {
            Component focusOwner = parentForm.getFocusOwner();
            if (focusOwner != null && containsComponent(focusOwner)) {
                parentForm.setFocusOwner(null);
            }
        }

        // Iterates a copy because removeComponent shrinks the vector: walking it by index would
        // skip children, since after removing index 0 the old index 1 moves to 0.
        Object[] componentArray = new Object[children.size()];
        children.copyInto(componentArray);

        for (int i = 0; i < componentArray.length; i++) {
            removeComponent((Component) componentArray[i]);
        }
    }

    /**
     * Marks this subtree dirty, then lays out and repaints from the form when there is one, else
     * from this container alone.
     */
    public final void revalidate() {
        setLayoutValid(true);
        Form parentForm = getForm();

        if (parentForm != null) {
            parentForm.layoutIfDirty();
            parentForm.repaint();
        } else {
            layoutIfDirty();
            repaint();
        }
    }

    public void paint(Graphics primary) {
        // Children are laid out before painting and drawn in index order after moving the origin
        // to this container's position; the final translate puts the origin back.
        layoutIfDirty();
        primary.translate(getX(), getY());
        int count = children.size();

        for (int i = 0; i < count; i++) {
            Component child = (Component) children.elementAt(i);
            child.paintChild(primary, false);
        }

        int tx = primary.getTranslateX();
        int ty = primary.getTranslateY();
        primary.translate(-tx, -ty);
        primary.translate(tx, ty);
        primary.translate(-getX(), -getY());
    }

    void paintOverlay(Graphics overlay) {
        super.paintOverlay(overlay);
        int tx = overlay.getTranslateX();
        int ty = overlay.getTranslateY();
        overlay.translate(-tx, -ty);
        overlay.translate(tx, ty);
    }

    public final void layoutIfDirty() {
        // The flag is cleared before doLayout, so a layoutIfDirty call reached during the pass
        // returns at once instead of starting it again.
        if (dirty) {
            dirty = false;
            doLayout();
        }
    }

    final void doLayout() {
        // The layout places the children first; then nested containers lay out only if dirty, leaf
        // children always run layoutComponent, and this container's own layoutComponent runs last.
        layout.layoutContainer(this);
        int count = children.size();

        for (int i = 0; i < count; i++) {
            Component child = getComponent(i);
            if (child instanceof Container) {
                ((Container) child).layoutIfDirty();
            } else {
                child.layoutComponent();
            }
        }

        layoutComponent();
    }

    public final int getComponentCount() {
        return children.size();
    }

    public final Component getComponent(int index) {
        // Out-of-range indexes throw ArrayIndexOutOfBoundsException from Vector.elementAt.
        return (Component) children.elementAt(index);
    }

    /**
     * Depth-first search of the whole subtree by equals, stopping at the first match; the
     * container itself is not compared.
     */
    public final boolean containsComponent(Component target) {
        int count = children.size();

        for (int i = 0; i < count; i++) {
            Component child = getComponent(i);
            boolean found = child.equals(target);

            if (found) {
                return true;
            }

            if (child instanceof Container) {
                found = ((Container) child).containsComponent(target);
                if (found) {
                    return true;
                }
            }
        }

        return false;
    }

    protected void scrollToComponent(Component component) {
        // Does nothing unless this container can scroll in some direction and the component is
        // non-null.
        if (!isScrollable() || component == null) {
            return;
        }

        Rect bounds = component.getRect();
        Form parentForm;

        // Special case: the component is the form's first component and its rect is the very
        // object its layout rect returns; the area then runs from the origin to its far edges, so
        // the view goes to the top-left. Otherwise its bounds are scrolled into view, clipped to
        // this container's size: bounds at y 300 with height 500 in a 200-high container become y
        // 300, height 200.
        if (component.getParent() != null && (parentForm = getForm()) != null && parentForm.indexOfComponent(component) == 0 && bounds == component.getLayoutRect()) {
            scrollRectToVisible(new Rect(0, 0, component.getX() + Math.min(component.getWidth(), getWidth()), component.getY() + Math.min(component.getHeight(), getHeight())), this);
        } else {
            scrollArea(bounds.getX(), bounds.getY(), Math.min(bounds.getSize().getWidth(), getWidth()), Math.min(bounds.getSize().getHeight(), getHeight()), component);
        }
    }

    // Scrolls one step in the given direction; returns true when focus may move to the candidate.
    boolean navigate(int direction, Component candidate) {
        if (!isScrollable()) {
            return true;
        }

        Component focused = null;
        Form parentForm;
        if ((parentForm = getForm()) != null) {
            focused = parentForm.getFocusOwner();
        }

        int focusIndex = parentForm.indexOfComponent(focused);
        boolean atEdge = false;
        boolean hasVisibleContent = false;
        boolean atViewportLimit = false;
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int viewportWidth = getWidth();
        int viewportHeight = getHeight();

        // Cases 1 and 2 step back along Y and X, 5 and 6 forward along X and Y; other codes leave
        // the offsets as they are. atEdge means focus is on the form's first or last component,
        // hasVisibleContent that it is taller or wider than this container. Example: scrollY 10
        // with a step of 20 gives -10, which is clamped to 0 and sets atViewportLimit.
        switch (direction) {
            case 1:
                scrollY = getScrollY() - scrollStep;
                atEdge = focusIndex == 0;
                hasVisibleContent = focused != null && focused.getRect().getSize().getHeight() > getHeight();
                atViewportLimit = scrollY < 0;
                if (atViewportLimit) {
                    scrollY = 0;
                }
                break;
            case 2:
                scrollX = getScrollX() - scrollStep;
                atEdge = focusIndex == 0;
                hasVisibleContent = focused != null && focused.getRect().getSize().getWidth() > getWidth();
                atViewportLimit = scrollX < 0;
                if (atViewportLimit) {
                    scrollX = 0;
                }
                break;
            case 5:
                scrollX = getScrollX() + scrollStep;
                atEdge = focusIndex == parentForm.getCount() - 1;
                hasVisibleContent = focused != null && focused.getRect().getSize().getWidth() > getWidth();
                atViewportLimit = scrollX > getViewportSize().getWidth() - getWidth();
                if (atViewportLimit) {
                    scrollX = getViewportSize().getWidth() - getWidth();
                }
                break;
            case 6:
                scrollY = getScrollY() + scrollStep;
                atEdge = focusIndex == parentForm.getCount() - 1;
                hasVisibleContent = focused != null && focused.getRect().getSize().getHeight() > getHeight();
                atViewportLimit = scrollY > getViewportSize().getHeight() - getHeight();
                if (atViewportLimit) {
                    scrollY = getViewportSize().getHeight() - getHeight();
                }
        }

        // With no candidate the container only scrolls one step and keeps focus in place; passing
        // the full viewport size makes scrollArea land exactly on the stepped offsets, e.g. from
        // 40 back to 20.
        if (candidate == null) {
            scrollArea(scrollX, scrollY, viewportWidth, viewportHeight, this);
            return false;
        }

        int targetX = candidate.getAbsoluteX();
        int targetY = candidate.getAbsoluteY();
        int targetWidth = candidate.getWidth();
        int targetHeight = candidate.getHeight();
        // The candidate lies inside this container and overlaps the viewport at the stepped
        // offsets.
        boolean currentVisible = containsComponent(candidate) && Rect.overlaps(targetX, targetY, targetWidth, targetHeight, getAbsoluteX() + scrollX, getAbsoluteY() + scrollY, viewportWidth, viewportHeight);

        // A candidate already in view after the step, with focus neither at an edge nor oversized,
        // skips straight to scrollToComponent at the end.
        if (!currentVisible || hasVisibleContent || atEdge) {
            targetX = candidate.getAbsoluteX();
            targetY = candidate.getAbsoluteY();
            targetWidth = candidate.getWidth();
            targetHeight = candidate.getHeight();
            int insetX = getAbsoluteX() + getScrollX();
            int insetY = getAbsoluteY() + getScrollY();
            // Checked at the current, unstepped scroll offsets.
            boolean fullyVisible = insetX <= targetX && insetY <= targetY && insetX + viewportWidth >= targetX + targetWidth && insetY + viewportHeight >= targetY + targetHeight;

            // Not fully visible and not at the limit: scroll one step, and let focus move only if
            // the candidate is visible while the focused component has left the view; otherwise
            // return false so further steps can follow. At the limit, scroll to the candidate and
            // move focus.
            if (!fullyVisible) {
                if (!atViewportLimit) {
                    scrollArea(scrollX, scrollY, viewportWidth, viewportHeight, this);
                    if (currentVisible && !Rect.overlaps(focused.getAbsoluteX(), focused.getAbsoluteY(), focused.getWidth(), focused.getHeight(), getAbsoluteX() + scrollX, getAbsoluteY() + scrollY, viewportWidth, viewportHeight)) {
                        return true;
                    }

                    return false;
                }

                scrollToComponent(candidate);
                return true;
            }
        }

        scrollToComponent(candidate);
        return true;
    }

    public final Component findComponentAt(int x, int y) {
        // Hit test from the last child back, with coordinates passed to children unchanged. A
        // focusable hit child is returned, a hit non-focusable container answers for itself, and
        // any other hit child is returned; with no hit, this container or null depending on its
        // own contains.
        int count = children.size();

        for (int i = count - 1; i >= 0; i--) {
            Component child = getComponent(i);
            if (child.contains(x, y)) {
                if (child.isFocusable()) {
                    return child;
                }

                if (child instanceof Container) {
                    return ((Container) child).findComponentAt(x, y);
                }

                return child;
            }
        }

        if (contains(x, y)) {
            return this;
        }
        return null;
    }

    public void pointerPressed(int[] xCoords, int[] yCoords) {
        // Only the first pointer is used; focus moves to the hit component unless a drag is in
        // progress, and the press always reaches pressAt.
        if (!isLocked()) {
            Component target = findComponentAt(xCoords[0], yCoords[0]);
            if (target != null && target.isFocusable()) {
                target.requestFocus();
            }
        }

        super.pressAt(xCoords[0], yCoords[0]);
    }

    public void onRelease(int x, int y) {
        clearPressed();
        setPointerActive(false);
        Component target = findComponentAt(x, y);

        // The container itself goes to the superclass handler, since calling onRelease on this
        // would run this method again without end.
        if (target == this) {
            super.onRelease(x, y);
        } else if (target != null) {
            target.onRelease(x, y);
        }
    }

    protected Dimension calcPreferredSize() {
        // Preferred size comes from the layout.
        return layout.createLayoutData(this);
    }

    protected String describe() {
        String className = layout.getClass().getName();
        String layoutName = className.substring(className.lastIndexOf('.') + 1);
        return new StringBuffer().append(super.describe()).append(", layout = ").append(layoutName).append(", scrollableX = ").append(scrollableX).append(", scrollableY = ").append(scrollableY).append(", components = ").append(describeComponents()).toString();
    }

    private String describeComponents() {
        // Example: children of classes a.b.Label and a.b.Button give "[Label, Button]"; no
        // children give "[]". The trailing ", " is cut only when at least one name was added.
        String description = "[";
        int count = children.size();

        for (int i = 0; i < count; i++) {
            String name = children.elementAt(i).getClass().getName();
            description = new StringBuffer().append(description).append(name.substring(name.lastIndexOf('.') + 1)).append(", ").toString();
        }

        if (description.length() > 1) {
            description = description.substring(0, description.length() - 2);
        }

        description = new StringBuffer().append(description).append("]").toString();
        return description;
    }

    public void refreshPeers() {
        // Recurses into every child after this component.
        super.refreshPeers();
        int count = children.size();

        for (int i = 0; i < count; i++) {
            Component child = (Component) children.elementAt(i);
            child.refreshPeers();
        }
    }

    public final boolean hasScrollableWidth() {
        // Both the flag and content wider than the container are needed: scrollableX with content
        // 300 wide in a 240-wide container gives true, and without the flag or with content 240
        // wide gives false.
        if (scrollableX && getViewportSize().getWidth() > getWidth()) {
            return true;
        }
        return false;
    }

    public final boolean hasScrollableHeight() {
        if (scrollableY && getViewportSize().getHeight() > getHeight()) {
            return true;
        }
        return false;
    }

    public void setScrollableX(boolean scrollable) {
        // Only stores the flag; the effect shows through hasScrollableWidth and the next scroll.
        this.scrollableX = scrollable;
    }

    public void setScrollableY(boolean scrollable) {
        this.scrollableY = scrollable;
    }

    public void setScrollable(boolean scrollable) {
        setScrollableX(scrollable);
        setScrollableY(scrollable);
    }

    public final void setVisible(boolean newState) {
        // Acts only on a change of state and then sets every child to it; a nested container that
        // already has that state leaves its own children as they are.
        if (isVisible() != newState) {
            super.setVisible(newState);
            int count = children.size();

            for (int i = 0; i < count; i++) {
                getComponent(i).setVisible(newState);
            }
        }
    }

    public boolean isScrollable() {
        return hasScrollableWidth() || hasScrollableHeight();
    }

    /** Size of the content, at least the container's own size. */
    public final Dimension getViewportSize() {
        // Asks the layout for a fresh preferred size on every call: preferred 180 by 500 in a 240
        // by 320 container gives 240 by 500.
        Dimension pref = layout.createLayoutData(this);
        return new Dimension(Math.max(getWidth(), pref.getWidth()), Math.max(getHeight(), pref.getHeight()));
    }

    public Dimension getScrollSize() {
        return getViewportSize();
    }

    public int getScrollOffset() {
        // Reports the vertical offset only.
        return getScrollY();
    }

    /** True while the content is being dragged (pointer scrolling): taps do not move focus. */
    public final boolean isLocked() {
        return dragging;
    }

    /** Scrolls so that the area (in content coordinates) is visible. */
    public final void scrollArea(int x, int y, int width, int height, Component target) {
        if (!isScrollable()) {
            return;
        }
        // Each axis moves the least needed to show the area, then is clamped to 0 through content
        // size minus own size; an axis without its flag is reset to 0. Example: sy 0, height 200,
        // area y 300 with height 100 gives sy 200; with content 350 high the clamp limits it to
        // 150.
        Dimension view = getViewportSize();
        int sx = getScrollX();
        int sy = getScrollY();
        if (x < sx) {
            sx = x;
        } else if (x + width > sx + getWidth()) {
            sx = x + width - getWidth();
        }
        if (y < sy) {
            sy = y;
        } else if (y + height > sy + getHeight()) {
            sy = y + height - getHeight();
        }
        sx = scrollableX ? Math.max(0, Math.min(sx, view.getWidth() - getWidth())) : 0;
        sy = scrollableY ? Math.max(0, Math.min(sy, view.getHeight() - getHeight())) : 0;
        setScrollX(sx);
        setScrollY(sy);
    }

    /** Scrolls so that rect, relative to component, is visible. */
    public final void scrollRectToVisible(Rect rect, Component component) {
        // Converts rect into this container's coordinates by adding the x and y of the component
        // and each ancestor below this one; if this is not an ancestor the sums run up to the
        // root.
        int x = rect.getX();
        int y = rect.getY();
        Component c = component;
        while (c != null && c != this) {
            x += c.getX();
            y += c.getY();
            c = c.getParent();
        }
        if (component == this) {
            x = rect.getX();
            y = rect.getY();
        }
        scrollArea(x, y, rect.getWidth(), rect.getHeight(), this);
    }

    /** Adds a component, or moves one from wherever it is, to the front of this container. */
    public void addCommandComponent(Component c) {
        // Removal from the old parent comes first because insertComponent throws for a component
        // that still has a parent. The layout receives BorderLayout.NORTH whatever its type, and
        // the component goes in at index 0.
        if (c.getParent() != null) {
            c.getParent().removeComponent(c);
        }
        layout.addComponent(BorderLayout.NORTH, c, this);
        insertComponent(0, c);
    }

    /** Adds a part: its heading as a label (when it has one), then its content. */
    public void addPart(Part part) {
        // Both go through addComponent with null constraints; the heading label is named
        // "PartTitle".
        if (part.getTitle() != null) {
            Label heading = new Label(part.getTitle());
            heading.setName("PartTitle");
            addComponent(heading);
        }
        addComponent(part.getContent());
    }

    /**
     * Starts true; this class only stores it and returns it through isExpanded.
     */
    private boolean expanded = true;

    /** Whether focus moving past the last component wraps to the first. */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public final boolean isExpanded() {
        return expanded;
    }

    /** Focus moves from child focusedItemIndex to child nextItemIndex (indices in this container). */
    public void onItemChange(int nextItemIndex, int focusedItemIndex) {
        // Only repaints here; the indices are not used by this class.
        repaint();
    }

    public final int indexOfChild(Component c) {
        // -1 when c is not a direct child.
        return children.indexOf(c);
    }

    public void clearContainer() {
        // Same effect as removeAll.
        removeAll();
    }

    public void pointerDragged(int[] xCoords, int[] yCoords) {
        if (isScrollable()) {
            // The first drag event only records the start point, so it scrolls by zero.
            if (!dragging) {
                dragging = true;
                dragY = yCoords[0];
                dragX = xCoords[0];
            }
            // The offset moves opposite to the pointer: from y 100 to 80 adds 20 to scrollY. A
            // container that cannot scroll passes the drag to the superclass.
            scrollArea(getScrollX() + dragX - xCoords[0], getScrollY() + dragY - yCoords[0], getWidth(), getHeight(), this);
            dragX = xCoords[0];
            dragY = yCoords[0];
        } else {
            super.pointerDragged(xCoords, yCoords);
        }
    }

    public void pointerReleased(int[] xCoords, int[] yCoords) {
        // A release that ends a drag is not treated as a tap; only other releases go to onRelease.
        boolean wasDragging = dragging;
        dragging = false;
        if (!wasDragging) {
            onRelease(xCoords[0], yCoords[0]);
        }
    }
}
