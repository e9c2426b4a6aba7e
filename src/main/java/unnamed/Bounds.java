package unnamed;

/**
 * The view over the scene, in 20.12 fixed point: its
 * size and the scene point at its top left corner.
 **/
public abstract class Bounds extends Actor
{
    int maxX;
    int maxY;
    int viewX;
    int viewY;
    private boolean scrolling;

    public final void setBounds(int x, int y, int w, int h)
    {
        this.viewX = x;
        this.viewY = y;
        this.maxX = w;
        this.maxY = h;
    }

    public final void clearBounds()
    {
        this.setBounds(0, 0, 0, 0);
    }

    // whether the view follows the cursor over a larger scene
    public final void setViewEnabled(boolean on)
    {
        this.scrolling = on;
    }

    public final void scroll(int dx, int dy)
    {
        if (this.scrolling)
        {
            this.viewX += dx;
            this.viewY += dy;
        }
    }

    public final int getViewWidth()
    {
        return this.maxX;
    }

    public final int getViewHeight()
    {
        return this.maxY;
    }

    public final int getOffsetX()
    {
        return this.viewX >> 12;
    }

    public final int getOffsetY()
    {
        return this.viewY >> 12;
    }
}
