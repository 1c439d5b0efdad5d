/*
 * Runs one turn-based fight between up to three party members and up to three enemies. Slots 0–2
 * always mean the party and 3–5 the enemies. Key input picks an actor, a ring-menu choice, a skill
 * or item, and a target, then queues a three-byte action packet and sets stage to 2. While stage
 * is 2, each paint waits until every fighter and the shared TouchInput are idle, then decides
 * whether the battle is won or lost, who acts next, or whether a new round starts. setEnemies must
 * run before loadResources, and onHide resets state only after finishBattle has cleared
 * runningFlag.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The class acts as the listener of the dialog box that script commands open, and its public
 * execute() moves the script on to its next line.
 */
public final class BattleScreen extends Scene implements Action {
	/** 父场景引用 */
	public GameState game;
	/** 单例实例 */
	private static BattleScreen instance;
	/**
	 * Shared across instances: update() ticks it every frame, and refreshReady() also needs its
	 * isReady() before the next turn can be chosen.
	 */
	public static TouchInput battleState;
	/** 物品菜单 */
	public static ItemMenu itemMenu;

	/** 结算步骤: 0=初始 1~3=已展示对应队员经验 4=已展示金钱 5=已掉落物品 6=已掉落装备 */
	private int resultStage;
	/** 获得的总经验值 */
	private int expGained;
	/** 掉落金钱 */
	private int moneyGained;
	/** 升级前等级 */
	private int levelBefore;
	/** 动作状态: 0=选择武功 1=选择目标 */
	private byte actionState = 0;
	/** 待执行的动作包 */
	private Vector actionQueue;
	/** 战斗阶段: 0=我方行动 1=对方行动 2=行动进行中 5=我方胜利 6=我方失败 */
	public byte stage = 0;
	/** 当前子菜单状态 (0~3) */
	public byte subMenu = 0;
	/** 滚轮向左转动中 */
	private boolean scrollingLeft = false;
	/** 滚轮向右转动中 */
	private boolean scrollingRight = false;
	/** 选中菜单项索引 */
	private byte menuSlot = 0;
	/** 菜单滚轮位置 */
	private byte wheelPos = 0;
	/** 菜单环绕偏移表 */
	private final int[][] wheelOffsets = {
			{0, -35}, {10, -34}, {19, -30}, {26, -25},
			{30, -19}, {32, -13}, {33, -9}, {34, -6},
			{34, -3}, {35, 0}, {33, 9}, {29, 18},
			{24, 25}, {18, 29}, {12, 31}, {8, 32},
			{5, 33}, {2, 33}, {0, 35}, {-11, 32},
			{-20, 28}, {-27, 23}, {-31, 17}, {-33, 11},
			{-32, 7}, {-31, 4}, {-31, 1}, {-35, 0},
			{-34, -12}, {-31, -21}, {-25, -28}, {-19, -32},
			{-13, -33}, {-9, -34}, {-6, -35}, {-3, -35}
	};
	/** 当前执行动作角色索引 */
	private byte currentActor = 0;
	/** 当前选中的武功槽位 */
	private byte skillState = 0;
	/** 目标方 (0=我方 1=敌方) */
	private byte targetSide = 0;
	/** 目标索引 */
	private byte targetIndex = 0;

	/** 站位 [槽位][x,y] */
	private final int[][] teamPositions = {
			{176, 165}, {182, 189}, {195, 218},
			{72, 142}, {57, 188}, {42, 236}
	};
	/** 光标位置 [槽位][x,y] */
	private final int[][] cursorPositions = {
			{136, 165}, {142, 189}, {155, 218},
			{112, 142}, {97, 188}, {82, 236}
	};
	/** 我方英雄数组 (3个槽位) */
	private Hero[] team = null;
	/** 敌方英雄数组 (3个槽位) */
	private Hero[] enemies = null;
	/** 是否带有战斗脚本 */
	private boolean hasScript = false;
	/** 横幅消息显示状态 */
	private boolean bannerShowing = false;
	/** 横幅消息类型索引 (对应 bannerTexts) */
	private byte bannerMessage = 0;
	/** 横幅提示文字表 */
	private String[] bannerTexts = {
			"不能使用", "使用物品", "技能施放失败",
			"施放技能", "逃跑失败", "完全防御",
			"内力不足", "怒气不足", "未领悟该技能",
			"缺少必须道具", "上下进行选择"
	};
	/** 当前选中的武功项 */
	private byte cursorRow = 0;
	/** 当前页偏移 */
	private byte pageOffset = 0;
	/** 武功名称列表 */
	private String[] skillNames;
	/** 武功消耗列表 */
	private String[] skillCosts;
	/** 武功总数 */
	private byte skillCount = 0;
	/** 选中武功的等级说明 (滚动显示) */
	private String skillDescription = "";
	/** 选中武功的描述 */
	private String selectedDescription = "";
	/** 描述文字宽度 */
	private int skillDescriptionWidth = 0;
	/** 描述滚动 X */
	private int descScroll = 0;
	/** 武功面板宽度 */
	private final int panelWidth = 152;
	/** 武功面板高度 */
	private final int panelHeight = 152;
	/** 垂直中心偏移 */
	private final int lineOffset = (20 - Globals.cjkCharWidth) / 2;
	/** HP/MP 条宽度 */
	private int barWidth = 60;
	/** HP/MP 条剪裁宽度 */
	private int barClipWidth = 0;
	/** 我方角色1准备完成 */
	public boolean member0Ready = true;
	/** 我方角色2准备完成 */
	public boolean member1Ready = true;
	/** 我方角色3准备完成 */
	public boolean member2Ready = true;
	/** 敌方角色1准备完成 */
	public boolean enemy0Ready = true;
	/** 敌方角色2准备完成 */
	public boolean enemy1Ready = true;
	/** 敌方角色3准备完成 */
	public boolean enemy2Ready = true;
	/** 状态机就绪 */
	public boolean stateReady = true;
	/** 战斗进行标志 (1=战斗中, 0=已结束) */
	private byte runningFlag = 0;
	/** 不可逃跑的战斗 */
	private boolean autoBattle = false;
	/** 当前轮次 */
	private int roundCount = 1;
	/** 脚本语句索引 */
	private int scriptIndex = 0;
	/** 脚本执行偏移 */
	private int scriptOffset = 1;
	/** 脚本执行触发 */
	private boolean scriptReady = true;
	/** 脚本执行动作权限 */
	private boolean scriptCanRun = true;
	/** 对话框打开状态 */
	private boolean dialogOpen = false;
	/** 脚本语句分段 */
	private static String[][] scriptLines = null;
	/** 当前动作数据 */
	private byte[] currentAction;
	/** 横幅动画帧计数 */
	private int flashFrame = 0;
	/** 横幅 Y 偏移 */
	private int bannerY = -28;

	/**
	 * team and enemies stay null here; setEnemies fills them in, and loadResources and the input
	 * handlers need them in place first.
	 */
	public BattleScreen() {
		actionQueue = new Vector();
		battleState = new TouchInput();
		battleState.reset();
		itemMenu = new ItemMenu();
		Assets.loadHudResSafe();
	}

	/** 获取单例实例 */
	public static BattleScreen getInstance() {
		// Made on first call and reused afterwards, so battle state outlives one fight and is only
		// cleared by onHide once runningFlag is 0.
		if (instance == null) instance = new BattleScreen();
		return instance;
	}

	/**
	 * Needs setEnemies to have been called, since both arrays are dereferenced. Sprites load only
	 * for enemies flagged active, which matches the release condition in clearTeam.
	 */
	public final void loadResources(int arg) {
		for (byte i = 0; i < enemies.length; i++) {
			if (enemies[i] != null && enemies[i].active) enemies[i].loadSprite();
		}
		placeFighters();
		// A nonzero flag makes onHide keep all battle state; only finishBattle sets it back to 0.
		runningFlag = 1;
	}

	public final void onShow() {
		// Each showing restarts input at actor selection.
		subMenu = 0;
	}

	public final void onHide() {
		// Hiding the scene mid-battle keeps everything; the full reset below runs only after the
		// battle has ended.
		if (runningFlag != 0) return;
		resultStage = 0;
		expGained = 0;
		moneyGained = 0;
		levelBefore = 0;
		actionState = 0;
		actionQueue.removeAllElements();
		stage = 0;
		subMenu = 0;
		scrollingLeft = false;
		scrollingRight = false;
		menuSlot = 0;
		wheelPos = 0;
		currentActor = 0;
		targetSide = 0;
		targetIndex = 0;
		bannerShowing = false;
		skillNames = null;
		skillCosts = null;
		skillCount = 0;
		cursorRow = 0;
		pageOffset = 0;
		skillDescription = "";
		selectedDescription = "";
		skillDescriptionWidth = 0;
		descScroll = 0;
		barWidth = 60;
		barClipWidth = 0;
		member0Ready = true;
		member1Ready = true;
		member2Ready = true;
		enemy0Ready = true;
		enemy1Ready = true;
		enemy2Ready = true;
		stateReady = true;
		roundCount = 1;
		scriptIndex = 0;
		scriptOffset = 1;
		scriptReady = true;
		scriptCanRun = true;
		dialogOpen = false;
		// scriptLines is static, so it is cleared here; the next setScript call supplies new
		// lines.
		scriptLines = null;
		// Drops both arrays so the next setEnemies/loadTeam allocates new ones.
		clearTeam();
		System.gc();
		Log.printLine(" battleRelease 执行完毕~! ");
	}

	public final void onKeyPress(int keyCode) {
		// While a script dialog is open, every key goes to the dialog, so the battle menus cannot
		// change underneath it.
		if (dialogOpen) {
			game.dialogBox.keyPressed(keyCode);
			return;
		}
		dispatchKey(keyCode);
	}

