/*
 * Runs one chapter as a series of numbered stages: a title card, a location picker on the map,
 * story pages in speech bubbles, a game-type intro, the play stage, a scrolling tip or item list,
 * and an end screen. loadStep performs numbered loading steps. setStage does each stage's entry
 * work, such as label texts, wrapped lines and sprite reloads. updateGame and drawState then
 * branch on the stage field every frame to handle input and to paint. Story pages share lines,
 * firstLine, visibleLines and boxHeight across setupPage, advancePage, drawPage and drawFrame, so
 * a page must be set up before it is advanced or drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A chapter (screen state 7): its stages (title, map, story pages, play,
 * tip, awards list, end), its loading steps and the loading screen.
 **/
public abstract class ChapterScreen extends ObjectState {

   /**
    * Current stage number, read by updateGame, drawState and drawFrame; releaseAll sets it to -1,
    * which matches none of their cases.
    */
   private int stage;
   private SceneLayer cursorSprite;
   public SceneLayer mapSprites;
   public SceneLayer characterSprites;
   public SceneLayer bubbleSprites;
   /**
    * Row of the current script: each row holds the portrait frame, the string id and the side, at
    * indices 0, 1 and 2.
    */
   private int pageIndex;
   /**
    * Pixel gap kept around the portrait and the speech bubble on story pages.
    */
   private int margin = 10;
   /**
    * Outer frame size used by drawFrame. Several stages overwrite these fields just before
    * drawing, so they hold whatever the last caller set.
    */
   private int boxWidth;
   private int boxHeight;
   private int textWidth;
   /**
    * Index into lines of the first line shown in the bubble; advancePage moves it forward by
    * visibleLines.
    */
   private int firstLine;
   /**
    * Number of lines shown in the current bubble window; it can be one less than linesPerPage to
    * avoid leaving a single line for the last window.
    */
   private int visibleLines;
   /**
    * Most lines that fit on screen below the portrait, computed in setupPage from the screen
    * height.
    */
   private int linesPerPage;
   /**
    * Wrapped text of the current story page.
    */
   private char[][] lines;
   private int wrapWidth;
   /**
    * Wrapped text for the tip stage (7) or the item list stage (6).
    */
   private char[][] wrappedLines;
   /**
    * Location id under the cursor in the picker, taken from the current section at selectedIndex.
    */
   private int selectedLocation;
   /**
    * Number of locations in the section that are not known; the picker shows its arrows only when
    * this is above 1.
    */
   private int availableCount;
   private int selectedIndex;
   /**
    * Vertical shift of the list in pixels; it starts at 0 and only moves down from there, so it is
    * 0 or negative.
    */
   private int scrollOffset;
   /**
    * Total pixel height of the wrapped item list, set on entry to stage 6.
    */
   private int scrollRange;
   /**
    * Delta passed to the two updateGame calls in startGame.
    */
   public static int frameDelta = 0;

   /**
    * Returns true for each step number listed below and false for any other, which leaves that
    * step unhandled here.
    */
   protected final boolean loadStep(int step) {
      boolean handled = true;
      switch(step) {
      case 6:
         LangBundle.loadBundle(2, "/text_.utf8");
         break;
      case 7:
         LevelLoader.load("/PauseMenuGraph.twe");
         break;
      case 17:
         if(this.isLocked()) {
            // Both branches load the scene for the current level and column; only the unlocked
            // branch also calls ensureVisited with this chapter's index and cell count.
            this.loadScene(this.resolveCell(this.getLevel(), this.getColumn()));
         } else {
            this.loadScene(this.resolveCell(this.getLevel(), this.getColumn()));
            GameBase.ensureVisited(this.index, this.cells.length);
         }

         // The cursor animation becomes the sprite only when the cursor map loads; otherwise the
         // previous sprite is kept.
         this.cursorSprite = TileMap.loadMap("/cursor.uspac", "/cursoranim.png");
         if(this.cursorSprite != null) {
            this.setSprite(new Animation(this.cursorSprite, 0, true));
         }
         break;
      case 18:
         // These three sheets are used by the title, picker, page and list stages; step 25 drops
         // two of them, and setStage reloads them when they are null.
         this.mapSprites = TileMap.loadMap("/map.uspac", "/locations.png,/map_bkg.png");
         this.characterSprites = TileMap.loadMap("/characters.uspac", "/cindy.png,/claire.png,/lindsay.png");
         this.bubbleSprites = TileMap.loadMap("/dialogbubble.uspac", "/dialogbubble.png");
         break;
      case 19:
         ImageSprite.initFadeTable();
         break;
      case 23:
      case 27:
         break;
      case 25:
         // Step 25 clears the map and portrait sheets before the HUD is loaded; stages 2, 6, 7, 8
         // and 10 reload them on entry.
         this.mapSprites = null;
         this.characterSprites = null;
         // frameSkin is static, so it is loaded once and then reused by later chapters.
         if(DialogMenu.frameSkin == null) {
            DialogMenu.frameSkin = TileMap.loadMap("/bubble.uspac", "/bubble.png");
         }

         // The PDA sheet loads only for cell type 2, and its result is not stored here.
         if(GameBase.cellTypeAt(this.getLevel(), this.getColumn()) == 2) {
            TileMap.loadMap("/pda.uspac", "/pda.png,/dropicon.png");
         }

         this.sprites = TileMap.loadMap("/hud.uspac", "/hud.png");
         DialogMenu.defaultSkin = TileMap.loadMap("/award.uspac", "/awardmedal.png");
         break;
      case 26:
         try {
            // Waits one second; an interruption is caught and the step still counts as handled.
            Thread.sleep(1000L);
            break;
         } catch (Exception e) {
            break;
         }
      case 28:
         this.decayKeys();
         this.snapshotKeys();
         break;
      default:
         handled = false;
      }

      return handled;
   }

