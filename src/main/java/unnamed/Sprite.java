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
		anchor = Graphics.BOTTOM | Graphics.LEFT;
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
		if(GameConfig.debugView)
		{
			g.setColor(0xFFFF33);
			switch(anchor)
			{
			case Graphics.BOTTOM | Graphics.HCENTER://33 下中
				g.drawRect(x + i - image.getWidth() / 2, y + j - image.getHeight(), image.getWidth(), image.getHeight());
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + i, (y + j) - image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
				break;
				
			case Graphics.BOTTOM | Graphics.RIGHT: //40 右下
				g.drawRect(x + i - image.getWidth(), y + j - image.getHeight(), image.getWidth() - 1, image.getHeight() - 1);
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + i - image.getWidth() / 2, (y + j) - image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
				break;
				
			case Graphics.BOTTOM | Graphics.LEFT: //36 左下
				g.drawRect(x + i, y + j - image.getHeight(), image.getWidth() - 1, image.getHeight() - 1);
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + i + image.getWidth() / 2, (y + j) - image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
				break;
				
			case Graphics.LEFT | Graphics.VCENTER:// 6  左 垂直居中
				g.drawRect(x + i, (y + j) - image.getHeight() / 2, image.getWidth(), image.getHeight());
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + i + image.getWidth() / 2, y + j, Graphics.BASELINE | Graphics.HCENTER);
				break;
				
			case Graphics.HCENTER | Graphics.VCENTER: //3 中
				g.drawRect((x + i) - image.getWidth() / 2, (y + j) - image.getHeight() / 2, image.getWidth(), image.getHeight());
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + i, y + j, Graphics.BASELINE | Graphics.HCENTER);
				break;
				
			case Graphics.RIGHT | Graphics.VCENTER:// 10 右 垂直居中
				g.drawRect((x + i) - image.getWidth(), (y + j) - image.getHeight() / 2, image.getWidth(), image.getHeight());
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), (x + i) - image.getWidth() / 2, y + j, Graphics.BASELINE | Graphics.HCENTER);
				break;
				
			case Graphics.TOP | Graphics.RIGHT: // 24  右上
				g.drawRect((x + i) - image.getWidth(), y + j, image.getWidth() - 1, image.getHeight() - 1);
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), (x + i) - image.getWidth() / 2, (y + j) + image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
				break;
				
			case Graphics.TOP | Graphics.HCENTER:// 17  上中
				g.drawRect((x + i) - image.getWidth() / 2, y + j, image.getWidth(), image.getHeight());
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + i, (y + j) + image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
				break;
				
			case 0:// 0 左上 
				g.drawRect(x + i, y + j, image.getWidth() - 1, image.getHeight() - 1);
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + i + image.getWidth() / 2, (y + j) + image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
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
