package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A top-level screen: a title at the top, the content panel in the middle and a bar of soft
 * buttons for the commands at the bottom. It owns the focus, dispatches keys and pointer events,
 * runs the registered animations and shows itself on the device with its transitions.
 */
public class Form extends Container {
    private final Label titleArea = new Label();
    private final Container contentPanel;
    /**
     * Two cells: the left and the right soft button.
     */
    private final Container softBar = new Container(new GridLayout(1, 2));
    /**
     * commands and buttons run in parallel: button i belongs to command i, and every add or remove
     * changes both together.
     */
    private final Vector commands = new Vector();
    private final Vector buttons = new Vector();
    private final Vector commandListeners = new Vector();
    private final Vector animations = new Vector();
    private final Vector formListeners = new Vector();
    private final Hashtable gameKeyListeners = new Hashtable();
    private final Hashtable states = new Hashtable();
    private Command backCommand;
    private Command defaultCommand;
    private Command menuCommand;
    private Component focusOwner;
    /**
     * The component that took the press; drags and the release go to it even outside its bounds.
     */
    private Component pointerTarget;
    private Animation listener;
    private Painter overlay;
    private Transition transitionIn;
    private Transition transitionOut;
    private Transition scrollTransition;
    /**
     * Starts true so the first paint lays the form out.
     */
    private boolean layoutPending = true;

    public Form() {
        super(new BorderLayout());
        super.setName("Form");
        contentPanel = new Container(new FlowLayout());
        contentPanel.setName("ContentPane");
        contentPanel.setScrollableY(true);
        titleArea.setName("Title");
        titleArea.setAlignment(CENTER);
        titleArea.setFocusable(false);
        softBar.setName("SoftButton");
        // super.addComponent because this class's addComponent goes into the content panel. The
        // order makes title, content and soft bar children 0, 1 and 2, which Dialog relies on.
        super.addComponent("North", titleArea);
        super.addComponent("Center", contentPanel);
        super.addComponent("South", softBar);
        transitionIn = LookAndFeel.getDefaultTransitionIn();
        transitionOut = LookAndFeel.getDefaultTransitionOut();
        setWidth(Device.getInstance().getWidth());
        setHeight(Device.getInstance().getHeight());
    }

    public Form(String title) {
        this();
        setTitle(title);
    }

    // ---- title and content ----

    public void setTitle(String title) {
        titleArea.setText(title);
    }

    public String getTitle() {
        return titleArea.getText();
    }

    public final Label getTitleArea() {
        return titleArea;
    }

    /** The style id of the title. */
    public void setTitleStyle(String styleId) {
        titleArea.setName(styleId);
    }

    /** The style id of the form itself. */
    public final void setFormName(String styleId) {
        super.setName(styleId);
    }

    /** The container the form's components go into. */
    public Container getContentPanel() {
        return contentPanel;
    }

    public void setLayout(Layout layout) {
        getContentPanel().setLayout(layout);
    }

    public void addComponent(Component c) {
        getContentPanel().addComponent(c);
    }

    public void addComponent(Object constraint, Component c) {
        getContentPanel().addComponent(constraint, c);
    }

    public void removeComponent(Component c) {
        getContentPanel().removeComponent(c);
    }

    public void removeAll() {
        getContentPanel().removeAll();
    }

    public void clearContainer() {
        getContentPanel().clearContainer();
    }

    public void addPart(Part part) {
        getContentPanel().addPart(part);
    }

    public void addCommandComponent(Component c) {
        getContentPanel().addCommandComponent(c);
    }

    public void setScrollable(boolean scrollable) {
        getContentPanel().setScrollable(scrollable);
    }

    public boolean isScrollable() {
        return getContentPanel().isScrollable();
    }

    public int getScrollOffset() {
        return getContentPanel().getScrollOffset();
    }


    /** The content's scroll offset. */
    public int getScrollPosition() {
        return getContentPanel().getScrollY();
    }

    public void setScrollPosition(int y) {
        Container c = getContentPanel();
        // For example a viewport 500 high in a panel 300 high allows 0 to 200.
        int max = Math.max(0, c.getViewportSize().getHeight() - c.getHeight());
        c.setScrollY(Math.max(0, Math.min(y, max)));
    }

    public void setEnabledState(boolean enabled) {
        getContentPanel().setEnabledState(enabled);
    }

    // ---- client properties ----

