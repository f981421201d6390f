package components;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import ixnevex.Main;

import unnamed.Bootstrap;
import unnamed.Device;
import unnamed.Dialog;
import unnamed.Form;
import unnamed.ListOps;
import unnamed.Image;
import unnamed.ListModel;
import unnamed.Localizer;
import unnamed.MediaPanel;
import unnamed.MediaQuery;
import unnamed.ResourceFile;
import unnamed.Server;
import unnamed.Storage;
import unnamed.TextArea;
import unnamed.TextField;
import unnamed.ActionEvent;
import unnamed.Callback;
import unnamed.Command;
import unnamed.BoxLayout;
import unnamed.BorderLayout;
import unnamed.Component;
import unnamed.Button;

public abstract class Application extends MIDlet implements Callback {
    public static final boolean IS_SAMSUNG;
    private static final String[] digitKeys;
    private boolean startPending = true;
    static Application instance;
    private int resourceSource;
    private int currentFormId;
    /**
     * Each entry is Object[]{Integer formId, state}, and the last element is the top of the stack.
     */
    private Vector navigationStack = new Vector(); // <{screenID, State}>

    public static final int BACK_COMMAND_ID = 10000;
    public static final NavigationCommand BACK_COMMAND;
    public static final int EXIT_COMMAND_ID = 10001;
    public static final NavigationCommand EXIT_COMMAND;
    public static final int MINIMIZE_COMMAND_ID = 10005;
    public static final int UNWIND_STACK_COMMAND_ID = 10006;
    public static final NavigationCommand MINIMIZE_COMMAND;
    public static final int FORM_TYPE_HOME = -1;
    public static final int FORM_TYPE_ABOUT = -2;
    public static final NavigationCommand ABOUT_COMMAND;
    public static final int NAVIGATION_COMMAND_ID = 10010;
    public static final int HELP_COMMAND_ID = 10011;
    public static final NavigationCommand HELP_COMMAND;
    public static final int NAVIGATION_WITH_DELAY_COMMAND_ID = 10014;
    public static final boolean RESOURCE_EDITOR = false;

    static {
        boolean samsung = false;
        try {
            // Samsung devices are detected by whether this class exists. Throwable is caught
            // because a missing class can show up as an Error as well as an exception.
            Class.forName("com.samsung.util.Vibration");
            samsung = true;
        } catch (Throwable t) {
            // IS_SAMSUNG is false
        }
        IS_SAMSUNG = samsung;

        digitKeys = new String[]{
            " +0", ".,?!'\"1-()@/:_",
            "דהו2","אבג3",
            "מםנן4","יכךל5",
            "זחט6","רשת7",
            "צץק8","סעפף9",
        };

        BACK_COMMAND = new NavigationCommand();
        EXIT_COMMAND = new NavigationCommand(EXIT_COMMAND_ID, "m.Exit");
        MINIMIZE_COMMAND = new NavigationCommand(MINIMIZE_COMMAND_ID, "m.Minimize");
        ABOUT_COMMAND = new NavigationCommand("m.About", FORM_TYPE_ABOUT);
        HELP_COMMAND = new NavigationCommand(HELP_COMMAND_ID, "m.Help");
    }

    public Application() {
        // The static helpers use this single instance, so they only work after construction.
        instance = this;
    }

    /**
     * Gets the version of the application. This value is determined by the MIDlet-Version property
     * of the JAD application.
     * @return the version of the application. The string returned will never be null.
     */
    public String getApplicationVersion() {
        String version = getProperty("MIDlet-Version");
        if (version == null) {
            // This fallback makes the result never null when MIDlet-Version is absent.
            return "2.0";
        }
        return version;
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional){
    }

    /**
     * Gets an application property from the JAD file or JAR manifest.
     *
     * @param propName the name of the property to retrieve.
     * @return the application property, or <tt>null</tt> if not found.
     */
    public static String getProperty(final String propName) {
        // Returns null until an Application has been constructed.
        return (instance == null) ? null : instance.getAppProperty(propName);
    }

    public static void execute(String url) {
        try {
            instance.platformRequest(url);
        }
        catch (Exception ex) {
            handleException(ex, null);
        }
    }

