/*
 * Base canvas that runs a fixed 90 ms game loop, watches for typed key codes and draws up to three
 * telemetry rows over whatever the subclass paints. Key presses arrive through onKeyDown, which
 * builds a buffer starting at '#' and, on a match, stores the code's index in selectedCode. The
 * loop thread picks that index up at the start of its next iteration, so codes are acted on there
 * and not in the key event. Each iteration snapshots keys, calls onFrame, repaints and waits for
 * the paint. It then handles the inherited pause and resume states under lock, sleeps out the rest
 * of the frame and refreshes the frame-rate and memory rows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class CheatCodeCanvas extends KeyStateBase
{
    /**
     * Overlay font; while null, paint draws no overlay even if rows are enabled.
     */
    private OverloadedFont font;
    /**
     * Row 0 holds the frame rate, row 1 free memory and row 2 total memory; a null row is hidden,
     * and rows 1 and 2 are switched on and off together.
     */
    private char[][] telemetryLines;
    /**
     * Index into codeList of a matched code waiting for the loop thread; -1 means nothing is
     * pending.
     */
    private int selectedCode = -1;
    /**
     * Length of the longest registered code, which caps how long the typed buffer may grow.
     */
    private int maxCodeLength = 0;
    /**
     * Keys typed since the last '#'; null means no code is being collected.
     */
    private StringBuffer buffer;
    private Vector codeList = new Vector();
    private int frameCount;
    private long lastFrameTime;

    public CheatCodeCanvas()
    {
        this.telemetryLines = new char[3][];
        this.initBuffers();
        // Registration order fixes the indices: run toggles rows itself for index 0 and 2 and
        // hands every other index to onCodeEntered.
        this.addCode("#7377");
        this.addCode("#3767");
        this.addCode("#2006");
        this.running = true;
    }

    /**
     * Adding a duplicate string has no effect on matching, because indexOf always finds the first
     * copy.
     */
    public final void addCode(String t)
    {
        this.codeList.addElement(t);
        this.maxCodeLength = Math.max(t.length(), this.maxCodeLength);
    }

    public abstract void onCodeEntered(String s);

    /**
     * Example with maxCodeLength 5: '#' makes a fresh buffer and is itself appended, then 7, 3, 7,
     * 7 give "#7377", which matches index 0 and clears the buffer. A letter key, or a digit
     * arriving after five characters, drops the buffer; '*' and '#' are never rejected.
     */
    final void onKeyDown(int keyCode)
    {
        if (keyCode == 35)
            this.buffer = new StringBuffer();
        if (this.buffer != null)
        {
            if ((this.buffer.length() >= this.maxCodeLength || keyCode < 48 || keyCode > 57) && keyCode != 42 && keyCode != 35)
            {
                this.buffer = null;
                return;
            }
            this.buffer.append((char)keyCode);
            // Vector.indexOf compares with equals, so the typed text must match a registered code
            // exactly.
            int idx = this.codeList.indexOf(this.buffer.toString());
            if (idx != -1)
            {
                this.buffer = null;
                this.selectedCode = idx;
            }
        }
    }

    /**
     * Synchronized on the same monitor as update(int), so a paint never overlaps onFrame.
     */
    public final synchronized void paint(Graphics g)
    {
        this.drawContent(g);

        // continue only if an overlay line is shown and a font is set
        if (!((this.telemetryLines[0] != null || this.telemetryLines[2] != null) && this.font != null)) return;

        // Resets the clip to the whole canvas so the overlay is not cut by any clip drawContent
        // left behind.
        g.setClip(0, 0, this.width, this.height);

        // height of one overlay line
        int lineHeight = font.getHeight() + 1;
        // dy advances for hidden rows too, so each row keeps a fixed slot; row 2 always sits at
        // twice lineHeight.
        int dy = 0;
        int maxLines = 3;
        for (int i = 0; i < maxLines; i++)
        {
            char[] currentTitle = this.telemetryLines[i];
            if (currentTitle != null)
            {
                // measure line width
                int widthTotal = font.stringWidth(currentTitle, 0, currentTitle.length);
                // draw background fill
                g.setColor(16711935);
                // The background is exactly as wide as the text, so rows have different widths.
                g.fillRect(0, dy, widthTotal, lineHeight);
                // draw text (using black)
                g.setColor(0);
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, placing the text's top-left corner at
                // (0, dy).
                font.drawChars(g, currentTitle, 0, currentTitle.length, 0, dy, 20);
            }
            dy += lineHeight;
        }
    }

    public abstract void drawContent(Graphics g);

    public final int getFrameCount()
    {
        return this.frameCount;
    }

    /**
     * initBuffers runs again here, replacing the key arrays, so key state recorded before the loop
     * starts is discarded.
     */
    public final void run()
    {
        this.initBuffers();

        // Target frame length in milliseconds; update always receives this fixed value, not the
        // measured time.
        int step = 90;
        this.lastFrameTime = System.currentTimeMillis();
        // Start of the current frame-rate window.
        long fpsSince = System.currentTimeMillis();
        int fps = 0;
        while (this.running)
        {
            if (this.selectedCode != -1)
            {
                if (this.selectedCode == 0)
                {
                    // toggle the frame counter line
                    this.telemetryLines[0] = (this.telemetryLines[0] == null) ? "N/A".toCharArray() : null;
                }
                else if (this.selectedCode == 2)
                {
                    // toggle the memory lines
                    this.telemetryLines[2] = this.telemetryLines[1] = (this.telemetryLines[2] == null) ? "N/A".toCharArray() : null;
                }
                else
                {
                    // Any index other than 0 and 2 goes to the subclass as the code string.
                    this.onCodeEntered((String)this.codeList.elementAt(this.selectedCode));
                }
                // Cleared after handling so each match acts only once.
                this.selectedCode = -1;
            }
            // Copying key state before update lets onFrame read one stable set of keys for the
            // whole frame.
            this.snapshotKeys();
            this.update(step);
            this.repaint();
            // Blocks until paint has run, so the frame is drawn before the sleep time is measured.
            this.serviceRepaints();
            ++fps;
            ++this.frameCount;
            boolean firstWait;
            synchronized (this.lock)
            {
                // State 1 parks the loop in lock.wait until another thread notifies; state 3 does
                // the same wake-up work without waiting. After either one, the two-argument update
                // gets the pause start and its length.
                if (this.state == 1)
                {
                    // Marks every pressed key as released so keys held at the pause are cleared by
                    // the next snapshot.
                    this.decayKeys();
                    this.state = 2;
                    this.refreshAudio();
                    try
                    {
                        this.lock.wait();
                    }
                    catch (Exception e)
                    {
                    }
                    this.update(this.pausedSince, System.currentTimeMillis() - this.pausedSince);
                    this.pausedSince = -1L;
                    this.onWake();
                }
                else if (this.state == 3)
                {
                    this.decayKeys();
                    this.refreshAudio();
                    this.update(this.pausedSince, System.currentTimeMillis() - this.pausedSince);
                    this.pausedSince = -1L;
                    this.onWake();
                    this.state = 0;
                }
                // Forces at least one short sleep per frame, even when the frame overran its 90
                // ms.
                firstWait = true;
            }
            // sleep out the rest of the frame, at least 1 ms
            long now;
            while (true)
            {
                // Remaining time is step minus time since the last frame. Example: lastFrameTime
                // 1000 and now 1060 give 30 ms. A 120 ms frame gives -30, raised to 1 on the first
                // pass; the next check is negative and ends the loop.
                int wait = (int)(step - ((now = System.currentTimeMillis()) - this.lastFrameTime));
                if (firstWait)
                {
                    wait = Math.max(1, wait);
                    firstWait = false;
                }
                if (wait <= 0)
                    break;
                try
                {
                    Thread.sleep(wait);
                }
                catch (Exception e)
                {
                }
            }
            // Uses the time from the final check, so the next frame is timed from when sleeping
            // stopped.
            this.lastFrameTime = now;
            char[][] arr = this.telemetryLines;
            // Once more than 1000 ms have passed, row 0 shows the frames counted in that window;
            // the window can run slightly longer than one second.
            if (this.lastFrameTime - fpsSince > 1000L)
            {
                fpsSince = this.lastFrameTime;
                if (arr[0] != null)
                    arr[0] = Integer.toString(fps).toCharArray();
                fps = 0;
            }
            if (arr[2] != null)
            {
                // Both values are read every frame while the rows are shown and cast to int for
                // display.
                arr[2] = Integer.toString((int)Runtime.getRuntime().totalMemory()).toCharArray();
                arr[1] = Integer.toString((int)Runtime.getRuntime().freeMemory()).toCharArray();
            }
        }
        // Reached only after running turns false; the MIDlet is then told it is destroyed.
        this.onLoopEnd();
        if (MainMidlet.instance != null) {
            MainMidlet.instance.notifyDestroyed();
        }
    }

    private synchronized void update(int dt)
    {
        this.onFrame(dt);
    }

    public abstract void onFrame(int dt);

    public final void setFont(OverloadedFont f)
    {
        this.font = f;
    }
}
