/*
 * Contract for objects painted at a given offset and ordered by their y value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** 可按y排序绘制的对象 */
public interface Drawable {
	void draw(Graphics g, int x, int y);

	int getDrawY();
}
