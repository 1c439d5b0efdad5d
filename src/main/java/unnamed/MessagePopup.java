/*
 * Singleton message box. addLine queues text, setVisible(true) shows it, and paint draws the lines
 * centred on screen. Hiding the box discards the queued lines, so lines added before a hide are
 * lost.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** 屏幕居中的消息框 */
public final class MessagePopup {
	private static MessagePopup instance;
	private Vector lines = new Vector();
	public boolean visible;
	public boolean hasMessages;

	private MessagePopup() {
	}

	public static MessagePopup getInstance() {
		if (instance == null) {
			instance = new MessagePopup();
		}
		return instance;
	}

	public final void addLine(String s) {
		lines.addElement(s);
		hasMessages = true;
	}

	/** 隐藏时清空消息 */
	public final void setVisible(boolean v) {
		visible = v;
		if (!v) {
			lines.removeAllElements();
			hasMessages = false;
		}
	}

	public final void paint(Graphics g) {
		if (!visible) {
			return;
		}
		Scene.clipToScreen(g);
		// Each line is one CJK character width tall plus 4 px of spacing.
		int step = Globals.cjkCharWidth + 4;
		int w = 0;
		for (int i = 0; i < lines.size(); i++) {
			w = Math.max(w, Globals.smallFont.stringWidth((String) lines.elementAt(i)));
		}
		// The panel is the widest line plus 8 px on each side. Its height adds 6 px at top and
		// bottom, so 2 lines with a step of 16 give 44.
		w += 16;
		int h = lines.size() * step + 12;
		int x = (GameConfig.screenWidth - w) / 2;
		int y = (GameConfig.screenHeight - h) / 2;
		UiRenderer.drawDarkPanel(g, x, y, w, h);
		g.setFont(Globals.smallFont);
		g.setColor(0xFFFFFF);
		for (int i = 0; i < lines.size(); i++) {
			// Text is centred on GameConfig.halfWidth rather than on the panel's x.
			g.drawString((String) lines.elementAt(i), GameConfig.halfWidth, y + 6 + i * step, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
