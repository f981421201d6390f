package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the cover images that come inside store responses.
 */
final class ImageDecoder {
    private ImageDecoder() {
    }

    /** The cover in is, or null when it is not an image the phone can decode. */
    static CoverImage decode(InputStream is) {
        try {
            // Unchecked failures while reading malformed data count as undecodable too. The caller
            // gets null and never an exception.
            return CoverImage.read(new CoverInputStream(is));
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
