package unnamed;

import java.io.DataInputStream;

/**
 * {@link LevelLoader} represents utility for
 * loading widget layout data from a
 * resource stream.
 **/
public final class LevelLoader {

    private LevelLoader() {}

    static int version;
    public static short[] sharedTiles;

    static short[][] tileData;

    public static void load(final String path) {
        try {
            final DataInputStream in = ResourceLoader.openStream(path);
            try {
                version = in.read();
                tileData = new short[in.read()][];
                for (int layerIdx=0; layerIdx<tileData.length;layerIdx++) {
                    short mask = in.readShort();
                    int size = in.readShort();
                    short[] dst = tileData[layerIdx] = new short[size];
                    dst[9] = -1;
                    int off=0;
                    do {
                        mask = in.readShort();
                        final short icon = in.readShort();
                        final int type = (short) in.read();
                        WidgetData.initItem(dst, off, mask, icon, (short) type);
                        dst[off + 24] = (short) in.readByte();
                        final byte textType = in.readByte();
                        final char[] text = ((textType == 0) || (textType == -3) ? (char[]) null : LangBundle.getString(in.readInt()));
                        WidgetData.setLeftSoftKey(dst, off, text, textType);
                        final byte textType2 = in.readByte();
                        final char[] s2 = ((textType2 == 0)
                                || (textType2 == -3) ? (char[]) null : LangBundle.getString(in.readInt()));
                        WidgetData.setRightSoftKey(dst, off, s2, textType2);
                        int items = 25;
                        // parse data by mask, 3 bits per entry from the highest one
                        int n = 0;
                        for (n = 0; (mask >>> n) != 0; n += 3) {
                        }
                        n -= 3;
                        do {
                            switch (mask >>> n) {
                            // item count
                            case 1:
                                items = in.readShort();
                                break;
                            // static menu item **
                            case 2:
                                // base row count
                                dst[off + 25] = (short) in.read();
                                // items for specific row
                                items = in.read();
                                dst[off + 26] = (short) items;
                                // item's for row
                                for (int i = 0; i < items; i++) {
                                    ChildIndex.setChild(dst, off, i, in.readShort());
                                }
                                // update row
                                items += 30;
                                break;
                            // resource menu
                            case 3:
                                // clear counts
                                dst[off + 29] = (short) -1;
                                dst[off + 25] = (short) -1;
                                dst[off + 26] = (short) -1;
                                // string-based
                                ItemPainter.setText(dst, off,
                                        LangBundle.getString(in.readInt()));
                                ItemPainter.setAlign(dst, off, in.readShort());
                                // object count
                                items = 30;
                                break;
                            // dynamic menu size
                            case 4:
                                dst[off + 26] = (short) (in
                                        .read() | (in.read() << 8));
                                dst[off + 25] = -1;
                                items = 27;
                                break;
                            case 25:
                                dst[off + 30] = (short) in.read();
                                items = 33;
                                break;
                            }
                            n -= 3;
                        } while (n >= 0);
                        off += items;
                    } while (off < dst.length);
                }
            } finally {
                in.close();
            }
        } catch (final Exception e) {
        }
    }
    public static void unload() {
        NodeLayout.release();
        tileData = null;
        NodeLayout.resetState();
    }

}
