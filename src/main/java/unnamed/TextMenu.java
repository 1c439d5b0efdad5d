/*
 * Shows a centered, scrollable text menu with at most four visible rows in an 80-pixel text
 * column. setItems works out all layout once; paint draws the panel, cursor frame and rows, and
 * scrolls the selected row back and forth when its text is too wide. keyPressed moves the cursor
 * and the visible window, and fire reports the choice through SceneManager. setItems must run
 * before paint or keyPressed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 显示文本菜单
 */
public final class TextMenu {
	/** 矩形窗口的左上角横坐标 */
	private int left;
	/** 矩形窗口的左上角纵坐标 */
	private int top;
	/** 矩形窗口的高度 */
	private int height;
	/** 矩形窗口内文字的大小 */
	private Font font;
	/** 单个汉字的宽度 */
	private int charWidth;
	/**
	 * 菜单显示的字符串
	 */
	private String[] items;

	/** 每个菜单项的文字横向坐标列表 */
	private int[] textX;
	/** 每个菜单项的文字纵向坐标列表 */
	private int[] textY;
	/** 每个菜单项是否有被切割 */
	private boolean[] clipped;

	/** 菜单项的当前选中索引 */
	private byte selected;
	/** 可见的选项个数 */
	private int visibleCount;
	/** 选项数量 */
	private int count;
	/** 横向滚动偏移量; 单位: 像素 */
	private int scrollOffset;
	/** 是否向右滚动（true表示向右，false表示向左） */
	private boolean scrollRight;

	/** 最大可显示字符数 */
	private int maxChars;
	/** 相对光标所在行索引 */
	private byte cursor;
	/** 滚动列表首个可见项的索引 */
	private byte firstVisible;

	public TextMenu() {
		charWidth = 0;
		items = null;
		selected = 0;
		visibleCount = 0;
		count = 0;
		scrollOffset = 0;
		scrollRight = true;
		maxChars = 0;
		cursor = 0;
		firstVisible = 0;
	}

	/**
	 * 设置要显示文字列表
	 * @param stringArray 文字列表
	 * @param font 字体
	 */
	public final void setItems(String[] stringArray, Font font) {
		// A null list is logged and the earlier items and layout stay in place.
		if (stringArray == null) {
			Log.printLine("传入changeString参数为空 ,错误");
			return;
		}

		this.selected = 0;
		this.cursor = 0;
		this.firstVisible = 0;
		this.items = stringArray;
		this.font = font;

		// 单个汉字的宽度
		this.charWidth = this.font.charWidth('国');
		// maxChars is how many wide characters fit in the 80-pixel column, less one for the dots:
		// a 12-pixel character gives 80 / 12 - 1 = 5.
		this.maxChars = 80 / this.charWidth - 1;
		this.count = this.items.length;

		// 超过4项时
		if (this.count > 4) {
			// Beyond four items the window shows four rows plus 16 pixels: 4 * 24 + 16 = 112.
			this.visibleCount = 4;
			this.height = this.visibleCount * 24 + 16;
		} else {
			this.visibleCount = this.count;
			this.height = this.visibleCount * 24;
		}

		// The window is 100 pixels wide, centered; text uses the 80 pixels from left + 10.
		this.left = (GameConfig.screenWidth - 100) / 2;
		this.top = (GameConfig.screenHeight - this.height) / 2;
		this.textX = new int[this.count];
		this.textY = new int[this.count];
		this.clipped = new boolean[this.count];

		for (int i = 0; i < this.count; i++) {
			int stringWidth;

			// 过宽的文字以完整宽度的中点定位, 从左侧开始显示
			if ((stringWidth = this.font.stringWidth(this.items[i])) > 80) {
				this.clipped[i] = true;
				// With the HCENTER anchor this puts the text's left edge at left + 10; a 120-pixel
				// string gets x = left + 70.
				this.textX[i] = this.left + 10 + stringWidth / 2;
			} else {
				this.clipped[i] = false;
				this.textX[i] = this.left + 50;
			}

			// Centers a character of height charWidth in its 24-pixel row.
			this.textY[i] = this.top + i * 24 + (24 - this.charWidth) / 2;
		}
	}

	public final void paint(Graphics g) {
		Scene.clipToScreen(g);

		UiRenderer.drawDarkPanel(g, left - 4, top - 4, 108, height + 12);

		// 画选项光标矩形框
		g.setColor(0xFFFFFF);
		// The frame uses the row within the window, not the item index.
		g.drawRect(this.left + 2, this.top + this.cursor * 24 + 2, 96, 22);
		g.setClip(this.left + 10, this.top, 80, this.height);
		g.setFont(this.font);

		// Rows before firstVisible are skipped, and rows past the window are cut by the clip;
		// every row shifts up by firstVisible * 24.
		for (int i = this.firstVisible, j = this.items.length; i < j; i++) {
			if (this.selected == i) {
				// 当前光标所在项
				if (this.clipped[i]) {
					// The offset moves 2 pixels per paint, so scroll speed follows the paint rate;
					// it turns back above width - 70 and again below -10, e.g. a 120-pixel string
					// turns at 52.
					if (this.scrollRight) {
						this.scrollOffset += 2;

						if (this.scrollOffset > this.font.stringWidth(this.items[i]) - 80 + 10) {
							this.scrollRight = false;
						}
					} else {
						this.scrollOffset -= 2;
						if (this.scrollOffset < -10) {
							this.scrollRight = true;
						}
					}

					g.drawString(this.items[i], this.textX[i] - this.scrollOffset, this.textY[i] - this.firstVisible * 24, Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawString(this.items[i], this.textX[i], this.textY[i] - this.firstVisible * 24, Graphics.TOP | Graphics.HCENTER);
				}
				// 不为光标所在项
			} else if (this.clipped[i]) {
				// Unselected wide rows show the first maxChars characters followed by dots.
				g.drawSubstring(this.items[i], 0, this.maxChars, this.left + 10, this.textY[i] - this.firstVisible * 24, Graphics.TOP | Graphics.LEFT);
				g.drawString(".....", this.left + 10 + this.charWidth * this.maxChars, this.textY[i] - this.firstVisible * 24, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString(this.items[i], this.textX[i], this.textY[i] - this.firstVisible * 24, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	private void confirm() {
		// The pre-increment reports a 1-based choice but also leaves selected one higher.
		SceneManager.setSelectedOption(++selected);
		SceneManager.release();
	}

	public final void keyPressed(int keyCode) {
		if (keyCode == GameConfig.keyUp || keyCode == Canvas.KEY_NUM2) {
			byte previousSelected = this.selected;

			if (cursor > 0) {
				cursor--;
			} else if (firstVisible + cursor > 0) {
				firstVisible--;
			}

			this.selected = (byte) (this.cursor + this.firstVisible);

			// Restarts the wide-text scroll whenever the selection changes.
			if (previousSelected != this.selected) {
				this.scrollOffset = 0;
			}
		} else if (keyCode == GameConfig.keyDown || keyCode == Canvas.KEY_NUM8) {
			byte previousSelected = this.selected;

			if (cursor < visibleCount - 1) {
				cursor++;
			} else if (firstVisible + cursor < count - 1) {
				firstVisible++;
			}

			this.selected = (byte) (this.cursor + this.firstVisible);

			if (previousSelected != this.selected) {
				this.scrollOffset = 0;
			}
		} else if (keyCode == GameConfig.keyFire || keyCode == Canvas.KEY_NUM5) {
			confirm();
		}
	}
}
