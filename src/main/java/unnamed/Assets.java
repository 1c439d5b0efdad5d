/*
 * Loads, caches and releases the game's images, text and music from packed resource files, and
 * hands them to screens, maps and actors through public static fields. Most image loads read one
 * packed file in which each entry sits at a known byte offset as a 4-byte big-endian length
 * followed by encoded image bytes, so callers sort the wanted offsets, read the stream forward
 * once, then map each result back to its name. loadMapRes and loadMapNpcAndEvents both fill the
 * GameMap of GameCanvas.nextScene, and NPC and event rows collected in the static queues are
 * turned into objects in batches. Two Hashtables keep decoded map elements and NPC frames between
 * loads until releaseAll clears them.
 */
package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

/**
 * Singleton whose static loaders call methods and read caches on instance directly, so getInstance
 * must have run before any of them or they fail with a NullPointerException.
 */
public final class Assets {

    private static Assets instance;
    /**
     * Set by the constructor from their own singletons and used by the static loaders, so they are
     * only valid once getInstance has created the instance.
     */
    private static TextUtils textLoader;

    private static GameCanvas canvas;

    /**
     * Filled by loadLoadingRes; stage 0 holds six whole images and stage 1 holds one image plus
     * four animation frames.
     */
    public static Image[] loadingImages;
    public static String[] loadingTexts;

    public static Image sysmenuBack;
    public static Image[] sysmenuButtons;
    public static Image sysmenuArrow;
    public static String[] helpTexts;
    public static String[] aboutTexts;
    public static Image[][] emotionImages;
    public static Image shadowImage;
    public static Image[] mapTiles;
    public static Image mapBackImage;
    /**
     * Loaded lazily by loadMapRes the first time a map has unopened boxes, then kept across maps
     * until releaseAll(true) sets it back to null.
     */
    public static Image treasureBoxImage = null;
    public static Image moneyImage;
    public static Image[] moneyDigits;
    public static Image[] frameOuterImages;
    public static Image[] frameInnerImages;
    public static Image arrowImage;
    public static Image yesImage;
    public static Image backImage;
    public static Image cancelImage;
    public static Image[] buttonImages;
    public static Image[] menuIcons;
    public static Image[] ricon;
    public static Image[] ziImages;
    public static Image[] lsNumImages;
    public static Image[] jtImages;
    public static Image[] equipImages;
    public static Image[][] skillImages;
    public static Image bt0Image;
    public static Image bt1Image;

    public static Image[] headImages;
    /**
     * Starts at -1; loadBattleBg skips loading when asked for the id held here.
     */
    private static long currentBattleBg = -1L;
    public static Image battleBackImage;
    public static Image bgImage;
    public static Image middleKuangImage;
    public static Image middleCenterImage;
    public static Image handImage;
    public static Image[] middleChooseImages;
    public static Image[] middleFontImages;
    public static Image[] damageDigits;
    public static Image[] healDigits;
    public static Image[] skillSpriteImages;
    public static Image[][] playerTileImages;
    public static Image hpBarImage;
    public static Image mpBarImage;
    public static Image angerBarImage;
    public static Image hpmpKuangImage;

    public static Image[] shopStateImages;
    public static Image[] shopNameImages;
    public static Image[] shopName2Images;

    /**
     * Number of 16-pixel tiles down and across the sheet last cut by loadMapTiles.
     */
    private int mapRows;
    private int mapCols;

    /**
     * Shared by loadMapTiles and loadMapBackImage to decide whether the map image already in
     * memory can be reused; releaseAll(true) resets it to -1 so the next map always reloads.
     */
    private static byte currentSourceId = -1;

    /**
     * Id of the music last loaded by loadMapMusic, compared against the next map's id to avoid
     * reloading the same track.
     */
    private static String currentMusic = "";

    /**
     * imageCache maps element file names to decoded Images and "name#mode" keys to frame arrays;
     * npcImageCache maps a RoleTable nickname to an Image[][], Image[] or Image depending on the
     * NPC kind. Both are null after releaseAll(true) until reloadIfNeeded recreates them.
     */
    private Hashtable imageCache;
    private Hashtable npcImageCache;

    /**
     * Static so they survive between calls: rows and actors are added while SceneInfo.isIdle() is
     * false and are drained by loadMapNpcAndEvents, which empties both after copying them out.
     */
    private static Vector npcQueue = new Vector();
    private static Vector eventQueue = new Vector();

    /**
     * Runs once from getInstance; fetches the TextUtils and GameCanvas singletons before any
     * loader needs them.
     */
    private Assets() {
        textLoader = TextUtils.getInstance();
        canvas = GameCanvas.getInstance();
        initCaches();
    }

    public static Assets getInstance() {
        if (instance == null) {
            instance = new Assets();
        }
        return instance;
    }

    private void initCaches() {
        imageCache = new Hashtable();
        npcImageCache = new Hashtable();
    }

    /**
     * Recreates both caches after releaseAll(true) set them to null; it must run before loadCgRes,
     * loadMapRes or NPC loading uses the caches again. It only checks imageCache, since releaseAll
     * nulls both together.
     */
    public static void reloadIfNeeded() {
        if (instance.imageCache == null) {
            Log.printLine(" iam in reload ");
            instance.initCaches();
        }
    }

