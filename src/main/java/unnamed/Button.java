package unnamed;

import java.util.Vector;

/**
 * A focusable label that is clicked with FIRE or a tap: it sends an ActionEvent to its action
 * listeners and, when it was made for a command, runs that command on its form.
 */
public class Button extends Label {
    private Container panel;
    private Command command;
    /**
     * Each listener is kept once; null is ignored.
     */
    private final Vector actionListeners = new Vector();
    private Image rolloverIcon;
    private boolean pressedDown;
    private boolean touchEnabled = true;
    private boolean highlightEnabled = true;
    private boolean loadOnDemand;

    public Button() {
        this("");
    }

    public Button(String text) {
        super(text);
        setName("Button");
        setFocusable(true);
        setAlignment(CENTER);
    }

    public Button(Image icon) {
        this("");
        setIcon(icon);
    }

    public Button(Command cmd) {
        this(cmd.getText());
        command = cmd;
        if (cmd.getIcon() != null) {
            setIcon(cmd.getIcon());
        }
    }

    public final Command getCommand() {
        return command;
    }

    public final void addActionListener(Callback l) {
        if (l != null && !actionListeners.contains(l)) {
            actionListeners.addElement(l);
        }
    }

    public final void removeActionListener(Callback l) {
        actionListeners.removeElement(l);
    }

    /** The icon shown while the button has focus or is pressed. */
    public final void setRolloverIcon(Image img) {
        rolloverIcon = img;
        repaint();
    }

    /** The container the button sits in; a form's command button belongs to its soft button bar. */
    public final Container getPanel() {
        // The parent wins; the panel given to setPanel is used only while the button has no
        // parent.
        return getParent() != null ? getParent() : panel;
    }

    final void setPanel(Container panel) {
        this.panel = panel;
    }

    /** Whether a tap clicks the button. */
    public final void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Whether the focused look (selected style) is used while focused. */
    public final void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
        repaint();
    }

    /** A button that loads its decoration only once it is shown (MainScreen.initComponent). */
    public final void setLoadOnDemand(boolean onDemand) {
        loadOnDemand = onDemand;
    }

    public Style getStyle() {
        if (!highlightEnabled) {
            return getUnselectedStyle();
        }
        // A pressed button shows the selected style even without focus; with highlighting off it
        // always shows the normal style.
        return pressedDown ? getSelectedStyle() : super.getStyle();
    }

    /** Sends the click to the listeners and runs the command. */
    public void fireClicked() {
        if (!isEnabled()) {
            return;
        }
        ActionEvent evt = new ActionEvent(this);
        // Listeners are copied first so one may add or remove listeners while it is called.
        Object[] list = new Object[actionListeners.size()];
        actionListeners.copyInto(list);
        for (int i = 0; i < list.length; i++) {
            ((Callback) list[i]).actionPerformed(evt);
        }
        // The command runs after the listeners: through the form's actionCommand when on a form,
        // otherwise directly with the button as source.
        if (command != null) {
            Form f = getForm();
            if (f != null) {
                f.actionCommand(command);
            } else {
                command.actionPerformed(new ActionEvent(command, this));
            }
        }
    }

    /** FIRE clicks on its press: a form may swallow key releases (the player screen does). */
    public void onKey(int keyCode) {
        // 8 is the game action treated as FIRE here and in handlesGameAction.
        if (Device.getInstance().getGameAction(keyCode) == 8) {
            fireClicked();
        }
    }

    /** A FIRE press is the button's; others move the focus. */
    boolean handlesGameAction(int gameAction) {
        return gameAction == 8;
    }

    public void pressAt(int px, int py) {
        super.pressAt(px, py);
        if (touchEnabled) {
            // With touch off a tap neither shows the pressed look nor clicks.
            pressedDown = true;
            repaint();
        }
    }

    public void onRelease(int px, int py) {
        super.onRelease(px, py);
        if (pressedDown) {
            pressedDown = false;
            repaint();
            // The release must be inside the button; sliding off before releasing cancels the
            // click.
            if (touchEnabled && contains(px, py)) {
                fireClicked();
            }
        }
    }

    public void paint(Graphics g) {
        Image img = getIcon();
        // The rollover icon replaces the icon while focused or pressed down.
        if (rolloverIcon != null && (hasFocus() || pressedDown)) {
            img = rolloverIcon;
        }
        paintLabel(g, img);
    }
}
