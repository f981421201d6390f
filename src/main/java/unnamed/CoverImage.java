package unnamed;

import java.io.IOException;

/**
 * An album cover: the image the service sent, decoded for the screen.
 */
public final class CoverImage extends Image {
    private CoverImage(javax.microedition.lcdui.Image image) {
        super(image);
    }

    /** Decodes the cover held in in; a stream that is not an image throws. */
    static CoverImage read(CoverInputStream in) throws IOException {
        // Reads the stream to its end first, because createImage decodes from one complete byte
        // array.
        byte[] data = in.readAll();
        return new CoverImage(javax.microedition.lcdui.Image.createImage(data, 0, data.length));
    }
}
