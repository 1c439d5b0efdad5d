/*
 * Plays a loading animation while the game waits to change scenes, then hands control back. The
 * static state picks the animation: 0 draws sky, sun, drifting clouds, scrolling waves and a
 * bobbing boat, and 1 draws two alternating figures over a backdrop. Both also show a rotating
 * hint text. update moves the scenery and brings travelX to mid-screen; once SceneInfo.isIdle
 * reports true, travelX races past the right edge and advance restores either the canvas scene or,
 * after setSwitchPending, the GameState sub-state. setState must be called before onShow, since
 * onShow loads images for the current state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 菜单加载界面
 */
public final class MenuScreen extends Scene {

	private boolean started;
	private long now;
	private long lastTime;
	private int textIndex;
	/**
	 * Height in pixels of the drawn scene; onShow uses it to place the art lower on taller
	 * screens.
	 */
	private int sceneHeight;
	public int offsetY;
	public int cloudX1;
	public int cloudX2;
	public int cloudX3;
	public int waveX1;		// 第一海波x点
	public int travelX;
	public int boatY;
	public int waveX2;		// 第二海波x点

	/**
	 * 加载界面的绘制状态(0 或 1)
	 */
	private static byte state;

	// 结束加载界面时是否恢复 GameState 的子状态
	// true, 是
	private static boolean switchPending;

	private static MenuScreen instance;

	private MenuScreen() {
		started = false;
		sceneHeight = 128;
		cloudX1 = 18;
		cloudX2 = 98;
		cloudX3 = 178;
		waveX1 = 0;
		travelX = 0;
		boatY = 0;
		waveX2 = 0;
	}

	public static MenuScreen getInstance() {
		if (instance == null) {
			instance = new MenuScreen();
		}
		return instance;
	}

	public final void onShow() {
		started = false;

		// Every moving element is reset, and started is cleared, so each showing replays the same
		// run-in from the left.
		cloudX1 = 18;
		cloudX2 = 98;
		cloudX3 = 178;

		waveX1 = 0;

		travelX = 0;
		boatY = 0;

		waveX2 = 0;

		loadResources(state);

		// Only taller screens get an offset, and it is a quarter of the spare height: screenHeight
		// 208 gives (208 - 128) / 4 = 20. On shorter screens offsetY keeps its previous value, 0
		// on first show.
		if (GameConfig.screenHeight > sceneHeight) {
			offsetY = (GameConfig.screenHeight - sceneHeight) / 4;
		}
	}

	public final void onKeyPress(int keyCode) {
	}

	public final void onKeyRelease(int keyCode) {
	}

	public final void onPointer(int x, int y) {
	}

	public final void onHide() {
		// Clearing the flag here means each setSwitchPending call affects only the next time this
		// screen finishes.
		switchPending = false;
		Assets.releaseLoadingRes();
	}

	public final void paint(Graphics g) {
		switch (state) {
			case 0: {
				drawScene(g);
				break;
			}

			case 1: {
				drawCharacter(g);
				break;
			}
		}

		drawText(g);
	}

