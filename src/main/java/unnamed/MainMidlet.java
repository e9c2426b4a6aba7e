/*
 * Runs the game as a MIDlet: the constructor publishes itself and the canvas in static fields and
 * shows the canvas, and the lifecycle callbacks start, wake, sleep or stop the canvas's loop
 * thread.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class MainMidlet extends MIDlet
{
    public static MainMidlet instance;
    public static CheatCodeCanvas screen;

    public MainMidlet( CheatCodeCanvas screen )
    {
        instance = this;
        this.screen = screen;
        Display.getDisplay( this ).setCurrent( screen );
    }

    protected void startApp()
    {
        LoopThread thread = screen;
        synchronized( thread.lock )
        {
	        // An existing thread or a stopped loop is woken; otherwise a new thread starts at
	        // state 0.
	        if( ( thread.thread != null ) || !thread.running )
	        {
	            thread.wake();
	        }
	        else
	        {
	            thread.state = 0;
	            thread.thread = new Thread( thread );
	            thread.thread.start();
	        }
        }
    }

    protected void pauseApp()
    {
        screen.sleep();
    }

    protected void destroyApp( boolean unconditional )
    {
        screen.stop( true );
    }
}
