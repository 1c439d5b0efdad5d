/*
 * Drives the in-game menu as a single shared Scene with six tabs, selected by tab 0–5: hero stats,
 * worn equipment, pack contents, skill points, missions, and a sound/leave page. onKeyPress routes
 * each key to one per-tab handler. That handler advances a small state machine in subState and
 * moves shared cursor fields: heroIndex, category, itemIndex, the two-row list window and the
 * scrollbar values. paint reads those same fields, so each handler must leave values its paint
 * method can draw. onShow must run before any key or paint, because it loads UI assets and fills
 * party; onHide releases them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One menu object serves the whole run. Its tab, cursor and list fields survive between showings,
 * but onShow forces tab 0 and rebuilds party, and onHide sets party to null. Anything that reads
 * party therefore only runs between those two calls. Equipment and item actions write straight
 * into the Hero objects and PackageStore, and report their outcome through GameState.messagePopup.
 */
public final class MainMenu extends Scene {
   /**
    * Created on the first getInstance call; the private constructor keeps it the only instance.
    */
   private static MainMenu instance;
   private AppSingleton app;
   /**
    * Not assigned anywhere in this class. leaveMenu calls changeSubState on it, so outside code
    * must set it before the right soft key is pressed at tab level.
    */
   public GameState game;
   /**
    * True only while nextTab or prevTab swap tabs and rebuild the new tab's state. While it is
    * set, paint draws just the frame and tab bar and skips the tab body and the popup, so a
    * half-reset tab is never shown.
    */
   private boolean switching = false;
   /**
    * Index of the open tab, 0–5. It picks the key handler, the paint method and the reset method.
    * drawTabBar also uses it to pick which sixth of the highlighted tab-strip image to show.
    */
   private byte tab;
   /**
    * Heroes shown by the menu, copied element by element from ActorRoster.actors in loadResources.
    * Equipment, level, HP/MP and skill changes made through this array land on those same Hero
    * objects. At least one entry is always allocated.
    */
   private Hero[] party;
   /**
    * Position in party of the hero being viewed or targeted. Every tab wraps it around both ends.
    * Tab 2 also reuses it to choose which hero an item or piece of gear is applied to.
    */
   private byte heroIndex;
   /**
    * Per-tab step. 0 always means the cursor is on the tab bar, where left/right change tabs.
    * Higher values are tab-specific steps such as list browsing, action pop-ups and confirmations.
    * Only at 0 does the right soft key leave the menu.
    */
   private byte subState = 0;
   /**
    * Pixels by which the two selector arrows are pushed outward. It is set to 2 when the hero
    * changes and cleared on key release, so the arrows jump out while the key is held.
    */
   private int arrowNudge = 0;
   /**
    * Scratch colour shared by the list painters. Each row sets it to 16711680 for the selected
    * entry and to 16777215 otherwise, just before drawing that row.
    */
   private int textColor = 16777215;
   /**
    * Selected slot or pack category. Tab 1 cycles it over the five equipment slots 0–4. Tab 2
    * cycles it over 0–5, where 5 is the item bag that useItem reads from.
    */
   private byte category = 0;
   /**
    * Layout of the tab 1 pop-up. 0 shows the replace/remove pair for an occupied slot; 1 shows a
    * single equip label for an empty slot.
    */
   private byte actionMode = 0;
   /**
    * Highlighted row of the tab 1 replace/remove pop-up, 0 or 1. It only moves while actionMode is
    * 0.
    */
   private byte actionChoice = 0;
   /**
    * Absolute index of the selected list entry, always recomputed as windowCursor + windowOffset.
    * Lists show two rows: windowCursor is the highlighted visible row (0 or 1) and windowOffset is
    * the index of the top visible entry.
    */
   private int itemIndex;
   private int windowCursor;
   private int windowOffset;
   /**
    * Number of entries in the list being browsed. It bounds the window movement and is the divisor
    * base of the scrollbar formula.
    */
   private int itemCount;
   /**
    * Scratch pair for stat previews: statValue holds the current figure and statTotal the figure
    * after the change. Both are passed together to the renderer and carry nothing between frames.
    */
   private int statValue;
   private int statTotal;
   /**
    * Scrollbar geometry in pixels. trackLength is fixed at 140, and thumbLength is trackLength
    * divided by half the entry count (at least 1). thumbOffset follows itemIndex proportionally
    * and is pinned to the ends for the first and last entry.
    */
   private int trackLength;
   private int thumbLength;
   private int thumbOffset;
   /**
    * Flavour of the tab 2 action pop-up: 0 for equipment categories, 1 for the item bag. It only
    * changes which label the top button shows.
    */
   private byte useMode = 0;
   /**
    * Button chosen in the tab 2 action pop-up: 0 is equip or use, 1 is discard. State 4 reads it
    * to decide between the hero picker and the discard counter.
    */
   private byte buttonIndex = 0;
   /**
    * Category titles indexed by category 0–5, drawn beside the highlighted icon in tab 2 state 1.
    */
   private final String[] categoryNames = new String[]{"\u6b66\u5668", "\u5e3d\u5b50", "\u8863\u670d", "\u978b", "\u9970\u54c1", "\u7269\u54c1"};
   /**
    * Pop-up labels. Index 0 fills the top button for bag items and index 1 for equipment; index 2
    * always fills the bottom (discard) button.
    */
   private final String[] actionNames = new String[]{"\u4f7f\u7528", "\u88c5\u5907", "\u4e22\u5f03"};
   /**
    * Quantity to discard, kept within 1..maxCount and wrapping at both ends. maxCount is the stack
    * count of the chosen pack slot, read when discard is picked.
    */
   private int discardCount = 1;
   private int maxCount = 0;
   /**
    * Discard confirmation choice: 0 confirms the discard, 1 goes back without removing anything.
    */
   private int confirmChoice = 0;
   /**
    * Frames painted since the tab 2 selection last changed. The item note marquee only appears
    * once this reaches the threshold, and the value is pulled back to 15 above 100.
    */
   private byte tickCounter = 0;
   /**
    * 2×2 copies of the current hero's skill ids and levels, taken from entries 2–5 of the hero's
    * arrays. loadSkillTables refreshes them on tab reset, on every hero change and after each
    * upgrade.
    */
   private byte[][] skillIds = new byte[2][2];
   private byte[][] skillLevels = new byte[2][2];
   /**
    * Grid cursor for tab 3. skillIndex is the flattened position row*2 + col. It drives the cursor
    * frame and is the position written back into the hero's skillLevels at skillIndex + 2.
    */
   private byte skillRow = 0;
   private byte skillCol = 0;
   private byte skillIndex = 0;
   /**
    * Choice in the skill upgrade pop-up: 0 spends a point, 1 cancels.
    */
   private byte skillAction = 0;
   /**
    * Row selected on tab 5: 0 is the sound setting, 1 leaves to scene 0.
    */
   private byte menuChoice = 0;
   /**
    * Tab 5 strings. Entries 0 and 1 label the two rows. Entry 2 is shown while playback is allowed
    * and entry 3 while it is disabled. Entry 4 is the leave dialog's title and entry 5 its text.
    */
   private String[] menuLabels = new String[]{"\u97f3\u6548\u5f00\u5173", "\u56de\u4e3b\u83dc\u5355", "\u6253\u5f00", "\u5173\u95ed", "\u662f\u5426\u786e\u5b9a", "\u56de\u4e3b\u83dc\u5355"};
   /**
    * Blink offset of the sound-setting arrows, 0 or 10, recomputed on every paint of that dialog.
    */
   private byte arrowOffset = 0;
   /**
    * Pending sound setting edited on tab 5. It is copied from MusicPlayer on construction and on
    * every tab 5 reset, and written back to MusicPlayer only when the choice is confirmed.
    */
   private boolean playbackDisabled;
   /**
    * HP and MP values last drawn by drawStatRows, each capped at 99999 for display. They are
    * public so other code can read the shown figures; the hero's own values are left untouched.
    */
   public int hpShown;
   public int hpMaxShown;
   public int mpShown;
   public int mpMaxShown;

   /**
    * Seeds the pending sound flag from the player and fetches the app singleton; no images are
    * loaded until onShow.
    */
   private MainMenu() {
      this.playbackDisabled = MusicPlayer.playbackDisabled;
      this.app = AppSingleton.getInstance();
   }

   public static MainMenu getInstance() {
      if (instance == null) {
         instance = new MainMenu();
      }

      return instance;
   }

   /**
    * Moves to the next tab, wrapping 5 back to 0, then resets the newly opened tab's cursors and
    * state. switching is raised around the reset so paint skips the tab body until it is finished.
    */
   private void nextTab() {
      this.switching = true;
      switch (this.tab) {
         case 0:
            this.tab = 1;
            break;
         case 1:
            this.tab = 2;
            break;
         case 2:
            this.tab = 3;
            break;
         case 3:
            this.tab = 4;
            break;
         case 4:
            this.tab = 5;
            break;
         case 5:
            this.tab = 0;
            break;
         default:
            break;
      }

      this.resetTab(this.tab);
      this.switching = false;
   }

   /**
    * Mirror of nextTab: moves one tab left, wrapping 0 to 5, then resets the new tab.
    */
   private void prevTab() {
      this.switching = true;
      switch (this.tab) {
         case 0:
            this.tab = 5;
            break;
         case 1:
            this.tab = 0;
            break;
         case 2:
            this.tab = 1;
            break;
         case 3:
            this.tab = 2;
            break;
         case 4:
            this.tab = 3;
            break;
         case 5:
            this.tab = 4;
            break;
         default:
            break;
      }

      this.resetTab(this.tab);
      this.switching = false;
   }

   /**
    * At tab level the right soft key leaves the menu, but the key is still passed on to the
    * current tab handler. None of the state-0 branches in those handlers list that key, so it
    * causes no second action.
    */
   public final void onKeyPress(int key) {
      if (key == GameConfig.keySoftRight && this.subState == 0) {
         this.leaveMenu();
      }

      switch (this.tab) {
         case 0:
            this.onKeyTab0(key);
            return;
         case 1:
            this.onKeyTab1(key);
            return;
         case 2:
            this.onKeyTab2(key);
            return;
         case 3:
            this.onKeyTab3(key);
            return;
         case 4:
            this.onKeyTab4(key);
            return;
         case 5:
            this.onKeyTab5(key);
            break;
         default:
            break;
      }
   }

   /**
    * Releasing any key clears the arrow nudge on tabs 0–3, so the arrows spring back. Tabs 4 and 5
    * never set a nudge.
    */
   public final void onKeyRelease(int key) {
      switch (this.tab) {
         case 0:
            this.clearNudgeTab0();
            return;
         case 1:
            this.clearNudgeTab1();
            return;
         case 2:
            this.clearNudgeTab2();
            return;
         case 3:
            this.clearNudgeTab3();
            break;
         default:
            break;
      }
   }

   public final void onPointer(int x, int y) {
   }

   /**
    * Draws the shared dark frame and the tab bar on every call. Then comes the current tab's body,
    * and the popup last so messages sit above the panels.
    */
   public final void paint(Graphics g) {
      UiRenderer.drawDarkPanel(g, 32, 58, 176, 204);
      this.drawTabBar(g);
      if (!this.switching) {
         switch (this.tab) {
            case 0:
               this.paintTab0(g);
               break;
            case 1:
               this.paintTab1(g);
               break;
            case 2:
               this.paintTab2(g);
               break;
            case 3:
               this.paintTab3(g);
               break;
            case 4:
               this.paintTab4(g);
               break;
            case 5:
               this.paintTab5(g);
               break;
            default:
               break;
         }

         GameState.messagePopup.paint(g);
      }
   }

   public final void update() {
   }

   /**
    * loadResources loads the images, rebuilds party and forces tab 0. resetTab then clears that
    * tab's cursors, so the menu always opens on the first tab with a fresh state.
    */
   public final void onShow() {
      this.loadResources(0);
      this.resetTab(this.tab);
   }

   /**
    * Releases the UI images and forgets the party. Keys and paint must not be delivered again
    * until onShow has rebuilt party.
    */
   public final void onHide() {
      Assets.releaseUiRes();
      this.party = null;
   }

   /**
    * The argument is not used. The array length is ActorRoster.activeCount when that is above 1,
    * else 1. With zero or one active actor, exactly one hero is copied from actors[0].
    */
   public final void loadResources(int arg) {
      Assets.loadUiRes();
      this.tab = 0;
      byte size;
      if (ActorRoster.activeCount > 1) {
         size = ActorRoster.activeCount;
      } else {
         size = 1;
      }

      this.party = new Hero[size];

      for (byte i = 0; i < this.party.length; ++i) {
         this.party[i] = ActorRoster.actors[i];
      }
   }

   /**
    * Dispatches to the reset method for the given tab; values outside 0–5 reset nothing.
    */
   private void resetTab(byte tab) {
      switch (tab) {
         case 0:
            this.resetTab0();
            return;
         case 1:
            this.resetTab1();
            return;
         case 2:
            this.resetTab2();
            return;
         case 3:
            this.resetTab3();
            return;
         case 4:
            this.resetTab4();
            return;
         case 5:
            this.resetTab5();
            break;
         default:
            break;
      }
   }

   /**
    * Tab 0 restarts at tab level on the first hero with the arrows at rest.
    */
   private void resetTab0() {
      this.arrowNudge = 0;
      this.subState = 0;
      this.heroIndex = 0;
   }

   /**
    * Shows the hero's portrait, the level/HP/MP box and the attribute box. State 0 draws the
    * confirm and back icons. State 1 draws the hero arrows and then the back icon. Any other state
    * skips both through the labelled block. Money is drawn in every state.
    */
   private void paintTab0(Graphics g) {
      this.drawPortrait(g, this.heroIndex);
      this.drawStatRows(g, 106, 88, 73);
      this.drawAttrRows(g, 45, 163, 150, 74);
      drawShortcuts: {
         switch (this.subState) {
            case 0:
               UiRenderer.drawYesIcon(g, 35, 259, 205, 259);
               break;
            case 1:
               this.drawArrows(g, 45, 88, this.arrowNudge);
               break;
            default:
               break drawShortcuts;
         }

         UiRenderer.drawBackIcon(g, 35, 259, 205, 259);
      }

      ActorRoster.drawMoney(g, 151, 256);
   }

   /**
    * State 0 is tab navigation; down or any confirm key enters state 1, where left/right browse
    * the heroes.
    */
   private void onKeyTab0(int key) {
      switch (this.subState) {
         case 0:
            if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
               this.prevTab();
               return;
            }

            if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
               this.nextTab();
               return;
            }

