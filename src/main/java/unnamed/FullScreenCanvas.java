package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * Represents fullscreen {@link GameCanvas}
 * implementation with forced Full Screen
 * Mode flag.
 **/
public abstract class FullScreenCanvas
    extends GameCanvas {

    protected FullScreenCanvas() {
        // false keeps the normal key event callbacks delivered as well.
        super(false);
        this.setFullScreenMode(true);
    }
}