   /**
    * Branches on stage, then consumes one NodeLayout pending action per frame; case 4 consumes it
    * itself and returns, so this still happens once per frame.
    */
   protected final void updateGame(int delta) {
      switch(this.stage) {
      case 0:
         // Across the stages, key 22 or pending action 2 is the back path, and key 21, a fire key
         // or pending action 0 is the confirm path. Here back leads to replaceTop(2) and confirm
         // to replaceTop(11); enterChapter turns a return from 11 into the picker stage.
         if(this.wasJustPressed(22) || NodeLayout.isPendingAction(2)) {
            this.replaceTop(2);
            break;
         }

         if(this.wasJustPressed(21) || this.anyJustPressed(ConditionGroups.FIRE_KEYS) || NodeLayout.isPendingAction(0)) {
            this.replaceTop(11);
         }
         break;
      case 1:
         // step to the next or previous location that is still open
         if(this.anyJustPressed(ConditionGroups.RIGHT_KEYS)) {
            do {
               // The pre-increment followed by modulo wraps the index; with 3 locations, index 2
               // becomes 3 % 3 = 0. The do-while skips marked or known locations, so at least one
               // location must be neither, or the loop does not end.
               this.selectedIndex = ++this.selectedIndex % this.sections[this.getSectionIndex()].length;
               this.selectedLocation = this.sections[this.getSectionIndex()][this.selectedIndex];
            } while(this.isCellMarked(this.getLevel(), this.selectedLocation) || this.isCellKnown(this.getLevel(), this.selectedLocation));
         }

         if(this.anyJustPressed(ConditionGroups.LEFT_KEYS)) {
            do {
               // Adding the length before the modulo keeps the index non-negative; with 3
               // locations, index 0 becomes (0 - 1 + 3) % 3 = 2.
               this.selectedIndex = (this.selectedIndex - 1 + this.sections[this.getSectionIndex()].length) % this.sections[this.getSectionIndex()].length;
               this.selectedLocation = this.sections[this.getSectionIndex()][this.selectedIndex];
            } while(this.isCellMarked(this.getLevel(), this.selectedLocation) || this.isCellKnown(this.getLevel(), this.selectedLocation));
         }

         if(this.wasJustPressed(21) || this.anyJustPressed(ConditionGroups.FIRE_KEYS) || NodeLayout.isPendingAction(0)) {
            // Confirm acts only on a location that is not known. If that location has a script it
            // shows the story pages; otherwise replaceTop(8) goes on, and enterChapter starts the
            // game when control comes back from 8.
            if(!this.isCellKnown(this.getLevel(), this.selectedLocation)) {
               this.setColumn(this.selectedLocation);
               if(SceneData.scriptTable[this.getLevel()] != null && SceneData.scriptTable[this.getLevel()][this.getColumn()] != null) {
                  this.setStage(2);
               } else {
                  this.replaceTop(8);
               }
            }
         } else if(this.wasJustPressed(22) || NodeLayout.isPendingAction(2)) {
            this.setStage(9);
            this.replaceTop(2);
         }

         // The label text is refreshed every frame while the picker is shown.
         this.text = GameBase.textOf(11);
         NodeLayout.updateLabelText();
         break;
      case 2:
         advancePage(false);
         break;
      case 3:
         if(this.wasJustPressed(22) || NodeLayout.isPendingAction(2)) {
            this.replaceTop(2);
            break;
         } else if(!this.anyJustPressed(ConditionGroups.FIRE_KEYS) && !this.wasJustPressed(21) && !NodeLayout.isPendingAction(0)) {
            break;
         } else {
            // The flag is marked and the game saved before startGame switches to the play stage.
            this.markFlag(this.currentCellType());
            this.save(-1);
            this.startGame();
            break;
         }
      case 4:
         // Cell type 0 is updated by updateListScene and type 1 by the subclass's updateState;
         // other types get no update.
         switch(this.currentCellType()) {
         case 0:
            this.updateListScene(delta);
            break;
         case 1:
            this.updateState(delta);
         }

         NodeLayout.takePendingAction();
         return;
      default:
         break;
      case 6:
         // This is the same visible-window formula as in drawState. Example: boxHeight 300, font
         // 12, HUD frame 10 gives 300 - 6 - 12 - 20 = 262.
         int hudHeight = this.createHud().getFrameHeight(2);
         int viewHeight = this.boxHeight - 6 - this.createFont().getHeight() - (hudHeight << 1);
         // Scrolling works only when the list is taller than the window. Each press moves it by
         // one font line, checked against the current offset, so it can overshoot the bottom by
         // less than a line. Example: range 300, view 200, font 12: down is allowed while offset >
         // -100, so -96 becomes -108.
         if(this.scrollRange > viewHeight) {
            if(this.anyJustPressed(ConditionGroups.UP_KEYS) && this.scrollOffset < 0) {
               this.scrollOffset += this.createFont().getHeight();
            }

            if(this.anyJustPressed(ConditionGroups.DOWN_KEYS) && this.scrollOffset > viewHeight - this.scrollRange) {
               this.scrollOffset -= this.createFont().getHeight();
            }
         }

         if(this.wasJustPressed(21) || this.anyJustPressed(ConditionGroups.FIRE_KEYS) || NodeLayout.isPendingAction(0)) {
            // If not every cell is complete, confirm moves to the next level; otherwise it shows
            // the end stage 8. Back also advances the level before leaving.
            if(!this.isAllComplete()) {
               this.nextLevel();
               break;
            }

            this.setStage(8);
         } else if(this.wasJustPressed(22) || NodeLayout.isPendingAction(2)) {
            this.nextLevel();
            this.replaceTop(2);
         }
         break;
      case 7:
         if(this.wasJustPressed(22) || NodeLayout.isPendingAction(2)) {
            this.replaceTop(2);
            break;
         } else if(this.wasJustPressed(21) || this.anyJustPressed(ConditionGroups.FIRE_KEYS) || NodeLayout.isPendingAction(0)) {
            // From the tip, confirm goes on to the item list stage 6.
            this.setStage(6);
         }
         break;
      case 8:
         if(!this.wasJustPressed(21) && !this.anyJustPressed(ConditionGroups.FIRE_KEYS) && !NodeLayout.isPendingAction(0)) {
            break;
         }

         // Stage 9 is set first so that clearCellCount runs before the pending data is committed
         // and the game is saved.
         this.setStage(9);
         this.replaceTop(2);
         this.commitPending();
         this.enableReveal();
         this.onStageEnd();
         this.save(-1);
         break;
      case 10:
         advancePage(true);
      }

      NodeLayout.takePendingAction();
   }