    /** Called when the application is started. On the first call this
        sets up the display and its touch mode. */
    public void startApp() {
        if (startPending) {
            // startApp runs again after each pause, so the flag keeps the setup below to the first
            // call.
            startPending = false;

            // perform one-time application-level initialization
            try {
                Bootstrap.register(PhoneCanvas.class);
                Device.init(this);
                Device.getInstance().setSoftButtonsEnabled(true);
                Device.getInstance().addErrorHandler(new ErrorDialogListener(this));
                String touch = getProperty("touch");
                // A missing "touch" property, "true" or "1" leaves the device default. "force"
                // turns touch on, "pure" turns on touch and pure touch, and any other value turns
                // touch off.
                if (touch != null && !touch.equalsIgnoreCase("true") && !touch.equals("1")) {
                    if (touch.equalsIgnoreCase("force")) {
                        Device.getInstance().setTouchScreen(true);
                    } else if (touch.equalsIgnoreCase("pure")) {
                        Device.getInstance().setTouchScreen(true);
                        Device.getInstance().setPureTouch(true);
                    } else {
                        Device.getInstance().setTouchScreen(false);
                    }
                }
                Device.getInstance().callSerially(new StartupTask(this));
            } catch (Exception ex) {
                handleException(ex, null);
            }
        }
    }

    /** Handles generally expected exceptions by displaying the user
        friendly error messages. This implementation maps exceptions
        to the error messages as follows:

        IOException:              "IO Error <message>"
        SecurityException:        "Permission ..."

        @param t The exception in question
        @param displayable A description of the failed operation; not shown.
    */
    public static void handleException(Throwable t, String displayable) {
        t.printStackTrace();
        // Only SecurityException and IOException show a dialog; every other Throwable is only
        // printed.
        if (t instanceof SecurityException) {
            Dialog.show("Permission", "Application is not allowed to access files or network on the device.\n" +
                    "Please exit " + instance.getAppName() + " and enable read/write permissions.", "m.OK", "");
        }
        if (t instanceof IOException) {
            Dialog.show("IO Error", "Application IO Error " + t.getMessage(), "m.OK", "");
            t.printStackTrace();
        }
    }

    protected abstract String getAppName();

    protected abstract Class getSettingsClass();

    public static void exit() {
        instance.notifyDestroyed();
    }

    protected void exitApplication() {
        instance.notifyDestroyed();
    }

    public static Application getInstance() {
        return instance;
    }

    /** Prepares the application for execution: loads the locale and
        the input modes, then navigates to the home form.
    */
    protected final void initialize() {
        ThemedForm.getInstance().loadImages();
        try {
            ResourceFile rf = getLocaleFile();
            String lang = getProperty("lang");
            String qwerty = getProperty("qwerty");
            if (qwerty != null) {
                if (qwerty.equalsIgnoreCase("true")) {
                    TextField.setQwertyAutoDetect(true);
                } else {
                    TextField.setQwertyDevice(false);
                }
            }

            // define hebrew modes
            TextArea.setQwertyLayout("קראטוןםפשדגכעיחלךזסבהנמצתץWXQTPMZBOG");
            Hashtable digits = new Hashtable();
            for (int i = 0; i < digitKeys.length; i++) {
                // Keys are the character codes of '0' to '9' (48 to 57), so for example i = 3
                // gives key 51 mapped to digitKeys[3].
                digits.put(new Integer('0' + i), digitKeys[i]);
            }
            TextField.addInputMode("אבג", digits, false);
            // For "iw" and "ar" the form is laid out right-to-left and the Hebrew mode comes first
            // in the input order.
            if ("iw".equals(lang) || "ar".equals(lang)) {
                ThemedForm.getInstance().setRightToLeft(true);
                TextField.setDefaultInputModeOrder(new String[]{"אבג", "Abc", "123"});
            } else {
                TextField.setDefaultInputModeOrder(new String[]{"Abc", "אבג", "123"});
            }

            // Without a "lang" property, the language stored in the settings is used.
            Hashtable bundle = (lang != null) ? rf.getLocalization("l", lang) : rf.getLocalization("l", AppSettings.getInstance().getLanguage());
            Localizer.getInstance().setResourceBundle(bundle);
        } catch (IOException ioex) {
            handleException(ioex, "Error loading locale");
        }
        // If memory storage is not available, abort.
        if (Server.storagePath == null) {
            ((Main) this).showMessageDialog("m.SDCardNotFound", "dialog_icon_2.png");
            exit();
            return;
        }

        navigateTo(FORM_TYPE_HOME);
    }

