package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SceneTest {
    @Test
    public void firstKindSceneIsPlayedToItsResult() throws Exception {
        Suite.play(SceneTest.class, "firstKind");
    }

    public static void firstKind() throws Exception {
        Phone.toMainMenu();
        Phone.press(Phone.FIRE);
        Phone.waitForLayout(13);
        Phone.type("5");
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForStage(0);
        Phone.press(Phone.FIRE);
        Phone.waitForStage(1);
        Phone.press(Phone.FIRE);
        Phone.waitForStage(2);
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        Phone.waitForStage(4);
        GameScreen game = Phone.game();
        assertEquals(0, game.currentCellType());
        Phone.findAll();
        assertEquals(8, game.currentCellState());
        assertTrue(game.score > 0 || game.getHintCount() == 5);
        Phone.press(Phone.FIRE);
        Phone.waitForStage(1);
        assertTrue(game.isCellKnown(0, 0));
    }
}
