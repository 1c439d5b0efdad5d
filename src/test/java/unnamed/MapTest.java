/*
 * Drives one new game on map 1 through ordered tests that share a static game: walking and keypad
 * keys, an NPC dialog with choices, a treasure box, shop, CG and fade events, debug drawing and
 * tile modes, map exits, a return to the title, and script rows on items, money and party.
 * NAME_ASCENDING order makes each test start where the previous one left the party, the bag and
 * the map. Moving or removing a test shifts the positions and counts that the later ones expect.
 * Every wait goes through Host.waitFor, which fails after 90 seconds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game on map 1: walking, NPCs, events, treasure, map change. One journey, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
	private static GameState game;

	@BeforeClass
	public static void start() throws Exception {
		// newGame returns once the party stands on map 1, and test7 replaces this GameState with
		// the new game's.
		game = Host.newGame();
		// random encounters are the battle tests' part
		game.camera.randomEncounterEnabled = false;
	}


	/** Walks the leader to (x, y) by the free column x = 104, and ends facing up. */
	private static void goTo(int x, int y) throws Exception {
		// Each walk below reads the leader's live x and y when it is called to choose its
		// direction.
		MovingActor leader = game.party[0];
		// The route goes to column 104, then to y + 8, then across to x, and last up by 8, so the
		// leader ends at (x, y) facing up. For goTo(176, 200) from (104, 320): the first walk ends
		// at once, up to 208, right to 176, up to 200.
		Host.walk(leader.x > 104 ? Host.LEFT : Host.RIGHT, 104);
		Host.walk(leader.y > y + 8 ? Host.UP : Host.DOWN, y + 8);
		Host.walk(leader.x > x ? Host.LEFT : Host.RIGHT, x);
		Host.walk(Host.UP, y);
	}

	@Test
	public void test1NewGameWalksThePartyAndAWallStopsIt() throws Exception {
		assertEquals(1, game.camera.mapId);
		MovingActor leader = game.party[0];
		assertEquals(104, leader.x);
		assertEquals(320, leader.y);
		int view = GameMap.offsetY;
		// Held 2.5 s from y 320; the check needs the leader only above 200, not on an exact tile.
		Host.hold(Host.UP, 2500);
		assertTrue("walked up: " + leader.y, leader.y < 200);
		assertNotEquals("the view scrolls", view, GameMap.offsetY);
		assertTrue("the second hero follows", game.party[1].y > leader.y);

		int x = leader.x;
		// 52, 54, 50 and 56 are the key codes of keypad digits 4, 6, 2 and 8, checked here to walk
		// like the arrows.
		Host.hold(52, 400);
		assertTrue("4 walks left", leader.x < x);
		x = leader.x;
		Host.hold(54, 400);
		assertTrue("6 walks right", leader.x > x);
		int y = leader.y;
		Host.hold(50, 300);
		assertTrue("2 walks up", leader.y < y);
		Host.hold(56, 300);
		// The third argument is the allowed delta, so walking down need undo the walk up only to
		// within 8 pixels.
		assertEquals("8 walks down", y, leader.y, 8);

		// Left and up push the leader into a corner, then down for 2.5 s must stop between y 150
		// and 192.
		Host.hold(Host.LEFT, 1500);
		Host.hold(Host.UP, 1500);
		Host.hold(Host.DOWN, 2500);
		assertTrue("the wall of row 12 stops the leader: " + leader.y, leader.y <= 192 && leader.y > 150);
	}

	@Test
	public void test2AnNpcTalksWithBubbleAndPortraitAndEachChoiceHasItsLine() throws Exception {
		// npcs[0] is the chief, used again by test8 and test9.
		Actor chief = game.camera.npcs[0];
		goTo(176, 200);
		// Held up against the NPC so that fire talks to it.
		Host.hold(Host.UP, 800);
		Host.press(Host.FIRE);
		Host.waitFor("the dialog", Host::dialogOpen);
		assertEquals("你好,旅人!", Host.dialogText());
		assertTrue("the bubble over the NPC", chief.bubbleShown);
		assertNotNull("the portrait", Host.get(Host.get(game.dialogBox, "textView"), "image"));
		// Painted once so drawing with the bubble and portrait shown runs; the image is discarded.
		Host.screen();

		// readToChoices fires until the dialog's state is 1, its choice list, and fire then takes
		// the first choice.
		Host.readToChoices();
		Host.press(Host.FIRE);
		Host.waitFor("the first choice's line", () -> "多谢!委托已记下.".equals(Host.dialogText()));
		Host.fireThrough();
		assertTrue("the first choice opens mission 0", PackageStore.indexOfMissionId(0) > -1);

		// The leader still faces the chief, so fire talks again without walking.
		Host.press(Host.FIRE);
		Host.waitFor("the dialog", Host::dialogOpen);
		Host.readToChoices();
		// Down selects the second choice, which ends with a different line.
		Host.press(Host.DOWN, Host.FIRE);
		Host.waitFor("the second choice's line", () -> "一路保重.".equals(Host.dialogText()));
		Host.fireThrough();
	}

	@Test
	public void test3ATreasureBoxGivesItsItemOnce() throws Exception {
		// Item 1 of bag 5 is counted first; the box adds 2, and a second fire opens no dialog and
		// changes no count.
		int before = Host.count(5, 1);
		goTo(176, 284);
		Host.press(Host.FIRE);
		Host.waitFor("the box's banner", Host::dialogOpen);
		Host.fireThrough();
		assertEquals(before + 2, Host.count(5, 1));
		assertFalse(game.camera.boxes[0].visible);
		Host.press(Host.FIRE);
		Host.pause(300);
		assertTrue("an opened box runs nothing", Host.onMap());
		assertEquals(before + 2, Host.count(5, 1));
	}

	@Test
	public void test4EventsOpenTheShopPlayTheCgAndFade() throws Exception {
		goTo(32, 94);
		// openShop(false) takes the buy choice, which shows as shopType 1.
		Host.openShop(false);
		assertEquals(1, ((Byte) Host.get(Host.subScreen(), "shopType")).byteValue());
		Host.press(Host.SOFT_R);
		Host.waitFor("the map again", Host::onMap);

		goTo(176, 94);
		// Fired twice to check the CG plays again after its first run; each pass waits for the
		// CG's items, paints once and returns to the map.
		for (int i = 0; i < 2; i++) {
			Host.press(Host.FIRE);
			Host.waitFor("the CG", () -> Host.subScreen() instanceof OverlayPanel);
			Host.waitFor("the CG's element", () -> ((OverlayPanel) Host.subScreen()).items != null);
			Host.screen();
			Host.waitFor("the map after the CG", Host::onMap);
		}

		goTo(80, 142);
		Sprite well = ((Sprite[]) Host.get(game.camera, "sortedObjects"))[0];
		Host.press(Host.FIRE);
		// During the fade the first sorted object is hidden and screenBlack is set; both are
		// undone once the map takes keys again.
		Host.waitFor("the fade to black", () -> !well.isVisible());
		assertTrue("the screen is black", game.screenBlack);
		Host.waitFor("the map after the fade", Host::onMap);
		assertFalse(game.screenBlack);
		assertTrue("the element shows again", well.isVisible());
		Actor passer = game.camera.npcs[game.camera.npcs.length - 1];
		// The fade's script also appends an NPC to npcs, with npcId 3.
		assertEquals("an NPC added while playing", 3, passer.npcId);
	}

	@Test
	public void test5TheDebugViewOfAMapWithoutEventsAnElementFromFrame0AndEachTileMode() throws Exception {
		MapEvent[] events = game.camera.events;
		// Debug drawing runs with no events, and the finally block restores both so later tests
		// see the real map.
		GameConfig.debugView = true; // /a/1 SCREEN=1, on a map with no allevents
		game.camera.events = null;
		try {
			Host.screen();
		} finally {
			game.camera.events = events;
			GameConfig.debugView = false;
		}

		// an element row A|..|2|2|0,1|0: two frames, a step every 2 draws, from frame 0
		AnimatedSprite element = new AnimatedSprite((byte) 0, 0, 0, 0, (byte) 0, (byte) 2, (byte) 2, new String[] { "0", "1" }, (byte) 0);
		element.setImages(Assets.mapTiles);
		element.draw(Image.createImage(16, 16).getGraphics(), 0, 0);

		// map 1 drawn from the whole sheet (mode 0), from one group of tiles (mode 2) and tile by tile (mode 1)
		short[][][] tiles = (short[][][]) Host.get(game.camera, "tiles");
		// Mode 0 draws from a single sheet, so the first two tiles are copied side by side into a
		// 32 by 16 image.
		Image sheet = Image.createImage(32, 16);
		sheet.getGraphics().drawImage(Assets.mapTiles[0], 0, 0, 0);
		sheet.getGraphics().drawImage(Assets.mapTiles[1], 16, 0, 0);
		Image[] shots = new Image[3];
		for (int mode = 0; mode < 3; mode++) {
			TileMap map = new TileMap(224, 320, 16, (byte) mode);
			map.loadMap(mode == 0 ? new Image[] { sheet } : Assets.mapTiles, tiles[0], tiles[1], null, 0, 0, 4);
			shots[mode] = Image.createImage(224, 320);
			map.render(shots[mode].getGraphics(), 0, 0);
		}
		// With 16-pixel tiles, (8, 8) is the centre of cell 0,0 and (24, 24) of cell 1,1. They
		// must differ, or the comparisons below would pass on a single colour.
		assertNotEquals("a wall and the ground", Host.pixel(shots[1], 8, 8), Host.pixel(shots[1], 24, 24));
		// Visits modes 0 and 2, comparing each with tile-by-tile mode 1.
		for (int mode = 0; mode < 3; mode += 2) {
			assertEquals("the wall in mode " + mode, Host.pixel(shots[1], 8, 8), Host.pixel(shots[mode], 8, 8));
			assertEquals("the ground in mode " + mode, Host.pixel(shots[1], 24, 24), Host.pixel(shots[mode], 24, 24));
		}
	}

	@Test
	public void test6ExitsLeadToMap2AndBackAndBoxesKeepTheirOwnScripts() throws Exception {
		goTo(104, 60);
		// UP is held by hand because Host.onMap stays false while the map loads, and the key is
		// released once the loading MenuScreen shows.
		GameCanvas.getInstance().keyPressed(Host.UP);
		Host.waitFor("the loading screen", () -> Host.scene() instanceof MenuScreen);
		GameCanvas.getInstance().keyReleased(Host.UP);
		Host.waitFor("map 2", () -> Host.onMap() && game.camera.mapId == 2);
		// Map 2 puts the party at y 160; after the way back, map 1 puts it at 64.
		assertEquals(160, game.party[0].y);

		Host.walk(Host.UP, 60);
		GameCanvas.getInstance().keyPressed(Host.UP);
		Host.waitFor("map 1", () -> Host.scene() instanceof MenuScreen);
		GameCanvas.getInstance().keyReleased(Host.UP);
		Host.waitFor("map 1", () -> Host.onMap() && game.camera.mapId == 1);
		assertEquals(64, game.party[0].y);
		// Turned off again after the return, as in start, so no encounter cuts into the walk to
		// box 1.
		game.camera.randomEncounterEnabled = false;

		// Only one box is left: the one opened in test3 stays out of the list after the reload.
		assertEquals("the opened box stays opened", 1, game.camera.boxes.length);
		int potions = Host.count(5, 0), pills = Host.count(5, 1);
		goTo(48, 284);
		Host.press(Host.FIRE);
		Host.waitFor("the box's banner", Host::dialogOpen);
		Host.fireThrough();
		// Box 1 gives 3 of item 0 and none of item 1, so it runs its own script and not box 0's.
		assertEquals("box 1 runs its own script", potions + 3, Host.count(5, 0));
		assertEquals(pills, Host.count(5, 1));
	}

	@Test
	public void test7BackToTheTitleAndANewGameStartsClean() throws Exception {
		// Taken before leaving, so the check is on the map's player once the title shows.
		Player music = MusicPlayer.getPlayer();
		// The soft key and menu keys lead out to the title, where one more fire starts a new game.
		Host.press(Host.SOFT_L, Host.LEFT, Host.FIRE, Host.DOWN, Host.FIRE, Host.FIRE);
		Host.waitFor("the title", () -> Host.scene() instanceof MainMenuScreen);
		assertEquals("the map's music is closed", Player.CLOSED, music.getState());
		Host.press(Host.FIRE);
		Host.waitFor("the first map", Host::onMap);
		game = GameState.getInstance();
		// The new game keeps neither the old bag nor the opened box: item 1 is back at 2 and both
		// boxes are present.
		assertEquals("the configured bag", 2, Host.count(5, 1));
		assertEquals("both boxes closed again", 2, game.camera.boxes.length);
	}

	@Test
	public void test8ScriptRowsTakeItemsAcrossStacksAndARowThatFailsEndsWithoutStoppingTheScript() throws Exception {
		// Afterwards item 0 must lie in stacks of 97 and 5, 102 in all, followed by item 1's
		// stack, so the two are taken from the first stack only.
		Host.run("0=25|0|99", "1=26|0|2");
		Host.waitFor("the script's end", Host::onMap);
		assertTrue("two taken from the first stack only: " + Host.bag(5), Host.bag(5).startsWith("0x97 0x5 1x2 "));
		assertEquals("the count of both stacks", 102, Host.count(5, 0));

		Actor chief = game.camera.npcs[0];
		int money = ActorRoster.getMoney();
		// the camera follows the chief, then the leader; an absent actor shakes; a level is set on no party slot
		Host.run("0=40|" + chief.npcId, "1=40|0", "2=56|99|0|1", "3=31|5|1", "4=28|10");
		Host.waitFor("the script's end", Host::onMap);
		assertFalse("the chief is followed no more", chief.focused);
		assertEquals("the last row ran", money + 10, ActorRoster.getMoney());
	}

	@Test
	public void test9TheSecondHeroLeavesAndJoinsAgainButAFullPartyTakesNoOne() throws Exception {
		Actor chief = game.camera.npcs[0];
		// With two heroes the chief's row is refused with a dialog, and the chief stays on the
		// map.
		Host.run("0=81|" + chief.npcId);
		Host.waitFor("the refusal", Host::dialogOpen);
		Host.fireThrough();
		assertTrue("the chief stays", chief.visible);

		// The party drops to one, then the next script brings hero 1 back into party[1].
		Host.run("0=82|1");
		Host.waitFor("the script's end", Host::onMap);
		assertEquals(1, ActorRoster.activeCount);
		Host.run("0=81|1", "1=33");
		Host.waitFor("the script's end", Host::onMap);
		assertEquals(2, ActorRoster.activeCount);
		assertEquals(1, game.party[1].npcId);
	}
}
