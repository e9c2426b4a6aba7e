/*
 * Lays out, paints and drives keyboard navigation for a tree of widgets stored as one flat short
 * array, where each node is an offset into that array and a container lists its child offsets from
 * slot 30 onward, with the child count at slot 26. The class keeps one static copy of this state:
 * the open layout, the focused node, a table of objects that node slots refer to by index, and two
 * one-line labels drawn over the tree. A layout is opened with loadNodes or replaceNodes; these
 * lay it out, then ask the primary MainScreen to focus a node. After that, update is called once
 * per frame to route key presses and tick nodes, and paint draws the tree and the labels.
 * Behaviour that depends on the game is handed to the MainScreen callbacks and to helper classes
 * such as WidgetData, ItemPainter, SpriteTiler and CustomItem.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class NodeLayout {


    /**
     * Node array of the open layout, or null when none is attached; every static method that walks
     * nodes reads this array.
     */
    private static short[] nodes;
    /**
     * Layout index passed to attachNodes, kept so release can report it to onLayoutClosed.
     */
    private static int nodeIndex;
    /**
     * Objects referred to by short indices held in node slots (for example label text at slots 20
     * and 22); a null element marks a free slot that storeObject reuses.
     */
    private static Vector objectTable;
    private static MessageScreen owner;
    private static MainScreen screen;
    private static MainScreen secondaryScreen;
    /**
     * Offset of the focused node, or -1 for no focus; update skips key handling while it is -1.
     */
    private static int currentNode = 0;
    private static OverloadedFont metrics;
    private static int lineHeight;
    /**
     * Bit set: 1 puts labels on the bottom row and takes 11 pixels off the bottom of flagged
     * containers, 2 does the same at the top; 4 and 8 keep only one of the two labels in that row.
     */
    private static int layoutFlags = 0;
    /**
     * Margins used by layoutLabels, measured in from the screen edges.
     */
    private static int offsetX = 0;
    private static int offsetY = 0;
    private static char topLabel[];
    private static char bottomLabel[];
    /**
     * Each label is drawn as a one-node text widget held in its own 30-short buffer, at node
     * offset 0.
     */
    private static short topLabelBuffer[];
    private static short bottomLabelBuffer[];
    private static int pendingAction;

    /**
     * Must run before any other method, because layoutLabels and resetState need owner and
     * metrics. Setting layoutFlags to 1 puts both labels on the bottom row.
     */
    public static void initialize(MessageScreen ownerScreen, MainScreen primaryScreen, MainScreen secondaryMainScreen, OverloadedFont overloadedFont, int i) {
        owner = ownerScreen;
        screen = primaryScreen;
        secondaryScreen = secondaryMainScreen;
        metrics = overloadedFont;
        lineHeight = metrics.getHeight();
        layoutFlags = 1;
        resetState();
        pendingAction = -1;
    }

    public static MainScreen getEvents() {
        return screen;
    }

    /**
     * Focus-change callbacks get the old and new node before currentNode changes. Then every
     * scrollable container above the new focus has its visible window moved so the focused child
     * is shown.
     */
    public static void selectNode(int node) {
        // Both callbacks also run when node is -1, as on release.
        CustomItem.onFocusChange(nodes, node, currentNode);
        screen.onKeyChange(nodes, node);

        currentNode = node;
        WidgetData.setTicking(nodes, currentNode, true);

        if (currentNode != -1) {
            int _child = 0;
            // Starts from the focused node if it is itself a container, otherwise from its parent,
            // with the focused node as the child to keep in view.
            int _parent = currentNode;
            if (!WidgetData.containsType(nodes, _parent, 2)) {
                _child = _parent;
                _parent = WidgetData.getParent(nodes, _parent);
            }

            // Walk up the containers and fit as many children around the focused one as the viewport allows
            while (_parent != -1) {

                if (WidgetData.isScrollable(nodes, _parent)) {

                    // Slot 10 of a child holds its position in the parent's child list, and slot
                    // 26 of the parent holds how many children it has.
                    int focusIndex = nodes[_child + 10];
                    int childCount = nodes[_parent + 26];

                    int viewHeight = WidgetData.getHeight(nodes, _parent);

                    // Far enough to reach either end of the list; for example, with 5 children and
                    // focus at 1 this is max(4, 1) = 4.
                    int maxOffset = Math.max(childCount - focusIndex, focusIndex);

                    int rangeTop = WidgetData.getY(nodes, _child);
                    int rangeBottom = rangeTop + WidgetData.getHeight(nodes, _child);

                    int firstIndex = focusIndex;
                    int lastIndex = focusIndex;

                    // Alternates the offset: 1, -1, 2, -2, ...
                    for (int i = 1; i <= maxOffset; i = (i >>> 31) + (-i)) {

                        int _ti = focusIndex + i;
                        // Indices past either end are skipped, not clamped, so a focus near one
                        // end still tries every child on the other side.
                        if (_ti >= 0 && _ti < childCount){
                            int _item = ChildIndex.childAt(nodes, _parent, _ti);
                            int _itemTop = WidgetData.getY(nodes, _item);
                            int _itemHeight;
                            if (i > 0) {
                                _itemHeight = WidgetData.getHeight(nodes, _item);
                                // A child below the range is added only if the whole span, from
                                // rangeTop to that child's bottom, still fits in the container's
                                // height.
                                if (_itemTop + _itemHeight - rangeTop <= viewHeight) {
                                    lastIndex = _ti;
                                    rangeBottom = _itemTop + _itemHeight;
                                }
                            }
                            else if (rangeBottom - _itemTop <= viewHeight) {
                                firstIndex = _ti;
                                rangeTop = _itemTop;
                            }
                        }
                    }

                    // Slot 29 keeps the pixel height of the chosen rows; scrollSelection writes
                    // the same slot when it scrolls.
                    nodes[_parent + 29] = (short) (rangeBottom - rangeTop);
                    WidgetData.setFirstVisible(nodes, _parent, firstIndex);
                    WidgetData.setVisibleCount(nodes, _parent, lastIndex - firstIndex + 1);
                    WidgetData.setTotalCount(nodes, _parent, childCount);
                }
                // Moves up one level so the container just fitted becomes the child to keep in
                // view within its own parent.
                _child = _parent;
                _parent = WidgetData.getParent(nodes, _parent);

            }

        }
        // Focus changes which ancestor supplies each label, so the labels are refreshed after
        // every selection.
        updateLabels();
    }

    public static void updateLabels() {
        owner.text = getLabelText(0);
        owner.subtitle = getLabelText(2);
    }

    /**
     * Finds the label text for index 0 (left, slots 21/20) or 2 (right, slots 23/22). It walks
     * from the focused node up to the root and takes the first node whose action slot is not 0; it
     * returns null if none is found or if there is no focus.
     */
    private static char[] getLabelText(int index) {
        int node = currentNode;
        char[] label = null;
        while (node != -1) {

            short action = nodes[node + (21 + index)];
            // Action -5 scrolls the node (see navigate), so its label is hidden once nothing is
            // left below: with first 3, count 2 and total 5, 3 + 2 >= 5 counts as no action, and
            // the search goes on to the parent.
            if (action == -5 && (!WidgetData.isScrollable(nodes, node) || WidgetData.getFirstVisible(nodes, node) + WidgetData.getVisibleCount(nodes, node) >= WidgetData.getTotalCount(nodes, node))) {
                action = 0;
            }

            if (action != 0) {
                label = (char[]) getObject(nodes[node + (20 + index)]);
                break;
            }
            else node = WidgetData.getParent(nodes, node);

        }

        return label;
    }

    public static int getCurrentNode() {
        return currentNode;
    }

    public static int getNodeIndex() {
        return nodeIndex;
    }

    /**
     * Attaches the caller's array directly without copying, so layout writes go into that array.
     */
    public static void replaceNodes(int index, short data[]) {
        release();
        attachNodes(index, data);
    }

    /**
     * Works on a copy of the stored layout, because layout and scrolling write into node slots
     * (27, 28, 29 and others); LevelLoader.openLayout still points at the unmodified original.
     */
    public static void loadNodes(int index) {
        screen.onSelect(index);
        release();
        // Layout indices are offset by LevelLoader.firstLayout to index the layouts array.
        short tiles[] = LevelLoader.layouts[index - LevelLoader.firstLayout];
        LevelLoader.openLayout = tiles;
        short copy[] = new short[tiles.length];
        System.arraycopy(tiles, 0, copy, 0, tiles.length);
        attachNodes(index, copy);
    }

    /**
     * Order matters: nodes must be set before initNodes and layout. currentNode is cleared before
     * focusFirstNode so that the first selectNode reports -1 as the previous focus, not a node of
     * the old layout.
     */
    private static void attachNodes(int index, short data[]) {
        screen.onLayoutOpened(index);
        nodes = data;
        nodeIndex = index;
        initNodes(data, 0);
        currentNode = -1;
        // The root is laid out at the owner's size, with the screen height as both its minimum and
        // maximum height.
        layoutNode(data, 0, owner.width, owner.height, owner.height);
        screen.focusFirstNode(index, data);
    }

    /**
     * Does nothing when no layout is attached, so calling it twice is harmless.
     */
    public static void release() {
        if (nodes != null) {
            // Clears focus while nodes is still set, so the focus-change callbacks and
            // updateLabels can still read the closing layout.
            selectNode(-1);
            int _lindex = nodeIndex;
            nodeIndex = 0;
            nodes = null;
            screen.onLayoutClosed(_lindex);
        }
    }

    /**
     * Depth-first pre-order: the primary screen sees each node before its children.
     */
    private static void initNodes(short data[], int node) {
        screen.initNode(data, node);

        if (WidgetData.containsType(data, node, 2)) {
            int slot = node + 30;
            for (int end = node + 30 + data[node + 26]; slot < end; slot++) {
                initNodes(data, data[slot]);
            }

        }
    }

    /**
     * A hidden node is skipped together with its whole subtree. A node ticks only while its
     * ticking flag is set, which selectNode sets on the focused node.
     */
    private static void tickNodes(short data[], int node) {
        if (WidgetData.isShown(data, node)) {
            if (WidgetData.isTicking(data, node)) {
                if (WidgetData.containsType(data, node, 25)) {
                    CustomItem.tick(data, node);
                }
                screen.handleTimer(data, node);
            }

            if (WidgetData.containsType(data, node, 2)) {
                int slot = node + 30;
                for (int end = node + 30 + data[node + 26]; slot < end; slot++) {
                    tickNodes(data, data[slot]);
                }

            }
        }
    }

    /**
     * Returns the height the node needs within the given width and height range, through the
     * helper for its type; other types lay out to height 0. For containers it also records the
     * first and last shown child.
     */
    public static int layoutNode(short data[], int node, int width, int minHeight, int maxHeight) {
        int height = 0;

        switch (WidgetData.getType(data, node)) {
            case 2: {
                // Only flagged containers (flag 32) lose room for the label row: 11 pixels off the
                // bottom for bit 1, and for bit 2 an 11-pixel shift down plus 11 more off the
                // height.
                if (layoutFlags != 0 && (WidgetData.getFlags(data, node) & 32) != 0) {
                    int y = 0;
                    int x = 0;

                    if ((layoutFlags&1) != 0) maxHeight -= 11;
                    if ((layoutFlags&2) != 0) {
                        y += 11;
                        maxHeight -= 11;
                    }

                    WidgetData.setPosition(data, node, x, y);
                    // Shrinking maxHeight can push it below minHeight, so the minimum is lowered
                    // to keep the range valid.
                    if (maxHeight < minHeight) {
                        minHeight = maxHeight;
                    }
                }
                height = screen.computeLayout(data, node, width, minHeight, maxHeight);
                int childCount = data[node + 26];
                for (int child = 0; child < childCount; child++) {
                    if (WidgetData.isShown(data, ChildIndex.childAt(data, node, child))) {
                        // Slot 27 holds the first shown child's index, and slot 28 (below) the
                        // last; scrollSelection uses the two to bound scrolling.
                        data[node + 27] = (short) child;
                        break;
                    }
                }

                for (int child = childCount - 1; child >= 0; child--) {
                    if (WidgetData.isShown(data, ChildIndex.childAt(data, node, child))) {
                        data[node + 28] = (short) child;
                        break;
                    }
                }

                break;
            }

            case 3: {
                height = ItemPainter.measureText(data, node, width, minHeight, maxHeight);
                break;
            }

            case 4: {
                int id;
                // Nodes with id 1 keep their preset height; others take the height of their image.
                // Either result is then raised to minHeight, and the full width is used.
                if ((id = WidgetData.getId(data, node)) == 1) {
                    height = WidgetData.getHeight(data, node);
                } else {
                    height = SpriteTiler.getImage(data, node).getHeight();
                }

                if (height < minHeight) {
                    height = minHeight;
                }

                WidgetData.setSize(data, node, width, height);
                break;
            }

            case 25: {
                height = CustomItem.layout(data, node, width, minHeight, maxHeight);
                break;
            }
        }

        return height;
    }

    /**
     * Moves a scrollable node's content in direction dir and returns whether anything moved; a
     * zero dir or a node that is not scrollable always gives false.
     */
    public static boolean stepNode(short data[], int nodeIndex, int dir) {
        boolean _result = false;

        if (dir != 0 && WidgetData.isScrollable(data, nodeIndex)) {
            switch (WidgetData.getType(data, nodeIndex)) {
                case 2: {
                    _result = WidgetData.isSelectable(data, nodeIndex, dir);
                    break;
                }

                case 3: {
                    _result = ItemPainter.scrollLines(data, nodeIndex, dir);
                    break;
                }

                case 4: {
                    _result = WidgetData.isSelectable(data, nodeIndex, dir);
                    break;
                }
            }

            // A scroll can make a hidden -5 label appear or disappear, so the labels are
            // recomputed after a move.
            if (_result) {
                updateLabels();
            }

        }

        return _result;
    }

    /**
     * Draws a node and its subtree in the node's own coordinates, then undoes the translation and
     * restores the clip that was saved before drawing, whatever the type painter changed.
     */
    static void paintNode(short data[], int node, Graphics graphics) {
        if (WidgetData.isShown(data, node)) {
            int _mTranslateX = WidgetData.getX(data, node);
            int _mTranslateY = WidgetData.getY(data, node);
            graphics.translate(_mTranslateX, _mTranslateY);

            int _mWidth = WidgetData.getWidth(data, node);
            int _mHeight = WidgetData.getHeight(data, node);
            int _clipX = graphics.getClipX();
            int _clipY = graphics.getClipY();
            int _clipWidth = graphics.getClipWidth();
            int _clipHeight = graphics.getClipHeight();

            // A wrapping node always shows both scroll markers, since stepping can always go on
            // past either end.
            boolean e = WidgetData.isWrapping(data, node);

            if (WidgetData.isScrollable(data, node)) {

                boolean _mMainScreenSpecial = MainScreen.isSpecialKey(WidgetData.getId(data, node));

                // The markers are centred at the top for special ids; otherwise they sit 30 pixels
                // in from the right edge and 15 down.
                int _mIndicatorX = _mMainScreenSpecial? _mWidth/2 : _mWidth - 30;
                int _mIndicatorY = _mMainScreenSpecial ? 0 : 15;

                graphics.translate(_mIndicatorX, _mIndicatorY);

                int _first = WidgetData.getFirstVisible(data, node);
                int _count = WidgetData.getVisibleCount(data, node);
                int _total = WidgetData.getTotalCount(data, node);

                // Scroll markers: more content before / after the visible range
                boolean moreBefore = _first > 0;

                moreBefore |=e;

                boolean moreAfter = _first+_count < _total;
                moreAfter |=e;

                secondaryScreen.paintScrollMarkers(data, node, graphics, moreBefore, moreAfter);
                graphics.translate(-_mIndicatorX, -_mIndicatorY);

            }

            switch (WidgetData.getType(data, node)) {
                case 2: {
                    ChildIndex.paint(data, node, graphics, _mWidth, _mHeight);
                    break;
                }

                case 3:
                case 25: {
                    ItemPainter.paintText(data, node, graphics, _mWidth, _mHeight);
                    break;
                }

                case 4: {
                    SpriteTiler.paint(data, node, graphics, _mWidth, _mHeight);
                    break;
                }
            }

            graphics.setClip(_clipX, _clipY, _clipWidth, _clipHeight);
            graphics.translate(-_mTranslateX, -_mTranslateY);
        }

    }


    /**
     * Index -1 stands for no object and gives null.
     */
    public static Object getObject(int index) {
        return index == -1 ? null : objectTable.elementAt(index);
    }

    /**
     * Stores object at index and returns the index now in use, or -1 if nothing is held. With
     * index -1, a non-null object goes into the first null slot, or is appended if there is none;
     * for example, with slots [a, null, c] it lands at 1. Storing null frees a slot and returns
     * -1.
     */
    public static short storeObject(Object object, short index) {
        if (index == -1) {
            if (object == null) {
                return -1;
            }

            index = (short) objectTable.indexOf(null);

            // No free slot: append at the end, so the new index equals the old size.
            if (index == -1) {
                index = (short) objectTable.size();
                objectTable.addElement(object);
                return index;
            }
        }

        objectTable.setElementAt(object, index);

        if (object == null) {
            return -1;
        } else {
            return index;
        }
    }


    /**
     * Discards every stored object and recreates both label widgets, then positions them with zero
     * margins.
     */
    static void resetState() {
        objectTable = new Vector();
        topLabel = null;
        bottomLabel = null;
        topLabelBuffer = new short[30];
        ItemPainter.initText(topLabelBuffer, 0, 3, 0, 3);
        ItemPainter.setRenderer(topLabelBuffer, 0, metrics);
        bottomLabelBuffer = new short[30];
        ItemPainter.initText(bottomLabelBuffer, 0, 3, 0, 3);
        ItemPainter.setRenderer(bottomLabelBuffer, 0, metrics);
        reset(0, 0);
    }

    public static void reset(int offsetXi, int offsetYi) {
        offsetX = offsetXi;
        offsetY = offsetYi;
        layoutLabels();
    }

    /**
     * Computes both label rectangles from layoutFlags, the margins and the current label widths.
     * For example, with flags 1, a 240x320 screen, zero margins, 16-pixel lines and a 40-pixel
     * bottom label, the top label goes at (0, 304) and the bottom label at (200, 304).
     */
    private static void layoutLabels() {
        int _mScreenHeight;
        int _topLblX;
        int _topLblY;
        int _mScreenWidth;
        int _bottomLblX;
        int _bottomLblY;

        // Does nothing before initialize has set owner.
        if (owner == null) {
            return;
        }
        _mScreenHeight = owner.height;
        _mScreenWidth = owner.width;
        _topLblX = 0;
        _topLblY = 0;
        _bottomLblX = 0;
        _bottomLblY = 0;

        int _topLblWidth, _bottomLblWidth;
        _topLblWidth = _bottomLblWidth = 0;
        if (topLabel != null) {
            _topLblWidth = (short)metrics.stringWidth(topLabel,0,topLabel.length);
        }
        if (bottomLabel != null) {
            _bottomLblWidth = (short)metrics.stringWidth(bottomLabel,0,bottomLabel.length);
        }

        // Bottom row: with bit 4 only the bottom label is placed (left), with bit 8 only the top
        // label (right), otherwise both labels go at opposite ends.
        if ((layoutFlags & 1) != 0) {
            if ((layoutFlags & 4) != 0) {
                _bottomLblX = offsetX;
                _bottomLblY = _mScreenHeight - offsetY - lineHeight;
            } else if ((layoutFlags & 8) != 0) {
                _topLblX = _mScreenWidth - offsetX - _topLblWidth;
                _topLblY = _mScreenHeight - offsetY - lineHeight;
            } else {
                _topLblX = offsetX;
                _topLblY = _mScreenHeight - offsetY - lineHeight;
                _bottomLblX = _mScreenWidth - offsetX - _bottomLblWidth;
                _bottomLblY = _mScreenHeight - offsetY - lineHeight;
            }
        }

        // Top row, placed after the bottom row, so if bits 1 and 2 are both set, the positions set
        // here win.
        if ((layoutFlags & 2) != 0) {
            if ((layoutFlags & 4) != 0) {
                _topLblX = offsetX;
                _topLblY = offsetY;
            } else if ((layoutFlags & 8) != 0) {
                _bottomLblX = _mScreenWidth - offsetX - _bottomLblWidth;
                _bottomLblY = offsetY;
            } else {
                _topLblX = offsetX;
                _topLblY = offsetY;
                _bottomLblX = _mScreenWidth - offsetX - _bottomLblWidth;
                _bottomLblY = offsetY;
            }
        }

        WidgetData.setBounds(topLabelBuffer, 0, _topLblX, _topLblY, _topLblWidth, lineHeight);
        ItemPainter.setAlign(topLabelBuffer, 0, 36);

        WidgetData.setBounds(bottomLabelBuffer, 0, _bottomLblX, _bottomLblY, _bottomLblWidth, lineHeight);
        ItemPainter.setAlign(bottomLabelBuffer, 0, 36);

    }

    /**
     * Handles key presses in a fixed priority order; the first handler that consumes a key
     * (returns false) stops the rest for this frame. The tree is then ticked and the labels are
     * synced, even when nothing has focus.
     */
    public static void update() {
        if (nodes != null && currentNode != -1) {
            boolean flag1 = true;
            // Keys 0 to 9 are passed on as nav codes 0 to 9.
            for (int key = 0; flag1 && key <= 9; key++) {
                if (owner.wasJustPressed(key)) {
                    flag1 = scrollSelection(key);
                }
            }

            if (flag1 && owner.wasJustPressed(10)) {
                flag1 = scrollSelection(10);
            }

            if (flag1 && owner.wasJustPressed(11)) {
                flag1 = scrollSelection(11);
            }

            // Direction groups map to nav codes: fire 16, left 12, right 14, up 13, down 15.
            if (flag1 && owner.anyJustPressed(ConditionGroups.FIRE_KEYS)) {
                flag1 = scrollSelection(16);
            }

            if (flag1 && owner.anyJustPressed(ConditionGroups.LEFT_KEYS)) {
                flag1 = scrollSelection(12);
            }

            if (flag1 && owner.anyJustPressed(ConditionGroups.RIGHT_KEYS)) {
                flag1 = scrollSelection(14);
            }

            if (flag1 && owner.anyJustPressed(ConditionGroups.UP_KEYS)) {
                flag1 = scrollSelection(13);
            }

            if (flag1 && owner.anyJustPressed(ConditionGroups.DOWN_KEYS)) {
                flag1 = scrollSelection(15);
            }

            // Key 21 runs the left action (slot 21), while keys 20 and 22 both run the right
            // action (slot 23).
            if (flag1 && owner.wasJustPressed(21)) {
                flag1 = navigate(0);
            }

            if (flag1 && owner.wasJustPressed(20)) {
                flag1 = navigate(2);
            }

            if (flag1 && owner.wasJustPressed(22)) {
                navigate(2);
            }
        }

        if (nodes != null) {
            tickNodes(nodes, 0);
        }

        updateLabelText();
    }

    /**
     * Compares by reference, so the text lines are rebuilt only when owner.text or owner.subtitle
     * is set to a different array, not when an array's contents change.
     */
    public static void updateLabelText() {
        char[] text;
        if ((text = owner.text) != topLabel) {
            topLabel = text;

            ItemPainter.setLines(topLabelBuffer, 0, new char[][]{
                        text
                    });
        }

        char[] subtitle;
        if ((subtitle = owner.subtitle) != bottomLabel) {
            bottomLabel = subtitle;

            ItemPainter.setLines(bottomLabelBuffer, 0, new char[][]{
                        subtitle
                    });
        }

        // Positions are recomputed each frame, since right-aligned labels depend on the current
        // text width.
        layoutLabels();
    }

    /**
     * Runs the soft-key action at slot 21 + dir, starting at the focused node and moving up while
     * a node defers. It returns true if no action ran, so update goes on checking other keys.
     */
    private static boolean navigate(int dir) {
        boolean _cancelTraversal = true;
        short[] _mNodes = nodes;

        int node = currentNode;
        do {
            switch (_mNodes[node + 21 + dir]) {
                // Action 0 means no action here, so the parent is asked next.
                case 0: {
                    node = WidgetData.getParent(_mNodes, node);
                    break;
                }

                // Action -5 scrolls the node one step; if it cannot scroll further, the parent is
                // asked instead.
                case -5: {
                    if (stepNode(_mNodes, node, 1)) {
                        updateLabels();
                        _cancelTraversal = false;
                    } else {
                        node = WidgetData.getParent(_mNodes, node);
                    }

                    break;
                }

                case -1: {
                    _cancelTraversal = false;
                    screen.handleMenuCommand(_mNodes, node, dir, dir == 0 ? WidgetData.getLeftLabel(_mNodes, node) : WidgetData.getRightLabel(_mNodes, node));
                    break;
                }

                // Action -3 ends the search with nothing consumed.
                case -3: {
                    node = -1;
                    break;
                }

                // Action -2 acts like the fire key.
                case -2: {
                    _cancelTraversal = false;
                    scrollSelection(16);
                    break;
                }

                // Any other value is treated as a layout index and opened, which replaces nodes
                // while this loop still holds the old array.
                default: {
                    _cancelTraversal = false;
                    loadNodes(_mNodes[node + 21 + dir]);
                    break;
                }
            }
        } while (node != -1 && _cancelTraversal);

        return _cancelTraversal;
    }

    /**
     * Sends nav code selectNode to the focused node, then to each ancestor in turn until one
     * consumes it. Returns true if no node consumed it.
     */
    public static boolean scrollSelection(int selectNode) {
        boolean _cancelTraversal = false;
        short _mNodes[] = nodes;
        int _mcurrentNode = currentNode;
        int _prevNode = -1;
        do {
            int _nodeHead = WidgetData.getType(_mNodes, _mcurrentNode);
            // A node's type value is tried in 3-bit steps: type 25 (binary 11001) is first handled
            // as 25, then as 25 >>> 3 = 3 if still unconsumed, and then stops at 0.
            do {
                switch (_nodeHead) {
                    case 2: {
                        int mPrevNode = _prevNode;
                        int mNavType = selectNode;
                        int mNode = _mcurrentNode;
                        short _mNodes_1[] = _mNodes;
                        _cancelTraversal = WidgetData.handleSoftKey(_mNodes, mNode, mNavType);

                        if (_cancelTraversal && (mNavType == 15 || mNavType == 13)) {

                            // Nav code 15 gives step +1 and nav code 13 gives step -1.
                            int step = mNavType - 14;
                            // A focusable container scrolls its own rows. One that is not
                            // focusable moves focus among its children instead.
                            if (WidgetData.isFocusable(_mNodes_1, mNode)) {

                                if (WidgetData.isScrollable(_mNodes_1, mNode)) {

                                    int _mChildIndex1 = WidgetData.getFirstVisible(_mNodes_1, mNode);
                                    int _mChildCount = WidgetData.getVisibleCount(_mNodes_1, mNode);

                                    short _mParentChildStart = _mNodes_1[mNode + 27];
                                    int bottomBoundary = _mNodes_1[mNode + 28];
                                    int visibleCount = bottomBoundary - _mParentChildStart + 1;

                                    // Scrolls only while the window stays within the shown
                                    // children between slots 27 and 28; at either end the key is
                                    // left for the parent.
                                    if (_mChildIndex1 + step >= 0 && _mChildIndex1 + step + _mChildCount <= visibleCount) {

                                        int _mChildRowTop = _mChildIndex1 + _mParentChildStart;
                                        int _mChildRowSpan = 0;
                                        int _mMaxHeight = WidgetData.getHeight(_mNodes_1, mNode);
                                        int _mRowCount;

                                        if (step == 1) {
                                            // Bring the next shown child into view and drop rows from the top until it fits
                                            int _childIndexScan = _mChildRowTop + _mChildCount - 1;
                                            int _neighbourChildIndex;

                                            do {
                                                _childIndexScan++;
                                            } while (!WidgetData.isShown(_mNodes_1, _neighbourChildIndex = ChildIndex.childAt(_mNodes_1, mNode, _childIndexScan)));

                                            int _neighbourBottom = WidgetData.getY(_mNodes_1, _neighbourChildIndex) + WidgetData.getHeight(_mNodes_1, _neighbourChildIndex);
                                            int _scanIndex = _childIndexScan;

                                            while (true) {
                                                int _scanTop = WidgetData.getY(_mNodes_1, ChildIndex.childAt(_mNodes_1, mNode, _scanIndex));
                                                if (_neighbourBottom - _scanTop > _mMaxHeight) {
                                                    _mChildRowTop = _scanIndex + 1;
                                                    _mRowCount = _childIndexScan - _mChildRowTop + 1;
                                                    break;
                                                }
                                                _mChildRowSpan = _neighbourBottom - _scanTop;
                                                _scanIndex--;
                                            }

                                        } else {
                                            // Bring the previous shown child into view and add rows below it while they fit
                                            int _neighbourChildIndex;

                                            do {
                                                _mChildRowTop--;
                                            } while (!WidgetData.isShown(_mNodes_1, _neighbourChildIndex = ChildIndex.childAt(_mNodes_1, mNode, _mChildRowTop)));

                                            int _neighbourTop = WidgetData.getY(_mNodes_1, _neighbourChildIndex);
                                            int _scanIndex = _mChildRowTop;

                                            while (true) {
                                                int _scanChildIndex = ChildIndex.childAt(_mNodes_1, mNode, _scanIndex);
                                                int _scanBottom = WidgetData.getY(_mNodes_1, _scanChildIndex) + WidgetData.getHeight(_mNodes_1, _scanChildIndex);
                                                if (_scanBottom - _neighbourTop > _mMaxHeight) {
                                                    _mRowCount = _scanIndex - _mChildRowTop;
                                                    break;
                                                }
                                                _mChildRowSpan = _scanBottom - _neighbourTop;
                                                _scanIndex++;
                                            }

                                        }

                                        // Same meaning as in selectNode: slot 29 holds the pixel
                                        // span of the chosen rows, and the first visible row is
                                        // stored relative to the first shown child.
                                        _mNodes_1[mNode + 29] = (short) _mChildRowSpan;
                                        WidgetData.setFirstVisible(_mNodes_1, mNode, _mChildRowTop - _mParentChildStart);
                                        WidgetData.setVisibleCount(_mNodes_1, mNode, _mRowCount);

                                        _cancelTraversal = false;
                                    }

                                }
                            } else {
                                int target;
                                // Searches for the next target from the position of the child the
                                // key came up from, in direction step; if that finds none and the
                                // container wraps, it searches again from -1.
                                if ((target = WidgetData.findTarget(_mNodes_1, mNode, _mNodes_1[mPrevNode + 10], step, 9)) == -1) {
                                    if (WidgetData.isWrapping(_mNodes_1, mNode)) {
                                        target = WidgetData.findTarget(_mNodes_1, mNode, -1, step, 9);
                                    }
                                }

                                if (target != -1) {
                                    selectNode(target);
                                    _cancelTraversal = false;
                                }
                            }
                        }
                        break;
                    }


                    case 3: {
                        _cancelTraversal = ItemPainter.handleKey(_mNodes, _mcurrentNode, selectNode);
                        break;
                    }

                    case 4: {
                        _cancelTraversal = SpriteTiler.handleSoftKey(_mNodes, _mcurrentNode, selectNode);
                        break;
                    }

                    case 25: {
                        _cancelTraversal = CustomItem.handleSoftKey(_mNodes, _mcurrentNode, selectNode);
                        break;
                    }

                    default: {
                        _cancelTraversal = false;
                        break;
                    }

                }

            } while ((_nodeHead >>>= 3) != 0 && _cancelTraversal);

            // Moving up, the current node becomes the child whose position the parent's target
            // search starts from.
            _prevNode = _mcurrentNode;
            _mcurrentNode = WidgetData.getParent(_mNodes, _mcurrentNode);

        } while (_cancelTraversal && _mcurrentNode != -1);
        return _cancelTraversal;
    }

    /**
     * Labels are drawn after the tree so they appear above it.
     */
    public static void paint(Graphics graphics) {
        paintNode(nodes, 0, graphics);
        paintLabels(graphics);
    }

    public static void paintLabels(Graphics graphics) {

        if (topLabel != null) {
            paintLabel(graphics, topLabelBuffer);
        }
        if (bottomLabel != null) {
            paintLabel(graphics, bottomLabelBuffer);
        }

    }

    private static void paintLabel(Graphics graphics, short label[]) {
        // Slots 3 to 6 of the label node are read as x, y, width and height, the values
        // layoutLabels passed to setBounds.
        int _mComponentX = label[3];
        int _mComponentY = label[4];

        graphics.translate(_mComponentX, _mComponentY);
        ItemPainter.paintText(label, 0, graphics, label[5], label[6]);
        graphics.translate(-_mComponentX, -_mComponentY);
    }


    /**
     * Returns the pending action and clears it to -1, so each value is returned at most once.
     */
    public static int takePendingAction() {
        int _tmpAction = pendingAction;
        pendingAction = -1;
        return _tmpAction;
    }

    public static boolean isPendingAction(int action) {
        if (pendingAction == action) {
            return true;
        } else {
            return false;
        }

    }

}
