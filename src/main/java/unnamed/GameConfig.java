/*
 * Loads the game's text configuration from the resource /a/1 into static fields and passes the
 * game section on to the actor and package stores. loadConfig reads the keys, system and game
 * sections in that order. It fills key codes, screen size and flags, then the starting map and
 * position, team tables, per-team equipment, package lines and money. The game section text is
 * kept in configText so that reloadGame can re-apply only the game values, rebuild actors and the
 * package, and reset progress without reading the resource again. reloadGame therefore needs
 * loadConfig to have run first.
 */
package unnamed;

import java.io.IOException;

public final class GameConfig {
    public static int keySoftLeft;
    public static int keySoftRight;
    public static int keyFire;
    public static int keyUp;
    public static int keyDown;
    public static int keyLeft;
    public static int keyRight;
    public static boolean defaultEnabled = true;
    public static boolean leftHanded = false;
    public static boolean console = false;
    public static boolean debugView = false;
    public static boolean extraEnabled = false;
    public static boolean resourcesEncrypted = false;
    /**
     * The 176 by 208 defaults apply until loadConfig replaces them with the WIDTH and HEIGHT
     * values from the system section.
     */
    public static short screenWidth = 176;
    public static short screenHeight = 208;
    public static short halfWidth = 88;
    public static short halfHeight = 104;
    public static byte teamBlock = 0;
    public static short defaultWidth = 176;
    public static short dialogHeight = 60;
    public static byte autoTalk = 1;
    public static byte mapId = 0;
    public static byte posId = 0;
    public static boolean pendingSwitch = false;
    public static byte savedDirection = 0;
    public static int savedX = 0;
    public static int savedY = 1;
    /**
     * Raw game section text, null until loadConfig stores it; reloadGame parses this text again
     * instead of re-reading the resource.
     */
    public static String configText;

    private GameConfig() {
    }

    public static void loadConfig() {
        String text = null;

        try {
            text = TextUtils.getInstance().readResourceText("/a/1");
        } catch (IOException e) {
            e.printStackTrace();
            Log.printObject(e);
        }

        String keySection = TextUtils.extractSection(text, "keys");
        // Each key code must be present and numeric; otherwise Integer.parseInt throws
        // NumberFormatException, which nothing here catches.
        keySoftLeft = Integer.parseInt(TextUtils.findValue(keySection, "SOFT_L"));
        keySoftRight = Integer.parseInt(TextUtils.findValue(keySection, "SOFT_R"));
        keyFire = Integer.parseInt(TextUtils.findValue(keySection, "FIRE"));
        keyUp = Integer.parseInt(TextUtils.findValue(keySection, "UP"));
        keyDown = Integer.parseInt(TextUtils.findValue(keySection, "DOWN"));
        keyLeft = Integer.parseInt(TextUtils.findValue(keySection, "LEFT"));
        keyRight = Integer.parseInt(TextUtils.findValue(keySection, "RIGHT"));
        Log.printLine("按键值初始完毕");
        System.gc();

        String systemSection = TextUtils.extractSection(text, "system");
        screenWidth = Short.parseShort(TextUtils.findValue(systemSection, "WIDTH"));
        screenHeight = Short.parseShort(TextUtils.findValue(systemSection, "HEIGHT"));
        // Shifting right by one halves each size, so a HEIGHT of 208 gives 104 and a WIDTH of 176
        // gives 88.
        halfHeight = (short) (screenHeight >> 1);
        halfWidth = (short) (screenWidth >> 1);
        defaultWidth = screenWidth;
        dialogHeight = 60;
        // Each flag is true only when its value is exactly the string 1; any other text, including
        // 0, gives false.
        console = TextUtils.findValue(systemSection, "CONSOLE").equals("1");
        debugView = TextUtils.findValue(systemSection, "SCREEN").equals("1");
        leftHanded = TextUtils.findValue(systemSection, "LEFTHAND").equals("1");
        Log.printLine("系统配置初始完毕");
        System.gc();

        configText = TextUtils.extractSection(text, "game");
        autoTalk = Byte.parseByte(TextUtils.findValue(configText, "autotalk"));
        teamBlock = Byte.parseByte(TextUtils.findValue(configText, "teamblock"));
        mapId = Byte.parseByte(TextUtils.findValue(configText, "mapid"));
        posId = Byte.parseByte(TextUtils.findValue(configText, "posid"));

        // Both lists are comma separated and go whole to loadActorTables; only the teams list
        // decides how many equipment keys are read.
        String[] teams = TextUtils.splitByChar(TextUtils.findValue(configText, "teams"), ',');
        String[] levels = TextUtils.splitByChar(TextUtils.findValue(configText, "teamlvs"), ',');

        byte team = 0;
        int teamCount = teams.length;
        ActorRoster.loadActorTables(teams, levels);

        // Equipment keys are numbered from zero, so two teams read teamEquipment0 and
        // teamEquipment1.
        for (team = 0; team < teamCount; team++) {
            ActorRoster.loadActorEquipment(team, TextUtils.splitByChar(TextUtils.findValue(configText, new StringBuffer("teamEquipment").append(team).toString()), ','));
        }

        // Only stores the package triples; nothing here calls PackageStore.init, which is what
        // fills the packs from them.
        PackageStore.setConfigLines(TextUtils.splitByChar(TextUtils.findValue(configText, "package"), ','));
        ActorRoster.setMoney(TextUtils.findValue(configText, "money"));
        Byte.parseByte(TextUtils.findValue(configText, "expmultiple"));
        Byte.parseByte(TextUtils.findValue(configText, "moneymultiple"));
        Byte.parseByte(TextUtils.findValue(configText, "dropmultiple"));
        Byte.parseByte(TextUtils.findValue(configText, "levellimited"));

        System.gc();
        Log.printLine("游戏参数配置完毕");
    }

    /**
     * Re-applies the game section and leaves key codes, screen size and flags as loadConfig set
     * them; unlike loadConfig, it also creates actors, rebuilds the package and resets progress.
     */
    public static void reloadGame() {
        String gameText = configText;
        TextUtils.getInstance();
        autoTalk = Byte.parseByte(TextUtils.findValue(gameText, "autotalk"));
        teamBlock = Byte.parseByte(TextUtils.findValue(gameText, "teamblock"));
        mapId = Byte.parseByte(TextUtils.findValue(gameText, "mapid"));
        posId = Byte.parseByte(TextUtils.findValue(gameText, "posid"));

        String[] teams = TextUtils.splitByChar(TextUtils.findValue(gameText, "teams"), ',');
        String[] levels = TextUtils.splitByChar(TextUtils.findValue(gameText, "teamlvs"), ',');

        byte team = 0;
        int teamCount = teams.length;
        ActorRoster.loadActorTables(teams, levels);

        for (team = 0; team < teamCount; team++) {
            ActorRoster.loadActorEquipment(team, TextUtils.splitByChar(TextUtils.findValue(gameText, new StringBuffer("teamEquipment").append(team).toString()), ','));
        }

        ActorRoster.createActors();
        PackageStore.setConfigLines(TextUtils.splitByChar(TextUtils.findValue(gameText, "package"), ','));
        // init discards the current pack vectors and refills them from the lines stored just
        // above, so setConfigLines must come first.
        PackageStore.init();
        ProgressStore.reset();
        ActorRoster.setMoney(TextUtils.findValue(gameText, "money"));
    }
}
