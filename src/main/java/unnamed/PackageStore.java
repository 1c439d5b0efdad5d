package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PackageStore {
    private static Vector potions;
    private static Vector scrolls;
    private static Vector equipments;
    private static Vector materials;
    private static Vector keys;
    private static Vector cards;
    private static String[] configLines;
    private static Vector itemIds;

    private PackageStore() {}

    public static void init() {
        int packId = 0;
        int itemId = 0;
        int count = 0;
        potions = new Vector();
        PackageStore.scrolls = new Vector();
        equipments = new Vector();
        materials = new Vector();
        keys = new Vector();
        cards = new Vector();
        itemIds = new Vector();
        if (configLines != null) {
            // config lines come in triples: pack, item, count
            for (byte i = 0; i < configLines.length;) {
                packId = Integer.parseInt(configLines[i]);
                itemId = Integer.parseInt(configLines[i + 1]);
                count = Integer.parseInt(configLines[i + 2]);
                addItem(packId, itemId, count);
                i += 3;
            }
        }
    }

    public static void setConfigLines(String[] lines) {
        configLines = lines;
    }

    public static void clear() {
        scrolls.removeAllElements();
        potions.removeAllElements();
        equipments.removeAllElements();
        materials.removeAllElements();
        keys.removeAllElements();
        cards.removeAllElements();
        itemIds.removeAllElements();
        System.gc();
    }

    public static void addItem(int packId, int itemId, int count) {
        if (count > 99 || count < 1) {
            throw new IllegalParamException("道具增加数量有误~!");
        }
        Vector targetPack = null;
        switch (packId) {
            case 0:
                targetPack = potions;
                break;
            case 1:
                targetPack = scrolls;
                break;
            case 2:
                targetPack = equipments;
                break;
            case 3:
                targetPack = materials;
                break;
            case 4:
                targetPack = keys;
                break;
            case 5:
                targetPack = cards;
                break;
            default:
                break;
        }
        int slotIndex = 0;

        for (byte i = 0; i < targetPack.size(); i++) {
            slotIndex = i;
            DataLoader slot;
            if ((slot = (DataLoader) targetPack.elementAt(slotIndex)).kind != itemId) {
                continue;
            }
            if (slot.position != 99) {
                if (count + slot.position <= 99) {
                    slot.advance(count);
                    return;
                }
                int remainCount = 99 - slot.position;
                slot.advance(remainCount);
                if (slotIndex < targetPack.size() - 1) {
                    targetPack.insertElementAt(createSlot(packId, itemId, count - remainCount), slotIndex + 1);
                    return;
                }
                targetPack.addElement(createSlot(packId, itemId, count - remainCount));
                return;
            }
            if (slotIndex < targetPack.size() - 1) {
                if (((DataLoader) targetPack.elementAt(slotIndex + 1)).kind == itemId) {
                    continue;
                }
                targetPack.insertElementAt(createSlot(packId, itemId, count), slotIndex + 1);
                return;
            }
            targetPack.addElement(createSlot(packId, itemId, count));
            return;
        }

        targetPack.addElement(createSlot(packId, itemId, count));
    }

    public static void consumeItem(byte packId, int itemId, int count) {
        Vector targetPack = null;
        switch (packId) {
            case 0:
                targetPack = potions;
                break;
            case 1:
                targetPack = scrolls;
                break;
            case 2:
                targetPack = equipments;
                break;
            case 3:
                targetPack = materials;
                break;
            case 4:
                targetPack = keys;
                break;
            case 5:
                targetPack = cards;
                break;
            default:
                break;
        }

        DataLoader slot = null;
        for (byte slotIndex = 0; slotIndex < targetPack.size(); slotIndex++) {
            if ((slot = (DataLoader) targetPack.elementAt(slotIndex)).kind == itemId) {
                slot.retreat(count);
                if (slot.position <= 0) {
                    targetPack.removeElementAt(slotIndex);
                    if (slot.position < 0) {
                        consumeItem(packId, itemId, -slot.position);
                    }
                }
                return;
            }
        }
    }

    public static void consumeSlot(byte packId, int index, int count) {
        Vector targetPack = null;
        switch (packId) {
            case 0:
                targetPack = potions;
                break;
            case 1:
                targetPack = scrolls;
                break;
            case 2:
                targetPack = equipments;
                break;
            case 3:
                targetPack = materials;
                break;
            case 4:
                targetPack = keys;
                break;
            case 5:
                targetPack = cards;
                break;
            default:
                break;
        }

        DataLoader slot;
        (slot = (DataLoader) targetPack.elementAt(index)).retreat(count);
        if (slot.position <= 0) {
            targetPack.removeElementAt(index);
            Log.printLine(new StringBuffer("length=").append(targetPack.size()).toString());
        }
    }

    // returns the last matching slot's index in the high 16 bits and the count of all its slots in the low bits
    public static final int findSlot(byte packId, byte itemId) {
        int result = 0;
        switch (packId) {
            case 0:
                for (int i = 0; i < potions.size(); i++) {
                    byte b = (byte) i;
                    if (((DataLoader) potions.elementAt(b)).kind == itemId) {
                        result = result & 0xFFFF | b << 16;
                        result += ((DataLoader) potions.elementAt(b)).position;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < scrolls.size(); i++) {
                    byte b = (byte) i;
                    if (((DataLoader) scrolls.elementAt(b)).kind == itemId) {
                        result = result & 0xFFFF | b << 16;
                        result += ((DataLoader) scrolls.elementAt(b)).position;
                    }
                }
                break;
            case 2:
                for (int i = 0; i < equipments.size(); i++) {
                    byte b = (byte) i;
                    if (((DataLoader) equipments.elementAt(b)).kind == itemId) {
                        result = result & 0xFFFF | b << 16;
                        result += ((DataLoader) equipments.elementAt(b)).position;
                    }
                }
                break;
            case 3:
                for (int i = 0; i < materials.size(); i++) {
                    byte b = (byte) i;
                    if (((DataLoader) materials.elementAt(b)).kind == itemId) {
                        result = result & 0xFFFF | b << 16;
                        result += ((DataLoader) materials.elementAt(b)).position;
                    }
                }
                break;
            case 4:
                for (int i = 0; i < keys.size(); i++) {
                    byte b = (byte) i;
                    if (((DataLoader) keys.elementAt(b)).kind == itemId) {
                        result = result & 0xFFFF | b << 16;
                        result += ((DataLoader) keys.elementAt(b)).position;
                    }
                }
                break;
            case 5:
                for (int i = 0; i < cards.size(); i++) {
                    byte b = (byte) i;
                    if (((DataLoader) cards.elementAt(b)).kind == itemId) {
                        result = result & 0xFFFF | b << 16;
                        result += ((DataLoader) cards.elementAt(b)).position;
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }

    public static final DataLoader getSlot(byte packId, int index) {
        switch (packId) {
            case 0:
                return (DataLoader) potions.elementAt(index);
            case 1:
                return (DataLoader) scrolls.elementAt(index);
            case 2:
                return (DataLoader) equipments.elementAt(index);
            case 3:
                return (DataLoader) materials.elementAt(index);
            case 4:
                return (DataLoader) keys.elementAt(index);
            case 5:
                return (DataLoader) cards.elementAt(index);
            default:
                return null;
        }
    }

    // packs the item kind into the high 16 bits and the count into the low bits
    public static final int packSlot(byte packId, int index) {
        int num = 0;
        switch (packId) {
            case 0:
                num |= ((DataLoader) potions.elementAt(index)).kind << 16;
                return num |= ((DataLoader) potions.elementAt(index)).position;
            case 1:
                num |= ((DataLoader) scrolls.elementAt(index)).kind << 16;
                return num |= ((DataLoader) scrolls.elementAt(index)).position;
            case 2:
                num |= ((DataLoader) equipments.elementAt(index)).kind << 16;
                return num |= ((DataLoader) equipments.elementAt(index)).position;
            case 3:
                num |= ((DataLoader) materials.elementAt(index)).kind << 16;
                return num |= ((DataLoader) materials.elementAt(index)).position;
            case 4:
                num |= ((DataLoader) keys.elementAt(index)).kind << 16;
                return num |= ((DataLoader) keys.elementAt(index)).position;
            case 5:
                num |= ((DataLoader) cards.elementAt(index)).kind << 16;
                return num |= ((DataLoader) cards.elementAt(index)).position;
            default:
                return 0;
        }
    }

    private static DataLoader createSlot(int packId, int itemId, int count) {
        switch (packId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return new EquipmentTable((byte) itemId, count);
            case 5:
                return new ItemData((byte) itemId, count);
            default:
                return null;
        }
    }

    public static Vector getList(byte packId) {
        switch (packId) {
            case 0:
                return potions;
            case 1:
                return scrolls;
            case 2:
                return equipments;
            case 3:
                return materials;
            case 4:
                return keys;
            case 5:
                return cards;
            default:
                return null;
        }
    }

    public static Vector getItemIds() {
        return itemIds;
    }

    public static void addItemId(int i) {
        if (indexOfItemId(i) >= 0) {
            return;
        }
        itemIds.addElement(new Byte((byte) i));
    }

    public static void removeItemId(int i) {
        byte b;
        if ((b = indexOfItemId(i)) > -1) {
            itemIds.removeElementAt(b);
        }
    }

    // -1 when the list is empty, -2 when the id is not present
    public static byte indexOfItemId(int i) {
        if (itemIds.size() == 0) {
            return -1;
        }
        for (byte b = 0; b < itemIds.size(); b++) {
            if (((Byte) itemIds.elementAt(b)).byteValue() == i) {
                return b;
            }
        }
        return -2;
    }

    public static byte getItemId(int i) {
        if (itemIds.size() <= i) {
            return -1;
        }
        return ((Byte) itemIds.elementAt(i)).byteValue();
    }

    private static int[][] buildSnapshot() {
        int[][] arrays = new int[7][];
        Vector v = null;

        for (byte i = 0; i < 6; i++) {
            v = getList(i);
            arrays[i] = new int[v.size() + 1];
            arrays[i][0] = v.size();
            for (byte j = 1; j < arrays[i].length; j++) {
                arrays[i][j] = packSlot(i, j - 1);
            }
        }

        v = itemIds;
        arrays[6] = new int[v.size() + 1];
        arrays[6][0] = v.size();
        for (byte j = 1; j < arrays[6].length; j++) {
            arrays[6][j] = getItemId(j - 1);
        }

        return arrays;
    }

    private static void restoreSnapshot(int[][] data) {
        int j = 0;
        byte k = 0;
        for (byte i = 0; i < 6; i++) {
            if (data[i][j] > 0) {
                for (k = 1; k < data[i].length; k++) {
                    addItem(i, data[i][k] >>> 16, data[i][k] & 0xFFFF);
                }
            }
        }

        if (data[6][j] > 0) {
            for (k = 1; k < data[6].length; k++) {
                addItemId(data[6][k]);
            }
        }
    }

    public static final void load(DataInputStream input) throws IOException {
        int[][] data = new int[7][];
        int size = 0;
        for (byte i = 0; i < data.length; i++) {
            data[i] = new int[(size = input.readInt()) + 1];
            data[i][0] = size;
            for (byte k = 1; k < data[i].length; k++) {
                data[i][k] = input.readInt();
            }
        }
        clear();
        restoreSnapshot(data);
        Log.printLine(" Package has been loaded !");
    }

    public static void save(DataOutputStream output) throws IOException {
        int[][] data = buildSnapshot();
        for (byte i = 0; i < data.length; i++) {
            for (byte k = 0; k < data[i].length; k++) {
                output.writeInt(data[i][k]);
            }
        }
        Log.printLine(" Package has been saved!");
    }
}
