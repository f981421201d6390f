/*
 * Builds every screen of a music application and sends each form id to its builder. createFormById
 * picks the builder for an id, and saveState records what a screen needs to be rebuilt. Library
 * screens filter the local Storage stores using the item chosen on the previous screen and the
 * list kinds further back, read through getListKindAt and getItemAt. Store screens query the
 * Server twenty entries per page and wait behind a spinner until the results arrive. One set of
 * command objects is enabled, disabled and re-added by every builder, so their flags reflect
 * whichever screen was built last. Companion listener classes change the page number, browse
 * filters and playback flags through the static accessors at the end.
 */
package ixnevex;

import components.ActionCommand;
import components.Application;
import components.MainScreen;
import components.MenuCommand;
import components.ThemedForm;
import components.ToggleLabelCommand;
import components.WaitSpinner;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import unnamed.BorderLayout;
import unnamed.BoxLayout;
import unnamed.Button;
import unnamed.ButtonGroup;
import unnamed.Callback;
import unnamed.CheckBox;
import unnamed.Font;
import unnamed.Command;
import unnamed.Component;
import unnamed.Container;
import unnamed.Device;
import unnamed.Dialog;
import unnamed.FlowLayout;
import unnamed.Form;
import unnamed.Image;
import unnamed.Label;
import unnamed.ListOps;
import unnamed.Localizer;
import unnamed.MediaPanel;
import unnamed.MediaQuery;
import unnamed.MediaResult;
import unnamed.SongOrder;
import unnamed.Dimension;
import unnamed.Server;
import unnamed.NameOrder;
import unnamed.Sorter;
import unnamed.Storage;
import unnamed.TextArea;
import unnamed.TextField;
import unnamed.VirtualKeyboard;

public class Main extends Application {

  /**
   * Form ids handed to createFormById and saveState: the 200s are the local library, 300 is video,
   * 700 the player, the 800s the store, the 900s the license screens, 1000 the splash and 1100 the
   * service form.
   */
  public static final int MUSIC_FORM = 200;

  public static final int MUSIC_RECENT_FORM = 210;

  public static final int MUSIC_ARTIST_FORM = 220;

  public static final int MUSIC_ALBUMS_FORM = 230;

  public static final int MUSIC_ALBUMS_INTERNAL_FORM = 231;

  public static final int MUSIC_ALL_FORM = 240;

  public static final int MUSIC_PLAYLISTS_FORM = 250;

  public static final int MUSIC_GENRES_FORM = 260;

  public static final int MUSIC_RINGTONES_FORM = 270;

  public static final int MUSIC_RINGTONES_INTERNAL_FORM = 271;

  public static final int VIDEO_FORM = 300;

  public static final int PLAY_FORM = 700;

  public static final int STORE_FORM = 800;

  public static final int STORE_PROMOTED_PLAYLISTS_FORM = 801;

  public static final int STORE_PROMOTED_ALBUMS_FORM = 802;

  public static final int STORE_PROMOTED_SONGS_FORM = 803;

  public static final int STORE_PLAYLISTS_FORM = 804;

  public static final int STORE_ALBUMS_FORM = 805;

  public static final int STORE_SONGS_FORM = 806;

  public static final int STORE_BROWSE_FORM = 807;

  public static final int STORE_GENRES_FORM = 808;

  public static final int STORE_SEARCH_FORM = 809;

  public static final int STORE_ALBUM_FORM = 810;

  public static final int STORE_SEARCH_RESULTS_FORM = 811;

  public static final int STORE_SONGS_ADDED = 812;

  public static final int LICENSE_FORM = 900;

  public static final int LICENSE_SERVICE_FORM = 901;

  public static final int SPLASH_FORM = 1000;

  public static final int SERVICE_FORM = 1100;

  /**
   * Stored playlist named Playlist2Go, found or created in createHomeForm; several builders read
   * its songs to decide the state of the Playlist2Go commands.
   */
  private d playlist2GoList;

  /**
   * Changed through setPlaybackDisabled; while true, createPlayerForm always builds the empty
   * player.
   */
  private boolean playbackDisabled = false;

  /**
   * While true, createPlayerForm plays playlist2GoList instead of the current selection or list.
   */
  private boolean playlistMode = false;

  /**
   * Passed to PlaybackManager.createPlayerForm together with whichever playlist is chosen.
   */
  private boolean shuffle = false;

  /**
   * Set once in the constructor from the bgdownload property; it stays 0 when the property cannot
   * be parsed and no default applies.
   */
  private static int backgroundTimeoutValue = 0;

  /**
   * True while the store screens are active: createMusicStoreForm sets it, createMyMusicForm
   * clears it, and both dialog builders read it to choose their button style names.
   */
  private static boolean inStore;

  /**
   * Shared command instances. Each builder sets their enabled flags just before adding them to its
   * form, so building one screen also changes what every other form holding the same object shows.
   */
  public MenuCommand PLAY_CMD = new PlayableCommand(this, "m.Play", 700);

  public MenuCommand PLAYLIST2GO_CMD = new FlaggedCommand(this,
      "m.PlayListToGo", 700);

  public ActionCommand ADD_PLAYLIST2GO_CMD = new AddToPlaylistCommand(
      this, "m.AddPlayListToGo");

  public MenuCommand SCRUMBLE_CMD = new ShuffleCommand(this);

  public MenuCommand CURRENT_PLAYING_CMD = new PlayingCommand(this);

  public MenuCommand SERVICE_CMD = new MenuCommand("m.Service", 1100);

  public ToggleLabelCommand ADD_REMOVE_FORM_MEMORY_CMD = new ToggleEnabledCommand(
      this, "m.AddToMemory", "m.RemoveFromMemory");

  public ActionCommand DELETE_CMD = new DeleteTrackCommand(this, "m.Delete");

  public ActionCommand VOL_CMD = new VolumeCommand(this, "m.Volume");

  public ActionCommand BUY_CMD = new EnqueueCommand(this, "m.Buy");

  /**
   * Store browse state. These filters, the page number and the list mode are sent with each
   * Server.startSearch call and changed by listeners through the static setters; form 807 resets
   * them when it is entered from the store home form.
   */
  private String artistFilter = null;

  private String albumFilter = null;

  private String songFilter = "";

  /**
   * One-based page of twenty store entries. buildMediaForm, loadNextPage and loadPreviousPage
   * derive the shown range from it, so page 2 covers entries 21 to 40.
   */
  private int pageNumber = 1;

  private Vector pageItems = new Vector();

  /**
   * Server method name used by browse form 807; it starts as listGenres and is set again by
   * listeners through setListMode.
   */
  private String listMode = "listGenres";

  private String searchQuery = "";

  private String genreName = "";

  /**
   * Read from the native_volume property; while true, no builder adds VOL_CMD.
   */
  private static boolean nativeVolume;

  /**
   * Class objects passed to Storage.load, filled lazily through loadClass on first use and then
   * reused.
   */
  static Class playlistClass;

  static Class mediaClass;

  private static Class formClass;

  // Puts a "select all" entry in front of song lists of the store
  private static boolean prefetchMedia(String methodName, MediaQuery query,
      String playlistId, String albumId) {
    // Only album and playlist song lists, and song-name searches that returned at least one entry,
    // get the extra entry. A searchMediaByName query with 0 results returns false and leaves the
    // query untouched.
    if (!methodName.equals("getAlbumMedias")
        && !methodName.equals("getPlaylistMedias")
        && (!methodName.equals("searchMediaByName") || query.size() <= 0)) {
      return false;
    }
    // The new entry carries the same playlist and album ids as the search and goes in at index 0,
    // so it heads the page; the true result tells buildMediaForm to add a buy button.
    bq selectAll;
    (selectAll = new bq()).setTitle("m.selectAll");
    selectAll.setPlaylistId(playlistId);
    selectAll.setAlbumId(albumId);
    query.insertAt(selectAll, 0);
    return true;
  }

  public Main() {
    String property2;
    // Native volume counts only when the property's value is exactly true; any other value, or no
    // property, leaves it false.
    nativeVolume = (property2 = getProperty("native_volume")) != null
        && "true".equals(property2);
    String property;
    // A bgdownload property decides the timeout on its own. A number is used as it is, and
    // unparsable text leaves 0, because both paths return before the default below; bgdownload=abc
    // therefore leaves 0 even on a device where the default would give 15000.
    if ((property = getProperty("bgdownload")) != null) {
      try {
        backgroundTimeoutValue = Integer.parseInt(property);
        return;
      } catch (Throwable m) {
        return;
      }
    }
    // Without the property, only the inherited device flag gives a nonzero default.
    if (IS_SAMSUNG) {
      backgroundTimeoutValue = 15000;
    }
  }

  public static boolean isNativeVolume() {
    return nativeVolume;
  }

  public static int getTimeoutForBackgroundDownload() {
    return backgroundTimeoutValue;
  }

