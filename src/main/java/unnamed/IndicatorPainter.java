package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class IndicatorPainter extends LayoutEngine {
   public final void paintItem(short[] items, int index, Graphics g, boolean drawLeft, boolean drawRight) {
      int id = WidgetData.getId(items, index);
      int len = WidgetData.getHeight(items, index);
      int arrowWidth = this.getMenuSet().getFrameWidth(2);
      int offset = MainScreen.isSpecialKey(id) ? -arrowWidth : 0;
      if (drawLeft) {
         this.getMenuSet().drawCell(g, 2, 0, offset, 0);
      }

      if (drawRight) {
         this.getMenuSet().drawCell(g, 3, 0, len - offset, 0);
      }

   }
}
