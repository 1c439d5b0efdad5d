/*
 * Runs the game's play session: one sub-scene at a time (map, battle, menus, shop, mini game, pay
 * screen) gets input, update and paint through currentState, while an event-script interpreter
 * drives story events on top of it. A script is an array of lines, each an array of string tokens;
 * update calls runScriptStep when scriptStart is armed, executeCommand dispatches command ids and
 * chains condition commands within one line, and a finishing command calls execute, which clears
 * dialog, move and wait state and re-arms scriptStart for the next line. Blocking commands return
 * without execute and are finished by update polling, a completed fade in paint, or a later
 * execute or resumeGame call. Party members trail the leader along a linked list of position
 * nodes, and saveGame and loadGame pack the map id and leader position.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏状态主控制器
 * 管理多个游戏子状态(场景、战斗、菜单等)、角色队伍、地图链接、脚本执行系统
 */
public final class GameState extends Scene implements Action {
	// 单例实例
	private static GameState instance;
	/**
	 * Static so it is reachable without the instance; filled from MessagePopup.getInstance() in
	 * the constructor and set to null by a full release.
	 */
	public static MessagePopup messagePopup;
	
	// 当前子状态引用
	private Scene currentState;
	/**
	 * Sub-scene that enterSubState chooses to show after the loading screen; restoreSubState makes
	 * it current and then sets it to null, so restoreSubState needs a non-null value here.
	 */
	public Scene pendingState;
	/**
	 * True only while currentState is being swapped; the pointer, key, update and paint forwarding
	 * to the current sub-scene skip it meanwhile, so no call reaches a half-switched scene.
	 */
	private boolean paused=false;
	
	/**
	 * Only stored by enterSubState; nothing else in the class reads it.
	 */
	private int subStateId=0;
	/**
	 * Map scene used for sub-state id 0; the script commands also use it for camera scrolls,
	 * encounter setup, layer objects and map id lookups.
	 */
	public GameMap camera;                // 场景子状态
	private MainMenu mainMenuState;
	private BattleScreen battleState;       // 战斗状态
	private ShopScreen shopState;     // 商店界面
	private GameSceneController miniGameState;
	private OverlayPanel cgPanel;        // CG播放
	private PayScreen saveState;
	/**
	 * Read by commands 61 and 62 to decide whether the rest of a line runs; nothing in this class
	 * writes it.
	 */
	public boolean battleWon; 
	// 角色与地图资源
	public MovingActor[] party = null;    // 队伍成员数组
	/**
	 * Trail of position nodes. initLinks sizes it so followers lag the leader by a fixed number of
	 * nodes, and moveActorStep shifts every position one node along the next chain per step.
	 */
	public NodeList links = null;             // 角色移动链表（首尾节点）
	/**
	 * Indexed like party: updateActorPositions sets only entries 0 (links.head) and 1
	 * (links.tail). Entry 0 is the leader's position for the axis checks of a scripted party move.
	 */
	public LinkNode[] linkNodes = null;    // 链表节点数组引用（首位）
	/**
	 * Keys are the decimal string of an NPC id, so ids 5 and (byte)5 map to the same key "5";
	 * adding a second actor with the same id replaces the first.
	 */
	private Hashtable actorsById= null; // 活动角色ID映射
	/**
	 * Taken from GameConfig at construction and overwritten by command 83 before a map change;
	 * exposed through getPosId.
	 */
	private byte posId = 0;   // 当前场景ID
	/**
	 * Remembers the focused NPC so command 40 can call disableFocus on it before focusing a new
	 * one; -1 means none.
	 */
	private byte focusNpcId = -1;             // 上一个聚焦NPC ID
	/**
	 * Together with scriptStart it gates runScriptStep in update; in this class only endScript
	 * sets it back to false.
	 */
	public boolean scriptRunning = false;    // 是否设置了执行脚本
	/**
	 * Armed by execute and endScript and cleared at the start of runScriptStep, so each arming
	 * starts exactly one script line.
	 */
	private boolean scriptStart = true;     // 脚本开始标记 
	/**
	 * Narrowed to a byte by loadScript; command 8 uses it as the chest id, and endScript with mode
	 * 1 ends the override of the actor with this id.
	 */
	private byte scriptEventId = -1;         // 当前事件ID
	/**
	 * NPC showing a speech bubble for the open dialog; execute hides that bubble when it closes
	 * the dialog.
	 */
	private byte talkNpcId = -1;              // 正在对话的NPC ID
	/**
	 * When this is 0 and an NPC move ends, execute copies that actor's position and facing into
	 * linkNodes[0] so the trail follows where the leader was scripted to go.
	 */
	private byte moveNpcId = -1;              // 正在移动的NPC ID
	private String scriptName = null;          // 当前脚本名称
	/**
	 * Only mode 1 has extra handling, in endScript.
	 */
	private byte scriptMode = -1;             // 脚本类型
	/**
	 * In each line, index 1 holds the first command id and that command's arguments follow it;
	 * conditions pass control to the next command id further along the same line.
	 */
	private String[][] scriptLines=null;    // 在执行的脚本[脚本语句][原子语句]
	/**
	 * Command 60 passes scriptOptions[subScriptId] to the battle scene as its script.
	 */
	private String[][][] scriptOptions = null;// 子脚本分支[编号][语句][原子语句]
	/**
	 * runScriptStep increments this right after executeCommand returns, even for blocking
	 * commands, so it already names the next line while a line waits; commands 75 and 85 rely on
	 * that increment.
	 */
	private short scriptPc =0;                            // 当前脚本语句索引
	/**
	 * Token index of the first command id; execute sets it back to 1, so every line starts
	 * dispatch at script[1].
	 */
	private int scriptStep = 1;                       // 原子语句计数器
	// 相关标志
	public boolean screenBlack = false;
	/**
	 * 0 means no fade. 1 to 4 fade out with wipe kind fadeState-1; -1 to -4 fade in with wipe kind
	 * |fadeState+1|. paint resets it to 0 when the wipe completes.
	 */
	public byte fadeState = 0;
	
	
	// 弹出窗口组件
	public SceneManager dialogBox;
	/**
	 * While true and a script is running, keys also go to dialogBox, and update and paint drive
	 * it; only execute sets it back to false.
	 */
	private boolean dialogOpen=false;
	private SaveSlotMenu saveGameView;
	/**
	 * Same handling as dialogOpen but for the save slot view opened by command 90.
	 */
	private boolean saveGameOpen=false;
	
	
	// 脚本状态标志
	/**存放选项结果**/
	private static byte selectedOption=-1;
	/**
	 * -1 means no shake; any value at or above 0 makes paint translate the graphics each frame
	 * until the wait that command 86 started ends in execute.
	 */
	private byte shakeMode=-1;        // 0,1:垂直震动 2,3:水平震动 其他:交替震动
	/**
	 * Offsets of ±4 pixels chosen per frame by paint; in the alternating mode only one axis
	 * changes per frame, so the other keeps its previous value.
	 */
	private byte shakeY=0,shakeX = 0;
	/**
	 * Set by commands 44, 74 and 86; update calls execute once the elapsed milliseconds reach
	 * waitDuration.
	 */
	private boolean waiting=false;        // 是否等待中
	/**
	 * Both in milliseconds; -1 when no wait is active.
	 */
	private long waitStart=-1,waitDuration=-1;      // 等待开始时间和持续时间
	/**
	 * While true, update calls isMoveComplete every frame, and that call moves the party one step
	 * until the target is reached.
	 */
	private boolean moveActive = false;/**是否脚本执行的队伍移动**/  
	/**
	 * Set by commands 41, 42 and 47; update does not poll it, so such a line stays blocked until
	 * execute is called, which then syncs the leader's trail node when moveNpcId is 0.
	 */
	private boolean actorMoving = false;    // 是否NPC移动中
	/**
	 * Destination of the scripted party move in map coordinates, reset to -1 when the move ends.
	 */
	private int targetX=-1,targetY=-1;
	/**
	 * Scratch value for the axis checks: 0 increases y, 1 decreases y, 2 decreases x, 3 increases
	 * x.
	 */
	private byte direction=0;
	/**
	 * moveMode 4 moves along y before x, and any other value moves along x before y; moveFacing is
	 * given to every party member when the move ends.
	 */
	private byte moveMode = 0,moveFacing=0;       // 移动模式,移动最后朝向
	/**
	 * Direction locked for the axis now being walked, or -1 before the first step; a check that
	 * wants the opposite direction treats the axis as done.
	 */
	private byte moveState = -1;
	/**
	 * Walker used by moveActorStep; after a step it points at the last node of the next chain,
	 * which was moved, and execute sets it back to null.
	 */
	public LinkNode focusLink;       // 当前聚焦链表节点
	
	// ======================= 初始化 =======================
	
