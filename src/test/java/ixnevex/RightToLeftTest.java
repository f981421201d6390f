package ixnevex;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import components.Phone;
import unnamed.Component;
import unnamed.Label;

/** Job 9: lang=iw lays My Music out right to left: Menu on the right soft key, Back on the left. */
public class RightToLeftTest {
    @Test
    public void hebrewMirrorsMyMusic() throws Exception {
        Phone.startPaid("lang: iw");
        Component menu = null, back = null;
        for (Label l : Phone.find(Phone.current(), Label.class)) {
            menu = "m.Menu".equals(l.getText()) ? l : menu;
            back = "m.Back".equals(l.getText()) ? l : back;
        }
        assertTrue(menu.getX() > back.getX());
        assertTrue(Phone.current().isRightToLeft());
    }
}
