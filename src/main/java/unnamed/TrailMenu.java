/*
 * Drives a level's focus trail and its result overlay. setState switches between phases 0, 1 and
 * 3, and phase 3 scores the current cell and sets the result text. setTarget fixes an elliptical
 * focus area around a chosen cell. updatePath then accumulates elapsed time on Timing channel 3,
 * drops the target after 3000 ms or on cell types 0, 1 and 9, and recomputes up to six orbiting
 * trail points, which paintTrail draws. pickAutoTarget chooses among candidates by cell type, and
 * onTick applies a tip or time penalty when the streak runs low. A currentIndex of -1 means no
 * target.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class TrailMenu extends ScrollableText {
   /**
    * Last value passed to setState, returned by getState.
    */
   protected int state;
   public int[] candidates;
   public int idleCount;
   public boolean active2;
   private int pendingIndex;
   int currentIndex;
   private int[] focusRect;
   private int trailCount;
   /**
    * Trail offsets relative to the origin given to paintTrail; index 0 uses the current frame's
    * angle and higher indexes lag behind it.
    */
   private int[] trailX;
   private int[] trailY;
   /**
    * Milliseconds since the current target was chosen; reaching 3000 drops the target in
    * updatePath.
    */
   private int elapsedMs;
   long lastInputTime;

   public TrailMenu() {
      this.state = 0;
      this.active2 = false;
      this.pendingIndex = -1;
      // -1 means no trail points; setTarget starts at 0 and updatePath grows it by one per call.
      this.trailCount = -1;
      this.trailX = new int[6];
      this.trailY = new int[6];
      this.elapsedMs = 0;
   }

   public abstract boolean canAutoPick();


   public final void setState(int newState) {
      switch (newState) {
         case 0:
            this.clearTarget();
            // Item 11 is only adjusted while it is not already held: it is removed while hints
            // used stay below the chapter's hint count, and granted otherwise.
            if (!GameBase.hasItems(11)) {
               if (this.getHintCount() < this.getChapterHints()) {
                  this.removeItem(11);
               } else {
                  this.grantItem(11);
               }
            }

            this.setBlinking(false);
            break;
         case 1:
            GameBase.resetTimerTick();
            if (this.isLocked()) {
               this.resetTimeLimit();
            }

            this.resetElapsed();
            break;
         case 3:
            this.clearTarget();
            // Backdated by 301 ms, one more than 300.
            this.lastInputTime = System.currentTimeMillis() - 300L - 1L;
            this.setExpanded(false);
            // The success branch plays sound 2, marks visited cells and saves; a failure only
            // plays sound 3.
            if (this.isCurrentCellSelected()) {
               this.playSound(2);
               this.markVisitedCells();
               this.save(-1);
               if (this.isAllComplete()) {
                  // Set only here and never cleared in this class.
                  GameBase.revealAllLevels = true;
               }
            } else {
               this.playSound(3);
            }

            this.text = GameBase.textOf(11);
            if (this.isLocked()) {
               this.subtitle = null;
            } else {
               this.subtitle = GameBase.textOf(7);
            }

            NodeLayout.updateLabels();
      }

      this.state = newState;
   }

   public final int getState() {
      return this.state;
   }

   protected final void resetLevel() {
      this.clearText();
      this.clearTarget();
      this.bodyText = null;
      this.owner = null;
      this.active = false;
      this.queueCount = 0;
      this.queueHead = 0;
      this.messageTexts = new char[5][];
      this.messageTitles = new char[5][];
      this.messageFlags = new boolean[5];
      this.messageIcons = new SceneLayer[5];
      this.messageIconIndexes = new int[5];
      this.resetMode2();
      this.computeLayout();
   }

   protected final void paintMenu(Graphics g) {
      this.drawPanel(g);
      this.drawBackground(g, false);
      g.setClip(0, 0, this.width, this.height);
      int fontHeight = this.createFont().getHeight();
      this.x = 5;
      this.frameWidth = this.width - 10;
      int textWidth = this.frameWidth - 10;
      // The null-Graphics drawText call supplies only the message's wrapped height. The total adds
      // a 5 top margin, half a line of gap, one prompt line and a 5 bottom margin; with fontHeight
      // 12 and a 30-pixel message that is 58, centred at (height - 58) / 2.
      this.totalHeight = 5 + fontHeight / 2 + fontHeight + 5 + GameBase.drawText(null, this.createSmallFont(), this.isCurrentCellSelected() ? LangBundle.getString(131294) : LangBundle.getString(131295), textWidth, this.width / 2, 0, 0, 3);
      this.y = (this.height - this.totalHeight) / 2;
      this.paintFrame(g);
      int textY = this.y + 5;
      // The branches differ only in the message string; the prompt line is skipped while locked.
      if (this.isCurrentCellSelected()) {
         textY += GameBase.drawText(g, this.createSmallFont(), LangBundle.getString(131294), textWidth, this.width / 2, textY, 0, 1);
         if (!this.isLocked()) {
            textY += fontHeight / 2;
            this.createFont().drawString(g, new String(LangBundle.getString(131297)), this.width / 2, textY, 1);
         }
      } else {
         textY += GameBase.drawText(g, this.createSmallFont(), LangBundle.getString(131295), textWidth, this.width / 2, textY, 0, 1);
         if (!this.isLocked()) {
            textY += fontHeight / 2;
            this.createFont().drawString(g, new String(LangBundle.getString(131297)), this.width / 2, textY, 1);
         }
      }

   }

   public final void paintTrail(Graphics g, int originX, int originY) {
      // A trailCount above 0 is required, so the single point set by setTarget is not drawn until
      // updatePath adds a second.
      if (this.hasTarget() && !GameBase.cellBrowseMode && this.trailCount > 0) {
         // Drawn from the oldest point down to index 0 so the newest lands on top; point i uses
         // sprite cell i + 2.
         for(int i = this.trailCount; i >= 0; --i) {
            this.getCursorSprite().drawCell(g, i + 2, 0, originX + this.trailX[i], originY + this.trailY[i], 0, 0);
         }
      }

   }

   public final void updatePath(int dt) {
      // Timeout: a target held for 3000 ms or more is cleared before anything else runs.
      if (this.hasTarget() && this.elapsedMs >= 3000) {
         this.clearTarget();
      }

      if (!this.hasTarget()) {
         // Resetting channel 3 while idle keeps idle time out of the next target's elapsed count.
         Timing.reset(3);
      } else {
         this.elapsedMs = (int)(this.elapsedMs + Timing.getTime(3));
         Timing.reset(3);
         if (this.isFast()) {
            // one bit per edge of the focus area that the position has passed
            int edges = 0;
            // Positions and extents are shifted right by 12 into whole units. Each comparison sets
            // one bit, so passing the right and bottom edges gives 1 | 4 = 5 for setMode.
            if (this.posX >> 12 > this.focusRect[0] + this.focusRect[2] + (this.extentX >> 12) - this.getOffsetX()) {
               edges = 1;
            }

            if (this.posX >> 12 < this.focusRect[0] - this.focusRect[2] - (this.extentX >> 12) - this.getOffsetX()) {
               edges |= 2;
            }

            if (this.posY >> 12 > this.focusRect[1] + this.focusRect[3] + (this.extentY >> 12) - this.getOffsetY()) {
               edges |= 4;
            }

            if (this.posY >> 12 < this.focusRect[1] - this.focusRect[3] - (this.extentY >> 12) - this.getOffsetY()) {
               edges |= 8;
            }

            this.setMode(edges);
         }

         // The cell's type is its top byte; types 0, 1 and 9 end the trail at once.
         if (this.getCell(this.currentIndex) >> 24 == 0 || this.getCell(this.currentIndex) >> 24 == 1 || this.getCell(this.currentIndex) >> 24 == 9) {
            this.clearTarget();
            return;
         }

         // Grows by one per call until index 5, giving at most six points.
         if (this.trailCount < this.trailX.length - 1) {
            ++this.trailCount;
         }

         for(int i = 0; i <= this.trailCount; ++i) {
            // The shift binds after the subtraction, so the angle is dt * ((frameCount - i) << 12)
            // / 150; the trig result is treated as 12-bit fixed point, so a value of 4096 places
            // the point one full radius from the centre.
            this.trailX[i] = this.focusRect[0] + (this.focusRect[2] * FixedMath.cos(dt * (this.getFrameCount() - i << 12) / 150) >> 12);
            this.trailY[i] = this.focusRect[1] + (this.focusRect[3] * FixedMath.sin(dt * (this.getFrameCount() - i << 12) / 150) >> 12);
         }

         if (this.isBlinking()) {
            return;
         }
      }
   }

   public final void setTarget(int index, int scale) {
      if (index >= 0) {
         // Retargeting the same index keeps the elapsed time, so the 3000 ms timeout is not
         // extended.
         if (index != this.currentIndex) {
            this.elapsedMs = 0;
            Timing.reset(3);
            this.currentIndex = index;
         }

         int[] at = this.getPosition(this.getCell(index));
         int[] box = new int[4];
         this.map.getCellInfo(this.resolve(this.getCell(index)), box);
         this.focusRect = new int[4];
         // Centre is the cell position plus the box offset plus half the box size.
         this.focusRect[0] = at[0] + box[0] + box[2] / 2;
         this.focusRect[1] = at[1] + box[1] + box[3] / 2;
         // Radii are scale times half the box; a 20-wide box with scale 2 gives 2 * 20 / 2 = 20.
         this.focusRect[2] = scale * box[2] / 2;
         this.focusRect[3] = scale * box[3] / 2;
         this.trailCount = 0;
         this.setMode(1);
      }
   }

   public final boolean hasTarget() {
      return this.currentIndex >= 0;
   }

   public final int getCurrentIndex() {
      return this.currentIndex;
   }

   public final void clearTarget() {
      this.elapsedMs = 0;
      this.trailCount = -1;
      this.currentIndex = -1;
      this.resetMode();
   }

   public final int pickAutoTarget() {
      if (this.canAutoPick()) {
         return this.autoPickIndex();
      } else {
         int targetCount = 0;
         int type10Count = 0;

         int i;
         // Counts candidates of types 2, 3 and 4, and separately those of type 10.
         for(i = 0; i < this.candidates.length; ++i) {
            if (this.getCell(this.candidates[i]) >> 24 != 2 && this.getCell(this.candidates[i]) >> 24 != 3 && this.getCell(this.candidates[i]) >> 24 != 4) {
               if (this.getCell(this.candidates[i]) >> 24 == 10) {
                  ++type10Count;
               }
            } else {
               ++targetCount;
            }
         }

         if (targetCount > 0) {
            // Random retries end because at least one matching candidate was counted; types 2 to 4
            // win over type 10, and -1 is returned when neither exists.
            do {
               i = RandomUtil.randomUpTo(this.candidates.length - 1);
            } while(this.getCell(this.candidates[i]) >> 24 != 2 && this.getCell(this.candidates[i]) >> 24 != 3 && this.getCell(this.candidates[i]) >> 24 != 4);

            return this.candidates[i];
         } else if (type10Count > 0) {
            do {
               i = RandomUtil.randomUpTo(this.candidates.length - 1);
            } while(this.getCell(this.candidates[i]) >> 24 != 10);

            return this.candidates[i];
         } else {
            return -1;
         }
      }
   }

   public final void resetPending(int index) {
      this.pendingIndex = -1;
   }

   public final int autoPickIndex() {
      return this.pendingIndex;
   }

   public final void onTick() {
      this.decrementStreak();
      // After the decrement, this fires once the streak is -5 or lower, and only outside the last
      // stage and while unlocked.
      if (!this.isLastStage() && !this.isLocked() && this.getStreak() + 5 <= 0) {
         // The first time, tip 5 is shown if tips are on; otherwise 60000 ms are subtracted and
         // blinking starts.
         if (!GameBase.isTipShown(5) && GameBase.isTipsOn()) {
            this.showTip(5);
         } else {
            this.subtractTime(60000L);
            this.setBlinking(true);
         }

         this.clearStreak();
         this.resetElapsed();
         ++this.idleCount;
         // Item 10 is unlocked on exactly the second trigger, if it is not already held.
         if (this.idleCount == 2 && !GameBase.hasItems(10)) {
            this.unlockItem(10);
         }
      }

   }
}
