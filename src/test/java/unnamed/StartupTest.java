/*
 * Plays a first start on an empty phone: DOWN and FIRE pick the language with index 1, UP and FIRE
 * turn sound on (flag 1), and FIRE passes the title to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
    @Test
    public void firstStartChoosesLanguageAndSoundThenReachesMainMenu() throws Exception {
        Suite.play(StartupTest.class, "firstStart");
    }

    public static void firstStart() throws Exception {
        Phone.waitForLayout(50);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitForLayout(1);
        assertEquals(1, LangBundle.getLangIndex());
        Phone.press(Phone.UP, Phone.FIRE);
        Phone.waitForLayout(3);
        assertTrue(Phone.game().isFlagSet(1));
        Phone.press(Phone.FIRE);
        Phone.waitForLayout(5);
    }
}
