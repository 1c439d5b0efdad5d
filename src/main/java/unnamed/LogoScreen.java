/*
 * Shows a timed sequence of full-screen logos, each centred on its own background colour, and
 * hands off to the menu scene. The constructor loads image ids and colours from one text resource
 * and the images from a bundle. If loading fails it shows an error alert that stays until
 * dismissed. update advances a 1-based logo index from a single start time, paint draws the logo
 * at that index, and the scene switch waits until SceneInfo reports loading is done.
 */
package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen extends Scene {
   public Image[] logos = null;
   public String[] colors = null;
   public int logoCount = 0;
   /**
    * A negative value means the sequence has not started; the first update call stamps the real
    * start time.
    */
   public long startTime = -1L;
   public long intervalMs = 3000L;
   /**
    * 1-based logo number, so paint reads the arrays at index - 1.
    */
   public int index = 1;

   public LogoScreen() {
      Alert alert = null;

      try {
         this.loadLogos();
      } catch (NumberFormatException e) {
         e.printStackTrace();
         alert = new Alert("出现错误!", e.toString(), null, AlertType.ERROR);
      } catch (IOException e) {
         e.printStackTrace();
         alert = new Alert("出现错误!", e.toString(), null, AlertType.ERROR);
      }

      if(alert != null) {
         alert.setTimeout(Alert.FOREVER);
         SpicyRedCliff.getInstance().display.setCurrent(alert);
      }

   }

   private void loadLogos() throws IOException, NumberFormatException {
      TextUtils textUtils = TextUtils.getInstance();
      Assets resources = Assets.getInstance();
      String config = textUtils.readResourceText("/b/2");
      // Each line of the "alllogos" section must be a decimal id; any other text throws
      // NumberFormatException, which the constructor turns into an alert.
      String[] ids = TextUtils.splitLines(TextUtils.extractSection(config, "alllogos"));
      this.logoCount = ids.length;
      long[] imageIds = new long[this.logoCount];

      for(byte i = 0; i < ids.length; ++i) {
         imageIds[i] = Long.parseLong(ids[i]);
      }

      Image[] images = resources.loadImageBundle("/c/2", imageIds);
      this.logos = new Image[images.length];

      // the bundle holds the logos in reverse order
      for(int i = 0; i < this.logoCount; ++i) {
         // With three logos, logos[0] = images[2], logos[1] = images[1], logos[2] = images[0].
         this.logos[i] = images[this.logoCount - i - 1];
      }

      // Line i of "logocolors" is the background of logo i + 1, parsed as hex in paint, so it
      // needs at least as many lines as there are logos.
      this.colors = TextUtils.splitLines(TextUtils.extractSection(config, "logocolors"));

      for(byte i = 0; i < this.colors.length; ++i) {
         Log.printLine(new StringBuffer("  backcolor ").append(this.colors[i]).toString());
      }

      Log.printLine("  Logo Init is finished ");
      System.gc();
   }

   public final void onKeyPress(int key) {
   }

   public final void onKeyRelease(int key) {
   }

   public final void onPointer(int x, int y) {
   }

   public final void paint(Graphics g) {
      // The colour text is read as base 16, e.g. "FF0000" gives 0xFF0000.
      g.setColor(Integer.parseInt(this.colors[this.index - 1], 16));
      g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      g.drawImage(this.logos[this.index - 1], GameConfig.halfWidth, GameConfig.halfHeight, Graphics.VCENTER | Graphics.HCENTER);
      if(GameConfig.debugView) {
         g.setColor(16777011);
         g.drawString(new StringBuffer("this is NO.").append(this.index).append(" logo").toString(), 0, 0, 0);
      }

   }

   public final void update() {
      if(this.startTime < 0L) {
         this.startTime = System.currentTimeMillis();
      }

      // Logo n ends at n * intervalMs after the single start time, so with 3000 ms logo 2 appears
      // at 3000 ms and logo 3 at 6000 ms, however uneven the frames are.
      if(System.currentTimeMillis() - this.startTime >= this.index * this.intervalMs) {
         ++this.index;
      }

      // Clamping keeps the last logo on screen for as long as loading continues; the switch
      // happens only once SceneInfo.isLoaded() is true.
      if(this.index > this.logos.length) {
         this.index = this.logos.length;
         if(SceneInfo.isLoaded()) {
            gotoMenu();
         }
      }

   }

   private static void gotoMenu() {
      GameCanvas.getInstance().switchScene((byte)0, 2, -1);
   }

   public final void onShow() {
   }

   /**
    * Drops the image and colour arrays so their memory can be reclaimed once the scene is gone.
    */
   public final void onHide() {
      this.logos = null;
      this.colors = null;
   }

   public final void loadResources(int arg) {
   }
}
