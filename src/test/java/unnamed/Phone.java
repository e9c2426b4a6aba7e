package unnamed;

import javax.microedition.lcdui.Image;

/**
 * (Loaded by the suite's class loader, whose rewriting of classes knows no lambdas.)
 * Plays the running suite as a player does, from inside it: the phone's
 * key codes, a frame drawn as the phone would draw it, waits on screens.
 */
final class Phone {
    /**
     * Negative codes are those the phone sends for the joystick and soft keys. Other keys go as
     * their characters.
     */
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static Image frame;

    private Phone() {}

    static GameScreen game() {
        return (GameScreen) MainMidlet.screen;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition c) throws Exception {
        // Twenty seconds at most. The message lists where the game stands.
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + game().peek() + ", layout " + NodeLayout.getNodeIndex() + ", stage " + game().getStage() + ", play " + game().getState() + ", chapter " + game().getLevel() + ", place " + game().getColumn() + ")");
            }
            // Runs 30 ms of frames between checks.
            frames(30);
        }
    }

    /** Draws a frame as the phone would, so that faults in drawing surface too. */
    static void paint() {
        if (frame == null) {
            // 176 by 220, made once and reused.
            frame = Image.createImage(176, 220);
        }
        game().paint(frame.getGraphics());
    }

    /** Lets the game run for the given time, drawing its frames. */
    static void frames(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            paint();
            // Frames come 20 ms apart. The do-while draws at least one frame even for 0 ms.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Presses and releases keys (phone key codes, or characters such as '5' and '#'). */
    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            // a code typed with the digits runs on the loop's next frame outside its lock: no drawing meanwhile
            boolean code = key == '#' || key >= '0' && key <= '9';
            // The key is held 200 ms, then released for 150 ms before the next key.
            game().keyPressed(key);
            settle(code, 200);
            game().keyReleased(key);
            settle(code, 150);
        }
    }

    private static void settle(boolean code, long ms) throws InterruptedException {
        if (code) {
            Thread.sleep(ms);
        } else {
            frames(ms);
        }
    }

    static void type(String keys) throws InterruptedException {
        for (char c : keys.toCharArray()) {
            press(c);
        }
    }

    /** Holds a key for the given time. */
    static void hold(int key, long ms) throws InterruptedException {
        game().keyPressed(key);
        frames(ms);
        game().keyReleased(key);
        frames(120);
    }

    /** Moves the cursor with the arrow keys onto the middle of a scene's object, and presses fire. */
    static void find(int cell) throws Exception {
        GameScreen g = game();
        int[] at = g.getPosition(g.getCell(cell));
        int[] box = g.getTree().getCellInfo(g.resolve(g.getCell(cell)), null);
        // The middle of the object's box, as in moveCursorToTarget.
        int x = at[0] + box[0] + box[2] / 2, y = at[1] + box[1] + box[3] / 2;
        // Thirty tries, each correcting what the last one missed.
        for (int i = 0; i < 30; i++) {
            dismiss();
            int dx = x - (g.getOffsetX() + (g.posX >> 12)), dy = y - (g.getOffsetY() + (g.posY >> 12));
            // Within 4 pixels on both axes counts as reached.
            if (Math.abs(dx) <= 4 && Math.abs(dy) <= 4) {
                press(FIRE);
                return;
            }
            // the cursor speeds up while a key is held: the way grows with the square of the time
            long xms = Math.abs(dx) > 4 ? (long) (80 * Math.sqrt(Math.abs(dx))) : 0;
            long yms = Math.abs(dy) > 4 ? (long) (80 * Math.sqrt(Math.abs(dy))) : 0;
            int xkey = dx > 0 ? RIGHT : LEFT, ykey = dy > 0 ? DOWN : UP;
            long start = System.currentTimeMillis();
            // Both axes are held together, and each key is released at its own time.
            if (xms > 0) {
                g.keyPressed(xkey);
            }
            if (yms > 0) {
                g.keyPressed(ykey);
            }
            while (xms > 0 || yms > 0) {
                // Short frames keep the release close to its time.
                frames(10);
                long t = System.currentTimeMillis() - start;
                if (xms > 0 && t >= xms) {
                    g.keyReleased(xkey);
                    xms = 0;
                }
                if (yms > 0 && t >= yms) {
                    g.keyReleased(ykey);
                    yms = 0;
                }
            }
            // Lets the cursor stop before it is measured again.
            frames(250);
        }
        throw new AssertionError("the cursor did not reach object " + cell);
    }

    /** From a first start (no records yet): English, sound on, past the title to the main menu. */
    static void toMainMenu() throws Exception {
        // Waits through layouts 50, 1 and 3 to the main menu, layout 5.
        waitForLayout(50);
        press(FIRE);
        waitForLayout(1);
        press(UP, FIRE);
        waitForLayout(3);
        press(FIRE);
        waitForLayout(5);
    }

    /** On a later start (a language is kept): past the sound question and the title to the main menu. */
    static void againToMainMenu() throws Exception {
        waitForLayout(1);
        press(FIRE);
        waitForLayout(3);
        press(FIRE);
        waitForLayout(5);
    }

    /** From the main menu of a first start: a new game under the name "J", to chapter 1's title. */
    static void newGame() throws Exception {
        press(FIRE);
        waitForLayout(13);
        // One tap on key 5 gives its first letter, upper case at the front: J.
        type("5");
        press(LEFT_SOFT);
        waitForStage(0);
    }

    /** From the map: moves right to a place, chooses it and reads its story to its scene. */
    static void toPlace(int moves) throws Exception {
        waitForStage(1);
        for (int i = 0; i < moves; i++) {
            press(RIGHT);
        }
        press(FIRE);
        // Fires through the story pages while stage 2 lasts.
        while (game().peek() == 7 && game().getStage() == 2) {
            press(FIRE);
        }
        waitForStage(4);
    }

    /** Types a code that jumps to a scene, and waits for it with its tip dismissed. */
    static void jump(String code) throws Exception {
        type(code);
        waitForStage(4);
        dismiss();
    }

    /** Ends the scene being played with the code that finds all its objects, to its result. */
    static void endScene() throws Exception {
        waitForStage(4);
        dismiss();
        // #9767 finds every object in the scene.
        type("#9767");
        waitForResult();
    }

    /** Waits for a chapter's stage (7 playing a scene), dismissing message boxes. */
    static void waitForStage(final int stage) throws Exception {
        waitFor("stage " + stage, new Condition() {
            public boolean holds() {
                // State 7 must be on top, at the given stage.
                return game().peek() == 7 && game().getStage() == stage;
            }
        });
    }

    /** Dismisses the message boxes shown in a scene. */
    static void dismiss() throws Exception {
        // Handles shown or queued boxes, at most ten, about 600 ms apart.
        for (int i = 0; i < 10 && (game().active || game().queueCount > 0); i++) {
            frames(600);
            press(FIRE);
        }
    }

    /** Finds every object on the list of the scene being played, and waits for its result. */
    static void findAll() throws Exception {
        int[] targets = GameBase.targets;
        for (int i = 0; i < targets.length; i++) {
            dismiss();
            find(targets[i]);
        }
        waitForResult();
    }

    /** Waits for a scene's result box, dismissing the award boxes shown before it. */
    static void waitForResult() throws Exception {
        waitFor("the result", new Condition() {
            public boolean holds() throws Exception {
                if (game().active) {
                    press(FIRE);
                }
                // Fires through any award box until state 3 comes up.
                return game().getState() == 3;
            }
        });
    }

    /** The nodes of the menu layout on the screen. */
    static short[] nodes() throws Exception {
        // setAccessible lets the test read the field whatever its access.
        java.lang.reflect.Field f = NodeLayout.class.getDeclaredField("nodes");
        f.setAccessible(true);
        return (short[]) f.get(null);
    }

    /** The node of the widget with that id in the layout on the screen, or -1. */
    static int widget(int id) throws Exception {
        return widget(nodes(), 0, id);
    }

    private static int widget(short[] data, int node, int id) {
        if (WidgetData.getId(data, node) == id) {
            return node;
        }
        // Searches only containers (type 2), depth first, and returns the first match.
        for (int i = 0; WidgetData.containsType(data, node, 2) && i < data[node + 26]; i++) {
            int found = widget(data, ChildIndex.childAt(data, node, i), id);
            if (found != -1) {
                return found;
            }
        }
        return -1;
    }

    /** The text a widget shows. */
    static String text(int id) throws Exception {
        return new String(ItemPainter.getText(nodes(), widget(id)));
    }

    static void waitForLayout(final int layout) throws Exception {
        waitFor("layout " + layout, new Condition() {
            public boolean holds() {
                // Layouts are read only while state 4 or 6 is on top.
                return (game().peek() == 4 || game().peek() == 6) && NodeLayout.getNodeIndex() == layout;
            }
        });
    }
}
