/*
 * Loads display data for each role from one text resource into static arrays and serves it by row
 * position. loadRoles reads the resource, takes its allrolespicinfo section, parses it into rows
 * and copies thirteen columns per row, logging each value. Every getter checks its argument
 * against the loaded row count and throws IllegalParamException when it falls outside 0 to
 * count-1. So before loadRoles runs, every lookup throws.
 */
package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Cannot be instantiated; all state is static and is replaced as a whole by each loadRoles call.
 */
public final class RoleTable {
    /**
     * Number of rows loaded; every getter checks its argument against this bound.
     */
    private static int count = 0;
    /**
     * Column 0 values. No getter here reads this array, because lookups index by row position.
     */
    private static byte[] ids;
    private static String[] names;
    private static String[] nicknames;
    /**
     * Column 3, parsed as a long so it can go beyond the int range.
     */
    private static long[] imageOffsets;
    private static byte[] kinds;
    private static byte[] frameRows;
    private static byte[] frameCols;
    private static byte[] bubbleWidths;
    private static byte[] bubbleHeights;
    private static byte[] collisionWidths;
    private static byte[] collisionHeights;
    private static byte[] animDelays;
    private static byte[] stepLengths;

    private RoleTable() {
    }

    /**
     * Reads the resource and parses it. On an IOException it logs the exception and shows an error
     * alert with no timeout.
     */
    public static void loadRoles() {
        TextUtils util = TextUtils.getInstance();
        String str = null;
        try {
            str = util.readResourceText("/b/6");
        }
        catch (IOException ioexception) {
            ioexception.printStackTrace();
            Log.printObject(ioexception);
            Alert alt;
            (alt = new Alert("\u6253\u5f00\u89d2\u8272\u6587\u4ef6IO\u9519\u8bef!", ioexception.toString(), null, AlertType.ERROR)).setTimeout(Alert.FOREVER);
            SpicyRedCliff.getInstance().display.setCurrent(alt);
        }
        // Only the allrolespicinfo section of the resource is parsed here.
        String texts = TextUtils.extractSection(str, "allrolespicinfo");
        // Cells are split using '=' and '|' as the two separators passed to parseTable.
        String[][] table = TextUtils.parseTable(texts, '=', '|');
        // count is set before the arrays are allocated, so each array gets one slot per row.
        count = table.length;
        ids = new byte[count];
        names = new String[count];
        nicknames = new String[count];
        imageOffsets = new long[count];
        kinds = new byte[count];
        frameRows = new byte[count];
        frameCols = new byte[count];
        bubbleWidths = new byte[count];
        bubbleHeights = new byte[count];
        collisionWidths = new byte[count];
        collisionHeights = new byte[count];
        animDelays = new byte[count];
        stepLengths = new byte[count];
        // Column layout: 0 id, 1 name, 2 nickname, 3 image offset, 4 kind, 5 and 6 frame rows and
        // columns, 7 and 8 bubble width and height, 9 and 10 collision width and height, 11
        // animation delay, 12 step length.
        for (int i = 0; i < count; ++i) {
            Log.printLine("-------------------------------------------------------------------------------------------------------");
            // Byte columns accept only -128 to 127. A value outside that range, or text that is
            // not a number, throws NumberFormatException and stops the load, leaving later rows
            // unset.
            RoleTable.ids[i] = Byte.parseByte(table[i][0]);
            Log.print(new StringBuffer(String.valueOf(ids[i])).append(" | ").toString());
            RoleTable.names[i] = table[i][1];
            Log.print(new StringBuffer(String.valueOf(names[i])).append(" | ").toString());
            RoleTable.nicknames[i] = table[i][2];
            Log.print(new StringBuffer(String.valueOf(nicknames[i])).append(" | ").toString());
            RoleTable.imageOffsets[i] = Long.parseLong(table[i][3]);
            Log.print(new StringBuffer(String.valueOf(imageOffsets[i])).append(" | ").toString());
            RoleTable.kinds[i] = Byte.parseByte(table[i][4]);
            Log.print(new StringBuffer(String.valueOf(kinds[i])).append(" | ").toString());
            RoleTable.frameRows[i] = Byte.parseByte(table[i][5]);
            Log.print(new StringBuffer(String.valueOf(frameRows[i])).append(" | ").toString());
            RoleTable.frameCols[i] = Byte.parseByte(table[i][6]);
            Log.print(new StringBuffer(String.valueOf(frameCols[i])).append(" | ").toString());
            RoleTable.bubbleWidths[i] = Byte.parseByte(table[i][7]);
            Log.print(new StringBuffer(String.valueOf(bubbleWidths[i])).append(" | ").toString());
            RoleTable.bubbleHeights[i] = Byte.parseByte(table[i][8]);
            Log.print(new StringBuffer(String.valueOf(bubbleHeights[i])).append(" | ").toString());
            RoleTable.collisionWidths[i] = Byte.parseByte(table[i][9]);
            Log.print(new StringBuffer(String.valueOf(collisionWidths[i])).append(" | ").toString());
            RoleTable.collisionHeights[i] = Byte.parseByte(table[i][10]);
            Log.print(new StringBuffer(String.valueOf(collisionHeights[i])).append(" | ").toString());
            RoleTable.animDelays[i] = Byte.parseByte(table[i][11]);
            Log.print(new StringBuffer(String.valueOf(animDelays[i])).append(" | ").toString());
            RoleTable.stepLengths[i] = Byte.parseByte(table[i][12]);
            Log.print(new StringBuffer(String.valueOf(stepLengths[i])).append(" | ").toString());
            Log.newLine();
        }
        Log.printLine("\u89d2\u8272\u5c5e\u6027\u4fe1\u606f\u52a0\u8f7d\u5b8c\u6bd5!");
    }

    /**
     * The argument is a row position: with 12 rows loaded, 11 returns the last row, while 12 or -1
     * throws.
     */
    public static final byte getCollisionHeight(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return collisionHeights[id];
    }

    public static final byte getFrameCols(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return frameCols[id];
    }

    public static final byte getBubbleHeight(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return bubbleHeights[id];
    }

    public static final byte getBubbleWidth(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return bubbleWidths[id];
    }

    /**
     * Uses the same range check as every getter; the exception message includes the rejected
     * value.
     */
    public static final String getName(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return names[id];
    }

    /**
     * Returns the long from column 3 unchanged.
     */
    public static final long getImageOffset(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return imageOffsets[id];
    }

    public static final byte getKind(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return kinds[id];
    }

    public static final byte getFrameRows(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return frameRows[id];
    }

    /**
     * Column 2 text, stored without parsing.
     */
    public static final String getNickname(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return nicknames[id];
    }

    public static final byte getCollisionWidth(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return collisionWidths[id];
    }

    public static final byte getAnimDelay(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return animDelays[id];
    }

    /**
     * Column 12, range-checked like the other columns.
     */
    public static final byte getStepLength(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return stepLengths[id];
    }
}
