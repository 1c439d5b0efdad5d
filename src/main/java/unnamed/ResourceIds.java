/*
 * Loads a table of image names and offsets from the images section of resource /a/2. It answers
 * lookups for image names, portraits and color codes. load must run before idOf, or every lookup
 * misses and returns -1.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/** 图片包索引(/a/2: 名称=字节偏移)与颜色代码表 */
public final class ResourceIds {
	private static Hashtable offsets = new Hashtable();

	public static void load() {
		String[][] rows = null;
		try {
			rows = TextUtils.parseTable(TextUtils.extractSection(
					TextUtils.getInstance().readResourceText("/a/2"), "images"), '=', '|');
		} catch (IOException e) {
			Log.printObject(e);
			// On a read failure the table stays empty and lookups return -1.
			return;
		}
		for (int i = 0; i < rows.length; i++) {
			// A duplicate name overwrites the earlier offset, and a non-numeric offset throws
			// NumberFormatException out of load.
			offsets.put(rows[i][0], new Long(Long.parseLong(rows[i][1])));
		}
	}

	public static long idOf(String name) {
		Long offset = (Long) offsets.get(name);
		if (offset == null) {
			Log.printLine("找不到图片:" + name);
			return -1;
		}
		return offset.longValue();
	}

	/** $X 颜色代码 */
	public static int colorOf(char code) {
		switch (code) {
		case 'A':
			return 0x000000;
		case 'C':
			return 0xFF3333;
		case 'D':
			return 0xFFCC66;
		case 'E':
			return 0x66FF66;
		// Unknown codes fall back to white.
		default:
			return 0xFFFFFF;
		}
	}

	/** 对话头像 /c/1 */
	public static long imageIdFor(int portrait) {
		return idOf("head" + portrait);
	}

	public static String nameOf(int charId) {
		return String.valueOf(GameData.getFolderName(charId));
	}
}
