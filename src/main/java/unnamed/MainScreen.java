/*
 * Drives the menu screens through NodeLayout callbacks. loadMenuAssets fills the static tile set,
 * animation, background, bubble skin and splash image. loadMenuStep(5) reads the MIDlet descriptor
 * and registers this object with NodeLayout. Both must run before initNode, which styles each
 * widget by id and sets its text or visibility. handleKeyEvent and handleMenuCommand act on
 * activated widgets, changing screens, node sets, flags 1 and 2, tips and the profile name.
 * handleTimer runs the splash blink and the profile soft keys, and the layout open/close hooks
 * restart timer 0, save, or free the splash image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MainScreen extends ChapterScreen {
   /**
    * Created only while null, so a repeated loadMenuAssets keeps the same sprite.
    */
   protected static ImageSprite background;
   /**
    * Used by widget 0. It is set to null when id 17 is activated or layout 3 closes, so the image
    * can be collected.
    */
   private static Image splashImage;
   /**
    * version, vendor and appName are filled by loadMenuStep(5) and are the three arguments of the
    * widget 214 text.
    */
   private char[] version;
   private char[] vendor;
   private char[] appName;
   /**
    * Set by loadMenuStep(5); when false, initNode hides widget 34.
    */
   private boolean hasCatalogUrl;
   private static SceneLayer menuSet;
   private static Animation menuView;
   /**
    * Given to widget 14 as its fire action in initNode and reset to 0 there. onLayoutClosed only
    * acts when the closed layout differs from it.
    */
   private int lastKey;

   public final boolean hasManyLanguages() {
      return LangBundle.getLangCount() > 1;
   }

   public final SceneLayer getMenuSet() {
      return menuSet;
   }

   /**
    * Only step 5 does work and returns true; every other step returns false. A missing descriptor
    * property falls back to placeholder text, so the three arrays are never null after this step.
    */
   public final boolean loadMenuStep(int step) {
      boolean r = true;
      switch(step) {
         case 5:
            String property;
            this.hasCatalogUrl = MainMidlet.instance.getAppProperty("UNITYGAMECATALOGURL") != null;
            if ((property = MainMidlet.instance.getAppProperty("MIDlet-Version")) == null) {
               property = "?.?.?";
            }

            this.version = property.toCharArray();
            if ((property = MainMidlet.instance.getAppProperty("MIDlet-Vendor")) == null) {
               property = "??";
            }

            this.vendor = property.toCharArray();
            if ((property = MainMidlet.instance.getAppProperty("MIDlet-Name")) == null) {
               property = "??";
            }

            this.appName = property.toCharArray();
            // NodeLayout gets this object in four roles together with the regular font.
            NodeLayout.initialize(this, this, this, this.createFont(), 1);
            break;
         default:
            r = false;
      }

      return r;
   }

   /**
    * The tile map combines the selection bar and arrow images, and menuView animates it. The
    * collector runs before and after decoding the background. The background and the bubble skin
    * are loaded only when not yet present, but the tile map and splash are reloaded on every call.
    */
   protected static void loadMenuAssets() {
      menuSet = TileMap.loadMap("/menu.uspac", "/barselection.png,/menuarrows.png");
      menuView = new Animation(menuSet, -1, false);
      if (background == null) {
         System.gc();
         background = new ImageSprite(ResourceLoader.loadImage("/menubg.png"));
         System.gc();
      }

      if (DialogMenu.frameSkin == null) {
         DialogMenu.frameSkin = TileMap.loadMap("/bubble.uspac", "/bubble.png");
      }

      splashImage = ResourceLoader.loadImage("/splash.png");
   }

   /**
    * Timer 2 is reset before the graph load and timer 1 after it, so time spent loading falls only
    * within timer 2.
    */
   public static void openMainMenu() {
      Timing.reset(2);
      LevelLoader.load("/MainMenuGraph.twe");
      Timing.reset(1);
   }

   public final void resetGame() {
      LevelLoader.unload();
      LangBundle.unloadBundle(1);
      this.stopSound();
   }

   protected abstract char[] getProfileName();

   protected abstract void setProfileName(char[] name);

   public abstract boolean saveAll(int target);

   /**
    * Index -1 means there is no widget; otherwise the list is scrolled back so its first visible
    * row is 0.
    */
   public final void onKeyChange(short[] table, int index) {
      if (index != -1) {
         WidgetData.setFirstVisible(table, index, 0);
      }
   }

   public final void handleKeyEvent(short[] table, int key) {
      int id = WidgetData.getId(table, key);
      // Ids 17 and -51 are handled before the switch. 17 replaces the top screen with 8 and drops
      // the splash image, and -51 loads node set 26.
      if (id == 17) {
         this.replaceTop(8);
         splashImage = null;
      } else if (id == -51) {
         NodeLayout.loadNodes(26);
      } else {
         switch(id) {
            case -51:
               return;
            // Flag 1, the one toggled with sound below, is set to whether node 184 was current
            // when the choice was confirmed; then the layout is released.
            case 7: {
               boolean selected = NodeLayout.getCurrentNode() == 184;
               this.setFlag(1, selected);
               NodeLayout.release();
               break;
            }
            // Id 22 starts stage 0 and id 23 starts stage 1.
            case 22:
            case 23:
               this.startStage(id == 22 ? 0 : 1);
               break;
            case 28:
               this.advanceOrEnd();
               break;
            case 29:
            // With a stored profile name, node set 39 is loaded. With an empty name the stage is
            // ended, the name becomes "default", and the game restarts on screen 12.
            case 31: {
               boolean hasProfile = this.getProfileName().length != 0;
               this.markPlaying(1);
               if (hasProfile) {
                  NodeLayout.loadNodes(39);
               } else {
                  this.onStageEnd();
                  this.setProfileName("default".toCharArray());
                  this.replaceTop(12);
                  this.restartGame();
               }
               break;
            }
            case 34:
               NodeLayout.loadNodes(28);
               break;
            // Rebuilds node set 51 as the language list with a back key; see createMenuData.
            case 153:
               NodeLayout.replaceNodes(51, createMenuData(true));
               break;
            case 154:
            case 237: {
               // Toggles flag 1 and saves it. A preview sound plays only when the flag ends up on:
               // 17 for id 237, 0 for id 154. initNode then relabels the widget and the layout is
               // recomputed, so the new text fits.
               boolean enabled = !this.isFlagSet(1);
               this.setFlag(1, enabled);
               this.saveExtra(-1);
               if (id == 237) {
                  if (this.isFlagSet(1)) {
                     this.playSound(17);
                  }
               } else if (this.isFlagSet(1)) {
                  this.playSound(0);
               }

               this.initNode(table, key);
               NodeLayout.layoutNode(table, 0, this.width, this.height, this.height);
               break;
            }
            case 155:
            case 238:
               // Flag 2 is toggled and saved. Turning it on vibrates for 500 ms, and a failure to
               // vibrate is swallowed so the saved setting stands.
               this.setFlag(2, !this.isFlagSet(2));
               this.saveExtra(-1);
               if (this.isFlagSet(2)) {
                  try {
                     Scene.vibrate(500);
                  } catch (Exception e) {
                  }
               }

               this.initNode(table, key);
               NodeLayout.layoutNode(table, 0, this.width, this.height, this.height);
               break;
            case 156:
            case 239:
               // Flips the tips setting, saves it, and relabels and relays the widget the same way
               // as the toggles above.
               GameBase.setTipsOn(!GameBase.isTipsOn());
               this.saveExtra(-1);
               this.initNode(table, key);
               NodeLayout.layoutNode(table, 0, this.width, this.height, this.height);
               break;
            case 230:
               NodeLayout.loadNodes(3);
               break;
            case 236:
               this.pop(true);
               break;
            default:
               // Language entries carry id 291 plus the language index (see createMenuData). For
               // example, id 293 selects language 2. Node set 50 then moves to screen 10, node set
               // 51 to screen 9, and other node sets ignore the id.
               if (NodeLayout.getNodeIndex() == 50) {
                  UpgradeAwareBase.setLangIndex(id - 291);
                  this.saveExtra(-1);
                  this.replaceTop(10);
               } else if (NodeLayout.getNodeIndex() == 51) {
                  UpgradeAwareBase.setLangIndex(id - 291);
                  this.saveExtra(-1);
                  this.replaceTop(9);
               }
         }
      }
   }

   public final void handleTimer(short[] table, int key) {
      switch(WidgetData.getId(table, key)) {
         case 8:
            return;
         case 15: {
            // Timer 0 restarts when layout 3 opens. For its first 10000 ms, widget 90 is shown
            // during the first half of each second: at 2300 ms it is visible, at 2700 ms hidden.
            // After that, an upgraded build goes to screen 8, and otherwise the selection is
            // scrolled with 16.
            long time = Timing.getTime(0);
            if (time < 10000L) {
               WidgetData.setShown(table, 90, time % 1000L < 500L);
               return;
            }

            if (((UpgradeAwareBase)this).isUpgraded()) {
               this.replaceTop(8);
            } else {
               NodeLayout.scrollSelection(16);
            }
            break;
         }
         case 227: {
            // The profile name field gets soft keys with strings 11 and 10 (action -1) only while
            // it holds text. With empty text both labels become null with action 0, and
            // updateLabels redraws them.
            char[] text = ItemPainter.getText(table, key);
            boolean hasText = text.length != 0;
            WidgetData.setLeftSoftKey(table, key, hasText ? LangBundle.getString(11) : null, hasText ? -1 : 0);
            WidgetData.setRightSoftKey(table, key, hasText ? LangBundle.getString(10) : null, hasText ? -1 : 0);
            NodeLayout.updateLabels();
            break;
         }
         default:
            break;
      }

   }

   /**
    * Binds the shared menu animation and bubble skin to every widget, styles text widgets (type 3)
    * by id, and then sets content or visibility by id. handleKeyEvent calls it again after a
    * toggle to refresh a label.
    */
   public final void initNode(short[] table, int key) {
      int id = WidgetData.getId(table, key);
      WidgetData.setAnimation(table, key, menuView);
      WidgetData.setLayoutSource(table, key, DialogMenu.frameSkin);
      // Text widgets in the list below get the small font, move down 9 pixels and are centred. Ids
      // from isSpecialKey and the series 58, 63 … 148 get the regular font, centred. All other
      // text widgets get the small font with their stored alignment.
      if (WidgetData.containsType(table, key, 3)) {
         boolean small = false;
         switch(id) {
            case -59:
            case -24:
            case 6:
            case 13:
            case 20:
            case 26:
            case 39:
            case 56:
            case 61:
            case 66:
            case 71:
            case 76:
            case 81:
            case 86:
            case 91:
            case 96:
            case 101:
            case 106:
            case 111:
            case 116:
            case 121:
            case 126:
            case 131:
            case 136:
            case 141:
            case 146:
            case 151:
            case 160:
            case 164:
            case 168:
            case 172:
            case 182:
            case 187:
            case 192:
            case 197:
            case 202:
            case 207:
            case 212:
            case 217:
            case 221:
            case 225:
            case 234:
            case 250:
            case 260:
            case 289:
            case 266:
            case 272:
            case 278:
            case 284:
               small = true;
               break;
         }

         if (small) {
            ItemPainter.setRenderer(table, key, this.createSmallFont());
            WidgetData.setY(table, key, WidgetData.getY(table, key) + 9);
            // The stored anchor at offset 27 is masked with -13, clearing the Graphics LEFT (4)
            // and RIGHT (8) bits, and HCENTER (1) is set. An anchor of 20 (TOP|LEFT) becomes 17
            // (TOP|HCENTER).
            ItemPainter.setAlign(table, key, 1 | table[key + 27] & -13);
         } else if (isSpecialKey(id) || id == 58 || id == 63 || id == 68 || id == 73 || id == 78 || id == 83 || id == 88
               || id == 93 || id == 98 || id == 103 || id == 108 || id == 113 || id == 118 || id == 123
               || id == 128 || id == 133 || id == 138 || id == 143 || id == 148) {
            ItemPainter.setRenderer(table, key, this.createFont());
            ItemPainter.setAlign(table, key, 1 | table[key + 27] & -13);
         } else {
            ItemPainter.setRenderer(table, key, this.createSmallFont());
         }

         // Every text widget gets colour -531796 in slot 4 and 0 in slot 2.
         WidgetData.setColor(table, key, -531796, 4);
         WidgetData.setColor(table, key, 0, 2);
      }

      switch(id) {
         // These ids keep what the layout data gave them, skipping the content switch.
         case -129:
         case -46:
            return;
         case -55:
         // The profile name entry shows the current name, anchored with the Graphics RIGHT value
         // 8.
         case 227:
            ItemPainter.setText(table, key, this.getProfileName());
            ItemPainter.setAlign(table, key, 8);
            break;
         case -47:
            WidgetData.setShown(table, key, false);
            return;
         case -21:
         case -20:
         case -19:
         case -18:
         case -17:
         case -16:
         case -15:
         case -14:
         case -13:
         case -12:
         case -11:
         case -10:
         case -9:
         case -8:
         case -7:
         case -6:
         case -5:
         case -4:
         case -3:
         case 41:
         case 42:
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
         case 48:
         case 49:
         case 50:
         case 51:
         case 52:
         case 53: {
            // Item entries read the item number at offset 10, map it with mapItemIndex, and use
            // string 48 plus the mapped index as the name. For example, item 11 maps to 17 and
            // uses string 65. The prefix is a filled square when GameBase.hasItems is false and an
            // empty square when it is true.
            short item = table[key + 10];
            char[] nameChars = LangBundle.getString(48 + mapItemIndex(item));
            String name = new String(nameChars);
            System.err.println("item: " + item + " " + name);
            String label;
            if (!GameBase.hasItems(mapItemIndex(item))) {
               label = "\u25a0 " + name;
            } else {
               label = "\u25a1 " + name;
            }

            ItemPainter.setText(table, key, label.toCharArray());
            return;
         }
         case 0:
            // Wraps the current splash image, which must still be loaded.
            SpriteTiler.setImage(table, key, new ImageSprite(splashImage));
            return;
         case 1:
         case 232:
         case 243:
         case 248:
         case 258:
         case 264:
         case 270:
         case 276:
         case 282:
            // All these ids share the single static background sprite.
            SpriteTiler.setImage(table, key, background);
            return;
         case 8:
            ItemPainter.setText(table, key, LangBundle.getString(65733));
            return;
         case 14:
            // lastKey is used once as this widget's fire action and then cleared.
            WidgetData.setFireAction(table, key, this.lastKey);
            this.lastKey = 0;
            ItemPainter.setText(table, key, GameBase.formatText(LangBundle.getString(1), this.digitChars));
            return;
         case 17:
            ItemPainter.setText(table, key, GameBase.formatText(LangBundle.getString(1), this.digitChars));
            // Upgraded builds give widget 17 fire action -1.
            if (((UpgradeAwareBase)this).isUpgraded()) {
               WidgetData.setFireAction(table, key, -1);
            }
            break;
         case 28:
            // Ids 28 and 31 appear only when a profile name exists and 29 only when it is empty,
            // the same test handleKeyEvent uses for 29 and 31.
            WidgetData.setShown(table, key, this.getProfileName().length != 0);
            return;
         case 29:
            WidgetData.setShown(table, key, this.getProfileName().length == 0);
            return;
         case 31:
            WidgetData.setShown(table, key, this.getProfileName().length != 0);
            return;
         case 33:
            return;
         case 34:
            // Hidden unless the descriptor had a catalog URL; otherwise the layout's own
            // visibility is kept.
            if (!this.hasCatalogUrl) {
               WidgetData.setShown(table, key, false);
            }
            return;
         case 153:
            WidgetData.setShown(table, key, this.hasManyLanguages());
            return;
         case 154:
         case 237:
            // The on/off labels are strings 25/26 for flag 1, 29/30 for flag 2 and 27/28 for tips.
            ItemPainter.setText(table, key, LangBundle.getString(this.isFlagSet(1) ? 25 : 26));
            return;
         case 155:
         case 238:
            ItemPainter.setText(table, key, LangBundle.getString(this.isFlagSet(2) ? 29 : 30));
            return;
         case 156:
         case 239:
            ItemPainter.setText(table, key, LangBundle.getString(GameBase.isTipsOn() ? 27 : 28));
            return;
         case 157:
            // Upgraded builds hide widget 157.
            if (((UpgradeAwareBase)this).isUpgraded()) {
               WidgetData.setShown(table, key, false);
            }
            return;
         case 189:
         case 268:
            ItemPainter.setText(table, key, GameBase.formatText(LangBundle.getString(41), this.digitChars));
            return;
         case 214: {
            // The argument order is name, version, vendor, filled from the descriptor by
            // loadMenuStep(5).
            char[][] args = new char[3][];
            args[0] = this.appName;
            args[1] = this.version;
            args[2] = this.vendor;
            ItemPainter.setText(table, key, LangBundle.substituteArgs(LangBundle.getString(65739), args));
            return;
         }
         case 246:
            ItemPainter.setText(table, key, LangBundle.getString(46));
            return;
         default:
            break;
      }
   }

   public final void onLayoutOpened(int layout) {
      // Restarts timer 0, which times the blink and the 10000 ms limit in handleTimer.
      if (layout == 3) {
         Timing.reset(0);
      }

   }

   public final void onLayoutClosed(int layout) {
      boolean changed = layout != this.lastKey;

      // Nothing happens unless the closed layout differs from lastKey. Closing layout 1 saves
      // everything and then loads node set 3, or node set 41 if saving failed. Closing layout 3
      // frees the splash image.
      switch(layout) {
         case -25:
         case -24:
         default:
            break;
         case 1:
            if (changed) {
               if (!this.saveAll(-1)) {
                  NodeLayout.loadNodes(41);
                  break;
               }

               NodeLayout.loadNodes(3);
            }
            break;
         case 3:
            if (changed) {
               splashImage = null;
            }
      }

   }

   public final void focusFirstNode(int key, short[] items) {
      switch(key) {
         case 1:
            // Layout 1 focuses node 184 when flag 1 is set and 214 otherwise. Other layouts focus
            // whatever WidgetData.findFocusable returns for type 3.
            key = !this.isFlagSet(1) ? 214 : 184;
            break;
         default:
            key = WidgetData.findFocusable(items, 3);
      }

      NodeLayout.selectNode(key);
   }

   public final void handleMenuCommand(short[] table, int index, int choice, char[] label) {
      int id = WidgetData.getId(table, index);
      if (id == 235) {
         this.pop(true);
      } else if (id == 242) {
         // Only choice 0 acts; any other choice leaves things as they are.
         if (choice == 0) {
            this.pop(false);
            this.setStage(9);
            this.replaceTop(2);
            GameBase.clearLastItem();
         }
      } else if (id == 163) {
         if (choice == 0) {
            // Choice 0 asks the platform to open the catalog URL and loads node set 5 whether or
            // not that succeeds. Choice 2 only loads node set 5, and other choices do nothing.
            String url = MainMidlet.instance.getAppProperty("UNITYGAMECATALOGURL");

            try {
               MainMidlet.instance.platformRequest(url);
            } catch (Exception e) {
            }

            NodeLayout.loadNodes(5);
         } else if (choice == 2) {
            NodeLayout.loadNodes(5);
         }
      } else if (id == 11) {
         NodeLayout.scrollSelection(16);
      } else if (id == 15) {
         this.stop(false);
      } else if (id == 7) {
         this.setFlag(1, false);
         NodeLayout.release();
      } else if (id == 218) {
         this.stop(false);
      } else if (id == 230) {
         this.stop(false);
      } else if (id == 227) {
         // The == compares array identity, so this branch runs only when the label is the same
         // array object that getString(11) returns. Any other soft key goes to CustomItem with 12.
         if (label == LangBundle.getString(11)) {
            this.setProfileName(ItemPainter.getText(table, index));
            this.replaceTop(12);
            this.restartGame();
         } else {
            CustomItem.handleSoftKey(table, index, 12);
         }
      } else if (id == 222) {
         // Resets item levels and ends the stage before saving, then starts over under the
         // "default" profile on screen 12.
         GameBase.initItemLevels();
         this.onStageEnd();
         this.save(-1);
         this.setProfileName("default".toCharArray());
         this.replaceTop(12);
         this.restartGame();
      } else if (id == 161) {
         this.onStageStart();
         this.save(-1);
         NodeLayout.loadNodes(5);
      }

   }

   public final ImageSprite getBackground() {
      return background;
   }

   protected static short[] createMenuData(boolean withBack) {
      // The array holds the sizes listSize (langCount + 30) plus 124, plus 30 shorts per language.
      // With 3 languages that is 33 + 124 + 90 = 247. Fixed records sit at 0, 32, 62, 94 and 124.
      // Root 0 holds 32 and 62, and 62 holds the title at 94 and the list at 124.
      int langCount = LangBundle.getLangCount();
      int listSize = langCount + 30;
      short[] data;
      (data = new short[listSize + 124 + langCount * 30])[9] = -1;
      Links.setLink(data, 0, 2, 287, 3, 1, 2);
      SpriteTiler.initItem(data, 32, 4, 1, 1);
      Links.setLink(data, 62, 2, 288, 35, 3, 2);
      ChildIndex.setChild(data, 0, 0, 32);
      ChildIndex.setChild(data, 0, 1, 62);
      ItemPainter.initText(data, 94, 3, 289, 33);
      ItemPainter.setText(data, 94, LangBundle.getString(65738));
      // The list at 124 takes langCount as its last argument. Its left soft key is string 11 with
      // action -2, and a back key (string 9, action 26) is added only when withBack is true.
      Links.setLink(data, 124, 2, 290, 67, 2, langCount);
      WidgetData.setLeftSoftKey(data, 124, LangBundle.getString(11), -2);
      if (withBack) {
         WidgetData.setRightSoftKey(data, 124, LangBundle.getString(9), 26);
      }

      ChildIndex.setChild(data, 62, 0, 94);
      ChildIndex.setChild(data, 62, 1, 124);
      // Language records follow the list area. With 3 languages itemBase is 33 + 124 = 157, and
      // the entries sit at 157, 187 and 217.
      int itemBase = listSize + 124;

      // one entry per language, ids start at 291
      for(int i = 0; i < langCount; ++i) {
         int offset = itemBase + i * 30;
         // The id 291 + i is what handleKeyEvent subtracts 291 from to get the language index.
         ItemPainter.initText(data, offset, 3, i + 291, 11);
         ItemPainter.setText(data, offset, LangBundle.getLangName(i));
         ChildIndex.setChild(data, 124, i, offset);
         WidgetData.setFireAction(data, offset, -1);
      }

      return data;
   }

   public final void onSelect(int item) {
      if (item == 5) {
         this.playSound(0);
      }

   }

   /**
    * initNode gives these ids the regular centred font, and IndicatorPainter spreads their scroll
    * arrows outward.
    */
   public static boolean isSpecialKey(int id) {
      return id == 189 || id == 184 || id == 194 || id == 199 || id == 204 || id == 209 || id == 214 || id == 262 || id == 268 || id == 274 || id == 280 || id == 286 || id == 218 || id == 222 || id == 161 || id == 165 || id == 246;
   }

   public static boolean isFlagKey(int id) {
      // Accepts exactly the 19 ids from 57 to 147 in steps of 5.
      return id == 57 || id == 62 || id == 67 || id == 72 || id == 77 || id == 82 || id == 87 || id == 92 || id == 97 || id == 102 || id == 107 || id == 112 || id == 117 || id == 122 || id == 127 || id == 132 || id == 137 || id == 142 || id == 147;
   }

   private static int mapItemIndex(int key) {
      int mapped;
      // 0 to 7, negatives and values above 12 pass through unchanged. 8 to 10 shift up by one, and
      // 11 and 12 become 17 and 18, so 9 gives 10 and 12 gives 18.
      if (key >= 0 && key <= 7) {
         mapped = key;
      } else if (key == 8) {
         mapped = 9;
      } else if (key == 9) {
         mapped = 10;
      } else if (key == 10) {
         mapped = 11;
      } else if (key == 11) {
         mapped = 17;
      } else if (key == 12) {
         mapped = 18;
      } else {
         mapped = key;
      }

      return mapped;
   }

   public abstract int computeLayout(short[] items, int index, int width, int min, int max);

   public abstract void paintScrollMarkers(short[] items, int index, Graphics g, boolean moreBefore, boolean moreAfter);
}