  /**
   * Uses the theme's splash image when the theme has one. Otherwise it builds a label layout whose
   * images start at the first of five backgrounds and the first of seven logos, and registers an
   * ImageCycler that holds both arrays as an animation of the form.
   */
  public Form createSplashForm(Object returnTo) {
    Form b = new Form();
    Image splash;
    if ((splash = ThemedForm.getImage("Splash.jpg")) != null) {
      b.getStyle().setBackground(splash);
    } else {
      try {
        Label destTextField1 = new Label();
        Label destTextField2;
        (destTextField2 = new Label()).setAlignment(1);
        destTextField2.getStyle().setFgColor(7981272);
        destTextField2.setText("By Example Studio");
        destTextField2.getStyle().setFont(Font.of(0, 0, 8));
        b.setLayout(new BorderLayout());
        b.addComponent("Center", destTextField1);
        b.addComponent("South", destTextField2);
        String res[] = { "/bg01.jpg", "/bg02.jpg", "/bg03.jpg", "/bg04.jpg",
            "/bg05.jpg" };
        String btn_img[] = { "/logo1.png", "/logo2.png", "/logo3.png",
            "/logo4.png", "/logo5.png", "/logo6.png", "/logo7.png" };
        destTextField1.getStyle().setBackground(Image.createImage(btn_img[0]));
        destTextField1.getStyle().setAlpha((byte) 5);
        destTextField1.getStyle().setBgAlignment((byte) -91);
        b.getStyle().setBackground(Image.createImage(res[0]));
        b.registerAnimated(new ImageCycler(this, btn_img, res, b, destTextField1));
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return b;
  }

  /**
   * Two labelled rows stacked in the North area with a login button in the Center. The same
   * SplashOpenCommand serves as both the button's command and the form command, and it receives
   * both fields and returnTo.
   */
  public Form createLoginForm(Object returnTo) {
    Form f;
    (f = new Form("m.Login")).setLayout(new BorderLayout());
    Container left = new Container(new BoxLayout(2));
    Container center;
    (center = new Container(new BoxLayout(1))).getStyle().setPadding(0, 2);
    center.getStyle().setBgColor(255);
    Label label = new Label("m.Username");
    center.addComponent(label);
    TextField usernameField = new TextField("username");
    center.addComponent(usernameField);
    Container right;
    (right = new Container(new BoxLayout(1))).getStyle().setPadding(0, 2);
    right.getStyle().setBgColor(255);
    Label passwordLabel = new Label("m.Password");
    right.addComponent(passwordLabel);
    TextField passwordField;
    (passwordField = new TextField("123456")).setConstraint(65536);
    // Both labels take the wider preferred width so the two fields start at the same horizontal
    // position; widths 60 and 75 both become 75.
    int labelWidth = Math.max(label.getPreferredWidth(),
        passwordLabel.getPreferredWidth());
    label.setWidth(labelWidth);
    passwordLabel.setWidth(labelWidth);
    right.addComponent(passwordField);
    left.addComponent(center);
    left.addComponent(right);
    SplashOpenCommand backup = new SplashOpenCommand(this, "m.Login",
        usernameField, passwordField, returnTo);
    Button loginButton = new Button(backup);
    Container bottom;
    (bottom = new Container(new FlowLayout(4))).addComponent(loginButton);
    loginButton.setName("GoButton");
    f.addComponent("Center", bottom);
    f.addComponent("North", left);
    f.addCommand(backup);
    return f;
  }

  /**
   * The service text is the server's condition message, or the localized m.conditions string when
   * the server has none. The Back command is both a form command and the default command.
   */
  public Form createServiceForm(Object returnTo) {
    MainScreen main;
    (main = new MainScreen(null, "m.Service", null, null))
        .setTitleStyle("JoinTitle");
    main.getMainTitle().setText("v" + getApplicationVersion());
    main.getMainTitle().setTextPosition(3);
    main.getMainTitle().getStyle().setFont(Font.of(0, 0, 8));
    main.setLayout(new BorderLayout());
    String joinText;
    if ((joinText = Server.getInstance().getConditionMessage()) == null) {
      joinText = Localizer.getInstance().getString("m.conditions",
          "m.conditions");
    }
    TextArea joinArea;
    (joinArea = new TextArea()).setName("LicenceArea");
    joinArea.setEditable(false);
    main.addComponent("Center", joinArea);
    main.revalidate();
    joinArea.setText(joinText);
    BusyActionCommand serviceBackCommand = new BusyActionCommand(this,
        BACK_COMMAND_ID, "m.Back");
    main.addCommand(serviceBackCommand);
    main.setDefaultCommand(serviceBackCommand);
    return main;
  }

  /**
   * With joinButton false it builds the first license step: the server's join message, a Service
   * command leading to 901 and a disabled Signup button. With true it builds the conditions step:
   * Back plus a focusable container made of two disabled labels and an arrow. Both variants use
   * the join command id 101, which createFormById answers by accepting registration and starting a
   * sync.
   */
  public Form createLicenseForm(Object returnTo, boolean joinButton) {
    MainScreen main;
    (main = new MainScreen(null, "m.license", null, null)).getSubTitle()
        .setAlignment(4);
    main.getSubTitle().setUnselectedStyle(main.getMainTitle().getStyle());
    main.setTitleStyle("JoinTitle");
    main.getMainTitle().setText("v" + getApplicationVersion());
    main.getMainTitle().setTextPosition(3);
    main.getMainTitle().getStyle().setFont(Font.of(0, 0, 8));
    main.setLayout(new BorderLayout());
    MenuCommand actionListener = new MenuCommand("m.join", 101);
    String conditions;
    Component joinButtonComponent;
    if (!joinButton) {
      if ((conditions = Server.getInstance().getJoinMessage()) == null) {
        conditions = Localizer.getInstance().getString("m.joinText",
            "m.joinText");
      }
      main.addCommand(new MenuCommand("m.Service", 901));
      main.addCommand(actionListener);
      Button joinButtonComponent2;
      (joinButtonComponent2 = new Button(actionListener))
          .setText("m.Signup");
      joinButtonComponent2.setEnabled(false);
      joinButtonComponent = joinButtonComponent2;
    } else {
      if ((conditions = Server.getInstance().getConditionMessage()) == null) {
        conditions = Localizer.getInstance().getString("m.conditions",
            "m.conditions");
      }
      main.addCommand(BACK_COMMAND);
      main.addCommand(actionListener);
      ActivatableContainer joinActivatableForm = new ActivatableContainer(
          this, new BorderLayout(), actionListener);
      Container joinText1 = new Container(new BoxLayout(2));
      Label joinText2;
      (joinText2 = new Label("m.approveConditions"))
          .getUnselectedStyle().setPadding(0, 0, 0, 0);
      joinText2.getSelectedStyle().setPadding(0, 0, 0, 0);
      joinText2.getSelectedStyle().setFont(
          joinText2.getUnselectedStyle().getFont());
      joinText2.getSelectedStyle().setFgColor(16777215);
      joinText2.setEnabled(false);
      joinText2.getStyle().setPadding(0, 0, 0, 0);
      joinText1.addComponent(joinText2);
      Label conditions1;
      (conditions1 = new Label("m.andJoin"))
          .getUnselectedStyle().setPadding(0, 0, 0, 0);
      conditions1.getSelectedStyle().setPadding(0, 0, 0, 0);
      conditions1.getSelectedStyle().setFont(
          conditions1.getUnselectedStyle().getFont());
      conditions1.getSelectedStyle().setFgColor(16777215);
      conditions1.setEnabled(false);
      joinText1.addComponent(conditions1);
      joinActivatableForm.addComponent("West", joinText1);
      // The arrow text follows the theme's right-to-left setting.
      if (ThemedForm.getInstance().isRightToLeft()) {
        joinActivatableForm.addComponent("East", (Component) new Label(
            "<<"));
      } else {
        joinActivatableForm.addComponent("East", (Component) new Label(
            ">>"));
      }
      joinActivatableForm.setFocusable(true);
      joinButtonComponent = joinActivatableForm;
    }
    // Whichever variant was built is named JoinButton and placed in the same South button area.
    joinButtonComponent.setName("JoinButton");
    TextArea destTextField;
    (destTextField = new TextArea()).setEditable(false);
    destTextField.setName("LicenceArea");
    destTextField.setEditable(false);
    main.addComponent("Center", destTextField);
    Container joinTextField;
    (joinTextField = new Container(new FlowLayout(4)))
        .setName("JoinButtonArea");
    joinTextField.addComponent(joinButtonComponent);
    main.addComponent("South", joinTextField);
    main.revalidate();
    // As in the service form, the text is set only after revalidate has laid out the form.
    destTextField.setText(conditions);
    return main;
  }

  /**
   * Exits only when the dialog is confirmed. Temporary files are flushed first. When offline, or
   * when the inherited device flag is set, the app exits at once; otherwise an ExitTimer is
   * started, playback is stopped, queued serial calls are flushed and a server resync is started
   * with an ExitCommand.
   */
  protected final void exitApplication() {
    if (showConfirmationDialog("m.ExitAreYouSure", "dialog_icon_1.png", "m.OK",
        "m.Cancel")) {
      Server.getInstance();
      Server.flushTempFiles();
      if (Server.getInstance().isOffline() || Application.IS_SAMSUNG) {
        exit();
        return;
      }
      new ExitTimer(this).start();
      PlaybackManager.stopAll();
      Device.getInstance().flushSerialCalls();
      Server.getInstance().setInitialized(true);
      Server.getInstance().resync(new ExitCommand(this));
    }
  }

  protected final String getAppName() {
    return "m.MusicCloud";
  }

  /**
   * Loaded once through loadClass and cached in formClass.
   */
  protected final Class getSettingsClass() {
    if (formClass == null) {
      return formClass = loadClass("ixnevex.bl");
    }
    return formClass;
  }

  /**
   * Returns what is needed to rebuild the form. Form 101, the player and the service form save
   * nothing, and the list and store forms save their selected item. The search form 809 saves a
   * two-element array of its search and in states, which createFormById reads back as text and
   * scope. Any other id, such as 210, throws.
   */
  protected final Object saveState(Form form, int iform) {
    switch (iform) {
    case 101:
    case 700:
    case 1100:
      return null;
    case 200:
    case 220:
    case 230:
    case 231:
    case 240:
    case 250:
    case 260:
    case 270:
    case 271:
    case 300:
    case 800:
    case 801:
    case 802:
    case 803:
    case 804:
    case 805:
    case 806:
    case 807:
    case 808:
    case 810:
    case 811:
    case 812:
    case 900:
    case 901:
    case 1000:
      return getSelectedItem(form);
    case 809:
      return new String[] { (String) form.getState("search"),
          (String) form.getState("in") };
    default:
      throw new IllegalArgumentException(
          "Form type doesn't include state processing: " + iform);
    }
  }

  /**
   * Flushes temporary files in the same way as exitApplication.
   */
  public void destroyApp(boolean unconditional) {
    Server.getInstance();
    Server.flushTempFiles();
  }

  /**
   * Non-modal error dialog with one OK command. A visible button is added only when the dialog
   * holds fewer than two commands or the device is full touch; the button is styled MyMusicButton
   * inside the store and StoreButton outside it.
   */
  public void showMessageDialog(String message, String iconName) {
    Dialog t = buildErrorDialog(message, iconName);
    Command buttonCommand = new Command("m.OK");
    t.addCommand(buttonCommand);
    if (t.getCommandCount() < 2 || Device.getInstance().isFullTouch()) {
      Button button;
      (button = new Button(buttonCommand)).setAlignment(4);
      if (inStore) {
        button.setName("MyMusicButton");
      } else {
        button.setName("StoreButton");
      }
      t.addComponent("South", button);
      button.requestFocus();
    }
    t.show("Center", true);
  }

  /**
   * Shared body of the message and confirmation dialogs: the icon at the top and a read-only,
   * growing text area holding the localized message, with the key itself used as fallback text.
   */
  private Dialog buildErrorDialog(String message, String iconName) {
    Dialog f;
    (f = new MessageDialog(this)).setModal(false);
    f.getContentPanel().setName("ErrorDialog");
    f.setLayout(new BorderLayout());
    f.addComponent("North",
        new Label(ThemedForm.getImage(iconName)));
    TextArea text;
    (text = new TextArea(5, 20)).setGrowByContent(true);
    text.setName("Label");
    text.setText(Localizer.getInstance().getString(message, message));
    text.setEditable(false);
    f.addComponent("Center", text);
    return f;
  }

  /**
   * Returns true only when the OK command closes the dialog. Off the event thread, it passes the
   * same arguments to a ConfirmationTask run with callSeriallyAndWait and returns answer[0], which
   * stays false unless the task sets it.
   */
  public boolean showConfirmationDialog(String message, String iconName,
      String okCommand, String cancelCommand) {
    if (!Device.getInstance().isEventThread()) {
      boolean[] answer = new boolean[1];
      Device.getInstance().callSeriallyAndWait(
          new ConfirmationTask(this, answer, message, iconName,
              okCommand, cancelCommand));
      return answer[0];
    }
    Dialog f = buildErrorDialog(message, iconName);
    Command command1 = new Command(okCommand);
    Command command0 = null;
    // With a cancel command, cancel becomes the default; without one, OK is the default.
    if (cancelCommand != null) {
      command0 = new Command(cancelCommand);
      f.setDefaultCommand(command0);
      f.addCommand(command0);
    } else {
      f.setDefaultCommand(command1);
    }
    f.addCommand(command1);
    // On-screen buttons appear when there are fewer than two commands, on full-touch devices, or
    // always for the no-songs dialog.
    if (f.getCommandCount() < 2 || Device.getInstance().isFullTouch()
        || "m.NoSongsDialog".equals(message)) {
      Container b;
      Button button1;
      if (command0 != null) {
        b = new Container(new FlowLayout(4));
        button1 = new Button(command0);
        Button button2 = new Button(command1);
        button1.setAlignment(4);
        button2.setAlignment(4);
        // Both buttons share one style. It is MyMusicButton inside the store unless OK leads to
        // the store, and also whenever OK is m.MyMusic; inside the store with OK m.GoToMusicStore,
        // both buttons get StoreButton.
        if (inStore && !"m.GoToMusicStore".equals(okCommand)
            || "m.MyMusic".equals(okCommand)) {
          button1.setName("MyMusicButton");
          button2.setName("MyMusicButton");
        } else {
          button1.setName("StoreButton");
          button2.setName("StoreButton");
        }
        // OK is placed first and cancel after it; focus is given to cancel.
        b.addComponent(button2);
      } else {
        b = new Container(new FlowLayout(4));
        (button1 = new Button(command1)).setAlignment(4);
        // With a single button, m.GoToMusicStore always gets MyMusicButton, any other command
        // except m.MyMusic gets it inside the store, and the rest get StoreButton.
        if ("m.GoToMusicStore".equals(okCommand)) {
          button1.setName("MyMusicButton");
        } else if (!"m.MyMusic".equals(okCommand) && inStore) {
          button1.setName("MyMusicButton");
        } else {
          button1.setName("StoreButton");
        }
      }
      b.addComponent(button1);
      f.addComponent("South", b);
      button1.requestFocus();
    }
    Command result;
    if ((result = f.show("Center", true)).equals(command1)) {
      return true;
    }
    return false;
  }

  /**
   * Logged-in users get My Music. Everyone else sees the splash while a server sync with
   * SyncStatusListener starts. In both cases the stored playlists are scanned for the one named
   * Playlist2Go, and the first match is kept in playlist2GoList.
   */
  protected final Form createHomeForm(Object returnTo) {
    Form homeForm;
    if (Server.getInstance().isLoggedIn()) {
      homeForm = createMyMusicForm(returnTo);
    } else {
      Server.getInstance();
      Server.getInstance().sync(new SyncStatusListener(this));
      homeForm = createSplashForm(returnTo);
    }
    Vector playlists = Storage.getInstance().load("playlist",
        playlistClass == null ? (playlistClass = loadClass("ixnevex.d"))
            : playlistClass);
    for (int i = 0; i < playlists.size(); i++) {
      d playlist;
      if ((playlist = (d) playlists.elementAt(i)).getName().equals(
          "Playlist2Go")) {
        playlist2GoList = playlist;
        break;
      }
    }
    // When no playlist has that name, a new Playlist2Go is appended and the whole playlist store
    // is saved. Its description is the number of playlists before it was added, for example "3"
    // when three existed.
    if (playlist2GoList == null) {
      playlist2GoList = new d();
      playlist2GoList.setName("Playlist2Go");
      playlist2GoList.setDescription("" + playlists.size());
      playlists.addElement(playlist2GoList);
      Storage.getInstance().save("playlist", playlists);
    }
    // The home form gets a back command but no default command.
    homeForm.setBackCommand(BACK_COMMAND);
    homeForm.setDefaultCommand((Command) null);
    return homeForm;
  }

  /**
   * Store home menu with six entries (promoted playlists, albums and songs, browse, genres and
   * search) and a button back to My Music. Entering it sets inStore, which changes the style of
   * later dialogs.
   */
  private Form createMusicStoreForm(Object backForm) {
    inStore = true;
    MenuCommand genreCmd = new MenuCommand(
        "m.Genres", 808, ThemedForm.getImage("genre.png"));
    // Once a genre is chosen, the genres entry is relabelled m.ChangeGenre; it still opens 808.
    if (genreName != null && genreName.length() > 0) {
      genreCmd = new MenuCommand(
          "m.ChangeGenre", 808, ThemedForm.getImage("genre.png"));
    }
    MainScreen submenu;
    (submenu = createMenuScreen(
        null,
        "m.MusicStore",
        null,
        null,
        new Command[] {
            new MenuCommand(
                "m.RecommendPlaylists", 801, ThemedForm.getImage("playlists.png")),
            new MenuCommand(
                "m.RecommendAlbums", 802, ThemedForm.getImage("album.png")),
            new MenuCommand(
                "m.RecommendSongs", 803, ThemedForm.getImage("music.png")),
            new MenuCommand("m.Browse", 807,
                ThemedForm.getImage("icon_explore.png")), genreCmd,
            new MenuCommand(
                "m.Search", 809, ThemedForm.getImage("search.png")) }, backForm,
        true)).setScrollable(true);
    submenu.setTitleStyle("ShopTitle");
    submenu.getMainTitle().setIcon(ThemedForm.getImage("logo.png"));
    submenu.getMainTitle().getStyle().setPadding(0, 0, 0, 0);
    // With a genre, the previous subtitle text becomes the title, the logo icon is removed, and
    // the genre name with its icon fills the subtitle.
    if (genreName != null && genreName.length() > 0) {
      submenu.setTitle(submenu.getSubTitle().getText());
      submenu.getMainTitle().setIcon((Image) null);
      submenu.setSubTitle(genreName);
      submenu.getSubTitle().setIcon(ThemedForm.getImage("genre_s.png"));
    } else {
      submenu.getSubTitle().setAlignment(4);
      submenu.getSubTitle().setUnselectedStyle(submenu.getMainTitle().getStyle());
      Font font = submenu.getMainTitle().getStyle().getFont();
      // The same style is set twice; the font is then written onto that shared padding style.
      submenu.getSubTitle().setUnselectedStyle(submenu.getMainTitle().getStyle());
      submenu.getSubTitle().getUnselectedStyle().setFont(font);
    }
    submenu.setLayout(new BoxLayout(2));
    ListOps.findList(submenu.getContentPanel()).setScrollPosition(0);

    Button destTextField;
    (destTextField = new Button(new MenuCommand("m.MyMusic", 200)))
        .setName("StoreButton");
    destTextField.setAlignment(4);
    Container destTextField1;
    (destTextField1 = new Container(new FlowLayout(4)))
        .addComponent(destTextField);
    submenu.addComponent(destTextField1);

    // Sized from the button's themed background image.
    scaleCoverImage(destTextField);

    // Store home command flags: everything is enabled except volume and service, and the
    // current-playing command is enabled only while nothing is playing.
    BUY_CMD.setEnabled(true);
    PLAYLIST2GO_CMD.setEnabled(true);
    SCRUMBLE_CMD.setEnabled(true);
    ADD_REMOVE_FORM_MEMORY_CMD.setEnabled(true);
    DELETE_CMD.setEnabled(true);
    CURRENT_PLAYING_CMD.setEnabled(!PlaybackManager.isPlaying());
    VOL_CMD.setEnabled(false);
    SERVICE_CMD.setEnabled(false);
    submenu.addCommand(BUY_CMD);
    submenu.addCommand(PLAYLIST2GO_CMD);
    submenu.addCommand(SCRUMBLE_CMD);
    submenu.addCommand(ADD_REMOVE_FORM_MEMORY_CMD);
    submenu.addCommand(DELETE_CMD);
    submenu.addCommand(CURRENT_PLAYING_CMD);
    if (!isNativeVolume()) {
      submenu.addCommand(VOL_CMD);
    }
    submenu.addCommand(SERVICE_CMD);

    submenu.addCommand(EXIT_COMMAND);

    return submenu;
  }

  /**
   * Gives the button the size of its background image, with the height doubled on touch devices
   * wider than 320 pixels: a 100x40 image gives 100x80 there and 100x40 elsewhere. Without a
   * background image the size is left as it was.
   */
  private static void scaleCoverImage(Button image) {
    Image ico;
    if ((ico = image.getStyle().getBackgroundImage()) != null) {
      if (Device.getInstance().isTouch()
          && Device.getInstance().getWidth() > 320) {
        image.setPreferredSize(new Dimension(ico.getWidth(), ico.getHeight() << 1));
        return;
      }
      image.setPreferredSize(new Dimension(ico.getWidth(), ico.getHeight()));
    }
  }

  /**
   * Local library menu. Entering it clears inStore, the store search text and the genre name, so
   * the store next opens without a genre subtitle or a stale search.
   */
  private Form createMyMusicForm(Object backForm) {
    inStore = false;
    searchQuery = "";
    genreName = "";
    MainScreen form;
    (form = createMenuScreen(null, "m.MyMusic", null, null,
        new Command[] {
            new MenuCommand("m.Songs", 240, ThemedForm.getImage("music.png")),
            new MenuCommand("m.Artists", 220, ThemedForm.getImage("artist.png")),
            new MenuCommand("m.Albums", 230, ThemedForm.getImage("album.png")),
            new MenuCommand("m.Playlists", 250,
                ThemedForm.getImage("playlists.png")),
            new MenuCommand("m.Genres", 260, ThemedForm.getImage("genre.png")),
            new MenuCommand("m.Ringtones", 270, ThemedForm.getImage("ringtones.png")),
            new MenuCommand("m.Video", 300, ThemedForm.getImage("video.png")),
            new ShuffleCommand(this, ThemedForm.getImage("icon6.png")),
            new PlayingCommand(this, ThemedForm.getImage("icon7.png")) },
        backForm, false)).setScrollable(true);
    form.setLayout(new BoxLayout(2));

    form.getMainTitle().setIcon(ThemedForm.getImage("logo.png"));
    form.getMainTitle().getStyle().setPadding(0, 0, 0, 0);
    form.getSubTitle().setAlignment(4);
    Font font = form.getMainTitle().getStyle().getFont();
    form.getSubTitle().setUnselectedStyle(form.getMainTitle().getStyle());
    form.getSubTitle().getUnselectedStyle().setFont(font);

    ListOps.findList(form.getContentPanel()).setScrollPosition(0);

    // The store button is hidden while the server reports being offline.
    Button destTextField;
    (destTextField = new Button(new MenuCommand("m.GoToMusicStore", 800)))
        .setVisible(!Server.getInstance().isOffline());
    destTextField.setName("MyMusicButton");
    scaleCoverImage(destTextField);

    destTextField.setAlignment(4);
    Container destTextField1;
    (destTextField1 = new Container(new FlowLayout(4)))
        .addComponent(destTextField);
    form.addComponent(destTextField1);

    PLAY_CMD.setEnabled(false);
    // PLAYLIST2GO_CMD is disabled while Playlist2Go holds songs, and enabled when it is empty or
    // has no song vector.
    if (playlist2GoList.getSongs() != null
        && playlist2GoList.getSongs().size() > 0) {
      PLAYLIST2GO_CMD.setEnabled(false);
    } else {
      PLAYLIST2GO_CMD.setEnabled(true);
    }

    SCRUMBLE_CMD.setEnabled(false);
    ADD_REMOVE_FORM_MEMORY_CMD.setEnabled(true);
    DELETE_CMD.setEnabled(true);
    CURRENT_PLAYING_CMD.setEnabled(!PlaybackManager.isPlaying());
    VOL_CMD.setEnabled(false);
    SERVICE_CMD.setEnabled(false);
    BUY_CMD.setEnabled(true);
    form.addCommand(EXIT_COMMAND);

    form.addCommand(PLAY_CMD);
    form.addCommand(PLAYLIST2GO_CMD);
    form.addCommand(SCRUMBLE_CMD);
    form.addCommand(ADD_REMOVE_FORM_MEMORY_CMD);
    form.addCommand(DELETE_CMD);
    form.addCommand(CURRENT_PLAYING_CMD);
    if (!isNativeVolume()) {
      form.addCommand(VOL_CMD);
    }
    form.addCommand(SERVICE_CMD);

    form.setBackCommand(BACK_COMMAND);
    // When the handle_no_songs property exists and the audio store is empty, a NoSongsDialogTask
    // is queued with callSerially, so it runs after this form has been built rather than during
    // it.
    if (Application.getProperty("handle_no_songs") != null
        && Storage.getInstance().load("audio",
            mediaClass == null ? (mediaClass = loadClass("ixnevex.bq"))
                : mediaClass).size() == 0) {
      Device.getInstance().callSerially(new NoSongsDialogTask(this));
    }
    return form;
  }

  /**
   * Collection list used for albums and playlists. The given vector is sorted with NameOrder and
   * shown in a list with three listeners: OpenPlaylistListener and SelectionCommandUpdater react
   * to actions, and MediaCommandUpdater reacts to selection changes. The list is then wrapped by
   * wrapWithPaging.
   */
  private Form createMediaForm(Object backCommand, Vector songs, String title,
      String subtitle, String iconName, String subicon) {
    ListOps.sort(songs, new NameOrder());
    MainScreen f;
    (f = createScreen(title, subtitle, iconName, subicon, false)).setTitle(title);
    f.getMainTitle().setIcon(ThemedForm.getImage(iconName));
    f.getSubTitle().setIcon(ThemedForm.getImage(subicon));
    f.setLayout(new BorderLayout());

    MediaPanel list;
    (list = newMediaList(backCommand, songs)).addActionListener(
        new OpenPlaylistListener(this, list));
    list.setRenderer(new ListRenderer());
    list.addActionListener(new SelectionCommandUpdater(this, list));
    list.getModel().addSelectionListener(
        new MediaCommandUpdater(this, list));

    f.addComponent("Center", wrapWithPaging(list));
    ListOps.findList(f.getContentPanel()).requestFocus();

    PLAY_CMD.setEnabled(false);
    // Unlike the other library screens, PLAYLIST2GO_CMD here also stays enabled when Playlist2Go
    // holds songs but none of them is playable.
    if (playlist2GoList.getSongs() != null
        && playlist2GoList.getSongs().size() > 0
        && playlist2GoList.hasPlayableSong()) {
      PLAYLIST2GO_CMD.setEnabled(false);
    } else {
      PLAYLIST2GO_CMD.setEnabled(true);
    }

    SCRUMBLE_CMD.setEnabled(false);
    ADD_REMOVE_FORM_MEMORY_CMD.setEnabled(false);
    DELETE_CMD.setEnabled(true);
    CURRENT_PLAYING_CMD.setEnabled(!PlaybackManager.isPlaying());
    VOL_CMD.setEnabled(false);
    SERVICE_CMD.setEnabled(false);
    ADD_PLAYLIST2GO_CMD.setEnabled(false);
    f.addCommand(PLAY_CMD);
    f.addCommand(ADD_PLAYLIST2GO_CMD);
    f.addCommand(SCRUMBLE_CMD);
    f.addCommand(ADD_REMOVE_FORM_MEMORY_CMD);
    f.addCommand(DELETE_CMD);
    f.addCommand(CURRENT_PLAYING_CMD);
    if (!isNativeVolume()) {
      f.addCommand(VOL_CMD);
    }
    f.addCommand(SERVICE_CMD);
    f.addCommand(EXIT_COMMAND);
    return f;
  }

  /**
   * Genre list. The songs, sorted by SongOrder.GENRE, yield one MediaItem per distinct non-null
   * composer value, taken from the first song with that value. Each item carries the genre as its
   * third argument, the id 220 and display mode 1.
   */
  private Form createGenresForm(Object backTo) {
    Vector genres = new Vector();
    Vector playableGroups = new Vector();
    Vector songs = collectSongs(SongOrder.GENRE);
    for (int i = 0; i < songs.size(); i++) {
      bq song;
      String genre;
      if ((genre = (song = (bq) songs.elementAt(i)).getComposer()) != null
          && !genres.contains(genre)) {
        MediaItem group;
        (group = new MediaItem(null, null, song.getComposer(), 220))
            .setDisplayMode(1);
        playableGroups.addElement(group);
        genres.addElement(genre);
      }
    }
    Form groupsForm = createDetailForm(backTo, "m.Genres", playableGroups,
        "genre_h.png");
    PLAY_CMD.setEnabled(false);
    ADD_PLAYLIST2GO_CMD.setEnabled(true);
    SCRUMBLE_CMD.setEnabled(false);
    ADD_REMOVE_FORM_MEMORY_CMD.setEnabled(true);
    DELETE_CMD.setEnabled(true);
    CURRENT_PLAYING_CMD.setEnabled(!PlaybackManager.isPlaying());
    VOL_CMD.setEnabled(false);
    SERVICE_CMD.setEnabled(false);
    groupsForm.addCommand(PLAY_CMD);
    groupsForm.addCommand(ADD_PLAYLIST2GO_CMD);
    groupsForm.addCommand(SCRUMBLE_CMD);
    groupsForm.addCommand(ADD_REMOVE_FORM_MEMORY_CMD);
    groupsForm.addCommand(DELETE_CMD);
    groupsForm.addCommand(CURRENT_PLAYING_CMD);
    if (!isNativeVolume()) {
      groupsForm.addCommand(VOL_CMD);
    }
    groupsForm.addCommand(SERVICE_CMD);
    groupsForm.addCommand(EXIT_COMMAND);
    return groupsForm;
  }

  /**
   * Artist list with one MediaItem per distinct non-null artist in SongOrder.ARTIST order. Each
   * item carries the genre of the current item when that is a MediaItem, and createAlbumsForm
   * reads it back as its genre filter.
   */
  private Form createArtistsForm(Object backTo) {
    Vector artists = new Vector();
    Vector playableGroups = new Vector();
    Vector songs = collectSongs(SongOrder.ARTIST);
    String parentFilter = null;
    Object currentItem;
    if ((currentItem = getCurrentItem()) instanceof MediaItem) {
      parentFilter = ((MediaItem) currentItem).getGenre();
    }
    int count = songs.size();
    for (int i = 0; i < count; i++) {
      String artist;
      if ((artist = ((bq) songs.elementAt(i)).getArtist()) != null
          && !artists.contains(artist)) {
        artists.addElement(artist);
        MediaItem group;
        (group = new MediaItem(artist, null, parentFilter, 230))
            .setDisplayMode(2);
        playableGroups.addElement(group);
      }
    }
    String title = "m.Artists";
    Object parentItem;
    // The title is the chosen item's text unless getFormKind() is MUSIC_FORM.
    if (getFormKind() != 200
        && (parentItem = getCurrentItem()) instanceof MediaItem) {
      title = ((MediaItem) parentItem).toString();
    }
    Form groupsForm = createDetailForm(backTo, title, playableGroups,
        "artist_h.png");

    PLAY_CMD.setEnabled(false);
    ADD_PLAYLIST2GO_CMD.setEnabled(true);
    SCRUMBLE_CMD.setEnabled(false);
    ADD_REMOVE_FORM_MEMORY_CMD.setEnabled(true);
    DELETE_CMD.setEnabled(true);
    CURRENT_PLAYING_CMD.setEnabled(!PlaybackManager.isPlaying());
    VOL_CMD.setEnabled(false);
    SERVICE_CMD.setEnabled(false);
    groupsForm.addCommand(PLAY_CMD);
    groupsForm.addCommand(ADD_PLAYLIST2GO_CMD);
    groupsForm.addCommand(SCRUMBLE_CMD);
    groupsForm.addCommand(ADD_REMOVE_FORM_MEMORY_CMD);
    groupsForm.addCommand(DELETE_CMD);
    groupsForm.addCommand(CURRENT_PLAYING_CMD);
    if (!isNativeVolume()) {
      groupsForm.addCommand(VOL_CMD);
    }
    groupsForm.addCommand(SERVICE_CMD);
    groupsForm.addCommand(EXIT_COMMAND);
    return groupsForm;
  }

  // On touch devices a filter field is placed above the list
  private Component wrapWithPaging(MediaPanel destListModel) {
    // Non-touch devices get the bare list. Touch devices get a 20-column text field with a
    // SearchTextListener bound to both list and field. Full-touch devices put the field in North
    // and the list in Center, while other touch devices stack both in a scrollable box. Callers
    // must add the returned component, not the list.
    if (Device.getInstance().isTouch()) {
      TextField alphabet;
      VirtualKeyboard.setInputMode(alphabet = new HebrewTextField(20), 0);
      VirtualKeyboard.setKeyboardBound(alphabet, true);
      Container b;
      if (Device.getInstance().isFullTouch()) {
        (b = new Container(new BorderLayout())).addComponent(
            "North", alphabet);
        b.addComponent("Center", destListModel);
      } else {
        (b = new Container(new BoxLayout(2))).setScrollable(true);
        b.addComponent(alphabet);
        b.addComponent(destListModel);
      }
      alphabet.addDataChangeListener(new SearchTextListener(this, destListModel,
          alphabet));
      return b;
    }
    return destListModel;
  }

  /**
   * Builds a song list and adds it to the form's Center. No sorting happens here, so callers that
   * need an order sort first. The list carries PLAY_CMD, with m.Play as its default.
   */
  private MediaPanel newMediaListWithSort(Form form, Vector songs,
      Object returnTo) {
    MediaPanel destListModel;
    (destListModel = newMediaList(returnTo, songs))
        .setSelectable(ListRenderer.PLACEHOLDER_LOCK);
    destListModel.setRenderer(new ListRenderer((byte) 0));
    form.addComponent("Center", wrapWithPaging(destListModel));
    ListOps.findList(form.getContentPanel()).requestFocus();
    destListModel.addCommand(PLAY_CMD);
    destListModel.setDefaultCommand("m.Play");
    // These shared commands act on the song the list opens on, whatever list set them last:
    // Playlists disables them on Playlist2Go, and the memory label is the last song's.
    ADD_PLAYLIST2GO_CMD.setDisabled(false);
    ADD_REMOVE_FORM_MEMORY_CMD.setDisabled(false);
    bq song = (bq) destListModel.getSelectedItem();
    // The memory command shows its toggled label when the list opens on no selection or on a song
    // that is not playable.
    ADD_REMOVE_FORM_MEMORY_CMD.setToggled(song == null || !song.isPlayable());
    return destListModel;
  }

  /**
   * Store list: multi-select, with a StoreListRenderer set for the playlist or album-artist
   * layout, registered as a form listener and given a SelectionToggleAction. Playlist lists are
   * also explicitly enabled.
   */
  private MediaPanel addMediaList(Form form, Object returnTo, Object data,
      boolean isPlaylist, boolean isAlbumArtist) {
    MediaPanel list;
    (list = newMediaList(returnTo, data)).setMultiSelect(true);
    list.setSelectable(ListRenderer.PLACEHOLDER_LOCK);
    list.setRenderer(new StoreListRenderer(isPlaylist, isAlbumArtist));
    form.addComponent("Center", list);
    form.addFormListener(list);
    if (isPlaylist) {
      list.setEnabled(true);
    }
    list.addActionListener(new SelectionToggleAction(this, list));
    return list;
  }

  /**
   * Every list in this class starts here, from the inherited createItemList with the default
   * renderer, the placeholder lock and zero padding; callers then replace the renderer or the
   * selectable as they need.
   */
  protected final MediaPanel newMediaList(Object returnTo, Object data) {
    MediaPanel list;
    (list = super.createItemList(returnTo, data)).setRenderer(new ListRenderer());
    list.setSelectable(ListRenderer.PLACEHOLDER_LOCK);
    list.setPadding(0);
    return list;
  }

  /**
   * All songs, from collectSongs with SongOrder.TRACK. returnTo becomes the initial selection only
   * when it is a bq entry; any other saved object is ignored.
   */
  private Form createTrackForm(Object returnTo) {
    Vector songs = collectSongs(SongOrder.TRACK, false);
    Form f;
    (f = createScreen("m.MyMusic", "m.Songs", "icon_my_music.png",
        "music_h.png", false)).setLayout(new BorderLayout());

    Object selected = null;
    if (returnTo instanceof bq) {
      selected = returnTo;
    }
    MediaPanel destListModel;
    (destListModel = newMediaListWithSort(f, songs, selected))
        .addActionListener(new ItemSelectionListener(this, destListModel));
    destListModel.getModel().addSelectionListener(
        new ItemSelectionUpdater(this, destListModel));

    PLAY_CMD.setEnabled(false);
    if (playlist2GoList.getSongs() != null
        && playlist2GoList.getSongs().size() > 0) {
      PLAYLIST2GO_CMD.setEnabled(false);
    } else {
      PLAYLIST2GO_CMD.setEnabled(true);
    }
    ADD_PLAYLIST2GO_CMD.setEnabled(false);
    SCRUMBLE_CMD.setEnabled(false);
    ADD_REMOVE_FORM_MEMORY_CMD.setEnabled(false);
    DELETE_CMD.setEnabled(false);
    CURRENT_PLAYING_CMD.setEnabled(!PlaybackManager.isPlaying());
    VOL_CMD.setEnabled(false);
    SERVICE_CMD.setEnabled(false);

    f.addCommand(PLAY_CMD);
    f.addCommand(ADD_PLAYLIST2GO_CMD);
    f.addCommand(SCRUMBLE_CMD);
    f.addCommand(ADD_REMOVE_FORM_MEMORY_CMD);
    f.addCommand(DELETE_CMD);
    f.addCommand(CURRENT_PLAYING_CMD);
    if (!isNativeVolume()) {
      f.addCommand(VOL_CMD);
    }
    f.addCommand(SERVICE_CMD);
    f.addCommand(EXIT_COMMAND);
    return f;
  }

  /**
   * Each finder reloads the whole audio store and scans it linearly, keeping the entries whose
   * fields equal the filter. The filter is the receiver of equals, so a null artist here throws
   * NullPointerException, while entries with null fields simply do not match.
   */
  private static Vector findSongsByArtist(String artistFilter) {
    Vector all = Storage.getInstance().load(
        "audio",
        mediaClass == null ? (mediaClass = loadClass("ixnevex.bq"))
            : mediaClass);
    Vector songs = new Vector();
    for (int i = 0; i < all.size(); i++) {
      bq l = (bq) all.elementAt(i);
      if (artistFilter.equals(l.getArtist())) {
        songs.addElement(l);
      }
    }
    return songs;
  }

  /**
   * Genres are matched against getComposer(), the same field the genre list is built from.
   */
  private static Vector findSongsByGenre(String genreFilter) {
    Vector all = Storage.getInstance().load(
        "audio",
        mediaClass == null ? (mediaClass = loadClass("ixnevex.bq"))
            : mediaClass);
    Vector songs = new Vector();
    for (int i = 0; i < all.size(); i++) {
      bq l = (bq) all.elementAt(i);
      if (genreFilter.equals(l.getComposer())) {
        songs.addElement(l);
      }
    }
    return songs;
  }

  /**
   * With no genre this is the same as findSongsByArtistAlbum. Otherwise genre, artist and, when
   * given, album must all match, so genre g, artist a and a null album keep every song of g by a.
   */
  private Vector findSongsByGenreArtist(String genreFilter,
      String artistFilter, String albumFilter) {
    if (genreFilter == null) {
      return findSongsByArtistAlbum(artistFilter, albumFilter);
    }
    Vector all = Storage.getInstance().load(
        "audio",
        mediaClass == null ? (mediaClass = loadClass("ixnevex.bq"))
            : mediaClass);
    Vector songs = new Vector();
    for (int i = 0; i < all.size(); i++) {
      bq l = (bq) all.elementAt(i);
      if (genreFilter.equals(l.getComposer())
          && artistFilter.equals(l.getArtist())
          && (albumFilter == null || albumFilter.equals(l.getAlbum()))) {
        songs.addElement(l);
      }
    }
    return songs;
  }

  private static Vector findSongsByGenreAndArtist(String genreFilter,
      String artistFilter) {
    Vector all = Storage.getInstance().load(
        "audio",
        mediaClass == null ? (mediaClass = loadClass("ixnevex.bq"))
            : mediaClass);
    Vector songs = new Vector();
    for (int i = 0; i < all.size(); i++) {
      bq l = (bq) all.elementAt(i);
      if (genreFilter.equals(l.getComposer())
          && artistFilter.equals(l.getArtist())) {
        songs.addElement(l);
      }
    }
    return songs;
  }

  /**
   * A null album accepts every album by the artist.
   */
  private static Vector findSongsByArtistAlbum(String artistFilter,
      String albumFilter) {
    Vector all = Storage.getInstance().load(
        "audio",
        mediaClass == null ? (mediaClass = loadClass("ixnevex.bq"))
            : mediaClass);
    Vector songs = new Vector();
    for (int i = 0; i < all.size(); i++) {
      bq l = (bq) all.elementAt(i);
      if (artistFilter.equals(l.getArtist())
          && (albumFilter == null || albumFilter.equals(l.getAlbum()))) {
        songs.addElement(l);
      }
    }
    return songs;
  }

  private static Vector findSongsByAlbum(String albumFilter) {
    Vector all = Storage.getInstance().load(
        "audio",
        mediaClass == null ? (mediaClass = loadClass("ixnevex.bq"))
            : mediaClass);
    Vector songs = new Vector();
    for (int i = 0; i < all.size(); i++) {
      bq l = (bq) all.elementAt(i);
      if (albumFilter.equals(l.getAlbum())) {
        songs.addElement(l);
      }
    }
    return songs;
  }

  /**
   * Song list of the collection that is the current item, used for both 231 and 271. The memory
   * toggle follows the initially selected song, and ADD_PLAYLIST2GO_CMD is enabled only when the
   * collection is Playlist2Go itself.
   */
  private Form createAlbumTracksForm(Object returnTo) {
    d header;
    Vector songs = (header = (d) getCurrentItem()).getSongs();
    Form f;
    (f = createScreen("m.MyMusic", header.getName(),
        "icon_my_music.png", "music_h.png", false)).setLayout(new BorderLayout());

    MediaPanel destListModel;
    (destListModel = newMediaListWithSort(f, songs, returnTo))
        .addActionListener(new PlayCommandStateHandler(this, destListModel));
    destListModel.getModel().addSelectionListener(
        new PlayCommandStateUpdater(this, destListModel));

    PLAY_CMD.setEnabled(false);
    if (playlist2GoList.getSongs() != null
        && playlist2GoList.getSongs().size() > 0) {
      PLAYLIST2GO_CMD.setEnabled(false);
    } else {
      PLAYLIST2GO_CMD.setEnabled(true);
    }

    SCRUMBLE_CMD.setEnabled(false);
    ADD_REMOVE_FORM_MEMORY_CMD.setEnabled(false);
    bq currentSong = (bq) destListModel.getSelectedItem();
    ADD_REMOVE_FORM_MEMORY_CMD.setToggled(!currentSong.isPlayable());
    DELETE_CMD.setEnabled(false);
    CURRENT_PLAYING_CMD.setEnabled(!PlaybackManager.isPlaying());
    VOL_CMD.setEnabled(false);
    SERVICE_CMD.setEnabled(false);
    if (header != null && header.equals(playlist2GoList)) {
      ADD_PLAYLIST2GO_CMD.setEnabled(true);
    } else {
      ADD_PLAYLIST2GO_CMD.setEnabled(false);
    }

    f.addCommand(PLAY_CMD);
    f.addCommand(ADD_PLAYLIST2GO_CMD);
    f.addCommand(SCRUMBLE_CMD);
    f.addCommand(ADD_REMOVE_FORM_MEMORY_CMD);
    f.addCommand(DELETE_CMD);
    f.addCommand(CURRENT_PLAYING_CMD);
    if (!isNativeVolume()) {
      f.addCommand(VOL_CMD);
    }
    f.addCommand(SERVICE_CMD);
    f.addCommand(EXIT_COMMAND);
    return f;
  }

  /**
   * Defaults to the history-based lookup, with overridePage false.
   */
  private Vector collectSongs(Sorter cl) {
    return collectSongs(cl, false);
  }

  /**
   * Picks the song set for the list kind being opened. By default it reads the item chosen on the
   * previous screen and getFormKind(), and looks further back at depth+1 and depth+2 with depth 1.
   * With overridePage it reads the on-screen form's selection and getFormId() with depth 0.
   * Artist, album and genre filters come from a MediaItem or a bq selection, where genre again
   * means composer. The result is sorted by cl when both exist, and is null for unknown kinds.
   */
  private Vector collectSongs(Sorter cl, boolean overridePage) {
    String filter = null;
    String albumFilter = null;
    String genreFilter = null;
    int depth = 0;
    Object previousItem;
    int previousList;
    if (overridePage) {
      previousItem = getSelectedItem(Device.getInstance().getCurrent());
      previousList = getFormId();
    } else {
      previousItem = getCurrentItem();
      previousList = getFormKind();
      depth = 1;
    }
    if (previousItem != null && previousItem instanceof MediaItem) {
      filter = ((MediaItem) previousItem).getArtist();
      albumFilter = ((MediaItem) previousItem).getAlbum();
      genreFilter = ((MediaItem) previousItem).getGenre();
    } else if (previousItem != null && previousItem instanceof bq) {
      filter = ((bq) previousItem).getArtist();
      albumFilter = ((bq) previousItem).getAlbum();
      genreFilter = ((bq) previousItem).getComposer();
    }
    Vector playableContent = null;
    switch (previousList) {
    // The home form stands for the top of history and gets the whole audio list, the same as My
    // Music and Songs.
    case FORM_TYPE_HOME:
    case 200:
    case 240:
      playableContent = Storage.getInstance().load("audio",
          mediaClass == null ? (mediaClass = loadClass("ixnevex.bq")) : mediaClass);
      break;
    case 220:
      // Artists reached from genres (kind 260 one level further back) keep the genre, so only
      // songs of that genre by that artist remain.
      if (260 == getListKindAt(depth + 1)) {
        MediaItem selected = (MediaItem) getItemAt(depth + 1);
        playableContent = findSongsByGenreAndArtist(selected.getGenre(), filter);
        break;
      }
      playableContent = findSongsByArtist(filter);
      break;
    case 230:
      // Albums reached through artists filter by genre, artist and album when genres lie behind
      // those artists, and otherwise by the artist and album of the chosen MediaItem. Albums
      // opened directly filter by album only.
      if (220 == getListKindAt(depth + 1)) {
        if (260 == getListKindAt(depth + 2)) {
          playableContent = findSongsByGenreArtist(
              ((MediaItem) getItemAt(depth + 2)).getGenre(), filter, albumFilter);
          break;
        }
        MediaItem selected = (MediaItem) previousItem;
        playableContent = findSongsByArtistAlbum(selected.getArtist(),
            selected.getAlbum());
        break;
      }
      playableContent = findSongsByAlbum(albumFilter);
      break;
    case 231:
      // Track lists opened from the playlists form (250) take that playlist's own song vector
      // instead of an album search.
      if (250 == getListKindAt(depth + 1)) {
        d selected = (d) getItemAt(depth + 1);
        playableContent = selected.getSongs();
        break;
      }
      playableContent = findSongsByAlbum(albumFilter);
      break;
    case 260:
      playableContent = findSongsByGenre(genreFilter);
      break;
    // Ringtones are the verified audio entries, the same set as case 270 of createFormById.
    case 270: {
      playableContent = new Vector();
      Enumeration iter = Storage.getInstance().load("audio",
          mediaClass == null ? (mediaClass = loadClass("ixnevex.bq"))
              : mediaClass).elements();
      while (iter.hasMoreElements()) {
        bq song;
        if ((song = (bq) iter.nextElement()).isVerified()) {
          playableContent.addElement(song);
        }
      }
      break;
    }
    case 300:
      playableContent = Storage.getInstance().load("video",
          mediaClass == null ? (mediaClass = loadClass("ixnevex.bq")) : mediaClass);
      break;
    default:
      break;
    }
    if (playableContent != null && cl != null) {
      ListOps.sort(playableContent, cl);
    }
    return playableContent;
  }

  /**
   * Album groups come from the albums store. When the current item is a MediaItem, each group is
   * copied into a new d with the same name, key and description, and kept only if at least one of
   * its songs matches that item's artist and genre, a null filter matching anything. With artist a
   * and a null genre, every album containing a song by a is kept.
   */
  private Form createAlbumsForm(Object returnTo) {
    Vector groups = Storage.getInstance().load("albums",
        playlistClass == null ? (playlistClass = loadClass("ixnevex.d"))
            : playlistClass);
    Object currentItem;
    if ((currentItem = getCurrentItem()) instanceof MediaItem) {
      String artist = ((MediaItem) currentItem).getArtist();
      String genre = ((MediaItem) currentItem).getGenre();
      Vector filteredGroups = new Vector();
      for (int i = 0; i < groups.size(); i++) {
        d r = (d) groups.elementAt(i);
        d filtered;
        (filtered = new d(r.getName())).setPlaylistKey(r.getPlaylistKey());
        filtered.setDescription(r.getDescription());
        boolean found = false;
        for (int n = 0; n < r.getSongs().size(); n++) {
          bq l = (bq) r.getSongs().elementAt(n);
          // A song with no artist or genre does not match a filter that is set.
          if ((artist == null || artist.equals(l.getArtist()))
              && (genre == null || genre.equals(l.getComposer()))) {
            found = true;
          }
          filtered.addSong(l);
        }
        if (found) {
          filteredGroups.addElement(filtered);
        }
      }
      groups = filteredGroups;
    }
    String title = "m.Albums";
    Object parentItem;
    if (getFormKind() != 200
        && (parentItem = getCurrentItem()) instanceof MediaItem) {
      title = ((MediaItem) parentItem).toString();
    }
    return createMediaForm(returnTo, groups, "m.MyMusic", title,
        "icon_my_music.png", "album_h.png");
  }

  /**
   * Common frame for the genre and artist lists: a My Music title, a multi-select list with the
   * placeholder lock, wrapped for touch filtering, and given the focus.
   */
  private Form createDetailForm(Object backCommand, String title,
      Vector content, String icon) {
    Form f;
    (f = createScreen("m.MyMusic", title, "icon_my_music.png", icon,
        false)).setLayout(new BorderLayout());

    MediaPanel list;
    (list = newMediaList(backCommand, content))
        .setSelectable(ListRenderer.PLACEHOLDER_LOCK);
    list.setMultiSelect(true);
    f.addComponent("Center", wrapWithPaging(list));
    ListOps.findList(f.getContentPanel()).requestFocus();
    return f;
  }

  /**
   * Chooses what the player plays, in order of priority: nothing when playback is disabled,
   * Playlist2Go in playlist mode, a d that is the current item, otherwise the songs of the list
   * being left. An empty or unplayable source gives the empty player.
   */
  private Form createPlayerForm(Object backCommand) {
    Form f;
    // Disabled playback always shows the empty player.
    if (!playbackDisabled) {
      if (playlistMode) {
        if (playlist2GoList.hasPlayableSong()) {
          f = PlaybackManager.createPlayerForm(playlist2GoList, shuffle);
        } else {
          f = PlaybackManager.createEmptyPlayerForm();
        }
      } else {
        Object currentItem = super.getCurrentItem();
        bq selected = null;
        if (currentItem instanceof d) {
          d playlist;
          if ((playlist = (d) currentItem).hasPlayableSong()
              && playlist.nextSong() != null) {
            // The index is reset to -1 after the nextSong() check and before the player receives
            // the playlist.
            playlist.setCurrentIndex(-1);
            f = PlaybackManager.createPlayerForm(playlist, shuffle);
          } else {
            f = PlaybackManager.createEmptyPlayerForm();
          }
        } else {
          if (currentItem instanceof bq) {
            selected = (bq) currentItem;
          }
          int formKind;
          Vector songs;
          // Kinds 200 to 301 other than 240 reuse collectSongs unsorted. Kind 240 is rebuilt in
          // SongOrder.TRACK, the order createTrackForm shows, so indexOf below finds the same
          // position as on screen.
          if ((formKind = getFormKind()) >= 200 && formKind <= 301
              && formKind != 240) {
            songs = collectSongs((Sorter) null, false);
          } else {
            songs = collectSongs(SongOrder.TRACK, false);
          }
          d playlist;
          if ((playlist = new d(songs, null)).hasPlayableSong()
              && songs != null && songs.size() > 0) {
            if (selected != null) {
              // The index is set one before the chosen song, so a song at index 3 gives 2; with no
              // chosen song the index is not set here.
              playlist.setCurrentIndex(songs.indexOf(selected) - 1);
            }
            f = PlaybackManager.createPlayerForm(playlist, shuffle);
          } else {
            f = PlaybackManager.createEmptyPlayerForm();
          }
        }
      }
    } else {
      f = PlaybackManager.createEmptyPlayerForm();
    }
    // On the player, every shared command is enabled except volume and service.
    PLAY_CMD.setEnabled(true);
    PLAYLIST2GO_CMD.setEnabled(true);
    SCRUMBLE_CMD.setEnabled(true);
    ADD_REMOVE_FORM_MEMORY_CMD.setEnabled(true);
    DELETE_CMD.setEnabled(true);
    CURRENT_PLAYING_CMD.setEnabled(true);
    VOL_CMD.setEnabled(false);
    SERVICE_CMD.setEnabled(false);
    f.addCommand(PLAY_CMD);
    f.addCommand(PLAYLIST2GO_CMD);
    f.addCommand(SCRUMBLE_CMD);
    f.addCommand(ADD_REMOVE_FORM_MEMORY_CMD);
    f.addCommand(DELETE_CMD);
    f.addCommand(CURRENT_PLAYING_CMD);
    if (!isNativeVolume()) {
      f.addCommand(VOL_CMD);
    }
    f.addCommand(SERVICE_CMD);
    f.addCommand(EXIT_COMMAND);
    return f;
  }

  /**
   * Sends each form id to its builder. Library ids read local Storage. Store ids 801 to 811 query
   * the server and block behind a spinner until results arrive. Id 101 accepts registration,
   * starts a sync and shows the splash. An unknown id, such as 210, throws
   * IllegalArgumentException.
   */
  protected final Form createFormById(int iform, Object returnTo) {
    switch (iform) {
    case 101:
      Server.getInstance().setRegisterAccepted(true);
      Server.getInstance().sync(new SyncStatusListener(this));
      return createSplashForm(returnTo);
    case 200:
      return createMyMusicForm(returnTo);
    case 220:
      return createArtistsForm(returnTo);
    case 230:
      return createAlbumsForm(returnTo);
    case 231:
      return createAlbumTracksForm(returnTo);
    case 240:
      return createTrackForm(returnTo);
    case 250:
      return createMediaForm(returnTo, Storage.getInstance().load("playlist",
          playlistClass == null ? (playlistClass = loadClass("ixnevex.d"))
              : playlistClass), "m.MyMusic", "m.Playlists", null,
          "playlist_h.png");
    case 260:
      return createGenresForm(returnTo);
    // Ringtones are the verified audio entries in SongOrder.TRACK order, with listeners that keep
    // the memory command state up to date.
    case 270: {
      Vector audio = Storage.getInstance().load("audio",
          mediaClass == null ? (mediaClass = loadClass("ixnevex.bq"))
              : mediaClass);
      Vector ringtones = new Vector();
      Enumeration iter = audio.elements();
      while (iter.hasMoreElements()) {
        bq song;
        if ((song = (bq) iter.nextElement()).isVerified()) {
          ringtones.addElement(song);
        }
      }
      ListOps.sort(ringtones, SongOrder.TRACK);
      Form f;
      (f = createFormWithCommands((String) null, "m.Ringtones", (Image) null,
          (Image) null, false)).setLayout(new BorderLayout());
      MediaPanel list;
      (list = newMediaListWithSort(f, ringtones, returnTo))
          .addActionListener(new MemoryCommandStateHandler(this, list));
      list.getModel().addSelectionListener(
          new MemoryCommandStateUpdater(this, list));
      PLAY_CMD.setEnabled(false);
      if (playlist2GoList.getSongs() != null
          && playlist2GoList.getSongs().size() > 0) {
        PLAYLIST2GO_CMD.setEnabled(false);
      } else {
        PLAYLIST2GO_CMD.setEnabled(true);
      }
      ADD_PLAYLIST2GO_CMD.setEnabled(false);
      SCRUMBLE_CMD.setEnabled(false);
      ADD_REMOVE_FORM_MEMORY_CMD.setEnabled(false);
      DELETE_CMD.setEnabled(false);
      CURRENT_PLAYING_CMD.setEnabled(!PlaybackManager.isPlaying());
      VOL_CMD.setEnabled(false);
      SERVICE_CMD.setEnabled(false);
      f.addCommand(PLAY_CMD);
      f.addCommand(ADD_PLAYLIST2GO_CMD);
      f.addCommand(SCRUMBLE_CMD);
      f.addCommand(ADD_REMOVE_FORM_MEMORY_CMD);
      f.addCommand(DELETE_CMD);
      f.addCommand(CURRENT_PLAYING_CMD);
      if (!isNativeVolume()) {
        f.addCommand(VOL_CMD);
      }
      f.addCommand(SERVICE_CMD);
      f.addCommand(EXIT_COMMAND);
      return f;
    }
    case 271:
      return createAlbumTracksForm(returnTo);
    // Videos come from the video store, sorted by SongOrder.TRACK.
    case 300: {
      Vector videos;
      ListOps.sort(videos = Storage.getInstance().load("video",
          mediaClass == null ? (mediaClass = loadClass("ixnevex.bq"))
              : mediaClass), SongOrder.TRACK);
      Form f;
      (f = createFormWithCommands((String) null, "m.Video", (Image) null,
          (Image) null, false)).setLayout(new BorderLayout());
      MediaPanel list;
      (list = newMediaListWithSort(f, videos, returnTo))
          .addActionListener(new ScrambleCommandStateHandler(this, list));
      list.getModel().addSelectionListener(
          new ScrambleCommandStateUpdater(this, list));
      PLAY_CMD.setEnabled(false);
      PLAYLIST2GO_CMD.setEnabled(true);
      ADD_PLAYLIST2GO_CMD.setEnabled(true);
      SCRUMBLE_CMD.setEnabled(false);
      ADD_REMOVE_FORM_MEMORY_CMD.setEnabled(false);
      DELETE_CMD.setEnabled(false);
      CURRENT_PLAYING_CMD.setEnabled(!PlaybackManager.isPlaying());
      VOL_CMD.setEnabled(false);
      SERVICE_CMD.setEnabled(false);
      f.addCommand(PLAY_CMD);
      f.addCommand(ADD_PLAYLIST2GO_CMD);
      f.addCommand(SCRUMBLE_CMD);
      f.addCommand(ADD_REMOVE_FORM_MEMORY_CMD);
      f.addCommand(DELETE_CMD);
      f.addCommand(CURRENT_PLAYING_CMD);
      if (!isNativeVolume()) {
        f.addCommand(VOL_CMD);
      }
      f.addCommand(SERVICE_CMD);
      f.addCommand(EXIT_COMMAND);
      return f;
    }
    case 700:
      return createPlayerForm(returnTo);
    case 800:
      return createMusicStoreForm(returnTo);
    // Promoted store lists are fetched with createMediaResult using the current searchQuery; the
    // last argument differs per list (806 for playlists, 810 for albums, 0 for songs).
    // waitForResult keeps the spinner up while a BusyWaiter runs, and returnTo then restores the
    // selection.
    case 801: {
      MainScreen f;
      (f = createScreen("m.MusicStore", "m.RecommendPlaylists", "",
          "playlist_s.png", true)).setTitleStyle("ShopTitle");
      f.setLayout(new BorderLayout());
      Server.getInstance();
      MediaResult result = Server.createMediaResult("getPlaylistPromotions",
          null, null, searchQuery, null, null, 806);
      addMediaList(f, returnTo, result, false, true);
      waitForResult(result);
      f.revalidate();
      if (returnTo != null) {
        ListOps.getList(f).setSelectedItem(returnTo);
      }
      f.addCommand(new MenuCommand(BACK_COMMAND_ID, "m.Back"));
      // BUY_CMD is disabled before addPlayerCommands adds it, so on this form it is shown but
      // cannot run.
      BUY_CMD.setEnabled(false);
      addPlayerCommands(f);
      return f;
    }
    case 802: {
      MainScreen f;
      (f = createScreen("m.MusicStore", "m.RecommendAlbums", "",
          "album_s.png", true)).setTitleStyle("ShopTitle");
      f.setLayout(new BorderLayout());
      Server.getInstance();
      MediaResult result = Server.createMediaResult("getAlbumPromotions",
          null, null, searchQuery, null, null, 810);
      addMediaList(f, returnTo, result, false, true);
      waitForResult(result);
      f.revalidate();
      if (returnTo != null) {
        ListOps.getList(f).setSelectedItem(returnTo);
      }
      f.addCommand(new MenuCommand(BACK_COMMAND_ID, "m.Back"));
      BUY_CMD.setEnabled(false);
      addPlayerCommands(f);
      return f;
    }
    case 803: {
      MainScreen f;
      (f = createScreen("m.MusicStore", "m.RecommendSongs", "",
          "music_s.png", true)).setTitleStyle("ShopTitle");
      f.setLayout(new BorderLayout());
      Server.getInstance();
      MediaResult result = Server.createMediaResult("getMediaPromotions",
          null, null, searchQuery, null, null, 0);
      addMediaList(f, returnTo, result, true, false);
      waitForResult(result);
      // Song promotions get a select-all entry at the top whenever at least one result came back.
      if (result.size() > 0) {
        bq selectAll;
        (selectAll = new bq()).setTitle("m.selectAll");
        result.insertAt(0, selectAll);
      }
      if (returnTo != null) {
        ListOps.getList(f).setSelectedItem(returnTo);
      }
      f.revalidate();
      f.addCommand(new MenuCommand(BACK_COMMAND_ID, "m.Back"));
      BUY_CMD.setEnabled(false);
      f.addCommand(BUY_CMD);
      // A buy button appears when fewer than two commands exist, and the list is scrolled back to
      // the top.
      if (f.getCommandCount() < 2) {
        Container buttonArea = new Container(new FlowLayout(4));
        Button buyButton;
        (buyButton = new Button(BUY_CMD)).setAlignment(4);
        buyButton.setName("MyMusicButton");
        buttonArea.addComponent(buyButton);
        f.addComponent("South", buttonArea);
        ListOps.getList(f).setScrollPosition(0);
      }
      return f;
    }
    case 806:
    case 810: {
      // Songs of a promoted album or playlist. Coming from 802, the item's override name is the
      // album id for getAlbumMedias. Otherwise getPlaylistMedias is used, with the override name
      // as the playlist id when coming from 801 and as the song filter in all other cases.
      MediaItem item = (MediaItem) getCurrentItem();
      String albumId = null;
      String songId = "";
      String playlistId = null;
      String title;
      String methodName;
      if (getFormKind() == 802) {
        title = item.getAlbum();
        albumId = item.getOverrideName();
        methodName = "getAlbumMedias";
      } else {
        title = item.getName();
        methodName = "getPlaylistMedias";
        if (getFormKind() == 801) {
          playlistId = item.getOverrideName();
        } else {
          songId = item.getOverrideName();
        }
      }
      MainScreen f;
      (f = createScreen("m.MusicStore", title, "", "music_s.png", true))
          .setTitleStyle("ShopTitle");
      f.setLayout(new BorderLayout());
      return buildMediaForm(f, returnTo, methodName, null, albumId, songId,
          playlistId, null, 807);
    }
    case 807: {
      // Entering browse from the store home resets all browse state, so the first page of genres
      // is shown; from deeper browse levels, the filters and page set by listeners carry over.
      if (getFormKind() == 800) {
        artistFilter = null;
        albumFilter = null;
        songFilter = "";
        pageNumber = 1;
        genreName = "";
        searchQuery = "";
        listMode = "listGenres";
      }
      String title = "m.Genres";
      String icon = "genre_s.png";
      Object currentItem;
      if ((currentItem = getCurrentItem()) instanceof MediaItem) {
        MediaItem item;
        title = (item = (MediaItem) currentItem).toString();
        // The icon follows the chosen item's display mode: 1 gives the artist icon, 2 the album
        // icon, and any other value the music icon.
        switch (item.getDisplayMode()) {
        case 1:
          icon = "artist_s.png";
          break;
        case 2:
          icon = "album_s.png";
          break;
        default:
          icon = "music_s.png";
          break;
        }
      }
      MainScreen f;
      (f = createScreen("m.MusicStore", title, "", icon, true))
          .setTitleStyle("ShopTitle");
      f.setLayout(new BorderLayout());
      return buildMediaForm(f, returnTo, listMode, artistFilter, albumFilter,
          songFilter, null, null, 807);
    }
    case 808: {
      // Genre picking clears the search text and the current genre; listId 800 makes
      // buildMediaForm attach ClearBrowseCommand instead of BrowseCommand.
      searchQuery = "";
      genreName = "";
      MainScreen f;
      (f = createScreen("m.MusicStore", "m.Genres", "", "genre_s.png", true))
          .setTitleStyle("ShopTitle");
      f.setLayout(new BorderLayout());
      return buildMediaForm(f, returnTo, "listGenres", null, albumFilter,
          songFilter, null, null, 800);
    }
    case 809: {
      MainScreen f;
      (f = createScreen("m.MusicStore", "m.Search", "", "search_s.png", true))
          .setTitleStyle("ShopTitle");
      f.setName("SearchForm");
      f.setScrollable(true);
      Container searchArea = new Container(new BoxLayout(2));
      f.setLayout(new BorderLayout());
      f.addComponent("Center", searchArea);
      // The key hint is shown only on non-touch screens wider than 240 pixels.
      if (!Device.getInstance().isTouch()
          && Device.getInstance().getWidth() > 240) {
        Label hint;
        (hint = new Label("m.SearchPressPoundLang")).setIcon(ThemedForm
            .getImage("Solamit-button.png"));
        hint.setAlignment(4);
        hint.setTextPosition(1);
        f.addComponent("South", hint);
      }
      TextArea searchField = new HebrewTextField(20);
      searchArea.addComponent(searchField);
      CheckBox artistBox = new CheckBox("m.SearchArtist");
      CheckBox albumBox = new CheckBox("m.SearchAlbum");
      CheckBox songBox = new CheckBox("m.SearchSong");
      ButtonGroup group;
      (group = new ButtonGroup()).add(artistBox);
      group.add(songBox);
      group.add(albumBox);
      // Artist search is the default scope; the in state mirrors the selected box and is what
      // saveState stores.
      artistBox.setSelected(true);
      f.setState("in", "searchArtistName");
      // A saved state pair restores the text and, for album or song scope, the matching box; any
      // other scope keeps artist.
      if (returnTo != null) {
        String[] state = (String[]) returnTo;
        searchField.setText(state[0]);
        if (state[1].equals("searchAlbumByName")) {
          albumBox.setSelected(true);
          f.setState("in", "searchAlbumByName");
        } else if (state[1].equals("searchMediaByName")) {
          songBox.setSelected(true);
          f.setState("in", "searchMediaByName");
        }
      }
      searchArea.addComponent(artistBox);
      searchArea.addComponent(songBox);
      searchArea.addComponent(albumBox);
      SearchCommand searchCommand = new SearchCommand(this,
          "m.SearchFieldText", 811, searchField, f);
      f.addCommand(searchCommand);
      if (f.getCommandCount() < 2 || Device.getInstance().isFullTouch()) {
        Button searchButton;
        (searchButton = new Button(searchCommand)).setAlignment(4);
        searchButton.setName("MyMusicButton");
        Container buttonArea;
        (buttonArea = new Container(new FlowLayout(4)))
            .addComponent(searchButton);
        f.addComponent("South", buttonArea);
      }
      ((HebrewTextField) searchField).setTarget(searchCommand);
      f.addCommand(BACK_COMMAND);
      // One SearchTypeCommand listens to the field and all three boxes.
      SearchTypeCommand scopeListener = new SearchTypeCommand(this,
          artistBox, f, albumBox, songBox);
      searchField.addActionListener(scopeListener);
      artistBox.addActionListener(scopeListener);
      albumBox.addActionListener(scopeListener);
      songBox.addActionListener(scopeListener);
      return f;
    }
    case 811: {
      MainScreen f;
      (f = createScreen("m.MusicStore", "m.Search", "", "search_s.png", true))
          .setTitleStyle("ShopTitle");
      f.setLayout(new BorderLayout());
      // The search form's saved pair: element 1 is the Server method name and element 0 the search
      // text.
      String[] state = (String[]) getCurrentItem();
      return buildMediaForm(f, returnTo, state[1], null, null, null, null,
          state[0], 807);
    }
    // Confirmation shown after songs are added, with My Music and Continue commands, Continue
    // being the default. On-screen buttons, with focus on My Music, appear when there are few
    // commands or the device is full touch.
    case 812: {
      MainScreen f;
      (f = createScreen(null, "m.Songs", "", "music_s.png", true))
          .setLayout(new BorderLayout());
      Container messageArea;
      (messageArea = new Container(new BorderLayout()))
          .setName("ErrorDialog");
      messageArea.getStyle().setPadding(10, 10, 10, 10);
      messageArea.addComponent("North", (Component) new Label(
          ThemedForm.getImage("dialog_icon_1.png")));
      TextArea text;
      (text = new TextArea()).setName("Label");
      text.setText(Localizer.getInstance().getString("m.SongsAdded",
          "m.SongsAdded"));
      text.setEditable(false);
      text.setFocusable(false);
      messageArea.addComponent("Center", text);
      BackCommand continueCommand = new BackCommand(this, "m.Continue");
      f.addComponent("Center", messageArea);
      f.revalidate();
      MenuCommand myMusicCommand = new MenuCommand("m.MyMusic", 200);
      f.addCommand(myMusicCommand);
      f.addCommand(continueCommand);
      f.setDefaultCommand(continueCommand);
      if (f.getCommandCount() < 2 || Device.getInstance().isFullTouch()) {
        Container buttonArea = new Container(new FlowLayout(4));
        Button myMusicButton = new Button(myMusicCommand);
        Button continueButton = new Button(continueCommand);
        myMusicButton.setName("StoreButton");
        continueButton.setName("MyMusicButton");
        buttonArea.addComponent(myMusicButton);
        buttonArea.addComponent(continueButton);
        messageArea.addComponent("South", buttonArea);
        myMusicButton.requestFocus();
      }
      return f;
    }
    case 900:
      return createLicenseForm(returnTo, false);
    case 901:
      return createLicenseForm(returnTo, true);
    case 1000:
      return createSplashForm(returnTo);
    case 1100:
      return createServiceForm(returnTo);
    default:
      throw new IllegalArgumentException("Form type creation unknown: " + iform);
    }
  }

  /**
   * Both helpers run their waiter through wait(), which keeps the spinner shown until the waiter
   * returns.
   */
  private static void waitForResult(MediaResult result) {
    wait(new BusyWaiter(result));
  }

  private static void waitForFlag(boolean[] processing) {
    wait(new FlagWaiter(processing));
  }

  /**
   * Common tail for store lists: adds BUY_CMD in whatever state the caller left it, then the
   * shared commands with the usual flags.
   */
  private void addPlayerCommands(Form f) {
    PLAYLIST2GO_CMD.setEnabled(true);
    SCRUMBLE_CMD.setEnabled(true);
    ADD_REMOVE_FORM_MEMORY_CMD.setEnabled(true);
    DELETE_CMD.setEnabled(true);
    CURRENT_PLAYING_CMD.setEnabled(!PlaybackManager.isPlaying());
    VOL_CMD.setEnabled(false);
    SERVICE_CMD.setEnabled(false);
    f.addCommand(BUY_CMD);
    f.addCommand(PLAYLIST2GO_CMD);
    f.addCommand(SCRUMBLE_CMD);
    f.addCommand(ADD_REMOVE_FORM_MEMORY_CMD);
    f.addCommand(DELETE_CMD);
    f.addCommand(CURRENT_PLAYING_CMD);
    if (!isNativeVolume()) {
      f.addCommand(VOL_CMD);
    }
    f.addCommand(SERVICE_CMD);
    f.addCommand(EXIT_COMMAND);
  }

  // Store list with a paging footer; pages hold 20 entries
  private MainScreen buildMediaForm(MainScreen f, Object backCommand,
      String methodName, String artistFilter, String albumFilter,
      String songFilter, String playlistId, String searchText, int listId) {
    Container footer;
    (footer = new Container(new BorderLayout()))
        .setName("PagingContainer");
    Container c2 = new Container(new FlowLayout(4));
    Label destTextField;
    (destTextField = new Label("" + ((pageNumber - 1) * 20 + 1)))
        .getStyle().setMargin(3, 0);
    Label ofLabel = new Label("-");
    Label destTextField1;
    (destTextField1 = new Label("")).getStyle().setMargin(1, 0);
    Label destTextField2 = new Label("m.OutOf");
    Label totalLabel = new Label("");
    c2.addComponent(destTextField1);
    c2.addComponent(ofLabel);
    c2.addComponent(destTextField);
    c2.addComponent(destTextField2);
    c2.addComponent(totalLabel);
    destTextField.getStyle().setPadding(0, 0, 0, 0);
    ofLabel.getStyle().setPadding(0, 0, 0, 0);
    destTextField1.getStyle().setPadding(0, 0, 0, 0);
    destTextField2.getStyle().setPadding(0, 0, 0, 0);
    totalLabel.getStyle().setPadding(0, 0, 0, 0);
    Image forwardIcon = ThemedForm.getImage("list_arrow_right.png");
    Image backwardIcon = ThemedForm.getImage("list_arrow_left.png");
    // On touch devices the arrows are scaled to 1.5 times their height: 20 pixels become 30, and
    // the cast truncates 21 * 1.5 = 31.5 to 31.
    if (Device.getInstance().isTouch()) {
      forwardIcon = forwardIcon
          .scaledHeight((int) (forwardIcon.getHeight() * 1.5));
      backwardIcon = backwardIcon.scaledHeight((int) (backwardIcon
          .getHeight() * 1.5));
    }
    // Right-to-left themes swap the two images, and the swapped pair is also what the page
    // commands receive.
    if (ThemedForm.getInstance().isRightToLeft()) {
      Image tmp = forwardIcon;
      forwardIcon = backwardIcon;
      backwardIcon = tmp;
    }
    footer.addComponent("Center", c2);
    Button leftSoftKey;
    (leftSoftKey = new Button()).setName("Label");
    leftSoftKey.setFocusable(false);
    leftSoftKey.getStyle().setBgColor(0);
    // Only pages after the first get a back arrow. The forward arrow, last index and total are
    // left blank here and handed to PageChangeListener, which the search receives as its listener.
    if (pageNumber > 1) {
      leftSoftKey.setIcon(backwardIcon);
    }
    Button rightSoftKey;
    (rightSoftKey = new Button()).setName("Label");
    rightSoftKey.setFocusable(false);
    rightSoftKey.getStyle().setBgColor(0);
    rightSoftKey.getStyle().setPadding(0, 0, 0, 0);
    leftSoftKey.getStyle().setPadding(0, 0, 0, 0);
    footer.addComponent("East", rightSoftKey);
    footer.addComponent("West", leftSoftKey);

    // processing is shared by startSearch, both page commands and waitForFlag below, so the wait
    // is tied to this very search.
    boolean[] processing = new boolean[1];
    PageChangeListener nestedTask = new PageChangeListener(this,
        footer, destTextField1, rightSoftKey, forwardIcon, totalLabel, f);
    MediaQuery model = new MediaQuery();

    Server.getInstance();
    Server.startSearch(pageNumber, methodName, artistFilter, albumFilter,
        songFilter, playlistId, searchText, listId, model, nestedTask,
        processing);

    MediaPanel list;
    if (methodName.equals("searchMediaByName")) {
      list = addMediaList(f, backCommand, model, true, false);
    } else {
      list = addMediaList(f, backCommand, model, methodName
          .equals("getAlbumMedias")
          || methodName.equals("getPlaylistMedias"), methodName
          .equals("getAlbumsByArtist"));
    }
    // Store pages clear the selectable that addMediaList set.
    list.setSelectable((Object) null);
    Callback listener = null;
    // Row actions depend on listId: BrowseCommand for 807, ClearBrowseCommand for 800, and none
    // otherwise.
    if (listId == 807) {
      listener = new BrowseCommand(this, f);
    } else if (listId == 800) {
      listener = new ClearBrowseCommand(this, f);
    }
    // Game-key codes for previous and next page; right-to-left themes swap them along with the
    // arrow images.
    int prevRow = 2;
    int nextRow = 5;
    if (ThemedForm.getInstance().isRightToLeft()) {
      prevRow = 5;
      nextRow = 2;
    }
    list.setCallback(listener);
    NextPageCommand nextPage = new NextPageCommand(this, f,
        leftSoftKey, destTextField, destTextField1, rightSoftKey, forwardIcon,
        processing, methodName, listId, nestedTask, listener, backCommand,
        totalLabel, backwardIcon, playlistId, searchText);
    rightSoftKey.addActionListener(nextPage);
    f.addGameKeyListener(nextRow, nextPage);
    PreviousPageCommand previousPage = new PreviousPageCommand(this, f,
        leftSoftKey, destTextField, destTextField1, rightSoftKey, forwardIcon,
        processing, methodName, listId, nestedTask, listener, playlistId,
        searchText);
    leftSoftKey.addActionListener(previousPage);
    f.addGameKeyListener(prevRow, previousPage);
    // waitForFlag runs behind the spinner before the selection is restored and before the
    // empty-result check reads model.size().
    waitForFlag(processing);
    if (backCommand != null && list != null) {
      list.setSelectedItem(backCommand);
    }
    // A search that was entered from form 809 and found nothing shows a message and returns null
    // instead of a form, so createFormById returns null for 811.
    if (getFormKind() == 809 && model.size() == 0) {
      showMessageDialog("m.NoSearchResults", "dialog_icon_2.png");
      return null;
    }
    // This must run after the wait because it inspects the filled model; its result decides
    // whether a buy button is added.
    boolean buyPlaylist = prefetchMedia(methodName, model, playlistId,
        albumFilter);

    f.revalidate();
    PageBackCommand backCmd = new PageBackCommand(this, BACK_COMMAND_ID, "m.Back",
        methodName);
    f.addCommand(backCmd);
    f.setDefaultCommand(backCmd);
    f.setBackCommand(backCmd);
    // Album and playlist song lists and song searches get only Back and a disabled BUY. Every
    // other list gets the full command set, with BUY enabled except for album listings
    // (getAlbumsByArtist and searchAlbumByName).
    if (!methodName.equals("getAlbumMedias")
        && !methodName.equals("getPlaylistMedias")
        && !methodName.equals("searchMediaByName")) {
      if (!methodName.equals("getAlbumsByArtist")
          && !methodName.equals("searchAlbumByName")) {
        BUY_CMD.setEnabled(true);
      } else {
        BUY_CMD.setEnabled(false);
      }
      PLAYLIST2GO_CMD.setEnabled(true);
      SCRUMBLE_CMD.setEnabled(true);
      ADD_REMOVE_FORM_MEMORY_CMD.setEnabled(true);
      DELETE_CMD.setEnabled(true);
      CURRENT_PLAYING_CMD.setEnabled(!PlaybackManager.isPlaying());
      VOL_CMD.setEnabled(false);
      SERVICE_CMD.setEnabled(false);
      f.addCommand(BUY_CMD);
      f.addCommand(PLAYLIST2GO_CMD);
      f.addCommand(SCRUMBLE_CMD);
      f.addCommand(ADD_REMOVE_FORM_MEMORY_CMD);
      f.addCommand(DELETE_CMD);
      f.addCommand(CURRENT_PLAYING_CMD);
      if (!isNativeVolume()) {
        f.addCommand(VOL_CMD);
      }
      f.addCommand(SERVICE_CMD);
      f.addCommand(EXIT_COMMAND);
    } else {
      BUY_CMD.setEnabled(false);
      f.addCommand(BUY_CMD);
    }
    // The on-screen buy button appears only when a select-all entry was inserted.
    if (buyPlaylist
        && (f.getCommandCount() < 2 || Device.getInstance().isFullTouch())) {
      Container b = new Container(new FlowLayout(4));
      Button buyButton;
      (buyButton = new Button(BUY_CMD)).setAlignment(4);
      buyButton.setName("MyMusicButton");
      b.addComponent(buyButton);
      f.addComponent("South", b);
      list.setScrollPosition(0);
    }
    return f;
  }

  // Shows a spinner while the task runs
  public static void wait(Runnable task) {
    Form f;
    // The current form is scrolled to the top while the spinner shows and restored afterwards, so
    // a form at position 240 returns to 240.
    int scrollPos = (f = Device.getInstance().getCurrent())
        .getScrollPosition();
    f.setScrollPosition(0);
    // Transitions and every background of the dialog and spinner are cleared, so only the spinner
    // image is drawn over the form.
    Dialog spinnerDialog = new Dialog();
    spinnerDialog.setShowTransition(null);
    spinnerDialog.setHideTransition(null);
    spinnerDialog.setLayout(new BorderLayout());
    WaitSpinner image = new WaitSpinner(ThemedForm
        .getImage("wait-circle.png"));
    spinnerDialog.addComponent("Center", image);
    spinnerDialog.getStyle().setBackground(null);
    spinnerDialog.getStyle().setBackgroundPainter(null);
    spinnerDialog.getStyle().setBgColor(0);
    spinnerDialog.getDialogStyle().setBackground(null);
    spinnerDialog.getDialogStyle().setBackgroundPainter(null);
    spinnerDialog.getDialogStyle().setBgColor(0);
    image.getStyle().setBackground(null);
    image.getStyle().setBackgroundPainter(null);
    image.getStyle().setBgColor(0);
    spinnerDialog.show("Center", false);
    // The spinner is disposed and the scroll position restored only after invokeAndBlock returns
    // from the task.
    Device.getInstance().invokeAndBlock(task);
    spinnerDialog.dispose();
    f.setScrollPosition(scrollPos);
    f.repaint();
  }

  public static boolean isInStore() {
    return inStore;
  }

  /**
   * The static accessors from here on let the companion command and listener classes read and
   * change this object's private state; every selection getter delegates to getSelectedItem.
   */
  static Object selectionOf(Main main, Form form) {
    return main.getSelectedItem(form);
  }

  static boolean setPlaylistMode(Main main, boolean playlistMode) {
    main.playlistMode = playlistMode;
    return playlistMode;
  }

  static Object selectedItemOf(Main main, Form form) {
    return main.getSelectedItem(form);
  }

  /**
   * Always reads the on-screen form's selection, because overridePage is passed as true.
   */
  static Vector collectSongsFor(Main main, Sorter sorter, boolean overridePage) {
    return main.collectSongs(sorter, true);
  }

  d getPlaylist2Go() {
    return playlist2GoList;
  }

  /**
   * Turns a class that cannot be found into NoClassDefFoundError, an unchecked Error, so the lazy
   * caching expressions need no try block.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static Object currentSelectionOf(Main main, Form form) {
    return main.getSelectedItem(form);
  }

  static boolean setShuffleEnabled(Main main, boolean shuffle) {
    main.shuffle = shuffle;
    return shuffle;
  }

  static boolean setPlaybackDisabled(Main main, boolean playbackDisabled) {
    main.playbackDisabled = playbackDisabled;
    return playbackDisabled;
  }

  static Object selectionIn(Main main, Form form) {
    return main.getSelectedItem(form);
  }

  static Object selectedItemIn(Main main, Form form) {
    return main.getSelectedItem(form);
  }

  static MediaPanel getList(Main main, Form form) {
    return getFormList(form);
  }

  static Object currentSelectionIn(Main main, Form form) {
    return main.getSelectedItem(form);
  }

  static void waitUntilSet(boolean[] processing) {
    waitForFlag(processing);
  }

  static int getBackgroundTimeout() {
    return backgroundTimeoutValue;
  }

  static int getPageNumber(Main main) {
    return main.pageNumber;
  }

  static Object focusedItemOf(Main main, Form form) {
    return main.getSelectedItem(form);
  }

  static String setSongFilter(Main main, String songFilter) {
    main.songFilter = songFilter;
    return songFilter;
  }

  static String setListMode(Main main, String listMode) {
    main.listMode = listMode;
    return listMode;
  }

  static String setArtistFilter(Main main, String artistFilter) {
    main.artistFilter = artistFilter;
    return artistFilter;
  }

  static String setAlbumFilter(Main main, String albumFilter) {
    main.albumFilter = albumFilter;
    return albumFilter;
  }

  static Vector getPageItems(Main main) {
    return main.pageItems;
  }

  static int setPageNumber(Main main, int pageNumber) {
    main.pageNumber = pageNumber;
    return pageNumber;
  }

  static Object focusedItemIn(Main main, Form form) {
    return main.getSelectedItem(form);
  }

  static String setSearchQuery(Main main, String searchQuery) {
    main.searchQuery = searchQuery;
    return searchQuery;
  }

  static String setGenreName(Main main, String genreName) {
    main.genreName = genreName;
    return genreName;
  }

  /**
   * Moves a store list one page forward. It does nothing when returnTo is a bq on a list that is
   * not a song search, or when the total already fits in the current pages: a total of 40 on page
   * 2 stops, while 45 on page 2 moves to page 3. A total label that is empty or not a number makes
   * parseInt throw, and the catch leaves the page unchanged.
   */
  static void loadNextPage(Main main, Form form, Label previousButton,
      Label firstLabel, Label lastLabel, Label nextButton, Image forwardIcon,
      boolean[] processing, String methodName, int listId,
      Callback pageListener, Callback callback, Object returnTo,
      Label totalLabel, Image backwardIcon, String playlistId,
      String searchText) {
    try {
      if (returnTo instanceof bq && !methodName.equals("searchMediaByName")) {
        return;
      }
      int total;
      if ((total = Integer.parseInt(totalLabel.getText())) <= main.pageNumber * 20) {
        return;
      }
      main.pageNumber++;
      // The forward arrow is cleared when the new page reaches the total, e.g. 45 items on page 3
      // or 40 on page 2.
      if (total <= main.pageNumber * 20) {
        nextButton.setIcon((Image) null);
      }
      // Page 3 shows 41 to min(60, total), which is 41 to 45 for 45 entries.
      firstLabel.setText("" + ((main.pageNumber - 1) * 20 + 1));
      lastLabel.setText("" + Math.min(main.pageNumber * 20, total));
      previousButton.setIcon(backwardIcon);
      MediaQuery query = new MediaQuery();
      // Cleared before startSearch receives the array that waitForFlag then watches.
      processing[0] = false;
      Server.getInstance();
      Server.startSearch(main.pageNumber, methodName, main.artistFilter,
          main.albumFilter, main.songFilter, playlistId, searchText, listId,
          query, pageListener, processing);
      // The old list is removed and a new one is built on the new query with the same callback;
      // after the wait the selection moves to the first row.
      form.getContentPanel().removeComponent(getFormList(form));
      MediaPanel list;
      if (methodName.equals("searchMediaByName")) {
        list = main.addMediaList(form, returnTo, query, true, false);
      } else {
        list = main.addMediaList(form, returnTo, query,
            methodName.equals("getAlbumMedias")
                || methodName.equals("getPlaylistMedias"),
            methodName.equals("getAlbumsByArtist"));
      }
      list.setCallback(callback);
      waitForFlag(processing);
      prefetchMedia(methodName, query, playlistId, main.albumFilter);
      list.setSelectedIndex(0);
      return;
    } catch (Throwable t) {
      t.printStackTrace();
      return;
    }
  }

  /**
   * Moves a store list one page back. It does nothing when the selection is a bq on a list that is
   * not a song search, or when already on page 1. Reaching page 1 removes the back arrow, and the
   * forward arrow always returns. The last index is pageNumber * 20 with no cap from the total, so
   * page 2 shows 21 to 40.
   */
  static void loadPreviousPage(Main main, Form form, Label previousButton,
      Label firstLabel, Label lastLabel, Label nextButton, Image forwardIcon,
      boolean[] processing, String methodName, int listId,
      Callback pageListener, Callback callback, String playlistId,
      String searchText) {
    try {
      Object selected;
      if ((selected = main.getSelectedItem(form)) instanceof bq
          && !methodName.equals("searchMediaByName")) {
        return;
      }
      if (main.pageNumber == 1) {
        return;
      }
      main.pageNumber--;
      if (main.pageNumber == 1) {
        previousButton.setIcon((Image) null);
      }
      firstLabel.setText("" + ((main.pageNumber - 1) * 20 + 1));
      lastLabel.setText("" + main.pageNumber * 20);
      nextButton.setIcon(forwardIcon);
      MediaQuery query = new MediaQuery();
      // As in loadNextPage, the flag is cleared before the new search receives it and waitForFlag
      // watches it.
      processing[0] = false;
      Server.getInstance();
      Server.startSearch(main.pageNumber, methodName, main.artistFilter,
          main.albumFilter, main.songFilter, playlistId, searchText, listId,
          query, pageListener, processing);
      form.getContentPanel().removeComponent(getFormList(form));
      MediaPanel list;
      if (methodName.equals("searchMediaByName")) {
        // The current selection becomes the new list's returnTo.
        list = main.addMediaList(form, selected, query, true, false);
      } else {
        list = main.addMediaList(form, selected, query,
            methodName.equals("getAlbumMedias")
                || methodName.equals("getPlaylistMedias"),
            methodName.equals("getAlbumsByArtist"));
      }
      list.setCallback(callback);
      waitForFlag(processing);
      prefetchMedia(methodName, query, playlistId, main.albumFilter);
      list.setSelectedIndex(0);
      return;
    } catch (Throwable t) {
      t.printStackTrace();
      return;
    }
  }
}
