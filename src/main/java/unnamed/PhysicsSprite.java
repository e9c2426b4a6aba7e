/*
 * Moves a sprite in fixed-point coordinates with 12 fractional bits, steering it with held
 * direction keys or a forced mode bitmask. Each update turns direction into speed, speed into
 * momentum and momentum into position. The position is then clamped and the view is scrolled in
 * proportion to where the sprite sits. setPosition reads the size of the current animation cell,
 * so a sprite must be set first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class PhysicsSprite extends Bounds
{
    /**
     * Scratch array filled by getCellInfo; getScreenPosition returns it directly, so callers see
     * it overwritten on the next call.
     */
    private int[] buffer = new int[4];
    private int currentAnim;

    /**
     * Extents are cell sizes shifted left by 12 into fixed point.
     */
    int extentY;
    int extentX;
    /**
     * Positions are fixed point; shifting right by 12 gives pixels.
     */
    int posX;
    int posY;
    Animation sprite;

    /**
     * 0 means steer from the keys; any other value is used as the movement bitmask itself.
     */
    private int mode;
    private int speedX;
    private int speedY;
    /**
     * Fixed-point movement added to the position, then halved on every update.
     */
    private int momentumX;
    private int momentumY;
    private int animFrame;
    private boolean drawEnabled = true;

    public final void setPosition(int x, int y)
    {
        this.clearAnim(0, -1);
        // Elements 2 and 3 of the cell info are taken as width and height.
        this.sprite.getMap().getCellInfo(this.sprite.ints[Animation.ANIMATION_CELL], this.buffer);
        this.posX = x;
        this.posY = y;

        // set width and height
        this.extentX = this.buffer[2] << 12;
        // Example: a cell 16 pixels high gives 16 << 12 = 65536.
        this.extentY = this.buffer[3] << 12;

        // reset mode
        this.resetMode();

        // enable drawing
        this.drawEnabled = true;
    }

    /**
     * Uses FixedMath.divFixed and mulFixed to scale span by pos over range; the result is where
     * update wants the view to be.
     */
    private static int computeCamera(int pos, int range, int span)
    {
        return FixedMath.mulFixed(span, FixedMath.divFixed(pos, range));
    }

    public final void update(int dt, int cx, int cy)
    {
        // movement bits: 1 left, 2 right, 4 up, 8 down; a forced mode replaces the keys
        int moveBitmask = this.mode == 0 ? ((
            // X
            this.anyHeld(ConditionGroups.LEFT_KEYS) ? 1 :
            (this.anyHeld(ConditionGroups.RIGHT_KEYS) ? 2 : 0)) |
            // Y
            (this.anyHeld(ConditionGroups.UP_KEYS) ? 4 :
            (this.anyHeld(ConditionGroups.DOWN_KEYS) ? 8 : 0)))
        : this.mode;

        // acceleration per frame
        int movement = 25;

        // movement speed limit
        int maxSpeed = this.isFast() ? 700 : 350;

        // Left is checked before right, so a mode with both bits moves left. Speed opposing the
        // new direction is zeroed so reversal is immediate.
        if ((moveBitmask & 1) != 0)
        {
            if (this.speedX > 0)
                this.speedX = 0;
            // Momentum takes the old speed here and the new speed again below. Example with dt 90
            // starting at rest: 0 here, speed becomes -25, then -2250 is added below.
            this.momentumX += this.speedX * dt;
            if ((this.speedX -= movement) <= -maxSpeed)
                this.speedX = -maxSpeed;
        }
        else if ((moveBitmask & 2) != 0)
        {
            if (this.speedX < 0)
                this.speedX = 0;
            this.momentumX += this.speedX * dt;
            if ((this.speedX += movement) >= maxSpeed)
                this.speedX = maxSpeed;
        }
        else
            this.speedX = 0;
        
        if ((moveBitmask & 4) != 0)
        {
            if (this.speedY > 0)
                this.speedY = 0;
            this.momentumY += this.speedY * dt;
            if ((this.speedY -= movement) <= -maxSpeed)
                this.speedY = -maxSpeed;
        }
        else if ((moveBitmask & 8) != 0)
        {
            if (this.speedY < 0)
                this.speedY = 0;
            this.momentumY += this.speedY * dt;
            if ((this.speedY += movement) >= maxSpeed)
                this.speedY = maxSpeed;
        }
        else
            this.speedY = 0;
        

        this.momentumX += this.speedX * dt;
        this.momentumY += this.speedY * dt;

        // determine accurate position
        this.posX += this.momentumX;
        this.posY += this.momentumY;

        // limit to within bounds
        this.posX = Math.max(this.posX, 0);
        this.posY = Math.max(this.posY, 0);
        // The upper clamp leaves half the extent as margin before maxX.
        this.posX = Math.min(this.posX, this.maxX - (this.extentX / 2));
        this.posY = Math.min(this.posY, this.maxY - (this.extentY / 2));

        // The view offset runs from 0 at the left limit to scene width minus maxX at the right
        // limit.
        int tCenterX = computeCamera(this.posX, this.maxX - (this.extentX / 2), this.getSceneWidth() - this.maxX);
        int tCenterY = computeCamera(this.posY, this.maxY - (this.extentY / 2), this.getSceneHeight() - this.maxY);

        // tell the tile layer about the camera position
        this.scroll(tCenterX - this.viewX, tCenterY - this.viewY);

        // damp the momentum
        this.momentumY /= 2;
        this.momentumX /= 2;

        // advance the animation
        boolean ended = this.sprite.update(dt);
        if (this.currentAnim != -1 && ended)
        {
            this.setSprite(new Animation(this.getCursorSprite(), 0, true));
            this.clearAnim(0, -1);
        }
    }

    /**
     * The cell offsets gain the base offset and the pixel position, turning cell-relative bounds
     * into screen coordinates.
     */
    public final int[] getScreenPosition()
    {
        // get bounds
        this.sprite.getMap().getCellInfo(this.sprite.ints[Animation.ANIMATION_CELL], this.buffer);

        // offset by the base and the current position
        this.buffer[0] += this.getOffsetX() + (this.posX >> 12);
        this.buffer[1] += this.getOffsetY() + (this.posY >> 12);

        // return buffer location
        return this.buffer;
    }

    public final void draw(Graphics g, int ox, int oy)
    {
        if (this.drawEnabled)
        {
            // Shifting right by 12 converts the fixed-point position to whole pixels.
            this.sprite.draw(g, ox + (this.posX >> 12), oy + (this.posY >> 12), 0, 0);
        }
    }

    /**
     * Any forced mode doubles the speed cap from 350 to 700.
     */
    public final boolean isFast()
    {
        return this.mode != 0;
    }

    /**
     * The new animation restarts from frame 0.
     */
    public final void setSprite(Animation m)
    {
        // set
        this.sprite = m;
        this.currentAnim = -1;
        // reset
        this.sprite.start(0, this.currentAnim, 0, true);
    }

    private void clearAnim(int frame, int anim)
    {
        this.animFrame = frame;
        if (this.sprite != null)
        {
            // Does nothing when no sprite is set yet.
            this.sprite.start(this.animFrame, -1, 0, true);
            this.currentAnim = -1;
        }
    }

    public final boolean isAtRest()
    {
        return this.currentAnim == -1 || (this.sprite.ints[Animation.ANIMATION_LOOP] != 0 && this.sprite.ints[Animation.ANIMATION_DONE] != 0);
    }

    public abstract SceneLayer getCursorSprite();

    /**
     * Example: mode 10 is right plus down, so update moves the hidden sprite diagonally without
     * reading keys.
     */
    public final void setMode(int m) 
    {
        // a forced mode hides the sprite
        if (m != 0) this.drawEnabled = false;
        else this.drawEnabled = true;

        this.mode = m;
    }

    /**
     * Brings back key steering and drawing.
     */
    public final void resetMode()
    {
        this.drawEnabled = true;
        this.mode = 0;
    }
}
