/*
 * Runs the player screen and song playback through one shared manager. createPlayerForm sets the
 * current track and playlist, optionally shuffled, builds the form and starts a SongStartTask
 * thread. loadTrack stops any old player and then either starts a download and returns, or
 * creates, realizes and starts a javax.microedition.media Player and queues the next two songs for
 * prefetch. playerUpdate moves to the next song at end of media unless a download is under way,
 * and playTrack starts each new player thread only after the previous one has ended. Helper
 * classes reach the private state through the static accessors at the end.
 */
package ixnevex;

import components.Application;
import components.Slider;
import components.ThemedForm;

import java.util.Random;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import unnamed.BorderLayout;
import unnamed.BoxLayout;
import unnamed.Button;
import unnamed.Callback;
import unnamed.Component;
import unnamed.Container;
import unnamed.Dialog;
import unnamed.Device;
import unnamed.FlowLayout;
import unnamed.Form;
import unnamed.Image;
import unnamed.Label;
import unnamed.Localizer;
import unnamed.Dimension;
import unnamed.Server;
import unnamed.Storage;
import unnamed.VideoItem;
import unnamed.Worker;

public final class PlaybackManager implements PlayerListener {
    /**
     * Set while a download runs. cancelLoading deregisters it from the screen's animations, clears
     * the overlay and then nulls it.
     */
    private DownloadScreen downloadScreen;
    private boolean playReported;
    /**
     * The song being played or loaded. A non-null value is what isPlaying reports as playing.
     */
    private ixnevex.bq currentTrack;
    private d playlist;
    /**
     * Cleared whenever createPlayerForm or createEmptyPlayerForm builds a form. Other code reads
     * and writes it only through the accessors below.
     */
    private String shownTrackKey;
    /**
     * Created by createPlayerForm. When no song is current, createEmptyPlayerForm builds a
     * separate manager, so this can stay null and every static method checks for that.
     */
    private static PlaybackManager instance;
    private Player player;
    private boolean screenShown;
    /**
     * These are one-element arrays, so the download call shares the flags and any change shows on
     * both sides. cancelFlags[0] asks the download to stop, and loadingFlags[0] is set true when a
     * download starts.
     */
    private boolean[] cancelFlags = new boolean[1];
    private boolean[] loadingFlags = new boolean[1];
    private Form screen;
    private Callback skipListener;
    private Thread playerThread;
    /**
     * getPlayedSeconds builds up the played time here. playedMillis sums the closed intervals, and
     * playStartMillis marks the start of the open one, with -1 meaning none is open.
     */
    private long playedMillis;
    private long playStartMillis = -1;
    /**
     * Read only when Main.isNativeVolume is true. In that case the player volume is set to 100
     * once, for the first track loaded.
     */
    private boolean initialVolume = true;
    /**
     * The class lookup passed to Storage.load in updateTrackInfo. loadClass fills it on first use.
     */
    private static Class cachedPlaylistClass;

    private PlaybackManager() {
    }

    public static boolean isPlaying() {
        return instance != null && instance.currentTrack != null;
    }

    /**
     * The level is applied only to a started player. With no player, or with a player in any other
     * state, the call does nothing.
     */
    public static void setVolume(int level) {
        if (instance != null && instance.player != null) {
            if (instance.player.getState() == Player.STARTED) {
                ((VolumeControl)instance.player.getControl("VolumeControl")).setLevel(level);
            }
        }
    }

    /**
     * If the shared manager has a current song, its form is rebuilt to show that song. Otherwise a
     * new, unshared manager builds a form with no song, where buildScreen disables every button
     * and attaches no listener.
     */
    public static Form createEmptyPlayerForm() {
        if (instance != null && instance.currentTrack != null) {
            instance.shownTrackKey = null;
            return instance.buildScreen(instance.currentTrack);
        }
        return new PlaybackManager().buildScreen(null);
    }

