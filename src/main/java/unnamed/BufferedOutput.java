/*
 * Wraps an output stream with a buffer of Server.DOWNLOAD_BUFSIZE bytes that collects writes and
 * passes them on when it is full, on flush and on close.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Collects small writes into one buffer and passes them to the file in large blocks.
 */
final class BufferedOutput extends OutputStream {
    private final OutputStream out;
    private final byte[] buf = new byte[Server.DOWNLOAD_BUFSIZE];
    private int count;

    BufferedOutput(OutputStream out) {
        this.out = out;
    }

    public void write(int b) throws IOException {
        if (count == buf.length) {
            flushBuffer();
        }
        buf[count++] = (byte) b;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        // A block at least as large as the buffer goes straight through after the pending bytes
        // are written, so the byte order is kept.
        if (len >= buf.length) {
            flushBuffer();
            out.write(b, off, len);
            return;
        }
        if (len > buf.length - count) {
            flushBuffer();
        }
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }

    private void flushBuffer() throws IOException {
        if (count > 0) {
            out.write(buf, 0, count);
            count = 0;
        }
    }

    public void flush() throws IOException {
        flushBuffer();
        out.flush();
    }

    public void close() throws IOException {
        try {
            // The underlying stream is closed even when the last flush fails.
            flush();
        } finally {
            out.close();
        }
    }
}
