package unnamed;

/**
 * The stack of screen states. Entering a state calls
 * handleAction(state, previous), leaving it calls
 * handleEvent(state, next); a state covered by a pushed
 * one gets onActionEnd, and onActionBegin when a pop
 * resumes it.
 **/
public abstract class StackScreen extends UpgradeAwareBase
{
    private final int[] stack = new int[8];
    private int depth = 1;

    public final int peek()
    {
        return this.stack[this.depth - 1];
    }

    public final void pushItem(int state)
    {
        int covered = this.peek();
        this.onActionEnd(covered);
        this.stack[this.depth++] = state;
        this.handleAction(state, covered);
    }

    public final void replaceTop(int state)
    {
        int left = this.peek();
        this.handleEvent(left, state);
        this.stack[this.depth - 1] = state;
        this.handleAction(state, left);
    }

    public final void pop(boolean resume)
    {
        int left = this.peek();
        this.depth--;
        this.handleEvent(left, this.peek());
        if (resume) this.onActionBegin(this.peek());
    }

    public abstract void handleAction(int state, int previous);

    public abstract void handleEvent(int state, int next);

    public abstract void onActionBegin(int state);

    public abstract void onActionEnd(int state);
}
