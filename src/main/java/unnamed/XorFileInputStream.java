/*
 * Decodes an XOR-chained file or stream: open takes the key and a first byte, and each read
 * refills an 8 KB buffer through decodeChunk and copies from it. The key string supplies four
 * bytes, two XORed into every byte pair and two seeding the carry for the first pair of the first
 * chunk; after that the carry is each chunk's last pair as read, so chunks have to be decoded in
 * stream order. A static count of opens not yet matched by closes backs isOpen.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.file.FileConnection;

public final class XorFileInputStream extends InputStream {
    /**
     * Raised by each open and lowered by each close, shared by all instances.
     */
    private static int openCount;

    private FileConnection connection;
    private InputStream source;

    private byte[] buffer = new byte[8192];
    /**
     * Starting at the end makes the first read decode a chunk.
     */
    private int bufferPos = buffer.length;
    /**
     * -1 marks end of data or a closed stream.
     */
    private int bufferLimit = 0;
    /**
     * Bytes not yet pulled into the buffer, starting at the size minus the byte read ahead; this
     * is what available reports.
     */
    private int remaining;
    private byte key0;
    private byte key1;
    private byte carry0;
    private byte carry1;
    /**
     * First byte of the source, read at open and not part of the decoded data; a short final
     * chunk's count is reduced by its value.
     */
    private int lookahead;
    private static boolean opened;

    /**
     * keyStr must give at least four bytes from getBytes; fewer throw
     * ArrayIndexOutOfBoundsException, passed on unchecked before the count is raised.
     */
    public final void open(FileConnection connection, String keyStr) {
        try {
            opened = false;

            this.connection = connection;
            remaining = (int) this.connection.fileSize() - 1;
            source = this.connection.openInputStream();
            lookahead = source.read();

            byte[] key = keyStr.getBytes();
            key0 = key[0];
            key1 = key[1];
            carry0 = key[2];
            carry1 = key[3];

            openCount++;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void open(InputStream src, int size, String keyStr) throws IOException {
        opened = false;
        remaining = size - 1;
        source = src;
        lookahead = source.read();

        byte[] key = keyStr.getBytes();
        key0 = key[0];
        key1 = key[1];
        carry0 = key[2];
        carry1 = key[3];

        openCount++;
    }

    public final int read() {
        // Returns the byte as 0 to 255, or -1 at the end.
        byte[] oneByte = new byte[1];
        int count = read(oneByte);
        if (count == -1) {
            return -1;
        }
        return oneByte[0] & 0xFF;
    }

    public final int read(byte[] buffer) {
        return read(buffer, 0, buffer.length);
    }

    public final int readBlock(byte[] buffer, int offset, int length) {
        return read(buffer, offset, length);
    }

    public final int read(byte[] buffer, int offset, int length) {
        // Copies from the decoded buffer and refills it when used up; at the end of data it
        // returns what it copied, or -1 if nothing, and a request met in full returns length.
        try {
            int total = 0;
            if (bufferLimit < 0) {
                return -1;
            }

            for (int i = 0; i < length; i++) {
                if (bufferPos < bufferLimit) {
                    buffer[offset] = this.buffer[bufferPos];
                    offset++;
                    bufferPos++;
                    total++;
                } else {
                    // remaining drops by the chunk's count, or to 0 at the end.
                    bufferPos = 0;
                    int read = decodeChunk(this.buffer, 0, this.buffer.length);
                    if (read != -1) {
                        remaining = remaining - read;
                    } else {
                        remaining = 0;
                    }
                    bufferLimit = read;

                    if (bufferLimit < 0) {
                        if (total > 0) {
                            return total;
                        }
                        return -1;
                    }
                
                    buffer[offset] = this.buffer[bufferPos];
                    offset++;
                    bufferPos++;
                    total++;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return -1;
        }
        return length;
    }

    public final int available() {
        return remaining;
    }

    // Reads an even-sized chunk and undoes the chained XOR: each byte pair is
    // XORed with the key and the preceding pair, the first pair with the carry.
    private int decodeChunk(byte[] buffer, int offset, int length) {
        try {
            int bytesRead = 0;
            try {
                byte savedLast0 = 0;
                byte savedLast1 = 0;
                byte first0 = 0;
                byte first1 = 0;

                // Rounded down to an even count so byte pairs line up; 8192 stays 8192.
                length = length - (length % 2);

                // Keeps reading until the chunk is full or the source ends; bytesRead then holds
                // the total.
                bytesRead = source.read(buffer, 0, length);
                if (bytesRead != -1 && bytesRead != length) {
                    int more = 0;
                    while (bytesRead != -1 && (more < length)) {
                        more += bytesRead;
                        bytesRead = source.read(buffer, 0 + more, length - more);
                    }
                    if (bytesRead != -1) {
                        bytesRead = more + bytesRead;
                    } else {
                        bytesRead = more;
                    }
                }

                int startPos = offset;
                int keyPos0 = bytesRead - 2;
                int savePos0 = keyPos0;
                int keyPos1 = bytesRead - 1;
                int savePos1 = savePos0 + 1;

                // Only with more than one pair: the last pair is kept, still encoded, as the next
                // carry, and pairs are decoded from the end backwards so each preceding pair is
                // still encoded when it is used.
                if (bytesRead > 2) {
                    savedLast0 = buffer[savePos0];
                    savedLast1 = buffer[keyPos1];
                    first0 = buffer[startPos];
                    first1 = buffer[startPos + 1];

                    // Walks backwards until the index runs below zero.
                    try {
                        while (true) {
                            keyPos0 = keyPos0 - 2;
                            buffer[savePos0] = (byte) (buffer[savePos0] ^ key0 ^ buffer[keyPos0]);
                            keyPos1 = keyPos1 - 2;
                            buffer[savePos1] = (byte) (buffer[savePos1] ^ key1 ^ buffer[keyPos1]);
                            savePos1 = savePos1 - 2;
                            savePos0 = savePos0 - 2;
                        }
                    } catch (Exception e) {
                        buffer[startPos] = first0;
                        buffer[startPos + 1] = first1;
                    }
                }

                // Example: the first chunk's first pair uses the key's third and fourth bytes as
                // carry; a chunk of two bytes or fewer sets the carry to zero.
                buffer[startPos] = (byte) (buffer[startPos] ^ key0 ^ carry0);
                buffer[startPos + 1] = (byte) (buffer[startPos + 1] ^ key1 ^ carry1);
                carry0 = savedLast0;
                carry1 = savedLast1;

                // A final chunk that comes up short has the lookahead byte's value taken off its
                // count.
                if (bytesRead < length && bytesRead != -1) {
                    bytesRead = bytesRead - lookahead;
                }

                return bytesRead;
            } catch (RuntimeException e) {
                e.printStackTrace();
                throw e;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void close() throws IOException {
        // Marking the buffer ended first makes later reads return -1 at once; the source and
        // connection are closed and the count lowered.
        bufferLimit = -1;
        super.close();
        Util.close(source);
        Util.close(connection);
        source = null;
        connection = null;
        buffer = null;
        openCount--;
    }

    public static final boolean isOpen() {
        // True while more opens than closes have happened across all instances.
        if (openCount > 0) {
            return true;
        }
        return false;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
