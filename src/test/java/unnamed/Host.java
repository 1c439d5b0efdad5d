package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless runner and drives it as the emulator does. */
final class Host {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;

	private Host() {
	}

	static void start() throws Exception {
		String jad = new java.io.File(Host.class.getResource("/game.jad").toURI()).getPath();
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320",
				"--propertiesjad", jad, "com.synolix.spicyredcliff.mian.SpicyRedCliff" });
	}

	/** A key as the emulator sends it: pressed, then released. */
	static void press(int... keys) {
		for (int key : keys) {
			GameCanvas.getInstance().keyPressed(key);
			GameCanvas.getInstance().keyReleased(key);
			pause(120);
		}
	}

	/** A key held down for a while, as when walking. */
	static void hold(int key, long ms) {
		GameCanvas.getInstance().keyPressed(key);
		pause(ms);
		GameCanvas.getInstance().keyReleased(key);
		pause(120);
	}

	/** Start, answer the sound prompt and choose New game; returns once the party stands on the first map. */
	static GameState newGame() throws Exception {
		start();
		waitFor("the title", () -> scene() instanceof MainMenuScreen && Assets.sysmenuButtons != null);
		press(SOFT_R, FIRE);
		waitFor("the first map", Host::onMap);
		return GameState.getInstance();
	}

	/** The game stands on a map, with no script running and no loading. */
	static boolean onMap() throws Exception {
		GameState game = GameState.getInstance();
		return game != null && scene() == game && get(game, "currentState") == game.camera
				&& !game.scriptRunning && !(Boolean) get(game, "paused") && game.party[0] != null;
	}

	/** The sub-screen of the game: the map, the menu, the shop, a battle, the pay screen. */
	static Scene subScreen() throws Exception {
		return (Scene) get(GameState.getInstance(), "currentState");
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; pause(20)) {
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
		}
		fail("timed out waiting for " + what);
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static Scene scene() throws Exception {
		return (Scene) get(GameCanvas.getInstance(), "currentScene");
	}

	/** The current scene as the canvas paints it. */
	static Image screen() {
		Image image = Image.createImage(240, 320);
		GameCanvas.getInstance().paint(image.getGraphics());
		return image;
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** A field of an object, or a static field when target is a Class. */
	static Object get(Object target, String name) throws Exception {
		Class type = target instanceof Class ? (Class) target : target.getClass();
		for (; type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target instanceof Class ? null : target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
