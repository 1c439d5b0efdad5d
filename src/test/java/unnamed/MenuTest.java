/*
 * Walks the in-game menu as one ordered journey over a single new game, so each test starts where
 * the last one left the screen, the heroes, the bag and the money. start sets the shared static
 * fields once: the game, the menu singleton and the first two roster heroes. The tests read the
 * menu's tab and subState fields by reflection through field. stats builds the row of numbers a
 * hero's status panel should show, so one screen check can match a whole hero. Because of the
 * fixed name order, renaming a test or running one alone changes the state the later tests start
 * from.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menu, tab by tab: status, equipment, bag, skills, missions, system. One journey, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	/**
	 * Short aliases for the Host key codes, so the long press sequences read as directions.
	 */
	private static final int FIRE = Host.FIRE, UP = Host.UP, DOWN = Host.DOWN, LEFT = Host.LEFT, RIGHT = Host.RIGHT;
	private static GameState game;
	private static MainMenu menu;
	private static Hero liu, guan;

	@BeforeClass
	public static void start() throws Exception {
		game = Host.newGame();
		// Random encounters are off, so walking to the chief in test6 cannot drop the journey into
		// a battle.
		game.camera.randomEncounterEnabled = false;
		liu = ActorRoster.actors[0];
		guan = ActorRoster.actors[1];
		// Fetched once; every test checks tab and subState on this same instance.
		menu = MainMenu.getInstance();
	}

	private static int field(String name) throws Exception {
		// Goes through Number, so the private field may be a byte, short or int.
		return ((Number) Host.get(menu, name)).intValue();
	}

	private static String stats(Hero h) {
		// Both ends are padded with spaces, so a screen match cannot start or end inside a longer
		// number; test1 checks that liu and guan give different rows, or the hero-switch checks
		// would prove nothing.
		return " " + h.level + " " + h.hp + "/" + h.hpMax + " " + h.mp + "/" + h.mpMax + " " + h.exp + "/" + h.maxExp + " "
				+ h.attack + " " + h.defense + " " + h.critRate + " " + h.speed + " ";
	}

	@Test
	public void test1StatusTabShowsEachHeroAndTheMoneyAndLeftRightChangesHero() throws Exception {
		// The left soft key opens the menu from the map on tab 0.
		Host.press(Host.SOFT_L);
		assertTrue(Host.subScreen() instanceof MainMenu);
		assertEquals(0, field("tab"));
		Host.sees(stats(liu), "$500");
		assertNotEquals(stats(liu), stats(guan));
		// DOWN moves from the tab bar into the panel, where RIGHT and LEFT cycle the heroes; with
		// two heroes, one RIGHT from guan wraps back to liu.
		Host.press(DOWN, RIGHT);
		Host.sees(stats(guan));
		Host.press(RIGHT);
		Host.sees(stats(liu));
		Host.press(LEFT);
		Host.sees(stats(guan));
	}

	@Test
	public void test2EquipmentTabEquipsWithAPreviewRefusesReplacesUnequipsAndAFullSetGivesItsBonus() throws Exception {
		Host.press(Host.SOFT_R, RIGHT, FIRE);
		assertEquals(1, field("tab"));
		// Host.bag(0) lists the weapon pocket as item x count, in bag order; item 7 is the sword
		// equipped next.
		assertEquals("weapons in the bag", "7x1 0x1 1x1", Host.bag(0));
		Host.press(FIRE);
		// The preview shows each stat as old>new: the sword adds 10 attack and 2 crit.
		Host.sees("赤炼剑", " " + liu.attack + ">" + (liu.attack + 10) + " ", " " + liu.critRate + ">" + (liu.critRate + 2) + " ");
		Host.press(FIRE);
		Host.sees("装备成功");
		assertEquals(7, liu.equipment[0]);
		assertEquals("0x1 1x1", Host.bag(0));

		// The first weapon left, guan's own blade, is refused for liu.
		Host.press(FIRE, FIRE, FIRE, FIRE);
		// the blade's label names the hero of the data
		Host.sees("专用人物限制", RoleTable.getName(guan.type) + "专用");
		// The next weapon is refused for liu's level, and the sword stays worn.
		Host.press(FIRE, DOWN, FIRE);
		Host.sees("等级限制");
		assertEquals(7, liu.equipment[0]);
		// Unequipping sets the slot to -1 and puts the sword at the end of the bag.
		Host.press(FIRE, Host.SOFT_R, FIRE, DOWN, FIRE);
		Host.sees("卸载成功");
		assertEquals(-1, liu.equipment[0]);
		assertEquals("0x1 1x1 7x1", Host.bag(0));

		// 恐名 may wear his own blade, then it is replaced by the set's sword
		Host.press(FIRE, RIGHT, FIRE, FIRE);
		assertEquals(0, guan.equipment[0]);
		int attack = guan.attack;
		Host.press(FIRE, FIRE, FIRE, DOWN);
		// The preview shows the sword giving 5 less attack than the blade guan wears.
		Host.sees(" " + attack + ">" + (attack - 5) + " ");
		Host.press(FIRE);
		assertEquals(7, guan.equipment[0]);
		// The replaced blade goes to the end of the bag, after item 1.
		assertEquals("1x1 0x1", Host.bag(0));

		// Slots 1 to 4 hold the other set pieces; each round presses DOWN slot times to reach its
		// slot and takes the first item there. attack and defense are read before each piece, so
		// after the loop they hold the values from before the fifth piece.
		int defense = 0;
		for (int slot = 1; slot < 5; slot++) {
			// fullSet stays false through the first four pieces, so the bonus waits for all five.
			assertFalse(guan.fullSet);
			attack = guan.attack;
			defense = guan.defense;
			Host.press(FIRE);
			for (int i = 0; i < slot; i++) {
				Host.press(DOWN);
			}
			Host.press(FIRE, FIRE);
		}
		// the fifth piece completes the set: +5 attack from the sword, +2 defense each from the cap and the armour
		assertTrue(guan.fullSet);
		assertEquals(attack + 5, guan.attack);
		assertEquals(defense + 4, guan.defense);
		Host.press(FIRE);
		// the worn sword's panel: attack 10 and the set's 5, crit 2
		Host.sees("赤炼剑 赤炼冠 赤炼甲 赤炼靴 赤炼佩 15 2 ");
	}

	/** In the item list of the bag tab: uses the index-th entry on hero 0 or 1. */
	private static void use(int index, int hero) {
		// The list opens on entry 0, so index DOWNs reach the wanted entry.
		for (int i = 0; i < index; i++) {
			Host.press(DOWN);
		}
		Host.press(FIRE, FIRE);
		// The hero picker starts on hero 0; one RIGHT reaches hero 1.
		if (hero == 1) {
			Host.press(RIGHT);
		}
		Host.press(FIRE);
	}

	@Test
	public void test3BagTabUsesItemsOnAHeroAndTheParty() throws Exception {
		Host.press(Host.SOFT_R, RIGHT, DOWN, UP, FIRE);
		assertEquals(2, field("tab"));
		// Pocket 5 holds the usable items; entry 5, with 2 owned, is the level pill used next.
		assertEquals("0x5 1x2 2x2 3x2 4x1 5x2", Host.bag(5));
		// Five DOWNs reach the sixth entry; the preview 1>6 shows that one pill gives 5 levels.
		Host.press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, FIRE);
		Host.sees(" 1>6 ");
		Host.press(FIRE);
		Host.sees("单体使用成功");
		assertEquals(6, liu.level);
		Host.press(FIRE);
		// The second pill takes liu from 6 to 11.
		use(5, 0);
		assertEquals(11, liu.level);
		assertEquals("levels give skill points", 11, liu.stars);
		assertEquals("the last pill is gone, the list goes on", "0x5 1x2 2x2 3x2 4x1", Host.bag(5));
		// subState 2 keeps the item list focused while entries remain; test4 shows it falling back
		// to 1 when the pocket empties.
		assertEquals(2, field("subState"));

		int hp = liu.hp, mp = liu.mp;
		// The margins keep the +100 and +50 checks exact rather than capped at the maxima.
		assertTrue(hp + 100 < liu.hpMax && mp + 50 < liu.mpMax);
		Host.press(FIRE);
		use(0, 0);
		assertEquals(hp + 100, liu.hp);
		Host.press(FIRE);
		use(3, 0);
		assertEquals(mp + 50, liu.mp);
		hp = guan.hp;
		Host.press(FIRE);
		use(4, 1);
		// Entry 4 heals half of max hp on one hero, capped at max; for example 40 of 100 hp gives
		// min(40 + 50, 100) = 90.
		assertEquals(Math.min(hp + guan.hpMax / 2, guan.hpMax), guan.hp);
		hp = liu.hp;
		Host.press(FIRE);
		// Entry 2 is used on the whole party: liu gains half his max hp, and guan ends at his
		// maximum.
		use(2, 0);
		Host.sees("队伍使用成功");
		assertEquals(hp + liu.hpMax / 2, liu.hp);
		assertEquals(guan.hpMax, guan.hp);
		// Each use took one item: entry 0 went from 5 to 4, entries 2 and 3 from 2 to 1, and entry
		// 4's last one is gone.
		assertEquals("0x4 1x2 2x1 3x1", Host.bag(5));
	}

	@Test
	public void test4BagTabDiscardsACountAndTheLastOfAKindLeavesTheMenuWorking() throws Exception {
		// Opens the discard prompt for entry 0 with the count at 1.
		Host.press(FIRE, FIRE, DOWN, FIRE);
		Host.sees("丢弃数量", ">1<");
		Host.press(LEFT);
		// below 1 comes the count owned, never more
		Host.sees(">4<");
		// Above the owned count comes 1 again.
		Host.press(RIGHT);
		Host.sees(">1<");
		// Two more RIGHTs make 3, so discarding leaves one of item 0.
		Host.press(RIGHT, RIGHT, FIRE, FIRE);
		Host.sees("丢弃成功");
		assertEquals("0x1 1x2 2x1 3x1", Host.bag(5));
		for (int i = 0; i < 3; i++) {
			// Each round discards the first entry with LEFT, which is its whole count: item 0,
			// then item 1, then item 2, leaving item 3.
			Host.press(FIRE, FIRE, DOWN, FIRE, LEFT, FIRE, FIRE);
		}
		assertEquals("3x1", Host.bag(5));
		Host.press(FIRE);
		// Using the last item empties the pocket, and the menu must fall back to the kinds list
		// rather than point at a gone entry.
		use(0, 0);
		assertEquals("", Host.bag(5));
		assertEquals("back on the kinds", 1, field("subState"));
		Host.press(FIRE, FIRE);
		Host.sees("无当前种类物品");

		// The weapon pocket is emptied by its own path and shows the same fall-back.
		Host.press(FIRE, DOWN, FIRE, FIRE, DOWN, FIRE, FIRE, FIRE);
		assertEquals("0x1", Host.bag(0));
		Host.press(FIRE, FIRE, DOWN, FIRE, FIRE, FIRE);
		assertEquals("", Host.bag(0));
		assertEquals(1, field("subState"));
		Host.press(FIRE, FIRE);
		Host.sees("无当前种类物品");
	}

	@Test
	public void test5SkillsTabSpendsPointsAndRefusesAtTheTopWithoutPointsAndBelowTheLevel() throws Exception {
		// Opens tab 3; liu's skill 2 starts at level 1.
		Host.press(FIRE, Host.SOFT_R, RIGHT, DOWN, FIRE);
		assertEquals(3, field("tab"));
		assertEquals(1, liu.skillLevels[2]);
		Host.press(FIRE, FIRE);
		Host.sees("加点成功");
		assertEquals(2, liu.skillLevels[2]);
		// Each raise costs one star: 11 becomes 10.
		assertEquals(10, liu.stars);
		// Eight more raises take the skill to 10, the top, and leave 10 − 8 = 2 stars.
		for (int i = 0; i < 8; i++) {
			Host.press(FIRE, FIRE, FIRE);
		}
		assertEquals(10, liu.skillLevels[2]);
		Host.press(FIRE, FIRE, FIRE);
		// At the top the raise is refused and no star is spent.
		Host.sees("已达到最高等级");
		assertEquals(2, liu.stars);
		// The last two stars go into skills 3 and 5, one each, leaving none.
		Host.press(FIRE, RIGHT, FIRE, FIRE, FIRE, DOWN, FIRE, FIRE);
		assertEquals(1, liu.skillLevels[3]);
		assertEquals(1, liu.skillLevels[5]);
		assertEquals(0, liu.stars);
		Host.press(FIRE, FIRE, FIRE);
		Host.sees("没有技能点数");

		// UP on guan's list wraps to his last skill, which needs level 3; the refusal keeps his
		// one star.
		Host.press(FIRE, Host.SOFT_R, RIGHT, FIRE, UP);
		Host.sees("横扫", "需要等级 3");
		Host.press(FIRE, FIRE);
		Host.sees("等级不够");
		assertEquals(0, guan.skillLevels[3]);
		assertEquals(1, guan.stars);
	}


	@Test
	public void test6MissionsTabListsTheMissionTheChiefOpensAndHisLetterCannotBeUsedOrDiscarded() throws Exception {
		// Two SOFT_R presses and a RIGHT reach tab 4.
		Host.press(FIRE, Host.SOFT_R, Host.SOFT_R, RIGHT);
		assertEquals(4, field("tab"));
		Host.sees("无任务");
		// SOFT_R leaves the menu for the map.
		Host.press(Host.SOFT_R);
		assertTrue(Host.onMap());

		Host.walk(UP, 144);
		Host.walk(RIGHT, 156);
		// fire until the chief's script has run: his greeting, the choice (accept), his thanks
		Host.fireThrough();
		// LEFT twice from tab 0 wraps to tab 4, which now lists the mission just accepted.
		Host.press(Host.SOFT_L, LEFT, LEFT);
		Host.sees("村长的委托");

		// Back on the bag tab, the chief's letter is item 6; it is refused for both use and
		// discard.
		Host.press(LEFT, LEFT, DOWN, UP, FIRE);
		assertEquals("the chief's letter", "6x1", Host.bag(5));
		Host.press(FIRE, FIRE);
		Host.sees("特殊物品不能使用");
		Host.press(FIRE, FIRE, DOWN, FIRE);
		Host.sees("特殊物品不能丢弃");
		assertEquals("6x1", Host.bag(5));
	}

	@Test
	public void test7SystemTabTogglesSoundAndGoesBackToTheTitle() throws Exception {
		// Tab 5 holds the sound option.
		Host.press(FIRE, Host.SOFT_R, Host.SOFT_R, RIGHT, RIGHT, RIGHT, DOWN, FIRE);
		assertEquals(5, field("tab"));
		// The current setting is read first, so the test passes whichever way sound starts.
		boolean disabled = MusicPlayer.playbackDisabled;
		Host.sees(disabled ? "关闭" : "打开");
		// RIGHT only changes the shown choice; FIRE applies it.
		Host.press(RIGHT);
		Host.sees(disabled ? "打开" : "关闭");
		Host.press(FIRE);
		assertEquals(!disabled, MusicPlayer.playbackDisabled);
		// Confirming the return to the title ends this game.
		Host.press(Host.SOFT_R, DOWN, FIRE);
		Host.sees("是否确定", "回主菜单");
		Host.press(FIRE);
		Host.waitFor("the title", () -> Host.scene() instanceof MainMenuScreen);
	}
}
