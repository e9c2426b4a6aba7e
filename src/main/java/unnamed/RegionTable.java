package unnamed;

/**
 * Roots left out of the search for objects: {x + 1, y + 1, root}
 * for a view offset x, y. None is left out.
 **/
public abstract class RegionTable {
    public static final int[][] sizeTable = {};
}
