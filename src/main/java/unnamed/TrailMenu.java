package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class TrailMenu extends ScrollableText {
   protected int state;
   public int[] candidates;
   public int idleCount;
   public boolean active2;
   private int pendingIndex;
   int currentIndex;
   private int[] focusRect;
   private int trailCount;
   private int[] trailX;
   private int[] trailY;
   private int elapsedMs;
   long lastInputTime;

   public TrailMenu() {
      this.state = 0;
      this.active2 = false;
      this.pendingIndex = -1;
      this.trailCount = -1;
      this.trailX = new int[6];
      this.trailY = new int[6];
      this.elapsedMs = 0;
   }

   public abstract boolean canAutoPick();


   public final void setState(int var1) {
      switch (var1) {
         case 0:
            this.clearTarget();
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
            this.lastInputTime = System.currentTimeMillis() - 300L - 1L;
            this.setExpanded(false);
            if (this.isCurrentCellSelected()) {
               this.playSound(2);
               this.markVisitedCells();
               this.save(-1);
               if (this.isAllComplete()) {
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

      this.state = var1;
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

   protected final void paintMenu(Graphics var1) {
      this.drawPanel(var1);
      this.drawBackground(var1, false);
      var1.setClip(0, 0, this.width, this.height);
      int var2 = this.createFont().getHeight();
      this.x = 5;
      this.frameWidth = this.width - 10;
      int var4 = this.frameWidth - 10;
      this.totalHeight = 5 + var2 / 2 + var2 + 5 + GameBase.drawText((Graphics)null, this.createSmallFont(), this.isCurrentCellSelected() ? LangBundle.getString(131294) : LangBundle.getString(131295), var4, this.width / 2, 0, 0, 3);
      this.y = (this.height - this.totalHeight) / 2;
      this.paintFrame(var1);
      int var5 = this.y + 5;
      if (this.isCurrentCellSelected()) {
         var5 += GameBase.drawText(var1, this.createSmallFont(), LangBundle.getString(131294), var4, this.width / 2, var5, 0, 1);
         if (!this.isLocked()) {
            var5 += var2 / 2;
            this.createFont().drawString(var1, new String(LangBundle.getString(131297)), this.width / 2, var5, 1);
         }
      } else {
         var5 += GameBase.drawText(var1, this.createSmallFont(), LangBundle.getString(131295), var4, this.width / 2, var5, 0, 1);
         if (!this.isLocked()) {
            var5 += var2 / 2;
            this.createFont().drawString(var1, new String(LangBundle.getString(131297)), this.width / 2, var5, 1);
         }
      }

   }

   public final void paintTrail(Graphics var1, int var2, int var3) {
      if (this.hasTarget() && !GameBase.flagB && this.trailCount > 0) {
         for(int var4 = this.trailCount; var4 >= 0; --var4) {
            this.getCursorSprite().drawCell(var1, var4 + 2, 0, var2 + this.trailX[var4], var3 + this.trailY[var4], 0, 0);
         }
      }

   }

   public final void updatePath(int var1) {
      if (this.hasTarget() && this.elapsedMs >= 3000) {
         this.clearTarget();
      }

      if (!this.hasTarget()) {
         Timing.reset(3);
      } else {
         this.elapsedMs = (int)(this.elapsedMs + Timing.getTime(3));
         Timing.reset(3);
         if (this.isFast()) {
            // one bit per edge of the focus area that the position has passed
            int var2 = 0;
            if (this.posX >> 12 > this.focusRect[0] + this.focusRect[2] + (this.extentX >> 12) - this.getOffsetX()) {
               var2 = 1;
            }

            if (this.posX >> 12 < this.focusRect[0] - this.focusRect[2] - (this.extentX >> 12) - this.getOffsetX()) {
               var2 |= 2;
            }

            if (this.posY >> 12 > this.focusRect[1] + this.focusRect[3] + (this.extentY >> 12) - this.getOffsetY()) {
               var2 |= 4;
            }

            if (this.posY >> 12 < this.focusRect[1] - this.focusRect[3] - (this.extentY >> 12) - this.getOffsetY()) {
               var2 |= 8;
            }

            this.setMode(var2);
         }

         if (this.getCell(this.currentIndex) >> 24 == 0 || this.getCell(this.currentIndex) >> 24 == 1 || this.getCell(this.currentIndex) >> 24 == 9) {
            this.clearTarget();
            return;
         }

         if (this.trailCount < this.trailX.length - 1) {
            ++this.trailCount;
         }

         for(int var2 = 0; var2 <= this.trailCount; ++var2) {
            this.trailX[var2] = this.focusRect[0] + (this.focusRect[2] * FixedMath.cos(var1 * (this.getFrameCount() - var2 << 12) / 150) >> 12);
            this.trailY[var2] = this.focusRect[1] + (this.focusRect[3] * FixedMath.sin(var1 * (this.getFrameCount() - var2 << 12) / 150) >> 12);
         }

         if (this.isBlinking()) {
            return;
         }
      }
   }

   public final void setTarget(int var1, int var2) {
      if (var1 >= 0) {
         if (var1 != this.currentIndex) {
            this.elapsedMs = 0;
            Timing.reset(3);
            this.currentIndex = var1;
         }

         int[] var7 = this.getBounds(this.getCell(var1));
         int[] var4 = new int[4];
         this.map.getCellInfo(this.resolve(this.getCell(var1)), var4);
         this.focusRect = new int[4];
         this.focusRect[0] = var7[0] + var4[0] + var4[2] / 2;
         this.focusRect[1] = var7[1] + var4[1] + var4[3] / 2;
         this.focusRect[2] = var2 * var4[2] / 2;
         this.focusRect[3] = var2 * var4[3] / 2;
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
         int var1 = 0;
         int var2 = 0;

         int var3;
         for(var3 = 0; var3 < this.candidates.length; ++var3) {
            if (this.getCell(this.candidates[var3]) >> 24 != 2 && this.getCell(this.candidates[var3]) >> 24 != 3 && this.getCell(this.candidates[var3]) >> 24 != 4) {
               if (this.getCell(this.candidates[var3]) >> 24 == 10) {
                  ++var2;
               }
            } else {
               GameBase.cellTypeAt(this.getLevel(), this.getColumn());
               ++var1;
            }
         }

         if (var1 > 0) {
            do {
               var3 = RandomUtil.randomUpTo(this.candidates.length - 1);
            } while(this.getCell(this.candidates[var3]) >> 24 != 2 && this.getCell(this.candidates[var3]) >> 24 != 3 && this.getCell(this.candidates[var3]) >> 24 != 4);

            return this.candidates[var3];
         } else if (var2 > 0) {
            do {
               var3 = RandomUtil.randomUpTo(this.candidates.length - 1);
            } while(this.getCell(this.candidates[var3]) >> 24 != 10);

            return this.candidates[var3];
         } else {
            return -1;
         }
      }
   }

   public final void resetPending(int var1) {
      this.pendingIndex = -1;
   }

   public final int autoPickIndex() {
      return this.pendingIndex;
   }

   public final void onTick() {
      this.decrementStreak();
      if (!this.isLastStage() && !this.isLocked() && this.getStreak() + 5 <= 0) {
         long var1 = 0L;
         if (!GameBase.isTipShown(5) && GameBase.isTipsOn()) {
            this.showTip(5);
         } else {
            this.subtractTime(60000L);
            this.setBlinking(true);
         }

         this.clearStreak();
         this.resetElapsed();
         ++this.idleCount;
         if (this.idleCount == 2 && !GameBase.hasItems(10)) {
            this.unlockItem(10);
         }
      }

   }
}
