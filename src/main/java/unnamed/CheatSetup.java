package unnamed;

/**
 * Puts the switches of the typed codes in their start position.
 **/
public final class CheatSetup {

    private CheatSetup() {}

    /**
     * Turns off every switch the typed codes set and puts MenuCanvas's two code counters back at
     * zero.
     */
    public static void init() {
        GameBase.showOutlines = false;
        GameBase.cellBrowseMode = false;
        GameBase.tutorialActive = false;
        GameBase.itemCycleMode = false;
        GameBase.timerPaused = false;
        GameBase.hintAllowed = false;
        MenuCanvas.cheatIndex = 0;
        MenuCanvas.cheatStage = 0;
    }
}
