/*
 * Reads and writes widget nodes stored as runs of shorts in a shared short[] starting at nodeRef.
 * The layout is: type at 0, id at 1, flag bits at 2, bounds at 3 to 6, object handles at 7, 8, 20
 * and 22, parent at 9, two-short colors from 11, list counters at 17 to 19, soft key actions at 21
 * and 23, fire action at 24 and child count at 26. Object fields hold short handles from
 * NodeLayout.storeObject and are read back through NodeLayout.getObject. findTarget walks the node
 * tree depth first to pick a node by its flag bits, handleSoftKey runs a node's fire action, and
 * paint draws its background and focus border.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class WidgetData {
    public static int getType(short[] data, int nodeRef) {
        return data[nodeRef];
    }

    /**
     * An int color is split across two shorts, with the high half at field + 11 and the low half
     * at field + 12.
     */
    public static void setColor(short[] data, int nodeRef, int value, int field) {
        data[nodeRef + field + 11] = (short) (value >> 16);
        data[nodeRef + field + 12] = (short) value;
    }

    public static int getColor(short[] data, int nodeRef, int field) {
        // The low short is masked so its sign does not spill into the high half; 0xFF112233 is
        // stored as 0xFF11 and 0x2233 and rebuilt as 0xFF110000 | 0x2233.
        return data[nodeRef + field + 11] << 16 | data[nodeRef + field + 12] & '\uffff';
    }

    /**
     * Flag bits at offset 2: 1 shown, 2 lets findTarget enter a container's children, 4 ticking, 8
     * focusable, 16 scrollable, 64 wrapping.
     */
    public static boolean isShown(short[] data, int nodeRef) {
        return (data[nodeRef + 2] & 1) != 0;
    }

    public static void setShown(short[] data, int nodeRef, boolean set) {
        if (set) {
            data[nodeRef + 2] |= 1;
        } else {
            // 1 ^ -1 equals ~1, so only the shown bit is cleared.
            data[nodeRef + 2] &= 1 ^ -1;
        }

    }

    public static boolean isTicking(short[] data, int nodeRef) {
        return (data[nodeRef + 2] & 4) != 0;
    }

    public static void setTicking(short[] data, int nodeRef, boolean set) {
        if (set) {
            data[nodeRef + 2] |= 4;
        } else {
            data[nodeRef + 2] &= 4 ^ -1;
        }

    }

    public static boolean isWrapping(short[] data, int nodeRef) {
        return (data[nodeRef + 2] & 64) != 0;
    }

    public static boolean isFocusable(short[] data, int nodeRef) {
        return (data[nodeRef + 2] & 8) != 0;
    }

    public static void setScrollable(short[] data, int nodeRef, boolean set) {
        if (set) {
            data[nodeRef + 2] |= 16;
        } else {
            // -17 equals ~16, so only the scrollable bit is cleared.
            data[nodeRef + 2] &= -17;
        }

    }

    public static boolean isScrollable(short[] data, int nodeRef) {
        return (data[nodeRef + 2] & 16) != 0;
    }

    public static int getFirstVisible(short[] data, int nodeRef) {
        return data[nodeRef + 17];
    }

    public static void setFirstVisible(short[] data, int nodeRef, int value) {
        data[nodeRef + 17] = (short) value;
    }

    public static int getVisibleCount(short[] data, int nodeRef) {
        return data[nodeRef + 18];
    }

    public static void setVisibleCount(short[] data, int nodeRef, int value) {
        data[nodeRef + 18] = (short) value;
    }

    public static int getTotalCount(short[] data, int nodeRef) {
        return data[nodeRef + 19];
    }

    public static void setTotalCount(short[] data, int nodeRef, int value) {
        data[nodeRef + 19] = (short) value;
    }

    static int getFlags(short[] data, int nodeRef) {
        return data[nodeRef + 2];
    }

    public static int getId(short[] data, int nodeRef) {
        return data[nodeRef + 1];
    }

    public static int getX(short[] data, int nodeRef) {
        return data[nodeRef + 3];
    }

    public static int getY(short[] data, int nodeRef) {
        return data[nodeRef + 4];
    }

    public static int getWidth(short[] data, int nodeRef) {
        return data[nodeRef + 5];
    }

    public static int getHeight(short[] data, int nodeRef) {
        return data[nodeRef + 6];
    }

    public static Animation getAnimation(short[] data, int nodeRef) {
        return (Animation) NodeLayout.getObject(data[nodeRef + 7]);
    }

    public static SceneLayer getLayoutSource(short[] data, int nodeRef) {
        return (SceneLayer) NodeLayout.getObject(data[nodeRef + 8]);
    }

    public static int getParent(short[] data, int nodeRef) {
        return data[nodeRef + 9];
    }

    public static char[] getLeftLabel(short[] data, int nodeRef) {
        return (char[]) NodeLayout.getObject(data[nodeRef + 20]);
    }

    public static char[] getRightLabel(short[] data, int nodeRef) {
        return (char[]) NodeLayout.getObject(data[nodeRef + 22]);
    }

    public static void setY(short[] data, int nodeRef, int value) {
        data[nodeRef + 4] = (short) value;
    }

    public static void setAnimation(short[] data, int nodeRef, Animation anim) {
        data[nodeRef + 7] = NodeLayout.storeObject(anim, data[nodeRef + 7]);
    }

    public static void setLayoutSource(short[] data, int nodeRef, SceneLayer source) {
        data[nodeRef + 8] = NodeLayout.storeObject(source, data[nodeRef + 8]);
    }

    public static void setPosition(short[] data, int nodeRef, int x, int y) {
        data[nodeRef + 3] = (short) x;
        data[nodeRef + 4] = (short) y;
    }

    public static void setSize(short[] data, int nodeRef, int width, int height) {
        data[nodeRef + 5] = (short) width;
        data[nodeRef + 6] = (short) height;
    }

    public static void setBounds(short[] data, int nodeRef, int x, int y, int w, int h) {
        data[nodeRef + 3] = (short) x;
        data[nodeRef + 4] = (short) y;
        data[nodeRef + 5] = (short) w;
        data[nodeRef + 6] = (short) h;
    }

    public static void setLeftSoftKey(short[] data, int nodeRef, char[] chars, int action) {
        data[nodeRef + 20] = NodeLayout.storeObject(chars, data[nodeRef + 20]);
        data[nodeRef + 21] = (short) action;
    }

    public static void setRightSoftKey(short[] data, int nodeRef, char[] chars, int action) {
        data[nodeRef + 22] = NodeLayout.storeObject(chars, data[nodeRef + 22]);
        data[nodeRef + 23] = (short) action;
    }

    public final static void setFireAction(short[] data, int nodeRef, int value) {
        data[nodeRef + 24] = (short) value;
    }

    /**
     * The type short packs types in 3-bit groups. Each step drops the lowest group and compares
     * the whole remaining value, so a stored 21 (binary 010 101) matches type 2 after one shift
     * but never matches type 5.
     */
    public static boolean containsType(short[] data, int nodeRef, int type) {
        boolean found = false;

        int types;
        for (types = data[nodeRef]; types != 0; types >>>= 3) {
            if (types == type) {
                found = true;
                break;
            }
        }

        return found;
    }

    public static int findFocusable(short[] data, int nodeRef) {
        // Always searches forward from node 0, whatever nodeRef is passed, for a node with flags 1
        // and 2 both set.
        return findTarget(data, 0, -1, 1, 3);
    }

    // requireMask: low 16 bits are flags that must be set, high 16 bits flags that must be clear
    public static int findTarget(short[] data, int nodeRef, int i, int direction, int requireMask) {
        // Depth first: a container (type 2 in its chain) that is shown, has children at offset 26
        // and has flag 2 is searched child by child, and the first matching child subtree wins
        // over the container. A container that is hidden, has no children or lacks flag 2 returns
        // -1 at once, without testing its own flags. i is the child position to start after; -1
        // starts at the first child for direction 1 and at the last child otherwise.
        int result = -1;
        if (containsType(data, nodeRef, 2)) {
            short count;
            if ((count = data[nodeRef + 26]) == 0 || !isShown(data, nodeRef)) {
                return -1;
            }

            if ((data[nodeRef + 2] & 2) == 0) {
                return -1;
            }

            if (i == -1) {
                i = direction == 1 ? 0 : count - 1;
            } else {
                i += direction;
            }

            // Any direction other than 1 counts down toward -1, so the loop only ends for a
            // direction of 1 or -1.
            short end = direction == 1 ? count : -1;

            for (; i != end && result == -1; i += direction) {
                result = findTarget(data, ChildIndex.childAt(data, nodeRef, i), -1, direction, requireMask);
            }
        }

        if (result == -1) {
            short flags = data[nodeRef + 2];
            int mask = requireMask & '\uffff';
            // Example: requireMask 0x00100003 accepts a node with flags 1 and 2 set and flag 16
            // clear.
            if ((flags & mask) == mask && (flags & requireMask >>> 16) == 0) {
                result = nodeRef;
            }
        }

        return result;
    }

    public static boolean isSelectable(short[] data, int nodeRef, int action) {
        return false;
    }

    public static boolean handleSoftKey(short[] data, int nodeRef, int key) {
        // Only keys 16 and 17 are acted on, and the fire action at offset 24 decides what happens.
        // 0 does nothing, -1 passes the node to the event handler, and a positive value goes to
        // NodeLayout.loadNodes. Any nonzero action returns false; every other case returns true.
        boolean terminate = true;
        if (key == 16 || key == 17) {
            short soft;
            if ((soft = data[nodeRef + 24]) != 0) {
                terminate = false;
                if (soft == -1) {
                    NodeLayout.getEvents().handleKeyEvent(data, nodeRef);
                } else if (soft >= 1) {
                    NodeLayout.loadNodes(soft);
                }
            }
        }

        return terminate;
    }

    public static void paint(short[] data, int nodeRef, Graphics g, int width, int height) {
        int color;
        // Filled only when the alpha byte is nonzero, since -16777216 is 0xFF000000.
        if (((color = getColor(data, nodeRef, 0)) & -16777216) != 0) {
            g.setColor(color);
            g.fillRect(0, 0, width, height);
        }

        if (isFocusable(data, nodeRef)) {
            // The current node gets no border.
            if (nodeRef == NodeLayout.getCurrentNode()) {
                return;
            }
            if (((color = getColor(data, nodeRef, 2)) & -16777216) != 0) {
                g.setColor(color);
                // width - 1 and height - 1 keep the outline inside the node's area, because
                // drawRect covers one pixel more than its size.
                g.drawRect(0, 0, width - 1, height - 1);
            }
        }

    }

    /**
     * Sets type, id and flags and puts -1 in the four object handle slots; every other field keeps
     * whatever the array already held.
     */
    public static void initItem(short[] data, int nodeRef, int type, int id, int flags) {
        data[nodeRef] = (short) type;
        data[nodeRef + 1] = (short) id;
        data[nodeRef + 20] = -1;
        data[nodeRef + 22] = -1;
        data[nodeRef + 2] = (short) flags;
        data[nodeRef + 7] = -1;
        data[nodeRef + 8] = -1;
    }
}
