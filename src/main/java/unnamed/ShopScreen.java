/*
 * Runs the shop screen, a single shared Scene used both for buying from a shop's stock and for
 * selling from the player's pack. setMode stores a mode that onShow hands to loadResources: a
 * negative value opens the sell list, and any other value is read as a shop id whose stock is
 * parsed from a text resource. Key presses move through three steps per entry (pick an entry, pick
 * a quantity, confirm) and update cursor, scroll and category fields that paint reads on every
 * frame. A confirmed trade changes money through ActorRoster and contents through PackageStore,
 * then raises a one-line message that the next key press dismisses.
 */
package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Built only through getInstance, so every caller shares the same cursor, stock and mode state
 * between visits.
 */
public final class ShopScreen extends Scene {
	private static ShopScreen instance;

	/**
	 * Needed by leaveShop to switch sub-state, so it must be assigned before the player can leave.
	 */
	public GameState game;
	
	/**
	 * When true, leaving a shop whose type is not 0 calls GameState.resumeGame before switching
	 * sub-state.
	 */
	private boolean resumeOnLeave;

	/**
	 * -1 selects the sell branches everywhere; any other value selects buying and doubles as the
	 * shop id passed to loadResources by onShow.
	 */
	private byte mode;
	/**
	 * Read from the shop's "type" value; 0 locks the list to the items category (5) and shows a
	 * single category icon, and the sell setup forces it to 1.
	 */
	private byte shopType;
	/**
	 * Item ids per category: 0 to 4 are looked up in EquipmentTable and 5 in ItemData; an entry
	 * stays null when its list is null.
	 */
	private byte[][] stock;
	private int originX;
	private int originY;
	private int panelWidth;
	private int panelHeight;
	private int itemWidth;
	private int rowHeight;
	/**
	 * Vertical padding that centres one CJK glyph inside a row.
	 */
	private int textOffsetY;
	/**
	 * Pixel width of the current description; paint wraps the scrolling description once it has
	 * moved this far left of the panel.
	 */
	private int labelWidth;
	private int scrollX;
	/**
	 * Highlighted row on screen, 0 to 4; the selected list index is always cursorRow + scrollRow.
	 */
	private byte cursorRow = 0;
	/**
	 * Index of the first entry drawn in the five visible rows.
	 */
	private byte scrollRow = 0;
	private int itemCount = 0;
	private byte quantity = 1;
	/**
	 * Upper bound for the sell quantity, taken from the low 16 bits of the selected pack slot.
	 */
	private byte maxQuantity = 99;
	/**
	 * 0 = choosing an entry, 1 = choosing a quantity, 2 = confirming; the key handler and both
	 * list painters branch on it.
	 */
	private byte step = 0;
	private byte selectedCategory;
	private boolean showMessage = false;
	/**
	 * 0 bought, 1 not enough money, 2 sold, 3 cannot be sold; paintMessage maps these to
	 * messages[5] to messages[8].
	 */
	private byte messageType = 0;
	/**
	 * Packed pack slot: the item id is in the high 16 bits (read with >>> 16) and the count is in
	 * the low 16 bits (read with & 0xffff).
	 */
	private int selectedEntry = 0;
	private String[] messages;
	/**
	 * Holds the last drawn sell name so the " x count" text can be placed right after it.
	 */
	private String currentName;

	private ShopScreen() {
		messages = new String[]{"无可用物品", "购买数量", "是否确定购买",
				"出售数量", "是否确定出售", "购买成功", "金钱不足,无法购买",
				"出售成功", "该物品不能出售"};
		currentName = null;
		stock = new byte[6][];
		panelWidth = 176;
		panelHeight = 205;
		// Centres the panel; for example a 240-pixel-wide screen gives (240 - 176) / 2 = 32.
		originX = (GameConfig.screenWidth - panelWidth) / 2;
		originY = (GameConfig.screenHeight - panelHeight) / 2;
		// Leaves a 6-pixel margin on each side for the selection rectangle: 176 - 12 = 164.
		itemWidth = panelWidth - 12;
		rowHeight = 20;
		// For example, with a 12-pixel glyph (20 - 12) / 2 = 4 pixels of padding above the text.
		textOffsetY = (rowHeight - Globals.cjkCharWidth) / 2;
	}

	public static ShopScreen getInstance() {
		if (instance == null)
			instance = new ShopScreen();
		return instance;
	}

