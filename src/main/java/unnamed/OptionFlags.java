/*
 * Keeps a bit set of option flags and reacts to changes: bit 1 refreshes audio and bit 2 applies
 * vibration. Subclasses supply both hooks and the lifecycle methods.
 */
package unnamed;

public abstract class OptionFlags
        extends LoopThread {
    private int flags = 0;

    public final boolean isFlagSet(int flag) {
        if ((this.flags & flag) > 0) {
            return true;
        }
        return false;
    }

    public final void setFlag(int flag, boolean on) {
        if (on) {
            this.flags |= flag;
        } else {
            // flag ^ 0xFFFFFFFF equals ~flag, so only the given bits are cleared.
            this.flags &= flag ^ 0xFFFFFFFF;
        }
        if ((flag & 1) > 0) {
            this.refreshAudio();
        }
        if ((flag & 2) > 0) {
            this.applyVibrationFlag();
        }
    }

    public abstract void onStop();

    public abstract void onSleep();

    public abstract void applyVibrationFlag();

    public abstract long calcTimeStep(int n, int n2, long l);

    public abstract void refreshAudio();
}
