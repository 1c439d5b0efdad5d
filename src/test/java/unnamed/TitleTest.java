/*
 * Starts the game and follows it from start-up to the title menu: the logo and loading screens,
 * the sound prompt, the title buttons and their pages, pausing when another screen is shown, and
 * quitting. start captures standard error so test1 can check that start-up logged no exception. It
 * also keeps the text of the last emulator message, where the address from the more-games button
 * arrives. state and selection read private byte fields of the current scene.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

/** Start to the title: logos, loading screen, the title menu, pause. One journey, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {
	private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private static String requestedUrl;

	@BeforeClass
	public static void start() throws Exception {
		// Redirected before Host.start, so anything start-up prints lands in log.
		System.setErr(new PrintStream(log, true));
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable e) {
				// Only the text is kept; each message replaces the last.
				requestedUrl = text;
			}
		});
		Host.start();
	}

	private static byte state() throws Exception {
		return ((Byte) Host.get(Host.scene(), "state")).byteValue();
	}

	private static byte selection() throws Exception {
		return ((Byte) Host.get(Host.scene(), "selection")).byteValue();
	}

	private static void select(int button) throws Exception {
		// Presses RIGHT until the button is reached; a number the menu never reaches loops
		// forever.
		while (selection() != button) {
			Host.press(Host.RIGHT);
		}
	}

	/** A button opens its page, which paints; the right soft key goes back. */
	private static void opensThenGoesBack(int button, int page) throws Exception {
		select(button);
		Host.press(Host.FIRE);
		assertEquals(page, state());
		Host.screen();
		Host.press(Host.SOFT_R);
		assertEquals(0, state());
	}

	@Test
	public void test1StartShowsTheLogoTheLoadingScreenThenTheSoundPrompt() throws Exception {
		Host.waitFor("the logo screen", () -> Host.scene() instanceof LogoScreen);
		Image logo = Host.screen();
		// The logo screen is white at the corner and not at the centre, 120,160.
		assertEquals(0xFFFFFF, Host.pixel(logo, 0, 0));
		assertNotEquals(0xFFFFFF, Host.pixel(logo, 120, 160));

		Host.waitFor("the loading screen", () -> Host.scene() instanceof MenuScreen && Assets.loadingTexts != null);
		assertEquals("载入中...", Assets.loadingTexts[0]);
		Host.screen();

		Host.waitFor("the title", () -> Host.scene() instanceof MainMenuScreen);
		assertEquals("the sound prompt first", 2, state());
		// The record store's missing-record exception is cut out first, so only other exceptions
		// fail the check.
		String err = log.toString("UTF-8").replace("javax.microedition.rms.InvalidRecordIDException", "");
		assertFalse(err, err.contains("Exception"));
	}

	@Test
	public void test2TitleButtonsHelpAboutSoundAndMoreGames() throws Exception {
		boolean disabled = MusicPlayer.playbackDisabled;
		// LEFT and FIRE answer the sound prompt, which flips playback and returns to state 0.
		Host.press(Host.LEFT, Host.FIRE);
		assertEquals(0, state());
		assertEquals(!disabled, MusicPlayer.playbackDisabled);

		// LEFT from button 0 wraps to the last, 6; RIGHT wraps back to 0, the digit 6 key moves to
		// 1, and the digit 4 key back to 0.
		Host.press(Host.LEFT);
		assertEquals(6, selection());
		Host.press(Host.RIGHT, 54);
		assertEquals(1, selection());
		Host.press(52);
		assertEquals(0, selection());

		// Button 3 opens state 2, button 4 state 8 with the help texts, and button 5 state 4 with
		// the about texts.
		opensThenGoesBack(3, 2);
		opensThenGoesBack(4, 8);
		assertEquals("方向键或2468移动,5键确认", Assets.helpTexts[0]);
		opensThenGoesBack(5, 4);
		assertEquals("麻辣赤壁", Assets.aboutTexts[0]);

		select(2);
		Host.press(Host.FIRE);
		Host.waitFor("the URL handed to the host", () -> requestedUrl != null);
		assertTrue(requestedUrl, requestedUrl.endsWith("http://localhost/games"));
		assertTrue(Host.scene() instanceof MainMenuScreen);
		assertTrue(SpicyRedCliff.isRunning());
	}

	@Test
	public void test3HidingPausesAndAKeyResumes() throws Exception {
		Display display = SpicyRedCliff.getInstance().display;
		// Showing another Form hides the canvas, which pauses it.
		display.setCurrent(new Form("other"));
		Host.waitFor("the pause", () -> (Boolean) Host.get(GameCanvas.getInstance(), "paused"));
		Image paused = Host.screen();
		boolean text = false;
		// Searches rows 160 to 189 for the colour of the paused text.
		for (int y = 160; y < 190; y++) {
			for (int x = 0; x < 240; x++) {
				text |= Host.pixel(paused, x, y) == 0xFFCC66;
			}
		}
		assertTrue("the press-any-key text", text);

		display.setCurrent(GameCanvas.getInstance());
		// Once the canvas is current again, any key resumes it and the frame counter moves on.
		Host.press(Host.FIRE);
		assertFalse((Boolean) Host.get(GameCanvas.getInstance(), "paused"));
		int frame = GameCanvas.frameCounter;
		Host.waitFor("frames again", () -> GameCanvas.frameCounter != frame);
	}

	@Test
	public void test4ExitAsksThenQuits() throws Exception {
		select(6);
		Host.press(Host.FIRE);
		// Exit first asks in state 16; SOFT_R cancels, and FIRE then SOFT_L confirm and stop the
		// MIDlet.
		assertEquals(16, state());
		Host.press(Host.SOFT_R);
		assertEquals(0, state());
		Host.press(Host.FIRE, Host.SOFT_L);
		assertFalse(SpicyRedCliff.isRunning());
	}
}