	/** 按键分发 */
	private void dispatchKey(int keyCode) {
		// Stage 0 is player input, 5 the victory result pages and 6 defeat; in stages 1 and 2 keys
		// are ignored.
		switch (stage) {
			case 0:
				switch (subMenu) {
					case 0:
						handleMenuKey(keyCode);
						Log.printLine("当前选择了 人物 ->进入 4选项状态");
						return;
					case 1:
						handleWheelKey(keyCode);
						Log.printLine("当前选择了 四选项 ->进入 列表");
						return;
					case 2:
						handleSkillKey(keyCode);
						return;
					case 3:
						handleItemKey(keyCode);
						return;
				}
				return;
			case 5:
				// Each key press shows the next result page, and resultStage records which page is
				// up: 1–3 mean the exp page of that slot's member is shown, 4 money, 5 item drops,
				// 6 equipment drops.
				switch (resultStage) {
					case 0:
						int totalExp = 0;
						int totalGold = 0;
						// Every non-null enemy adds to the rewards, whatever its hp.
						for (byte loop = 0; loop < enemies.length; loop = (byte) (loop + 1)) {
							if (enemies[loop] != null) {
								// nextInt()>>>1 is never negative, so taking it modulo (max-min+1)
								// and adding min gives a value in [min,max]; for example min 10,
								// max 14 gives r%5 in 0..4 and an exp of 10..14.
								totalExp += (TextUtils.getRandom().nextInt() >>> 1) % (GameData.calcExpRewardMax(enemies[loop].type, enemies[loop].level) - GameData.calcExpRewardMin(enemies[loop].type, enemies[loop].level) + 1) + GameData.calcExpRewardMin(enemies[loop].type, enemies[loop].level);
								totalGold += (TextUtils.getRandom().nextInt() >>> 1) % (GameData.calcMoneyRewardMax(enemies[loop].type, enemies[loop].level) - GameData.calcMoneyRewardMin(enemies[loop].type, enemies[loop].level) + 1) + GameData.calcMoneyRewardMin(enemies[loop].type, enemies[loop].level);
							}
						}
						Log.printLine(new StringBuffer("allExps=").append(totalExp).toString());
						Log.printLine(new StringBuffer("allMoney=").append(totalGold).toString());
						expGained = totalExp;
						// The whole total, not a share, is later given to each living member in
						// turn.
						moneyGained = totalGold;
						Log.printLine(new StringBuffer("playerWinExp=").append(expGained).toString());
						// The popup is hidden while its lines are replaced and shown again once
						// the page is built.
						GameState.messagePopup.setVisible(false);
						// Only the first living member among slots 0, 1, 2 is paid here; cases 1
						// and 2 pay the others on later key presses.
						if (team[0] != null && team[0].hp > 0) {
							resultStage = 1;
							GameState.messagePopup.addLine(RoleTable.getName(team[0].type));
							GameState.messagePopup.addLine(new StringBuffer("获得经验:  ").append(expGained).toString());
							// The level is saved before addExp so that a level-up can be found by
							// comparing afterwards.
							levelBefore = team[0].level;
							team[0].addExp(expGained);
							if (team[0].level > levelBefore) {
								GameState.messagePopup.addLine(new StringBuffer("升至 ").append(team[0].level).append(" 级").toString());
								GameState.messagePopup.addLine("获得技能点数");
								GameState.messagePopup.addLine("菜单内可领悟技能");
							}
						} else if (team[1] != null && team[1].hp > 0) {
							resultStage = 2;
							GameState.messagePopup.addLine(RoleTable.getName(team[1].type));
							GameState.messagePopup.addLine(new StringBuffer("获得经验:  ").append(expGained).toString());
							levelBefore = team[1].level;
							team[1].addExp(expGained);
							if (team[1].level > levelBefore) {
								GameState.messagePopup.addLine(new StringBuffer("升至 ").append(team[1].level).append(" 级").toString());
								GameState.messagePopup.addLine("获得技能点数");
								GameState.messagePopup.addLine("菜单内可领悟技能");
							}
						} else if (team[2] != null && team[2].hp > 0) {
							resultStage = 3;
							GameState.messagePopup.addLine(RoleTable.getName(team[2].type));
							GameState.messagePopup.addLine(new StringBuffer("获得经验:  ").append(expGained).toString());
							levelBefore = team[2].level;
							team[2].addExp(expGained);
							if (team[2].level > levelBefore) {
								GameState.messagePopup.addLine(new StringBuffer("升至 ").append(team[2].level).append(" 级").toString());
								GameState.messagePopup.addLine("获得技能点数");
								GameState.messagePopup.addLine("菜单内可领悟技能");
							}
						}
						GameState.messagePopup.setVisible(true);
						return;
					// After slot 0's page, slot 1 and then slot 2 get their exp; if neither is
					// alive, the money page comes next.
					case 1:
						GameState.messagePopup.setVisible(false);
						if (team[1] != null && team[1].hp > 0) {
							resultStage = 2;
							GameState.messagePopup.addLine(RoleTable.getName(team[1].type));
							GameState.messagePopup.addLine(new StringBuffer("获得经验:  ").append(expGained).toString());
							levelBefore = team[1].level;
							team[1].addExp(expGained);
							if (team[1].level > levelBefore) {
								GameState.messagePopup.addLine(new StringBuffer("升至 ").append(team[1].level).append(" 级").toString());
								GameState.messagePopup.addLine("获得技能点数");
								GameState.messagePopup.addLine("菜单内可领悟技能");
							}
						} else if (team[2] != null && team[2].hp > 0) {
							resultStage = 3;
							GameState.messagePopup.addLine(RoleTable.getName(team[2].type));
							GameState.messagePopup.addLine(new StringBuffer("获得经验:  ").append(expGained).toString());
							levelBefore = team[2].level;
							team[2].addExp(expGained);
							if (team[2].level > levelBefore) {
								GameState.messagePopup.addLine(new StringBuffer("升至 ").append(team[2].level).append(" 级").toString());
								GameState.messagePopup.addLine("获得技能点数");
								GameState.messagePopup.addLine("菜单内可领悟技能");
							}
						} else {
							// Money is added to the roster exactly once, on whichever page first
							// reaches stage 4.
							resultStage = 4;
							GameState.messagePopup.addLine(new StringBuffer("得到金钱: ").append(moneyGained).toString());
							ActorRoster.addMoney(moneyGained);
						}
						GameState.messagePopup.setVisible(true);
						return;
					// After slot 1's page only slot 2 remains to check.
					case 2:
						GameState.messagePopup.setVisible(false);
						if (team[2] != null && team[2].hp > 0) {
							resultStage = 3;
							GameState.messagePopup.addLine(RoleTable.getName(team[2].type));
							GameState.messagePopup.addLine(new StringBuffer("获得经验:  ").append(expGained).toString());
							levelBefore = team[2].level;
							team[2].addExp(expGained);
							if (team[2].level > levelBefore) {
								GameState.messagePopup.addLine(new StringBuffer("升至 ").append(team[2].level).append(" 级").toString());
								GameState.messagePopup.addLine("获得技能点数");
								GameState.messagePopup.addLine("菜单内可领悟技能");
							}
						} else {
							resultStage = 4;
							GameState.messagePopup.addLine(new StringBuffer("得到金钱: ").append(moneyGained).toString());
							ActorRoster.addMoney(moneyGained);
						}
						GameState.messagePopup.setVisible(true);
						return;
					// Reached only after slot 2's exp page.
					case 3:
						GameState.messagePopup.setVisible(false);
						resultStage = 4;
						GameState.messagePopup.addLine(new StringBuffer("得到金钱:  ").append(moneyGained).toString());
						ActorRoster.addMoney(moneyGained);
						GameState.messagePopup.setVisible(true);
						return;
					// If the drop roll adds no line, the missing return lets this same key press
					// fall into case 5, so an empty item page is skipped.
					case 4:
						GameState.messagePopup.setVisible(false);
						resultStage = 5;
						giveItemDrops();
						if (GameState.messagePopup.hasMessages) {
							GameState.messagePopup.setVisible(true);
							return;
						}
					// Same fall-through: with no equipment dropped, the battle ends on this key
					// press.
					case 5:
						GameState.messagePopup.setVisible(false);
						resultStage = 6;
						giveEquipDrops();
						if (GameState.messagePopup.hasMessages) {
							GameState.messagePopup.setVisible(true);
							return;
						}
					case 6:
						GameState.messagePopup.setVisible(false);
						// The win flag is set before finishBattle switches the game's substate.
						game.battleWon = true;
						finishBattle();
						return;
				}
				return;
			// A defeat has one page; the next key ends the battle with battleWon false.
			case 6:
				switch (resultStage) {
					case 0:
						GameState.messagePopup.setVisible(false);
						game.battleWon = false;
						finishBattle();
						return;
				}
				return;
		}
	}

	/** 第一层菜单按键 */
	private void handleMenuKey(int keyCode) {
		// Up/2 and Down/8 move among party members that are present, alive and have not acted;
		// Fire/5 opens the ring menu.
		if (GameConfig.keyUp == keyCode || Canvas.KEY_NUM2 == keyCode) {
			selectPrevActor();
		} else if (GameConfig.keyDown == keyCode || Canvas.KEY_NUM8 == keyCode) {
			selectNextActor();
		} else if (GameConfig.keyFire == keyCode || Canvas.KEY_NUM5 == keyCode) {
			subMenu = 1;
		}
	}

	/** 第二层列表按键 */
	private void handleWheelKey(int keyCode) {
		// Left starts the wheel turning right and Right starts it turning left; paintWheel moves
		// it one step per frame, and these keys are ignored while a turn is still running.
		if (GameConfig.keyLeft == keyCode || Canvas.KEY_NUM4 == keyCode) {
			if (!scrollingLeft && !scrollingRight) {
				scrollingRight = true;
				return;
			}
		} else if (GameConfig.keyRight == keyCode || Canvas.KEY_NUM6 == keyCode) {
			if (!scrollingLeft && !scrollingRight) {
				scrollingLeft = true;
				return;
			}
		} else if (GameConfig.keySoftRight == keyCode) {
			subMenu = 0;
			return;
		}
		// Confirmation is taken only while the wheel is at rest, so menuSlot matches the icon
		// sitting under the frame.
		if (!scrollingLeft && !scrollingRight) {
			switch (menuSlot) {
				case 0:
					if (GameConfig.keyFire == keyCode || Canvas.KEY_NUM5 == keyCode) {
						subMenu = 2;
						// The list opens with row 1 highlighted, and the description below reads
						// skillIds[1] to match. skillState is set only once the cursor moves or a
						// skill is confirmed.
						cursorRow = 1;
						skillNames = new String[getFighter(currentActor).skillIds.length];
						skillCosts = new String[getFighter(currentActor).skillIds.length];
						for (byte loop = 0; loop < skillNames.length; loop = (byte) (loop + 1)) {
							skillNames[loop] = Skills.getSkillName(getFighter(currentActor).skillIds[loop]);
							// The cost column is kept as a string; paintSkillList hides entries
							// equal to "0".
							skillCosts[loop] = new StringBuffer().append(Skills.getLevelMpCost(getFighter(currentActor).skillIds[loop], getFighter(currentActor).skillLevels[loop])).toString();
						}
						skillCount = (byte) skillNames.length;
						skillDescription = Skills.describeSkillLevel(getFighter(currentActor).skillIds[1], getFighter(currentActor).skillLevels[1]);
						skillDescriptionWidth = Globals.smallFont.stringWidth(skillDescription);
						// 140 starts the marquee at the right edge of the 140-px clip drawn in
						// paintSkillList.
						descScroll = 140;
						selectedDescription = Skills.getSkillDescription(getFighter(currentActor).skillIds[1]);
						return;
					}
					break;
				case 1:
					if (GameConfig.keyFire == keyCode || Canvas.KEY_NUM5 == keyCode) {
						subMenu = 3;
						// The item target cursor starts on the first party member who can still
						// act.
						targetIndex = firstReadyPlayer();
						itemMenu.open();
						return;
					}
					break;
				case 2:
					// Slots 2 and 3 handle the raw key themselves.
					handleShopKey(keyCode);
					return;
				case 3:
					handleFleeKey(keyCode);
					return;
			}
		}
	}

