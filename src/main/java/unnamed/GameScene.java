package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScene
{
	public static final int screenWidth = GameConfig.screenWidth;

	public static int speed = 2;

	public static int frameCount = 0;

	private ScrollingBackground world;

	private Runner player;

	// transition state: 0 none, 1 opening curtain, 3 closed, 4 closing curtain
	public static int state = 0;

	// transition variables
	private final int halfWidth = screenWidth / 2;

	/**
	 * Keeps right-curtain columns on x = 2 mod 4 so they fill the gaps between left columns at x =
	 * 0 mod 4. Example: width 240 starts at 238, width 242 also at 238.
	 */
	private final int offset = (halfWidth % 2 == 0 ? 0 : 2);

	private int progress = 0;

	// progress bar variables
	private int trackLength = (screenWidth - 20);

	// constructor
	public GameScene()
	{
		world = new ScrollingBackground();
		player = new Runner();
	}

	// start game
	public final void start()
	{
		reset();
		loadImages();
	}

	// reset world and player
	private void reset()
	{
		ScrollingBackground.reset();
		player.reset();
		player.initObstacles();
		beginOpenCurtain();
	}

	// update sprites
	private void loadImages()
	{
		world.loadImages();
		player.loadImages();
	}

	//////////////////////////////////////////////////////////////////////

	private void exitGame()
	{
		Log.printLine("退出小游戏:  ");

		if (player.dead && !PayScreen.isPurchased(4))
		{
			PayScreen.getInstance().setSelection(1, 3);
			// 前往付费游戏商店界面
			GameState.getInstance().changeSubState(64);
		}
		else
		{
			GameSceneController.getInstance().returnToMap();
		}
	}

	// draw game graphics
	public final void paint(Graphics g)
	{
		// Play area is y 50 to 250; curtains and world stay inside it until the clip is reset
		// before the track.
		g.setClip(0, 50, screenWidth, 200);

		// draw background
		world.draw(g);
		player.paint(g);
		// draw foreground
		world.drawClouds(g);

		drawTransition(g);

		Scene.clipToScreen(g);

		// draw progress bar
		drawTrack(g);
	}

	// draw progress bar
	private void drawTrack(Graphics g)
	{
		// draw bar
		g.setColor(0xff0000);

		// draw vertical bars
		g.drawLine(10, 300, 10, 296);

		// Track spans x 10 to 10+trackLength. The marker maps scrollX over 0..(1920 - screenWidth)
		// onto it, scaled by 1000 to keep integer precision.
		g.drawLine(10 + trackLength, 300, 10 + trackLength, 296);

		// draw horizontal bar
		g.drawLine(10, 300, 10 + trackLength, 300);

		// draw marker
		g.drawImage(player.lifeIcon, 10
				+ ScrollingBackground.scrollX * trackLength * 1000 / (1920 - GameScene.screenWidth) / 1000,
				290, Graphics.HCENTER | Graphics.VCENTER);
	}

	public final void handleKey(int key)
	{
		// Key presses reach the player only in scroll state 0; key releases are always forwarded.
		switch (ScrollingBackground.scrollState)
		{
		case 0:
			player.keyPressed(key);
			break;
		default:
			break;
		}
	}

	public final void handleKeyUp(int key)
	{
		player.keyReleased(key);
	}

	// update and check game variables
	public final void tick()
	{
		world.update();
		player.update();

		// advance frame counter
		frameCount++;
		// Wraps so the counter stays bounded.
		if (frameCount > 10000)
		{
			frameCount = 0;
		}

		boolean won;
		// Exit happens only once the curtain is fully closed (state 3). Every other path returns,
		// so exitGame runs only after that close.
		switch (ScrollingBackground.scrollState)
		{
		case 0:

			if (state == 0)
			{
				// handle level completion / game over transition
				if (player.posX > (1920 - GameScene.screenWidth / 2))
				{
					beginCloseCurtain();
				}

				// if game over
				if (player.dead && player.posY > 180)
				{
					beginCloseCurtain();
				}
			}

			// A live player's close is handled in closeCurtain, which starts scroll state 1. Only
			// a dead player leaves from state 0.
			if (player.dead && state == 3)
			{
				won = false;
				break;
			}
			return;
		case 1:

			if (player.reachedGoal)
			{
				if (state == 0)
				{
					beginCloseCurtain();
				}

				if (state == 3)
				{
					won = true;
					break;
				}
			}
			return;
		default:
			return;
		}
		GameSceneController.setBattleWon(won);
		// 退出小游戏
		exitGame();
	}

	//////////////////////////////////////////////////////////////////////
	// transitions
	//////////////////////////////////////////////////////////////////////

	// main transitions rendering method
	private void drawTransition(Graphics g)
	{
		switch (state)
		{
		case 4:
			closeCurtain(g, 0, 50);
			break;
		case 1:
			openCurtain(g, 0, 50);
			break;
		case 3:
			g.setColor(0x0);
			g.fillRect(0, 50, screenWidth, 200);
			break;
		default:
			break;
		}
	}

	private void closeCurtain(Graphics g, int x, int y)
	{
		// Closing takes halfWidth/2+1 frames. Example: width 240 gives 61 columns per side, 4 px
		// apart, so each curtain spans the width.
		if (progress < (halfWidth / 2) + 1)
		{
			progress++;
		}
		else
		{
			// switch states
			state = 3;

			// In scroll state 0 a live player moves to scroll state 1, is reset, and the curtain
			// reopens. A dead player stays at state 3 for tick to exit.
			switch (ScrollingBackground.scrollState)
			{
			case 0:
				if (!player.dead)
				{
					ScrollingBackground.scrollState = 1;
					player.reset();
					beginOpenCurtain();
				}
				break;
			default:
				break;
			}
		}

		g.setColor(0x0);

		// draw left curtain
		for (int i = 0; i < progress; i++)
		{
			// draw black columns
			g.fillRect((i * 2 * 2) + x, 0 + y, 2, 200);
		}

		// draw right curtain
		for (int i = 0; i < progress; i++)
		{
			// draw black columns
			g.fillRect((screenWidth - offset - 2) - i * 2 * 2 + x, 0 + y, 2, 200);
		}
	}

	private void openCurtain(Graphics g, int x, int y)
	{
		// Opening counts progress down to -1 before play resumes and the runner starts.
		if (progress > -1)
		{
			progress--;
		}
		else
		{
			// switch states
			state = 0;

			player.running = true;
		}

		g.setColor(0x0);

		// draw left curtain
		for (int i = 0; i < progress; i++)
		{
			// draw black columns
			g.fillRect((i * 2 * 2) + x, 0 + y, 2, 200);
		}

		// draw right curtain
		for (int i = 0; i < progress; i++)
		{
			// draw black columns
			g.fillRect((screenWidth - offset - 2) - i * 2 * 2 + x, 0 + y, 2, 200);
		}
	}

	private void beginCloseCurtain()
	{
		progress = 0;
		state = 4;
	}

	private void beginOpenCurtain()
	{
		progress = (halfWidth / 2) + 1;
		state = 1;
	}

	public final void release()
	{
		world = null;
		player = null;
		System.gc();
	}
}