            if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8 || key == Canvas.KEY_NUM5 || key == GameConfig.keyFire || key == GameConfig.keySoftLeft) {
               this.subState = 1;
            }

            return;
         case 1:
            if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
               // Pre-decrements and wraps. With three heroes, index 0 becomes -1, fails the test
               // and is replaced by 2.
               this.heroIndex = --this.heroIndex > -1 ? this.heroIndex : (byte) (this.party.length - 1);
               this.arrowNudge = 2;
               return;
            }

            if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
               // With three heroes, index 2 becomes 3, fails the bound and wraps to 0.
               this.heroIndex = ++this.heroIndex < this.party.length ? this.heroIndex : 0;
               this.arrowNudge = 2;
               return;
            }

            // The condition only holds for the right soft key, and only when it differs from every
            // listed move or confirm key. That key alone returns to tab level.
            if (key != GameConfig.keyDown && key != Canvas.KEY_NUM8 && key != GameConfig.keyUp && key != Canvas.KEY_NUM2 && key != GameConfig.keySoftLeft && key != GameConfig.keyFire && key != Canvas.KEY_NUM5 && key == GameConfig.keySoftRight) {
               this.subState = 0;
            }

            return;
         default:
            return;
      }
   }

   private void clearNudgeTab0() {
      this.arrowNudge = 0;
   }

   /**
    * Tab 1 restarts at tab level with the first hero and first slot, the list window cleared, the
    * pop-up choice at 0 and the preview values zeroed.
    */
   private void resetTab1() {
      this.arrowNudge = 0;
      this.subState = 0;
      this.heroIndex = 0;
      this.textColor = 16777215;
      this.itemIndex = 0;
      this.windowCursor = 0;
      this.windowOffset = 0;
      this.itemCount = 0;
      this.category = 0;
      this.actionMode = 0;
      this.actionChoice = 0;
      this.statValue = 0;
      this.statTotal = 0;
   }

   /**
    * The panel content depends on subState through paintHeroPanel, while the confirm and back
    * icons are drawn in every state.
    */
   private void paintTab1(Graphics g) {
      this.paintHeroPanel(g);
      UiRenderer.drawYesIcon(g, 35, 259, 205, 259);
      UiRenderer.drawBackIcon(g, 35, 259, 205, 259);
   }

   /**
    * While a message is shown, the next key only hides it. States: 0 is the tab bar, 1 chooses
    * hero and slot, 2 is the replace/remove pop-up, and 3 picks equipment from the pack list.
    */
   private void onKeyTab1(int key) {
      if (GameState.messagePopup.visible) {
         GameState.messagePopup.setVisible(false);
         return;
      }

      switch (this.subState) {
         case 0:
            if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
               this.prevTab();
               return;
            }

            if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
               this.nextTab();
               return;
            }

            if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keyDown || key == Canvas.KEY_NUM8 || key == GameConfig.keySoftLeft) {
               this.subState = 1;
            }

            return;
         case 1:
            if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
               // Changing hero runs resetWindow, which also sends the slot cursor back to 0, so
               // every hero is viewed starting from the first slot.
               this.heroIndex = --this.heroIndex > -1 ? this.heroIndex : (byte) (this.party.length - 1);
               this.resetWindow();
               this.arrowNudge = 2;
               return;
            }

            if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
               this.heroIndex = ++this.heroIndex < this.party.length ? this.heroIndex : 0;
               this.resetWindow();
               this.arrowNudge = 2;
               return;
            }

            if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
               // The slot cursor wraps within the five equipment slots 0–4; the item bag at 5
               // can't be reached from this tab.
               this.category = --this.category < 0 ? 4 : this.category;
               return;
            }

            if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
               this.category = ++this.category > 4 ? 0 : this.category;
               return;
            }

            if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
               // The sign of the worn id decides the path. A negative id has nothing to remove, so
               // only the equip path is offered for that slot.
               if (this.party[this.heroIndex].equipment[this.category] < 0) {
                  // empty slot: go straight to the list of equipment for it
                  this.actionMode = 1;
                  // With no pack entries for this slot, the popup is shown and the break reaches
                  // the common exit below, which keeps state 1.
                  if (PackageStore.getList(this.category).size() == 0) {
                     GameState.messagePopup.addLine("  \u65e0\u53ef\u7528\u88c5\u5907  ");
                     GameState.messagePopup.setVisible(true);
                     break;
                  }

                  this.subState = 3;
                  this.itemCount = PackageStore.getList(this.category).size();
                  // Scrollbar setup. For 5 entries, step = 5/2 = 2 and thumbLength = 140/2 = 70.
                  // For one entry, 1/2 = 0 is replaced by 1, so the thumb fills the whole
                  // 140-pixel track.
                  int step = this.itemCount / 2 > 0 ? this.itemCount / 2 : 1;
                  this.trackLength = 140;
                  this.thumbLength = this.trackLength / step;
                  this.thumbOffset = 0;
                  this.windowCursor = 0;
                  this.windowOffset = 0;
                  this.itemIndex = 0;
                  return;
               }

               // Occupied slot: opens the two-choice pop-up in layout 0, starting on whatever
               // actionChoice holds (0 after any reset).
               this.subState = 2;
               this.actionMode = 0;
               return;
            }

            if (key == GameConfig.keySoftRight) {
               this.subState = 0;
            }

            return;
         case 2:
            if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
               // The cursor is limited to rows 0 and 1 and does not wrap.
               if (this.actionMode == 0 && this.actionChoice > 0) {
                  --this.actionChoice;
               }

               return;
            }

            if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
               if (this.actionMode == 0 && this.actionChoice < 1) {
                  ++this.actionChoice;
               }

               return;
            }

            if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
               // State 2 is only entered in layout 0, because an empty slot goes to state 3 or
               // stays in state 1. The test therefore always passes here.
               if (this.actionMode == 0) {
                  switch (this.actionChoice) {
                     case 0:
                        // Replace: same list setup as the empty-slot path. If the pack holds
                        // nothing for this slot, the popup shows and the cursor drops back to
                        // state 1.
                        if (PackageStore.getList(this.category).size() == 0) {
                           GameState.messagePopup.addLine("  \u65e0\u53ef\u7528\u88c5\u5907  ");
                           GameState.messagePopup.setVisible(true);
                           this.subState = 1;
                           return;
                        }

                        this.subState = 3;
                        this.itemCount = PackageStore.getList(this.category).size();
                        int step = this.itemCount / 2 > 0 ? this.itemCount / 2 : 1;
                        this.trackLength = 140;
                        this.thumbLength = this.trackLength / step;
                        this.thumbOffset = 0;
                        this.windowCursor = 0;
                        this.windowOffset = 0;
                        this.itemIndex = 0;
                        return;
                     case 1:
                        // Remove: the worn item goes back to the pack, and both the slot and its
                        // preview copy in equipmentBackup are set to -1. setLevel is then called
                        // with the unchanged level, the same step equipSlot takes after changing
                        // gear.
                        PackageStore.addItem(this.category, this.party[this.heroIndex].equipment[this.category], 1);
                        this.party[this.heroIndex].equipment[this.category] = -1;
                        this.party[this.heroIndex].equipmentBackup[this.category] = -1;
                        this.party[this.heroIndex].setLevel(this.party[this.heroIndex].level);
                        GameState.messagePopup.addLine("  \u5378\u8f7d\u6210\u529f  ");
                        GameState.messagePopup.setVisible(true);
                        this.subState = 1;
                        this.actionChoice = 0;
                        return;
                     default:
                        return;
                  }
               }

               return;
            }

            // The right soft key falls through to the common exit and returns to state 1; other
            // keys do nothing.
            if (key != GameConfig.keySoftRight) {
               return;
            }
            break;
         case 3:
            // Up first moves the highlight to the top row and only then scrolls the window back.
            // The index is recomputed from both parts afterwards.
            if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
               if (this.windowCursor > 0) {
                  --this.windowCursor;
               } else if (this.windowOffset > 0) {
                  --this.windowOffset;
               }

               this.itemIndex = this.windowCursor + this.windowOffset;
               if (this.itemIndex == 0) {
                  this.thumbOffset = 0;
               } else {
                  // Proportional thumb position. With 5 entries and a 70-pixel thumb, (140 -
                  // 70)/(5 - 1) = 17 pixels per entry, so entry 2 sits at 34. Index 0 is set to 0
                  // directly, which also keeps a one-entry list off the zero divisor.
                  this.thumbOffset = (this.trackLength - this.thumbLength) / (this.itemCount - 1) * this.itemIndex;
               }

               return;
            }

            // Down first moves the highlight to the bottom row, if a second entry exists, and then
            // scrolls while windowOffset < itemCount - 2. With 4 entries: cursor 0→1 (index 1),
            // then offset 0→1 (index 2), then offset 1→2 (index 3), where it stops.
            if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
               if (this.windowCursor < 1) {
                  if (this.windowCursor < this.itemCount - 1) {
                     ++this.windowCursor;
                  }
               } else if (this.windowOffset < this.itemCount - 2) {
                  ++this.windowOffset;
               }

               this.itemIndex = this.windowCursor + this.windowOffset;
               // The last entry pins the thumb to the end of the track, where integer division
               // would leave it short. With 5 entries the formula gives 68 and the pin gives 70.
               // With a single entry this branch is always taken, so the formula never divides by
               // zero.
               if (this.itemIndex == this.itemCount - 1) {
                  this.thumbOffset = this.trackLength - this.thumbLength;
               } else {
                  this.thumbOffset = (this.trackLength - this.thumbLength) / (this.itemCount - 1) * this.itemIndex;
               }

               return;
            }

            // Puts the highlighted pack entry into the current slot. On success equipSlot itself
            // returns the view to state 1 and resets the window.
            if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
               this.equipSlot(this.category, this.itemIndex);
               return;
            }

            if (key != GameConfig.keySoftRight) {
               return;
            }
            break;
         default:
            return;
      }

      this.subState = 1;
   }

   private void clearNudgeTab1() {
      this.arrowNudge = 0;
   }

   /**
    * Clears the list window and pop-up choice and sends the slot cursor back to 0. It runs on
    * every hero change in tab 1 and after every successful equip.
    */
   private void resetWindow() {
      this.itemIndex = 0;
      this.windowCursor = 0;
      this.windowOffset = 0;
      this.itemCount = 0;
      this.actionChoice = 0;
      this.actionMode = 0;
      this.category = 0;
   }

   /**
    * Tab 2 restarts at tab level on the first category, with a discard count of 1 and both action
    * and confirm cursors at 0.
    */
   private void resetTab2() {
      this.arrowNudge = 0;
      this.subState = 0;
      this.heroIndex = 0;
      this.category = 0;
      this.useMode = 0;
      this.buttonIndex = 0;
      this.itemIndex = 0;
      this.windowCursor = 0;
      this.windowOffset = 0;
      this.itemCount = 0;
      this.textColor = 0;
      this.discardCount = 1;
      this.maxCount = 0;
      this.confirmChoice = 0;
      this.statValue = 0;
      this.statTotal = 0;
   }

   /**
    * Backs out of a list. The window returns to the first entry and the hero target to 0, while
    * category is kept.
    */
   private void resetListCursor() {
      this.itemIndex = 0;
      this.windowCursor = 0;
      this.windowOffset = 0;
      this.heroIndex = 0;
   }

   /**
    * Rebuilds the tab 2 list after the pack changes, starting from the first entry. If the
    * category has become empty, the view drops to category choice (state 1), overriding the state
    * the caller just set. Otherwise the first entry's text is prepared and the count refreshed.
    * Scrollbar values are not recomputed here.
    */
   private void refreshItemList() {
      this.buttonIndex = 0;
      this.itemIndex = 0;
      this.windowCursor = 0;
      this.windowOffset = 0;
      this.heroIndex = 0;
      if (PackageStore.getList(this.category).size() == 0) {
         this.itemCount = 0;
         this.subState = 1;
         return;
      }
      // The item bag uses a wrapped description box, while equipment uses a scrolling note in the
      // bottom bar. Both take the item id from the high half of the pack slot.
      switch (this.category) {
         case 5:
            TextPainter.setWrappedText(ItemData.getLabel(PackageStore.packSlot(this.category, this.itemIndex) >>> 16), 16777215, 82, 154, 112, 72, 4);
            break;
         default:
            TextPainter.setMarqueeText(EquipmentTable.getNote(PackageStore.packSlot(this.category, this.itemIndex) >>> 16), 16777215, 36, 226, 168, 32);
            break;
      }

      this.itemCount = PackageStore.getList(this.category).size();
   }

   /**
    * Leaves the hero picker or discard counter. The action choice and hero target go back to 0,
    * and the list position is kept.
    */
   private void resetItemCursor() {
      this.buttonIndex = 0;
      this.heroIndex = 0;
   }

   /**
    * Runs after a discard or a cancelled confirmation, so the next discard starts again at 1.
    */
   private void resetCountAndRefresh() {
      this.discardCount = 1;
      this.refreshItemList();
   }

   /**
    * States 0 and 1 show empty list frames with the category icons; in state 1 the selected icon
    * is shifted and labelled. State 2 adds the list and the selected item's details. State 3 adds
    * the action pop-up. State 4 shows the hero target or the discard count, and state 5 only the
    * confirmation dialog. The back icon follows every state from 0 to 5.
    */
   private void paintTab2(Graphics g) {
      switch (this.subState) {
         case 0:
            drawHeaderRows(g, 74, 88, 120, 26, 6);
            drawBox(g, 74, 148, 120, 80);
            drawCategoryColumn(g, 45, 88, 20, 3);
            UiRenderer.drawYesIcon(g, 35, 259, 205, 259);
            break;
         case 1:
            drawHeaderRows(g, 74, 88, 120, 26, 6);
            drawBox(g, 74, 148, 120, 80);
            this.drawCategoryRows(g, 45, 88, 20, 20, 3);
            UiRenderer.drawYesIcon(g, 35, 259, 205, 259);
            break;
         case 2:
            this.paintTab2Base(g);
            UiRenderer.drawYesIcon(g, 35, 259, 205, 259);
            break;
         case 3:
            this.paintTab2Base(g);
            this.drawActionMenu(g);
            UiRenderer.drawYesIcon(g, 35, 259, 205, 259);
            break;
         case 4:
            this.paintTab2Action(g);
            UiRenderer.drawYesIcon(g, 35, 259, 205, 259);
            break;
         case 5:
            this.drawConfirmDialog(g, 77, 115, 86, 90);
            break;
         default:
            return;
      }

      UiRenderer.drawBackIcon(g, 35, 259, 205, 259);
   }

   /**
    * While a message is shown, the next key only hides it. States: 0 is the tab bar, 1 chooses a
    * category, 2 browses the list, 3 is the action pop-up, 4 chooses a hero or a count, and 5
    * confirms a discard.
    */
   private void onKeyTab2(int key) {
      if (GameState.messagePopup.visible) {
         GameState.messagePopup.setVisible(false);
         return;
      }

      switch (this.subState) {
         case 0:
            if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
               this.prevTab();
               return;
            }

            if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
               this.nextTab();
               return;
            }

            if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8 || key == Canvas.KEY_NUM5 || key == GameConfig.keyFire || key == GameConfig.keySoftLeft) {
               this.subState = 1;
               return;
            }
            break;
         case 1:
            if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
               // Categories wrap over 0–5, so the item bag at 5 is part of the cycle here.
               this.category = --this.category < 0 ? 5 : this.category;
               return;
            }

            if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
               this.category = ++this.category > 5 ? 0 : this.category;
               return;
            }

            if (key == Canvas.KEY_NUM5 || key == GameConfig.keyFire || key == GameConfig.keySoftLeft) {
               // An empty category stays in state 1 and shows a popup instead of opening an empty
               // list.
               if (PackageStore.getList(this.category).size() == 0) {
                  GameState.messagePopup.addLine(" \u65e0\u5f53\u524d\u79cd\u7c7b\u7269\u54c1 ");
                  GameState.messagePopup.setVisible(true);
                  return;
               }

               this.itemCount = PackageStore.getList(this.category).size();
               int step = this.itemCount / 2 > 0 ? this.itemCount / 2 : 1;
               this.trackLength = 140;
               this.thumbLength = this.trackLength / step;
               this.thumbOffset = 0;
               this.windowCursor = 0;
               this.windowOffset = 0;
               this.itemIndex = 0;
               // Restarts the marquee delay, so the first entry's note waits before it starts
               // scrolling.
               this.tickCounter = 0;
               this.subState = 2;
               switch (this.category) {
                  case 5:
                     TextPainter.setWrappedText(ItemData.getLabel(PackageStore.packSlot(this.category, this.itemIndex) >>> 16), 16777215, 82, 154, 112, 72, 4);
                     return;
                  default:
                     TextPainter.setMarqueeText(EquipmentTable.getNote(PackageStore.packSlot(this.category, this.itemIndex) >>> 16), 16777215, 36, 226, 168, 32);
                     return;
               }
            }

            if (key == GameConfig.keySoftRight) {
               this.subState = 0;
               return;
            }
            break;
         case 2:
            if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
               if (this.windowCursor > 0) {
                  --this.windowCursor;
               } else if (this.windowOffset > 0) {
                  --this.windowOffset;
               }

               this.itemIndex = this.windowCursor + this.windowOffset;
               // Same thumb rule as tab 1: index 0 sits at the top, and other entries move
               // (trackLength - thumbLength)/(itemCount - 1) pixels per step.
               this.thumbOffset = this.itemIndex == 0 ? 0 : (this.trackLength - this.thumbLength) / (this.itemCount - 1) * this.itemIndex;
               // Each move restarts the note delay and loads the new entry's text, so the detail
               // box always describes the highlighted item.
               this.tickCounter = 0;
               switch (this.category) {
                  case 5:
                     TextPainter.setWrappedText(ItemData.getLabel(PackageStore.packSlot(this.category, this.itemIndex) >>> 16), 16777215, 82, 154, 112, 72, 4);
                     return;
                  default:
                     TextPainter.setMarqueeText(EquipmentTable.getNote(PackageStore.packSlot(this.category, this.itemIndex) >>> 16), 16777215, 36, 226, 168, 32);
                     return;
               }
            }

            if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
               if (this.windowCursor < 1) {
                  if (this.windowCursor < this.itemCount - 1) {
                     ++this.windowCursor;
                  }
               } else if (this.windowOffset < this.itemCount - 2) {
                  ++this.windowOffset;
               }

               this.itemIndex = this.windowCursor + this.windowOffset;
               // The last entry pins the thumb to the end of the track instead of using the
               // rounded-down formula.
               this.thumbOffset = this.itemIndex == this.itemCount - 1 ? this.trackLength - this.thumbLength : (this.trackLength - this.thumbLength) / (this.itemCount - 1) * this.itemIndex;
               this.tickCounter = 0;
               switch (this.category) {
                  case 5:
                     TextPainter.setWrappedText(ItemData.getLabel(PackageStore.packSlot(this.category, this.itemIndex) >>> 16), 16777215, 82, 154, 112, 72, 4);
                     return;
                  default:
                     TextPainter.setMarqueeText(EquipmentTable.getNote(PackageStore.packSlot(this.category, this.itemIndex) >>> 16), 16777215, 36, 226, 168, 32);
                     return;
               }
            }

            if (key == Canvas.KEY_NUM5 || key == GameConfig.keyFire || key == GameConfig.keySoftLeft) {
               // Every category opens the action pop-up; useMode only switches the top label
               // between equip and use.
               this.subState = 3;
               switch (this.category) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                     this.useMode = 0;
                     return;
                  case 5:
                     this.useMode = 1;
                     break;
                  default:
                     break;
               }

               return;
            }

            if (key == GameConfig.keySoftRight) {
               this.subState = 1;
               // Back to category choice with the list rewound. itemCount and the scrollbar are
               // rebuilt on the next confirm.
               this.resetListCursor();
               return;
            }
            break;
         case 3:
            // Two buttons, 0 and 1, with no wrap; at an edge the break ends the handling with
            // nothing changed.
            if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
               if (this.buttonIndex > 0) {
                  --this.buttonIndex;
                  return;
               }
               break;
            }

            if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
               if (this.buttonIndex < 1) {
                  ++this.buttonIndex;
                  return;
               }
               break;
            }

            if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
               switch (this.buttonIndex) {
                  case 0:
                     // A bag item whose kind is below 1 can't be used: the popup shows and the
                     // list returns. Equipment categories skip this test.
                     if (this.category == 5 && ItemData.getKind(PackageStore.packSlot(this.category, this.itemIndex) >>> 16) < 1) {
                        GameState.messagePopup.addLine(" \u7279\u6b8a\u7269\u54c1\u4e0d\u80fd\u4f7f\u7528 ");
                        GameState.messagePopup.setVisible(true);
                        this.subState = 2;
                        return;
                     }

                     // Use or equip moves to state 4 with buttonIndex still 0, which makes state 4
                     // show the hero picker and preview.
                     this.subState = 4;
                     return;
                  case 1:
                     if (this.category == 5 && ItemData.getKind(PackageStore.packSlot(this.category, this.itemIndex) >>> 16) < 1) {
                        GameState.messagePopup.addLine(" \u7279\u6b8a\u7269\u54c1\u4e0d\u80fd\u4e22\u5f03 ");
                        GameState.messagePopup.setVisible(true);
                        this.subState = 2;
                        return;
                     }

                     // Discard moves to state 4 with buttonIndex 1 and the counter reset to 1. The
                     // counter's upper bound is taken from the stack count below.
                     this.subState = 4;
                     this.discardCount = 1;
                     // low 16 bits of a pack slot hold the stack count
                     this.maxCount = PackageStore.packSlot(this.category, this.itemIndex) & 0xffff;
                     break;
                  default:
                     break;
               }

               return;
            }

            if (key == GameConfig.keySoftRight) {
               this.subState = 2;
               this.refreshItemList();
               return;
            }
            break;
         case 4:
            // State 4 follows the button chosen in state 3: 0 picks a target hero and applies the
            // item, 1 adjusts the discard quantity.
            switch (this.buttonIndex) {
               case 0:
                  if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
                     // Same wrap-around hero browsing as tab 0; the preview redraws for the new
                     // hero on the next paint.
                     this.heroIndex = --this.heroIndex > -1 ? this.heroIndex : (byte) (this.party.length - 1);
                     this.arrowNudge = 2;
                     return;
                  }

                  if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
                     this.heroIndex = ++this.heroIndex < this.party.length ? this.heroIndex : 0;
                     this.arrowNudge = 2;
                     return;
                  }

                  // The bag applies the item to the chosen hero. Other categories equip it on that
                  // hero, after which equipSlot puts the view in state 1 and its resetWindow sets
                  // category back to 0.
                  if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
                     switch (this.category) {
                        case 5:
                           this.useItem(this.itemIndex);
                           return;
                        default:
                           this.equipSlot(this.category, this.itemIndex);
                           return;
                     }
                  }

                  // Back to the list: the hero target resets and the list position is kept.
                  if (key == GameConfig.keySoftRight) {
                     this.subState = 2;
                     this.resetItemCursor();
                     return;
                  }

                  return;
               case 1:
                  // The count wraps. With maxCount 3, left from 1 jumps to 3 and right from 3
                  // returns to 1.
                  if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
                     if (this.discardCount > 1) {
                        --this.discardCount;
                        return;
                     }

                     this.discardCount = this.maxCount;
                     return;
                  }

                  if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
                     if (this.discardCount < this.maxCount) {
                        ++this.discardCount;
                        return;
                     }

                     this.discardCount = 1;
                     return;
                  }

                  // Confirming the count opens the confirm/back dialog; nothing is removed until
                  // state 5 is confirmed.
                  if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
                     this.subState = 5;
                     return;
                  }

                  if (key == GameConfig.keySoftRight) {
                     this.subState = 2;
                     this.resetItemCursor();
                     break;
                  }

                  return;
               default:
                  break;
            }

            return;
         case 5:
            // Two buttons, 0 confirm and 1 back, with no wrap.
            if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
               if (this.confirmChoice > 0) {
                  --this.confirmChoice;
                  return;
               }
               break;
            }

            if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
               if (this.confirmChoice < 1) {
                  ++this.confirmChoice;
                  return;
               }
               break;
            }

            if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
               switch (this.confirmChoice) {
                  case 0:
                     // Removes discardCount from the selected pack entry, shows the popup, then
                     // falls through to the shared return path below. If the category is now
                     // empty, refreshItemList drops the view to state 1.
                     PackageStore.consumeSlot(this.category, this.itemIndex, this.discardCount);
                     GameState.messagePopup.addLine("\u4e22\u5f03\u6210\u529f");
                     GameState.messagePopup.setVisible(true);
                     break;
                  case 1:
                     this.subState = 2;
                     // Back: returns to the list with the count reset and nothing removed.
                     this.resetCountAndRefresh();
                     return;
                  default:
                     return;
               }
            } else if (key != GameConfig.keySoftRight) {
               break;
            }

            this.subState = 2;
            this.resetCountAndRefresh();
            break;
         default:
            break;
      }
   }

   private void clearNudgeTab2() {
      this.arrowNudge = 0;
   }

   /**
    * Tab 3 opens on the first hero at tab level, with the grid cursor on the top-left skill and
    * the pop-up on its first choice, and fills the grid from that hero.
    */
   private void resetTab3() {
      this.arrowNudge = 0;
      this.subState = 0;
      this.heroIndex = 0;
      this.skillRow = 0;
      this.skillCol = 0;
      this.skillIndex = 0;
      this.skillAction = 0;
      this.loadSkillTables();
   }

   /**
    * Copies the hero's skill entries 2–5 into the 2×2 grid row by row: entries 2 and 3 form the
    * top row, 4 and 5 the bottom. It needs party filled and heroIndex in range.
    */
   private void loadSkillTables() {
      this.skillIds[0][0] = this.party[this.heroIndex].skillIds[2];
      this.skillIds[0][1] = this.party[this.heroIndex].skillIds[3];
      this.skillIds[1][0] = this.party[this.heroIndex].skillIds[4];
      this.skillIds[1][1] = this.party[this.heroIndex].skillIds[5];
      this.skillLevels[0][0] = this.party[this.heroIndex].skillLevels[2];
      this.skillLevels[0][1] = this.party[this.heroIndex].skillLevels[3];
      this.skillLevels[1][0] = this.party[this.heroIndex].skillLevels[4];
      this.skillLevels[1][1] = this.party[this.heroIndex].skillLevels[5];
   }

   /**
    * The header with portrait and skill icons is drawn in every state. State 1 adds the hero
    * arrows, state 2 the selected skill's details and cursor, and state 3 the upgrade pop-up.
    * Confirm and back icons follow states 0–3.
    */
   private void paintTab3(Graphics g) {
      this.paintUpgradeHeader(g);
      switch (this.subState) {
         case 0:
            break;
         case 1:
            this.drawArrows(g, 45, 88, this.arrowNudge);
            break;
         case 2:
            this.paintUpgradeDetail(g);
            break;
         case 3:
            this.paintUpgradeAdjust(g, 65, 119, 110, 82);
            break;
         default:
            return;
      }

      UiRenderer.drawYesIcon(g, 35, 259, 205, 259);
      UiRenderer.drawBackIcon(g, 35, 259, 205, 259);
   }

   /**
    * While a message is shown, the next key only hides it. States: 0 is the tab bar, 1 chooses a
    * hero, 2 moves over the skill grid, and 3 confirms spending a point.
    */
   private void onKeyTab3(int key) {
      if (GameState.messagePopup.visible) {
         GameState.messagePopup.setVisible(false);
         return;
      }

      switch (this.subState) {
         case 0:
            if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
               this.prevTab();
               return;
            }

            if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
               this.nextTab();
               return;
            }

            if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8 || key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
               this.subState = 1;
               return;
            }
            break;
         case 1:
            if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
               this.heroIndex = --this.heroIndex > -1 ? this.heroIndex : (byte) (this.party.length - 1);
               // Refreshes the grid from the new hero. The grid cursor is not reset, so the same
               // cell stays selected for the next hero.
               this.loadSkillTables();
               this.arrowNudge = 2;
               return;
            }

            if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
               this.heroIndex = ++this.heroIndex < this.party.length ? this.heroIndex : 0;
               this.loadSkillTables();
               this.arrowNudge = 2;
               return;
            }

            if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
               this.subState = 2;
               return;
            }

            if (key == GameConfig.keySoftRight) {
               this.subState = 0;
               return;
            }
            break;
         case 2:
            if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
               if (this.skillCol > 0) {
                  --this.skillCol;
               }

               // Flattens the cell: row 1, col 0 gives 1*2 + 0 = 2. UiRenderer.reset runs on every
               // grid key, including when the cursor is already at an edge and does not move.
               this.skillIndex = (byte) (this.skillRow * this.skillIds[this.skillRow].length + this.skillCol);
               UiRenderer.reset();
               return;
            }

            if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
               // Moves stop at the grid edges instead of wrapping.
               if (this.skillCol < this.skillIds[0].length - 1) {
                  ++this.skillCol;
               }

               this.skillIndex = (byte) (this.skillRow * this.skillIds[this.skillRow].length + this.skillCol);
               UiRenderer.reset();
               return;
            }

            if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
               if (this.skillRow > 0) {
                  --this.skillRow;
               }

               this.skillIndex = (byte) (this.skillRow * this.skillIds[this.skillRow].length + this.skillCol);
               UiRenderer.reset();
               return;
            }

            if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
               if (this.skillRow < this.skillIds.length - 1) {
                  ++this.skillRow;
               }

               this.skillIndex = (byte) (this.skillRow * this.skillIds[this.skillRow].length + this.skillCol);
               UiRenderer.reset();
               return;
            }

            if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
               this.subState = 3;
               return;
            }

            if (key == GameConfig.keySoftRight) {
               this.subState = 1;
               return;
            }
            break;
         case 3:
            if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
               // The pop-up choice moves between 0 and 1 and stops at the ends; at an edge the
               // break leaves everything unchanged.
               if (this.skillAction <= 0) {
                  break;
               }

               this.skillAction = (byte) (this.skillAction - 1);
            } else if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
               if (this.skillAction >= 1) {
                  break;
               }

               this.skillAction = (byte) (this.skillAction + 1);
            } else if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
               switch (this.skillAction) {
                  case 0:
                     this.subState = 2;
                     // The checks run in order: the hero's level must reach the skill's required
                     // level, the skill must be below level 10, and the hero needs a spare point
                     // in stars. Each outcome adds its own message line. In every case the popup
                     // is shown and the view returns to the grid.
                     if (this.party[this.heroIndex].level >= Skills.getRequiredLevel(this.skillIds[this.skillRow][this.skillCol])) {
                        if (this.skillLevels[this.skillRow][this.skillCol] < 10) {
                           if (this.party[this.heroIndex].stars > 0) {
                              this.party[this.heroIndex].stars--;
                              // The grid index is offset by 2 because the grid mirrors hero
                              // entries 2–5. For example, the bottom-right cell (index 3) raises
                              // skillLevels[5]. The grid copy is then reloaded so the new level
                              // shows.
                              this.party[this.heroIndex].skillLevels[this.skillIndex + 2]++;
                              GameState.messagePopup.addLine(" \u52a0\u70b9\u6210\u529f ");
                              this.loadSkillTables();
                           } else {
                              GameState.messagePopup.addLine(" \u6ca1\u6709\u6280\u80fd\u70b9\u6570 ");
                           }
                        } else {
                           GameState.messagePopup.addLine(" \u5df2\u8fbe\u5230\u6700\u9ad8\u7b49\u7ea7 ");
                        }
                     } else {
                        GameState.messagePopup.addLine(" \u7b49\u7ea7\u4e0d\u591f ");
                     }

                     GameState.messagePopup.setVisible(true);
                     break;
                  case 1:
                     this.subState = 2;
                     break;
                  default:
                     break;
               }

               // Whatever was chosen, the pop-up reopens on its first choice next time.
               this.skillAction = 0;
            } else if (key == GameConfig.keySoftRight) {
               // Backing out of the pop-up goes straight to hero choice and rewinds the grid
               // cursor, skipping state 2.
               this.subState = 1;
               this.skillRow = 0;
               this.skillCol = 0;
               this.skillIndex = 0;
               this.skillAction = 0;
            }
            break;
         default:
            break;
      }
   }

   private void clearNudgeTab3() {
      this.arrowNudge = 0;
   }

   /**
    * Tab 4 starts at tab level with the list window rewound; the mission list itself is read from
    * PackageStore when it is entered.
    */
   private void resetTab4() {
      this.subState = 0;
      this.windowCursor = 0;
      this.windowOffset = 0;
      this.itemIndex = 0;
      this.itemCount = 0;
   }

   /**
    * Two name rows and one detail box are always drawn. In state 0 the names are shown without
    * highlight or scrollbar. In state 1 the selected name turns red and the wrapped mission text
    * fills the box.
    */
   private void paintTab4(Graphics g) {
      for (int row = 0; row < 2; ++row) {
         UiRenderer.drawLightPanel(g, 45, 88 + row * 32, 150, 26);
      }

      UiRenderer.drawLightPanel(g, 45, 152, 150, 90);
      switch (this.subState) {
         case 0:
            this.drawMissionList(g, 45, 88, 150, 26, 6, false);
            UiRenderer.drawYesIcon(g, 35, 259, 205, 259);
            break;
         case 1:
            this.drawMissionList(g, 45, 88, 150, 26, 6, true);
            TextPainter.paintWrapped(g);
            break;
         default:
            return;
      }

      UiRenderer.drawBackIcon(g, 35, 259, 205, 259);
   }

   private void onKeyTab4(int key) {
      switch (this.subState) {
         case 0:
            if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
               this.prevTab();
               return;
            }

            if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
               this.nextTab();
               return;
            }

            if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8 || key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
               // Entering the list sets up the window and scrollbar the same way as the other
               // lists. With no missions the values are still reset, but the state stays at 0.
               this.itemCount = PackageStore.getMissionIds().size();
               int step = this.itemCount / 2 > 0 ? this.itemCount / 2 : 1;
               this.trackLength = 140;
               this.thumbLength = this.trackLength / step;
               this.thumbOffset = 0;
               this.windowCursor = 0;
               this.windowOffset = 0;
               this.itemIndex = 0;
               if (this.itemCount > 0) {
                  this.subState = 1;
                  // The detail text joins name, description, related items and reward into one
                  // string separated by line breaks, and TextPainter wraps it into the box under
                  // the list. The same string is rebuilt after every move.
                  String fullText = MissionTable.getName(PackageStore.getMissionId(this.itemIndex)) + ":\n" + MissionTable.getDescription(PackageStore.getMissionId(this.itemIndex)) + "\n\u76f8\u5173\u9053\u5177:" + MissionTable.getRelatedItems(PackageStore.getMissionId(this.itemIndex)) + "\n\u4efb\u52a1\u5956\u52b1:" + MissionTable.getReward(PackageStore.getMissionId(this.itemIndex));
                  TextPainter.setWrappedText(fullText, 16777215, 48, 155, 144, 84, 2);
                  return;
               }
            }
            break;
         case 1:
            if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
               if (this.windowCursor > 0) {
                  --this.windowCursor;
               } else if (this.windowOffset > 0) {
                  --this.windowOffset;
               }

               this.itemIndex = this.windowCursor + this.windowOffset;
               this.thumbOffset = this.itemIndex == 0 ? 0 : (this.trackLength - this.thumbLength) / (this.itemCount - 1) * this.itemIndex;
               String fullText = MissionTable.getName(PackageStore.getMissionId(this.itemIndex)) + ":\n" + MissionTable.getDescription(PackageStore.getMissionId(this.itemIndex)) + "\n\u76f8\u5173\u9053\u5177:" + MissionTable.getRelatedItems(PackageStore.getMissionId(this.itemIndex)) + "\n\u4efb\u52a1\u5956\u52b1:" + MissionTable.getReward(PackageStore.getMissionId(this.itemIndex));
               TextPainter.setWrappedText(fullText, 16777215, 48, 155, 144, 84, 2);
               return;
            }

            if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
               if (this.windowCursor < 1) {
                  if (this.windowCursor < this.itemCount - 1) {
                     ++this.windowCursor;
                  }
               } else if (this.windowOffset < this.itemCount - 2) {
                  ++this.windowOffset;
               }

               this.itemIndex = this.windowCursor + this.windowOffset;
               this.thumbOffset = this.itemIndex == this.itemCount - 1 ? this.trackLength - this.thumbLength : (this.trackLength - this.thumbLength) / (this.itemCount - 1) * this.itemIndex;
               String fullText = MissionTable.getName(PackageStore.getMissionId(this.itemIndex)) + ":\n" + MissionTable.getDescription(PackageStore.getMissionId(this.itemIndex)) + "\n\u76f8\u5173\u9053\u5177:" + MissionTable.getRelatedItems(PackageStore.getMissionId(this.itemIndex)) + "\n\u4efb\u52a1\u5956\u52b1:" + MissionTable.getReward(PackageStore.getMissionId(this.itemIndex));
               TextPainter.setWrappedText(fullText, 16777215, 48, 155, 144, 84, 2);
               return;
            }

            // Only the right soft key, when distinct from the confirm keys, returns to tab level.
            if (key != GameConfig.keyFire && key != Canvas.KEY_NUM5 && key != GameConfig.keySoftLeft && key == GameConfig.keySoftRight) {
               this.subState = 0;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Tab 5 opens at tab level on the first row. The pending sound flag is reloaded from
    * MusicPlayer, which discards any toggle that was not confirmed.
    */
   private void resetTab5() {
      this.subState = 0;
      this.menuChoice = 0;
      this.arrowOffset = 0;
      this.playbackDisabled = MusicPlayer.playbackDisabled;
   }

   /**
    * Both rows are drawn in every state, the chosen one in 16711680. State 2 overlays a dialog.
    * For the sound row, it shows blinking arrows around the pending on/off label. For the leave
    * row, it shows a title and text. Each dialog gets its own confirm and back icons.
    */
   private void paintTab5(Graphics g) {
      UiRenderer.drawLightPanel(g, 60, 108, 120, 40);
      UiRenderer.drawLightPanel(g, 60, 168, 120, 40);
      UiRenderer.drawBackIcon(g, 35, 259, 205, 259);
      UiRenderer.drawYesIcon(g, 35, 259, 35, 259);
      switch (this.menuChoice) {
         case 0:
            UiRenderer.drawCenteredText(g, this.menuLabels[0], 16711680, 60, 108, 120, 40);
            UiRenderer.drawCenteredText(g, this.menuLabels[1], 16777215, 60, 168, 120, 40);
            break;
         case 1:
            UiRenderer.drawCenteredText(g, this.menuLabels[0], 16777215, 60, 108, 120, 40);
            UiRenderer.drawCenteredText(g, this.menuLabels[1], 16711680, 60, 168, 120, 40);
            break;
         default:
            break;
      }

      switch (this.subState) {
         case 1:
            return;
         case 2:
            switch (this.menuChoice) {
               case 0:
                  UiRenderer.drawDarkPanel(g, 60, 100, 120, 120);
                  UiRenderer.drawCenteredText(g, this.menuLabels[0], 16711680, 60, 100, 120, 40);
                  // Blink: the arrows sit 10 pixels further out on frames 5–9 of every 10 and at
                  // rest on frames 0–4.
                  if (GameCanvas.frameCounter % 10 > 4) {
                     this.arrowOffset = 10;
                  } else {
                     this.arrowOffset = 0;
                  }

                  g.drawImage(Assets.arrowImage, 100 - this.arrowOffset, 153, Graphics.TOP | Graphics.RIGHT);
                  // The right arrow is the same image mirrored, so one asset serves both sides.
                  g.drawRegion(Assets.arrowImage, 0, 0, Assets.arrowImage.getWidth(), Assets.arrowImage.getHeight(), Sprite.TRANS_MIRROR, 140 + this.arrowOffset, 153, 0);
                  String stateLabel;
                  if (this.playbackDisabled) {
                     stateLabel = this.menuLabels[3];
                  } else {
                     stateLabel = this.menuLabels[2];
                  }

                  g.drawString(stateLabel, 120, 150, Graphics.TOP | Graphics.HCENTER);
                  break;
               case 1:
                  UiRenderer.drawDarkPanel(g, 60, 100, 120, 120);
                  UiRenderer.drawCenteredText(g, this.menuLabels[4], 16711680, 60, 100, 120, 40);
                  g.drawString(this.menuLabels[5], 120, 150, Graphics.TOP | Graphics.HCENTER);
                  break;
               default:
                  return;
            }

            UiRenderer.drawYesIcon(g, 62, 218, 178, 218);
            UiRenderer.drawBackIcon(g, 62, 218, 178, 218);
            break;
         default:
            break;
      }
   }

   private void onKeyTab5(int key) {
      switch (this.subState) {
         case 0:
            if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
               this.prevTab();
               return;
            }

            if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
               this.nextTab();
               return;
            }

            if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8 || key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
               this.subState = 1;
               return;
            }
            break;
         case 1:
            if (key == Canvas.KEY_NUM2 || key == GameConfig.keyUp) {
               // Two rows wrap both ways: up from 0 gives 1, down from 1 gives 0.
               this.menuChoice = --this.menuChoice > -1 ? this.menuChoice : 1;
               return;
            }

            if (key == Canvas.KEY_NUM8 || key == GameConfig.keyDown) {
               this.menuChoice = ++this.menuChoice < 2 ? this.menuChoice : 0;
               return;
            }

            if (key == Canvas.KEY_NUM5 || key == GameConfig.keyFire || key == GameConfig.keySoftLeft) {
               this.subState = 2;
               return;
            }

            if (key == GameConfig.keySoftRight) {
               this.subState = 0;
               return;
            }
            break;
         case 2:
            switch (this.menuChoice) {
               case 0:
                  // Any left/right key flips the pending flag. The right soft key backs out
                  // without applying it. A confirm key writes the flag to MusicPlayer and then
                  // stops or starts playback to match.
                  if (key != GameConfig.keyLeft && key != GameConfig.keyRight && key != Canvas.KEY_NUM4 && key != Canvas.KEY_NUM6) {
                     if (key == GameConfig.keySoftRight) {
                        this.subState = 1;
                        return;
                     }

                     if (key != GameConfig.keySoftLeft && key != Canvas.KEY_NUM5 && key != GameConfig.keyFire) {
                        return;
                     }

                     MusicPlayer.playbackDisabled = this.playbackDisabled;
                     if (MusicPlayer.playbackDisabled) {
                        MusicPlayer.stop();
                        return;
                     }

                     MusicPlayer.start();
                     return;
                  }

                  this.playbackDisabled = !this.playbackDisabled;
                  return;
               case 1:
                  if (key == GameConfig.keySoftRight) {
                     this.subState = 1;
                     return;
                  }

                  if (key != GameConfig.keySoftLeft && key != Canvas.KEY_NUM5 && key != GameConfig.keyFire) {
                     return;
                  }

                  // Leave confirmed: the save-slot menu state is reset and the pack cleared before
                  // the canvas switches to scene 0.
                  SaveSlotMenu.getInstance().resetState();
                  PackageStore.clear();
                  GameCanvas.getInstance().switchScene((byte) 0, 0, -1);
                  return;
               default:
                  return;
            }
         default:
            break;
      }
   }

   /**
    * Draws the plain tab strip, then clips to one sixth of the highlighted strip so only the
    * current tab's segment is overdrawn. For a 168-pixel strip each segment is 28 wide, so tab 2
    * clips from x = 36 + 56 = 92. The clip is then widened again for the drawing that follows.
    */
   private void drawTabBar(Graphics g) {
      g.drawImage(Assets.bt0Image, 36, 66, Graphics.TOP | Graphics.LEFT);
      int clipX = 36 + Assets.bt1Image.getWidth() / 6 * this.tab;
      g.setClip(clipX, 66, Assets.bt1Image.getWidth() / 6, Assets.bt1Image.getHeight());
      g.drawImage(Assets.bt1Image, 36, 66, Graphics.TOP | Graphics.LEFT);
      Scene.clipToScreen(g);
   }

   /**
    * The head image is indexed by the hero's position in party and drawn at the panel's top-left.
    */
   private void drawPortrait(Graphics g, byte index) {
      g.drawImage(Assets.headImages[index], 45, 88, 0);
   }

   /**
    * Splits the box height into three rows for level, HP and MP. Each label's bottom edge sits at
    * y + height/3*k, minus half the spare row space. With height 73 and a 12-pixel label, height/3
    * = 24, so row 1's bottom is y + 24 - 6 = y + 18. Numbers start 12 pixels right of the label.
    */
   private void drawStatRows(Graphics g, int x, int y, int height) {
      UiRenderer.drawLightPanel(g, x, y, 90, height);
      g.drawImage(Assets.ziImages[0], x + 8, y + height / 3 * 1 - (height / 3 - Assets.ziImages[0].getHeight()) / 2, Graphics.BOTTOM | Graphics.LEFT);
      UiRenderer.drawNumber(g, Assets.lsNumImages, this.party[this.heroIndex].level, x + 8 + 4 + Assets.ziImages[0].getWidth(), y + height / 3 - (height / 3 - Assets.ziImages[0].getHeight()) / 2);
      g.drawImage(Assets.ziImages[1], x + 8, y + height / 3 * 2 - (height / 3 - Assets.ziImages[0].getHeight()) / 2, Graphics.BOTTOM | Graphics.LEFT);
      // Displayed values are capped at 99999 and kept in the public fields; the hero itself is not
      // changed.
      this.hpShown = this.party[this.heroIndex].hp > 99999 ? 99999 : this.party[this.heroIndex].hp;
      this.hpMaxShown = this.party[this.heroIndex].hpMax > 99999 ? 99999 : this.party[this.heroIndex].hpMax;
      UiRenderer.drawNumberPair(g, Assets.lsNumImages, this.hpShown, this.hpMaxShown, x + 8 + 4 + Assets.ziImages[0].getWidth(), y + height / 3 * 2 - (height / 3 - Assets.ziImages[0].getHeight()) / 2);
      g.drawImage(Assets.ziImages[2], x + 8, y + height / 3 * 3 - (height / 3 - Assets.ziImages[0].getHeight()) / 2, Graphics.BOTTOM | Graphics.LEFT);
      this.mpShown = this.party[this.heroIndex].mp > 99999 ? 99999 : this.party[this.heroIndex].mp;
      this.mpMaxShown = this.party[this.heroIndex].mpMax <= 99999 ? this.party[this.heroIndex].mpMax : 99999;
      UiRenderer.drawNumberPair(g, Assets.lsNumImages, this.mpShown, this.mpMaxShown, x + 8 + 4 + Assets.ziImages[0].getWidth(), y + height / 3 * 3 - (height / 3 - Assets.ziImages[0].getHeight()) / 2);
   }

   /**
    * Three rows. Experience is shown as current/max on the first. Attack and defense sit side by
    * side on the second, critRate and speed on the third, with the right-hand value starting at
    * half the width.
    */
   private void drawAttrRows(Graphics g, int x, int y, int width, int height) {
      UiRenderer.drawLightPanel(g, x, y, width, height);
      g.drawImage(Assets.ziImages[3], x + 8, y + height / 3 * 1 - (height / 3 - Assets.ziImages[3].getHeight()) / 2, Graphics.BOTTOM | Graphics.LEFT);
      UiRenderer.drawNumberPair(g, Assets.lsNumImages, this.party[this.heroIndex].exp, this.party[this.heroIndex].maxExp, x + 8 + 8 + Assets.ziImages[3].getWidth(), y + height / 3 * 1 - (height / 3 - Assets.ziImages[3].getHeight()) / 2);
      g.drawImage(Assets.ziImages[4], x + 8, y + height / 3 * 2 - (height / 3 - Assets.ziImages[4].getHeight()) / 2, Graphics.BOTTOM | Graphics.LEFT);
      UiRenderer.drawNumber(g, Assets.lsNumImages, this.party[this.heroIndex].attack, x + 8 + 8 + Assets.ziImages[3].getWidth(), y + height / 3 * 2 - (height / 3 - Assets.ziImages[4].getHeight()) / 2);
      g.drawImage(Assets.ziImages[6], x + 8 + width / 2, y + height / 3 * 2 - (height / 3 - Assets.ziImages[6].getHeight()) / 2, Graphics.BOTTOM | Graphics.LEFT);
      UiRenderer.drawNumber(g, Assets.lsNumImages, this.party[this.heroIndex].defense, x + 8 + 8 + width / 2 + Assets.ziImages[3].getWidth(), y + height / 3 * 2 - (height / 3 - Assets.ziImages[3].getHeight()) / 2);
      g.drawImage(Assets.ziImages[5], x + 8, y + height / 3 * 3 - (height / 3 - Assets.ziImages[0].getHeight()) / 2, Graphics.BOTTOM | Graphics.LEFT);
      UiRenderer.drawNumber(g, Assets.lsNumImages, this.party[this.heroIndex].critRate, x + 8 + 8 + Assets.ziImages[3].getWidth(), y + height / 3 * 3 - (height / 3 - Assets.ziImages[4].getHeight()) / 2);
      g.drawImage(Assets.ziImages[7], x + 8 + width / 2, y + height / 3 * 3 - (height / 3 - Assets.ziImages[6].getHeight()) / 2, Graphics.BOTTOM | Graphics.LEFT);
      UiRenderer.drawNumber(g, Assets.lsNumImages, this.party[this.heroIndex].speed, x + 8 + 8 + width / 2 + Assets.ziImages[3].getWidth(), y + height / 3 * 3 - (height / 3 - Assets.ziImages[3].getHeight()) / 2);
   }

   /**
    * The left arrow is right-aligned at x - nudge. The right arrow is the mirrored image,
    * left-aligned at x + 52 + nudge. Both are centred 30 pixels below y.
    */
   private void drawArrows(Graphics g, int x, int y, int nudge) {
      g.drawImage(Assets.arrowImage, x - nudge, y + 30, Graphics.VCENTER | Graphics.RIGHT);
      g.drawRegion(Assets.arrowImage, 0, 0, Assets.arrowImage.getWidth(), Assets.arrowImage.getHeight(), Sprite.TRANS_MIRROR, x + 52 + nudge, y + 30, Graphics.VCENTER | Graphics.LEFT);
   }

   /**
    * States 0–2 show the portrait, a level row and an empty bonus box, and state 3 replaces them
    * with the slot icon and the pack list. The worn-gear rows highlight the current slot in states
    * 1 and 2, and state 2 overlays the pop-up in the layout chosen by actionMode.
    */
   private void paintHeroPanel(Graphics g) {
      switch (this.subState) {
         case 0:
         case 1:
         case 2:
            this.drawPortrait(g, this.heroIndex);
            UiRenderer.drawItemRow(g, Assets.ziImages[0], this.party[this.heroIndex].level, 45, 164, 52, 22);
            UiRenderer.drawLightPanel(g, 45, 189, 52, 41);
            break;
         default:
            break;
      }

      switch (this.subState) {
         case 0:
            this.drawEquippedRows(g, 0, 100, 88, 95, 26, 3);
            break;
         case 1:
            this.drawEquippedRows(g, 1, 100, 88, 95, 26, 3);
            this.drawEquippedBonus(g, 45, 189, 52, 41);
            break;
         case 2:
            this.drawEquippedBonus(g, 45, 189, 52, 41);
            this.drawEquippedRows(g, 1, 100, 88, 95, 26, 3);
            // Layout 0 has two buttons with the chosen one in 16711680. Layout 1 has one
            // always-highlighted equip label in a shorter panel.
            switch (this.actionMode) {
               case 0:
                  UiRenderer.drawDarkPanel(g, 70, 114, 100, 91);
                  UiRenderer.drawLightPanel(g, 95, 127, 50, 26);
                  UiRenderer.drawLightPanel(g, 95, 166, 50, 26);
                  switch (this.actionChoice) {
                     case 0:
                        UiRenderer.drawCenteredText(g, "\u66ff\u6362", 16711680, 95, 127, 50, 26);
                        UiRenderer.drawCenteredText(g, "\u5378\u4e0b", 16777215, 95, 166, 50, 26);
                        break;
                     case 1:
                        UiRenderer.drawCenteredText(g, "\u66ff\u6362", 16777215, 95, 127, 50, 26);
                        UiRenderer.drawCenteredText(g, "\u5378\u4e0b", 16711680, 95, 166, 50, 26);
                        break;
                     default:
                        break;
                  }
                  break;
               case 1:
                  UiRenderer.drawDarkPanel(g, 70, 135, 100, 50);
                  UiRenderer.drawLightPanel(g, 94, 147, 50, 26);
                  UiRenderer.drawCenteredText(g, "\u88c5\u5907", 16711680, 94, 147, 50, 26);
                  break;
               default:
                  break;
            }
            break;
         case 3:
            // The icon of the slot being filled stands in for the portrait while the list is open.
            g.drawImage(Assets.equipImages[this.category], 45, 88, Graphics.TOP | Graphics.LEFT);
            this.drawEquipChoice(g);
            break;
         default:
            break;
      }

      switch (this.subState) {
         case 1:
            this.drawArrows(g, 45, 88, this.arrowNudge);
            break;
         default:
            break;
      }
   }

   /**
    * Draws one row per equipment slot 0–4. Mode 0 draws all rows in white, while mode 1 highlights
    * the row equal to category. An empty slot (negative id) shows the placeholder name.
    */
   private void drawEquippedRows(Graphics g, int mode, int x, int y, int width, int height, int gap) {
      for (byte slot = 0; slot < 5; ++slot) {
         switch (mode) {
            case 0:
               this.textColor = 16777215;
               break;
            case 1:
               if (this.category == slot) {
                  this.textColor = 16711680;
                  break;
               }

               this.textColor = 16777215;
               break;
            default:
               break;
         }

         byte itemId = this.party[this.heroIndex].equipment[slot];
         String name;
         if (itemId > -1) {
            name = EquipmentTable.getName(itemId);
         } else {
            name = "\u65e0";
         }

         UiRenderer.drawLabeledIcon(g, Assets.equipImages[slot], name, this.textColor, x, y + (height + gap) * slot, width, height);
      }
   }

   /**
    * Shows the two bonuses of the item worn in the selected slot, with icons matching
    * getEquipBonus codes 1 and 2 for that slot. An empty slot leaves only the bare panel.
    */
   private void drawEquippedBonus(Graphics g, int x, int y, int width, int height) {
      UiRenderer.drawLightPanel(g, x, y, width, height);
      byte itemId = this.party[this.heroIndex].equipment[this.category];
      Image icon;
      Image secondIcon;
      switch (this.category) {
         case 0:
            if (itemId > -1) {
               icon = Assets.ziImages[4];
               secondIcon = Assets.ziImages[5];
               break;
            }

            return;
         case 1:
            if (itemId > -1) {
               icon = Assets.ziImages[4];
               secondIcon = Assets.ziImages[1];
               break;
            }

            return;
         case 2:
            if (itemId > -1) {
               icon = Assets.ziImages[6];
               secondIcon = Assets.ziImages[1];
               break;
            }

            return;
         case 3:
            if (itemId > -1) {
               icon = Assets.ziImages[6];
               secondIcon = Assets.ziImages[2];
               break;
            }

            return;
         case 4:
            if (itemId > -1) {
               icon = Assets.ziImages[2];
               secondIcon = Assets.ziImages[7];
               break;
            }

            return;
         default:
            return;
      }

      // Both values include the set part when the hero's fullSet flag is on, so they can differ
      // from the tab 2 detail box, which shows the item alone.
      UiRenderer.drawTwoIconRows(g, icon, this.getEquipBonus(this.heroIndex, this.category, itemId, 1), secondIcon, this.getEquipBonus(this.heroIndex, this.category, itemId, 2), x, y, height);
   }

   private void drawEquipChoice(Graphics g) {
      // The list is drawn at the top of the column and the stat preview for the highlighted entry
      // below it.
      this.drawItemRowsFrame(g, 74, 88, 120, 26, 3);
      this.drawSelectedEquip(g, 74, 148, 120, 80);
   }

   /**
    * Draws two fixed row frames, then at most two entries starting at windowOffset; rows past
    * itemCount stay empty. The track line runs down to y = 228 and the thumb is filled over it at
    * thumbOffset.
    */
   private void drawItemRowsFrame(Graphics g, int x, int y, int width, int height, int gap) {
      for (int row = 0; row < 2; ++row) {
         UiRenderer.drawLightPanel(g, x, y + (height + gap) * row, width, height);
      }

      for (int row = 0; row < 2; ++row) {
         if (row + this.windowOffset < this.itemCount) {
            if (row + this.windowOffset == this.itemIndex) {
               this.textColor = 16711680;
            } else {
               this.textColor = 16777215;
            }

            // a pack slot holds the item id in the high 16 bits and the count in the low 16 bits
            UiRenderer.drawItemEntry(g, EquipmentTable.getName(PackageStore.packSlot(this.category, row + this.windowOffset) >>> 16), this.textColor, Assets.lsNumImages, PackageStore.packSlot(this.category, row + this.windowOffset) & 0xffff, x, y + (height + gap) * row, width, height);
         }
      }

      g.setColor(16763904);
      g.drawLine(x + width + 4, y, x + width + 4, 228);
      g.setColor(13408563);
      g.fillRect(x + width + 4 - 2, y + this.thumbOffset, 5, this.thumbLength + 1);
   }

   private void drawSelectedEquip(Graphics g, int x, int y, int width, int height) {
      switch (this.category) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
            // Previews the highlighted pack entry against the current hero. Tab 1 only ever holds
            // categories 0–4, so the default case is not reached there.
            this.drawEquipSlot(g, this.category, PackageStore.getSlot(this.category, this.itemIndex).itemId, x, y, width, height);
            break;
         default:
            break;
      }
   }

   // Shows how the hero's stats would change with the given item in the slot.
   private void drawEquipSlot(Graphics g, byte slot, byte itemId, int x, int y, int width, int height) {
      // Each slot case shows two current/after pairs. It writes the candidate id into the hero's
      // equipmentBackup and recomputes totals from type, level and that array. Then it copies the
      // worn id back, so equipmentBackup again matches equipment once the frame is drawn.
      UiRenderer.drawLightPanel(g, x, y, width, height);
      g.setColor(16777215);
      g.setFont(Globals.smallFont);
      // The owner label is only drawn for items tied to one hero (owner index above -1).
      if (EquipmentTable.getOwner(itemId) > -1) {
         g.drawString(EquipmentTable.getOwnerLabel(EquipmentTable.getOwner(itemId)), x + 8, y + 6, Graphics.TOP | Graphics.LEFT);
      }

      switch (slot) {
         case 0: {
            this.statValue = this.party[this.heroIndex].attack;
            // isUniform is evaluated on the modified array, so the full-set flag passed to the sum
            // reflects the candidate item too.
            this.party[this.heroIndex].equipmentBackup[0] = itemId;
            boolean fullSet = Hero.isUniform(this.party[this.heroIndex].equipmentBackup);
            this.statTotal = Hero.sumAttack(this.party[this.heroIndex].type, this.party[this.heroIndex].level, this.party[this.heroIndex].equipmentBackup, fullSet);
            // The first pair sits (height - 12)/3 below y + 26 and the second twice that; with
            // height 80 the offsets are 22 and 44 pixels.
            UiRenderer.drawNumberWithIcon(g, Assets.ziImages[4], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3);
            this.statValue = this.party[this.heroIndex].critRate;
            boolean fullSetAfter = Hero.isUniform(this.party[this.heroIndex].equipmentBackup);
            this.statTotal = Hero.sumCrit(this.party[this.heroIndex].type, this.party[this.heroIndex].level, this.party[this.heroIndex].equipmentBackup, fullSetAfter);
            UiRenderer.drawNumberWithIcon(g, Assets.ziImages[5], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3 * 2);
            // Restores the worn id, so the candidate never outlives this paint call.
            this.party[this.heroIndex].equipmentBackup[0] = this.party[this.heroIndex].equipment[0];
            break;
         }
         case 1: {
            this.statValue = this.party[this.heroIndex].attack;
            this.party[this.heroIndex].equipmentBackup[1] = itemId;
            boolean fullSet = Hero.isUniform(this.party[this.heroIndex].equipmentBackup);
            this.statTotal = Hero.sumAttack(this.party[this.heroIndex].type, this.party[this.heroIndex].level, this.party[this.heroIndex].equipmentBackup, fullSet);
            UiRenderer.drawNumberWithIcon(g, Assets.ziImages[4], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3);
            this.statValue = this.party[this.heroIndex].hpMax;
            boolean fullSetAfter = Hero.isUniform(this.party[this.heroIndex].equipmentBackup);
            this.statTotal = Hero.sumHp(this.party[this.heroIndex].type, this.party[this.heroIndex].level, this.party[this.heroIndex].equipmentBackup, fullSetAfter);
            UiRenderer.drawNumberWithIcon(g, Assets.ziImages[1], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3 * 2);
            this.party[this.heroIndex].equipmentBackup[1] = this.party[this.heroIndex].equipment[1];
            break;
         }
         case 2: {
            this.statValue = this.party[this.heroIndex].defense;
            this.party[this.heroIndex].equipmentBackup[2] = itemId;
            boolean fullSet = Hero.isUniform(this.party[this.heroIndex].equipmentBackup);
            this.statTotal = Hero.sumDefense(this.party[this.heroIndex].type, this.party[this.heroIndex].level, this.party[this.heroIndex].equipmentBackup, fullSet);
            UiRenderer.drawNumberWithIcon(g, Assets.ziImages[6], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3);
            this.statValue = this.party[this.heroIndex].hpMax;
            boolean fullSetAfter = Hero.isUniform(this.party[this.heroIndex].equipmentBackup);
            this.statTotal = Hero.sumHp(this.party[this.heroIndex].type, this.party[this.heroIndex].level, this.party[this.heroIndex].equipmentBackup, fullSetAfter);
            UiRenderer.drawNumberWithIcon(g, Assets.ziImages[1], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3 * 2);
            this.party[this.heroIndex].equipmentBackup[2] = this.party[this.heroIndex].equipment[2];
            break;
         }
         case 3: {
            this.statValue = this.party[this.heroIndex].defense;
            this.party[this.heroIndex].equipmentBackup[3] = itemId;
            boolean fullSet = Hero.isUniform(this.party[this.heroIndex].equipmentBackup);
            this.statTotal = Hero.sumDefense(this.party[this.heroIndex].type, this.party[this.heroIndex].level, this.party[this.heroIndex].equipmentBackup, fullSet);
            UiRenderer.drawNumberWithIcon(g, Assets.ziImages[6], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3);
            this.statValue = this.party[this.heroIndex].mpMax;
            boolean fullSetAfter = Hero.isUniform(this.party[this.heroIndex].equipmentBackup);
            this.statTotal = Hero.sumMp(this.party[this.heroIndex].type, this.party[this.heroIndex].level, this.party[this.heroIndex].equipmentBackup, fullSetAfter);
            UiRenderer.drawNumberWithIcon(g, Assets.ziImages[2], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3 * 2);
            this.party[this.heroIndex].equipmentBackup[3] = this.party[this.heroIndex].equipment[3];
            break;
         }
         case 4: {
            this.statValue = this.party[this.heroIndex].mpMax;
            this.party[this.heroIndex].equipmentBackup[4] = itemId;
            boolean fullSet = Hero.isUniform(this.party[this.heroIndex].equipmentBackup);
            this.statTotal = Hero.sumMp(this.party[this.heroIndex].type, this.party[this.heroIndex].level, this.party[this.heroIndex].equipmentBackup, fullSet);
            UiRenderer.drawNumberWithIcon(g, Assets.ziImages[2], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3);
            this.statValue = this.party[this.heroIndex].speed;
            boolean fullSetAfter = Hero.isUniform(this.party[this.heroIndex].equipmentBackup);
            this.statTotal = Hero.sumSpeed(this.party[this.heroIndex].type, this.party[this.heroIndex].level, this.party[this.heroIndex].equipmentBackup, fullSetAfter);
            UiRenderer.drawNumberWithIcon(g, Assets.ziImages[7], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3 * 2);
            this.party[this.heroIndex].equipmentBackup[4] = this.party[this.heroIndex].equipment[4];
            break;
         }
         default:
            return;
      }
   }

   /**
    * Two empty row frames stacked with the given gap, matching the positions of the list rows
    * drawn later.
    */
   private static void drawHeaderRows(Graphics g, int x, int y, int width, int height, int gap) {
      for (int row = 0; row < 2; ++row) {
         UiRenderer.drawLightPanel(g, x, y + (height + gap) * row, width, height);
      }
   }

   private static void drawBox(Graphics g, int x, int y, int width, int height) {
      UiRenderer.drawLightPanel(g, x, y, width, height);
   }

   /**
    * All six category icons stacked with none selected, used while the cursor is on the tab bar.
    */
   private static void drawCategoryColumn(Graphics g, int x, int y, int rowHeight, int gap) {
      for (int i = 0; i < 6; ++i) {
         g.drawImage(Assets.equipImages[i], x, y + (gap + rowHeight) * i, Graphics.TOP | Graphics.LEFT);
      }
   }

   /**
    * The selected icon is shifted 10 pixels right and gets a labelled frame beside it, raised by
    * gap so that it lines up with the icon row.
    */
   private void drawCategoryRows(Graphics g, int x, int y, int width, int height, int gap) {
      for (int i = 0; i < 6; ++i) {
         if (this.category == i) {
            g.drawImage(Assets.equipImages[i], x + 10, y + (gap + height) * i, Graphics.TOP | Graphics.LEFT);
            UiRenderer.drawLightPanel(g, x + 10 + width, y + (gap + height) * i - gap, 72, 26);
            UiRenderer.drawCenteredText(g, this.categoryNames[i], 16777215, x + 10 + width, y + (gap + height) * i - gap, 72, 26);
         } else {
            g.drawImage(Assets.equipImages[i], x, y + (gap + height) * i, Graphics.TOP | Graphics.LEFT);
         }
      }
   }

   /**
    * Common tab 2 background for states 2–4: category icon, list frames, list entries with the
    * scrollbar, and the detail box.
    */
   private void paintTab2Base(Graphics g) {
      this.drawCategoryIcon(g, 45, 88);
      drawHeaderRows(g, 74, 88, 120, 26, 6);
      this.drawItemNameRows(g, 74, 88, 120, 26, 6);
      this.drawEquipBox(g, 74, 148, 120, 80);
   }

   private void drawCategoryIcon(Graphics g, int x, int y) {
      g.drawImage(Assets.equipImages[this.category], x, y, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Names come from ItemData for the bag and from EquipmentTable otherwise; the count comes from
    * the pack slot's quantity.
    */
   private void drawItemNameRows(Graphics g, int x, int y, int width, int height, int gap) {
      for (int row = 0; row < 2; ++row) {
         if (row + this.windowOffset < this.itemCount) {
            if (row + this.windowOffset == this.itemIndex) {
               this.textColor = 16711680;
            } else {
               this.textColor = 16777215;
            }

            String name;
            switch (this.category) {
               case 5:
                  name = ItemData.getName(PackageStore.getSlot(this.category, row + this.windowOffset).itemId);
                  break;
               default:
                  name = EquipmentTable.getName(PackageStore.getSlot(this.category, row + this.windowOffset).itemId);
                  break;
            }

            UiRenderer.drawItemEntry(g, name, this.textColor, Assets.lsNumImages, PackageStore.getSlot(this.category, row + this.windowOffset).quantity, x, y + (height + gap) * row, width, height);
         }
      }

      g.setColor(16763904);
      g.drawLine(x + width + 4, y, x + width + 4, 228);
      g.setColor(13408563);
      g.fillRect(x + width + 4 - 2, y + this.thumbOffset, 5, this.thumbLength + 1);
   }

   /**
    * With no entries there is nothing to describe, so the detail box is skipped entirely.
    */
   private void drawEquipBox(Graphics g, int x, int y, int width, int height) {
      if (this.itemCount > 0) {
         this.drawItemStats(g, this.category, PackageStore.getSlot(this.category, this.itemIndex).itemId, x, y, width, height);
      }
   }

   /**
    * 16711680 marks buttonIndex. The top label is equip (index 1) for gear or use (index 0) for
    * bag items, and the bottom one is always discard.
    */
   private void drawActionMenu(Graphics g) {
      UiRenderer.drawDarkPanel(g, 70, 114, 100, 91);
      UiRenderer.drawLightPanel(g, 95, 127, 50, 26);
      UiRenderer.drawLightPanel(g, 95, 166, 50, 26);
      switch (this.useMode) {
         case 0:
            switch (this.buttonIndex) {
               case 0:
                  UiRenderer.drawCenteredText(g, this.actionNames[1], 16711680, 95, 127, 50, 26);
                  UiRenderer.drawCenteredText(g, this.actionNames[2], 16777215, 95, 166, 50, 26);
                  return;
               case 1:
                  UiRenderer.drawCenteredText(g, this.actionNames[1], 16777215, 95, 127, 50, 26);
                  UiRenderer.drawCenteredText(g, this.actionNames[2], 16711680, 95, 166, 50, 26);
                  return;
               default:
                  return;
            }
         case 1:
            switch (this.buttonIndex) {
               case 0:
                  UiRenderer.drawCenteredText(g, this.actionNames[0], 16711680, 95, 127, 50, 26);
                  UiRenderer.drawCenteredText(g, this.actionNames[2], 16777215, 95, 166, 50, 26);
                  return;
               case 1:
                  UiRenderer.drawCenteredText(g, this.actionNames[0], 16777215, 95, 127, 50, 26);
                  UiRenderer.drawCenteredText(g, this.actionNames[2], 16711680, 95, 166, 50, 26);
                  return;
               default:
                  return;
            }
         default:
            return;
      }
   }

   private void paintTab2Action(Graphics g) {
      this.drawActionDetail(g, 63, 162, 120, 70);
   }

   /**
    * Button 0 shows the target hero with arrows and a before/after preview for that hero. Button 1
    * redraws the list with the quantity box over it.
    */
   private void drawActionDetail(Graphics g, int x, int y, int width, int height) {
      switch (this.buttonIndex) {
         case 0:
            this.drawPortraitWithArrows(g, 94, 88);
            this.drawUsePreview(g, this.category, PackageStore.getSlot(this.category, this.itemIndex).itemId, x, y, width, height);
            return;
         case 1:
            this.paintTab2Base(g);
            this.drawDiscardCount(g, 74, 104, 92, 60);
            break;
         default:
            break;
      }
   }

   /**
    * Centres two 46×26 buttons in the top and bottom halves. With x 77, y 115, width 86 and height
    * 90, both buttons sit at x 97. The top one is at 115 + (45 - 26)/2 = 124 and the bottom one at
    * 115 + 90 - 9 - 26 = 170.
    */
   private void drawConfirmDialog(Graphics g, int x, int y, int width, int height) {
      UiRenderer.drawDarkPanel(g, x, y, width, height);
      UiRenderer.drawLightPanel(g, x + (width - 46) / 2, y + (height / 2 - 26) / 2, 46, 26);
      UiRenderer.drawLightPanel(g, x + (width - 46) / 2, y + height - (height / 2 - 26) / 2 - 26, 46, 26);
      switch (this.confirmChoice) {
         case 0:
            UiRenderer.drawCenteredText(g, " \u786e\u5b9a ", 16711680, x + (width - 46) / 2, y + (height / 2 - 26) / 2, 46, 26);
            UiRenderer.drawCenteredText(g, " \u8fd4\u56de ", 16777215, x + (width - 46) / 2, y + height - (height / 2 - 26) / 2 - 26, 46, 26);
            break;
         case 1:
            UiRenderer.drawCenteredText(g, " \u786e\u5b9a ", 16777215, x + (width - 46) / 2, y + (height / 2 - 26) / 2, 46, 26);
            UiRenderer.drawCenteredText(g, " \u8fd4\u56de ", 16711680, x + (width - 46) / 2, y + height - (height / 2 - 26) / 2 - 26, 46, 26);
            break;
         default:
            break;
      }
   }

   /**
    * Title in the top half; the count, framed by > and <, in the bottom half.
    */
   private void drawDiscardCount(Graphics g, int x, int y, int width, int height) {
      UiRenderer.drawDarkPanel(g, x, y, width, height);
      UiRenderer.drawCenteredText(g, "\u4e22\u5f03\u6570\u91cf", 16711680, x, y, width, height / 2);
      UiRenderer.drawCenteredText(g, ">" + this.discardCount + "<", 16777215, x, y + height / 2, width, height / 2);
   }

   private void drawPortraitWithArrows(Graphics g, int x, int y) {
      g.drawImage(Assets.headImages[this.heroIndex], x, y, Graphics.TOP | Graphics.LEFT);
      this.drawArrows(g, x, y, this.arrowNudge);
   }

   // Shows the selected hero's stats before and after using or wearing the chosen pack item.
   private void drawUsePreview(Graphics g, byte slot, byte itemId, int x, int y, int width, int height) {
      // The equipment cases repeat drawEquipSlot's temporary swap in equipmentBackup. For the HP
      // and MP rows they start from current hp or mp rather than the maxima. The bag case instead
      // previews the effect of using the item.
      UiRenderer.drawLightPanel(g, x, y, width, height);
      switch (slot) {
         case 0: {
            this.statValue = this.party[this.heroIndex].attack;
            this.party[this.heroIndex].equipmentBackup[0] = itemId;
            boolean fullSet = Hero.isUniform(this.party[this.heroIndex].equipmentBackup);
            this.statTotal = Hero.sumAttack(this.party[this.heroIndex].type, this.party[this.heroIndex].level, this.party[this.heroIndex].equipmentBackup, fullSet);
            UiRenderer.drawNumberWithIcon(g, Assets.ziImages[4], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3);
            this.statValue = this.party[this.heroIndex].critRate;
            boolean fullSetAfter = Hero.isUniform(this.party[this.heroIndex].equipmentBackup);
            this.statTotal = Hero.sumCrit(this.party[this.heroIndex].type, this.party[this.heroIndex].level, this.party[this.heroIndex].equipmentBackup, fullSetAfter);
            UiRenderer.drawNumberWithIcon(g, Assets.ziImages[5], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3 * 2);
            this.party[this.heroIndex].equipmentBackup[0] = this.party[this.heroIndex].equipment[0];
            return;
         }
         case 1: {
            this.statValue = this.party[this.heroIndex].attack;
            this.party[this.heroIndex].equipmentBackup[1] = itemId;
            boolean fullSet = Hero.isUniform(this.party[this.heroIndex].equipmentBackup);
            this.statTotal = Hero.sumAttack(this.party[this.heroIndex].type, this.party[this.heroIndex].level, this.party[this.heroIndex].equipmentBackup, fullSet);
            UiRenderer.drawNumberWithIcon(g, Assets.ziImages[4], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3);
            this.statValue = this.party[this.heroIndex].hp;
            boolean fullSetAfter = Hero.isUniform(this.party[this.heroIndex].equipmentBackup);
            this.statTotal = Hero.sumHp(this.party[this.heroIndex].type, this.party[this.heroIndex].level, this.party[this.heroIndex].equipmentBackup, fullSetAfter);
            UiRenderer.drawNumberWithIcon(g, Assets.ziImages[1], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3 * 2);
            this.party[this.heroIndex].equipmentBackup[1] = this.party[this.heroIndex].equipment[1];
            return;
         }
         case 2: {
            this.statValue = this.party[this.heroIndex].defense;
            this.party[this.heroIndex].equipmentBackup[2] = itemId;
            boolean fullSet = Hero.isUniform(this.party[this.heroIndex].equipmentBackup);
            this.statTotal = Hero.sumDefense(this.party[this.heroIndex].type, this.party[this.heroIndex].level, this.party[this.heroIndex].equipmentBackup, fullSet);
            UiRenderer.drawNumberWithIcon(g, Assets.ziImages[6], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3);
            this.statValue = this.party[this.heroIndex].hp;
            boolean fullSetAfter = Hero.isUniform(this.party[this.heroIndex].equipmentBackup);
            this.statTotal = Hero.sumHp(this.party[this.heroIndex].type, this.party[this.heroIndex].level, this.party[this.heroIndex].equipmentBackup, fullSetAfter);
            UiRenderer.drawNumberWithIcon(g, Assets.ziImages[1], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3 * 2);
            this.party[this.heroIndex].equipmentBackup[2] = this.party[this.heroIndex].equipment[2];
            return;
         }
         case 3: {
            this.statValue = this.party[this.heroIndex].defense;
            this.party[this.heroIndex].equipmentBackup[3] = itemId;
            boolean fullSet = Hero.isUniform(this.party[this.heroIndex].equipmentBackup);
            this.statTotal = Hero.sumDefense(this.party[this.heroIndex].type, this.party[this.heroIndex].level, this.party[this.heroIndex].equipmentBackup, fullSet);
            UiRenderer.drawNumberWithIcon(g, Assets.ziImages[6], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3);
            this.statValue = this.party[this.heroIndex].mp;
            boolean fullSetAfter = Hero.isUniform(this.party[this.heroIndex].equipmentBackup);
            this.statTotal = Hero.sumMp(this.party[this.heroIndex].type, this.party[this.heroIndex].level, this.party[this.heroIndex].equipmentBackup, fullSetAfter);
            UiRenderer.drawNumberWithIcon(g, Assets.ziImages[2], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3 * 2);
            this.party[this.heroIndex].equipmentBackup[3] = this.party[this.heroIndex].equipment[3];
            return;
         }
         case 4: {
            this.statValue = this.party[this.heroIndex].mp;
            this.party[this.heroIndex].equipmentBackup[4] = itemId;
            boolean fullSet = Hero.isUniform(this.party[this.heroIndex].equipmentBackup);
            this.statTotal = Hero.sumMp(this.party[this.heroIndex].type, this.party[this.heroIndex].level, this.party[this.heroIndex].equipmentBackup, fullSet);
            UiRenderer.drawNumberWithIcon(g, Assets.ziImages[2], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3);
            this.statValue = this.party[this.heroIndex].speed;
            boolean fullSetAfter = Hero.isUniform(this.party[this.heroIndex].equipmentBackup);
            this.statTotal = Hero.sumSpeed(this.party[this.heroIndex].type, this.party[this.heroIndex].level, this.party[this.heroIndex].equipmentBackup, fullSetAfter);
            UiRenderer.drawNumberWithIcon(g, Assets.ziImages[7], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3 * 2);
            this.party[this.heroIndex].equipmentBackup[4] = this.party[this.heroIndex].equipment[4];
            return;
         }
         case 5: {
            // Bag items are looked up again from the pack at itemIndex; kind 0 previews nothing.
            byte usedItem = PackageStore.getSlot(slot, this.itemIndex).itemId;
            switch (ItemData.getKind(usedItem)) {
               case 0:
                  return;
               case 1:
               case 2:
               case 5:
               case 6: {
                  // Level items preview only the level change; other kinds preview HP and MP.
                  byte levels = ItemData.getLevelGain(usedItem);
                  if (levels > 0) {
                     this.statValue = this.party[this.heroIndex].level;
                     this.statTotal = this.statValue + levels;
                     UiRenderer.drawNumberWithIcon(g, Assets.ziImages[0], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3);
                  } else {
                     this.statValue = this.party[this.heroIndex].hp;
                     int maxHp = this.party[this.heroIndex].hpMax;
                     // Restored HP = current + flat bonus + maxHp * percent / 100, capped at
                     // maxHp, or at 9999 once maxHp is 9999 or more. With hp 50, max 120, bonus 30
                     // and 50 percent: 50 + 30 + 60 = 140, shown as 120.
                     this.statTotal = this.statValue + ItemData.getHpBonus(usedItem) + maxHp * ItemData.getHpPercent(usedItem) / 100;
                     if (this.statTotal > maxHp) {
                        if (maxHp < 9999) {
                           this.statTotal = maxHp;
                        } else {
                           this.statTotal = 9999;
                        }
                     }

                     UiRenderer.drawNumberWithIcon(g, Assets.ziImages[1], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3);
                     this.statValue = this.party[this.heroIndex].mp;
                     int maxMp = this.party[this.heroIndex].mpMax;
                     // Same rule for MP: for example mp 10, max 40, flat 5, 25 percent gives 10 +
                     // 5 + 10 = 25, below the cap, so 25 is shown.
                     this.statTotal = this.statValue + ItemData.getMpBonus(usedItem) + maxMp * ItemData.getMpPercent(usedItem) / 100;
                     if (this.statTotal > maxMp) {
                        if (maxMp < 9999) {
                           this.statTotal = maxMp;
                        } else {
                           this.statTotal = 9999;
                        }
                     }

                     UiRenderer.drawNumberWithIcon(g, Assets.ziImages[2], Assets.lsNumImages, this.statValue, this.statTotal, x + 8, y + 26 + (height - 12) / 3 * 2);
                  }

                  return;
               }
               default:
                  return;
            }
         }
         default:
            break;
      }
   }

   /**
    * Tab 2 detail box for the selected entry. It shows the owner label and the item's own two stat
    * values without any set part. After the delay, the scrolling note is painted across the bottom
    * bar. Bag items show their wrapped description instead.
    */
   private void drawItemStats(Graphics g, byte slot, byte itemId, int x, int y, int width, int height) {
      UiRenderer.drawLightPanel(g, x, y, width, height);
      g.setColor(16777215);
      g.setFont(Globals.smallFont);
      switch (slot) {
         case 0:
            if (EquipmentTable.getOwner(itemId) > -1) {
               g.drawString(EquipmentTable.getOwnerLabel(EquipmentTable.getOwner(itemId)), x + 8, y + 6, Graphics.TOP | Graphics.LEFT);
            }

            this.statValue = getBaseBonus(slot, itemId, 1);
            UiRenderer.drawIconValue(g, Assets.ziImages[4], this.statValue, x + 8, y + 26 + (height - 12) / 3);
            this.statValue = getBaseBonus(slot, itemId, 2);
            UiRenderer.drawIconValue(g, Assets.ziImages[5], this.statValue, x + 8, y + 26 + (height - 12) / 3 * 2);
            // after a short delay the item note scrolls in the bottom bar
            if (++this.tickCounter >= 15) {
               // Once it is running, the counter is pulled back from 101 to 15, which stays within
               // byte range and keeps the marquee showing.
               if (this.tickCounter > 100) {
                  this.tickCounter = 15;
               }

               g.setColor(0);
               // The bar is cleared and clipped before the marquee is painted, and the method
               // returns with that clip still in effect.
               g.setClip(36, 226, 168, 32);
               g.fillRect(36, 226, 168, 32);
               TextPainter.paintMarquee(g);
               return;
            }
            break;
         case 1:
            if (EquipmentTable.getOwner(itemId) > -1) {
               g.drawString(EquipmentTable.getOwnerLabel(EquipmentTable.getOwner(itemId)), x + 8, y + 6, Graphics.TOP | Graphics.LEFT);
            }

            this.statValue = getBaseBonus(slot, itemId, 1);
            UiRenderer.drawIconValue(g, Assets.ziImages[4], this.statValue, x + 8, y + 26 + (height - 12) / 3);
            this.statValue = getBaseBonus(slot, itemId, 2);
            UiRenderer.drawIconValue(g, Assets.ziImages[1], this.statValue, x + 8, y + 26 + (height - 12) / 3 * 2);
            // Gear categories 1–4 start the marquee one frame later than weapons, at 16 instead of
            // 15.
            if (++this.tickCounter > 15) {
               if (this.tickCounter > 100) {
                  this.tickCounter = 15;
               }

               g.setColor(0);
               g.setClip(36, 226, 168, 32);
               g.fillRect(36, 226, 168, 32);
               TextPainter.paintMarquee(g);
               return;
            }
            break;
         case 2:
            if (EquipmentTable.getOwner(itemId) > -1) {
               g.drawString(EquipmentTable.getOwnerLabel(EquipmentTable.getOwner(itemId)), x + 8, y + 6, Graphics.TOP | Graphics.LEFT);
            }

            this.statValue = getBaseBonus(slot, itemId, 1);
            UiRenderer.drawIconValue(g, Assets.ziImages[6], this.statValue, x + 8, y + 26 + (height - 12) / 3);
            this.statValue = getBaseBonus(slot, itemId, 2);
            UiRenderer.drawIconValue(g, Assets.ziImages[1], this.statValue, x + 8, y + 26 + (height - 12) / 3 * 2);
            if (++this.tickCounter > 15) {
               if (this.tickCounter > 100) {
                  this.tickCounter = 15;
               }

               g.setColor(0);
               g.setClip(36, 226, 168, 32);
               g.fillRect(36, 226, 168, 32);
               TextPainter.paintMarquee(g);
               return;
            }
            break;
         case 3:
            if (EquipmentTable.getOwner(itemId) > -1) {
               g.drawString(EquipmentTable.getOwnerLabel(EquipmentTable.getOwner(itemId)), x + 8, y + 6, Graphics.TOP | Graphics.LEFT);
            }

            this.statValue = getBaseBonus(slot, itemId, 1);
            UiRenderer.drawIconValue(g, Assets.ziImages[6], this.statValue, x + 8, y + 26 + (height - 12) / 3);
            this.statValue = getBaseBonus(slot, itemId, 2);
            UiRenderer.drawIconValue(g, Assets.ziImages[2], this.statValue, x + 8, y + 26 + (height - 12) / 3 * 2);
            if (++this.tickCounter > 15) {
               if (this.tickCounter > 100) {
                  this.tickCounter = 15;
               }

               g.setColor(0);
               g.setClip(36, 226, 168, 32);
               g.fillRect(36, 226, 168, 32);
               TextPainter.paintMarquee(g);
               return;
            }
            break;
         case 4:
            if (EquipmentTable.getOwner(itemId) > -1) {
               g.drawString(EquipmentTable.getOwnerLabel(EquipmentTable.getOwner(itemId)), x + 8, y + 6, Graphics.TOP | Graphics.LEFT);
            }

            this.statValue = getBaseBonus(slot, itemId, 1);
            UiRenderer.drawIconValue(g, Assets.ziImages[2], this.statValue, x + 8, y + 26 + (height - 12) / 3);
            this.statValue = getBaseBonus(slot, itemId, 2);
            UiRenderer.drawIconValue(g, Assets.ziImages[7], this.statValue, x + 8, y + 26 + (height - 12) / 3 * 2);
            if (++this.tickCounter > 15) {
               if (this.tickCounter > 100) {
                  this.tickCounter = 15;
               }

               g.setColor(0);
               g.setClip(36, 226, 168, 32);
               g.fillRect(36, 226, 168, 32);
               TextPainter.paintMarquee(g);
               return;
            }
            break;
         case 5:
            // For the bag, the wrapped text prepared by the key handler is painted without any
            // delay.
            TextPainter.paintWrapped(g);
            break;
         default:
            break;
      }
   }

   /**
    * Portrait, the hero's four skill icons, and two empty boxes that paintUpgradeDetail fills in
    * state 2.
    */
   private void paintUpgradeHeader(Graphics g) {
      this.drawPortrait(g, this.heroIndex);
      this.drawSkillIcons(g, 112, 88, 6, 15);
      drawSkillInfoBox(g, 45, 164, 150, 50);
      drawSkillTextBox(g, 45, 217, 150, 26);
   }

   /**
    * Lays the four icons out in a 2×2 grid whose cell size comes from the first icon. Index order
    * 0–3 runs row by row, matching skillIndex.
    */
   private void drawSkillIcons(Graphics g, int x, int y, int rowGap, int colGap) {
      g.drawImage(Assets.skillImages[this.heroIndex][0], x, y, Graphics.TOP | Graphics.LEFT);
      g.drawImage(Assets.skillImages[this.heroIndex][1], x + Assets.skillImages[this.heroIndex][0].getWidth() + colGap, y, Graphics.TOP | Graphics.LEFT);
      g.drawImage(Assets.skillImages[this.heroIndex][2], x, y + Assets.skillImages[this.heroIndex][0].getHeight() + rowGap, Graphics.TOP | Graphics.LEFT);
      g.drawImage(Assets.skillImages[this.heroIndex][3], x + Assets.skillImages[this.heroIndex][0].getWidth() + colGap, y + Assets.skillImages[this.heroIndex][0].getHeight() + rowGap, Graphics.TOP | Graphics.LEFT);
   }

   private static void drawSkillInfoBox(Graphics g, int x, int y, int width, int height) {
      UiRenderer.drawLightPanel(g, x, y, width, height);
   }

   private static void drawSkillTextBox(Graphics g, int x, int y, int width, int height) {
      UiRenderer.drawLightPanel(g, x, y, width, height);
   }

   /**
    * Name and level row, description marquee, pulsing cursor and the hero's spare point count.
    */
   private void paintUpgradeDetail(Graphics g) {
      this.drawUpgradeRow(g, 45, 164, 50);
      this.drawSkillDescription(g, 45, 217, 150, 26);
      this.drawSkillCursor(g, 112, 88, 6, 15);
      this.drawSkillPoints(g, 90, 243, 60, 16);
   }

   private void drawUpgradeRow(Graphics g, int x, int y, int height) {
      g.setColor(16777215);
      g.setFont(Globals.smallFont);
      g.drawString(Skills.getSkillName(this.skillIds[this.skillRow][this.skillCol]), x + 6, y + (height / 2 - Globals.cjkCharWidth) / 2, Graphics.TOP | Graphics.LEFT);
      // Level 0 shows the required level, in red when the hero is below it; any other level shows
      // current/10.
      switch (this.skillLevels[this.skillRow][this.skillCol]) {
         case 0:
            if (Skills.getRequiredLevel(this.skillIds[this.skillRow][this.skillCol]) > this.party[this.heroIndex].level) {
               g.setColor(16711680);
            }

            g.drawString("\u9700\u8981\u7b49\u7ea7", x + 6, y + height - (height / 2 - Globals.cjkCharWidth) / 2, Graphics.BASELINE | Graphics.LEFT);
            UiRenderer.drawNumber(g, Assets.lsNumImages, Skills.getRequiredLevel(this.skillIds[this.skillRow][this.skillCol]), x + 6 + Globals.cjkCharWidth * 4 + 6, y + height - (height / 2 - Globals.cjkCharWidth) / 2);
            return;
         default:
            g.drawString("\u5f53\u524d\u7b49\u7ea7", x + 6, y + height - (height / 2 - Globals.cjkCharWidth) / 2, Graphics.BASELINE | Graphics.LEFT);
            UiRenderer.drawNumberPair(g, Assets.lsNumImages, this.skillLevels[this.skillRow][this.skillCol], 10, x + 6 + Globals.cjkCharWidth * 4 + 6, y + height - (height / 2 - Globals.cjkCharWidth) / 2);
            return;
      }
   }

   private void drawSkillDescription(Graphics g, int x, int y, int width, int height) {
      g.setColor(16777215);
      UiRenderer.drawMarqueeLine(g, Skills.getSkillDescription(this.skillIds[this.skillRow][this.skillCol]), 16777215, x, y, width, height);
   }

   private void drawSkillCursor(Graphics g, int x, int y, int rowGap, int colGap) {
      g.setColor(65280);
      // Pulse: on frames 4–7 of every 8 the frame grows by 4 pixels on each side.
      int pulse = GameCanvas.frameCounter % 8 > 3 ? 4 : 0;
      int left;
      int top;
      int width;
      // skillIndex 0–3 chooses the cell in the same row order as drawSkillIcons; other values draw
      // no cursor.
      switch (this.skillIndex) {
         case 0:
            left = x - pulse;
            top = y - pulse;
            width = Assets.skillImages[this.heroIndex][0].getWidth() - 1;
            break;
         case 1:
            left = x + Assets.skillImages[this.heroIndex][0].getWidth() + colGap - pulse;
            top = y - pulse;
            width = Assets.skillImages[this.heroIndex][0].getWidth() - 1;
            break;
         case 2:
            left = x - pulse;
            top = y + Assets.skillImages[this.heroIndex][0].getHeight() + rowGap - pulse;
            width = Assets.skillImages[this.heroIndex][0].getWidth() - 1;
            break;
         case 3:
            left = x + Assets.skillImages[this.heroIndex][0].getWidth() + colGap - pulse;
            top = y + Assets.skillImages[this.heroIndex][0].getHeight() + rowGap - 1 - pulse;
            width = Assets.skillImages[this.heroIndex][0].getWidth();
            break;
         default:
            return;
      }

      // The frame height is the icon height minus 1 plus the pulse on both sides.
      g.drawRect(left, top, width + 2 * pulse, Assets.skillImages[this.heroIndex][0].getHeight() - 1 + 2 * pulse);
   }

   /**
    * Spare skill points, read from the hero's stars, drawn next to their label image.
    */
   private void drawSkillPoints(Graphics g, int x, int y, int width, int height) {
      UiRenderer.drawLightPanel(g, x, y, width, height);
      g.drawImage(Assets.ziImages[8], x + 8, y + height - (height - Assets.ziImages[8].getHeight()) / 2, Graphics.BOTTOM | Graphics.LEFT);
      UiRenderer.drawNumber(g, Assets.lsNumImages, this.party[this.heroIndex].stars, x + 8 + 8 + Assets.ziImages[8].getWidth(), y + height - (height - Assets.ziImages[8].getHeight()) / 2);
   }

   /**
    * Two 66×26 buttons centred in the top and bottom halves; 16711680 marks skillAction.
    */
   private void paintUpgradeAdjust(Graphics g, int x, int y, int width, int height) {
      UiRenderer.drawDarkPanel(g, x, y, width, height);
      UiRenderer.drawLightPanel(g, x + (width - 66) / 2, y + (height / 2 - 26) / 2, 66, 26);
      UiRenderer.drawLightPanel(g, x + (width - 66) / 2, y + height / 2 + (height / 2 - 26) / 2, 66, 26);
      switch (this.skillAction) {
         case 0:
            UiRenderer.drawCenteredText(g, "\u52a0\u70b9", 16711680, x + (width - 66) / 2, y + (height / 2 - 26) / 2, 66, 26);
            UiRenderer.drawCenteredText(g, "\u53d6\u6d88", 16777215, x + (width - 66) / 2, y + height / 2 + (height / 2 - 26) / 2, 66, 26);
            break;
         case 1:
            UiRenderer.drawCenteredText(g, "\u52a0\u70b9", 16777215, x + (width - 66) / 2, y + (height / 2 - 26) / 2, 66, 26);
            UiRenderer.drawCenteredText(g, "\u53d6\u6d88", 16711680, x + (width - 66) / 2, y + height / 2 + (height / 2 - 26) / 2, 66, 26);
            break;
         default:
            break;
      }
   }

   /**
    * Always walks two rows from windowOffset; a negative mission id is drawn with the placeholder
    * name. The highlight and scrollbar only appear when selected is true, which is state 1.
    */
   private void drawMissionList(Graphics g, int x, int y, int width, int height, int gap, boolean selected) {
      g.setFont(Globals.smallFont);
      for (int row = 0; row < 2; ++row) {
         if (selected && row + this.windowOffset == this.itemIndex) {
            this.textColor = 16711680;
         } else {
            this.textColor = 16777215;
         }

         byte missionId = PackageStore.getMissionId(row + this.windowOffset);
         String name;
         if (missionId < 0) {
            name = "\u65e0\u4efb\u52a1";
         } else {
            name = MissionTable.getName(missionId);
         }

         UiRenderer.drawCenteredText(g, name, this.textColor, x, y + row * (height + gap), width, height);
      }

      if (selected) {
         g.setColor(16763904);
         g.drawLine(x + width + 4, y, x + width + 4, 228);
         g.setColor(13408563);
         g.fillRect(x + width + 4 - 2, y + this.thumbOffset, 5, this.thumbLength + 1);
      }
   }

   /**
    * Returns the item's value for stat code 1 or 2 of the given slot, plus the matching set value
    * when the hero's fullSet flag is on. Slot mapping: 0 attack/crit, 1 attack/maxHp, 2
    * defense/maxHp, 3 defense/maxMp, 4 maxMp/speed. Other codes and slots give 0.
    */
   private int getEquipBonus(int index, int category, int itemId, int code) {
      // base value of the item plus an extra part when the hero's bonus is active
      int setBonus = 0;
      switch (category) {
         case 0:
            switch (code) {
               case 1:
                  if (this.party[index].fullSet) setBonus += EquipmentTable.getSetAttack(itemId);
                  return setBonus + EquipmentTable.getAttack(itemId);
               case 2:
                  if (this.party[index].fullSet) setBonus += EquipmentTable.getSetCritRate(itemId);
                  return setBonus + EquipmentTable.getCritRate(itemId);
               default: return 0;
            }

         case 1:
            switch (code) {
               case 1:
                  if (this.party[index].fullSet) setBonus += EquipmentTable.getSetAttack(itemId);
                  return setBonus + EquipmentTable.getAttack(itemId);
               case 2:
                  if (this.party[index].fullSet) setBonus += EquipmentTable.getSetMaxHp(itemId);
                  return setBonus + EquipmentTable.getMaxHp(itemId);
               default: return 0;
            }

         case 2:
            switch (code) {
               case 1:
                  if (this.party[index].fullSet) setBonus += EquipmentTable.getSetDefense(itemId);
                  return setBonus + EquipmentTable.getDefense(itemId);
               case 2:
                  if (this.party[index].fullSet) setBonus += EquipmentTable.getSetMaxHp(itemId);
                  return setBonus + EquipmentTable.getMaxHp(itemId);
               default: return 0;
            }

         case 3:
            switch (code) {
               case 1:
                  if (this.party[index].fullSet) setBonus += EquipmentTable.getSetDefense(itemId);
                  return setBonus + EquipmentTable.getDefense(itemId);
               case 2:
                  if (this.party[index].fullSet) setBonus += EquipmentTable.getSetMaxMp(itemId);
                  return setBonus + EquipmentTable.getMaxMp(itemId);
               default: return 0;
            }

         case 4:
            switch (code) {
               case 1:
                  if (this.party[index].fullSet) setBonus += EquipmentTable.getSetMaxMp(itemId);
                  return setBonus + EquipmentTable.getMaxMp(itemId);
               case 2:
                  if (this.party[index].fullSet) setBonus += EquipmentTable.getSetSpeed(itemId);
                  return setBonus + EquipmentTable.getSpeed(itemId);
               default: return 0;
            }

         default:
            return setBonus + 0;
      }
   }

   /**
    * Same slot and code mapping as getEquipBonus, but it never adds a set value, so the tab 2
    * detail box shows the item alone.
    */
   private static int getBaseBonus(int categoryIndex, int itemId, int code) {
      // base value of the item only
      switch (categoryIndex) {
         case 0: switch (code) { case 1: return EquipmentTable.getAttack(itemId);                          case 2: return EquipmentTable.getCritRate(itemId); default: return 0; }
         case 1: switch (code) { case 1: return EquipmentTable.getAttack(itemId);                          case 2: return EquipmentTable.getMaxHp(itemId);  default: return 0; }
         case 2: switch (code) { case 1: return EquipmentTable.getDefense(itemId);                          case 2: return EquipmentTable.getMaxHp(itemId);  default: return 0; }
         case 3: switch (code) { case 1: return EquipmentTable.getDefense(itemId);                          case 2: return EquipmentTable.getMaxMp(itemId); default: return 0; }
         case 4: switch (code) { case 1: return EquipmentTable.getMaxMp(itemId);                         case 2: return EquipmentTable.getSpeed(itemId); default: return 0; }
         default: return 0;
      }
   }

   /**
    * Takes the pack entry at index for this slot and puts it on the current hero, provided the
    * owner and level checks pass. The owner test compares against heroIndex, a position in party.
    */
   private void equipSlot(byte categoryIndex, int index) {
      DataLoader slot = PackageStore.getSlot(categoryIndex, index);
      if (this.party[this.heroIndex].equipment[categoryIndex] < 0) {
         // Case A: no item currently equipped — equip from package
         if (EquipmentTable.getOwner(slot.itemId) > -1 && EquipmentTable.getOwner(slot.itemId) != this.heroIndex) {
            GameState.messagePopup.addLine(" \u4e13\u7528\u4eba\u7269\u9650\u5236 ");
            GameState.messagePopup.setVisible(true);
            return;
         }
         // The required level must not exceed the hero's level; an equal level passes. A refusal
         // leaves the hero and the pack unchanged.
         if (EquipmentTable.getRequiredLevel(slot.itemId) > this.party[this.heroIndex].level) {
            GameState.messagePopup.addLine(" \u7b49\u7ea7\u9650\u5236 ");
            GameState.messagePopup.setVisible(true);
            return;
         }
         // Empty slot: the item moves from the pack to the hero, taking one unit from the entry at
         // itemIndex.
         this.party[this.heroIndex].equipment[categoryIndex] = slot.itemId;
         PackageStore.consumeSlot(categoryIndex, this.itemIndex, 1);
      } else {
         // Case B: item already equipped — swap with package
         if (EquipmentTable.getOwner(slot.itemId) > -1 && EquipmentTable.getOwner(slot.itemId) != this.heroIndex) {
            GameState.messagePopup.addLine(" \u4e13\u7528\u4eba\u7269\u9650\u5236 ");
            GameState.messagePopup.setVisible(true);
            return;
         }
         if (EquipmentTable.getRequiredLevel(slot.itemId) > this.party[this.heroIndex].level) {
            GameState.messagePopup.addLine(" \u7b49\u7ea7\u9650\u5236 ");
            GameState.messagePopup.setVisible(true);
            return;
         }
         // The old id is saved first, because the slot is overwritten before the old item is
         // returned to the pack.
         byte oldItem = this.party[this.heroIndex].equipment[categoryIndex];
         this.party[this.heroIndex].equipment[categoryIndex] = slot.itemId;
         PackageStore.consumeSlot(categoryIndex, index, 1);
         PackageStore.addItem(categoryIndex, oldItem, 1);
      }
      // setLevel is called with the unchanged level after any gear change, as in the remove
      // action. The view then returns to state 1 with the window, pop-up choice and category
      // reset.
      this.party[this.heroIndex].setLevel(this.party[this.heroIndex].level);
      GameState.messagePopup.addLine(" \u88c5\u5907\u6210\u529f ");
      GameState.messagePopup.setVisible(true);
      this.subState = 1;
      this.resetWindow();
   }

   /**
    * Applies a bag item by kind: kinds 1 and 5 affect the chosen hero, 2 and 6 the whole party.
    * Kind 0 and other kinds return without using up the item or showing a message.
    */
   private void useItem(int index) {
      byte itemId = PackageStore.getSlot((byte) 5, index).itemId; // category 5 = item bag

      switch (ItemData.getKind(itemId)) {
         case 0: return;
         case 1:
         case 5: {
            byte levels;
            // Level items raise the level through setLevel and grant the same number of skill
            // points in stars.
            if ((levels = ItemData.getLevelGain(itemId)) > 0) {
               this.party[this.heroIndex].setLevel(this.party[this.heroIndex].level + levels);
               this.party[this.heroIndex].stars += levels;
            }
            // Restore amount = flat bonus + percent of the maximum. With 20 flat, 25 percent and
            // hpMax 200, that is 20 + 50 = 70, added to current HP through setHp.
            int hpRestore = ItemData.getHpBonus(itemId) + ItemData.getHpPercent(itemId) * this.party[this.heroIndex].hpMax / 100;
            int mpRestore = ItemData.getMpBonus(itemId) + ItemData.getMpPercent(itemId) * this.party[this.heroIndex].mpMax / 100;
            this.party[this.heroIndex].setHp(this.party[this.heroIndex].hp + hpRestore);
            this.party[this.heroIndex].setMp(this.party[this.heroIndex].mp + mpRestore);
            GameState.messagePopup.addLine(" \u5355\u4f53\u4f7f\u7528\u6210\u529f ");
            break;
         }
         case 2:
         case 6: {
            byte levels;
            if ((levels = ItemData.getLevelGain(itemId)) > 0) {
               for (int i = 0; i < this.party.length; i++) {
                  this.party[i].setLevel(this.party[i].level + levels);
                  this.party[i].stars += levels;
               }
            }
            // Each party member gets its own restore amount from its own maxima, computed after
            // any level gain above.
            for (int i = 0; i < this.party.length; i++) {
               int hpRestore = ItemData.getHpBonus(itemId) + ItemData.getHpPercent(itemId) * this.party[i].hpMax / 100;
               int mpRestore = ItemData.getMpBonus(itemId) + ItemData.getMpPercent(itemId) * this.party[i].mpMax / 100;
               this.party[i].setHp(this.party[i].hp + hpRestore);
               this.party[i].setMp(this.party[i].mp + mpRestore);
            }
            GameState.messagePopup.addLine(" \u961f\u4f0d\u4f7f\u7528\u6210\u529f ");
            break;
         }
         default: return;
      }
      GameState.messagePopup.setVisible(true);
      // Only a successful use removes one unit. The list is then rebuilt, which falls back to
      // category choice if the last unit is gone.
      PackageStore.consumeSlot((byte) 5, index, 1);
      this.subState = 2;
      this.refreshItemList();
   }

   /**
    * Hands control back by setting the game's sub-state to 0; the menu's own fields are left as
    * they are until the next onShow.
    */
   private void leaveMenu() {
      this.game.changeSubState(0);
   }
}