   /**
    * Pages through a script; true takes the ending script from the last row of scriptTable at
    * column 0. Finishing goes to 2 for the ending or 8 for a chapter script, and back goes to 2 or
    * 11.
    */
   private void advancePage(boolean ending) {
      int exitTarget = ending?2:8;
      if(!this.anyJustPressed(ConditionGroups.FIRE_KEYS) && !this.wasJustPressed(21) && !NodeLayout.isPendingAction(0)) {
         if(this.wasJustPressed(22) || NodeLayout.isPendingAction(2)) {
            this.replaceTop(ending?2:11);
         }

      } else {
         int[][] script = null;
         if(ending) {
            script = SceneData.scriptTable[SceneData.scriptTable.length - 1][0];
         } else {
            script = SceneData.scriptTable[this.getLevel()][this.getColumn()];
         }

         if(script == null) {
            this.replaceTop(exitTarget);
         } else if(this.firstLine + this.visibleLines == this.lines.length) {
            if(this.pageIndex < script.length - 1) {
               ++this.pageIndex;
               this.setupPage(ending);
            } else {
               this.replaceTop(exitTarget);
            }
         } else {
            this.firstLine += this.visibleLines;
            // When a full window would leave exactly one line, one fewer line is shown, so the
            // last window gets two. Example: 9 lines, 4 per page, firstLine 4: 4 + 4 == 8 gives 3
            // lines, then the window at 7 shows the final 2.
            if(this.firstLine + this.linesPerPage == this.lines.length - 1) {
               this.visibleLines = this.linesPerPage - 1;
            } else {
               this.visibleLines = Math.min(this.lines.length - this.firstLine, this.linesPerPage);
            }

            // Same formula as in setupPage: edges plus font height per line plus 2 pixels between
            // lines. drawFrame recomputes the same value for stages 2 and 10.
            this.boxHeight = this.bubbleSprites.getFrameHeight(6) + this.bubbleSprites.getFrameHeight(7) + this.createFont().getHeight() * this.visibleLines + 2 * (this.visibleLines - 1);
         }
      }
   }

