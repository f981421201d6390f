package components;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import ixnevex.Main;

import unnamed.BorderLayout;
import unnamed.Button;
import unnamed.Font;
import unnamed.Command;
import unnamed.Component;
import unnamed.Container;
import unnamed.Device;
import unnamed.Dialog;
import unnamed.FlowLayout;
import unnamed.Form;
import unnamed.GridLayout;
import unnamed.Image;
import unnamed.Label;
import unnamed.Localizer;
import unnamed.MediaPanel;
import unnamed.Part;
import unnamed.Dimension;
import unnamed.Style;
import unnamed.Transition;
import unnamed.Transitions;

/**
 * This class represents a form shown to the user with a simple title
 *
 * @see Form#setEnabledState(boolean)
 */
public class MainScreen extends Form
{

    private Container northPanel = new Container(new BorderLayout());
    private Container centerPanel = new Container();
    private Label mainTitle = new Label();
    private Label subTitle = new Label();
    private boolean movingUp = false;
    private static long lastActivityTime;
    private Container bottomCommands;

    /**
     * The title is ignored. This delegates to the four-argument constructor with all nulls, which
     * shows the logo.
     */
    private MainScreen(String title)
    {
        this(null, null, null, null);
    }

    /**
     * Construct an empty main screen
     */
    public MainScreen()
    {
        // The public no-arg constructor moves the north panel into the command area; setTitleStyle
        // still names it there.
        this(null);
        super.getContentPanel().addCommandComponent(northPanel);
    }

    public MainScreen(String title, String subTitle, Image mainIcon, Image subIcon)
    {
        // Only the subtitle is forwarded; the title and icons are replaced by null, so the logo is
        // always used.
        this(null, subTitle, null, null, false);
    }

    public MainScreen(String title, String subTitle, Image mainIcon, Image subIcon, boolean isStoreScreen)
    {
        // With no title and no icon, the logo image becomes the main icon.
        if (title == null && mainIcon == null)
        {
            mainIcon = ThemedForm.getImage("logo.png");
        }
        super.setExpanded(false);

        super.getContentPanel().setLayout(new BorderLayout());
        super.getContentPanel().addComponent("Center", centerPanel);
        super.getContentPanel().addComponent("North", northPanel);
        // A store screen, or a screen without a title, wraps the main title in a FlowLayout holder
        // centred instead of placing it directly.
        if (title == null || isStoreScreen)
        {
            Container titleHolder = new Container(new FlowLayout(CENTER));
            titleHolder.addComponent(mainTitle);
            northPanel.addComponent("North", titleHolder);
        }
        else
        {
            northPanel.addComponent("North", mainTitle);
        }
        if (isStoreScreen)
        {
            mainTitle.setName("StoreMainTitle");
        }
        else
        {
            mainTitle.setName("MainTitle");
        }
        northPanel.addComponent("South", this.subTitle);
        
        
        northPanel.setName("Title");
        this.subTitle.setName("SubTitle");

        setSubTitle(subTitle);
        setMainTitle(title);

        mainTitle.setIcon(mainIcon);
        this.subTitle.setIcon(subIcon);

        // The subtitle's height is fixed to its minimum height, measured after the maximum height
        // is capped at the screen height.
        this.subTitle.setMaxHeight(Device.getInstance().getHeight());
        this.subTitle.setFixedHeight(this.subTitle.getMinHeight());
        
        if (this.subTitle.getIcon() != null && this.subTitle.isSet())
        {
            Style style = this.subTitle.getStyle();
            Font font = style.getFont();
            style.setFont(Font.of(font.getFace(), font.getStyle(), 8));
        }
        
        // A narrow device (under 250 wide) or a subtitle font size under 17 gets a 60px-high title
        // area.
        if (this.subTitle.getStyle().getFont().getSize() < 17 || Device.getInstance().getWidth() < 250)
        {
            northPanel.setPreferredSize(new Dimension(northPanel.getMinWidth(), 60));
        }
        if (Device.getInstance().isTouch())
        {
                // The grid always holds all three buttons, with hidden ones keeping their cell, so
                // the visible buttons stay in fixed positions.
                bottomCommands = new Container(new GridLayout(1, 3));
                // We need to make sure that the layout has 3 items even if one of them is hidden
                Button myMusic = new Button(new NavigationCommand("m.MyMusic", Main.MUSIC_FORM));
                Button goToStore = new Button(new NavigationCommand("m.GoToMusicStore", Main.STORE_FORM));
                Button nowPlaying = new Button(((Main)Main.getInstance()).CURRENT_PLAYING_CMD);
                if (Main.isInStore())
                {
                     goToStore.setVisible(false);
                }
                else
                {
                    // The player form hides Now Playing. Any other state hides My Music
                    // instead, so exactly one of the two is hidden outside the store.
                    if (((Main) Main.getInstance()).getFormId() == Main.PLAY_FORM)
                    {
                        nowPlaying.setVisible(false);
                    }
                    else
                    {
                        myMusic.setVisible(false);
                    }
                }
                bottomCommands.addComponent(myMusic);
                bottomCommands.addComponent(goToStore);
                bottomCommands.addComponent(nowPlaying);
                super.getContentPanel().addComponent("South", bottomCommands);
        }
    }

