/*
 * Runs a find-the-objects scene as a small state machine: updateListScene advances it each tick,
 * and renderScreen draws it by the same state value. State 0 sets up the round and moves to state
 * 1. State 1 handles hints, fire-key selection, scoring and the end-of-round checks. State 3 waits
 * for a key to continue or leave, and state 6 steps through text boxes through showNextText.
 * pickTargets chooses random cells and stores them in both candidates and GameBase.targets, which
 * loadPromptText later reads to build the prompt. cheatIndex and cheatStage are static, so their
 * progress is shared by every instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays the first kind of scene, in which the player finds the listed
 * objects; it also shows every text one box after another (code #6679).
 */
public abstract class MenuCanvas extends ItemList
{

    /**
     * Static cursor reused by three paths: cell browsing, item cycling and the text sequence in
     * showNextText, where -1 marks the closing boxes as already shown.
     */
    public static int cheatIndex = 0;
    /**
     * Static index of the StateTables.stages table that showNextText is reading.
     */
    public static int cheatStage = 0;
    /**
     * Set whenever a selection message replaces the prompt, so the prompt is shown again once
     * nothing is selected.
     */
    private boolean messagePending = true;

    abstract void setHoverIndex(int paramInt);

    public int getCheatIndex()
    {
        return cheatIndex;
    }

