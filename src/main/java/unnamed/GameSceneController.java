/*
 * Adapts one GameScene to the Scene callbacks. loadResources creates and starts the scene, key,
 * update and paint calls forward to it, and onHide releases it and drops the reference, so those
 * forwarding calls only work between loadResources and onHide. The static game reference, set
 * through setGame, receives the battle result and the return to the map.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameSceneController extends Scene {
    private static GameSceneController instance;
    private static GameState game;
    private static GameScene scene;

    private GameSceneController() {
    }

    /**
     * Creates the instance on first use, and the private constructor keeps it the only one.
     */
    public static GameSceneController getInstance() {
        if (GameSceneController.instance == null) {
            GameSceneController.instance = new GameSceneController();
        }
        return GameSceneController.instance;
    }

    public static void setGame(GameState state) {
        game = state;
    }

    public final void onShow() {
    }

    public final void onHide() {
        scene.release();
        scene = null;
    }

    public final void onPointer(int x, int y) {
    }

    public final void onKeyPress(int key) {
        scene.handleKey(key);
    }

    public final void onKeyRelease(int key) {
        scene.handleKeyUp(key);
    }

    public final void loadResources(int arg) {
        scene = new GameScene();
        scene.start();
    }

    public final void update() {
        scene.tick();
    }

    public final void paint(Graphics g) {
        scene.paint(g);
    }

    public static void setBattleWon(boolean won) {
        game.battleWon = won;
    }

    public static void returnToMap() {
        game.enterSubState(0, -1);
    }
}
