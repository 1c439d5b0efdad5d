package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TouchInput {
   private SkillPlayer state;
   public int lastX = 0;
   public int lastY = 0;
   public int x;
   public int y;

   public TouchInput() {
      this.state = new SkillPlayer();
   }

   public final void reset() {
      this.x = 0;
      this.y = 0;
      this.state.reset();
   }

   public final void setPosition(int newX, int newY) {
      this.x = newX;
      this.y = newY;
      this.state.play(SkillData.getLevelStat1(newX, newY));
   }

   public final void paint(Graphics g, int px, int py) {
      this.state.paint(g, px, py);
   }

   public final void update() {
      this.state.update();
   }

   public final boolean isHeld() {
      return this.state.keyframeHit;
   }

   public final boolean isActive() {
      return this.state.ready;
   }
}
