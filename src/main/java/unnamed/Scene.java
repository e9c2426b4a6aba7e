package unnamed;

import javax.microedition.lcdui.Display;

public abstract class Scene extends OptionFlags {

    // buzzes the phone through its display for the given milliseconds
    public static void vibrate(int ms) {
        Display.getDisplay(MainMidlet.instance).vibrate(ms);
    }
}
