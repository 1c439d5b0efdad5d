/*
 * Runs a three-slot save and load menu for a MIDP game and keeps the slots in an RMS record store.
 * onKey moves a cursor and steps a small state machine held in state, paint draws the slot list
 * plus a dialog chosen by that state, and update does the record-store work once a key handler has
 * set dirty. Record 1 holds the three slot summaries as UTF strings, and records 2 to 4 hold the
 * game data for slots 0 to 2, written and read by GameState, ActorRoster, PackageStore and
 * ProgressStore in a fixed order. The static loadMode picks load or save behaviour, and sceneMode
 * picks where leaveMenu goes. The menu object and the store handle are static, so the static
 * helpers share them with the instance methods.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Singleton built only through getInstance; the static helpers reach the live object through
 * instance.
 */
public final class SaveSlotMenu {

    /**
     * Created lazily by getInstance; leaveMenu and loadSlot dereference it, so getInstance must
     * have run before either is reached.
     */
    private static SaveSlotMenu instance;
    /**
     * Shared store handle, usable only while storeOpen is true.
     */
    private static RecordStore store;
    /**
     * Set by openStore on success and cleared by closeStore on success; update tests it so it does
     * not reopen the store and does not save when opening failed.
     */
    private static boolean storeOpen = false;
    /**
     * Save mode uses 0 for browsing, 1 for the dialog that asks before an occupied slot is
     * written, 2 while update has a write pending, and 3 after a write succeeded; load mode uses 0
     * and 1.
     */
    private byte state = 0;
    /**
     * Load mode only: true when the chosen slot holds a save, which makes state 1 ignore keys and
     * show labels[6] instead of labels[4].
     */
    private boolean busy = false;
    /**
     * Marks a requested load or save; update does the record-store work on its next pass while
     * this is set.
     */
    private boolean dirty = false;
    /**
     * Set by saveSlot only after setRecord succeeds; update carries it across resetState so the
     * menu can move to state 3.
     */
    private boolean saveComplete = false;
    /**
     * Switched to GMT+8 in the constructor; saveSlot reads month, day, hour and minute from it for
     * the slot summary.
     */
    public Calendar calendar;
    /**
     * Selected slot, kept in 0..2; slot i lives in record i + 2.
     */
    private byte cursor = 0;
    /**
     * Per-row scratch value in paintSlots: red for the cursor row, white for the others.
     */
    private int highlightColor = 0;
    /**
     * Decremented by update before its threshold test; resetState sets it back to 0.
     */
    private byte timer = 0;
    public Date now;
    private static boolean loadMode = true;
    private static byte sceneMode = 0;
    /**
     * Strings by use: 0 title, 1 while a save is pending, 2 after a save, 3 overwrite dialog, 4
     * load on an empty slot, 5 empty row, 6 while a load is pending. Index 5 is the same string as
     * the empty marker in slots.
     */
    private String[] labels = {"\u4e0a\u4e0b\u9009\u62e9\u6761\u76ee", "\u5b58\u50a8\u4e2d...", "\u5b58\u50a8\u6210\u529f", "\u786e\u5b9a\u8986\u76d6?", "\u65e0\u53ef\u7528\u5b58\u6863", "\u7a7a", "\u8bfb\u53d6\u4e2d..."};
    /**
     * One summary per slot, filled from record 1 by loadInfo; an entry equal to the empty marker
     * means the slot has no save, and both key handlers and paintSlots test for it.
     */
    private String[] slots = {"\u7a7a", "\u7a7a", "\u7a7a"};
    private AppSingleton ctx;

    private SaveSlotMenu() {
        ctx = AppSingleton.getInstance();
        calendar = Calendar.getInstance();
        // A fixed zone makes the timestamp in each summary independent of the device's default
        // zone.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        now = new Date();
    }

    public static SaveSlotMenu getInstance() {
        if (instance == null) {
            instance = new SaveSlotMenu();
        }
        return instance;
    }

