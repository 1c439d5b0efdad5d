/*
 * Does data loading on one background thread, which starts when startLoader first creates the
 * single instance. The thread fills the static tables in a fixed order and sets loaded, then waits
 * on its own monitor again and again. Each request stores a loader type and an argument and wakes
 * the thread, which calls loadResources on the scene that type selects. The idle flag is false
 * during each requested load and true after it.
 */
package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class SceneInfo implements Runnable {
    private static boolean loaded;
    private static boolean idle;
    private static SceneInfo instance;
    private Thread thread;
    public Scene loader;
    private byte loaderType;
    private int loaderArg;

    static {
        SceneInfo.loaded = false;
        SceneInfo.idle = false;
    }

    private SceneInfo() {
        this.loader = null;
        (this.thread = new Thread(this)).start();
    }

    public static void startLoader() {
        if (SceneInfo.instance == null) {
            SceneInfo.instance = new SceneInfo();
        }
        Log.printLine("加载器准备完毕");
    }

    /**
     * Needs startLoader to have run first, since instance is read without a null check; type and
     * argument are stored before notify so the woken thread reads them.
     */
    public static void request(final byte loaderType, final int loaderArg) {
        SceneInfo.instance.loaderType = loaderType;
        SceneInfo.instance.loaderArg = loaderArg;
        synchronized (SceneInfo.instance) {
            SceneInfo.instance.notify();
        }
    }

    public static final boolean isIdle() {
        return SceneInfo.idle;
    }

    @Override
    public final void run() {
        ResourceIds.load();
        RoleTable.loadRoles();
        GameData.loadTable();
        DataLoader.loadData();
        Skills.loadSkills();
        PackageStore.init();
        MissionTable.loadMissions();
        ActorRoster.createActors();
        System.gc();
        SceneInfo.loaded = true;
        while (SpicyRedCliff.isRunning()) {
            synchronized (this) {
                try {
                    // An interrupt shows an error alert but then falls through, so a load still
                    // runs.
                    this.wait();
                } catch (InterruptedException ex) {
                    final InterruptedException error = ex;
                    ex.printStackTrace();
                    System.out.println(error);
                    final Alert alert;
                    (alert = new Alert("出现错误!", error.toString(), null, AlertType.ERROR)).setTimeout(
                            Alert.FOREVER);
                    SpicyRedCliff.getInstance().display.setCurrent(alert);
                }
                Log.printLine("************************************************************");
                Log.printLine("            InitManager start loading ");
            }
            SceneInfo.idle = false;
            // Type 1 takes the pending game state, 0 the canvas's next scene and 2 the battle
            // screen; any other value reuses the previous request's loader.
            switch (this.loaderType) {
                case 1: {
                    this.loader = GameState.getInstance().pendingState;
                    break;
                }
                case 0: {
                    this.loader = GameCanvas.getInstance().nextScene;
                    break;
                }
                case 2: {
                    this.loader = BattleScreen.getInstance();
                    Log.printLine(" iam in loader");
                    break;
                }
            }
            try {
                this.loader.loadResources(this.loaderArg);
            } catch (Exception ex) {
                Log.printLine(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<")
                        .append(ex).toString());
                ex.printStackTrace();
                Log.newLine();
            }
            SceneInfo.idle = true;
        }
    }

    public static final boolean isLoaded() {
        return SceneInfo.loaded;
    }
}
