/*
 * Runs a small dodge game: the player figure, its lives and up to 30 obstacles rising from the
 * bottom. ScrollingBackground.scrollState picks the mode: 0 is play, with steering by momentum,
 * forward drift by GameScene.speed and obstacle spawning and hits; 1 is an automatic walk that
 * sets reachedGoal. reset must run before update, which takes frameCount modulo frameDelay, left 0
 * by the constructor; loadImages must run before paint. Player x is in scrolled coordinates and
 * shifted by scrollX for drawing and hits, while obstacle x is kept in screen coordinates.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 小游戏中的角色及障碍物
 */
public final class Runner {
	private Image[] runFrames;
	private Image[] deadFrames;
	public Image lifeIcon;
	private Image obstacleImage;
	private int frameIndex;
	private int frameDelay;
	public int posX;
	public int posY;
	private int hitWidth;
	private int hitHeight;
	private int lives;
	public boolean dead;
	private int velX;
	private int velY;
	private boolean moveUp;
	private boolean moveDown;
	private boolean moveLeft;
	private boolean moveRight;
	private boolean hurt;
	private int hurtTimer;
	public boolean reachedGoal;
	private boolean started;
	/**
	 * Each row holds x, y, a third value, and a flag where -1 marks a free slot and 0 an active
	 * obstacle.
	 */
	private int[][] obstacles;
	/**
	 * Frames between spawns; starts at 30 and drops by one per spawn, stopping at 6.
	 */
	private int spawnInterval;
	public boolean running;

	public Runner() {
		obstacles = new int[30][4];
		spawnInterval = 30;
		initObstacles();
	}

	public final void reset() {
		posX = 0;
		posY = 40;
		hitWidth = 20;
		hitHeight = 10;
		lives = 3;
		frameIndex = 0;
		dead = false;
		velX = 0;
		velY = 0;
		hurtTimer = 50;
		frameDelay = 4;
		moveUp = false;
		moveDown = false;
		moveLeft = false;
		moveRight = false;
		hurt = false;
		reachedGoal = false;
		started = false;
		spawnInterval = 30;
		running = false;
	}

	public final void loadImages() {
		if (runFrames == null) {
			long[] offsets = new long[4];
			offsets[0] = ResourceIds.idOf("gezi");
			offsets[1] = ResourceIds.idOf("gezidead");
			offsets[2] = ResourceIds.idOf("gzhp");
			offsets[3] = ResourceIds.idOf("jian");
			TextUtils.getInstance();
			// order[k] is used as the position, in the loaded array, of the k-th requested id.
			int[] order = TextUtils.sortIndices(offsets, true, true);

			Image[] images = null;
			try {
				images = Assets.getInstance().loadImageBundle("/c/3", offsets);
			} catch (IOException e) {
				Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
				e.printStackTrace();
				Log.newLine();
			}

			if (runFrames == null) {
				runFrames = Assets.getInstance().splitImage(images[order[0]], 1, 2, 0);
			}

			if (deadFrames == null) {
				deadFrames = Assets.getInstance().splitImage(images[order[1]], 1, 4, 0);
			}

			if (lifeIcon == null) {
				lifeIcon = images[order[2]];
			}

			if (obstacleImage == null) {
				obstacleImage = images[order[3]];
			}
		}
	}

	public final void paint(Graphics g) {
		switch (ScrollingBackground.scrollState) {
			case 0: {
				if (!dead) {
					for (int i = 0; i < lives; i++) {
						// One icon per remaining life, 25 pixels apart: three lives draw at x 10,
						// 35 and 60.
						g.drawImage(lifeIcon, 10 + i * 25, 60, 0);
					}

					// While hurt, the figure is drawn only on even frames, which makes it blink.
					if (!hurt || GameScene.frameCount % 2 == 0) {
						// The +50 shifts the 0 to 200 play range down the screen; obstacles use
						// the same shift.
						g.drawImage(runFrames[frameIndex], posX - ScrollingBackground.scrollX, posY + 50, Graphics.VCENTER | Graphics.HCENTER);
					}

					if (GameConfig.debugView) {
						g.setColor(0xFF0000);
						g.drawRect(posX - ScrollingBackground.scrollX - hitWidth / 2, posY + 50 - hitHeight / 2, hitWidth, hitHeight);
					}
				} else {
					g.drawImage(deadFrames[frameIndex], posX - ScrollingBackground.scrollX, posY + 50, Graphics.VCENTER | Graphics.HCENTER);
				}

				drawObstacles(g);

				break;
			}

			case 1: {
				// In the walk mode posX is drawn directly, without subtracting scrollX.
				g.drawImage(runFrames[frameIndex], posX, posY + 50, Graphics.VCENTER | Graphics.HCENTER);
				break;
			}

			default:
				break;
		}
	}

