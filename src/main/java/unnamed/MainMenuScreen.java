/*
 * Runs the main menu as a small state machine on `state`: 0 is the button carousel, 1 hands keys,
 * drawing and updates to the save slot menu, 2 is the sound setting, 4 and 8 are text pages, and
 * 16 is the exit confirmation. onKeyPress moves between states and acts on the chosen button,
 * paint draws whatever the current state shows, and update does work only in state 1.
 * loadResources loads the menu images and sets up the save slot menu in load mode. onShow then
 * sizes the carousel from the number of button images, and onHide frees those images and resets to
 * the carousel. A static instance lets returnToMenu bring the menu back to the carousel from
 * outside.
 */
package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MainMenuScreen extends Scene {
   private static SaveSlotMenu subScreen;
   private static MainMenuScreen instance;
   private static AppSingleton app;
   /**
    * Also indexes Assets.sysmenuButtons in paint, so it must stay in 0..lastIndex; the left and
    * right keys wrap it inside that range.
    */
   private byte selection = 0;
   /**
    * Overwritten by the constructor's initialState.
    */
   private byte state = 2;
   private byte lastIndex = 0;
   private String[] menuLabels = new String[]{"确定", "返回", "打开", "关闭", "退出"};
   private String[] textLabels = new String[]{"是否打开音效", "帮助", "关于", "确定退出游戏?", "打开", "关闭"};
   /**
    * Working copy of the sound flag. It is toggled freely in state 2 and only written back to
    * MusicPlayer when confirmed, so soft-right leaves the global setting unchanged.
    */
   private boolean playbackDisabled;
   /**
    * Horizontal shift for the settings arrows, set each frame from the frame counter to make them
    * bounce.
    */
   private byte sliderOffset;
   /**
    * Sub-step of the exit confirmation; only 0 is handled, and onShow resets it.
    */
   private byte subSelection;
   /**
    * Holds the result of platformRequest; true means the platform needs the application to exit
    * before it can serve the request.
    */
   public static boolean browserOpened;

   public MainMenuScreen(int initialState) {
      this.playbackDisabled = MusicPlayer.playbackDisabled;
      this.sliderOffset = 0;
      this.subSelection = 0;
      instance = this;
      app = AppSingleton.getInstance();
      this.state = (byte)initialState;
   }

   public final void onKeyRelease(int key) {
   }

   public final void onPointer(int x, int y) {
   }

   public final void onKeyPress(int key) {
      switch(this.state) {
      case 0:
         // Wraps from the first button to the last, e.g. with 7 buttons (lastIndex 6) pressing
         // left on 0 selects 6.
         if(key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
            --this.selection;
            this.selection = this.selection > -1?this.selection:this.lastIndex;
         }

         if(key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
            ++this.selection;
            // Pressing right past lastIndex wraps back to 0.
            this.selection = this.selection <= this.lastIndex?this.selection:0;
         }

         if(key == GameConfig.keyFire || key == GameConfig.keySoftLeft || key == Canvas.KEY_NUM5) {
            Alert alert;
            switch(this.selection) {
            case 0:
               GameConfig.reloadGame();
               // New game: reloads the game settings, then loads assets and enters the map scene.
               startGame();
               break;
            case 1:
               this.state = 1;
               break;
            case 2:
               try {
                  // Opens the URL taken from the GameCenterUrl application property; a failure
                  // shows an error alert that stays until dismissed.
                  String url = SpicyRedCliff.getInstance().getAppProperty("GameCenterUrl");
                  browserOpened = SpicyRedCliff.getInstance().platformRequest(url);
               } catch (ConnectionNotFoundException e) {
                  Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
                  e.printStackTrace();
                  Log.newLine();
                  alert = new Alert("调用浏览器出现错误!", e.toString(), null, AlertType.ERROR);
                  alert.setTimeout(Alert.FOREVER);
                  SpicyRedCliff.getInstance().display.setCurrent(alert);
               }

               if(browserOpened) {
                  SpicyRedCliff.exit();
               }
               break;
            case 3:
               this.state = 2;
               // Starts the setting page from the current global flag, so edits left unconfirmed
               // on an earlier visit are not kept.
               this.playbackDisabled = MusicPlayer.playbackDisabled;
               break;
            case 4:
               // The help page is state 8 and the about page is state 4, as paint shows by drawing
               // Assets.helpTexts and Assets.aboutTexts.
               this.state = 8;
               break;
            case 5:
               this.state = 4;
               break;
            case 6:
               this.state = 16;
            }
         }
         break;
      case 1:
         subScreen.onKey(key);
         break;
      case 2:
         if(key == GameConfig.keyLeft || key == GameConfig.keyRight || key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM6) {
            // Any horizontal key flips only the local copy.
            this.playbackDisabled = !this.playbackDisabled;
         } else if(key == GameConfig.keySoftRight) {
            this.state = 0;
         } else if(key == GameConfig.keySoftLeft || key == Canvas.KEY_NUM5 || key == GameConfig.keyFire) {
            // Confirming commits the flag and stops or starts playback to match it at once.
            MusicPlayer.playbackDisabled = this.playbackDisabled;
            if(MusicPlayer.playbackDisabled) {
               MusicPlayer.stop();
            } else {
               MusicPlayer.start();
            }

            this.state = 0;
         }
         break;
      case 4:
         if(key == GameConfig.keySoftRight) {
            this.state = 0;
         }
         break;
      case 8:
         if(key == GameConfig.keySoftRight) {
            this.state = 0;
         }
         break;
      case 16:
         // Soft-right backs out to the carousel; soft-left ends the application.
         switch(this.subSelection) {
         case 0:
            if(key == GameConfig.keySoftRight) {
               this.state = 0;
            } else if(key == GameConfig.keySoftLeft) {
               SpicyRedCliff.exit();
            }
         }
      }

   }

   public final void paint(Graphics g) {
      this.drawBackground(g);
      switch(this.state) {
      case 0:
         g.drawImage(Assets.sysmenuBack, 0, 0, 0);
         g.drawImage(Assets.sysmenuButtons[this.selection], GameConfig.halfWidth, GameConfig.screenHeight * 3 / 4, Graphics.TOP | Graphics.HCENTER);
         // Frames 6..9 of every 10 draw the arrows at their base spots, and the other frames move
         // each arrow 8 px outward, so they bounce.
         if(GameCanvas.frameCounter % 10 > 5) {
            g.drawImage(Assets.sysmenuArrow, GameConfig.screenWidth / 5, GameConfig.screenHeight * 3 / 4, Graphics.TOP | Graphics.RIGHT);
            // The right arrow is the same image mirrored, drawn at four fifths of the screen
            // width.
            g.drawRegion(Assets.sysmenuArrow, 0, 0, Assets.sysmenuArrow.getWidth(), Assets.sysmenuArrow.getHeight(), Sprite.TRANS_MIRROR, GameConfig.screenWidth * 4 / 5, GameConfig.screenHeight * 3 / 4, 0);
         } else {
            g.drawImage(Assets.sysmenuArrow, GameConfig.screenWidth / 5 - 8, GameConfig.screenHeight * 3 / 4, Graphics.TOP | Graphics.RIGHT);
            g.drawRegion(Assets.sysmenuArrow, 0, 0, Assets.sysmenuArrow.getWidth(), Assets.sysmenuArrow.getHeight(), Sprite.TRANS_MIRROR, GameConfig.screenWidth * 4 / 5 + 8, GameConfig.screenHeight * 3 / 4, 0);
         }
         break;
      case 1:
         subScreen.paint(g);
         break;
      case 2:
         this.drawSettings(g);
         break;
      case 4:
         g.setColor(16764006);
         g.setFont(Globals.largeFont);
         g.drawString(this.textLabels[2], GameConfig.halfWidth, 4, Graphics.TOP | Graphics.HCENTER);
         if(Assets.aboutTexts != null) {
            g.setFont(Globals.smallFont);
            for(byte line = 0; line < Assets.aboutTexts.length; ++line) {
               // Lines are spaced by the CJK character width plus 4 px, starting 40 px from the
               // top.
               g.drawString(Assets.aboutTexts[line], 4, 40 + line * (Globals.cjkCharWidth + 4), 0);
            }
         }

         // Left-handed mode moves the back label to the left corner.
         if(GameConfig.leftHanded) {
            g.drawString(this.menuLabels[1], 4, GameConfig.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
         } else {
            g.drawString(this.menuLabels[1], GameConfig.screenWidth - 4, GameConfig.screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
         }
         break;
      case 8:
         g.setColor(16764006);
         g.setFont(Globals.largeFont);
         g.drawString(this.textLabels[1], GameConfig.halfWidth, 4, Graphics.TOP | Graphics.HCENTER);
         if(Assets.helpTexts != null) {
            for(byte line = 0; line < Assets.helpTexts.length; ++line) {
               g.setFont(Globals.smallFont);
               g.drawString(Assets.helpTexts[line], 4, 40 + line * (Globals.cjkCharWidth + 4), 0);
            }
         }

         if(GameConfig.leftHanded) {
            g.drawString(this.menuLabels[1], 4, GameConfig.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
         } else {
            g.drawString(this.menuLabels[1], GameConfig.screenWidth - 4, GameConfig.screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
         }
         break;
      case 16:
         switch(this.subSelection) {
         case 0:
            g.setColor(16764006);
            g.setFont(Globals.smallFont);
            g.drawString(this.textLabels[3], GameConfig.halfWidth, GameConfig.screenHeight / 3, Graphics.TOP | Graphics.HCENTER);
            // Left-handed mode draws the back label on the left and the label at menuLabels[4] on
            // the right; otherwise the two swap corners.
            if(GameConfig.leftHanded) {
               g.drawString(this.menuLabels[1], 4, GameConfig.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
               g.drawString(this.menuLabels[4], GameConfig.screenWidth - 4, GameConfig.screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
               g.drawString(this.menuLabels[4], 4, GameConfig.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
               g.drawString(this.menuLabels[1], GameConfig.screenWidth - 4, GameConfig.screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
            }
         }
      }

   }

   /**
    * Only the save slot menu needs per-frame updates; all other states change only on key presses.
    */
   public final void update() {
      switch(this.state) {
      case 0:
         return;
      case 1:
         subScreen.update();
      default:
      }
   }

   /**
    * Reloads assets, clears the party-loaded flag, then switches to scene 2 at GameConfig.mapId.
    */
   private static void startGame() {
      Assets.reloadIfNeeded();
      ActorRoster.clearPartyLoaded();
      GameCanvas.getInstance().switchScene((byte)2, 0, GameConfig.mapId);
   }

   public final void onShow() {
      this.subSelection = 0;
      // The carousel length comes from the loaded button images, so loadResources must run before
      // onShow.
      this.lastIndex = (byte)(Assets.sysmenuButtons.length - 1);
   }

   /**
    * Resetting to state 0 and selection 0 makes the next visit open on the first carousel button.
    */
   public final void onHide() {
      Assets.releaseSysmenuRes();
      this.state = 0;
      this.selection = 0;
   }

   /**
    * Loads the menu images first, then puts the save slot menu into mode 0 and load mode before it
    * reads the save data.
    */
   public final void loadResources(int arg) {
      Assets.loadSysmenuRes();
      subScreen = SaveSlotMenu.getInstance();
      SaveSlotMenu.setMode((byte)0);
      SaveSlotMenu.setLoadMode(true);
      subScreen.loadSaveData();
   }

   /**
    * Needs a MainMenuScreen to have been constructed, since the static instance is set only in the
    * constructor.
    */
   public static void returnToMenu() {
      instance.state = 0;
   }

   public static void launchGame() {
      startGame();
   }

   /**
    * Draws the sound setting in a 120 x 120 panel at (60, 100): the title, two arrows around the
    * current option, and the confirm and back icons.
    */
   private void drawSettings(Graphics g) {
      UiRenderer.drawDarkPanel(g, 60, 100, 120, 120);
      String title = this.textLabels[0];
      UiRenderer.drawCenteredText(g, title, 16711680, 60, 100, 120, 40);
      // Frames 5..9 of every 10 push both arrows 10 px outward.
      if(GameCanvas.frameCounter % 10 > 4) {
         this.sliderOffset = 10;
      } else {
         this.sliderOffset = 0;
      }

      g.drawImage(Assets.arrowImage, 100 - this.sliderOffset, 153, Graphics.TOP | Graphics.RIGHT);
      g.drawRegion(Assets.arrowImage, 0, 0, Assets.arrowImage.getWidth(), Assets.arrowImage.getHeight(), Sprite.TRANS_MIRROR, 140 + this.sliderOffset, 153, 0);
      String label;
      // Shows textLabels[5] when playback is disabled and textLabels[4] when it is enabled.
      if(this.playbackDisabled) {
         label = this.textLabels[5];
      } else {
         label = this.textLabels[4];
      }

      g.drawString(label, 120, 150, Graphics.TOP | Graphics.HCENTER);
      UiRenderer.drawYesIcon(g, 62, 218, 178, 218);
      UiRenderer.drawBackIcon(g, 62, 218, 178, 218);
   }

   static {
      subScreen = null;
      instance = null;
      app = null;
      browserOpened = false;
   }

   /**
    * Skips drawing while the menu background is not loaded.
    */
   private void drawBackground(Graphics g) {
      if(Assets.sysmenuBack != null) {
         g.drawImage(Assets.sysmenuBack, 0, 0, Graphics.TOP | Graphics.LEFT);
      }
   }
}
