/*
 * Holds a scene parsed into one short array plus image sprites, and draws cells from it. parseMap
 * fills the array with a three-value header (tile, cell and layer counts), eight-value cell
 * headers from offset 3, two-value layer headers, and five-value tile records. After these come
 * four-value entry lists per cell and three-value frame lists per layer. Every lookup and draw
 * method only follows offsets stored in those headers. Sprites are shared through a static cache
 * that clearCache must create before any map is loaded.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap extends ObjectBuffer {
	// Drawing with tilemap data
	public static final int OBJLAYERDATA = 0;

	/**
	 * PAL and IMGS also index the data array: map[1] is the cell count and map[2] the layer count.
	 */
	private static final int PAL = 1;

	private static final int IMGS = 2;

	/**
	 * A cell header holds, in order, the values parseMap reads as w, h, cdx and cdy. Then come the
	 * linked cell drawn first (-1 for none), a name id, the entry-list offset and the entry count.
	 */
	private static final int CELLHEADSIZE = 8;

	/**
	 * Maps an image name to its sprite so maps sharing names reuse it. It is created by clearCache
	 * and must exist before loadImages reads it.
	 */
	private static Hashtable cache;

	// each drawRegion transform followed by a mirror about the vertical axis
	private static final short[] MIRRORED = { 2, 3, 0, 1, 5, 4, 7, 6 };

	TileMap(short[] map, int[] pal, ImageSprite[] gi) {
		super(3);
		objects[OBJLAYERDATA] = map;
		objects[PAL] = pal;
		objects[IMGS] = gi;
	}

	/**
	 * Layer headers (frame-list offset, frame count) follow the cell headers and are read as
	 * animation sequences. With 4 cells they start at 3 + 32 = 35.
	 */
	private static int getSequencesOffset(short[] map) {
		return 3 + map[PAL] * CELLHEADSIZE;
	}

	/**
	 * Tile records follow the layer headers. With 4 cells and 2 layers they start at 3 + 32 + 4 =
	 * 39, and tile t sits 5*t further on.
	 */
	public static int getIndexOffset(short[] map) {
		return 3 + map[PAL] * CELLHEADSIZE + map[IMGS] * 2;
	}

	/**
	 * Returns values filled from the first entry of cell type that uses tile 17, or null when the
	 * cell has none.
	 */
	public final int[] getTileValues(int[] values, int type, int values2) {
		int index = findTileIndex(values, type, 17, 0);
		return index < 0 ? null : values;
	}

	/**
	 * Scans the entry list of cellIndex for entries whose tile equals p. Given an array, it writes
	 * the entry's dx and dy plus the tile's width and height (record fields 3 and 4), then returns
	 * the entry's position, or -1 if none matches. Given null, it returns how many entries use p.
	 */
	public final int findTileIndex(int[] needTile, int cellIndex, int p, int start) {

		int count = 0;

		short[] map = getData();
		int cellIndexOffset = 3 + cellIndex * CELLHEADSIZE;
		int entriesOffset = map[cellIndexOffset + 6];
		int entryCount = map[cellIndexOffset + 7];

		for (int i = 0; i < entryCount; i++) {
			int entryOffset = entriesOffset + (i << 2);
			if (map[entryOffset] == p) {
				// such tile found
				if (needTile != null) {
					needTile[0] = map[entryOffset + 1]; // dx
					needTile[1] = map[entryOffset + 2]; // dy
					int tileOffset = getIndexOffset(map) + map[entryOffset] * 5; // indexOffset + tile*5
					needTile[2] = map[tileOffset + 3]; // width
					needTile[3] = map[tileOffset + 4]; // height
					return i;
				} else {
					count++;
				}
			}
		}
		return needTile != null ? -1 : count; // retrieves count of tiles
	}

	public final short[] getData() {
		return (short[]) objects[OBJLAYERDATA];
	}

	private ImageSprite[] getImages() {
		return (ImageSprite[]) objects[IMGS];
	}

	/**
	 * Copies the first four header values of a cell, allocating cellInfo when null. An index
	 * outside 0 to cell count minus 1 returns a new all-zero array instead.
	 */
	public final int[] getCellInfo(int cellIndex, int[] cellInfo) {
		if (cellInfo == null)
			cellInfo = new int[4];
		short[] map = getData();
		if (cellIndex >= 0 && cellIndex < map[PAL]) {
			int cellIndexOffset = 3;
			cellIndexOffset += cellIndex * CELLHEADSIZE;

			cellInfo[0] = map[cellIndexOffset];
			cellInfo[1] = map[cellIndexOffset + 1];
			cellInfo[2] = map[cellIndexOffset + 2];
			cellInfo[3] = map[cellIndexOffset + 3];
			return cellInfo;
		} else
			return (new int[] { 0, 0, 0, 0 });
	}

	// a frame's size: the last two values of its cell info
	public final int getFrameWidth(int cellIndex) {
		return getCellInfo(cellIndex, null)[2];
	}

	public final int getFrameHeight(int cellIndex) {
		return getCellInfo(cellIndex, null)[3];
	}

	/**
	 * Reads header value 2 directly, the same value getFrameWidth returns, without allocating;
	 * out-of-range cells give 0.
	 */
	public final int getCellWidth(int cellIndex) {
		short[] map = getData();
		if (cellIndex >= 0 && cellIndex < map[PAL]) {
			return map[3 + cellIndex * CELLHEADSIZE + 2];
		} else
			return 0;
	}

	public final int getCellHeight(int cellIndex) {
		short[] map = getData();
		if (cellIndex >= 0 && cellIndex < map[PAL]) {
			return map[3 + cellIndex * CELLHEADSIZE + 3];
		} else
			return 0;
	}

	/**
	 * Returns header value 5 with bit 17 set, so 12 becomes 0x2000C; cellIndex must be a valid
	 * cell.
	 */
	public final int getCellNameId(int cellIndex) {
		short[] map = getData();
		int cellIndexOffset = 3 + cellIndex * CELLHEADSIZE;
		short nameId = map[cellIndexOffset + 5];
		return ((int) nameId) | 0x20000;
	}

	/**
	 * Draws the linked cell first, so it lies underneath, then each entry. Returns a bit mask: 1
	 * when any image region was drawn, 2 when a negative index or a missing sprite was met. An
	 * image index at or above the sprite count stops drawing and returns the bits so far.
	 */
	public final int drawCell(Graphics g, int index, int animation, int x, int y, int flip,
			int alpha) {

		int result = 0;
		if (index < 0) {
			return 2;
		}
		short[] map = getData();
		if (animation == -1) {
			animation = index;
		}

		// Header value 4 links another cell, which is followed recursively, so a whole chain is
		// drawn deepest first.
		int cellIndexOffset = 3 + index * CELLHEADSIZE;
		short next = map[cellIndexOffset + 4];
		if (next != -1) {
			result |= drawCell(g, next, animation, x, y, flip, alpha);
		}

		int entriesOffset = map[cellIndexOffset + 6];
		int entryCount = map[cellIndexOffset + 7];

		ImageSprite[] images = getImages();
		ImageSprite gameImage;

		final int indexOffset = getIndexOffset(map);

		for (int i = 0; i < entryCount; ++i) {
			int entryOffset = entriesOffset + (i << 2);
			short frame = map[entryOffset + 3];
			int tile = (int) map[entryOffset];
			int tileOffset = indexOffset + tile * 5; // indexOffset + tile*5
			// Values of -2 and below are the cell and animation labels handled by drawCellAnimated
			// and getCellType.
			if (tile < 0) {
				continue; // an empty entry: nothing to draw
			}

			int tileX = (int) map[tileOffset + 1];
			int tileY = (int) map[tileOffset + 2];
			int tileW = (int) map[tileOffset + 3];
			int tileH = (int) map[tileOffset + 4];
			int tileType = (int) map[tileOffset + 0];

			int dx;
			int dy;
			// For flips 2, 3, 4 and 7 the entry is mirrored around x, its left edge moving to x -
			// (dx + width). For example, dx 5 and width 10 at x 100 give 85. Its transform is
			// swapped through MIRRORED, so 5 becomes 4.
			if (flip == 2 || flip == 3 || flip == 7 || flip == 4) // canvas reverse mirror
			{
				dx = x - (tileW + (int) map[entryOffset + 1]);
				dy = y + (int) map[entryOffset + 2];
				frame = MIRRORED[frame];
			} else {
				dx = x + (int) map[entryOffset + 1];
				dy = y + (int) map[entryOffset + 2];
			}

			// Image indexes of 240 and up need no sprite: 254 outlines and 253 fills a rectangle,
			// and others are skipped. The colour is rebuilt from the two halves parseMap stored,
			// so 0x1234 and 0x56 give 0x561234.
			if (tileType >= 240) {
				if (tileType == 254) {
					g.setColor(tileX | (tileY << 16));
					g.drawRect(dx, dy, tileW, tileH);
					continue;
				}
				if (tileType == 253) {
					g.setColor(tileX | (tileY << 16));
					g.fillRect(dx, dy, tileW, tileH);
					continue;
				}
				// reserved for future
				continue;
			}

			if (tileType >= images.length)
				return result; // broken data

			gameImage = images[tileType];
			if (gameImage == null) {
				result |= 2;
				continue;
			}
			result |= 1;
			// A positive alpha draws a tinted region and ignores the entry's transform.
			if (alpha > 0)
				gameImage.drawTinted(g, tileX, tileY, tileW, tileH, dx, dy, alpha);
			else
				gameImage.drawRegion(g, tileX, tileY, tileW, tileH, frame, dx, dy);
		}
		return result;
	}

	public final int drawCell(Graphics g, int index, int x, int y, int alpha) {
		return drawCell(g, index, -1, x, y, 0, alpha);
	}

	/**
	 * Works like drawCell without flipping, but each entry goes through drawFadedMask with
	 * needFrame. The linked cell is still drawn by drawCell with no flip or alpha.
	 */
	public final int drawCellFrame(Graphics g, int index, int x, int y, int needFrame) {

		int result = 0;
		if (index < 0) {
			return 2;
		}
		short[] map = getData();

		int cellIndexOffset = 3 + index * CELLHEADSIZE;
		short next = map[cellIndexOffset + 4];
		if (next != -1) {
			result |= drawCell(g, next, index, x, y, 0, 0);
		}

		int entriesOffset = map[cellIndexOffset + 6];
		int entryCount = map[cellIndexOffset + 7];

		ImageSprite[] images = getImages();
		ImageSprite gameImage;

		final int indexOffset = getIndexOffset(map);
		int tile;

		for (int i = 0; i < entryCount; ++i) {
			int entryOffset = entriesOffset + (i << 2);
			tile = map[entryOffset];
			int tileOffset = indexOffset + tile * 5; // indexOffset + tile*5
			if (tile < 0)
				continue; // an empty entry: nothing to draw

			int tileX = (int) map[tileOffset + 1];
			int tileY = (int) map[tileOffset + 2];
			int tileW = (int) map[tileOffset + 3];
			int tileH = (int) map[tileOffset + 4];
			int tileType = (int) map[tileOffset + 0];

			int dx = x + (int) map[entryOffset + 1];
			int dy = y + (int) map[entryOffset + 2];

			if (tileType >= 240) {
				if (tileType == 254) {
					g.setColor(tileX | (tileY << 16));
					g.drawRect(dx, dy, tileW, tileH);
					continue;
				}
				if (tileType == 253) {
					g.setColor(tileX | (tileY << 16));
					g.fillRect(dx, dy, tileW, tileH);
					continue;
				}
				// reserved for future
				continue;
			}

			if (tileType >= images.length)
				return result; // broken data

			gameImage = images[tileType];
			if (gameImage == null) {
				result |= 2;
				continue;
			}
			result |= 1;
			gameImage.drawFadedMask(g, tileX, tileY, tileW, tileH, dx, dy, needFrame);
		}
		return result;
	}

	/**
	 * Creates the shared cache on the first call and empties it on later ones.
	 */
	public final static void clearCache() {
		if (cache != null)
			cache.clear();
		else
			cache = new Hashtable();
	}

	/**
	 * Parses resource id with the images named in the comma-separated imgList, returning null when
	 * the map cannot be read.
	 */
	public static final SceneLayer loadMap(String id, String imgList) {
		return parseMap(id, imgList, null, null, 0, 0, 0, 0, 0, null, 0);
	}

	/**
	 * Returns one sprite per name, or null for an empty list. With _gi the sprites are copied from
	 * it. Otherwise a cache miss loads from photo[i] when given, else from the name as a path. A
	 * name containing "mask" is blended as alpha into the previous name's image; the result fills
	 * both slots and is cached under the previous name. Failures are printed and leave the slot
	 * null.
	 */
	private static final ImageSprite[] loadImages(String[] list, ImageSprite[] _gi, byte[][] photo) {

		ImageSprite[] images = (list.length != 0 ? new ImageSprite[list.length]
				: (ImageSprite[]) null);
		String key;
		boolean haveMask;
		String path = null;

		for (int i = 0; i < list.length; i++) {
			if (_gi != null) {
				images[i] = _gi[i];
				continue;
			}
			try {
				key = list[i];
				path = list[i];
				haveMask = list[i].indexOf("mask") != -1;
				images[i] = (ImageSprite) cache.get(key);
				if (images[i] == null) {

					if (haveMask) {
						images[i] = blendImages(list[i - 1], list[i]);
						images[i - 1] = images[i];
						key = list[i - 1];
					} else {
						byte[] buff = null;
						if (photo != null && photo[i] != null) {
							buff = new byte[photo[i].length];
							System.arraycopy(photo[i], 0, buff, 0, photo[i].length);
						} else
							buff = ResourceLoader.readAll(path);
						images[i] = new ImageSprite(buff);
					}
					cache.put(key, images[i]);
				}
			} catch (Exception err) {
				err.printStackTrace();
				System.out.println("xxx=" + err);
			}
		}
		return images;
	}

	// Creates level representative ObjectBuffer/////////////////////////
	private static SceneLayer parseMap(String id, String imageIds, byte[][] imgStreams,
			ImageSprite[] GIs, int intXout, int levelOffX, int pxMaxW, int pxMaxH, int depth,
			short[] tileBuffer, int startX) {

		String[] imgsKeys;

		// The names are split on commas, so "a,b,c" gives count 3 and keys a, b and c.
		if (imageIds != null && imageIds.length() != 0) {
			// count images
			int count = 1;
			int pos = -1;
			while ((pos = imageIds.indexOf(',', pos + 1)) != -1)
				count++;

			imgsKeys = new String[count];

			pos = 0;
			for (int i = 0; i < count; i++) {
				int pos2 = imageIds.indexOf(',', pos);
				if (pos2 == -1)
					pos2 = imageIds.length();
				imgsKeys[i] = imageIds.substring(pos, pos2);
				pos = pos2 + 1;
			}

		} else // no images
		{
			imgsKeys = new String[0];
		}

		ImageSprite[] images = loadImages(imgsKeys, null, null);
		DataInputStream is;

		short[] OUTPUT = null;
		SceneLayer os = null;

		// 1. get input stream
		try {
			is = ResourceLoader.openStream(id);

			// 2. create, setup and feed output stream with layer background
			// features - data holder
			try {

				// read header
				int levelW = DataReader.readValue(is, 1);
				// The first value sizes the array at that value plus 3 unless a buffer is
				// supplied. Data that overruns it throws, and parseMap returns null.
				OUTPUT = tileBuffer == null ? new short[levelW + 3] : tileBuffer;
				int[] pal = null;

				// collision bits collected per image
				if (images != null)
					pal = images.length != 0 ? new int[images.length] : (int[]) null;

				// misc packs 2-bit width codes for DataReader.readValue. Bits 0-1 cover tile
				// counts and entry tiles, 2-3 tile x/y, and 4-5 tile size. Bits 6-7 cover cell
				// counts, links and frame cells, 8-9 cell size, 10-11 cell offset, 12-13 entry
				// count, and 14-15 entry dx/dy.
				int misc = DataReader.readValue(is, 1);
				int tilesBitDepth = (misc & 3); // bit 0,..1
				int tilesCount = DataReader.readValue(is, tilesBitDepth);
				OUTPUT[0] = (short) tilesCount;
				int imgsBitDepth = ((misc >>> 6) & 3); // bit 6,..7
				int imgsCount = DataReader.readValue(is, imgsBitDepth);
				OUTPUT[1] = (short) imgsCount;
				int layersCount = DataReader.readValue(is, 1);
				OUTPUT[2] = (short) layersCount;
				int indexBitDepth = ((misc >>> 2) & 3); // bit 2,..3
				int hrefBitDepth = ((misc >>> 4) & 3); // bit 4,..5
				// Tiles are written after space reserved for the cell and layer headers, which
				// cellDataPosition fills later. Entry and frame lists continue after the tiles.
				int tilesPosition = 3 + imgsCount * CELLHEADSIZE + layersCount * 2;
				int outStreamPosition = tilesPosition;

				// read cells
				for (int i = 0; i < tilesCount; i++) {
					int imgIndex = DataReader.readValue(is, 0);
					OUTPUT[outStreamPosition++] = (short) imgIndex;

					int imgW = 0;
					int imgH = 0;

					if (imgIndex < 240) {
						// normal tile
						// calculate image size
						if (images != null && imgIndex < images.length && images[imgIndex] != null) {
							imgW = images[imgIndex].getWidth();
							imgH = images[imgIndex].getHeight();
						}

						// XY-offset
						int xy = DataReader.readValue(is, indexBitDepth);
						OUTPUT[outStreamPosition++] = (short) xy;
						xy = DataReader.readValue(is, indexBitDepth);
						OUTPUT[outStreamPosition++] = (short) xy;
					} else {
						// custom color tile (now support rect here)
						int color = DataReader.readValue(is, 4);
						OUTPUT[outStreamPosition++] = (short) color;
						OUTPUT[outStreamPosition++] = (short) (color >> 16);
					}

					// tile width and height
					for (int j = 0; j < 2; j++) {
						int lr = DataReader.readValue(is, hrefBitDepth);
						OUTPUT[outStreamPosition++] = (short) lr;
					}
				}

				int tilesLevelBitDepth = (misc >>> 12) & 3; // bit 12,..13
				int sizeBitDepth = (misc >>> 8) & 3; // bit 8,..9
				int offsetBitDepth = (misc >>> 10) & 3; // bit 10,..11
				int linkLayerBitDepth = (misc >>> 14) & 3; // bit 14,..15
				int cellDataPosition = 3; // go to first cell record
				int x, y, type;
				// read cells description
				for (int cell = 0; cell < imgsCount; cell++) {

					int tilesCountLevel = (short) DataReader.readValue(is, tilesLevelBitDepth);
					int w = DataReader.readValue(is, sizeBitDepth);
					OUTPUT[cellDataPosition++] = (short) w;
					int h = DataReader.readValue(is, sizeBitDepth);
					OUTPUT[cellDataPosition++] = (short) h;
					int cdx = DataReader.readValue(is, offsetBitDepth);
					OUTPUT[cellDataPosition++] = (short) cdx;
					int cdy = DataReader.readValue(is, offsetBitDepth);
					OUTPUT[cellDataPosition++] = (short) cdy;
					// ref to next image layer
					int next = DataReader.readValue(is, imgsBitDepth);
					OUTPUT[cellDataPosition++] = (short) next;
					int overlinkId = DataReader.readValue(is, 1);
					OUTPUT[cellDataPosition++] = (short) overlinkId;
					// Value 6 records where this cell's entries will start, before they are
					// written, and value 7 their count.
					OUTPUT[cellDataPosition++] = (short) outStreamPosition;
					OUTPUT[cellDataPosition++] = (short) tilesCountLevel;
					for (short posOnLayer = 0; posOnLayer < tilesCountLevel; posOnLayer++) {
						// reading tiles
						x = (short) DataReader.readValue(is, tilesBitDepth);
						OUTPUT[outStreamPosition++] = (short) x;
						y = DataReader.readValue(is, linkLayerBitDepth);
						OUTPUT[outStreamPosition++] = (short) y;
						y = DataReader.readValue(is, linkLayerBitDepth);
						OUTPUT[outStreamPosition++] = (short) y;
						type = (short) DataReader.readValue(is, 0);
						// The entry's raw flag value is ORed into pal at the image index of the
						// tile it uses. A tile of 0 or below counts against image 0.
						int backgroundTile = x > 0 ? (int) OUTPUT[tilesPosition + x * 5] : 0; // image index of the referenced tile
						if (pal != null && backgroundTile < pal.length)
							pal[backgroundTile] |= type;

						type = toTransform(type);
						OUTPUT[outStreamPosition++] = (short) type;
					}
				}

				// creating layers stack
				for (int layer = 0; layer < layersCount; layer++) {
					int index = (short) DataReader.readValue(is, 1);
					OUTPUT[cellDataPosition++] = (short) outStreamPosition;
					OUTPUT[cellDataPosition++] = (short) index;
					for (short i = 0; i < index; i++) {
						x = DataReader.readValue(is, imgsBitDepth);
						OUTPUT[outStreamPosition++] = (short) x;
						y = DataReader.readValue(is, 1);
						OUTPUT[outStreamPosition++] = (short) y;
						type = toTransform(DataReader.readValue(is, 0));
						OUTPUT[outStreamPosition++] = (short) type;
					}
				}

				// create output stream
				os = new SceneLayer(OUTPUT, null, images);

			} finally {
				is.close();
			}
		} catch (Exception err) {
			// unreadable map: no layer
		}

		return os;
	}

	/**
	 * Maps a single-bit flag to a transform code: 2 to 5, 4 to 3, 8 to 6, 16 to 2, 32 to 7, 64 to
	 * 1, 128 to 4. Zero, 1 and any combination give 0.
	 */
	private static int toTransform(int v) {
		switch (v) {
		case 2:
			return 5;
		case 4:
			return 3;
		case 8:
			return 6;
		case 16:
			return 2;
		case 32:
			return 7;
		case 64:
			return 1;
		case 128:
			return 4;
		}
		return 0;
	}

	/**
	 * The layer header gives the frame-list offset, and frames take three values each, field
	 * picking one. A list at 200 puts frame 2 field 1 at 207.
	 */
	public final int getSequenceValue(final int sequence, int frame, int field) {
		short[] map = getData();
		int offset = getSequencesOffset(map);
		offset += (sequence << 1);
		offset = map[offset] + frame * 3;
		return map[offset + field];
	}

	/**
	 * Second layer-header value: the frame count.
	 */
	public final int getSequenceLength(int sequence) {
		short[] map = getData();
		int offset = getSequencesOffset(map) + (sequence << 1) + 1;
		return map[offset];
	}

	/**
	 * True when the entry's tile value is -16384 or less, the label drawCellAnimated fills with an
	 * Animation.
	 */
	public final boolean isAnimated(int root, int item) {
		if (item < 0 || root < 0)
			return false;
		short[] map = getData();
		int cellIndexOffset = 3 + root * CELLHEADSIZE;
		int entriesOffset = map[cellIndexOffset + 6];
		short entry = map[entriesOffset + (item << 2)];
		return entry <= -16384;
	}

	/**
	 * Values from -16383 to -2 draw cell -2 - value at the entry's offset, so -5 draws cell 3.
	 * Values of -16384 and below draw the given animation there. Higher values draw nothing.
	 */
	public final void drawCellAnimated(Graphics g, int i, int j, Animation animation, int x, int y,
			int alpha) {
		if (j < 0 || i < 0)
			return;
		short[] map = getData();
		int cellIndexOffset = 3 + i * CELLHEADSIZE;
		int entriesOffset = map[cellIndexOffset + 6];

		int label = map[entriesOffset + (j << 2)];
		if (label <= -2) {
			if (label > -16384)
				drawCell(g, -2 - label, x + (int) map[entriesOffset + (j << 2) + 1],
						y + (int) map[entriesOffset + (j << 2) + 2], alpha);
			else if (animation != null)
				animation.draw(g, x + (int) map[entriesOffset + (j << 2) + 1],
						y + (int) map[entriesOffset + (j << 2) + 2], 0, alpha);
		}
	}

	/**
	 * A cell label gives its cell (-5 gives 3), and an animation label gives -16384 - value
	 * (-16390 gives 6). Anything else gives the raw tile value, and negative arguments give -1.
	 */
	public final int getCellType(int target, int page) {
		if (target < 0 || page < 0)
			return -1;
		short[] map = getData();
		int cellIndexOffset = 3 + target * CELLHEADSIZE;
		int entriesOffset = map[cellIndexOffset + 6];
		short type = (short) map[entriesOffset + (page << 2)];
		if (type <= -2) {
			if (type > -16384)
				return -2 - type;
			else
				return -16384 - type;
		}
		return type;
	}

	/**
	 * Takes RGB from image1 and alpha from the low 8 bits of the matching image2 pixel, so
	 * 0xFF102030 with mask 0xFF000080 becomes 0x80102030. image2 is read at image1's size. An
	 * exception leaves image null, and a sprite is still built from it.
	 */
	private final static ImageSprite blendImages(String image1, String image2) {
		Image image = null;
		try {
			int[] rgb;
			int w;
			int h;
			{
				Image image_c;
				rgb = new int[(w = (image_c = ResourceLoader.loadImage(image1)).getWidth())
						* (h = image_c.getHeight())];
				image_c.getRGB(rgb, 0, w, 0, 0, w, h);
			}

			// loading mask palette
			Image maskImage = ResourceLoader.loadImage(image2);
			int[] mask = new int[w * h];
			maskImage.getRGB(mask, 0, w, 0, 0, w, h);

			// splitting color palette with mask palette
			int i = 0;
			for (i = 0; i < rgb.length; i++) {
				rgb[i] = (rgb[i] & 0x00FFFFFF) | ((mask[i] & 0xFF) << 24);
			}

			image = Image.createRGBImage(rgb, w, h, true);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ImageSprite(image);
	}
}
