package unnamed;

public abstract class ConditionGroups extends CheatCodeCanvas
{
    // key slots that do the same: a direction key and its keypad digit
    public static final int[] fourteenFive = {14, 5};
    public static final int[] fifteenTwo = {15, 2};
    public static final int[] sixteenEight = {16, 8};
    public static final int[] seventeenFour = {17, 4};
    public static final int[] eighteenSix = {18, 6};

    // a key of the group went down since the last frame
    public final boolean anySelected(int[] group)
    {
        for (int i = 0; i < group.length; i++)
            if (this.wasJustPressed(group[i])) return true;
        return false;
    }

    // a key of the group is held
    public final boolean anyActive(int[] group)
    {
        for (int i = 0; i < group.length; i++)
            if (this.isActive(group[i])) return true;
        return false;
    }
}
