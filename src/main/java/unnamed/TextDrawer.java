/*
 * Draws and measures blocks of text lines held as char arrays, using an OverloadedFont.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextDrawer {
   public static final int drawLines(Graphics g, char[][] lines, int start, int end, OverloadedFont f, int x, int y, int spacing, int anchor) {
      int clipY = g == null ? 0 : g.getClipY();
      int clipH = g == null ? 0 : g.getClipHeight();
      int lineH = f.getHeight();
      if (end > lines.length) {
         end = lines.length;
      }

      // The vertical anchor bits place the whole block, and the horizontal bits go to each line
      // drawn from its top. Three lines of height 10 with spacing 2 give a totalH of 3 × 12 − 2 =
      // 34, so BOTTOM moves y up by 34.
      int horiz = anchor & ~(Graphics.VCENTER | Graphics.TOP | Graphics.BOTTOM);
      int vert = anchor & (Graphics.VCENTER | Graphics.TOP | Graphics.BOTTOM);
      int stride = lineH + spacing;
      int totalH = (end - start) * stride - spacing;
      if (vert == Graphics.BOTTOM) {
         y -= totalH;
      } else if (vert == Graphics.VCENTER) {
         y -= totalH / 2;
      }

      for (int i = start; i < end; y += stride) {
         // A line is drawn only if part of its height falls inside the vertical clip, but totalH
         // is returned either way.
         if (y > clipY - lineH && y < clipY + clipH) {
            f.drawChars(g, lines[i], 0, lines[i].length, x, y, horiz | Graphics.TOP);
         }

         i++;
      }

      return totalH;
   }

   public static final int measureMaxWidth(char[][] lines, OverloadedFont f) {
      int max = 0;

      // Returns 0 for an empty array.
      for (int i = 0; i < lines.length; i++) {
         int w = f.stringWidth(lines[i], 0, lines[i].length);
         if (max < w) {
            max = w;
         }
      }

      return max;
   }
}
