package unnamed;

/**
 * Puts the switches of the typed codes in their start position.
 **/
public final class CheatSetup {

    private CheatSetup() {}

    public static void init() {
        GameBase.flagA = false;
        GameBase.flagB = false;
        GameBase.flagL = false;
        GameBase.flagM = false;
        GameBase.timerPaused = false;
        GameBase.hintAllowed = false;
        MenuCanvas.cheatIndex = 0;
        MenuCanvas.cheatStage = 0;
    }
}
