/*
 * Singly linked node holding a position and a direction; next chains the nodes together.
 */
package unnamed;

/** 队伍路径节点 */
public final class LinkNode {
	public int x, y, direction;
	public LinkNode next;

	public LinkNode(int x, int y, int direction) {
		setPosition(direction, x, y);
	}

	/**
	 * Takes direction first, unlike the constructor.
	 */
	public final void setPosition(int direction, int x, int y) {
		this.direction = direction;
		this.x = x;
		this.y = y;
	}
}