    public static Form createPlayerForm(d playlist, boolean shuffle) {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        // Shuffling builds a new list and leaves the passed playlist untouched.
        if (shuffle) {
            d shuffledPlaylist = new d();
            Vector songs = playlist.getSongs();
            Vector newSongs = new Vector();
            int size = songs.size();
            Random random = new Random();
            int i = 0;
            // Insert every song at a random position of the new list
            while (true) {
                if (i >= size) {
                    shuffledPlaylist.setSongs(newSongs);
                    playlist = shuffledPlaylist;
                    break;
                }
                ixnevex.bq song = (ixnevex.bq)songs.elementAt(i);
                int insertIndex = 0;
                if (newSongs.size() > 0) {
                    // Each song goes to a random index from 0 to the current size, inclusive. With
                    // songs A, B, C: A goes to 0, B to 0 or 1, and C to 0, 1 or 2, which can give
                    // any of the six orders.
                    insertIndex = random.nextInt(newSongs.size() + 1);
                }
                newSongs.insertElementAt(song, insertIndex);
                i++;
            }
        }
        instance.shownTrackKey = null;
        ixnevex.bq nextSong = playlist.nextSong();
        // A download for a different song is cancelled before the current track changes. If the
        // same song is already loading, its download is left to finish.
        if (instance.currentTrack != null && instance.loadingFlags[0] && !instance.currentTrack.equals(nextSong)) {
            cancelLoading();
        }
        instance.currentTrack = nextSong;
        instance.playlist = playlist;
        Form form = instance.buildScreen(instance.currentTrack);
        if (instance.currentTrack != null) {
            // Loading runs in SongStartTask on its own thread, so the form is returned at once.
            new Thread(new SongStartTask(instance)).start();
        }
        return form;
    }

