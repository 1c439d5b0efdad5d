/*
 * Places a drawable map marker at a tile position, turning tile coordinates into pixels at 16 per
 * tile, and draws the treasure box image there while visible, shifted by the caller's offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Marker implements Drawable {
	public boolean visible = true;
	public String[][] script;
	public byte id;
	public byte tileX;
	public byte tileY;
	
	public int x;
	public int y;
	
	public Marker(byte id,byte tileX,byte tileY){
		this.id = id;
		this.tileX = tileX;
		this.tileY = tileY;
		// Tile (3,5) gives pixel (48,80).
		this.x=tileX*16;
		this.y=tileY*16;
	}
	
	public final void hide(){
		this.visible = false;
	}
	
	public final void show(){
		this.visible = true;
	}
	
	public final int getDrawY(){
		// Reports the bottom edge, one tile below y.
		return y + 16;
	}
	
	public final boolean isVisible() {
		return this.visible;
	}
	
	public final void draw(Graphics g,int xOffset,int yOffset){
		if(!this.visible)
			return;
		
		//绘制宝箱
		g.drawImage(Assets.treasureBoxImage,  x +xOffset, y+yOffset, 0);
	}
	
}