   /**
    * Paints the current stage. Most stages end by painting the NodeLayout labels; stage 4 paints
    * them itself and returns, so they are not painted twice.
    */
   protected final void drawState(Graphics g) {
      switch(this.stage) {
      case 0:
         this.mapSprites.drawCell(g, 0, (this.width - this.mapSprites.getFrameWidth(0)) / 2, (this.height - this.mapSprites.getFrameHeight(0)) / 2, 0);
         this.boxWidth = this.width - 6;
         // The title box is four font lines high and centred vertically; the two text lines start
         // one font line below its top.
         this.boxHeight = this.createFont().getHeight() << 2;
         int boxY = (this.height - this.boxHeight) / 2;
         this.drawFrame(g, 3, boxY);
         int lineY = boxY + this.createFont().getHeight();
         // The level is shown 1-based: level 0 is formatted into string 187 as "1".
         char[][] args = new char[][]{(new StringBuffer()).append("").append(this.getLevel() + 1).toString().toCharArray()};
         char[] title = GameBase.formatText(LangBundle.getString(187), args);
         this.createFont().drawChars(g, title, 0, title.length, this.width / 2, lineY, 1);
         lineY += this.createFont().getHeight();
         // Each level's name is the string at id 188 plus the level.
         int levelName = 188 + this.getLevel();
         this.createFont().drawChars(g, LangBundle.getString(levelName), 0, LangBundle.getString(levelName).length, this.width / 2, lineY, 1);
         break;
      case 1:
         drawChoices(g);
         break;
      case 2:
         drawPage(g, false);
         break;
      case 3:
         g.setColor(663081);
         g.setClip(0, 0, this.width, this.height);
         g.fillRect(0, 0, this.width, this.height);
         this.createFont().drawString(g, (new StringBuffer()).append("GAME TYPE INTRO SCREEN ").append(GameBase.cellTypeAt(this.getLevel(), this.getColumn())).toString(), this.width / 2, 10, 1);
         // Blinks the prompt: it is drawn only during the first 500 ms of each second of system
         // time.
         if(System.currentTimeMillis() % 1000L < 500L) {
            char[][] prompt = GameBase.wrapText(this.createFont(), GameBase.formatText(LangBundle.getString(1), this.digitChars), this.width);
            int promptHeight = prompt.length * (this.createFont().getHeight() - 2) + 2;
            GameBase.drawLines(g, prompt, 0, prompt.length, this.createFont(), this.width / 2, this.height - promptHeight, -2, 17);
         }
         break;
      case 4:
         switch(this.currentCellType()) {
         case 0:
            this.renderScreen(g);
            NodeLayout.paintLabels(g);
            return;
         case 1:
            this.render(g);
            NodeLayout.paintLabels(g);
            return;
         default:
            NodeLayout.paintLabels(g);
            return;
         }
      default:
         break;
      case 6:
      case 7:
         int hudHeight = this.createHud().getFrameHeight(2);
         this.mapSprites.drawCell(g, 0, (this.width - this.mapSprites.getFrameWidth(0)) / 2, (this.height - this.mapSprites.getFrameHeight(0)) / 2, 0);
         this.boxWidth = this.width - 6;
         // The frame fills the screen except for a 3-pixel top inset and room for one small-font
         // line at the bottom.
         this.boxHeight = this.height - this.createSmallFont().getHeight() - 3;
         this.drawFrame(g, 3, 3);
         int offset = 0;
         this.createFont().drawString(g, new String(LangBundle.getString(108)), this.width / 2, 6, 17);
         offset += this.createFont().getHeight() + hudHeight;
         this.createHud().drawCell(g, 2, this.width / 2, 6 + offset, 0);
         int viewHeight = this.boxHeight - 6 - this.createFont().getHeight() - (hudHeight << 1);
         // The list is clipped to the window between the two HUD bars and shifted by scrollOffset,
         // then the full-screen clip is restored.
         g.setClip(0, 6 + offset, this.width, viewHeight);
         TextDrawer.drawLines(g, this.wrappedLines, 0, this.wrappedLines.length, this.createFont(), this.width / 2, 6 + offset + this.scrollOffset, 0, 17);
         g.setClip(0, 0, this.width, this.height);
         this.createHud().drawCell(g, 3, this.width / 2, this.boxHeight - 13, 0);
         break;
      case 8:
         g.setColor(663081);
         g.setClip(0, 0, this.width, this.height);
         g.fillRect(0, 0, this.width, this.height);
         this.createFont().drawString(g, "GAME END", this.width / 2, this.height / 2, 3);
         break;
      case 10:
         drawPage(g, true);
      }

      NodeLayout.paintLabels(g);
   }

   /**
    * Draws the background, the portrait and the bubble for the current page. It relies on
    * setupPage having filled lines, firstLine and visibleLines.
    */
   private void drawPage(Graphics g, boolean ending) {
      this.mapSprites.drawCell(g, 0, (this.width - this.mapSprites.getFrameWidth(0)) / 2, (this.height - this.mapSprites.getFrameHeight(0)) / 2, 0);
      int[][] script = null;
      if(ending) {
         script = SceneData.scriptTable[SceneData.scriptTable.length - 1][0];
      } else {
         script = SceneData.scriptTable[this.getLevel()][this.getColumn()];
      }

      if(script != null) {
         // For any side but 1, the portrait sits at the top left and the bubble starts one margin
         // below it.
         int portrait = script[this.pageIndex][0];
         int side = script[this.pageIndex][2];
         int portraitX = this.margin;
         int portraitY = this.margin;
         int boxY = this.margin + this.characterSprites.getFrameHeight(portrait) + this.margin;
         // side 1 puts the portrait in the lower right corner with the bubble above it
         if(side == 1) {
            portraitX = this.width - this.characterSprites.getFrameWidth(portrait) - this.margin;
            portraitY = this.height - this.characterSprites.getFrameHeight(portrait) - this.margin;
            boxY = portraitY - this.margin - this.boxHeight;
         }

         this.characterSprites.drawCell(g, portrait, portraitX, portraitY, 0);
         this.drawFrame(g, this.margin, boxY);
         g.setClip(0, 0, this.width, this.height);
         // Draws only the window from firstLine to firstLine + visibleLines, centred in the
         // bubble.
         TextDrawer.drawLines(g, this.lines, this.firstLine, this.firstLine + this.visibleLines, this.createFont(), this.margin + this.boxWidth / 2, boxY + this.boxHeight / 2, 2, 3);
      }
   }

