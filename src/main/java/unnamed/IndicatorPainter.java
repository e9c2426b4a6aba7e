/*
 * Draws the "more before" and "more after" arrows (cells 2 and 3 of the menu tile set) for a
 * widget. For ids accepted by MainScreen.isSpecialKey, both arrows are pushed one arrow-frame
 * width outward.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class IndicatorPainter extends LayoutEngine {
   public final void paintScrollMarkers(short[] items, int index, Graphics g, boolean moreBefore, boolean moreAfter) {
      int id = WidgetData.getId(items, index);
      int len = WidgetData.getHeight(items, index);
      int arrowWidth = this.getMenuSet().getFrameWidth(2);
      int offset = MainScreen.isSpecialKey(id) ? -arrowWidth : 0;
      if (moreBefore) {
         this.getMenuSet().drawCell(g, 2, 0, offset, 0);
      }

      if (moreAfter) {
         this.getMenuSet().drawCell(g, 3, 0, len - offset, 0);
      }

   }
}
