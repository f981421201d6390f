package unnamed;

/**
 * An alpha channel for an image of the given size: one byte of opacity per pixel, row by row.
 */
public final class AlphaMask {
    private final int width;
    private final int height;
    private final byte[] bytes;

    /**
     * @param rgb optional pixels the mask is applied to at once (their alpha is replaced); may be
     *            null
     * @param alpha one opacity byte per pixel, width * height of them
     */
    public AlphaMask(int width, int height, int[] rgb, byte[] alpha) {
        // Fails when there is less than one byte per pixel; a longer array is kept whole.
        if (alpha.length < width * height) {
            throw new IllegalArgumentException("Mask too small");
        }
        this.width = width;
        this.height = height;
        this.bytes = alpha;
        if (rgb != null) {
            int n = Math.min(rgb.length, alpha.length);
            for (int i = 0; i < n; i++) {
                // Keeps the RGB bits and puts the mask byte on top: 0x112233 with mask 0x80
                // becomes 0x80112233. Only the first min(rgb.length, alpha.length) pixels change.
                rgb[i] = (rgb[i] & 0xFFFFFF) | ((alpha[i] & 0xFF) << 24);
            }
        }
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
