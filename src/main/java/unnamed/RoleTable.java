package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class RoleTable {
    private static int count = 0;
    private static byte[] ids;
    private static String[] names;
    private static String[] nicknames;
    private static long[] experiences;
    private static byte[] byteStatA;
    private static byte[] byteStatB;
    private static byte[] byteStatC;
    private static byte[] byteStatD;
    private static byte[] byteStatE;
    private static byte[] byteStatF;
    private static byte[] byteStatG;
    private static byte[] byteStatH;
    private static byte[] byteStatI;

    private RoleTable() {
    }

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
        String texts = TextUtils.extractSection(str, "allrolespicinfo");
        String[][] s = TextUtils.parseTable(texts, '=', '|');
        count = s.length;
        ids = new byte[count];
        names = new String[count];
        nicknames = new String[count];
        experiences = new long[count];
        byteStatA = new byte[count];
        byteStatB = new byte[count];
        byteStatC = new byte[count];
        byteStatD = new byte[count];
        byteStatE = new byte[count];
        byteStatF = new byte[count];
        byteStatG = new byte[count];
        byteStatH = new byte[count];
        byteStatI = new byte[count];
        for (int i = 0; i < count; ++i) {
            Log.printLine("-------------------------------------------------------------------------------------------------------");
            RoleTable.ids[i] = Byte.parseByte(s[i][0]);
            Log.print(new StringBuffer(String.valueOf(ids[i])).append(" | ").toString());
            RoleTable.names[i] = s[i][1];
            Log.print(new StringBuffer(String.valueOf(names[i])).append(" | ").toString());
            RoleTable.nicknames[i] = s[i][2];
            Log.print(new StringBuffer(String.valueOf(nicknames[i])).append(" | ").toString());
            RoleTable.experiences[i] = Long.parseLong(s[i][3]);
            Log.print(new StringBuffer(String.valueOf(experiences[i])).append(" | ").toString());
            RoleTable.byteStatA[i] = Byte.parseByte(s[i][4]);
            Log.print(new StringBuffer(String.valueOf(byteStatA[i])).append(" | ").toString());
            RoleTable.byteStatB[i] = Byte.parseByte(s[i][5]);
            Log.print(new StringBuffer(String.valueOf(byteStatB[i])).append(" | ").toString());
            RoleTable.byteStatC[i] = Byte.parseByte(s[i][6]);
            Log.print(new StringBuffer(String.valueOf(byteStatC[i])).append(" | ").toString());
            RoleTable.byteStatD[i] = Byte.parseByte(s[i][7]);
            Log.print(new StringBuffer(String.valueOf(byteStatD[i])).append(" | ").toString());
            RoleTable.byteStatE[i] = Byte.parseByte(s[i][8]);
            Log.print(new StringBuffer(String.valueOf(byteStatE[i])).append(" | ").toString());
            RoleTable.byteStatF[i] = Byte.parseByte(s[i][9]);
            Log.print(new StringBuffer(String.valueOf(byteStatF[i])).append(" | ").toString());
            RoleTable.byteStatG[i] = Byte.parseByte(s[i][10]);
            Log.print(new StringBuffer(String.valueOf(byteStatG[i])).append(" | ").toString());
            RoleTable.byteStatH[i] = Byte.parseByte(s[i][11]);
            Log.print(new StringBuffer(String.valueOf(byteStatH[i])).append(" | ").toString());
            RoleTable.byteStatI[i] = Byte.parseByte(s[i][12]);
            Log.print(new StringBuffer(String.valueOf(byteStatI[i])).append(" | ").toString());
            Log.newLine();
        }
        Log.printLine("\u89d2\u8272\u5c5e\u6027\u4fe1\u606f\u52a0\u8f7d\u5b8c\u6bd5!");
    }

    public static final byte getStatG(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return byteStatG[id];
    }

    public static final byte getStatC(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return byteStatC[id];
    }

    public static final byte getStatE(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return byteStatE[id];
    }

    public static final byte getStatD(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return byteStatD[id];
    }

    public static final String getName(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return names[id];
    }

    public static final long getExperience(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return experiences[id];
    }

    public static final byte getStatA(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return byteStatA[id];
    }

    public static final byte getStatB(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return byteStatB[id];
    }

    public static final String getNickname(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return nicknames[id];
    }

    public static final byte getStatE2(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return byteStatF[id];
    }

    public static final byte getStatF(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return byteStatH[id];
    }

    public static final byte getStatI(int id) {
        if (id < 0 || id >= count) {
            throw new IllegalParamException(new StringBuffer("Try to visit a RolesInfo Does not exist Pls Check ID=").append(id).toString());
        }
        return byteStatI[id];
    }
}
