/*
 * Draws a game HUD from the tile sheet in sprites: a floor with hint markers, a ruler, and a top
 * panel with a time bar, a counter and a scrolling message. applyText wraps new text and resets
 * scrolling, updatePanel runs each frame to resize the panel with key 10 and advance the scroll,
 * and drawPanel paints from the same fields. sprites must be set before any drawing or layout
 * call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ScrollableText extends DialogMenu {
    /**
     * Timer 2 must pass this before scrolling starts, and the scroll rate gives each line two of
     * these periods.
     */
    private static final int SCROLL_DELAY_MS = 1000;
    private static final int FLAG_ALIGN_CENTER = 1;
    private static final int FLAG_ALIGN_MIDDLE = 2;
    private static final int LINE_SPACING = 0;
    /**
     * Window in which text with a lower lineIndex is refused.
     */
    private static final int HIDE_DELAY_MS = 5000;

    /**
     * textScroll is the vertical offset in 12-bit fixed point, going negative as the text moves
     * up.
     */
    private int textHeight;
    private int textScroll;
    private char[][] lines;
    private char[] panelText;
    private int flags;
    private int lineIndex;
    private long lastUpdate;
    private boolean animate;
    private boolean expanded  = false;
    private int collapsedHeight;
    private int expandedHeight;
    private int leftInset;
    private int panelHeight;
    private int panelWidth;
    private int scrollSpeed;
    private int savedScroll;
    private boolean keepScroll;
    private boolean blink;
      public SceneLayer sprites = null;
    
    protected final void drawBackground( Graphics g, boolean arrows )
    {
        int y = 0;
        final int baseY = height;

		// Draw a line over the gap left when the free height minus one tile is odd
		if( currentCellType() == 1 )
		{
			final int bgHeight = height - sprites.getFrameHeight( 1 ) - sprites.getFrameHeight( 0 );
			// Holds only when bgHeight minus frame 9's height is even: 41 and 8 give 2 * 16 + 8 =
			// 40, so the line is drawn.
			if( bgHeight != 2 * ( ( bgHeight - sprites.getFrameHeight( 9 ) ) / 2 ) + sprites.getFrameHeight( 9 ) )
			{
				g.setColor( 0x223840 );
				g.drawLine( 0, baseY - sprites.getFrameHeight( 0 ) - 1, width, baseY - sprites.getFrameHeight( 0 ) - 1 );
			}
		}
		
        // Draw floor
        while( y < width ) 
        {
            // y serves as the x position here, tiling cell 0 across the width at y = height.
            sprites.drawCell( g, 0, y, baseY, 0 );
            y += sprites.getFrameWidth( 0 );
        }

        if( arrows )
        {
        	// Draw one marker per slot
	        final int num = getChapterHints();
	        final int oa = sprites.getFrameWidth( 7 );
	        // Markers are oa wide with one pixel between: width 176, 5 slots and oa 10 give a
	        // 54-pixel row starting at 61.
	        int ax = ( width - ( num * ( oa + 1 ) - 1 ) ) / 2;
	        int ay = height - sprites.getFrameHeight( 0 ) / 2;
	        for( int a = 0; a < num; a++ ) 
	        {
	            if( a >= getHintCount() ) 
	            {
	                // Slot past the hint count
	                sprites.drawCell( g, 8, ax, ay, 0 );
	            }
	            else
	            {
	                // Slot within the hint count
	                sprites.drawCell( g, 7, ax, ay, 0 );
	            }
	
	            ax += oa + 1;
	        }
        }
    }
    
    /**
     * Resets the clip to the full area and tiles cell 9 across the width at y less the cell's
     * height.
     */
    protected final void drawRuler( Graphics g, int y )
    {        
        g.setClip( 0, 0, width, height );

        y -= sprites.getFrameHeight( 9 );
        
        for( int bx = 0; bx < width; bx += sprites.getFrameWidth( 9 ) ) 
        {
            sprites.drawCell( g, 9, bx, y, 0 );
        }
    }

    /**
     * Reserves a 20-pixel inset for the counter box unless the cell type is 1; the collapsed
     * height adds data[20] only when data[1] exceeds 2.
     */
    public final void computeLayout()
    {
        if( GameBase.cellTypeAt( getLevel(), getColumn() ) != 1 ) {
            leftInset = 20;
            panelWidth = width - leftInset;
        } else {
            leftInset = 0;
            panelWidth = width;
        }
        final int top = sprites.getFrameHeight( 1 );
        final short[] data = sprites.getData();
        collapsedHeight = top + ( 2 >= data[ 1 ] ? 0 : data[ 20 ] );
        panelHeight = collapsedHeight;
    }

    protected final void drawPanel( Graphics g )
    {
    	final int[] rect = new int[ 4 ];

    	for( int x = 0; x < width; x += sprites.getFrameWidth( 1 ) )
    	{
    		sprites.drawCell( g, 1, x, 0, 0 );
    	}
    	
    	if( !expanded )
    	{
	    	if( !isLocked() )
	    	{
	    		sprites.findTileIndex( rect, 4, 16, 0 );
	            final int ox = rect[ 0 ];
	            final int oy = sprites.getFrameHeight( 1 );
	            sprites.findTileIndex( rect, 3, 16, 0 );
	            final int ew = width + rect[ 0 ];
	            final int sw = ew - ox + 1;
	            final int pe = timeLimitAt( getColumn() );
	            // The filled share runs from ew - pn to ew, shrinking toward the right: sw 100
	            // with 30 of 60 left gives 50.
	            final int pn = sw * getTimeLeft() / pe;
	            sprites.drawCell( g, 4, 0, oy, 0 );
	            g.setClip( ox, 0, sw, height );
	            for( int x = ox; x < ox + sw; x += sprites.getFrameWidth( 5 ) )
	            {
	            	sprites.drawCell( g, 5, x, oy, 0 );
	            }
	            g.setClip( 0, 0, width, height );
	            sprites.drawCell( g, 3, width, oy, 0 );
	            int af = 6;
	            // When blinking, cell 2 shows for the first 250 ms of each 500 ms and cell 6 for
	            // the rest.
	            if( ( !blink ) || ( System.currentTimeMillis() % 500 < 250 ) )
	            {
	            	af = 2;
	            }
	            g.setClip( ew - pn, 0, pn, height );
	            for( int x = ew - pn; x < ew; x += sprites.getFrameWidth( af ) )
	            {
	            	sprites.drawCell( g, af, x, oy, 0 );
	            }
	    	}
    		g.setClip( 0, 0, width, height );
		    if( GameBase.cellTypeAt( getLevel(), getColumn() ) != 1 )
		    {
	    		drawFrame( g, 0, 0, 23, panelHeight, 4 );
			    final int y = ( panelHeight - createFont().getHeight() ) / 2;
			    // The 23-pixel box shows currentCellLength minus currentCellState, centred
			    // vertically.
			    final int progress = currentCellLength() - currentCellState();
			    createFont().drawString( g, "" + progress, 10, y, 1 );
		    }
    	}
    	drawFrame( g, leftInset, 0, panelWidth, panelHeight, 4 );
	    if( GameBase.cellTypeAt( getLevel(), getColumn() ) != 1 )
	    {
	    	// The text area spans the same width wrapText wraps to.
	    	sprites.getTileValues( rect, 10, 17 );
	        final int tx = leftInset + rect[ 0 ];
	        final int ty = rect[ 1 ];
	        final int th = panelHeight - sprites.getFrameHeight( 11 );
	        sprites.getTileValues( rect, 12, 17 );
	        final int tw =  width + rect[ 0 ] - tx + 1;
	        drawTextContent( g, tx, ty, tw, th );
	    }
	    else
	    {
		    final int mx = width / 2;
			final int mn = ( panelHeight - createFont().getHeight() ) / 2;
			createFont().drawString( g, "" + currentCellState() + "/" + currentCellLength(), mx, mn, 1 );
	    }
    }

    /**
     * Fills the interior, tiles side cells 10 and 12, then bottom corners 14 and 13 and edge 11,
     * restoring the caller's clip at the end.
     */
    private void drawFrame( Graphics g, int x, int y, int tw, int th, int dy )
    {
        g.setColor( 0x15232F );
        g.fillRect( x + sprites.getFrameWidth( 10 ), 0, tw - sprites.getFrameWidth( 10 ) - sprites.getFrameWidth( 12 ), th - sprites.getFrameHeight( 11 ) );
        final int scy = 0;
        
        int bx = 0;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.setClip( x, scy, tw, th - sprites.getFrameHeight( 14 ) );
        while( bx < th - sprites.getFrameHeight( 14 ) ) 
        {
            sprites.drawCell( g, 10, x, bx, 0 );
            sprites.drawCell( g, 12, x + tw, bx, 0 );
            bx += sprites.getFrameHeight( 10 );
        }

        g.setClip( x, scy, tw, th );
        sprites.drawCell( g, 14, x, scy + th, 0 );
        sprites.drawCell( g, 13, x + tw, scy + th, 0 );
        g.setClip( x, scy, tw - sprites.getFrameWidth( 13 ), th );
        for( bx = x + sprites.getFrameWidth( 14 ); bx < x + tw - sprites.getFrameWidth( 13 ); bx += sprites.getFrameWidth( 11 ) ) 
        {
            sprites.drawCell( g, 11, bx, scy + th, 0 );
        }
        g.setClip( cx, cy, cw, ch );
    }
    
    private void drawTextContent( Graphics g, int x, int y, int tw, int th )
    {
        g.setClip( x, y, tw, th );
        char[][] lines = this.lines;
        final boolean arrow = animate;
        if( lines != null ) 
        {
            // With animate on, text shows while (time % 1000) / 2 is under 333, the first 666 ms
            // of each second; at 700 ms it is hidden.
            if( !arrow || ( ( ( Timing.getTime( 1 ) % 1000 ) / 2 ) < 333 ) ) 
            {
                if( ( flags & FLAG_ALIGN_CENTER ) != 0 )
                {
                    x += tw / 2;
                }
                if( textHeight > panelHeight )
                {
                    // Scrolling text replaces the top offset with textScroll's whole-pixel part.
                    y = textScroll >> 12;
                }
                if( ( flags & FLAG_ALIGN_MIDDLE ) != 0 )
                {
                    y += th / 2;
                }
                GameBase.drawTextBlock( g, lines, createFont(), x, y, LINE_SPACING - 2, flags );
                final int halfLine = createFont().getHeight() / 2;
                // Once the text moves up, a copy follows half a line below its end, so when
                // textScroll wraps to 0 the copy sits where the first began.
                if( y < 0 ) 
                {
                    GameBase.drawTextBlock( g, lines, createFont(), x, y + textHeight + halfLine, LINE_SPACING, flags );
                }
            }
        }
        g.setClip( 0, 0, width, height );
    }
    
    public final void setText( String text, int flags, boolean animate, boolean repeat, boolean keepScroll, int lineIndex )
    {
    	applyText( text.toCharArray(), flags, animate, repeat, keepScroll, lineIndex );
    }
    
    private void wrapText( char[] text )
    {
    	final int[] rect = new int[ 4 ];
    	sprites.getTileValues( rect, 10, 17 );
        final int x = leftInset + rect[ 0 ];
        sprites.getTileValues( rect, 12, 17 );
        final int w = width + rect[ 0 ] - x + 1;
        this.panelText = text;
        lines = GameBase.wrapText( createFont(), text, w );
        // Three lines in a 12-pixel font give 3 * 10 + 2 = 32.
        textHeight = lines.length * ( createFont().getHeight() - 2 ) + 2;
    }

    public final void applyText( char[] text, int flags, boolean animate, boolean repeat, boolean keep, int lineIndex )
    {
        // Index 0 text arriving 3000 ms after index 1 text is ignored.
        if( ( lineIndex < this.lineIndex ) && ( ( Timing.getTime( 1 ) - lastUpdate ) <= HIDE_DELAY_MS ) ) 
        {
            return;
        }
        // Leaving kept text for unkept text saves its scroll; later kept text resumes it unless
        // the offset is past the wrap point for the new height.
        if( ( !keep ) && ( keepScroll ) && ( textScroll != 0 ) )
        {
            savedScroll = textScroll;
        }
        // reset comes before the new fields, since it zeroes lineIndex and restarts timer 2,
        // giving the pause before scrolling.
        reset();
        this.flags = flags;
        this.lineIndex = lineIndex;
        this.animate = animate;
        wrapText( text );
        if( keep && ( savedScroll != 0 ) )
        {
            if( savedScroll >> 12 <= -textHeight - createFont().getHeight() / 2 )
            {
                textScroll = 0;
            }
            else
            {
                textScroll = savedScroll;
            }
        }
        keepScroll = keep;
        if( animate )
        {
            Timing.reset( 1 );
        }
        lastUpdate = Timing.getTime( 1 );
    }
    
    public final void updatePanel( int speed )
    {
        if( wasJustPressed( 10 ) )
        {
            setExpanded( true );
        }
        else if( isHeld( 10 ) && !isReady() )
        {
            if( panelHeight < expandedHeight )
            {
                panelHeight += LINE_SPACING + ( scrollSpeed > 0 ? 1 : 0 );
                scrollSpeed--;
            }
        }
        else
        {
            setExpanded( false );
        }
        if( textHeight > panelHeight )
        {
            final int lineHeight = createFont().getHeight();
            final int ms = SCROLL_DELAY_MS * 2 * textHeight / lineHeight;
        	if( Timing.getTime( 2 ) > SCROLL_DELAY_MS )
        	{
	            textScroll -= FixedMath.divFixed( textHeight << 12, ( ms / speed ) << 12 );
	        }
	        // Wraps once the text has moved its full height plus half a line.
	        if( textScroll >> 12 <= -textHeight - lineHeight / 2 )
	        {
	            // Wrap around
	            textScroll = 0;
	        }
        }
        else 
        {
            textScroll = 0;
        }
    }

    public final void clearText()
    {
        // Text with a higher lineIndex stays until replaced.
        if( lineIndex == 0 )
        {
            lines = null;
        }
    }

    public final void reset()
    {
        textScroll = 0;
        textHeight = 1;
        lineIndex = 0;
        Timing.reset( 2 );
    }
    
    public final void setExpanded( boolean expanded )
    {
        // Expanding needs keepScroll; collapsing always applies. On a change the inset flips
        // between 0 and 20, the text is rewrapped, and the height becomes text height plus frame
        // 11, or the collapsed height.
        if( keepScroll || !expanded )
        {
            if( this.expanded != expanded )
            {
                if( expanded )
                {
                    leftInset = 0;
                }
                else
                {
                    leftInset = 20;
                }
                panelWidth = width - leftInset;
                wrapText( panelText );
                if( expanded )
                {
                    expandedHeight = textHeight;
                    panelHeight = textHeight + sprites.getFrameHeight( 11 );
                }
                else
                {
                    expandedHeight = collapsedHeight;
                    panelHeight = collapsedHeight;
                }
            }
            this.expanded = expanded;
        }
    }

    protected final boolean isOverlayOpen()
    {
        return expanded;
    }

    public final void setBlinking( boolean blink )
    {
        this.blink = blink;
    }
    
    public final boolean isBlinking()
    {
        return blink;
    }
}
