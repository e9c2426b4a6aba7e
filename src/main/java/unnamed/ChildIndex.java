package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The children of a container node: their offsets follow
 * the node's 30 fields; a child keeps its parent in field 9
 * and its place in field 10.
 **/
public abstract class ChildIndex extends WidgetData {

    /**
     * Returns the offset of child i. Children are counted from 0. Field 26 holds the count, and i
     * is not checked against it here.
     */
    public static int childAt(short[] data, int node, int i) {
        return data[node + 30 + i];
    }

    /**
     * Writes the link in both directions, so the child always knows its parent and its place.
     */
    public static void setChild(short[] data, int node, int i, int child) {
        data[node + 30 + i] = (short) child;
        data[child + 9] = (short) node;
        data[child + 10] = (short) i;
    }

    // paints the children; a scrolled container only its visible rows
    public static void paint(short[] data, int node, Graphics g, int width, int height) {
        WidgetData.paint(data, node, g, width, height);
        int first = 0;
        int end = data[node + 26];
        int dy = 0;
        // A scrolled list starts at its scroll position (field 27) plus its first visible row. dy
        // is that row's y, so the row paints at the top.
        if (isScrollable(data, node)) {
            first = data[node + 27] + getFirstVisible(data, node);
            end = first + getVisibleCount(data, node);
            dy = getY(data, childAt(data, node, first));
        }
        g.translate(0, -dy);
        for (int i = first; i < end; i++) {
            NodeLayout.paintNode(data, childAt(data, node, i), g);
        }
        // Undoes the translation so that what paints after this is not shifted.
        g.translate(0, dy);
    }
}