	/** 武功列表按键 */
	private void handleSkillKey(int keyCode) {
		// actionState 0 chooses the skill, 1 chooses its target.
		switch (actionState) {
			case 0:
				handleSkillListKey(keyCode);
				return;
			case 1:
				handleTargetConfirm(keyCode);
				return;
		}
	}

	/** 选择上一个可行动角色 */
	private void selectPrevActor() {
		// Walks down from the current slot, skipping empty, fallen or already-acted members; if it
		// runs past slot 0 the current actor stays. Example: current 2, slot 1 empty, slot 0 ready
		// gives 0.
		byte prev = currentActor;
		do {
			if (--prev < 0) {
				prev = currentActor;
				break;
			}
		} while (!hasMember(prev) || getFighter(prev).hp <= 0 || !getFighter(prev).canAct);

		currentActor = prev;
		Log.printLine("-----------------------------------------" + currentActor);
	}

	/** 选择下一个可行动角色 */
	private void selectNextActor() {
		// Mirror of selectPrevActor, bounded by slot 2.
		byte next = currentActor;
		do {
			if (++next > 2) {
				next = currentActor;
				break;
			}
		} while (!hasMember(next) || getFighter(next).hp <= 0 || !getFighter(next).canAct);
		currentActor = next;
	}

	/** 检查指定槽位是否有人物 */
	private boolean hasMember(byte index) {
		// Any slot outside 0..5 counts as empty.
		switch (index) {
			case 0: return team[0] != null;
			case 1: return team[1] != null;
			case 2: return team[2] != null;
			case 3: return enemies[0] != null;
			case 4: return enemies[1] != null;
			case 5: return enemies[2] != null;
			default: return false;
		}
	}

	/** 武功选择按键 */
	private void handleSkillListKey(int keyCode) {
		// Down moves the highlight within the four visible rows and scrolls the page at row 3.
		// Example with skillCount 6: at row 3, pageOffset goes 0→1→2 and then stops because 2+3 is
		// no longer below 5, so entries 2..5 are on screen.
		if (GameConfig.keyUp != keyCode && Canvas.KEY_NUM2 != keyCode) {
			if (GameConfig.keyDown == keyCode || Canvas.KEY_NUM8 == keyCode) {
				if (cursorRow < 3) {
					if (cursorRow < skillCount - 1) cursorRow++;
				} else if (pageOffset + cursorRow < skillCount - 1) {
					pageOffset++;
				}
				// List row n maps to fighter state n+4 for getSkillId and getSkillLevel.
				skillState = (byte) (pageOffset + cursorRow + 4);
				setTargetSide(currentActor);
				skillDescription = Skills.describeSkillLevel(getFighter(currentActor).getSkillId(skillState), getFighter(currentActor).getSkillLevel(skillState));
				selectedDescription = Skills.getSkillDescription(getFighter(currentActor).getSkillId(skillState));
				skillDescriptionWidth = Globals.smallFont.stringWidth(skillDescription);
				descScroll = 140;
			} else if (GameConfig.keyLeft != keyCode && GameConfig.keyRight != keyCode) {
				// Confirming checks each condition in turn and shows a banner on the first
				// failure; drawBanner shows bannerTexts[bannerMessage + 1], so 7 selects the
				// "skill not learned" text.
				if (keyCode == Canvas.KEY_NUM5 || keyCode == GameConfig.keySoftLeft || GameConfig.keyFire == keyCode) {
					skillState = (byte) (pageOffset + cursorRow + 4);
					setTargetSide(currentActor);
					byte skill = getFighter(currentActor).getSkillId(skillState);
					byte skillLevel = getFighter(currentActor).getSkillLevel(skillState);
					byte requiredItem = Skills.getRequiredItem(skill);
					if (skillLevel < 1) {
						bannerShowing = true;
						bannerMessage = 7;
						return;
					}
					if (requiredItem > -1) {
						// The low 16 bits of findSlot's result for pack 5 are read as the item
						// count.
						Log.printLine(new StringBuffer("需使用道具ID=").append(requiredItem).append(" 当前数量为数量为:").append(PackageStore.findSlot((byte) 5, requiredItem) & 0xFFFF).toString());
						if ((PackageStore.findSlot((byte) 5, requiredItem) & 0xFFFF) < 1) {
							Log.printLine(new StringBuffer("道具ID:").append(requiredItem).append(" 数量不足,技能无法释放!").toString());
							bannerShowing = true;
							bannerMessage = 8;
							return;
						}
					}
					// Type 4 skills need a full anger of 100, whose banner is index 6 ("not enough
					// anger"); every other type needs at least its level's MP cost, whose banner
					// is index 5 ("not enough inner power").
					switch (Skills.getSkillType(skill)) {
						case 4:
							if (getFighter(currentActor).anger < 100) {
								bannerShowing = true;
								bannerMessage = 6;
								return;
							}
							break;
						default:
							if (Skills.getLevelMpCost(skill, skillLevel) > getFighter(currentActor).mp) {
								bannerShowing = true;
								bannerMessage = 5;
								return;
							}
							break;
					}
					// Sets where the target cursor starts: friendly skills start on the party,
					// hostile ones on the first enemy that can still act; the else branch gives
					// the same choice seen from an enemy slot.
					if (currentActor < 3) {
						switch (targetSide) {
							case 0:
								targetIndex = (byte) (team[0] != null ? 0 : 1); // 一人的队伍在 1 号位
								break;
							case 1:
								targetIndex = firstReadyEnemy();
								break;
						}
					} else {
						switch (targetSide) {
							case 0:
								targetIndex = 3;
								break;
							case 1:
								targetIndex = firstReadyPlayer();
								break;
						}
					}
					// Nothing is spent yet; cost and required item are taken only when the target
					// is confirmed.
					actionState = 1;
				} else if (GameConfig.keySoftRight == keyCode) {
					actionState = 0;
					subMenu = 1;
				}
			}
		} else {
			// Up is the reverse of Down: the row moves up, and at row 0 the page scrolls back.
			if (cursorRow > 0) {
				cursorRow--;
			} else if (pageOffset > 0) {
				pageOffset--;
			}
			skillState = (byte) (pageOffset + cursorRow + 4);
			setTargetSide(currentActor);
			skillDescription = Skills.describeSkillLevel(getFighter(currentActor).getSkillId(skillState), getFighter(currentActor).getSkillLevel(skillState));
			selectedDescription = Skills.getSkillDescription(getFighter(currentActor).getSkillId(skillState));
			skillDescriptionWidth = Globals.smallFont.stringWidth(skillDescription);
			descScroll = 140;
		}
		Log.printLine(new StringBuffer("whichPlayerAction 当前选择什么技能进行攻击:  ").append(skillState).toString());
		Log.printLine(new StringBuffer("当前攻击技能施法对象 是敌友: 0友 1敌:  ").append(targetSide).toString());
		Log.printLine(new StringBuffer("当前角色为: ").append(currentActor).toString());
	}

	/** 目标确认按键 */
	private void handleTargetConfirm(int keyCode) {
		// Down steps the target forward: side 0 walks party slots including fallen members, side 1
		// walks living enemies only.
		if (GameConfig.keyUp != keyCode && Canvas.KEY_NUM2 != keyCode) {
			if (GameConfig.keyDown == keyCode || Canvas.KEY_NUM8 == keyCode) {
				switch (targetSide) {
					case 0: moveTargetForward((byte) 0); return;
					case 1: moveTargetForward((byte) 1); return;
				}
				return;
			}
			if (GameConfig.keyLeft == keyCode || GameConfig.keyRight == keyCode) return;
			if (keyCode != Canvas.KEY_NUM5 && keyCode != GameConfig.keySoftLeft && GameConfig.keyFire != keyCode) {
				if (GameConfig.keySoftRight == keyCode) {
					actionState = 0;
					return;
				}
				return;
			}
			// On confirm: take the required item, queue the action, pay anger or MP, step a melee
			// attacker up to the target, mark the actor as done, and go to stage 2 so no input is
			// taken until the animations finish.
			byte skill = getFighter(currentActor).getSkillId(skillState);
			byte skillLevel = getFighter(currentActor).getSkillLevel(skillState);
			boolean melee = Skills.isMelee(skill);
			byte requiredItem = Skills.getRequiredItem(skill);
			if (requiredItem > -1) PackageStore.consumeItem((byte) 5, requiredItem, 1);
			// Must run before skillState is cleared below, since the packet reads the skill at
			// that state.
			applyAction(currentActor, skillState);
			switch (Skills.getSkillType(skill)) {
				case 4:
					getFighter(currentActor).setAnger(0);
					break;
				default:
					getFighter(currentActor).setMp(getFighter(currentActor).mp - Skills.getLevelMpCost(skill, skillLevel));
					break;
			}
			// Each cursorPositions entry sits 40 px in front of the matching teamPositions entry;
			// attacking enemy slot 3 at (72,142) moves the attacker to (112,142).
			if (melee) getFighter(currentActor).setPosition(cursorPositions[targetIndex][0], cursorPositions[targetIndex][1]);
			getFighter(currentActor).canAct = false;
			actionState = 0;
			stage = 2;
			// firstReadyPlayer falls back to 0 when nobody is ready, so currentActor is only a
			// default until paintMenu rechecks.
			currentActor = firstReadyPlayer();
			skillState = 0;
			targetIndex = 0;
			targetSide = 0;
			cursorRow = 0;
			pageOffset = 0;
			subMenu = 0;
			return;
		}
		switch (targetSide) {
			case 0:
				moveTargetBack((byte) 0);
				return;
			case 1:
				moveTargetBack((byte) 1);
				return;
		}
	}

	/** 构建行动动作包 (目标模式 + 施放者 + 目标) */
	private byte[] buildActionPacket(byte actorSlot) {
		// Byte 0 is the target mode of the skill at its level; processActions treats 1 as a single
		// target and 2 as the whole side. Byte 1 takes currentActor, which every caller passes as
		// actorSlot. An unknown slot returns all zeros, which processActions ignores.
		byte[] action = new byte[3];
		switch (actorSlot) {
			case 0:
				action[0] = (byte) Skills.getLevelTargetMode(team[0].getSkillId(skillState), team[0].getSkillLevel(skillState));
				break;
			case 1:
				action[0] = (byte) Skills.getLevelTargetMode(team[1].getSkillId(skillState), team[1].getSkillLevel(skillState));
				break;
			case 2:
				action[0] = (byte) Skills.getLevelTargetMode(team[2].getSkillId(skillState), team[2].getSkillLevel(skillState));
				break;
			case 3:
				action[0] = (byte) Skills.getLevelTargetMode(enemies[0].getSkillId(skillState), enemies[0].getSkillLevel(skillState));
				break;
			case 4:
				action[0] = (byte) Skills.getLevelTargetMode(enemies[1].getSkillId(skillState), enemies[1].getSkillLevel(skillState));
				break;
			case 5:
				action[0] = (byte) Skills.getLevelTargetMode(enemies[2].getSkillId(skillState), enemies[2].getSkillLevel(skillState));
				break;
			default:
				return action;
		}
		action[1] = currentActor;
		action[2] = targetIndex;
		return action;
	}