    public final void onItemAddedAt(Command cmd, int index)
    {
        super.onItemAddedAt(cmd, index);
        updateCommandStates();
    }
    
    public final void onItemAdded(Command cmd)
    {
        super.onItemAdded(cmd);
        updateCommandStates();
    }

    /**
     * Button images are synchronised only when there are at least two items. A lone button keeps
     * whatever load state it already has.
     */
    private void updateCommandStates()
    {
        int size = getItemCount();
        if (size > 1)
        {
            for (int i = 0; i < size; i++)
            {
                Button b = getButton(i);
                    if (b.isSet())
                    {
                        if (!b.isLoaded())
                        {
                            b.loadImage(ThemedForm.getInstance().getFocusImage(), true);
                        }
                    }
                    else if (b.isLoaded())
                    {
                        b.unload();
                    }
            }
        }
    }

    protected void initComponent()
    {
        super.initComponent();
        if (mainTitle.getIcon() != null && mainTitle.isSet())
        {
            mainTitle.loadImage(Localizer.getInstance().getLookAndFeel().getFocusImage(), true);
        }
        if (subTitle.getIcon() != null && subTitle.isSet())
        {
            subTitle.loadImage(Localizer.getInstance().getLookAndFeel().getFocusImage(), true);
        }
        // Buttons that are set but not loaded are marked load-on-demand before their image is
        // loaded.
        for (int i = 0; i < getItemCount(); i++)
        {
            Button b = getButton(i);
            if (!b.isSet())
            {
                continue;
            }
            if (!b.isLoaded())
            {
                b.setLoadOnDemand(true);
                b.loadImage(Localizer.getInstance().getLookAndFeel().getFocusImage(), true);
            }
        }
    }

    public final void setTitleStyle(String s)
    {
        northPanel.setName(s);
    }

    /**
     * Sets the main title of the form
     *
     * @param s the title of the form
     */
    public final void setMainTitle(String s)
    {
        mainTitle.setText(s);
        // Text is stored straight away, but image loading waits until the form is showing and the
        // label has text.
        if (!isShowing() || !mainTitle.hasText())
        {
            return;
        }
        if (mainTitle.isSet())
        {
            mainTitle.loadImage(Localizer.getInstance().getLookAndFeel().getFocusImage(), true);
        }
        else if (mainTitle.isLoaded())
        {
            mainTitle.unload();
        }
    }

    /**
     * Sets the subtitle of the form
     *
     * @param s the subtitle of the form
     */
    public final void setSubTitle(String s)
    {
        subTitle.setText(s);
        if (!isShowing() || !subTitle.hasText())
        {
            return;
        }
        if (subTitle.isSet())
        {
            subTitle.loadImage(Localizer.getInstance().getLookAndFeel().getFocusImage(), true);
        }
        else if (subTitle.isLoaded())
        {
            subTitle.unload();
        }
    }

