/*
 * Holds the single active map scene: its tile layers, drawable objects, NPCs, chests, event areas
 * and random-encounter table. Each frame, update() advances NPCs and the party, moves the lead
 * hero from the stack of held direction keys, checks chests and event areas, and launches delayed
 * events. paint() then layers the base map (tile buffer or one background image), back objects,
 * chests, a Y-ordered merge of sorted objects and actors, top objects, borders and upper tiles.
 * The static offsetX/offsetY camera offset is shared by drawing, scrolling and pointer mapping.
 * bindGame must run before onShow, loadResources or any movement, since those dereference game and
 * the link list.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 *   GameMap 类用于处理游戏世界地图大部分工作 , 更新、绘制、存储地图数据。 * 它保有用于地图块和地图对象的数据定义。
 */
public final class GameMap extends Scene {

	/**
	 * 渲染用地图的 ID 号
	 */
	public byte mapId = -1;

	/**
	 * 渲染用地图的名称
	 */
	public String mapName = "未知地图";

	/**
	 * 地图宽度（像素）
	 */
	private int mapWidth = 0;

	/**
	 * 地图高度（像素）
	 */
	private int mapHeight = 0;

	/**
	 * 渲染用地图的类型（负值：单张背景图）
	 */
	public byte mapType = 0;

	/**
	 * Off-screen buffer for base layers 0 and 1. It is null in the single-image modes (mapType -1
	 * to -3) and is rebuilt only when the needed buffer size changes.
	 */
	public static TileMap tileBuffer;

	/**
	 * True when the map is no wider than the screen. The map is then centred, horizontal scrolling
	 * is skipped and drawBorders blacks out the side bands. It is static so setOffset can read it.
	 */
	private static boolean narrowWidth = false;

	/**
	 * Vertical counterpart of narrowWidth: set when the map height fits on screen, which disables
	 * vertical scrolling and adds top and bottom bands.
	 */
	private static boolean narrowHeight = false;

	/**
	 * 如果地图当前正在滚动，则为 true
	 */
	private boolean scrolling = false;

	/**
	 * 地图滚动速度（像素/帧）
	 */
	private byte scrollSpeed;

	/**
	 * 地图卷轴方式（4：先纵向后横向，其他：先横向后纵向）
	 */
	private byte scrollMode = 5;

	/**
	 * 地图卷轴 目标x位置（像素）
	 */
	private int scrollTargetX = 0;

	/**
	 * 地图卷轴 目标y位置（像素）
	 */
	private int scrollTargetY = 0;

	/**
	 * 地图在屏幕上的横向偏移（像素）
	 */
	public static int offsetX = 0;

	/**
	 * 地图在屏幕上的纵向偏移（像素）
	 */
	public static int offsetY = 0;

	/**
	 * 地图图块[层] [行] [列]
	 */
	private short[][][] tiles = null;

	/**
	 * 要在图块后面绘制的对象。
	 */
	public Sprite[] backObjects = null;

	/**
	 * 可以在精灵后面或前面绘制的对象
	 */
	private Sprite[] sortedObjects = null;

	/**
	 * 要在精灵前 绘制的对象
	 */
	public Sprite[] topObjects = null;

	/**
	 * 地图上的 NPC（null：空）
	 */
	public Actor[] npcs = null;

	/**
	 * 要渲染的对象 包括队伍和NPC
	 */
	private NpcActor[] renderObjects = null;

	/**
	 * 地图上的宝箱
	 */
	public Marker[] boxes = null;

	/**
	 * 地图上的事件
	 */
	public MapEvent[] events;

	/**
	 * 是否启用随机遭遇
	 */
	public boolean randomEncounterEnabled = false;

	public long battleBgId = 0;

	/**
	 * 遇敌步幅 (-1:无随机遇敌)
	 */
	private int encounterInterval = -1;

	/**
	 * 每走n步进行一次随机遭遇判定
	 */
	private int encounterCountdown = -1;

	/**
	 * 随机遇敌概率(0~1000)
	 */
	private short encounterChance = 0;

	/**
	 * 这个地图的随机遭遇怪物组
	 */
	public Hero[] encounterMonsters = null;

	// 这组怪物与主角的等级差

	private byte[] encounterLevelDeltas = null;

	/**
	 * 队伍行走节点，o 开始到末尾.(做主角队伍行走的位置按照地图坐标数据录入链表)
	 */
	private NodeList links;

	/**
	 * 当前移动的那个坐标
	 */
	private LinkNode focusLink;

	/**
	 * 如果至少按下一个移动键，则为 true
	 */
	private boolean inputActive;

	/**
	 * 按下的移动键数 （From -1 upward)
	 */
	private int inputCount;

	/**
	 * 表示按下移动路径的键
	 *
	 */
	private byte[] inputHistory;

	/**
	 * 最后按下的移动键
	 */
	private byte lastInput;

	/**
	 * 表示哪些键保持按下状态
	 */
	private byte keyHeldMask = 0;

	// 检测控制
	public int[] actorPos;

	/**
	 * Set when the party enters a kind-2 event area. update() then waits until that event's delay
	 * in seconds has passed since delayStartTime. Only one delayed event is tracked at a time.
	 */
	private boolean delayedEventPending = false;

	/**
	 * Value of System.currentTimeMillis() when the delayed event was armed, or -1 when none is
	 * pending.
	 */
	private long delayStartTime = -1;

	/**
	 * Index into events of the pending delayed event, or -1.
	 */
	private byte delayedEventIndex = -1;

	/**
	 * Kind of trigger waiting for the confirm key: -1 none, 0 chest (boxIndex), 1 NPC (activeNpc),
	 * 2 event area (activeEventIndex). onKeyPress consumes it.
	 */
	private byte triggerType = -1;

	/**
	 * Index into npcs of the armed NPC. moveHero compares against it so the same NPC is not
	 * re-armed on every step.
	 */
	private byte activeNpc = -1;

	/**
	 * Index into boxes of the chest the party stands on, or -1.
	 */
	private byte boxIndex = -1;

	/**
	 * Index into events of the area currently matched. For auto events it also stops the same area
	 * from firing again while the party stays inside.
	 */
	private byte activeEventIndex = -1;

	/**
	 * While true, paint draws the blinking marker that prompts the confirm key.
	 */
	private boolean hintShown = false;

	// 过渡状态 （即将切换地图）
	/**
	 * 如果游戏正在切换到下一张地图 ，则为 true
	 */
	private boolean transitionActive = false;

	// 过渡进度条长度
	private int transitionProgress = 0;

	/**
	 * Number of filled slots in renderObjects, advanced by appendRenderObjects. loadResources
	 * resets it to 0; addRenderObject does not change it.
	 */
	private int renderCount = 0;

	/**
	 * Read position in renderObjects during the merged draw in drawRenderObjects.
	 */
	public int renderIndex = 0;

	/**
	 * 存储屏幕上可见的最上图块行
	 */
	public int tileStartY = 0;

	/**
	 * 存储屏幕上可见的最下图块行 + 1
	 */
	public int tileEndY = 0;

	/**
	 * 存储屏幕上可见的最左侧图块列
	 */
	public int tileStartX = 0;

	/**
	 * 存储屏幕上可见的最右图块列 + 1
	 */
	public int tileEndX = 0;

	/**
	 * 屏幕宽度可容纳的图块数
	 */
	public int viewTilesW = GameConfig.screenWidth / 16;

	/**
	 * 屏幕高度可容纳的图块数
	 */
	public int viewTilesH = GameConfig.screenHeight / 16;

	/**
	 * 上次移动操作的结果
	 */
	public byte moveResult = -100;

	/**
	 * 最近一次移动操作期间的 NPC 碰撞结果
	 */
	public byte npcCollision = -100;

	/**
	 * 最近一次移动中发生碰撞的 NPC 索引（-1：无）
	 */
	public byte collidingNpcIndex = -1;

	/**
	 * 对齐用的移动步长
	 */
	public byte moveStep = 0;

	/**
	 * 触点相对地图的X位置
	 */
	public int cursorX = 0;

	/**
	 * 触点相对地图的Y位置
	 */
	public int cursorY = 0;

	/**
	 * 绘制触点坐标时使用的锚定位置
	 */
	public int labelAnchor = 0;

	/**
	 * Coordinate label built by onPointer and drawn only in the debug view.
	 */
	public String debugText = "";

	/**
	 * Frame index for the two corner icons, advanced every third frame and wrapped at
	 * Assets.menuIcons.length. Assets.ricon is indexed with the same value, so it must have at
	 * least as many entries.
	 */
	public int mapFrame = 0;

	/**
	 * Set by updateScroll once offsetX reaches scrollTargetX; scrollTo clears it when a gradual
	 * scroll starts.
	 */
	public boolean xArrived = false;

	/**
	 * 指示 Y 偏移量是否达到目标的标志
	 * <P>
	 */
	public boolean yArrived = false;

	/**
	 * Singleton created by getInstance and dropped by release(true).
	 */
	private static GameMap instance;

	/**
	 * Bound by bindGame; nearly every method dereferences it.
	 */
	private GameState game;

	/**
	 * Private, so the only instance comes from getInstance.
	 */
	private GameMap() {}

