/*
 * Writes a container node into a short array: item fields through initItem, then layout and child
 * count.
 */
package unnamed;

/**
 * Builds a container node in code.
 **/
public abstract class Links extends WidgetData {

    public static void setLink(short[] data, int node, int type, int id, int flags, int layout, int count) {
        initItem(data, node, type, id, flags);
        data[node + 25] = (short) layout;
        data[node + 26] = (short) count;
    }
}
