package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Encapsulates a single game image with alpha-override drawing and a
 * precomputed radial mask table that can be drawn along the edges of
 * the image's opaque areas.
 *
 * Use {@link #initFadeTable()} / {@link #releaseFadeTable()} to
 * allocate and release the mask table.
 */
public final class ImageSprite extends ObjectBuffer {

    /**
     * Holds the result of the latest readPixels call; drawFadedMask reads it directly.
     */
    private int[] pixelBuffer;

    // ---- static fade-mask table ----
    //   [level 0-63][radial pixel index]  -- ARGB int
    private static int[][] fadeTable;

    // ================================================================
    //  fade table lifecycle
    // ================================================================

    /**
     * Allocate and build the 64-level radial fade mask table.
     * <p>
     * Each row represents an intensity level (0 = invisible,
     * 63 = nearly opaque). The mask is a white radial gradient centered
     * at (7, 7) in a 14x14 pixel image per level.
     */
    public static void initFadeTable() {
        // Cells that no ring point lands on stay 0, which is fully transparent.
        fadeTable = new int[64][196]; // 14 * 14 = 196 per level
        for (int i = 0; i < 64; ++i) {
            // initial intensity scales with level
            int intensity = 255 * i / 64;
            // alpha reduction per ring, 12-bit fixed point
            int decay = (intensity << 12) / 7;

            for (int ring = 0; ring < 7; ++ring) {
                // Worked example: level 32 gives intensity 127 and decay 74313, so ring 3 has
                // alpha 127 - (222939 >> 12) = 73. Level 0 is transparent throughout, and level 63
                // peaks at 251.
                int alpha = intensity - ((decay * ring) >> 12);
                // walk around the ring
                for (int angle = 0; angle < 25735; angle+=201) {
                    int px = 7 + ((ring * FixedMath.sin(angle)) >> 12);
                    int py = 7 + ((ring * FixedMath.cos(angle)) >> 12);
                    // ARGB: alpha<<24 | white(0xFFFFFF)
                    fadeTable[i][px + 14 * py] = ((alpha & 0xFF) << 24) | 0xFFFFFF;
                }
            }
        }
    }

    /**
     * Release the fade mask table.
     */
    public static void releaseFadeTable() {
        fadeTable = null;
    }

    // ================================================================
    //  constructors
    // ================================================================

    /**
     * Create a sprite from raw image data.
     */
    public ImageSprite(byte[] data) {
        setImage(Image.createImage(data, 0, data.length));
    }

    private void setImage(Image image) {
        objects = new Object[1];
        objects[0] = image;
    }

    private Image getImage() {
        return (Image) objects[0];
    }

    /**
     * Wrap an existing {@link Image}.
     */
    public ImageSprite(Image image) {
        setImage(image);
    }

    // ================================================================
    //  accessors
    // ================================================================

    /** Return the sprite width in pixels. */
    public final int getWidth() {
        return getImage().getWidth();
    }

    /** Return the sprite height in pixels. */
    public final int getHeight() {
        return getImage().getHeight();
    }

    // ================================================================
    //  rendering
    // ================================================================

    /**
     * Draw a source region from this image anchored at its top-left corner.
     * Delegates to {@link Graphics#drawRegion(Image, int, int, int, int, int, int, int, int)};
     * any exception is ignored.
     */
    public final void drawRegion(Graphics g, int srcX, int srcY, int w, int h, int transform, int dstX, int dstY) {
        try {
            g.drawRegion(getImage(), srcX, srcY, w, h, transform, dstX, dstY, 20);
        } catch (Exception ex) {
        }
    }

    /** Draw the entire image at the given position, anchored at its top-left corner. */
    public final void drawImage(Graphics g, int x, int y) {
        g.drawImage(getImage(), x, y, 20);
    }

    /**
     * Draw a pixel array onto the graphics context, always processing alpha.
     */
    private static void drawPixels(Graphics graphics, Object pixelArray, int offset, int scanLength, int dstX, int dstY, int w, int h, boolean hasAlpha) {
        graphics.drawRGB((int[]) pixelArray, 0, scanLength, dstX, dstY, w, h, true);
    }

    /**
     * Read a sub-region of this image as ARGB integers into an internal buffer.
     */
    private int[] readPixels(int x, int y, int w, int h) {
        // A new array of w * h entries is allocated on every call.
        pixelBuffer = new int[w * h];
        getImage().getRGB(pixelBuffer, 0, w, x, y, w, h);
        return pixelBuffer;
    }

    // ================================================================
    //  tinted blend (per-pixel alpha rewrite)
    // ================================================================

    /**
     * Blend-draw a sub-region of this image with a transparency override,
     * replacing all non-transparent pixels' alpha with the given value.
     *
     * @param graphics graphics context to draw to
     * @param srcX source rectangle x offset
     * @param srcY source rectangle y offset
     * @param w source rectangle width
     * @param h source rectangle height
     * @param dstX destination x
     * @param dstY destination y
     * @param alpha target alpha (0x00 transparent - 0xFF opaque)
     */
    public final void drawTinted(Graphics graphics, int srcX, int srcY, int w, int h, int dstX, int dstY, int alpha) {
        // Clips against the left and top edges by moving the source start instead of drawing at a
        // negative position. Example: dstX -3 with w 10 becomes srcX + 3, w 7 and dstX 0.
        if (dstX < 0) {
            srcX -= dstX;
            w += dstX;
            dstX = 0;
        }
        if (dstY < 0) {
            srcY -= dstY;
            h += dstY;
            dstY = 0;
        }
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = readPixels(srcX, srcY, w, h);
        // Only the low 8 bits of alpha survive the shift into the top byte.
        int alphaLow = alpha << 24;
        for (int i = 0; i < pixels.length; ++i) {
            // Pixels with zero alpha stay fully transparent. Every other pixel takes the given
            // alpha, whatever its own alpha was.
            if ((pixels[i] & 0xFF000000) != 0) {
                pixels[i] = alphaLow | (pixels[i] & 0x00FFFFFF);
            }
        }
        drawPixels(graphics, pixels, 0, w, dstX, dstY, w, h, true);
    }

    // ================================================================
    //  faded mask (precomputed radial mask along opaque edges)
    // ================================================================

    /**
     * Draw the precomputed radial mask along the edges of the opaque
     * areas of a sub-region of this image. The image itself is not drawn.
     * <p>
     * The image is scanned in 5x5 blocks.  For each block that contains
     * both pixels with alpha &gt;= 0x80 and pixels with alpha &lt; 0x80 the
     * 14x14 radial mask is blitted, selected by
     * {@code maskLevel = (alpha * 64) / 256}.
     *
     * @param graphics graphics context to draw to
     * @param srcX source rectangle x
     * @param srcY source rectangle y
     * @param w source rectangle width
     * @param h source rectangle height
     * @param dstX destination x
     * @param dstY destination y
     * @param alpha mask intensity (0x00 - 0xFF)
     */
    public final void drawFadedMask(Graphics graphics, int srcX, int srcY, int w, int h, int dstX, int dstY, int alpha) {
        // initFadeTable must have been called first. Example: alpha 0xFF selects level 63, and
        // 0x80 selects 32.
        int maskLevel = 64 * alpha / 256;
        readPixels(srcX, srcY, w, h);

        for (int ox = 0; ox < w; ox += 5) {
            for (int oy = 0; oy < h; oy += 5) {
                // scan 5x5 block: bit 0 = has alpha >= 0x80, bit 1 = has alpha < 0x80
                int blockType = 0;
                // Blocks at the right and bottom edges can be smaller than 5x5; xEnd and yEnd stop
                // at the region bounds.
                int yEnd = Math.min(oy + 5, h);
                int xEnd = Math.min(ox + 5, w);

                // y steps through the buffer in whole rows of w entries. The scan stops as soon as
                // both kinds of pixel have been seen.
                for (int y = oy * w; y < w * yEnd && blockType != 3; y += w) {
                    for (int x = ox; x < xEnd; ++x) {
                        // A set top bit makes the arithmetic shift yield -1, so each pixel adds 1
                        // when alpha >= 0x80 and 2 otherwise.
                        blockType |= ((pixelBuffer[x + y] & 0xFF000000) >> 31) + 2;
                        if (blockType == 3) {
                            break;
                        }
                    }
                }

                // if block has both opaque and transparent, draw fade mask
                if (blockType == 3) {
                    // offset mask so its center aligns with block center
                    int maskX = dstX + ox - 7 + 2;
                    // Places the mask centre (7) on the block centre (2). Clamping shifts the mask
                    // inward at the top and left edges rather than cropping it.
                    int maskY = dstY + oy - 7 + 2;
                    if (maskY < 0) maskY = 0;
                    if (maskX < 0) maskX = 0;
                    drawPixels(graphics, fadeTable[maskLevel], 0, 14, maskX, maskY, 14, 14, true);
                }
            }
        }
    }
}
