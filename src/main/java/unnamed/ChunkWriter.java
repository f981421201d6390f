package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes to a file in blocks of at most 4 KB and flushes after each: some phones' file streams
 * fail on one large write.
 */
final class ChunkWriter extends OutputStream {
    private static final int CHUNK = 4096;
    private final OutputStream out;

    ChunkWriter(OutputStream out) {
        this.out = out;
    }

    public void write(int b) throws IOException {
        // Single bytes pass straight through with no flush.
        out.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            // 10000 bytes go out as 4096, 4096 and 1808, each flushed.
            int n = Math.min(len, CHUNK);
            out.write(b, off, n);
            out.flush();
            off += n;
            len -= n;
        }
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        out.close();
    }
}
