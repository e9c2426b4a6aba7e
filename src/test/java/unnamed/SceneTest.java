/*
 * Plays single scenes to their end with the keys a player would press. Two tests reach a scene of
 * each cell type, one through a new game and the map, one by a jump code from the main menu, and
 * find every listed object with the cursor. The others jump to a scene to end it with no time left
 * and to miss again and again, checking the tip and the minute taken.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SceneTest {
    @Test
    public void firstKindSceneIsPlayedToItsResult() throws Exception {
        Suite.play(SceneTest.class, "firstKind");
    }

    @Test
    public void secondKindSceneIsPlayedToItsResult() throws Exception {
        Suite.play(SceneTest.class, "secondKind");
    }

    @Test
    public void aSceneEndsWhenItsTimeRunsOut() throws Exception {
        Suite.play(SceneTest.class, "timeOut");
    }

    public static void secondKind() throws Exception {
        Phone.toMainMenu();
        // The jump code leads from the main menu straight into a scene of cell type 1, with no new
        // game.
        Phone.jump("#468613");
        GameScreen game = Phone.game();
        assertEquals(1, game.currentCellType());
        Phone.findAll();
        // Finding every object leaves the cell selected, unlike the time-out below.
        assertTrue(game.isCurrentCellSelected());
    }

    public static void timeOut() throws Exception {
        Phone.toMainMenu();
        Phone.jump("#468611");
        // After this code the result comes with zero time left and the cell unselected; fire then
        // returns to the map.
        Phone.type("#9797");
        Phone.waitForResult();
        GameScreen game = Phone.game();
        assertEquals(0, game.getTimeLeft());
        assertTrue(!game.isCurrentCellSelected());
        Phone.press(Phone.FIRE);
        Phone.waitForStage(1);
    }

    @Test
    public void missesCostATipThenAMinute() throws Exception {
        Suite.play(SceneTest.class, "misses");
    }

    public static void misses() throws Exception {
        Phone.toMainMenu();
        Phone.jump("#468611");
        GameScreen game = Phone.game();
        // Holding LEFT and then UP moves the cursor far from where it starts, so that the fires
        // below hit no object.
        Phone.hold(Phone.LEFT, 1500);
        Phone.hold(Phone.UP, 1500);
        int left = game.getTimeLeft();
        // Dismissing first makes each FIRE a miss rather than the closing of a message box; five
        // misses bring up the tip.
        for (int misses = 0; misses < 5; misses++) {
            Phone.dismiss();
            Phone.press(Phone.FIRE);
        }
        Phone.frames(300);
        assertEquals("Tip: after five misses in a row you lose a minute.", new String(game.bodyText));
        // Five more misses take a minute: time left drops more than 60000 ms below the value read
        // before, and isBlinking holds.
        for (int misses = 0; misses < 5; misses++) {
            Phone.dismiss();
            Phone.press(Phone.FIRE);
        }
        assertTrue(game.getTimeLeft() < left - 60000);
        assertTrue(game.isBlinking());
    }

    public static void firstKind() throws Exception {
        Phone.toMainMenu();
        Phone.newGame();
        Phone.press(Phone.FIRE);
        Phone.toPlace(0);
        GameScreen game = Phone.game();
        assertEquals(0, game.currentCellType());
        Phone.dismiss();
        // After '0' the hint count reads 4 and a target is set.
        Phone.press('0');
        assertEquals(4, game.getHintCount());
        assertTrue(game.hasTarget());
        Phone.findAll();
        // With every object found the cell state is 8; fire then goes to the map, where place 0,0
        // is known.
        assertEquals(8, game.currentCellState());
        Phone.press(Phone.FIRE);
        Phone.waitForStage(1);
        assertTrue(game.isCellKnown(0, 0));
    }
}
