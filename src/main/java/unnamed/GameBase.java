/*
 * Tracks a player's progress over a grid of levels (rows) and columns whose cell data comes from
 * StateTables.objectData: per-cell states and counters, hints, a countdown timer, points, a
 * streak, and shared per-item and per-tip counters. While the locked flag is set, the level,
 * column, hint-count and selection accessors switch to a separate cursor set (cursorRow,
 * cursorColumn, savedHintCount, mode2) chosen by startStage, and most progress-changing calls
 * return early, so the stored progress is left as it was. Item counts, item levels, shown tips,
 * the visited sets and several mode switches are static, so every instance shares them. save and
 * load write and read the whole state in one fixed order. Subclasses supply the UI side: messages,
 * panels, stage changes, blinking and award notices.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public abstract class GameBase extends PhysicsSprite {
    /**
     * When true, getLevel, getColumn, the hint count and the selection flag use the cursor copies,
     * and item, tip, point and score updates return early.
     */
    private boolean locked;
    /**
     * Stored level row, which getLevel returns while unlocked; nextLevel advances from this value,
     * not from getLevel.
     */
    private int highestLevel;
    private int column;
    private int sectionIndex;
    private int sectionCount;
    /**
     * Highest level reached; setLevel only ever raises it, and collectCandidates scans rows
     * 0..maxLevel. save writes it as one byte and load reads it back as 0..255.
     */
    private int maxLevel;
    /**
     * 0 = not started, 1 = playing (markPlaying), 2 = finished (finishGame); isStarted and
     * isLastStage test it.
     */
    private int phase;
    /**
     * Three saved switches; subtractTime vibrates only when index 2 is set.
     */
    private boolean[] flags;
    /**
     * Twelve one-character strings in the order 1..9, '*', '#', '0'.
     */
    public final char[][] digitChars;
    /**
     * Per level and column counter; currentCellState reads it and isCellFull compares it with the
     * cell length in objectData field 2.
     */
    public byte[][] cellCounts;
    public int timeLeft;
    /**
     * Per level and column state: 1, -1 and 2 count as known, 2 also counts as marked, and 1 is
     * the selected state.
     */
    public int[][] cellStates;
    /**
     * Selection flag used instead of cellStates while locked; 1 means selected.
     */
    private int mode2;
    public static boolean showOutlines;
    public static boolean cellBrowseMode;
    public static boolean timerPaused;
    public static boolean hintAllowed;
    public static boolean tutorialActive;
    public static boolean itemCycleMode;
    public static boolean revealAllLevels;
    /**
     * One row per scene index (ten rows), each created on demand by ensureVisited or load; a null
     * row means no cells are tracked for that scene.
     */
    public static boolean[][] visited = new boolean[10][];
    public static int[] targets;
    public SceneLayer loadingScreen;
    /**
     * Points gathered but not yet added; commitPending moves them into totalPoints and zeroes
     * them.
     */
    private int pendingPoints;
    private int totalPoints;
    private boolean reveal;
    /**
     * Per item: -1 = not held, 0 = granted but not yet unlocked, above 0 = number of times
     * unlocked.
     */
    private static int[] itemCounts;
    public static int[] specialSlots;
    /**
     * Level at which each item was first unlocked, or -1 before that; describeItems groups items
     * by this value.
     */
    private static int[] itemLevels;
    private static boolean tipsOn = true;
    /**
     * Times each of the seven tips has been shown; any value above 0 keeps showTip from showing it
     * again.
     */
    private static int[] shownTips;
    private int hintCount;
    /**
     * Hint count used while locked, so a locked stage never spends the stored hints.
     */
    private int savedHintCount;
    /**
     * Ten candidate entries of four ints each, filled by collectCandidates.
     */
    private int[] candidates;
    private int candidateCount;
    /**
     * Level row picked by startStage; getLevel returns it while locked.
     */
    private int cursorRow;
    private int cursorColumn;
    /**
     * Above 0 counts consecutive increments, below 0 counts consecutive decrements; tickTimer
     * clears a negative value after 10 seconds.
     */
    private int streak;
    /**
     * Milliseconds added up by tickTimer since the last resetElapsed or streak reset.
     */
    private long elapsed;
    public int[][] sections;
    /**
     * -1 makes resolveCell choose a random id for wildcard cells; any other value is returned as
     * is.
     */
    private static int lastItem;
    // the special object of the scene: SceneData.specialObjects's row
    public static int[] pendingReward;

    public GameBase() {
        super();
        this.flags = new boolean[3];
        this.digitChars = new char[][] {"1".toCharArray(), "2".toCharArray(), "3".toCharArray(), "4".toCharArray(), "5".toCharArray(), "6".toCharArray(), "7".toCharArray(), "8".toCharArray(), "9".toCharArray(), "*".toCharArray(), "#".toCharArray(), "0".toCharArray()};
        this.pendingPoints = 0;
        this.totalPoints = 0;
        this.hintCount = 5;
        this.savedHintCount = 5;
        this.candidates = new int[40];
    }
    
    /**
     * While reveal is set, collectCandidates takes every cell in rows 0..maxLevel, not only known
     * ones.
     */
    public final void enableReveal() {
        this.reveal = true;
    }
    
    public final void disableReveal() {
        this.reveal = false;
    }
    
    /**
     * Ignored while locked, so a locked stage never earns points.
     */
    public final void addPending(final int v) {
        if (this.locked) {
            return;
        }
        this.pendingPoints += v;
    }
    
    public final void commitPending() {
        this.totalPoints += this.pendingPoints;
        this.pendingPoints = 0;
    }
    
    public final void setPending(final int v) {
        this.pendingPoints = v;
    }
    
    public final void setTotalPoints(final int v) {
        this.totalPoints = v;
    }
    
    public final void resetMode2() {
        this.mode2 = 0;
    }
    
    /**
     * A held item at 0 shows its title and text, records the current level and goes to 1; a count
     * already above 0 goes up by one. Example: 0 -> 1 with a message, then 1 -> 2 with none. Items
     * at -1 are left alone.
     */
    public final void unlockItem(final int idx) {
        if (this.locked) {
            return;
        }
        if (GameBase.itemCounts[idx] != -1) {
            int delta = 1;
            if (GameBase.itemCounts[idx] == 0) {
                // Title and body ids are offsets from the item index; describeItems uses the same
                // offsets.
                showMessageWith(this.textOf(idx + 48), this.textOf(idx + 67), false, this.createPanel(), 0);
                GameBase.itemLevels[idx] = getLevel();
                ++GameBase.itemCounts[idx];
                delta = 0;
            }
            GameBase.itemCounts[idx] += delta;
        }
    }
    
    /**
     * All 19 counts start at 0, which hasItem already reports as held.
     */
    public final void initItems() {
        GameBase.itemCounts = new int[19];
        initItemLevels();
    }
    
    public static void initItemLevels() {
        GameBase.itemLevels = new int[19];
        for (int i = 0; i < 19; ++i) {
            GameBase.itemLevels[i] = -1;
        }
    }
    
    /**
     * True for granted (0) as well as unlocked items; hasItems needs a count above 0.
     */
    public static boolean hasItem(final int idx) {
        return GameBase.itemCounts[idx] != -1;
    }
    
    /**
     * A fresh array marks every tip as unshown.
     */
    public static void initTips() {
        GameBase.shownTips = new int[7];
    }
    
    public static boolean isTipShown(final int idx) {
        return GameBase.shownTips[idx] > 0;
    }
    
    public static void setTipsOn(final boolean b) {
        GameBase.tipsOn = b;
    }
    
    public static boolean isTipsOn() {
        return GameBase.tipsOn;
    }
    
    public final void showTip(final int idx) {
        if (this.locked) {
            return;
        }
        if (!GameBase.tipsOn) {
            return;
        }
        // Each tip is shown at most once while its counter stays above 0; the counter is saved, so
        // this holds across sessions.
        if (!isTipShown(idx)) {
            showMessage(null, this.textOf(SceneData.tipTextIds[idx]), false);
            ++GameBase.shownTips[idx];
        }
    }
    
    /**
     * Type is field 1 of the object entry; a row or column past the table gives -1, so callers may
     * probe beyond the grid.
     */
    public static int cellTypeAt(final int row, final int col) {
        if (row < StateTables.objectData.length && col < StateTables.objectData[row].length) {
            return StateTables.objectData[row][col][1];
        }
        return -1;
    }
    
    /**
     * Only items that were never unlocked go back to -1; an unlocked count is kept.
     */
    public final void removeItem(final int idx) {
        if (this.locked) {
            return;
        }
        if (!hasItems(idx)) {
            GameBase.itemCounts[idx] = -1;
        }
    }
    
    public final void grantItem(final int idx) {
        if (this.locked) {
            return;
        }
        GameBase.itemCounts[idx] = 0;
    }
    
    /**
     * Returns the first specialObjects row whose column 2 equals this sprite's index, or null if
     * none does.
     */
    public final int[] findSpecialObject() {
        for (int i = 0; i < SceneData.specialObjects.length; ++i) {
            if (SceneData.specialObjects[i][2] == super.index) {
                return SceneData.specialObjects[i];
            }
        }
        return null;
    }
    
    /**
     * For each special object row, the item in column 0 is dropped when it was granted but never
     * unlocked.
     */
    public final void dropUnusableItems() {
        for (int i = 0; i < SceneData.specialObjects.length; ++i) {
            if (!hasItems(SceneData.specialObjects[i][0])) {
                this.removeItem(SceneData.specialObjects[i][0]);
            }
        }
    }
    
    public static final boolean hasItems(final int idx) {
        return GameBase.itemCounts[idx] > 0;
    }
    
    /**
     * Returns savedHintCount while locked, so a locked stage reads and spends its own hints.
     */
    public final int getHintCount() {
        if (this.locked) {
            return this.savedHintCount;
        }
        return this.hintCount;
    }
    
    public final void setHintCount(final int n) {
        if (this.locked) {
            this.savedHintCount = n;
        }
        else {
            this.hintCount = n;
        }
    }
    
    /**
     * Refuses when the current cell is full, or when it sits on its last slot and is selected. It
     * succeeds for free while hintAllowed is set; otherwise it spends one hint, and spending the
     * last one unlocks item 11 if that item is held. Example: count 1 -> 0 unlocks item 11, then
     * the next call returns false.
     */
    public final boolean tryUseHint() {
        if (this.isCellFull() || (this.currentCellState() == this.currentCellLength() - 1 && this.isSelected())) {
            return false;
        }
        if (GameBase.hintAllowed) {
            return true;
        }
        if (this.getHintCount() > 0) {
            this.setHintCount(this.getHintCount() - 1);
            if (this.getHintCount() == 0 && this.hasItem(11)) {
                this.unlockItem(11);
            }
            return true;
        }
        return false;
    }
    
    public final void finishGame() {
        this.phase = 2;
    }

    public final boolean isLastStage() {
        return this.phase == 2;
    }
    
    public final boolean isStarted() {
        return this.phase != 0;
    }
    
    public final void markPlaying(final int n) {
        this.phase = 1;
    }
    
    public final boolean isLocked() {
        return this.locked;
    }
    
    public final void setLocked(final boolean locked) {
        this.locked = locked;
    }
    
    public final int getCandidateCount(final int n) {
        return this.candidates[3];
    }
    
    /**
     * Walks rows 0..limit and keeps one entry for each distinct field-0 type, skipping the value
     * 10 that resolveCell treats as a wildcard. A cell qualifies when all levels are revealed,
     * when it is known, or while reveal is set. The first cell found for each type is kept, so the
     * entries follow row-then-column order.
     */
    public final void collectCandidates(final int target) {
        final int limit = GameBase.revealAllLevels ? (StateTables.objectData.length - 1) : this.maxLevel;
        this.candidateCount = 0;
        for (int level = 0; level <= limit; ++level) {
            for (int c = 0; c < StateTables.objectData[level].length; ++c) {
                if (GameBase.revealAllLevels || this.isCellKnown(level, c) || this.reveal) {
                    final short type = StateTables.objectData[level][c][0];
                    boolean dup = false;
                    // Slot 2 of each entry holds its type, so the duplicate check only scans those
                    // slots.
                    for (int k = 0; k < this.candidateCount; ++k) {
                        if (this.candidates[(k << 2) + 2] == type) {
                            dup = true;
                            break;
                        }
                    }
                    // Each candidate occupies four slots: row, column, type, target
                    if (!dup && StateTables.objectData[level][c][0] != 10) {
                        this.candidates[(this.candidateCount << 2) + 2] = StateTables.objectData[level][c][0];
                        this.candidates[this.candidateCount << 2] = level;
                        this.candidates[(this.candidateCount << 2) + 1] = c;
                        this.candidates[(this.candidateCount << 2) + 3] = target;
                        ++this.candidateCount;
                    }
                }
            }
        }
    }
    
    public final int getLevel() {
        if (this.locked) {
            return this.cursorRow;
        }
        return this.highestLevel;
    }
    
    /**
     * maxLevel never drops; while locked it is compared against the cursor row returned by
     * getLevel.
     */
    public final void setLevel(final int newLevel) {
        this.highestLevel = newLevel;
        this.maxLevel = Math.max(this.maxLevel, this.getLevel());
    }
    
    public final int getColumn() {
        if (this.locked) {
            return this.cursorColumn;
        }
        return this.column;
    }
    
    public final void setColumn(final int v) {
        this.column = v;
    }
    
    /**
     * True when every cell of type 1 in the whole table is known; cells of other types are
     * ignored.
     */
    public final boolean allCellsRevealed() {
        for (int i = 0; i < StateTables.objectData.length; ++i) {
            for (int j = 0; j < StateTables.objectData[i].length; ++j) {
                if (cellTypeAt(i, j) == 1 && !this.isCellKnown(i, j)) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * A row counts as complete only when every column in it is known, whatever its type.
     */
    private boolean allRowCellsKnown(final int row) {
        for (int col = 0; col < StateTables.objectData[row].length; ++col) {
            if (!this.isCellKnown(row, col)) {
                return false;
            }
        }
        return true;
    }
    
    public final boolean isRowComplete() {
        return this.allRowCellsKnown(this.getLevel());
    }
    
    /**
     * Only the last row is checked, and prepareSection treats a complete last row as the end of
     * the game.
     */
    public final boolean isAllComplete() {
        return this.allRowCellsKnown(StateTables.objectData.length - 1);
    }
    
    public final int currentCellType() {
        return cellTypeAt(this.getLevel(), this.getColumn());
    }
    
    public final int currentCellLength() {
        return StateTables.objectData[this.getLevel()][this.getColumn()][2];
    }
    
    public abstract int cellValue(final int p0, final int p1);
    
    public final int currentCellTarget() {
        return StateTables.objectData[this.getLevel()][this.getColumn()][3];
    }
    
    /**
     * Writes the counter in cellCounts that currentCellState reads; cellStates is untouched.
     */
    public final void setCellState(final int n) {
        this.cellCounts[this.getLevel()][this.getColumn()] = (byte)n;
    }
    
    /**
     * Creates the visited table and the row only when missing; an existing row keeps its length
     * even if n2 differs.
     */
    public static void ensureVisited(final int n, final int n2) {
        if (GameBase.visited == null) {
            GameBase.visited = new boolean[10][];
        }
        if (GameBase.visited[n] == null) {
            GameBase.visited[n] = new boolean[n2];
        }
    }
    
    /**
     * Acts only when fewer cells are free than the cell target in field 3. Each free cell then
     * gets state n or n2 in turn, its index is copied into array, and the scene's visited row is
     * replaced by a cleared one. Example: three free cells, target 5 -> states n, n2, n and a
     * return of 3. With enough free cells it returns 0 and changes nothing.
     */
    public final int fillSectionChoices(final int[] array, final int n, final int n2) {
        int count = 0;
        final int countAvailableCells;
        if ((countAvailableCells = this.countAvailableCells(super.index)) < this.currentCellTarget()) {
            if (countAvailableCells > 0) {
                final int[] availableCells = this.getAvailableCells(super.index);
                while (count < countAvailableCells) {
                    this.setState(availableCells[count], (count % 2 == 0) ? n : n2);
                    array[count] = availableCells[count];
                    ++count;
                }
            }
            GameBase.visited[super.index] = new boolean[super.cells.length];
        }
        return count;
    }
    
    protected final boolean isCellFull() {
        return this.currentCellState() >= this.currentCellLength();
    }
    
    /**
     * The counter is raised before the test, so the third call on one cell unlocks item 0.
     */
    public final void onDeselect() {
        ++this.cellCounts[this.getLevel()][this.getColumn()];
        if (this.cellCounts[this.getLevel()][this.getColumn()] >= 3) {
            this.unlockItem(0);
        }
    }
    
    public final void clearCellCount() {
        this.cellCounts[this.getLevel()][this.getColumn()] = 0;
    }
    
    public final byte currentCellState() {
        return this.cellCountAt(this.getLevel(), this.getColumn());
    }
    
    private byte cellCountAt(final int r, final int c) {
        return this.cellCounts[r][c];
    }
    
    /**
     * Field 4 holds seconds; for example, 30 becomes 30000 milliseconds.
     */
    public final int timeLimitAt(final int col) {
        return StateTables.objectData[this.getLevel()][col][4] * 1000;
    }
    
    public final int getChapterHints() {
        return StateTables.chapterHints[this.getLevel()];
    }
    
    public final void resetTimer() {
        this.timeLeft = StateTables.objectData[this.getLevel()][this.getColumn()][4] * 1000;
    }
    
    public final int getTimeLeft() {
        return this.timeLeft;
    }
    
    /**
     * Both the countdown and elapsed read timer channel 0, which is reset at the end of each tick.
     * Blinking starts below a quarter of the limit (a 40-second cell blinks under 10000 ms) and
     * stops only after elapsed reaches 2000 ms. A negative streak is cleared once more than 10
     * seconds have passed.
     */
    public final void tickTimer() {
        if (!GameBase.timerPaused) {
            this.timeLeft -= Timing.getTime(0);
        }
        this.elapsed += Timing.getTime(0);
        if (this.timeLeft < this.timeLimitAt(this.getColumn()) / 4) {
            this.setBlinking(true);
        }
        else if (this.isBlinking() && this.elapsed >= 2000L) {
            this.setBlinking(false);
        }
        if (this.elapsed > 10000L && this.streak < 0) {
            this.elapsed = 0L;
            this.streak = 0;
        }
        Timing.reset(0);
    }
    
    public final void resetElapsed() {
        this.elapsed = 0L;
    }
    
    public static void resetTimerTick() {
        Timing.reset(0);
    }
    
    /**
     * Exceptions from vibrating are swallowed so that the time is still subtracted.
     */
    public final void subtractTime(final long n) {
        this.timeLeft -= n;
        if (this.isFlagSet(2)) {
            try {
                Scene.vibrate(1000);
            }
            catch (Exception ex) {}
        }
    }
    
    public final void resetTimeLimit() {
        this.timeLeft = StateTables.objectData[this.getLevel()][this.getColumn()][4] * 1000;
    }
    
    public final boolean isCellKnown(final int n, final int n2) {
        return this.cellStates[n][n2] == 1 || this.cellStates[n][n2] == -1 || this.cellStates[n][n2] == 2;
    }
    
    public final boolean isCellMarked(final int n, final int n2) {
        return this.cellStates[n][n2] == 2;
    }
    
    /**
     * While locked, selection lives in mode2, not in the grid.
     */
    public final boolean isCurrentCellSelected() {
        if (this.locked) {
            return this.mode2 == 1;
        }
        return this.cellStates[this.getLevel()][this.getColumn()] == 1;
    }
    
    public final void selectCurrentCell(final int n) {
        if (this.locked) {
            this.mode2 = 1;
            return;
        }
        this.cellStates[this.getLevel()][this.getColumn()] = 1;
    }
    
    /**
     * Every index in targets is marked for this sprite's scene; that visited row must already
     * exist.
     */
    public final void markVisitedCells() {
        for (int i = 0; i < GameBase.targets.length; ++i) {
            GameBase.visited[super.index][GameBase.targets[i]] = true;
        }
    }
    
    /**
     * Keeps the indices that are not visited and whose resolved cell differs from
     * pendingReward[1], and returns them in a trimmed array. It returns null when the scene row is
     * missing or no index is left, and countAvailableCells turns that null into 0.
     */
    public final int[] getAvailableCells(final int n) {
        if (GameBase.visited[n] == null) {
            return null;
        }
        final int[] array = new int[GameBase.visited[n].length];
        int n2 = 0;
        for (int i = 0; i < array.length; ++i) {
            final boolean b = GameBase.pendingReward != null && this.resolve(this.getCell(i)) == GameBase.pendingReward[1];
            if (!GameBase.visited[n][i] && !b) {
                array[n2++] = i;
            }
        }
        if (n2 > 0) {
            final int[] array2 = new int[n2];
            for (int j = 0; j < n2; ++j) {
                array2[j] = array[j];
            }
            return array2;
        }
        return null;
    }
    
    public final int countAvailableCells(final int n) {
        final int[] availableCells;
        if ((availableCells = this.getAvailableCells(n)) != null) {
            return availableCells.length;
        }
        return 0;
    }
    
    /**
     * Restores five hints and zeroes every counter; cellStates and items are kept.
     */
    public final void resetBoard() {
        this.setHintCount(5);
        for (int i = 0; i < StateTables.objectData.length; ++i) {
            this.cellCounts[i] = new byte[StateTables.objectData[i].length];
        }
    }
    
    /**
     * A negative id yields an empty array and is never passed to LangBundle.
     */
    public static char[] textOf(final int index) {
        return (index >= 0) ? LangBundle.getString(index) : new char[0];
    }
    
    public static char[] formatText(final char[] array, final char[][] array2) {
        return LangBundle.substituteArgs(array, array2);
    }
    
    // Replaces "$n", '*' and '#' markers with the matching argument
    public static char[] substitutePlaceholders(char[] array, final char[][] array2) {
        // With no arguments the text is returned unchanged. A '$' followed by a digit d is
        // replaced by array2[d], '*' by array2[10] and '#' by array2[11], so array2 needs twelve
        // entries when those markers occur. A doubled '$' leaves one literal '$'. Example: "x$1y"
        // with array2[1] = "Q" gives "xQy".
        if (array2 != null && array2.length > 0) {
            final int length = array.length;
            boolean b = false;
            int n = 0;
            final StringBuffer sb = new StringBuffer();
            // n marks where the next uncopied run starts, and b records that the previous
            // character was an unpaired '$'.
            for (int i = 0; i < length; ++i) {
                final char c = array[i];
                if (c == '$') {
                    if (b) {
                        final int n2;
                        if ((n2 = i - n) != 0) {
                            sb.append(array, n, n2);
                        }
                        n = i + 1;
                    }
                    b = !b;
                }
                else {
                    if ((b && c >= '0' && c <= '9') || c == '*' || c == '#') {
                        final int n3;
                        // When b is set, the '$' before the digit is left out of the copied run.
                        if ((n3 = i - (b ? 1 : 0) - n) != 0) {
                            sb.append(array, n, n3);
                        }
                        if (c == '*') {
                            sb.append(array2[10]);
                        }
                        else if (c == '#') {
                            sb.append(array2[11]);
                        }
                        else {
                            sb.append(array2[c - '0']);
                        }
                        n = i + 1;
                    }
                    b = false;
                }
            }
            // n stays 0 when no marker was replaced, and the original array is then returned.
            if (n != 0) {
                final int n4;
                if ((n4 = length - n) != 0) {
                    sb.append(array, n, n4);
                }
                array = new char[sb.length()];
                sb.getChars(0, sb.length(), array, 0);
            }
        }
        return array;
    }
    
    public static char[][] wrapText(final OverloadedFont font, final char[] array, final int n) {
        return LangBundle.wrapText(font, array, n);
    }
    
    public static final int drawLines(final Graphics graphics, final char[][] array, final int n, final int n2, final OverloadedFont font, final int n3, final int n4, final int n5, final int n6) {
        return TextDrawer.drawLines(graphics, array, 0, n2, font, n3, n4, n5, n6);
    }
    
    public static final int drawTextBlock(final Graphics graphics, final char[][] array, final OverloadedFont font, final int n, final int n2, final int n3, final int n4) {
        return drawLines(graphics, array, 0, array.length, font, n, n2, n3, n4);
    }
    
    /**
     * Wraps the text to width n and draws every resulting line.
     */
    public static final int drawText(final Graphics graphics, final OverloadedFont font, final char[] array, final int n, final int n2, final int n3, final int n4, final int n5) {
        final char[][] wrapText = LangBundle.wrapText(font, array, n);
        return drawLines(graphics, wrapText, 0, wrapText.length, font, n2, n3, n4, n5);
    }
    
    public final void resetStreak() {
        this.streak = 0;
    }
    
    public final int getStreak() {
        return this.streak;
    }
    
    public final void clearStreak() {
        this.streak = 0;
    }
    
    /**
     * A positive streak only drops to 0; the next calls count down. Example: 3 -> 0 -> -1 -> -2.
     */
    public final void decrementStreak() {
        if (this.streak > 0) {
            this.streak = 0;
            return;
        }
        --this.streak;
    }
    
    /**
     * A zero or negative streak jumps straight to 1, then counts up: -2 -> 1 -> 2.
     */
    public final void incrementStreak() {
        if (this.streak > 0) {
            ++this.streak;
            return;
        }
        this.streak = 1;
    }
    
    /**
     * Adds up type-1 cells in rows 0..level: the current cell counts its live counter, and other
     * cells count their full length from field 2. Reaching 9 unlocks item 4 and reaching 19
     * unlocks item 5, each only while that item has not yet been unlocked.
     */
    protected final void recalcScore() {
        if (this.locked) {
            return;
        }
        int n = 0;
        for (int i = 0; i <= this.getLevel(); ++i) {
            for (int j = 0; j <= StateTables.objectData[i].length - 1; ++j) {
                if (cellTypeAt(i, j) == 1) {
                    n += ((i == this.getLevel() && j == this.getColumn()) ? this.cellCountAt(i, j) : ((StateTables.objectData[i][j][1] == 2) ? ((byte)this.cellValue(i, j)) : StateTables.objectData[i][j][2]));
                }
            }
        }
        if (!hasItems(4) && n >= 9) {
            this.unlockItem(4);
        }
        if (!hasItems(5) && n >= 19) {
            this.unlockItem(5);
        }
    }
    
    /**
     * Reads fields in exactly the order save writes them, so any change to one must be made to the
     * other. cellCounts rows must already be sized, because their bytes are read into the existing
     * arrays.
     */
    public final void load(final DataInputStream dataInputStream) {
        try {
            this.setLevel(dataInputStream.readInt());
            this.column = dataInputStream.readInt();
            this.setHintCount(dataInputStream.readInt());
            this.pendingPoints = dataInputStream.readInt();
            this.totalPoints = dataInputStream.readInt();
            for (int i = 0; i < 19; ++i) {
                GameBase.itemCounts[i] = dataInputStream.readInt();
            }
            for (int j = 0; j < 19; ++j) {
                GameBase.itemLevels[j] = dataInputStream.readInt();
            }
            for (int k = 0; k < 7; ++k) {
                GameBase.shownTips[k] = dataInputStream.readInt();
            }
            for (int l = 0; l < this.cellCounts.length; ++l) {
                dataInputStream.read(this.cellCounts[l]);
            }
            for (int n = 0; n < this.cellStates.length; ++n) {
                for (int n2 = 0; n2 < this.cellStates[n].length; ++n2) {
                    this.cellStates[n][n2] = dataInputStream.readInt();
                }
            }
            for (int n3 = 0; n3 < GameBase.visited.length; ++n3) {
                final int int1;
                // save writes 0 for a missing row, so any length of 0 or less restores a null row.
                if ((int1 = dataInputStream.readInt()) <= 0) {
                    GameBase.visited[n3] = null;
                }
                else {
                    GameBase.visited[n3] = new boolean[int1];
                    for (int n4 = 0; n4 < int1; ++n4) {
                        GameBase.visited[n3][n4] = dataInputStream.readBoolean();
                    }
                }
            }
            this.maxLevel = (dataInputStream.readByte() & 0xFF);
            this.reveal = dataInputStream.readBoolean();
            for (int n5 = 0; n5 < this.flags.length; ++n5) {
                this.flags[n5] = dataInputStream.readBoolean();
            }
            GameBase.revealAllLevels = dataInputStream.readBoolean();
        } catch (Throwable thrown) {
            // Stream exceptions leave unchecked, so callers get the original IOException without a
            // throws clause.
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Writes the values the getters return, then the shared static tables, in the order load reads
     * them.
     */
    public final void save(final DataOutputStream dataOutputStream) {
        try {
            dataOutputStream.writeInt(this.getLevel());
            dataOutputStream.writeInt(this.getColumn());
            dataOutputStream.writeInt(this.getHintCount());
            dataOutputStream.writeInt(this.pendingPoints);
            dataOutputStream.writeInt(this.totalPoints);
            for (int i = 0; i < 19; ++i) {
                dataOutputStream.writeInt(GameBase.itemCounts[i]);
            }
            for (int j = 0; j < 19; ++j) {
                dataOutputStream.writeInt(GameBase.itemLevels[j]);
            }
            for (int k = 0; k < 7; ++k) {
                dataOutputStream.writeInt(GameBase.shownTips[k]);
            }
            for (int l = 0; l < this.cellCounts.length; ++l) {
                dataOutputStream.write(this.cellCounts[l]);
            }
            for (int n = 0; n < this.cellStates.length; ++n) {
                for (int n2 = 0; n2 < this.cellStates[n].length; ++n2) {
                    dataOutputStream.writeInt(this.cellStates[n][n2]);
                }
            }
            for (int n3 = 0; n3 < GameBase.visited.length; ++n3) {
                if (GameBase.visited[n3] == null) {
                    dataOutputStream.writeInt(0);
                }
                else {
                    dataOutputStream.writeInt(GameBase.visited[n3].length);
                    for (int n4 = 0; n4 < GameBase.visited[n3].length; ++n4) {
                        dataOutputStream.writeBoolean(GameBase.visited[n3][n4]);
                    }
                }
            }
            dataOutputStream.writeByte(this.maxLevel);
            dataOutputStream.writeBoolean(this.reveal);
            for (int n5 = 0; n5 < this.flags.length; ++n5) {
                dataOutputStream.writeBoolean(this.flags[n5]);
            }
            dataOutputStream.writeBoolean(GameBase.revealAllLevels);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Loads the chapter's hint count and grants item 14 unless it is already unlocked; the check
     * keeps grantItem from resetting an unlocked count to 0.
     */
    private final void resetAfterLoad() {
        this.setHintCount(this.getChapterHints());
        if (!this.hasItems(14)) {
            this.grantItem(14);
        }
        this.replaceTop(12);
    }
    
    public final void advanceOrEnd() {
        if (this.isRowComplete()) {
            this.nextLevel();
        }
        else {
            this.replaceTop(11);
        }
    }
    
    /**
     * The lock is cleared first so that getLevel and getColumn report the stored position while
     * reached cells are scanned. Cells of type value in earlier rows, or in the current row up to
     * the current column, are collected, and one is picked at random as the cursor. With no match,
     * the cursor falls back to the last matching column of row 0.
     */
    public final void startStage(final int value) {
        this.locked = false;
        this.cursorRow = 0;
        this.cursorColumn = 0;
        final int[] array = new int[StateTables.objectData.length << 2];
        final int[] array2 = new int[StateTables.objectData.length << 2];
        int n = 0;
        final int column = this.getColumn();
        final int level = this.getLevel();
        for (int i = 0; i < array.length; ++i) {
            // Only the first four columns of each row are considered; cellTypeAt returns -1 for
            // rows and columns past the table.
            for (int j = 0; j < 4; ++j) {
                if ((GameBase.revealAllLevels || i < level || (i == level && j <= column)) && cellTypeAt(i, j) == value) {
                    array[n] = i;
                    array2[n] = j;
                    ++n;
                }
            }
        }
        if (n > 0) {
            final int pick = Math.abs(new Random().nextInt()) % n;
            this.cursorRow = array[pick];
            this.cursorColumn = array2[pick];
        }
        else {
            this.cursorRow = 0;
            for (int k = 0; k < 4; ++k) {
                if (cellTypeAt(this.cursorRow, k) == value) {
                    this.cursorColumn = k;
                }
            }
        }
        // From here on the level, column and hints come from the cursor set, so the chapter hints
        // go into savedHintCount.
        this.locked = true;
        this.setHintCount(this.getChapterHints());
        this.replaceTop(8);
    }
    
    public final void restartGame() {
        this.setLevel(0);
        this.prepareSection();
        this.resetAfterLoad();
    }
    
    /**
     * Advances from highestLevel rather than getLevel, so a locked cursor never moves the stored
     * level.
     */
    public final void nextLevel() {
        this.setLevel(this.highestLevel + 1);
        this.column = 0;
        this.sectionIndex = 0;
        if (!this.locked && this.currentCellType() == 0) {
            this.text = this.textOf('k');
            NodeLayout.updateLabels();
        }
        this.resetAfterLoad();
    }
    
    /**
     * Finds the first section that still has an unknown cell: sectionIndex is that section and
     * sectionCount is its number of unknown cells. sectionIndex stays -1 when every section is
     * known. A complete last row ends the stage, turns on revealAllLevels and saves.
     */
    public final void prepareSection() {
        this.sections = StateTables.chapterSections[this.getLevel()];
        this.sectionIndex = -1;
        this.sectionCount = 0;
        for (int i = 0; i < this.sections.length; ++i) {
            for (int j = 0; j < this.sections[i].length; ++j) {
                final int n = this.sections[i][j];
                if (!this.isCellKnown(this.getLevel(), n)) {
                    this.sectionIndex = i;
                    ++this.sectionCount;
                }
            }
            if (this.sectionIndex != -1) {
                break;
            }
        }
        if (this.isAllComplete()) {
            this.onStageEnd();
            GameBase.revealAllLevels = true;
            this.save(-1);
        }
    }
    
    public final int getSectionIndex() {
        return this.sectionIndex;
    }
    
    /**
     * While locked, a selected cell leads to screen 2 and an unselected one to screen 8. Unlocked,
     * a selected cell on a complete row moves to stage 7, or on the last row to stage 10 with the
     * game finished and award 4 given. Every other case goes to screen 11.
     */
    public final void handleSelect() {
        if (this.isCurrentCellSelected()) {
            if (this.locked) {
                this.replaceTop(2);
                return;
            }
            if (this.isRowComplete()) {
                if (this.getLevel() == StateTables.objectData.length - 1) {
                    this.setStage(10);
                    this.finishGame();
                    this.onItemAwarded(4);
                }
                else {
                    this.setStage(7);
                }
            }
            else {
                this.replaceTop(11);
            }
        }
        else {
            if (this.locked) {
                this.replaceTop(8);
                return;
            }
            this.replaceTop(11);
        }
    }
    
    /**
     * Returns the position within the current section of the first cell that is neither marked nor
     * known, or 0 when locked or when none is left. sectionIndex must not be -1.
     */
    public final int findFreeSlot() {
        if (this.locked) {
            return 0;
        }
        for (int i = 0; i < this.sections[this.sectionIndex].length; ++i) {
            final int n = this.sections[this.sectionIndex][i];
            if (!this.isCellMarked(this.getLevel(), n) && !this.isCellKnown(this.getLevel(), n)) {
                return i;
            }
        }
        return 0;
    }
    
    public abstract SceneLayer createHud();
    
    public abstract void setStage(final int p0);
    
    protected abstract void onStageStart();
    
    protected abstract void onStageEnd();
    
    protected abstract OverloadedFont createFont();
    
    protected abstract OverloadedFont createSmallFont();
    
    public abstract void showMessage(final char[] p0, final char[] p1, final boolean p2);
    
    public abstract void showMessageWith(final char[] p0, final char[] p1, final boolean p2, final SceneLayer p3, final int p4);
    
    public abstract boolean isTimed();
    
    public static final void clearLastItem() {
        GameBase.lastItem = -1;
    }
    
    /**
     * Field-0 value 10 marks a wildcard cell: it resolves to lastItem when set, or to a random id
     * otherwise. Any other cell returns its own field-0 value.
     */
    public final int resolveCell(final int n, final int n2) {
        if (StateTables.objectData[n][n2][0] == 10) {
            if (GameBase.lastItem == -1) {
                // Pick random ids until one matches an already touched cell up to this row
                int id;
                boolean b;
                do {
                    id = RandomUtil.randomUpTo(10);
                    b = false;
                    for (int i = 0; i <= n; ++i) {
                        for (int j = 0; j < StateTables.objectData[i].length; ++j) {
                            // Only cells of type 0 in rows 0..n whose state is not 0 qualify; the
                            // break leaves only the column loop.
                            if (StateTables.objectData[i][j][0] == id && cellTypeAt(i, j) == 0 && this.cellStates[i][j] != 0) {
                                b = true;
                                break;
                            }
                        }
                    }
                } while (!b);
                return id;
            }
            return GameBase.lastItem;
        }
        return StateTables.objectData[n][n2][0];
    }
    
    final int getCellExtra() {
        return StateTables.objectData[this.getLevel()][this.getColumn()][5];
    }
    
    public final void markFlag(final int n) {
        this.flags[n] = true;
    }
    
    public final void clearFlags() {
        for (int i = 0; i < this.flags.length; ++i) {
            this.flags[i] = false;
        }
    }
    
    /**
     * For each unlocked item first unlocked at level n, adds its title line and body, with a blank
     * line after each item.
     */
    public static String describeItems(final int n) {
        String s = "";
        for (int i = 0; i < 19; ++i) {
            if (GameBase.itemCounts[i] > 0 && GameBase.itemLevels[i] == n) {
                s = s + new String(LangBundle.getString(i + 48)) + "\n";
                s = s + new String(LangBundle.getString(i + 67)) + "\n\n";
            }
        }
        return s;
    }
    
    public abstract SceneLayer createPanel();
    
    public abstract void setBlinking(final boolean p0);
    
    public abstract boolean isBlinking();
    
    public abstract void onItemAwarded(final int p0);

    // Rethrows checked stream exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is rethrown unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