    public final void updateListScene(int dt)
    {
        switch (super.state)
        {
            // Runs once per round; pickTargets(2, 2) gives every chosen cell state 2 whether its
            // pick is even or odd.
            case 0:
                resetLevel();
                pickTargets(2, 2);
                // bounds are given in 20.12 fixed point
                setBounds(0, 0, getWidth() << 12, (this.height - this.sprites.getFrameHeight(1) -
                        this.sprites.getFrameHeight(0)) << 12);
                setPosition(getViewWidth() >> 1, getViewHeight() >> 1);
                setViewEnabled(false);
                setDefaultPrompt();
                NodeLayout.updateLabelText();
                setState(1);
                reset();
                this.messagePending = true;
                clearStreak();
                super.idleCount = 0;
                resetPending(-1);
                setHoverIndex(-1);
                break;
            case 1:
                // The tutorial takes over until showNextText returns the scene to state 1.
                if (GameBase.tutorialActive)
                {
                    setState(6);
                    return;
                }
                showNext();
                // While a dialog box is open it receives the tick, and the rest of the scene logic
                // waits.
                if (isReady())
                {
                    updateDialog(dt);
                    return;
                }
                updatePath(dt);
                update(dt, 0, 0);
                showTip(1);

                // The timer only runs outside the last stage and while not locked.
                if ((!isLastStage()) && (!isLocked()))
                {
                    tickTimer();
                }

                if (wasJustPressed(21) || NodeLayout.isPendingAction(0) || wasJustPressed(0))
                {
                    // Hint path speed is 1 when locked or in the last stage, otherwise 2.
                    int pathSpeed = (isLocked()) || (isLastStage()) ? 1 : 2;

                    // With no target, a hint is spent to pick one automatically; with a target and
                    // hints left, the path is aimed again at the current index.
                    if ((!hasTarget()) && (tryUseHint())) {
                        setTarget(pickAutoTarget(), pathSpeed);
                        playSound(8);
                        this.text = getHintCount() > 0 ? GameBase.textOf(24) : null;
                        NodeLayout.updateLabelText(); }
                    else if ((hasTarget()) && (getHintCount() > 0))
                    {
                        setTarget(super.currentIndex, pathSpeed);
                    }
                }

                updatePanel(dt);

                if (GameBase.cellBrowseMode)
                {
                    // Left keys step forward and right keys step back through the cells, wrapping
                    // at both ends; with 10 cells, index 9 goes to 0 and 0 goes back to 9.
                    if (anyJustPressed(LEFT_KEYS))
                    {
                        cheatIndex += 1;
                        if (cheatIndex >= this.cells.length) {
                            cheatIndex = 0;
                        }
                        setTarget(cheatIndex, 1);

                        applyText(GameBase.textOf(getCellTextId(getCell(cheatIndex))), 3, false, true, false, 1);

                        moveCursorToTarget();
                    }
                    if (anyJustPressed(RIGHT_KEYS))
                    {
                        cheatIndex -= 1;
                        if (cheatIndex < 0) {
                            cheatIndex = this.cells.length - 1;
                        }
                        setTarget(cheatIndex, 1);

                        applyText(GameBase.textOf(getCellTextId(getCell(cheatIndex))), 3, false, true, false, 1);

                        moveCursorToTarget();
                    }
                }

                // Item-cycle mode wraps cheatIndex over 0 to 18 and unlocks that item on each fire
                // press.
                if ((GameBase.itemCycleMode) && (anyJustPressed(FIRE_KEYS)))
                {
                    cheatIndex += 1;
                    if (cheatIndex >= 19) {
                        cheatIndex = 0;
                    }
                    unlockItem(cheatIndex);
                }
                // Fire selects the cell under the cursor unless it is already the selected one; a
                // miss gives a tip, a tick and a different sound.
                if (anyJustPressed(FIRE_KEYS)) {
                    clearTarget();
                    int idx = findCellAt(getScreenPosition());

                    if ((idx >= 0) && (idx != this.selectedCell))
                    {
                        select(idx);
                        setText(new StringBuffer().append(new String(GameBase.textOf(110))).append(" ").append(describe(getCell(idx))).toString(), 3, true, false, false, 0);
                        this.messagePending = true;
                        setTarget(idx, 1);
                        // Selecting the cell whose resolved value equals the pending reward's
                        // second entry unlocks the item in its first entry, unless it is already
                        // held.
                        if ((GameBase.pendingReward != null) && (resolve(getCell(idx)) == GameBase.pendingReward[1]) &&
                                (!hasItems(GameBase.pendingReward[0]))) {
                            unlockItem(GameBase.pendingReward[0]);
                        }

                        incrementStreak();

                        if ((getStreak() >= 5) && (!hasItems(1))) {
                            unlockItem(1);
                        }
                        // Adds 5 plus 5 per streak step up to 5: streak 3 adds 20, streak 5 adds
                        // 30, and streak 6 or more falls back to 5.
                        addPending(5 + 5 * ((getStreak() <= 0) || (getStreak() > 5) ? 0 : getStreak()));
                        playSound(9);
                    } else { showTip(0);
                        onTick();
                        playSound(10);
                    }
                }

                update(dt);

                // Shows the prompt again once the selection is gone, and only once per selection.
                if ((!isSelected()) && (this.messagePending))
                {
                    this.messagePending = false;
                    setText(loadPromptText(), 20, false, false, true, 0);
                }

                // The end of the round is only checked while nothing is active: a full cell count
                // takes priority over the time running out.
                if (!super.active) {
                    if ((isCellFull()) || (isTimeUp())) {
                        clearTarget();

                        if (isCellFull())
                        {
                            selectCurrentCell(1);

                            // Bonus of 100 for each unit returned by getCellExtra.
                            addPending(100 * getCellExtra());
                            // A timed round stays in state 1 after filling; an untimed one moves
                            // to state 3.
                            if (!isTimed()) {
                                setState(3);
                            }
                        }
                        else
                        {
                            if ((!isLocked()) && (!hasItems(14))) {
                                removeItem(14);
                            }

                            clearCellCount();

                            showNext();

                            // Moves to state 3 only when no text box is waiting; otherwise the
                            // next tick shows the box first.
                            if (!isReady()) {
                                setState(3);
                            }
                        }
                    }
                }

                handleInput();
                break;

            case 3:
                // Confirm keys clear the last item and continue through handleSelect; key 22 or
                // pending action 2 calls replaceTop(2) unless locked.
                if ((wasJustPressed(21)) || (wasJustPressed(14)) || (NodeLayout.isPendingAction(0)) || (anyJustPressed(FIRE_KEYS)))
                {
                    GameBase.clearLastItem();
                    handleSelect();
                }
                else if (((wasJustPressed(22)) || (NodeLayout.isPendingAction(2))) && (!isLocked()))
                {
                    replaceTop(2);
                }
                break;

            case 6:
                showNextText(dt);
        }
    }

