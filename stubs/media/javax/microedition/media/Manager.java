/*
 * Stand-in for the phone's media player device (the Mobile Media API's Manager), which the host
 * lacks in a working form: MicroEmulator's player gives no VolumeControl, never reports STARTED and
 * makes no player from a locator. It comes before the host's jars on the run and test class path.
 * Its players keep the MIDP states, a media time that moves with the clock while started, the
 * length read from the data and a kept volume level; no sound is heard and no picture is drawn.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

/** Makes the players: from a stream, or from a file:/// locator read through the phone's file system. */
public final class Manager {
    private Manager() {
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("no stream");
        }
        // Takes any type; MIDP throws MediaException here for an unsupported one.
        return new ClockPlayer(stream, type, null);
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        InputConnection connection = (InputConnection) Connector.open(locator, Connector.READ);
        return new ClockPlayer(connection.openInputStream(), null, connection);
    }
}
