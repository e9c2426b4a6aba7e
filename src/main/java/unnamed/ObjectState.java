package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ObjectState extends MenuCanvas {

  // one of the two pictures (the scene's roots 3 and 4) in a view at x, y
  protected final void drawLayer(Graphics g, int x, int y, int root) {
    // Passes the root through, so only that picture and its objects are drawn.
    drawView(g, x, y, root);
  }

  // the object under the cursor
  final void setHoverIndex(int hover) {
    hoverIndex = hover;
  }

  protected final int getLayerHeight() {
    // Returns whole pixels, since the view height carries 12 fraction bits.
    return getViewHeight() >> 12;
  }
}
