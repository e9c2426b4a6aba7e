/*
 * Lays out, paints and scrolls text items stored as runs of shorts in a shared short[] record,
 * each item starting at offset. Font, raw text and wrapped lines sit in fixed slots as NodeLayout
 * handles, and each setter mirrors its slot into LevelLoader.openLayout when that array has the
 * same length. fitText wraps the text and sizes the item, switching to scroll mode when it is too
 * tall. paintText draws from the stored lines, and handleKey and scrollLines move the window it
 * reads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ItemPainter extends WidgetData{
	/**
	 * Slot offsets added to an item's offset: 25, 26 and 29 hold NodeLayout handles, 27 Graphics
	 * anchor bits, 28 extra pixels between lines.
	 */
	private static final int KEY_FONT = 29;
	private static final int KEY_TEXT_LINES = 25;
	private static final int KEY_TEXT = 26;
	private static final int KEY_TEXT_ALIGN = 27;
	private static final int KEY_LINE_SPACING = 28;
	
	private static final int TEXT_LINE_SPACING = 0;
	
    /**
     * Passes the old handle to storeObject and writes the returned one back, copying it into
     * openLayout only when that array exists and matches data in length.
     */
    public static void setRenderer( short[] data, int offset, OverloadedFont font )
    {
    	data[ offset + KEY_FONT ] = NodeLayout.storeObject( font, data[ offset + KEY_FONT ] );
    	if( ( LevelLoader.openLayout != null ) && ( LevelLoader.openLayout.length == data.length ) )
    	{
            LevelLoader.openLayout[ offset + KEY_FONT ] = data[ offset + KEY_FONT ];
    	}
    }
    
    private static OverloadedFont getRenderer( short[] data, int offset ) 
    {
        return ( OverloadedFont ) NodeLayout.getObject( data[ offset + KEY_FONT ] );
    }
    
    private static char[][] getLines( short[] data, int offset )
    {
        return ( char[][] ) NodeLayout.getObject( data[ offset + KEY_TEXT_LINES ] );
    }
    
    protected static void setLines( short[] data, int offset, char[][] text )
    {
    	data[ offset + KEY_TEXT_LINES ] = NodeLayout.storeObject( text, data[ offset + KEY_TEXT_LINES ] );
    	if( ( LevelLoader.openLayout != null ) && ( LevelLoader.openLayout.length == data.length ) )
    	{
            LevelLoader.openLayout[ offset + KEY_TEXT_LINES ] = data[ offset + KEY_TEXT_LINES ];
    	}
    }
    
    public static char[] getText( short[] data, int offset )
    {
        return ( char[] ) NodeLayout.getObject( data[ offset + KEY_TEXT ] );
    }
    
    public static void setText( short[] data, int offset, char[] text )
    {
    	data[ offset + KEY_TEXT ] = NodeLayout.storeObject( text, data[ offset + KEY_TEXT ] );
    	if( ( LevelLoader.openLayout != null ) && ( LevelLoader.openLayout.length == data.length ) )
    	{
            LevelLoader.openLayout[ offset + KEY_TEXT ] = data[ offset + KEY_TEXT ];
    	}
    }
    
    /**
     * Note the argument order: width comes before min and max here but last in fitText.
     */
    public static int measureText( short[] data, int offset, int width, int min, int max )
    {
    	return fitText( data, offset, min, max, width, false, getText( data, offset ) );
    }
    
	/**
	 * Returns the chosen pixel height, or 0 without resizing when the item is not shown; scroll
	 * mode and the first visible line are reset on every call.
	 */
	protected static int fitText( short[] data, int offset, int min, int max, int width, boolean scroll, char[] text )
    {
        final int id = WidgetData.getId( data, offset );
        WidgetData.setScrollable( data, offset, scroll );
        WidgetData.setFirstVisible( data, offset, 0 );
    	int should = 0;
        if( WidgetData.isShown( data, offset ) )
        {
            final TileMap layout = WidgetData.getAnimation( data, offset ).getMap();

            // Wrap the text to the available width
        	char[][] lines = LangBundle.wrapText( getRenderer( data, offset ), text, width - 20 );
        	// Wrapping keeps 20 pixels of width free, and the stored lines are what paintText and
        	// scrollLines later read.
        	setLines( data, offset, lines );
        	
            int spacing = data[ offset + KEY_LINE_SPACING ];
            int textHeight;
            // Flag-key items take line height from the font, others from frame 0 of the
            // animation's map.
            if( MainScreen.isFlagKey( id ) )
            {
            	textHeight = getRenderer( data, offset ).getHeight();
            }
            else
            {
            	textHeight = layout.getFrameHeight( 0 );
            }
            int lineHeight = textHeight + spacing;
            // Spacing falls only between lines: 3 lines of height 10 with spacing 2 give 12 * 3 -
            // 2 = 34.
            should = lineHeight * lines.length - spacing;

			// Text is taller than the maximum height
            if( should > max )
            {
	            if( !scroll )
	            {
	            	// Retry with room for the vertical borders of the layout
	            	final int field3 = layout.getFrameHeight( 2 ) + layout.getFrameHeight( 3 ) << 1;
	            	min -= field3;
	            	should = fitText( data, offset, min, max - field3, width, true, text );
	            }
	            else
	            {
                    // The height is capped at max and the window holds (max + spacing) /
                    // lineHeight lines: max 50, spacing 2 and lineHeight 12 give 4.
                    should = max;
                    WidgetData.setVisibleCount( data, offset, ( max + spacing ) / lineHeight );
                    WidgetData.setTotalCount( data, offset, lines.length );
	            }
            }
	        if( should < min )
	        {
	        	// Force minimum height
	            should = min;
	        }

            WidgetData.setSize( data, offset, width, should );
        }
        return should;
    }
    
    public static void setAlign( short[] data, int offset, int align )
    {
    	// initText's default of 3 is Graphics.HCENTER | Graphics.VCENTER.
    	data[ offset + KEY_TEXT_ALIGN ] = (short)align;
    }
    
    /**
     * Node index 3 takes a short path that draws every line and returns; otherwise item markers,
     * focus cells and the box are drawn before the visible lines.
     */
    public static void paintText( short[] data, int offset, Graphics g, int width, int height )
    {
    	final int id = WidgetData.getId( data, offset );
        WidgetData.paint( data, offset, g, width, height );
        final int align = data[ offset + KEY_TEXT_ALIGN ];
        int ox = 0;
        // Any value but LEFT moves the origin: HCENTER gives width / 2, anything else, including
        // no horizontal bit, width - 15, so width 100 gives 50 or 85.
        final int hAlign = align & ( Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT );
        if( hAlign != Graphics.LEFT )
        {
        	ox = width;
        	if( hAlign == Graphics.HCENTER )
        	{
        		ox /= 2;
        	}
        	else
        	{
        		ox -= 15;
        	}
        }
        int oy = 0;
        // TOP keeps 0, VCENTER gives height / 2, and every other value, BOTTOM or none, the full
        // height.
        final int vAlign = align & ( Graphics.VCENTER | Graphics.TOP | Graphics.BOTTOM );
        if( vAlign != Graphics.TOP )
        {
        	oy = height;
        	if( vAlign == Graphics.VCENTER )
        	{
        		oy /= 2;
        	}
        }
        
        g.setColor( WidgetData.getColor( data, offset, 2 ) );
        
		// Draw text
    	OverloadedFont renderer = getRenderer( data, offset );
    	int spacing = data[ offset + KEY_LINE_SPACING ];
    	char[][] lines = getLines( data, offset );
    	final int start;
    	final int length;
    	if( WidgetData.isScrollable( data, offset ) )
    	{
    		start = WidgetData.getFirstVisible( data, offset );
    		length = WidgetData.getVisibleCount( data, offset );
    	}
    	else
    	{
    		start = 0;
    		length = lines.length;
    	}
    	
        final TileMap layout;
        if( WidgetData.getAnimation( data, offset ) == null )
        {
        	layout = null;
        }
        else
        {
        	layout = WidgetData.getAnimation( data, offset ).getMap();
        }

        // Widest wrapped line in pixels, used for the backing rectangle and the marker position.
        int f = TextDrawer.measureMaxWidth( lines, renderer );
        
        
        // This path ignores the scroll window and the item's spacing, drawing every line one pixel
        // higher.
        if( NodeLayout.getNodeIndex() == 3 )
        {
			final int lh = lines.length * renderer.getHeight();
	        int bx = ox;
	        int by = oy;
	        if( ( align & Graphics.HCENTER ) != 0 )
	        {
	        	bx -= f >> 1;
	        }
	        else if( ( align & Graphics.RIGHT ) != 0 )
	        {
	        	bx -= f;
	        }
	        if( ( align & Graphics.VCENTER ) != 0 )
	        {
	        	by -= lh >> 1;
	        }
	        else if( ( align & Graphics.BOTTOM ) != 0 )
	        {
	        	by -= lh;
	        }
	        // bx and by place the text block by its anchor; only id 17 uses them, for a black
	        // rectangle one pixel wider on each side.
	        if( id == 17 )
	        {
	        	g.setColor( 0 );
	        	g.fillRect( bx - 1, by - 1, f + 2, lh );
	        }
	        int oyy = oy;
	        final SceneLayer source = ( SceneLayer ) layout;
            int h = lines.length * renderer.getHeight();

            if( source != null ) 
            {
            	// Shift by the block height for the vertical anchor, then back again
        		switch( align & ( Graphics.VCENTER | Graphics.TOP | Graphics.BOTTOM ) )
        		{
        		case Graphics.BOTTOM:
        			oyy -= h;
        			break;
        		case Graphics.VCENTER:
        			oyy -= h / 2;
        			break;
        		}

        		switch( align & ( Graphics.VCENTER | Graphics.TOP | Graphics.BOTTOM ) )
        		{
        		case Graphics.BOTTOM:
        			oyy += h;
        			break;
        		case Graphics.VCENTER:
        			oyy += h / 2;
        			break;
        		}
            }
            TextDrawer.drawLines( g, lines, 0, lines.length, renderer, ox, oyy - 1, TEXT_LINE_SPACING, align );
        	return;
        }

        // Map types -21..-3 to indices 18..0
        int c;
        switch( id )
        {
        case -21: c = 18; break;
        case -20: c = 17; break;
        case -19: c = 16; break;
        case -18: c = 15; break;
        case -17: c = 14; break;
        case -16: c = 13; break;
        case -15: c = 12; break;
        case -14: c = 11; break;
        case -13: c = 10; break;
        case -12: c = 9; break;
        case -11: c = 8; break;
        case -10: c = 7; break;
        case -9: c = 6; break;
        case -8: c = 5; break;
        case -7: c = 4; break;
        case -6: c = 3; break;
        case -5: c = 2; break;
        case -4: c = 1; break;
        case -3: c = 0; break;
        default: c = -1; break;
        }
        
        // Without a layout, ids -21 to -3 get "(V)" or "(X)" from GameBase.hasItems at (width + f)
        // / 2 + 2, so width 100 and f 60 put it at 82.
        if( c != -1 )
        {
        	if( layout != null )
        	{
        		GameBase.hasItems( c );
        	}
        	else if( GameBase.hasItems( c ) )
        	{
	        	renderer.drawString( g, "(V)", ( width + f >> 1 ) + 2, 0, Graphics.TOP | Graphics.LEFT );
        	}
        	else
        	{
	        	renderer.drawString( g, "(X)", ( width + f >> 1 ) + 2, 0, Graphics.TOP | Graphics.LEFT );
        	}
        }
        
        // The current focusable node draws cell 0 flush right on each line, rows stepped by frame
        // 0 height.
        if( WidgetData.isFocusable( data, offset ) && ( offset == NodeLayout.getCurrentNode() ) )
        {
        	if( layout != null ) 
        	{
	            final int textHeight = layout.getFrameHeight( 0 );
		        for( int a = 0; a < lines.length; a++ )
		        {
		            layout.drawCell( g, 0, width - layout.getFrameWidth( 0 ), a * textHeight, 0 );
		        }
        	}
        }
        
        // The box goes down before the lines so the text is drawn over it.
        if( MainScreen.isFlagKey( id ) ) 
        {
        	drawBox( data, offset, g, width, height );
        }
        
        TextDrawer.drawLines( g, lines, start, start + length, renderer, ox, oy, spacing, align );
        
    }
    
    public static boolean handleKey( short[] data, int offset, int key )
    {
    	// Keys 13 and 15 become steps -2 and 2 through (key - 14) << 1, one line up or down; the
    	// result turns false when a scrollable item actually moves.
    	boolean scrolled = WidgetData.handleSoftKey( data, offset, key );
        if( scrolled && ( ( key == 15 ) || ( key == 13 ) ) ) 
        {
        	scrolled = !( WidgetData.isScrollable( data, offset ) && ItemPainter.scrollLines( data, offset, ( key - 14 ) << 1 ) );
        }
        return scrolled;
    }
    
    public static boolean scrollLines( short[] data, int offset, int step )
    {
    	boolean changed = false;
    	int line = WidgetData.getFirstVisible( data, offset );
    	final int length = WidgetData.getVisibleCount( data, offset );
    	final int lines = getLines( data, offset ).length;
    	int by;
    	if( ( step & 1 ) != 0 ) // Odd steps scroll by whole pages
		{
    		by = length * step;
		}
    	else
    	{
    		by = step >> 1;
    	}

        if( by > 0 )
        {
        	if( line + length < lines )
        	{
        		changed = true;
        		line = Math.min( line + by, lines - length );
        	}
        }
        else
        {
        	if( line > 0 )
        	{
        		changed = true;
        		line = Math.max( line + by, 0 );
        	}
        }
        WidgetData.setFirstVisible( data, offset, line );
        return changed;
    }


    /**
     * Handle slots start at -1, which the setters then pass to storeObject as the previous handle.
     */
    public static void initText( short[] data, int offset, int type, int id, int flags )
    {
    	WidgetData.initItem( data, offset, type, id, flags );
    	data[ offset + KEY_TEXT_LINES ] = -1;
    	data[ offset + KEY_TEXT ] = -1;
    	data[ offset + KEY_TEXT_ALIGN ] = 3;
    	data[ offset + KEY_FONT ] = -1;
    }

    /**
     * Draws a nine-cell frame: cells 0, 2, 6 and 8 are corners, 1 and 7 top and bottom, 3 and 5
     * sides, 4 fill. The box grows by frame 2 of the animation map, starting half of it above 0,
     * so 8 gives top -4 and boxHeight height + 8.
     */
    public static void drawBox( short[] data, int offset, Graphics g, int width, int height )
    {
    	TileMap frames = WidgetData.getLayoutSource( data, offset );
        final int bs = WidgetData.getAnimation( data, offset ).getMap().getFrameHeight( 2 );
        final int top = 0 - bs / 2;
        final int boxHeight = height + bs;
        final int innerWidth = width - frames.getFrameWidth( 3 ) - frames.getFrameWidth( 5 );
        final int innerHeight = boxHeight - frames.getFrameHeight( 1 ) - frames.getFrameHeight( 7 );
        
        // Four corners
		frames.drawCell( g, 0, 0, top, 0 );
		frames.drawCell( g, 2, width, top, 0 );
		frames.drawCell( g, 6, 0, top + boxHeight, 0 );
		frames.drawCell( g, 8, width, top + boxHeight, 0 );

		// Top and bottom edges
        final int left = frames.getFrameWidth( 3 );
        final int innerTop = top + frames.getFrameHeight( 1 );
        // Each edge is tiled under a clip so its last tile is cut off instead of covering a
        // corner.
        g.setClip( left, top, innerWidth, boxHeight );
        for( int a = 0; a < innerWidth; a += frames.getFrameWidth( 1 ) )
        {
        	frames.drawCell( g, 1, left + a, top, 0 );
    		frames.drawCell( g, 7, left + a, top + boxHeight, 0 );
        }

        // Left and right edges
        g.setClip( 0, innerTop, width, innerHeight );
        for( int b = 0; b < innerHeight; b += frames.getFrameHeight( 3 ) )
        {
    		frames.drawCell( g, 3, 0, innerTop + b, 0 );
    		frames.drawCell( g, 5, width, innerTop + b, 0 );
        }

        // Middle
        int a = 0;
        for( int b = 0; b < innerHeight; b += frames.getFrameHeight( 4 ) )
        {
            for( ; a < innerWidth; a += frames.getFrameWidth( 4 ) ) 
            {
            	frames.drawCell( g, 4, left + a, innerTop + b, 0 );
            }
            // The inner loop leaves a past innerWidth, so each new row restarts it at the left.
            a = 0;
        }
        g.setClip( 0, 0, width, boxHeight );
    }
}
