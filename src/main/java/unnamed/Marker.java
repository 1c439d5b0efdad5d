package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Marker implements Drawable {
	public boolean visible = true;
	public String[][] labels;
	public byte col;
	public byte colSpan;
	public byte rowSpan;
	
	public int x;
	public int y;
	
	public Marker(byte col,byte colSpan,byte rowSpan){
		this.col = col;
		this.colSpan = colSpan;
		this.rowSpan = rowSpan;
		this.x=colSpan*16;
		this.y=rowSpan*16;
	}
	
	public final void hide(){
		this.visible = false;
	}
	
	public final void show(){
		this.visible = true;
	}
	
	public final int getDrawY(){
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
