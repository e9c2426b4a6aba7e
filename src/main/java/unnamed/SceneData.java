package unnamed;

/**
 * Tables of the scenes: the special objects that offer an award,
 * the texts of the tips, the names of the places.
 **/
public abstract class SceneData {
    // award, the object's frame, the scene
    public static final int[][] animTable = {{8, 16, 0}, {12, 16, 1}, {13, 16, 5}, {15, 16, 6}, {16, 16, 7}};
    // the tip shown by GameBase.showTip
    public static final int[] frameIds = {86, 87, 88, 89, 90, 91, 92};
    // the name of each scene pack's place
    public static final int[] tileIds = {93, 94, 95, 96, 97, 98, 99, 100, 101};
}