    /**
     * {@inheritDoc}
     */
    public final void clearContainer()
    {
        centerPanel.clearContainer();
    }

    /**
     * {@inheritDoc}
     */
    public final void addPart(Part part)
    {
        centerPanel.addPart(part);
    }

    /**
     * {@inheritDoc}
     */
    public final void addComponent(Object constraint, Component c)
    {
        centerPanel.addComponent(constraint, c);
        relayout(true);
    }

    /**
     * {@inheritDoc}
     */
    public final void addComponent(Component c)
    {
        centerPanel.addComponent(c);
        relayout(true);
    }

    /**
     * Returns true if the central container is scrollable.
     *
     * @return true if the central container is scrollable
     */
    public final boolean isScrollable()
    {
        return centerPanel.isScrollable();
    }

    /**
     * Retrieves the pixel offset of the visible scroll window into the container
     *
     * @return the offset into the scrollable section of the container
     */
    public final int getScrollOffset()
    {
        return centerPanel.getScrollOffset();
    }

    public final Container getContentPanel()
    {
        return centerPanel;
    }

    /**
     * {@inheritDoc}
     */
    public final void setExpanded(boolean exp)
    {
        centerPanel.setExpanded(exp);
    }

    /**
     * Sets the enabled state of this component to the given value
     *
     * @see Container#setEnabledState(boolean)
     * @param enabled true to enable this component, false to disable this
     * component
     */
    public final void setEnabledState(boolean enabled)
    {
        // The null check is needed because the super constructor may call this before centerPanel
        // is initialised.
        if (centerPanel != null)
        {
            centerPanel.setEnabledState(enabled);
        }
    }

    /**
     * {@inheritDoc}
     */
    public final void addCommandComponent(Component c)
    {
        centerPanel.addCommandComponent(c);
        relayout(true);
    }

    protected final MediaPanel createCommandList(Vector commands)
    {
        CommandList cl = new CommandList(this, commands);
        cl.setName("CommandList");
        Component mp = (Component) cl.getRenderer();
        mp.setName("Command");
        Component cf = cl.getRenderer().getFocusComponent(cl);
        cf.setName("CommandFocus");
        cl.setSelectionMode(1);
        return cl;
    }

    /**
     * The list is walked in reverse, which reverses the command order. The back command is moved
     * to the end, and Main.EXIT_COMMAND always ends up last, appearing exactly once even if it was
     * already in the list.
     */
    protected final Component createMenu(Vector commands)
    {
        Vector orderedCommands = new Vector();
        Command back = null;
        for (int i = commands.size() - 1; i >= 0; i--)
        {
            Command cmd = (Command) commands.elementAt(i);
            if (cmd.getId() == Application.BACK_COMMAND_ID)
            {
                back = cmd;
            } 
            else
            {
                orderedCommands.addElement(cmd);
            }
        }
        orderedCommands.removeElement(Main.EXIT_COMMAND);
        if (back != null)
        {
            orderedCommands.addElement(back);
        }
        
        // Add this last
        orderedCommands.addElement(Main.EXIT_COMMAND);
        
        return super.createMenu(orderedCommands);
    }

