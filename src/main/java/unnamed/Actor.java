/*
 * Builds a scene from a tile map and tracks which of its items can be clicked, animated, selected
 * or hovered. loadScene walks the map's short array of root nodes, keeps roots that have negative
 * item ids, and packs each tile item into an int in cells, giving animated ones their own
 * Animation. The code here reads a cell's bits 24 and up as its state, bits 16–23 as an animator
 * slot (255 for none), bits 12–15 as the node and the low 12 bits as the item. update counts down
 * a selection or hover, while findCellAt and the draw methods read the same node data.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

///////////////////////////////////////////////////////////////////////////////
//                                                                         ///
// Filename      : Actor.java                                              ///
// Description   : represents object tree's abstract class                 ///
//                                                                         ///
///////////////////////////////////////////////////////////////////////////////

public abstract class Actor extends ObjectResolver
{
    /**
     * findCellAt passes both offsets to isInRegion to decide which cells are skipped.
     */
    public abstract int getOffsetX( );
    public abstract int getOffsetY( );
    public abstract int getTypeCount( );
    /**
     * Called when a selected cell is dropped, either by select or by the timer running out, unless
     * that cell's state is 12.
     */
    public abstract void onDeselect( );
    public abstract int getCount( );
    /**
     * Called by update when an animator's update returns false or a timer runs out, and by select
     * on every change of selection.
     */
    public abstract void onUpdate( );
    public abstract int[ ][ ] getOutlines( );
    public abstract int getCellType( int cell );

    /**
     * One Animation per animated cell, found through the slot in that cell's bits 16–23; sized in
     * loadScene to the number of animated items.
     */
    private Animation[ ] animators;
    /*package*/ int[ ] visibleIndices;
    /*package*/ int[ ] cells;
    /*package*/ int index;
    /*package*/ int selectedCell = -1;
    /*package*/ int timer;
    /*package*/ int hoverIndex = -1;
    /**
     * Set on every update to whether a cell is currently selected.
     */
    private boolean dirty = false;
    /*package*/ SceneLayer map;

    /**
     * Returns false without touching map when the scene's first file entry is the empty literal;
     * otherwise loads the map and rebuilds visibleIndices, cells and animators, so earlier cell
     * indices are invalid and selection and hover are cleared.
     */
    public final boolean loadScene( final int nMap )
    {
        // reset tree cache
        TileMap.clearCache( );
        // init
        index = nMap;
        timer = 0;
        selectedCell = -1; // clear
        hoverIndex = -1; // invalid
        // an empty entry (compared by reference) means no map
        if ( SceneData.sceneFiles[ nMap ][ 0 ] != "" )
        {
            // Both entries of sceneFiles[nMap] go to loadMap; entry 0 also decides whether there
            // is a map at all.
            map = TileMap.loadMap( SceneData.sceneFiles[ nMap ][ 0 ] , SceneData.sceneFiles[ nMap ][ 1 ] );
            //
            short[ ] nodes;
            int animatedCount = 0;
            // get tree's root count
            int[ ] temp = new int[ ( nodes = map.getData( ) )[ 1 ] ];
            int tempCount = 0;
            // get roots having at least one negative item
            boolean isLeaf;
            for ( int i = 0 ; i < nodes[ 1 ] ; i++ )
            {
                // is leaf ?
                isLeaf = false;
                //
                if ( i >= 0 ) {
                    final short[ ] data = map.getData();
                    // Each root record is 8 shorts starting at index 3, with the item table offset
                    // at +6 and the item count at +7; root 2 starts at 3 + 16 = 19. Items are 4
                    // shorts each, id first.
                    int base = 3 + (i * 8);
                    int itemOff = data[base + 6];
                    int itemCount = data[base + 7];
                    for (int item = 0; item < itemCount; item++) {
                        // Any negative id makes the root visible, including -1, which the child
                        // pass below does not collect, so such a root can keep no cells.
                        if (data[itemOff + (item * 4)] < 0) {
                            isLeaf = true;
                            break;
                        }
                    }
                }
                //
                if ( isLeaf )
                    temp[ tempCount++ ] = i;
            }
            //
            visibleIndices = new int[ tempCount ];
            int[ ][ ] childs = new int[ tempCount ][ ];
            int animatables = 0;
            // First sums the children of all roots to size cells, then is reset and reused as the
            // write position while cells are filled.
            int allocCells = 0;
            for ( int i = 0 ; i < visibleIndices.length ; i++ )
            {
                // copy index's from temp
                visibleIndices[ i ] = temp[ i ];
                // get root children ( tile items ), empty when there are none
                int[ ] children = new int[ 0 ];
                if ( visibleIndices[ i ] >= 0 )
                {
                    final short[ ] data = map.getData( );
                    final int base = 3 + ( visibleIndices[ i ] << 3 );
                    final int itemOff = data[ base + 6 ];
                    final int itemCount = data[ base + 7 ];
                    final int[ ] found = new int[ itemCount ];
                    int foundCount = 0;
                    for ( int item = 0 ; item < itemCount ; item++ )
                        if ( data[ itemOff + ( item << 2 ) ] <= -2 )
                            found[ foundCount++ ] = item;
                    if ( foundCount > 0 )
                    {
                        children = new int[ foundCount ];
                        for ( int c = 0 ; c < foundCount ; c++ )
                            children[ c ] = found[ c ];
                    }
                }
                // A root without tile items keeps an empty array and adds no cells.
                childs[ i ] = children;
                // get animatables count
                for ( int j = 0 ; j < childs[ i ].length ; j++ )
                    if ( map.isAnimated( visibleIndices[ i ] , childs[ i ][ j ] ) )
                        animatables++;
                // get cell count
                allocCells += childs[ i ].length;
            }
            // allocate data
            cells = new int[ allocCells ];
            // reset count ( updated next )
            allocCells = 0;
            // assign cells
            animators = new Animation[ animatables ];
            // update cell's
            for ( int i = 0 ; i < visibleIndices.length ; i++ )
            {
                // set cell's
                for ( int j = 0 ; j < childs[ i ].length ; j++ )
                {
                    // Uses the same isAnimated test as the counting pass, so animatedCount ends
                    // equal to animators.length.
                    if ( map.isAnimated( visibleIndices[ i ] , childs[ i ][ j ] ) )
                    {
                        // get animation data
                        animators[ animatedCount ] = new Animation( map , 0 , true );
                        int t = map.getCellType( visibleIndices[ i ] , childs[ i ][ j ] );
                        animators[ animatedCount ].start( t , -1 , 0 , true );
                        // set cell type
                        cells[ allocCells ++ ] = encode( 1 , animatedCount , visibleIndices[ i ] , childs[ i ][ j ] );
                        // update animatedCount
                        animatedCount++;
                    }
                    else
                        cells[ allocCells ++ ] = encode( 1 , 255 , visibleIndices[ i ] , childs[ i ][ j ] );
                }
            }
            return true;
        }
        // failed
        return false;
    }

    public final SceneLayer getTree( ) { return map; }
    /**
     * Size of map cell 0 shifted left by 12, e.g. 20 becomes 81920, the same << 12 scale the
     * selection timer uses.
     */
    public final int getSceneWidth( ) { return map.getCellWidth( 0 ) << 12; }
    public final int getSceneHeight( ) { return map.getCellHeight( 0 ) << 12; }

    /**
     * True when some RegionTable.sizeTable row, after subtracting 1 from its first two values,
     * equals (px, py) and its third value equals nSize; e.g. row {5, 3, 2} matches px 4, py 2,
     * nSize 2.
     */
    public static boolean isInRegion( int px , int py , int nSize )
    {
        for ( int f = 0 ; f < RegionTable.sizeTable.length ; f++ )
            if ( RegionTable.sizeTable[ f ][ 0 ] - 1 == px && RegionTable.sizeTable[ f ][ 1 ] - 1 == py && RegionTable.sizeTable[ f ][ 2 ] == nSize ) return true;
        return false;
    }

    public final int getCell( int i )
    {
        // Indices at or past the end of cells give 0 instead of throwing.
        return ( i < cells.length ? cells[ i ] : 0 );
    }

    // UPDATE ACTOR
    public final void update( final int timeStep )
    {
        // update animation
        if ( animators != null )
            for ( int i = 0 ; i < animators.length ; i++ )
                if ( animators[ i ] != null && ! animators[ i ].update( timeStep ) )
                    onUpdate( );
        // determine if dirty
        dirty = isSelected( );
        // handle timer caused updates
        if ( isSelected() || isHovered() )
        {
            // decrement timer
            if ( timer > 0 )
                timer -= ( 1 << 12 ) + ( timeStep * FixedMath.divFixed( ( ( 255 << 12 ) - timer ) , timer ) / 2 );
            // check for timeout
            if ( timer <= 0 )
            {
                // check if should deselect
                if ( isSelected() )
                {
                    // reset timer
                    timer = 0;
                    // check type
                    if ( ( cells[ selectedCell ] >> 24 ) != 12 )
                        onDeselect( );
                    // update cell
                    setState(selectedCell, 0);
                    // update selected index
                    selectedCell = -1;
                }
                else
                    hoverIndex = -1;
                // update logical data
                onUpdate( );
            }
        }
    }

    public final boolean isSelected( )
    {
        // selectedCell is -1 when nothing is selected; any index of 0 or more counts as a
        // selection.
        return ( selectedCell >= 0 );
    }

    public final boolean isHovered( )
    {
        // hoverIndex uses the same -1 convention and is cleared by update when the timer runs out
        // with no selection.
        return ( hoverIndex >= 0 );
    }

    /*package*/ final void select( final int n )
    {
        // check if current
        if ( n == selectedCell )
            return;
        // update
        onUpdate( );
        // check if an old item is selected
        if ( isSelected() )
        {
            // check type
            if ( ( cells[ selectedCell ] >> 24 ) != 12 )
                onDeselect( );
            // clear state
            setState( selectedCell , 0 );
        }
        // switch items
        timer = ( 255 << 12 );
        // Reaching here means n differs from the old selection: onUpdate has run, the old cell got
        // onDeselect unless its state is 12, its state was set to 0, and timer restarts at 255 <<
        // 12 for update to count down.
        selectedCell = n;
    }

    /**
     * Returns the highest cell index whose state is 2, 3, 4, 10, 11 or 12 and one of whose items
     * overlaps rc, or -1. rc is {x, y, width, height} and is moved into the cell's frame by
     * subtracting its getPosition result.
     */
    public final int findCellAt( final int[ ] rc )
    {
        int objectLit = -1;
        // resolve tree within window ; only search items
        for ( int i = cells.length - 1 ; i >= 0 ; i-- )
        {
            // skip cells in a region and cells of other types
            if ( isInRegion( getOffsetX( ) , getOffsetY( ) , ( cells[ i ] & 0xf000 ) >> 12 )
                    || ! ( ( cells[ i ] >> 24 ) == 2 || ( cells[ i ] >> 24 ) == 10 || ( cells[ i ] >> 24 ) == 11
                    || ( cells[ i ] >> 24 ) == 3 || ( cells[ i ] >> 24 ) == 4 || ( cells[ i ] >> 24 ) == 12 ) )
                continue;
            int[] b = getPosition( cells[ i ] );
            final int[ ] rc2 = new int[ ] { rc[ 0 ] - b[ 0 ] , rc[ 1 ] - b[ 1 ] , rc[ 2 ] , rc[ 3 ] };
            final TileMap tree = getTree( );
            final int node = resolve( cells[ i ] );
            // check if any item of the node intersects the region
            boolean hit = false;
            if ( node >= 0 )
            {
                final short[ ] data = tree.getData( );
                final int base = 3 + ( node << 3 );
                final int itemStart = data[ base + 6 ];
                final int itemCount = data[ base + 7 ];
                // Shape records start at this offset, 5 shorts each, with width at +3 and height
                // at +4; an item's id selects its shape.
                final int shapes = TileMap.getIndexOffset( data );
                final int[ ] r = new int[ 4 ];
                for ( int n = 0 ; n < itemCount ; n++ )
                {
                    final int at = itemStart + ( n << 2 );
                    final short item = data[ at ];
                    final int shape = shapes + item * 5;
                    // Items with ids below -2 are not tested.
                    if ( item >= -2 )
                    {
                        r[ 0 ] = data[ at + 1 ];
                        r[ 1 ] = data[ at + 2 ];
                        r[ 2 ] = data[ shape + 3 ];
                        r[ 3 ] = data[ shape + 4 ];
                        // Edges are inclusive and both boxes need a positive size: an item at
                        // (10,10) of size 5×5 against rc2 (15,12,1,1) gives 10 ≤ 16 and 15 ≥ 15,
                        // so touching counts as a hit.
                        if ( r[ 2 ] > 0 && r[ 3 ] > 0 && rc2[ 2 ] > 0 && rc2[ 3 ] > 0
                                && r[ 0 ] <= rc2[ 0 ] + rc2[ 2 ] && r[ 0 ] + r[ 2 ] >= rc2[ 0 ]
                                && r[ 1 ] <= rc2[ 1 ] + rc2[ 3 ] && r[ 1 ] + r[ 3 ] >= rc2[ 1 ] )
                        {
                            hit = true;
                            break;
                        }
                    }
                }
            }
            if ( hit )
            {
                objectLit = i;
                break;
            }
        }
        return objectLit;
    }

    /**
     * Draws nothing for a state-1 cell unless dbg is set. For a state-2 cell outside debug it
     * writes describe(cell) in red at the cell's position, then outlines every item of the cell's
     * node in green, offset by that position.
     */
    public final void drawOutline( final Graphics g, final int cell, final boolean dbg )
    {
        // DEBUG : Draw Outline
        if ( dbg || ( cell >> 24 ) != 1 )
        {
            int[ ] b1 = getPosition( cell );
            final TileMap tree = getTree( );
            final int node = resolve( cell );
            // collect item outlines of the node
            int[ ][ ] outlines = null;
            if ( node >= 0 )
            {
                final short[ ] data = tree.getData( );
                final int base = 3 + ( node << 3 );
                final int itemStart = data[ base + 6 ];
                final int itemCount = data[ base + 7 ];
                outlines = new int[ itemCount ][ 4 ];
                final int shapes = TileMap.getIndexOffset( data );
                for ( int n = 0 ; n < itemCount ; n++ )
                {
                    final int at = itemStart + ( n << 2 );
                    final int shape = shapes + data[ at ] * 5;
                    outlines[ n ][ 0 ] = data[ at + 1 ];
                    outlines[ n ][ 1 ] = data[ at + 2 ];
                    outlines[ n ][ 2 ] = data[ shape + 3 ];
                    outlines[ n ][ 3 ] = data[ shape + 4 ];
                }
            }

            g.setColor(0x00FF0000);

            if(cell>>24==2 && !dbg) {
                // draw text
                g.drawString(describe(cell),b1[0],b1[1],0);
            }


            // draw items ( no detail )
            for ( int n = 0 ; outlines != null && n < outlines.length ; n++ )
            {
                // draw item outline ; used for bounds
                g.setColor( 0x0000FF00 );
                g.drawRect(b1[0]+outlines[n][0],b1[1]+outlines[n][1],outlines[n][2],outlines[n][3]);
            }
        }
    }
        // DRAW CELL
    public final void drawCell( final Graphics g , final int cell, final int offX, final int offY, final int alpha )
    {
        // isLinked decides whether the animator in slot (cell >> 16) & 0xff is passed; otherwise
        // the cell is drawn with no animation.
        if ( isLinked( cell ) )
            map.drawCellAnimated( g , ( cell & 0xf000 ) >> 12 , cell & 0x0fff , animators[ ( cell >> 16 ) & 0xff ], offX, offY, alpha );
        else
            map.drawCellAnimated( g , ( cell & 0xf000 ) >> 12 , cell & 0x0fff , null , offX, offY, alpha );
    }
        // PAINT TILE
    public final void paintTile( Graphics g , int cell , int offX , int offY , int clipW )
    {
        // Any exception ends the call quietly with nothing drawn past that point.
        try{
            final int n = cell & 0x0fff; // cell index
            final int x = offX; // x offset
            final int y = offY; // y offset
            final int m = ( cell & 0xf000 ) >> 12; // current tree index
            //check if index is not from valid group
            if ( m < 0 )
                return;
            // get node data
            final short[ ] nodes = map.getData( );
            final int a = 3 + ( m << 3 ); // offset to current tree
            final int itemStart;
            final int b;
            // b is the item's id: above -2 it is not a tile and nothing is drawn; from -3 down to
            // -16383 the tile index is -2 - b, so -5 draws tile 3.
            if ( ( b = nodes[ ( itemStart = nodes[ a + 6 ] ) + ( n << 2 ) ] ) > ( -2 ) ) // is not tile
                return; // return immediately
            // draw tile
            if ( b <= ( -16384 ) )
            {
                // Ids of -16384 or less name a sequence t = -16384 - b, e.g. -16390 gives sequence
                // 6, which is drawn with its value at the last row, column 0.
                final int t = ( -16384 ) - b, rowCount = map.getSequenceLength( t );
                map.drawCell( g , map.getSequenceValue( t , rowCount - 1 , 0 ) , x + nodes[ itemStart + ( n << 2 ) + 1 ] , y + nodes[ itemStart + ( n << 2 ) + 2 ] , clipW );
            }
            else // node is tile index
                map.drawCell( g , ( -2 ) - b , x + nodes[ ( itemStart + ( n << 2 ) ) + 1 ] , y +  nodes[ ( itemStart + ( n << 2 ) ) + 2 ] , clipW );

        } catch(Exception e){}
    }
    // object state
    public final void setState(int n,int state){cells[n]=(cells[n]&0xffffff)|(state<<24);}

    /**
     * Drops the map and all per-scene arrays and clears the TileMap cache; loadScene must run
     * again before cells are read or drawn.
     */
    public final void unloadScene( )
    {
        map = null;
        visibleIndices = null;
        cells = null;
        animators = null;
        TileMap.clearCache( );
    }
}
