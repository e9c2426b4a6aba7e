/*
 * Parses a binary layout resource into short arrays, one per layout, each holding widget records
 * back to back. load reads the first layout number and the layout count, then fills each layout's
 * records through WidgetData, ItemPainter and ChildIndex, which write fields at fixed offsets; a
 * type word decides which extra fields follow and how long each record is. unload releases
 * NodeLayout and drops the arrays.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * {@link LevelLoader} represents utility for
 * loading widget layout data from a
 * resource stream.
 **/
public final class LevelLoader {

    private LevelLoader() {}

    static int firstLayout;
    public static short[] openLayout;

    static short[][] layouts;

    /**
     * Any exception, such as a missing resource or an early end of data, is swallowed, so layouts
     * may stay null or be only partly filled.
     */
    public static void load(final String path) {
        try {
            final DataInputStream in = ResourceLoader.openStream(path);
            try {
                firstLayout = in.read();
                layouts = new short[in.read()][];
                for (int layout=0; layout<layouts.length;layout++) {
                    // This value is replaced by each record's own type word before it is used.
                    short types = in.readShort();
                    int size = in.readShort();
                    short[] dst = layouts[layout] = new short[size];
                    dst[9] = -1;
                    int off=0;
                    // Records repeat until off reaches the layout's declared size; off advances by
                    // each record's size.
                    do {
                        types = in.readShort();
                        final short id = in.readShort();
                        final int flags = (short) in.read();
                        WidgetData.initItem(dst, off, types, id, (short) flags);
                        dst[off + 24] = (short) in.readByte();
                        final byte leftAction = in.readByte();
                        // Actions 0 and -3 carry no text id in the stream; any other action is
                        // followed by an int that is looked up in LangBundle.
                        final char[] leftText = ((leftAction == 0) || (leftAction == -3) ? (char[]) null : LangBundle.getString(in.readInt()));
                        WidgetData.setLeftSoftKey(dst, off, leftText, leftAction);
                        final byte rightAction = in.readByte();
                        final char[] rightText = ((rightAction == 0)
                                || (rightAction == -3) ? (char[]) null : LangBundle.getString(in.readInt()));
                        WidgetData.setRightSoftKey(dst, off, rightText, rightAction);
                        int recordSize = 25;
                        // parse data by types, 3 bits per entry from the highest one
                        int n = 0;
                        // Stops at the first multiple of 3 where no type bits remain, so after n
                        // -= 3 the shift exposes only the highest group.
                        for (n = 0; (types >>> n) != 0; n += 3) {
                        }
                        n -= 3;
                        do {
                            // The switch sees all groups from the highest down to n, not a single
                            // group: types 25 (groups 3 then 1) hits case 3 at n = 3, then case 25
                            // at n = 0, ending with recordSize 33. With types 0 no case runs and
                            // the record stays 25 shorts.
                            switch (types >>> n) {
                            // the record's size
                            case 1:
                                recordSize = in.readShort();
                                break;
                            // a container
                            case 2:
                                // how it lays out its children
                                dst[off + 25] = (short) in.read();
                                // its child count
                                recordSize = in.read();
                                // A container's record size is its child count plus 30, e.g. 4
                                // children make 34 shorts.
                                dst[off + 26] = (short) recordSize;
                                // its children
                                for (int i = 0; i < recordSize; i++) {
                                    ChildIndex.setChild(dst, off, i, in.readShort());
                                }
                                // the children follow the 30 fields
                                recordSize += 30;
                                break;
                            // a text
                            case 3:
                                // clear counts
                                dst[off + 29] = (short) -1;
                                dst[off + 25] = (short) -1;
                                dst[off + 26] = (short) -1;
                                ItemPainter.setText(dst, off,
                                        LangBundle.getString(in.readInt()));
                                ItemPainter.setAlign(dst, off, in.readShort());
                                recordSize = 30;
                                break;
                            // an image
                            case 4:
                                // Two bytes, low byte first: 0x34 then 0x12 store 0x1234.
                                dst[off + 26] = (short) (in
                                        .read() | (in.read() << 8));
                                dst[off + 25] = -1;
                                recordSize = 27;
                                break;
                            case 25:
                                dst[off + 30] = (short) in.read();
                                recordSize = 33;
                                break;
                            }
                            n -= 3;
                        } while (n >= 0);
                        off += recordSize;
                    } while (off < dst.length);
                }
            } finally {
                in.close();
            }
        } catch (final Exception e) {
        }
    }
    public static void unload() {
        // NodeLayout is released before the arrays are dropped and its state is reset afterwards.
        NodeLayout.release();
        layouts = null;
        NodeLayout.resetState();
    }

}
