/*
 * Abstract screen with per-tick update, painting, key and pointer input, show and hide hooks and
 * resource loading. The static helpers reset the clip to the full screen, and clearScreen also
 * fills it with one colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {
    public abstract void update();

    public abstract void paint(Graphics g);

    public abstract void onKeyPress(int keyCode);

    public abstract void onKeyRelease(int keyCode);

    public abstract void onPointer(int x, int y);

    public static void clipToScreen(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public static void clearScreen(Graphics g, int color) {
        g.setColor(color);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public abstract void onShow();

    public abstract void onHide();

    public abstract void loadResources(int arg);
}