    private Form buildScreen(ixnevex.bq song) {
        // The form is stored in the field first, because setState, the listeners and later calls
        // such as loadTrack and cancelLoading all act on this.screen.
        this.screen = new PlaybackScreen(this);
        this.screen.setState("__MEDIA_PLAYER__", this);
        this.screen.setLayout(new BorderLayout());
        this.screen.setScrollable(false);

        Label artistLabel = new Label(" ");
        artistLabel.setAlignment(4);
        artistLabel.getStyle().setMargin(0);
        artistLabel.getStyle().setPadding(0, 0, 0, 0);

        Label titleLabel = new Label(" ");
        titleLabel.setAlignment(4);
        titleLabel.getStyle().setMargin(0);
        titleLabel.getStyle().setPadding(0, 0, 0, 0);

        Label coverLabel = new Label(ThemedForm.getImage("album_art_0.png"));
        coverLabel.setName("Cover");
        coverLabel.setAlignment(4);
        coverLabel.setVisible(false);

        String borderPos = "South";
        boolean landscape = false;
        Container controlsPanel = new Container(new BoxLayout(2));

        // Cover, artist and title labels are placed only for songs whose isMetadataLoaded is
        // false. For other songs the Center area stays free for the VideoItem that loadTrack adds.
        if (song != null && !song.isMetadataLoaded()) {
            Container infoPanel = new Container(new BoxLayout(2));
            Container coverWrapper = new Container(new FlowLayout(4));
            coverWrapper.addComponent(coverLabel);
            coverWrapper.setName("CoverContainer");

            // Landscape means at least 320 pixels wide and wider than tall. In landscape the cover
            // goes East and the controls take Center. For example, 320x240 counts as landscape and
            // 240x320 does not.
            if (Device.getInstance().getWidth() >= 320 && Device.getInstance().getHeight() < Device.getInstance().getWidth()) {
                landscape = true;
                this.screen.getStyle().setPadding(0, 30);
                this.screen.addComponent("East", coverWrapper);
                borderPos = "Center";
            } else {
                infoPanel.addComponent(coverWrapper);
            }
            infoPanel.setName("Details");
            infoPanel.addComponent(artistLabel);
            infoPanel.addComponent(titleLabel);
            controlsPanel.addComponent(infoPanel);
        }

        Slider progressBar = new Slider("ProgressSlider", "ProgressSliderFull");
        progressBar.setEditable(false);

        Container buttonRow = new Container(new BoxLayout(1));
        Container sliderRow = new Container(new BorderLayout());

        Label elapsedLabel = new Label("00:00");
        elapsedLabel.setFocusable(false);
        elapsedLabel.setName("Time");

        // The duration is read from currentTrack. With no current track it is 0, which the padded
        // branch shows as 0:00.
        int duration = currentTrack != null ? currentTrack.getDurationSeconds() : 0;
        // The duration is in seconds; the label shows minutes:seconds with the seconds padded to
        // two digits, such as 2:05.
        int seconds = duration % 60;
        int minutes = duration / 60;
        // For example, 61 seconds gives 1:01 through the padded branch, and 75 seconds gives 1:15
        // through the plain one.
        String durationText = seconds < 10
                ? new StringBuffer().append(minutes).append(":0").append(seconds).toString()
                : new StringBuffer().append(minutes).append(":").append(seconds).toString();

        Label durationLabel = new Label(durationText);
        durationLabel.setName("Time");
        durationLabel.setFocusable(false);

        // With a background image, the slider takes the image's size, or a quarter of the screen
        // width in landscape, and sits in a flow wrapper. Without an image it fills the centre of
        // the row directly.
        Image sliderBg = progressBar.getStyle().getBackgroundImage();
        if (sliderBg != null) {
            if (landscape) {
                progressBar.setPreferredSize(new Dimension(Device.getInstance().getWidth() / 4, sliderBg.getHeight()));
            } else {
                progressBar.setPreferredSize(new Dimension(sliderBg.getWidth(), sliderBg.getHeight()));
            }
            Container sliderWrapper = new Container(new FlowLayout(4));
            sliderWrapper.addComponent(progressBar);
            sliderRow.addComponent("Center", sliderWrapper);
        } else {
            sliderRow.addComponent("Center", progressBar);
        }

        // In right-to-left layouts the two time labels swap sides, so the elapsed time stays at
        // the side where reading starts.
        if (ThemedForm.getInstance().isRightToLeft()) {
            sliderRow.addComponent("East", elapsedLabel);
            sliderRow.addComponent("West", durationLabel);
        } else {
            sliderRow.addComponent("West", elapsedLabel);
            sliderRow.addComponent("East", durationLabel);
        }

        Container midPanel = new Container(new BorderLayout());
        midPanel.addComponent("Center", sliderRow);
        Container bottomPanel = new Container(new FlowLayout(4));
        bottomPanel.addComponent(buttonRow);
        controlsPanel.addComponent(midPanel);
        controlsPanel.addComponent(bottomPanel);

        Image normalCircle = ThemedForm.getImage("Play.png");
        Image pauseArrow = ThemedForm.getImage("Pause.png");
        Image skipFwdArrow = ThemedForm.getImage("SkipForward.png");
        Image backBtn = ThemedForm.getImage("SkipBack.png");

        int screenW = Device.getInstance().getWidth();
        int screenH = Device.getInstance().getHeight();
        // Double the button icons on large touch screens
        if (Device.getInstance().isTouch() && (screenH > 400 || screenW > 400) && screenW > 240 && screenH > 240) {
            // Each icon is scaled to twice its width and height by shifting left by one. A 360x640
            // touch screen qualifies; a 240x400 one does not, since its width is not above 240.
            normalCircle = normalCircle.scale(normalCircle.getWidth() << 1, normalCircle.getHeight() << 1);
            pauseArrow = pauseArrow.scale(pauseArrow.getWidth() << 1, pauseArrow.getHeight() << 1);
            backBtn = backBtn.scale(backBtn.getWidth() << 1, backBtn.getHeight() << 1);
            skipFwdArrow = skipFwdArrow.scale(skipFwdArrow.getWidth() << 1, skipFwdArrow.getHeight() << 1);
        }

        // The play button starts with the pause icon. Each button's rollover icon is its normal
        // icon, so rolling over a button does not change its look.
        Button playBtn = new Button(pauseArrow);
        Button skipBtn = new Button(skipFwdArrow);
        Button prevBtn = new Button(backBtn);
        playBtn.setName("PlayButton");
        skipBtn.setName("PlayButton");
        prevBtn.setName("PlayButton");
        playBtn.setRolloverIcon(pauseArrow);
        skipBtn.setRolloverIcon(skipFwdArrow);
        prevBtn.setRolloverIcon(backBtn);
        playBtn.setAlignment(4);
        skipBtn.setAlignment(4);
        prevBtn.setAlignment(4);
        // Only the play button can take focus, and requestFocus below gives it the focus once the
        // layout is built.
        skipBtn.setFocusable(false);
        prevBtn.setFocusable(false);

        if (song == null) {
            prevBtn.setEnabled(false);
            playBtn.setEnabled(false);
            skipBtn.setEnabled(false);
        }

        // Right-to-left layouts order the buttons skip, play, back.
        if (Localizer.getInstance().getLookAndFeel().isRightToLeft()) {
            buttonRow.addComponent(skipBtn);
            buttonRow.addComponent(playBtn);
            buttonRow.addComponent(prevBtn);
        } else {
            buttonRow.addComponent(prevBtn);
            buttonRow.addComponent(playBtn);
            buttonRow.addComponent(skipBtn);
        }

        this.screen.addComponent(borderPos, controlsPanel);
        this.screen.addCommand(Application.BACK_COMMAND);
        playBtn.requestFocus();

        if (song != null) {
            // One PlaybackListener serves all three buttons and the form. skipListener is kept in
            // a field because loadTrack fires it to skip a song that yields no player. Game keys 5
            // and 2 forward to the skip and back buttons.
            PlaybackListener listener = new PlaybackListener(this, elapsedLabel, durationLabel, progressBar, playBtn, pauseArrow, pauseArrow, normalCircle, normalCircle, prevBtn, skipBtn, this.screen, artistLabel, titleLabel, coverLabel);
            playBtn.addActionListener(listener);
            skipBtn.addActionListener(listener);
            prevBtn.addActionListener(listener);
            this.skipListener = new PlayerActionForwarder(this, listener, skipBtn);
            this.screen.addGameKeyListener(5, this.skipListener);
            this.screen.addGameKeyListener(2, new ActionForwarder(this, listener, prevBtn));
            this.screen.setListener(listener);
            this.updateTrackInfo(this.screen, song, artistLabel, titleLabel, coverLabel);
        }

        return this.screen;
    }