    /**
     * Returns to browsing with the cursor on slot 0 and clears busy, dirty and saveComplete, so
     * any pending load or save is dropped; update saves and restores saveComplete around this
     * call.
     */
    public void resetState() {
        timer = 0;
        state = 0;
        cursor = 0;
        busy = false;
        dirty = false;
        saveComplete = false;
    }

    /**
     * Call before showing the menu; if the store cannot be opened, slots keep their previous text.
     * The store is left open, and update relies on storeOpen to avoid opening it a second time.
     */
    public final void loadSaveData() {
        openStore();
        if (storeOpen) {
            loadInfo();
        }
    }

    public static void setLoadMode(boolean load) {
        loadMode = load;
    }

    public static void setMode(byte mode) {
        sceneMode = mode;
    }

    public final void onKey(int key) {
        if (loadMode) {
            handleLoadKey(key);
        } else {
            handleSaveKey(key);
        }
    }

    /**
     * Works out the next state in the local variable and writes it through f at the end; every
     * branch that returns early leaves state unchanged.
     */
    private void handleLoadKey(int key) {
        SaveSlotMenu f;
        byte state;
        switch (this.state) {
            case 0: {
                if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
                    // Wrap upward: cursor 0 becomes -1, fails the test, and is set to 2.
                    byte cursor = --this.cursor;
                    if (cursor > -1) {
                        cursor = this.cursor;
                    } else {
                        ctx.getClass();
                        cursor = 2;
                    }
                    this.cursor = cursor;
                    return;
                } else if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
                    // Wrap downward: cursor 2 becomes 3, fails cursor < 3, and is set to 0.
                    byte cursor = ++this.cursor;
                    ctx.getClass();
                    this.cursor = cursor < 3 ? this.cursor : 0;
                    return;
                } else if (key == GameConfig.keySoftLeft 
                		|| key == GameConfig.keyFire 
                		|| key == Canvas.KEY_NUM5) {
                    // On an empty slot busy stays false, so the dialog shows labels[4] and any key
                    // dismisses it; on an occupied slot dirty schedules loadSlot in update and
                    // busy locks the keys.
                    if (slots[this.cursor].equals("\u7a7a")) {
                        busy = false;
                    } else {
                        busy = true;
                        dirty = true;
                    }
                    f = this;
                    state = 1;
                } else {
                    if (key == GameConfig.keySoftRight) {
                        leaveMenu();
                    }
                    return;
                }
            }
            break;
            case 1: {
                // While a load is pending no key can close the dialog; only the empty-slot message
                // goes back to browsing, on any key.
                if (busy) {
                    return;
                } else {
                    f = this;
                    state = 0;
                }
            }
            break;
            default:
                return;
        }
        f.state = state;
    }

    /**
     * Writes state directly; confirming an empty slot goes straight to a pending write (2), while
     * an occupied slot first asks in state 1.
     */
    private void handleSaveKey(int key) {
        SaveSlotMenu f;
        switch (state) {
            default: {
                break;
            }
            case 0: {
                if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
                    byte cursor = --this.cursor;
                    if (cursor > -1) {
                        cursor = this.cursor;
                    } else {
                        ctx.getClass();
                        cursor = 2;
                    }
                    this.cursor = cursor;
                } else if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
                    byte cursor = ++this.cursor;
                    ctx.getClass();
                    this.cursor = cursor < 3 ? this.cursor : 0;
                } else if (key == GameConfig.keySoftLeft 
                		|| key == GameConfig.keyFire 
                		|| key == Canvas.KEY_NUM5) {
                    if (!slots[this.cursor].equals("\u7a7a")) {
                        state = 1;
                        return;
                    }
                    f = this;
                    f.state = 2;
                    dirty = true;
                } else if (key == GameConfig.keySoftRight) {
                    leaveMenu();
                }
            }
            break;
            // In the overwrite dialog the confirm keys schedule the write, the right soft key
            // cancels back to browsing, and other keys do nothing.
            case 1: {
                if (key != GameConfig.keySoftLeft 
                		&& key != GameConfig.keyFire 
                		&& key != Canvas.KEY_NUM5) {
                    if (key == GameConfig.keySoftRight) {
                    	state = 0;
                    	return;
                    }
                    break;
                }
                state = 2;
                dirty = true;
            }
            break;
            // Keys are ignored while update has a write pending.
            case 2: {
            	return;
            }
            // Any key after a successful save returns to browsing with the cursor on slot 0 and
            // clears saveComplete.
            case 3: {
            	resetState();
            }
            break;
        }
    }

    /**
     * Static, so it works on instance. In sceneMode 0 a set dirty flag means a load was requested,
     * so it resets and launches the game; otherwise it returns to the main menu. A load that fails
     * calls resetState, which clears dirty, so it ends in the return-to-menu branch.
     */
    private static void leaveMenu() {
        switch (sceneMode) {
            case 0: {
                if (instance.dirty) {
                    instance.resetState();
                    MainMenuScreen.launchGame();
                } else {
                    MainMenuScreen.returnToMenu();
                }
            }
            break;
            case 2: {
                GameState.resumeGame();
                return;
            }
            default:
        }
    }

    /**
     * Draws back to front: outer panel, title, slot rows and icons, then the mode dialog last so
     * it covers the rows.
     */
    public final void paint(Graphics g) {
        ctx.getClass();
        ctx.getClass();
        ctx.getClass();
        ctx.getClass();
        UiRenderer.drawDarkPanel(g, 32, 58, 176, 204);
        g.setFont(Globals.smallFont);
        g.setColor(16777215);
        String label = labels[0];
        short x = GameConfig.halfWidth;
        ctx.getClass();
        ctx.getClass();
        g.drawString(label, x, 62, Graphics.TOP | Graphics.HCENTER);
        paintSlots(g);
        ctx.getClass();
        ctx.getClass();
        ctx.getClass();
        ctx.getClass();
        ctx.getClass();
        ctx.getClass();
        ctx.getClass();
        UiRenderer.drawYesIcon(g, 35, 259, 205, 259);
        ctx.getClass();
        ctx.getClass();
        ctx.getClass();
        ctx.getClass();
        ctx.getClass();
        ctx.getClass();
        ctx.getClass();
        UiRenderer.drawBackIcon(g, 35, 259, 205, 259);
        if (loadMode) {
            paintLoadDialog(g);
        }
        else
        {
            paintSaveDialog(g);
        }
    }

    /**
     * Only state 1 draws anything: a red message in a 120x32 box at (60,148), chosen by busy.
     */
    private void paintLoadDialog(Graphics g) {
        switch (state) {
            default: {
                break;
            }
            case 1: {
                if (busy) {
                    ctx.getClass();
                    ctx.getClass();
                    ctx.getClass();
                    ctx.getClass();
                    ctx.getClass();
                    ctx.getClass();
                    UiRenderer.drawDarkPanel(g, 60, 148, 120, 32);
                    String label = labels[6];
                    ctx.getClass();
                    ctx.getClass();
                    ctx.getClass();
                    ctx.getClass();
                    ctx.getClass();
                    ctx.getClass();
                    UiRenderer.drawCenteredText(g, label, 16711680, 60, 148, 120, 32);
                } else {
                    ctx.getClass();
                    ctx.getClass();
                    ctx.getClass();
                    ctx.getClass();
                    ctx.getClass();
                    ctx.getClass();
                    UiRenderer.drawDarkPanel(g, 60, 148, 120, 32);
                    String label = labels[4];
                    ctx.getClass();
                    ctx.getClass();
                    ctx.getClass();
                    ctx.getClass();
                    ctx.getClass();
                    ctx.getClass();
                    UiRenderer.drawCenteredText(g, label, 16711680, 60, 148, 120, 32);
                }
            }
            break;
        }
    }

    /**
     * State 1 draws a taller 120x120 box with its own yes and back icons at y 218; states 2 and 3
     * reuse the small 120x32 box; state 0 draws nothing.
     */
    private void paintSaveDialog(Graphics g) {
        switch (state) {
            default: {
            	return;
            }
            case 1: {
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                UiRenderer.drawDarkPanel(g, 60, 100, 120, 120);
                String label = labels[3];
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                UiRenderer.drawCenteredText(g, label, 16711680, 60, 100, 120, 98);
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                UiRenderer.drawYesIcon(g, 62, 218, 178, 218);
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                UiRenderer.drawBackIcon(g, 62, 218, 178, 218);
            }
            break;
            case 2: {
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                UiRenderer.drawDarkPanel(g, 60, 148, 120, 32);
                String label = labels[1];
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                UiRenderer.drawCenteredText(g, label, 16711680, 60, 148, 120, 32);
            }
            break;
            case 3: {
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                UiRenderer.drawDarkPanel(g, 60, 148, 120, 32);
                String label = labels[2];
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                UiRenderer.drawCenteredText(g, label, 16711680, 60, 148, 120, 32);
            }
            break;
        }
    }

    /**
     * Rows start at y = 82 + i * 52 and are 48 high, leaving a 4-pixel gap; for i = 2 that gives
     * 186 to 234, inside the outer panel that ends at 262.
     */
    private void paintSlots(Graphics g) {
        g.setFont(Globals.smallFont);
        byte i = 0;
        while (i < 3) {
            ctx.getClass();
            ctx.getClass();
            ctx.getClass();
            ctx.getClass();
            ctx.getClass();
            ctx.getClass();
            ctx.getClass();
            ctx.getClass();
            UiRenderer.drawLightPanel(g, 49, 82 + i * 52, 142, 48);
            highlightColor = cursor == i ? 16711680 : 16777215;
            if (slots[i].equals("\u7a7a")) {
                String label = labels[5];
                int color = highlightColor;
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                UiRenderer.drawCenteredText(g, label, color, 49, 82 + i * 52, 142, 48);
            } else {
                String label = slots[i];
                int color = highlightColor;
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                ctx.getClass();
                // Summaries can span several lines, so they are wrapped into a 142x46 area inset 2
                // pixels from the row's left edge.
                TextPainter.drawWrappedLines(g, label, color, 51, 82 + i * 52, 142, 46);
            }
            ++i;
        }
    }

    /**
     * Called every frame. Both modes act only while dirty is set: load mode reads the chosen slot
     * and leaves the menu, and save mode writes the slot, then the summaries.
     */
    public final void update() {
        if (loadMode) {
            // After resetState timer is 0, so --timer gives -1, which already passes <= 10, and
            // the work runs on the first update after dirty is set.
            if (dirty && --timer <= 10) {
                if (!storeOpen) {
                    openStore();
                }
                // Slot i maps to record i + 2, because record 1 holds the summaries.
                loadSlot(cursor + 2);
                closeStore();
                leaveMenu();
            }
        } else {
            if (dirty && --timer <= 10) {
                if (!storeOpen) {
                    openStore();
                }
                // If the store could not be opened, nothing is written, and saveComplete is
                // whatever it was before this update (false after a resetState), so the menu goes
                // back to browsing rather than to state 3.
                if (storeOpen) {
                    saveSlot(cursor + 2);
                    // Runs after saveSlot, which has already put the new summary into slots, so
                    // record 1 gets the updated text.
                    saveInfo();
                    closeStore();
                }
                dirty = false;
                // resetState clears saveComplete; it is restored here so the check below can still
                // move to state 3.
                boolean saved = saveComplete;
                instance.resetState();
                saveComplete = saved;
            }
            // Applied again on each update while set, so the success message stays until a key in
            // state 3 calls resetState.
            if (saveComplete) {
                state = 3;
            }
        }
    }

    /**
     * The true argument creates the store if it does not exist. On success it returns before
     * Log.newLine; a failure is logged and leaves storeOpen as it was.
     */
    private static void openStore() {
        try {
            store = RecordStore.openRecordStore("SpicyRedCliff", true);
            storeOpen = true;
            return;
        } catch (RecordStoreFullException e) {
            Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            e.printStackTrace();
        } catch (RecordStoreException e) {
            Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            e.printStackTrace();
        }
        Log.newLine();
    }

    /**
     * storeOpen is cleared only when the close succeeds.
     */
    private static void closeStore() {
        try {
            store.closeRecordStore();
            storeOpen = false;
            return;
        } catch (RecordStoreNotOpenException e) {
            Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            e.printStackTrace();
        } catch (RecordStoreException e) {
            Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            e.printStackTrace();
        }
        Log.newLine();
    }

    /**
     * Fills slots from record 1. If record 1 does not exist, it builds the record layout instead
     * and writes the current slots into record 1.
     */
    private void loadInfo() {
        byte[] data = null;
        try {
            Log.printLine(" iam in loadinfo 1");
            data = store.getRecord(1);
            Log.printLine(" iam in loadinfo 2");
        } catch (RecordStoreNotOpenException e) {
            Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            e.printStackTrace();
            Log.newLine();
            return;
        } catch (InvalidRecordIDException e) {
            Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            e.printStackTrace();
            Log.newLine();
            // No info record yet: create the info record plus one record per save slot
            byte[] placeholder = new byte[1];
            Log.printLine(" iam in loadinfo 3");
            try {
                // A new store numbers its records 1, 2, 3, 4 in order, which gives the summary
                // record 1 and the slot records 2 to 4 that cursor + 2 expects.
                Log.printInt(store.addRecord(placeholder, 0, placeholder.length));
                Log.printInt(store.addRecord(placeholder, 0, placeholder.length));
                Log.printInt(store.addRecord(placeholder, 0, placeholder.length));
                Log.printInt(store.addRecord(placeholder, 0, placeholder.length));
                saveInfo();
                return;
            } catch (RecordStoreNotOpenException e2) {
                Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e2).toString());
                e2.printStackTrace();
            } catch (RecordStoreFullException e2) {
                Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e2).toString());
                e2.printStackTrace();
            } catch (RecordStoreException e2) {
                Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e2).toString());
                e2.printStackTrace();
            }
            Log.newLine();
            return;
        } catch (RecordStoreException e) {
            Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            e.printStackTrace();
            Log.newLine();
            return;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            // A record shorter than 2 bytes still holds the 1-byte placeholder, so slots keep
            // their default empty markers.
            if (data.length < 2) {
                return;
            }
            byte b = 0;
            // Reads the strings in the same order saveInfo writes them; an IOException partway
            // through leaves the earlier entries already replaced.
            while (b < slots.length) {
                slots[b] = dataInputStream.readUTF();
                ++b;
            }
        } catch (IOException e2) {
            Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e2).toString());
            e2.printStackTrace();
            Log.newLine();
            return;
        } finally {
            try {
                byteArrayInputStream.close();
                dataInputStream.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
                Log.printLine(new StringBuffer("IOException    ^^^^    ").append(closeException).toString());
            }
        }
    }

    /**
     * Hands one stream over record n to four loaders, in the order saveSlot wrote them. Any
     * failure is logged and resets the menu state, which also clears dirty.
     */
    private static void loadSlot(int n) {
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            byte[] data = store.getRecord(n);
            byteArrayInputStream = new ByteArrayInputStream(data);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            GameState.loadGame(dataInputStream);
            ActorRoster.load(dataInputStream);
            PackageStore.load(dataInputStream);
            ProgressStore.load(dataInputStream);
        } catch (RecordStoreNotOpenException e) {
            Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            e.printStackTrace();
            Log.newLine();
            instance.resetState();
        } catch (InvalidRecordIDException e) {
            Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            e.printStackTrace();
            Log.newLine();
            instance.resetState();
        } catch (RecordStoreException e) {
            Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            e.printStackTrace();
            Log.newLine();
            instance.resetState();
        } catch (IOException e) {
            Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            e.printStackTrace();
            Log.newLine();
            instance.resetState();
        } finally {
            try {
                // The streams are still null when getRecord threw, so this check keeps close from
                // being called on null.
                if (dataInputStream != null) {
                    byteArrayInputStream.close();
                    dataInputStream.close();
                }
            } catch (IOException closeException) {
                closeException.printStackTrace();
                System.out.println(new StringBuffer("IOException ^^^^ ").append(closeException).toString());
            }
        }
    }

    /**
     * Writes all three summaries as UTF strings into record 1, in the order loadInfo reads them.
     * Record 1 must already exist, because setRecord does not create records; loadInfo creates it
     * on first use.
     */
    private void saveInfo() {
        byte[] data = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            byte b = 0;
            while (b < slots.length) {
                dataOutputStream.writeUTF(slots[b]);
                ++b;
            }
            dataOutputStream.flush();
            byteArrayOutputStream.flush();
            data = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            e.printStackTrace();
            Log.newLine();
        } finally {
            try {
                dataOutputStream.close();
                byteArrayOutputStream.close();
            } catch (IOException closeException) {
                Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(closeException).toString());
                closeException.printStackTrace();
                Log.newLine();
            }
        }
        try {
            store.setRecord(1, data, 0, data.length);
            return;
        } catch (RecordStoreNotOpenException e) {
            Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
            Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            e.printStackTrace();
        } catch (RecordStoreException e) {
            Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            e.printStackTrace();
        }
        Log.newLine();
    }

    /**
     * Writes the game into record n (2..4) and builds a summary from the strings returned by
     * GameState and ActorRoster plus a timestamp. slots[n - 2] and saveComplete change only after
     * setRecord succeeds, so a failed write leaves the old summary in place.
     */
    private void saveSlot(int n) {
        saveComplete = false;
        byte[] data = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        String summary = null;
        try {
            summary = GameState.saveGame(dataOutputStream);
            summary = String.valueOf(summary) + ActorRoster.save(dataOutputStream);
            // These writes must stay in the same order as the reads in loadSlot.
            PackageStore.save(dataOutputStream);
            ProgressStore.save(dataOutputStream);
            dataOutputStream.flush();
            byteArrayOutputStream.flush();
            data = byteArrayOutputStream.toByteArray();
            now.setTime(System.currentTimeMillis());
            calendar.setTime(now);
            // Example: March 5 at 09:07 GMT+8 gives "3.5_9:07". MONTH is zero-based, hence the +1,
            // and the minute is padded to two digits while the hour is not.
            summary = String.valueOf(summary) + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH) + "_" + calendar.get(Calendar.HOUR_OF_DAY) + ":" + (calendar.get(Calendar.MINUTE) < 10 ? new StringBuffer("0").append(calendar.get(Calendar.MINUTE)).toString() : new StringBuffer(String.valueOf(calendar.get(Calendar.MINUTE))).toString());
            Log.printLine(new StringBuffer(" summ=").append(summary).toString());
        } catch (IOException e) {
            Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            e.printStackTrace();
            Log.newLine();
        } finally {
            try {
                dataOutputStream.close();
                byteArrayOutputStream.close();
            } catch (IOException closeException) {
                Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(closeException).toString());
                closeException.printStackTrace();
                Log.newLine();
            }
        }
        try {
            store.setRecord(n, data, 0, data.length);
            // Record n belongs to slot n - 2, the reverse of cursor + 2.
            slots[n - 2] = summary;
            saveComplete = true;
            Log.printLine(" iam here 9");
        } catch (RecordStoreNotOpenException e) {
            Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            e.printStackTrace();
            Log.newLine();
        } catch (RecordStoreFullException e) {
            Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            e.printStackTrace();
            Log.newLine();
        } catch (RecordStoreException e) {
            Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            e.printStackTrace();
            Log.newLine();
        }
    }
}
