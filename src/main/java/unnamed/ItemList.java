/*
 * Draws the scene into up to two views per frame, then lays the trail and the cursor over them.
 * drawView clips to the view's pixel size (the 20.12 size shifted down by 12) and shifts scene
 * points by the view offset. It draws the chosen roots and the live objects, then records the
 * view's corner. flushLayers then paints over each recorded corner and forgets them, so it must
 * run after the frame's drawView calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the scene in its view: the pictures of its roots and
 * its objects, then (flushLayers) the hint trail and the cursor
 * over each view drawn in the frame.
 */
public abstract class ItemList extends TrailMenu
{
    private Graphics viewGraphics;
    /**
     * Corners of the views drawn this frame as x, y pairs. Only two fit; a third view in one frame
     * is drawn but gets no trail or cursor.
     */
    private final int[] views = new int[4];
    private int viewCount;

    // draws the root given, or every root when -1, in the view at x, y
    final void drawView(Graphics g, int x, int y, int root)
    {
        g.setClip(x, y, this.getViewWidth() >> 12, this.getViewHeight() >> 12);
        int ox = x - this.getOffsetX();
        int oy = y - this.getOffsetY();
        for (int i = 0; i < this.visibleIndices.length; i++)
            if (root < 0 || this.visibleIndices[i] == root)
                this.map.drawCell(g, this.visibleIndices[i], ox, oy, 0);
        for (int i = 0; i < this.cells.length; i++)
        {
            // Only objects whose state byte is nonzero are drawn, and unless root is -1, their
            // root (bits 12 to 15) must match.
            if ((this.cells[i] >> 24) != 0 && (root < 0 || ((this.cells[i] & 0xf000) >> 12) == root))
            {
                this.drawCell(g, this.cells[i], ox, oy, 0);
                if (GameBase.showOutlines)
                    this.drawOutline(g, this.cells[i], false);
            }
        }
        g.setClip(0, 0, this.width, this.height);
        // A Graphics other than the last call's marks a new frame, so the corners kept from the
        // earlier frame are dropped.
        if (this.viewGraphics != g)
            this.viewCount = 0;
        this.viewGraphics = g;
        if (this.viewCount < 2)
        {
            this.views[this.viewCount << 1] = x;
            this.views[(this.viewCount << 1) + 1] = y;
            this.viewCount++;
        }
    }

    protected final void drawScene(Graphics g, int x, int y)
    {
        this.drawView(g, x, y, -1);
    }

    protected final void flushLayers()
    {
        Graphics g = this.viewGraphics;
        for (int i = 0; g != null && i < this.viewCount; i++)
        {
            int x = this.views[i << 1];
            int y = this.views[(i << 1) + 1];
            g.setClip(x, y, this.getViewWidth() >> 12, this.getViewHeight() >> 12);
            this.paintTrail(g, x - this.getOffsetX(), y - this.getOffsetY());
            this.draw(g, x, y);
        }
        if (g != null)
            g.setClip(0, 0, this.width, this.height);
        // Cleared so that the next frame's first drawView starts a fresh list, and a flush with no
        // view drawn does nothing.
        this.viewGraphics = null;
        this.viewCount = 0;
    }

    // puts the cursor on the object that the trail circles
    public final void moveCursorToTarget()
    {
        int cell = this.getCell(this.currentIndex);
        int[] at = this.getPosition(cell);
        int[] box = this.map.getCellInfo(this.resolve(cell), null);
        // The centre of the object's box in screen pixels, in 20.12: at (100, 50), box {4, 6, 20,
        // 10} and offset (30, 0) give x = 100 + 4 + 10 - 30 = 84, stored as 344064.
        this.posX = (at[0] + box[0] + box[2] / 2 - this.getOffsetX()) << 12;
        this.posY = (at[1] + box[1] + box[3] / 2 - this.getOffsetY()) << 12;
    }

    public final SceneLayer createHud()
    {
        // Loaded on the first call, then reused.
        if (this.sprites == null)
            this.sprites = TileMap.loadMap("/hud.uspac", "/hud.png");
        return this.sprites;
    }

    public final boolean canAutoPick()
    {
        return this.autoPickIndex() != -1;
    }
}
