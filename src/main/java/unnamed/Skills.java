/*
 * Parses one text resource into static per-skill tables and answers lookups by skill id.
 * loadSkills must run before any getter: it reads the overview section into parallel arrays, then
 * one section per skill into a grid of per-level numbers, then the key frame section into one byte
 * array per row. The grid is indexed by skill, level and stat column, and describeSkillLevel turns
 * one of its rows into display text chosen by the skill's type. Every table is sized from its
 * section's row count, so ids must stay below that count.
 */
package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class Skills {
    private static String[] skillNames;
    private static byte[] skillTypes;
    private static byte[] meleeFlags;
    private static byte[] enemySideFlags;
    private static byte[] skillRanks;
    private static byte[] requiredLevels;
    private static String[] skillDescriptions;
    /**
     * skillLevelStats[skill][level][k] holds column k+1 of that level's row; the getters read
     * slots 0, 1, 4, 5 and 7, and describeSkillLevel also reads slot 6.
     */
    private static short[][][] skillLevelStats;
    /**
     * One entry per row of the key frame section, each holding the comma-separated numbers from
     * that row's second column.
     */
    private static byte[][] keyFrames;

    public static void loadSkills() {
        TextUtils instance = TextUtils.getInstance();
        String resource = null;
        try {
            resource = instance.readResourceText("/b/8");
        } catch (IOException ex) {
            final IOException error = ex;
            ex.printStackTrace();
            Log.printObject(error);
            final Alert alert;
            (alert = new Alert("\u51fa\u73b0\u9519\u8bef!", error.toString(), null, AlertType.ERROR)).setTimeout(
                    Alert.FOREVER);
            SpicyRedCliff.getInstance().display.setCurrent(alert);
        }
        final String[][] rows = TextUtils.parseTable(TextUtils.extractSection(resource, "allskillsinfo"),
                '=', '|');
        Log.printLine(new StringBuffer(String.valueOf(rows.length)).append("   :   ").append(rows[0].length)
                .toString());
        // Dumps the raw table, which is written only when console output is enabled.
        int i = 0;
        while (i < rows.length) {
            for (int j = 0; j < rows[i].length; ++j) {
                if (rows[i][j] != null) {
                    Log.print(new StringBuffer(String.valueOf(rows[i][j])).append("\t|\t")
                            .toString());
                }
            }
            Log.newLine();
            ++i;
        }
        Log.newLine();
        // Column 0 of each overview row is not stored; columns 1 to 7 map in order to the seven
        // arrays, and a non-numeric value in columns 2 to 6 throws NumberFormatException.
        Skills.skillNames = new String[rows.length];
        Skills.skillTypes = new byte[rows.length];
        Skills.meleeFlags = new byte[rows.length];
        Skills.enemySideFlags = new byte[rows.length];
        Skills.skillRanks = new byte[rows.length];
        Skills.requiredLevels = new byte[rows.length];
        Skills.skillDescriptions = new String[rows.length];
        // The counter is a byte, so this loop expects the table to hold at most 127 rows.
        byte skill = 0;
        while (skill < rows.length) {
            Skills.skillNames[skill] = rows[skill][1];
            Log.print(new StringBuffer(String.valueOf(Skills.skillNames[skill])).append(" | ")
                    .toString());
            Skills.skillTypes[skill] = Byte.parseByte(rows[skill][2]);
            Log.print(new StringBuffer(String.valueOf(Skills.skillTypes[skill])).append(" | ")
                    .toString());
            Skills.meleeFlags[skill] = Byte.parseByte(rows[skill][3]);
            Log.print(new StringBuffer(String.valueOf(Skills.meleeFlags[skill])).append(" | ")
                    .toString());
            Skills.enemySideFlags[skill] = Byte.parseByte(rows[skill][4]);
            Log.print(new StringBuffer(String.valueOf(Skills.enemySideFlags[skill])).append(" | ")
                    .toString());
            Skills.skillRanks[skill] = Byte.parseByte(rows[skill][5]);
            Log.print(new StringBuffer(String.valueOf(Skills.skillRanks[skill])).append(" | ")
                    .toString());
            Skills.requiredLevels[skill] = Byte.parseByte(rows[skill][6]);
            Log.print(new StringBuffer(String.valueOf(Skills.requiredLevels[skill])).append(" | ")
                    .toString());
            Skills.skillDescriptions[skill] = rows[skill][7];
            Log.print(new StringBuffer(String.valueOf(Skills.skillDescriptions[skill]))
                    .append(" | ").toString());
            Log.newLine();
            ++skill;
        }
        Log.printLine(" 技能总览初始完毕! 开始加载每技能升级数据! ");
        Skills.skillLevelStats = new short[rows.length][][];
        // Section names are skill_ followed by the index, so skill_0 through skill_(n-1) must all
        // exist, one for each overview row.
        for (byte statSkill = 0; statSkill < Skills.skillLevelStats.length; statSkill = (byte) (statSkill + 1)) {
            final String[][] levelRows = TextUtils.parseTable(
                    TextUtils.extractSection(resource, new StringBuffer("skill_").append(statSkill)
                            .toString()), '=', '|');
            System.gc();
            // the first column of each level row is its key and is skipped
            Skills.skillLevelStats[statSkill] = new short[levelRows.length][levelRows[0].length - 1];
            byte level = 0;
            while (level < levelRows.length) {
                int column = 0;
                // The target index is read before ++column runs, so slot k gets row column k+1: a
                // row key,1,3,0,0,120 fills slots 1,3,0,0,120. The do-while runs at least once, so
                // each row needs a value after its key.
                do {
                    Skills.skillLevelStats[statSkill][level][column] = Short.parseShort(levelRows[level][++column]);
                } while (column < Skills.skillLevelStats[statSkill][level].length);
                ++level;
            }
        }
        Log.printLine("      每技能升级数据初始完毕! 开始加载技能关键帧! ");
        final String[][] frameRows = TextUtils.parseTable(TextUtils.extractSection(resource,
                "skillkeyframes"), '=', '|');
        System.gc();
        Skills.keyFrames = new byte[frameRows.length][];
        byte frameSkill = 0;
        // getKeyFrames indexes these rows by animation id.
        while (frameSkill < frameRows.length) {
            final String[] frames = TextUtils.splitByChar(frameRows[frameSkill][1], ',');
            System.gc();
            Skills.keyFrames[frameSkill] = new byte[frames.length];
            for (byte frame = 0; frame < frames.length; ++frame) {
                Skills.keyFrames[frameSkill][frame] = Byte.parseByte(frames[frame]);
                Log.printLine(new StringBuffer("SK_KEYFrames[").append(frameSkill).append("][").append(
                        frame).append("]=").append(Skills.keyFrames[frameSkill][frame]).toString());
            }
            Log.newLine();
            ++frameSkill;
        }
        System.gc();
        Log.printLine("**********      所有技能数据初始完毕!");
    }

    public static String getSkillName(final int skillId) {
        return Skills.skillNames[skillId];
    }

    public static byte getSkillType(final int skillId) {
        return Skills.skillTypes[skillId];
    }

    /**
     * Only a stored value of exactly 1 counts as true; any other number reads as false.
     */
    public static boolean isMelee(final int skillId) {
        return Skills.meleeFlags[skillId] == 1;
    }

    public static boolean targetsEnemies(final int skillId) {
        return Skills.enemySideFlags[skillId] == 1;
    }

    public static byte getRequiredItem(final int skillId) {
        return Skills.skillRanks[skillId];
    }

    public static byte getRequiredLevel(final int skillId) {
        return Skills.requiredLevels[skillId];
    }

    public static String getSkillDescription(final int skillId) {
        return Skills.skillDescriptions[skillId];
    }

    /**
     * Reads slot 0 of the level row; describeSkillLevel shows the first target label for 1 and the
     * second for any other value.
     */
    public static short getLevelTargetMode(final int skillId, final int level) {
        return Skills.skillLevelStats[skillId][level][0];
    }

    public static short getLevelAnimationId(final int skillId, final int level) {
        return Skills.skillLevelStats[skillId][level][1];
    }

    public static short getLevelHitPercent(final int skillId, final int level) {
        return Skills.skillLevelStats[skillId][level][4];
    }

    public static short getLevelHealHpPercent(final int skillId, final int level) {
        return Skills.skillLevelStats[skillId][level][5];
    }

    public static short getLevelMpCost(final int skillId, final int level) {
        return Skills.skillLevelStats[skillId][level][7];
    }

    /**
     * Ids at or past the end of the table yield null instead of throwing.
     */
    public static byte[] getKeyFrames(final int animationId) {
        if (animationId >= Skills.keyFrames.length) {
            return null;
        }
        return Skills.keyFrames[animationId];
    }

    /**
     * Builds one line from the level row: a target label from slot 0, then pieces for hit percent
     * (slot 4), HP restore (5), MP restore (6) and MP cost (7), each empty when its value is 0.
     * The skill's type picks which pieces are joined, and a type outside 0 to 4 leaves the result
     * null.
     */
    public static String describeSkillLevel(final byte skill, final byte level) {
        String text = null;
        final String empty = "";
        Log.printLine(new StringBuffer(" skillid=").append(skill).append("  skilllevel=")
                .append(level).toString());
        final String targetText = (Skills.skillLevelStats[skill][level][0] == 1) ? " 单体," : " 群体,";
        Log.printLine(new StringBuffer(" oneOrMore =").append(targetText).toString());
        final String hitText = (Skills.skillLevelStats[skill][level][4] == 0) ? ""
                : new StringBuffer("攻击伤害  ").append(Skills.skillLevelStats[skill][level][4])
                        .append("% ,").toString();
        Log.printLine(new StringBuffer(" hit = ").append(hitText).toString());
        final String addHpText = (Skills.skillLevelStats[skill][level][5] == 0) ? ""
                : new StringBuffer("恢复生命 ").append(Skills.skillLevelStats[skill][level][5]).append("% ,")
                        .toString();
        Log.printLine(new StringBuffer(" addHp = ").append(addHpText).toString());
        final String addMpText = (Skills.skillLevelStats[skill][level][6] == 0) ? ""
                : new StringBuffer("恢复内力 ").append(Skills.skillLevelStats[skill][level][6]).append("% ,")
                        .toString();
        Log.printLine(new StringBuffer(" addMp = ").append(addMpText).toString());
        String useMpText;
        // A zero cost shows nothing, except for type 4, which gets its own fixed label.
        if (Skills.skillLevelStats[skill][level][7] == 0) {
            useMpText = "";
            if (Skills.skillTypes[skill] == 4) {
                useMpText = "怒气清空";
            }
        } else {
            useMpText = new StringBuffer("消耗内力 ").append(Skills.skillLevelStats[skill][level][7])
                    .toString();
        }
        Log.printLine(new StringBuffer(" useMp = ").append(useMpText).toString());
        // For example, type 0 with slot 4 = 120 and slot 7 = 10 yields the target label, the hit
        // piece with 120% and the cost piece with 10; type 1 skips the hit piece and shows both
        // restore pieces instead.
        switch (Skills.skillTypes[skill]) {
            case 2: {
                text = new StringBuffer(String.valueOf(targetText)).append(empty).append(useMpText).toString();
                break;
            }
            case 0:
            case 4: {
                text = new StringBuffer(String.valueOf(targetText)).append(hitText).append(useMpText).toString();
                break;
            }
            case 1: {
                text = new StringBuffer(String.valueOf(targetText)).append(addHpText).append(addMpText).append(
                        useMpText).toString();
                break;
            }
            case 3: {
                text = new StringBuffer(String.valueOf(targetText)).append(empty).append(hitText).append(
                        useMpText).toString();
                break;
            }
        }
        Log.printLine(new StringBuffer("  TXT =").append(text).toString());
        return text;
    }
}
