package unnamed;

public abstract class OptionFlags
        extends LoopThread {
    private int flags = 0;

    public final boolean isFlagSet(int f) {
        if ((this.flags & f) > 0) {
            return true;
        }
        return false;
    }

    public final void setFlag(int i, boolean f) {
        if (f) {
            this.flags |= i;
        } else {
            this.flags &= i ^ 0xFFFFFFFF;
        }
        if ((i & 1) > 0) {
            this.refreshAudio();
        }
        if ((i & 2) > 0) {
            this.applyVibrationFlag();
        }
    }

    public abstract void onStop();

    public abstract void onSleep();

    public abstract void applyVibrationFlag();

    public abstract long calcTimeStep(int n, int n2, long l);

    public abstract void refreshAudio();
}