	/* 物品买卖功能 */
	public final void onKeyPress(int key) {
		// Any key only dismisses an open message; it is consumed and does nothing else.
		if (showMessage) {
			showMessage = false;
			return;
		}
		switch (mode) {
		default:
			switch (step) {
			
			/** 选择商品 **/
			case 0:
				// Moves the cursor up inside the visible rows first, and scrolls only when the
				// cursor is already on the top row.
				if (GameConfig.keyUp == key || Canvas.KEY_NUM2 == key) {
					if (cursorRow > 0) {
						cursorRow--;
					} else if (scrollRow > 0) {
						scrollRow--;
					}
					if (itemCount > 0) {
						Font font;
						String description;
						// Both branches use the same font; only the description source differs
						// between items and equipment.
						if (selectedCategory == 5) {
							font = Globals.smallFont;
							description = ItemData
									.getLabel(stock[selectedCategory][cursorRow
											+ scrollRow]);
						} else {
							font = Globals.smallFont;
							description = EquipmentTable
									.getNote(stock[selectedCategory][cursorRow
											+ scrollRow]);
						}
						labelWidth = font.stringWidth(description);
					}
				} else if (GameConfig.keyDown == key || Canvas.KEY_NUM8 == key) {
					// The cursor moves down to row 4 at most, after which the list scrolls. With 7
					// entries, the cursor stops at 4 and scrollRow rises to 2, where index 4 + 2 =
					// 6 is the last entry.
					if (cursorRow < 4) {
						if (cursorRow < itemCount - 1) {
							cursorRow++;
						}
					} else if (scrollRow + cursorRow < itemCount - 1) {
						scrollRow++;
					}
					if (itemCount > 0) {
						Font font;
						String description;
						if (selectedCategory == 5) {
							font = Globals.smallFont;
							description = ItemData
									.getLabel(stock[selectedCategory][cursorRow
											+ scrollRow]);
						} else {
							font = Globals.smallFont;
							description = EquipmentTable
									.getNote(stock[selectedCategory][cursorRow
											+ scrollRow]);
						}
						labelWidth = font.stringWidth(description);
					}
				} else if (GameConfig.keyLeft == key || Canvas.KEY_NUM4 == key) {
					// For shop type 0 the category stays 5. Otherwise it steps back and wraps from
					// -1 to stock.length - 1, and refreshSelection resets the cursor for the new
					// list.
					selectedCategory = (shopType == 0 ? 5
							: (--selectedCategory > -1 ? selectedCategory
									: (byte) (stock.length - 1)));
					refreshSelection(selectedCategory);
				} else if (GameConfig.keyRight == key || Canvas.KEY_NUM6 == key) {
					// Steps forward and wraps from stock.length back to 0 unless the shop type
					// pins it to 5.
					selectedCategory = (shopType == 0 ? 5
							: ++selectedCategory < stock.length ? selectedCategory
									: 0);
					refreshSelection(selectedCategory);
				} else if (GameConfig.keyFire == key || Canvas.KEY_NUM5 == key) {
					// An empty category cannot enter quantity selection.
					if (itemCount < 1) {
						return;
					}
					step = 1;
				} else if (GameConfig.keySoftRight == key) {
					leaveShop();
				} else if (Canvas.KEY_NUM0 == key && GameConfig.console) {
					ActorRoster.addMoney(999999);
				}
				break;
			/** 选择数量 **/
			case 1:
				if (GameConfig.keyLeft == key || Canvas.KEY_NUM4 == key) {
					// The buy quantity wraps within 1 to 99: decreasing from 1 gives 99 and
					// increasing from 99 gives 1.
					quantity = (quantity > 1 ? (byte) (quantity - 1)
							: 99);
				} else if (GameConfig.keyRight == key || Canvas.KEY_NUM6 == key) {
					quantity = (quantity < 99 ? (byte) (quantity + 1)
							: 1);
				} else if (GameConfig.keyFire == key
						|| GameConfig.keySoftLeft == key || Canvas.KEY_NUM5 == key) {
					step = 2;
				} else if (GameConfig.keySoftRight == key) {
					// Cancelling goes back to the list and resets the quantity for the next
					// purchase.
					step = 0;
					quantity = 1;
				}
				break;
			/** 确定购入 **/
			case 2:
				if (GameConfig.keyFire == key || GameConfig.keySoftLeft == key
						|| Canvas.KEY_NUM5 == key) {
					final int itemPrice = 0;
					final int totalCost = 0;
					int currentGold = ActorRoster.getMoney();
					int price;
					if (selectedCategory == 5) {
						// The total is the quantity times the unit price, for example 3 × 40 = 120
						// against the current money.
						price = quantity
								* ItemData
										.getPrice(stock[selectedCategory][cursorRow
												+ scrollRow]);
					} else {
						price = quantity
								* EquipmentTable
										.getPrice(stock[selectedCategory][cursorRow
												+ scrollRow]);
					}
					showMessage = true;
					Log.printLine(new StringBuffer("当前金钱为:")
							.append(currentGold).toString());
					Log.printLine(new StringBuffer("物品价格为:").append(price)
							.toString());
					// Money exactly equal to the cost is enough. Money is deducted before the item
					// is added to the pack.
					if (price <= currentGold) {
						messageType = 0;
						ActorRoster.addMoney(-price);
						PackageStore.addItem(selectedCategory, stock[selectedCategory][cursorRow
								+ scrollRow], quantity);
					} else {
						messageType = 1;
					}
					// Both outcomes return to the list with a quantity of 1, and the message
					// overlay shows the result.
					step = 0;
					quantity = 1;
				} else if (GameConfig.keySoftRight == key) {
					step = 0;
					quantity = 1;
				}
				break;
			}
			break;
			
		// Sell mode reads entries from the player's pack through PackageStore instead of from
		// stock.
		case -1:
			switch (step) {
			
			/** 选择物品 **/
			case 0:
				if (GameConfig.keyUp == key || Canvas.KEY_NUM2 == key) {
					if (cursorRow > 0) {
						cursorRow--;
					} else if (scrollRow > 0) {
						scrollRow--;
					}
					if (itemCount > 0) {
						Font font;
						String description;
						// Reloads the packed slot for the new index so that the description, the
						// sell quantity limit and the later price all follow the cursor.
						selectedEntry = PackageStore.packSlot(selectedCategory,
								cursorRow + scrollRow);
						if (selectedCategory == 5) {
							font = Globals.smallFont;
							description = ItemData.getLabel(selectedEntry >>> 16);
						} else {
							font = Globals.smallFont;
							description = EquipmentTable.getNote(selectedEntry >>> 16);
						}
						labelWidth = font.stringWidth(description);
						// Caps the sell quantity at the slot's count.
						maxQuantity = (byte) (selectedEntry & 0xffff);
					}
				} else if (GameConfig.keyDown == key || Canvas.KEY_NUM8 == key) {
					if (cursorRow < 4) {
						if (cursorRow < itemCount - 1) {
							cursorRow++;
						}
					} else if (scrollRow + cursorRow < itemCount - 1) {
						scrollRow++;
					}
					if (itemCount > 0) {
						Font font;
						String description;
						selectedEntry = PackageStore.packSlot(selectedCategory,
								cursorRow + scrollRow);
						if (selectedCategory == 5) {
							font = Globals.smallFont;
							description = ItemData.getLabel(selectedEntry >>> 16);
						} else {
							font = Globals.smallFont;
							description = EquipmentTable.getNote(selectedEntry >>> 16);
						}
						labelWidth = font.stringWidth(description);
						maxQuantity = (byte) (selectedEntry & 0xffff);
					}
				} else if (GameConfig.keyLeft == key || Canvas.KEY_NUM4 == key) {
					// Sell mode always cycles through six categories, 0 to 5, and ignores
					// shopType.
					selectedCategory = --selectedCategory > -1 ? selectedCategory
							: 5;
					refreshSelection(selectedCategory);
					// refreshSelection has moved the cursor to row 0, so this re-reads the first
					// slot of the new category.
					if (itemCount > 0) {
						Font font;
						String description;
						selectedEntry = PackageStore.packSlot(selectedCategory,
								cursorRow + scrollRow);
						if (selectedCategory == 5) {
							font = Globals.smallFont;
							description = ItemData.getLabel(selectedEntry >>> 16);
						} else {
							font = Globals.smallFont;
							description = EquipmentTable.getNote(selectedEntry >>> 16);
						}
						labelWidth = font.stringWidth(description);
						maxQuantity = (byte) (selectedEntry & 0xffff);
					}
				} else if (GameConfig.keyRight == key || Canvas.KEY_NUM6 == key) {
					selectedCategory = ++selectedCategory < 6 ? selectedCategory
							: 0;
					refreshSelection(selectedCategory);
					if (itemCount > 0) {
						Font font;
						String description;
						selectedEntry = PackageStore.packSlot(selectedCategory,
								cursorRow + scrollRow);
						if (selectedCategory == 5) {
							font = Globals.smallFont;
							description = ItemData.getLabel(selectedEntry >>> 16);
						} else {
							font = Globals.smallFont;
							description = EquipmentTable.getNote(selectedEntry >>> 16);
						}
						labelWidth = font.stringWidth(description);
						maxQuantity = (byte) (selectedEntry & 0xffff);
					}
				} else if (GameConfig.keyFire == key
						|| GameConfig.keySoftLeft == key || Canvas.KEY_NUM5 == key) {
					if (itemCount < 1) {
						return;
					}
					// An item whose ItemData kind is 0 shows the "cannot be sold" message and
					// stays on the list. The kind is only checked for category 5.
					if (selectedCategory == 5) {
						if (ItemData.getKind((selectedEntry >>> 16)) == 0) {
							showMessage = true;
							messageType = 3;
							return;
						}
					}
					step = 1;
				} else if (GameConfig.keySoftRight == key) {
					leaveShop();
				}
				break;
			/** 选择数量 **/
			case 1:
				if (GameConfig.keyLeft == key || Canvas.KEY_NUM4 == key) {
					// The sell quantity wraps within 1 to maxQuantity, so at most the held count
					// can be chosen.
					quantity = (quantity > 1 ? (byte) (quantity - 1)
							: maxQuantity);
				} else if (GameConfig.keyRight == key || Canvas.KEY_NUM6 == key) {
					quantity = (quantity < maxQuantity ? (byte) (quantity + 1)
							: 1);
				} else if (GameConfig.keyFire == key
						|| GameConfig.keySoftLeft == key || Canvas.KEY_NUM5 == key) {
					step = 2;
				} else if (GameConfig.keySoftRight == key) {
					step = 0;
					quantity = 1;
				}
				break;
			/** 确定出售 **/
			case 2:
				if (GameConfig.keyFire == key || GameConfig.keySoftLeft == key
						|| Canvas.KEY_NUM5 == key) {
					final int itemPrice = 0;
					int price;
					// 出售价格为原价的30%
					if (selectedCategory == 5) {
						// The sale pays 30% of list price with integer division; for example 3 ×
						// 50 = 150, then 150 × 30 / 100 = 45.
						price = quantity
								* ItemData.getPrice(selectedEntry >>> 16) * 30 / 100;
					} else {
						price = quantity
								* EquipmentTable.getPrice(selectedEntry >>> 16) * 30 / 100;
					}
					showMessage = true;
					messageType = 2;
					ActorRoster.addMoney(price);
					// Money is added first, then the quantity is removed from the slot. The list
					// is recounted afterwards because the slot may now hold fewer entries, and the
					// cursor returns to the first entry.
					PackageStore.consumeSlot(selectedCategory, cursorRow + scrollRow,
							quantity);
					refreshSelection(selectedCategory);
					if (itemCount > 0) {
						Font font;
						String description;
						selectedEntry = PackageStore.packSlot(selectedCategory,
								cursorRow + scrollRow);
						if (selectedCategory == 5) {
							font = Globals.smallFont;
							description = ItemData.getLabel(selectedEntry >>> 16);
						} else {
							font = Globals.smallFont;
							description = EquipmentTable.getNote(selectedEntry >>> 16);
						}
						labelWidth = font.stringWidth(description);
						maxQuantity = (byte) (selectedEntry & 0xffff);
					}
					step = 0;
					quantity = 1;
				} else if (GameConfig.keySoftRight == key) {
					step = 0;
					quantity = 1;
				}
				break;
			}
			break;
		}
	}

