/*
 * Plays the pigeon mini-game without the token, starting from its event on a fresh game. The
 * pigeon flies right while the land scrolls, answers to the arrow and digit keys, and loses lives
 * to arrows. On the loss the pay screen offers the token, and after a refusal the lose branch
 * runs. The Runner found in test1 is kept in a static field for the later tests, and get reads its
 * int fields by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pigeon mini-game from its event on map 1, unpaid: flight, steering, lives, the loss. One journey, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PigeonTest {
	private static GameState game;
	private static Runner pigeon;

	@BeforeClass
	public static void start() throws Exception {
		game = Host.newGame();
		game.camera.randomEncounterEnabled = false;
	}


	private static int get(String field) throws Exception {
		// The cast needs an int field; another type fails here.
		return (Integer) Host.get(pigeon, field);
	}

	/** Hold a key once the pigeon drifts no more; returns how far it moved on the screen {dx, dy}. */
	private static int[] steer(int key) throws Exception {
		// Waiting for both velocities to reach 0 keeps drift from the last key out of the
		// measurement.
		Host.waitFor("the pigeon at rest", () -> get("velX") == 0 && get("velY") == 0);
		// x is taken relative to scrollX because the land scrolls under the pigeon; y does not
		// scroll.
		int x = pigeon.posX - ScrollingBackground.scrollX, y = pigeon.posY;
		Host.hold(key, 400);
		return new int[] { pigeon.posX - ScrollingBackground.scrollX - x, pigeon.posY - y };
	}

	@Test
	public void test1TheEventStartsTheGameAndThePigeonFliesRight() throws Exception {
		pigeon = Host.pigeon();
		Host.waitFor("the flight", () -> (Boolean) Host.get(pigeon, "started"));
		int x = pigeon.posX, scroll = ScrollingBackground.scrollX;
		Host.pause(500);
		assertTrue("flies right", pigeon.posX > x);
		assertTrue("the land scrolls", ScrollingBackground.scrollX > scroll);
		Image screen = Host.screen();
		boolean red = false;
		// Searches rows 286 to 303 across 240 columns and stops at the first pure red pixel.
		for (int y = 286; y < 304 && !red; y++) {
			for (int i = 0; i < 240 && !red; i++) {
				red = Host.pixel(screen, i, y) == 0xFF0000;
			}
		}
		assertTrue("the progress track", red);
	}

	@Test
	public void test2ArrowsAndDigitsSteerThePigeon() throws Exception {
		assertTrue("up", steer(Host.UP)[1] < 0);
		// 50, 56, 52 and 54 are the MIDP key codes of the digits 2, 8, 4 and 6.
		assertTrue("2 up", steer(50)[1] < 0);
		assertTrue("down", steer(Host.DOWN)[1] > 0);
		assertTrue("8 down", steer(56)[1] > 0);
		assertTrue("left", steer(Host.LEFT)[0] < 0);
		assertTrue("4 left", steer(52)[0] < 0);
		assertTrue("right", steer(Host.RIGHT)[0] > 0);
		assertTrue("6 right", steer(54)[0] > 0);
	}

	@Test
	public void test3ArrowsCostLivesAndTheLossOffersTheTokenThenTheLoseBranch() throws Exception {
		Host.waitFor("a life lost", () -> get("lives") < 3);
		Host.waitFor("another", () -> get("lives") < 2);
		PayScreen pay = PayScreen.getInstance();
		Host.waitFor("the pay screen", () -> Host.shows(PayScreen.class));
		// Losing opens the pay screen on offer 3.
		assertEquals("the token's offer", 3, ((Byte) Host.get(pay, "selected")).intValue());
		assertTrue((String) Host.get(pay, "text"), ((String) Host.get(pay, "text")).startsWith("购买放鸽令牌"));
		// Declining twice leads to the lose branch.
		Host.press(Host.SOFT_R, Host.SOFT_R);
		Object banner = Host.get(game.dialogBox, "optionView");
		Host.waitFor("the lose branch", () -> Host.subScreen() == game.camera && (Byte) Host.get(banner, "state") == 2);
		assertEquals("信鸽被射落了.", ((String[]) Host.get(banner, "lines"))[0]);
		Host.press(Host.FIRE);
		Host.waitFor("the map", Host::onMap);
		assertEquals(1, game.camera.mapId);
	}
}
