package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connection;
import javax.microedition.media.Player;

/**
 * Small I/O helpers shared by the network and file code.
 */
public final class Util {
    private Util() {
    }

    /**
     * Closes a stream, connection or player and ignores any failure; null and other objects are
     * left alone. A player is closed, which releases what it holds.
     */
    public static void close(Object o) {
        // Failures are swallowed so cleanup code can call this in finally blocks for each resource
        // in turn.
        try {
            if (o instanceof InputStream) {
                ((InputStream) o).close();
            } else if (o instanceof OutputStream) {
                ((OutputStream) o).close();
            } else if (o instanceof Connection) {
                ((Connection) o).close();
            } else if (o instanceof Player) {
                ((Player) o).close();
            }
        } catch (IOException e) {
            // ignore
        } catch (RuntimeException e) {
            // ignore
        }
    }

    /**
     * URL-encodes s as UTF-8 for a query string: letters, digits and "-_.*" stay, a space becomes
     * '+', every other byte becomes %XX. Null gives "".
     */
    public static String urlEncode(String s) {
        if (s == null) {
            return "";
        }
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Without UTF-8 support, the platform's default encoding is used.
            bytes = s.getBytes();
        }
        StringBuffer sb = new StringBuffer(bytes.length + 16);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            // "a b~" gives "a+b%7E"; each byte of a multi-byte character is escaped on its own,
            // e.g. "é" gives "%C3%A9".
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '_' || b == '.' || b == '*') {
                sb.append((char) b);
            } else if (b == ' ') {
                sb.append('+');
            } else {
                sb.append('%');
                sb.append("0123456789ABCDEF".charAt(b >> 4));
                sb.append("0123456789ABCDEF".charAt(b & 0xF));
            }
        }
        return sb.toString();
    }
}
