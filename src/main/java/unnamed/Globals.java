/*
 * Shared fonts, a line metric taken from the small font, and the runtime handle.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/** 全局字体与运行时 */
public final class Globals {
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	/** 汉字宽度,也用作行高 */
	public static final int cjkCharWidth = smallFont.charWidth('\u56fd');
	/**
	 * Same value as cjkCharWidth, so it also follows the small font.
	 */
	public static final int middleFontSizeEx = cjkCharWidth;
	public static final Runtime runtime = Runtime.getRuntime();
}