    public final void renderScreen(Graphics g)
    {
        switch (super.state)
        {

            // Nothing is drawn while the round is being set up.
            case 0:
                return;

            case 1:
            case 6:
                drawHud(g);
                break;

            case 3:
                // The HUD is drawn first so that the menu paints over it.
                drawHud(g);
                paintMenu(g);
        }
    }

    private void drawHud(Graphics g)
    {
        // Offset down by frame height 1, matching the bounds set up in state 0.
        drawScene(g, 0, this.sprites.getFrameHeight(1));

        drawBackground(g, true);

        drawPanel(g);

        paintContents(g);

        flushLayers();
    }

    /**
     * Resets every cell to state 1, then fills candidates with section choices and random type-1
     * cells until currentCellTarget are chosen. Even picks get stateA and odd picks get stateB.
     */
    protected final void pickTargets(int stateA, int stateB)
    {
        if ((this.cells != null) && (this.cells.length > 0)) {
            for (int i = 0; i < this.cells.length; i++) {
                setState(i, 1);
            }
        }

        // fillSectionChoices may fill the first entries itself and returns how many it filled,
        // which is where random picking starts.
        super.candidates = new int[currentCellTarget()];

        clearCellCount();

        int pick = fillSectionChoices(super.candidates, stateA, stateB);
        int total = countAvailableCells(this.index);
        int[] choice = getAvailableCells(this.index);

        // With fewer available cells than the target, returns here; GameBase.targets and
        // pendingReward are left unchanged.
        if (currentCellTarget() > total) return;
        GameBase.targets = new int[currentCellTarget()];

        // Loops until enough drawn cells are of type 1 and do not resolve to the pending reward's
        // value.
        while (pick < currentCellTarget())
        {
            int id = RandomUtil.randomUpTo(total - 1);

            // the top byte of a cell holds its type
            int r = getCell(choice[id]) >> 24;
            describe(getCell(choice[id]));

            boolean skip = (GameBase.pendingReward != null) && (resolve(getCell(choice[id])) == GameBase.pendingReward[1]);

            if (r == 1 && !skip) {
                setState(choice[id], pick % 2 == 0 ? stateA : stateB);
                super.candidates[pick] = choice[id];
                GameBase.targets[pick] = choice[id];
                pick++;
            } }
        boolean created = false;
        // The first cell matching the pending reward gets state 12 when its item can still be
        // gained and the scene is unlocked, otherwise state 0; if no cell gets 12, the reward is
        // dropped.
        if (GameBase.pendingReward != null)
        {
            for (int cell = 0; cell < this.cells.length; cell++) {
                if (resolve(this.cells[cell]) == GameBase.pendingReward[1])
                {
                    if ((!hasItems(GameBase.pendingReward[0])) && (hasItem(GameBase.pendingReward[0])) && (!isLocked()))
                    {
                        setState(cell, 12);
                        created = true;
                        break;
                    }

                    setState(cell, 0);
                    break;
                }
            }
        }
        if (!created)
        {
            GameBase.pendingReward = null;
        }
    }

    /**
     * Makes every available cell a target in state 2 and clears this index's visit flags. It
     * stores currentCellTarget minus the number of targets as a byte in cellCounts.
     */
    public final void update()
    {
        clearCellCount();

        GameBase.visited[this.index] = new boolean[this.cells.length];

        GameBase.targets = getAvailableCells(this.index);
        super.candidates = GameBase.targets;

        for (int i = 0; i < super.candidates.length; i++) {
            setState(super.candidates[i], 2);
        }

        cellCounts[getLevel()][getColumn()] = ((byte)(currentCellTarget() - super.candidates.length));

        setText(loadPromptText(), 20, false, false, true, 0);
    }

