/*
 * Plays the saving of a player's name and progress through the suite's menus. The first test types
 * a name on the keypad, erases a letter with the right soft key and starts a game. The second
 * finishes a place on a new phone, then starts again on the same records to check that the name
 * and place are kept, that continuing leads to the map, and that deleting clears both.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProgressTest {
    @Test
    public void theNameIsTypedWithTheKeypadAndStartsTheGame() throws Exception {
        Suite.play(ProgressTest.class, "typeName");
    }

    @Test
    public void progressIsSavedAndLoadedAndDeleted() throws Exception {
        // Runs on a fresh phone; playAgain keeps its records, so continueAndDelete starts from
        // them.
        Suite.play(ProgressTest.class, "finishAPlace");
        Suite.playAgain(ProgressTest.class, "continueAndDelete");
    }

    public static void typeName() throws Exception {
        Phone.toMainMenu();
        Phone.press(Phone.FIRE);
        Phone.waitForLayout(13);
        assertNull(Phone.game().text);
        // Keys 5 and 3 pressed once each give "Jd" in widget 227, and the game's text turns from
        // null to "OK".
        Phone.type("53");
        assertEquals("Jd", Phone.text(227));
        assertEquals("OK", new String(Phone.game().text));
        // The right soft key removes the last letter, so "Jd" becomes "J".
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("J", Phone.text(227));
        // Pressing 2 twice in a row steps to its second letter, giving the name "Jb".
        Phone.type("22");
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForStage(0);
        assertEquals("Jb", new String(Phone.game().getProfileName()));
    }

    public static void finishAPlace() throws Exception {
        Phone.toMainMenu();
        Phone.newGame();
        // Fire leaves chapter 1's title (stage 0) for the map, the stage 1 that toPlace waits for.
        Phone.press(Phone.FIRE);
        Phone.toPlace(0);
        Phone.endScene();
    }

    public static void continueAndDelete() throws Exception {
        Phone.againToMainMenu();
        GameScreen game = Phone.game();
        assertEquals("J", Phone.text(-55));
        assertTrue(game.isCellKnown(0, 0));
        // Focus starts on widget 28, which is hidden once progress is deleted.
        assertEquals(NodeLayout.getCurrentNode(), Phone.widget(28));
        Phone.press(Phone.FIRE);
        Phone.waitForStage(1);
        assertEquals(0, game.getLevel());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForLayout(5);
        // Six moves down and fire reach layout 14; its left soft key deletes and returns to the
        // main menu.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForLayout(14);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForLayout(5);
        assertEquals(0, game.getProfileName().length);
        assertFalse(WidgetData.isShown(Phone.nodes(), Phone.widget(28)));
        assertFalse(game.isCellKnown(0, 0));
    }
}
