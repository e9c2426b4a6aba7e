/*
 * Entry MIDlet that hands MainMidlet a new GameScreen when constructed.
 */
package unnamed;

public final class GameMidlet extends MainMidlet
{
    public GameMidlet()
    {
        super( new GameScreen( ) );
    }
}