	public static void release(boolean full) {

		// Clears per-map data so the next map can load into the same instance. A full release also
		// drops the tile buffer and the instance itself, so the next getInstance builds a fresh
		// one. instance must be non-null here.
		instance.mapName = "未知地图";
		instance.mapId = -1;
		instance.mapType = 0;
		instance.tiles = null;
		instance.backObjects = null;
		instance.sortedObjects = null;
		instance.renderObjects = null;
		instance.topObjects = null;
		instance.npcs = null;
		instance.inputCount = -1;
		instance.inputActive = false;
		instance.actorPos = null;
		instance.events = null;
		instance.boxes = null;
		instance.randomEncounterEnabled = false;
		instance.encounterInterval = -1;
		instance.encounterChance = 0;

		// Each monster's sprite is released before its slot is cleared; every entry must be
		// non-null.
		if (instance.encounterMonsters != null) {
			for (int idx = 0; idx < instance.encounterMonsters.length; idx++) {

				instance.encounterMonsters[idx].releaseSprite();

				instance.encounterMonsters[idx] = null;
			}
		}
		instance.encounterMonsters = null;

		instance.encounterLevelDeltas = null;

		Assets.releaseAll(full);

		// A partial release keeps inputHistory and the tile buffer. createTileBuffer reuses that
		// buffer when its size still matches.
		if (full) {

			releaseTileBuffer();

			instance.inputHistory = null;

			instance = null;

		}

		Log.printLine("************   releaseMapSource ");

	}

	public static GameMap getInstance() {
		// inputHistory is allocated only here, with the four slots pushInput relies on, so it
		// survives partial releases.
		if (instance == null) {
			instance = new GameMap();
			instance.inputHistory = new byte[4];
		}
		return instance;
	}

	/**
	 * 设置地图的名称
	 *
	 */
	public final void setMapName(String sStrName) {
		// A null name is ignored and the previous name stays.
		if (sStrName != null) {
			mapName = sStrName;
		}

	}

	/**
	 * 更新指定层上地图对象的可见度
	 *
	 */
	public final void updateLayerObject(byte layer, byte idx, boolean visible) {

		// Layer 0 maps to back objects, 1 to sorted objects and 2 to top objects. Any other layer
		// leaves theObjects null, and the call returns without change.
		Sprite[] theObjects = null;
		switch (layer) {
			case 0:
				theObjects = backObjects;
				break;
			case 1:
				theObjects = sortedObjects;
				break;
			case 2:
				theObjects = topObjects;
				break;
		}
		// Out-of-range indexes are ignored, but the selected entry itself must be non-null.
		if (theObjects == null || idx < 0 || idx >= theObjects.length) {
			return; // nothing to modify...
		}
		if (visible) {
			theObjects[idx].show();
		} else {
			theObjects[idx].hide();
		}

	}

	/**
	 * 为地图设置地图图块
	 *
	 */
	public final void setTiles(short[][][] maptileref) {

		// Tiles are indexed [layer][row][col]; layer 0 fixes the size. For example, 20 rows by 30
		// columns gives a 480 by 320 pixel map. Layers 0 and 1 feed the tile buffer, and layer 2
		// is used for collision and for drawing above sprites.
		tiles = maptileref;

		setHeightInTiles(tiles[0].length);

		setWidthInTiles(tiles[0][0].length);

	}

	/**
	 * 建立渲染列表：地图 NPC 加上队伍
	 *
	 */
	public final void initRenderList(int size) {

		// Capacity is the NPC slots plus the active party count. NPCs go first and the party last.
		// renderCount must be 0 beforehand, or the appends overflow and throw.
		renderObjects = new NpcActor[size + ActorRoster.activeCount];
		if (npcs != null) // populate Render[]
		{
			appendRenderObjects(npcs);
		}
		appendRenderObjects(game.party); // hero team at end
	}

	private void appendRenderObjects(NpcActor[] objects)
			throws NullPointerException, ArrayIndexOutOfBoundsException {
		// Throws when the render list has not been allocated or has no slots.
		if (renderObjects == null || renderObjects.length < 1) {
			Log.printLine(" appendRMobject 我抛出的");
			throw new NullPointerException();
		}
		// len counts down, so objects.length - len walks the source from index 0 upward. Null
		// entries are skipped, and too many non-null entries throw ArrayIndexOutOfBoundsException.
		int len = objects.length;
		while (len > 0) {
			if (objects[objects.length - len] != null) // add to render list?
			{
				if (renderCount < renderObjects.length) // array not full...
				{
					renderObjects[renderCount++] =
							objects[objects.length - len];

				} else {
					throw new ArrayIndexOutOfBoundsException(); // array full
				}
			}
			len--;
		}

	}

	/**
	 * 将参与者添加到渲染列表
	 *
	 */
	public final void addRenderObject(NpcActor actor) {

		// Grows the list by copying into an array one slot longer and putting the actor last.
		// renderCount is not advanced.
		int oldLen = renderObjects.length;

		NpcActor[] newObjects = new NpcActor[oldLen + 1];

		System.arraycopy(renderObjects, 0, newObjects, 0, renderObjects.length);

		newObjects[oldLen] = actor;

		renderObjects = newObjects;

		Log.printLine(" ********    addElement2Render  完成,新渲染器容量为" + newObjects.length + "  newRenderManager[index]="
				+ newObjects[oldLen].getName());

		System.gc();

	}

	//
	// Map funcs
	//

	private void setWidthInTiles(int sCols) {
		// Each tile is 16 pixels wide, so 30 columns become 480 pixels.
		setWidth(sCols * 16);
	}

	/**
	 * Set the map's height in pixels.
	 */
	public final void setHeight(int sHeight) {
		// Also refreshes the shared narrowHeight flag, which scrolling and border drawing read.
		mapHeight = sHeight;
		narrowHeight = mapHeight <= GameConfig.screenHeight;
	}

	/**
	 * 像素设置地图的宽度。
	 */
	public final void setWidth(int sWidth) {
		// Also refreshes the shared narrowWidth flag.
		mapWidth = sWidth;
		narrowWidth = mapWidth <= GameConfig.screenWidth;

	}

	private void setHeightInTiles(int sRows) {
		// 每个图块高 16px!
		setHeight(sRows * 16);
	}

	/**
	 * 设置地图的遇敌表 : 每走多少步出现遇敌 | 出怪概率 | 怪物组 | 怪物等级差
	 */
	public final void setEncounterTable(int steps, short chance,
										Hero[] monsters, byte[] levelDelta) {

		// The countdown starts at the full step interval. chance is compared against a roll of 0
		// to 999. levelDelta is indexed with the same random index as monsters, so it must be at
		// least as long. randomEncounterEnabled is not changed here.
		encounterInterval = steps;

		encounterCountdown = steps;

		encounterChance = chance;

		encounterMonsters = monsters;

		encounterLevelDeltas = levelDelta;

	}

	/**
	 * 设置地图排序显示单位
	 *
	 */
	public final void setSortedObjects(Sprite[] objects) {
		// Sorted once on assignment; drawRenderObjects relies on this ascending draw-Y order, and
		// paint does not re-sort this array.
		sortedObjects = objects;
		if (sortedObjects != null) {
			// objects are inside list, sort it
			sortObjects(sortedObjects);
		}
	}

	/**
	 * 向地图添加新的NPC
	 *
	 */
	public final void addNpc(Actor npc) {

		// Appends by copying into a longer array. renderObjects is not updated, so drawing the new
		// NPC needs a separate addRenderObject call.
		int oldLen = 0;

		if (npcs != null) {

			oldLen = npcs.length;
		}

		Actor[] newNpcs = new Actor[oldLen + 1];

		// First NPC: the new one-element array is stored directly and the method returns before
		// the copy, gc and log.
		if (oldLen == 0) {
			newNpcs[0] = npc;
			npcs = newNpcs;
			return;
		}

		System.arraycopy(npcs, 0, newNpcs, 0, npcs.length);

		newNpcs[oldLen] = npc;

		npcs = newNpcs;

		System.gc();

		Log.printLine(" addNpc 完成,新NPC数组容量为" + newNpcs.length + "newNpcs[index]=" + newNpcs[oldLen].getName());

	}

	/**
	 * 向地图添加新的事件
	 *
	 */
	public final void addEvent(MapEvent event) {
		// Appends an event the same way addNpc appends NPCs, growing the array by one.
		int oldLen = 0;

		if (events != null) {

			oldLen = events.length;
		}

		MapEvent[] newEvents = new MapEvent[oldLen + 1];

		if (oldLen == 0) {
			newEvents[0] = event;
			events = newEvents;

			return;
		}

		System.arraycopy(events, 0, newEvents, 0, events.length);

		newEvents[oldLen] = event;

		events = newEvents;

		System.gc();

		Log.printLine(" addEvent 完成,新Event数组容量为" + newEvents.length + "newallEvents[index]=" + events[oldLen].description);

	}

	/**
	 * 测试队伍是否位于事件区域内
	 */
	public final void checkEvents() {

		// Public entry to the event-area scan that update() also runs after each move.
		triggerEvents();
	}