	/** 第三个菜单项确认按键 */
	private void handleShopKey(int keyCode) {
		// Confirm on slot 2 hands control to the game's substate 8.
		if (GameConfig.keyFire == keyCode || Canvas.KEY_NUM5 == keyCode) {
			openShop();
		}
	}

	/** 道具选择按键 */
	private void handleItemKey(int keyCode) {
		// A selected item (id above -1) means a party target is being chosen; otherwise keys go to
		// the item menu.
		if (itemMenu.selectedId > -1) {
			// Item targets are limited to party slots 0–2, fallen members included.
			if (GameConfig.keyUp == keyCode || Canvas.KEY_NUM2 == keyCode) {
				moveTargetBack((byte) 0);
				return;
			}
			if (GameConfig.keyDown == keyCode || Canvas.KEY_NUM8 == keyCode) {
				moveTargetForward((byte) 0);
				return;
			}
			if (keyCode != Canvas.KEY_NUM5 && keyCode != GameConfig.keySoftLeft && GameConfig.keyFire != keyCode) {
				if (GameConfig.keySoftRight == keyCode) {
					actionState = 0;
					subMenu = 1;
					return;
				}
				return;
			}
			// Item kind sets the effect: 1 heals one living target, 2 heals all living members, 5
			// revives one target and heals it, and 6 revives all and heals all; any other kind
			// leaves -1.
			int effectType = -1;
			Log.printLine(new StringBuffer("当前使用对象为: ").append(targetIndex).toString());
			Log.printLine(new StringBuffer("当前使用物品为背包栏: ").append(itemMenu.selectedIndex).toString());
			Log.printLine(new StringBuffer("当前使用物品为道具栏ID: ").append(itemMenu.selectedId).toString());
			Log.printLine(new StringBuffer("当前使用物品直接加血: ").append(ItemData.getHpBonus(itemMenu.selectedId)).toString());
			Log.printLine(new StringBuffer("当前使用物品直接加魔: ").append(ItemData.getMpBonus(itemMenu.selectedId)).toString());
			Log.printLine(new StringBuffer("当前使用物品直接加血百分比: ").append(ItemData.getHpPercent(itemMenu.selectedId)).toString());
			Log.printLine(new StringBuffer("当前使用物品直接加魔百分比: ").append(ItemData.getMpPercent(itemMenu.selectedId)).toString());
			int hpGain = 0;
			int mpGain = 0;
			switch (ItemData.getKind(itemMenu.selectedId)) {
				case 1:
					if (getFighter(targetIndex).hp <= 0) {
						bannerShowing = true;
						// -1 shows bannerTexts[0], "cannot use", and the return at case -1 below
						// keeps the item in the pack.
						bannerMessage = -1;
						effectType = -1;
						Log.printLine("--------------------------------------------");
						break;
					}
					bannerShowing = true;
					bannerMessage = 0;
					effectType = 0;
					break;
				case 2:
					bannerShowing = true;
					bannerMessage = 0;
					effectType = 2;
					break;
				case 5:
					bannerShowing = true;
					bannerMessage = 0;
					effectType = 1;
					Log.printLine("--------------------------------------------");
					break;
				case 6:
					bannerShowing = true;
					bannerMessage = 0;
					effectType = 3;
					break;
			}
			switch (effectType) {
				// Returns before the item is consumed and before the turn ends.
				case -1: return;
				case 1: {
					Hero revivedTarget = getFighter(targetIndex);
					if (revivedTarget.hp <= 0) {
						// A revived target is set to state 0 and hp 1 before the heal in case 0
						// adds to it.
						revivedTarget.setState((byte) 0);
						revivedTarget.setHp(1);
					}
				}
				// 复活后继续为目标回复
				case 0: {
					Hero target = getFighter(targetIndex);
					// Integer maths: hpMax 500, 20 percent and bonus 50 give 500*20/100+50 = 150.
					hpGain = target.hpMax * ItemData.getHpPercent(itemMenu.selectedId) / 100 + ItemData.getHpBonus(itemMenu.selectedId);
					mpGain = target.mpMax * ItemData.getMpPercent(itemMenu.selectedId) / 100 + ItemData.getMpBonus(itemMenu.selectedId);
					// A floating number appears only for a nonzero HP gain; MP gains have none.
					if (hpGain != 0) target.effects.add((byte) 0, (byte) 0, hpGain, target.screenX, target.screenY);
					target.setHp(target.hp + hpGain);
					target.setMp(target.mp + mpGain);
					break;
				}
				case 3:
					// Revives every fallen member and then falls into case 2, so the revived are
					// healed too.
					for (byte loop = 0; loop < 3; loop = (byte) (loop + 1)) {
						Hero fallen = getFighter(loop);
						if (fallen != null && fallen.hp <= 0) {
							fallen.setState((byte) 0);
							fallen.setHp(1);
						}
					}
				// 复活后继续为全体回复
				case 2:
					for (byte loop = 0; loop < 3; loop = (byte) (loop + 1)) {
						Hero target = getFighter(loop);
						if (target != null && target.hp > 0) {
							hpGain = target.hpMax * ItemData.getHpPercent(itemMenu.selectedId) / 100 + ItemData.getHpBonus(itemMenu.selectedId);
							mpGain = target.mpMax * ItemData.getMpPercent(itemMenu.selectedId) / 100 + ItemData.getMpBonus(itemMenu.selectedId);
							if (hpGain != 0) target.effects.add((byte) 0, (byte) 0, hpGain, target.screenX, target.screenY);
							target.setHp(target.hp + hpGain);
							target.setMp(target.mp + mpGain);
						}
					}
					break;
			}
			// One unit is taken from the chosen slot of pack 5.
			PackageStore.consumeSlot((byte) 5, itemMenu.selectedIndex, 1);
			if (effectType <= -1) return;
			// Ends the turn the same way a skill does, but also resets the ring menu to slot 0.
			actionState = 0;
			stage = 2;
			currentActor = firstReadyPlayer();
			skillState = 0;
			targetIndex = firstReadyEnemy();
			targetSide = 0;
			cursorRow = 0;
			pageOffset = 0;
			menuSlot = 0;
			wheelPos = 0;
			subMenu = 0;
		} else {
			// Once the item menu closes without a choice, input returns to the ring menu.
			itemMenu.handleKey(keyCode);
			if (itemMenu.visible) return;
			actionState = 0;
			subMenu = 1;
		}
	}

	/** 逃跑按键 (调试模式下另有快捷键) */
	private void handleFleeKey(int keyCode) {
		// In escapable battles with the console flag set, 0 ends the fight, Up refills the party
		// and Down refills the enemies.
		if (!autoBattle) {
			if (GameConfig.console && keyCode == Canvas.KEY_NUM0) {
				finishBattle();
				return;
			}
			if (GameConfig.console && keyCode == GameConfig.keyUp) {
				for (byte loop = 0; loop < team.length; loop = (byte) (loop + 1)) {
					if (team[loop] != null) team[loop].refill();
				}
				return;
			}
			if (GameConfig.console && keyCode == GameConfig.keyDown) {
				for (byte loop = 0; loop < enemies.length; loop = (byte) (loop + 1)) {
					if (enemies[loop] != null) enemies[loop].refill();
				}
				return;
			}
		}
		if (GameConfig.keyFire == keyCode || Canvas.KEY_NUM5 == keyCode) {
			// An escape roll of 0..999 at or below 50 succeeds, so 51 chances in 1000; it never
			// succeeds when autoBattle is set.
			if (!autoBattle && (TextUtils.getRandom().nextInt() >>> 1) % 1000 <= 50) {
				finishBattle();
				return;
			}
			// A failed escape shows bannerTexts[4] and uses up the actor's turn without queuing
			// any action.
			bannerShowing = true;
			bannerMessage = 3;
			getFighter(currentActor).canAct = false;
			// If another party member can still act, input goes back to actor selection; otherwise
			// the enemy side takes stage 1.
			if (isReady(team[0]) || isReady(team[1]) || isReady(team[2])) {
				actionState = 0;
				stage = 0;
				currentActor = firstReadyPlayer();
				subMenu = 0;
				return;
			}
			stage = 1;
			actionState = 0;
		}
	}

	/** 切换引擎子状态 8 */
	private void openShop() {
		// Passes control to the game's substate 8; runningFlag stays 1, so onHide keeps the battle
		// state.
		game.showShop(false, 0);
		game.changeSubState(8);
	}

	/** 显示横幅消息 */
	public static void showBanner(int messageIndex) {
		// Needs getInstance to have run first. The index uses the same +1 offset into bannerTexts
		// as drawBanner.
		instance.bannerMessage = (byte) messageIndex;
		instance.bannerShowing = true;
	}

	/** 移动目标光标向前 */
	private void moveTargetForward(byte side) {
		// Side 0 walks up to slot 2 skipping empty slots; side 1 walks up to slot 5 skipping empty
		// or fallen enemies. Running off the end keeps the current target.
		byte slot = targetIndex;
		switch (side) {
			case 0:
				do {
					if (++slot > 2) {
						slot = targetIndex;
						break;
					}
				} while (!hasMember(slot));
				break;
			case 1:
				do {
					if (++slot > 5) {
						slot = targetIndex;
						break;
					}
				} while (!hasMember(slot) || getFighter(slot).hp <= 0);
				break;
			default:
				return;
		}
		targetIndex = slot;
	}

	/** 移动目标光标向后 */
	private void moveTargetBack(byte side) {
		// For side 1 the walk stops before slot 3, so enemy targeting never reaches the party.
		byte slot = targetIndex;
		switch (side) {
			case 0:
				do {
					if (--slot < 0) {
						slot = targetIndex;
						break;
					}
				} while (!hasMember(slot));
				break;
			case 1:
				do {
					if (--slot < 3) {
						slot = targetIndex;
						break;
					}
				} while (!hasMember(slot) || getFighter(slot).hp <= 0);
				break;
			default:
				return;
		}
		targetIndex = slot;
	}