   /**
    * Draws a nine-part frame from bubbleSprites: frames 0 to 3 at the corners, 6 and 7 tiled along
    * the top and bottom, 4 and 5 down the sides, and 8 tiled inside. Each tiling loop may pass the
    * edge, and the clip rectangle trims the excess.
    */
   private void drawFrame(Graphics g, int x, int y) {
      int innerWidth = this.boxWidth - this.bubbleSprites.getFrameWidth(4) - this.bubbleSprites.getFrameWidth(5);
      int topHeight = this.bubbleSprites.getFrameHeight(6);
      int bottomHeight = this.bubbleSprites.getFrameHeight(7);
      if(this.stage == 10 || this.stage == 2) {
         // On story pages the height is rebuilt from visibleLines. Example: top 8, bottom 8, font
         // 12, 3 lines: 16 + 3 * 14 - 2 = 56.
         this.boxHeight = topHeight + bottomHeight + this.visibleLines * (this.createFont().getHeight() + 2) - 2;
      }

      int innerHeight = this.boxHeight - this.bubbleSprites.getFrameHeight(6) - this.bubbleSprites.getFrameHeight(7);
      this.bubbleSprites.drawCell(g, 0, x, y, 0);
      this.bubbleSprites.drawCell(g, 1, x + this.boxWidth, y, 0);
      this.bubbleSprites.drawCell(g, 2, x, y + this.boxHeight, 0);
      this.bubbleSprites.drawCell(g, 3, x + this.boxWidth, y + this.boxHeight, 0);
      int dx = 0;
      int dy = 0;
      int innerX = x + this.bubbleSprites.getFrameWidth(4);
      int innerY = y + this.bubbleSprites.getFrameHeight(6);
      g.setClip(innerX, y, innerWidth, this.boxHeight);

      while(dx < innerWidth) {
         this.bubbleSprites.drawCell(g, 6, innerX + dx, y, 0);
         this.bubbleSprites.drawCell(g, 7, innerX + dx, y + this.boxHeight, 0);
         dx += this.bubbleSprites.getFrameWidth(6);
      }

      g.setClip(x, innerY, this.boxWidth, innerHeight);

      // The side tiles repeat by the left frame's height and are clipped to the inner height, so
      // the corners are not overdrawn.
      for(; dy < innerHeight; dy += this.bubbleSprites.getFrameHeight(4)) {
         this.bubbleSprites.drawCell(g, 4, x, innerY + dy, 0);
         this.bubbleSprites.drawCell(g, 5, x + this.boxWidth, innerY + dy, 0);
      }

      // tile the interior
      int fillX = 0;

      for(int fillY = 0; fillY < innerHeight; fillY += this.bubbleSprites.getFrameHeight(8)) {
         while(fillX < innerWidth) {
            this.bubbleSprites.drawCell(g, 8, innerX + fillX, innerY + fillY, 0);
            fillX += this.bubbleSprites.getFrameWidth(8);
         }

         // fillX is reset so that each row of interior tiles starts again at the left edge.
         fillX = 0;
      }

      g.setClip(0, 0, this.width, this.height);
   }

   /**
    * Draws an icon for each location that is not known, using frame icon + 1 for the selected one
    * and icon + 9 for the others. Below them it draws the name box, the game-type box and, when
    * more than one location is available, left and right arrows.
    */
   private void drawChoices(Graphics g) {
      this.mapSprites.drawCell(g, 0, (this.width - this.mapSprites.getFrameWidth(0)) / 2, (this.height - this.mapSprites.getFrameHeight(0)) / 2, 0);
      int hudHeight = this.createHud().getFrameHeight(0);
      int top = this.height - hudHeight * 3;

      for(int i = 0; i < this.sections[this.getSectionIndex()].length; ++i) {
         if(!this.isCellKnown(this.getLevel(), this.sections[this.getSectionIndex()][i])) {
            int location = this.sections[this.getSectionIndex()][i];
            short icon = SceneData.objectData[this.getLevel()][location][0];
            // Icons step a third of the width to the right and are capped so that they stay on
            // screen. Example: width 240, i = 1 gives 80 + 80 = 160, unless the icon is wider than
            // 80.
            int iconX = Math.min(this.width / 3 + i * this.width / 3, this.width - this.mapSprites.getFrameWidth(icon + 9));
            // Each icon also steps a third of the width down, starting 35 pixels above the first
            // third. Example: width 240 gives y = 45 for i = 0 and 125 for i = 1.
            int iconY = this.width / 3 + (i * (this.width / 3) - 35);
            if(this.selectedLocation != location) {
               this.mapSprites.drawCell(g, icon + 9, iconX, iconY, 0);
            } else {
               this.mapSprites.drawCell(g, icon + 1, iconX, iconY, 0);
            }
         }
      }

      OverloadedFont font = this.createFont();
      this.createHud().drawCell(g, 6, this.width / 2, top, 0);
      short selectedIcon = SceneData.objectData[this.getLevel()][this.selectedLocation][0];
      // The place name is looked up from the selected location's icon through placeNameIds.
      char[] name = LangBundle.getString(SceneData.placeNameIds[selectedIcon]);
      int nameY;
      if(this.createHud() != null) {
         nameY = top + (this.createHud().getFrameHeight(6) - font.getHeight()) / 2;
      } else {
         nameY = top;
      }

      font.drawChars(g, name, 0, name.length, this.width / 2, nameY, 1);
      int typeBoxY = top + 2 + this.createHud().getFrameHeight(6);
      int arrowY = typeBoxY - 1;
      this.createHud().drawCell(g, 6, this.width / 2, typeBoxY, 0);
      int typeY;
      if(this.createHud() != null) {
         typeY = typeBoxY + (this.createHud().getFrameHeight(6) - font.getHeight()) / 2;
      } else {
         typeY = top;
      }

      int cellType = GameBase.cellTypeAt(this.getLevel(), this.selectedLocation);
      int typeText = -1;
      // Cell types 0, 1 and 2 each map to their own label; any other type leaves the id at -1.
      switch(cellType) {
      case 0:
         typeText = 111;
         break;
      case 1:
         typeText = 112;
         break;
      case 2:
         typeText = 113;
         break;
      }

      font.drawString(g, new String(GameBase.textOf(typeText)), this.width / 2, typeY, 1);
      if(this.availableCount > 1) {
         int typeBoxWidth = this.createHud().getFrameWidth(6);
         // The arrows sit 2 pixels outside the type box on each side, level with its top minus 1.
         int rightX = (this.width + typeBoxWidth) / 2 + 2;
         this.createHud().drawCell(g, 5, rightX, arrowY, 0);
         int leftX = (this.width - typeBoxWidth) / 2 - 2;
         this.createHud().drawCell(g, 4, leftX, arrowY, 0);
      }

   }

