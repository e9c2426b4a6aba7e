/*
 * Keeps key state in two 23-slot byte arrays. The event thread writes the live array under
 * keyLock, and snapshotKeys copies it once per frame into the array that frame code reads. A press
 * is first passed raw to onKeyDown and then mapped to a slot. A tap that starts and ends within
 * one frame still shows up for that frame. initBuffers must run before any key event or query.
 */
package unnamed;

public abstract class KeyState extends BaseScreen
{
    // key state bits: 1 = pressed, 2 = released, 4 = already seen by a frame
    private Object keyLock;
    /**
     * Live state, written from key events.
     */
    private byte[] pressed;
    /**
     * Per-frame copy read by isHeld and wasJustPressed.
     */
    private byte[] previous;

    /**
     * Replaces both arrays and the lock, so all recorded key state is lost.
     */
    public final void initBuffers()
    {
        this.pressed = new byte[23];
        this.previous = new byte[23];
        this.keyLock = new Object();
    }

    // bit 27 of the code selects the live buffer and marks the press as consumed
    public final boolean wasJustPressed(int code)
    {
        boolean pHeld = (code & 134217728) != 0;
        code &= ~134217728;
        byte[] frame = pHeld ? this.pressed : this.previous;
        // With the flag, the frame copy is checked first; only if that fails is the live slot
        // checked and, when newly pressed, marked released so the next snapshot clears it.
        if (pHeld && this.wasJustPressed(code)) return true;
        boolean jp = (frame[code] & 1) != 0 && (frame[code] & 4) == 0;
        if (pHeld && jp)
            this.pressed[code] |= 2;
        return jp;
    }

    public final boolean isHeld(int slot)
    {
        // Value 7 (pressed, released and already seen) counts as not held. Example: 5 (pressed and
        // seen) and 3 (pressed and released in one frame) both count as held.
        return (this.previous[slot] != 7 && ((this.previous[slot] & 4) != 0 || ((this.previous[slot] & 1) != 0)));
    }

    public final void keyPressed(int val)
    {
        // The raw code reaches onKeyDown before mapping, so unmapped keys still reach the code
        // buffer.
        this.onKeyDown(val);
        this.setKeyState(val, 1);
    }

    public final void keyReleased(int val)
    {
        this.setKeyState(val, 2);
    }

    /**
     * Digits map to slots 0 to 9, '*' to 10 and '#' to 11. The listed negative codes take 14 to
     * 22, no code uses slots 12 and 13, and any other key is ignored.
     */
    private void setKeyState(int val, int bits)
    {
        int idx;
        // map the key code to a slot in the state buffers
        if (val >= 48 && val <= 57)
            idx = val - 48;
        else
            switch (val)
            {
                case -1: idx = 15; break;
                case -2: idx = 16; break;
                case -3: idx = 17; break;
                case -99: idx = 20; break;
                case -4: idx = 18; break;
                case -98: idx = 19; break;
                case -5: idx = 14; break;
                case -6: idx = 21; break;
                case -7: idx = 22; break;
                case 42: idx = 10; break;
                case 35: idx = 11; break;
                default: idx = -1; break;
            }

        synchronized (this.keyLock)
        {
            if (idx != -1)
            {
                // A press overwrites the slot with 1, dropping old bits; a release only adds bit 2
                // to a slot that already holds a press.
                if (bits == 1)
                    this.pressed[idx] = (byte)bits;
                else if (this.pressed[idx] != 0)
                    this.pressed[idx] |= bits;
            }
        }
    }

    public final void decayKeys()
    {
        synchronized (this.keyLock)
        {
            // A byte counter is enough because it never goes past 23.
            for (byte i = 0; i < 23; i++)
            {
                if (this.pressed[i] != 0)
                    this.pressed[i] |= 2;
            }
        }
    }

    public final void snapshotKeys()
    {
        synchronized (this.keyLock)
        {
            // Copying comes first so the frame sees releases before the live slots are cleared.
            System.arraycopy(this.pressed, 0, this.previous, 0, 23);

            // released keys are cleared, held keys are marked as seen
            for (byte i = 0; i < 23; ++i)
            {
                // 3 and 7 both carry the release bit and are cleared once copied; any other active
                // slot gains bit 4, meaning already seen.
                if (this.pressed[i] == 7 || this.pressed[i] == 3)
                    this.pressed[i] = 0;
                else if (this.pressed[i] != 0)
                    this.pressed[i] |= 4;
            }
        }
    }

    abstract void onKeyDown(int val);
}