    private void updateTrackInfo(Form screen, ixnevex.bq song, Label artistLabel, Label titleLabel, Label cover) {
        // Songs with isMetadataLoaded true keep their labels as they are, since their screen has
        // no info panel.
        if (song.isMetadataLoaded()) {
            return;
        }

        // When the song has no artist, the album name is shown instead. If that is null as well,
        // the label is blanked.
        String artistText = song.getArtist() != null ? this.currentTrack.getArtist() : this.currentTrack.getAlbum();
        if (artistText != null) {
            artistLabel.setText(artistText);
        } else {
            artistLabel.setText("");
        }

        if (song.getTitle() != null && song.getTitle().length() > 0) {
            titleLabel.setText(song.getTitle());
            // The title is hidden when the device has no glyph for its first character.
            if (Device.getInstance().hasGlyph(song.getTitle().charAt(0))) {
                titleLabel.setVisible(true);
            } else {
                titleLabel.setVisible(false);
            }
            // A ticker is started only when the title label can scroll and no ticker is running
            // yet. A running ticker is stopped once the label no longer scrolls.
            if (titleLabel.isScrollable()) {
                if (!titleLabel.isTickerRunning()) {
                    titleLabel.startTicker(ThemedForm.getInstance().getTickerSpeed(), true);
                }
            } else if (titleLabel.isTickerRunning()) {
                titleLabel.stopTicker();
            }
        } else {
            titleLabel.setText("");
        }

        Image img = song.getCachedImage();
        // Without a cached image, the cover is requested by genre key. A missing key is looked up
        // by matching the song's album against the names of the stored albums list. If no album
        // matches, the method returns with no cover. A found key is stored on the song, so the
        // scan is not repeated for it.
        if (img == null) {
            String genre = song.getGenre();
            if (genre == null) {
                Class cl = cachedPlaylistClass;
                if (cl == null) {
                    cl = loadClass("ixnevex.d");
                    cachedPlaylistClass = cl;
                }
                Vector albums = Storage.getInstance().load("albums", cl);
                for (int i = 0; i < albums.size(); i++) {
                    d playlist = (d)albums.elementAt(i);
                    if (playlist.getName().equals(song.getAlbum())) {
                        genre = playlist.getPlaylistKey();
                        break;
                    }
                }
                if (genre == null) {
                    return;
                }
                song.setGenre(genre);
            }
            // loadCover takes a SongLoadListener that can deliver the image later, so img may
            // still be null here.
            img = Server.getInstance().loadCover(genre, new SongLoadListener(this, song, screen, cover));
        }

        // The icon is set only while the song is still the current track. This keeps a late result
        // for an earlier song from replacing the cover now shown.
        if (song.equals(this.currentTrack) && img != null) {
            cover.setIcon(img);
            resizeCover(screen, cover);
            screen.revalidate();
        }
    }

