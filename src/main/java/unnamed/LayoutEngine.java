package unnamed;

public abstract class LayoutEngine extends MainScreen {

   // lays out a container's shown children: field 25 says how,
   // 1 one over the other, 2 a column from the top, 3 a column in the middle
   public final int computeLayout(short[] items, int index, int width, int min, int max) {
      int kind = items[index + 25];
      int count = items[index + 26];
      int y = 0;
      int height = 0;
      for(int i = 0; i < count; ++i) {
         int child = ChildIndex.childAt(items, index, i);
         if (WidgetData.isShown(items, child)) {
            // Kind 1 puts every child at the top; the other kinds stack them by y.
            WidgetData.setPosition(items, child, 0, kind == 1 ? 0 : y);
            // a list that scrolls gives each row the whole room, a column what is left of it
            int h = NodeLayout.layoutNode(items, child, width, kind == 1 ? min : 0, kind == 1 || WidgetData.isScrollable(items, index) ? max : Math.max(0, max - y));
            y += h;
            // Kind 1 is as tall as its tallest child; a column is the sum of the rows so far.
            height = Math.max(height, kind == 1 ? h : y);
         }
      }

      if (WidgetData.isScrollable(items, index)) {
         // a list longer than the room shows its first rows
         int shown = 0;
         // The count stops at the first row whose bottom passes max.
         for(int i = 0; i < count && WidgetData.getY(items, ChildIndex.childAt(items, index, i)) + WidgetData.getHeight(items, ChildIndex.childAt(items, index, i)) <= max; ++i) {
            shown = i + 1;
         }
         // Each layout scrolls back to the top.
         WidgetData.setFirstVisible(items, index, 0);
         WidgetData.setVisibleCount(items, index, shown);
         WidgetData.setTotalCount(items, index, count);
      }

      height = Math.min(height, max);
      // Only kind 3 centres. For example, min 100 and height 60 move every child down by 20.
      if (kind == 3 && height < min) {
         int dy = (min - height) / 2;
         for(int i = 0; i < count; ++i) {
            int child = ChildIndex.childAt(items, index, i);
            WidgetData.setY(items, child, WidgetData.getY(items, child) + dy);
         }
      }
      // Height is never below min; it exceeds max only when min does.
      height = Math.max(height, min);
      WidgetData.setSize(items, index, width, height);
      return height;
   }
}
