/*
 * Reaches a scene with a typed code and finds three targets. It then checks that the award's box
 * opens with its text and that award 0 is held. A second run of the program checks that the award
 * is still held and shown in the awards list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AwardTest {
    @Test
    public void threeFindsInAPlaceEarnAnAwardThatIsKept() throws Exception {
        Suite.play(AwardTest.class, "earn");
        Suite.playAgain(AwardTest.class, "list");
    }

    public static void earn() throws Exception {
        Phone.toMainMenu();
        Phone.jump("#468611");
        GameScreen game = Phone.game();
        for (int i = 0; i < 3; i++) {
            Phone.find(GameBase.targets[i]);
        }
        // The game's active flag going up is taken as the award's box being open.
        Phone.waitFor("the award's box", new Phone.Condition() {
            public boolean holds() {
                return Phone.game().active;
            }
        });
        assertEquals("Find three objects in one place.", new String(game.bodyText));
        assertTrue(GameBase.hasItems(0));
        Phone.endScene();
    }

    public static void list() throws Exception {
        Phone.againToMainMenu();
        assertTrue(GameBase.hasItems(0));
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitForLayout(10);
        // The first row shows an empty box, the second a filled one.
        assertEquals("\u25a1 First finds", Phone.text(41));
        assertEquals("\u25a0 Sharp eyes", Phone.text(42));
    }
}
