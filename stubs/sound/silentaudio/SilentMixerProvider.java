/*
 * A stand-in for the sound device, which these machines lack: the host's audio player (the
 * Mobile Media API of MicroEmulator) gets its lines from Java Sound, and without a sound card
 * there are none. This provider, registered through META-INF/services on the run class path,
 * offers one mixer whose SourceDataLines and Clips take the samples at the real-time rate of
 * their format and discard them, so a player plays, reports its time and ends as on a phone.
 */
package silentaudio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/** Provides the one silent mixer. */
public final class SilentMixerProvider extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("Silent sound device", "stubs",
            "Stand-in sound device: takes the samples in real time and discards them", "1.0") {
    };
    private static final Device DEVICE = new Device();

    public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] { INFO }; }

    public Mixer getMixer(Mixer.Info info) {
        if (info != null && !info.equals(INFO)) {
            throw new IllegalArgumentException("Not a mixer of this provider: " + info);
        }
        return DEVICE;
    }

    /** Gives any number of SourceDataLines and Clips for linear PCM; no target lines, no ports. */
    static final class Device implements Mixer {
        private final Line.Info[] sources = new Line.Info[2];
        private boolean open;

        Device() {
            AudioFormat[] pcm = new AudioFormat[8];
            for (int i = 0; i < 8; i++) {
                int any = AudioSystem.NOT_SPECIFIED;
                pcm[i] = new AudioFormat(i % 2 == 0 ? AudioFormat.Encoding.PCM_SIGNED
                        : AudioFormat.Encoding.PCM_UNSIGNED, any, 8 + i / 2 * 8, any, any, any, false);
            }
            sources[0] = new DataLine.Info(SourceDataLine.class, pcm, 32, AudioSystem.NOT_SPECIFIED);
            sources[1] = new DataLine.Info(Clip.class, pcm, 32, AudioSystem.NOT_SPECIFIED);
        }

        /** Whether f is linear PCM; complete: also with its rate, channels and sample size. */
        static boolean isPcm(AudioFormat f, boolean complete) {
            int bits = f.getSampleSizeInBits();
            return (f.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)
                    || f.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED))
                    && (bits == AudioSystem.NOT_SPECIFIED && !complete || bits > 0 && bits <= 32
                    && bits % 8 == 0) && (!complete || f.getSampleRate() > 0 && f.getChannels() > 0);
        }

        /** The kind of line given for info: Clip, SourceDataLine, or null. */
        private static Class<?> kind(Line.Info info) {
            for (AudioFormat f : info instanceof DataLine.Info ? ((DataLine.Info) info).getFormats()
                    : new AudioFormat[0]) {
                if (!isPcm(f, false)) {
                    return null;
                }
            }
            Class<?> c = info.getLineClass();
            return c == Clip.class ? c : c.isAssignableFrom(SourceDataLine.class)
                    ? SourceDataLine.class : null;
        }

        public Line getLine(Line.Info info) {
            Class<?> kind = kind(info);
            if (kind == null) {
                throw new IllegalArgumentException("Line not supported: " + info);
            }
            AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
            int buffer = AudioSystem.NOT_SPECIFIED;
            if (info instanceof DataLine.Info) {
                for (AudioFormat f : ((DataLine.Info) info).getFormats()) {
                    format = isPcm(f, true) ? f : format;
                }
                buffer = ((DataLine.Info) info).getMaxBufferSize();
            }
            return kind == Clip.class ? new SilentLine.ClipLine(format)
                    : new SilentLine.SourceLine(format, buffer);
        }

        public boolean isLineSupported(Line.Info info) { return kind(info) != null; }

        public int getMaxLines(Line.Info info) { return kind(info) != null ? -1 : 0; }

        public Mixer.Info getMixerInfo() { return INFO; }

        public Line.Info[] getSourceLineInfo() { return sources.clone(); }

        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            Class<?> kind = kind(info);
            return kind == null ? new Line.Info[0] : new Line.Info[] { sources[kind == Clip.class ? 1 : 0] };
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }

        public Line[] getSourceLines() { return new Line[0]; }

        public Line[] getTargetLines() { return new Line[0]; }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("Synchronization is not supported");
        }

        public void unsynchronize(Line[] lines) { synchronize(lines, false); }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }

        public void open() { open = true; }

        public void close() { open = false; }

        public boolean isOpen() { return open; }

        public Control[] getControls() { return new Control[0]; }

        public boolean isControlSupported(Control.Type control) { return false; }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("Unsupported control type: " + control);
        }

        public void addLineListener(LineListener listener) { }

        public void removeLineListener(LineListener listener) { }
    }
}
