/*
 * Top-level game screen driven by a stack of numbered states. Entering a loading state (1, 2, 3,
 * 8, 9, 10, 11, 12) gives CommandQueue a list of command ids, which runCommand executes a slice at
 * a time. onFrame waits until CommandQueue.progress reports -4096 and then replaces that state
 * with the menu (4) or the scene (7). The profile goes through readState/writeState and the
 * options through readExtra/writeExtra; commands 10 and 11 load these from records "a" and "b".
 * Entered codes toggle GameBase switches or jump between levels. updateState and render run the
 * scene's own sub-states.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends IndicatorPainter {
    /**
     * Command 13 sets mainFont and titleFont to the same object, and createFont hands out
     * mainFont.
     */
    private OverloadedFont mainFont;
    private OverloadedFont titleFont;
    private OverloadedFont smallFont;
    private Image playIcon;
    /**
     * Stored as chars. writeState turns the array back into a String for writeUTF, and onStageEnd
     * replaces it with a new zero-length array.
     */
    private char[] profileName;
    /**
     * Toggled by code #2846. When set, drawContent overlays the remaining time in the top-right
     * corner.
     */
    private boolean showTimer;
    /**
     * A value of -1 means no resume is pending. update stamps the wake time, and once more than
     * 500 ms have passed onFrame restarts the music and sets this back to -1.
     */
    private long lastResumeTime = -1;

    /**
     * The read order must mirror writeState: the UTF name first, then whatever load consumes. An
     * IOException escapes unchecked through rethrow, which is why command 10 catches Exception.
     */
    public final void readState(DataInputStream dataStream) {
        try {
            this.profileName = dataStream.readUTF().toCharArray();
            this.load(dataStream);
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    /**
     * Fields are read in exactly the order writeExtra writes them: flag 1, flag 2, language index,
     * tips. Going through setFlag means flag 1 also refreshes audio and flag 2 applies vibration.
     */
    public final void readExtra(DataInputStream dataStream) {
        try {
            this.setFlag(1, dataStream.readBoolean());
            this.setFlag(2, dataStream.readBoolean());
            UpgradeAwareBase.setLangIndex(dataStream.readInt());
            GameBase.setTipsOn(dataStream.readBoolean());
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    /**
     * Returns false while locked and writes nothing. An upgraded profile reports true without
     * writing anything either.
     */
    public final boolean writeState(DataOutputStream dataStream) {
        try {
            if (this.isLocked()) {
                return false;
            }
            if (this.isUpgraded()) {
                return true;
            }
            dataStream.writeUTF(new String(this.profileName));
            this.save(dataStream);
            return true;
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    public final boolean writeExtra(DataOutputStream dataStream) {
        try {
            dataStream.writeBoolean(this.isFlagSet(1));
            dataStream.writeBoolean(this.isFlagSet(2));
            dataStream.writeInt(LangBundle.getLangIndex());
            dataStream.writeBoolean(GameBase.isTipsOn());
            return true;
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    /**
     * Runs once per frame. Queued commands get their time-boxed slice first, so the state switch
     * below sees the progress made this frame.
     */
    public final void onFrame(int delta) {
        // The frame delta is published statically before anything else runs this frame.
        ChapterScreen.frameDelta = delta;
        CommandQueue.runPending();
        // Half a second after a resume, music is restarted. Menu music plays unless the menu is on
        // node 1, 2, 3 or 41, and track 1 plays when the scene is in stage 1.
        if (this.lastResumeTime != -1L && System.currentTimeMillis() - this.lastResumeTime > 500L) {
            if (this.peek() == 4
                    && NodeLayout.getNodeIndex() != 3
                    && NodeLayout.getNodeIndex() != 2
                    && NodeLayout.getNodeIndex() != 1
                    && NodeLayout.getNodeIndex() != 41) {
                this.setMusic(0);
            }
            if (this.peek() == 7 && this.getStage() == 1) {
                this.setMusic(1);
            }
            this.lastResumeTime = -1;
        }
        switch (this.peek()) {
            // State 0 lasts a single frame and turns into startup loading state 1.
            case 0: {
                this.replaceTop(1);
                return;
            }
            case 1: 
            case 2: 
            case 3: 
            case 9: 
            case 10: {
                // These loading states wait until the queue has drained and been cleared, then
                // become the menu.
                if (CommandQueue.progress() != -4096) return;
                this.replaceTop(4);
                return;
            }
            case 4: 
            case 6: {
                NodeLayout.update();
                return;
            }
            case 7: {
                this.updateGame(delta);
                return;
            }
            case 8: {
                // Level loading. When it finishes, a pending skip pushes state 6 on top; otherwise
                // the timer restarts and the scene begins.
                if (CommandQueue.progress() == -4096) {
                    if (CommandQueue.consumeSkip()) {
                        this.push(6);
                        return;
                    }
                    this.resetTimer();
                    this.replaceTop(7);
                    return;
                } else {
                    // While the level is still loading, key state keeps being decayed and
                    // snapshotted each frame.
                    this.decayKeys();
                    this.snapshotKeys();
                    return;
                }
            }
            case 11: 
            case 12: {
                if (CommandQueue.progress() != -4096) return;
                this.replaceTop(7);
                return;
            }
        }
    }

    /**
     * All loading states share one loading screen, states 4 and 6 are NodeLayout menus, and state
     * 7 is the scene.
     */
    public final void drawContent(Graphics gfx) {
        switch (this.peek()) {
            case 1: 
            case 2: 
            case 3: 
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 12: {
                this.paintLoadingScreen(gfx);
                break;
            }
            case 4: 
            case 6: {
                NodeLayout.paint(gfx);
                break;
            }
            case 7: {
                this.drawState(gfx);
                break;
            }
        }
        if (this.showTimer) {
            gfx.setClip(0, 0, this.width, this.height);
            gfx.setColor(0xFF00FF);
            gfx.fillRect(this.width - 40, 0, this.width, 16);
            gfx.setColor(0xFFFFFF);
            // Example: 125000 ms left gives 125 s, drawn as 2:5 because the seconds are not
            // zero-padded.
            int timeLeft = this.getTimeLeft() / 1000;
            int minutes = timeLeft / 60;
            int seconds = timeLeft % 60;
            gfx.drawString(String.valueOf(minutes) + ":" + seconds, this.width - 39, 1, 0);
        }
    }

    public final void onWake() {
        this.refreshAudio();
        this.refreshAudio();
        // In state 1 a wake only requests a skip, and leaveState(1) later discards it. In the
        // scene, a wake during stage 4 with state 1 pushes state 6 on top.
        switch (this.peek()) {
            case 1: {
                CommandQueue.requestSkip();
                return;
            }
            case 7: {
                if (this.getStage() != 4) return;
                if (this.getState() != 1) return;
                this.push(6);
            }
        }
    }

    /**
     * Shifts every timer by the time spent asleep so that sleep doesn't count. A stop time still
     * in the future is reset to now plus delta, an earlier one is shifted by delta, and an entry
     * of 0 keeps only its start shift.
     */
    public final void update(long nowMs, long deltaMs) {
        if (Timing.startedAt != null) {
            for (int i = 0; i < Timing.startedAt.length; ++i) {
                Timing.startedAt[i] += deltaMs;
                if (Timing.stoppedAt[i] == 0L) continue;
                if (nowMs < Timing.stoppedAt[i]) {
                    Timing.stoppedAt[i] = nowMs + deltaMs;
                    continue;
                }
                Timing.stoppedAt[i] += deltaMs;
            }
        }
        // Stamps the resume so that onFrame restarts the music 500 ms later.
        this.lastResumeTime = System.currentTimeMillis();
        this.refreshAudio();
    }

    public final void onSleep() {
        // The profile is saved unless locked. The options are saved unless the menu is on node 50,
        // which leaveState(1) builds when no language index is set.
        if (!this.isLocked()) {
            this.save(-1);
        }
        if (!(this.peek() == 4 && NodeLayout.getNodeIndex() == 50)) {
            this.saveExtra(-1);
        }
    }

    /**
     * Codes are matched exactly, except #4686, which carries its target after the prefix. Command
     * 1 registers the codes through addCode.
     */
    public final void onCodeEntered(String code) {
        if (code.equals("#3000")) {
            this.save(-1);
            return;
        }
        if (code.equals("#6736")) {
            // #6736 only acts while locked. It toggles level reveal and, in stage 1, rebuilds the
            // board at column 0 and reloads through state 11.
            if (!this.isLocked()) return;
            GameBase.revealAllLevels = !GameBase.revealAllLevels;
            if (this.getStage() != 1) return;
            this.setColumn(0);
            this.setLocked(true);
            this.resetBoard();
            this.collectCandidates(this.getCandidateCount(0));
            this.setStage(1);
            this.replaceTop(11);
            return;
        }
        if (code.equals("#289")) {
            // #289 sets blocked only while the menu is on node 5.
            if (NodeLayout.getNodeIndex() != 5) return;
            this.blocked = true;
            return;
        }
        if (code.equals("#7469")) {
            GameBase.showOutlines = !GameBase.showOutlines;
            return;
        }
        if (code.equals("#4747")) {
            GameBase.cellBrowseMode = !GameBase.cellBrowseMode;
            // Toggles that change the cheat menu reset its position so it restarts from the first
            // entry.
            MenuCanvas.cheatIndex = 0;
            return;
        }
        if (code.equals("#4444")) {
            this.onStageStart();
            this.save(-1);
            return;
        }
        if (code.equals("#7867")) {
            GameBase.timerPaused = !GameBase.timerPaused;
            return;
        }
        if (code.equals("#4836")) {
            // #4836 acts only when the current cell's type is 0.
            if (GameBase.cellTypeAt(this.getLevel(), this.getColumn()) != 0) return;
            this.isCountdownDone();
            return;
        }
        if (code.equals("#9767")) {
            this.markAllFound();
            return;
        }
        if (code.equals("#9762")) {
            if (this.getStage() != 1) return;
            // #9762 moves to the next level's first column, saves, and reloads the scene through
            // state 11.
            this.setLevel(this.getLevel() + 1);
            this.setColumn(0);
            this.prepareSection();
            this.save(-1);
            this.replaceTop(11);
            return;
        }
        if (code.equals("#9797")) {
            // #9797 empties the timer and jumps to scene state 3.
            this.timeLeft = 0;
            this.setState(3);
            return;
        }
        if (code.equals("#8463")) {
            // The time is taken from entry 4 of the current object's data, scaled by 1000 / 10.
            // Example: a stored 600 becomes 60000 ms.
            this.timeLeft = SceneData.objectData[this.getLevel()][this.getColumn()][4] * 1000 / 10;
            return;
        }
        if (code.startsWith("#4686")) {
            // The suffix is a level digit followed by a column digit, both 1-based. For example,
            // #468623 gives coords 23, level index 1 and column index 2, and then state 8 loads
            // that level.
            int coords = Integer.parseInt(code.substring("#4686".length()));
            int level = coords / 10;
            int col = coords % 10;
            this.setLevel(level - 1);
            this.setColumn(col - 1);
            this.replaceTop(8);
            return;
        }
        if (code.equals("#6679")) {
            // Toggles the tutorial and sets timerPaused to the same new value, so the timer stops
            // while the tutorial is on.
            GameBase.timerPaused = GameBase.tutorialActive = !GameBase.tutorialActive;
            MenuCanvas.cheatIndex = 0;
            MenuCanvas.cheatStage = 0;
            return;
        }
        if (code.equals("#3939")) {
            GameBase.itemCycleMode = !GameBase.itemCycleMode;
            MenuCanvas.cheatIndex = 0;
            return;
        }
        if (code.equals("#2846")) {
            this.showTimer = !this.showTimer;
            return;
        }
        if (code.equals("#4646")) {
            // #4646 acts only in screen state 7 while the scene is in state 1 at stage 4. The
            // arguments to pickTargets depend on whether the cell type is 0 or 1.
            if (this.peek() != 7) return;
            if (this.getState() != 1) return;
            if (this.getStage() != 4) return;
            if (this.currentCellType() == 0) {
                this.pickTargets(2, 2);
                return;
            }
            if (this.currentCellType() != 1) return;
            this.pickTargets(3, 4);
            return;
        }
        if (!code.equals("#4468")) return;
        GameBase.hintAllowed = !GameBase.hintAllowed;
    }

    public final void enterState(int state, int previous) {
        // Loading states hand their command list to CommandQueue here, and onFrame then waits for
        // it to drain. In state 1 the order matters. Command 1 resets the profile before command
        // 10 reads the saved one over it. Command 11 restores the language index before command 15
        // and the bundle loads in commands 0 and 3. Command 4 skips the main menu while no
        // language index is set.
        switch (state) {
            case 1: {
                // The owner is set with the first command list, because runPending calls through
                // it.
                CommandQueue.setOwner(this);
                CommandQueue.setCommands(new int[]{14, 12, 13, 9, 1, 11, 10, 15, 0, 5, 2, 3, 4, 26, 26});
                return;
            }
            case 2: 
            case 3: {
                this.refreshAudio();
                this.text = null;
                this.subtitle = null;
                // Only sprite sets that exist are dropped; the text and subtitle are cleared as
                // well.
                CommandQueue.setCommands(new int[]{8, 10, 3, 4, 20});
                if (this.characterSprites != null) {
                    this.characterSprites = null;
                }
                if (this.mapSprites == null) return;
                this.mapSprites = null;
                return;
            }
            case 9: 
            case 10: {
                LangBundle.unloadBundle(0);
                CommandQueue.setCommands(new int[]{0, 3, 4});
                return;
            }
            case 11: 
            case 12: {
                this.refreshAudio();
                // Reloads only when a sprite set or bundle 2 is missing. Otherwise break leaves
                // without queuing anything.
                if (this.mapSprites != null && this.characterSprites != null && this.bubbleSprites != null && LangBundle.isBundleLoaded(2)) break;
                CommandQueue.setCommands(new int[]{6, 18, 21, 24});
                return;
            }
            case 4: {
                // Entering the menu unlocks the profile, and writeState and command 8 refuse to
                // save while it is locked.
                this.setLocked(false);
                return;
            }
            case 6: {
                NodeLayout.loadNodes(42);
                return;
            }
            case 7: {
                this.enterChapter(previous);
                return;
            }
            case 8: {
                this.refreshAudio();
                // Level load: command 8 saves first, and command 22 resolves the current cell
                // before preparing its sounds.
                CommandQueue.setCommands(new int[]{8, 17, 25, 6, 7, 19, 22, 23});
                return;
            }
        }
    }

    public final void leaveState(int state, int next) {
        switch (state) {
            case 1: {
                this.playIcon = null;
                // With no language index, node 50 is filled from MainScreen.createMenuData instead
                // of loading node 1.
                if (LangBundle.getLangIndex() == -1) {
                    NodeLayout.replaceNodes(50, MainScreen.createMenuData(false));
                } else {
                    NodeLayout.loadNodes(1);
                }
                // Discards any skip requested during startup, so that it cannot carry over to the
                // check in state 8.
                CommandQueue.consumeSkip();
                return;
            }
            case 2: {
                this.setMusic(0);
                this.isUpgraded();
                NodeLayout.loadNodes(5);
                return;
            }
            case 3: {
                NodeLayout.loadNodes(5);
                return;
            }
            case 4: {
                this.resetGame();
                return;
            }
            case 6: {
                NodeLayout.release();
                return;
            }
            case 7: {
                // Moving from 7 to 7 keeps the level's resources. Only leaving the scene frees
                // them.
                if (next == 7) return;
                this.releaseAll();
                ChapterScreen.unloadLevel();
                return;
            }
            case 8: {
                // Leaving the level load puts the scene in state 0, so updateState starts with its
                // entry step.
                this.setState(0);
                return;
            }
            case 9: {
                this.setMusic(0);
                NodeLayout.loadNodes(26);
                return;
            }
            case 10: {
                NodeLayout.loadNodes(1);
                return;
            }
        }
    }

    public final void resumeState(int state) {
        switch (state) {
            case 7: {
                this.resumeGame();
                return;
            }
        }
    }

    /**
     * Covering the scene with another state pauses its timers, and resumeState restarts them when
     * state 7 is on top again.
     */
    public final void coverState(int state) {
        switch (state) {
            case 7: {
                this.pauseTimers();
                return;
            }
        }
    }

    /**
     * Ids handled in the switch return true at once. Any other id falls through to loadStep and
     * loadMenuStep, and their results are combined.
     */
    public final boolean runCommand(int commandId) {
        boolean result = true;
        switch (commandId) {
            case 12: {
                LangBundle.loadLangTable();
                return result;
            }
            case 0: {
                LangBundle.loadBundle(0, "/text_.utf8");
                return result;
            }
            case 3: {
                LangBundle.loadBundle(1, "/text_.utf8");
                return result;
            }
            case 8: {
                // Saves only when unlocked.
                if (this.isLocked()) return result;
                this.save(-1);
                return result;
            }
            case 9: {
                // Only the presence of the application property counts, not its value.
                this.upgraded = ((MIDlet)MainMidlet.instance).getAppProperty("UNITYDEMOMODE") != null;
                return result;
            }
            case 10: {
                this.resetStreak();
                // The profile is read from record "a" only once started or during startup state 1;
                // otherwise the scene data is reset instead.
                if (this.isStarted() || this.peek() == 1) {
                    byte[] data = null;
                    if ((data = SaveableCanvas.readRecord("a")) != null) {
                        ByteArrayInputStream bin = new ByteArrayInputStream(data);
                        DataInputStream din = new DataInputStream(bin);
                        try {
                            try {
                                this.readState(din);
                            }
                            finally {
                                din.close();
                            }
                        }
                        catch (Exception e) {
                        }
                    }
                    this.canSave = true;
                    return result;
                }
                this.initScene();
                return result;
            }
            case 11: {
                byte[] data = null;
                if ((data = SaveableCanvas.readRecord("b")) != null) {
                    ByteArrayInputStream bin = new ByteArrayInputStream(data);
                    DataInputStream din = new DataInputStream(bin);
                    try {
                        try {
                            this.readExtra(din);
                        }
                        finally {
                            din.close();
                        }
                    }
                    catch (Exception e) {
                    }
                }
                // As with record "a": read errors are ignored and saving of the options is enabled
                // regardless.
                this.canSaveExtra = true;
                return result;
            }
            case 14: {
                this.playIcon = ResourceLoader.loadImage("/iplay.png");
                TileMap.clearCache();
                MainScreen.loadMenuAssets();
                this.loadLoadingScreen();
                GameBase.clearLastItem();
                TileMap.clearCache();
                return result;
            }
            case 15: {
                if (!this.hasManyLanguages()) {
                    // With only one language available, index 0 is chosen, so leaveState(1) loads
                    // node 1 rather than the node-50 menu.
                    UpgradeAwareBase.setLangIndex(0);
                }
                return result;
            }
            case 13: {
                // Sizes 72 and 40 are registered with their font files before fonts of those sizes
                // are built below.
                OverloadedFont.register(new int[]{72}, "/fontMedium");
                OverloadedFont.register(new int[]{40}, "/skfont");
                this.setFont(new OverloadedFont(72));
                this.titleFont = new OverloadedFont(72);
                this.mainFont = this.titleFont;
                this.smallFont = new OverloadedFont(40);
                return result;
            }
            case 1: {
                this.setFlag(1, false);
                this.addCode("#3000");
                this.addCode("#6736");
                this.addCode("#289");
                this.addCode("#7469");
                this.addCode("#4747");
                this.addCode("#9767");
                this.addCode("#9762");
                this.addCode("#9797");
                this.addCode("#8463");
                this.addCode("#4468");
                this.addCode("#4444");
                this.addCode("#7867");
                this.addCode("#4836");
                int i = 1;
                // Registers one jump code per level and column pair, both 1-based. For example,
                // level 2 column 3 becomes #468623.
                while (i < SceneData.objectData.length + 1) {
                    int j = 1;
                    while (j < SceneData.objectData[i - 1].length + 1) {
                        this.addCode("#4686" + i + "" + j);
                        ++j;
                    }
                    ++i;
                }
                this.addCode("#4646");
                this.addCode("#6679");
                this.addCode("#3939");
                this.addCode("#7324");
                this.addCode("#2846");
                CheatSetup.init();
                // Resets the whole profile. Command 10, later in the same startup list, reads the
                // saved profile over it.
                this.onStageStart();
                return result;
            }
            case 2: {
                // There are 18 sound slots. Every volume starts at 1, nothing is flagged as
                // playing, and the counters and flags match the player array's length.
                this.players = new Player[18];
                this.volumes = new int[18];
                int i = 0;
                while (i < 18) {
                    this.volumes[i] = 1;
                    ++i;
                }
                this.counters = new int[this.players.length];
                this.playingFlags = new boolean[this.players.length];
                i = 0;
                while (i < this.players.length) {
                    this.playingFlags[i] = false;
                    ++i;
                }
                this.monitor = new Object();
                this.loadSounds();
                return result;
            }
            case 20: {
                this.loadSounds();
                return result;
            }
            case 21: {
                this.prepareSounds(SoundTable.midiTable, 2);
                return result;
            }
            case 27: {
                return result;
            }
            case 4: {
                // No main menu until a language index is set.
                if (LangBundle.getLangIndex() == -1) return result;
                MainScreen.openMainMenu();
                // The background is loaded once and kept across visits, with gc requested before
                // and after the image load.
                if (MainScreen.background == null) {
                    System.gc();
                    MainScreen.background = new ImageSprite(ResourceLoader.loadImage("/menubg.png"));
                    System.gc();
                }
                this.prepareSection();
                return result;
            }
            case 24: {
                this.prepareSection();
                return result;
            }
            case 22: {
                this.resolveCell(this.getLevel(), this.getColumn());
                this.prepareSounds(SoundTable.midiTable, 142848);
                return result;
            }
            case 28: {
                this.decayKeys();
                this.snapshotKeys();
                return result;
            }
        }
        // Both handlers always run.
        return this.loadStep(commandId) | this.loadMenuStep(commandId);
    }

    protected final void onStageStart() {
        // A full reset: onStageEnd clears the profile, then level reveal is switched off and items
        // and tips are rebuilt.
        this.onStageEnd();
        GameBase.revealAllLevels = false;
        this.initItems();
        GameBase.initTips();
        this.disableReveal();
    }

    protected final void onStageEnd() {
        this.setProfileName(new char[0]);
        this.initScene();
        this.clearFlags();
    }

    /**
     * Sizes cellCounts and cellStates per level from SceneData.objectData, so that [level][column]
     * exists for every level and column. Hints start at 5, the level and column at 0, points at 0,
     * and every visited entry is cleared.
     */
    private void initScene() {
        this.setHintCount(5);
        this.setLevel(0);
        this.setColumn(0);
        this.resetStreak();
        this.markPlaying(1);
        this.cellCounts = new byte[SceneData.objectData.length][];
        this.cellStates = new int[SceneData.objectData.length][];
        int i = 0;
        while (i < SceneData.objectData.length) {
            this.cellCounts[i] = new byte[SceneData.objectData[i].length];
            this.cellStates[i] = new int[SceneData.objectData[i].length];
            ++i;
        }
        this.setPending(0);
        this.setTotalPoints(0);
        i = 0;
        while (i < GameBase.visited.length) {
            GameBase.visited[i] = null;
            ++i;
        }
    }

    protected final OverloadedFont createFont() {
        return this.mainFont;
    }

    protected final char[] getProfileName() {
        return this.profileName;
    }

    protected final void setProfileName(char[] profileName) {
        this.profileName = profileName;
    }

    protected final char[] getPromptText() {
        return GameBase.formatText(LangBundle.getString(1), this.digitChars);
    }

    protected final Image getOverlayImage() {
        return this.playIcon;
    }

    public final OverloadedFont getTitleFont() {
        return this.titleFont;
    }

    public final OverloadedFont createSmallFont() {
        return this.smallFont;
    }

    public final boolean saveAll(int flags) {
        boolean savedExtra = this.saveExtra(-1);
        boolean savedState = this.save(-1);
        return savedExtra && savedState;
    }

    public final void onItemAwarded(int item) {
        this.unlockItem(item);
    }

    // an object was found or its animation ended: the awards of the count
    public final void onUpdate() {
        this.recalcScore();
    }

    /**
     * Returns the byte stored for that level and column in the arrays that initScene sizes.
     */
    public final int cellValue(int level, int location) {
        return this.cellCounts[level][location];
    }

    // the frame loop ends: the players are let go
    public final void onLoopEnd() {
        this.stopSound();
    }

    public final int getCount() {
        return this.cells.length;
    }

    /**
     * The type sits in the top byte. The shift is arithmetic, so a cell with the top bit set gives
     * a negative type. Example: 0x02000010 gives 2.
     */
    public final int getCellType(int cell) {
        return cell >> 24;
    }

    // the vibration flag needs nothing more when it changes: each buzz asks it
    public final void applyVibrationFlag() {
    }

    // Nothing in the program calls these: the loop and the scenes need no more.
    public final void onStop() {
    }

    public final void onDestroy() {
    }

    /**
     * Returns the time step unchanged.
     */
    public final long calcTimeStep(int n, int n2, long l) {
        return l;
    }

    public final int getTypeCount() {
        return this.visibleIndices.length;
    }

    public final int[][] getOutlines() {
        return null;
    }

    // plays the second kind of scene, in which the player compares two pictures
    public final void updateState(int delta) {
        switch (state) {
            // Entry step: it picks targets, sets up the view and prompt, clears the streak and
            // pending state, and moves on to state 1.
            case 0: // screenEnter
                resetLevel();
                pickTargets(3, 4);
                int vw = getWidth();
                // The view height is what remains after three sprite frames, halved, and it is
                // stored with 12 fractional bits. Example: a height of 320 with frames of 40, 20
                // and 30 gives fh = 115, stored as 115 << 12.
                int fh = (height - sprites.getFrameHeight(0) - sprites.getFrameHeight(9) - sprites.getFrameHeight(1)) / 2;
                setBounds(0, 0, vw << 12, fh << 12);
                setPosition(getViewWidth() >> 1, getViewHeight() >> 1);
                setViewEnabled(true);
                setState(1);
                setDefaultPrompt();
                NodeLayout.updateLabelText();
                clearStreak();
                idleCount = 0;
                resetPending(-1);
                setHoverIndex(-1);
                return;
            case 1: // update
                // The tutorial takes over through state 6.
                if (GameBase.tutorialActive) { setState(6); return; }
                showNext();
                // While a dialog is ready, it takes the whole frame.
                if (isReady()) { updateDialog(delta); return; }
                updatePath(delta);
                update(delta, 0, 0);
                showTip(2);
                // The timer ticks only outside the last stage and while unlocked.
                if (!isLastStage() && !isLocked()) tickTimer();
                // A hint comes from key 21, key 0, or pending NodeLayout action 0.
                boolean hint = wasJustPressed(21) || NodeLayout.isPendingAction(0);
                if (!hint && wasJustPressed(0)) hint = true;
                if (hint) {
                    // The target kind is 1 while locked or on the last stage, and 2 otherwise.
                    int usage = (isLocked() || isLastStage()) ? 1 : 2;
                    // With no target, tryUseHint gates an automatic target, and text 24 stays as
                    // the prompt while hints remain. With a target already set and hints left, the
                    // current index is targeted again without tryUseHint.
                    if (!hasTarget() && tryUseHint()) {
                        setTarget(pickAutoTarget(), usage);
                        playSound(8);
                        text = getHintCount() > 0 ? textOf(24) : null;
                        NodeLayout.updateLabelText();
                    } else if (hasTarget() && getHintCount() > 0) {
                        setTarget(currentIndex, usage);
                    }
                }
                if (anyJustPressed(FIRE_KEYS)) {
                    clearTarget();
                    int idx = findCellAt(getScreenPosition());
                    // A hit on a new cell raises the streak and scores 5 plus 5 per streak step
                    // for streaks 1 to 5, but only 5 beyond that. Examples: a first hit scores 10,
                    // streak 3 scores 20, and streak 6 scores 5. A miss, or the already-selected
                    // cell, calls onTick and plays sound 10.
                    if (idx >= 0 && idx != selectedCell) {
                        incrementStreak();
                        select(idx);
                        setTarget(idx, 1);
                        int streak = getStreak();
                        int base = 5 + 5 * ((streak <= 0 || streak > 5) ? 0 : streak);
                        addPending(base);
                        recalcScore();
                        playSound(9);
                    } else {
                        onTick();
                        playSound(10);
                    }
                }
                update(delta);
                // Once nothing is active and the cell is full or time is up, the cell ends. A full
                // cell adds 100 times getCellExtra. In either case an untimed scene goes to state
                // 3.
                if (!active && (isCellFull() || isTimeUp())) {
                    clearTarget();
                    if (isCellFull()) {
                        selectCurrentCell(1);
                        addPending(100 * getCellExtra());
                        if (!isTimed()) setState(3);
                    } else {
                        if (!isLocked() && !hasItems(14)) removeItem(14);
                        if (!isTimed()) setState(3);
                    }
                }
                handleInput();
                return;
            case 2: // returnToUpdate
                // Returns to play on a fire key, key 21, or action 0.
                if (anyJustPressed(FIRE_KEYS) || wasJustPressed(21) || NodeLayout.isPendingAction(0)) {
                    setState(1);
                    setDefaultPrompt();
                    NodeLayout.updateLabelText();
                }
                return;
            case 3: // waitConfirm
                // Keys 21 or 14, a fire key, or action 0 confirm through handleSelect. Key 22 or
                // action 2 replace the screen state with loading state 2 unless locked. This is
                // the stack state, not this scene's state 2.
                if (wasJustPressed(21) || wasJustPressed(14) || NodeLayout.isPendingAction(0) || anyJustPressed(FIRE_KEYS)) {
                    clearLastItem();
                    handleSelect();
                    return;
                }
                if (wasJustPressed(22) || NodeLayout.isPendingAction(2)) {
                    if (!isLocked()) replaceTop(2);
                }
                return;
            case 6:
                showNextText(delta);
                return;
        }
    }

    public final void render(Graphics g) {
        // Scene state 0 draws nothing, state 2 clears to a flat colour, and state 3 draws the menu
        // over the HUD.
        switch (state) {
            case 0: return;
            case 2: {
                g.setColor(0x0A1E29);
                g.setClip(0, 0, width, height);
                g.fillRect(0, 0, width, height);
                return;
            }
            case 3:
                drawHud(g);
                paintMenu(g);
                return;
            case 1: case 6:
                drawHud(g);
                return;
        }
    }

    /**
     * Layers are stacked downward: layer 3 below the first sprite frame, then the ruler after the
     * layer and frame 9 heights, then layer 4. flushLayers runs only after all drawing.
     */
    private void drawHud(Graphics g) {
        drawPanel(g);
        int y = sprites.getFrameHeight(1);
        drawLayer(g, 0, y, 3);
        y += getLayerHeight();
        y += sprites.getFrameHeight(9);
        drawRuler(g, y);
        drawLayer(g, 0, y, 4);
        drawBackground(g, true);
        paintContents(g);
        flushLayers();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
