/*
 * Shows a filled, clipped rectangle with Drawable items for a set time, then sends its GameState
 * owner back to sub-state 0. onShow stamps the start time, update compares elapsed time with
 * duration, and onHide drops the items.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 浮层显示界面
 */
public final class OverlayPanel extends Scene {
	/**
	 * 游戏主引擎
	 */
	private GameState owner;

	/**
	 * 矩形窗口颜色
	 */
	public int color;

	/**
	 * 矩形窗口的左上角横坐标
	 */
	public int x;

	/**
	 * 矩形窗口的左上角纵坐标
	 */
	public int y;

	/**
	 * 矩形窗口的宽度
	 */
	public int width;

	/**
	 * 矩形窗口的高度
	 */
	public int height;

	/**
	 * 开始显示的毫秒数
	 */
	private long startTime;

	/**
	 * 显示的持续时间
	 */
	private long duration;

	/**
	 * 矩形窗口内显示的内容
	 */
	public Drawable[] items;

	public OverlayPanel(GameState owner) {
		this.startTime = -1L;
		// While duration stays -1 any elapsed time passes the check in update, so setDuration must
		// be called before showing or the panel closes on its first update.
		this.duration = -1L;
		this.items = null;
		this.owner = owner;
	}

	private void returnToMap() {
		owner.enterSubState(0, -1);
	}
	
	public final void onShow() {
		startTime = System.currentTimeMillis();
	}

	public final void onKeyPress(int keyCode) {
	}

	public final void onKeyRelease(int keyCode) {
	}

	public final void onPointer(int x, int y) {
	}

	public final void onHide() {
		items = null;
		System.gc();
	}

	public final void paint(Graphics g) {
		g.setClip(x, y, width, height);
		g.setColor(color);
		g.fillRect(x, y, width, height);
		paintItems(g);
	}

	private void paintItems(Graphics g) {
		if (items != null) {
			for (byte b = 0; b < items.length; b++) {
				// Each item draws relative to the window's top-left corner.
				items[b].draw(g, x, y);
			}
		}
	}

	public final void update() {
		if (System.currentTimeMillis() - startTime >= duration) {
			returnToMap();
		}
	}

	public final void loadResources(int cgId) {
		Assets.loadCgRes(cgId);
	}

	/**
	 * 设置持续时间
	 * @param seconds 持续时间(单位: 秒)
	 */
	public final void setDuration(int seconds) {
		// Stored in milliseconds: 3 seconds gives 3000.
		this.duration = seconds * 1000;
	}
}
