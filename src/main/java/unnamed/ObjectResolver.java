package unnamed;

/**
 * A scene's object is a cell: its state in the top byte,
 * its animation (255: none), the root node holding it and
 * its item within that root.
 **/
public abstract class ObjectResolver extends StackScreen
{
    /**
     * Nothing is masked, so each value must fit its field: state 8 bits, anim 8, root 4, item 12.
     * For example, encode(1, 255, 3, 5) gives 0x01FF3005.
     */
    public static int encode( final int state , final int anim , final int root , final int item )
    {
        return ( state << 24 ) | ( anim << 16 ) | ( root << 12 ) | item;
    }

    public static boolean isLinked( final int cell )
    {
        // 255 in the animation byte means none.
        return ( ( cell >> 16 ) & 0xff ) != 255;
    }

    public abstract SceneLayer getTree( );

    // the frame that the cell shows
    public final int resolve( final int cell )
    {
        return getTree( ).getCellType( ( cell & 0xf000 ) >> 12 , cell & 0x0fff );
    }

    // where the cell stands in the scene
    public final int[ ] getPosition( final int cell )
    {
        final short[ ] data = getTree( ).getData( );
        // Each root's record is 8 shorts from index 3, and its seventh short is where its items
        // start. Each item takes 4 shorts, with x and y in the second and third.
        final int at = data[ 3 + ( ( ( cell & 0xf000 ) >> 12 ) << 3 ) + 6 ] + ( ( cell & 0x0fff ) << 2 );
        return new int[ ] { data[ at + 1 ] , data[ at + 2 ] };
    }

    // the text id of the cell's name, kept with its frame
    public final int getCellTextId( final int cell )
    {
        return getTree( ).getCellNameId( resolve( cell ) );
    }

    public final String describe( final int cell )
    {
        // Builds a new String on each call.
        return new String( LangBundle.getString( getCellTextId( cell ) ) );
    }
}
