/*
 * Holds the application's single settings object: a static initializer loads it from the
 * "Settings" store through Storage, or creates it from the application's settings class when the
 * store returns nothing. Transition modes are kept as int indexes and turned into new Transition
 * objects on demand by createTransition, with separate forward and back modes for entering and
 * exiting and one mode for scrolling. save copies the selections of five Snapshot choices and
 * commits two Effects, so those fields must be non-null when it is called. save and revert both
 * end by calling clear, which drops that editing state and then calls the onClear hook.
 */
package components;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import unnamed.Transition;
import unnamed.Effect;
import unnamed.MediaPanel;
import unnamed.Transition3D;
import unnamed.Component;
import unnamed.Persistable;
import unnamed.Snapshot;
import unnamed.Storage;
import unnamed.Transitions;

/**
 * The settings singleton. It is loaded from the "Settings" store, or created from the settings
 * class, and holds transition choices as indexes into allTransitions.
 */
public abstract class AppSettings implements Persistable {
	/**
	 * Nine keys at indexes 0 to 8, the same range of mode numbers that createTransition handles.
	 */
	private static String[] allTransitions = {
        "m.None",
        "m.Slide",
        "m.Fade",
        "m.Drawer",
        "m.SwingIn",
        "m.VerticalCube",
        "m.Rotate",
        "m.FlyIn",
        "m.HorizontalCube"
    };
	/**
	 * The first four keys of allTransitions, which are modes 0 to 3; their createTransition cases
	 * use Transitions rather than Transition3D.
	 */
	private static String[] basicTransitions = {
        "m.None",
        "m.Slide",
        "m.Fade",
        "m.Drawer"
    };
	/**
	 * Defaults as mode indexes: enter is 1, a slide; current is 3; exit and exit back are 0, no
	 * transition.
	 */
	private static final byte DEFAULT_ENTER_MODE = 1
		, DEFAULT_CURRENT_MODE = 3
		, DEFAULT_EXIT_MODE = 0
		, DEFAULT_EXIT_BACK_MODE = 0;
	/**
	 * Set once by the static block below, and null if neither loading nor creation produced an
	 * object.
	 */
	private static final AppSettings instance;
	static {
		AppSettings settings = null;
        // The store is read as instances of the settings class, and only its first element is
        // used.
        Vector v = Storage.getInstance().load("Settings", Application.instance
				.getSettingsClass());
        if (v.size() > 0) {
        	settings = (AppSettings)v.elementAt(0);
		} else {
			try {
				// The settings class must be a concrete AppSettings with a public no-argument
				// constructor. If creation fails, the exception is handled and instance stays
				// null.
				settings = (AppSettings)Application.instance.getSettingsClass().newInstance();
			} catch (Exception ex) {
				Application.handleException(ex, null);
			}
		}
        instance = settings;
	}

	/**
	 * Enter and enter-back both start from DEFAULT_ENTER_MODE, so a new object slides in both
	 * directions.
	 */
	private int enterMode = AppSettings.DEFAULT_ENTER_MODE
            , enterBackMode = AppSettings.DEFAULT_ENTER_MODE
            , currentMode = AppSettings.DEFAULT_CURRENT_MODE
            , exitMode = AppSettings.DEFAULT_EXIT_MODE
            , exitBackMode = AppSettings.DEFAULT_EXIT_BACK_MODE;
	private byte[] wallpaperBytes;
	private String language = "en";
	private String themeName = null;
	/**
	 * Editing controls whose getSelection values save copies into the mode fields; clear sets them
	 * all to null.
	 */
	private Snapshot enterModeChoice
		, enterBackModeChoice
		, currentModeChoice
		, exitModeChoice
		, exitBackModeChoice;
	private byte[] pendingData;
	private Effect primaryEffect
		, secondaryEffect;
	private Component[] controls;
	private Vector items;
    private MediaPanel list;
    
	public AppSettings() {
        items = new Vector();
	}
	
	public final long getInstallTime() {
		return 0;
	}
	
	public static AppSettings getInstance() {
		return instance;
	}
	
	public final void write(DataOutputStream out) {
	}
	
	public final void read(int version, DataInputStream in) {
	}
	