    /**
     * Joins the descriptions of type-2 candidates with ", " and trims the last separator; cells A
     * and B give "A, B", and no match gives an empty string.
     */
    public String loadPromptText() {
        String msg = "";

        for (int i = 0; i < super.candidates.length; i++) {
            if (getCell(super.candidates[i]) >> 24 == 2)
            {
                msg = new StringBuffer().append(msg).append(describe(getCell(super.candidates[i]))).append(", ").toString();
            }
        }

        return msg.length() < ", ".length() ? "" : msg.substring(0, msg.length() - ", ".length());
    }

    public final void markAllFound() {
        setCellState(currentCellLength());
    }

    protected final boolean isTimeUp()
    {
        boolean r = getTimeLeft() <= 0;

        // Vibrates only when time is up and flag 2 is set; any exception is ignored so the result
        // is still returned.
        if ((r) && (isFlagSet(2))) {
            try {
                Scene.vibrate(1000);
            }
            catch (Exception ex) {}
        }

        return r;
    }

    /**
     * Each call shows at most one group of boxes and advances cheatIndex. Indexes 0 to 18 show
     * pairs from texts 48 and 67 onward, and 19 to 25 show texts 86 to 92. From 26 on it shows the
     * rows of each stages table, then two closing boxes, and then ends the tutorial.
     */
    public final void showNextText(int dt)
    {
        showNext();

        if (isReady())
        {
            updateDialog(dt);
            return;
        }

        if (!GameBase.tutorialActive)
        {
            setState(1);
            return;
        }

        if ((cheatStage == 0) && (cheatIndex < 19))
        {
            char[] key1 = GameBase.textOf(48 + cheatIndex);
            char[] cdesc1 = GameBase.textOf(67 + cheatIndex);

            showMessageWith(key1, cdesc1, false, defaultSkin, 0);

            cheatIndex += 1;
            return;
        }

        if ((cheatStage == 0) && (cheatIndex < 26))
        {
            char[] key1 = null;
            char[] cdesc1 = GameBase.textOf(86 + cheatIndex - 19);

            showMessage(key1, cdesc1, false);
            cheatIndex += 1;
            return;
        }

        if (cheatStage < StateTables.stages.length)
        {
            // Rows start at cheatIndex 26, so cheatIndex 28 reads row 2.
            int row = cheatIndex - 26;
            int[][] arr = StateTables.stages[cheatStage];

            // Past the last row, moves to the next table and starts again at row 0.
            if (row >= arr.length)
            {
                cheatStage += 1;
                cheatIndex = 26;
                return;
            }

            // Columns 5 and 4 hold optional format text ids, with -1 meaning none; each is filled
            // in with the row's column-0 text.
            if (arr[row][5] != -1)
            {
                char[] key1 = null;
                char[] cdesc1 = GameBase.formatText(GameBase.textOf(arr[row][5]), new char[][] { GameBase.textOf(arr[row][0])
                });

                showMessage(key1, cdesc1, false);
            }

            if (arr[row][4] != -1)
            {
                char[] val = null;
                char[] cdesc2 = GameBase.formatText(GameBase.textOf(arr[row][4]), new char[][] { GameBase.textOf(arr[row][0])
                });

                showMessage(val, cdesc2, false);
            }

            cheatIndex += 1;
            return;
        }

        if ((cheatStage >= StateTables.stages.length) && (cheatIndex != -1))
        {
            char[] key1 = null;
            char[] cdesc1 = GameBase.textOf(-1);

            showMessage(key1, cdesc1, false);
            key1 = null;
            cdesc1 = GameBase.textOf(-1);

            showMessage(key1, cdesc1, false);
            cheatIndex = -1;
            return;
        }

        // Reached on the call after the closing boxes: play resumes with the tutorial off and the
        // timer running.
        setState(1);
        GameBase.tutorialActive = false;
        GameBase.timerPaused = false;
    }
}
