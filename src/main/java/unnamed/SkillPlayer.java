package unnamed;

import javax.microedition.lcdui.Graphics;

////////////////////////////////////////////////////////////////
// UI class to present skill effects:
////////////////////////////////////////////////////////////////

public final class SkillPlayer
{
	// skill state: 0 idle, 1 playing
	private byte state = 0;

	// skill info
	private int animationId = 0;

	private int lastKeyframe = 0;

	public boolean ready = true;

	// hit flag
	public boolean keyframeHit = false;

	private PlayerSprite sprite;

	// reset skill state and load skill sprite
	public final void reset()
	{
		animationId = 0;

		state = 0;

		ready = true;

		// Must run before play, which uses the sprite created here.
		Assets.loadSkillRes();

		sprite = Assets.createSkillSprite();
	}

	public final void play(int animationId)
	{
		// Requests are ignored while a skill is playing; ready returns only when it finishes.
		if (ready)
		{
			this.animationId = animationId;

			sprite.play(animationId);
			ready = false;

			state = 1;
		}
	}

	// display skill effects
	public final void paint(Graphics g, int x, int y)
	{
		switch (state)
		{
		case 0:
			return;

		case 1:

			// draw skill
			sprite.draw(g, x, y);
			break;
		}
	}

	//////////////////////////////////////////////////////////////////////
	// skill logic
	//////////////////////////////////////////////////////////////////////

	// update cycle
	public final void update()
	{
		switch (state)
		{
		case 0:
			return;

		case 1:

			// Keyframe check and finish check see the current frame before the sprite advances.
			checkKeyframe();
			finishIfDone();

			sprite.update();
			break;
		}
	}

	// flag whether the current frame is a key frame
	private void checkKeyframe()
	{
		keyframeHit = matchKeyframe();
	}

	// check if current frame matches a key frame
	private boolean matchKeyframe()
	{
		byte keyframes[] = Skills.getKeyFrames(animationId);

		if (keyframes == null)
			return false;

		// run through list of keyframes
		for (int j = 0; j < keyframes.length; j++)
		{
			Log.printLine("SkillSprite.getFrame() =" + sprite.frameIndex);
			Log.printLine("keyframes[i] =" + keyframes[j]);
			// lastKeyframe stops one keyframe from firing on consecutive updates, so keyframeHit
			// is true for one update per keyframe.
			if (sprite.frameIndex == keyframes[j] && sprite.frameIndex != lastKeyframe)
			{
				lastKeyframe = sprite.frameIndex;
				Log.printLine("*******************    " + "关键帧!  当前打开人物相应状态");

				return true;
			}
		}

		return false;
	}

	// check if skill is done playing
	private void finishIfDone()
	{
		// Ends when the second-to-last frame index is passed. Example: 10 frames ends at index 9.
		if (sprite.frameIndex > sprite.getFrameCount() - 2)
		{
			ready = true;
			state = 0;

			sprite.setFrame(0);
			lastKeyframe = 0;
			keyframeHit = false;
			Log.printLine("改变状态为 播放完毕");
		}
	}
}
