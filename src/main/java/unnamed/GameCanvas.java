/*
 * Drives the game from one shared full-screen canvas: a thread started on the first showNotify
 * updates the current scene and repaints every frameDelay milliseconds, and paint and input go to
 * that same scene. switchScene shows the loading screen and stores the target in nextScene, which
 * restoreScene later swaps in; the switching flag makes the loop, paint and input skip the scene
 * meanwhile. hideNotify pauses and marks the canvas hidden so the loop waits on the instance
 * monitor until showNotify notifies it.
 */
package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable
{

	/**
	 * No case of switchScene builds type 1, so the first switch to any type counts as a full
	 * change.
	 */
	private GameCanvas()
	{
		firstShow = true;
		fullChange = false;
		sceneType = 1;
		pauseText = "\u6309\u4efb\u610F\u952E\u7EE7\u7EED!";
		paused = false;
		setFullScreenMode(true);
		gameThreadTd = new Thread(this);
	}

	public static GameCanvas getInstance()
	{
		if(instance == null)
		{
			instance = new GameCanvas();
			loadingScreen = MenuScreen.getInstance();
			instance.currentScene = new LogoScreen();
		}
		return instance;
	}

	public final void run()
	{
		while(SpicyRedCliff.isRunning()) 
		{
			synchronized(instance)
			{
				// Blocks until showNotify notifies the same monitor; an interrupt shows an error
				// alert and the loop goes on.
				if(SpicyRedCliff.isCanvasHidden())
				{
					try
					{
						wait();
					}
					catch(InterruptedException ex)
					{//这里是捕获到了异常
						ex.printStackTrace();
						System.out.println(ex);
						Alert alert = new Alert("\u51FA\u73B0\u9519\u8BEF!", ex.toString(), null, AlertType.ERROR);
						alert.setTimeout(Alert.FOREVER);
						SpicyRedCliff.getInstance().display.setCurrent(alert);
					}
					GameMap.resetInput();
					Log.printLine(" iam  here  in notify");
				}
			}
			// At 99 the increment gives 100, which fails the test and wraps the counter to 0.
			frameCounter = ++frameCounter < 100 ? frameCounter : 0;
			if(currentScene != null && !switching)
			{
				currentScene.update();//更新当前场景
				repaint();
			}
//暂停函数，时间参数ms
			try
			{
				Thread.sleep(frameDelay);
			}
			catch(InterruptedException ex)
			{
				ex.printStackTrace();
				System.out.println(ex);
				Alert alert = new Alert("\u51FA\u73B0\u9519\u8BEF!", ex.toString(), null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				SpicyRedCliff.getInstance().display.setCurrent(alert);
			}
		} //while大循环结束
		
	}

	/**
	 * Type 0 builds a new main menu; type 2 reuses the play scene unless the type changed or none
	 * exists; other types leave nextScene unchanged.
	 */
	public final void switchScene(byte type, int initialState, int loadArg)
	{
		if(sceneType != type) {
			sceneType = type;//赋值
			fullChange = true;//场景类型改变
		}else {
			fullChange = false;
		}
		Log.printLine(new StringBuffer(" fullchange=").append(fullChange).toString());
		switching = true;
		switch(type)
		{
			case 0:
				nextScene = new MainMenuScreen(initialState);
				break;
			case 2:
				if(fullChange || playScene == null) {
					nextScene = playScene = new GameState();
					Assets.loadEmotionRes();
					playScene.setCurrentState(initialState);
					break;
				}
				else {
					nextScene = playScene;
				}
				break;
			default:
				break;
		}
		// The check uses playScene as set by the switch above: on a match GameState is released,
		// and on a type change the play scene and the music are dropped too.
		if(currentScene != null) {
			currentScene.onHide();
			if(currentScene == playScene)
			{
				GameState.release(fullChange);
				if(fullChange)
				{
					playScene = null;
					MusicPlayer.release();
				}
			}
		}
		currentScene = loadingScreen;
		currentScene.onShow();//开始显示
		System.gc();//gc
		SceneInfo.request((byte)0, loadArg);
		switching = false;
	}

	/**
	 * Needs a non-null nextScene from switchScene; it is cleared here, so each call needs its own
	 * switchScene first.
	 */
	public final void restoreScene()
	{
		switching = true;
		currentScene.onHide();//退出主场景
		currentScene = nextScene;//赋值主场景
		currentScene.onShow();//进入主场景
		nextScene = null;
		System.gc();//启动垃圾回收
		switching = false;
	}
//================================重绘===========================
	public final void paint(Graphics graphics)
	{
        if(currentScene != null && !switching)
        {
            Scene.clearScreen(graphics, 0);
            if(!paused)
            {
                currentScene.paint(graphics);
            }
            else
            {
                graphics.setColor(0xFFCC66);
                graphics.setFont(Globals.largeFont);
                graphics.drawString(pauseText, GameConfig.halfWidth, GameConfig.halfHeight, Graphics.TOP | Graphics.HCENTER);
            }
        }
		// Used memory is total minus free in kilobytes, e.g. 2048K total and 512K free prints
		// USED1536K / FREE :512K.
		if(GameConfig.debugView)
		{
			graphics.setFont(Globals.smallFont);
			graphics.setColor(0xff0000);
			int freeKb = (int)Globals.runtime.freeMemory() / 1024;
			int totalKb = (int)Globals.runtime.totalMemory() / 1024;
			graphics.drawString(new StringBuffer("USED").append(totalKb - freeKb).append("K / FREE :").append(freeKb).append("K").toString(), GameConfig.screenWidth, 4, Graphics.TOP | Graphics.RIGHT);
		}
	}

	public final void keyPressed(int keyCode)
	{
        super.keyPressed(keyCode);
        // Gives the code the same sign as keySoftLeft, e.g. with keySoftLeft -6 a code of 6
        // becomes -6.
        if(GameConfig.keySoftLeft < 0 && keyCode > 0 || GameConfig.keySoftLeft > 0 && keyCode < 0) keyCode = -keyCode;
        // While paused, a key only unpauses and restarts the music; the scene never sees that key.
        if(paused)
        {
            paused = false;
            MusicPlayer.start();
        }
        else
        {
           if(currentScene != null && !switching) currentScene.onKeyPress(keyCode);
        }
	}

	public final void keyReleased(int keyCode)
	{
        super.keyReleased(keyCode);
        if(GameConfig.keySoftLeft < 0 && keyCode > 0 || GameConfig.keySoftLeft > 0 && keyCode < 0) keyCode = -keyCode;
        if(currentScene != null && !switching) currentScene.onKeyRelease(keyCode);
	}

	public final void pointerPressed(int x, int y)
	{
		super.pointerPressed(x, y);
		if(currentScene != null && !switching) currentScene.onPointer(x, y);
	}

	public final void hideNotify()
	{
		super.hideNotify();
		Log.printLine("The HideNotify method is be called");
		// With the browser opened from the main menu, hiding exits the application instead of
		// pausing it.
		if(MainMenuScreen.browserOpened) {
			SpicyRedCliff.exit();
			return;
		}
		SpicyRedCliff.setCanvasHidden(true);
		paused = true;
		MusicPlayer.stop();
	}

	public final void showNotify()
	{
		super.showNotify();
		Log.printLine("The ShowNotify method is be called");
		// The first show only starts the thread, without clearing the hidden flag or notifying.
		if(firstShow)
		{
			gameThreadTd.start();
			firstShow = false;
			return;
		}
		SpicyRedCliff.setCanvasHidden(false);
		synchronized(instance)
		{
			Log.printLine(" try 2 notify thread ");
			instance.notify();
		}
	}
	
	
	

	private Scene currentScene;//当前场景
	public Scene nextScene;
	private boolean firstShow;
	private boolean fullChange;
	private boolean switching;
	private static GameCanvas instance;
	public static int frameDelay = 50;//以毫秒为指标的帧延迟
	private String pauseText;
	private boolean paused;
	public static MenuScreen loadingScreen;//加载界面的场景
	public GameState playScene;
	private byte sceneType;
	private Thread gameThreadTd;//GameCanvas运行线程
	public static byte frameCounter = 0;//帧计数，0到99循环
	
}
