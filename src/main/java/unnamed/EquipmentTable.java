package unnamed;

import java.util.Hashtable;

public final class EquipmentTable
extends DataLoader {
    // maps the id column text to its row index
    private static Hashtable keyIndex;
    private static short count = 0;
    private static String[] names;
    private static byte[] byteAttr2;
    private static byte[] byteAttr3;
    private static byte[] byteAttr4;
    private static byte[] byteAttr5;
    private static int[] intAttr6;
    private static short[] shortAttr7;
    private static short[] shortAttr8;
    private static short[] shortAttr9;
    private static short[] shortAttr10;
    private static byte[] byteAttr11;
    private static byte[] byteAttr12;
    private static short[] shortAttr13;
    private static short[] shortAttr14;
    private static short[] shortAttr15;
    private static short[] shortAttr16;
    private static byte[] byteAttr17;
    private static byte[] byteAttr18;
    private static String[] notes;
    private static String[] categories = new String[]{"\u80cc\u4f20\u5947\u4e13\u7528", "\u6050\u540d\u4e13\u7528"};

    public EquipmentTable(byte id, int position) {
        super(EquipmentTable.getByteAttr2(id), id, position);
    }

    public static void load(String texts) throws NumberFormatException {
        TextUtils.getInstance();
        String[][] str = TextUtils.parseTable(texts, '=', '|');
        Log.printLine(new StringBuffer(String.valueOf(str.length)).append("   :   ").append(str[0].length).toString());
        keyIndex = new Hashtable();
        if (GameConfig.console) {
            for (int i = 0; i < str.length; ++i) {
                for (int j = 0; j < str[i].length; ++j) {
                    if (str[i][j] == null) continue;
                    Log.print(new StringBuffer(String.valueOf(str[i][j])).append("\t|\t").toString());
                }
                Log.newLine();
            }
            Log.newLine();
        }
        count = (byte)str.length;
        names = new String[count];
        byteAttr2 = new byte[count];
        byteAttr3 = new byte[count];
        byteAttr4 = new byte[count];
        byteAttr5 = new byte[count];
        intAttr6 = new int[count];
        shortAttr7 = new short[count];
        shortAttr8 = new short[count];
        shortAttr9 = new short[count];
        shortAttr10 = new short[count];
        byteAttr11 = new byte[count];
        byteAttr12 = new byte[count];
        shortAttr13 = new short[count];
        shortAttr14 = new short[count];
        shortAttr15 = new short[count];
        shortAttr16 = new short[count];
        byteAttr17 = new byte[count];
        byteAttr18 = new byte[count];
        notes = new String[count];
        byte row = 0;
        while (row < count) {
            EquipmentTable.keyIndex.put(str[row][0], new Integer(row));
            names[row] = str[row][1];
            Log.print(new StringBuffer(String.valueOf(names[row])).append(" | ").toString());
            byteAttr2[row] = Byte.parseByte(str[row][2]);
            Log.print(new StringBuffer(String.valueOf(byteAttr2[row])).append(" | ").toString());
            byteAttr3[row] = Byte.parseByte(str[row][3]);
            Log.print(new StringBuffer(String.valueOf(byteAttr3[row])).append(" | ").toString());
            byteAttr4[row] = Byte.parseByte(str[row][4]);
            Log.print(new StringBuffer(String.valueOf(byteAttr4[row])).append(" | ").toString());
            byteAttr5[row] = Byte.parseByte(str[row][5]);
            Log.print(new StringBuffer(String.valueOf(byteAttr5[row])).append(" | ").toString());
            intAttr6[row] = Integer.parseInt(str[row][6]);
            Log.print(new StringBuffer(String.valueOf(intAttr6[row])).append(" | ").toString());
            shortAttr7[row] = Short.parseShort(str[row][7]);
            Log.print(new StringBuffer(String.valueOf(shortAttr7[row])).append(" | ").toString());
            shortAttr8[row] = Short.parseShort(str[row][8]);
            Log.print(new StringBuffer(String.valueOf(shortAttr8[row])).append(" | ").toString());
            shortAttr9[row] = Short.parseShort(str[row][9]);
            Log.print(new StringBuffer(String.valueOf(shortAttr9[row])).append(" | ").toString());
            shortAttr10[row] = Short.parseShort(str[row][10]);
            Log.print(new StringBuffer(String.valueOf(shortAttr10[row])).append(" | ").toString());
            byteAttr11[row] = Byte.parseByte(str[row][11]);
            Log.print(new StringBuffer(String.valueOf(byteAttr11[row])).append(" | ").toString());
            byteAttr12[row] = Byte.parseByte(str[row][12]);
            Log.print(new StringBuffer(String.valueOf(byteAttr12[row])).append(" | ").toString());
            shortAttr13[row] = Short.parseShort(str[row][13]);
            Log.print(new StringBuffer(String.valueOf(shortAttr13[row])).append(" | ").toString());
            shortAttr14[row] = Short.parseShort(str[row][14]);
            Log.print(new StringBuffer(String.valueOf(shortAttr14[row])).append(" | ").toString());
            shortAttr15[row] = Short.parseShort(str[row][15]);
            Log.print(new StringBuffer(String.valueOf(shortAttr15[row])).append(" | ").toString());
            shortAttr16[row] = Short.parseShort(str[row][16]);
            Log.print(new StringBuffer(String.valueOf(shortAttr16[row])).append(" | ").toString());
            byteAttr17[row] = Byte.parseByte(str[row][17]);
            Log.print(new StringBuffer(String.valueOf(byteAttr17[row])).append(" | ").toString());
            byteAttr18[row] = Byte.parseByte(str[row][18]);
            Log.print(new StringBuffer(String.valueOf(byteAttr18[row])).append(" | ").toString());
            notes[row] = str[row][19];
            Log.print(new StringBuffer(String.valueOf(notes[row])).append(" | ").toString());
            Log.newLine();
            row = (byte)(row + 1);
        }
        Log.newLine();
    }

    public static final String getName(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return names[index];
        }
        return "";
    }

    public static final byte getByteAttr2(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return byteAttr2[index];
        }
        return -1;
    }

    public static final byte getByteAttr3(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return byteAttr3[index];
        }
        return -1;
    }

    public static final byte getByteAttr4(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return byteAttr4[index];
        }
        return -1;
    }

    public static final byte getByteAttr5(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return byteAttr5[index];
        }
        return -1;
    }

    public static final int getIntAttr6(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return intAttr6[index];
        }
        return -1;
    }

    public static final short getShortAttr7(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return shortAttr7[index];
        }
        return -1;
    }

    public static final short getShortAttr8(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return shortAttr8[index];
        }
        return -1;
    }

    public static final int getShortAttr9(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return shortAttr9[index];
        }
        return -1;
    }

    public static final int getShortAttr10(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return shortAttr10[index];
        }
        return -1;
    }

    public static final byte getByteAttr11(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return byteAttr11[index];
        }
        return -1;
    }

    public static final byte getByteAttr12(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return byteAttr12[index];
        }
        return -1;
    }

    public static final short getShortAttr13(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return shortAttr13[index];
        }
        return -1;
    }

    public static final short getShortAttr14(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return shortAttr14[index];
        }
        return -1;
    }

    public static final short getShortAttr15(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return shortAttr15[index];
        }
        return -1;
    }

    public static final short getShortAttr16(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return shortAttr16[index];
        }
        return -1;
    }

    public static final byte getByteAttr17(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return byteAttr17[index];
        }
        return -1;
    }

    public static final byte getByteAttr18(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return byteAttr18[index];
        }
        return -1;
    }

    public static final String getNote(int id) {
        if (keyIndex.containsKey(new StringBuffer(String.valueOf(id)).toString())) {
            int index = (Integer)keyIndex.get(new StringBuffer(String.valueOf(id)).toString());
            return notes[index];
        }
        return "";
    }

    // id is an item's attr 3: the party slot that alone may wear it
    public static final String getCategory(int id) {
        if (id < categories.length) {
            return categories[id];
        }
        return "";
    }
}
