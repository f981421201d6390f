package ixnevex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import components.Phone;

/** "bgdownload: false" is the one value that keeps the background download off. */
public class BackgroundDownloadOffTest {
    @Test
    public void nothingIsFetchedInTheBackground() throws Exception {
        Phone.startPaid("bgdownload: false");
        // Gives a background download time to reach the log, which must hold only the join's
        // syncs.
        Thread.sleep(4000);
        assertEquals("[new device, sync REGISTER_TO_APPLICATION_FIRST, sync SUCCESS full]",
                Phone.service.getLog(Phone.device()).toString());
    }
}
