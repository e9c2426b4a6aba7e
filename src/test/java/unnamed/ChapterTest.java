/*
 * Plays whole chapters from the main menu. firstChapter starts a new game, plays its places and
 * follows the stages to the chapter's end text, then back to stage 0 at level 1. lastChapter
 * reaches the last chapter with a typed code and presses fire through stage 7 until the story
 * ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChapterTest {
    @Test
    public void aChapterEndsWithItsTipAndOpensTheNext() throws Exception {
        Suite.play(ChapterTest.class, "firstChapter");
    }

    @Test
    public void theLastChapterEndsTheStory() throws Exception {
        Suite.play(ChapterTest.class, "lastChapter");
    }

    // plays a place of the chapter chosen on the map: its story, and its scene ended by a code
    static void place(int moves) throws Exception {
        Phone.toPlace(moves);
        Phone.endScene();
        Phone.press(Phone.FIRE);
    }

    public static void firstChapter() throws Exception {
        Phone.toMainMenu();
        Phone.newGame();
        Phone.press(Phone.FIRE);
        place(0);
        Phone.waitForStage(1);
        GameScreen game = Phone.game();
        int first = game.getColumn();
        assertEquals(1, game.getSectionIndex());
        place(1);
        // After the second place, either cells (0, 1) and (0, 2) are both known or the column has
        // changed.
        assertTrue(game.isCellKnown(0, 1) && game.isCellKnown(0, 2) || game.getColumn() != first);
        place(0);
        Phone.waitForStage(7);
        Phone.press(Phone.FIRE);
        Phone.waitForStage(6);
        assertTrue(GameBase.describeItems(0).startsWith("Chapter done\n"));
        Phone.press(Phone.FIRE);
        Phone.waitForStage(0);
        assertEquals(1, game.getLevel());
    }

    public static void lastChapter() throws Exception {
        Phone.toMainMenu();
        Phone.type("#468661");
        Phone.endScene();
        Phone.press(Phone.FIRE);
        place(0);
        place(0);
        Phone.waitForStage(10);
        GameScreen game = Phone.game();
        assertTrue(game.isLastStage());
        // Stage 7 can take several presses; the loop ends once another state is on top.
        while (game.peek() == 7) {
            Phone.press(Phone.FIRE);
        }
        Phone.waitForLayout(5);
    }
}