   protected static void unloadLevel() {
      LevelLoader.unload();
   }

   /**
    * Drops the scene, sprites, fade table, text bundle 2 and sound, and sets stage to -1 so no
    * stage branch runs until setStage is called.
    */
   protected final void releaseAll() {
      this.unloadScene();
      this.clearBounds();
      this.sprite = null;
      ImageSprite.releaseFadeTable();
      LangBundle.unloadBundle(2);
      this.stopSound();
      this.map = null;
      this.sprites = null;
      this.cursorSprite = null;
      this.stage = -1;
   }

   /**
    * Resets timer 6, starts timer 0, enters the play stage in mode 0, then calls updateGame twice
    * with frameDelta, so play has advanced two steps when this returns.
    */
   private void startGame() {
      Timing.reset(6);
      Timing.startTimer(0);
      this.setStage(4);
      this.setMode(0);
      this.updateGame(frameDelta);
      this.updateGame(frameDelta);
   }

   /**
    * Unlike startGame, resets nothing: it restarts timers 0 and 3 and goes back to the play stage.
    * pauseTimers stops the same two timers.
    */
   protected final void resumeGame() {
      this.resetSound();
      Timing.startTimer(0);
      Timing.startTimer(3);
      this.setStage(4);
   }

   /**
    * Sets the stage and runs its entry work. NodeLayout is reset both when entering and when
    * leaving the play stage 4.
    */
   public final void setStage(int newState) {
      int previous = this.stage;
      this.stage = newState;
      if(newState == 4) {
         NodeLayout.reset(0, 0);
         // On entering play, any special object is stored as the pending reward. If its item is
         // not already held, it is granted, except in cell type 1, where removeItem is called for
         // it instead.
         if((GameBase.pendingReward = this.findSpecialObject()) != null && !GameBase.hasItems(GameBase.pendingReward[0])) {
            if(GameBase.cellTypeAt(this.getLevel(), this.getColumn()) != 1) {
               this.grantItem(GameBase.pendingReward[0]);
            } else {
               this.removeItem(GameBase.pendingReward[0]);
            }
         }
      } else if(previous == 4) {
         NodeLayout.reset(0, 0);
      }

      switch(newState) {
      case 0:
         this.text = GameBase.textOf(11);
         this.subtitle = GameBase.textOf(9);
         NodeLayout.updateLabelText();
         this.wrapWidth = this.width - 14;
         break;
      case 1:
         // The cursor starts at findFreeSlot's index. availableCount skips only known locations;
         // the key handler also skips marked ones.
         this.selectedIndex = this.findFreeSlot();
         this.selectedLocation = this.sections[this.getSectionIndex()][this.selectedIndex];
         this.availableCount = 0;

         for(int i = 0; i < this.sections[this.getSectionIndex()].length; ++i) {
            if(!this.isCellKnown(this.getLevel(), this.sections[this.getSectionIndex()][i])) {
               ++this.availableCount;
            }
         }

         this.text = GameBase.textOf(11);
         this.subtitle = GameBase.textOf(9);
         NodeLayout.updateLabelText();
         this.playSound(1);
         break;
      case 2:
      case 10:
         this.reset();
         // Reloads the sheets that loading step 25 cleared, since drawPage and drawFrame need
         // them.
         if(this.characterSprites == null) {
            this.characterSprites = TileMap.loadMap("/characters.uspac", "/cindy.png,/claire.png,/lindsay.png");
         }

         if(this.mapSprites == null) {
            this.mapSprites = TileMap.loadMap("/map.uspac", "/locations.png,/map_bkg.png");
         }

         this.text = GameBase.textOf(8);
         this.subtitle = GameBase.textOf(9);
         NodeLayout.updateLabelText();
         // Every page sequence starts at page 0; true selects the ending script.
         this.pageIndex = 0;
         this.setupPage(newState == 10);
         break;
      case 3:
         this.text = GameBase.textOf(11);
         this.subtitle = GameBase.textOf(9);
         NodeLayout.updateLabelText();
         break;
      case 4:
         // The label depends on getState: states 2 and 3 get a fixed text with no subtitle, and
         // states 1, 4 and 5 get refreshPrompt's text.
         if(this.getState() == 3 || this.getState() == 2) {
            this.text = GameBase.textOf(14);
            this.subtitle = null;
         } else if(this.getState() == 1 || this.getState() == 4 || this.getState() == 5) {
            this.refreshPrompt();
         }

         NodeLayout.updateLabelText();
         break;
      default:
         break;
      case 6:
      case 7:
      case 8:
         if(newState == 8) {
            this.playSound(4);
         }

         this.reset();
         if(this.characterSprites == null) {
            this.characterSprites = TileMap.loadMap("/characters.uspac", "/cindy.png,/claire.png,/lindsay.png");
         }

         if(this.mapSprites == null) {
            this.mapSprites = TileMap.loadMap("/map.uspac", "/locations.png,/map_bkg.png");
         }

         if(newState == 7) {
            OverloadedFont tipFont = this.createFont();
            this.wrapWidth = this.width - 14;
            // The tip is string 180 plus the level, wrapped 14 pixels narrower than the screen.
            this.wrappedLines = LangBundle.wrapText(tipFont, LangBundle.getString(180 + this.getLevel()), this.wrapWidth);
            this.scrollOffset = 0;
         } else if(newState == 6) {
            OverloadedFont listFont = this.createFont();
            this.wrapWidth = this.width - 14;
            this.wrappedLines = LangBundle.wrapText(listFont, GameBase.describeItems(this.getLevel()).toCharArray(), this.wrapWidth);
            this.scrollOffset = 0;
            // The list's height in pixels is the font height times the number of wrapped lines;
            // the scroll limits in updateGame use it.
            this.scrollRange = listFont.getHeight() * this.wrappedLines.length;
         }

         this.text = GameBase.textOf(11);
         this.subtitle = GameBase.textOf(9);
         // For the end stage, resetSound runs after playSound(4) has started its sound.
         if(newState == 8) {
            this.resetSound();
         }

         NodeLayout.updateLabelText();
         break;
      case 9:
         this.clearCellCount();
      }

   }

