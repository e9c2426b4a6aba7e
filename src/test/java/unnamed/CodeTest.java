/*
 * Types codes at the main menu and checks each one's effect after 300 frames. It also plays the
 * code that shows every text in a scene until its boxes are gone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CodeTest {
    @Test
    public void typedCodesRunAndWrongOnesDoNothing() throws Exception {
        Suite.play(CodeTest.class, "codes");
    }

    public static void codes() throws Exception {
        Phone.toMainMenu();
        GameScreen game = Phone.game();
        // A wrong code leaves hints off and the menu on node 5.
        Phone.type("#1234");
        Phone.frames(300);
        assertFalse(GameBase.hintAllowed);
        assertEquals(5, NodeLayout.getNodeIndex());
        Phone.type("#4468");
        Phone.frames(300);
        assertTrue(GameBase.hintAllowed);
        assertFalse(game.blocked);
        // This code sets the game's blocked flag, which the code before left clear.
        Phone.type("#289");
        Phone.frames(300);
        assertTrue(game.blocked);
    }

    @Test
    public void theCodeThatShowsEveryTextEndsInPlay() throws Exception {
        Suite.play(CodeTest.class, "texts");
    }

    // #6679 shows the awards, the hints and the chapters' texts one box after another, then the scene goes on
    public static void texts() throws Exception {
        Phone.toMainMenu();
        Phone.jump("#468611");
        GameScreen game = Phone.game();
        Phone.type("#6679");
        // At most eight dismissals, so a box that never closes fails the checks below instead of
        // hanging the test.
        for (int i = 0; i < 8 && GameBase.tutorialActive; i++) {
            Phone.dismiss();
        }
        assertFalse(GameBase.tutorialActive);
        assertFalse(GameBase.timerPaused);
        assertEquals(1, game.getState());
    }
}
