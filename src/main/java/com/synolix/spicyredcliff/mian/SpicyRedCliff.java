/*
 * Serves as the MIDlet entry point. The constructor loads the game configuration, starts the scene
 * loader and stores itself in the static instance that the static methods rely on. startApp
 * fetches the display and the canvas singleton once, then shows the canvas on every start or
 * resume. exit clears the running flag before asking the platform to destroy the MIDlet.
 */
package com.synolix.spicyredcliff.mian;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.SceneInfo;

public class SpicyRedCliff extends MIDlet
{

    public SpicyRedCliff()
    {
        GameConfig.loadConfig();
        SceneInfo.startLoader();
        instance = this;
    }

    public final void startApp()
        throws MIDletStateChangeException
    {
        // The null check limits the lookup to the first start; later resumes reuse the same
        // display and screen.
        if(display == null)
        {
            display = Display.getDisplay(instance);
            screen = GameCanvas.getInstance();
        }
        display.setCurrent(screen);
    }

    public final void pauseApp()
    {
    }

    public final void destroyApp(boolean unconditional)
    {
    }

    public static final void exit()
    {
        // The flag is cleared first, so isRunning already returns false when notifyDestroyed is
        // called.
        isRunning = false;
        instance.notifyDestroyed();
    }

    public static SpicyRedCliff getInstance()
    {
        return instance;
    }

    public static final boolean isRunning()
    {
        return isRunning;
    }

    public static final boolean isCanvasHidden()
    {
        return canvasHidden;
    }

    public static final void setCanvasHidden(boolean hidden)
    {
        canvasHidden = hidden;
    }

    private static boolean isRunning = true;
    private static boolean canvasHidden = false;
    public static Displayable screen;
    public Display display;
    private static SpicyRedCliff instance;
}