   protected final int getStage() {
      return this.stage;
   }

   protected final void pauseTimers() {
      this.stopSound();
      Timing.stopTimer(0);
      Timing.stopTimer(3);
   }

   /**
    * Fills the screen and draws the background centred. It then draws a bordered frame, or for
    * peek() == 1 a plain fill with a centred overlay image. Last come the caption, the progress
    * bar from CommandQueue.progress, and a blinking prompt when progress is -4096.
    */
   public final void paintLoadingScreen(Graphics g) {
      g.setColor(663081);
      g.setClip(0, 0, this.width, this.height);
      g.fillRect(0, 0, this.width, this.height);
      if(this.getBackground() != null) {
         this.getBackground().drawImage(g, (this.width - this.getBackground().getWidth()) / 2, (this.height - this.getBackground().getHeight()) / 2);
      }

      int progress = CommandQueue.progress();
      // Border frames: 0 and 1 are the top corners, 3 and 4 the bottom corners, and 2 and 5 are
      // tiled along the top and bottom edges.
      if(this.peek() != 1) {
         if(this.loadingScreen != null) {
            int edgeX = this.loadingScreen.getFrameWidth(0);
            int cornerWidth = this.loadingScreen.getFrameWidth(1);
            int edgeStep = this.loadingScreen.getFrameWidth(2);
            this.loadingScreen.drawCell(g, 0, 0, 0, 0);
            this.loadingScreen.drawCell(g, 3, 0, this.height, 0);

            while(edgeX < this.width - cornerWidth - 1) {
               this.loadingScreen.drawCell(g, 2, edgeX, 0, 0);
               this.loadingScreen.drawCell(g, 5, edgeX, this.height, 0);
               edgeX += edgeStep;
            }

            this.loadingScreen.drawCell(g, 1, this.width, 0, 0);
            this.loadingScreen.drawCell(g, 4, this.width, this.height, 0);
         } else {
            g.setColor(663081);
            g.setClip(0, 0, this.width, this.height);
            g.fillRect(0, 0, this.width, this.height);
         }
      } else {
         g.setColor(16777215);
         g.fillRect(0, 0, this.width, this.height);
         // With no overlay image, nothing more is drawn: no caption, bar or prompt.
         if(this.getOverlayImage() == null) {
            return;
         }

         g.drawImage(this.getOverlayImage(), this.width / 2, this.height / 2, 3);
      }

      if(progress != -4096 || this.peek() == 8) {
         // Positions use per-mille steps of ten times the screen size. Example: height 320 gives
         // 3200 * 85 / 1000 + 5 = 277 for the bar's top, 85 percent down plus 5 pixels.
         int scaledHeight = this.height * 1000 / 100;
         int barTop = scaledHeight * 85 / 1000 + 5;
         // The caption sits one font line above the bar. On state 8 it shows only while progress
         // is not -4096.
         if(this.peek() != 1 && LangBundle.isBundleLoaded(0) && (this.peek() != 8 || this.peek() == 8 && progress != -4096)) {
            char[] caption = LangBundle.getString(0);
            g.setColor(0);
            this.createFont().drawChars(g, caption, 0, caption.length, this.width / 2 - this.createFont().stringWidth(caption, 0, caption.length) / 2, barTop - this.createFont().getHeight(), 20);
         }

         if(progress != -4096) {
            int scaledWidth = this.width * 1000 / 100;
            int barY = barTop + 1;
            // The bar starts at 15 percent of the width and spans 70 percent, with a height of 4
            // percent of the screen. Example: width 240, height 320 gives x 36, width 168, height
            // 12.
            int barX = scaledWidth * 15 / 1000;
            int barWidth = scaledWidth * 70 / 1000;
            int barHeight = (scaledHeight << 2) / 1000;
            int fillY = barY + 2;
            int fillX = barX + 2;
            int fillMaxWidth = barWidth - 3;
            int fillHeight = barHeight - 3;
            if(this.loadingScreen != null) {
               // The clip is saved because the fill below narrows it with clipRect; it is restored
               // once the bar is drawn.
               int clipX = g.getClipX();
               int clipY = g.getClipY();
               int clipWidth = g.getClipWidth();
               int clipHeight = g.getClipHeight();
               this.loadingScreen.drawCell(g, 6, barX, barY, 0);
               this.loadingScreen.drawCell(g, 7, barX + barWidth, barY, 0);
               g.setClip(barX, 0, barWidth, this.height);

               // Tiles the empty bar with frame 8 between end caps 6 and 7.
               for(int tileX = barX; tileX < barX + barWidth; tileX += this.loadingScreen.getFrameWidth(8)) {
                  this.loadingScreen.drawCell(g, 8, tileX, barY, 0);
               }

               // progress is a 12-bit fixed-point fraction of the bar
               int filledWidth = FixedMath.mulFixed(fillMaxWidth << 12, progress) >> 12;
               g.clipRect(barX, 0, filledWidth, this.height);

               for(int tileX = barX; tileX < barX + filledWidth; tileX += this.loadingScreen.getFrameWidth(9)) {
                  this.loadingScreen.drawCell(g, 9, tileX, barY + 1, 0);
               }

               g.setClip(clipX, clipY, clipWidth, clipHeight);
            } else {
               g.setColor(0);
               g.drawRect(barX, barY, barWidth, barHeight);
               g.setColor(11206665);
               g.fillRect(fillX, fillY, FixedMath.mulFixed(fillMaxWidth << 12, progress) >> 12, fillHeight);
            }
         }

         // The prompt blinks only when progress is -4096, so it replaces the bar, and is drawn
         // just above the bar's position.
         if(this.peek() != 1 && progress == -4096 && System.currentTimeMillis() % 1000L < 500L) {
            char[][] prompt = GameBase.wrapText(this.createFont(), GameBase.formatText(LangBundle.getString(1), this.digitChars), this.width);
            int promptHeight = prompt.length * (this.createFont().getHeight() - 2) + 2;
            GameBase.drawLines(g, prompt, 0, prompt.length, this.createFont(), this.width / 2, barTop - promptHeight, -2, 17);
         }
      }

   }