    /**
     * Loads the images for one loading-screen stage and the shared loading texts; any stage other
     * than 0 or 1 leaves loadingImages null but still reads the texts.
     */
    public static void loadLoadingRes(byte stage) {
        Image[] images = null;
        loadingImages = null;
        long[] offsets = null;
        try {
            switch (stage) {
                case 0:
                    loadingImages = new Image[6];
                    offsets = new long[6];
                    offsets[0] = ResourceIds.idOf("loadingsky");
                    offsets[1] = ResourceIds.idOf("wave2");
                    offsets[2] = ResourceIds.idOf("wave1");
                    offsets[3] = ResourceIds.idOf("cloud");
                    offsets[4] = ResourceIds.idOf("hill");
                    offsets[5] = ResourceIds.idOf("boat");
                    // Going by how the result is used, order[i] gives the slot in the loaded array
                    // that holds the image named at offsets[i], so names stay matched after the
                    // offsets are sorted for sequential reading.
                    int[] order = TextUtils.sortIndices(offsets, true, true);
                    images = instance.loadImageBundle("/c/3", offsets);
                    for (byte i = 0; i < loadingImages.length; ++i) {
                        loadingImages[i] = images[order[i]];
                    }
                    break;

                case 1:
                    loadingImages = new Image[5];
                    offsets = new long[3];
                    offsets[0] = ResourceIds.idOf("hole");
                    offsets[1] = ResourceIds.idOf("p1creep");
                    offsets[2] = ResourceIds.idOf("p2creep");
                    order = TextUtils.sortIndices(offsets, true, true);
                    images = instance.loadImageBundle("/c/3", offsets);
                    Image[][] creaps = new Image[2][];
                    loadingImages[0] = images[order[0]];
                    byte pick;
                    // Shifting right by one clears the sign bit, so the remainder is 0 to 999 and
                    // the branch is taken for the 299 values 701 to 999, about 30% of the time; it
                    // decides which creep sheet fills slots 1 and 2.
                    if ((TextUtils.getRandom().nextInt() >>> 1) % 1000 > 700) {
                        // Each creep sheet is one row of two frames; the whole sheet is dropped
                        // from images as soon as it is split, so only the frames stay referenced.
                        creaps[0] = instance.splitImage(images[order[1]], 1, 2, 0);
                        images[order[1]] = null;
                        creaps[1] = instance.splitImage(images[order[2]], 1, 2, 0);
                        pick = 2;
                    } else {
                        creaps[0] = instance.splitImage(images[order[2]], 1, 2, 0);
                        images[order[2]] = null;
                        creaps[1] = instance.splitImage(images[order[1]], 1, 2, 0);
                        pick = 1;
                    }
                    // pick is the slot of the sheet split second in the chosen branch, so together
                    // with the null set inside the branch both sheets are released.
                    images[order[pick]] = null;
                    loadingImages[1] = creaps[0][0];
                    loadingImages[2] = creaps[0][1];
                    loadingImages[3] = creaps[1][0];
                    loadingImages[4] = creaps[1][1];
            }
            String text;
            // loadingTexts is only replaced when the text resource was read; a null result keeps
            // the previous value.
            if ((text = textLoader.readResourceText("/b/4")) != null) {
                loadingTexts = TextUtils.splitLines(text);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.printLine("读取LOADING信息 出现错误! " + ex);
            Alert alert = new Alert("读取LOADING信息 出现错误!", ex.toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            SpicyRedCliff.getInstance().display.setCurrent(alert);
        }

        // Asks the VM to collect the temporary arrays and sheets right after a bulk load, a
        // pattern repeated through this class.
        System.gc();
        Log.printLine("**********    initLoadingRES()执行完毕");
    }

    public static void releaseLoadingRes() {
        loadingImages = null;
        loadingTexts = null;
        Log.printLine("**********    releaseLoadingRES()执行完毕");
    }

    /**
     * Loads the shared UI parts, the system menu images and the about and help texts; image and
     * text reads fail independently, each showing its own error Alert.
     */
    public static void loadSysmenuRes() {
        long[] offsets = new long[3];
        offsets[0] = ResourceIds.idOf("sysmenuback");
        offsets[1] = ResourceIds.idOf("sysmenubuttons");
        offsets[2] = ResourceIds.idOf("sysmenuarrow");
        int[] order = TextUtils.sortIndices(offsets, true, true);

        Image[] images = null;
        try {
            // Returns early when the frame images already exist, so the system menu can be opened
            // repeatedly without reloading them.
            instance.loadUiParts();
            images = instance.loadImageBundle("/c/6", offsets);
            sysmenuBack = images[order[0]];
            // Seven rows by one column: the button sheet is stacked vertically and cut into seven
            // equal strips.
            sysmenuButtons = instance.splitImage(images[order[1]], 7, 1, 0);
            images[order[1]] = null;
            sysmenuArrow = images[order[2]];
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.printObject(ex);
            Alert alert = new Alert("出现错误!", ex.toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            SpicyRedCliff.getInstance().display.setCurrent(alert);
        }

        String text = null;
        try {
            text = textLoader.readResourceText("/b/2");
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.printObject(ex);
            Alert alert = new Alert("出现错误!", ex.toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            SpicyRedCliff.getInstance().display.setCurrent(alert);
        }

        String section;
        // Each section is split into lines only when present; a missing section leaves the
        // previous array in place.
        if ((section = TextUtils.extractSection(text, "aboutus")) != null) {
            aboutTexts = TextUtils.splitLines(section);
        }

        if ((section = TextUtils.extractSection(text, "help")) != null) {
            helpTexts = TextUtils.splitLines(section);
        }

        System.gc();
        Log.printLine("系统菜单资源加载完毕");
        Log.printLine("**********    initSysmenuRES()执行完毕");
    }

    public static void releaseSysmenuRes() {
        sysmenuBack = null;
        sysmenuButtons = null;
        sysmenuArrow = null;
        aboutTexts = null;
        helpTexts = null;
    }

    /**
     * Builds the overlay shown by the pending state from CG config file id: header values set its
     * colour, position, size and duration, then each element row becomes a Sprite or
     * AnimatedSprite whose image comes from the resource file of CG images.
     */
    public static void loadCgRes(int id) {
        Image[] images = null;
        String text = null;
        OverlayPanel state = (OverlayPanel) GameState.getInstance().pendingState;
        try {
            text = textLoader.readResourceText("/b/a/" + id);
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.printObject(ex);
            Alert alert = new Alert("读取CG配置文件出现错误! CG编号:" + id, ex.toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            SpicyRedCliff.getInstance().display.setCurrent(alert);
        }

        Log.printLine("************* CG file has been opened");
        String head;
        // The name value is looked up but discarded; the statement serves only to store the cginfo
        // section in head for the lookups below.
        TextUtils.findValue(head = TextUtils.extractSection(text, "cginfo"), "name");
        // Only the first character of the colour value is passed to ResourceIds.colorOf.
        state.color = ResourceIds.colorOf(TextUtils.findValue(head, "color").charAt(0));
        state.x = Integer.parseInt(TextUtils.findValue(head, "offsetxp"));
        state.y = Integer.parseInt(TextUtils.findValue(head, "offsetyp"));
        state.width = Integer.parseInt(TextUtils.findValue(head, "width"));
        state.height = Integer.parseInt(TextUtils.findValue(head, "height"));
        state.setDuration(Integer.parseInt(TextUtils.findValue(head, "time")));

        String[][] table = null;
        String[] files = null;
        long[] imageOffsets = null;
        int[] order = null;
        Sprite[] elements = null;

        String section = TextUtils.extractSection(text, "cgelements");
        Log.printLine("\"cgelements\"has been opened");
        if (section != null) {
            // Columns are type, "A" for animated, image file name, x, y, height and anchor;
            // animated rows add mode, frame delay, a comma-separated frame list and a start frame
            // in columns 7 to 10.
            table = TextUtils.parseTable(section, '=', '|');
            elements = new Sprite[table.length];
            files = new String[table.length];
            imageOffsets = new long[table.length];
            for (int i = 0; i < table.length; ++i) {
                byte type = Byte.parseByte(table[i][0]);
                boolean isAni = table[i][1].equals("A");

                files[i] = table[i][2];
                imageOffsets[i] = ResourceIds.idOf(files[i]);
                int posX = Integer.parseInt(table[i][3]);
                int posY = Integer.parseInt(table[i][4]);
                byte height = Byte.parseByte(table[i][5]);
                int anchor = Integer.parseInt(table[i][6]);
                if (isAni) {
                    byte mode = Byte.parseByte(table[i][7]);
                    byte frameDelay = Byte.parseByte(table[i][8]);
                    String[] frameList = TextUtils.splitByChar(table[i][9], ',');
                    byte startFrame = Byte.parseByte(table[i][10]);
                    elements[i] = new AnimatedSprite(type, posX, posY, anchor, height, mode, frameDelay, frameList, startFrame);
                } else {
                    elements[i] = new Sprite(type, posX, posY, anchor, height);
                }
            }
            Log.printLine("************************************************************");
            // With false as the last argument the result is used the other way round: order[i] is
            // the element index whose image lands in loaded slot i.
            order = TextUtils.sortIndices(imageOffsets, true, false);
            try {
                // loadNamedImages returns a cached Image for a file name already seen, so repeated
                // names are decoded only once across CGs and maps.
                images = instance.loadNamedImages("/c/5", imageOffsets, files, order);
            } catch (IOException ex) {
                Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
                ex.printStackTrace();
                Log.newLine();
            }
            for (byte i = 0; i < elements.length; ++i) {
                byte mode;
                if (elements[order[i]].animated) {
                    // A mode above 1 means the image is cut into that many equal frames across one
                    // row and cached as "file#mode"; for example a 128-pixel wide "wave" with mode
                    // 4 gives four 32-pixel frames under "wave#4". Mode 0 or 1 uses the whole
                    // image.
                    if ((mode = ((AnimatedSprite) elements[order[i]]).mode) > 1) {
                        ((AnimatedSprite) elements[order[i]]).setImages(instance.loadCachedImageArray(images[i], files[order[i]], mode));
                    } else {
                        elements[order[i]].image = images[i];
                    }
                } else {
                    elements[order[i]].image = images[i];
                }
                // Clears the local reference so only the sprite and the cache keep the image.
                images[i] = null;
            }

            state.items = elements;
            System.gc();
        } else {
            // No cgelements section means the overlay draws no items.
            state.items = null;
            Log.printLine("\"CG_Elements\"is Empty");
        }
        Log.printLine("**********    initCGRES()执行完毕");
    }

    /**
     * Puts the party into the next scene: on first call it loads and slices each active roster
     * member's sheet and marks the party loaded; later calls only add the existing party actors
     * again.
     */
    public static void loadGameActorRes() {
        Image[][] images = null;
        GameState state = (GameState) canvas.nextScene;
        if (ActorRoster.isPartyLoaded()) {
            // Empty party slots are null and are skipped.
            for (byte x = 0; x < state.party.length; ++x) {
                if (state.party[x] != null) {
                    state.addActor(state.party[x]);
                }
            }
            return;
        } else {
            byte id = 0;
            MovingActor actor = null;
            Image image = null;
            byte x, y;
            for (int i = 0; i < ActorRoster.activeCount; ++i) {
                id = ActorRoster.actors[i].type;
                image = null;
                try {
                    Log.printLine(RoleTable.getName(id) + " " + RoleTable.getImageOffset(id) + " 开始加载~!");
                    // The sheet is read from the actor image file at the byte offset RoleTable
                    // gives for this role id.
                    image = instance.loadSingleImage("/c/4", RoleTable.getImageOffset(id), 0);
                    Log.printLine(RoleTable.getName(id) + " 加载完毕~!");
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Log.printObject(ex);
                    Alert alert = new Alert("加载第" + id + "号主角图片出现错误!", ex.toString(), null, AlertType.ERROR);
                    alert.setTimeout(Alert.FOREVER);
                    SpicyRedCliff.getInstance().display.setCurrent(alert);
                }

                // Each role's sheet is cut into the frame rows and columns RoleTable lists for it.
                x = RoleTable.getFrameRows(id);
                y = RoleTable.getFrameCols(id);
                images = instance.splitGrid(image, x, y, 0);
                actor = new MovingActor(id);
                actor.frames = images;
                // Slot i in the team matches roster index i, then the actor is also added to the
                // scene's actor list.
                state.setTeamMember(actor, i);
                state.addActor(actor);
                ActorRoster.actors[i].loadSprite();
            }
            // Set only after every roster member is built, so the shortcut branch above is taken
            // on all later calls.
            ActorRoster.setPartyLoaded();
            System.gc();
            Log.printLine("主角加载完毕");
            Log.printLine("**********    initGameActor()执行完毕");
        }

    }

    public static void loadEmotionRes() {
        long id = ResourceIds.idOf("emotions");
        Image image = null;
        try {
            image = instance.loadSingleImage("/c/6", id, 0);
            // The emotion sheet is a grid of 6 rows by 4 columns, stored as
            // emotionImages[row][column].
            emotionImages = instance.splitGrid(image, 6, 4, 0);
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.printObject(ex);
            Alert alert = new Alert("出现错误!", ex.toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            SpicyRedCliff.getInstance().display.setCurrent(alert);
        }
        System.gc();
    }

    /**
     * Loads the left-soft-key images; a failure is shown as an Alert rather than thrown.
     */
    public static void loadUiRes() {
        try {
            instance.loadLeftMenuRes();
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.printObject(ex);
            Alert alert = new Alert("加载左软键资源出现错误!", ex.toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            SpicyRedCliff.getInstance().display.setCurrent(alert);
        }
        Log.printLine("**********  initUIRes() 执行完毕");
    }

    public static void releaseUiRes() {
        releaseLeftMenuRes();
    }

    /**
     * Reads map config file id and sets up the next scene's GameMap: header, background or tiles,
     * music, three element layers, unopened treasure boxes and the actor start point, in that
     * order.
     */
    public static void loadMapRes(int id) {
        Image[] images = null;
        String text = null;
        String[][] table = null;
        GameState state = (GameState) canvas.nextScene;
        try {
            text = textLoader.readResourceText("/b/b/a/a/" + id);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.printObject(ex);
            Alert alert = new Alert("读取地图配置文件出现错误! 地图编号:" + id, ex.toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            SpicyRedCliff.getInstance().display.setCurrent(alert);
        }
        GameMap map = state.camera;
        Log.printLine("************* map file has been opened");
        String head;
        head = TextUtils.extractSection(text, "mapinfo");
        map.mapId = Byte.parseByte(TextUtils.findValue(head, "id"));
        map.setMapName(TextUtils.findValue(head, "name"));
        byte mapType = Byte.parseByte(TextUtils.findValue(head, "type"));
        map.mapType = mapType;
        // Type -1 loads no map image, -2 uses a single background image and every other value uses
        // a tile sheet plus the per-map tile grid.
        switch (mapType) {
            case -1:
                break;

            case -2:
                Log.printLine("******** 地图类型:单张图片");
                mapTiles = null;
                // The map size is taken from the image, so a single-image map is exactly as large
                // as its picture.
                mapBackImage = instance.loadMapBackImage(Byte.parseByte(TextUtils.findValue(head, "sourceID")), ResourceIds.idOf(TextUtils.findValue(head, "sourceName")));
                map.setWidth(mapBackImage.getWidth());
                map.setHeight(mapBackImage.getHeight());
                Log.printLine("********* map info has been translated");
                break;

            default:
                Log.printLine("******** 地图类型:图片数组(地编型)");
                mapBackImage = null;
                // The tile sheet is reused when sourceID matches the one already loaded; the grid
                // itself is read per map id.
                mapTiles = instance.loadMapTiles(Byte.parseByte(TextUtils.findValue(head, "sourceID")), ResourceIds.idOf(TextUtils.findValue(head, "sourceName")));
                map.setTiles(instance.loadMapGrid(id));
                Log.printLine("********* map info has been translated");
        }

        // midiID is passed as text; see loadMapMusic for how "null", "none" and a repeated id are
        // handled.
        instance.loadMapMusic(TextUtils.findValue(head, "midiID"));

        String[] files = null;
        long[] imageOffsets = null;
        int[] order = null;
        Sprite[] elements = null;

        // Layer 0 is "back", 1 is "middle" and 2 is "front"; each section uses the same column
        // layout as the CG elements and is stored on a different GameMap member.
        for (byte layer = 0; layer < 3; ++layer) {
            switch (layer) {
                case 0:
                    head = TextUtils.extractSection(text, "back");
                    Log.printLine("\"back\"has been opened");
                    break;

                case 1:
                    head = TextUtils.extractSection(text, "middle");
                    Log.printLine("\"middle\"has been opened");
                    break;

                case 2:
                    head = TextUtils.extractSection(text, "front");
                    Log.printLine("\"front\"has been opened");
            }
            if (head != null) {
                table = TextUtils.parseTable(head, '=', '|');
                elements = new Sprite[table.length];
                files = new String[table.length];
                imageOffsets = new long[table.length];
                for (int row = 0; row < table.length; ++row) {
                    byte type = Byte.parseByte(table[row][0]);
                    boolean isAni = table[row][1].equals("A");

                    files[row] = table[row][2];
                    imageOffsets[row] = ResourceIds.idOf(files[row]);
                    int posX = Integer.parseInt(table[row][3]);
                    int posY = Integer.parseInt(table[row][4]);
                    byte height = Byte.parseByte(table[row][5]);
                    int anchor = Integer.parseInt(table[row][6]);
                    if (isAni) {
                        byte mode = Byte.parseByte(table[row][7]);
                        byte frameDelay = Byte.parseByte(table[row][8]);
                        String[] frameList = TextUtils.splitByChar(table[row][9], ',');
                        byte startFrame = Byte.parseByte(table[row][10]);
                        elements[row] = new AnimatedSprite(type, posX, posY, anchor, height, mode, frameDelay, frameList, startFrame);
                    } else {
                        elements[row] = new Sprite(type, posX, posY, anchor, height);
                    }
                }
                Log.printLine("************************************************************");
                order = TextUtils.sortIndices(imageOffsets, true, false);
                try {
                    // Map element images come from a different resource file from CG images but
                    // share imageCache, keyed by file name.
                    images = instance.loadNamedImages("/c/a/2", imageOffsets, files, order);
                } catch (IOException ex) {
                    Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
                    ex.printStackTrace();
                    Log.newLine();
                }
                for (byte row = 0; row < elements.length; ++row) {
                    byte mode;
                    // Same split rule as in loadCgRes: only animated elements with mode above 1
                    // get a frame array, cached as "file#mode".
                    if (elements[order[row]].animated && (mode = ((AnimatedSprite) elements[order[row]]).mode) > 1) {
                        ((AnimatedSprite) elements[order[row]]).setImages(instance.loadCachedImageArray(images[row], files[order[row]], mode));
                    } else {
                        elements[order[row]].image = images[row];
                    }
                    images[row] = null;
                }
                System.gc();
                Log.printLine("3层元素加载完毕");
                switch (layer) {
                    case 0:
                        map.backObjects = elements;
                        break;

                    case 1:
                        // The middle layer goes through setSortedObjects rather than direct
                        // assignment.
                        map.setSortedObjects(elements);
                        break;

                    case 2:
                        map.topObjects = elements;
                }
                System.gc();
                continue;
            }
            // Reached only when the section is missing, so a layer from the previous map is
            // cleared instead of left in place.
            switch (layer) {
                case 0:
                    map.backObjects = null;
                    Log.printLine("\"back\"is Empty");
                    break;

                case 1:
                    map.setSortedObjects(null);
                    Log.printLine("\"middle\"is Empty");
                    break;

                case 2:
                    map.topObjects = null;
                    Log.printLine("\"front\"is Empty");
            }
        }
        Log.printLine("**********   所有地图内元素加载完毕");

        // Treasure box rows hold the box id and two more byte values passed to Marker; boxes
        // already opened in ProgressStore for this map are left out, so only unopened boxes are
        // placed.
        head = TextUtils.extractSection(text, "treasurebox");
        if (head != null) {
            table = TextUtils.parseTable(head, '=', '|');
            if (table != null) {
                Marker box = null;
                Vector vector = new Vector();
                for (byte i = 0; i < table.length; ++i) {
                    if (!ProgressStore.isBoxOpened(id, Byte.parseByte(table[i][0]))) {
                        vector.addElement(new Marker(Byte.parseByte(table[i][0]), Byte.parseByte(table[i][1]), Byte.parseByte(table[i][2])));
                    }
                }
                if (vector.size() > 0) {
                    Marker[] boxes = new Marker[vector.size()];
                    vector.copyInto(boxes);
                    for (byte i = 0; i < boxes.length; ++i) {
                        // Each box script is read from the section named "boxscript" followed by
                        // the box id.
                        boxes[i].script = TextUtils.parseTable(TextUtils.extractSection(text, "boxscript" + boxes[i].id), '=', '|');
                    }
                    map.boxes = boxes;
                    Log.printLine("宝箱数据加载完毕,宝箱原始数量为" + table.length + " 未开启的数量为" + boxes.length);
                    // The box image is shared by all maps and is only read when it is still null.
                    if (treasureBoxImage == null) {
                        try {
                            treasureBoxImage = instance.loadSingleImage("/c/a/2", ResourceIds.idOf("CJ-110"), 0);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            Log.printObject(ex);
                        }
                    }
                } else {
                    // All boxes were opened, so map.boxes is cleared rather than left at an empty
                    // array.
                    map.boxes = null;
                    Log.printLine("宝箱数据加载完毕,宝箱原始数量为" + table.length + " 未开启的数量为0个");
                }
                vector.removeAllElements();
            } else {
                map.boxes = null;
                Log.printLine("宝箱数据加载完毕,宝箱原始数量为0");
            }
        } else {
            map.boxes = null;
            Log.printLine("宝箱数据加载完毕,宝箱原始数量为0");
        }
        System.gc();
        Log.printLine("准备加载主角位置点信息");
        // text is overwritten with the actorpos section, so the full config text is not available
        // after this line.
        text = TextUtils.extractSection(text, "actorpos");
        table = TextUtils.parseTable(text, '=', '|');
        // GameState.getPosId() selects the row; columns 1 to 3 become actorPos. An id past the end
        // of the table leaves actorPos unchanged.
        if (GameState.getPosId() < table.length) {
            int[] pos = new int[3];
            pos[0] = Integer.parseInt(table[GameState.getPosId()][1]);
            pos[1] = Integer.parseInt(table[GameState.getPosId()][2]);
            pos[2] = Integer.parseInt(table[GameState.getPosId()][3]);
            map.actorPos = pos;
        }
        Log.printLine("场景内主角位置加载完毕");
        System.gc();
        Log.printLine("准备加载场景中NPC和事件信息,切换 事件 文件");
        Log.printLine("**********    initGameMapRES()执行完毕");
    }

    /**
     * Reads the NPC and event file for map id and fills the next scene's GameMap with enemy
     * settings, resident and scripted NPCs and scripted events. Rows are run through
     * GameState.executeCommand, which may queue NPCs and events into npcQueue and eventQueue;
     * those queues are then turned into objects in one batch.
     */
    public static final void loadMapNpcAndEvents(int id) {
        String text = null;
        GameState state = (GameState) canvas.nextScene;
        GameMap map = state.camera;
        String[][] table = null;
        try {
            text = textLoader.readResourceText("/b/b/a/b/" + id);
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.printLine(ex + "  读取事件及NPC文件出现错误! 地图编号:" + id);
            Alert alert = new Alert("读取事件及NPC文件出现错误! 地图编号:" + id, ex.toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            SpicyRedCliff.getInstance().display.setCurrent(alert);
        }
        String section;
        if ((section = TextUtils.extractSection(text, "enemysinfo")) != null) {
            table = TextUtils.parseTable(section, '=', '|');
        }
        if (table != null) {
            // Enemy rows are run as commands one by one until one of them leaves
            // map.encounterMonsters set; then the battle background is loaded and the remaining
            // rows are skipped.
            for (byte i = 0; i < table.length; ++i) {
                state.executeCommand(-1, 1, table[i]);
                if (map.encounterMonsters != null) {
                    Log.printLine("本张地图遇敌~!");
                    try {
                        loadBattleBg(map.battleBgId);
                    } catch (IOException ex) {
                        Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
                        ex.printStackTrace();
                        Log.newLine();
                    }
                    break;
                }
            }
        } else {
            Log.printLine("---- 本张地图不遇敌!");
            // A map without an enemysinfo section never starts random encounters.
            map.randomEncounterEnabled = false;
        }

        String[] args = null;
        Actor npc = null;
        String[][] npcTable = null;
        if ((section = TextUtils.extractSection(text, "npcs")) != null) {
            npcTable = TextUtils.parseTable(section, '=', '|');
        }
        if (npcTable != null) {
            Log.printLine("场景内常驻NPC解析完毕,****** 共有" + npcTable.length + "个常驻NPC~！");
            try {
                for (int i = 0; i < npcTable.length; ++i) {
                    // Column 0 is not read; columns 1 to 11 are NPC id, x, y, direction, steps,
                    // pause, speed, script flag "1", move state, visible flag "1", and a
                    // comma-separated key list or "none".
                    byte npcId = Byte.parseByte(npcTable[i][1]);
                    int posX = Integer.parseInt(npcTable[i][2]);
                    int posY = Integer.parseInt(npcTable[i][3]);
                    byte direction = Byte.parseByte(npcTable[i][4]);
                    int steps = Integer.parseInt(npcTable[i][5]);
                    byte pause = Byte.parseByte(npcTable[i][6]);
                    byte speed = Byte.parseByte(npcTable[i][7]);
                    boolean hasScript = npcTable[i][8].equals("1");
                    byte moveState = Byte.parseByte(npcTable[i][9]);
                    boolean visible = npcTable[i][10].equals("1");
                    args = null;
                    if (!npcTable[i][11].equals("none")) {
                        args = TextUtils.splitByChar(npcTable[i][11], ',');
                    }
                    npc = new Actor(npcId, direction, posX, posY, steps, pause, speed, hasScript, null, moveState, visible, args);
                    // Resident NPCs are only queued here; their images and scripts are loaded
                    // together with the dynamic ones below.
                    npcQueue.addElement(npc);
                }
            } catch (IllegalParamException ex) {
                Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
                ex.printStackTrace();
                Log.newLine();
            }

        } else {
            map.npcs = null;
            Log.printLine("场景内常驻NPC解析完毕,数量为0");
        }

        String[][] dynTable = null;
        if ((section = TextUtils.extractSection(text, "dynpcscript")) != null) {
            dynTable = TextUtils.parseTable(section, '=', '|');
        }
        if (dynTable != null) {
            for (byte i = 0; i < dynTable.length; ++i) {
                // Dynamic rows are run as commands; addActorFromStrings appends to npcQueue
                // instead of loading when the scene is not idle, which is how actors created here
                // can join the batch below.
                state.executeCommand(-1, 1, dynTable[i]);
            }
        } else {
            Log.printLine("场景内动态NPC解析完毕,数量为0");
        }

        Log.printLine("*************  开始加载所有NPC 资源!");
        table = null;
        Actor[] npcs = null;
        int count = 0;
        if (npcQueue.size() > 0) {
            npcs = new Actor[npcQueue.size()];
            Log.printLine(" **********    共计:" + npcQueue.size() + "个NPC将被加载~!");
            count = npcs.length;
            npcQueue.copyInto(npcs);
            // Emptied right after copying so actors from this map are not loaded again for the
            // next one.
            npcQueue.removeAllElements();
            try {
                // One pass over the NPC image file loads every NPC sheet, sorted by offset.
                instance.loadNpcImages(npcs);
            } catch (IOException ex) {
                Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
                ex.printStackTrace();
                Log.newLine();
            }
            for (byte i = 0; i < npcs.length; ++i) {
                if (npcs[i].hasScript) {
                    Log.printLine("******  " + RoleTable.getName(npcs[i].npcId) + " 拥有脚本!加载脚本信息~!");
                    // An NPC with the script flag set takes its script from the section
                    // "npcscript" followed by its id.
                    table = TextUtils.parseTable(TextUtils.extractSection(text, "npcscript" + npcs[i].npcId), '=', '|');
                    npcs[i].script = table;
                }
                if (npcs[i].scriptKeys != null) {
                    // Each key from the NPC's key list names a further section, parsed into one
                    // sub-script table in the same order.
                    String[][][] subs = new String[npcs[i].scriptKeys.length][][];
                    for (byte s = 0; s < subs.length; ++s) {
                        subs[s] = TextUtils.parseTable(TextUtils.extractSection(text, npcs[i].scriptKeys[s]), '=', '|');
                    }
                    npcs[i].setSubScripts(subs);
                }
            }
            map.npcs = npcs;
            state.addActors(npcs);
        }
        // count stays 0 when no NPCs were queued, so the render list is sized for map elements
        // only.
        map.initRenderList(count);
        Log.printLine("**********    场景内所有NPC加载完毕,数量为" + count);
        System.gc();

        String[][] eventTable = null;
        if ((section = TextUtils.extractSection(text, "allevents")) != null) {
            eventTable = TextUtils.parseTable(section, '=', '|');
        }
        String msg = null;
        if (eventTable != null) {
            for (byte i = 0; i < eventTable.length; ++i) {
                // Event definitions reach eventQueue through addEventFromStrings while the scene
                // is not idle.
                state.executeCommand(-1, 1, eventTable[i]);
            }
            // executing the rows queues the event definitions in eventQueue
            table = new String[eventQueue.size()][];
            eventQueue.copyInto(table);
            eventQueue.removeAllElements();
            MapEvent[] events = new MapEvent[table.length];
            for (byte i = 0; i < table.length; ++i) {
                String eventId = table[i][0];
                String description = table[i][1];
                int left = Integer.parseInt(table[i][2]);
                int top = Integer.parseInt(table[i][3]);
                int width = Integer.parseInt(table[i][4]);
                int height = Integer.parseInt(table[i][5]);
                byte type = Byte.parseByte(table[i][6]);
                byte delay = Byte.parseByte(table[i][7]);
                byte remaining = Byte.parseByte(table[i][8]);
                byte requiredFacing = Byte.parseByte(table[i][9]);
                String[][][] scriptData = null;

                // Column 10 is "none" or a comma list of section names, each parsed into one extra
                // script table.
                if (!table[i][10].equals("none")) {
                    String[] subs = TextUtils.splitByChar(table[i][10], ',');
                    scriptData = new String[subs.length][][];
                    for (byte x = 0; x < scriptData.length; ++x) {
                        Log.printLine(" subsid " + subs[x]);
                        scriptData[x] = TextUtils.parseTable(TextUtils.extractSection(text, subs[x]), '=', '|');
                        Log.printLine(" subs =" + scriptData[x][0][1]);
                    }

                }
                // The main script of each event is the section "event" followed by its id.
                String[][] script = TextUtils.parseTable(TextUtils.extractSection(text, "event" + eventId), '=', '|');
                events[i] = new MapEvent(eventId, description, type, left, top, width, height, delay, remaining, requiredFacing, script, scriptData);
            }

            map.events = events;
            msg = "场景内脚本事件加载完毕,数量为" + events.length;
        } else {
            msg = "场景内脚本事件加载完毕,数量为0";
        }

        Log.printLine(msg);
        System.gc();
        Log.printLine("**********    InitGameMapNPCAndEvents()执行完毕");
    }

    /**
     * Loads the battle and HUD images, logging and swallowing an IOException.
     */
    public static void loadHudResSafe() {
        try {
            instance.loadHudRes();
            return;
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.printObject(ex);
        }
    }

    /**
     * Loads the battle background at byte offset id unless it equals currentBattleBg; the
     * IOException is passed to the caller.
     */
    private static void loadBattleBg(long id) throws IOException {
        if (currentBattleBg == id) {
            Log.printLine("****** 战斗背景一致不用加载~!");
            return;
        }
        battleBackImage = instance.loadSingleImage("/c/a/1", id, 0);
    }

    /**
     * Reads the whole HUD bundle on each call but only fills fields that are still null, so images
     * already loaded stay the same objects.
     */
    private void loadHudRes() throws IOException {
        long[] offsets = new long[13];
        offsets[0] = ResourceIds.idOf("bg_b");
        offsets[1] = ResourceIds.idOf("middleUI_choose");
        offsets[2] = ResourceIds.idOf("middleUI_choose_kuang");
        offsets[3] = ResourceIds.idOf("middleUI_choose_middle");
        offsets[4] = ResourceIds.idOf("middleUI_choose_font");
        offsets[5] = ResourceIds.idOf("bottomUI_head");
        offsets[6] = ResourceIds.idOf("UI_shou");
        offsets[7] = ResourceIds.idOf("hp1");
        offsets[8] = ResourceIds.idOf("hp2");
        offsets[9] = ResourceIds.idOf("hp");
        offsets[10] = ResourceIds.idOf("mp");
        offsets[11] = ResourceIds.idOf("nuqi");
        offsets[12] = ResourceIds.idOf("hpmpkuang");
        int[] order = TextUtils.sortIndices(offsets, true, true);
        Image[] list = loadImageBundle("/c/6", offsets);
        if (bgImage == null) {
            bgImage = list[order[0]];
        }
        if (middleChooseImages == null) {
            // The choose and font sheets are cut into one row of four, heads into two and each
            // digit sheet into ten.
            middleChooseImages = splitImage(list[order[1]], 1, 4, 0);
        }
        if (middleKuangImage == null) {
            middleKuangImage = list[order[2]];
        }
        if (middleCenterImage == null) {
            middleCenterImage = list[order[3]];
        }
        if (middleFontImages == null) {
            middleFontImages = splitImage(list[order[4]], 1, 4, 0);
        }
        if (headImages == null) {
            headImages = splitImage(list[order[5]], 1, 2, 0);
        }
        if (handImage == null) {
            handImage = list[order[6]];
        }
        if (damageDigits == null) {
            damageDigits = splitImage(list[order[7]], 1, 10, 0);
        }
        if (healDigits == null) {
            healDigits = splitImage(list[order[8]], 1, 10, 0);
        }
        if (hpBarImage == null) {
            hpBarImage = list[order[9]];
        }
        if (mpBarImage == null) {
            mpBarImage = list[order[10]];
        }
        if (angerBarImage == null) {
            angerBarImage = list[order[11]];
        }
        if (hpmpKuangImage == null) {
            hpmpKuangImage = list[order[12]];
        }
    }

    /**
     * Drops the shop images so the next loadShopRes decodes them again.
     */
    public static void releaseShopRes() {
        shopNameImages = null;
        shopName2Images = null;
        shopStateImages = null;
    }

    public static void loadShopRes() {
        try {
            instance.loadShopImages();
            return;
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.printObject(ex);
        }
    }

    /**
     * Same fill-only-if-null pattern as loadHudRes; the two name sheets give six frames across and
     * the state sheet three frames down.
     */
    private void loadShopImages() throws IOException {
        long[] offsets = new long[3];
        offsets[0] = ResourceIds.idOf("shopName");
        offsets[1] = ResourceIds.idOf("shopName2");
        offsets[2] = ResourceIds.idOf("shopState");
        int[] order = TextUtils.sortIndices(offsets, true, true);
        Image[] list = loadImageBundle("/c/6", offsets);
        if (shopNameImages == null) {
            shopNameImages = splitImage(list[order[0]], 1, 6, 0);
        }
        if (shopName2Images == null) {
            shopName2Images = splitImage(list[order[1]], 1, 6, 0);
        }
        if (shopStateImages == null) {
            shopStateImages = splitImage(list[order[2]], 3, 1, 0);
        }
    }

    /**
     * Loads the frame images for player id from the folder GameData names, allocating the shared
     * array on first use; an id whose images are already present is not reloaded.
     */
    public static void loadPlayerTiles(byte id) {
        String path = "/c/b/" + GameData.getFolderName(id);
        Log.printLine("path =" + path);
        if (playerTileImages == null) {
            playerTileImages = new Image[GameData.getCount()][];
        }
        if (playerTileImages[id] == null) {
            playerTileImages[id] = instance.loadImageArray(path);
        }
        Log.printLine(" iam in player tile " + id);
    }

    /**
     * Returns null when loadPlayerTiles has not run for id or when building the sprite throws, so
     * callers must handle a null sprite.
     */
    public static PlayerSprite createPlayerSprite(byte id) {
        PlayerSprite sprite = null;
        try {
            if (playerTileImages[id] != null) {
                sprite = new PlayerSprite("/e/" + ResourceIds.nameOf(id), playerTileImages[id]);
            }
        } catch (Exception ex) {
            Log.printLine("创建角色精灵时出错 --playerID= " + id);
            ex.printStackTrace();
        }
        return sprite;
    }

    /**
     * Needs loadPlayerTiles to have allocated playerTileImages before it is called.
     */
    public static void releasePlayerTiles(int id) {
        Log.printLine(" iam in spirte release ");
        playerTileImages[id] = null;
        System.gc();
    }

    /**
     * The skill frame images are read once and kept until this field is set to null elsewhere.
     */
    public static void loadSkillRes() {
        if (skillSpriteImages == null) {
            skillSpriteImages = instance.loadImageArray("/c/c/1");
        }
    }

    /**
     * Returns null until loadSkillRes has run.
     */
    public static PlayerSprite createSkillSprite() {
        PlayerSprite sprite = null;
        if (skillSpriteImages != null) {
            sprite = new PlayerSprite("/e/skill", skillSpriteImages);
        }
        return sprite;
    }

    /**
     * Builds one MapEvent from a row in the allevents column layout; while the scene is not idle
     * the row is only queued for loadMapNpcAndEvents, otherwise scripts are read from the current
     * map's event file and the event is added to the live map at once.
     */
    public static final void addEventFromStrings(String[] row) {
        if (!SceneInfo.isIdle()) {
            eventQueue.addElement(row);
            return;
        }
        String text = null;
        // Uses playScene rather than nextScene, since this path runs while a map is already being
        // played.
        GameState state = canvas.playScene;
        GameMap map = state.camera;
        try {
            text = textLoader.readResourceText("/b/b/a/b/" + map.mapId);
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.printLine(ex + "  读取事件及NPC文件出现错误! 地图编号:" + map.mapId);
            Alert alert = new Alert("读取事件及NPC文件出现错误! 地图编号:" + map.mapId, ex.toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            SpicyRedCliff.getInstance().display.setCurrent(alert);
        }

        String[][][] scriptData = null;
        String eventId = row[0];
        String description = row[1];
        int left = Integer.parseInt(row[2]);
        int top = Integer.parseInt(row[3]);
        int width = Integer.parseInt(row[4]);
        int height = Integer.parseInt(row[5]);
        byte type = Byte.parseByte(row[6]);
        byte delay = Byte.parseByte(row[7]);
        byte remaining = Byte.parseByte(row[8]);
        byte requiredFacing = Byte.parseByte(row[9]);

        if (!row[10].equals("none")) {
            String[] subs = TextUtils.splitByChar(row[10], ',');
            scriptData = new String[subs.length][][];
            for (byte x = 0; x < subs.length; ++x) {
                scriptData[x] = TextUtils.parseTable(TextUtils.extractSection(text, subs[x]), '=', '|');
            }
        }
        String[][] script = TextUtils.parseTable(TextUtils.extractSection(text, "event" + eventId), '=', '|');
        MapEvent event = new MapEvent(eventId, description, type, left, top, width, height, delay, remaining, requiredFacing, script, scriptData);

        map.addEvent(event);

        Log.printLine("场景:" + map.mapId + "新事件:" + event.description + "加载完毕!");
        System.gc();
    }

    /**
     * Parses one NPC from text columns; while the scene is not idle the actor is only queued,
     * otherwise its script and images are loaded and it is added to the live map, its render list
     * and the scene.
     */
    public static final void addActorFromStrings(int mapId, String npcIdText, String posXText, String posYText, String directionText, String stepsText, String pauseText, String speedText, String hasScriptText, String moveStateText, String visibleText, String subsText) {
        byte npcId = Byte.parseByte(npcIdText);
        int posX = Integer.parseInt(posXText);
        int posY = Integer.parseInt(posYText);
        byte direction = Byte.parseByte(directionText);
        int steps = Integer.parseInt(stepsText);
        byte pause = Byte.parseByte(pauseText);
        byte speed = Byte.parseByte(speedText);
        boolean hasScript = hasScriptText.equals("1");
        byte moveState = Byte.parseByte(moveStateText);
        boolean visible = visibleText.equals("1");
        String[] args = null;
        if (!subsText.equals("none")) {
            args = TextUtils.splitByChar(subsText, ',');
        }
        // The Actor is created before the idle check so the queued and immediate paths share the
        // same object construction.
        Actor npc = new Actor(npcId, direction, posX, posY, steps, pause, speed, hasScript, null, moveState, visible, args);
        if (!SceneInfo.isIdle()) {
            npcQueue.addElement(npc);
            return;
        }
        GameState state = canvas.playScene;
        GameMap map = state.camera;
        String[][] table = null;
        // Only NPCs with the script flag reopen the event file; others get a null script.
        if (hasScript) {
            String text = null;
            Log.printLine(" 临时加载场景中 NPC 拥有脚本,打开 事件 文件");
            try {
                text = textLoader.readResourceText("/b/b/a/b/" + mapId);
            } catch (IOException ex) {
                ex.printStackTrace();
                Log.printObject(ex);
                Alert alert = new Alert("读取事件及NPC文件出现错误! 地图编号:" + mapId, ex.toString(), null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                SpicyRedCliff.getInstance().display.setCurrent(alert);
            }
            table = TextUtils.parseTable(TextUtils.extractSection(text, "npcscript" + npcId), '=', '|');
        } else {
            Log.printLine(" 临时加载场景中 NPC 没有脚本 !");
        }

        npc.script = table;
        Log.printLine(RoleTable.getName(npc.npcId));
        // Reuses images from npcImageCache when another NPC with the same nickname already loaded
        // them.
        instance.loadNpcImage(npc);
        Log.printLine("**********     NPC " + npcId + " 资源加载完毕 ");
        // The actor is registered in three places: the render list, the map's NPC list and the
        // scene's actor list.
        map.addRenderObject(npc);
        map.addNpc(npc);
        state.addActor(npc);
        System.gc();
        Log.printLine("**********  addActor() 执行完毕");
    }

    // each entry in a bundle is a 4-byte big-endian length followed by the image data
    public final Image[] loadImageBundle(String resource, long[] offs) throws IOException {
        // The reader only moves forward, so offs must be in non-decreasing order; every caller
        // passes an array that has just gone through TextUtils.sortIndices. The result is in the
        // same order as offs.
        Image[] images = new Image[offs.length];
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(resource));
        long now = 0L;
        long offset = 0L;
        System.gc();
        int skipped = 0;
        int len = 0;
        for (int i = 0; i < offs.length; ++i) {
            // Equal adjacent offsets share one decoded Image, so a duplicate name is not read
            // twice.
            if (i > 0 && offs[i] == offs[i - 1]) {
                images[i] = images[i - 1];
            } else {
                // now is the current stream position, so the skip is the distance to the next
                // entry; for example with offsets 0 and 120 and a first entry 100 bytes long, now
                // becomes 104 and the second skip is 16.
                offset = offs[i] - now;
                in.skipBytes((int) offset);
                byte[] buf = null;
                len = 0;
                // The four bytes form a big-endian int giving the length of the image data that
                // follows.
                len |= (in.read() & 0xFF) << 24;
                len |= (in.read() & 0xFF) << 16;
                len |= (in.read() & 0xFF) << 8;
                len |= in.read() & 0xFF;
                buf = new byte[len];
                in.readFully(buf);
                images[i] = decodeImage(buf, 0, buf.length, 0);
                // Advances past the skipped gap, the 4-byte header and the data, keeping now equal
                // to the real stream position.
                now += offset + 4L + len;
            }
        }
        in.close();
        return images;
    }

    /**
     * Opens the resource fresh, skips off bytes from its start and decodes the one length-prefixed
     * entry found there, applying transform if it is above 0.
     */
    public final Image loadSingleImage(String res, long off, int transform) throws IOException {
        DataInputStream in = null;
        byte[] buf = null;
        in = new DataInputStream(getClass().getResourceAsStream(res));
        System.gc();
        int len = 0;
        in.skipBytes((int) off);
        len = 0;
        len |= (in.read() & 0xFF) << 24;
        len |= (in.read() & 0xFF) << 16;
        len |= (in.read() & 0xFF) << 8;
        len |= in.read() & 0xFF;
        buf = new byte[len];
        in.readFully(buf);
        in.close();
        return decodeImage(buf, 0, buf.length, transform);
    }

    /**
     * Reads a file that starts with a one-byte image count followed by that many length-prefixed
     * entries; on an IOException the partly filled array is returned.
     */
    private Image[] loadImageArray(String res) {
        Image[] images = null;
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(res));
        System.gc();
        int length = 0;
        try {
            length = in.read();
            images = new Image[length];
            byte[] buf = null;
            // Entries are stored from the last slot to the first, so with a count of 3 the first
            // entry in the file becomes images[2] and the last becomes images[0].
            for (int i = images.length - 1; i >= 0; --i) {
                buf = null;
                length = 0;
                length |= (in.read() & 0xFF) << 24;
                length |= (in.read() & 0xFF) << 16;
                length |= (in.read() & 0xFF) << 8;
                length |= in.read() & 0xFF;
                buf = new byte[length];
                in.readFully(buf);
                images[i] = decodeImage(buf, 0, buf.length, 0);
            }
            in.close();
        } catch (IOException ex) {
            Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
            ex.printStackTrace();
            Log.newLine();
        }
        return images;
    }

    /**
     * Copies a region of image with a transform using the MIDP 2.0 Image.createImage overload.
     */
    private static Image cropImage(Image image, int posX, int posY, int width, int height, int transform) {
        return Image.createImage(image, posX, posY, width, height, transform);
    }

    /**
     * Decodes encoded image bytes; a transform above 0 makes a transformed copy of the whole
     * image, while 0 returns the decoded image as is.
     */
    private Image decodeImage(byte[] data, int off, int len, int transform) {
        Image img = null;
        img = Image.createImage(data, off, len);
        if (transform > 0) {
            img = cropImage(img, 0, 0, img.getWidth(), img.getHeight(), transform);
        }
        return img;
    }

    /**
     * Cuts image into rows times cols equal cells numbered row by row; cell i sits at column i %
     * cols and row i / cols. For example a 40-pixel wide sheet with 1 row and 4 columns gives
     * 10-pixel cells starting at x 0, 10, 20 and 30; pixels left over from the integer division
     * are dropped.
     */
    public final Image[] splitImage(Image image, int rows, int cols, int transform) {
        Image[] images = new Image[rows * cols];

        int width = image.getWidth() / cols;
        int height = image.getHeight() / rows;
        int x = 0;
        int y = 0;
        for (byte i = 0; i < images.length; ++i) {
            x = i % cols * width;
            y = i / cols * height;
            images[i] = cropImage(image, x, y, width, height, transform);
        }
        return images;
    }

    /**
     * Same cut as splitImage, but returns images[row][column] instead of one flat array.
     */
    private Image[][] splitGrid(Image image, int rows, int cols, int transform) {
        Image[][] images = new Image[rows][cols];

        int width = image.getWidth() / cols;
        int height = image.getHeight() / rows;
        int x = 0;
        int y = 0;
        for (byte i = 0; i < rows; ++i) {
            for (byte j = 0; j < cols; ++j) {
                x = j * width;
                y = i * height;
                images[i][j] = cropImage(image, x, y, width, height,
                        transform);
            }
        }
        return images;
    }

    /**
     * Returns the map's 16-pixel tiles, reusing the current array when it exists and sourceId
     * matches currentSourceId; otherwise it reads the sheet from the map image file and cuts it.
     * On a read failure it shows an Alert and returns null.
     */
    private Image[] loadMapTiles(byte sourceId, long offset) {
        Image image = null;
        // mapTiles is set to null before reading so the old tiles can be collected before the new
        // sheet is decoded.
        if (mapTiles == null || currentSourceId != sourceId) {
            image = null;
            mapTiles = null;
            System.gc();
            try {
                image = loadSingleImage("/c/a/3", offset, 0);
            } catch (IOException ex) {
                ex.printStackTrace();
                System.out.println(ex);
                Alert alert = new Alert("地图图片读取出现错误!", ex.toString(), null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                SpicyRedCliff.getInstance().display.setCurrent(alert);
                return null;
            }
            System.gc();
            // the tile sheet is cut into 16x16 tiles, row by row
            mapRows = image.getHeight() / 16;
            mapCols = image.getWidth() / 16;
            mapTiles = new Image[mapRows * mapCols];
            // Tile index runs from 0 upward, row by row: a 64 by 32 sheet gives 2 rows of 4 tiles,
            // and tile 5 is cut at x 16, y 16.
            for (int total = mapTiles.length; total > 0; --total) {
                mapTiles[mapTiles.length - total] = cropImage(image,
                        ((mapTiles.length - total) % mapCols) * 16,
                        ((mapTiles.length - total) / mapCols) * 16, 16,
                        16, 0);
            }
            System.gc();
            // Recorded only after a successful cut, so a failed read never marks the source as
            // loaded.
            currentSourceId = sourceId;
            Log.printLine("地图资源加载完毕");
        } else {
            Log.printLine("地图ID一致不需加载地图资源,直接跳过");
        }

        return mapTiles;
    }

    /**
     * Single-image counterpart of loadMapTiles with the same reuse rule on currentSourceId,
     * returning null after showing an Alert if the read fails.
     */
    private Image loadMapBackImage(byte sourceId, long offset) {
        if (mapBackImage == null || currentSourceId != sourceId) {
            mapBackImage = null;
            System.gc();
            try {
                mapBackImage = loadSingleImage("/c/a/3", offset, 0);
            } catch (IOException ex) {
                ex.printStackTrace();
                System.out.println(ex);
                Alert alert = new Alert("地图图片读取出现错误!", ex.toString(), null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                SpicyRedCliff.getInstance().display.setCurrent(alert);
                return null;
            }
            System.gc();
            currentSourceId = sourceId;
            Log.printLine("地图资源加载完毕");
        } else {
            Log.printLine("地图ID一致不需加载地图资源,直接跳过");
        }
        return mapBackImage;
    }

    /**
     * "null" leaves the current music untouched, "none" stops it, the id already loaded restarts
     * the existing player, and any other id releases the player and loads "/d/" plus the id.
     */
    private void loadMapMusic(String id) {
        if (id.equals("null")) {
            return;
        }
        if (id.equals("none")) {
            MusicPlayer.stop();
            return;
        }
        if (id.equals(currentMusic) && MusicPlayer.getPlayer() != null) {
            MusicPlayer.start();
            Log.printLine("地图音乐ID一致不需加载资源,直接跳过");
            return;
        } else {
            MusicPlayer.release();
            MusicPlayer.load(getClass().getResourceAsStream("/d/" + id));
            System.gc();
            currentMusic = id;
            Log.printLine("地图音乐资源加载完毕");
            return;
        }
    }

    /**
     * Reads the tile grid of map mapId: a byte for rows and a byte for columns, then run-length
     * coded shorts filling three layers in order, each row by row. On any failure it shows an
     * Alert and returns whatever has been built, possibly null.
     */
    private short[][][] loadMapGrid(int mapId) {
        short[][][] maps = null;
        DataInputStream in = null;
        InputStream stream = null;
        try {
            stream = getClass().getResourceAsStream("/b/b/" + mapId);
            in = new DataInputStream(stream);
            // All three layers share the same rows and columns.
            maps = new short[3][in.readByte()][in.readByte()];
            short value = 0;
            int runLength = 0;
            // each short holds a 9-bit tile value and, in bits 9-15, how many cells repeat it
            for (int layer = maps.length; layer > 0; --layer) {
                for (int x = maps[0].length; x > 0; --x) {
                    for (int y = maps[0][0].length; y > 0; --y) {
                        // A new short is only read when the previous run is used up. Bits 9 to 15
                        // give the run length and the low 9 bits the tile value, so a short with
                        // run 3 and value 5 fills three cells with 4, while a run of 0 or 1 fills
                        // just one cell.
                        if (runLength == 0 && ((value = in.readShort()) >>> 9 & 127) > 0) {
                            runLength = (value >>> 9) & 127;
                        }
                        // One is subtracted from the stored value, so a stored 0 becomes -1 in the
                        // grid.
                        maps[maps.length - layer][maps[0].length - x][maps[0][0].length - y] = (short) ((value & 511) - 1);
                        if (runLength > 0) {
                            --runLength;
                        }
                    }
                }
            }
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.printObject(ex);
            Alert alert = new Alert("读取地编数据出现错误!", ex.toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            SpicyRedCliff.getInstance().display.setCurrent(alert);
        }
        Log.printLine("地图地编数据加载完毕");
        return maps;
    }

    /**
     * Like loadImageBundle, but images are looked up and stored in imageCache by name; off must be
     * sorted, and index[i] gives the position in name that belongs to loaded slot i.
     */
    private Image[] loadNamedImages(String res, long[] off, String[] name, int[] index) throws IOException {
        Log.printLine(" pos length=" + off.length);
        Log.printLine(" name length=" + name.length);
        Image[] images = new Image[off.length];
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(res));
        long now = 0L;
        long offset = 0L;
        System.gc();
        int skipped = 0;
        byte[] buf = null;
        int len = 0;
        for (int i = 0; i < off.length; ++i) {
            Log.printLine(i + " name=" + name[index[i]] + " pos=" + off[i]);
            // A cache hit reads nothing and leaves now unchanged, so the next skip still covers
            // the full distance from the true stream position.
            if (imageCache.containsKey(name[index[i]])) {
                images[i] = (Image) imageCache.get(name[index[i]]);
            } else {
                offset = off[i] - now;
                in.skipBytes((int) offset);
                buf = null;
                len = 0;
                len |= (in.read() & 0xFF) << 24;
                len |= (in.read() & 0xFF) << 16;
                len |= (in.read() & 0xFF) << 8;
                len |= in.read() & 0xFF;
                buf = new byte[len];
                in.readFully(buf);
                images[i] = decodeImage(buf, 0, buf.length, 0);
                // Stored right after decoding, so a second row with the same name later in this
                // call is already a cache hit.
                imageCache.put(name[index[i]], images[i]);
                now += offset + 4L + len;
            }
        }
        in.close();
        return images;
    }

    /**
     * Returns base cut into mode frames across one row, cached under key plus "#" plus mode so the
     * same element and mode are split only once.
     */
    private Image[] loadCachedImageArray(Image base, String key, int mode) {
        if (imageCache.containsKey(key + "#" + mode)) {
            return (Image[]) imageCache.get(key + "#" + mode);
        } else {
            Image[] images = null;
            images = splitImage(base, 1, mode, 0);
            imageCache.put(key + "#" + mode, images);
            return images;
        }
    }

    /**
     * Loads images for every NPC in actors in one forward pass over the NPC image file, sorted by
     * offset. Results are cached by RoleTable nickname and stored on the actor by kind: 0, 1 and 5
     * as a frame grid, 2 and 4 as a flat frame array, and 3 as a single icon.
     */
    private void loadNpcImages(NpcActor[] actors) throws IOException {
        long[] offsets = new long[actors.length];
        for (byte x = 0; x < actors.length; ++x) {
            offsets[x] = RoleTable.getImageOffset(actors[x].npcId);
        }
        // index[i] is the actor whose offset is the i-th smallest, so the loop below visits actors
        // in file order.
        int[] index = TextUtils.sortIndices(offsets, true, false);
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/c/4"));
        long now = 0L;
        long offset = 0L;
        System.gc();
        byte id = 0;
        byte type = 0;
        Image image = null;
        byte[] buf = null;
        int len = 0;
        Image[][] list = null;
        Image[] strip = null;
        String key = null;
        for (int i = 0; i < offsets.length; ++i) {
            id = actors[index[i]].npcId;
            key = RoleTable.getNickname(id);
            type = RoleTable.getKind(id);
            // NPCs sharing a nickname share the same image objects, and a cache hit does not move
            // the stream.
            if (npcImageCache.containsKey(key)) {
                switch (type) {
                    case 0:
                    case 1:
                    case 5:
                        actors[index[i]].frames = (Image[][]) npcImageCache.get(key);
                        break;
                    case 2:
                    case 4:
                        actors[index[i]].extraFrames = (Image[]) npcImageCache.get(key);
                        break;
                    case 3:
                        actors[index[i]].icon = (Image) npcImageCache.get(key);
                }
            } else {
                offset = offsets[i] - now;
                in.skipBytes((int) offset);
                buf = null;
                len = 0;
                len |= (in.read() & 0xFF) << 24;
                len |= (in.read() & 0xFF) << 16;
                len |= (in.read() & 0xFF) << 8;
                len |= in.read() & 0xFF;
                buf = new byte[len];
                in.readFully(buf);
                image = decodeImage(buf, 0, buf.length, 0);
                switch (type) {
                    case 0:
                    case 1:
                    case 5:
                        list = splitGrid(image, RoleTable.getFrameRows(id), RoleTable.getFrameCols(id), 0);
                        actors[index[i]].frames = list;
                        npcImageCache.put(key, list);
                        break;
                    case 2:
                    case 4:
                        // For kinds 2 and 4 the rows and columns from RoleTable feed splitImage,
                        // giving frames numbered row by row in one array.
                        strip = splitImage(image, RoleTable.getFrameRows(id), RoleTable.getFrameCols(id), 0);
                        actors[index[i]].extraFrames = strip;
                        npcImageCache.put(key, strip);
                        break;
                    case 3:
                        actors[index[i]].icon = image;
                        npcImageCache.put(key, image);
                }
                now += offset + 4L + len;
            }
        }
        in.close();
    }

    /**
     * Single-NPC version of loadNpcImages used when an NPC is added while the map is live; it
     * reads the sheet with loadSingleImage and uses the same cache and kind rules.
     */
    private void loadNpcImage(NpcActor actor) {
        Object images = null;
        Image orignal = null;
        String key = null;
        long offset = 0L;
        byte id = actor.npcId;
        byte type = RoleTable.getKind(id);
        key = RoleTable.getNickname(id);
        if (npcImageCache.containsKey(key)) {
            images = npcImageCache.get(key);
            switch (type) {
                case 0:
                case 1:
                case 5:
                    actor.frames = (Image[][]) images;
                    break;
                case 2:
                case 4:
                    actor.extraFrames = (Image[]) images;
                    break;
                case 3:
                    actor.icon = (Image) images;
            }
            return;
        }
        offset = RoleTable.getImageOffset(actor.npcId);
        int rows = RoleTable.getFrameRows(actor.npcId);
        byte cols = RoleTable.getFrameCols(actor.npcId);
        try {
            orignal = instance.loadSingleImage("/c/4", offset, 0);
        } catch (IOException ex) {
            Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
            ex.printStackTrace();
            Log.newLine();
        }
        switch (type) {
            case 0:
            case 1:
            case 5:
                images = splitGrid(orignal, rows, cols, 0);
                actor.frames = (Image[][]) images;
                break;
            case 2:
            case 4:
                images = splitImage(orignal, rows, cols, 0);
                actor.extraFrames = (Image[]) images;
                break;
            case 3:
                images = orignal;
                actor.icon = orignal;
                break;
            default:
                break;
        }
        npcImageCache.put(key, images);
    }

    /**
     * Always empties both caches; with full set it also drops the caches themselves, the map
     * images, the box and emotion images and the shared UI parts, and resets currentSourceId so
     * the next map reloads its image.
     */
    public static void releaseAll(boolean full) {
        clearImageCaches(full);
        if (full) {
            mapTiles = null;
            currentSourceId = -1;
            mapBackImage = null;
            treasureBoxImage = null;
            emotionImages = null;
            releaseUiParts();
        }
    }

    /**
     * After a full clear both caches are null, so reloadIfNeeded must run before any loader uses
     * them again.
     */
    private static void clearImageCaches(boolean full) {
        instance.imageCache.clear();
        instance.npcImageCache.clear();
        if (full) {
            instance.imageCache = null;
            instance.npcImageCache = null;
        }
    }

    /**
     * Loads the frames, money, buttons, icons and other images shared by several screens; returns
     * false without reading when both frame arrays already exist and true after loading.
     */
    private static boolean loadUiParts() throws IOException {
        if (frameInnerImages != null && frameOuterImages != null) {
            return false;
        }
        long[] offsets = new long[25];
        frameInnerImages = new Image[8];
        frameOuterImages = new Image[8];
        // Slots 0 to 7 hold the eight "kuang_nei_" pieces and slots 8 to 15 the matching
        // "kuang_wai_" pieces, so piece i and piece i + 8 share a loop index.
        for (byte i = 0; i < frameOuterImages.length; ++i) {
            offsets[i] = ResourceIds.idOf("kuang_nei_" + i);
            offsets[i + 8] = ResourceIds.idOf("kuang_wai_" + i);
        }
        offsets[16] = ResourceIds.idOf("money");
        offsets[17] = ResourceIds.idOf("gold");
        offsets[18] = ResourceIds.idOf("yes");
        offsets[19] = ResourceIds.idOf("back");
        offsets[20] = ResourceIds.idOf("cancel");
        offsets[21] = ResourceIds.idOf("shadow");
        offsets[22] = ResourceIds.idOf("xzjt");
        offsets[23] = ResourceIds.idOf("anbutton");
        offsets[24] = ResourceIds.idOf("menuicon");
        int[] index = TextUtils.sortIndices(offsets, true, true);
        Image[] list;
        list = instance.loadImageBundle("/c/6", offsets);
        for (byte i = 0; i < frameOuterImages.length; ++i) {
            frameInnerImages[i] = list[index[i]];
            frameOuterImages[i] = list[index[i + 8]];
        }
        // The "money" sheet is cut into 11 frames across, while the image named "gold" becomes
        // moneyImage.
        moneyDigits = instance.splitImage(list[index[16]], 1, 11, 0);
        moneyImage = list[index[17]];
        yesImage = list[index[18]];
        backImage = list[index[19]];
        cancelImage = list[index[20]];
        shadowImage = list[index[21]];
        arrowImage = list[index[22]];
        buttonImages = instance.splitImage(list[index[23]], 1, 2, 0);
        menuIcons = instance.splitImage(list[index[24]], 1, 3, 0);
        // ricon is decoded from its own PNG resource, not from the packed file, and cut into three
        // frames across.
        ricon = instance.splitImage(Image.createImage("/h/ricon.png"), 1, 3, 0);
        Log.printLine("**********  loadUIparts() 执行完毕");
        return true;
    }

    private static void releaseUiParts() {
        frameInnerImages = null;
        frameOuterImages = null;
        yesImage = null;
        backImage = null;
        cancelImage = null;
        moneyImage = null;
        moneyDigits = null;
        arrowImage = null;
        shadowImage = null;
        buttonImages = null;
        menuIcons = null;
        ricon = null;
        System.gc();
    }

    /**
     * Loads the left-soft-key images from one bundle, cutting each sheet into frames and dropping
     * the sheet from the local array right after.
     */
    private void loadLeftMenuRes() throws IOException {
        long[] offsets = new long[8];
        offsets[0] = ResourceIds.idOf("LSnum");
        offsets[1] = ResourceIds.idOf("jt");
        offsets[2] = ResourceIds.idOf("zhuangbei");
        offsets[3] = ResourceIds.idOf("bt_0");
        offsets[4] = ResourceIds.idOf("bt_1");
        offsets[5] = ResourceIds.idOf("zi");
        offsets[6] = ResourceIds.idOf("jn0");
        offsets[7] = ResourceIds.idOf("jn1");
        int[] index = TextUtils.sortIndices(offsets, true, true);

        Image[] list = instance.loadImageBundle("/c/6", offsets);
        lsNumImages = instance.splitImage(list[index[0]], 1, 12, 0);
        list[index[0]] = null;
        jtImages = instance.splitImage(list[index[1]], 1, 3, 0);
        list[index[1]] = null;
        equipImages = instance.splitImage(list[index[2]], 1, 6, 0);
        list[index[2]] = null;
        bt0Image = list[index[3]];
        list[index[3]] = null;
        bt1Image = list[index[4]];
        list[index[4]] = null;
        // The zi sheet is split into nine rows of one column; both skill sheets are cut into four
        // frames across and stored as skillImages[0] and skillImages[1].
        ziImages = instance.splitImage(list[index[5]], 9, 1, 0);
        list[index[5]] = null;
        skillImages = new Image[2][];
        skillImages[0] = instance.splitImage(list[index[6]], 1, 4, 0);
        list[index[6]] = null;
        skillImages[1] = instance.splitImage(list[index[7]], 1, 4, 0);
        list[index[7]] = null;
        Log.printLine("**********  loadLeftMenuRes() 执行完毕");
        System.gc();
    }

    /**
     * Drops everything loadLeftMenuRes set; skillImages must have been loaded first, since its
     * slots are cleared before the array itself.
     */
    private static void releaseLeftMenuRes() {
        lsNumImages = null;
        jtImages = null;
        equipImages = null;
        bt0Image = null;
        bt1Image = null;
        ziImages = null;
        skillImages[0] = null;
        skillImages[1] = null;
        skillImages = null;
        System.gc();
    }
}