    // Shrinks the cover so that the whole screen fits the display height
    private static void resizeCover(Form screen, Label cover) {
        if (cover.getIcon() == null) {
            return;
        }
        // Setting the cover_size property turns this resizing off.
        if (Application.getProperty("cover_size") != null) {
            return;
        }
        int scrollHeight = Device.getInstance().getHeight();
        Device.getInstance().getWidth();
        Container cp = screen.getContentPanel();
        int topBarH = 0;
        // When the form holds more than one component, the first is counted as a top bar and its
        // height is added.
        if (screen.getComponentCount() > 1) {
            topBarH = screen.getComponent(0).getPreferredSize().getHeight();
        }
        int preferredH = cp.getPreferredHeight() + topBarH;
        if (preferredH > scrollHeight) {
            // The cover gives up exactly the overflow. For example, with a display 320 high, a
            // layout wanting 400 and a cover 200 high, the target is 200 - 80 = 120, which is
            // above 80, so the cover is scaled to 120.
            int targetHeight = cover.getIcon().getHeight() - (preferredH - scrollHeight);
            // If the target falls under a quarter of the height, the cover is removed so the rest
            // can be measured alone, and four fifths of the space left is used. For example, with
            // height 320 and 150 for the rest, (170 / 5) << 2 = 136. If even that is under a
            // quarter, half the screen height is used.
            if (targetHeight < scrollHeight / 4) {
                Image original = cover.getIcon();
                cover.setIcon((Image)null);
                screen.revalidate();
                targetHeight = ((scrollHeight - (cp.getPreferredHeight() + topBarH)) / 5) << 2;
                if (targetHeight < scrollHeight / 4) {
                    targetHeight = scrollHeight / 2;
                }
                cover.setIcon(original);
            }
            cover.setIcon(cover.getIcon().scaledHeight(targetHeight));
            screen.revalidate();
        }
    }

