/*
 * Adds public text and subtitle character arrays for message-showing subclasses.
 */
package unnamed;

public abstract class MessageScreen extends ConditionGroups
{
    public char[] text = null;
    public char[] subtitle = null;
}
