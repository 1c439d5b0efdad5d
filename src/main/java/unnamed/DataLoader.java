package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public class DataLoader {
    public byte kind;
    public byte position;

    public DataLoader(byte id, byte kind, int position) {
        this.kind = kind;
        this.position = (byte)position;
    }

    public final void advance(int tmppos) {
        this.position += tmppos;
    }

    public final void retreat(int tmppos) {
        this.position -= tmppos;
    }

    public static void loadData() throws NumberFormatException {
        TextUtils util = TextUtils.getInstance();
        String str = null;
        try {
            str = util.readResourceText("/b/3");
        }
        catch (IOException ioexception) {
            ioexception.printStackTrace();
            Log.printObject(ioexception);
            Alert alt;
            (alt = new Alert("\u51fa\u73b0\u9519\u8bef!", ioexception.toString(), null, AlertType.ERROR)).setTimeout(Alert.FOREVER);
            SpicyRedCliff.getInstance().display.setCurrent(alt);
        }
        ItemData.load(TextUtils.extractSection(str, "useitems"));
        EquipmentTable.load(TextUtils.extractSection(str, "equipments"));
    }
}
