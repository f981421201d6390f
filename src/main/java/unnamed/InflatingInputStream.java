package unnamed;

import java.io.IOException;
import java.io.InputStream;

import com.jcraft.jzlib.Inflater;
import com.jcraft.jzlib.InflaterInputStream;
import com.jcraft.jzlib.JZlib;

/**
 * Reads a compressed response body as its plain bytes. The body is deflate data in a zlib or a
 * gzip wrapper (either is recognised from its header); the inflating itself is jzlib's.
 */
final class InflatingInputStream extends InflaterInputStream {
    InflatingInputStream(InputStream in) throws IOException {
        // W_ANY lets jzlib pick the zlib or the gzip wrapper from the header bytes.
        super(in, new Inflater(JZlib.W_ANY));
    }
}
