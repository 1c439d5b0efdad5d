/*
 * Loads an enemy stat table from the "enemys" section of a bundled text resource into parallel
 * static arrays, one slot per table row, and then answers per-row queries by row index. loadTable
 * must run before any getter or calc method, because every array stays null until it does. The
 * calc methods start from a row's base value and step it once per level above 1, using long
 * arithmetic with integer division. They all share the scratch field tempValue.
 */
package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class GameData {

	/**
	 * Number of rows read by loadTable. Every array below is allocated with this length, and
	 * getFolderName bounds-checks against it.
	 */
	private static int count = 0;
	private static String[] names;
	private static byte[] folders;
	private static byte[] rarity;
	private static byte[] baseExp;
	private static short[] baseHp;
	private static short[] baseMp;
	private static byte[] baseDamage;
	private static byte[] baseDefense;
	private static byte[] baseCrit;
	private static byte[] baseSpeed;
	private static short[] expRewardMin;
	private static short[] expRewardMax;
	private static short[] moneyRewardMin;
	private static short[] moneyRewardMax;
	private static short[] skillId;
	// 掉落道具
	private static byte[][] itemDropIds;
	private static short[] evolveLevel;
	private static byte[][] equipDropIds;
	private static byte[][] skillIds;
	private static byte[][] skillLevels;
	/**
	 * Each row owns its own inner array, sized to however many comma-separated numbers its cell
	 * held, so inner lengths can differ between rows.
	 */
	private static byte[][] hitFrames = null;

	/**
	 * Scratch accumulator that every calc method overwrites at its start. A result is only valid
	 * until the next calc call. It is a long so that the multiply-by-percent step does not
	 * overflow before the divide.
	 */
	private static long tempValue = 0;

	private GameData() {
	}

	/**
	 * Fills every array from the table and replaces any earlier load, since each array is
	 * reallocated. Each cell must parse as the numeric type it is read into, or a
	 * NumberFormatException ends the load partway through.
	 */
	public static void loadTable() {
		TextUtils tu = TextUtils.getInstance();
		String tableText = null;
		try {
			// If reading fails, an error Alert is shown and tableText stays null, but the code
			// below still runs with that null.
			tableText = tu.readResourceText("/b/1");
		} catch (IOException e) {
			e.printStackTrace();
			Log.printObject(e);
			Alert alert = new Alert("出现错误!", e.toString(), null,
					AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			SpicyRedCliff.getInstance().display.setCurrent(alert);
		}

		// Keeps only the text belonging to the "enemys" section of the resource.
		tableText = TextUtils.extractSection(tableText, "enemys");

		// Splits the section into a 2D string grid using '=' and '|' as separators. Each outer
		// entry becomes one enemy row.
		String table[][] = TextUtils.parseTable(tableText, '=', '|');

		Log.printLine(table.length + "个条目   :    " + table[0].length
				+ "  个元素属性");
		// Prints the full grid only when console output is enabled. Null cells are skipped so that
		// short rows still print.
		if (GameConfig.console) {
			for (int i = 0; i < table.length; i++) {
				for (int j = 0; j < table[i].length; j++) {
					if (table[i][j] != null)
						Log.print(table[i][j] + "\t|\t");
				}
				Log.newLine();
			}
		}

		count = table.length;
		names = new String[count];
		folders = new byte[count];
		rarity = new byte[count];
		baseExp = new byte[count];
		baseHp = new short[count];
		baseMp = new short[count];
		baseDamage = new byte[count];
		baseDefense = new byte[count];
		baseCrit = new byte[count];
		baseSpeed = new byte[count];
		expRewardMin = new short[count];
		expRewardMax = new short[count];
		moneyRewardMin = new short[count];
		moneyRewardMax = new short[count];
		skillId = new short[count];
		itemDropIds = new byte[count][];
		evolveLevel = new short[count];
		equipDropIds = new byte[count][];
		skillIds = new byte[count][];
		skillLevels = new byte[count][];
		hitFrames = new byte[count][];

		for (byte y = 0; y < count; y++) {
			Log
					.printLine("-------------------------------------------------------------------------------------------------------------------------------------------------------------");
			// Cell 0 of each row is never read. Fields start at cell 1.
			names[y] = table[y][1];
			Log.print(names[y] + "\t|\t");
			folders[y] = Byte.parseByte(table[y][2]);
			Log.print(folders[y] + "\t|\t");
			rarity[y] = Byte.parseByte(table[y][3]);
			Log.print(rarity[y] + "\t|\t");
			baseExp[y] = Byte.parseByte(table[y][4]);
			Log.print(baseExp[y] + "\t|\t");
			baseHp[y] = Short.parseShort(table[y][5]);
			Log.print(baseHp[y] + "\t|\t");
			baseMp[y] = Short.parseShort(table[y][6]);
			Log.print(baseMp[y] + "\t|\t");
			baseDamage[y] = Byte.parseByte(table[y][7]);
			Log.print(baseDamage[y] + "\t|\t");
			baseDefense[y] = Byte.parseByte(table[y][8]);
			Log.print(baseDefense[y] + "\t|\t");
			baseCrit[y] = Byte.parseByte(table[y][9]);
			Log.print(baseCrit[y] + "\t|\t");
			baseSpeed[y] = Byte.parseByte(table[y][10]);
			Log.print(baseSpeed[y] + "\t|\t");
			expRewardMin[y] = Short.parseShort(table[y][11]);
			Log.print(expRewardMin[y] + "\t|\t");
			expRewardMax[y] = Short.parseShort(table[y][12]);
			Log.print(expRewardMax[y] + "\t|\t");
			// Cells 13 and 14 are parsed as bytes, so they must lie in -128..127 even though they
			// are stored in short arrays.
			moneyRewardMin[y] = Byte.parseByte(table[y][13]);
			Log.print(moneyRewardMin[y] + "\t|\t");
			moneyRewardMax[y] = Byte.parseByte(table[y][14]);
			Log.print(moneyRewardMax[y] + "\t|\t");
			skillId[y] = Short.parseShort(table[y][15]);
			Log.print(skillId[y] + "\t|\t");
			String itemDropList[] = null;
			itemDropList = TextUtils.splitByChar(table[y][16], ',');
			// When the cell yields no list, itemDropIds[y] stays null, so getItemDropIds can
			// return null for that row. The equip list at cell 18 is handled the same way.
			if (itemDropList != null) {
				itemDropIds[y] = new byte[itemDropList.length];
				for (byte x = 0; x < itemDropList.length; x++) {
					itemDropIds[y][x] = Byte.parseByte(itemDropList[x]);
					Log.print(itemDropIds[y][x] + " , ");

				}
				Log.print("\t|\t");

			}

			evolveLevel[y] = Short.parseShort(table[y][17]);
			Log.print(evolveLevel[y] + "\t|\t");
			String equipDropList[] = null;
			equipDropList = TextUtils.splitByChar(table[y][18], ',');
			if (equipDropList != null) {
				equipDropIds[y] = new byte[equipDropList.length];
				for (byte x = 0; x < equipDropList.length; x++) {
					equipDropIds[y][x] = Byte.parseByte(equipDropList[x]);
					Log.print(equipDropIds[y][x] + " , ");
				}
				Log.print("\t|\t");
			}
			// Cells 19, 20 and 21 are split and sized with no null check, so each must yield a
			// list.
			String skillIdList[] = TextUtils.splitByChar(table[y][19], ',');
			skillIds[y] = new byte[skillIdList.length];
			for (byte x = 0; x < skillIdList.length; x++) {
				skillIds[y][x] = Byte.parseByte(skillIdList[x]);
				Log.print(skillIds[y][x] + " , ");
			}
			Log.print("\t|\t");
			String skillLevelList[] = TextUtils.splitByChar(table[y][20], ',');
			skillLevels[y] = new byte[skillLevelList.length];
			for (byte x = 0; x < skillLevelList.length; x++) {
				skillLevels[y][x] = Byte.parseByte(skillLevelList[x]);
				Log.print(skillLevels[y][x] + " , ");
			}
			Log.print("\t|\t");
			String hitFrameList[] = TextUtils.splitByChar(table[y][21], ',');
			hitFrames[y] = new byte[hitFrameList.length];
			for (byte x = 0; x < hitFrameList.length; x++) {
				hitFrames[y][x] = Byte.parseByte(hitFrameList[x]);
				Log.print(hitFrames[y][x] + " , ");
			}
			Log.print("\t|\t");

			Log.newLine();

		}
		// Requests a collection once the parsed grid and its strings are no longer needed.
		System.gc();
	}

	/**
	 * A negative index gives null. An index at or past count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getName(int index) {
		if (index > -1) {
			return names[index];
		} else {
			return null;
		}
	}

	/**
	 * 取文件夹编号，索引越界时返回0
	 */
	public final static byte getFolderName(int index) {
		byte folder = 0;
		if (index > -1 && index < count) {
			folder = GameData.folders[index];
		}
		return folder;
	}

	// 按等级逐级递推经验值
	public final static int calcExp(int index, short lv) {
		// Compounds 15% per level up to 10, 20% up to 25, then 30%, truncating at every step.
		// Example: base 10 at lv 3 gives 10*115/100=11, then 11*115/100=12, so the result is 12.
		// For lv 1 or lower the base is returned unchanged.
		GameData.tempValue = baseExp[index];
		for (int i = 1; i < lv; i++) {
			if (i <= 10) {
				GameData.tempValue *= 115;
				GameData.tempValue /= 100;
			} else if (i <= 25) {
				GameData.tempValue *= 120;
				GameData.tempValue /= 100;
			} else {
				GameData.tempValue *= 130;
				GameData.tempValue /= 100;
			}
		}
		Log.printLine("name:" + GameData.getName(index) + "lv:" + lv
				+ " Exp:" + GameData.tempValue);
		return (int) GameData.tempValue;
	}

	// 前10级线性增长，之后按百分比增长
	public final static int calcHp(int index, short lv) {
		// Example: base 50 at lv 12 adds 50 ten times, giving 550, then 550*110/100=605. From step
		// 31 onward the growth is 5% per level. calcMp follows the same steps on baseMp.
		GameData.tempValue = baseHp[index];
		for (int i = 1; i < lv; i++) {
			if (i <= 10) {
				GameData.tempValue += baseHp[index];
			} else {
				if (i <= 30) {
					GameData.tempValue *= 110;
				} else {
					GameData.tempValue *= 105;
				}
				GameData.tempValue /= 100;
			}
		}

		return (int) GameData.tempValue;
	}

	// 前10级线性增长，之后按百分比增长
	public final static int calcMp(int index, short lv) {
		GameData.tempValue = baseMp[index];

		for (int i = 1; i < lv; i++) {
			if (i <= 10) {
				GameData.tempValue += baseMp[index];
			} else {
				if (i <= 30) {
					GameData.tempValue *= 110;
				} else {
					GameData.tempValue *= 105;
				}
				GameData.tempValue /= 100;
			}

		}

		return (int) GameData.tempValue;
	}

	/**
	 * Grows 20% per step up to 10, 10% up to 30, then 5%. Example: base 5 at lv 3 gives 6, then
	 * 720/100=7.
	 */
	public final static int calcDamage(int index, short lv) {
		GameData.tempValue = baseDamage[index];

		for (int i = 1; i < lv; i++) {
			if (i <= 10) {
				GameData.tempValue *= 120;
				GameData.tempValue /= 100;
			} else {
				if (i <= 30) {
					GameData.tempValue *= 110;
					GameData.tempValue /= 100;
				} else {
					GameData.tempValue *= 105;
					GameData.tempValue /= 100;
				}
			}
		}
		Log.printLine("name:" + GameData.getName(index) + "lv:" + lv
				+ " damage:" + GameData.tempValue);
		return (int) GameData.tempValue;

	}

	/**
	 * Same shape as calcDamage, except steps 11 to 30 grow 15% instead of 10%.
	 */
	public final static int calcDefense(int index, short lv) {
		GameData.tempValue = baseDefense[index];

		for (int i = 1; i < lv; i++) {
			if (i <= 10) {
				GameData.tempValue *= 120;
				GameData.tempValue /= 100;
			} else {
				if (i <= 30) {
					GameData.tempValue *= 115;
					GameData.tempValue /= 100;
				} else {
					GameData.tempValue *= 105;
					GameData.tempValue /= 100;
				}
			}
		}
		Log.printLine("name:" + GameData.getName(index) + "lv:" + lv
				+ " Defense:" + GameData.tempValue);
		return (int) GameData.tempValue;

	}

	/**
	 * Truncation can cancel the 20% steps for small bases. Example: base 3 gives 360/100=3 at each
	 * of the first ten steps, so at lv 12 the result is 3+2=5.
	 */
	public final static int calcCrit(int index, short lv) {
		GameData.tempValue = baseCrit[index];
		for (int i = 1; i < lv; i++) {
			if (i <= 10) {
				GameData.tempValue *= 120;
				GameData.tempValue /= 100;
			} else {
				GameData.tempValue += 2;
			}
		}

		return (int) GameData.tempValue;
	}

	/**
	 * Grows 50% per step up to 10, then adds 1 per level. Example: base 2 at lv 4 goes 3, then 4
	 * (from 450/100), then 6. A base of 0 stays 0 until step 11.
	 */
	public final static int calcSpeed(int index, short lv) {
		GameData.tempValue = baseSpeed[index];
		for (int i = 1; i < lv; i++) {
			if (i <= 10) {
				GameData.tempValue *= 150;
				GameData.tempValue /= 100;
			} else {
				GameData.tempValue += 1;
			}
		}

		return (int) GameData.tempValue;
	}

	/**
	 * Grows 10% per step up to 10, 15% up to 25, then 5%. Example: base 100 at lv 3 gives 110,
	 * then 121.
	 */
	public final static int calcExpRewardMin(int index, short lv) {
		GameData.tempValue = expRewardMin[index];
		for (int i = 1; i < lv; i++) {
			if (i <= 10) {
				GameData.tempValue *= 110;
				GameData.tempValue /= 100;
			} else {
				if (i <= 25) {
					GameData.tempValue *= 115;
					GameData.tempValue /= 100;
				} else {
					GameData.tempValue *= 105;
					GameData.tempValue /= 100;
				}
			}
		}
		return (int) GameData.tempValue;
	}

	/**
	 * Uses the same growth bands as calcExpRewardMin, applied to cell 12.
	 */
	public final static int calcExpRewardMax(int index, short lv) {
		GameData.tempValue = expRewardMax[index];
		for (int i = 1; i < lv; i++) {
			if (i <= 10) {
				GameData.tempValue *= 110;
				GameData.tempValue /= 100;
			} else {
				if (i <= 25) {
					GameData.tempValue *= 115;
					GameData.tempValue /= 100;
				} else {
					GameData.tempValue *= 105;
					GameData.tempValue /= 100;
				}
			}
		}

		return (int) GameData.tempValue;
	}

	/**
	 * Uses the same growth bands as the exp reward methods, starting from cell 13.
	 */
	public final static int calcMoneyRewardMin(int index, short lv) {
		GameData.tempValue = moneyRewardMin[index];
		for (int i = 1; i < lv; i++) {
			if (i <= 10) {
				GameData.tempValue *= 110;
				GameData.tempValue /= 100;
			} else {
				if (i <= 25) {
					GameData.tempValue *= 115;
					GameData.tempValue /= 100;
				} else {
					GameData.tempValue *= 105;
					GameData.tempValue /= 100;
				}
			}
		}

		return (int) GameData.tempValue;
	}

	/**
	 * Uses the same growth bands as calcMoneyRewardMin, starting from cell 14.
	 */
	public final static int calcMoneyRewardMax(int index, short lv) {
		GameData.tempValue = moneyRewardMax[index];
		for (int i = 1; i < lv; i++) {
			if (i <= 10) {
				GameData.tempValue *= 110;
				GameData.tempValue /= 100;
			} else {
				if (i <= 25) {
					GameData.tempValue *= 115;
					GameData.tempValue /= 100;
				} else {
					GameData.tempValue *= 105;
					GameData.tempValue /= 100;
				}
			}
		}
		return (int) GameData.tempValue;
	}

	/**
	 * Returns the value parsed from cell 15, which is held in skillId.
	 */
	public final static short getItemDropChance(int index) {
		return skillId[index];
	}

	public final static byte[] getItemDropIds(int index) {
		return itemDropIds[index];
	}

	/**
	 * Returns the value parsed from cell 17, which is held in evolveLevel.
	 */
	public final static short getEquipDropChance(int index) {
		return evolveLevel[index];
	}

	public final static byte[] getEquipDropIds(int index) {
		return equipDropIds[index];
	}

	public final static byte[] getSkillIds(int index) {
		return skillIds[index];
	}

	public final static byte[] getSkillLevels(int index) {
		return skillLevels[index];
	}

	/**
	 * state indexes the comma list from cell 21 for that row. It must be below that list's length,
	 * or the call throws.
	 */
	public final static byte getFrameIndex(int index, int state) {
		return hitFrames[index][state];
	}

	/**
	 * Returns 0 until loadTable has run.
	 */
	public final static int getCount() {
		return GameData.count;
	}
}
