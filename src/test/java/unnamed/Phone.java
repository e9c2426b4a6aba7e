package unnamed;

import javax.microedition.lcdui.Image;

/**
 * (Loaded by the suite's class loader, whose rewriting of classes knows no lambdas.)
 * Plays the running suite as a player does, from inside it: the phone's
 * key codes, a frame drawn as the phone would draw it, waits on screens.
 */
final class Phone {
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
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + game().peek() + ", layout " + NodeLayout.getNodeIndex() + ")");
            }
            frames(30);
        }
    }

    /** Draws a frame as the phone would, so that faults in drawing surface too. */
    static void paint() {
        if (frame == null) {
            frame = Image.createImage(176, 220);
        }
        game().paint(frame.getGraphics());
    }

    /** Lets the game run for the given time, drawing its frames. */
    static void frames(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            paint();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Presses and releases keys (phone key codes, or characters such as '5' and '#'). */
    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            game().keyPressed(key);
            frames(200);
            game().keyReleased(key);
            frames(150);
        }
    }

    static void type(String keys) throws InterruptedException {
        for (char c : keys.toCharArray()) {
            press(c);
        }
    }

    static void waitForLayout(final int layout) throws Exception {
        waitFor("layout " + layout, new Condition() {
            public boolean holds() {
                return game().peek() == 4 && NodeLayout.getNodeIndex() == layout;
            }
        });
    }
}