    public final void setState(String key, Object value) {
        // A Hashtable cannot hold null, so null removes the key.
        if (value == null) {
            states.remove(key);
        } else {
            states.put(key, value);
        }
    }

    public final Object getState(String key) {
        return states.get(key);
    }

    /** A slider's value handed on to the form (DecryptionWaitDialog), kept as its "value" state. */
    public void setValue(int value) {
        setState("value", new Integer(value));
    }

    /** The slider's position in pixels, kept as the form's "pixelValue" state. */
    public void setPixelValue(int pixelValue) {
        setState("pixelValue", new Integer(pixelValue));
    }

    // ---- commands ----

    public void addCommand(Command cmd) {
        addCommand(cmd, commands.size());
    }

    /** Adds a command at the index (0 is the first soft button); a command already there moves. */
    public void addCommand(Command cmd, int index) {
        // Adding a command already present moves it: its old button is dropped and a new one is
        // made.
        int old = commands.indexOf(cmd);
        if (old >= 0) {
            commands.removeElementAt(old);
            buttons.removeElementAt(old);
        }
        // Out-of-range indexes are clamped, so -5 inserts first and a large index appends.
        index = Math.max(0, Math.min(index, commands.size()));
        commands.insertElementAt(cmd, index);
        Button b = createTouchCommand(cmd);
        b.setPanel(softBar);
        buttons.insertElementAt(b, index);
        updateSoftButtons();
        // Appending, including moving a command to the end, calls onItemAdded; any other position
        // calls onItemAddedAt.
        if (index == commands.size() - 1) {
            onItemAdded(cmd);
        } else {
            onItemAddedAt(cmd, index);
        }
    }

    /** Called after a command was added at the end. */
    public void onItemAdded(Command cmd) {
    }

    /** Called after a command was inserted at index. */
    public void onItemAddedAt(Command cmd, int index) {
    }

    /** Number of command buttons (one per command). */
    public final int getItemCount() {
        return buttons.size();
    }

    public final void insertItem(Command cmd, int index) {
        addCommand(cmd, index);
    }

    public void removeCommand(Command cmd) {
        int i = commands.indexOf(cmd);
        if (i >= 0) {
            commands.removeElementAt(i);
            buttons.removeElementAt(i);
            updateSoftButtons();
        }
    }

    public final void clearItems() {
        commands.removeAllElements();
        buttons.removeAllElements();
        updateSoftButtons();
    }

    public int getCommandCount() {
        return commands.size();
    }

    public Command getCommand(int index) {
        return (Command) commands.elementAt(index);
    }

    /** The button made for command index. */
    public final Button getButton(int index) {
        return (Button) buttons.elementAt(index);
    }

    public final Command getBackCommand() {
        return backCommand;
    }

    public void setBackCommand(Command cmd) {
        backCommand = cmd;
        updateSoftButtons();
    }

    public final Command getDefaultCommand() {
        return defaultCommand;
    }

    /** The command FIRE runs when the focused component does not take it. */
    public void setDefaultCommand(Command cmd) {
        defaultCommand = cmd;
    }

    public final void addCommandListener(Callback l) {
        if (l != null && !commandListeners.contains(l)) {
            commandListeners.addElement(l);
        }
    }

    /** A listener told of every command and key press the form handles. */
    public final void addFormListener(FormListener l) {
        if (l != null && !formListeners.contains(l)) {
            formListeners.addElement(l);
        }
    }

    private void fireFormEvent(ActionEvent evt) {
        // size is read on every pass, so a listener added during dispatch also gets this event.
        for (int i = 0; i < formListeners.size(); i++) {
            ((FormListener) formListeners.elementAt(i)).actionPerformed(evt);
        }
    }

    /** A callback run when the game action key is pressed on this form. */
    public final void addGameKeyListener(int gameAction, Callback l) {
        Integer key = new Integer(gameAction);
        Vector v = (Vector) gameKeyListeners.get(key);
        if (v == null) {
            v = new Vector();
            gameKeyListeners.put(key, v);
        }
        // Several callbacks per game action run in the order they were added; adding one twice
        // runs it twice.
        v.addElement(l);
    }

    /** Button for a command in the soft button bar or a menu. */
    protected Button createTouchCommand(Command cmd) {
        Button b = new Button(cmd);
        b.setName("SoftButton");
        return b;
    }

