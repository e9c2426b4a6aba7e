/*
 * Queues up to five title/body/icon messages in a ring buffer and shows them one at a time as a
 * centered dialog drawn with a nine-cell skin. showMessage or showMessageWith enqueue a message,
 * and showNext takes the oldest one and measures its layout. paintContents draws the dialog only
 * while isReady holds, and updateDialog runs each tick to advance the scroll-in and dismiss on
 * input. Dismissal calls showNext again, so queued messages follow one another; frameSkin and the
 * message arrays must be set before use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class DialogMenu extends Sfx {

    /**
     * True from showNext until updateDialog dismisses the dialog; while set, showNext will not
     * replace the current message.
     */
    boolean active;
    private boolean keyHint;
    private boolean shown;
    private boolean needsInit;
    /**
     * Set to 3 by showNext and only cleared to 0 by updateDialog once the scroll passes its limit;
     * isCountdownDone just tests for zero or less.
     */
    private int countdown;
    private int titleHeight;
    private int bodyHeight;
    private int footerHeight;
    public int totalHeight;
    public int frameWidth;
    public int x;
    public int y;
    /**
     * Starts at the dialog's bottom edge and drops by a third of totalHeight per update until it
     * passes the threshold tested in updateDialog.
     */
    private int scrollY;
    private SceneLayer currentIcon;
    private int iconIndex;

    public char[] bodyText;
    private char[] titleText;

    DialogMenu() {
        // Makes the first updateDialog load the prompt texts before it handles input.
        needsInit = true;
    }

    Animation owner;

    public static SceneLayer frameSkin;
    public static SceneLayer defaultSkin;

    public final SceneLayer createPanel() {
        return defaultSkin;
    }

    /**
     * Parallel five-slot ring buffers indexed by queueHead; each array needs at least five entries
     * before showMessage runs, since indexes go from 0 to 4.
     */
    public char[][] messageTexts;
    public char[][] messageTitles;
    public boolean[] messageFlags;
    public SceneLayer[] messageIcons;
    public int[] messageIconIndexes;
    /**
     * Number of queued, not yet shown messages (0 to 5), followed by the slot of the newest one.
     */
    int queueCount;
    int queueHead;

    public final void showMessage(char[] title, char[] text, boolean useGradient) {
        // Advancing before writing makes queueHead the newest slot; with five already queued the
        // count stays at 5 and the oldest message is overwritten.
        queueHead = (queueHead + 1) % 5;
        messageTexts[queueHead] = text;
        messageTitles[queueHead] = title;
        messageFlags[queueHead] = false;
        messageIcons[queueHead] = null;
        messageIconIndexes[queueHead] = -1;
        queueCount = Math.min(queueCount + 1, 5);
    }

    public final void showMessageWith(char[] title, char[] text, boolean useGradient, SceneLayer icon, int frameIndex) {
        queueHead = (queueHead + 1) % 5;
        messageTexts[queueHead] = text;
        messageTitles[queueHead] = title;
        messageFlags[queueHead] = false;
        messageIcons[queueHead] = icon;
        messageIconIndexes[queueHead] = frameIndex;
        queueCount = Math.min(queueCount + 1, 5);
    }

    public final void showNext() {
        if (active || queueCount <= 0) {
            return;
        }
        // Oldest queued slot: queueHead 3 and queueCount 2 give (5 + 3 - 1) % 5 = 2, the message
        // written before the newest.
        int head = (5 + queueHead - (queueCount - 1)) % 5;
        char[] title = messageTitles[head];
        char[] body = messageTexts[head];
        boolean hasHint = messageFlags[head];
        SceneLayer icon = messageIcons[head];
        int iconFrame = messageIconIndexes[head];
        bodyText = body != null ? GameBase.formatText(body, digitChars) : null;
        titleText = title;
        active = true;
        keyHint = hasHint;
        countdown = 3;
        // Five-pixel margins on each side; text wraps 20 pixels narrower than the frame.
        frameWidth = width - 5 - 5;
        int textWidth = frameWidth - 20;
        if (titleText != null) {
            // A null Graphics makes drawText only measure, returning the wrapped height used for
            // layout.
            titleHeight = GameBase.drawText(null, createFont(), titleText, textWidth, 0, 0, -2, 17);
            titleHeight += createFont().getHeight() / 2;
        } else {
            titleHeight = 0;
        }
        if (bodyText != null) {
            bodyHeight = GameBase.drawText(null, createFont(), bodyText, textWidth, 0, 0, -2, 17);
            titleHeight += createFont().getHeight() / 2;
        } else {
            bodyHeight = 0;
        }
        bodyHeight += createFont().getHeight() / 2;
        // The footer is the localized prompt that paintContents blinks, measured here so the frame
        // leaves room for it.
        footerHeight = GameBase.drawText(null, createFont(), GameBase.formatText(LangBundle.getString(1), digitChars), textWidth, 0, 0, -2, 3);
        totalHeight = createFont().getHeight() / 2 + titleHeight + bodyHeight + footerHeight;
        currentIcon = icon;
        iconIndex = iconFrame;
        if (currentIcon != null) {
            totalHeight += currentIcon.getFrameHeight(iconIndex);
            totalHeight += createFont().getHeight() / 2;
        }
        x = 5;
        y = (height - totalHeight) / 2;
        scrollY = y + totalHeight - (currentCellType() == 1 ? 0 : 1);
        // Clearing the icon reference and lowering the count frees this slot, so the next showNext
        // reads the following message.
        messageIcons[head] = null;
        queueCount = Math.max(0, queueCount - 1);
    }

    protected abstract boolean isOverlayOpen();

    public final boolean isReady() {
        // True only when a message is active, nothing is selected, the scene is at rest, and no
        // overlay is open unless the current cell type is 2.
        if (active && !isSelected() && (!isOverlayOpen() || currentCellType() == 2) && isAtRest()) {
            return true;
        }
        return false;
    }

    final boolean isCountdownDone() {
        if (countdown <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Tiles the nine skin cells around the rectangle from (x, y) to (x + frameWidth, y +
     * totalHeight), drawing the bottom row at y + totalHeight itself.
     */
    public final void paintFrame(Graphics graphics) {
        final int cornerTL = 0;
        final int edgeTop = 1;
        final int cornerTR = 2;
        final int edgeLeft = 3;
        final int fill = 4;
        final int edgeRight = 5;
        final int cornerBL = 6;
        final int edgeBottom = 7;
        final int cornerBR = 8;
        frameSkin.drawCell(graphics, cornerTL, x, y, 0);
        for (int px = x + frameSkin.getFrameWidth(cornerTL); px <= x + frameWidth - frameSkin.getFrameWidth(cornerTR); px += frameSkin.getFrameWidth(edgeTop)) {
            frameSkin.drawCell(graphics, edgeTop, px, y, 0);
        }
        frameSkin.drawCell(graphics, cornerTR, x + frameWidth, y, 0);
        int startY = y + frameSkin.getFrameHeight(cornerTL);
        int endY = y + totalHeight - frameSkin.getFrameHeight(cornerBL);
        // The clip keeps the middle rows, stepped by the left edge height, from spilling into the
        // bottom row; it is then reset to the full screen.
        graphics.setClip(x, y, frameWidth, totalHeight - frameSkin.getFrameHeight(cornerBL));
        for (int py = startY; py <= endY; py += frameSkin.getFrameHeight(edgeLeft)) {
            frameSkin.drawCell(graphics, edgeLeft, x, py, 0);
            // Fill tiles step by the top edge width, so the fill cell is expected to be that wide.
            for (int px2 = x + frameSkin.getFrameWidth(edgeLeft); px2 <= x + frameWidth - frameSkin.getFrameWidth(edgeRight); px2 += frameSkin.getFrameWidth(edgeTop)) {
                frameSkin.drawCell(graphics, fill, px2, py, 0);
            }
            frameSkin.drawCell(graphics, edgeRight, x + frameWidth, py, 0);
        }
        graphics.setClip(0, 0, width, height);
        frameSkin.drawCell(graphics, cornerBL, x, y + totalHeight, 0);
        for (int px3 = x + frameSkin.getFrameWidth(cornerBL); px3 <= x + frameWidth - frameSkin.getFrameWidth(cornerBR); px3 += frameSkin.getFrameWidth(edgeBottom)) {
            frameSkin.drawCell(graphics, edgeBottom, px3, y + totalHeight, 0);
        }
        frameSkin.drawCell(graphics, cornerBR, x + frameWidth, y + totalHeight, 0);
    }

    public final void paintContents(Graphics graphics) {
        if (!isReady()) {
            return;
        }
        paintFrame(graphics);
        // Blocks are centered on the frame and laid out top-down, each followed by half a font
        // height, matching the measurement in showNext.
        int textX = x + frameWidth / 2;
        int contentWidth = frameWidth - 20;
        int contentY = y + createFont().getHeight() / 2;
        if (titleText != null) {
            titleHeight = GameBase.drawText(graphics, createFont(), titleText, contentWidth, textX, contentY, -2, 17);
            contentY += titleHeight + createFont().getHeight() / 2;
        }
        if (bodyText != null) {
            bodyHeight = GameBase.drawText(graphics, createFont(), bodyText, contentWidth, textX, contentY, -2, 17);
            contentY += bodyHeight + createFont().getHeight() / 2;
        }
        if (currentIcon != null) {
            currentIcon.drawCell(graphics, iconIndex, x + frameWidth / 2, contentY, 0);
            contentY += currentIcon.getFrameHeight(iconIndex) + createFont().getHeight() / 2;
        }
        // The prompt appears only after the scroll-in finishes, and it blinks by showing during
        // the first 500 ms of each second.
        if (!keyHint && isCountdownDone() && System.currentTimeMillis() % 1000 < 500) {
            GameBase.drawText(graphics, createFont(), GameBase.formatText(LangBundle.getString(1), digitChars), contentWidth, textX, contentY, -2, 17);
        }
    }

    public final void updateDialog(int tick) {
        // Runs on the first tick after construction or a dismissal, so the prompt follows the
        // keyHint of the message being shown.
        if (needsInit) {
            loadPromptText();
            NodeLayout.updateLabelText();
            needsInit = false;
        }
        // Scrolling begins on the second call, because shown is only set after this test; with
        // totalHeight 90 each tick moves scrollY up 30 pixels.
        if (!isCountdownDone() && shown) {
            scrollY -= totalHeight / 3;
            if (scrollY < 0 - bodyHeight - footerHeight - createFont().getHeight()) {
                countdown = 0;
            }
        }
        shown = true;
        boolean dismiss;
        // With a key hint, keys 21 or 22 or pending actions 0 or 2 dismiss; otherwise handleInput
        // may push 6 and any fire key dismisses.
        if (keyHint) {
            dismiss = wasJustPressed(22) || wasJustPressed(21) || NodeLayout.isPendingAction(0) || NodeLayout.isPendingAction(2);
        } else {
            handleInput();
            dismiss = anyJustPressed(FIRE_KEYS);
        }
        // Input is ignored until the countdown is done; dismissal restarts the timer, opens the
        // next queued message and updates the labels.
        if (dismiss && isCountdownDone() && shown) {
            active = false;
            needsInit = true;
            currentIcon = null;
            GameBase.resetTimerTick();
            Timing.startTimer(3);
            showNext();
            refreshPrompt();
            NodeLayout.updateLabelText();
        }
    }

    /**
     * Keys 22 or 20, or pending action 2, push 6 and return true; updateDialog ignores the result.
     */
    public final boolean handleInput() {
        if (wasJustPressed(22) || wasJustPressed(20) || NodeLayout.isPendingAction(2)) {
            push(6);
            return true;
        }
        return false;
    }

    public final void setDefaultPrompt() {
        char[] hintText = null;
        if (getHintCount() > 0) {
            hintText = GameBase.textOf(24);
        }
        text = hintText;
        subtitle = GameBase.textOf(12);
    }

    private void loadPromptText() {
        if (keyHint) {
            text = GameBase.textOf(6);
            subtitle = GameBase.textOf(7);
        } else {
            text = null;
            subtitle = GameBase.textOf(12);
        }
    }

    /**
     * Cell types 0 and 1 both fall back to the default prompt; any other type leaves text and
     * subtitle as they are.
     */
    public final void refreshPrompt() {
        if (isReady()) {
            loadPromptText();
        } else if (currentCellType() == 0) {
            setDefaultPrompt();
        } else if (currentCellType() == 1) {
            setDefaultPrompt();
        }
    }
}
