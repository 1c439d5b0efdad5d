/*
 * Tracks game progress in two static tables: which boxes are opened, keyed by area and box id, and
 * how many times each named event has happened, held as a byte. The box and event methods query
 * and update these tables and log each result. save writes both tables to a stream, and load reads
 * them back in the same order after reset has cleared them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ProgressStore {
	
	private ProgressStore() {
	}
	
	public static final boolean isBoxOpened(int areaId, int boxId) {
		// Keys join the two ids with an underscore, so area 3, box 12 becomes "3_12"; openBox
		// builds the same key and load restores it as written.
		if (openedBoxes.containsKey(new StringBuffer().append(areaId).append("_").append(boxId).toString())) {
			Log.printLine(new StringBuffer().append("检测宝箱:")
					.append(areaId).append("_").append(boxId).append("已经打开").toString());
			return true;
		}
		Log.printLine(new StringBuffer().append("检测宝箱:")
				.append(areaId).append("_").append(boxId).append("未被打开").toString());
		return false;
	}
	
	public static final void openBox(int areaId, int boxId) {
		// Only the key matters; the empty string marks presence, so opening a box twice changes
		// nothing.
		openedBoxes.put(new StringBuffer().append(areaId).append("_").append(boxId).toString(), "");
		Log.printLine(new StringBuffer().append("宝箱:").append(areaId).append("_").append(boxId).append("被记录").toString());
	}
	
	private static final void addOpenedBox(String boxKey) {
		openedBoxes.put(boxKey, "");
	}
	
	
	public static final byte getEventCount(String eventId) {
		if (eventCounts.containsKey(eventId)) {
			byte count = ((Byte) eventCounts.get(eventId)).byteValue();
			Log.printLine(new StringBuffer().append("检测事件:")
					.append(eventId).append("已经发生 ")
					.append(count).append(" 次").toString());
			return count;
		}
		Log.printLine(new StringBuffer().append("检测事件:")
				.append(eventId).append("没有发生").toString());
		return 0;
	}

	public static final void incrementEvent(String eventId) {
		// Counts live in a signed byte: 5 becomes 6, but 127 is logged as the limit and wraps to
		// 0, after which the event reads as not happened and the next call starts again at 1.
		if (getEventCount(eventId) > 0) {
			byte currentCount = ((Byte) eventCounts.get(eventId)).byteValue();
			if (currentCount == Byte.MAX_VALUE) {
				Log.printLine(new StringBuffer().append(" 警告~!!!")
						.append("  事件:").append(eventId)
						.append("执行次数已经到达极限").append(Byte.MAX_VALUE).append("次!")
						.append("将会归零!").toString());
			}
			eventCounts.put(eventId, new Byte((byte) (currentCount == Byte.MAX_VALUE ? 0 : currentCount + 1)));
		}
		else {
			eventCounts.put(eventId, new Byte((byte) 1));
		}
	}
	
	/**
	 * save calls this only with keys enumerated from the table itself.
	 */
	private static byte countOf(String eventId) {
		return ((Byte) eventCounts.get(eventId)).byteValue();
	}

	private static final void setEventCount(String key, byte value) {
		eventCounts.put(key, new Byte(value));
	}
	
	private static Hashtable openedBoxes = new Hashtable();
	private static Hashtable eventCounts = new Hashtable();

	
	
	public static final void load (DataInputStream input) throws IOException {
		int count;
		int i;
		// Clearing first makes load replace progress in memory rather than merge into it.
		reset();
		// The stream layout matches save: a box count, that many UTF keys, an event count, then
		// that many UTF key and byte pairs.
		count = input.readInt();
		for (i = 0; i < count; i++) {
			addOpenedBox(input.readUTF());
		}
		int eventCount = input.readInt();
		for (int j = 0; j < eventCount; j++) {
			setEventCount(input.readUTF(), input.readByte());
		}
		Log.printLine(" GameProgress has been loaded !");
	}
	
	public static final void save (DataOutputStream output) throws IOException {
		int count;
		Enumeration enu;
		count = openedBoxes.size();
		output.writeInt(count);
		for (enu = openedBoxes.keys(); enu.hasMoreElements();) {
			output.writeUTF((new StringBuffer().append(enu.nextElement())).toString());
		}
		count = eventCounts.size();
		output.writeInt(count);
		for (enu = eventCounts.keys(); enu.hasMoreElements();) {
			String key = (new StringBuffer().append(enu.nextElement())).toString();
			byte value = countOf(key);
			output.writeUTF(key);
			output.writeByte(value);
		}
		Log.printLine(" GameProgress has been saved!");
	}
	
	public static final void reset() {
		openedBoxes.clear();
		eventCounts.clear();
		System.gc();
	}
}
