/*
 * Reads the animation resource whole and splits it into lines, then each line into frames of tile,
 * dx and dy; an unreadable or malformed file leaves one action whose single frame draws tile 0
 * with no offset. setAction or play resets out-of-range indices to 0, and update loops the frame
 * index.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the tile-sprite runtime, which cannot be had. Its animation
 * file is its own text format: one line per action, each a comma-separated
 * list of frames "tile:dx:dy" (tile = index into the images given, dx/dy =
 * offset of the tile's top-left corner from the reference point).
 */
public final class PlayerSprite {
	public int posX, posY;
	public int frameIndex;
	private Image[] tiles;
	// [action][frame][tile, dx, dy]
	private int[][][] actions;
	private int action;

	public PlayerSprite(String path, Image[] tiles) {
		this.tiles = tiles;
		try {
			InputStream in = getClass().getResourceAsStream(path);
			StringBuffer text = new StringBuffer();
			for (int c; (c = in.read()) != -1;) {
				text.append((char) c);
			}
			in.close();
			Vector lines = new Vector();
			for (int start = 0, end; start < text.length(); start = end + 1) {
				end = text.toString().indexOf('\n', start);
				end = end < 0 ? text.length() : end;
				lines.addElement(parseAction(text.toString().substring(start, end).trim()));
			}
			actions = new int[lines.size()][][];
			lines.copyInto(actions);
		} catch (Exception e) {
			Log.printLine("animation " + path + " unreadable: " + e);
			actions = new int[][][] { { { 0, 0, 0 } } };
		}
	}

	private static int[][] parseAction(String line) {
		Vector frames = new Vector();
		for (int start = 0, end; start <= line.length(); start = end + 1) {
			end = line.indexOf(',', start);
			end = end < 0 ? line.length() : end;
			String frame = line.substring(start, end);
			int firstColon = frame.indexOf(':'), secondColon = frame.indexOf(':', firstColon + 1);
			frames.addElement(new int[] { Integer.parseInt(frame.substring(0, firstColon)),
					Integer.parseInt(frame.substring(firstColon + 1, secondColon)), Integer.parseInt(frame.substring(secondColon + 1)) });
		}
		int[][] result = new int[frames.size()][];
		frames.copyInto(result);
		return result;
	}

	public void setAction(int index) {
		action = index >= 0 && index < actions.length ? index : 0;
		frameIndex = 0;
	}

	public void play(int index) {
		setAction(index);
	}

	public int getFrameCount() {
		return actions[action].length;
	}

	public void setFrame(int frame) {
		frameIndex = frame;
	}

	public void update() {
		frameIndex = (frameIndex + 1) % getFrameCount();
	}

	public void draw(Graphics g) {
		draw(g, posX, posY);
	}

	public void draw(Graphics g, int x, int y) {
		int[] frame = actions[action][frameIndex];
		g.drawImage(tiles[frame[0]], x + frame[1], y + frame[2], Graphics.TOP | Graphics.LEFT);
	}
}