	/**
	 * Resets the cursor and scroll to the top and recounts the entries of the given category for
	 * the current mode. In sell mode it also loads the first slot and its quantity limit.
	 */
	private void refreshSelection(byte category) {
		cursorRow = 0;
		scrollRow = 0;
		itemCount = 0;
		switch (mode) {
		// 购买
		default:
			// A null or empty stock list leaves itemCount at 0, which disables selection and the
			// highlight.
			if (stock[category] != null && stock[category].length > 0) {
				itemCount = stock[category].length;
			}
			break;
		// 出售
		case -1:
			if (PackageStore.getList(category).size() > 0) {
				itemCount = PackageStore.getList(category).size();
				selectedEntry = PackageStore.packSlot(category, 0);
				maxQuantity = (byte) (selectedEntry & 0xffff);
			}
			break;
		}
	}

	public final void onKeyRelease(int key) {
	}

	public final void onPointer(int x, int y) {
	}

	/**
	 * Draws the frame, advances the description scroll, draws the list for the mode, then draws
	 * the message last so it covers the list.
	 */
	public final void paint(Graphics g) {
		g.setFont(Globals.smallFont);
		paintFrame(shopType, g);
		// Moves the description 2 pixels left per frame. Once it passes -labelWidth it restarts at
		// panelWidth; for example with a 100-pixel label it restarts after reaching -100.
		scrollX = scrollX > -labelWidth ? scrollX - 2 : panelWidth;
		g.setColor(0xffffff);
		Scene.clipToScreen(g);
		/* 绘制内容 */
		switch (mode) {
		default:
			paintBuyList(g, originX, originY + 60);
			break;
		case -1:
			paintSellList(g, originX, originY + 60);
			break;
		}
		Scene.clipToScreen(g);
		paintMessage(g);
	}

