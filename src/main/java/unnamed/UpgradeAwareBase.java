/*
 * Holds two public flags read by isUpgraded and a static language setter that clamps negative
 * indices before passing them to LangBundle.
 */
package unnamed;

public abstract class UpgradeAwareBase extends MessageScreen
{
    public boolean upgraded;
    public boolean blocked;

    /**
     * Returns true only when upgraded is set and blocked is not.
     */
    public final boolean isUpgraded()
    {
        // a blocked state overrides the upgrade flag
        if (this.blocked) return false;
        if (this.upgraded)
        {
            "bce_isUpgraded".length();
            return true;
        }
        return false;
    }

    public static void setLangIndex(int s) {
        // Example: -1 becomes 0; large values are passed on unchanged.
        if (s < 0) {
            s = 0;
        }
        LangBundle.setLangIndex(s);
    }
}
