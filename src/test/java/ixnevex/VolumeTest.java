package ixnevex;

import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.Test;

import components.Phone;
import components.Slider;
import unnamed.MediaPanel;
import unnamed.Server;

/**
 * Volume, without native_volume (so the forms carry VOL_CMD): the dialog and the stored
 * level, which reaches the playing song's VolumeControl and the next song's player.
 */
public class VolumeTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.startPaid();
    }

    /** Opens the volume dialog from the home form and returns its slider. */
    private static Slider open() throws Exception {
        Phone.menu("m.Volume");
        return Phone.find(Phone.waitForDialog(), Slider.class).get(0);
    }

    @Test
    public void dialogStoresTheLevelAndShowsItAgain() throws Exception {
        // -1: no level stored yet, so the dialog starts at 100.
        assertEquals(-1, Server.getInstance().getVolume());
        Slider slider = open();
        assertEquals(100, slider.getLevel());
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        // Each LEFT lowers the level by 4: 100, 96, 92.
        assertEquals(92, slider.getLevel());
        // OK is also the back command, so it sits on the right soft key
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForForm(-1);
        assertEquals(92, Server.getInstance().getVolume());

        // opened again it starts at the stored level; the clear key (back) stores too
        slider = open();
        assertEquals(92, slider.getLevel());
        // RIGHT raises 92 to 96, which CLEAR then stores.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.CLEAR);
        Phone.waitForForm(-1);
        assertEquals(96, Server.getInstance().getVolume());

        // a song's player starts at the stored level; the slider moves the playing song's level
        Phone.key(Phone.FIRE);
        Phone.waitForForm(240);
        MediaPanel songs = Phone.find(Phone.current(), MediaPanel.class).get(0);
        // No bound: without this song the loop never ends.
        while (!"Harbour Lights".equals(String.valueOf(songs.getSelectedItem()))) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        Phone.waitForForm(700);
        assertEquals("Harbour Lights", PlaybackManager.getCurrentTrack(PlaybackManager.getInstance()).getTitle());
        VolumeControl first = started(null);
        // The new player starts at the stored 96.
        assertEquals(96, first.getLevel());
        open();
        Phone.key(Phone.LEFT);
        // The slider sets the playing song's control live: one LEFT takes 96 to 92.
        assertEquals(92, first.getLevel());
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForForm(700);
        // the next song's player gets the level stored by OK
        Phone.key(Phone.RIGHT);
        // The control must differ from the first, so this is the next song's player.
        assertEquals(92, started(first).getLevel());
    }

    /** Waits for a started player other than the one of this control, and returns its control. */
    private static VolumeControl started(VolumeControl other) throws Exception {
        Phone.waitFor("a started player", 15000, () -> {
            Player p = PlaybackManager.getPlayer(PlaybackManager.getInstance());
            // Compared by identity, so the first song's player is not taken for the next.
            return p != null && p.getState() == Player.STARTED && p.getControl("VolumeControl") != other;
        });
        return (VolumeControl) PlaybackManager.getPlayer(PlaybackManager.getInstance()).getControl("VolumeControl");
    }
}