	public GameState() {
		super();
		// Set first so the sub-scenes bound below and NpcActor.bindWorld can already reach this
		// object through getInstance.
		instance = this;
		posId = GameConfig.posId;
		// 初始化子状态
		this.camera = GameMap.getInstance();
		this.mainMenuState = MainMenu.getInstance();
		this.battleState = BattleScreen.getInstance();
		this.shopState=ShopScreen.getInstance();
		this.miniGameState = GameSceneController.getInstance();
		this.saveState=PayScreen.getInstance();
		actorsById = new Hashtable();
		messagePopup=MessagePopup.getInstance();
		dialogBox = new SceneManager();
		// Sized to the roster length; initLinks below depends on this length, so party must be
		// allocated first.
		party=new MovingActor[ActorRoster.actors.length];
		saveGameView=SaveSlotMenu.getInstance();
		
		initLinks();
		this.camera.bindGame(this);
		this.mainMenuState.game = this;
		this.battleState.game = this;
		this.shopState.game=this;
		GameSceneController.setGame(this);
		this.saveState.game=this;
		NpcActor.bindWorld(this);
		// Puts all script fields into their idle values and makes the bound map check its events;
		// this needs camera bound just above.
		endScript();
		
		
		Log.printLine("  **********    Game()");
	}
	/**========================释放与重载========================**/
	
	/** 为true时释放所有游戏资源与引用,供GC回收;否则仅清空活动角色表 */
	public static final void release(final boolean fullChange) {
		// The map is released in both modes; fullChange additionally drops every reference held
		// here so the garbage collector can reclaim it.
		GameMap.release(fullChange);
		if(fullChange){
			instance.actorsById=null;
			instance.party=null;
			instance.linkNodes=null;
			instance.scriptLines=null;
			instance.camera=null;
			instance.mainMenuState=null;
			instance.battleState=null;
			instance.shopState=null;
			instance.miniGameState=null;
			instance.saveState=null;
			instance.dialogBox=null;
			instance.saveGameView=null;
			messagePopup=null;
			
			
			NpcActor.unbindWorld();
			// After this, getInstance returns null until a new GameState is constructed, so the
			// static helpers that use instance must not run before then.
			instance = null;
		}else{
			// Partial release keeps party, links and sub-scenes and only forgets the NPCs
			// registered for the current map.
			instance.actorsById.clear();
		}
		System.gc();
		
	}
	
	/**
	 * 获取游戏实例
	 */
	public static GameState getInstance() {
		return instance;
	}
	//============= 核心方法 =============
	/** 切换子状态 */
	public final void setCurrentState(int stateId) {
		// Assigns without onHide or onShow, unlike changeSubState; ids other than 0, 1, 2, 4, 8
		// and 32 leave currentState unchanged, and 64 is not handled here.
		switch(stateId) {
        	case 0:
			this.currentState = this.camera;
			break;
        	case 1:
			this.currentState = this.battleState;
			break;
        	case 2:
			this.currentState = this.cgPanel;
			break;
        	case 4:
			this.currentState = this.mainMenuState;
			break;
        	case 8: 
			this.currentState = this.shopState;
			break;
        	case 32: 
			this.currentState = this.miniGameState;
			break;
		}
	}
	
	/** 处理屏幕指针事件 */
	public final void onPointer(int x, int y) {
		if (!paused) {
			currentState.onPointer(x, y);
		}
	}
	
	/** 处理按键按下事件(对话模式优先处理) */
	public final void onKeyPress(int keycode) {
		// Dialog and save views see a key only while a script is running, and the current
		// sub-scene still receives the same key afterwards unless paused.
		if(scriptRunning){
			if(dialogOpen){ 
				dialogBox.keyPressed(keycode);
			}
			if(saveGameOpen){ 
				saveGameView.onKey(keycode);
			}
		}
		if (!paused) {
			currentState.onKeyPress(keycode);
		}
	}
	
	/** 处理按键释放事件 */
	public final void onKeyRelease(int keycode) {
		if (!paused) {
			currentState.onKeyRelease(keycode);
		}
	}
	
