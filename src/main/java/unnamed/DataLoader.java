/*
 * Holds an item id and a byte-sized quantity for one stack. loadData reads one text resource, then
 * passes its useitems section to ItemData and its equipments section to EquipmentTable, in that
 * order; an IOException brings up an error alert with no timeout.
 */
package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public class DataLoader {
    public byte itemId;
    public byte quantity;

    /**
     * packId is accepted but not stored, and quantity is narrowed to a byte, so 300 becomes 44.
     */
    public DataLoader(byte packId, byte itemId, int quantity) {
        this.itemId = itemId;
        this.quantity = (byte)quantity;
    }

    /**
     * The compound assignment narrows back to a byte and wraps, so adding 10 to 120 gives -126.
     */
    public final void addQuantity(int amount) {
        this.quantity += amount;
    }

    public final void removeQuantity(int amount) {
        this.quantity -= amount;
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