   /**
    * Returns true if this call unlocked at least one item, and false in a locked chapter. Each
    * item is unlocked at most once, since each check skips items already held. The checks run only
    * when the current cell is selected.
    */
   public final boolean isTimed() {
      if(this.isLocked()) {
         return false;
      } else {
         boolean unlocked = false;
         if(this.isCurrentCellSelected()) {
            // Item 7 applies only to cell type 0, when the time limit minus the time left is under
            // 120000.
            if(GameBase.cellTypeAt(this.getLevel(), this.getColumn()) == 0 && this.timeLimitAt(this.getColumn()) - this.getTimeLeft() < 120000 && !GameBase.hasItems(7)) {
               this.unlockItem(7);
               unlocked = true;
            }

            if(this.getTimeLeft() < 10000 && !GameBase.hasItems(9)) {
               this.unlockItem(9);
               unlocked = true;
            }

            if(this.allCellsRevealed() && !GameBase.hasItems(3)) {
               this.unlockItem(3);
               unlocked = true;
            }

            // Item 2 needs the row complete; item 6 also needs every cell complete.
            if(this.isRowComplete()) {
               if(!GameBase.hasItems(2)) {
                  this.unlockItem(2);
                  unlocked = true;
               }

               if(this.isAllComplete() && !GameBase.hasItems(6)) {
                  this.unlockItem(6);
                  unlocked = true;
               }
            }
         }

         return unlocked;
      }
   }

   public final void loadLoadingScreen() {
      this.loadingScreen = TileMap.loadMap("/loadingscreen.uspac", "/loadingscreen.png");
   }

   /**
    * Picks the entry stage from the screen just left: 12 leads to the tip if the row is complete,
    * else the title, and then unusable items are dropped. 11 leads to the picker, and 8 starts
    * play.
    */
   public final void enterChapter(int previous) {
      if(previous == 12) {
         if(this.isRowComplete()) {
            this.setStage(7);
         } else {
            this.setStage(0);
         }

         this.dropUnusableItems();
      } else if(previous == 11) {
         this.setStage(1);
      } else if(previous == 8) {
         this.startGame();
      }

   }

   public abstract ImageSprite getBackground();

   protected abstract char[] getPromptText();

   protected abstract Image getOverlayImage();

   /**
    * Called each play frame from updateGame when the current cell type is 1.
    */
   public abstract void updateState(int delta);

   /**
    * Called each play frame from drawState when the current cell type is 1, before the labels are
    * painted.
    */
   public abstract void render(Graphics g);

   public final SceneLayer getCursorSprite() {
      return this.cursorSprite;
   }

   /**
    * Wraps the current page's string to the bubble's inner width and picks the first window of
    * lines and the bubble height.
    */
   private void setupPage(boolean ending) {
      int[][] script = null;
      if(ending) {
         script = SceneData.scriptTable[SceneData.scriptTable.length - 1][0];
      } else {
         script = SceneData.scriptTable[this.getLevel()][this.getColumn()];
      }

      OverloadedFont font = this.createFont();
      this.boxWidth = this.width - 2 * this.margin;
      int leftWidth = this.bubbleSprites.getFrameWidth(4);
      int rightWidth = this.bubbleSprites.getFrameWidth(5);
      int topHeight = this.bubbleSprites.getFrameHeight(6);
      int bottomHeight = this.bubbleSprites.getFrameHeight(7);
      this.textWidth = this.boxWidth - leftWidth - rightWidth;
      this.lines = LangBundle.wrapText(font, LangBundle.getString(script[this.pageIndex][1]), this.textWidth);
      this.firstLine = 0;
      // Fits lines of font height plus a 2-pixel gap below portrait frame 0, the bubble edges and
      // 20 pixels; the +2 allows for no gap after the last line. Example: height 320, edges 8
      // each, portrait 100, font 12 gives 186 / 14 = 13.
      this.linesPerPage = (this.height - 10 - 10 - topHeight - bottomHeight - this.characterSprites.getFrameHeight(0) + 2) / (font.getHeight() + 2);
      if(this.lines.length <= this.linesPerPage) {
         this.visibleLines = this.lines.length;
      } else if(this.firstLine + this.linesPerPage == this.lines.length - 1) {
         this.visibleLines = this.linesPerPage - 1;
      } else {
         this.visibleLines = this.linesPerPage;
      }

      this.boxHeight = topHeight + bottomHeight + font.getHeight() * this.visibleLines + 2 * (this.visibleLines - 1);
   }
}