	// insertion sort by draw Y
	private static void sortObjects(final Drawable[] obj) {
		// Insertion sort by ascending getDrawY. It is stable, so equal Y values keep their order.
		// For Y values 30,10,20: 10 shifts 30 right to give 10,30,20, then 20 shifts 30 to give
		// 10,20,30. Entries must be non-null.
		int it = 0;
		Drawable temp = null;
		for (int i = 1; i < obj.length; i++) {
			for (it = i, temp = obj[it]; it > 0 && obj[it - 1].getDrawY() > temp.getDrawY(); it--) {

				obj[it] = obj[it - 1];
			}
			obj[it] = temp;
		}
	}

	/**
	 * 绘制后面的可见对象( "backObjects[]" ).
	 */
	private final void drawBackObjects(Graphics g, int x, int y) {

		// Draws in index order, skipping hidden objects.
		if (backObjects == null) {
			return;
		}
		int len = backObjects.length;

		while (len > 0) {
			if (backObjects[backObjects.length - len].isVisible()) {

				backObjects[backObjects.length - len].draw(g, x, y);
			}
			len--;

		} // end for loop
	}

	/**
	 * Draws the map's objects, interleaving them with render objects in proper draw order.
	 */
	private void drawRenderObjects(Graphics g, int _x, int _y) {

		// Merges two lists, both ascending by draw Y. An actor is drawn before an object only when
		// its Y is strictly smaller, so an actor with equal Y is drawn over it. For objects at 40
		// and 100 and actors at 20, 60 and 120, the order is actor 20, object 40, actor 60, object
		// 100, actor 120.
		if (sortedObjects != null) {

			renderIndex = 0;

			for (int i = 0; i < sortedObjects.length; i++) {

				while (renderIndex < renderObjects.length
						&& renderObjects[renderIndex].getDrawY() < sortedObjects[i].getDrawY()) {

					renderObjects[renderIndex].draw(g, _x, _y);

					renderIndex++;
				}

				sortedObjects[i].draw(g, _x, _y);

			}
			// now render the rest of the objects
			for (int i = renderIndex; i < renderObjects.length; i++) {
				renderObjects[i].draw(g, _x, _y);
			}

		} else { // no need to merge, just draw the objects as-is
			// Without sorted objects the actors are drawn in their current order, which paint has
			// just sorted.
			for (int p = 0; p < renderObjects.length; p++) {
				renderObjects[p].draw(g, _x, _y);
			}
		}

	}

	/**
	 * 绘制前面的对象( "topObjects[]" ).
	 */
	private final void drawTopObjects(Graphics g, int _x, int _y) {
		// Unlike drawBackObjects, every top object is drawn without a visibility check.
		if (topObjects == null) {
			return;
		}

		int len = topObjects.length;

		while (len > 0) {

			topObjects[topObjects.length - len].draw(g, _x, _y);

			len--;

		} // end for loop
	}

	/**
	 * 在地图上绘制第 2 层的地图图块。 (基于屏幕 左上角)
	 */
	private final void drawTiles(Graphics g, int _x, int _y) {

		// Computes the visible column and row range for layer 2 from the negative camera offset,
		// then draws only those tiles.
		int i = 0, j = 0;

		// need to calc base tiles startX,startY && endX,endY

		if (_x < 0) {

			// For _x = -40, 40 % 16 is 8, so drawing starts at column 2. For _x = -32, the
			// remainder is 0, so it starts at column 1, one column before the exact boundary.
			tileStartX = -_x % 16 == 0 ? -_x / 16 - 1 : -_x / 16;

		} else {

			tileStartX = 0;
		}
		// The end column is clamped to the map's column count. With a 240-pixel screen, viewTilesW
		// is 15, so start 2 gives end 18 unless the map is narrower.
		tileEndX = tileStartX + viewTilesW + 1 < mapWidth / 16
				? tileStartX + viewTilesW + 1 : mapWidth / 16;

		if (_y < 0) {

			tileStartY = -_y % 16 == 0 ? -_y / 16 - 1 : -_y / 16;

		} else {

			tileStartY = 0;
		}
		tileEndY = tileStartY + viewTilesH + 1 <= mapHeight / 16
				? tileStartY + viewTilesH + 1 : mapHeight / 16;

		int row = tileStartY, col = tileStartX;

		j = row;
		while (j < tileEndY) {
			i = col;
			while (i < tileEndX) {

				// A negative tile value means the cell is empty and nothing is drawn.
				if (tiles[2][j][i] > -1) {

					g.drawImage(Assets.mapTiles[tiles[2][j][i]], i * 16 + _x,
							j * 16 + _y, 0);

				}
				i++;
			}// end for loop (tile drawing)

			j++;
		}// end for loop

	}

	/**
	 * 绘制地图上的宝箱。
	 */
	private void drawBoxes(Graphics g, int _x, int _y) {

		if (boxes == null) {
			return;
		}
		// Calls draw on every chest in index order.
		byte i = 0;
		while (i < boxes.length) {
			boxes[i].draw(g, _x, _y);
			i++;
		} // end for len loop
	}

	/**
	 * 绘制地图闪烁的光标
	 */
	private static void drawCursorMarker(Graphics g) {

		// frameCounter % 8 alternates the images every four frames: counts 0–3 draw image 1, and
		// counts 4–7 draw image 0.
		if (GameCanvas.frameCounter % 8 > 3) {

			g.drawImage(Assets.buttonImages[0], GameConfig.halfWidth, GameConfig.halfHeight + 30, Graphics.HCENTER | Graphics.VCENTER);

		} else {
			g.drawImage(Assets.buttonImages[1], GameConfig.halfWidth, GameConfig.halfHeight + 30, Graphics.HCENTER | Graphics.VCENTER);

		}

	}

	public final void onShow() {

		// Clears trigger, delay, transition and key state left from an earlier visit to this
		// scene.
		delayedEventPending = false;

		delayStartTime = -1;

		delayedEventIndex = -1;

		triggerType = -1;

		activeNpc = -1;
		boxIndex = -1;
		activeEventIndex = -1;
		hintShown = false;
		transitionActive = false;
		transitionProgress = 0;
		inputCount = -1;
		inputActive = false;
		keyHeldMask = 0;

		if (game.scriptRunning) {
			GameState.resumeGame();
		}

		// This is a separate test rather than an else, so scriptRunning is read again after
		// resumeGame. An event area the party already stands in is then checked without needing a
		// step.
		if (!game.scriptRunning) {

			Log.printLine(" ******  进入场景时没有在事件状态中,自动检测一次");

			checkEvents();

		}

		MusicPlayer.start();

	}