    protected final Command showMenuDialog(Dialog dlg)
    {
        if (!ThemedForm.getInstance().isMenuDisabled())
        {
            Container contentPanel = dlg.getContentPanel();
            // The horizontal gap left beside the dialog, never negative. For right-to-left layouts
            // it is passed in the other position.
            int clearX = Math.max(0, getWidth() - contentPanel.getMinWidth() - ThemedForm.getInstance().getScrollBarWidth());
            int clearY = 0;
            if (isRightToLeft())
            {
                clearY = clearX;
                clearX = 0;
            }
            int height;
            if (getItemCount() > 1)
            {
                // With more than one item, the first button's panel height is also kept clear.
                height = getHeight() - getButton(0).getPanel().getMinHeight() - contentPanel.getMinHeight();
            }
            else
            {
                height = getHeight() - contentPanel.getMinHeight();
            }
            Command layoutMenuItem = dlg.show(Math.max(0, height), 0, clearX, clearY, true);
            Transition showTransition = dlg.getShowTransition();
            Transition hideTransition = dlg.getHideTransition();
            String selectedStr = Localizer.getInstance().getString("select", "Select");
            // While the result is the select entry and the first item is hidden,
            // build the soft button again with transitions switched off
            Component first = contentPanel.getComponent(0);
            if (first instanceof MediaPanel)
            {
                Object firstData = ((MediaPanel) first).getSelectedItem();
                if (firstData != null && firstData instanceof HideableCommand)
                {
                    HideableCommand command = (HideableCommand) firstData;
                    // The soft button is rebuilt without transitions while the result is still the
                    // select entry and the first item is hidden. This loops forever if neither
                    // condition changes.
                    while (layoutMenuItem != null && layoutMenuItem.getText().equals(selectedStr) && (command != null && command.isHidden()))
                    {
                        dlg.setShowTransition(Transitions.none());
                        dlg.setHideTransition(Transitions.none());
                        layoutMenuItem = dlg.show(Math.max(0, height), 0, clearX, clearY, true);
                        command = (HideableCommand) ((MediaPanel) first).getSelectedItem();
                    }
                }
            }
            // The caller's transitions are restored whether or not the loop ran.
            dlg.setHideTransition(hideTransition);
            dlg.setShowTransition(showTransition);
            return layoutMenuItem;
        }
        // When the menu is disabled, the soft button takes a quarter of the form's height.
        return dlg.show(getHeight() / 4, 0, 0, 0, true);
    }

    protected final Button createTouchCommand(Command c)
    {
        Button b = new TouchCommandButton(this, c);
        b.setTouchEnabled(true);
        b.setTextPosition(BOTTOM);
        b.setAlignment(CENTER);
        b.setName("TouchCommand");
        b.setHighlightEnabled(false);
        if (c instanceof HideableCommand)
        {
            b.setVisible(!((HideableCommand) c).isHidden());
        }
        b.setLoadOnDemand(true);
        Font softKeyFont = Font.of(64, 0, 8);
        b.getUnselectedStyle().setFont(softKeyFont);
        b.getSelectedStyle().setFont(softKeyFont);
        return b;
    }

    public final Label getMainTitle()
    {
        return mainTitle;
    }

    public final Label getSubTitle()
    {
        return subTitle;
    }
    
    /**
     * A timeout of zero or less always counts as expired. Otherwise the result is expired when
     * more than timeout milliseconds have passed since the last user activity.
     */
    public static boolean isBackgroundDownloadExpired()
    {
        int timeout = Main.getTimeoutForBackgroundDownload();
        if (timeout > 0)
        {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - lastActivityTime) > timeout)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    /**
     * Every event refreshes the activity time. The game action DOWN clears the upward flag and UP
     * sets it.
     */
    public void handleEventCode(int event)
    {
        lastActivityTime = System.currentTimeMillis();
        if (Device.getInstance().getGameAction(event) == Canvas.DOWN)
        {
            movingUp = false;
        }
        if (Device.getInstance().getGameAction(event) == Canvas.UP)
        {
            movingUp = true;
        }
        super.handleEventCode(event);
    }

    public final boolean isMovingUp()
    {
        return movingUp;
    }
    
    public void onUserInput(int eventCode)
    {
        lastActivityTime = System.currentTimeMillis();
        super.onUserInput(eventCode);
    }

    public final void onPointerDragged(int[] x, int[] y)
    {
        lastActivityTime = System.currentTimeMillis();
        super.onPointerDragged(x, y);
    }

    public final void onPointerPressed(int[] x, int[] y)
    {
        lastActivityTime = System.currentTimeMillis();
        super.onPointerPressed(x, y);
    }
}