    /** The component listing the commands of a menu. */
    protected Component createCommandList(Vector cmds) {
        Container list = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        list.setName("CommandList");
        list.setScrollableY(true);
        for (int i = 0; i < cmds.size(); i++) {
            Button b = new Button((Command) cmds.elementAt(i));
            b.setName("Command");
            list.addComponent(b);
        }
        return list;
    }

    protected Component createMenu(Vector cmds) {
        return createCommandList(cmds);
    }

    /** Shows the menu dialog and returns the command picked, or null. */
    protected Command showMenuDialog(Dialog menu) {
        // The margins put the menu in the lower three quarters of the form, with its title row: at
        // height 320 it starts at y 80.
        return menu.show(getHeight() / 4, 0, 0, 0, true);
    }

    /** Opens the menu of the commands that have no soft button of their own. */
    public void showMenu() {
        // Every command except the back command goes into the menu.
        Vector menuCmds = new Vector();
        for (int i = 0; i < commands.size(); i++) {
            Object c = commands.elementAt(i);
            if (c != backCommand) {
                menuCmds.addElement(c);
            }
        }
        final Dialog menu = new Dialog();
        menu.setLayout(new BorderLayout());
        Component list = createMenu(menuCmds);
        final Command select = new Command(Localizer.getInstance().getString("select", "Select"));
        Command cancel = new Command(Localizer.getInstance().getString("cancel", "Cancel"));
        // Only a MediaPanel list gets Select and Cancel. Otherwise the menu has no commands of its
        // own, and a command its list runs ends it as the pick.
        if (list instanceof MediaPanel) {
            // a pick in a command list is its Select; Cancel (also the back key) runs nothing
            menu.addCommand(select);
            menu.addCommand(cancel);
            menu.setBackCommand(cancel);
            ((MediaPanel) list).addActionListener(new Callback() {
                public void actionPerformed(ActionEvent evt) {
                    // Consumed here and routed as Select, so the dialog closes with select and the
                    // item is read from the list afterwards.
                    evt.consume();
                    menu.actionCommand(select);
                }
            });
        }
        menu.addComponent("Center", list);
        // a narrow menu is widened to show its Select and Cancel whole
        Container body = menu.getContentPanel();
        // Child 2 is the menu's soft bar.
        int barWidth = menu.getComponent(2).getMinWidth();
        if (barWidth > body.getMinWidth()) {
            body.setPreferredSize(new Dimension(barWidth, body.getPreferredSize().getHeight()));
        }
        Command picked = showMenuDialog(menu);
        // select exists as a command only in the MediaPanel branch, so the cast holds whenever
        // this matches.
        if (picked == select) {
            picked = (Command) ((MediaPanel) list).getSelectedItem();
        }
        // Cancel and a dismiss that returned null run nothing; a pick is run as this form's own
        // command.
        if (picked != null && picked != cancel) {
            actionCommand(picked);
        }
    }

    /** Lays the soft buttons out again after the commands changed. */
    protected void refreshSelection() {
        for (int i = 0; i < softBar.getComponentCount(); i++) {
            softBar.getComponent(i).setFocus(false);
        }
        softBar.repaint();
    }

    private void updateSoftButtons() {
        // The bar is rebuilt from nothing on every change to the commands or the back command.
        softBar.removeAll();
        Command left = leftSoftCommand();
        Command right = rightSoftCommand();
        if (left != null) {
            softBar.addComponent(softButtonFor(left));
        } else if (right != null) {
            // an empty left cell keeps the back command over the key that runs it
            Component empty = new Component();
            empty.setVisible(false);
            softBar.addComponent(empty);
        }
        if (right != null) {
            softBar.addComponent(softButtonFor(right));
        }
        refreshSelection();
        refresh();
    }

    private Component softButtonFor(Command cmd) {
        int i = commands.indexOf(cmd);
        Button b = i >= 0 ? (Button) buttons.elementAt(i) : createTouchCommand(cmd);
        // A button can sit in only one parent, so it is detached before being added again.
        if (b.getParent() != null) {
            b.getParent().removeComponent(b);
        }
        return b;
    }

