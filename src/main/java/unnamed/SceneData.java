package unnamed;

/**
 * Tables of the scenes: the special objects that offer an award,
 * the texts of the tips, the names of the places, the scene packs,
 * and per chapter its places, hints and story pages.
 **/
public abstract class SceneData {
    // award, the object's frame, the scene
    public static final int[][] specialObjects = {{8, 16, 0}, {12, 16, 1}, {13, 16, 5}, {15, 16, 6}, {16, 16, 7}};
    // the tip shown by GameBase.showTip
    public static final int[] tipTextIds = {86, 87, 88, 89, 90, 91, 92};
    // the name of each scene pack's place
    public static final int[] placeNameIds = {93, 94, 95, 96, 97, 98, 99, 100, 101};
    /**
     * Indexed by scene pack. An empty pair has no files. The second string lists the images,
     * separated by commas.
     */
    public static final String[][] sceneFiles = {{"/scene1.uspac", "/scene1Obj1.png,/scene1bkg.png"}, {"/scene2.uspac", "/scene2obj1.png,/scene2bkg.png"}, {"", ""}, {"", ""}, {"", ""}, {"/scene6.uspac", "/scene6bkg.png,/scene6obj1.png,/awards.png"}, {"/scene7.uspac", "/scene7bkg.png,/scene7Obj1.png"}, {"/scene8.uspac", "/scene8bkg.png,/scene8obj1.png,/awards.png"}, {"", ""}};
    /**
     * Six chapters, each split the same way into the same sections.
     */
    public static final int[][][] chapterSections = {{{0}, {1, 2}}, {{0}, {1, 2}}, {{0}, {1, 2}}, {{0}, {1, 2}}, {{0}, {1, 2}}, {{0}, {1, 2}}};
    public static final int[] chapterHints = {5, 5, 5, 4, 4, 4, 4, 4};
    /**
     * Six chapters, each with three rows of eight shorts.
     */
    public static final short[][][] objectData = {{{0, 0, 8, 8, 360, 0, 0, -1}, {1, 0, 9, 9, 330, 0, 1, -1}, {0, 1, 7, 7, 300, 0, 1, -1}}, {{7, 0, 8, 8, 330, 0, 0, -1}, {0, 0, 8, 8, 300, 0, 1, -1}, {7, 1, 7, 7, 300, 0, 1, -1}}, {{1, 0, 9, 9, 300, 0, 0, -1}, {0, 0, 9, 9, 270, 0, 0, -1}, {1, 1, 8, 8, 270, 0, 1, -1}}, {{5, 0, 12, 12, 300, 0, 0, -1}, {7, 0, 12, 12, 270, 0, 0, -1}, {5, 1, 9, 9, 270, 0, 0, -1}}, {{6, 0, 13, 13, 270, 0, 0, -1}, {5, 0, 12, 12, 240, 0, 0, -1}, {6, 1, 10, 10, 240, 0, 0, -1}}, {{7, 0, 13, 13, 240, 0, 1, -1}, {6, 0, 12, 12, 240, 0, 2, -1}, {7, 1, 11, 11, 240, 0, 0, -1}}};
    /**
     * Starts as eight null slots.
     */
    public static final int[][][] sceneCache = new int[8][][];
    /**
     * Indexed by chapter, then place, with one row of three numbers per page. A null place has no
     * pages. The seventh chapter has only one place.
     */
    public static final int[][][][] scriptTable = {{{{1, 115, 0}, {2, 116, 1}, {1, 117, 0}}, {{1, 120, 0}, {2, 121, 1}}, null}, {{{2, 122, 0}, {0, 123, 1}, {2, 124, 0}}, null, {{2, 125, 0}, {1, 126, 1}, {2, 127, 0}}}, {{{2, 128, 0}, {0, 129, 1}, {2, 130, 0}}, null, null}, {null, {{2, 152, 0}, {0, 153, 1}, {2, 154, 0}, {0, 155, 1}}, {{2, 156, 0}, {0, 157, 1}}}, {{{1, 158, 0}, {2, 159, 1}, {2, 160, 1}, {1, 161, 0}, {2, 162, 1}}, {{1, 163, 0}, {2, 164, 1}, {1, 165, 0}}, null}, {{{2, 166, 0}, {0, 167, 1}}, null, {{0, 172, 0}, {2, 173, 1}}}, {{{2, 174, 0}, {0, 175, 1}, {2, 176, 0}, {2, 177, 0}, {1, 178, 1}, {2, 179, 0}}}};
}
