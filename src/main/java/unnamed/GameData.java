package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class GameData {

	private static int count = 0;
	private static String[] names;
	private static byte[] category;
	private static byte[] rarity;
	private static byte[] baseExp;
	private static short[] baseHp;
	private static short[] baseMp;
	private static byte[] baseDamage;
	private static byte[] baseDefense;
	private static byte[] hpGrowthBase;
	private static byte[] mpGrowthBase;
	private static short[] attackPower;
	private static short[] magicPower;
	private static short[] agility;
	private static short[] resistance;
	private static short[] skillId;
	// 可习得部
	private static byte[][] learnSkills;
	private static short[] evolveLevel;
	private static byte[][] evolveTargets;
	private static byte[][] itemDrops;
	private static byte[][] moveIds;
	private static byte[][] affinityTable = null;

	private static long tempValue = 0;

	private GameData() {
	}

	public static void loadTable() {
		TextUtils tu = TextUtils.getInstance();
		String tableText = null;
		try {
			tableText = tu.readResourceText("/b/1");
		} catch (IOException e) {
			e.printStackTrace();
			Log.printObject(e);
			Alert alert = new Alert("出现错误!", e.toString(), null,
					AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			SpicyRedCliff.getInstance().display.setCurrent(alert);
		}

		tableText = TextUtils.extractSection(tableText, "enemys");

		String table[][] = TextUtils.parseTable(tableText, '=', '|');

		Log.printLine(table.length + "个条目   :    " + table[0].length
				+ "  个元素属性");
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
		category = new byte[count];
		rarity = new byte[count];
		baseExp = new byte[count];
		baseHp = new short[count];
		baseMp = new short[count];
		baseDamage = new byte[count];
		baseDefense = new byte[count];
		hpGrowthBase = new byte[count];
		mpGrowthBase = new byte[count];
		attackPower = new short[count];
		magicPower = new short[count];
		agility = new short[count];
		resistance = new short[count];
		skillId = new short[count];
		learnSkills = new byte[count][];
		evolveLevel = new short[count];
		evolveTargets = new byte[count][];
		itemDrops = new byte[count][];
		moveIds = new byte[count][];
		affinityTable = new byte[count][];

		for (byte y = 0; y < count; y++) {
			Log
					.printLine("-------------------------------------------------------------------------------------------------------------------------------------------------------------");
			names[y] = table[y][1];
			Log.print(names[y] + "\t|\t");
			category[y] = Byte.parseByte(table[y][2]);
			Log.print(category[y] + "\t|\t");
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
			hpGrowthBase[y] = Byte.parseByte(table[y][9]);
			Log.print(hpGrowthBase[y] + "\t|\t");
			mpGrowthBase[y] = Byte.parseByte(table[y][10]);
			Log.print(mpGrowthBase[y] + "\t|\t");
			attackPower[y] = Short.parseShort(table[y][11]);
			Log.print(attackPower[y] + "\t|\t");
			magicPower[y] = Short.parseShort(table[y][12]);
			Log.print(magicPower[y] + "\t|\t");
			agility[y] = Byte.parseByte(table[y][13]);
			Log.print(agility[y] + "\t|\t");
			resistance[y] = Byte.parseByte(table[y][14]);
			Log.print(resistance[y] + "\t|\t");
			skillId[y] = Short.parseShort(table[y][15]);
			Log.print(skillId[y] + "\t|\t");
			String svbItems1[] = null;
			svbItems1 = TextUtils.splitByChar(table[y][16], ',');
			if (svbItems1 != null) {
				learnSkills[y] = new byte[svbItems1.length];
				for (byte x = 0; x < svbItems1.length; x++) {
					learnSkills[y][x] = Byte.parseByte(svbItems1[x]);
					Log.print(learnSkills[y][x] + " , ");

				}
				Log.print("\t|\t");

			}

			evolveLevel[y] = Short.parseShort(table[y][17]);
			Log.print(evolveLevel[y] + "\t|\t");
			String svbItems2[] = null;
			svbItems2 = TextUtils.splitByChar(table[y][18], ',');
			if (svbItems2 != null) {
				evolveTargets[y] = new byte[svbItems2.length];
				for (byte x = 0; x < svbItems2.length; x++) {
					evolveTargets[y][x] = Byte.parseByte(svbItems2[x]);
					Log.print(evolveTargets[y][x] + " , ");
				}
				Log.print("\t|\t");
			}
			String svbItems3[] = TextUtils.splitByChar(table[y][19], ',');
			itemDrops[y] = new byte[svbItems3.length];
			for (byte x = 0; x < svbItems3.length; x++) {
				itemDrops[y][x] = Byte.parseByte(svbItems3[x]);
				Log.print(itemDrops[y][x] + " , ");
			}
			Log.print("\t|\t");
			String svbItems4[] = TextUtils.splitByChar(table[y][20], ',');
			moveIds[y] = new byte[svbItems4.length];
			for (byte x = 0; x < svbItems4.length; x++) {
				moveIds[y][x] = Byte.parseByte(svbItems4[x]);
				Log.print(moveIds[y][x] + " , ");
			}
			Log.print("\t|\t");
			String svbItems5[] = TextUtils.splitByChar(table[y][21], ',');
			affinityTable[y] = new byte[svbItems5.length];
			for (byte x = 0; x < svbItems5.length; x++) {
				affinityTable[y][x] = Byte.parseByte(svbItems5[x]);
				Log.print(affinityTable[y][x] + " , ");
			}
			Log.print("\t|\t");

			Log.newLine();

		}
		System.gc();
	}

	public static String getName(int index) {
		if (index > -1) {
			return names[index];
		} else {
			return null;
		}
	}

	/**
	 * 取类别，索引越界时返回0
	 */
	public final static byte getFolderName(int index) {
		byte category = 0;
		if (index > -1 && index < count) {
			category = GameData.category[index];
		}
		return category;
	}

	// 按等级逐级递推经验值
	public final static int calcExp(int index, short lv) {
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

	public final static int calcHpGrowth(int index, short lv) {
		GameData.tempValue = hpGrowthBase[index];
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

	public final static int calcMpGrowth(int index, short lv) {
		GameData.tempValue = mpGrowthBase[index];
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

	public final static int calcAttack(int index, short lv) {
		GameData.tempValue = attackPower[index];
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

	public final static int calcMagic(int index, short lv) {
		GameData.tempValue = magicPower[index];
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

	public final static int calcAgility(int index, short lv) {
		GameData.tempValue = agility[index];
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

	public final static int calcResistance(int index, short lv) {
		GameData.tempValue = resistance[index];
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

	public final static short getSkillId(int index) {
		return skillId[index];
	}

	public final static byte[] getSkillLevels(int index) {
		return learnSkills[index];
	}

	public final static short getEvolveLevel(int index) {
		return evolveLevel[index];
	}

	public final static byte[] getEvolveTargets(int index) {
		return evolveTargets[index];
	}

	public final static byte[] getBaseStats(int index) {
		return itemDrops[index];
	}

	public final static byte[] getGrowthStats(int index) {
		return moveIds[index];
	}

	public final static byte getFrameIndex(int index, int index2) {
		return affinityTable[index][index2];
	}

	public final static int getCount() {
		return GameData.count;
	}
}
