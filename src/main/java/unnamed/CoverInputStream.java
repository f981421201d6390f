package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The stream a cover image is read from: a stored cover file or a block of a store response.
 */
final class CoverInputStream extends InputStream {
    private final InputStream in;

    CoverInputStream(InputStream in) {
        this.in = in;
    }

    /** Reads everything that is left. */
    byte[] readAll() throws IOException {
        // 8192 is only a starting capacity, and the buffer grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
        byte[] buf = new byte[4096];
        // A read of 0 bytes keeps looping. Only -1 (end of stream) ends it, so this blocks until
        // the source ends.
        for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public int read() throws IOException {
        return in.read();
    }

    /**
     * Passed straight through, so bulk reads don't fall back to the byte-at-a-time default of
     * InputStream.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    public int available() throws IOException {
        return in.available();
    }

    public void close() throws IOException {
        in.close();
    }
}