	public final byte[] getWallpaperBytes() {
		return wallpaperBytes;
	}
	
	public final String getThemeName() {
		return themeName;
	}

	/**
	 * Maps a mode index to a new Transition. Modes 1, 3, 5, 6 and 8 use forward to pick a
	 * direction, while 0, 2, 4 and 7 ignore it, and any index outside 0 to 8 returns null. For
	 * example, mode 3 going back gives createSlide(0, false, 400).
	 */
	private static Transition createTransition(int type, boolean forward) {
		Transition l = null;
		switch (type) {
			case 0:
				l = Transitions.none();
				break;
			case 1:
				if (forward) l = Transitions.createSlide(1, true, 400);
				else l = Transitions.createSlide(1, false, 400);
				break;
			case 2:
				l = Transitions.createFade(300);
				break;
			case 3:
				if (forward) l = Transitions.createSlide(0, true, 400);
				else l = Transitions.createSlide(0, false, 400);
				break;
			case 4:
				l = Transition3D.createFlipBack(500, false);
				break;
			case 5:
				if (forward) l = Transition3D.createTurnVertical(500, false);
				else l = Transition3D.createTurnVertical(500, true);
				break;
			case 6:
				if (forward) l = Transition3D.createFlip(500, true);
				else l = Transition3D.createFlip(500, false);
				break;
			case 7:
				l = Transition3D.createFade(400);
				break;
			case 8:
				if (forward) l = Transition3D.createTurn(500, false);
				else l = Transition3D.createTurn(500, true);
				break;
		}
		return l;
	}

	public final Transition getTransition(boolean forward) {
		// Forward uses enterMode and back uses enterBackMode; getAltTransition follows the same rule.
		return createTransition((forward) ? enterMode : enterBackMode, forward);
	}

	/**
	 * Exit modes: forward reads exitMode and back reads exitBackMode.
	 */
	public final Transition getAltTransition(boolean forward) {
		return createTransition((forward) ? exitMode : exitBackMode, forward);
	}
	
	/**
	 * Scrolling always uses the forward form of currentMode; with the default 3 this is
	 * createSlide(0, true, 400).
	 */
	public final Transition getScrollTransition() {
		return createTransition(currentMode, true);
	}
	
	protected void onChanged() {
	}
	
	/**
	 * The order matters. The mode fields are updated and the effects committed before ThemedForm
	 * applies transitions and the form repaints. The object is stored before clear nulls the
	 * choices that the first lines read.
	 */
	final void save() {
		exitMode = exitModeChoice.getSelection();
		exitBackMode = exitBackModeChoice.getSelection();
		currentMode = currentModeChoice.getSelection();
		enterMode = enterModeChoice.getSelection();
		enterBackMode = enterBackModeChoice.getSelection();
		primaryEffect.commit();
		secondaryEffect.commit();
		ThemedForm.getInstance().applyTransitions();
        Application.instance.repaintForm();
        onChanged();
        // Storage.save takes a Vector, so this object is wrapped as its only element, the same
        // shape the static block reads back.
        Vector v = new Vector();
        v.addElement(this);
        Storage.getInstance().save("Settings", v);
        clear();
	}

	protected void onClear() {
	}

	/**
	 * Drops the editing controls, items and pending data after save or revert; the subclass hook
	 * onClear runs last.
	 */
	private void clear() {
        enterModeChoice = null;
        enterBackModeChoice = null;
        currentModeChoice = null;
        exitModeChoice = null;
        exitBackModeChoice = null;
        secondaryEffect = null;
        primaryEffect = null;
        controls = null;
        pendingData = null;
        items = null;
        list = null;
        onClear();
	}
	
    final void revert() {
    	// The theme is reloaded once for each of the theme name and the wallpaper that was set, so
    	// up to twice.
    	if (themeName != null) {
			themeName = null;
			ThemedForm.getInstance().reloadTheme();
		}
		if (wallpaperBytes != null) {
			wallpaperBytes = null;
			ThemedForm.getInstance().reloadTheme();
		}
        clear();
	}

	public final String getLanguage() {
		return language;
	}

	/** Whether the 3D transitions should use small textures (the concrete settings decide). */
	public abstract boolean useSmallTextures();
}