	public final void keyPressed(int key) {
		switch (ScrollingBackground.scrollState) {
			case 0: {
				if (key == Canvas.KEY_NUM2 || key == GameConfig.keyUp) {
					moveUp = true;
				} else if (key == Canvas.KEY_NUM8 || key == GameConfig.keyDown) {
					moveDown = true;
				} else if (key == Canvas.KEY_NUM4 || key == GameConfig.keyLeft) {
					moveLeft = true;
				} else if (key == Canvas.KEY_NUM6 || key == GameConfig.keyRight) {
					moveRight = true;
				}

				break;
			}
		}
	}

	public final void keyReleased(int key) {
		switch (ScrollingBackground.scrollState) {
			case 0: {
				if (key == Canvas.KEY_NUM2 || key == GameConfig.keyUp) {
					moveUp = false;
				} else if (key == Canvas.KEY_NUM8 || key == GameConfig.keyDown) {
					moveDown = false;
				} else if (key == Canvas.KEY_NUM4 || key == GameConfig.keyLeft) {
					moveLeft = false;
				} else if (key == Canvas.KEY_NUM6 || key == GameConfig.keyRight) {
					moveRight = false;
				}

				break;
			}
		}
	}

	/**
	 * 障碍物
	 */
	private void drawObstacles(Graphics g) {
		for (int i = 0; i < obstacles.length; i++) {
			if (obstacles[i][3] == -1) {
				continue;
			}

			g.drawImage(obstacleImage, obstacles[i][0], obstacles[i][1] + 50, 0);

			if (GameConfig.debugView) {
				g.setColor(0x00FF00);
				g.drawRect(obstacles[i][0] - 3, obstacles[i][1] + 50 - 3, 6, 6);
			}
		}
	}

	private void updatePlayer() {
		switch (ScrollingBackground.scrollState) {
			case 0: {
				if (!started || dead) {
					if (dead) {
						posY += 2;
					} else {
						// 入场: 先向右移到起始位置
						if (posX - ScrollingBackground.scrollX < 40) {
							// During the run-in the figure is kept hurt, so obstacles cannot hit
							// it until it is 40 pixels in from the screen's left edge.
							posX += 2;
							hurt = true;
						} else {
							started = true;
						}
					}
				} else {
					// Speeds change only every third frame. Up and down drive velX within -3 to 4,
					// left and right drive velY within -3 to 4, and with neither key of a pair the
					// value steps back toward 0. When both pairs are held, the frameDelay set by
					// left or right wins.
					if (GameScene.frameCount % 3 == 0) {
						if (moveUp) {
							frameDelay = 2;

							if (velX > -3) {
								velX--;
							}
						} else if (moveDown) {
							frameDelay = 5;

							if (velX < 4) {
								velX++;
							}
						} else if (velX > 0) {
							velX--;
						} else if (velX < 0) {
							velX++;
						}

						if (moveLeft) {
							frameDelay = 5;

							if (velY > -3) {
								velY--;
							}
						} else if (moveRight) {
							frameDelay = 2;

							if (velY < 4) {
								velY++;
							}
						} else if (velY > 0) {
							velY--;
						} else if (velY < 0) {
							velY++;
						}
					}

					// velY moves posX and velX moves posY; the checks below keep the figure on
					// screen horizontally and posY within 0 to 200.
					posX += velY;
					posY += velX;
					if (posX - ScrollingBackground.scrollX > GameScene.screenWidth) {
						posX = GameScene.screenWidth + ScrollingBackground.scrollX;
					}
					if (posX - ScrollingBackground.scrollX < 0) {
						posX = ScrollingBackground.scrollX;
					}
					if (posY > 200) {
						posY = 200;
					}

					if (posY < 0) {
						posY = 0;
					}
				}

				break;
			}

			case 1: {
				if (moveRight) {
					posX++;
				}

				if (moveDown) {
					posY++;
				}

				break;
			}
		}

		if (!moveUp && !moveDown && !moveLeft && !moveRight) {
			frameDelay = 4;
		}

		if (dead) {
			frameDelay = 2;
		}
	}

