/*
 * Loads a '='/'|' separated item table into one static map keyed by each row's first cell. The
 * static getters look a row up by the decimal text of an id and read one column, giving 0 or ""
 * when no row matches. Instances are bag slots built with kind 5.
 */
package unnamed;

import java.util.Hashtable;

/** 道具表(/b/3 useitems),也是道具包里的格子 */
public final class ItemData extends DataLoader {
	// id列文字 -> 该行
	private static Hashtable rows = new Hashtable();

	public ItemData(byte id, int count) {
		// Passes kind 5 with the id and count; Host.count reads items as bag 5.
		super((byte) 5, id, count);
	}

	public static void load(String section) {
		String[][] table = TextUtils.parseTable(section, '=', '|');
		for (int i = 0; i < table.length; i++) {
			// A later row with the same first cell replaces the earlier one, and repeated loads
			// add to the same map.
			rows.put(table[i][0], table[i]);
		}
	}

	private static String cell(int id, int col) {
		// The key is String.valueOf(id), so a row keyed "07" is never found for id 7.
		String[] row = (String[]) rows.get(String.valueOf(id));
		return row == null ? null : row[col];
	}

	private static int number(int id, int col) {
		String s = cell(id, col);
		// An absent row gives 0, while a cell that is not a number makes parseInt throw.
		return s == null ? 0 : Integer.parseInt(s);
	}

	public static String getName(int id) {
		String s = cell(id, 1);
		return s == null ? "" : s;
	}

	/** 0 特殊, 1 单人恢复, 2 全体恢复, 5 单人复活, 6 全体复活 */
	public static int getKind(int id) {
		return number(id, 2);
	}

	/** 价格 */
	public static int getPrice(int id) {
		return number(id, 3);
	}

	/** 提升等级 */
	public static byte getLevelGain(int id) {
		// The cast keeps the low 8 bits, so a cell of 300 reads as 44.
		return (byte) number(id, 4);
	}

	/** 生命 +点数 */
	public static int getHpBonus(int id) {
		return number(id, 5);
	}

	/** 内力 +点数 */
	public static int getMpBonus(int id) {
		return number(id, 6);
	}

	/** 生命 +百分比 */
	public static int getHpPercent(int id) {
		return number(id, 7);
	}

	/** 内力 +百分比 */
	public static int getMpPercent(int id) {
		return number(id, 8);
	}

	public static String getLabel(int id) {
		String s = cell(id, 9);
		return s == null ? "" : s;
	}
}
