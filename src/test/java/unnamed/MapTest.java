package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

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
		game = Host.newGame();
		// random encounters are the battle tests' part
		game.camera.randomEncounterEnabled = false;
	}

	@Test
	public void test1NewGameWalksThePartyAndAWallStopsIt() throws Exception {
		assertEquals(1, game.camera.mapId);
		MovingActor leader = game.party[0];
		assertEquals(104, leader.x);
		assertEquals(320, leader.y);
		int view = GameMap.offsetY;
		Host.hold(Host.UP, 2500);
		assertTrue("walked up: " + leader.y, leader.y < 200);
		assertNotEquals("the view scrolls", view, GameMap.offsetY);
		assertTrue("the second hero follows", game.party[1].y > leader.y);

		int x = leader.x;
		Host.hold(52, 400);
		assertTrue("4 walks left", leader.x < x);
		x = leader.x;
		Host.hold(54, 400);
		assertTrue("6 walks right", leader.x > x);
		int y = leader.y;
		Host.hold(50, 300);
		assertTrue("2 walks up", leader.y < y);
		Host.hold(56, 300);
		assertEquals("8 walks down", y, leader.y, 8);

		Host.hold(Host.LEFT, 1500);
		Host.hold(Host.UP, 1500);
		Host.hold(Host.DOWN, 2500);
		assertTrue("the wall of row 12 stops the leader: " + leader.y, leader.y <= 192 && leader.y > 150);
	}
}
