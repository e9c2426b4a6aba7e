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
        Phone.type("#1234");
        Phone.frames(300);
        assertFalse(GameBase.hintAllowed);
        assertEquals(5, NodeLayout.getNodeIndex());
        Phone.type("#4468");
        Phone.frames(300);
        assertTrue(GameBase.hintAllowed);
        assertFalse(game.blocked);
        Phone.type("#289");
        Phone.frames(300);
        assertTrue(game.blocked);
    }
}