	/**
	 * 移动队伍
	 *
	 */
	private final void moveHero(byte mvDirection) {

		// Check if currently facing direction is different from input direction

		if (lastInput != game.party[0].direction) {
			// Turn to correct direction
			game.party[0].direction = mvDirection;

			// The first press in a new direction only turns the lead hero and its link node,
			// without taking a step.
			game.linkNodes[0].direction = mvDirection;

			game.party[0].updateFrontPoint();

			return;
		}
		// Already facing that way! proceed with actual movement...

		game.setHeroIdle();

		// Shifts the chain from tail to head: each node takes its successor's direction and
		// position, so followers step into the place of the one ahead. The loop leaves focusLink
		// on the node with no successor, and all movement below adjusts that node.
		focusLink = links.tail;

		// 每个节点取其后继节点的方向和位置
		while (focusLink.next != null) {
			focusLink.direction = focusLink.next.direction;

			focusLink.x = focusLink.next.x;

			focusLink.y = focusLink.next.y;

			focusLink = focusLink.next;

		}

		// mvDirection is reused to hold the step length in pixels for the collision test.
		mvDirection = game.party[0].getStep();

		// 地图检查
		moveResult = game.party[0].checkTileCollision(mapType, mapWidth, mapHeight, mvDirection,
				(mapType > -1) ? tiles[2] : null);

		// -1 means no tile block. 0–3 nudge two pixels in that direction, and 4–7 move only up to
		// the next tile edge. Directions are 0 down (+y), 1 up, 2 left, 3 right.
		switch (moveResult) {
			case -1:
				// 地图没有阻挡，检测 NPC 碰撞
				if (npcs != null) {
					// Stops at the first visible NPC whose check returns 0 or more; hidden NPCs
					// are skipped.
					collidingNpcIndex = -1; // clear last movement's colliding object
					for (byte m = 0; m < npcs.length; m++) {
						// skip npcs[] objects that are not visible
						if (!npcs[m].visible) {
							npcCollision = -1;
						} else {
							npcCollision = game.party[0].checkActorCollision(
									mvDirection, npcs[m]);

							if (npcCollision > -1) {

								// An overlap with the NPC's trigger point arms trigger type 1. It
								// is re-armed and logged only when the NPC differs from the one
								// already armed.
								if (game.party[0].collidesWith(npcs[m])) { // 碰撞点
									if (activeNpc != m) {
										Log.printLine(
												" NPC 触发事件检测成功~!  " + npcs[m].getName() + " 触发点碰撞中");

										triggerType = 1;
										activeNpc = m;
									}

								}

								collidingNpcIndex = m;
								break;
							}
						}
					} // end for loop

				} else {
					npcCollision = -1; // clear any changes
				}

				// -1 steps freely and may roll an encounter; 0–3 nudge; 4–7 close the gap to the
				// NPC's edge without overlapping it.
				switch (npcCollision) {
					case -1:
						stepHero(game.party[0].direction);

						// Random Encounters
						tryRandomEncounter();

						break;
					case 0:
					case 1:
					case 2:
					case 3:
						nudgeHero(npcCollision);
						break;

					case 5:
						// Gap between the lead's top edge and the NPC's y. With party y 80, height
						// 24 and NPC y 50, the step is 6.
						moveStep = (byte) (game.party[0].y - game.party[0].getHeight() - npcs[collidingNpcIndex].y);

						scrollStep((byte) 1, focusLink.y, moveStep);

						focusLink.y -= moveStep;

						break;

					case 4:
						// Gap from the lead's feet to the NPC's top edge. With NPC y 120, height
						// 24 and party y 90, the step is 6.
						moveStep = (byte) (npcs[collidingNpcIndex].y - npcs[collidingNpcIndex].getHeight() - game.party[0].y);

						scrollStep((byte) 0, focusLink.y, moveStep);

						focusLink.y += moveStep;

						break;
					case 6:
						// Gap from the NPC's right edge to the lead's left edge.
						moveStep = (byte) (game.party[0].x - npcs[collidingNpcIndex].x - npcs[collidingNpcIndex].getWidth());

						scrollStep((byte) 2, focusLink.x, moveStep);

						focusLink.x -= moveStep;
						break;
					case 7:
						// Gap to the NPC's left edge. With NPC x 100, party x 70 and width 16, the
						// step is 14.
						moveStep = (byte) (npcs[collidingNpcIndex].x - game.party[0].x - game.party[0].getWidth());

						scrollStep((byte) 3, focusLink.x, moveStep);

						focusLink.x += moveStep;

						break;
				}// end switch( npcCollision)
				break;
			case 0:
			case 1:
			case 2:
			case 3:
				nudgeHero(moveResult);
				break;
			case 6:
				// Moves left to the tile boundary. With x 37, the step is 37 - 32 = 5.
				moveStep = (byte) (focusLink.x - (focusLink.x / 16) * 16);

				scrollStep((byte) 2, focusLink.x, moveStep);
				focusLink.x -= moveStep;

				break;
			case 7:
				// Aligns the right edge to the next tile boundary. With x 37 and width 16, the
				// step is 64 - 53 = 11.
				moveStep = (byte) (((focusLink.x + game.party[0].getWidth()) / 16 + 1)
						* 16 - focusLink.x - game.party[0].getWidth());

				scrollStep((byte) 3, focusLink.x, moveStep);
				focusLink.x += moveStep;

				break;
			case 4:
				// Moves down to the next row boundary. With y 37, the step is 48 - 37 = 11.
				moveStep = (byte) ((focusLink.y / 16 + 1) * 16 - focusLink.y);

				scrollStep((byte) 0, focusLink.y, moveStep);

				focusLink.y += moveStep;

				break;
			case 5:
				// Aligns the head, at y minus height, up to its row boundary. With y 50 and height
				// 24, the step is 26 - 16 = 10.
				moveStep = (byte) (focusLink.y - game.party[0].getHeight()
						- ((focusLink.y - game.party[0].getHeight()) / 16) * 16);

				scrollStep((byte) 1, focusLink.y, moveStep);

				focusLink.y -= moveStep;
				break;
		}// end switch( moveResult)

		// Copies the updated link nodes back to the party members; empty party slots are skipped.
		for (int i = 0; i < game.party.length; i++) {
			if (game.party[i] != null) {

				game.party[i].direction = (byte) game.linkNodes[i].direction;

				game.party[i].x = game.linkNodes[i].x;

				game.party[i].y = game.linkNodes[i].y;

				game.party[i].updateFrontPoint();

			}
		}

	}

	/**
	 * (与moveHero()一起使用),将队伍步移 动到新的移动方向
	 *
	 */
	private void stepHero(byte stepDirection) {

		// scrollStep is given the position before the move, so the scroll test uses where the lead
		// stood.
		byte step = game.party[0].getStep();

		switch (stepDirection) {
			case 0:

				scrollStep((byte) 0, focusLink.y, step);
				focusLink.y += step;
				break;

			case 1:

				scrollStep((byte) 1, focusLink.y, step);
				focusLink.y -= step;
				break;

			case 2:
				scrollStep((byte) 2, focusLink.x, step);
				focusLink.x -= step; // move in left direction

				break;
			case 3:
				scrollStep((byte) 3, focusLink.x, step);
				// Reads the step length again; it gives the same value as step.
				focusLink.x += game.party[0].getStep(); // move in right direction

				break;
		}// end switch
	}

	/**
	 * 在墙短暂阻碍后重置队伍的移动位置。
	 *
	 */
	private void nudgeHero(byte mvDirection) {

		// nudge by 2 pixels
		switch (mvDirection) {
			// Nudges the lead by 2 pixels, clamped so y stays between its height and mapHeight and
			// x stays between 0 and mapWidth minus its width. With y 319 and mapHeight 320, y
			// becomes 320. Here the scroll test sees the position after the move.
			case 0:
				focusLink.y = (focusLink.y + 2 < mapHeight) ? focusLink.y + 2
						: mapHeight;
				scrollStep((byte) 0, focusLink.y, 2);

				break;
			case 1:
				focusLink.y = (focusLink.y - 2 > game.party[0].getHeight())
						? focusLink.y - 2 : game.party[0].getHeight();
				scrollStep((byte) 1, focusLink.y, 2);
				break;
			case 2:
				focusLink.x = (focusLink.x - 2 > 0) ? focusLink.x - 2 : 0;
				scrollStep((byte) 2, focusLink.x, 2);
				break;
			case 3:
				focusLink.x = (focusLink.x + 2 < mapWidth - game.party[0].getWidth())
						? focusLink.x + 2 : mapWidth - game.party[0].getWidth();
				scrollStep((byte) 3, focusLink.x, 2);
				break;

		} // end switch

	} // end func

	/**
	 * 标记地图为准备过渡。
	 *
	 */
	public final void startTransition() {
		// The flag blocks key input, makes paint flicker and draws the progress bar.
		transitionActive = true;

	}

	/**
	 * 为地图随机遭遇测试队伍。
	 *
	 */
	private void tryRandomEncounter() {
		// The countdown drops by one per free step. When it reaches 0, (nextInt() >>> 1) % 1000
		// gives a non-negative roll of 0 to 999, and a roll no greater than encounterChance hits.
		// So chance 0 still hits on a roll of 0.
		if (randomEncounterEnabled) {
			encounterCountdown--;
			if (encounterCountdown <= 0)
			{
				if (((TextUtils.getRandom().nextInt() >>> 1) % 1000) <= encounterChance) {
					transitionActive = true; // wait for fade...
					clearInput();
					// trigger encounter
					startEncounter();
				}

				// Reset whether or not the roll hits; an interval of 10 rolls on every tenth free
				// step.
				encounterCountdown = encounterInterval; // reset

			}
		} // end if > "randomEncounterEnabled"
	}

