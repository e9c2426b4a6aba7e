package unnamed;

/**
 * Holds the objects and the numbers of a loaded
 * resource (sprite pack, animation, image, font)
 * for its subclasses.
 **/
public abstract class ObjectBuffer {

    public Object[] objects;
    public int[] ints;

    protected ObjectBuffer() {}

    protected ObjectBuffer( final int count ) {
        this.objects = new Object[ count ];
    }
}
