/*
 * Chains LinkNode entries holding a position and direction; each appended node's next points at
 * the previous tail, so following next from tail walks back to head.
 */
package unnamed;

/**
 * 节点列表
 */
public final class NodeList {
	public LinkNode head;
	public LinkNode tail;

	public NodeList() {
		head = null;
		tail = null;
	}

	public final void append(int x, int y, int direction) {
		// 空列表
		if (head == null) {
			head = new LinkNode(x, y, direction);
			tail = head;
		} else {
			LinkNode newNode = null;

			newNode = new LinkNode(x, y, direction);
			// 新节点指向原来的尾节点
			newNode.next = tail;

			tail = newNode;
		}
	}
}
