/*
 * A positioned image drawn relative to an origin with a Graphics anchor, which can be hidden. With
 * the debug view on, draw also outlines the image and writes type at its centre. It turns the
 * anchor into the box's top-left corner for nine anchor values; other anchors get no outline.
 * getDrawY gives y plus the stored height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


public class Sprite implements Drawable
{
	

	/**
	 * Defaults are set first and all but visible and animated are then overwritten, so a new
	 * sprite is visible, not animated and has no image yet.
	 */
	public Sprite(byte newType, int newX, int newY, int newAnchor, byte newHeight)
	{
		visible = true;
		x = 0;
		y = 0;
		anchor = Graphics.BOTTOM | Graphics.LEFT;
		height = 0;
		animated = false;
		type = newType;
		x = newX;
		y = newY;
		anchor = newAnchor;
		height = newHeight;
	}

	
	/**
	 * A visible sprite needs image set before drawing; the origin is added to x and y.
	 */
	public void draw(Graphics g, int originX, int originY)
	{
		if(!visible)
			return;
		
		g.drawImage(image, x + originX, y + originY, anchor);
		if(GameConfig.debugView)
		{
			g.setColor(0xFFFF33);
			// E.g. BOTTOM|HCENTER at x 100, y 200, origin 0, with a 40×30 image outlines
			// (80,170,40,30) and puts the label baseline at (100,185). Cases that subtract 1 from
			// width and height keep the outline inside the image.
			switch(anchor)
			{
			case Graphics.BOTTOM | Graphics.HCENTER://33 下中
				g.drawRect(x + originX - image.getWidth() / 2, y + originY - image.getHeight(), image.getWidth(), image.getHeight());
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + originX, (y + originY) - image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
				break;
				
			case Graphics.BOTTOM | Graphics.RIGHT: //40 右下
				g.drawRect(x + originX - image.getWidth(), y + originY - image.getHeight(), image.getWidth() - 1, image.getHeight() - 1);
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + originX - image.getWidth() / 2, (y + originY) - image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
				break;
				
			case Graphics.BOTTOM | Graphics.LEFT: //36 左下
				g.drawRect(x + originX, y + originY - image.getHeight(), image.getWidth() - 1, image.getHeight() - 1);
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + originX + image.getWidth() / 2, (y + originY) - image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
				break;
				
			case Graphics.LEFT | Graphics.VCENTER:// 6  左 垂直居中
				g.drawRect(x + originX, (y + originY) - image.getHeight() / 2, image.getWidth(), image.getHeight());
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + originX + image.getWidth() / 2, y + originY, Graphics.BASELINE | Graphics.HCENTER);
				break;
				
			case Graphics.HCENTER | Graphics.VCENTER: //3 中
				g.drawRect((x + originX) - image.getWidth() / 2, (y + originY) - image.getHeight() / 2, image.getWidth(), image.getHeight());
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + originX, y + originY, Graphics.BASELINE | Graphics.HCENTER);
				break;
				
			case Graphics.RIGHT | Graphics.VCENTER:// 10 右 垂直居中
				g.drawRect((x + originX) - image.getWidth(), (y + originY) - image.getHeight() / 2, image.getWidth(), image.getHeight());
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), (x + originX) - image.getWidth() / 2, y + originY, Graphics.BASELINE | Graphics.HCENTER);
				break;
				
			case Graphics.TOP | Graphics.RIGHT: // 24  右上
				g.drawRect((x + originX) - image.getWidth(), y + originY, image.getWidth() - 1, image.getHeight() - 1);
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), (x + originX) - image.getWidth() / 2, (y + originY) + image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
				break;
				
			case Graphics.TOP | Graphics.HCENTER:// 17  上中
				g.drawRect((x + originX) - image.getWidth() / 2, y + originY, image.getWidth(), image.getHeight());
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + originX, (y + originY) + image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
				break;
				
			case 0:// 0 左上 
				g.drawRect(x + originX, y + originY, image.getWidth() - 1, image.getHeight() - 1);
				g.drawString((new StringBuffer(String.valueOf(type))).toString(), x + originX + image.getWidth() / 2, (y + originY) + image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
				break;
			}
		}
	}

	/**
	 * Uses the stored height, not the image's, e.g. y 120 and height 8 give 128.
	 */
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
	/**
	 * draw returns at once when this is false; hide and show set it.
	 */
	public boolean visible;
	public int x;
	public int y;
	public int anchor;
	/**
	 * A byte, so getDrawY can add only -128 to 127.
	 */
	public byte height;
	/**
	 * The constructor sets this to false, and no code here reads it.
	 */
	public boolean animated;
}
