/*
 * Checks that the pause menu stops the scene's clock and that its quit entry leads back to the
 * main menu. It also checks that time spent hidden is not taken from the time left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
    @Test
    public void thePauseMenuResumesAndQuits() throws Exception {
        Suite.play(PauseTest.class, "pauseMenu");
    }

    @Test
    public void timeAwayIsNotCounted() throws Exception {
        Suite.play(PauseTest.class, "hide");
    }

    static GameScreen scene() throws Exception {
        Phone.toMainMenu();
        Phone.jump("#468611");
        return Phone.game();
    }

    public static void pauseMenu() throws Exception {
        GameScreen game = scene();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForLayout(42);
        assertEquals(6, game.peek());
        assertEquals("2 up, 8 down", Phone.text(268));
        int left = game.getTimeLeft();
        Phone.frames(1500);
        // While paused for 1500 frames the time left stays the same; once play resumes, it falls.
        assertEquals(left, game.getTimeLeft());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForStage(4);
        Phone.frames(1500);
        assertTrue(game.getTimeLeft() < left);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForLayout(42);
        // The fifth entry of the pause menu opens layout 43, and the left soft key there returns
        // to layout 5, the main menu.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForLayout(43);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForLayout(5);
    }

    public static void hide() throws Exception {
        GameScreen game = scene();
        int left = game.getTimeLeft();
        game.hideNotify();
        Thread.sleep(3000);
        game.showNotify();
        Phone.waitForLayout(42);
        // Three seconds hidden cost less than one second of the time left.
        assertTrue(game.getTimeLeft() > left - 1000);
    }
}