	/** 出售列表 **/
	private void paintSellList(Graphics g, int originX, int originY) {
		drawSellItems(g, originX, originY);
	}

	/** 购买列表 **/
	private void paintBuyList(Graphics g, int originX, int originY) {
		drawBuyItems(g, originX, originY);
	}

	/** 绘制界面框体 **/
	private void paintFrame(byte tabType, Graphics g) {
		// Draws the background panel, the shop-type tab image, the money display and the category
		// icons 40 pixels below the top.
		UiRenderer.drawDarkPanel(g, originX, originY, panelWidth, panelHeight);
		paintTabIcons(g, tabType);
		ActorRoster.drawMoney(g, originX + panelWidth - 8, originY + 30);
		paintItemIcons(g, tabType, 0, 40);
	}

	/** 绘制分页图标 **/
	private void paintTabIcons(Graphics g, byte tabType) {
		// Picks one of three tab images by shop type; any other value draws no tab image.
		switch (tabType) {
		case 0:
			g.drawImage(Assets.shopStateImages[0],
					originX + 2, originY + 2, Graphics.TOP | Graphics.LEFT);
			break;
		case 1:
			g.drawImage(Assets.shopStateImages[1],
					originX + 2, originY + 2, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			g.drawImage(Assets.shopStateImages[2],
					originX + 2, originY + 2, Graphics.TOP | Graphics.LEFT);
			break;
		}
	}

	/** 绘制功能图标 **/
	private void paintItemIcons(Graphics g, byte tabType, int offsetX,
			int offsetY) {
		switch (tabType) {
		default:
			// Places the icons in a row, spacing each one by the width of the matching highlighted
			// image.
			for (int i = 0; i < Assets.shopNameImages.length; i++)
				g.drawImage(Assets.shopNameImages[i], originX + offsetX
						+ Assets.shopName2Images[i].getWidth()
						* i, originY + offsetY, Graphics.TOP | Graphics.LEFT);
			// Draws the highlighted image of the selected category over its plain icon.
			g.drawImage(
					Assets.shopName2Images[selectedCategory],
					originX + offsetX + Assets.shopName2Images[selectedCategory].getWidth() * selectedCategory,
					originY + offsetY, Graphics.TOP
							| Graphics.LEFT);
			break;
		// Shop type 0 shows only the items icon, since that shop has no other category.
		case 0:
			g.drawImage(Assets.shopName2Images[5], originX + offsetX,
					originY + offsetY, Graphics.TOP | Graphics.LEFT);
			break;
		}
	}

	/** 绘制购买列表项 **/
	private void drawBuyItems(Graphics g, int originX, int originY) {
		g.setFont(Globals.smallFont);
		g.setColor(0xffffff);
		// A category with no stock list shows the "no items" text instead of rows.
		if (stock[selectedCategory] != null) {
		
			switch (selectedCategory) {
			default:
				// Draws at most five rows starting at scrollRow, with the name on the left.
				for (int i = 0; i < 5; i++) {
					if (i + scrollRow < itemCount) {
						g.drawString(
								EquipmentTable
										.getName(stock[selectedCategory][i
												+ scrollRow]),
								originX + 6 + 3, textOffsetY + originY
										+ rowHeight * i, Graphics.TOP
										| Graphics.LEFT);
						// The price is right-aligned 9 pixels inside the panel's right edge.
						g.drawString(
								new StringBuffer()
										.append(EquipmentTable
												.getPrice(stock[selectedCategory][i
														+ scrollRow]))
										.toString(), originX + panelWidth - 6
										- 3, textOffsetY + originY + rowHeight
										* i, Graphics.TOP | Graphics.RIGHT);
					}
				}
				// The description of the highlighted entry scrolls horizontally 160 pixels below
				// the list, using scrollX from paint.
				g.drawString(EquipmentTable
						.getNote(stock[selectedCategory][cursorRow + scrollRow]),
						originX + scrollX, 160 + originY, Graphics.TOP
								| Graphics.LEFT);
				break;
				
			case 5:
				for (int i = 0; i < 5; i++) {
					if (i + scrollRow < itemCount) {
						g.drawString(
								ItemData
										.getName(stock[selectedCategory][i
												+ scrollRow]), originX + 6 + 3,
										textOffsetY + originY + rowHeight * i, Graphics.TOP
										| Graphics.LEFT);
						g.drawString(
								new StringBuffer()
										.append(ItemData
												.getPrice(stock[selectedCategory][i
														+ scrollRow]))
										.toString(), originX + panelWidth - 6
										- 3, textOffsetY + originY + rowHeight
										* i, Graphics.TOP | Graphics.RIGHT);
					}
				}
				g.drawString(
						ItemData
								.getLabel(stock[selectedCategory][cursorRow
										+ scrollRow]), originX + scrollX, 160
								+ originY, Graphics.TOP | Graphics.LEFT);
				break;
			}
			
			
		} else {
			g.drawString(messages[0], originX + 6 + 3, textOffsetY + originY,
					Graphics.TOP | Graphics.LEFT);
		}
		if (itemCount > 0) {
			// Outlines the highlighted row; its top follows cursorRow, not the list index.
			g.drawRect(originX + 6, originY + rowHeight * cursorRow, itemWidth,
					rowHeight);
		}
		switch (step) {
		// On the list step only the back image is drawn, and the method returns before the yes and
		// cancel hints.
		case 0:
			g.drawImage(Assets.backImage, this.originX + panelWidth - 6,
					this.originY + panelHeight - 6, Graphics.BOTTOM | Graphics.RIGHT);
			return;
		case 1:
			g.setColor(0x444444);
			// The quantity box is four CJK glyphs wide and two text lines tall, centred on the
			// screen, with a 3-pixel border around the text.
			g.fillRect(GameConfig.screenWidth / 2 - Globals.cjkCharWidth * 2 - 3,
					GameConfig.screenHeight / 2 - Globals.cjkCharWidth - 3,
					Globals.cjkCharWidth * 4 + 6, (Globals.cjkCharWidth + 3) * 2);
			g.setColor(0xffffff);
			g.drawRect(GameConfig.screenWidth / 2 - Globals.cjkCharWidth * 2 - 2,
					GameConfig.screenHeight / 2 - Globals.cjkCharWidth - 2,
					Globals.cjkCharWidth * 4 + 3, (Globals.cjkCharWidth + 3) * 2 - 3);
			g.drawString(messages[1], GameConfig.screenWidth / 2,
					GameConfig.screenHeight / 2 - Globals.cjkCharWidth, Graphics.TOP
							| Graphics.HCENTER);
			g.drawString(new StringBuffer(">").append(quantity).append("<")
					.toString(), GameConfig.screenWidth / 2, GameConfig.screenHeight / 2,
					Graphics.TOP | Graphics.HCENTER);
			break;
		case 2:
			g.setColor(0x444444);
			// The confirm box is six glyphs wide and one line tall, to fit the question text.
			g.fillRect(GameConfig.screenWidth / 2 - Globals.cjkCharWidth * 3 - 3,
					GameConfig.screenHeight / 2 - Globals.cjkCharWidth - 3,
					Globals.cjkCharWidth * 6 + 6, Globals.cjkCharWidth + 6);
			g.setColor(0xffffff);
			g.drawRect(GameConfig.screenWidth / 2 - Globals.cjkCharWidth * 3 - 2,
					GameConfig.screenHeight / 2 - Globals.cjkCharWidth - 2,
					Globals.cjkCharWidth * 6 + 3, Globals.cjkCharWidth + 3);
			g.drawString(messages[2], GameConfig.screenWidth / 2,
					GameConfig.screenHeight / 2 - Globals.cjkCharWidth - 1, Graphics.TOP
							| Graphics.HCENTER);
			break;
		default:
			return;
		}
		// 绘制控制提示
		UiRenderer.drawYesIcon(g, this.originX + 6, this.originY + panelHeight - 6,
				this.originX + panelWidth - 6, this.originY + panelHeight - 6);
		UiRenderer.drawCancelIcon(g, this.originX + 6, this.originY + panelHeight - 6,
				this.originX + panelWidth - 6, this.originY + panelHeight - 6);
	}

	/** 绘制出售列表项 **/
	private void drawSellItems(Graphics g, int originX, int originY) {
		g.setFont(Globals.smallFont);
		g.setColor(0xffffff);
		// Uses itemCount instead of a null check, because pack lists come from PackageStore rather
		// than from stock.
		if (itemCount > 0) {
			switch (selectedCategory) {
			default:
				for (int i = 0; i < 5; i++) {
					if (i + scrollRow < itemCount) {
						// Each row reads its pack slot again, so the shown counts follow any
						// change PackageStore has made.
						currentName = EquipmentTable.getName((PackageStore.packSlot(selectedCategory, i
								+ scrollRow) >>> 16));
						g.drawString(currentName, originX + 6
								+ 3, textOffsetY + originY + rowHeight * i,
								Graphics.TOP | Graphics.LEFT);
						// Appends the held count just after the name, using the measured name
						// width.
						g.drawString(
								new StringBuffer().append(" x ").append(PackageStore.packSlot(selectedCategory,
										i + scrollRow)&0xffff).toString(),
								originX + 6 + 3 + Globals.smallFont.stringWidth(currentName),
								textOffsetY + originY + rowHeight * i, Graphics.TOP | Graphics.LEFT);
						// Shows the unit sale price at 30%, matching the rate charged when the
						// sale is confirmed.
						g.drawString(
								new StringBuffer()
										.append((EquipmentTable.getPrice(PackageStore.packSlot(selectedCategory, i
												+ scrollRow) >>> 16) * 30 / 100))
										.toString(), originX + panelWidth - 6
										- 3, textOffsetY + originY + rowHeight
										* i, Graphics.TOP | Graphics.RIGHT);
					}
				}
				// The description comes from selectedEntry, which the key handler updates, not
				// from the row drawn last.
				g.drawString(EquipmentTable
						.getNote(selectedEntry >>> 16),
						originX + scrollX, 160 + originY, Graphics.TOP
								| Graphics.LEFT);
				break;
			case 5:
				for (int i = 0; i < 5; i++) {
					if (i + scrollRow < itemCount) {
						currentName = ItemData.getName((PackageStore.packSlot(selectedCategory, i
								+ scrollRow) >>> 16));
						g.drawString(currentName, originX + 6
								+ 3, textOffsetY + originY + rowHeight * i,
								Graphics.TOP | Graphics.LEFT);
						g.drawString(
								new StringBuffer().append(" x ").append(PackageStore.packSlot(selectedCategory,
										i + scrollRow)&0xffff).toString(),
								originX + 6 + 3 + Globals.smallFont.stringWidth(currentName),
								textOffsetY + originY + rowHeight * i, Graphics.TOP | Graphics.LEFT);
						g.drawString(
								new StringBuffer()
										.append((ItemData.getPrice(PackageStore.packSlot(selectedCategory, i
												+ scrollRow) >>> 16) * 30 / 100))
										.toString(), originX + panelWidth - 6
										- 3, textOffsetY + originY + rowHeight
										* i, Graphics.TOP | Graphics.RIGHT);
					}
				}
				g.drawString(ItemData
						.getLabel(selectedEntry >>> 16),
						originX + scrollX, 160 + originY, Graphics.TOP
								| Graphics.LEFT);
				break;
			}
		} else {
			g.drawString(messages[0], originX + 6 + 3, textOffsetY + originY,
					Graphics.TOP | Graphics.LEFT);
		}
		if (itemCount > 0) {
			g.drawRect(originX + 6, originY + rowHeight * cursorRow, itemWidth,
					rowHeight);
		}
		switch (step) {
		case 0:
			// Sell mode draws its back hint through UiRenderer, while buy mode draws
			// Assets.backImage directly.
			UiRenderer.drawBackIcon(g, this.originX + 6, this.originY + panelHeight - 6, this.originX +
					panelWidth - 6, this.originY + panelHeight - 6);
			return;
		case 1:
			g.setColor(0x444444);
			g.fillRect(GameConfig.screenWidth / 2 - Globals.cjkCharWidth * 2 - 3,
					GameConfig.screenHeight / 2 - Globals.cjkCharWidth - 3,
					Globals.cjkCharWidth * 4 + 6, (Globals.cjkCharWidth + 3) * 2);
			g.setColor(0xffffff);
			g.drawRect(GameConfig.screenWidth / 2 - Globals.cjkCharWidth * 2 - 2,
					GameConfig.screenHeight / 2 - Globals.cjkCharWidth - 2,
					Globals.cjkCharWidth * 4 + 3, (Globals.cjkCharWidth + 3) * 2 - 3);
			g.drawString(messages[3], GameConfig.screenWidth / 2,
					GameConfig.screenHeight / 2 - Globals.cjkCharWidth, Graphics.TOP
							| Graphics.HCENTER);
			g.drawString(new StringBuffer(">").append(quantity).append("<")
					.toString(),
					GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.TOP
							| Graphics.HCENTER);
			break;
		case 2:
			g.setColor(0x444444);
			g.fillRect(GameConfig.screenWidth / 2 - Globals.cjkCharWidth * 3 - 3,
					GameConfig.screenHeight / 2 - Globals.cjkCharWidth - 3,
					Globals.cjkCharWidth * 6 + 6, Globals.cjkCharWidth + 6);
			g.setColor(0xffffff);
			g.drawRect(GameConfig.screenWidth / 2 - Globals.cjkCharWidth * 3 - 2,
					GameConfig.screenHeight / 2 - Globals.cjkCharWidth - 2,
					Globals.cjkCharWidth * 6 + 3, Globals.cjkCharWidth + 3);
			g.drawString(messages[4], GameConfig.screenWidth / 2,
					GameConfig.screenHeight / 2 - Globals.cjkCharWidth - 1, Graphics.TOP
							| Graphics.HCENTER);
			break;
		default:
			return;
		}
		// 绘制控制提示
		UiRenderer.drawYesIcon(g, this.originX + 6, this.originY + panelHeight - 6,
				this.originX + panelWidth - 6, this.originY + panelHeight - 6);
		UiRenderer.drawCancelIcon(g, this.originX + 6, this.originY + panelHeight - 6,
				this.originX + panelWidth - 6, this.originY + panelHeight - 6);
	}

	/** 绘制信息提示 **/
	private void paintMessage(Graphics g) {
		// Draws a banner as wide as the panel, near mid-screen, with one line of text chosen by
		// messageType.
		if (showMessage) {
			g.setColor(0x444444);
			g.fillRect(originX, GameConfig.halfHeight - 4, panelWidth,
					rowHeight + 4);
			g.setColor(0xffffff);
			g.drawRect(originX + 1, GameConfig.halfHeight - 3, panelWidth - 2,
					rowHeight + 2);
			switch (messageType) {
			case 0:
				g.drawString(messages[5], GameConfig.screenWidth / 2,
						GameConfig.screenHeight / 2 + textOffsetY - 2, Graphics.TOP
								| Graphics.HCENTER);
				break;
			case 1:
				g.drawString(messages[6], GameConfig.screenWidth / 2,
						GameConfig.screenHeight / 2 + textOffsetY - 2, Graphics.TOP
								| Graphics.HCENTER);
				break;
			case 2:
				g.drawString(messages[7], GameConfig.screenWidth / 2,
						GameConfig.screenHeight / 2 + textOffsetY - 2, Graphics.TOP
								| Graphics.HCENTER);
				break;
			case 3:
				g.drawString(messages[8], GameConfig.screenWidth / 2,
						GameConfig.screenHeight / 2 + textOffsetY - 2, Graphics.TOP
								| Graphics.HCENTER);
				break;
			}
		}
	}

	public final void update() {
	}

	/**
	 * Passes mode as the shop id, so setMode has to run before this scene is shown.
	 */
	public final void onShow() {
		loadResources(mode);
	}

	public final void onHide() {
		// Frees the shop images that loadResources loaded through Assets.loadShopRes.
		Assets.releaseShopRes();
	}

	/**
	 * Shop type 0 switches the game to sub-state 1. Every other type first resumes the game if
	 * requested, then switches to sub-state 0.
	 */
	private void leaveShop() {
		switch (shopType) {
		default:
			if (resumeOnLeave) {
				GameState.resumeGame();
			}
			this.game.changeSubState(0);
			break;
		case 0:
			this.game.changeSubState(1);
			break;
		}
	}

	/**
	 * A negative id sets up the sell view on the items category. Any other id loads that shop's
	 * type and per-category item ids, then selects a category and counts its entries.
	 */
	public final void loadResources(int shopId) {
		Assets.loadShopRes();
		if (shopId < 0) {
			selectedCategory = 5;
			refreshSelection(selectedCategory);
			shopType = 1;
		} else {
			String content = null;
			String section = null;
			try {
				// If reading fails, an error alert with no timeout is shown, and content stays
				// null for the steps that follow.
				content = TextUtils.getInstance().readResourceText("/b/7");
			} catch (IOException e) {
				e.printStackTrace();
				Log.printObject(e);
				final Alert alert;
				(alert = new Alert("打开商店信息文件出现错误!", e.toString(),
						(Image) null, AlertType.ERROR)).setTimeout(Alert.FOREVER);
				SpicyRedCliff.getInstance().display.setCurrent(alert);
			}
			// Looks up the section named "shop_" plus the id, for example "shop_3" for id 3.
			section = TextUtils.extractSection(content,
					new StringBuffer("shop_").append(shopId).toString());
			// Byte.parseByte throws NumberFormatException if the value is missing, not numeric, or
			// outside -128 to 127.
			shopType = Byte
					.parseByte(TextUtils.findValue(section, "type"));
			final String[][] idLists;
			(idLists = new String[6][])[0] = TextUtils.splitByChar(TextUtils.findValue(section,
					"weapons"), ',');
			idLists[1] = TextUtils.splitByChar(TextUtils.findValue(section,
					"heads"), ',');
			idLists[2] = TextUtils.splitByChar(TextUtils.findValue(section,
					"armours"), ',');
			idLists[3] = TextUtils.splitByChar(TextUtils.findValue(section,
					"shoes"), ',');
			idLists[4] = TextUtils.splitByChar(TextUtils.findValue(section,
					"jewelrys"), ',');
			idLists[5] = TextUtils.splitByChar(
					TextUtils.findValue(section, "items"), ',');
			for (byte category = 0; category < idLists.length; category = (byte) (category + 1)) {
				// Each non-null list overwrites selectedCategory, so the highest-numbered stocked
				// category is selected when the shop opens.
				if (idLists[category] != null) {
					selectedCategory = category;
					stock[category] = new byte[idLists[category].length];
					for (byte itmNo = 0; itmNo < idLists[category].length; itmNo = (byte) (itmNo + 1)) {
						stock[category][itmNo] = Byte
								.parseByte(idLists[category][itmNo]);
					}
				}
			}
			// Counts the entries of the chosen category and puts the cursor on its first entry.
			refreshSelection(selectedCategory);
			System.gc();
			Log.printLine(" 商店初始完毕~!  ");
		}
	}

	/**
	 * Must be called before the scene is shown, because onShow reads mode to decide between buying
	 * and selling.
	 */
	public final void setMode(int mode, boolean resumeOnLeave) {
		this.mode = (byte) mode;
		this.resumeOnLeave = resumeOnLeave;
	}
}