    /** Left soft key: the only non-back command, or the menu when there are several. */
    private Command leftSoftCommand() {
        // The back command counts only when it is actually among the commands. For example, OK
        // with Back puts OK on the left key, and two commands besides Back put the menu there.
        int others = commands.size() - (backCommand != null && commands.contains(backCommand) ? 1 : 0);
        if (others == 0) {
            return null;
        }
        if (others == 1) {
            for (int i = 0; i < commands.size(); i++) {
                if (commands.elementAt(i) != backCommand) {
                    return (Command) commands.elementAt(i);
                }
            }
        }
        if (menuCommand == null) {
            // Made once and kept, because actionCommand recognises the menu command by identity.
            menuCommand = new Command("m.Menu");
        }
        return menuCommand;
    }

    private Command rightSoftCommand() {
        if (backCommand != null) {
            // The right key is the back command even when that command was never added.
            return backCommand;
        }
        return null;
    }

    /** Runs a command: the menu command opens the menu, others go to the command listeners. */
    public void actionCommand(Command cmd) {
        if (cmd == null) {
            return;
        }
        // The menu command reaches neither the form listeners nor the command listeners.
        if (cmd == menuCommand) {
            showMenu();
            return;
        }
        ActionEvent evt = new ActionEvent(cmd, this);
        // Order: the command itself, then the form listeners, then the command listeners.
        cmd.actionPerformed(evt);
        fireFormEvent(evt);
        for (int i = 0; i < commandListeners.size(); i++) {
            ((Callback) commandListeners.elementAt(i)).actionPerformed(evt);
        }
    }

    // ---- focus ----

    public final Component getFocusOwner() {
        return focusOwner;
    }

    public final void setFocusOwner(Component c) {
        if (c == focusOwner) {
            return;
        }
        // When old and new owners share a parent, the parent hears onItemChange(new index, old
        // index) before the focus moves.
        if (c != null && focusOwner != null) {
            Container p = c.getParent();
            if (p != null && focusOwner.getParent() == p) {
                p.onItemChange(p.indexOfChild(c), p.indexOfChild(focusOwner));
            }
        }
        if (focusOwner != null) {
            focusOwner.setFocus(false);
            focusOwner.onBlur();
            focusOwner.repaint();
        }
        focusOwner = c;
        if (c != null) {
            c.setFocus(true);
            c.onFocus();
            Container p = c.getParent();
            // Only the nearest scrollable ancestor below the form scrolls the component into view.
            while (p != null && !(p instanceof Form)) {
                if (p.isScrollable()) {
                    p.scrollToComponent(c);
                    break;
                }
                p = p.getParent();
            }
        }
        repaint();
    }