	private void drawText(Graphics g) {
		g.setColor(0xFFCC66);
		g.setFont(Globals.smallFont);
		
		// Blinks the first text: it is shown when the frame counter mod 21 is 11 to 20, 10 frames
		// out of every 21.
		if (GameCanvas.frameCounter % 21 > 10) {
			g.drawString(Assets.loadingTexts[0], 4, GameConfig.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
		}
		
		// Once update has picked an index it is 1 or more, so the centered hint differs from the
		// blinking bottom text.
		g.drawString(Assets.loadingTexts[textIndex], GameConfig.halfWidth, 140 + offsetY, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * 绘制主界面
	 */
	private void drawScene(Graphics g) {
		// 天空
		for (int x = GameConfig.screenWidth / 32; x >= 0; x--) {
			// The loop runs screenWidth / 32 + 1 times, laying 32-pixel tiles left to right from x
			// 0; width 176 gives tiles at 0, 32, … 160.
			g.drawImage(Assets.loadingImages[0], (GameConfig.screenWidth / 32 - x) * 32, offsetY, 0);
		}

		// 太阳
		g.drawImage(Assets.loadingImages[4], GameConfig.halfWidth, 90 + offsetY, Graphics.BOTTOM | Graphics.HCENTER);
		// 云
		g.drawImage(Assets.loadingImages[3], cloudX1, 17 + offsetY, 0);
		g.drawImage(Assets.loadingImages[3], cloudX2, 45 + offsetY, 0);
		g.drawImage(Assets.loadingImages[3], cloudX3, 32 + offsetY, 0);
		// 海波
		for (byte tile = 3; tile > 0; tile--) {
			// Three tiles 134 pixels apart; since waveX1 wraps back to 0 before reaching -134, the
			// strip looks endless.
			g.drawImage(Assets.loadingImages[1], waveX1 + (3 - tile) * 134, 120 + offsetY, Graphics.BOTTOM | Graphics.LEFT);
		}

		// 船
		boatY = GameCanvas.frameCounter % 40 > 10 ? 120 : 124;
		// boatY, set just above, is 124 for 11 of every 40 frames and 120 otherwise, so the boat
		// bobs; travelX is its right edge.
		g.drawImage(Assets.loadingImages[5], travelX, boatY + offsetY, Graphics.BOTTOM | Graphics.RIGHT);

		for (byte tile = 3; tile > 0; tile--) {
			// The second wave row is drawn after the boat so it covers the hull.
			g.drawImage(Assets.loadingImages[2], waveX2 + (3 - tile) * 134, 128 + offsetY, Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	/**
	 * 绘制开始游戏
	 */
	private void drawCharacter(Graphics g) {
		// The 67-pixel-high backdrop is centered in the 128-pixel scene: (128 - 67) / 2 = 30.
		g.drawImage(Assets.loadingImages[0], 0, (sceneHeight - 67) / 2 + offsetY, 0);

		// Switches image pair every 5 frames; the second figure trails the first by 40 pixels.
		if (GameCanvas.frameCounter % 10 > 4) {
			g.drawImage(Assets.loadingImages[1], travelX, 85 + offsetY, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawImage(Assets.loadingImages[3], travelX - 40, 85 + offsetY, Graphics.BOTTOM | Graphics.RIGHT);
		} else {
			g.drawImage(Assets.loadingImages[2], travelX, 85 + offsetY, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawImage(Assets.loadingImages[4], travelX - 40, 85 + offsetY, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	public final void update() {
		switch (state) {
			case 0: {
				// Clouds move left at 1, 4 and 2 pixels per update and jump to the right screen
				// edge once the next x would be -48 or less.
				cloudX1 = cloudX1 - 1 > -48 ? cloudX1 - 1 : GameConfig.screenWidth;
				cloudX2 = cloudX2 - 4 > -48 ? cloudX2 - 4 : GameConfig.screenWidth;
				cloudX3 = cloudX3 - 2 > -48 ? cloudX3 - 2 : GameConfig.screenWidth;

				// Waves wrap to 0 once the next x would reach -134, one tile width, matching the
				// tile spacing used in drawScene.
				waveX1 = waveX1 - 2 > -134 ? waveX1 - 2 : 0;
				waveX2 = waveX2 - 4 > -134 ? waveX2 - 4 : 0;
				break;
			}
		}

		now = System.currentTimeMillis();

		// Picks a new hint at most every 2 seconds; lastTime starts at 0, so the first update
		// picks at once. The >>> 1 clears the sign bit so the remainder is never negative.
		if (now - lastTime > 2000) {
			textIndex = (TextUtils.getRandom().nextInt() >>> 1) % Assets.loadingTexts.length;

			if (textIndex == 0) {
				textIndex++;
			}

			lastTime = now;
		}

		// Before started, travelX climbs by 2 and halts at mid-screen; after started it climbs by
		// 4 until 100 pixels past the right edge, then advance runs on each further update.
		if (!started) {
			if (travelX < GameConfig.halfWidth) {
				travelX += 2;
			}
		} else {
			if (travelX < GameConfig.screenWidth + 100) {
				travelX += 4;
			} else {
				advance();
			}
		}

		// started is set after this update's movement, so the faster phase begins on the next
		// update.
		if (!started && SceneInfo.isIdle()) {
			started = true;
		}
	}

	private static void advance() {
		if (!switchPending) {
			GameCanvas.getInstance().restoreScene();
		} else {
			GameState.getInstance().restoreSubState();
		}
	}

	/**
	 * The argument is ignored; the images loaded follow the static state.
	 */
	public final void loadResources(int arg) {
		Assets.loadLoadingRes(state);
	}

	public static final void setState(byte state) {
		MenuScreen.state = state;
	}

	/**
	 * 通知加载界面, 结束时恢复 GameState 的子状态
	 */
	public static final void setSwitchPending() {
		switchPending = true;
	}
}
