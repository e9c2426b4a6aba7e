/*
 * Paints a widget's stored ImageSprite inside its constraint box, aligned by a layout word and
 * optionally tiled to cover the box. Item data lives in a short array: the slot at index + 25
 * holds a NodeLayout object handle for the image and index + 26 holds the layout flags. Each
 * method runs the WidgetData version first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class SpriteTiler extends WidgetData {

    public static ImageSprite getImage(final short[] array, final int n) {
        return (ImageSprite) NodeLayout.getObject(array[n + 25]);
    }

    public static void setImage(final short[] array, final int n, final ImageSprite image) {
        array[n + 25] = NodeLayout.storeObject(image, array[n + 25]);
    }

    public static void paint(final short[] array, final int index, final Graphics graphics, int constraintW, int constraintH) {
        WidgetData.paint(array, index, graphics, constraintW, constraintH);
        ImageSprite image = getImage(array, index);

        // Horizontal bits (layout & 0xD): 4 keeps the image left, 1 centers it, other values align
        // it right; vertical bits (layout & 0x32) use 16 for top and 2 for centered. initItem's
        // layout 3 centers on both axes.
        int layout = array[index + 26];
        int offsetX = 0;
        int alignX;
        if ((alignX = (layout & 0xD)) != 4) {
            offsetX += constraintW - image.getWidth();
            if (alignX == 1) {
                offsetX /= 2;
            }
        }
        int offsetY = 0;
        if ((layout & 0x32) != 16) {
            offsetY += constraintH - image.getHeight();
            if ((layout & 0x32) == 2) {
                offsetY /= 2;
            }
        }

        // Tiling steps the start back by whole image sizes until it is at or left of zero: box
        // width 50, image 20, centered offset 15 becomes -5, and tiles draw at -5, 15 and 35.
        boolean tileLeft = (layout & 0x100) != 0;
        if (tileLeft) {
            while (offsetX > 0) {
                offsetX -= image.getWidth();
            }
        }
        boolean tileDown = (layout & 0x200) != 0;
        if (tileDown) {
            while (offsetY > 0) {
                offsetY -= image.getHeight();
            }
        }

        // The do-while loops always draw once and repeat only along axes whose tile bit is set.
        int startX = offsetX;
        do {
            int drawX = startX;
            do {
                image.drawImage(graphics, drawX, offsetY);
            } while (tileLeft && (drawX += image.getWidth()) < constraintW);
        } while (tileDown && (offsetY += image.getHeight()) < constraintH);
    }

    public static boolean handleSoftKey(final short[] array, final int n, final int n2) {
        return WidgetData.handleSoftKey(array, n, n2);
    }

    public static void initItem(final short[] array, final int index, final int x, final int y, final int w) {
        WidgetData.initItem(array, index, x, y, w);
        // The image handle starts at -1 and the layout at 3 until setImage or other code changes
        // them.
        array[index + 25] = -1;
        array[index + 26] = 3;
    }
}