    private void collectFocusables(Container c, Vector out) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            if (!child.isVisible()) {
                continue;
            }
            // A focusable container is taken whole and its children are not searched; hidden
            // subtrees are skipped.
            if (child.isFocusable()) {
                out.addElement(child);
            } else if (child instanceof Container) {
                collectFocusables((Container) child, out);
            }
        }
    }

    private Vector focusables() {
        Vector v = new Vector();
        // Only the content panel is searched, so the title and the soft bar never take key focus.
        collectFocusables(getContentPanel(), v);
        return v;
    }

    /** Position of c among the focusable components, or -1. */
    public final int indexOfComponent(Component c) {
        return focusables().indexOf(c);
    }

    /** Number of focusable components. */
    public final int getCount() {
        return focusables().size();
    }

    private void moveFocus(int gameAction) {
        Vector f = focusables();
        if (f.size() == 0) {
            scrollContent(gameAction, null);
            return;
        }
        int i = f.indexOf(focusOwner);
        // Game actions 6 and 5 move forward; 1 and 2 move back.
        boolean forward = gameAction == 6 || gameAction == 5;
        int next = i < 0 ? 0 : (forward ? i + 1 : i - 1);
        // The list wraps when isExpanded; otherwise it stops at the ends. With three items,
        // forward from the last goes to the first when expanded and stays on the last when not.
        if (next >= f.size()) {
            next = isExpanded() ? 0 : f.size() - 1;
        } else if (next < 0) {
            next = isExpanded() ? f.size() - 1 : 0;
        }
        Component candidate = (Component) f.elementAt(next);
        // No move is possible, so the content only scrolls.
        if (candidate == focusOwner) {
            candidate = null;
        }
        // Focus moves only when no scrollable ancestor exists or its navigate returns true.
        if (scrollContent(gameAction, candidate) && candidate != null) {
            setFocusOwner(candidate);
        }
    }

    private boolean scrollContent(int gameAction, Component candidate) {
        Container scroller = focusOwner != null ? focusOwner.getParent() : getContentPanel();
        while (scroller != null && !(scroller instanceof Form) && !scroller.isScrollable()) {
            scroller = scroller.getParent();
        }
        if (scroller == null || scroller instanceof Form) {
            return true;
        }
        boolean r = scroller.navigate(gameAction, candidate);
        repaint();
        return r;
    }

    // ---- keys ----

    /** Key pressed. */
    public void onUserInput(int keyCode) {
        int soft = Device.getInstance().getSoftButton(keyCode);
        // the key under each label: right to left the soft bar is mirrored
        if (soft == 1 || soft == 2) {
            // Right to left, key 1 runs the right command and key 2 the left one.
            actionCommand((soft == 1) != softBar.isRightToLeft() ? leftSoftCommand() : rightSoftCommand());
            return;
        }
        // the clear key deletes in a text field that holds text, and goes back elsewhere
        if (soft == 3 && !(focusOwner instanceof TextField && ((TextField) focusOwner).isEditable()
                && ((TextField) focusOwner).getText().length() > 0)) {
            // With no back command, actionCommand ignores the null.
            actionCommand(backCommand);
            return;
        }
        int game = Device.getInstance().getGameAction(keyCode);
        // Form listeners hear every key except the soft keys handled above.
        fireFormEvent(new ActionEvent(this, keyCode));
        Vector gl = (Vector) gameKeyListeners.get(new Integer(game));
        if (gl != null) {
            for (int i = 0; i < gl.size(); i++) {
                ((Callback) gl.elementAt(i)).actionPerformed(new ActionEvent(this));
            }
            // Game key listeners take the action entirely: the focused component and focus
            // movement never see it.
            return;
        }
        Component focused = focusOwner;
        if (focused != null && focused.isEnabled()) {
            // The focused component sees every key; when it handles the game action, form
            // navigation is skipped.
            focused.onKey(keyCode);
            if (focused.handlesGameAction(game)) {
                return;
            }
        }
        switch (game) {
            case 1:
            case 2:
            case 5:
            case 6:
                moveFocus(game);
                break;
            case 8:
                // Action 8 runs the default command only when nothing has focus.
                if (focused == null && defaultCommand != null) {
                    actionCommand(defaultCommand);
                }
                break;
        }
        repaint();
    }

    /** Key repeated: treated as another press. */
    public void handleEventCode(int keyCode) {
        onUserInput(keyCode);
    }

    public void keyReleased(int keyCode) {
        if (focusOwner != null && focusOwner.isEnabled()) {
            focusOwner.keyReleased(keyCode);
        }
        repaint();
    }

    // ---- pointer ----

    public void onPointerPressed(int[] xs, int[] ys) {
        pointerTarget = findComponentAt(xs[0], ys[0]);
        // A press on the form itself has no target.
        if (pointerTarget == this) {
            pointerTarget = null;
        }
        if (pointerTarget != null) {
            // Soft bar buttons take the press without taking focus away from the content.
            if (pointerTarget.isFocusable() && pointerTarget.getParent() != softBar) {
                setFocusOwner(pointerTarget);
            }
            pointerTarget.pointerPressed(xs, ys);
        }
        repaint();
    }

    public void onPointerDragged(int[] xs, int[] ys) {
        if (pointerTarget != null) {
            pointerTarget.pointerDragged(xs, ys);
        }
        repaint();
    }

    public void onPointerReleased(int[] xs, int[] ys) {
        Component t = pointerTarget;
        // Cleared first, so drags after this release go nowhere until a new press.
        pointerTarget = null;
        if (t != null) {
            t.pointerReleased(xs, ys);
        }
        repaint();
    }

    // ---- animations ----

    public final void registerAnimated(Animation l) {
        if (l != null && !animations.contains(l)) {
            animations.addElement(l);
            if (l instanceof Component) {
                ((Component) l).setAnimated(true);
            }
        }
    }

    public final void deregisterAnimated(Animation l) {
        if (animations.removeElement(l) && l instanceof Component) {
            ((Component) l).setAnimated(false);
        }
        // Removing the main animation this way also clears it as the form's listener.
        if (l == listener) {
            listener = null;
        }
    }

    /** The form's main animation; replaces the one set before. */
    public final void setListener(Animation l) {
        if (listener != null) {
            deregisterAnimated(listener);
        }
        listener = l;
        registerAnimated(l);
    }

    public final Animation getListener() {
        return listener;
    }

    /** Runs one step of every registered animation; true when the form should be repainted. */
    public boolean animateAll() {
        boolean repaint = false;
        // Stepped from a copy, so an animation may deregister itself during its step. Every
        // animation steps even after one has asked for a repaint.
        Object[] list = new Object[animations.size()];
        animations.copyInto(list);
        for (int i = 0; i < list.length; i++) {
            if (((Animation) list[i]).animate()) {
                repaint = true;
            }
        }
        return repaint;
    }

    /** A painter drawn over the whole form (a progress box), or null. */
    public final void setOverlay(Painter p) {
        overlay = p;
        repaint();
    }

    public final Painter getOverlay() {
        return overlay;
    }

    // ---- transitions ----

    public final void setTransitions(Transition in, Transition out) {
        transitionIn = in;
        transitionOut = out;
    }

    public final void setTransitionIn(Transition t) {
        transitionIn = t;
    }

    public final void setTransitionOut(Transition t) {
        transitionOut = t;
    }

    public final Transition getTransitionIn() {
        return transitionIn;
    }

    public final Transition getTransitionOut() {
        return transitionOut;
    }

    /** The transition used when the content scrolls. */
    public final void setTransition(Transition t) {
        scrollTransition = t;
    }

    public final Transition getTransition() {
        return scrollTransition;
    }

    // ---- showing ----

    public void show() {
        showForm(false);
    }

    /** Shows the form as the target of a back navigation (transitions reversed). */
    public void showBack() {
        showForm(true);
    }

    private void showForm(boolean back) {
        Form previous = Device.getInstance().getCurrent();
        // A dialog over a form does not hide it, and the form coming back from one is not shown anew.
        boolean overDialog = previous instanceof Dialog;
        // A dialog does not hide the form under it, so that form's onHide is not called.
        if (previous != null && previous != this && !(this instanceof Dialog)) {
            previous.onHide();
        }
        // Always the screen size here; a placed Dialog keeps its box through its own overrides.
        setWidth(Device.getInstance().getWidth());
        setHeight(Device.getInstance().getHeight());
        refreshChildren();
        setLayoutValid(true);
        layoutIfDirty();
        // Focus goes to the first focusable only when nothing has focus; otherwise it is kept
        // across shows.
        if (focusOwner == null) {
            Vector f = focusables();
            if (f.size() > 0) {
                setFocusOwner((Component) f.elementAt(0));
            }
        }
        Device.getInstance().setCurrent(this, back);
        // Coming back from a dialog skips onShow and refreshContents.
        if (!overDialog) {
            onShow();
            refreshContents();
        }
    }

    public final boolean isShowing() {
        return Device.getInstance().getCurrent() == this;
    }

    /** Called after the form became the current one. */
    public void onShow() {
    }

    /** Called before another form replaces this one. */
    public void onHide() {
    }

    /** Called after show, to refresh what the form displays. */
    protected void refreshContents() {
    }

    /** The layout changed: lay out again before the next paint. */
    public void refresh() {
        // Only the first call after a paint asks for a repaint; later calls share the same layout
        // pass.
        if (!layoutPending) {
            layoutPending = true;
            repaint();
        }
    }

    public void repaint() {
        if (isShowing()) {
            Device.getInstance().repaint();
        }
    }

    /** Asks for the area (screen coordinates) to be painted again. */
    public void repaintArea(int x, int y, int w, int h) {
        if (isShowing() && w > 0 && h > 0) {
            // The whole screen is repainted; the area only has to be non-empty.
            Device.getInstance().repaint();
        }
    }

    public void relayout(boolean now) {
        getContentPanel().setLayoutValid(true);
        if (now) {
            layoutIfDirty();
        }
        repaint();
    }

    public void setSize(int w, int h) {
        setWidth(w);
        setHeight(h);
        setLayoutValid(true);
    }

    public void paint(Graphics g) {
        // The pending flag is consumed here, so refresh can request a repaint again.
        if (layoutPending) {
            setLayoutValid(true);
            layoutPending = false;
        }
        layoutIfDirty();
        paintBackground(g);
        super.paint(g);
        if (overlay != null) {
            // The overlay is drawn last, over the children, across the form's own bounds.
            overlay.paint(g, new Region(0, 0, getWidth(), getHeight()));
        }
    }
}
