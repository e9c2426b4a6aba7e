package unnamed;

/**
 * The stack of screen states. Entering a state calls
 * enterState(state, previous), leaving it calls
 * leaveState(state, next); a state covered by a pushed
 * one gets coverState, and resumeState when a pop
 * resumes it.
 **/
public abstract class StackScreen extends UpgradeAwareBase
{
    /**
     * Holds at most eight states, unchecked. depth starts at 1, with state 0 in the bottom slot.
     */
    private final int[] stack = new int[8];
    private int depth = 1;

    public final int peek()
    {
        return this.stack[this.depth - 1];
    }

    public final void push(int state)
    {
        // coverState runs before the push and enterState after, so peek() inside enterState sees
        // the new state.
        int covered = this.peek();
        this.coverState(covered);
        this.stack[this.depth++] = state;
        this.enterState(state, covered);
    }

    public final void replaceTop(int state)
    {
        int left = this.peek();
        // The replaced state is neither covered nor resumed: it leaves and the new one enters.
        this.leaveState(left, state);
        this.stack[this.depth - 1] = state;
        this.enterState(state, left);
    }

    public final void pop(boolean resume)
    {
        int left = this.peek();
        this.depth--;
        // leaveState is told the state below as next. resumeState runs only when asked.
        this.leaveState(left, this.peek());
        if (resume) this.resumeState(this.peek());
    }

    public abstract void enterState(int state, int previous);

    public abstract void leaveState(int state, int next);

    public abstract void resumeState(int state);

    public abstract void coverState(int state);
}
