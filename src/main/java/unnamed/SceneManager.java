/*
 * Routes painting, keys and ticks to one of three text widgets, chosen by the last show call.
 * State 0 is the typewriter text, 1 the menu and 2 the timed option popup, while the initial -1
 * ignores everything. The constructor records itself in a static field so release can run the
 * registered listener once and clear it. setSelectedOption forwards a choice to GameState.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SceneManager {
   /**
    * Holds the most recently constructed manager; release needs one to exist and a listener to be
    * set, or it throws a NullPointerException.
    */
   private static SceneManager instance;
   private TypewriterText textView;
   private TextMenu menuView;
   private TextPopup optionView;
   private byte textDelay = 1;
   private byte state = -1;
   public Action listener;

   public SceneManager() {
      instance = this;
      this.textView = new TypewriterText();
      this.menuView = new TextMenu();
      this.optionView = new TextPopup();
   }

   public final void showText(Font font, int portrait, String text, int x, int y, int w, int h) {
      this.state = 0;
      this.textView.start(font, portrait, text, x, y, w, h);
   }

   public final void showOptions(Font font, int seconds, String[] options) {
      this.state = 2;
      this.optionView.show(font, seconds, options);
   }

   private void paintText(Graphics g) {
      this.textView.paint(g);
   }

   private void updateText() {
      this.textView.update(this.textDelay);
   }

   /**
    * The key code is ignored: any key finishes the current page.
    */
   private void keyText(int keyCode) {
      this.textView.finishCurrentPage();
   }

   public final void showMenu(String[] items, Font font) {
      this.state = 1;
      this.menuView.setItems(items, font);
   }

   private void paintMenu(Graphics g) {
      this.menuView.paint(g);
   }

   private void keyMenu(int keyCode) {
      this.menuView.keyPressed(keyCode);
   }

   public final void paint(Graphics g) {
      switch (this.state) {
         case 0:
            this.paintText(g);
            break;
         case 1:
            this.paintMenu(g);
            break;
         case 2:
            this.optionView.paint(g);
            break;
         default:
            break;
      }
   }

   public final void keyPressed(int keyCode) {
      switch (this.state) {
         case 0:
            this.keyText(keyCode);
            break;
         case 1:
            this.keyMenu(keyCode);
            break;
         case 2:
            this.optionView.keyPressed();
            break;
         default:
            break;
      }
   }

   /**
    * Only the text view receives ticks, with textDelay passed through.
    */
   public final void update() {
      switch (this.state) {
         case 0:
            this.updateText();
            break;
         default:
            break;
      }
   }

   public static void release() {
      instance.listener.execute();
      instance.listener = null;
   }

   public static void setSelectedOption(byte option) {
      GameState.setSelectedOption(option);
   }
}
