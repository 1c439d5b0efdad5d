/*
 * Builds an equipment catalogue in memory from a parsed text table. load fills one static array
 * per field, all indexed by row, and records each row's first-column key in keyIndex. Each getter
 * turns its int id into decimal text, maps it to a row through keyIndex and reads one array,
 * returning -1 or an empty string when the id is absent. load must run before any getter or the
 * constructor, because keyIndex is created only there. A second load replaces every array and the
 * map.
 */
package unnamed;

import java.util.Hashtable;

/**
 * An instance adds nothing to DataLoader's id and quantity; all the table data is static and
 * shared by every caller.
 */
public final class EquipmentTable
extends DataLoader {
    // maps the id column text to its row index
    private static Hashtable keyIndex;
    /**
     * Number of rows read by the last load; it stays zero until load runs.
     */
    private static short count = 0;
    private static String[] names;
    /**
     * Column 2 of each row; the constructor looks it up and passes it to the DataLoader
     * constructor as the pack id.
     */
    private static byte[] packIds;
    private static byte[] owners;
    private static byte[] requiredLevels;
    private static byte[] setIds;
    private static int[] prices;
    private static short[] attacks;
    private static short[] defenses;
    private static short[] maxHps;
    private static short[] maxMps;
    private static byte[] critRates;
    private static byte[] speeds;
    /**
     * Columns 13 to 18 hold a second group of six stats, in the same order as columns 7 to 12.
     */
    private static short[] setAttacks;
    private static short[] setDefenses;
    private static short[] setMaxHps;
    private static short[] setMaxMps;
    private static byte[] setCritRates;
    private static byte[] setSpeeds;
    private static String[] notes;
    /**
     * Indexed by the owner value: only 0 and 1 have a label.
     */
    private static String[] ownerLabels = new String[]{"\u80cc\u4f20\u5947\u4e13\u7528", "\u6050\u540d\u4e13\u7528"};

    /**
     * Looks up the pack id for id, so load must already have run; an unknown id passes -1.
     * position becomes the stack quantity.
     */
    public EquipmentTable(byte id, int position) {
        super(EquipmentTable.getPackId(id), id, position);
    }

    /**
     * Parses texts into rows of string cells and copies each row into the arrays, parsing the
     * numeric columns with Byte, Short or Integer. A malformed or out-of-range number throws
     * NumberFormatException and leaves the arrays and map only partly filled.
     */
    public static void load(String texts) throws NumberFormatException {
        TextUtils.getInstance();
        String[][] table = TextUtils.parseTable(texts, '=', '|');
        // Logs the row count and the cell count of the first row; a 40-row, 20-column table logs
        // 40 : 20.
        Log.printLine(new StringBuffer(String.valueOf(table.length)).append("   :   ").append(table[0].length).toString());
        // The map is rebuilt before any row is read, so keys from an earlier load do not survive.
        keyIndex = new Hashtable();
        // With the console flag on, every non-null cell is dumped before any parsing,
        // tab-separated, with one table row per line.
        if (GameConfig.console) {
            for (int i = 0; i < table.length; ++i) {
                for (int j = 0; j < table[i].length; ++j) {
                    if (table[i][j] == null) continue;
                    Log.print(new StringBuffer(String.valueOf(table[i][j])).append("\t|\t").toString());
                }
                Log.newLine();
            }
            Log.newLine();
        }
        count = (byte)table.length;
        // Every array is sized to count, so one row index picks out the same item in every array.
        names = new String[count];
        packIds = new byte[count];
        owners = new byte[count];
        requiredLevels = new byte[count];
        setIds = new byte[count];
        prices = new int[count];
        attacks = new short[count];
        defenses = new short[count];
        maxHps = new short[count];
        maxMps = new short[count];
        critRates = new byte[count];
        speeds = new byte[count];
        setAttacks = new short[count];
        setDefenses = new short[count];
        setMaxHps = new short[count];
        setMaxMps = new short[count];
        setCritRates = new byte[count];
        setSpeeds = new byte[count];
        notes = new String[count];
        byte row = 0;
        while (row < count) {
            // Keys are kept as the raw cell text, so a getter finds the row only when that text
            // equals String.valueOf(id): a cell reading 012 never matches id 12. A duplicate key
            // keeps the later row.
            EquipmentTable.keyIndex.put(table[row][0], new Integer(row));
            // Column layout: 0 key, 1 name, 2 pack id, 3 owner, 4 required level, 5 set id, 6
            // price, 7 to 12 attack, defense, max HP, max MP, crit rate and speed, 13 to 18 the
            // same six for the set, 19 note.
            names[row] = table[row][1];
            Log.print(new StringBuffer(String.valueOf(names[row])).append(" | ").toString());
            packIds[row] = Byte.parseByte(table[row][2]);
            Log.print(new StringBuffer(String.valueOf(packIds[row])).append(" | ").toString());
            owners[row] = Byte.parseByte(table[row][3]);
            Log.print(new StringBuffer(String.valueOf(owners[row])).append(" | ").toString());
            requiredLevels[row] = Byte.parseByte(table[row][4]);
            Log.print(new StringBuffer(String.valueOf(requiredLevels[row])).append(" | ").toString());
            setIds[row] = Byte.parseByte(table[row][5]);
            Log.print(new StringBuffer(String.valueOf(setIds[row])).append(" | ").toString());
            // Price is the only int column, so it accepts values beyond the short range that would
            // make the stat columns fail.
            prices[row] = Integer.parseInt(table[row][6]);
            Log.print(new StringBuffer(String.valueOf(prices[row])).append(" | ").toString());
            attacks[row] = Short.parseShort(table[row][7]);
            Log.print(new StringBuffer(String.valueOf(attacks[row])).append(" | ").toString());
            defenses[row] = Short.parseShort(table[row][8]);
            Log.print(new StringBuffer(String.valueOf(defenses[row])).append(" | ").toString());
            maxHps[row] = Short.parseShort(table[row][9]);
            Log.print(new StringBuffer(String.valueOf(maxHps[row])).append(" | ").toString());
            maxMps[row] = Short.parseShort(table[row][10]);
            Log.print(new StringBuffer(String.valueOf(maxMps[row])).append(" | ").toString());
            // Byte columns reject anything outside -128 to 127, so a crit rate of 150 in the text
            // aborts the load.
            critRates[row] = Byte.parseByte(table[row][11]);
            Log.print(new StringBuffer(String.valueOf(critRates[row])).append(" | ").toString());
            speeds[row] = Byte.parseByte(table[row][12]);
            Log.print(new StringBuffer(String.valueOf(speeds[row])).append(" | ").toString());
            setAttacks[row] = Short.parseShort(table[row][13]);
            Log.print(new StringBuffer(String.valueOf(setAttacks[row])).append(" | ").toString());
            setDefenses[row] = Short.parseShort(table[row][14]);
            Log.print(new StringBuffer(String.valueOf(setDefenses[row])).append(" | ").toString());
            setMaxHps[row] = Short.parseShort(table[row][15]);
            Log.print(new StringBuffer(String.valueOf(setMaxHps[row])).append(" | ").toString());
            setMaxMps[row] = Short.parseShort(table[row][16]);
            Log.print(new StringBuffer(String.valueOf(setMaxMps[row])).append(" | ").toString());
            setCritRates[row] = Byte.parseByte(table[row][17]);
            Log.print(new StringBuffer(String.valueOf(setCritRates[row])).append(" | ").toString());
            setSpeeds[row] = Byte.parseByte(table[row][18]);
            Log.print(new StringBuffer(String.valueOf(setSpeeds[row])).append(" | ").toString());
            // The note is copied as raw text without parsing. Every row needs at least 20 cells,
            // or indexing throws ArrayIndexOutOfBoundsException.
            notes[row] = table[row][19];
            Log.print(new StringBuffer(String.valueOf(notes[row])).append(" | ").toString());
            Log.newLine();
            row = (byte)(row + 1);
        }
        Log.newLine();
    }

    /**
     * Returns the name for id, or an empty string when id is not a key; for example, id 7 is
     * looked up as the text 7.
     */
    public static final String getName(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return names[index];
        }
        return "";
    }

    /**
     * Returns -1 for an unknown id, and the constructor then forwards that -1 as the pack id.
     */
    public static final byte getPackId(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return packIds[index];
        }
        return -1;
    }

    public static final byte getOwner(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return owners[index];
        }
        return -1;
    }

    public static final byte getRequiredLevel(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return requiredLevels[index];
        }
        return -1;
    }

    public static final byte getSetId(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return setIds[index];
        }
        return -1;
    }

    /**
     * Returns the int price, or -1 when id is not a key.
     */
    public static final int getPrice(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return prices[index];
        }
        return -1;
    }

    public static final short getAttack(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return attacks[index];
        }
        return -1;
    }

    public static final short getDefense(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return defenses[index];
        }
        return -1;
    }

    /**
     * Widens the stored short to int; an absent id gives -1, as the short getters do.
     */
    public static final int getMaxHp(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return maxHps[index];
        }
        return -1;
    }

    public static final int getMaxMp(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return maxMps[index];
        }
        return -1;
    }

    public static final byte getCritRate(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return critRates[index];
        }
        return -1;
    }

    public static final byte getSpeed(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return speeds[index];
        }
        return -1;
    }

    /**
     * Reads column 13, the set counterpart of getAttack; returns -1 when id is absent.
     */
    public static final short getSetAttack(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return setAttacks[index];
        }
        return -1;
    }

    public static final short getSetDefense(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return setDefenses[index];
        }
        return -1;
    }

    public static final short getSetMaxHp(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return setMaxHps[index];
        }
        return -1;
    }

    public static final short getSetMaxMp(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return setMaxMps[index];
        }
        return -1;
    }

    public static final byte getSetCritRate(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return setCritRates[index];
        }
        return -1;
    }

    public static final byte getSetSpeed(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return setSpeeds[index];
        }
        return -1;
    }

    /**
     * Returns the raw column 19 text, or an empty string when id is absent.
     */
    public static final String getNote(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return notes[index];
        }
        return "";
    }

    // id is an item's attr 3: the party slot that alone may wear it
    public static final String getOwnerLabel(int id) {
        // Values 0 and 1 select a label; 2 or more gives an empty string.
        if (id < ownerLabels.length) {
            return ownerLabels[id];
        }
        return "";
    }
}
