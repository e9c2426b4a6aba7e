package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class WidgetData {
    public static int getHead(short[] data, int nodeRef) {
        return data[nodeRef];
    }

    public static void setIntField(short[] data, int nodeRef, int value, int field) {
        data[nodeRef + field + 11] = (short) (value >> 16);
        data[nodeRef + field + 12] = (short) value;
    }

    public static int getIntField(short[] data, int nodeRef, int field) {
        return data[nodeRef + field + 11] << 16 | data[nodeRef + field + 12] & '\uffff';
    }

    public static boolean isFlagA(short[] data, int nodeRef) {
        return (data[nodeRef + 2] & 1) != 0;
    }

    public static void setFlagA(short[] data, int nodeRef, boolean set) {
        if (set) {
            data[nodeRef + 2] |= (short) 1;
        } else {
            data[nodeRef + 2] &= (short) 1 ^ -1;
        }

    }

    public static boolean isFlagB(short[] data, int nodeRef) {
        return (data[nodeRef + 2] & 4) != 0;
    }

    public static void setFlagB(short[] data, int nodeRef, boolean set) {
        if (set) {
            data[nodeRef + 2] |= (short) 4;
        } else {
            data[nodeRef + 2] &= (short) 4 ^ -1;
        }

    }

    public static boolean isFlagC(short[] data, int nodeRef) {
        return (data[nodeRef + 2] & 64) != 0;
    }

    public static boolean isFlagD(short[] data, int nodeRef) {
        return (data[nodeRef + 2] & 8) != 0;
    }

    public static void setFlagE(short[] data, int nodeRef, boolean set) {
        if (set) {
            data[nodeRef + 2] |= 16;
        } else {
            data[nodeRef + 2] &= -17;
        }

    }

    public static boolean isFlagE(short[] data, int nodeRef) {
        return (data[nodeRef + 2] & 16) != 0;
    }

    public static int getSlot17(short[] data, int nodeRef) {
        return data[nodeRef + 17];
    }

    public static void setSlot17(short[] data, int nodeRef, int value) {
        data[nodeRef + 17] = (short) value;
    }

    public static int getSlot18(short[] data, int nodeRef) {
        return data[nodeRef + 18];
    }

    public static void setSlot18(short[] data, int nodeRef, int value) {
        data[nodeRef + 18] = (short) value;
    }

    public static int getSlot19(short[] data, int nodeRef) {
        return data[nodeRef + 19];
    }

    public static void setSlot19(short[] data, int nodeRef, int value) {
        data[nodeRef + 19] = (short) value;
    }

    static int getFlags(short[] data, int nodeRef) {
        return data[nodeRef + 2];
    }

    public static int getField1(short[] data, int nodeRef) {
        return data[nodeRef + 1];
    }

    public static int getField3(short[] data, int nodeRef) {
        return data[nodeRef + 3];
    }

    public static int getField4(short[] data, int nodeRef) {
        return data[nodeRef + 4];
    }

    public static int getField5(short[] data, int nodeRef) {
        return data[nodeRef + 5];
    }

    public static int getField6(short[] data, int nodeRef) {
        return data[nodeRef + 6];
    }

    public static Animation getAnimation(short[] data, int nodeRef) {
        return (Animation) NodeLayout.getObject(data[nodeRef + 7]);
    }

    public static SceneLayer getLayoutSource(short[] data, int nodeRef) {
        return (SceneLayer) NodeLayout.getObject(data[nodeRef + 8]);
    }

    public static int getField9(short[] data, int nodeRef) {
        return data[nodeRef + 9];
    }

    public static char[] getTextA(short[] data, int nodeRef) {
        return (char[]) NodeLayout.getObject(data[nodeRef + 20]);
    }

    public static char[] getTextB(short[] data, int nodeRef) {
        return (char[]) NodeLayout.getObject(data[nodeRef + 22]);
    }

    public static void setField4(short[] data, int nodeRef, int value) {
        data[nodeRef + 4] = (short) value;
    }

    public static void setAnimation(short[] data, int nodeRef, Animation anim) {
        data[nodeRef + 7] = NodeLayout.storeObject(anim, data[nodeRef + 7]);
    }

    public static void setLayoutSource(short[] data, int nodeRef, SceneLayer source) {
        data[nodeRef + 8] = NodeLayout.storeObject(source, data[nodeRef + 8]);
    }

    public static void initField34(short[] data, int nodeRef, int v3, int v4) {
        data[nodeRef + 3] = (short) v3;
        data[nodeRef + 4] = (short) v4;
    }

    public static void setField56(short[] data, int nodeRef, int v5, int v6) {
        data[nodeRef + 5] = (short) v5;
        data[nodeRef + 6] = (short) v6;
    }

    public static void setBounds(short[] data, int nodeRef, int x, int y, int w, int h) {
        data[nodeRef + 3] = (short) x;
        data[nodeRef + 4] = (short) y;
        data[nodeRef + 5] = (short) w;
        data[nodeRef + 6] = (short) h;
    }

    public static void setTextA(short[] data, int nodeRef, char[] chars, int len) {
        data[nodeRef + 20] = NodeLayout.storeObject(chars, data[nodeRef + 20]);
        data[nodeRef + 21] = (short) len;
    }

    public static void setTextB(short[] data, int nodeRef, char[] chars, int len) {
        data[nodeRef + 22] = NodeLayout.storeObject(chars, data[nodeRef + 22]);
        data[nodeRef + 23] = (short) len;
    }

    public final static void setField24(short[] data, int nodeRef, int value) {
        data[nodeRef + 24] = (short) value;
    }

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
        return findTarget(data, 0, -1, 1, 3);
    }

    // requireMask: low 16 bits are flags that must be set, high 16 bits flags that must be clear
    public static int findTarget(short[] data, int nodeRef, int i, int direction, int requireMask) {
        int result = -1;
        if (containsType(data, nodeRef, 2)) {
            short count;
            if ((count = data[nodeRef + 26]) == 0 || !isFlagA(data, nodeRef)) {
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

            short end = direction == 1 ? count : -1;

            for (; i != end && result == -1; i += direction) {
                result = findTarget(data, ChildIndex.childAt(data, nodeRef, i), -1, direction, requireMask);
            }
        }

        if (result == -1) {
            short flags = data[nodeRef + 2];
            int mask = requireMask & '\uffff';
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
        if (((color = getIntField(data, nodeRef, 0)) & -16777216) != 0) {
            g.setColor(color);
            g.fillRect(0, 0, width, height);
        }

        if (isFlagD(data, nodeRef)) {
            if (nodeRef == NodeLayout.getCurrentNode()) {
                return;
            }
            if (((color = getIntField(data, nodeRef, 2)) & -16777216) != 0) {
                g.setColor(color);
                g.drawRect(0, 0, width - 1, height - 1);
            }
        }

    }

    public static void initItem(short[] data, int nodeRef, int flags, int v1, int v2) {
        data[nodeRef] = (short) flags;
        data[nodeRef + 1] = (short) v1;
        data[nodeRef + 20] = -1;
        data[nodeRef + 22] = -1;
        data[nodeRef + 2] = (short) v2;
        data[nodeRef + 7] = -1;
        data[nodeRef + 8] = -1;
    }
}
