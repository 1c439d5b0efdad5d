/*
 * Draws a horizontally scrolling landscape over a 1920-pixel strip: fixed ground tiles, bushes at
 * world positions, and drifting clouds. The static scrollState selects the mode, and update and
 * draw follow it: 0 scrolls the view by scrollX with bushes, and 1 holds it still with a two-frame
 * runner. loadImages must run before update or any drawing, since both read its images, and draw
 * does not call drawClouds. Because they are static, scrollX and scrollState are shared by all
 * instances.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingBackground
{	

	public ScrollingBackground()
	{
		//云朵坐标
		cloudLayout = (new int[][] {
				{1033, 171, 1}, 
				{1123, 155, 2},
				{844, 137, 2}, 
				{1226, 109, 2}, 
				{1008, 51, 2},
				{1377, 132, 2},
				{1471, 74, 2}, 
				{1573, 125, 2}, 
				{587, 121, 2}, 
				{442, 74, 2}, 
				{28, 88, 2},
				{155, 51, 2}, 
				{271, 108, 2}, 
				{665, 32, 2}, 
				{1273, 25, 2}, 
				{1706, 34, 2},
				{1731, 138, 2} 
				});
		//树密度地形坐标				   
		bushLayout = (new int[][] {
				new int[] { 0, 6, 185 }, 
				new int[] { 0, 124, 185 }, 
				new int[] { 0, 254, 185 }, 
				new int[] { 1, 392, 142 }, 
				new int[] { 1, 505, 143 }, 
				new int[] { 0, 609, 185 }, 
				new int[] { 1, 742, 151 }, 
				new int[] { 1, 893, 151 }, 
				new int[] { 2, 1056, 180 }, 
				new int[] { 2, 1277, 180 }, 
				new int[] { 2, 1334, 182 },
				new int[] { 1, 1461, 148 }, 
				new int[] { 3, 1567, 171 }, 
				new int[] { 3, 1756, 159 }, 
				new int[] { 3, 1844, 148 }, 
				new int[] { 3, 1696, 172 }, 
				new int[] { 3, 1780, 168 }, 
				new int[] { 3, 1859, 166 }, 
				});
		runnerFrame = 0;
	}

	public static void reset()
	{
		scrollX = 0;
		scrollState = 0;
	}
	//直接加载全部相关图片
	//直接切出跑马图
	public final void loadImages()
	{
		// Loaded once; a second call returns here.
		if(groundTile != null)
			return;
		long offsets[] = new long[8];
		offsets[0] = ResourceIds.idOf("background");
		offsets[1] = ResourceIds.idOf("cloud");
		for(byte n = 0; n < 4; n++)
			offsets[n + 2] = ResourceIds.idOf((new StringBuffer("j_")).append(n).toString());

		offsets[6] = ResourceIds.idOf("jz_0");
		offsets[7] = ResourceIds.idOf("xq");
		// The k-th requested image is read from images[order[k]].
		int order[] = TextUtils.getInstance().sortIndices(offsets, true, true);
		Image images[] = (Image[])null;
		try
		{
			// On IOException images stays null and the lookups below throw NullPointerException.
			images = Assets.getInstance().loadImageBundle("/c/3", offsets);
		}
		catch(IOException ioexception)
		{
			Log.printLine((new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<")).append(ioexception).toString());
			ioexception.printStackTrace();
			Log.newLine();
		}
		if(groundTile == null)
			groundTile = images[order[0]];
		if(cloudImage == null)
			cloudImage = images[order[1]];
		if(bushImages == null)
		{
			bushImages = new Image[4];
			for(int j = 0; j < 4; j++)
				bushImages[j] = images[order[j + 2]];

		}
		if(runnerImage == null)
			runnerImage = images[order[6]];
		if(runnerFrames == null)
			runnerFrames = Assets.getInstance().splitImage(images[order[7]], 1, 2, 0);
	}

	//画图演示
	public final void draw(Graphics g)
	{
		switch(scrollState)
		{
		case 0:
			drawSky(g);
			break;
		case 1:
			drawRunner(g);
			break;
		default:
			break;
		}
	}
	

	private void drawSky(Graphics g)
	{
		drawGround(g);
		drawBushes(g);
	}

	private void drawRunner(Graphics g)
	{
		drawGround(g);
		g.drawImage(runnerImage, 0 + GameScene.screenWidth, 250, Graphics.BOTTOM | Graphics.RIGHT);
		// Toggles on even frame counts, so each of the two frames shows for two game frames.
		if(GameScene.frameCount % 2 == 0)
		{
			runnerFrame++;
			if(runnerFrame > 1)
				runnerFrame = 0;
		}
		g.drawImage(runnerFrames[runnerFrame], 154, 178, 0);
	}
	
	//平移地面
	private void drawGround(Graphics g)
	{
		// Not shifted by scrollX, so the ground stays put while bushes and clouds move.
		for(int i = 0; i < 8; i++)
			g.drawImage(groundTile, groundTile.getWidth() * i + 0, 50, 0);

	}
	
	//平移云朵
	public final void drawClouds(Graphics g)
	{
		// Culls in layout coordinates against a screen-wide band 200 pixels tall, then draws 50
		// pixels lower, like the ground.
		for(int i = 0; i < cloudLayout.length; i++)
			if(Collision.overlaps(0, 0, GameScene.screenWidth, 200, cloudLayout[i][0] - scrollX, cloudLayout[i][1], cloudImage.getWidth(), cloudImage.getHeight()))
			g.drawImage(cloudImage, (0 + cloudLayout[i][0]) - scrollX, 50 + cloudLayout[i][1], 0);

	}
	
	//平移树木
	private void drawBushes(Graphics g)
	{
		for(int i = 0; i < bushLayout.length; i++)
			if(Collision.overlaps(0, 0, GameScene.screenWidth, 200, bushLayout[i][1] - scrollX, bushLayout[i][2], bushImages[bushLayout[i][0]].getWidth(), bushImages[bushLayout[i][0]].getHeight()))
			g.drawImage(bushImages[bushLayout[i][0]], (0 + bushLayout[i][1]) - scrollX, 50 + bushLayout[i][2], 0);

	}
	
	//更新 滚动背景
	//数据修改：视界偏移位置，自然地形移动时云朵的位置
	public final void update()
	{
		switch(scrollState)
		{
		case 0:
			// Stops once scrollX reaches 1920 minus the screen width, e.g. 1680 on a 240-pixel
			// screen, overshooting by less than one speed step.
			if(scrollX < 1920 - GameScene.screenWidth)
            	scrollX += GameScene.speed;
			for(int i = 0; i < cloudLayout.length; i++)
			{
				cloudLayout[i][0] -= cloudLayout[i][2];
				// A cloud fully past the left edge wraps to 1920, e.g. a 40-pixel cloud at x -41.
				if(cloudLayout[i][0] + cloudImage.getWidth() < 0)
					cloudLayout[i][0] = 1920;
			}
			break;
		case 1:
			// Mode 1 drifts the clouds but leaves scrollX unchanged.
			for(int i = 0; i < cloudLayout.length; i++)
			{
				cloudLayout[i][0] -= cloudLayout[i][2];
				if(cloudLayout[i][0] + cloudImage.getWidth() < 0)
					cloudLayout[i][0] = 1920;
			}
			break;
		default:
			break;
		}
	}
	
	
	

	/**
	 * Other values make draw and update do nothing.
	 */
	public static int scrollState = 0;//移动修饰符
	public static int scrollX = 0;//视界偏移位置
	private Image groundTile;
	private Image cloudImage;
	private Image bushImages[];
	private Image runnerImage;
	private Image runnerFrames[];
	private int cloudLayout[][];
	private int bushLayout[][];
	private int runnerFrame;

}
