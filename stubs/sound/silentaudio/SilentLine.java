/*
 * A stand-in for the sound device (see SilentMixerProvider): lines that consume their samples at
 * the real-time rate of their format and discard them.
 */
package silentaudio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.SourceDataLine;

/**
 * While the line runs, its position advances with the clock at the frame rate of its format, up
 * to limit(): the frames written (a SourceDataLine) or the end of the sound (a Clip).
 */
abstract class SilentLine implements DataLine {
    private final Class<?> lineClass;
    private final List<LineListener> listeners = new CopyOnWriteArrayList<LineListener>();
    AudioFormat format;
    int bufferSize;
    boolean open, running;
    long position;
    private double fraction;
    private long lastNanos;

    SilentLine(Class<?> lineClass, AudioFormat format) {
        this.lineClass = lineClass;
        this.format = format;
    }

    static int frameSize(AudioFormat f) {
        return f.getFrameSize() > 0 ? f.getFrameSize() : f.getChannels() * f.getSampleSizeInBits() / 8;
    }

    final float rate() { return format.getFrameRate() > 0 ? format.getFrameRate() : format.getSampleRate(); }

    abstract long limit();

    /** At the limit: true if the position went back (a loop) and goes on. */
    boolean wrap() { return false; }

    final synchronized void advance() {
        long now = System.nanoTime();
        double f = fraction + (running ? (now - lastNanos) * (double) rate() / 1e9 : 0);
        while (running) {
            long room = limit() - position;
            if (f < room) {
                position += (long) f;
                fraction = f - (long) f;
                break;
            }
            f -= Math.max(room, 0);
            position = Math.max(position, limit());
            fraction = 0;
            if (!wrap()) {
                break;
            }
        }
        lastNanos = now;
    }

    /** Waits on the line (held) until about frame is reached, at most 50 ms; false if interrupted. */
    final boolean pauseUntil(long frame) {
        try {
            wait(Math.max(1, Math.min(50, (long) ((frame - position) * 1000 / rate()) + 1)));
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    final void opened(AudioFormat f, int size) {
        if (!SilentMixerProvider.Device.isPcm(f, true)) {
            throw new IllegalArgumentException("Unsupported format: " + f);
        }
        synchronized (this) {
            if (open) {
                throw new IllegalStateException("Line already open");
            }
            format = f;
            bufferSize = size;
            position = 0;
            fraction = 0;
            open = true;
        }
        fire(LineEvent.Type.OPEN);
    }

    public void start() {
        synchronized (this) {
            if (!open || running) {
                return;
            }
            lastNanos = System.nanoTime();
            running = true;
            notifyAll();
        }
        fire(LineEvent.Type.START);
        started();
    }

    void started() { }

    public void stop() {
        synchronized (this) {
            if (!running) {
                return;
            }
            advance();
            running = false;
            notifyAll();
        }
        fire(LineEvent.Type.STOP);
    }

    public void close() {
        stop();
        synchronized (this) {
            if (!open) {
                return;
            }
            open = false;
            notifyAll();
        }
        fire(LineEvent.Type.CLOSE);
    }

    public synchronized void drain() {
        advance();
        while (open && running && position < limit() && pauseUntil(limit())) {
            advance();
        }
    }

    public boolean isOpen() { return open; }

    public boolean isRunning() { return running; }

    public synchronized boolean isActive() { return getLongFramePosition() < limit() && running; }

    public AudioFormat getFormat() { return format; }

    public int getBufferSize() { return bufferSize; }

    public int getFramePosition() { return (int) getLongFramePosition(); }

    public synchronized long getLongFramePosition() {
        advance();
        return position;
    }

    public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1e6 / rate()); }

    public float getLevel() { return -1; }

    public javax.sound.sampled.Line.Info getLineInfo() { return new DataLine.Info(lineClass, format); }

    public Control[] getControls() { return new Control[0]; }

