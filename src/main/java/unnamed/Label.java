/*
 * Holds a text label's position, colours, font and scroll settings as public fields for
 * subclasses. The base paint and update draw and move nothing; subclasses supply the caption,
 * drawing and scrolling through scrollX, state, direction and timer. reset puts scrolling back to
 * its start and restarts the timer from the current clock.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** 文字标签,滚动由子类完成 */
public abstract class Label {
	public int posX, posY, width, height, color;
	public int bgColor = -1;
	public int marginLeft, marginTop, scrollX, scrollY;
	public Font font;
	public boolean visible = true;
	public boolean selected;
	/** 0 不滚动, 1 向左循环, 2 向右循环, 4 往返 */
	public int scrollMode;
	/** -1 文字完全移出, 0 到达边缘 */
	public int endMode;
	/** 每步像素 */
	public int scrollSpeed;
	/**
	 * Starts at 1, and reset restores 1 along with scrollX and state.
	 */
	public byte direction = 1;
	/** 0 停顿, -1 滚动 */
	public byte state;
	public long timer;
	/** 停顿毫秒 */
	public long pauseMs;
	public long delay = 1;

	public Label(int x, int y, int width, int height, int color, char anchor) {
		this.posX = x;
		this.posY = y;
		this.width = width;
		this.height = height;
		this.color = color;
	}

	/**
	 * Of the five arguments, only scrollMode, endMode, scrollSpeed and pauseMs are stored.
	 */
	public void setStyle(int scrollMode, int endMode, int scrollSpeed, int unused, int pauseMs) {
		this.scrollMode = scrollMode;
		this.endMode = endMode;
		this.scrollSpeed = scrollSpeed;
		this.pauseMs = pauseMs;
	}

	public void setLayout(String[] lines, String text, Font font, char colorCode, int left, int top, int unused) {
		this.font = font;
		this.marginLeft = left;
		this.marginTop = top;
		// Replaces the colour given to the constructor with the one that ResourceIds.colorOf maps
		// from the code character.
		this.color = ResourceIds.colorOf(colorCode);
	}

	public abstract void setCaption(String s);

	public void reset() {
		scrollX = 0;
		state = 0;
		direction = 1;
		// Restarts the timer from now, so a pause counts from the reset.
		timer = System.currentTimeMillis();
	}

	public void paint(Graphics g, int x, int y) {
	}

	public void update() {
	}
}