    public final void actionPerformed(ActionEvent evt) {
        Command cmd = evt.getCommand();
        switch (cmd.getId()) {
            // 10008 commits the settings changes and 10009 reverts them; both then go back. Ids not
            // listed here are ignored.
            case 10008:
                AppSettings.getInstance().save();
                back();
                break;
            case 10009:
                AppSettings.getInstance().revert();
                back();
                break;
            case HELP_COMMAND_ID:
                try {
                    platformRequest("http://www.helpdesk.example/help/");
                } catch (Exception ex) {
                    handleException(ex, "Error opening help");
                }
                break;
        }
    }

    /** Refreshes the currently displayed form. */
    final void repaintForm() {
        Device.getInstance().getCurrent().refresh();
    }

    /** Navigates to the specified form, pushing the current form and its
        state onto the navigation stack. The method is not final to allow
        subclasses to perform synchronization as necessary.
        @param formId The ID of the form to be navigated to.
    */
    public void navigateTo(int formId) {
        Form current = Device.getInstance().getCurrent();

        Object state = null;
        // an ID of 0 means no form has been shown yet
        if (current != null && currentFormId != 0) {
            switch (currentFormId) {
                case FORM_TYPE_HOME:
                    // The home form's state is its selected list item, not a saveState() result.
                    state = getSelectedItem(current);
                    break;
                case FORM_TYPE_ABOUT:
                    // about form has no state
                    break;
                default:
                    state = saveState(current, currentFormId);
                    break;
            }
        }
        // The entry is pushed before the new form is built, so while it is built getCurrentState()
        // and getCurrentFormId() return the form being left. If building fails, the entry is
        // popped again and currentFormId stays unchanged.
        navigationStack.addElement(new Object[]{new Integer(currentFormId), state});
        if ((current = buildForm(formId, null)) == null) {
            navigationStack.removeElementAt(navigationStack.size() - 1);
        } else {
            currentFormId = formId;
            current.show();
        }
    }

    /**
     * This builds through createFormById directly, so the title alignment, command listener and
     * back-command setup in buildForm are not applied. The navigation stack is not changed.
     */
    public static void recreateCurrentForm() {
        Application app = instance;
        Form form = app.createFormById(app.currentFormId, 
            app.saveState(Device.getInstance().getCurrent(), app.currentFormId));
        form.show();
    }

    /**
     * Builds a Form based on the specified form ID and state.
     *
     * @param formId an ID indicating the form to build.
     * @param state the state to pass to the form.
     * @return the new form built, or <tt>null</tt> if there was a problem building the form.
     */
    private Form buildForm(int formId, Object state) {
        Form current;
        switch (formId) {
            case FORM_TYPE_HOME:
                current = createHomeForm(state);
                break;
            case FORM_TYPE_ABOUT:
                final MainScreen mainScreen = createScreen(null, "m.About", null, null, false);
                TextArea text = new TextArea(4, 4);
                text.setName("Label");
                text.setEditable(false);
                final String appName = getAppName();
                text.setText(Localizer.getInstance().getString(appName, appName) + " " + getApplicationVersion() + " " + Localizer.getInstance().getString("m.AboutText", "by Example Studio. For further details please visit http://www.studio.example on your PC"));
                mainScreen.setLayout(new BorderLayout());
                mainScreen.addComponent("Center", text);
                current = mainScreen;
                break;
            default:
                // Let subclasses handle their own application-specific forms.
                current = createFormById(formId, state);
                break;
        }

        // common initialization
        if (current != null) {
            current.getTitleArea().setAlignment(Component.LEFT);
            current.addCommandListener(this);
            // Without an explicit back command, a form that contains
            // BACK_COMMAND uses it as its back command.
            if (current.getBackCommand() == null) {
                for (int k = 0; k < current.getCommandCount(); k++) {
                    final Command cmd = current.getCommand(k);
                    if (cmd == BACK_COMMAND) {
                        current.setBackCommand(BACK_COMMAND);
                        break;
                    }
                }
            }
        }
        return current;
    }

    public int daysSinceInstall() {
        long ti = AppSettings.getInstance().getInstallTime();
        if (ti == 0) {
            return 0;
        }
        // Milliseconds are converted to whole days and truncated, so 36 hours after install gives
        // 1. An install time of 0 is read as unknown and gives 0.
        return (int) ((System.currentTimeMillis() - ti) / 1000 / 60 / 60 / 24);
    }

    public ResourceFile getResourcesFile() throws IOException {
        return loadResource("/pelephone.res", "res");
    }

