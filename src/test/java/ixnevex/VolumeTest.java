package ixnevex;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import components.Phone;
import components.Slider;
import unnamed.Server;

/**
 * Job 4, volume, without native_volume (so the forms carry VOL_CMD). The host's player gives no
 * VolumeControl, so a level reaches no player here (a load, or the slider moved while a song
 * plays, throws): this tests the dialog and the stored level.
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
        assertEquals(-1, Server.getInstance().getSyncVersion());
        Slider slider = open();
        assertEquals(100, slider.getLevel());
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        assertEquals(92, slider.getLevel());
        // OK is also the back command, so it sits on the right soft key
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForForm(-1);
        assertEquals(92, Server.getInstance().getSyncVersion());

        // opened again it starts at the stored level; the clear key (back) stores too
        slider = open();
        assertEquals(92, slider.getLevel());
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.CLEAR);
        Phone.waitForForm(-1);
        assertEquals(96, Server.getInstance().getSyncVersion());
    }
}
