package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TouchInput {
   private SkillPlayer state;
   public int power = 0;
   public int crit = 0;
   public int skillId;
   public int skillLevel;

   public TouchInput() {
      this.state = new SkillPlayer();
   }

   public final void reset() {
      this.skillId = 0;
      this.skillLevel = 0;
      this.state.reset();
   }

   public final void setTarget(int newX, int newY) {
      this.skillId = newX;
      this.skillLevel = newY;
      this.state.play(Skills.getLevelStat1(newX, newY));
   }

   public final void paint(Graphics g, int px, int py) {
      this.state.paint(g, px, py);
   }

   public final void update() {
      this.state.update();
   }

   public final boolean checkKeyframe() {
      return this.state.keyframeHit;
   }

   public final boolean isActive() {
      return this.state.ready;
   }
}
