package unnamed;

/**
 * Groups key slots, so a check passes when any one slot of the group qualifies.
 */
public abstract class ConditionGroups extends CheatCodeCanvas
{
    // key slots that do the same: a direction key and its keypad digit
    public static final int[] FIRE_KEYS = {14, 5};
    public static final int[] UP_KEYS = {15, 2};
    public static final int[] DOWN_KEYS = {16, 8};
    public static final int[] LEFT_KEYS = {17, 4};
    public static final int[] RIGHT_KEYS = {18, 6};

    // a key of the group went down since the last frame
    public final boolean anyJustPressed(int[] group)
    {
        // Stops at the first match. An empty group gives false.
        for (int i = 0; i < group.length; i++)
            if (this.wasJustPressed(group[i])) return true;
        return false;
    }

    // a key of the group is held
    public final boolean anyHeld(int[] group)
    {
        for (int i = 0; i < group.length; i++)
            if (this.isHeld(group[i])) return true;
        return false;
    }
}
