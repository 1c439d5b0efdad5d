package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


public class Sprite implements Drawable
{
	

	public Sprite(byte b, int i, int j, int k, byte byte0)
	{
		visible = true;
		x = 0;
		y = 0;
		anchor = 36;
		height = 0;
		selected = false;
		type = b;
		x = i;
		y = j;
		anchor = k;
		height = byte0;
	}

	
	public void draw(Graphics g, int i, int j)
	{
		if(!visible)
			return;
		
		g.drawImage(image, x + i, y + j, anchor);
		if(GameConfig.fullScreen)
		{
			g.setColor(0xFFFF33);
			switch(anchor)
			{
			case 33://33 下中
				g.drawRect(x + i - image.getWidth() / 2, y + j - image.getHeight(), image.getWidth(), image.getHeight());
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + i, (y + j) - image.getHeight() / 2, 65);
				break;
				
			case 40: //40 右下
				g.drawRect(x + i - image.getWidth(), y + j - image.getHeight(), image.getWidth() - 1, image.getHeight() - 1);
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + i - image.getWidth() / 2, (y + j) - image.getHeight() / 2, 65);
				break;
				
			case 36: //36 左下
				g.drawRect(x + i, y + j - image.getHeight(), image.getWidth() - 1, image.getHeight() - 1);
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + i + image.getWidth() / 2, (y + j) - image.getHeight() / 2, 65);
				break;
				
			case 6:// 6  左 垂直居中
				g.drawRect(x + i, (y + j) - image.getHeight() / 2, image.getWidth(), image.getHeight());
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + i + image.getWidth() / 2, y + j, 65);
				break;
				
			case 3: //3 中
				g.drawRect((x + i) - image.getWidth() / 2, (y + j) - image.getHeight() / 2, image.getWidth(), image.getHeight());
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + i, y + j, 65);
				break;
				
			case 10:// 10 右 垂直居中
				g.drawRect((x + i) - image.getWidth(), (y + j) - image.getHeight() / 2, image.getWidth(), image.getHeight());
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), (x + i) - image.getWidth() / 2, y + j, 65);
				break;
				
			case 24: // 24  右上
				g.drawRect((x + i) - image.getWidth(), y + j, image.getWidth() - 1, image.getHeight() - 1);
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), (x + i) - image.getWidth() / 2, (y + j) + image.getHeight() / 2, 65);
				break;
				
			case 17:// 17  上中
				g.drawRect((x + i) - image.getWidth() / 2, y + j, image.getWidth(), image.getHeight());
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + i, (y + j) + image.getHeight() / 2, 65);
				break;
				
			case 0:// 0 左上 
				g.drawRect(x + i, y + j, image.getWidth() - 1, image.getHeight() - 1);
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + i + image.getWidth() / 2, (y + j) + image.getHeight() / 2, 65);
				break;
			}
		}
	}

	public final int getDrawY()
	{
		return y + height;
	}

	public final void hide()
	{
		visible = false;
	}

	public final void show()
	{
		visible = true;
	}

	public final boolean isVisible()
	{
		return visible;
	}

	public byte type;
	public Image image;
	public boolean visible;
	public int x;
	public int y;
	public int anchor;
	public byte height;
	public boolean selected;
}
