package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable
{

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
			game = MenuScreen.getInstance();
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
				if(SpicyRedCliff.isLoaded())
				{
					try
					{
						wait();
					}
					catch(InterruptedException interruptedexception)
					{//这里是捕获到了异常
						interruptedexception.printStackTrace();
						System.out.println(interruptedexception);
						Alert alert = new Alert("\u51FA\u73B0\u9519\u8BEF!", interruptedexception.toString(), null, AlertType.ERROR);
						alert.setTimeout(Alert.FOREVER);
						SpicyRedCliff.getInstance().display.setCurrent(alert);
					}
					GameMap.resetInput();
					Log.printLine(" iam  here  in notify");
				}
			}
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
			catch(InterruptedException interruptedexception1)
			{
				interruptedexception1.printStackTrace();
				System.out.println(interruptedexception1);
				Alert alert1 = new Alert("\u51FA\u73B0\u9519\u8BEF!", interruptedexception1.toString(), null, AlertType.ERROR);
				alert1.setTimeout(Alert.FOREVER);
				SpicyRedCliff.getInstance().display.setCurrent(alert1);
			}
		} //while大循环结束
		
	}

	public final void switchScene(byte type, int ResourcesType, int param2)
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
				nextScene = new MainMenuScreen(ResourcesType);
				break;
			case 2:
				if(fullChange || playScene == null) {
					nextScene = playScene = new GameState();
					Assets.loadEmotionRes();
					playScene.setCurrentState(ResourcesType);
					break;
				}
				else {
					nextScene = playScene;
				}
				break;
			default:
				break;
		}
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
		currentScene = game;
		currentScene.onShow();//开始显示
		System.gc();//gc
		SceneInfo.request((byte)0, param2);
		switching = false;
	}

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
		if(GameConfig.debugView)
		{
			graphics.setFont(Globals.smallFont);
			graphics.setColor(0xff0000);
			int i = (int)Globals.runtime.freeMemory() / 1024;
			int j = (int)Globals.runtime.totalMemory() / 1024;
			graphics.drawString(new StringBuffer("USED").append(j - i).append("K / FREE :").append(i).append("K").toString(), GameConfig.screenWidth, 4, Graphics.TOP | Graphics.RIGHT);
		}
	}

	public final void keyPressed(int type)
	{
        super.keyPressed(type);
        if(GameConfig.keySoftLeft < 0 && type > 0 || GameConfig.keySoftLeft > 0 && type < 0) type = -type;
        if(paused)
        {
            paused = false;
            MusicPlayer.start();
        }
        else
        {
           if(currentScene != null && !switching) currentScene.onKeyPress(type);
        }
	}

	public final void keyReleased(int type)
	{
        super.keyReleased(type);
        if(GameConfig.keySoftLeft < 0 && type > 0 || GameConfig.keySoftLeft > 0 && type < 0) type = -type;
        if(currentScene != null && !switching) currentScene.onKeyRelease(type);
	}

	public final void pointerPressed(int i, int j)
	{
		super.pointerPressed(i, j);
		if(currentScene != null && !switching) currentScene.onPointer(i, j);
	}

	public final void hideNotify()
	{
		super.hideNotify();
		Log.printLine("The HideNotify method is be called");
		if(MainMenuScreen.browserOpened) {
			SpicyRedCliff.exit();
			return;
		}
		SpicyRedCliff.setLoaded(true);
		paused = true;
		MusicPlayer.stop();
	}

	public final void showNotify()
	{
		super.showNotify();
		Log.printLine("The ShowNotify method is be called");
		if(firstShow)
		{
			gameThreadTd.start();
			firstShow = false;
			return;
		}
		SpicyRedCliff.setLoaded(false);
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
	public static MenuScreen game;//开始界面的场景
	public GameState playScene;
	private byte sceneType;
	private Thread gameThreadTd;//GameCanvas运行线程
	public static byte frameCounter = 0;//帧计数，0到99循环
	
}
