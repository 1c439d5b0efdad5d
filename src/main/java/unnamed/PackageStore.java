/*
 * Keeps the player's inventory as six packs of stacked slots, chosen by pack id 0 to 5, plus a
 * list of mission ids stored as Byte objects. init must run before any other call because it
 * creates the vectors; it then replays the triples set by setConfigLines through addItem. addItem
 * keeps each item's stacks adjacent with at most 99 per slot, and findSlot and packSlot return
 * results as one int split into 16-bit halves. save and load share one layout of seven groups,
 * each a count followed by that many ints, and rebuild the inventory through addItem and
 * addMissionId.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PackageStore {
    /**
     * Packs 0 to 4 hold EquipmentTable slots and pack 5 holds ItemData slots, as createSlot builds
     * them; all of them are null until init runs.
     */
    private static Vector weapons;
    private static Vector hats;
    private static Vector armours;
    private static Vector shoes;
    private static Vector accessories;
    private static Vector items;
    /**
     * A flat list of pack id, item id and count triples; init reads three entries at a time, so
     * the length must be a multiple of three.
     */
    private static String[] configLines;
    /**
     * Ids are stored as Byte, so each mission id is narrowed to the range -128 to 127.
     */
    private static Vector missionIds;

    private PackageStore() {}

    public static void init() {
        int packId = 0;
        int itemId = 0;
        int count = 0;
        weapons = new Vector();
        PackageStore.hats = new Vector();
        armours = new Vector();
        shoes = new Vector();
        accessories = new Vector();
        items = new Vector();
        missionIds = new Vector();
        // With no lines set, init leaves every pack empty.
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

    /**
     * Empties the existing vectors without recreating them, so init must have run first.
     */
    public static void clear() {
        hats.removeAllElements();
        weapons.removeAllElements();
        armours.removeAllElements();
        shoes.removeAllElements();
        accessories.removeAllElements();
        items.removeAllElements();
        missionIds.removeAllElements();
        System.gc();
    }

    /**
     * count must be 1 to 99 or IllegalParamException is thrown; a pack id outside 0 to 5 selects
     * no pack, and the size call below then throws NullPointerException.
     */
    public static void addItem(int packId, int itemId, int count) {
        if (count > 99 || count < 1) {
            throw new IllegalParamException("道具增加数量有误~!");
        }
        Vector targetPack = null;
        switch (packId) {
            case 0:
                targetPack = weapons;
                break;
            case 1:
                targetPack = hats;
                break;
            case 2:
                targetPack = armours;
                break;
            case 3:
                targetPack = shoes;
                break;
            case 4:
                targetPack = accessories;
                break;
            case 5:
                targetPack = items;
                break;
            default:
                break;
        }
        int slotIndex = 0;

        // When a full slot is followed by another slot of the same item, the loop moves on to that
        // slot, so an addition lands in the first stack of the run that is not full.
        for (byte i = 0; i < targetPack.size(); i++) {
            slotIndex = i;
            DataLoader slot;
            if ((slot = (DataLoader) targetPack.elementAt(slotIndex)).itemId != itemId) {
                continue;
            }
            if (slot.quantity != 99) {
                // Overflow case: with 95 held and 10 added, remainCount is 4, this slot receives
                // 4, and a new slot of 6 goes right after it.
                if (count + slot.quantity <= 99) {
                    slot.addQuantity(count);
                    return;
                }
                int remainCount = 99 - slot.quantity;
                slot.addQuantity(remainCount);
                if (slotIndex < targetPack.size() - 1) {
                    targetPack.insertElementAt(createSlot(packId, itemId, count - remainCount), slotIndex + 1);
                    return;
                }
                targetPack.addElement(createSlot(packId, itemId, count - remainCount));
                return;
            }
            // This slot is full; if the next slot holds a different item, or this is the last
            // slot, a new stack is placed directly after this one.
            if (slotIndex < targetPack.size() - 1) {
                if (((DataLoader) targetPack.elementAt(slotIndex + 1)).itemId == itemId) {
                    continue;
                }
                targetPack.insertElementAt(createSlot(packId, itemId, count), slotIndex + 1);
                return;
            }
            targetPack.addElement(createSlot(packId, itemId, count));
            return;
        }

        // Reached only when no slot holds the item, including an empty pack, so a new item always
        // goes to the end.
        targetPack.addElement(createSlot(packId, itemId, count));
    }

    /**
     * Takes count from the first slot holding the item; an item that is not in the pack is
     * ignored.
     */
    public static void consumeItem(byte packId, int itemId, int count) {
        Vector targetPack = null;
        switch (packId) {
            case 0:
                targetPack = weapons;
                break;
            case 1:
                targetPack = hats;
                break;
            case 2:
                targetPack = armours;
                break;
            case 3:
                targetPack = shoes;
                break;
            case 4:
                targetPack = accessories;
                break;
            case 5:
                targetPack = items;
                break;
            default:
                break;
        }

        DataLoader slot = null;
        for (byte slotIndex = 0; slotIndex < targetPack.size(); slotIndex++) {
            if ((slot = (DataLoader) targetPack.elementAt(slotIndex)).itemId == itemId) {
                slot.removeQuantity(count);
                // An emptied slot is removed; if its quantity went below zero, the negated
                // shortfall is taken recursively from the next stack of the same item, which after
                // the removal is again the first match.
                if (slot.quantity <= 0) {
                    targetPack.removeElementAt(slotIndex);
                    if (slot.quantity < 0) {
                        consumeItem(packId, itemId, -slot.quantity);
                    }
                }
                return;
            }
        }
    }

    /**
     * Works on one slot by its position; unlike consumeItem, a shortfall below zero is not carried
     * to other slots and the slot is simply removed.
     */
    public static void consumeSlot(byte packId, int index, int count) {
        Vector targetPack = null;
        switch (packId) {
            case 0:
                targetPack = weapons;
                break;
            case 1:
                targetPack = hats;
                break;
            case 2:
                targetPack = armours;
                break;
            case 3:
                targetPack = shoes;
                break;
            case 4:
                targetPack = accessories;
                break;
            case 5:
                targetPack = items;
                break;
            default:
                break;
        }

        DataLoader slot;
        (slot = (DataLoader) targetPack.elementAt(index)).removeQuantity(count);
        if (slot.quantity <= 0) {
            targetPack.removeElementAt(index);
            Log.printLine(new StringBuffer("length=").append(targetPack.size()).toString());
        }
    }

    // returns the last matching slot's index in the high 16 bits and the count of all its slots in the low bits
    public static final int findSlot(byte packId, byte itemId) {
        // Each match replaces the high half with its own index and adds its quantity to the low
        // half; slots of 99 at index 2 and 6 at index 3 give (3 << 16) + 105 = 196713, and no
        // match gives 0.
        int result = 0;
        switch (packId) {
            case 0:
                for (int i = 0; i < weapons.size(); i++) {
                    byte index = (byte) i;
                    if (((DataLoader) weapons.elementAt(index)).itemId == itemId) {
                        result = result & 0xFFFF | index << 16;
                        result += ((DataLoader) weapons.elementAt(index)).quantity;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < hats.size(); i++) {
                    byte index = (byte) i;
                    if (((DataLoader) hats.elementAt(index)).itemId == itemId) {
                        result = result & 0xFFFF | index << 16;
                        result += ((DataLoader) hats.elementAt(index)).quantity;
                    }
                }
                break;
            case 2:
                for (int i = 0; i < armours.size(); i++) {
                    byte index = (byte) i;
                    if (((DataLoader) armours.elementAt(index)).itemId == itemId) {
                        result = result & 0xFFFF | index << 16;
                        result += ((DataLoader) armours.elementAt(index)).quantity;
                    }
                }
                break;
            case 3:
                for (int i = 0; i < shoes.size(); i++) {
                    byte index = (byte) i;
                    if (((DataLoader) shoes.elementAt(index)).itemId == itemId) {
                        result = result & 0xFFFF | index << 16;
                        result += ((DataLoader) shoes.elementAt(index)).quantity;
                    }
                }
                break;
            case 4:
                for (int i = 0; i < accessories.size(); i++) {
                    byte index = (byte) i;
                    if (((DataLoader) accessories.elementAt(index)).itemId == itemId) {
                        result = result & 0xFFFF | index << 16;
                        result += ((DataLoader) accessories.elementAt(index)).quantity;
                    }
                }
                break;
            case 5:
                for (int i = 0; i < items.size(); i++) {
                    byte index = (byte) i;
                    if (((DataLoader) items.elementAt(index)).itemId == itemId) {
                        result = result & 0xFFFF | index << 16;
                        result += ((DataLoader) items.elementAt(index)).quantity;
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
                return (DataLoader) weapons.elementAt(index);
            case 1:
                return (DataLoader) hats.elementAt(index);
            case 2:
                return (DataLoader) armours.elementAt(index);
            case 3:
                return (DataLoader) shoes.elementAt(index);
            case 4:
                return (DataLoader) accessories.elementAt(index);
            case 5:
                return (DataLoader) items.elementAt(index);
            default:
                return null;
        }
    }

    // packs the item id into the high 16 bits and the count into the low bits
    public static final int packSlot(byte packId, int index) {
        // A slot of item 12 holding 7 packs to (12 << 16) | 7 = 786439; restoreSnapshot splits
        // this back with >>> 16 and & 0xFFFF.
        int num = 0;
        switch (packId) {
            case 0:
                num |= ((DataLoader) weapons.elementAt(index)).itemId << 16;
                return num |= ((DataLoader) weapons.elementAt(index)).quantity;
            case 1:
                num |= ((DataLoader) hats.elementAt(index)).itemId << 16;
                return num |= ((DataLoader) hats.elementAt(index)).quantity;
            case 2:
                num |= ((DataLoader) armours.elementAt(index)).itemId << 16;
                return num |= ((DataLoader) armours.elementAt(index)).quantity;
            case 3:
                num |= ((DataLoader) shoes.elementAt(index)).itemId << 16;
                return num |= ((DataLoader) shoes.elementAt(index)).quantity;
            case 4:
                num |= ((DataLoader) accessories.elementAt(index)).itemId << 16;
                return num |= ((DataLoader) accessories.elementAt(index)).quantity;
            case 5:
                num |= ((DataLoader) items.elementAt(index)).itemId << 16;
                return num |= ((DataLoader) items.elementAt(index)).quantity;
            default:
                return 0;
        }
    }

    /**
     * The item id is narrowed to byte here, and any pack id outside 0 to 5 gives null.
     */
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

    /**
     * Returns the pack vector itself, so changes made by callers alter the inventory directly.
     */
    public static Vector getList(byte packId) {
        switch (packId) {
            case 0:
                return weapons;
            case 1:
                return hats;
            case 2:
                return armours;
            case 3:
                return shoes;
            case 4:
                return accessories;
            case 5:
                return items;
            default:
                return null;
        }
    }

    public static Vector getMissionIds() {
        return missionIds;
    }

    /**
     * Duplicates are skipped; indexOfMissionId returns -1 or -2 for an absent id, and both are
     * negative.
     */
    public static void addMissionId(int missionId) {
        if (indexOfMissionId(missionId) >= 0) {
            return;
        }
        missionIds.addElement(new Byte((byte) missionId));
    }

    public static void removeMissionId(int missionId) {
        byte index;
        if ((index = indexOfMissionId(missionId)) > -1) {
            missionIds.removeElementAt(index);
        }
    }

    // -1 when the list is empty, -2 when the id is not present
    public static byte indexOfMissionId(int missionId) {
        if (missionIds.size() == 0) {
            return -1;
        }
        for (byte index = 0; index < missionIds.size(); index++) {
            if (((Byte) missionIds.elementAt(index)).byteValue() == missionId) {
                return index;
            }
        }
        return -2;
    }

    /**
     * An index at or past the end gives -1 instead of throwing.
     */
    public static byte getMissionId(int index) {
        if (missionIds.size() <= index) {
            return -1;
        }
        return ((Byte) missionIds.elementAt(index)).byteValue();
    }

    /**
     * Groups 0 to 5 are the packs in pack id order and group 6 holds the mission ids; each group
     * starts with its count, so an empty pack becomes the single int 0.
     */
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

        v = missionIds;
        arrays[6] = new int[v.size() + 1];
        arrays[6][0] = v.size();
        for (byte j = 1; j < arrays[6].length; j++) {
            arrays[6][j] = getMissionId(j - 1);
        }

        return arrays;
    }

    /**
     * j stays 0, so data[i][j] is each group's count; entries are re-added through addItem, which
     * stacks them again and throws if a stored count is outside 1 to 99.
     */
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
                addMissionId(data[6][k]);
            }
        }
    }

    /**
     * The whole stream is read into arrays before clear runs, so an IOException from a short
     * stream leaves the current inventory untouched.
     */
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
        // clear must come before restoring because addItem merges into existing stacks instead of
        // replacing them.
        restoreSnapshot(data);
        Log.printLine(" Package has been loaded !");
    }

    /**
     * Writes each group's count and then its entries, the same order that load reads back.
     */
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