    /**
     * Loads a resource file from the JAR if it is there, otherwise from storage.
     * The source found on the first call is used from then on.
     */
    private ResourceFile loadResource(String defaultFile, String fileName) {
        try {
            // resourceSource is 0 until the first probe, then 1 for the JAR or 2 for storage.
            // getLocaleFile and getResourcesFile share this field, so whichever file is loaded
            // first picks the source for both.
            if (resourceSource == 0) {
                InputStream rs = Device.getInstance().getResourceAsStream(this.getClass(), defaultFile);
                if (rs != null) { // opened plain resource
                    ResourceFile resourceFile = ResourceFile.open(rs);
                    rs.close();
                    resourceSource = 1;
                    return resourceFile;
                }
                resourceSource = 2;
            }
            if (resourceSource == 1) {
                InputStream rs = Device.getInstance().getResourceAsStream(this.getClass(), defaultFile);
                ResourceFile resourceFile = ResourceFile.open(rs);
                rs.close();
                return resourceFile;
            }

            InputStream rs = Storage.getInstance().openInputStream(fileName);
            ResourceFile resourceFile = ResourceFile.open(rs);
            rs.close();
            return resourceFile;
        } catch (Throwable e) {
            // passes checked exceptions on to the caller undeclared
            throw sneakyThrow(e);
        }
    }

    public ResourceFile getLocaleFile() {
        return loadResource("/locale.res", "locale");
    }

    protected abstract Form createHomeForm(Object state);

    protected final Object getCurrentItem() {
        return getItemAt(1);
    }

    protected final int getFormKind() {
        return getListKindAt(1);
    }

    protected final Object getItemAt(int depth) {
        try {
            // depth 1 is the top of the stack, which is the last element. A depth outside the
            // stack gives null instead of an exception.
            return ((Object[]) navigationStack.elementAt(navigationStack.size() - depth))[1];
        } catch (Exception ex) {
            return null;
        }
    }

    protected final int getListKindAt(int depth) {
        try {
            // An out-of-range depth returns -1, which is the same value as FORM_TYPE_HOME.
            return ((Integer) ((Object[]) navigationStack.elementAt(navigationStack.size() - depth))[0]).intValue();
        } catch (Exception ex) {
            return -1; // default HOME screen
        }
    }

    public void back() {
        if (navigationStack.size() > 0) {
            Object[] form = (Object[]) navigationStack.elementAt(navigationStack.size() - 1);
            navigationStack.removeElementAt(navigationStack.size() - 1);
            // currentFormId is set from the popped entry before the form is rebuilt, and the saved
            // state is passed back in.
            currentFormId = ((Integer) form[0]).intValue();

            Form current;
            current = buildForm(currentFormId, form[1]);
            current.showBack();
        }
    }

    /**
     * Entries are popped until one with the given id is found, and that form is rebuilt from its
     * saved state. If no entry matches, the stack ends up empty, nothing is shown, and
     * currentFormId holds the id of the last entry popped.
     */
    final void backTo(int id) {
        while (navigationStack.size() > 0) {
            Object[] form = (Object[]) navigationStack.elementAt(navigationStack.size() - 1);
            navigationStack.removeElementAt(navigationStack.size() - 1);
            currentFormId = ((Integer) form[0]).intValue();
            if (currentFormId == id) {
                Form current;
                current = buildForm(currentFormId, form[1]);
                current.showBack();
                return;
            }
        }
    }

    /**
     * Save the state of the specified Form. The Form should be one of those
     * that is uniquely identified by the formId.
     *
     * @param form the Form whose state should be saved.
     * @param formId an ID indicating the form to save
     * @return an object representing the current state of the form.
     */
    protected abstract Object saveState(Form form, int formId);

    /**
     * Build a Form corresponding to the specified Form ID.
     *
     * @param formId an ID indicating the form to build.
     * @param state Optional state that can be passed in to the newly built form.
     * The exact state that makes sense will depend on the specific from being
     * built.
     * @return the new form built.
     */
    protected abstract Form createFormById(int formId, Object state);