	/**
	 * 随机选出 1~3 个怪物并开始战斗。
	 *
	 */
	private void startEncounter() {

		// Picks 1 to 3 monsters. One monster goes in the middle slot, two go in the outer slots
		// and three fill all slots. Each level is the first actor's level plus that monster's
		// delta. encounterMonsters must be non-empty, or the modulo throws.
		int enemyCount = (TextUtils.getRandom().nextInt() >>> 1) % 3 + 1;

		Hero enemy2 = null;

		Hero enemy1 = null;

		Hero enemy3 = null;

		int idx = 0;
		switch (enemyCount) {

			case 1:// 只有1怪物
				idx = (TextUtils.getRandom().nextInt() >>> 1) % encounterMonsters.length;

				enemy2 = encounterMonsters[idx];

				enemy2.setLevel((byte) (ActorRoster.actors[0].level + encounterLevelDeltas[idx]));

				enemy2.refill();

				break;

			case 2:

				idx = (TextUtils.getRandom().nextInt() >>> 1) % encounterMonsters.length;

				byte pairLevel =
						(byte) (ActorRoster.actors[0].level + encounterLevelDeltas[idx]);

				enemy1 = encounterMonsters[idx];

				enemy1.setLevel(pairLevel);

				enemy1.refill();

				int secondIdx = (TextUtils.getRandom().nextInt() >>> 1) % encounterMonsters.length;

				pairLevel = (byte) (ActorRoster.actors[0].level + encounterLevelDeltas[secondIdx]);

				// A repeated pick is copied at the new level, so the two slots hold separate
				// objects rather than one shared Hero.
				if (secondIdx == idx) {

					// 如果随机的第二个怪物和第一个怪物一样，就直接复制过来，不在从怪物组中重新load一次了
					enemy3 = (Hero) enemy1.copy(pairLevel);

				} else {

					enemy3 = encounterMonsters[secondIdx];

					enemy3.setLevel(pairLevel);

					enemy3.refill();

				}

				break;

			case 3:

				idx = (TextUtils.getRandom().nextInt() >>> 1) % encounterMonsters.length;

				byte trioLevel = (byte) (ActorRoster.actors[0].level + encounterLevelDeltas[idx]);

				enemy1 = encounterMonsters[idx];

				enemy1.setLevel(trioLevel);

				enemy1.refill();

				int middleIdx = (TextUtils.getRandom().nextInt() >>> 1) % encounterMonsters.length;

				trioLevel = (byte) (ActorRoster.actors[0].level + encounterLevelDeltas[middleIdx]);

				if (middleIdx == idx) {

					// 如果随机的第二个怪物和第一个怪物一样，就直接复制过来，不在从怪物组中重新load一次了
					enemy2 = (Hero) enemy1.copy(trioLevel);

				} else {

					enemy2 = encounterMonsters[middleIdx];

					enemy2.setLevel(trioLevel);

					enemy2.refill();

				}

				int lastIdx = (TextUtils.getRandom().nextInt() >>> 1) % encounterMonsters.length;

				trioLevel = (byte) (ActorRoster.actors[0].level + encounterLevelDeltas[lastIdx]);

				// The third pick is matched against the middle pick first, then the first.
				if (lastIdx == middleIdx) {

					// 如果随机的第三个怪物和第二个怪物一样，就直接复制过来，不在从怪物组中重新load一次了
					enemy3 = (Hero) enemy2.copy(trioLevel);

				} else if (lastIdx == idx) {

					// 如果随机的第三个怪物和第一个怪物一样，就直接复制过来，不在从怪物组中重新load一次了
					enemy3 = (Hero) enemy1.copy(trioLevel);

				} else {

					enemy3 = encounterMonsters[lastIdx];

					enemy3.setLevel(trioLevel);

					enemy3.refill();

				}

				break;
		}// end switch

		game.showBattle(false, null, enemy1, enemy2, enemy3);

		SceneInfo.request((byte) 2, 0);
	}

	/**
	 * 设置帧延时并切换子状态。
	 */
	private void enterBattle() {

		// Runs from update() once the transition bar has filled.
		GameCanvas.frameDelay = 0x14;

		game.changeSubState(1);
	}

	public final void onKeyPress(int key) {

		// Keys are ignored while a script runs or a transition is under way.
		if (game.scriptRunning || transitionActive) {
			return;
		}

		if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5) {
			// Any armed trigger is consumed and the labelled break skips the direct NPC scan. Only
			// the unarmed case falls through to it.
			checkNpcs: {
				switch (triggerType) {
					case -1:
						break;
					case 1:
						// The collision is checked again because the party may have moved since
						// the NPC was armed.
						if (game.party[0].collidesWith(
								npcs[activeNpc])) {
							if (npcs[activeNpc].hasScript) {

								npcs[activeNpc].flipDirection(game.party[0].direction);

								game.loadScript(
										"NPC事件:" + npcs[activeNpc].getName(), npcs[activeNpc].script,
										npcs[activeNpc].npcId, (byte) 1, npcs[activeNpc].scriptData);

								game.scriptRunning = true;
							}
						}
						triggerType = -1;
						activeNpc = -1;
						break checkNpcs;
					case 0: // 手动触发箱子事件

						game.loadScript(
								"BOX事件:" + boxes[boxIndex].id, boxes[boxIndex].script,
								boxes[boxIndex].id, (byte) 0, null);
						// Hiding the chest stops checkBoxes, which tests only visible chests, from
						// arming it again.
						boxes[boxIndex].hide();

						game.scriptRunning = true;
						triggerType = -1;
						boxIndex = -1;
						break checkNpcs;
					case 2:

						game.loadScript(
								events[activeEventIndex].id + "-" + events[activeEventIndex].description,
								events[activeEventIndex].script, -1, (byte) 2,
								events[activeEventIndex].scriptData);

						game.scriptRunning = true;

						// consume returns the remaining count; 0 disables the event area.
						if ((events[activeEventIndex].consume()) == 0) {
							events[activeEventIndex].enabled = false;
						}

						if (hintShown) {

							hintShown = false;

						}

						break checkNpcs;
					default:
						break checkNpcs;
				}// end switch

				// 检测直接碰撞的 NPC
				if (npcs != null) {
					// Takes the first visible NPC in contact. An NPC without a script still ends
					// the scan.
					for (byte m = 0; m < npcs.length; m++) {

						if (!npcs[m].visible) {

							npcCollision = -1;

						} else {

							if (game.party[0].collidesWith(npcs[m])) { // 直接碰撞事件

								Log.printLine(" NPC 触发事件检测成功~!  " + npcs[m].getName() + " 触发点  直接触发!");

								if (npcs[m].hasScript) {

									npcs[m].flipDirection(game.party[0].direction);

									game.loadScript(
											"NPC事件:" + npcs[m].getName(), npcs[m].script,
											npcs[m].npcId, (byte) 1,
											npcs[m].scriptData);

									game.scriptRunning = true;

								}

								break;
							}
						}
					} // end for loop

				}
			}
		}

		// The soft keys change sub-state even when the fire key was also handled.
		if (key == GameConfig.keySoftLeft) {

			game.changeSubState(4);

		}

		if (key == GameConfig.keySoftRight) {

			game.changeSubState(64);

		}

		// 开发参数
		switch (key) {
			// These three keys act only when GameConfig.console is set.
			case Canvas.KEY_NUM1:// 键盘 1
				if (GameConfig.console) {
					ActorRoster.refillActors();
				}
				break;
			case Canvas.KEY_POUND:// 键盘 #
				if (GameConfig.console) {
					game.showShop(false, -1);
					game.changeSubState(8);
				}
				break;
			case Canvas.KEY_STAR: // 键盘 *
				if (GameConfig.console) {
					game.showShop(false, 1);
					game.changeSubState(8);
				}
				break;
		}// end switch

		if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {

			// 避免向上或向下移动（在像素模式下）
			if (mapType < 0) {
				return;
			}

			// Each direction has its own mask bit (0x80 down, 0x40 up, 0x20 left, 0x10 right), so
			// key repeats do not push the same direction twice. In single-image maps up and down
			// return early.
			if ((keyHeldMask & 0x80) == 0) {

				keyHeldMask |= 0x80;

				pushInput((byte) 0);

			}

		}// end if

		if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
			if (mapType < 0) {
				return;
			}