	/** NPC 回合决策 (随机选择武功和目标) */
	private void planNpcTurn() {
		// Runs on every update while stage is 1 and moves stage to 2, so each enemy turn is
		// planned only once. Unlike the player path, it takes no MP, anger or items.
		Log.printLine("1--------------------------------------------");
		subMenu = 0;
		Log.printLine("2--------------------------------------------");
		// paintMenu sets stage 1 only when some enemy can act, which lets the random pick end.
		currentActor = (byte) pickReadyFighter(3, 5);
		Log.printLine("3--------------------------------------------");
		// (r>>>1)%5+4 gives states 4..8, which are the first five skill rows.
		skillState = (byte) ((TextUtils.getRandom().nextInt() >>> 1) % 5 + 4);
		Log.printLine("4--------------------------------------------");
		setTargetSide(currentActor);
		Log.printLine("5--------------------------------------------");
		// targetSide 1 means the opposing side, so an enemy aims at party slots 0–2; otherwise it
		// picks among its own side.
		targetIndex = (byte) (targetSide == 1 ? pickLivingFighter(0, 2) : pickLivingFighter(3, 5));
		Log.printLine("6--------------------------------------------");
		byte skill = getFighter(currentActor).getSkillId(skillState);
		Log.printLine("7--------------------------------------------");
		Log.printLine("8--------------------------------------------");
		boolean melee = Skills.isMelee(skill);
		Log.printLine("9--------------------------------------------");
		applyAction(currentActor, skillState);
		Log.printLine("10--------------------------------------------");
		if (melee) {
			getFighter(currentActor).setPosition(cursorPositions[targetIndex][0], cursorPositions[targetIndex][1]);
		}
		Log.printLine("11--------------------------------------------");
		getFighter(currentActor).canAct = false;
		Log.printLine("12--------------------------------------------");
		actionState = 0;
		stage = 2;
		currentActor = firstReadyPlayer();
		skillState = 0;
		targetIndex = firstReadyEnemy();
		targetSide = 0;
		subMenu = 0;
		Log.printLine("13--------------------------------------------");
	}

	/** 随机选择就绪角色 */
	private int pickReadyFighter(int minIndex, int maxIndex) {
		// Keeps drawing until a slot in range is present, alive and able to act, so the range must
		// hold at least one such fighter.
		int randomIndex = 0;
		while (true) {
			randomIndex = (TextUtils.getRandom().nextInt() >>> 1) % (maxIndex - minIndex + 1) + minIndex;
			Log.printInt(randomIndex);
			if (getFighter((byte) randomIndex) != null && getFighter((byte) randomIndex).hp > 0 && getFighter((byte) randomIndex).canAct) break;
		}
		return randomIndex;
	}

	/** 随机选择存活角色 */
	private int pickLivingFighter(int minIndex, int maxIndex) {
		// Same rejection sampling as pickReadyFighter, but without the canAct test.
		int randomIndex = 0;
		while (true) {
			randomIndex = (TextUtils.getRandom().nextInt() >>> 1) % (maxIndex - minIndex + 1) + minIndex;
			Log.printInt(randomIndex);
			if (getFighter((byte) randomIndex) != null && getFighter((byte) randomIndex).hp > 0) break;
		}
		return randomIndex;
	}

	/** 设置目标方 (根据武功性质) */
	private void setTargetSide(byte slot) {
		// Uses skillState, so callers set it before calling.
		targetSide = (byte) (Skills.targetsEnemies(getFighter(slot).getSkillId(skillState)) ? 1 : 0);
	}

	/** 根据槽位返回战斗角色 */
	private Hero getFighter(byte slot) {
		// Any slot outside 0..5 gives null.
		switch (slot) {
			case 0: return team[0];
			case 1: return team[1];
			case 2: return team[2];
			case 3: return enemies[0];
			case 4: return enemies[1];
			case 5: return enemies[2];
			default: return null;
		}
	}

	/** 应用行动 (将动作包入队) */
	private void applyAction(byte slot, byte state) {
		// Only the latest action stays queued; processActions keeps reading it every frame until
		// the next action replaces it.
		if (actionQueue.size() != 0) actionQueue.removeAllElements();
		switch (slot) {
			case 0:
				if (team[0] != null) team[0].setState(state);
				break;
			case 1:
				if (team[1] != null) team[1].setState(state);
				break;
			case 2:
				if (team[2] != null) team[2].setState(state);
				break;
			case 3:
				if (enemies[0] != null) enemies[0].setState(state);
				break;
			case 4:
				if (enemies[1] != null) enemies[1].setState(state);
				break;
			case 5:
				if (enemies[2] != null) enemies[2].setState(state);
				break;
		}
		// The packet is built after setState, so its target mode comes from the same skillState
		// handed to the fighter.
		actionQueue.addElement(buildActionPacket(slot));
	}

	public final void onKeyRelease(int keyCode) {
	}

	public final void onPointer(int px, int py) {
	}

	/** 渲染入口 */
	public final void paint(Graphics g) {
		// Drawing order puts fighters over the background, menus over fighters, and the script
		// dialog on top of everything.
		paintBackdrop(g);
		paintFighters(g);
		paintOverlay(g);
		if (dialogOpen) game.dialogBox.paint(g);
	}

	/** 更新一帧 */
	public final void update() {
		// Each frame ticks input, applies queued hits, plans an enemy turn, then runs at most one
		// script step. Exceptions are logged so one failing frame does not stop the loop.
		try {
			battleState.update();
			processActions();
			updateStage();
			// runScript clears both flags, and execute() sets them again, so a script line runs
			// only once until it has finished.
			if (hasScript && scriptReady && scriptCanRun) runScript();
			if (!dialogOpen) return;
			game.dialogBox.update();
		} catch (Exception e) {
			Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
			e.printStackTrace();
			Log.newLine();
		}
	}

	/** 阶段更新 */
	private void updateStage() {
		// Only stage 1 has per-frame logic here; moving on from stage 2 happens in paintMenu.
		switch (stage) {
			case 1:
				planNpcTurn();
				break;
		}
	}

	/** 处理动作队列 */
	private void processActions() {
		// For each packet, asks whether the actor's animation is at its hit frame and passes that
		// flag to the target's startEffect; a missing or fallen actor passes false.
		for (int loop = 0; loop < actionQueue.size(); loop++) {
			currentAction = (byte[]) actionQueue.elementAt(loop);
			byte actionType = currentAction[0];
			byte actorSlot = currentAction[1];
			byte targetIdx = currentAction[2];
			boolean atHitFrame = false;
			switch (actorSlot) {
				case 0:
					if (team[0] != null && team[0].hp > 0) atHitFrame = team[0].isAtHitFrame();
					break;
				case 1:
					if (team[1] != null && team[1].hp > 0) atHitFrame = team[1].isAtHitFrame();
					break;
				case 2:
					if (team[2] != null && team[2].hp > 0) atHitFrame = team[2].isAtHitFrame();
					break;
				case 3:
					if (enemies[0] != null && enemies[0].hp > 0) atHitFrame = enemies[0].isAtHitFrame();
					break;
				case 4:
					if (enemies[1] != null && enemies[1].hp > 0) atHitFrame = enemies[1].isAtHitFrame();
					break;
				case 5:
					if (enemies[2] != null && enemies[2].hp > 0) atHitFrame = enemies[2].isAtHitFrame();
					break;
			}
			// Type 1 hits the one target slot; type 2 hits every living fighter on the target's
			// side, chosen by whether the target slot is below 3. Other types do nothing.
			switch (actionType) {
				case 1:
					switch (targetIdx) {
						case 0:
							if (team[0] != null && team[0].hp > 0) team[0].startEffect(atHitFrame);
							break;
						case 1:
							if (team[1] != null && team[1].hp > 0) team[1].startEffect(atHitFrame);
							break;
						case 2:
							if (team[2] != null && team[2].hp > 0) team[2].startEffect(atHitFrame);
							break;
						case 3:
							if (enemies[0] != null && enemies[0].hp > 0) enemies[0].startEffect(atHitFrame);
							break;
						case 4:
							if (enemies[1] != null && enemies[1].hp > 0) enemies[1].startEffect(atHitFrame);
							break;
						case 5:
							if (enemies[2] != null && enemies[2].hp > 0) enemies[2].startEffect(atHitFrame);
							break;
					}
					break;
				case 2:
					if (targetIdx < 3) {
						for (int loop2 = 0; loop2 < 3; loop2++) {
							switch (loop2) {
								case 0:
									if (team[0] != null && team[0].hp > 0) team[0].startEffect(atHitFrame);
									break;
								case 1:
									if (team[1] != null && team[1].hp > 0) team[1].startEffect(atHitFrame);
									break;
								case 2:
									if (team[2] != null && team[2].hp > 0) team[2].startEffect(atHitFrame);
									break;
							}
						}
						break;
					}
					for (int loop2 = 3; loop2 < 6; loop2++) {
						switch (loop2) {
							case 3:
								if (enemies[0] != null && enemies[0].hp > 0) enemies[0].startEffect(atHitFrame);
								break;
							case 4:
								if (enemies[1] != null && enemies[1].hp > 0) enemies[1].startEffect(atHitFrame);
								break;
							case 5:
								if (enemies[2] != null && enemies[2].hp > 0) enemies[2].startEffect(atHitFrame);
								break;
						}
					}
					break;
			}
		}
	}

	/** 刷新准备状态 */
	private boolean refreshReady() {
		// Flags of empty slots keep their last value, which onHide resets to true, so empty slots
		// never block.
		if (team[0] != null) member0Ready = team[0].isIdle();
		if (team[1] != null) member1Ready = team[1].isIdle();
		if (team[2] != null) member2Ready = team[2].isIdle();
		if (enemies[0] != null) enemy0Ready = enemies[0].isIdle();
		if (enemies[1] != null) enemy1Ready = enemies[1].isIdle();
		if (enemies[2] != null) enemy2Ready = enemies[2].isIdle();
		if (battleState != null) stateReady = battleState.isReady();
		// Every fighter and the touch input must be idle before the next turn is decided.
		if (member0Ready && member1Ready && member2Ready && enemy0Ready && enemy1Ready && enemy2Ready && stateReady) return true;
		return false;
	}

	/** 绘制背景 */
	private void paintBackdrop(Graphics g) {
		drawBackground(g);
	}

	/** 绘制板块背景 */
	private static void drawBackground(Graphics g) {
		// Centered horizontally and anchored to the top edge.
		if (Assets.battleBackImage != null) g.drawImage(Assets.battleBackImage, GameConfig.halfWidth, 0, Graphics.HCENTER | Graphics.TOP);
	}

	/** 绘制双方阵营 */
	private void paintFighters(Graphics g) {
		paintRow(team, g);
		paintRow(enemies, g);
	}

	/** 绘制一方阵营 */
	private static void paintRow(Hero[] fighters, Graphics g) {
		// Drawn in slot order, so later slots paint over earlier ones.
		for (byte loop = 0; loop < fighters.length; loop = (byte) (loop + 1)) {
			if (fighters[loop] != null) fighters[loop].draw(g);
		}
	}

