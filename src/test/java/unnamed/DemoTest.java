/*
 * Starts the program with the demo property set and lets it run through its opening layouts to a
 * scene. It then finds a target and saves, and checks that record 1 of store "a" stays empty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class DemoTest {
    @Test
    public void theDemoBuildPlaysByItselfAndWritesNoProgress() throws Exception {
        Suite.play(DemoTest.class, "demo", "UNITYDEMOMODE: 1");
    }

    public static void demo() throws Exception {
        Phone.waitForLayout(50);
        Phone.press(Phone.FIRE);
        Phone.waitForLayout(1);
        Phone.press(Phone.FIRE);
        Phone.waitForLayout(3);
        GameScreen game = Phone.game();
        // The demo build counts as upgraded.
        assertTrue(game.isUpgraded());
        Phone.waitForStage(4);
        Phone.dismiss();
        Phone.find(GameBase.targets[0]);
        game.save(-1);
        RecordStore a = RecordStore.openRecordStore("a", false);
        assertEquals(0, a.getRecordSize(1));
        a.closeRecordStore();
    }
}