			if ((keyHeldMask & 0x40) == 0) {
				keyHeldMask |= 0x40;

				pushInput((byte) 1);

			}

		} // end if

		if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
			if ((keyHeldMask & 0x20) == 0) {
				keyHeldMask |= 0x20;

				pushInput((byte) 2);
			}

		} // end if

		if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
			if ((keyHeldMask & 0x10) == 0) {
				keyHeldMask |= 0x10;

				pushInput((byte) 3);
			}

		} // end if

	}// end function

	// 输入

	public final void onKeyRelease(int key) {

		if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {

			if (mapType < 0) {
				return;
			}

			// Clearing the bit lets the next press push this direction again.
			keyHeldMask &= ~0x80;

			popInput((byte) 0);

		}

		if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
			if (mapType < 0) {
				return;
			}
			keyHeldMask &= ~0x40;

			popInput((byte) 1);

		} // end if

		if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
			keyHeldMask &= ~0x20;

			popInput((byte) 2);

		} // end if

		if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
			keyHeldMask &= ~0x10;

			popInput((byte) 3);

		} // end if

	}// end func

	// ********************************* 虚拟摇杆触打 ********************************

	/**
	 * 更新地图中的触点位置（x/y坐标和标注锚点）
	 */
	public final void onPointer(int nPosX, int nPosY) {

		// Screen coordinates become map coordinates by removing the camera offset. The anchor is
		// chosen by screen quadrant so the label grows away from the nearest edges. On a 240 by
		// 320 screen, a touch at (200,300) gets BOTTOM|RIGHT.
		cursorX = (nPosX - offsetX);

		cursorY = (nPosY - offsetY);

		labelAnchor = nPosX < GameConfig.halfWidth ? (nPosY < GameConfig.halfHeight ? 0
				: (Graphics.BOTTOM | Graphics.LEFT))
				: (nPosY < GameConfig.halfHeight ? (Graphics.TOP | Graphics.RIGHT)
				: (Graphics.BOTTOM | Graphics.RIGHT));

		debugText = new String(" ( " + cursorX + " , " + cursorY + " ) ");

	}

	private void drawDebugCursor(Graphics g) {

		// Draws a 2-pixel dot and the coordinate label at the touch point, converted back to
		// screen coordinates.
		g.setColor(0xff3300);

		g.setFont(Globals.largeFont);

		g.fillRect(cursorX + offsetX, cursorY + offsetY, 2, 2);

		g.drawString(debugText, cursorX + offsetX, cursorY + offsetY, labelAnchor);

	}

	/**
	 * 绘制事件区域的方框。 绿色：当前事件 红色：已启用 灰色：已禁用
	 */
	private void drawDebugEvents(Graphics g) {

		if (events == null) {
			return;
		}

		for (byte e = 0; e < events.length; e++) {
			// The drawn box follows each event's area rectangle, shifted by the camera offset.
			g.setColor(events[e].enabled ? (e == activeEventIndex ? 0x00ff00 : 0xff0000) : 0xCCCCCC);

			g.drawRect(events[e].area.x + offsetX, events[e].area.y + offsetY, events[e].area.width,
					events[e].area.height);

			g.setFont(Globals.smallFont);

			g.drawString(events[e].id, events[e].area.x + offsetX + 2, events[e].area.y + offsetY + 2, 0);

		}

	}

	public final void onHide() {
		Log.printLine(" iam in game map out ");
	}

	public final void paint(Graphics g) {

		// Nothing is drawn while the screen is black.
		if (game.screenBlack) {
			return;
		}

		// 过渡时闪烁绘制
		if (!transitionActive || GameCanvas.frameCounter % 3 != 0) {

			// 基层图块和来自精灵的渲染
			drawMapLayer(g, offsetX, offsetY);

			// Back objects and chests are drawn after the base layer, so they sit on the ground.
			drawBackObjects(g, offsetX, offsetY);

			drawBoxes(g, offsetX, offsetY);

			// 用NPC绘制的队伍
			sortObjects(renderObjects);

			// renderObjects is re-sorted every frame because actors move; sortedObjects keeps its
			// order from setSortedObjects.
			drawRenderObjects(g, offsetX, offsetY);

			drawTopObjects(g, offsetX, offsetY);

			drawBorders(g);

			// Only map types 2 and 3 draw layer 2, and it goes above the sprites.
			if (mapType == 2
					|| mapType == 3) {

				// 高层图块绘制在精灵的顶部
				drawTiles(g, offsetX, offsetY);

			}// end if
			if (GameCanvas.frameCounter % 3 == 0) {

				// The corner icon frame advances every third frame, wrapping to 0.
				mapFrame = ++mapFrame < Assets.menuIcons.length ? mapFrame : 0;
			}

			g.drawImage(Assets.menuIcons[mapFrame], 4, GameConfig.screenHeight - 4, Graphics.LEFT | Graphics.BOTTOM);

			g.drawImage(Assets.ricon[mapFrame], GameConfig.screenWidth - 4, GameConfig.screenHeight - 4,
					Graphics.RIGHT | Graphics.BOTTOM);
		}
		// end if transition activation

		if (hintShown) {
			drawCursorMarker(g);
		}

		// 如果需要，在地图底部绘制过渡进度条。
		if (transitionActive) {
			// The bar is drawn even on flicker frames that skip the map.
			drawTransition(g);
		}

		if (GameConfig.debugView) {

			// Draw event rectangles (helpful at testing time)
			drawDebugEvents(g);

			drawDebugCursor(g);

			g.setColor(0x00FF00);
			g.setFont(Globals.smallFont);
			g.drawString(mapName + " ID:" + mapId, 4, 4, 0);
		}

	}// end func

	private void drawTransition(Graphics g) {
		// The bar grows 40 pixels per painted frame. While SceneInfo is busy it stops 40 pixels
		// short of full; once idle it fills to screenWidth, which update() treats as done. With a
		// 240-pixel screen it reaches 200, then 240.
		g.setColor(0x00FF00); // green mark

		if (!SceneInfo.isIdle()) {

			if ((transitionProgress + 40) < (GameConfig.screenWidth
					- 40)) {

				transitionProgress += 40;

			} else {

				transitionProgress = GameConfig.screenWidth - 40;
			}

		} else { // maxium bar fill

			if ((transitionProgress + 40) < GameConfig.screenWidth) {

				transitionProgress += 40;

			} else {

				transitionProgress = GameConfig.screenWidth;

			}

		}

		g.fillRect(0, GameConfig.screenHeight - 8, transitionProgress, 6);
	}

	public final void update() {

		// 过渡进度条填满后结束过渡
		if (transitionProgress >= GameConfig.screenWidth) {

			// A full bar ends the transition and enters battle before this frame's actor updates.
			transitionProgress = 0;
			transitionActive = false;
			enterBattle();
		}

		// move all map objects

		if (npcs != null) {

			for (byte i = 0; i < npcs.length; i++) {

				npcs[i].update();
			}

		}

		for (byte i = 0; i < game.party.length; i++) {
			if (game.party[i] != null) {
				game.party[i].update();

			}
		}

		// Movement needs a held key, no running script and a visible lead. The chest and event
		// checks follow the move so they see the new position.
		if (inputActive && !game.scriptRunning && game.party[0].visible) {

			moveHero(lastInput);

			checkBoxes();

			triggerEvents();
		}

		// shall we use delay to launch event it?

		if (delayedEventPending) {

			// it's time?
			if (((System.currentTimeMillis() - delayStartTime) / 1000) >= events[delayedEventIndex].delay) {

				// Elapsed time is counted in whole seconds, so a 2-second delay fires once 2000 ms
				// have passed. The script also waits until no other script is running.
				if (!game.scriptRunning) {

					// 重置
					clearInput();
					delayStartTime = -1;
					delayedEventPending = false;

					game.loadScript(
							events[delayedEventIndex].id + "-" + events[delayedEventIndex].description,
							events[delayedEventIndex].script, -1, (byte) 2,
							events[delayedEventIndex].scriptData);
					game.scriptRunning = true;

					if ((events[delayedEventIndex].consume()) == 0) {
						events[delayedEventIndex].enabled = false;
					}

					delayedEventIndex = -1;

				}

			}// end if

		}// end if

	}// end function

	/**
	 * 载入指定编号的地图资源并建立地图缓冲。
	 */
	public final void loadResources(int id) {

		// Negative ids are ignored. renderCount is reset so initRenderList can refill the list.
		// The tile buffer is built after map resources because it needs the tiles and mapType.
		if (id < 0) {
			return;
		}

		renderCount = 0;

		Assets.loadGameActorRes();

		Assets.loadMapRes(id);

		Assets.loadMapNpcAndEvents(id);

		createTileBuffer();

		game.updateActorPositions();

	} // end func

	public final void bindGame(GameState game) {

		// The link list is shared with the game state; focusLink starts at its tail until moveHero
		// walks it.
		this.game = game;

		links = game.links;

		focusLink = links.tail;

	}

	/**
	 * 检测队伍是否进入了宝箱的区域
	 *
	 */
	private final void checkBoxes() {

		// The first visible chest on the party's tile arms the chest trigger. A visible chest the
		// party is not on clears an earlier chest trigger, so stepping off disarms it. Arguments
		// are passed row first.
		if (boxes == null) {
			return;
		}

		for (byte i = 0; i < boxes.length; i++) {

			if (boxes[i].visible) {
				if (game.party[0].isAtPosition(boxes[i].tileY,
						boxes[i].tileX)) { // box trigger match
					triggerType = 0;
					boxIndex = i;
					Log.printLine("宝箱触发检测成功!  宝箱索引为" + boxIndex);
					break;
				}

				if (triggerType == 0) {
					// reset box trigger
					triggerType = -1;
					boxIndex = -1;
				}
			}
		} // end for loop

	} // end function

	/**
	 * 检测队伍进入/退出一个或多个事件区域
	 */
	private void triggerEvents() {

		// Scans enabled areas that contain the lead. Kind 0 runs its script at once; kinds 1 and 4
		// need the right facing, and kind 1 also shows the hint; kind 2 arms a delayed launch;
		// kind 3 waits for the key; kind 5 shows the hint. A return keeps trigger type 2 armed for
		// onKeyPress.
		if (events == null) {
			return;
		}

		boolean resetActive = true;

		for (byte i = 0; i < events.length; i++) {

			// test event area
			if (events[i].enabled && game.party[0].isInside(events[i].area)) {

				// Set before the kind is checked; the cleanup after the loop clears it when no
				// case returns.
				triggerType = 2;

				switch (events[i].kind) { // 事件碰撞处理

					case 0x01:

						activeEventIndex = i;

						Log.printLine("事件碰撞检测成功!  事件ID为" + events[i].id + " 事件名称为" + events[i].description);

						// 判断方向的， 可以避免两个相邻的事件区域重叠了，由于方向不一样，所以一直都不会触发
						if (game.party[0].direction == events[i].facing) {

							Log.printLine("判断方向并要求按下 提示5键,触发类型 ,人物方向正确等待5键");

							if (!hintShown) {
								hintShown = true;
							}

							return;

						} else {

							Log.printLine("判断方向并要求按下 提示5键,触发类型 ,人物方向错误! 检测无效");
						}

						break;

					case 0x02:

						// 延时触发
						activeEventIndex = i;

						Log.printLine("事件碰撞检测成功!  事件ID为" + events[i].id + " 事件名称为" + events[i].description);

						if (!delayedEventPending) {

							Log.printLine("延时触发,触发类型,延时" + events[i].delay + "秒");
							delayedEventPending = true;
							delayedEventIndex = activeEventIndex;
							delayStartTime = System.currentTimeMillis();

							return;

						} else {

							Log.printLine("上次延时触发事件未执行完毕! ,忽略本次事件检测");
						}
						break;

					case 0x03:

						activeEventIndex = i;
						Log.printLine("事件碰撞检测成功!  事件ID为" + events[i].id + " 事件名称为" + events[i].description);
						Log.printLine(" 按下5键,触发类型 ,等待5键");

						return;

					case 0x04:

						activeEventIndex = i;
						Log.printLine("事件碰撞检测成功!  事件ID为" + events[i].id + " 事件名称为" + events[i].description);
						if (game.party[0].direction == events[i].facing) {

							Log.printLine("判断方向并要求按下5键,触发类型 ,人物方向正确 等待5键");

							return;

						} else {

							Log.printLine("判断方向并要求按下5键,触发类型 ,人物方向错误! 检测无效");
						}
						break;
					case 0x00:
						// 自动立即触发类型，直接碰撞

						Log.printLine("自动立即触发类型");

						// Fires only when the area differs from the last one matched, so standing
						// inside does not re-run it on each step. resetActive then keeps the index
						// so it survives this scan.
						if (activeEventIndex != i) {

							activeEventIndex = i;

							Log.printLine("事件碰撞检测成功!  事件ID为" + events[i].id + " 事件名称为" + events[i].description);
							// 开始直接事件
							game.loadScript(
									events[activeEventIndex].id + "-" + events[activeEventIndex].description,
									events[activeEventIndex].script, -1, (byte) 2,
									events[activeEventIndex].scriptData);
							game.scriptRunning = true;

							if ((events[activeEventIndex].consume()) == 0) {
								events[activeEventIndex].enabled = false;
							}

							return;

						} else {

							Log.printLine("上次事件为:" + events[activeEventIndex].description + " 重复事件忽略本次! ");

							resetActive = false;

						}

						break;

					case 0x05: // 按键提示类型
						activeEventIndex = i;
						Log.printLine("事件碰撞检测成功!  事件ID为" + events[i].id + " 事件名称为" + events[i].description);

						if (!hintShown) {
							hintShown = true;
						}

						Log.printLine(" 按下5键,触发类型 ,提示按键 , 等待5键");
						return;
					default:
						break;

				}// end switch
			}
		} // end for

		// No area claimed the index, so the next entry into any area starts fresh.
		if (resetActive) {

			activeEventIndex = -1;
		}

		// leaving field, auto reset if leave area after direc detected
		if (triggerType == 2) {

			// Reset EventTrigger counter
			triggerType = -1;

			if (hintShown) {
				hintShown = false;
			}

		}

	} // end function

	private void createTileBuffer() {
		// Single-image modes need no tile buffer. Other modes size the buffer to the smaller of
		// map and screen and centre a narrow map. For a 160-pixel map on a 240-pixel screen,
		// offsetX is 40.
		switch (mapType) {
			case -3:
			case -2:
			case -1:
				releaseTileBuffer();

				Log.printLine("**********  Map one piece be created");

				break;
			default:
				int row = 0, col = 0;
				int buffWidth = 0;
				int buffHeight = 0;
				if (mapWidth > GameConfig.screenWidth) {
					buffWidth = GameConfig.screenWidth;
				} else {
					buffWidth = mapWidth;
					narrowWidth = true; // 地图在宽度上是否太窄而无法填满整个屏幕。

					offsetX = (GameConfig.screenWidth - mapWidth) / 2;
				}// start x point

				if (mapHeight > GameConfig.screenHeight) {
					buffHeight = GameConfig.screenHeight;
				} else {
					buffHeight = mapHeight;
					narrowHeight = true;

					offsetY = (GameConfig.screenHeight - mapHeight) / 2;
				}
				// A buffer of the same size is reused instead of being allocated again.
				if (tileBuffer == null || tileBuffer.bufferWidth != buffWidth || tileBuffer.bufferHeight != buffHeight) {
					tileBuffer = new TileMap(buffWidth, buffHeight,
							16, (byte) 1);
				}

				// game.party[0] is dereferenced here, so the lead must exist before the buffer is
				// built.
				Log.print("game==null");
				Log.printBool(game == null);
				Log.print("game.teams[0] == null");
				Log.printBool(game.party[0] == null);

				Log.print("game.teams[0].getID()=");
				Log.printLine(" iam here 2");

				Log.printLine(
						"************************************************************");
				Log.printLine("game.teams[0].getID()=" + game.party[0].npcId);

				Log.printLine(" StepLength=" + RoleTable.getStepLength(game.party[0].npcId));
				Log.printLine(" iam here 3");

				// Layers 0 and 1 are loaded into the buffer with the lead's step length from
				// RoleTable.
				tileBuffer.loadMap(Assets.mapTiles, tiles[0], tiles[1], null, 0, 0,
						RoleTable.getStepLength(game.party[0].npcId));
				Log.printLine(" iam here 4");
				Log.printLine("**********  Map Buffer be created");
				break;
		}//
	}

	private static void releaseTileBuffer() {

		// Dropping the reference and calling gc frees the buffer memory.
		tileBuffer = null;

		System.gc();

	}

	private void drawMapLayer(Graphics g, int _x, int _y) {

		// In single-image modes the gradual scroll from scrollTo advances only here, once per
		// paint, and resumeGame runs once it arrives. In tile modes the buffer tracks its own
		// scroll, so axes larger than the screen draw at offset 0 and narrow axes keep their
		// centring offset.
		switch (mapType) {
			case -3:
			case -2:
			case -1:
				// draws a single "image" instead of map tiles
				if (scrolling && updateScroll()) // returns true when done
				{

					scrolling = false;
					GameState.resumeGame();
				}
				g.drawImage(Assets.mapBackImage, offsetX, offsetY, 0);
				break;
			default:
				if (!narrowWidth) {
					_x = 0; // camera stays on map unless center

				}
				if (!narrowHeight) {
					_y = 0;
				}

				tileBuffer.render(g, _x, _y);
				break;
		}//
	}

	/**
	 * 将地图居中到指定点。可以立即到达，也可以逐渐滚动。
	 */
	public final void scrollTo(boolean instant, int firstDir, int speed, int x, int y) {

		Log.printLine(" firstdir:" + firstDir);

		Log.printLine(" wid=" + mapWidth + " widless=" + narrowWidth);

		Log.printLine(" hei=" + mapHeight + " heiless=" + narrowHeight);

		Log.printLine(" Tx=" + x + " Ty=" + y);

		switch (mapType) // pixel mode?
		{
			case -3: // ! Pixel modes !
			case -2:
			case -1:

				int mapxp = 0, mapyp = 0; // target

				if (narrowWidth) {
					mapxp = (GameConfig.screenWidth - mapWidth)
							/ 2; // non-scrolling map
				} else {
					// Centres x, clamped between screenWidth - mapWidth and 0. With a 240 screen
					// and 480 map: x 100 gives 20, clamped to 0; x 400 gives -280, clamped to
					// -240; x 300 gives -180.
					mapxp = (-x + GameConfig.halfWidth <= GameConfig.screenWidth - mapWidth) ? GameConfig.screenWidth - mapWidth
							: (-x + GameConfig.halfWidth >= 0 ? 0 : -x + GameConfig.halfWidth);
				} //

				if (narrowHeight) {
					mapyp = (GameConfig.screenHeight - mapHeight)
							/ 2; // non-scrolling map
				} else {
					mapyp = (-y + GameConfig.halfHeight <= GameConfig.screenHeight - mapHeight) ? GameConfig.screenHeight - mapHeight
							: (-y + GameConfig.halfHeight >= 0 ? 0 : -y + GameConfig.halfHeight);
				}

				// An instant move sets the offset directly. Otherwise the target, speed and axis
				// order are stored for updateScroll, where mode 4 scrolls vertically first.
				if (instant) {
					offsetX = mapxp;
					offsetY = mapyp;
				} else {

					Log.printLine(" mapxp=" + mapxp);

					Log.printLine(" mapyp=" + mapyp);
					xArrived = false;
					yArrived = false;

					scrollTargetX = mapxp;
					scrollTargetY = mapyp;

					scrolling = true; // async movement marker
					scrollSpeed = (byte) speed; // camera movement speed

					scrollMode = (byte) firstDir;
				} // end if
				break;

			default: // non-pixel map
				// Tile maps hand the work to the buffer. After an instant jump the offsets mirror
				// its scroll position on axes larger than the screen.
				if (instant) // jump instantly?
				{
					tileBuffer.scrollToPoint(x, y);
					if (!narrowWidth) {
						offsetX = -tileBuffer.scrollX;
					}

					if (!narrowHeight) {
						offsetY = -tileBuffer.scrollY;
					}
				} else {
					tileBuffer.setTarget(x, y, (byte) firstDir, (byte) speed);
				}
				break;

		}// end switch modes

		Log.printLine("居中地图至新位置执行完毕!");
	}// end setmapposition

	/**
	 * 队伍移动时按需滚动地图（队伍越过屏幕中线时才滚动）。
	 */
	public final void scrollStep(byte direction, int pos, int step) {

		// Scrolls only when the lead's screen position (pos + offset) is on the far side of the
		// centre line for the direction of travel. Single-image maps clamp the offset between
		// screen size minus map size and 0. Tile maps scroll the buffer and copy its negated
		// position. Example, moving down: halfHeight 160, pos 200, offsetY -20 gives 180, so it
		// scrolls.
		switch (mapType) {
			case -3:
			case -2:
			case -1:
				switch (direction) {
					case 0:
						if (narrowHeight) {
							return;
						}

						if (pos + offsetY >= GameConfig.halfHeight) { // 地图相对于玩家的位置..
							offsetY = (offsetY - step >= GameConfig.screenHeight - mapHeight) ? offsetY - step
									: GameConfig.screenHeight - mapHeight;
						}
						break;
					case 1:
						if (narrowHeight) {
							return;
						}
						if (pos + offsetY < GameConfig.halfHeight) {
							offsetY = offsetY + step >= 0 ? 0 : offsetY + step;
						}

						break;
					case 2:
						if (narrowWidth) {
							return;
						}
						if (pos + offsetX < GameConfig.halfWidth) {

							offsetX = offsetX + step >= 0 ? 0 : offsetX + step;
						}
						break;
					case 3:
						if (narrowWidth) {
							return;
						}
						if (pos + offsetX >= GameConfig.halfWidth) {

							offsetX = (offsetX - step >= GameConfig.screenWidth - mapWidth) ? offsetX - step
									: GameConfig.screenWidth - mapWidth;
						}
						break;
				} // end switch direction
				break;
			default:
				switch (direction) {
					case 0:
						if (narrowHeight) {
							return;
						}

						if (pos + offsetY >= GameConfig.halfHeight) {
							tileBuffer.scrollBy(0, step);
							offsetY =
									-tileBuffer.scrollY;
						}
						break;
					case 1:

						if (narrowHeight) {
							return;
						}

						if (pos + offsetY < GameConfig.halfHeight) {

							tileBuffer.scrollBy(0, -step);
							offsetY =
									-tileBuffer.scrollY;
						}
						break;
					case 2:
						if (narrowWidth) {

							return;
						}
						if (pos + offsetX < GameConfig.halfWidth) {
							tileBuffer.scrollBy(-step, 0);

							offsetX =
									-tileBuffer.scrollX;

						}
						break;
					case 3:
						if (narrowWidth) // 当地图小于屏幕的时候,不陪滚动
						{
							return;
						}
						if (pos + offsetX >= GameConfig.halfWidth) {

							tileBuffer.scrollBy(step, 0); // 执行地图卷轴

							offsetX =
									-tileBuffer.scrollX;

						}
						break;
				} // end swithch direction

				break;
		}// end switch type

	}// end function

	/**
	 * 用 BattleScreen.xor 以 key 逐字节变换 msg。
	 */
	public static final void transformBytes(byte key, byte[] msg) {
		// Changes msg in place, one byte at a time, with the same key.
		for (int i = 0; i < msg.length; i++) {
			msg[i] = BattleScreen.xor(key, msg[i]);
		}
	}//

	/**
	 * 整图模式下逐帧把地图偏移移向目标，两个方向都到达时返回 true。
	 */
	private boolean updateScroll() {

		// Moves one axis at a time by scrollSpeed per call, using min and max so it lands exactly
		// on the target. Offset 0, target -50 and speed 20 give -20, -40, then -50. With speed 0,
		// an axis not already on target never arrives.
		switch (scrollMode) {
			case 4:
				Log.printLine("mapyp=" + offsetY);
				// y first
				if (!yArrived) {
					if (offsetY < scrollTargetY) {
						offsetY = Math.min(offsetY + scrollSpeed, scrollTargetY);
						// check arrival
						if (offsetY >= scrollTargetY) {
							yArrived = true;
						}
					} else if (offsetY > scrollTargetY) {
						offsetY = Math.max(offsetY - scrollSpeed, scrollTargetY);
						// check arrival
						if (offsetY <= scrollTargetY) {
							yArrived = true;
						}
					} else {
						yArrived = true;

					}
				} // end if !"mapyArrived"

				// y is aligned, advance x if not arrived...
				if (yArrived && !xArrived)
				{
					if (offsetX < scrollTargetX) {
						offsetX = Math.min(offsetX + scrollSpeed, scrollTargetX);
						xArrived = offsetX >= scrollTargetX;
					} else
					{
						if (offsetX > scrollTargetX) {
							offsetX = Math.max(offsetX - scrollSpeed, scrollTargetX);
							xArrived = offsetX <= scrollTargetX;
						} else {
							xArrived = true;
						}
					}
				} // end if !"mapxArrived"
				break;

			default:
				Log.printLine("mapxp=" + offsetX);
				if (!xArrived) {

					if (offsetX < scrollTargetX) {
						offsetX = Math.min(offsetX + scrollSpeed, scrollTargetX);
						xArrived = offsetX >= scrollTargetX;
					} else // can be less-than, greater-than, or equal
					{
						if (offsetX > scrollTargetX) {
							offsetX = Math.max(offsetX - scrollSpeed, scrollTargetX);
							xArrived = offsetX <= scrollTargetX;
						} else {
							xArrived = true;
						}
					}
				} // end if !"mapxArrived"

				// x is aligned advance y if not arrived...
				if (xArrived && !yArrived) // can be less-than, greater-than,
				// or equal
				{

					if (offsetY < scrollTargetY) {
						offsetY = Math.min(offsetY + scrollSpeed, scrollTargetY);
						// check arrival
						if (offsetY >= scrollTargetY) {
							yArrived = true;
						}
					} else if (offsetY > scrollTargetY) {
						offsetY = Math.max(offsetY - scrollSpeed, scrollTargetY);
						// check arrival
						if (offsetY <= scrollTargetY) {
							yArrived = true;
						}
					} else {
						yArrived = true;

					}
				} // end if !"mapyArrived"
				break;
		} // end switch direction

		// True only when both axes are on target; drawMapLayer then ends the scroll.
		if (xArrived && yArrived) {
			return true;

		} else {
			return false;

		}

	}// end updateScroll

	/**
	 * Overwrites the map offset with new values (only on axes where the map is larger than the screen).
	 */
	public static void setOffset(int newX, int newY) {
		// Narrow axes keep their centring offset.
		if (!narrowWidth) {
			offsetX = newX;

		}
		if (!narrowHeight) {
			offsetY = newY;
		}
	}

	private final void drawBorders(Graphics g) {

		// Border Algorithm
		clipToScreen(g);

		// The bands are filled black on both sides. Centring makes them equal, so the far band
		// reuses offsetX or offsetY as its width; a 160-pixel map on a 240-pixel screen gives
		// bands 0–40 and 200–240.
		g.setColor(0);

		if (narrowWidth) {
			g.fillRect(0, 0, offsetX, GameConfig.screenHeight);

			g.fillRect(offsetX + mapWidth, 0, offsetX, GameConfig.screenHeight);

		}

		if (narrowHeight) {
			g.fillRect(0, 0, GameConfig.screenWidth, offsetY);

			g.fillRect(0, offsetY + mapHeight, GameConfig.screenWidth, offsetY);
		}

	}// end function

	public static void resetInput() {

		// Does nothing when no instance exists.
		if (instance != null) {
			instance.clearInput();
		}
	}

	private void clearInput() {
		// inputCount -1 marks an empty key stack; setMarching resets the walking animation state.
		inputCount = -1;
		inputActive = false;
		// 行走动画变量
		game.setMarching();
	}

	private void pushInput(byte sDir) {
		// Records at most four held directions. Later presses still become lastInput but are not
		// stored.
		if (!inputActive) {
			inputActive = true;
		}

		// 最多记录 4 个按键
		if (inputCount < 3) {
			inputHistory[++inputCount] = sDir;

		}
		lastInput = sDir;

	}

	private void popInput(byte sDir) {

		// Removes the released direction by shifting later entries down, then makes the newest
		// remaining entry lastInput. For stack left, down, right, releasing down leaves left,
		// right with lastInput right. A release that matches no lower entry just drops the top
		// count, and an empty stack (-1) is left unchanged.
		switch (inputCount) // stack position
		{
			case 0: // single entry.. leaving no active input
				clearInput();
				break;
			case 1: // two items...
				inputCount--;

				if (sDir == inputHistory[0])
				{
					inputHistory[0] = inputHistory[1];
				}

				lastInput = inputHistory[0];

				break;
			case 2: // three items...
				inputCount--;

				if (sDir == inputHistory[1])
				{
					inputHistory[1] = inputHistory[2];
				} else if (sDir == inputHistory[0])
				{
					inputHistory[0] = inputHistory[1];
					inputHistory[1] = inputHistory[2];
				}

				lastInput = inputHistory[1];

				break;
			case 3: // four items..
				inputCount--;

				if (sDir == inputHistory[2])
				{
					inputHistory[2] = inputHistory[3];
				} else if (sDir == inputHistory[1])
				{
					inputHistory[1] = inputHistory[2];
					inputHistory[2] = inputHistory[3];
				} else if (sDir == inputHistory[0])
				{
					inputHistory[0] = inputHistory[1];
					inputHistory[1] = inputHistory[2];
					inputHistory[2] = inputHistory[3];
				}

				lastInput = inputHistory[2];

				break;
		} // end switch input stage
	} // end pop

}
