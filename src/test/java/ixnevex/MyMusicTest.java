package ixnevex;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import components.Phone;
import unnamed.MediaPanel;

/** Job 3, My Music: the home form behind the account check. */
public class MyMusicTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.startPaid();
    }

    @Test
    public void paidAccountReachesMyMusic() throws Exception {
        MediaPanel menu = Phone.find(Phone.current(), MediaPanel.class).get(0);
        assertEquals("m.Songs", menu.getSelectedItem().toString());
    }
}
