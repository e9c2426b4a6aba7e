/*
 * Draws and measures text with bitmap glyph sheets, each built from a ".font" metrics file and a
 * ".png" image. register loads one sheet and adds it to a static table along with the character
 * codes it serves. The constructor picks the first registered sheet listing the requested code, so
 * register must run first. renderText both draws and measures: with a null Graphics it only sums
 * glyph widths.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OverloadedFont extends ObjectBuffer {
  private static Vector fontTable;

  public static void register(int[] chars, String file) {
    if (fontTable == null) fontTable = new Vector();
    Object[] font = loadFontData(file);
    font[3] = chars;
    fontTable.addElement(font);
  }

  public OverloadedFont(int ch) {
    super(1);
    int size = fontTable.size();
    for (int i = 0; i < size; i++) {
      Object[] font = (Object[]) fontTable.elementAt(i);
      int[] chars = (int[]) font[3];
      for (int c = 0; c < chars.length; c++) {
        if (chars[c] == ch) {
          objects[0] = font;
          return;
        }
      }
    }
    throw new IllegalArgumentException(
        new StringBuffer()
            .append("No overloaded graphical font found with id = ")
            .append(ch)
            .toString());
  }

  /**
   * Glyphs are packed as one long strip that wraps into rows of image width. Offsets hold each
   * glyph's running start position along that strip, and padding holds the unused gap at the end
   * of each row.
   */
  private static final Object[] loadFontData(String name) {
    String metaFile = new StringBuffer()
        .append(name)
        .append(".font")
        .toString();
    String imageFile = new StringBuffer()
        .append(name)
        .append(".png")
        .toString();
    Object[] data = null;
    System.gc();
    Image image = ResourceLoader.loadImage(imageFile);
    try {
      DataInputStream in = ResourceLoader.openStream(metaFile);
      int lineHeight;
      int baseline;
      int defaultWidth;
      int hgap;
      String charset;
      short[] offsets;
      short[] padding;
      try {
        in.readUnsignedByte();                      // unused
        lineHeight = in.readUnsignedByte();
        baseline = in.readUnsignedByte();
        defaultWidth = in.readUnsignedByte();
        hgap = in.readByte();                       // signed hgap
        charset = in.readUTF();
        offsets = new short[charset.length() + 1];
        padding = new short[image.getHeight() / lineHeight];
        int rightEdge = image.getWidth();
        for (int i = 1; i < offsets.length; i++) {
          offsets[i] = (short) (offsets[i - 1] + in.readUnsignedByte());
          // A glyph that would cross a row edge is moved to the next row. For example, with image
          // width 100, previous offset 95 and glyph width 10, the offset becomes 105, so dx is 5,
          // the offsets become 100 and 110, padding[0] is 5 and rightEdge becomes 200.
          if (offsets[i] > rightEdge) {
            short dx = (short) (rightEdge - offsets[i - 1]);
            padding[(rightEdge - 1) / image.getWidth()] = dx;
            rightEdge += image.getWidth();
            offsets[i] += dx;
            offsets[i - 1] += dx;
          }
        }
      } finally {
        in.close();
      }
      data = new Object[6];
      data[2] = offsets;
      data[1] = charset;
      data[4] = image;
      data[0] = new int[] { lineHeight, baseline, hgap, defaultWidth };
      data[5] = padding;
    } catch (Exception e) {
      // data stays null when the font can't be loaded
    }
    return data;
  }

  public final int getHeight() {
    // Metric slot 0 is the line height.
    return ((int[]) ((Object[]) objects[0])[0])[0];
  }

  public final int stringWidth(char[] chars, int offset, int length) {
    return renderText((Graphics) null, chars, offset, length, 0, 0, 0);
  }

  private int getBaseline() {
    return ((int[]) ((Object[]) objects[0])[0])[1];
  }

  public final void drawString(Graphics g, String s, int x, int y, int anchor) {
    char[] arr = s.toCharArray();
    drawChars(g, arr, 0, arr.length, x, y, anchor);
  }

  public final void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y, int anchor) {
    renderText(g, chars, offset, length, x, y, anchor);
  }

  private final int renderText(Graphics g, char[] chars, int offset, int length, int x, int y, int anchor) {
    // Bits 128, 256 and 512 are style flags. They are cleared so that only Graphics anchor bits
    // remain.
    boolean underline = (anchor & 128) != 0;
    boolean bold = (anchor & 256) != 0;
    boolean strike = (anchor & 512) != 0;
    anchor &= ~(128 | 256 | 512);
    Object[] f = (Object[]) objects[0];
    int[] m = (int[]) f[0];
    int hgap = m[2];
    int defW = m[3];
    String cs = (String) f[1];
    short[] offs = (short[]) f[2];
    Image img = (Image) f[4];
    int imgW = img.getWidth();
    // When measuring, height stays 0 and the clip is never read. When drawing, the saved clip is
    // restored after each glyph.
    int clipX = 0, clipY = 0, clipW = 0, clipH = 0, width = 0, height = 0;
    if (g != null) {
      clipX = g.getClipX();
      clipY = g.getClipY();
      clipW = g.getClipWidth();
      clipH = g.getClipHeight();
      height = m[0];
      if ((anchor & 32) != 0) y -= height;
      else if ((anchor & 64) != 0) y -= getBaseline();
      int hAlign = anchor & 13; // horizontal anchor: LEFT, HCENTER or RIGHT
      int textWidth;
      // Left-aligned text without an underline needs no width, so the measuring pass is skipped.
      if (hAlign == 4 && !underline) textWidth = -1;
      else textWidth = renderText((Graphics) null, chars, offset, length, x, y, 20);
      if (hAlign == 1) x -= textWidth / 2;
      else if (hAlign == 8) x -= textWidth;
      if (underline) {
        int col = g.getColor();
        int uy = y + getBaseline() + 1;
        // Bold underline adds a second line in the inverted colour, one pixel down and right.
        if (bold) {
          g.setColor(col ^ 0xFFFFFF);
          g.fillRect(x + 1, uy + 1, textWidth, 1);
          g.setColor(col);
        }
        g.fillRect(x, uy, textWidth, 1);
      }
    }
    for (int i = offset; i < offset + length; i++) {
      int w;
      int idx = cs.indexOf(chars[i]);
      if (idx >= 0) {
        int end = (int) offs[idx + 1];
        // A glyph ending exactly on a row edge was shifted by the wrap. Subtracting that row's
        // padding restores its true end, so 100 minus padding 5 gives 95.
        if (end % imgW == 0) end -= ((short[]) f[5])[(end - 1) / imgW];
        w = end - (int) offs[idx] & 65535;
        if (g != null) {
          // The clip is reset each time because clipRect can only narrow it.
          g.setClip(clipX, clipY, clipW, clipH);
          int dx = x + width;
          g.clipRect(dx, y, w, height);
          // The whole sheet is drawn shifted, so this glyph's cell (column offs % imgW, row offs /
          // imgW) lands inside the clip.
          g.drawImage(img, dx - ((int) offs[idx]) % imgW, y - (int) offs[idx] / imgW * height, 20);
        }
      } else {
        // Characters missing from the charset advance by the default width and draw nothing.
        w = defW;
      }
      width += w + hgap;
    }
    // The gap after the last glyph is dropped. Widths 5 and 6 with hgap 1 give 12.
    if (length > 0) width -= hgap;
    if (g != null) {
      g.setClip(clipX, clipY, clipW, clipH);
      if (strike) g.fillRect(x, y + getBaseline() / 2, width, 1);
    }
    return width;
  }
}