	public final void update() {
		// A smaller frameDelay animates faster; frameIndex wraps to 0 past the last frame of the
		// dead or running set.
		if (GameScene.frameCount % frameDelay == 0) {
			frameIndex++;

			if (dead) {
				if (frameIndex > deadFrames.length - 1) {
					frameIndex = 0;
				}
			} else {
				if (frameIndex > runFrames.length - 1) {
					frameIndex = 0;
				}
			}
		}

		updatePlayer();

		switch (ScrollingBackground.scrollState) {
			case 0: {
				if (!dead) {
					// A living figure is carried forward with the scroll; a dead one stops and
					// falls.
					posX += GameScene.speed;
				}

				updateObstacles();
				spawnObstacle();

				if (hurt) {
					// The post-decrement tests the old value, so hurt clears once the timer was
					// -1, 52 updates after starting at 50, and the timer goes back to 50.
					if (hurtTimer-- < 0) {
						hurtTimer = 50;
						hurt = false;
					}
				}

				break;
			}

			case 1: {
				// The walk heads to x 156 and y 160; reachedGoal turns true once x passes 100.
				moveRight = posX < 156;
				moveDown = posY < 160;

				if (posX > 100 && !reachedGoal) {
					reachedGoal = true;
				}

				break;
			}
		}
	}

	public final void initObstacles() {
		for (int i = 0; i < obstacles.length; i++) {
			obstacles[i][0] = 10;
			obstacles[i][1] = 10;
			obstacles[i][2] = 10;
			obstacles[i][3] = -1;
		}
	}

	private void updateObstacles() {
		for (int i = 0; i < obstacles.length; i++) {
			if (obstacles[i][3] == -1) {
				continue;
			}

			// Active obstacles move up 4 and left 2 plus GameScene.speed per update; one spawned
			// at y 200 is freed after 53 updates, when y reaches -12.
			obstacles[i][0] -= 2;
			obstacles[i][1] -= 4;
			obstacles[i][0] -= GameScene.speed;

			// Hits count only while neither hurt nor dead, and a hit starts the hurt blink that
			// blocks further hits. With GameConfig.extraEnabled set, a hit blinks but costs no
			// life.
			if (!hurt && !dead && // 非伤害状态
					Collision.overlaps(posX - ScrollingBackground.scrollX - hitWidth / 2, posY - hitHeight / 2, hitWidth, hitHeight, obstacles[i][0] - 3, obstacles[i][1] - 3, 6, 6)) {
				hurt = true;

				if (!GameConfig.extraEnabled) {
					lives--;

					if (lives <= 0) {
						lives = 0;
						dead = true;
						running = false;
					}
				}
			}

			if (obstacles[i][0] < -10 || obstacles[i][1] < -10) {
				obstacles[i][3] = -1;
			}
		}
	}

	private void spawnObstacle() {
		// Spawns only while running, on frames that are multiples of spawnInterval, which shrinks
		// with each spawn so obstacles come faster.
		if (running && GameScene.frameCount % spawnInterval == 0) {
			if (spawnInterval > 6) {
				spawnInterval--;
				Log.printInt(spawnInterval);
			}

			// No spawns once scrollX is within two screen widths of 1920.
			if (ScrollingBackground.scrollX >= 1920 - GameScene.screenWidth * 2) {
				return;
			}
			
			// The first free slot is used; if all 30 are busy nothing spawns.
			for (int i = 0; i < obstacles.length; i++) {
				if (obstacles[i][3] == -1) {
					obstacles[i][3] = 0;
					// Spawns on frames divisible by 10 are placed ahead of the player by (200 -
					// posY) / 4 * 4 pixels, e.g. posY 40 gives 160; others take a random x from
					// 100 to screenWidth + 99, the >>> 1 keeping the remainder non-negative.
					obstacles[i][0] = GameScene.frameCount % 10 == 0 ? posX - ScrollingBackground.scrollX + (200 - posY) / 4 * 4 : ((TextUtils.getRandom().nextInt() >>> 1) % GameScene.screenWidth + 100);
					obstacles[i][1] = 200;

					break;
				}
			}
		}
	}
}
