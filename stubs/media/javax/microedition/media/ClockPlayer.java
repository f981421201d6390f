/*
 * Stand-in for the phone's media player device (see Manager): a player with the MIDP states whose
 * media time moves with the clock while it is started. The length comes from the data itself: a WAV
 * file's header (read by Java Sound) or an MP4/3GP file's movie header. The player is its own
 * VolumeControl, keeping the level and mute set on it. Its events go to the listeners in order on
 * a thread of its own, which also ends the media when the time reaches the length.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

final class ClockPlayer implements Player, VolumeControl, Runnable {
    private final InputStream data;
    private final Connection connection;
    private String type;
    private final Vector listeners = new Vector();
    private final Vector events = new Vector();
    private int state = UNREALIZED;
    private long duration = TIME_UNKNOWN;
    /** The media time (microseconds) when the player last started, stopped or was set. */
    private long mediaTime;
    private long startedAt;
    private int level = 100;
    private boolean muted;

    ClockPlayer(InputStream data, String type, Connection connection) {
        this.data = data;
        this.type = type;
        this.connection = connection;
        Thread events = new Thread(this, "media player events");
        events.setDaemon(true);
        events.start();
    }

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state != UNREALIZED) {
            return;
        }
        try {
            BufferedInputStream in = new BufferedInputStream(data);
            in.mark(16);
            byte[] head = new byte[12];
            new DataInputStream(in).readFully(head);
            in.reset();
            if (new String(head, 0, 4, "ISO-8859-1").equals("RIFF")) {
                AudioInputStream audio = AudioSystem.getAudioInputStream(in);
                duration = (long) (audio.getFrameLength() * 1000000L / audio.getFormat().getFrameRate());
                type = "audio/x-wav";
            } else if (new String(head, 4, 4, "ISO-8859-1").equals("ftyp")) {
                duration = movieDuration(new DataInputStream(in));
                type = "video/3gpp";
            } else {
                throw new MediaException("unsupported media");
            }
        } catch (MediaException e) {
            throw e;
        } catch (Exception e) {
            throw new MediaException("unreadable media: " + e);
        }
        state = REALIZED;
    }

    /** Reads the boxes up to the movie header (moov/mvhd): its duration over its time scale. */
    private static long movieDuration(DataInputStream in) throws IOException {
        while (true) {
            long size = in.readInt() & 0xFFFFFFFFL;
            String box = new String(new byte[] {in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
            long body = size - 8;
            if (size == 1) {
                body = in.readLong() - 16;
            }
            if (box.equals("mvhd")) {
                int version = in.readUnsignedByte();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long scale = in.readInt() & 0xFFFFFFFFL;
                long length = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                return length * 1000000L / scale;
            }
            if (!box.equals("moov")) {
                while (body > 0) {
                    long skipped = in.skip(body);
                    if (skipped <= 0) {
                        throw new IOException("no movie header");
                    }
                    body -= skipped;
                }
            }
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    /**
     * Only the clock is started here and no sound is produced, unlike a device player, which
     * renders the media while it is STARTED.
     */
    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED) {
            return;
        }
        if (mediaTime >= duration && duration != TIME_UNKNOWN) {
            mediaTime = 0;
        }
        state = STARTED;
        startedAt = System.currentTimeMillis();
        post(PlayerListener.STARTED, new Long(mediaTime));
    }

    public synchronized void stop() throws MediaException {
        if (state == STARTED) {
            mediaTime = getMediaTime();
            state = PREFETCHED;
            post(PlayerListener.STOPPED, new Long(mediaTime));
        }
    }

    public synchronized void deallocate() {
        if (state == STARTED) {
            mediaTime = getMediaTime();
        }
        if (state >= PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state == CLOSED) {
            return;
        }
        state = CLOSED;
        if (connection != null) {
            try {
                data.close();
                connection.close();
            } catch (IOException e) {
                // already gone
            }
        }
        post(PlayerListener.CLOSED, null);
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("unrealized");
        }
        mediaTime = Math.max(0, duration == TIME_UNKNOWN ? now : Math.min(now, duration));
        startedAt = System.currentTimeMillis();
        notifyAll();
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        if (state != STARTED) {
            return mediaTime;
        }
        long now = mediaTime + (System.currentTimeMillis() - startedAt) * 1000L;
        return duration == TIME_UNKNOWN ? now : Math.min(now, duration);
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        return duration;
    }

    public synchronized String getContentType() {
        return type;
    }

    /**
     * The count is ignored in this stub, so the media always ends after one pass. In MMAPI, a
     * count above 1 repeats the media, -1 loops it without end, and 0 throws
     * IllegalArgumentException.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Returns this player even when it is unrealized or closed, whereas MMAPI's getControls throws
     * IllegalStateException in those states.
     */
    public Control[] getControls() {
        return new Control[] {this};
    }

    /**
     * Only the closed state is checked here. MMAPI also throws IllegalStateException for an
     * unrealized player, and it matches the control's full class name rather than a suffix.
     */
    public Control getControl(String name) {
        checkOpen();
        return name.endsWith("VolumeControl") ? this : null;
    }

    public synchronized int setLevel(int newLevel) {
        level = Math.max(0, Math.min(100, newLevel));
        return level;
    }

    public synchronized int getLevel() {
        return level;
    }

    public synchronized void setMute(boolean mute) {
        muted = mute;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
    }

    private void post(String event, Object eventData) {
        events.addElement(new Object[] {event, eventData});
        notifyAll();
    }

    /** Hands the events on in order, and ends the media when a started player reaches its length. */
    public void run() {
        while (true) {
            Object[] event;
            synchronized (this) {
                while (events.isEmpty() && state != CLOSED) {
                    long left = duration - getMediaTime();
                    if (state == STARTED && duration != TIME_UNKNOWN && left <= 0) {
                        mediaTime = duration;
                        state = PREFETCHED;
                        post(PlayerListener.END_OF_MEDIA, new Long(duration));
                    } else {
                        try {
                            wait(state == STARTED && duration != TIME_UNKNOWN ? (left + 999) / 1000 : 0);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                if (events.isEmpty()) {
                    return;
                }
                event = (Object[]) events.elementAt(0);
                events.removeElementAt(0);
            }
            Object[] targets = listeners.toArray();
            for (int i = 0; i < targets.length; i++) {
                ((PlayerListener) targets[i]).playerUpdate(this, (String) event[0], event[1]);
            }
        }
    }
}
