/*
 * Walks the main menu with key presses, waiting for each layout by its number. Help scrolls, about
 * shows its text, and on the last entry the left soft key stops the game. A second test changes
 * options, then a new run of the program checks that the sound flag is off, flag 2 is on, tips are
 * off and language index 1 was kept.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
    @Test
    public void menusAreWalkedWithTheKeys() throws Exception {
        Suite.play(MenuTest.class, "walk");
    }

    @Test
    public void optionsAreKeptForTheNextStart() throws Exception {
        Suite.play(MenuTest.class, "changeOptions");
        Suite.playAgain(MenuTest.class, "findOptions");
    }

    // main menu on a first start: new game, awards, options, help, about, delete progress, exit
    public static void walk() throws Exception {
        Phone.toMainMenu();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForLayout(11);
        int help = NodeLayout.getCurrentNode();
        Phone.press(Phone.DOWN, Phone.DOWN);
        // Two presses down in help scroll its list so that row 2 is the first one shown.
        assertEquals(2, WidgetData.getFirstVisible(Phone.nodes(), help));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForLayout(5);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForLayout(12);
        String about = Phone.text(214);
        assertTrue(about, about.startsWith("Program\nVersion 1.0.0\nProgram developers"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForLayout(5);
        // Six presses from new game land on exit, and its layout takes the left soft key.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForLayout(15);
        Phone.press(Phone.LEFT_SOFT);
        assertFalse(Phone.game().running);
    }

    public static void changeOptions() throws Exception {
        Phone.toMainMenu();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForLayout(26);
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        Phone.waitForLayout(51);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitForLayout(26);
        // The option labels are read after the steps above, in the language those steps leave
        // chosen.
        assertEquals("Ton: aus", Phone.text(154));
        assertEquals("Vibration: an", Phone.text(155));
        assertEquals("Hinweise: aus", Phone.text(156));
    }

    public static void findOptions() throws Exception {
        Phone.waitForLayout(1);
        GameScreen game = Phone.game();
        assertEquals(214, NodeLayout.getCurrentNode());
        assertFalse(game.isFlagSet(1));
        assertTrue(game.isFlagSet(2));
        assertFalse(GameBase.isTipsOn());
        assertEquals(1, LangBundle.getLangIndex());
        // Text 21 comes out in the kept language.
        assertEquals("Ja", new String(LangBundle.getString(21)));
    }
}