    protected MediaPanel createItemList(Object selectedItem, Object items) {
        MediaPanel scr;
        if (Device.getInstance().isTouch()) {
            if (items instanceof Vector) {
                // copy the vector
                Vector v = (Vector) items;
                // The list is given a copy, so later changes to the caller's Vector do not show up
                // in it.
                Vector v2 = new Vector(v.size());
                for (int i = 0; i < v.size(); i++) {
                    v2.addElement(v.elementAt(i));
                }
                scr = new ScrubSlider(new MediaQuery(v2));
            } else if (items instanceof ListModel) {
                scr = new ScrubSlider((ListModel) items);
            } else {
                // Anything that is neither a Vector nor a ListModel must be an Object[], otherwise
                // the cast fails.
                scr = new ScrubSlider(new MediaQuery((Object[]) items));
            }
            scr.setTouchMode(true);
        } else {
            if (items instanceof Vector) {
                // copy the vector
                Vector v = (Vector) items;
                Vector v2 = new Vector(v.size());
                for (int i = 0; i < v.size(); i++) {
                    v2.addElement(v.elementAt(i));
                }
                scr = new SearchableList(v2);
            } else if (items instanceof ListModel) {
                scr = new SearchableList((ListModel) items);
            } else {
                scr = new SearchableList((Object[]) items);
            }
            scr.setTouchMode(false);
        }
        if (selectedItem != null) {
            scr.setSelectedItem(selectedItem);
        }
        scr.setSelectionMode(1);
        scr.setSmoothScroll(true);
        return scr;
    }

    protected final MainScreen createMenuScreen(String cancelString,
            String screenTitle, Image cancelImage, Image okImage,
            Command[] items, Object selectedItem, boolean isStoreScreen) {
        final MainScreen screen = createFormWithCommands(
                cancelString,
                screenTitle,
                cancelImage,
                okImage,
                isStoreScreen);

        // add list as a middle element
        MediaPanel list = createItemList(selectedItem, items);
        list.setFocusable(true);
        screen.setLayout(new BorderLayout());
        screen.addComponent("Center", list);
        return screen;
    }

    protected final Object getSelectedItem(Form form) {
        MediaPanel list = ListOps.findList(form.getContentPanel());
        return (list != null) ? list.getSelectedItem() : null;
    }

    protected static MediaPanel getFormList(Form form) {
        return ListOps.findList(form.getContentPanel());
    }

    protected final MainScreen createScreen(String cancelString, String titleString, String defaultLeftImage, String defaultRightImage, boolean isStoreScreen) {
        return createFormWithCommands(cancelString, titleString, ThemedForm.getImage(defaultLeftImage), ThemedForm.getImage(defaultRightImage), isStoreScreen);
    }

    protected final MainScreen createFormWithCommands(String cancelString, String titleString, Image defaultLeftImage, Image defaultRightImage, boolean isStoreScreen) {
        // Every form made here gets BACK_COMMAND both as a command and as its back command.
        NavigationCommand leftCommand = BACK_COMMAND;

        final MainScreen screen = new MainScreen(cancelString, titleString, defaultLeftImage, defaultRightImage, isStoreScreen);
        screen.setScrollable(false);

        // Set custom left soft command
        if (leftCommand != null) {
            screen.addCommand(leftCommand);
            screen.setBackCommand(leftCommand);
        }

        return screen;
    }

    public Form createNavigationForm(String cancelString, String screenTitle, String leftIcon, String rightIcon, Command[] commands, boolean isStoreScreen) {
        return createNavigationForm(cancelString, screenTitle, ThemedForm.getImage(leftIcon), ThemedForm.getImage(rightIcon), commands, isStoreScreen);
    }

    protected final int getFormId() {
        return this.currentFormId;
    }

    public Form createNavigationForm(String cancelString, String screenTitle, Image leftImage, Image rightImage, Command[] commands, boolean isStoreScreen) {
        final Form form = createFormWithCommands(cancelString, screenTitle, leftImage, rightImage, isStoreScreen);
        form.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        for (int i = 0; i < commands.length; i++) {
            form.addComponent(new Button(commands[i]));
        }
        return form;
    }

    static String[][] getKeyboardLayout() {
        return keyboardLayout;
    }
    private static final String[][] keyboardLayout = new String[][]{
        {"ק", "ר", "א", "ט", "ו", "ן", "ם", "פ", "$Delete$"},
        {"ש", "ד", "ג", "כ", "ע", "י", "ח", "ל", "ך"},
        {"ז", "ס", "ב", "ה", "נ", "מ", "צ", "ת", "ץ"},
        {"$Mode$", "$Space$", "ף", "$OK$"},};

    /**
     * T is inferred as RuntimeException at the call site and the cast is unchecked, so a checked
     * Throwable leaves without a throws clause. The return type lets callers write "throw
     * sneakyThrow(e)" so the compiler treats the path as ending.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