	/** 渲染当前子状态(含震动效果和过渡淡入) */
	public final void paint(Graphics g) {
		// Example: mode 0 on an even frame sets shakeY to 4 and on an odd frame to -4; the default
		// mode cycles four frames as shakeY 4, shakeX 4, shakeY -4, shakeX -4.
		if (shakeMode > -1) {
			switch (shakeMode) {
            case 0:
            case 1:
                if (GameCanvas.frameCounter % 2 == 0)
                    shakeY = 4;
                else
                    shakeY = -4;
                break;
            case 2:
            case 3:
                if (GameCanvas.frameCounter % 2 == 0)
                    shakeX = 4;
                else
                    shakeX = -4;
                break;
            default:
                switch (GameCanvas.frameCounter % 4) {
                case 0:
                    shakeY = 4;
                    break;
                case 1:
                    shakeX = 4;
                    break;
                case 2:
                    shakeY = -4;
                    break;
                default:
                    shakeX = -4;
                    break;
                }
                break;
			}
			g.translate(shakeX,shakeY);
		}
		
		if (!paused) {
			currentState.paint(g);
			
			// Example: fadeState 3 calls drawWipe(2, true) every frame until it reports
			// completion, then marks the screen black and resumes the script; fadeState -3 calls
			// drawWipe(2, false) instead.
			switch (fadeState) {
            case -1:
            case -2:
            case -3:
            case -4:
                if (screenBlack)
                    screenBlack = false;
                if (Transition.drawWipe((byte) (Math.abs(fadeState + 1)), false, g)) {
                    fadeState = 0;
                    // Finishes the command 71 line that started this fade, so the script moves on
                    // only after the wipe completes.
                    execute();
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                if (Transition.drawWipe((byte) (fadeState - 1), true, g)) {
                    screenBlack = true;
                    fadeState = 0;
                    execute();
                }
                break;
			}
			// Drawn after the sub-scene and the wipe so the dialog and save views stay on top.
			if(dialogOpen){
				dialogBox.paint(g);
			}
			if (saveGameOpen) { 
				saveGameView.paint(g);
			}
		
		}
		
	}
	
	/** 帧更新(脚本等待逻辑和状态更新) */
	public final void update() {
		// The sub-scene updates first; the move and wait checks below may call execute, and the
		// launcher at the end then starts the next line in the same frame.
		if (!paused) {
			currentState.update();
		}
		if(dialogOpen){
			dialogBox.update();
		}
		if(saveGameOpen){ 
			saveGameView.update();
		}
		/**====================检查队伍（actor）是否到达目标节点===================*/
		if(moveActive){
			// isMoveComplete also performs this frame's step, so it runs each frame until it
			// returns true.
			if(isMoveComplete())
				this.execute();
		}
		/**=====================检查是否到时跳出等待====================**/
		if (waiting && System.currentTimeMillis() - waitStart >= waitDuration) {
			this.execute();
		}
		/**==========================脚本启动器==========================**/
		if (scriptRunning&&scriptStart) {
			// Runs once per arming because runScriptStep clears scriptStart before dispatching.
			runScriptStep();
		}
	}
	
	/** 子状态显示时的回调 */
	public final void onShow() {
		// Pure forwarding of the lifecycle callback to whichever sub-scene is current.
		currentState.onShow();
	}
	
	/** 子状态隐藏时的回调 */
	public final void onHide() {
		currentState.onHide();
	}
	
	/** 系统按键事件回调 */
	public final void loadResources(int arg) {
		currentState.loadResources(arg);
	}
	/**=========================================================队伍管理===================================***/
	
	/**
	 * 添加多个活动角色
	 */
	public final void addActors(NpcActor[] actors) {
		// Each actor is stored under the decimal string of its npcId, the same key form getActor
		// builds.
		for (byte i = 0; i < actors.length; i++)
			actorsById.put(new StringBuffer(String.valueOf(actors[i].npcId)).toString(),actors[i]);
	}
	
	/**
	 * 添加单个活动角色
	 */
	public final void addActor(NpcActor actor) {
		actorsById.put(new StringBuffer(String.valueOf(actor.npcId)).toString(),actor);
	}
	
	/**
	 * 根据ID获取活动角色
	 */
	private NpcActor getActor(byte npcId) {
		// Builds the key twice and returns null when no actor with this id is registered, so
		// callers must check the result before dereferencing it.
		if(actorsById.containsKey(new StringBuffer(String.valueOf(npcId)).toString()))
			return (NpcActor)actorsById.get(new StringBuffer(String.valueOf(npcId)).toString());
		else
			return null;
	}
	
	/** 设置指定位置的队伍成员(可为null) */
	public final void setTeamMember(MovingActor actor, int slot) {
		// slot must be inside party; a null actor empties the slot and skips the log line.
		party[slot]=actor;
		if(party[slot]!=null)
			Log.printLine(" teams"+slot+".id ="+party[slot].npcId);
	}
	
	/** 初始化队伍链表和角色头缓存数组 */
	private void initLinks() {
		links = new NodeList();
		// Example: with teamBlock 4 and a two-member party this gives 4*1+2 = 6 nodes, leaving
		// spacer nodes so the follower trails several steps behind the leader.
		int size =GameConfig.teamBlock*(party.length-1)+ party.length;
		Log.printLine("Links length="+size);
		for (byte i = 0; i < size; i++) {
			links.append(0, 0, 0);
		}
		linkNodes = new LinkNode[ActorRoster.actors.length];
		
	}
	/** 将所有队员放到节点上,根据系统变量*/
	public final void updateActorPositions() {
		// Every node, starting from tail and following next, gets the same position: the loaded
		// save position when GameConfig.pendingSwitch is set, otherwise camera.actorPos read as
		// direction, x, y.
		LinkNode node=links.tail;
		do{
			if(GameConfig.pendingSwitch)
				node.setPosition(GameConfig.savedDirection,GameConfig.savedX,GameConfig.savedY);
			else
				node.setPosition(camera.actorPos[2],camera.actorPos[0],camera.actorPos[1]);
		}while((node=node.next)!=null);
		// Cleared so later calls use the map's start position again instead of the loaded one.
		GameConfig.pendingSwitch=false;
		linkNodes[0] = links.head;
		linkNodes[1] = links.tail;
		// Each present member copies its node's facing and coordinates; only linkNodes 0 and 1 are
		// set above, so only the first two slots have nodes.
		for (byte i = 0; i < party.length; i++) {
			if (party[i] != null) {
				party[i].setPosition((byte)linkNodes[i].direction,linkNodes[i].x, linkNodes[i].y);
				party[i].updateFrontPoint();
			}
		}
		// 移动镜头到领队位置
		camera.scrollTo(true,-1,-1,party[0].x,party[0].y);
		Log.printLine("**********  setActorsPOS() 执行完毕");
		
		
	}
	/**===================================================子状态管理======================================**/
	/** 立即切换子状态（暂停->切换->恢复）(要提前加载) */
	public final  void changeSubState(int stateId) {
		// Order matters: pause forwarding, hide the old scene, swap, show the new scene, then
		// unpause; an unknown id keeps the old scene but still calls onShow on it.
		paused = true;
		if (this.currentState != null) {
			this.currentState.onHide();
		}
		
		switch(stateId) {
            case 0: 
			this.currentState = this.camera;
			break;
            case 1:
			this.currentState = this.battleState;
			break;
            case 2:
			this.currentState = this.cgPanel;
			break;
            case 4:
			this.currentState = this.mainMenuState;
			break;
            case 8: 
			this.currentState = this.shopState;
			break;
            case 32: 
			this.currentState = this.miniGameState;
			break;
            case 64: 
			// The pay screen loads its resources here because it is shown at once without a
			// loading screen.
			this.currentState =this.saveState;
			((PayScreen)this.currentState).loadResources(0);
			break;
		}
		this.currentState.onShow();
		paused = false;
		Log.printLine("**********  changeSubState() 执行完毕");
		
	}
	
	/** 记下待进入的子状态,切换到过渡界面并请求场景切换(未加载) */
	public final void enterSubState(int stateId,int loaderArg) {
		subStateId=stateId;
		// Id 2 creates a new OverlayPanel on each call; an id outside the listed cases leaves
		// pendingState at its previous value.
		switch(subStateId) {
            case 0: 
			pendingState = this.camera;
			break;
            case 1:
			pendingState = this.battleState;
			break;
            case 2:
			pendingState = new OverlayPanel(instance);
			break;
            case 4:
			pendingState = this.mainMenuState;
			break;
            case 8: 
			pendingState = this.shopState;
			break;
            case 32: 
			pendingState = this.miniGameState;
			break;
		}
		paused = true;
		currentState.onHide();
		MenuScreen.setSwitchPending();
		// The loading screen becomes current at once; SceneInfo.request(1, loaderArg) asks for the
		// load, and restoreSubState later swaps pendingState in.
		currentState = MenuScreen.getInstance();
		currentState.onShow();
		SceneInfo.request((byte)1, loaderArg);
		paused = false;
	}
	
	/** 恢复至之前保存的子状态 */
	public final void restoreSubState() {
		paused = true;
		currentState.onHide();
		// Swaps in the scene chosen by enterSubState with the same hide, swap, show order as
		// changeSubState, then drops pendingState.
		currentState = pendingState;
		currentState.onShow();
		pendingState = null;
		System.gc();
		paused = false;
	}
	
	
	/**===================================================脚本系统======================================**/
	/** 恢复游戏状态(继续脚本执行) */
	public static void resumeGame(){
		// Static entry point through which other scenes finish the line that is currently blocked.
		instance.execute();
	}
	
	
	/** 结束当前脚本语句,清理对话、移动与等待状态,准备执行下一句 */
	public final void execute() {
		// Cleans up whatever the finished line had started and re-arms the launcher; it does not
		// touch scriptPc, which runScriptStep has already advanced.
		if(dialogOpen){
			dialogOpen=false;
			if(talkNpcId>-1){
				NpcActor npc;
				if((npc=getActor(talkNpcId))!=null){ 
					npc.hideBubble();
				}
				talkNpcId=-1;
			}
		}
		if(saveGameOpen){ 
			saveGameOpen=false;
		} 
		if(actorMoving){ 
			// NPC id 0 is the leader's map actor here, so its final position is copied into the
			// leader's trail node and front point.
			if(moveNpcId==0){ 
				linkNodes[0].direction=getActor(moveNpcId).direction;
				linkNodes[0].x=getActor(moveNpcId).x;
				linkNodes[0].y=getActor(moveNpcId).y;
				party[0].updateFrontPoint();
				
			}
			moveNpcId=-1;
			actorMoving=false;
		}
		// Ends a scripted party move: marching timers are set, every present member turns to
		// moveFacing, and the move state goes back to idle.
		if(moveActive){
			setMarching();
			for(int i=party.length-1;i>=0;i--){
				if(party[i]!=null){
					party[i].direction=moveFacing;
					linkNodes[i].direction=moveFacing;
					party[i].updateFrontPoint();
				}
			}
			moveActive=false;
			targetX=-1;
			targetY=-1;
			moveState=-1;
			this.focusLink=null;
		}
		// A shake always runs as a timed wait, so ending the wait also stops the shake and zeroes
		// the offsets.
		if(waiting){ 
			waiting=false;
			waitStart=-1;
			waitDuration=-1;
			if(shakeMode>-1){ 
				shakeMode=-1;
				shakeX=shakeY=0;
			}
		}
		scriptStep=1;
		scriptStart=true;
		
		
	}
	
	/**完全结束脚本时调用**/
	private void endScript(){ 
		// Puts the interpreter back to idle; selectedOption is reset so a menu choice cannot leak
		// into the next script.
		selectedOption=-1;
		scriptPc=0;
		scriptStart=true;
		scriptName=null;
		scriptLines=null;
		scriptOptions=null;
		switch (scriptMode) {
            case 1:{
				if(getActor(scriptEventId)!=null)
					getActor(scriptEventId).endOverride();
				break;
			}
		}
		scriptRunning=false;
		// Lets the map check its events again, which may load and start the next script.
		camera.checkEvents();
		Log.printLine("**********    overAllEvent() 执行完毕");
		
	}
	
	/** 加载脚本
	 * @param eventName 脚本名称
	 * @param script 原子语句数据
	 * @param eventId 关联事件ID
	 * @param mode 脚本类型
	 * @param options 子脚本分支数据
	 */
	public final void loadScript(String eventName,String[][] script,int eventId,byte mode,String[][][] options) {
		// Only stores the script; it does not reset scriptPc or set scriptRunning, so scriptPc
		// must already be 0 (as endScript leaves it) before this script starts.
		scriptName=eventName;
		scriptLines=script;
		scriptEventId=(byte)eventId;
		scriptMode=mode;
		scriptOptions=options;
		
		
		
	}
	
	/** 执行下一步脚本语句 */
	private void runScriptStep() {
		// Cleared before dispatch so a command that calls execute, including the exception path,
		// can re-arm it for the next line.
		scriptStart=false;
		if(scriptPc>=scriptLines.length){ 
			endScript();
			return;
		}
		// A malformed line is logged and skipped by calling execute, so the script continues with
		// the following line instead of stalling.
		try {
			executeCommand(-1,scriptStep,scriptLines[scriptPc]);
		}catch(Exception e){
			Log.printObject(e);
			Log.printLine("脚本执行中出现异常----出错事件为:");
			Log.printLine("事件名称为:"+scriptName);
			Log.printLine(scriptLines[scriptPc][scriptStep]);
			execute();
		}
		// Runs even when the line is still blocked, so the next arming starts the following line;
		// commands 75 and 85 set scriptPc one below their target for this reason.
		scriptPc++;
	}
	
	
	/**将英雄(组)状态置为7**/
	public final void setHeroIdle(){ 
		// Both members are switched only when the leader is not already in state 7; the second
		// member is touched only when more than one roster actor is active.
		if(party[0].state!=7){ 
			party[0].setState((byte)7,false);
			if(ActorRoster.activeCount>1){ 
				party[1].setState((byte)7,false);
			}
		}
		
	}
	/**将英雄(组)的计时值置为5**/
	public final void setMarching(){ 
			// Both branches give the leader a timer of 5; the second member also gets 5 only when
			// more than one roster actor is active.
			if(ActorRoster.activeCount>1){ 
				party[0].timer=5;
				party[1].timer=5;
			}else{ 
				party[0].timer=5;
			}
	}
	
	/** 执行一条原子语句,条件成立时继续执行同一语句中的下一条
	 * @param commandNum 指令号,-1表示从语句第二项读取指令号
	 * @param caseLine 原子语句位置
	 * @param script 当前脚本语句
	 */
	public final void executeCommand(int commandNum,int caseLine,String[] script){
		// Example: tokens {t, "0", "12", "2", "28", "50"} start as -1, dispatch "0", check that
		// event "12" has happened at least 2 times, move caseLine to 3, then chain to token 4,
		// command 28, which adds 50 money and calls execute.
		Log.printLine("当前执行原子语句数:"+caseLine);
		switch(commandNum){ 
			case -1:{//执行
				Log.printLine("脚本语句执行器被启动!");
				// Reads the first command id from script[1] and dispatches it with the same
				// caseLine.
				executeCommand(Integer.parseInt(script[1]),caseLine,script);
				Log.printLine("**********    本句脚本执行完毕");
				return;
			}case 0:{//查询事件是否 已经发生指定次数以上(含次数)
				Log.printLine("脚本解析器----查询事件是否"+" 已经发生指定次数以上(含次数)"
						+",事件ID为:"+script[caseLine+1]+"  次数为:"+script[caseLine+2]);
				// Condition commands that fail call execute and return, which abandons the rest of
				// the line; those that pass skip their arguments and break to the chaining step.
				if(ProgressStore.getEventCount(script[caseLine+1])<Byte.parseByte(script[caseLine+2])){ 
					Log.printLine("脚本解析器----事件ID:"+script[caseLine+1]
							+" 未发生 ,条件不成立 本句 立即结束!");
					execute();
					return;
				}
				caseLine+=2;
				break;
			}case 1:{//查询事件是否 还没有发生指定次数以下(含次数)
				Log.printLine("脚本解析器----查询事件是否"+" 还没有发生指定次数以下(含次数)"
						+",事件ID为:"+script[caseLine+1]+"  次数为:"+script[caseLine+2]);
				if(ProgressStore.getEventCount(script[caseLine+1])>=Byte.parseByte(script[caseLine+2])){ 
					Log.printLine("脚本解析器----事件ID:"+script[caseLine+1]
							+" 已经发生 ,条件不成立 本句 立即结束!");
					execute();
					return;
				}
				caseLine+=2;
				break;
			}case 2:{//记录已发生事件
				Log.printLine("脚本解析器----记录已发生事件"+",事件ID为:"+script[caseLine+1]);
				caseLine++;
				ProgressStore.incrementEvent(script[caseLine]);
				
				
				execute();
				return;
			}case 3:{//查询是否已接任务
				Log.printLine("脚本解析器----查询是否已接任务"+",任务ID为:"+script[caseLine+1]);
				// Ids outside 0 to MissionTable.getCount()-1 end the line as a failed condition.
				byte missionId=0;
				if((missionId=Byte.parseByte(script[caseLine+1]))<0||
						missionId>=MissionTable.getCount()){ 
					Log.printLine("任务ID为:"+missionId+" 不在正确范围内! 请检查!  本句结束!");
					execute();
					return;
				}else{ 
					if(PackageStore.indexOfMissionId(missionId)<0){
						Log.printLine("任务ID为:"+missionId+" 状态没有打开,条件不成立 本句 立即结束!");
						execute();
						return;
					}
				}
				caseLine++;
				break;
			}case 4:{//查询是否未接任务
				Log.printLine("脚本解析器----查询是否未接任务"+",任务ID为:"+script[caseLine+1]);
				byte missionId=0;
				if((missionId=Byte.parseByte(script[caseLine+1]))<0||
						missionId>=MissionTable.getCount()){ 
					Log.printLine("任务ID为:"+missionId+" 不在正确范围内! 请检查!");
					execute();
					return;
				}else{ 
					if(PackageStore.indexOfMissionId(missionId)>-1){
						Log.printLine("任务ID为:"+missionId+" 状态没有关闭,条件不成立 本句 立即结束!");
						execute();
						return;
					}
				}
				caseLine++;
				break;
			}case 5:{//打开任务
				Log.printLine("脚本解析器----打开任务"+",任务ID为:"+script[caseLine+1]);
				byte missionId=0;
				if((missionId=Byte.parseByte(script[caseLine+1]))<0||
						missionId>=MissionTable.getCount()){ 
					Log.printLine("任务ID为:"+missionId+"不在正确范围内! 请检查!");
					execute();
					return;
				}else{ 
					PackageStore.addMissionId(missionId);
					execute();
					return;
				}
			}case 6:{//关闭任务
				Log.printLine("脚本解析器----关闭任务"+",任务ID为:"+script[caseLine+1]);
				byte missionId=0;
				if((missionId=Byte.parseByte(script[caseLine+1]))<0||
						missionId>=MissionTable.getCount()){ 
					Log.printLine("任务ID为:"+missionId+"不在正确范围内! 请检查!");
					execute();
					return;
				}else{ 
					PackageStore.removeMissionId(missionId);
					execute();
					return;
				}
			}case 7:{//载入事件
				Log.printLine("脚本解析器----载入事件");
				// Every token after the command id is copied and handed to Assets as event data,
				// and the line ends.
				String[] subString=new String[(byte)(script.length-(caseLine+1))];
				System.arraycopy(script,caseLine+1,subString,0,subString.length);
				Assets.addEventFromStrings(subString);
				execute();
				return;
			}case 8:{//记录宝箱
				Log.printLine("脚本解析器----记录宝箱");
				// Marks the chest of this map and the running event as opened.
				ProgressStore.openBox(camera.mapId,scriptEventId);
				execute();
				return;
			}case 9:{//配置敌人
				Log.printLine("脚本解析器---- 配置敌人");
				int pos=caseLine+1;
				// Layout: step count, chance, background resource name, then pairs of monster type
				// and level delta; an odd trailing token is left out by the integer division.
				int steps=Integer.parseInt(script[pos++]);
				short chance=Short.parseShort(script[pos++]);
				long backgroundId=ResourceIds.idOf(script[pos++]);
				Hero[] monsters=new Hero[(script.length-pos)/2];
				byte[] levelDeltas=new byte[monsters.length];
				Log.printLine(monsters.length+"个备选敌人");
				for(int i=0;i<monsters.length;i++){ 
					Log.printLine(script[pos]+"   :   "+script[pos+1]);
					monsters[i]=new Hero(Byte.parseByte(script[pos]),(short)1,null);
					levelDeltas[i]=Byte.parseByte(script[pos+1]);
					monsters[i].loadSprite();
					Log.printLine("敌人ID="+monsters[i].type+" 敌人条件等级 = "+levelDeltas[i]);
					pos+=2;
				}
				// Turns on random encounters with this background and table; the line ends at
				// once.
				camera.battleBgId=backgroundId;
				camera.setEncounterTable(steps,chance,monsters,levelDeltas);
				camera.randomEncounterEnabled=true;
				execute();
				return;
			}case 10:{//对话
				Log.printLine("脚本解析器----对话");
				int pos=caseLine+1,speed=0;
				byte posi=0;
				// Layout: NPC id, bubble index, "下" for a bottom box (anything else puts it at the
				// top), text speed, text; a negative id or bubble skips the bubble.
				if((posi=Byte.parseByte(script[pos]))>-1){
					if(getActor(posi)!=null) {
						talkNpcId=posi;
						
						if((posi=Byte.parseByte(script[pos+1]))>-1)
							getActor(talkNpcId).showBubble(posi);
					}
					
				}
				
				speed=Integer.parseInt(script[pos+3]);
				if(script[pos+2].equals("下")){ 
					// Example: a bottom box starts at y = screenHeight - dialogHeight, so it sits
					// flush with the screen's lower edge.
					dialogBox.showText(Globals.smallFont, speed,
								script[pos+4],
								0,GameConfig.screenHeight-GameConfig.dialogHeight, 
								GameConfig.defaultWidth,GameConfig.dialogHeight);
				}else{ 
					dialogBox.showText(Globals.smallFont,speed,
								script[pos+4],0,0,GameConfig.defaultWidth,GameConfig.dialogHeight);
				}
				
				dialogBox.listener=this;
				dialogOpen= true;
				// Returns without execute, so the line stays blocked while the dialog shows; the
				// dialog's listener is this object.
				return;
			}case 11:{//生成选单
				Log.printLine("脚本解析器----生成选单");
				caseLine++;
				int maxLines=0;
				// The token after the command id gives the option count, and the options are the
				// next tokens in order.
				String[] options=new String[(maxLines=Byte.parseByte(script[caseLine]))];
				for(byte i=0;i<maxLines;i++)
					options[i]=script[caseLine+i+1];
				dialogBox.showMenu(options,Globals.smallFont);
				dialogBox.listener=this;
				dialogOpen= true;
				return;
			}case 12:{//选中选项
				Log.printLine("脚本解析器----选中选项");
				caseLine++;
				int requiredOption=0;
				// caseLine already points at the argument, so after a match the chaining step
				// reads the following token as the next command id.
				if((requiredOption=Byte.parseByte(script[caseLine]))!=
						selectedOption){ 
						Log.printLine("当前选中选项为"+selectedOption+" 与要求的:"+requiredOption+"不符,本句结束");
						execute();
						return;
				}
				break;
			}case 13:{//未选择选项
				Log.printLine("脚本解析器----未选择选项");
				caseLine++;
				int requiredOption=0;
				if((requiredOption=Byte.parseByte(script[caseLine]))==
						selectedOption){ 
						Log.printLine("当前选中选项为"+selectedOption+" 与要求的:"+requiredOption+"相同,本句结束");
						execute();
						return;
				}
				break;
			}case 14:{//单条提示
				Log.printLine("脚本解析器---- 单条提示");
				String[] opt=null;
				int pos=caseLine+1,speed=0;
				speed=Byte.parseByte(script[pos]);
				pos++;
				String text=script[pos];
				opt=new String[]{text};
				// A single prompt: speed token then text; the line blocks until execute runs.
				dialogBox.showOptions(Globals.smallFont, speed, opt);
				dialogBox.listener=this;
				dialogOpen= true;
				return;
			}case 15:{//多条提示
			Log.printLine("脚本解析器---- 多条提示");
				String[] opt=null;
				int pos=caseLine+2,speed=0;
				speed=Byte.parseByte(script[caseLine+1]);
				Log.printLine(speed+"秒延时自动切换 ");
				// Every token after the speed is one prompt page.
				opt=new String[script.length-pos];
				Log.printLine(opt.length+"条提示");
				for(int i=0;i<opt.length;i++){ 
					opt[i]=script[pos];
					pos++;
				}
				dialogBox.showOptions(Globals.smallFont, speed, opt);
				dialogBox.listener=this;
				dialogOpen= true;
				return;
			}case 20:{//开店
				Log.printLine("脚本解析器---- 打开商店");
				int pos=caseLine+1;
				// Sets the shop mode, switches to it at once, and ends the line, so the script
				// moves on while the shop is open.
				showShop(true,Byte.parseByte(script[pos]));
				changeSubState(8);
				
				
				execute();
				return;
			}case 21:{//查询拥有装备
				Log.printLine("脚本解析器---- 查询拥有装备");
				byte slot=Byte.parseByte(script[caseLine+1]),equipId=Byte.parseByte(script[caseLine+2]);
				byte qty=Byte.parseByte(script[caseLine+3]);
				// Counts bag copies (masked to 0..65535) plus one for each of roster actors 0 and
				// 1 that has it equipped; example: 1 in the bag and 1 worn by the leader gives 2,
				// which meets qty 2.
				int owned=PackageStore.findSlot(slot, equipId)&0xffff;
				if(ActorRoster.actors[0].equipment[slot]==equipId){
					owned++;
				}
				if(ActorRoster.actors[1]!=null && ActorRoster.actors[1].equipment[slot]==equipId){
					owned++;
				}
				caseLine+=3;
				if(owned<qty){
					Log.printLine("脚本解析器----装备:"+EquipmentTable.getName(equipId)+
							" 拥有数量:"+(PackageStore.findSlot(slot,equipId)&0xffff)+",小于条件"+
								qty+"条件不成立!");
					execute();
					return;
				}else{ 
					Log.printLine("条件成立!");
				}
				break;
			}case 22:{//获得装备
				Log.printLine("脚本解析器---- 获得装备");
				byte slot=Byte.parseByte(script[caseLine+1]),equipId=Byte.parseByte(script[caseLine+2]);
				byte qty=Byte.parseByte(script[caseLine+3]);
				PackageStore.addItem(slot, equipId, qty);
				execute();
				return;
			}case 23:{//移除装备
				Log.printLine("脚本解析器---- 移除装备");
				byte slot=Byte.parseByte(script[caseLine+1]),equipId=Byte.parseByte(script[caseLine+2]);
				byte qty=Byte.parseByte(script[caseLine+3]);
				PackageStore.consumeItem(slot,equipId,qty);
				execute();
				return;
			}case 24:{//拥有道具
				Log.printLine("脚本解析器---- 拥有道具");
				byte qty=0,itemId=0;
				itemId=Byte.parseByte(script[caseLine+1]);
				qty=Byte.parseByte(script[caseLine+2]);
				caseLine+=2;
				// Slot 5 is the slot used for items in commands 24, 25, 26 and 36.
				if((PackageStore.findSlot((byte)5,itemId)&0xffff)<qty){
					Log.printLine("脚本解析器----道具:"+ItemData.getName(itemId)+
							" 拥有数量:"+(PackageStore.findSlot((byte)5,itemId)&0xffff)+",小于条件"+
								qty+"条件不成立!");
					execute();
					return;
				}else{ 
					Log.printLine("条件成立!");
				}
				break;
			}case 25:{//获得道具
				Log.printLine("脚本解析器---- 获得道具");
				byte itemId=0,qty=0;
				itemId=Byte.parseByte(script[caseLine+1]);
				qty=Byte.parseByte(script[caseLine+2]);
				PackageStore.addItem(5,itemId,qty);
				execute();
				return;
			}case 26:{//移除道具
				Log.printLine("脚本解析器---- 移除道具");
				byte itemId=0,qty=0;
				itemId=Byte.parseByte(script[caseLine+1]);
				qty=Byte.parseByte(script[caseLine+2]);
				PackageStore.consumeItem((byte)5,itemId,qty);  
				execute();
				return;
			}case 27:{//拥有金钱
				Log.printLine("脚本解析器---- 拥有金钱");
				int qty=Integer.parseInt(script[caseLine+1]);
				caseLine++;
				// Money below qty fails; 35 below is the inverse test.
				if(ActorRoster.getMoney()<qty){  
					Log.printLine("脚本解析器----当前金钱为:"+ActorRoster.getMoney()+
							",小于 "+qty+" 条件不成立!");
					execute();
					return;
				}else{ 
					Log.printLine("条件成立!");
				}
				break;
			}case 28:{//获得金钱
				Log.printLine("脚本解析器---- 获得金钱");
				int qty=Integer.parseInt(script[caseLine+1]);
				ActorRoster.addMoney(qty);
				execute();
				return;
			}case 29:{//扣除金钱
				Log.printLine("脚本解析器---- 扣除金钱");
				int qty=Integer.parseInt(script[caseLine+1]);
				ActorRoster.addMoney(-qty);
				execute();
				return;
			}case 30:{//等级高于
				Log.printLine("脚本解析器---- 等级高于");
				byte type=Byte.parseByte(script[caseLine+1]);
				byte lv=Byte.parseByte(script[caseLine+2]);
				caseLine+=2;
				// A missing roster member fails the condition as well as a lower level.
				if(ActorRoster.actors[type]==null||
						ActorRoster.actors[type].level<lv){ 
					if(ActorRoster.actors[type]!=null)
						Log.printLine(" 人物:"+RoleTable.getName(ActorRoster.actors[type].type)+" 等级为:"+ 
									ActorRoster.actors[type].level+" 小于 "+lv+" 条件不成立!");
					execute();
					return;
				}else{ 
					Log.printLine("条件成立!");
				}
				break;
			}case 31:{//更改等级
				Log.printLine("脚本解析器---- 更改等级");
				byte type=Byte.parseByte(script[caseLine+1]);
				byte lvChange=Byte.parseByte(script[caseLine+2]);
				// Sets the level directly, while command 32 changes it by a delta.
				ActorRoster.actors[type].setLevel(lvChange);
				execute();
				return;
			}case 32:{//增减等级
				Log.printLine("脚本解析器---- 增减等级");
				byte type=Byte.parseByte(script[caseLine+1]);
				byte lvChange=Byte.parseByte(script[caseLine+2]);
				ActorRoster.upgradeActor(type, lvChange);
				execute();
				return;
			}case 33:{//回复属性
				Log.printLine("脚本解析器---- 回复属性");
				ActorRoster.refillActors();
				execute();
				return;
			}case 34:{//等级低于
				Log.printLine("脚本解析器---- 等级低于");
				byte type=Byte.parseByte(script[caseLine+1]);
				byte lv=Byte.parseByte(script[caseLine+2]);
				caseLine+=2;
				if(ActorRoster.actors[type]==null||
						ActorRoster.actors[type].level>=lv){ 
					if(ActorRoster.actors[type]!=null)
						Log.printLine(" 人物:"+RoleTable.getName(ActorRoster.actors[type].type)+" 等级为:"+ 
									ActorRoster.actors[type].level+" >= "+lv+" 条件不成立!");
					execute();
					return;
				}
				break;
			}case 35:{//金钱不足
				Log.printLine("脚本解析器---- 金钱不足");
				int qty=Integer.parseInt(script[caseLine+1]);
				caseLine++;
				if(ActorRoster.getMoney()>=qty){  
					Log.printLine("脚本解析器----当前金钱为:"+ActorRoster.getMoney()+
							" >= "+qty+" 条件不成立!");
					execute();
					return;
				}
				break;
			}case 36:{//道具不足
				Log.printLine("脚本解析器---- 道具不足");
				byte qty=0,itemId=0;
				itemId=Byte.parseByte(script[caseLine+1]);
				qty=Byte.parseByte(script[caseLine+2]);
				caseLine+=2;
				if((PackageStore.findSlot((byte)5,itemId)&0xffff)>=qty){
					Log.printLine("脚本解析器----道具:"+ItemData.getName(itemId)+
							" 拥有数量:"+(PackageStore.findSlot((byte)5,itemId)&0xffff)+" >= "+
								qty+"条件不成立!");
					execute();
					return;
				}else{ 
					Log.printLine("条件成立!");
				}
				break;
			}case 37:{//装备不足
				Log.printLine("脚本解析器---- 装备不足");
				byte slot=Byte.parseByte(script[caseLine+1]),equipId=Byte.parseByte(script[caseLine+2]);
				byte qty=Byte.parseByte(script[caseLine+3]);
				int owned=PackageStore.findSlot(slot, equipId)&0xffff;
				if(ActorRoster.actors[0].equipment[slot]==equipId){
					owned++;
				}
				if(ActorRoster.actors[1]!=null && ActorRoster.actors[1].equipment[slot]==equipId){
					owned++;
				}
				caseLine+=3;
				if(owned>=qty){
					Log.printLine("脚本解析器----装备:"+EquipmentTable.getName(equipId)+
							" 拥有数量:"+(PackageStore.findSlot(slot,equipId)&0xffff)+" >= "+
								qty+"条件不成立!");
					execute();
					return;
				}else{ 
					Log.printLine("条件成立!");
				}
				break;
			}case 40:{//设置焦点
				Log.printLine("脚本解析器---- 获得焦点");
				byte id=0;
				// Any previous focus is removed first, even when the new id is invalid and no new
				// focus is set.
				if(focusNpcId>-1&&getActor(focusNpcId)!=null){ 
					getActor(focusNpcId).disableFocus();
				}
				caseLine++;
				if((id=Byte.parseByte(script[caseLine]))>-1&&getActor(id)!=null){ 
					getActor(id).enableFocus();
					focusNpcId=id;
				}else{ 
					Log.printLine("ID 不正确 无法获取NPC 设置焦点");
				}
				execute();
				return;
			}case 41:{//人物移动到
				Log.printLine("脚本解析器---- 人物移动到");
				byte id=Byte.parseByte(script[caseLine+1]);
				int x=Integer.parseInt(script[caseLine+2]);
				int y=Integer.parseInt(script[caseLine+3]);
				byte mode=Byte.parseByte(script[caseLine+4]);
				byte face=Byte.parseByte(script[caseLine+5]);
				// Target x, y, movement mode and final facing go to the actor, and the line blocks
				// with actorMoving set.
				getActor(id).moveToTarget(mode, x, y,face);
				moveNpcId=id;//设置当前移动人物ID
				actorMoving=true;//设置当前移动为真
				return;
			}case 42:{//方向移动
				Log.printLine("脚本解析器---- 方向移动 ");
				byte id=Byte.parseByte(script[caseLine+1]);
				byte x=Byte.parseByte(script[caseLine+2]);
				byte y=Byte.parseByte(script[caseLine+3]);
				byte len=Byte.parseByte(script[caseLine+4]);
				getActor(id).moveByStep(x, y,len);
				moveNpcId=id;//设置当前移动人物ID
				actorMoving=true;//设置当前移动为真
				return;
			}case 43:{//队伍移动到
				Log.printLine("脚本解析器---- 队伍移动到 ");
				// Arguments are target x, target y, move mode and final facing; update then steps
				// the party each frame until isMoveComplete is true.
				setMove(Integer.parseInt(script[caseLine+1]),
						Integer.parseInt(script[caseLine+2]),
						Byte.parseByte(script[caseLine+3]),
						Byte.parseByte(script[caseLine+4]));
				return;
			}case 44:{//转身
				Log.printLine("脚本解析器---- NPC 转身 ");
				byte id=Byte.parseByte(script[caseLine+1]);
				byte face=Byte.parseByte(script[caseLine+2]);
				// After turning, a fixed 1000 ms wait holds the line before it ends.
				getActor(id).direction=face;
				waitDuration=1000;
				waitStart=System.currentTimeMillis();
				waiting=true;
				return;
			}case 45:{//对焦至地图(瞬时)
				Log.printLine("脚本解析器---- 对焦至地图 (瞬时) ");
				int x=Integer.parseInt(script[caseLine+1]);
				int y=Integer.parseInt(script[caseLine+2]);
				// Instant centering; the line ends at once, unlike command 46.
				camera.scrollTo(true,-1,-1,x,y);
				execute();
				return;
			}case 46:{//镜头移动至地图(延时)
				Log.printLine("脚本解析器---- 镜头移动至地图 (延时)");
				int x=Integer.parseInt(script[caseLine+1]);
				int y=Integer.parseInt(script[caseLine+2]);
				byte face=Byte.parseByte(script[caseLine+3]),len=Byte.parseByte(script[caseLine+4]);
				// Delayed scroll with direction and length; returns without execute, so the line
				// stays blocked until execute runs.
				camera.scrollTo(false,face,len,x,y);
				return;
			}case 47:{//人物归位
				Log.printLine("脚本解析器---- 人物归位");
				byte id=Byte.parseByte(script[caseLine+1]);
				byte index=Byte.parseByte(script[caseLine+2]);
				byte len=Byte.parseByte(script[caseLine+3]);
				if(getActor(id)!=null)
					getActor(id).setTargetFromSaved(index,len);
				moveNpcId=id;//设置当前移动人物ID
				actorMoving=true;//设置当前移动为真
				return;
			}case 48:{//恢复状态
				Log.printLine("脚本解析器---- 恢复状态 ");
				byte id=Byte.parseByte(script[caseLine+1]);
				if(getActor(id)!=null)
					getActor(id).restoreState();
				execute();
				return;
			}case 49:{//移除焦点
				Log.printLine("脚本解析器---- 移除焦点 ");
				byte id=Byte.parseByte(script[caseLine+1]);
				if(getActor(id)!=null){ 
					getActor(id).disableFocus();
					focusNpcId=-1;
				}
				execute();
				return;
			}case 50:{//对焦至人物(瞬时)
				Log.printLine("脚本解析器---- 对焦至人物 (瞬时) ");
				byte id=Byte.parseByte(script[caseLine+1]);
				Log.printLine(" NPCID="+id);
				Log.printLine(" NPC="+(getActor(id)==null));
				// Reads the actor's current coordinates and centers the camera there at once.
				int x=getActor(id).x;
				Log.printLine(" xp="+x);
				int y=getActor(id).y;
				Log.printLine(" yp="+y);
				camera.scrollTo(true,-1,-1,x,y);
				execute();
				return;
			}case 51:{//镜头移动至人物(延时)
				Log.printLine("脚本解析器---- 镜头移动至人物 (延时) ");
				byte id=Byte.parseByte(script[caseLine+1]);
				byte face=Byte.parseByte(script[caseLine+2]),len=Byte.parseByte(script[caseLine+3]);
				int x=getActor(id).x;
				int y=getActor(id).y;
				camera.scrollTo(false,face,len,x,y);
				return;
			}case 52:{//隐藏人物
				Log.printLine("脚本解析器---- 隐藏人物 ");
				getActor(Byte.parseByte(script[caseLine+1])).disable();
				execute();
				return;
			}case 53:{//显示人物
				Log.printLine("脚本解析器---- 显示人物 ");
				getActor(Byte.parseByte(script[caseLine+1])).enable();
				execute();
				return;
			}case 54:{//人物状态
				Log.printLine("脚本解析器---- 人物状态 ");
				byte id=Byte.parseByte(script[caseLine+1]);
				Log.printLine("人物ID:"+id);
				byte state=Byte.parseByte(script[caseLine+2]);
				Log.printLine("状态:"+state);
				// Applies the state with the second argument true, unlike setHeroIdle which passes
				// false.
				getActor(id).setState(state,true);
				execute();
				return;
			}case 55:{//记录状态
				Log.printLine("脚本解析器---- 记录状态 ");
				byte id=Byte.parseByte(script[caseLine+1]);
				Log.printLine("人物ID:"+id);
				getActor(id).clearFlags();
				execute();
				return;
			}case 56:{//人物抖动
					Log.printLine("脚本解析器---- 人物抖动");
					caseLine++;
					byte id=Byte.parseByte(script[caseLine]);
					// The shake is started only for an NPC that exists and is visible; otherwise
					// the line ends at once.
					if(getActor(id)==null){ 
						Log.printLine(" 当前NPC:"+id+" 不存在,语句错误!");
						execute();
						return;
					}else if(!getActor(id).visible){
						Log.printLine(" 当前NPC:"+id+" 状态不可视,语句错误!");
						execute();
						return;
					}
					getActor(id).setShake(Byte.parseByte(script[caseLine+1]),
												Byte.parseByte(script[caseLine+2]));
					return;
			}case 57:{//载入人物
				Log.printLine("脚本解析器---- 载入人物");
				// Eleven tokens after the command id plus the current map id describe the new
				// actor.
				Assets.addActorFromStrings(camera.mapId,script[caseLine+1],script[caseLine+2],
					script[caseLine+3],script[caseLine+4],script[caseLine+5],
					script[caseLine+6],script[caseLine+7],script[caseLine+8],
					script[caseLine+9],script[caseLine+10],script[caseLine+11]);
				execute();
				return;
			}case 58:{//高度变化
					Log.printLine("脚本解析器---- 高度变化 ");
					caseLine++;
					byte id=Byte.parseByte(script[caseLine]);
					byte off=Byte.parseByte(script[caseLine+1]);
					if(getActor(id)!=null)
						getActor(id).adjustYOffset(off);
					execute();
					return;
				}case 59:{//人物瞬移
					Log.printLine("脚本解析器---- 人物瞬移 ");
					byte id=Byte.parseByte(script[caseLine+1]);
					int x=Integer.parseInt(script[caseLine+2]),y=Integer.parseInt(script[caseLine+3]);
					byte face=Byte.parseByte(script[caseLine+4]);
					if(getActor(id)!=null)
						getActor(id).saveAndSetPosition(face, x, y);
					moveNpcId=id;//设置当前移动人物ID
					execute();
					return;
				}case 60:{//战斗
					Log.printLine("脚本解析器---- 战斗 ");
					camera.startTransition();
					Hero e1=null,e2=null,e3=null;
					byte subScriptId=Byte.parseByte(script[caseLine+1]),eLv=0;
					byte monsterType=-1;
					
					monsterType=Byte.parseByte(script[caseLine+2]);
					// Enemy level is the leader's level plus the offset; example: leader 10 with
					// offset "-2" gives level 8. A type of -1 leaves that of the three enemy slots
					// empty.
					eLv=(byte)(ActorRoster.actors[0].level+Byte.parseByte(script[caseLine+3]));
					if(monsterType>-1){ 
						e1=new Hero(monsterType, eLv,null);
						e1.activate();
					}
					
					monsterType=Byte.parseByte(script[caseLine+4]);
					eLv=(byte)(ActorRoster.actors[0].level+Byte.parseByte(script[caseLine+5]));
					if(monsterType>-1){ 
						e2=new Hero(monsterType, eLv,null);
						e2.activate();
					}
					
					monsterType=Byte.parseByte(script[caseLine+6]);
					eLv=(byte)(ActorRoster.actors[0].level+Byte.parseByte(script[caseLine+7]));
					if(monsterType>-1){ 
						e3=new Hero(monsterType, eLv,null);
						e3.activate();
					}
					
					//开始调试
					String ts=null;
					if(e1!=null)
						ts=(ts+"ID1="+e1.type+" Lv1="+e1.level);
					if(e2!=null)
						ts=(ts+" ID2="+e2.type+" Lv2="+e2.level);
					if(e3!=null)
						ts=(ts+" ID3="+e3.type+" Lv3="+e3.level);
					Log.printLine(ts);
					
					String[][] tscript=null;
					// -1 means no branch script; otherwise that branch becomes the battle's
					// script.
					if(subScriptId>-1){ 
						tscript=scriptOptions[subScriptId];
						Log.printLine(tscript[0][1]);
					}
					showBattle(true,tscript,e1,e2,e3);
					// Requests the battle scene and returns without execute, so the line stays
					// blocked during the battle.
					SceneInfo.request((byte)2,0);
					
					return;
				}case 61:{//战斗胜利
					Log.printLine("脚本解析器---- 战斗胜利 ");
					// Ends the line when the last battle was lost; command 62 ends it when the
					// battle was won.
					if(!battleWon){
						execute();
						return;
					}
					break;
				}case 62:{//战斗失败
					Log.printLine("脚本解析器---- 战斗失败 ");
					if(battleWon){
						execute();
						return;
					}
					break;
				}case 70:{//黑屏
					Log.printLine("脚本解析器---- 黑屏 ");
					Transition.initTransition(true);
					// The mask leaves the int unchanged; example: argument 2 gives fadeState 3,
					// which paint draws as wipe kind 2 to black.
					fadeState=(byte)(0xffffffff&(Byte.parseByte(script[++caseLine])+1));
					return;
				}case 71:{//亮屏
					Log.printLine("脚本解析器---- 亮屏");
					Transition.initTransition(false);
					// Example: argument 2 gives fadeState -3, which paint draws as wipe kind 2
					// back in.
					fadeState=(byte)(-(0xffffffff&(Byte.parseByte(script[++caseLine])+1)));
					return;
				}case 74:{//等待
					Log.printLine("脚本解析器---- 等待时间");
					caseLine++;
					// The token is in seconds; example: "3" waits 3000 ms.
					waitDuration=Integer.parseInt(script[caseLine]);
					Log.printLine("等待时间为"+waitDuration+"秒");
					waitDuration*=1000;
					waitStart=System.currentTimeMillis() ;
					waiting=true;
					return;
				}case 75:{//跳转
					Log.printLine("脚本解析器---- 跳转语句");
					caseLine++;
					// Set one below the target because runScriptStep increments scriptPc after
					// this returns; example: jump to 5 stores 4 and the next line run is 5.
					scriptPc=(byte)(Byte.parseByte(script[caseLine])-1);
					
					execute();
					return;
				}case 79:{//隐藏元素
					Log.printLine("脚本解析器---- 隐藏元素 ");
					byte slot=Byte.parseByte(script[caseLine+1]);
					byte index=Byte.parseByte(script[caseLine+2]);
					// Hides layer object index in slot on the map; 80 shows it again.
					camera.updateLayerObject(slot, index, false);
					execute();
					return;
				}case 80:{//显示元素
					Log.printLine("脚本解析器---- 显示元素 ");
					byte slot=Byte.parseByte(script[caseLine+1]);
					byte index=Byte.parseByte(script[caseLine+2]);
					camera.updateLayerObject(slot, index, true);
					execute();
					return;
				}case 81:{//加入队伍
					Log.printLine("脚本解析器---- 加入队伍 ");
					byte id=Byte.parseByte(script[caseLine+1]);
					NpcActor npc=getActor(id);
					String[] message=new String[1];
					if(npc!=null){ 
						// The new member copies the leader's position and facing and the NPC's
						// graphics before the capacity check.
						MovingActor member=new MovingActor(id);
						member.x=party[0].x;
						member.y=party[0].y;
						member.direction=party[0].direction;
						member.icon=npc.icon;
						member.extraFrames=npc.extraFrames;
						member.frames=npc.frames;
						// With two or more active actors the join is refused and the message
						// blocks the line until execute runs.
						if(ActorRoster.activeCount>=2){
							message[0]="当前队伍已满,无法加入队伍!";
							dialogBox.listener=this;
							dialogBox.showOptions(Globals.smallFont,-1,message);
							dialogOpen=true;
							return;
						}
						// The map NPC is hidden and replaced by the party member in slot 1, which
						// is also registered for rendering and id lookup.
						npc.disable();
						setTeamMember(member,1);
						ActorRoster.spawnActor(id);
						camera.addRenderObject(member);
						addActor(member);
					}else{ 
						message[0]="NPC:"+id+"不在场景内!";
						dialogBox.listener=this;
						dialogBox.showOptions(Globals.smallFont,-1,message);
						dialogOpen=true;
						return;
					}
					execute();
					return;
				}case 82:{//离开队伍
					Log.printLine("脚本解析器---- 离开队伍 ");
					byte index=Byte.parseByte(script[caseLine+1]);
					// The NPC id is read before the roster entry is removed, and that id is then
					// used to hide the actor.
					byte npcId=ActorRoster.actors[index].type;
					ActorRoster.removeActor(index);
					setTeamMember(null,index);
					getActor(npcId).disable();
					execute();
					return;
				}case 83:{//切换场景
					Log.printLine("脚本解析器---- 切换场景 ");
					byte mapId=Byte.parseByte(script[caseLine+1]),type=0;
					posId=Byte.parseByte(script[caseLine+2]);
					type=Byte.parseByte(script[caseLine+3]);
					Log.printLine("******************** 前往地图ID:"+
							mapId+"  loading 使用 "+type+" 号类型!");
					// Going from map 1 to map 13 while PayScreen.isPurchased(1) is false shows the
					// pay screen and ends the script through command 85 instead.
					if(camera.mapId==1&&mapId==13&&!PayScreen.isPurchased(1)){
						saveState.setSelection(1,0);
						changeSubState(64);
						executeCommand(85,caseLine,script);
						return;
					}
					MenuScreen.setState(type);
					// Starts the map change and returns without execute, so the line stays blocked
					// while the scene switches.
					GameCanvas.getInstance().switchScene((byte)2, 0,mapId);
					return;
				}case 84:{//结束本句
					Log.printLine("脚本解析器---- 结束本句");
					execute();
					return;
				}case 85:{//结束脚本
					Log.printLine("脚本解析器---- 结束脚本");
					// Set to the last index so the increment in runScriptStep reaches
					// scriptLines.length and the next step ends the script.
					scriptPc=(short)(scriptLines.length-1);
					execute();
					return;
				}case 86:{//抖屏
					Log.printLine("脚本解析器---- 抖屏");
					// Shake mode and duration in seconds; the shake stops when execute ends this
					// wait.
					shakeMode=Byte.parseByte(script[caseLine+1]);
					waitDuration=Integer.parseInt(script[caseLine+2]);
					Log.printLine("等待时间为"+waitDuration+"秒");
					waitDuration*=1000;
					waitStart=System.currentTimeMillis() ;
					waiting=true;
					return;
				}case 88:{//播放CG
					Log.printLine("脚本解析器---- 播放CG");
					// The token is the loader argument for the CG overlay, entered through the
					// loading screen.
					enterSubState(2,Byte.parseByte(script[caseLine+1]));
					return;
				}case 90:{//存储游戏
					Log.printLine("脚本解析器---- 存储游戏");
					// Opens the save slot view in save mode; the line blocks while it is open.
					SaveSlotMenu.setLoadMode(false);
					SaveSlotMenu.setMode((byte)2);
					saveGameOpen=true;
					return;
				}case 93:{//内嵌游戏
					Log.printLine("脚本解析器---- 内嵌游戏");
					enterSubState(32,-1);
					return;
				}case 91:{//结束游戏
					// Switches scene with no log line and no execute, so the line stays blocked.
					GameCanvas.getInstance().switchScene((byte)0, 16, -1);
					return;
				}case 100:{//瞬移归位
					Log.printLine("脚本解析器---- 瞬移归位 ");
					byte id=Byte.parseByte(script[caseLine+1]);
					// Returns the NPC to its saved position and ends the line.
					if(getActor(id)!=null)
						getActor(id).restorePosition();
					moveNpcId=id;//设置当前移动人物ID
					execute();
					return;
				}
			default:{
				// Unknown ids are only logged and then chain like a passed condition.
				Log.printLine("脚本解析器---- 无法识别的语句");
			}
		}
		// While tokens remain, the token after caseLine is parsed as the next command id; at the
		// end of the line execute ends it.
		if(caseLine<script.length-1){
			caseLine++;
			executeCommand(Integer.parseInt(script[caseLine]),caseLine,script);
		}else{ 
			execute();
			return;
		}
	}
	
	/**
	 * Static so a menu can record the choice without the instance; commands 12 and 13 compare
	 * against it, and endScript resets it to -1.
	 */
	public final static void setSelectedOption(byte index) {
		selectedOption = index;
	}
	
	/**
	 * 设置移动目标
	 */
	private void setMove(int x, int y, byte mode, byte facing) {
		// moveState is reset so the first axis check can lock its direction; update starts
		// stepping on the next frame.
		targetX = x;
		targetY = y;
		moveMode = mode;
		moveFacing = facing;
		moveState = -1;
		moveActive = true;
	}
	
	/**
	 * 检查是否到达目标
	 * 到达返回true
	 */
	private boolean isMoveComplete() {
		// Example for mode 4: y is walked first; once y is done a locked y direction (0 or 1) is
		// cleared so x can lock its own, and the move completes only when both axes report done.
		boolean xDone = false;
		boolean yDone = false;
		switch(moveMode) {
            case 4:
			yDone=checkYAxis();
			if (yDone) {
				if (moveState < 2) {
					moveState = -1;
				}
				xDone=checkXAxis();
			}
			break;
            default:
			xDone=checkXAxis();
			if (xDone) {
				if(moveState > 1) {
					moveState = -1;
				}
				yDone=checkYAxis();
			}
			break;
		}
		if (xDone && yDone) {
			return true;
		}
		return false;
	}
	
	/** 检查x轴是否到达目标 */
	private boolean checkXAxis() {
		// The axis also counts as done when the wanted direction differs from the locked one;
		// example: step 4 from x 10 to 12 reaches 14, then direction 2 differs from locked 3, so x
		// stops at 14.
		if (linkNodes[0].x < targetX) {
			direction=3;
		} else if (linkNodes[0].x > targetX) {
			direction=2;
		} else {
			return true;
		}
		if (moveState < 0) {
			moveState = direction;
		} else if (moveState != direction) {
			return true;
		}
		moveActorStep(direction);
		return false;
	}
	
	/** 检查y轴是否到达目标 */
	private boolean checkYAxis() {
		// Y grows downward here: direction 0 increases y and 1 decreases it, matching
		// moveActorStep.
		if (linkNodes[0].y < targetY) {
			direction=0;
		} else if (linkNodes[0].y > targetY) {
			direction=1;
		} else {
			return true; 
		}
		if (moveState < 0) {
			moveState = direction;
		} else if (moveState != direction) {
			return true;
		}
		moveActorStep(direction);
		return false;
	}
	
	/** 移动一步 */
	private void moveActorStep(byte dir) {
		// A step in a new direction only turns the leader; movement starts on the next call, once
		// the facing matches.
		setHeroIdle();
		if (dir != party[0].direction) {
			party[0].direction = dir;
			linkNodes[0].direction = dir;
			party[0].updateFrontPoint();
		} else {
			// Each node takes the position of its next node, so the trail shifts by one, and the
			// walk stops on the last node, which is then moved.
			focusLink = links.tail;
			while(true) {
				if (focusLink.next != null) {
					focusLink.direction=focusLink.next.direction;
					focusLink.x=focusLink.next.x;
					focusLink.y=focusLink.next.y;
					focusLink = focusLink.next;
				} else {
					break;
				}
			}
			// The camera scroll gets the coordinate before the move is added.
			byte len = party[0].getStep();
			switch(dir) {
            case 0:/**下**/
				camera.scrollStep((byte)0,focusLink.y,len);
				focusLink.y+=len;
				break;
            case 1:/**上**/
				camera.scrollStep((byte)1,focusLink.y,len);
				focusLink.y-=len;
				break;
            case 2:/**左**/
				camera.scrollStep((byte)2,focusLink.x,len);
				focusLink.x-=len;
				break;
            case 3:/**右**/
				camera.scrollStep((byte)3,focusLink.x,len);
				focusLink.x+=len;
				break;
			}
			// linkNodes and party have the same length, so each present member takes its node's
			// facing and coordinates.
			for (int i = linkNodes.length - 1; i >= 0; i--) {
				if (party[i] != null) {
					party[i].direction=(byte)linkNodes[i].direction;
					party[i].x=linkNodes[i].x;
					party[i].y=linkNodes[i].y;
					party[i].updateFrontPoint();
				}
			}
		}
	}
	
	// ======================= 扩展接口 =======================
	
	public final void showBattle(boolean custom,String[][] s,Hero e1,Hero e2,Hero e3) {
		// Only configures the battle scene; showing it is left to the caller, as command 60 does
		// with SceneInfo.request.
		battleState.setScript(custom,s);
		battleState.setEnemies(e1, e2, e3);
	}
	
	public final void showShop(boolean open,int type) {
		// Only sets the shop mode; command 20 switches to the shop afterwards.
		shopState.setMode(type, open);
	}
	
	
	
	/**
	 * Static accessor, so it needs a live instance.
	 */
	public static byte getPosId() {
		return instance.posId;
	}

	public static String saveGame(final DataOutputStream out) throws IOException {
		out.writeByte(instance.camera.mapId);
		byte d=instance.party[0].direction;
		// 方向、x、y 依次占用高位到低位,x与y各15位
		out.writeInt(((d<<15|instance.party[0].x)<<15)|instance.party[0].y);
		Log.printLine(" Game has been saved!");
		
		// Returns the map name with a trailing space to the caller.
		return instance.camera.mapName+" ";
	}


	public static void loadGame(final DataInputStream dis) throws IOException {
		// Marks the position as pending so the next updateActorPositions places the party at the
		// loaded spot instead of the map start.
		GameConfig.pendingSwitch=true;
		GameConfig.mapId=dis.readByte();
		int packed=dis.readInt();
		// The unsigned shift reads the top two bits as the direction; example: 1077018674 gives
		// direction 1, x 100 and y 50.
		GameConfig.savedDirection=(byte)(packed>>>30);
		GameConfig.savedX=(packed>>>15)&0x7fff;
		GameConfig.savedY=packed&0x7fff;
		Log.printLine(" Game has been loaded !");
	}
}
