package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GameScreen3 extends ObjectState {
  public final void updateState(int delta) {
    switch (state) {
      case 0: // screenEnter
        resetLevel();
        pickTargets(3, 4);
        int vw = getWidth();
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
        if (GameBase.flagL) { setState(6); return; }
        showNext();
        if (isReady()) { updateDialog(delta); return; }
        updatePath(delta);
        update(delta, 0, 0);
        showTip(2);
        if (!isLastStage() && !isLocked()) tickTimer();
        boolean hint = wasJustPressed(21) || NodeLayout.isPendingAction(0);
        if (!hint && wasJustPressed(0)) hint = true;
        if (hint) {
          int usage = (isLocked() || isLastStage()) ? 1 : 2;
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
        if (anyJustPressed(FIRE_KEYS) || wasJustPressed(21) || NodeLayout.isPendingAction(0)) {
          setState(1);
          setDefaultPrompt();
          NodeLayout.updateLabelText();
        }
        return;
      case 3: // waitConfirm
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
}
