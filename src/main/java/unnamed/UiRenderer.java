/*
 * Draws UI pieces onto an MIDP Graphics: tiled eight-image frames over a filled background, text
 * that is centred, left-aligned or scrolled as a marquee, numbers built from digit images, and
 * confirm, back and cancel icons placed by handedness. The row helpers combine a light panel, an
 * icon and drawNumber. Intermediate values sit in static fields shared by every call, so each call
 * overwrites what the last one left, and only the marquee offset carries over between calls until
 * reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiRenderer {
	
	private static int textOffsetY, textX, textY;
	
	
	/***************************************************************************
	 * 绘制窗口框
	 */
	private static void drawFramedPanel (Graphics g, Image[] frame, int bg,
			int borderX, int borderY, int innerW, int innerH) {
		// The frame images are used as 0 top-left, 1 top edge, 2 top-right, 3 right edge, 4
		// bottom-right, 5 bottom edge, 6 bottom-left, 7 left edge; the fill comes first so the
		// frame is drawn over it.
		g.setColor(bg);
		g.fillRect(borderX, borderY, innerW, innerH);

		// Edge tiles run past the panel and the clip cuts the last partial tile: with innerW 50
		// and a 16-pixel tile the loop draws i 0 to 3, covering 64 pixels, trimmed to 50.
		g.setClip(borderX, borderY, innerW, innerH);

		for (int i = 0; i <= innerW / frame[1].getWidth(); ++i) {
			g.drawImage(frame[1], borderX + i * frame[1].getWidth(), borderY,
					Graphics.LEFT | Graphics.TOP);
			g.drawImage(frame[5], borderX + i * frame[5].getWidth(), borderY
					+ innerH, Graphics.LEFT | Graphics.BOTTOM);
		}

		// Both side edges step by the height of frame[3].
		for (int i = 0; i <= innerH / frame[3].getHeight(); ++i) {
			g.drawImage(frame[7], borderX, borderY + i * frame[7].getHeight(),
					Graphics.LEFT | Graphics.TOP);
			g.drawImage(frame[3], borderX + innerW, borderY
					+ i * frame[3].getHeight(), Graphics.RIGHT | Graphics.TOP);
		}

		// Corners come last so they cover the ends of the edge tiles.
		g.drawImage(frame[0], borderX, borderY, Graphics.LEFT | Graphics.TOP);
		g.drawImage(frame[2], borderX + innerW, borderY, Graphics.RIGHT
				| Graphics.TOP);
		g.drawImage(frame[6], borderX, borderY + innerH, Graphics.LEFT
				| Graphics.BOTTOM);
		g.drawImage(frame[4], borderX + innerW, borderY + innerH,
				Graphics.RIGHT | Graphics.BOTTOM);

		// The panel clip set above must not stay in force for later drawing.
		Scene.clipToScreen(g);
	}

	private static int lightPanelColor = 0xcc9933, darkPanelColor = 0x336666;

	public static void drawDarkPanel(Graphics g, int borderX, int borderY,
			int innerW, int innerH) {
		drawFramedPanel(g,
				Assets.frameOuterImages, darkPanelColor,
				borderX, borderY, innerW, innerH);
	}

	public static void drawLightPanel(Graphics g, int borderX, int borderY,
			int innerW, int innerH) {
		drawFramedPanel(g,
				Assets.frameInnerImages, lightPanelColor,
				borderX, borderY, innerW, innerH);
	}

	/***************************************************************************
	 * 绘制居中的字符
	 */
	public static void drawCenteredText (Graphics g, String str, int color,
			int boundsX, int boundsY, int boundsW, int boundsH) {
		g.setColor(color);
		g.setFont(Globals.smallFont);

		// The CJK glyph width serves as line height: with boundsH 20 and a width of 12, the text
		// top is (20 - 12) / 2 - 2 = 2 pixels below boundsY.
		textOffsetY = (boundsH - Globals.cjkCharWidth) / 2 - 2;
		textX = boundsX + boundsW / 2;
		textY = boundsY + textOffsetY;
		g.drawString(str, textX, textY, Graphics.HCENTER | Graphics.TOP);
	}

	/***************************************************************************
	 * 绘制左对齐的字符
	 */
	private static void drawLeftText (Graphics g, String str, int color,
			int boundsX, int boundsY, int boundsH) {
		g.setColor(color);
		g.setFont(Globals.smallFont);

		textOffsetY = (boundsH - Globals.cjkCharWidth) / 2 - 2;
		textX = boundsX + 8;
		textY = boundsY + textOffsetY;
		g.drawString(str, textX, textY, Graphics.LEFT | Graphics.TOP);
	}
	
	/***************************************************************************
	 * 绘制按钮
	 */
	public static void drawItemEntry(Graphics g, String str, int color, Image[] num,
			int value, int boundsX, int boundsY, int boundsW, int boundsH) {
		// The number is bottom-anchored 20 pixels in from the right edge and centred vertically:
		// with boundsH 20 and 8-pixel digits its bottom is boundsY + 20 - 6 = boundsY + 14.
		drawLeftText(g, str, color, boundsX, boundsY, boundsH);
		drawNumber(g, num, value,
				boundsX + boundsW - 20,
				boundsY + boundsH - (boundsH - num[0].getHeight()) / 2);
	}

	/***************************************************************************
	 * 绘制确认图标
	 */
	public static void drawYesIcon(Graphics g, int leftX, int leftY, int rightX, int rightY) {
		// In left-handed mode confirm moves to the right position while back and cancel move to
		// the left, so callers pass both positions.
		if (GameConfig.leftHanded) {
			g.drawImage(Assets.yesImage, rightX, rightY, Graphics.RIGHT | Graphics.BOTTOM);
		}
		else {
			g.drawImage(Assets.yesImage, leftX, leftY, Graphics.LEFT | Graphics.BOTTOM);
		}
	}
	
	/***************************************************************************
	 * 绘制返回图标
	 */
	public static void drawBackIcon(Graphics g, int leftX, int leftY, int rightX, int rightY) {
		if (GameConfig.leftHanded) {
			g.drawImage(Assets.backImage, leftX, leftY, Graphics.LEFT | Graphics.BOTTOM);
		}
		else {
			g.drawImage(Assets.backImage, rightX, rightY, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}
	
	/***************************************************************************
	 * 绘制取消图标
	 */
	public static void drawCancelIcon(Graphics g, int leftX, int leftY, int rightX, int rightY) {
		if (GameConfig.leftHanded) {
			g.drawImage(Assets.cancelImage, leftX, leftY, Graphics.LEFT | Graphics.BOTTOM);
		}
		else {
			g.drawImage(Assets.cancelImage, rightX, rightY, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/***************************************************************************
	 * 绘制动画跑马灯文本
	 */
	private static int marqueeOffset = 0;

	/**
	 * Returns the shared marquee to its start at the right edge; every drawMarqueeLine call uses
	 * this one offset, whatever string or box it is given.
	 */
	public static void reset() {
		marqueeOffset = 0;
	}

	public static void drawMarqueeLine (Graphics g, String str, int color,
			int boundsX, int boundsY, int boundsW, int boundsH) {
		g.setColor(color);
		g.setFont(Globals.smallFont);

		// The text starts just past the right edge and moves left 2 pixels per call, inside a clip
		// inset 3 pixels on each side.
		g.setClip(boundsX + 3, boundsY, boundsW - 6, boundsH);
		g.drawString(str, boundsX + boundsW + marqueeOffset, boundsY + (boundsH
				- Globals.cjkCharWidth) / 2 - 1, Graphics.LEFT | Graphics.TOP);
		Scene.clipToScreen(g);
		marqueeOffset -= 2;
		// It restarts once the text has fully passed the left edge: with boundsW 100 and a
		// 60-pixel string the offset must fall below -160, which happens on the 81st call.
		if (marqueeOffset < -Globals.smallFont.stringWidth(str) - boundsW) {
			marqueeOffset = 0;
		}
	}

	/***************************************************************************
	 * 绘制数字
	 */
	private static String digits;
	private static int digitWidth;
	private static int digitIndex;
	
	public static void drawNumber (Graphics g, Image[] num, int value,
			int x, int y) {
		// Each character minus '0' selects the glyph, so 205 draws num[2], num[0] and num[5] at x,
		// x plus one width and x plus two widths; every step uses the width of num[0].
		digits = Integer.toString(value);
		digitWidth = num[0].getWidth();
		for (int i = 0; i < digits.length(); i++) {
			digitIndex = digits.charAt(i) - '0';
			g.drawImage(num[digitIndex], x + i * digitWidth, y,
					Graphics.LEFT | Graphics.BOTTOM);
		}
	}
	
	/***************************************************************************
	 * 绘制以分隔符隔开的两个数字
	 */
	private static int first;

	public static void drawNumberPair (Graphics g, Image[] num, int value1,
			int value2, int x, int y) {
		digits = Integer.toString(value1);
		first = digits.length();
		digitWidth = num[0].getWidth();
		for (int i = 0; i < digits.length(); i++) {
			digitIndex = digits.charAt(i) - '0';
			g.drawImage(num[digitIndex], x + i * digitWidth, y,
					Graphics.LEFT | Graphics.BOTTOM);
		}
		
		// num[10] is the separator: with 12 and 30 and 6-pixel digits, the first number covers x
		// to x+12, the separator sits at x+12 and the second starts at x+18.
		g.drawImage(num[10], x + first * digitWidth, y, Graphics.LEFT | Graphics.BOTTOM);

		digits = Integer.toString(value2);
		int second = digits.length();
		for (int i = 0; i < second; i++) {
			digitIndex = digits.charAt(i) - '0';
			g.drawImage(num[digitIndex], x + (first + 1) * digitWidth + i
					* digitWidth, y, Graphics.LEFT | Graphics.BOTTOM);
		}
	}
	
	/***************************************************************************
	 * 绘制图标、两个数字及其间的增减标志
	 */
	public static void drawNumberWithIcon (Graphics g, Image icon, Image[] num,
			int value1, int value2, int x, int y) {
		// The arrow index is 0 when value2 is larger, 1 when it is smaller and 2 when equal.
		int rising = value2 - value1 > 0 ? 0 : (value2 - value1 < 0) ? 1 : 2;
		
		g.drawImage(icon, x, y, Graphics.LEFT|Graphics.BOTTOM);
		
		digits = Integer.toString(value1);
		first = digits.length();
		digitWidth = num[0].getWidth();
		for (int i = 0; i < digits.length(); i++) {
			digitIndex = digits.charAt(i) - '0';
			// From left to right: icon, 8-pixel gap, value1, gap, arrow, gap, value2, each x
			// adding the widths before it.
			g.drawImage(num[digitIndex], x + 8 + icon.getWidth() + i * digitWidth,
					y, Graphics.LEFT | Graphics.BOTTOM);
		}

		g.drawImage(Assets.jtImages[rising], x + 8 + 8 + icon.getWidth() + first
				* digitWidth, y, Graphics.LEFT | Graphics.BOTTOM);

		digits = Integer.toString(value2);
		int second = digits.length();
		for (int i = 0; i < second; i++) {
			digitIndex = digits.charAt(i) - '0';
			g.drawImage(num[digitIndex], x + 8 + 8 + 8 + icon.getWidth() + first
					* digitWidth + Assets.jtImages[rising].getWidth() + i * digitWidth,
					y, Graphics.LEFT | Graphics.BOTTOM);
		}
	}
	
	/***************************************************************************
	 * 绘制带面板的物品图标和数量
	 */
	public static void drawItemRow (Graphics g, Image icon, int count,
			int boundsX, int boundsY, int boundsW, int boundsH) {
		drawLightPanel(g, boundsX, boundsY, boundsW, boundsH);
		// The panel is always drawn, but a zero count leaves it empty; drawIconValue likewise
		// draws nothing for zero.
		if (count != 0) {
			g.drawImage(icon, boundsX + 8, boundsY + boundsH
					- (boundsH - icon.getHeight()) / 2, Graphics.LEFT
					| Graphics.BOTTOM);
			drawNumber(
					g,
					Assets.lsNumImages,
					count,
					boundsX + 8 + icon.getWidth(),
					boundsY + boundsH - (boundsH - icon.getHeight()) / 2);
		}
	}
	
	/***************************************************************************
	 * 绘制图标和整数
	 */
	public static void drawIconValue (Graphics g, Image icon, int count, int x, int y) {
		if (count != 0) {
			g.drawImage(icon, x, y, Graphics.LEFT | Graphics.BOTTOM);
			drawNumber(g, Assets.lsNumImages, count, x + 8 + icon.getWidth(), y);
		}
	}

	public static void drawLabeledIcon (Graphics g, Image icon, String label,
			int color, int boundsX, int boundsY, int boundsW, int boundsH) {
		drawLightPanel(g, boundsX, boundsY, boundsW, boundsH);
		// The icon is centred vertically, and the label's bottom sits 2 pixels above the icon's
		// bottom.
		g.drawImage(icon, boundsX + 3, boundsY + boundsH
				- (boundsH - icon.getHeight()) / 2, Graphics.LEFT
				| Graphics.BOTTOM);

		g.setFont(Globals.smallFont);
		g.setColor(color);
		g.drawString(label, boundsX + 3 + icon.getWidth(), boundsY + boundsH
				- (boundsH - icon.getHeight()) / 2 - 2, Graphics.LEFT
				| Graphics.BOTTOM);
	}
	
	/***************************************************************************
	 * 绘制上图标和下图标
	 */
	public static void drawTwoIconRows (Graphics g, Image icon1, int count1,
			Image icon2, int count2, int boundsX, int boundsY, int boundsH) {
		// The height is halved and each icon is centred in its half: with boundsH 40 and 10-pixel
		// icons the bottoms fall at boundsY + 15 and boundsY + 35, and a zero count skips its row.
		if (count1 != 0) {
			g.drawImage(icon1, boundsX + 8, boundsY + boundsH / 2
					- (boundsH / 2 - icon1.getHeight()) / 2, Graphics.LEFT
					| Graphics.BOTTOM);
			drawNumber(
					g,
					Assets.lsNumImages,
					count1,
					boundsX + 8 + icon1.getWidth(),
					boundsY + boundsH / 2
					- (boundsH / 2 - icon1.getHeight()) / 2);
		}
		if (count2 != 0) {
			g.drawImage(icon2, boundsX + 8, boundsY + boundsH
					- (boundsH / 2 - icon2.getHeight()) / 2, Graphics.LEFT
					| Graphics.BOTTOM);
			drawNumber(
					g,
					Assets.lsNumImages,
					count2,
					boundsX + 8 + icon2.getWidth(),
					boundsY + boundsH
					- (boundsH / 2 - icon2.getHeight()) / 2);
		}
	}
}