	/** 绘制遮罩层 */
	private void paintOverlay(Graphics g) {
		paintBanner(g);
		paintMenu(g);
		paintStatusBars(g);
	}

	/** 绘制顶部横幅 */
	private void paintBanner(Graphics g) {
		drawBanner(g);
	}

	/** 绘制横幅消息 */
	private void drawBanner(Graphics g) {
		// The banner moves once per paint: frames 1–9 slide it down 2 px each from -28 to -10,
		// frames 10–29 hold it at 0, frames 30–39 raise it 2 px each, and frame 40 hides it and
		// resets it.
		if (bannerShowing) {
			flashFrame++;
			if (flashFrame < 10) bannerY += 2;
			else if (flashFrame < 30) bannerY = 0;
			else if (flashFrame < 40) bannerY -= 2;
			else {
				bannerShowing = false;
				flashFrame = 0;
				bannerY = -28;
			}
			g.setColor(4473924);
			g.fillRect(0, 0 + bannerY, GameConfig.screenWidth, 28);
			g.setColor(16777215);
			g.drawRect(1, bannerY + 1, GameConfig.screenWidth - 3, 25);
			g.setFont(Globals.smallFont);
			// The +1 offset lets message -1 show bannerTexts[0].
			g.drawString(bannerTexts[bannerMessage + 1], GameConfig.screenWidth / 2, bannerY + lineOffset + 4, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/** 绘制菜单 */
	private void paintMenu(Graphics g) {
		// Stage 0 falls through to the submenu drawing below; every other stage returns from this
		// switch.
		switch (stage) {
			case 0:
				break;
			case 1:
				Log.printLine("npc 控制阶段");
				break;
			case 2:
				// Stage 2 moves on only once refreshReady shows all animations done. Victory is
				// checked before defeat, so if both sides fall at once the battle counts as won.
				if (refreshReady()) {
					if (isDown(enemies[0]) && isDown(enemies[1]) && isDown(enemies[2])) {
						Log.printLine("npc 全部阵亡");
						stage = 5;
						resultStage = 0;
						GameState.messagePopup.addLine("--==战斗胜利==--");
						GameState.messagePopup.setVisible(true);
					} else if (isDown(team[0]) && isDown(team[1]) && isDown(team[2])) {
						Log.printLine("player 全部阵亡");
						stage = 6;
						resultStage = 0;
						GameState.messagePopup.addLine("--==战斗失败==--");
						GameState.messagePopup.addLine("全体阵亡");
						GameState.messagePopup.setVisible(true);
					} else {
						// Party members still able to act go first, then enemies; when neither
						// side can act, a new round begins.
						if (isReady(team[0]) || isReady(team[1]) || isReady(team[2])) {
							Log.printLine("player 继续控制");
							stage = 0;
						} else if (isReady(enemies[0]) || isReady(enemies[1]) || isReady(enemies[2])) {
							Log.printLine("npc 继续控制");
							stage = 1;
						} else {
							Log.printLine("所有角色控制初始化");
							// The round counter feeds the script's round condition, and
							// scriptReady lets a waiting script line be checked again.
							roundCount++;
							scriptReady = true;
							// Only living fighters get their turn back.
							resetReadyFlags(team);
							resetReadyFlags(enemies);
							currentActor = firstReadyPlayer();
							stage = 0;
						}
					}
					Log.printLine("当前无动作播放");
					return;
				}
				return;
			case 5:
			case 6:
				GameState.messagePopup.paint(g);
				return;
			default:
				return;
		}
		switch (subMenu) {
			case 0:
				paintCursor(g);
				return;
			case 1:
				paintWheel(g);
				return;
			case 2:
				paintActionMenu(g, 51, 82);
				return;
			case 3:
				paintTargetFighter(g);
				return;
			// Submenu 4 draws nothing.
			case 4:
				return;
		}
	}

	/** 绘制行动提示光标 */
	private void paintCursor(Graphics g) {
		// The hand uses cursorPositions for x and teamPositions for y; on the enemy side it is
		// mirrored and placed by targetIndex.
		if (currentActor < 3) {
			g.drawImage(Assets.handImage, cursorPositions[currentActor][0], teamPositions[currentActor][1], Graphics.HCENTER | Graphics.BOTTOM);
		} else {
			g.drawRegion(Assets.handImage, 0, 0, Assets.handImage.getWidth(), Assets.handImage.getHeight(), Sprite.TRANS_MIRROR, cursorPositions[targetIndex][0], teamPositions[targetIndex][1], Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	/** 绘制滚轮选择菜单 */
	private void paintWheel(Graphics g) {
		// The 36 offsets put the four icons 9 steps apart, and each paint moves the wheel one step
		// until it lands on a multiple of 9. The icon at offset index 0, under the frame, is the
		// one selected. Example: turning left from 0 wraps to 35 and stops at 27, giving menuSlot
		// (4-3)%4 = 1.
		if (scrollingLeft) {
			wheelPos--;
			if (wheelPos < 0) wheelPos = (byte) (wheelOffsets.length - 1);
			if (wheelPos % (wheelOffsets.length / 4) == 0) {
				scrollingLeft = false;
				menuSlot = (byte) ((4 - wheelPos / (wheelOffsets.length / 4)) % 4);
			}
		}
		if (scrollingRight) {
			wheelPos++;
			if (wheelPos > (byte) (wheelOffsets.length - 1)) wheelPos = 0;
			if (wheelPos % (wheelOffsets.length / 4) == 0) {
				scrollingRight = false;
				menuSlot = (byte) ((4 - wheelPos / (wheelOffsets.length / 4)) % 4);
			}
		}
		// The frame is fixed at offset 0, the top of the ring around the center (120,150).
		g.drawImage(Assets.middleKuangImage, wheelOffsets[0][0] + 120, wheelOffsets[0][1] + 150, Graphics.HCENTER | Graphics.VCENTER);
		// Icon i is drawn at offset index (9*i + wheelPos) % 36.
		g.drawImage(Assets.middleChooseImages[0], wheelOffsets[(wheelOffsets.length / 4 * 0 + wheelPos) % wheelOffsets.length][0] + 120, wheelOffsets[(wheelOffsets.length / 4 * 0 + wheelPos) % wheelOffsets.length][1] + 150, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(Assets.middleChooseImages[1], wheelOffsets[(wheelOffsets.length / 4 * 1 + wheelPos) % wheelOffsets.length][0] + 120, wheelOffsets[(wheelOffsets.length / 4 * 1 + wheelPos) % wheelOffsets.length][1] + 150, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(Assets.middleChooseImages[2], wheelOffsets[(wheelOffsets.length / 4 * 2 + wheelPos) % wheelOffsets.length][0] + 120, wheelOffsets[(wheelOffsets.length / 4 * 2 + wheelPos) % wheelOffsets.length][1] + 150, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(Assets.middleChooseImages[3], wheelOffsets[(wheelOffsets.length / 4 * 3 + wheelPos) % wheelOffsets.length][0] + 120, wheelOffsets[(wheelOffsets.length / 4 * 3 + wheelPos) % wheelOffsets.length][1] + 150, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(Assets.middleCenterImage, 120, 150, Graphics.HCENTER | Graphics.VCENTER);
		// The label for the selected slot appears only once the wheel has stopped.
		if (!scrollingLeft && !scrollingRight) g.drawImage(Assets.middleFontImages[menuSlot], 120, 150, Graphics.HCENTER | Graphics.VCENTER);
	}

	/** 绘制行动菜单 */
	private void paintActionMenu(Graphics g, int x, int y) {
		switch (actionState) {
			case 0:
				// The panel is 12 px taller than panelHeight, and the list is inset 6 px inside
				// it.
				UiRenderer.drawDarkPanel(g, x, y, panelWidth, panelHeight + 12);
				paintSkillList(g, x + 6, y + 6);
				return;
			case 1:
				// While choosing a target, only the hand cursor is drawn, mirrored on the enemy
				// side.
				if (targetIndex < 3) {
					g.drawImage(Assets.handImage, cursorPositions[targetIndex][0], teamPositions[targetIndex][1], Graphics.HCENTER | Graphics.BOTTOM);
				} else {
					g.drawRegion(Assets.handImage, 0, 0, Assets.handImage.getWidth(), Assets.handImage.getHeight(), Sprite.TRANS_MIRROR, cursorPositions[targetIndex][0], teamPositions[targetIndex][1], Graphics.HCENTER | Graphics.BOTTOM);
				}
				return;
		}
	}

	/** 绘制目标选择光标 */
	private void paintTargetFighter(Graphics g) {
		// The hand cursor shows once an item is chosen; before that the item menu itself is drawn.
		if (itemMenu.selectedId > -1) {
			if (targetIndex < 3) {
				g.drawImage(Assets.handImage, cursorPositions[targetIndex][0], teamPositions[targetIndex][1], Graphics.HCENTER | Graphics.BOTTOM);
			} else {
				g.drawRegion(Assets.handImage, 0, 0, Assets.handImage.getWidth(), Assets.handImage.getHeight(), Sprite.TRANS_MIRROR, cursorPositions[targetIndex][0], teamPositions[targetIndex][1], Graphics.HCENTER | Graphics.BOTTOM);
			}
		} else {
			itemMenu.paint(g);
		}
	}

	/** 绘制状态栏 (人物头像 + HP/MP/怒气) */
	private void paintStatusBars(Graphics g) {
		// In stage 0 the current actor's portrait sits at the screen bottom and the others are
		// drawn 21 px lower, so the active one stands out. Slots 0 and 1 share the left spot,
		// which works because loadTeam never fills both.
		paintGround(g);
		if (stage == 0) {
			switch (currentActor) {
				case 0:
					if (team[0] != null) drawPortrait(g, team[0], 0, GameConfig.screenHeight);
					if (team[2] != null) drawPortrait(g, team[2], GameConfig.screenWidth >> 1, GameConfig.screenHeight + 21);
					break;
				case 1:
					if (team[1] != null) drawPortrait(g, team[1], 0, GameConfig.screenHeight);
					break;
				case 2:
					if (team[0] != null) drawPortrait(g, team[0], 0, GameConfig.screenHeight + 21);
					if (team[2] != null) drawPortrait(g, team[2], GameConfig.screenWidth >> 1, GameConfig.screenHeight);
					break;
				// Covers any currentActor above 2.
				default:
					if (team[0] != null) drawPortrait(g, team[0], 0, GameConfig.screenHeight + 21);
					if (team[2] != null) drawPortrait(g, team[2], GameConfig.screenWidth >> 1, GameConfig.screenHeight + 21);
					break;
			}
			if (team[0] != null) paintFighterStatus(g, team[0], 56, GameConfig.screenHeight - 50 + 6);
			if (team[1] != null) paintFighterStatus(g, team[1], 56, GameConfig.screenHeight - 50 + 6);
			if (team[2] != null) paintFighterStatus(g, team[2], 56 + (GameConfig.screenWidth >> 1), GameConfig.screenHeight - 50 + 6);
		} else {
			if (team[0] != null) drawPortrait(g, team[0], 0, GameConfig.screenHeight + 21);
			if (team[1] != null) drawPortrait(g, team[1], 0, GameConfig.screenHeight + 21);
			if (team[2] != null) drawPortrait(g, team[2], GameConfig.screenWidth >> 1, GameConfig.screenHeight + 21);
			if (team[0] != null) paintFighterStatus(g, team[0], 56, GameConfig.screenHeight - 50 + 6);
			if (team[1] != null) paintFighterStatus(g, team[1], 56, GameConfig.screenHeight - 50 + 6);
			if (team[2] != null) paintFighterStatus(g, team[2], 56 + (GameConfig.screenWidth >> 1), GameConfig.screenHeight - 50 + 6);
		}
	}

	/** 绘制人物状态信息 (HP条、MP条、怒气) */
	private void paintFighterStatus(Graphics g, Hero fighter, int x, int y) {
		// Three 6-px bars sit at y+5, y+19 and y+33. The HP bar first fills getDisplayedHp width
		// in a solid color, then draws the bar image clipped to getHpPercent width.
		g.drawImage(Assets.hpmpKuangImage, x - 2, y + 5, 0);
		barClipWidth = fighter.getHpPercent();
		barWidth = fighter.getDisplayedHp();
		g.setColor(10027008);
		g.fillRect(x, y + 5, barWidth, 6);
		g.setClip(x, y + 5, barClipWidth, 6);
		g.drawImage(Assets.hpBarImage, x, y + 5, 0);
		// Clipping must be reset before drawing the numbers, or they would be cut to the bar's
		// width.
		Scene.clipToScreen(g);
		drawNumber(g, fighter.hp, fighter.hpMax, x, y);
		barClipWidth = fighter.getMpPercent();
		g.drawImage(Assets.hpmpKuangImage, x - 2, y + 5 + 14, 0);
		g.setClip(x, y + 5 + 14, barClipWidth, 6);
		g.drawImage(Assets.mpBarImage, x, y + 14 + 5, 0);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		drawNumber(g, fighter.mp, fighter.mpMax, x, y + 14);
		g.drawImage(Assets.hpmpKuangImage, x - 2, y + 5 + 28, 0);
		// Anger is scaled to the 60-px bar: anger 50 gives a 30-px clip.
		g.setClip(x, y + 5 + 28, fighter.anger * 60 / 100, 6);
		g.drawImage(Assets.angerBarImage, x, y + 28 + 5, 0);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		drawNumber(g, fighter.anger, 100, x, y + 28);
	}

	/** 绘制数字 */
	private static void drawNumber(Graphics g, int value, int maxValue, int x, int y) {
		// Draws "value/max" with 5 px per glyph, where moneyDigits[10] is the separator. Values of
		// 100000 or more show as 99999 and values of 0 or less as 0. Leading zeros are skipped:
		// 1234 skips the ten-thousands digit and draws 1, 2, 3, 4.
		int offset = 0;
		if (value <= 0) {
			g.drawImage(Assets.moneyDigits[0], x, y, Graphics.TOP | Graphics.LEFT);
			offset += 5;
		} else if (value >= 100000) {
			g.drawImage(Assets.moneyDigits[9], x + offset, y, Graphics.TOP | Graphics.LEFT);
			offset += 5;
			g.drawImage(Assets.moneyDigits[9], x + offset, y, Graphics.TOP | Graphics.LEFT);
			offset += 5;
			g.drawImage(Assets.moneyDigits[9], x + offset, y, Graphics.TOP | Graphics.LEFT);
			offset += 5;
			g.drawImage(Assets.moneyDigits[9], x + offset, y, Graphics.TOP | Graphics.LEFT);
			offset += 5;
			g.drawImage(Assets.moneyDigits[9], x + offset, y, Graphics.TOP | Graphics.LEFT);
			offset += 5;
		} else {
			if (value / 10000 != 0) {
				g.drawImage(Assets.moneyDigits[value / 10000 % 10], x + offset, y, Graphics.TOP | Graphics.LEFT);
				offset += 5;
			}
			if (value / 1000 != 0) {
				g.drawImage(Assets.moneyDigits[value / 1000 % 10], x + offset, y, Graphics.TOP | Graphics.LEFT);
				offset += 5;
			}
			if (value / 100 != 0) {
				g.drawImage(Assets.moneyDigits[value / 100 % 10], x + offset, y, Graphics.TOP | Graphics.LEFT);
				offset += 5;
			}
			if (value / 10 != 0) {
				g.drawImage(Assets.moneyDigits[value / 10 % 10], x + offset, y, Graphics.TOP | Graphics.LEFT);
				offset += 5;
			}
			g.drawImage(Assets.moneyDigits[value % 10], x + offset, y, Graphics.TOP | Graphics.LEFT);
			offset += 5;
		}
		// No anchor is given here, unlike the digits' TOP|LEFT.
		g.drawImage(Assets.moneyDigits[10], x + offset, y, 0);
		offset += 5;
		if (maxValue <= 0) {
			g.drawImage(Assets.moneyDigits[0], x + offset, y, Graphics.TOP | Graphics.LEFT);
		} else if (maxValue >= 100000) {
			g.drawImage(Assets.moneyDigits[9], x + offset, y, Graphics.TOP | Graphics.LEFT);
			offset += 5;
			g.drawImage(Assets.moneyDigits[9], x + offset, y, Graphics.TOP | Graphics.LEFT);
			offset += 5;
			g.drawImage(Assets.moneyDigits[9], x + offset, y, Graphics.TOP | Graphics.LEFT);
			offset += 5;
			g.drawImage(Assets.moneyDigits[9], x + offset, y, Graphics.TOP | Graphics.LEFT);
			offset += 5;
			g.drawImage(Assets.moneyDigits[9], x + offset, y, Graphics.TOP | Graphics.LEFT);
		} else {
			if (maxValue / 10000 != 0) {
				g.drawImage(Assets.moneyDigits[maxValue / 10000 % 10], x + offset, y, Graphics.TOP | Graphics.LEFT);
				offset += 5;
			}
			if (maxValue / 1000 != 0) {
				g.drawImage(Assets.moneyDigits[maxValue / 1000 % 10], x + offset, y, Graphics.TOP | Graphics.LEFT);
				offset += 5;
			}
			if (maxValue / 100 != 0) {
				g.drawImage(Assets.moneyDigits[maxValue / 100 % 10], x + offset, y, Graphics.TOP | Graphics.LEFT);
				offset += 5;
			}
			if (maxValue / 10 != 0) {
				g.drawImage(Assets.moneyDigits[maxValue / 10 % 10], x + offset, y, Graphics.TOP | Graphics.LEFT);
				offset += 5;
			}
			g.drawImage(Assets.moneyDigits[maxValue % 10], x + offset, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** 绘制头像 */
	private static void drawPortrait(Graphics g, Unit unit, int x, int y) {
		// The portrait is picked by unit type and anchored at its bottom-left corner.
		if (unit != null) g.drawImage(Assets.headImages[unit.type], x, y, Graphics.BOTTOM | Graphics.LEFT);
	}

	/** 绘制地板 */
	private static void paintGround(Graphics g) {
		// Drawn before the portraits and bars so they sit on top of it.
		if (Assets.bgImage != null) g.drawImage(Assets.bgImage, 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
	}

	/** 绘制武功列表 */
	private void paintSkillList(Graphics g, int x, int y) {
		// Draws up to four rows 20 px apart, starting at entry pageOffset.
		g.setColor(16777215);
		g.setFont(Globals.smallFont);
		for (int loop = 0; loop < 4; loop++) {
			if (loop + pageOffset < skillCount) {
				g.drawString(skillNames[loop + pageOffset], x + 3, y + 20 * loop + lineOffset - 2, Graphics.TOP | Graphics.LEFT);
				if (!skillCosts[loop + pageOffset].equals("0")) {
					g.drawString(skillCosts[loop + pageOffset], x + 140 - 3, y + 20 * loop + lineOffset - 2, Graphics.TOP | Graphics.RIGHT);
				}
			}
		}
		// Shows the "choose with up and down" hint, centered 80 px below the list.
		g.drawString(bannerTexts[10], GameConfig.screenWidth >> 1, y + 80, Graphics.HCENTER | Graphics.TOP);
		// The description marquee moves 2 px left per paint and restarts at 140 once it is 50 px
		// past its own width; a 200-px text takes 195 paints per cycle.
		if (descScroll > -skillDescriptionWidth - 50) {
			descScroll -= 2;
		} else {
			descScroll = 140;
		}
		g.setClip(x, y + 100, 140, 20);
		g.drawString(skillDescription, x + descScroll, y + 100 + lineOffset, Graphics.TOP | Graphics.LEFT);
		Scene.clipToScreen(g);
		// Outlines the highlighted row.
		g.drawRect(x, y + 20 * cursorRow - 2, 140, 20);
		g.setClip(x, y + 120, 140, 20);
		// The second line uses the marquee helper inside its own 20-px clip.
		TextPainter.drawMarqueeLine(g, selectedDescription, 16777215, x, y + 120, panelWidth, 20);
		Scene.clipToScreen(g);
	}

	/** 道具掉落 - 物品 */
	private void giveItemDrops() {
		// Each enemy slot rolls on its own; empty slots are skipped.
		rollItemDrop(enemies[0]);
		rollItemDrop(enemies[1]);
		rollItemDrop(enemies[2]);
	}

	/** 物品掉落逻辑 */
	private static void rollItemDrop(Hero enemy) {
		byte itemId;
		// A draw of 0..999 at or below the enemy's chance succeeds, so a chance of 99 gives 100 in
		// 1000. One entry of the drop list is then picked at random, and -1 entries give nothing.
		if (enemy != null && TextUtils.getRandom().nextInt(1000) <= GameData.getItemDropChance(enemy.type)
				&& (itemId = GameData.getItemDropIds(enemy.type)[TextUtils.getRandom().nextInt(GameData.getItemDropIds(enemy.type).length)]) > -1) {
			GameState.messagePopup.addLine(new StringBuffer("获得物品:").append(ItemData.getName(itemId)).toString());
			// Items go to pack 5, the same pack used for item use and skill costs in battle.
			PackageStore.addItem(5, itemId, 1);
		}
	}

	/** 道具掉落 - 装备 */
	private void giveEquipDrops() {
		rollEquipDrop(enemies[0]);
		rollEquipDrop(enemies[1]);
		rollEquipDrop(enemies[2]);
	}

	/** 装备掉落逻辑 */
	private static void rollEquipDrop(Hero enemy) {
		byte equipId;
		if (enemy != null && TextUtils.getRandom().nextInt(1000) <= GameData.getEquipDropChance(enemy.type)
				&& (equipId = GameData.getEquipDropIds(enemy.type)[TextUtils.getRandom().nextInt(GameData.getEquipDropIds(enemy.type).length)]) > -1) {
			// The pack id picks both the message label and the pack the equipment goes into; ids
			// outside 0..4 get no message but are still added.
			switch (EquipmentTable.getPackId(equipId)) {
				case 0: GameState.messagePopup.addLine(new StringBuffer("获得武器:").append(EquipmentTable.getName(equipId)).toString()); break;
				case 1: GameState.messagePopup.addLine(new StringBuffer("获得头冠:").append(EquipmentTable.getName(equipId)).toString()); break;
				case 2: GameState.messagePopup.addLine(new StringBuffer("获得服装:").append(EquipmentTable.getName(equipId)).toString()); break;
				case 3: GameState.messagePopup.addLine(new StringBuffer("获得鞋子:").append(EquipmentTable.getName(equipId)).toString()); break;
				case 4: GameState.messagePopup.addLine(new StringBuffer("获得饰品:").append(EquipmentTable.getName(equipId)).toString()); break;
			}
			PackageStore.addItem(EquipmentTable.getPackId(equipId), equipId, 1);
		}
	}

	/** 载入我方队伍 */
	private void loadTeam() {
		// With more than one active actor, the first two fill slots 0 and 2; otherwise the only
		// one stands in slot 1 and becomes the current actor.
		if (team == null) team = new Hero[3];
		if (ActorRoster.activeCount > 1) {
			team[0] = ActorRoster.actors[0];
			team[2] = ActorRoster.actors[1];
			return;
		}
		team[1] = ActorRoster.actors[0];
		currentActor = 1;
	}

	/** 设置脚本标志 */
	public final void setScript(boolean autoBattle, String[][] script) {
		// A null script leaves hasScript false, so update never calls runScript.
		this.autoBattle = autoBattle;
		hasScript = script != null;
		scriptLines = script;
	}

	/** 设置敌人数组 */
	public final void setEnemies(Hero enemy0, Hero enemy1, Hero enemy2) {
		// Loads the party first. A null argument leaves that slot unchanged, which is null right
		// after clearTeam.
		loadTeam();
		if (enemies == null) enemies = new Hero[3];
		if (enemy0 != null) enemies[0] = enemy0;
		if (enemy1 != null) enemies[1] = enemy1;
		if (enemy2 != null) enemies[2] = enemy2;
	}

	/** 检查单位是否阵亡 */
	private static boolean isDown(Unit unit) {
		// An empty slot counts as down, so empty slots never block a victory or defeat.
		if (unit != null && unit.hp > 0) return false;
		return true;
	}

	/** 检查单位是否就绪 */
	private static boolean isReady(Unit unit) {
		if (unit != null && unit.hp > 0 && unit.canAct) return true;
		return false;
	}

	/** 重置准备状态 */
	private static void resetReadyFlags(Unit[] units) {
		// Fallen units are skipped and stay unable to act.
		for (byte loop = 0; loop < units.length; loop = (byte) (loop + 1)) {
			if (units[loop] != null && units[loop].hp > 0) units[loop].canAct = true;
		}
	}

	/** 获取第一个就绪玩家 */
	private byte firstReadyPlayer() {
		// Falls back to 0 even when slot 0 is empty or fallen.
		if (team[0] != null && team[0].hp > 0 && team[0].canAct) return 0;
		else if (team[1] != null && team[1].hp > 0 && team[1].canAct) return 1;
		else if (team[2] != null && team[2].hp > 0 && team[2].canAct) return 2;
		return 0;
	}

	/** 获取第一个就绪敌人 */
	private byte firstReadyEnemy() {
		// Falls back to 3 even when no enemy is ready.
		if (enemies[0] != null && enemies[0].hp > 0 && enemies[0].canAct) return 3;
		else if (enemies[1] != null && enemies[1].hp > 0 && enemies[1].canAct) return 4;
		else if (enemies[2] != null && enemies[2].hp > 0 && enemies[2].canAct) return 5;
		return 3;
	}

	/** 清理队伍 */
	private void clearTeam() {
		team = null;
		// Each enemy is refilled, and active ones have their sprite released, matching the loading
		// condition in loadResources.
		for (byte loop = 0; loop < enemies.length; loop = (byte) (loop + 1)) {
			if (enemies[loop] != null) {
				enemies[loop].refill();
				if (enemies[loop].active) enemies[loop].releaseSprite();
			}
		}
		enemies = null;
	}

	/** 放置战士到阵型 */
	private void placeFighters() {
		// Slots 0–5 take teamPositions rows 0–5, with the party on the right and enemies on the
		// left.
		if (team[0] != null) {
			Log.print(" team[0]:");
			team[0].moveTo(teamPositions[0][0], teamPositions[0][1]);
		}
		if (team[1] != null) {
			Log.print(" team[1]:");
			team[1].moveTo(teamPositions[1][0], teamPositions[1][1]);
		}
		if (team[2] != null) {
			Log.print(" team[2]:");
			team[2].moveTo(teamPositions[2][0], teamPositions[2][1]);
		}
		if (enemies[0] != null) {
			Log.print(" enemys[0]:");
			enemies[0].moveTo(teamPositions[3][0], teamPositions[3][1]);
		}
		if (enemies[1] != null) {
			Log.print(" enemys[1]:");
			enemies[1].moveTo(teamPositions[4][0], teamPositions[4][1]);
		}
		if (enemies[2] != null) {
			Log.print(" enemys[2]:");
			enemies[2].moveTo(teamPositions[5][0], teamPositions[5][1]);
		}
	}

	/** 完成战斗 */
	private void finishBattle() {
		// Clearing runningFlag lets the next onHide reset the scene. Both branches change to
		// substate 0; they differ only in logging.
		ActorRoster.enableActors();
		runningFlag = 0;
		GameCanvas.frameDelay = 50;
		if (autoBattle) {
			game.changeSubState(0);
			Log.printLine("Scanvas.SleepTime = " + GameCanvas.frameDelay);
		} else {
			game.changeSubState(0);
		}
	}

	/** 执行战斗脚本 */
	private void runScript() {
		// Both flags are cleared so this line runs once; execute() sets them again. Once every
		// line has run, the script is switched off.
		scriptReady = false;
		scriptCanRun = false;
		if (scriptIndex >= scriptLines.length) {
			endScript();
			Log.printLine("  over ");
			return;
		}
		try {
			// Starts with command -1, which reads the first real command from line[1];
			// scriptOffset is 1 at that point.
			executeScriptLine(-1, scriptOffset, scriptLines[scriptIndex]);
		} catch (Exception e) {
			Log.printObject(e);
			e.printStackTrace();
			Log.printLine("脚本执行中出现异常----出错语句为:");
			// On failure, the token at scriptOffset of the current line is logged.
			Log.printLine(scriptLines[scriptIndex][scriptOffset]);
		}
	}

	/** 完成脚本执行 */
	private void endScript() {
		hasScript = false;
	}

	/** XOR */
	public static final byte xor(byte a, byte b) {
		// Returns a XOR b as a byte.
		return (byte) (b ^ a);
	}

	/** 执行脚本行 */
	private void executeScriptLine(int command, int index, String[] line) {
		Log.printLine("当前执行原子语句数:" + index);
		switch (command) {
			case 200:
				Log.printLine("脚本解析器----查询回合");
				// Example line {x,"200","3","201"}: from round 3 on, index moves past "3" and
				// "201" runs next, ending the battle. Before that, scriptIndex-- and execute()
				// leave the same line current, and scriptReady false makes it wait for the next
				// round.
				int requiredRound = Integer.parseInt(line[index + 1]);
				if (roundCount >= requiredRound) {
					index++;
				} else {
					Log.printLine("脚本解析器----要求触发回合数为:" + requiredRound + " 次以上 ,条件不成立本句脚本立即结束!");
					scriptIndex--;
					execute();
					scriptReady = false;
					return;
				}
				break;
			case -1:
				Log.printLine("战斗内脚本语句执行器被启动!");
				executeScriptLine(Integer.parseInt(line[1]), index, line);
				Log.printLine("**********    本句脚本执行完毕");
				return;
			case 10:
				Log.printLine("脚本解析器----对话");
				int portrait = Integer.parseInt(line[index + 4]);
				// The text goes to the bottom when line[index+3] is "下" and to the top otherwise;
				// line[index+4] is the portrait and line[index+5] the text.
				if (line[index + 3].equals("下")) {
					game.dialogBox.showText(Globals.smallFont, portrait, line[index + 5], 0, GameConfig.screenHeight - GameConfig.dialogHeight, GameConfig.defaultWidth, GameConfig.dialogHeight);
				} else {
					game.dialogBox.showText(Globals.smallFont, portrait, line[index + 5], 0, 0, GameConfig.defaultWidth, GameConfig.dialogHeight);
				}
				game.dialogBox.listener = this;
				dialogOpen = true;
				return;
			case 14:
				Log.printLine("脚本解析器---- 单条提示");
				// Reads a seconds value and one prompt string.
				byte seconds = Byte.parseByte(line[++index]);
				game.dialogBox.showOptions(Globals.smallFont, seconds, new String[]{line[++index]});
				game.dialogBox.listener = this;
				dialogOpen = true;
				return;
			case 15:
				Log.printLine("脚本解析器---- 多条提示");
				byte delaySeconds = Byte.parseByte(line[++index]);
				Log.printLine(String.valueOf(delaySeconds) + "秒延时自动切换 ");
				// Everything after the delay is a prompt; with a line of length 6 and the command
				// at 1, the delay is line[2] and the prompts are line[3..5].
				String[] options = new String[line.length - ++index];
				Log.printLine(String.valueOf(options.length) + "条提示");
				for (int loop = 0; loop < options.length; loop++) {
					options[loop] = line[index++];
				}
				game.dialogBox.showOptions(Globals.smallFont, delaySeconds, options);
				game.dialogBox.listener = this;
				dialogOpen = true;
				return;
			case 201:
				Log.printLine("脚本解析器----退出战斗");
				finishBattle();
				return;
		}
		// Unknown commands read no arguments and go straight to the next token.
		if (index < line.length - 1) {
			executeScriptLine(Integer.parseInt(line[++index]), index, line);
		} else {
			execute();
		}
	}

	/** 前进到下一条脚本语句 */
	public final void execute() {
		// Closes the dialog state, then points at the first command of the next line and re-arms
		// both flags for update.
		if (dialogOpen) dialogOpen = false;
		scriptOffset = 1;
		scriptIndex++;
		scriptCanRun = true;
		scriptReady = true;
	}
}
