/*
 * An integer rectangle, plus a static overlap test that works on raw coordinates.
 */
package unnamed;

/** 矩形区域 */
public final class Collision {
	public int x, y, width, height;

	public Collision(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * The comparisons are strict, so boxes that only touch, like ax 0 aw 10 and bx 10, don't
	 * overlap.
	 */
	public static boolean overlaps(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
		return ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
	}
}
