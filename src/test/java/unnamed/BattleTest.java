package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Battles on map 1: a random encounter and its actions, then the ambush event's scripted battle won and lost. One journey, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
	private static GameState game;
	private static BattleScreen battle;

	@BeforeClass
	public static void start() throws Exception {
		game = Host.newGame();
		battle = BattleScreen.getInstance();
	}

	/**
	 * Number lets a byte, short or int field be read the same way.
	 */
	private static int num(String field) throws Exception {
		return ((Number) Host.get(battle, field)).intValue();
	}

	private static Hero[] side(String field) throws Exception {
		return (Hero[]) Host.get(battle, field);
	}


	/** The player's turn with no animation running: the menus take keys. */
	private static void waitForTurn() throws Exception {
		// The round dialog must be closed and no ready script may be able to run. Only then do the
		// hero menus take keys.
		Host.waitFor("the player's turn", () -> {
			if (Boolean.TRUE.equals(Host.get(battle, "dialogOpen"))) {
				Host.press(Host.FIRE); // the battle script's round message
			}
			boolean script = (Boolean) Host.get(battle, "hasScript") && (Boolean) Host.get(battle, "scriptReady")
					&& (Boolean) Host.get(battle, "scriptCanRun");
			return battle.stage == 0 && BattleScreen.battleState.isReady() && !script
					&& !(Boolean) Host.get(battle, "dialogOpen");
		});
	}

	/** From the hero choice, open the ring and turn it to a slot: 0 skills, 1 items, 2 shop, 3 flee. */
	private static void ring(int slot) throws Exception {
		Host.press(Host.FIRE);
		assertEquals("the ring menu", 1, battle.subMenu);
		// Each RIGHT turns the ring one slot. The loop waits for the turn to end before it reads
		// the slot again.
		while (num("menuSlot") != slot) {
			Host.press(Host.RIGHT);
			Host.waitFor("the ring to stop", () -> !(Boolean) Host.get(battle, "scrollingLeft"));
		}
	}

	/** From the hero choice, pick the acting hero's skill of action slot 0..5. */
	private static void skill(int slot) throws Exception {
		ring(0);
		Host.press(Host.FIRE);
		assertEquals("the skill list", 2, battle.subMenu);
		Host.press(Host.UP);
		for (int i = 0; i < slot; i++) {
			Host.press(Host.DOWN);
		}
		Host.press(Host.FIRE);
	}

	@Test
	public void test1WalkingStartsARandomEncounterAfterTheBarFills() throws Exception {
		assertTrue("map 1's enemysinfo turns encounters on", game.camera.randomEncounterEnabled);
		assertEquals("every 20 steps", 20, Host.get(game.camera, "encounterInterval"));
		assertEquals("at 200 in 1000", (short) 200, Host.get(game.camera, "encounterChance"));
		boolean[] bar = new boolean[1];
		for (int i = 0; i < 60 && !bar[0]; i++) {
			boolean up = i % 2 == 0;
			Host.walk(up ? Host.UP : Host.DOWN, () -> {
				if ((Boolean) Host.get(game.camera, "transitionActive")) {
					bar[0] = Host.pixel(Host.screen(), 2, 314) == 0x00FF00;
					return true;
				}
				return up ? game.party[0].y < 240 : game.party[0].y > 310;
			});
		}
		assertTrue("an encounter within 60 walks, and its green bar", bar[0]);
		Host.waitFor("the battle", () -> Host.subScreen() == battle);
		int monsters = 0;
		for (Hero h : side("enemies")) {
			monsters += h != null ? 1 : 0;
		}
		assertTrue("1-3 monsters: " + monsters, monsters >= 1 && monsters <= 3);
		assertEquals(0, battle.stage);
		// A random battle could end early on lucky criticals; the monsters get more HP so that it lasts until the flee test.
		for (Hero h : side("enemies")) {
			if (h != null) {
				// The value 999 is also test3's mark that a monster has not been hit yet.
				h.hp = h.hpMax = 999;
			}
		}
	}

	@Test
	public void test2TheActingHeroUsesASkillOnOneTarget() throws Exception {
		waitForTurn();
		Hero[] team = side("team");
		// The heroes sit in team slots 0 and 2, so DOWN goes from actor 0 straight to actor 2.
		Host.press(Host.DOWN);
		assertEquals("the second hero acts", 2, num("currentActor"));
		Host.press(Host.UP);
		assertEquals(0, num("currentActor"));
		Host.press(Host.DOWN);
		ring(1);
		Host.press(Host.LEFT);
		Host.waitFor("the ring to stop", () -> !(Boolean) Host.get(battle, "scrollingRight"));
		assertEquals("left turns back to skills", 0, num("menuSlot"));
		Host.press(Host.SOFT_R);
		assertEquals("back to the hero choice", 0, battle.subMenu);

		int mp = team[2].mp;
		skill(0);
		// Enemy targets are numbered after the three team slots: target 3 is enemies[0].
		Hero target = side("enemies")[num("targetIndex") - 3];
		int hp = target.hp;
		Host.press(Host.FIRE);
		assertFalse("the hero has acted", team[2].canAct);
		Host.waitFor("the hit", () -> target.hp < hp);
		assertEquals("the attack costs no MP", mp, team[2].mp);
	}

	@Test
	public void test3TheRefusalsNotLearnedAndNoMp() throws Exception {
		waitForTurn();
		Hero hero = side("team")[0];
		assertEquals(0, num("currentActor"));
		skill(3); // 横扫 at level 0
		assertEquals("未领悟该技能", banner());
		assertEquals("still choosing a skill", 0, num("actionState"));
		assertTrue(hero.canAct);
		Host.press(Host.SOFT_R, Host.SOFT_R);
		assertEquals(0, battle.subMenu);

		int mp = hero.mp;
		hero.mp = 7; // below the 8 MP of 横扫: a state that keys would reach only after several rounds
		skill(1);
		assertEquals("内力不足", banner());
		assertEquals(7, hero.mp);
		assertTrue(hero.canAct);
		hero.mp = mp;

		Host.press(Host.FIRE); // now there is MP: 横扫 on every monster
		assertEquals(1, num("actionState"));
		Host.press(Host.FIRE);
		assertEquals("MP spent", mp - 8, hero.mp);
		assertFalse(hero.canAct);
		Host.waitFor("the group hit", () -> {
			for (Hero h : side("enemies")) {
				if (h != null && h.hp == 999) {
					return false;
				}
			}
			return true;
		});
	}

	private static String banner() throws Exception {
		// The banner texts are indexed one past bannerMessage.
		return ((String[]) Host.get(battle, "bannerTexts"))[num("bannerMessage") + 1];
	}

	@Test
	public void test4AnItemFromTheBagHealsAHero() throws Exception {
		waitForTurn(); // the monsters have hit a hero
		Hero[] team = side("team");
		// Only heroes 0 and 2 exist, so if hero 0 is unhurt the hit hero must be hero 2.
		int hurt = team[0].hp < team[0].hpMax ? 0 : 2;
		Hero hero = team[hurt];
		assertTrue("a monster hit a hero", hero.hp < hero.hpMax);
		int count = Host.count(5, 0);
		ring(1);
		Host.press(Host.FIRE);
		assertEquals("the item list", 3, battle.subMenu);
		assertTrue(BattleScreen.itemMenu.visible);
		Host.press(Host.FIRE); // 金创药, the first item in the bag
		assertEquals(0, BattleScreen.itemMenu.selectedId);
		// The target starts on slot 0; DOWN moves it to the hero in slot 2.
		if (hurt == 2) {
			Host.press(Host.DOWN);
		}
		assertEquals(hurt, num("targetIndex"));
		int hp = hero.hp;
		Host.press(Host.FIRE);
		// The heal is capped at max HP: at 90 of 120 HP, 金创药 gives 120, not 190.
		assertEquals("金创药 restores 100 HP", Math.min(hero.hpMax, hp + 100), hero.hp);
		assertEquals("one used from the bag", count - 1, Host.count(5, 0));
	}

	@Test
	public void test5TheBattleShopSellsItemsAndGoesBackToTheBattle() throws Exception {
		waitForTurn();
		int money = ActorRoster.getMoney();
		int count = Host.count(5, 0);
		ring(2);
		Host.press(Host.FIRE);
		assertTrue("the shop opens", Host.subScreen() instanceof ShopScreen);
		Host.press(Host.FIRE, Host.FIRE, Host.FIRE); // 金创药, 1, confirm
		assertEquals("bought at 20", money - 20, ActorRoster.getMoney());
		assertEquals(count + 1, Host.count(5, 0));
		Host.press(Host.FIRE, Host.SOFT_R); // the message, then leave
		assertSame("back in the battle", battle, Host.subScreen());
		assertEquals(0, battle.stage);
		assertEquals("at the hero choice", 0, battle.subMenu);
	}

	/** One try to flee, by the hero whose turn it is. */
	private static void flee() throws Exception {
		waitForTurn();
		for (Hero h : side("team")) {
			if (h != null) {
				h.hp = h.hpMax; // the monsters hit on while flight fails 95 % of the time
			}
		}
		ring(3);
		Host.press(Host.FIRE);
	}

	@Test
	public void test6FleeingEndsTheRandomBattle() throws Exception {
		int money = ActorRoster.getMoney();
		// round by round the first hero strikes and the second tries to flee: the first leaves having acted
		for (int i = 0; i < 400 && Host.subScreen() == battle; i++) {
			waitForTurn();
			// Actor 0 strikes while hero 2 is alive. Every other turn, including one where hero 2
			// has fallen, is a try to flee.
			if (num("currentActor") == 0 && side("team")[2].hp > 0) {
				for (Hero h : side("enemies")) {
					if (h != null) {
						h.hp = h.hpMax; // the strikes must not end the battle before the flight
					}
				}
				skill(0);
				Host.press(Host.FIRE);
			} else {
				flee();
			}
		}
		Host.waitFor("the map", Host::onMap);
		assertEquals("no reward for fleeing", money, ActorRoster.getMoney());
	}

	/** Walks to the ambush event (128,64) and fires on it; returns once its battle shows. */
	private static void ambush() throws Exception {
		Host.walk(Host.UP, () -> game.party[0].y <= 100);
		Host.walk(Host.RIGHT, () -> game.party[0].x >= 124);
		Host.hold(Host.UP, 100);
		Host.press(Host.FIRE);
		Host.waitFor("the ambush line", () -> Host.dialogOpen() && "有埋伏!".equals(Host.dialogText()));
		Host.waitFor("the scripted battle", () -> {
			if (Host.dialogOpen()) {
				Host.press(Host.FIRE);
			}
			return Host.subScreen() == battle;
		});
	}

	@Test
	public void test7AnEventStartsAScriptedBattleThatCannotBeFled() throws Exception {
		game.camera.randomEncounterEnabled = false; // here the walk is to the event
		ambush();
		assertTrue("scripted", (Boolean) Host.get(battle, "autoBattle"));
		Hero[] enemies = side("enemies");
		assertEquals(2, enemies[0].type);
		assertEquals(2, enemies[1].type);
		assertEquals(null, enemies[2]);
		waitForTurn();
		Hero[] team = side("team");
		// Both heroes must act again here, even hero 0, who ended the random battle having acted.
		assertTrue("the hero who struck before the flight may act in the first round", team[0].canAct && team[2].canAct);
		// flight would succeed 5 % of the time: 60 tries leave a broken rule a 5 % chance to pass unseen
		for (int i = 0; i < 60; i++) {
			flee();
			assertEquals("逃跑失败", banner());
			assertSame(battle, Host.subScreen());
		}
	}

	private static String page() throws Exception {
		return Host.get(GameState.messagePopup, "lines").toString();
	}

	@Test
	public void test8AHealOnAnAllyThenVictoryPagesAndTheWinLine() throws Exception {
		waitForTurn();
		Hero[] team = side("team");
		assertEquals(0, num("currentActor"));
		// The wait below expects 60 + 42 HP, which means a max HP of 120: 120 * 35 / 100 = 42.
		team[2].hp = 60; // a hurt ally, whichever hero the monsters happened to hit
		int mp = team[0].mp;
		byte[] needs = (byte[]) Host.get(Skills.class, "skillRanks");
		needs[1] = 0; // 治疗 as a skill that needs a 金创药 (/b/8 column 5)
		int potions = Host.count(5, 0);
		skill(2); // 治疗, level 1: 35 % of the target's max HP
		assertEquals("an own-side skill starts at slot 0", 0, num("targetIndex"));
		Host.press(Host.DOWN, Host.FIRE);
		assertEquals("MP spent", mp - 5, team[0].mp);
		assertEquals("the 金创药 used up", potions - 1, Host.count(5, 0));
		needs[1] = -1;
		Host.waitFor("the heal", () -> team[2].hp == 60 + 42);

		// the drops are random (500 and 300 in 1000): the monster's own drop chances are raised so both show
		short[] items = (short[]) Host.get(GameData.class, "skillId");
		short[] equipment = (short[]) Host.get(GameData.class, "evolveLevel");
		// A drop chance of 1000 in 1000 makes both drops of monster type 2 certain.
		items[2] = equipment[2] = 1000;
		// At most 40 turns; stage 5 is the victory.
		for (int i = 0; i < 40 && battle.stage != 5; i++) {
			Host.waitFor("a turn or the victory", () -> {
				if (Boolean.TRUE.equals(Host.get(battle, "dialogOpen"))) {
					Host.press(Host.FIRE);
				}
				return battle.stage == 5 || battle.stage == 0 && BattleScreen.battleState.isReady()
						&& !(Boolean) Host.get(battle, "dialogOpen");
			});
			if (battle.stage == 0) {
				skill(0);
				Host.press(Host.FIRE);
			}
		}
		assertEquals("[--==战斗胜利==--]", page());
		int money = ActorRoster.getMoney();
		int[] levels = { team[0].level, team[2].level };
		int[] points = { team[0].stars, team[2].stars };
		// i * 2 picks team slots 0 and 2.
		for (int i = 0; i < 2; i++) {
			Host.press(Host.FIRE);
			Hero hero = team[i * 2];
			String exp = "获得经验:  ";
			assertTrue(page(), page().startsWith("[" + RoleTable.getName(hero.type) + ", " + exp));
			// Keeps the digits right after the label. For "获得经验:  18, 升至…" it reads 18.
			int gained = Integer.parseInt(page().substring(page().indexOf(exp) + exp.length()).replaceAll("\\D.*", ""));
			assertTrue("2 monsters give 16-24 exp: " + gained, gained >= 16 && gained <= 24);
			assertTrue("10 exp to level 2", hero.level > levels[i]);
			assertTrue(page(), page().contains("升至 " + hero.level + " 级, 获得技能点数"));
			assertEquals("a skill point per level", points[i] + hero.level - levels[i], hero.stars);
		}
		Host.press(Host.FIRE);
		// Takes every digit on the page, so the money page must show no other number.
		String gold = page().replaceAll("\\D", "");
		assertTrue(page(), page().startsWith("[得到金钱:"));
		assertEquals(money + Integer.parseInt(gold), ActorRoster.getMoney());
		int item = Host.count(5, 1);
		Host.press(Host.FIRE);
		assertEquals("[获得物品:大还丹, 获得物品:大还丹]", page());
		assertEquals(item + 2, Host.count(5, 1));
		int sword = Host.count(0, 7);
		Host.press(Host.FIRE);
		assertEquals("[获得武器:赤炼剑, 获得武器:赤炼剑]", page());
		assertEquals(sword + 2, Host.count(0, 7));
		Host.press(Host.FIRE);
		Host.waitFor("the win line", () -> Host.dialogOpen() && "击退了山贼.".equals(Host.dialogText()));
		assertTrue(game.battleWon);
		Host.waitFor("the end of the script", () -> {
			if (Host.dialogOpen()) {
				Host.press(Host.FIRE);
			}
			return Host.onMap();
		});
	}

	@Test
	public void test9ADefeatShowsTheLosePageThenTheMapWithTheHeroesAt1Hp() throws Exception {
		ambush();
		waitForTurn();
		Hero[] team = side("team");
		// Both heroes then try to flee. A scripted battle never lets them get away, so the
		// monsters' blows end it.
		team[0].hp = team[2].hp = 1; // one blow each ends the battle
		ring(3);
		Host.press(Host.FIRE);
		ring(3);
		Host.press(Host.FIRE);
		Host.waitFor("the defeat", () -> battle.stage == 6);
		assertEquals("[--==战斗失败==--, 全体阵亡]", page());
		Host.press(Host.FIRE);
		Host.waitFor("the lose line", () -> Host.dialogOpen() && "暂且撤退...".equals(Host.dialogText()));
		assertEquals(false, game.battleWon);
		assertSame("the map", game.camera, Host.subScreen());
		// After the defeat both actors are back on the map with 1 HP.
		assertEquals(1, ActorRoster.actors[0].hp);
		assertEquals(1, ActorRoster.actors[1].hp);
	}

	@Test
	public void testAAHeroAloneHealsHimself() throws Exception {
		// test9 leaves the lose line open.
		Host.fireThrough(); // the lose line
		Host.walk(Host.DOWN, 96); // back to where the last ambush was fired on
		// Row 82|1 makes the second hero leave, as in MapTest test9.
		Host.run("0=82|1"); // the second hero leaves: a party of one
		Host.waitFor("the map", Host::onMap);
		ambush();
		waitForTurn();
		Hero hero = side("team")[1];
		assertEquals("alone in slot 1", 1, num("currentActor"));
		skill(2); // 治疗
		assertEquals("the heal starts on the hero", 1, num("targetIndex"));
		Host.press(Host.FIRE);
		// Integer division: with 120 max HP the hero ends at 1 + 42 = 43.
		Host.waitFor("the heal", () -> hero.hp == 1 + hero.hpMax * 35 / 100);
	}
}
