package unnamed;

import java.io.InputStream;

/**
 * The bytes of the song being streamed progressively, as the download delivers them (still
 * encrypted). The download writes them, the player's decrypting stream reads them; a read waits
 * for bytes not yet downloaded and sees the end once the download has ended. available() is the
 * number of bytes held, where a resumed download continues.
 */
final class StreamBuffer extends InputStream {
    private final String key;
    /**
     * Starts at eight download buffers and grows in write.
     */
    private byte[] data = new byte[Server.DOWNLOAD_BUFSIZE * 8];
    private int length;
    private int pos;
    private boolean ended;
    private boolean complete;

    private StreamBuffer(String key) {
        this.key = key;
    }

    /** A new, empty stream whose bytes are decrypted with key. */
    static StreamBuffer open(String key) {
        return new StreamBuffer(key);
    }

    String getKey() {
        return key;
    }

    synchronized void write(byte[] b, int off, int len) {
        if (length + len > data.length) {
            // The buffer at least doubles, so a long download is copied only a few times. A single
            // write larger than that gets exactly the size it needs, e.g. length 100 plus len 300
            // with capacity 128 gives 400.
            byte[] grown = new byte[Math.max(data.length * 2, length + len)];
            System.arraycopy(data, 0, grown, 0, length);
            data = grown;
        }
        System.arraycopy(b, off, data, length, len);
        length += len;
        // Wakes readers blocked in read as well as StreamCleanup, which waits on this monitor.
        notifyAll();
    }

    /** Ends the stream: complete when every byte of the file has been written. */
    synchronized void end(boolean complete) {
        this.complete = complete;
        ended = true;
        notifyAll();
    }

    synchronized boolean isEnded() {
        return ended;
    }

    synchronized boolean isComplete() {
        return complete;
    }

    public synchronized int available() {
        // Counts from the start, so it does not drop as read consumes bytes.
        return length;
    }

    public int read() {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
    }

    public synchronized int read(byte[] b, int off, int len) {
        // Waits only while no unread byte is held and the stream has not ended. Bytes already
        // there return at once, even when fewer than len.
        while (pos >= length && !ended) {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupt ends the read as if the stream had ended.
                return -1;
            }
        }
        if (pos >= length) {
            return -1;
        }
        int n = Math.min(len, length - pos);
        System.arraycopy(data, pos, b, off, n);
        pos += n;
        return n;
    }

    /**
     * Leaves complete as it was, so unless end(true) came first the stream ends incomplete.
     */
    public synchronized void close() {
        ended = true;
        notifyAll();
    }
}