    private void stopPlayer() {
        if (this.player == null || this.player.getState() == Player.CLOSED) {
            return;
        }
        // The listener is removed first, so events from stopping and closing never reach
        // playerUpdate.
        this.player.removePlayerListener(this);
        try {
            this.player.stop();
            this.player.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Server.getInstance();
        // Waits up to 150 sleeps of 10 ms, about 1.5 seconds, for Worker.isActive to turn false,
        // then goes on either way.
        int counter = 150;
        while (Worker.isActive() && counter > 0) {
            try {
                Thread.sleep(10);
                counter--;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Clears the open interval, so getPlayedSeconds opens a new one.
        this.playStartMillis = -1;
    }

    public final void playTrack(ixnevex.bq song) {
        // Polls every 100 ms, on the caller's thread, until the previous PlayerThread has ended.
        // The caller blocks until then, and the new SongPlayTask starts only after the old one is
        // done.
        while (this.playerThread != null && this.playerThread.isAlive()) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.playerThread = new Thread(new SongPlayTask(this, song), "PlayerThread");
        this.playerThread.start();
    }

    public static boolean isScreenActive() {
        // True only while this manager's form is the one the device is showing.
        return instance != null && instance.screen == Device.getInstance().getCurrent();
    }

    public final void playerUpdate(Player p, String event, Object data) {
        // At end of media the next song is taken from the playlist and played, except while a
        // download is in progress. Every event then syncs the timing: an interval is opened if the
        // player is started or absent and none is open yet, and closed in any other state.
        if (event != null && event.equals(PlayerListener.END_OF_MEDIA) && !this.loadingFlags[0]) {
            this.currentTrack = this.playlist.nextSong();
            playTrack(this.currentTrack);
        }
        if (this.player == null || this.player.getState() == Player.STARTED) {
            if (this.playStartMillis == -1) {
                this.playStartMillis = System.currentTimeMillis();
            }
        } else {
            this.playStartMillis = -1;
        }
    }

    /**
     * Raising the shared cancel flag stops the download; removing the position timer as listener
     * and as painter stops further UI updates for it.
     */
    public static void cancelLoading() {
        if (instance != null) {
            instance.cancelFlags[0] = true;
            if (instance.downloadScreen != null) {
                instance.screen.deregisterAnimated(instance.downloadScreen);
                instance.screen.setOverlay((unnamed.Painter)null);
                instance.downloadScreen = null;
            }
        }
    }

    /**
     * Cancels a running download and stops the current player; called before the application
     * exits. Does nothing while no player was ever started.
     */
    public static void stopAll() {
        if (instance != null) {
            cancelLoading();
            instance.stopPlayer();
        }
    }

    static boolean isScreenShown(PlaybackManager mgr) {
        return mgr.screenShown;
    }

    static ixnevex.bq getCurrentTrack(PlaybackManager mgr) {
        return mgr.currentTrack;
    }

    static void loadTrack(PlaybackManager target, ixnevex.bq song, long positionMs) throws MediaException {
        // First the old player is stopped. If the song is not downloaded and the server is online,
        // a download is started, or, when the server is busy, the method just returns. When
        // offline, it goes on with the local path.
        target.stopPlayer();
        if (song != null) {
            // The screen's refresh and the start task may load the same track at once: the check
            // and the start of its download are made one at a time, so it is downloaded once.
            synchronized (target) {
                if (!Server.getInstance().isDownloaded(song)) {
                    Server.getInstance();
                    // Online and not cached: download first, playback continues from the download callback
                    if (!Server.getInstance().isOffline()) {
                        if (!Server.getInstance().isBusy()) {
                            // PlayerWaitTask and ListenerRegistrationTask run later on the event
                            // thread. The cancel flag is reset before download is called, so a
                            // cancel left over from an earlier load does not stop this one.
                            Device.getInstance().callSerially(new PlayerWaitTask(target));
                            target.downloadScreen = new DownloadScreen(target);
                            Device.getInstance().callSerially(new ListenerRegistrationTask(target));
                            target.cancelFlags[0] = false;
                            target.loadingFlags[0] = true;
                            Server.getInstance().download(song, new DownloadEventHandler(target, song), target.cancelFlags, target.loadingFlags);
                            return;
                        }
                        return;
                    }
                }
            }
            song.setFilePath(Server.getInstance().getLocalPath(song));
            String filePath = song.getFilePath();
            Server.getInstance();
            // Songs with isMetadataLoaded false get a wait dialog while TrackLoadTask creates the
            // player, and the dialog is shown only if the player form is on screen. Other songs
            // get Manager.createPlayer directly, and any failure there leaves the player null.
            if (!song.isMetadataLoaded()) {
                Dialog loadingDialog = new DecryptionWaitDialog(target);
                loadingDialog.setLayout(new BorderLayout());
                loadingDialog.getContentPanel().setName("WaitForDecryption");
                Image bgImage = loadingDialog.getContentPanel().getStyle().getBackgroundImage();
                if (bgImage != null) {
                    loadingDialog.getContentPanel().setPreferredSize(new Dimension(bgImage.getWidth(), bgImage.getHeight()));
                }
                String waitText = Localizer.getInstance().getString("m.Wait", "m.Wait");
                Label waitLabel = new LoadingLabel(target, new StringBuffer().append(waitText).append(".").toString(), waitText);
                loadingDialog.setListener(waitLabel);
                waitLabel.setAlignment(4);
                waitLabel.setName("WaitForDecryptionLabel");
                loadingDialog.addComponent("Center", waitLabel);
                boolean isScreenActive = target.screen != null && target.screen == Device.getInstance().getCurrent();
                if (isScreenActive) {
                    loadingDialog.setCommandBarVisible("South", false);
                    loadingDialog.show(Dialog.getLayoutPosition(), false);
                }
                // The load runs on the event thread and this thread waits for it: the player is
                // read just below, and the wait dialog closes once the load is done.
                Device.getInstance().callSeriallyAndWait(new TrackLoadTask(target, song));
                if (isScreenActive) {
                    loadingDialog.dispose();
                }
            } else {
                try {
                    target.player = Manager.createPlayer(filePath);
                } catch (Exception e) {
                    target.player = null;
                }
            }
            target.playReported = false;
            // A null player means loading failed. The song is skipped through skipListener only
            // when the playlist's next song is a different one, so the skip is not fired when the
            // next song would be this same song.
            if (target.player == null) {
                // Only a look ahead: the cursor is put back, as the skip moves it on itself.
                int index = target.playlist.getCurrentIndex();
                ixnevex.bq nextSong = target.playlist.nextSong();
                target.playlist.setCurrentIndex(index);
                if (nextSong != null && !nextSong.equals(song)) {
                    target.skipListener.actionPerformed(null);
                }
                return;
            }
            if (target.player.getState() != Player.REALIZED) {
                target.player.realize();
            }
            // A stored server volume takes priority. -1 means none is stored, so the player's own
            // level is read and saved, and 100 is used if that is -1 too.
            if (!Main.isNativeVolume()) {
                VolumeControl volCtrl = (VolumeControl)target.player.getControl("VolumeControl");
                int level = Server.getInstance().getVolume();
                if (level == -1) {
                    level = volCtrl.getLevel();
                    Server.getInstance().setVolume(level);
                    if (level == -1) {
                        level = 100;
                    }
                }
                volCtrl.setLevel(level);
            } else if (target.initialVolume) {
                target.initialVolume = false;
                VolumeControl volCtrl = (VolumeControl)target.player.getControl("VolumeControl");
                volCtrl.setLevel(100);
            }
            // Played time restarts at zero from this moment for the new track.
            target.playedMillis = 0;
            target.playStartMillis = System.currentTimeMillis();
            target.player.addPlayerListener(target);
            // For songs with isMetadataLoaded true, a VideoItem showing the player is put in the
            // form's Center. It is full screen when screenShown is set.
            if (song.isMetadataLoaded()) {
                Form screen = target.screen;
                if (target.currentTrack != null && target.currentTrack.isMetadataLoaded() && target.player != null) {
                    VideoItem videoItem = new VideoItem(target.player);
                    screen.addComponent("Center", videoItem);
                    videoItem.setFullScreen(target.screenShown);
                    screen.revalidate();
                }
            }
            // Audio songs always start, but the other songs start only while screenShown is set,
            // and otherwise they just seek and wait. To resume at positionMs, a started player is
            // stopped, seeked and started again. A failed seek is only printed, and playback goes
            // on.
            if (!song.isMetadataLoaded() || target.screenShown) {
                target.player.start();
                if (positionMs != 0 && target.player.getState() == Player.STARTED) {
                    target.player.stop();
                    try {
                        target.player.setMediaTime(positionMs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    target.player.start();
                }
            } else if (positionMs != 0) {
                try {
                    target.player.setMediaTime(positionMs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Prefetch the next two songs, then restore the playlist position
            if (target.playlist != null && !Server.getInstance().isBusy()) {
                // The download queue is replaced only when the server is not busy, with exactly
                // two entries taken from the playlist.
                ixnevex.bq[] prefetch = new ixnevex.bq[2];
                int savedIndex = target.playlist.getCurrentIndex();
                prefetch[0] = target.playlist.nextSong();
                prefetch[1] = target.playlist.nextSong();
                target.playlist.setCurrentIndex(savedIndex);
                Server.getInstance().setDownloadQueue(prefetch);
            }
        }
    }

    /**
     * A ClassNotFoundException is turned into NoClassDefFoundError, an unchecked error, so callers
     * need no try block.
     */
    static Class loadClass(String inputString) {
        try {
            return Class.forName(inputString);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static void resizeCoverFor(PlaybackManager inputObj, Form inputString, Label params) {
        resizeCover(inputString, params);
    }

    static int getPlayedSeconds(PlaybackManager mgr) {
        // When that Application flag is set and a player exists, the player's media time is used
        // instead, converted from microseconds to seconds.
        if (Application.IS_SAMSUNG && mgr.player != null) {
            return (int)(mgr.player.getMediaTime() / 1000000);
        }
        // Each call adds the time since playStartMillis to playedMillis and moves the start to
        // now. When no interval is open, or the player is not started, the call only opens a new
        // interval, so paused time is not counted. For example, with the start at 10000 and a call
        // at 13500, playedMillis gains 3500 and the result is 3, capped at the track's duration.
        if (mgr.playStartMillis < 0 || mgr.player != null && mgr.player.getState() != Player.STARTED) {
            mgr.playStartMillis = System.currentTimeMillis();
        } else {
            long now = System.currentTimeMillis();
            mgr.playedMillis += now - mgr.playStartMillis;
            mgr.playStartMillis = now;
        }
        if (mgr.currentTrack != null) {
            return Math.min((int)mgr.playedMillis / 1000, mgr.currentTrack.getDurationSeconds());
        }
        return (int)mgr.playedMillis / 1000;
    }

    static Form getScreen(PlaybackManager mgr) {
        return mgr.screen;
    }

    static boolean[] getLoadingFlags(PlaybackManager mgr) {
        return mgr.loadingFlags;
    }

    static Player getPlayer(PlaybackManager mgr) {
        return mgr.player;
    }

    /**
     * The setters among these accessors return the value they store.
     */
    static long setPlayStartMillis(PlaybackManager mgr, long ms) {
        mgr.playStartMillis = ms;
        return ms;
    }

    static long getPlayStartMillis(PlaybackManager mgr) {
        return mgr.playStartMillis;
    }

    static boolean isPlayReported(PlaybackManager mgr) {
        return mgr.playReported;
    }

    static boolean setPlayReported(PlaybackManager mgr, boolean flag) {
        // Always sets the flag to true and returns true, whatever flag is passed.
        mgr.playReported = true;
        return true;
    }

    static String getShownTrackKey(PlaybackManager mgr) {
        return mgr.shownTrackKey;
    }

    static Thread getPlayerThread(PlaybackManager mgr) {
        return mgr.playerThread;
    }

    static void closePlayer(PlaybackManager inputManager) throws MediaException {
        inputManager.stopPlayer();
    }

    static boolean[] getCancelFlags(PlaybackManager mgr) {
        return mgr.cancelFlags;
    }

    static d getPlaylist(PlaybackManager mgr) {
        return mgr.playlist;
    }

    static ixnevex.bq setCurrentTrack(PlaybackManager mgr, ixnevex.bq song) {
        mgr.currentTrack = song;
        return song;
    }

    static String setShownTrackKey(PlaybackManager mgr, String key) {
        mgr.shownTrackKey = key;
        return key;
    }

    static void updateTrackInfoFor(PlaybackManager inputObj, Form inputString, ixnevex.bq inputLabel, Label what, Label params, Label cb) {
        inputObj.updateTrackInfo(inputString, inputLabel, what, params, cb);
    }

    static DownloadScreen getDownloadScreen(PlaybackManager mgr) {
        return mgr.downloadScreen;
    }

    static Player setPlayer(PlaybackManager mgr, Player player) {
        mgr.player = player;
        return player;
    }

    static VideoItem findVideoItem(PlaybackManager inputObj, Form inputString) {
        // Scans only the direct children of the content panel and returns the first VideoItem it
        // finds, or null if there is none.
        int count = inputString.getContentPanel().getComponentCount();
        int i = 0;
        while (i < count) {
            Component currentChild = inputString.getContentPanel().getComponent(i);
            if (currentChild instanceof VideoItem) {
                return (VideoItem)currentChild;
            }
            i++;
        }
        return null;
    }

    static boolean setScreenShown(PlaybackManager mgr, boolean flag) {
        mgr.screenShown = flag;
        return flag;
    }

    /**
     * Null until createPlayerForm has run once.
     */
    static PlaybackManager getInstance() {
        return instance;
    }
}
