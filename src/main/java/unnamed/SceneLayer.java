/*
 * TileMap built from an area table and tilesets, passing null in place of tileAtlases.
 */
package unnamed;

public final class SceneLayer
        extends TileMap {
    SceneLayer(short[] areaTable, int[] tileAtlases, ImageSprite[] tilesets) {
        super(areaTable, null, tilesets);
    }
}
