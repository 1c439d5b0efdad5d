/*
 * Wraps a SkillPlayer. playSkill records the skill id and level and plays the animation Skills
 * maps them to, while paint and update forward to the player. The two checks expose its keyframe
 * and ready flags, and reset zeroes the id and level.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TouchInput {
   private SkillPlayer skillPlayer;
   public int power = 0;
   public int crit = 0;
   public int skillId;
   public int skillLevel;

   public TouchInput() {
      this.skillPlayer = new SkillPlayer();
   }

   public final void reset() {
      this.skillId = 0;
      this.skillLevel = 0;
      this.skillPlayer.reset();
   }

   public final void playSkill(int id, int level) {
      this.skillId = id;
      this.skillLevel = level;
      this.skillPlayer.play(Skills.getLevelAnimationId(id, level));
   }

   public final void paint(Graphics g, int px, int py) {
      this.skillPlayer.paint(g, px, py);
   }

   public final void update() {
      this.skillPlayer.update();
   }

   public final boolean checkKeyframe() {
      return this.skillPlayer.keyframeHit;
   }

   public final boolean isReady() {
      return this.skillPlayer.ready;
   }
}