    public boolean isControlSupported(Control.Type control) { return false; }

    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("Unsupported control type: " + control);
    }

    public void addLineListener(LineListener listener) { listeners.add(listener); }

    public void removeLineListener(LineListener listener) { listeners.remove(listener); }

    final void fire(LineEvent.Type type) {
        LineEvent event = new LineEvent(this, type, position);
        for (LineListener l : listeners) {
            l.update(event);
        }
    }

    /** A streaming line: write() blocks while its buffer is full, as a sound card's does. */
    static final class SourceLine extends SilentLine implements SourceDataLine {
        private final int requestedBuffer;
        private long written;

        SourceLine(AudioFormat format, int bufferSize) {
            super(SourceDataLine.class, format);
            requestedBuffer = bufferSize;
        }

        long limit() { return written; }

        public void open() { open(format, requestedBuffer); }

        public void open(AudioFormat f) { open(f, requestedBuffer); }

        public void open(AudioFormat f, int size) {
            int frame = Math.max(1, frameSize(f));
            size = size > 0 ? size : (int) (f.getSampleRate() / 2) * frame; // half a second
            opened(f, Math.max(frame, size - size % frame));
            synchronized (this) {
                written = 0;
            }
        }

        public int write(byte[] b, int off, int len) {
            int frame = frameSize(format);
            if (len % frame != 0 || off < 0 || len < 0 || off + len > b.length) {
                throw new IllegalArgumentException("Not whole frames in the array: " + len);
            }
            long done = 0;
            synchronized (this) {
                while (done < len / frame && open) {
                    advance();
                    long take = Math.min(bufferSize / frame - (written - position), len / frame - done);
                    if (take > 0) {
                        written += take;
                        done += take;
                    } else if (!pauseUntil(running ? position + 1 : position + (long) rate())) {
                        break;
                    }
                }
            }
            return (int) (done * frame);
        }

        public synchronized int available() {
            return (int) (bufferSize - (written - getLongFramePosition()) * frameSize(format));
        }

        public synchronized void flush() {
            written = getLongFramePosition();
            notifyAll();
        }
    }

    /** A clip: holds a whole sound and plays it, with its loops, from its position to its end. */
    static final class ClipLine extends SilentLine implements Clip {
        private long frameLength, loopStart, loopEnd = -1;
        private int loopsLeft, generation;

        ClipLine(AudioFormat format) {
            super(Clip.class, format);
        }

        private long loopEnd() { return loopEnd < 0 ? frameLength : Math.min(loopEnd + 1, frameLength); }

        long limit() { return loopsLeft != 0 && loopEnd() > loopStart ? loopEnd() : frameLength; }

        boolean wrap() {
            if (loopsLeft == 0 || loopEnd() <= loopStart) {
                return false;
            }
            position = loopStart;
            loopsLeft -= loopsLeft > 0 ? 1 : 0;
            return true;
        }

        public void open() { throw new IllegalArgumentException("A clip is opened with its data"); }

        public void open(AudioFormat f, byte[] data, int offset, int size) {
            if (offset < 0 || size < 0 || offset + size > data.length) {
                throw new IllegalArgumentException("Bad data range");
            }
            opened(f, size);
            synchronized (this) {
                frameLength = size / frameSize(f);
                loopStart = loopsLeft = 0;
                loopEnd = -1;
            }
        }

        public void open(AudioInputStream stream) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = stream.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            open(stream.getFormat(), out.toByteArray(), 0, out.size());
        }

        public int available() { return 0; }

        public void flush() { }

        public int getFrameLength() { return open ? (int) frameLength : -1; }

        public long getMicrosecondLength() { return open ? (long) (frameLength * 1e6 / rate()) : -1; }

        public synchronized void setFramePosition(int frames) {
            advance();
            position = Math.max(0, Math.min(frames, frameLength));
            notifyAll();
        }

        public void setMicrosecondPosition(long us) { setFramePosition((int) (us * rate() / 1e6)); }

        public synchronized void setLoopPoints(int start, int end) {
            if (start < 0 || start >= frameLength || end != -1 && (end < start || end >= frameLength)) {
                throw new IllegalArgumentException("Bad loop points " + start + ", " + end);
            }
            loopStart = start;
            loopEnd = end;
        }

        public void loop(int count) {
            synchronized (this) {
                advance();
                loopsLeft = count;
            }
            start();
        }

        /** A watcher ends the clip with a STOP event when its position reaches the end. */
        void started() {
            final int run;
            synchronized (this) {
                run = ++generation;
            }
            Thread watcher = new Thread("Silent clip") {
                public void run() {
                    boolean ended = false;
                    synchronized (ClipLine.this) {
                        while (running && open && generation == run && !ended) {
                            advance();
                            ended = position >= frameLength;
                            if (!ended && !pauseUntil(limit())) {
                                break;
                            }
                        }
                        running &= !ended;
                    }
                    if (ended) {
                        fire(LineEvent.Type.STOP);
                    }
                }
            };
            watcher.setDaemon(true);
            watcher.start();
        }
    }
}
