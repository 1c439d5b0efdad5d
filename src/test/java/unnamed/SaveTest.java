/*
 * Checks the shop of map 1, saving from its event 2 and loading through Continue, as one ordered
 * walk over a single new game. state prints everything a load must restore in one string: map,
 * leader position and facing, the active heroes, all six pockets, missions, money, the box of map
 * 1 and the chief's count. One compare can therefore prove a load exact. test3 saves slot 1 and
 * keeps that string in saved. test4 changes the game, loads slot 1 and compares, and test5 saves
 * slot 2 with a single hero.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The shop of map 1, the save box of its event 2, and Continue from the title. One journey, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
	private static final int FIRE = Host.FIRE, UP = Host.UP, DOWN = Host.DOWN, LEFT = Host.LEFT, RIGHT = Host.RIGHT;
	private static GameState game;
	private static String saved;

	@BeforeClass
	public static void start() throws Exception {
		game = Host.newGame();
		game.camera.randomEncounterEnabled = false;
	}


	/** Map, leader, party, levels, equipment, bag, missions, money, the box of map 1 and the chief's flag. */
	private static String state() {
		MovingActor leader = game.party[0];
		String s = game.camera.mapId + " " + leader.x + "," + leader.y + "," + leader.direction + " party "
				+ ActorRoster.activeCount;
		for (int h = 0; h < ActorRoster.activeCount; h++) {
			Hero hero = ActorRoster.actors[h];
			// type:level:hp:equipment for each active hero; test4 looks for " 0:6:" to find hero
			// type 0 at level 6.
			s += " " + hero.type + ":" + hero.level + ":" + hero.hp + ":" + java.util.Arrays.toString(hero.equipment);
		}
		for (int bag = 0; bag < 6; bag++) {
			s += " | " + Host.bag(bag);
		}
		return s + " missions " + PackageStore.getMissionIds() + " money " + ActorRoster.getMoney() + " box "
				+ ProgressStore.isBoxOpened(1, 0) + " chief " + ProgressStore.getEventCount("chief");
	}

	/** The save box's state: 0 the slots, 1 asking to overwrite, 2 saving, 3 saved. */
	private static int boxState() throws Exception {
		// Goes through Number, so a byte or int field both work.
		return ((Number) Host.get(SaveSlotMenu.getInstance(), "state")).intValue();
	}

	@Test
	public void test1ShopBuysWithAQuantityAndRefusesWhenTheMoneyIsShort() throws Exception {
		Host.walk(UP, 96);
		Host.walk(LEFT, 32);
		Host.walk(UP, 92);
		Host.openShop(false);
		Host.sees("金创药 20", "还魂散 200");
		// Two RIGHTs from 1 make 3; at 20 each that leaves 500 − 60 = 440 and takes item 0 from 5
		// to 8.
		Host.press(FIRE, RIGHT, RIGHT);
		Host.sees("购买数量", ">3<");
		Host.press(FIRE, FIRE);
		Host.sees("购买成功");
		assertEquals(440, ActorRoster.getMoney());
		assertEquals(8, Host.count(5, 0));

		// 99 of them cost 1980
		Host.press(FIRE, FIRE, LEFT);
		Host.sees(">99<");
		Host.press(FIRE, FIRE);
		Host.sees("金钱不足,无法购买");
		assertEquals(440, ActorRoster.getMoney());
		assertEquals(8, Host.count(5, 0));
		Host.press(FIRE, Host.SOFT_R);
		Host.waitFor("the map", Host::onMap);
	}

	@Test
	public void test2ShopSellsAt30PercentNeverMoreThanOwnedAndNotTheChiefsLetter() throws Exception {
		Host.walk(DOWN, 144);
		Host.walk(RIGHT, 156);
		// Seeing the chief gives the letter, item 6.
		Host.fireThrough();
		assertEquals("the chief's letter", 1, Host.count(5, 6));
		Host.walk(LEFT, 32);
		Host.walk(UP, 92);
		Host.openShop(true);
		// The sell prices are 30 percent of the buy prices: 20 gives 6 and 100 gives 30.
		Host.sees("金创药 x 8 6", "大还丹 x 2 30");
		// below 1 comes the count owned
		Host.press(FIRE, LEFT);
		Host.sees("出售数量", ">8<");
		Host.press(RIGHT);
		Host.sees(">1<");
		// LEFT again gives all 8 owned: 8 × 6 = 48, so 440 becomes 488.
		Host.press(LEFT, FIRE, FIRE);
		Host.sees("出售成功");
		assertEquals(440 + 8 * 6, ActorRoster.getMoney());
		assertEquals(0, PackageStore.findSlot((byte) 5, (byte) 0));

		// Five DOWNs reach the letter, priced 15 but refused.
		Host.press(FIRE, DOWN, DOWN, DOWN, DOWN, DOWN);
		Host.sees("村长的信 x 1 15");
		Host.press(FIRE);
		Host.sees("该物品不能出售");
		assertEquals(1, Host.count(5, 6));
		assertEquals(488, ActorRoster.getMoney());
		Host.press(FIRE, Host.SOFT_R);
		Host.waitFor("the map", Host::onMap);
	}

	@Test
	public void test3SaveHasThreeSlotsAsksBeforeOverwritingAndSaysSaved() throws Exception {
		Host.walk(RIGHT, 80);
		Host.walk(UP, 88);
		Host.press(FIRE);
		Host.waitFor("the save box", () -> (Boolean) Host.get(game, "saveGameOpen"));
		Host.sees("上下选择条目 空 空 空 ");
		// An empty slot saves without asking.
		Host.press(FIRE);
		Host.waitFor("the save", () -> boxState() == 3);
		Host.sees("存储成功");
		Host.press(FIRE);
		Host.sees("测 试 村 1 级", " 空 空 ");
		Host.press(FIRE);
		Host.sees("确定覆盖?");
		// Declining the overwrite returns to the slot list; the FIRE, FIRE that follows confirms
		// it.
		Host.press(Host.SOFT_R);
		assertEquals(0, boxState());
		Host.press(FIRE, FIRE);
		Host.waitFor("the save", () -> boxState() == 3);
		Host.sees("存储成功");
		Host.press(FIRE, Host.SOFT_R);
		Host.waitFor("the map", Host::onMap);
		// Read only after returning to the map, so test4 compares the same point after a load.
		saved = state();
	}

	@Test
	public void test4ContinueBringsBackTheSlotExactlyAndAnEmptySlotSaysSo() throws Exception {
		// after the save: buy, open the box, see the chief again, take a level pill, then back to the title
		Host.walk(LEFT, 32);
		Host.walk(DOWN, 96);
		Host.walk(UP, 92);
		Host.openShop(false);
		// One item for 20 takes the money from 488 to 468, the figure checked below.
		Host.press(FIRE, FIRE, FIRE, FIRE, Host.SOFT_R); // buy one 金创药
		Host.waitFor("the map", Host::onMap);
		Host.walk(RIGHT, 112);
		Host.walk(DOWN, 300);
		Host.walk(RIGHT, 176);
		Host.walk(UP, 284);
		Host.fireThrough();
		Host.walk(LEFT, 140);
		Host.walk(UP, 144);
		Host.walk(RIGHT, 156);
		Host.fireThrough();
		Host.press(Host.SOFT_L, RIGHT, RIGHT, DOWN, UP, FIRE, DOWN, DOWN, DOWN, DOWN, FIRE, FIRE, FIRE);
		String changed = state();
		// Each change after the save must show up before the load is compared.
		assertTrue(changed, changed.contains(" 0:6:") && changed.contains("money 468 box true chief 2"));
		assertNotEquals(saved, changed);
		// Returns to the title through the menu's system tab.
		Host.press(FIRE, Host.SOFT_R, Host.SOFT_R, LEFT, LEFT, LEFT, DOWN, DOWN, FIRE, FIRE);
		Host.waitFor("the title", () -> Host.scene() instanceof MainMenuScreen);

		// RIGHT and FIRE open Continue; slot 2 is still empty and says so, then slot 1 loads.
		Host.press(RIGHT, FIRE);
		Host.sees("测 试 村 1 级", " 空 空 ");
		Host.press(DOWN, FIRE);
		Host.sees("无可用存档");
		Host.press(FIRE, UP, FIRE);
		Host.waitFor("the saved map", Host::onMap);
		// The load gives a new GameState, so game is read again before state().
		game = GameState.getInstance();
		assertEquals(saved, state());
	}

	@Test
	public void test5ASlotSavedWithoutTheSecondHeroLoadsWithoutHim() throws Exception {
		// One script line is run before saving to slot 2 and another after it; the live game then
		// has two active heroes, while the slot loads with one and an empty second roster entry.
		Host.run("0=82|1");
		Host.waitFor("the map", Host::onMap);
		Host.press(FIRE);
		Host.waitFor("the save box", () -> (Boolean) Host.get(game, "saveGameOpen"));
		Host.press(DOWN, FIRE);
		Host.waitFor("the save", () -> boxState() == 3);
		Host.press(FIRE, Host.SOFT_R);
		Host.waitFor("the map", Host::onMap);
		Host.run("0=81|1");
		Host.waitFor("the map", Host::onMap);
		assertEquals(2, ActorRoster.activeCount);

		Host.press(Host.SOFT_L, LEFT, FIRE, DOWN, FIRE, FIRE);
		Host.waitFor("the title", () -> Host.scene() instanceof MainMenuScreen);
		Host.press(RIGHT, FIRE, DOWN, FIRE);
		Host.waitFor("the saved map", Host::onMap);
		assertEquals(1, ActorRoster.activeCount);
		assertNull(ActorRoster.actors[1]);
	}
}
