/*
 * Shows a paged list of the items in package list 5 with their counts, a scrolling description of
 * the highlighted one and a popup when it cannot be used. open reloads the count and resets the
 * cursor, handleKey moves through the list and publishes the chosen item in selectedId and
 * selectedIndex, and paint draws the panel, rows, marquee and popup each frame.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

//道具菜单
public final class ItemMenu
{
	public boolean visible = false; //显示状态，显示，不显示

	private final int width = 152; //背景框的宽

	private final int height = 152; //背景框的高

	private boolean showingMessage = false; //是否显示下面的小提示

	private int textWidth; //用于动画的文本宽度

	private final int panelX; //提示面板的X坐标

	private final int panelY; //提示面板的Y坐标

	private final int textOffsetY; //用于文本的定位

	private byte mode; //当前模式

	private int scrollX; //动画用的显示区域宽

	private int itemCount; //物品的个数

	/**
	 * Row within the visible page, 0 to pageSize-1; the selected list index is cursor +
	 * scrollOffset.
	 */
	private int cursor; //光标移动动画

	private int scrollOffset; //移动的偏移量，用作翻页

	private int pageSize; //每页显示的物品内容

	/**
	 * Upper 16 bits are the item id for ItemData lookups, lower 16 bits the count drawn after the
	 * name.
	 */
	private int selectedPacked; //打包后的值

	public byte selectedId; //选中了物品的ID，用打包

	public int selectedIndex; //选中了物品的Index，用打包

	private String[] messages; //消息提示

	public ItemMenu()
	{
		panelX = (GameConfig.screenWidth - width) / 2;
		panelY = (GameConfig.screenHeight - height) / 2;
		// Centres a CJK glyph vertically in a 20-pixel row.
		textOffsetY = (20 - Globals.cjkCharWidth) / 2;

		mode = 0;
		scrollX = width;
		itemCount = 0;
		cursor = 0;
		scrollOffset = 0;
		pageSize = 5;

		selectedId = -1;
		selectedIndex = -1;

		messages = new String[] { "无可用物品", "物品不能使用" }; //消息提示
	}

	public final void open()
	{
		cursor = 0;
		scrollOffset = 0;

		itemCount = PackageStore.getList((byte) 5).size();
		if (itemCount > 0)
		{
			selectedPacked = PackageStore.packSlot((byte) 5, 0);

			textWidth = Globals.smallFont.stringWidth(ItemData.getLabel(selectedPacked >>> 16));
		}
		else
		{
			textWidth = 0;
		}

		selectedId = -1;
		selectedIndex = -1;

		visible = true;
	}

	//key控制
	public final void handleKey(int key)
	{
		if (!showingMessage)
		{
			if (key == GameConfig.keySoftRight)
			{
				visible = false;
				return;
			}

			// cursor up (or key 2)
			if ((GameConfig.keyUp == key || Canvas.KEY_NUM2 == key))
			{
				if (cursor > 0)
				{
					cursor--;
				}
				else if (scrollOffset > 0)
				{
					scrollOffset--;
				}

				if (itemCount > 0)
				{
					selectedPacked = PackageStore.packSlot((byte) 5, cursor + scrollOffset);

					textWidth = Globals.smallFont.stringWidth(ItemData.getLabel(selectedPacked >>> 16));
				}
			}
			// cursor down (or key 8)
			else if ((GameConfig.keyDown == key || Canvas.KEY_NUM8 == key))
			{
				// With 7 items and 5 rows, pressing down on the last row scrolls to offset 1 then
				// 2, stopping once cursor + offset reaches 6.
				if (cursor < pageSize - 1)
				{
					if (cursor < itemCount - 1)
					{
						cursor++;
					}
				}
				else if (scrollOffset + cursor < itemCount - 1)
				{
					scrollOffset++;
				}

				if (itemCount > 0)
				{
					selectedPacked = PackageStore.packSlot((byte) 5, cursor + scrollOffset);

					textWidth = Globals.smallFont.stringWidth(ItemData.getLabel(selectedPacked >>> 16));
				}
			}
			else if ((GameConfig.keyLeft == key || GameConfig.keyRight == key))
			{

			}
			// use item (fire, key 5 or left soft key)
			else if (GameConfig.keyFire == key || Canvas.KEY_NUM5 == key || GameConfig.keySoftLeft == key)
			{
				if (itemCount < 1)
					return;

				ItemData item = (ItemData) PackageStore.getSlot((byte) 5, cursor + scrollOffset);

				// Items of kind 0 and the item with id 5 only raise the popup and clear any
				// selection.
				if (ItemData.getKind(selectedPacked >>> 16) == 0 || (selectedPacked >>> 16) == 5)
				{
					showingMessage = true;
					mode = 0;

					selectedId = -1;
					selectedIndex = -1;
				}
				else
				{
					// memorize selected item
					selectedId = item.itemId;
					// Callers read selectedId and selectedIndex; the menu itself stays open.
					selectedIndex = cursor + scrollOffset;
				}
			}
		}
		else
		{
			// While the popup shows, any key only dismisses it, so closing or moving needs a
			// second press.
			showingMessage = false;
		}
	}

	//显示功能
	public final void paint(Graphics g)
	{
		drawPanel(g, panelX, 82);

		drawItems(g, panelX, 86);

		drawMessage(g);
	}

	//绘制背景
	private void drawPanel(Graphics g, int x, int y)
	{
		UiRenderer.drawDarkPanel(g, x, y, width, height);
	}

	//绘制物品内容
	private void drawItems(Graphics g, int x, int y)
	{
		g.setFont(Globals.smallFont);
		g.setColor(0xFFFFFF);

		if (itemCount > 0)
		{
			for (int n = 0, packed = 0; n < pageSize; n++)
			{
				if (n + scrollOffset < itemCount)
				{
					packed = PackageStore.packSlot((byte) 5, n + scrollOffset);

					// draw item name
					g.drawString(ItemData.getName(packed >>> 16), x + 6 + 3, y + (textOffsetY - 2) + n
							* 20, Graphics.LEFT | Graphics.TOP);

					// draw quantity
					g.drawString(" x " + (packed & 0xFFFF), x + width - 6 - 3, y + (textOffsetY - 2) + n
							* 20, Graphics.RIGHT | Graphics.TOP);
				}
			}

			// draw cursor
			g.drawRect(x + 6, y + cursor * 20, 140, 20);

			// draw description
			scrollX = (scrollX > -textWidth ? scrollX - 2 : width);
			// scrollX drops by 2 per paint until the label has fully passed its left edge, then
			// restarts at width; a 60-pixel label over a 152 width takes 106 paints per pass, seen
			// through this 140x20 clip.
			g.setClip(x + 4, y + 4 + 100, 140, 20);
			g.drawString(ItemData.getLabel(selectedPacked >>> 16), x + 6 + scrollX, y + 4 + 100, Graphics.LEFT | Graphics.TOP);

			// The clip is reset to the whole screen so later drawing is not cut to the description
			// strip.
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		}
		else
		{
			g.drawString(messages[0], x + 6 + 3, y + (textOffsetY - 2) + 20, Graphics.LEFT | Graphics.TOP);
		}

		// panelY is used only here; the panel and rows use fixed y values of 82 and 86.
		g.drawImage(Assets.backImage, x + width - 6, this.panelY + height - 6, Graphics.RIGHT | Graphics.BOTTOM);
	}

	//绘制显示的消息面板
	private void drawMessage(Graphics g)
	{
		if (showingMessage)
		{
			g.setColor(0x444444);
			g.fillRect(panelX, GameConfig.screenHeight / 2, width, 20);

			g.setColor(0xFFFFFF);
			g.drawRect(panelX + 1, GameConfig.screenHeight / 2 + 1, width - 3, 20 - 3);

			switch (mode)
			{
			case 0:

				g.drawString(messages[1], GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 + textOffsetY - 2, Graphics.HCENTER | Graphics.TOP);
				break;
			}
		}
	}
}
