package unnamed;

/**
 * Represents canvas with
 * cached width/height properties for
 * subclasses.
 */
public abstract class ResizableCanvas
    extends BaseLayer {

    /**
     * Size at construction; sizeChanged keeps both fields current afterwards.
     */
    public int width
        = this.getWidth( );

    public int height
        = this.getHeight( );

    public final void sizeChanged(
        final int width,
        final int height ) {

        this.width = width;
        this.height = height;
    }
}
