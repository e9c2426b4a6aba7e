/*
 * Checks that the sound option stops and restarts the theme, whose player exists and plays after
 * the first start chose sound.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest {
    @Test
    public void theSoundOptionStartsAndStopsTheTheme() throws Exception {
        Suite.play(SoundTest.class, "soundOption");
    }

    public static void soundOption() throws Exception {
        Phone.toMainMenu();
        GameScreen game = Phone.game();
        assertNotNull(game.players[0]);
        assertTrue(game.playingFlags[0]);
        // Two moves down and fire open layout 26; each fire there flips flag 1 and the theme's
        // playing flag together.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForLayout(26);
        Phone.press(Phone.FIRE);
        assertFalse(game.isFlagSet(1));
        assertFalse(game.playingFlags[0]);
        Phone.press(Phone.FIRE);
        assertTrue(game.isFlagSet(1));
        assertTrue(game.playingFlags[0]);
    }
}
