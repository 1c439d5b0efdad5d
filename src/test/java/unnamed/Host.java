package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless runner and drives it as the emulator does. */
final class Host {
	/**
	 * These are the negative game-key codes the emulator sends for the direction, fire and soft
	 * keys. Number keys are sent as their character codes.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;

	private Host() {
	}

	static void start() throws Exception {
		// Going through a URI turns escapes such as %20 in the resource path back into a plain
		// file path.
		String jad = new java.io.File(Host.class.getResource("/game.jad").toURI()).getPath();
		// The 240x320 device size matches the image that screen() paints into.
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320",
				"--propertiesjad", jad, "com.synolix.spicyredcliff.mian.SpicyRedCliff" });
	}

	/** A key as the emulator sends it: pressed, then released. */
	static void press(int... keys) {
		for (int key : keys) {
			GameCanvas.getInstance().keyPressed(key);
			GameCanvas.getInstance().keyReleased(key);
			// The 120 ms gap lets the game loop handle one key before the next arrives.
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

	/** Holds a direction key until the condition holds. */
	static void walk(int key, Callable<Boolean> until) throws Exception {
		GameCanvas.getInstance().keyPressed(key);
		try {
			waitFor("the walk", until);
		} finally {
			GameCanvas.getInstance().keyReleased(key);
			pause(150);
		}
	}

	/** Holds a direction key until the leader's x (left, right) or y (up, down) reaches the value. */
	static void walk(int key, int to) throws Exception {
		MovingActor leader = GameState.getInstance().party[0];
		// UP and DOWN check y, LEFT checks x, and any other key is treated as RIGHT.
		walk(key, () -> key == UP ? leader.y <= to : key == DOWN ? leader.y >= to : key == LEFT ? leader.x <= to : leader.x >= to);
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

	/** Fire keys until the script that the first one starts has run to its end, then the map. */
	static void fireThrough() throws Exception {
		// The first FIRE is always pressed. After that, keys go on only while a script runs, up to
		// 20 presses.
		for (int i = 0; i < 20 && (i == 0 || GameState.getInstance().scriptRunning); i++) {
			press(FIRE);
		}
		waitFor("the map", Host::onMap);
	}

	/** Starts script rows ("key=command|args", as the data writes them) the way an event of the map starts its script. */
	static void run(String... rows) {
		GameState game = GameState.getInstance();
		// The rows are joined with CRLF so that each one is parsed as its own row.
		game.loadScript("rows", TextUtils.parseTable(String.join("\r\n", rows), '=', '|'), -1, (byte) 2, null);
		// The flag makes the game loop run the loaded rows.
		game.scriptRunning = true;
	}

	/** The game shows a sub-screen of this type, switched in: no switch or load is under way. */
	static boolean shows(Class type) throws Exception {
		return type.isInstance(subScreen()) && !(Boolean) get(GameState.getInstance(), "paused");
	}

	/** Fires through the dialog's text until it offers its choices; the script may still have to open it. */
	static void readToChoices() throws Exception {
		Object dialog = GameState.getInstance().dialogBox;
		// State 1 is the dialog offering its choices. Pressing stops early if the dialog is not
		// open yet, and the wait below covers that case.
		for (int i = 0; i < 10 && dialogOpen() && (Byte) get(dialog, "state") != 1; i++) {
			press(FIRE);
		}
		waitFor("the choices", () -> dialogOpen() && (Byte) get(dialog, "state") == 1);
	}

	/** Fires on the shop's event of map 1 and chooses to buy or to sell; returns once the shop shows. */
	static void openShop(boolean sell) throws Exception {
		press(FIRE);
		readToChoices();
		if (sell) {
			press(DOWN);
		}
		press(FIRE);
		waitFor("the shop", () -> shows(ShopScreen.class));
	}

	static boolean dialogOpen() throws Exception {
		return (Boolean) get(GameState.getInstance(), "dialogOpen");
	}

	/** The text of the dialog page now shown. */
	static String dialogText() throws Exception {
		return (String) get(get(GameState.getInstance().dialogBox, "textView"), "text");
	}

	/** How many of an item the bag holds (bag 0-4 equipment, 5 items). */
	static int count(int bag, int id) {
		// Only the low 16 bits are the count; the mask keeps it in 0 to 65535.
		return PackageStore.findSlot((byte) bag, (byte) id) & 0xFFFF;
	}

	/** A bag as "kind x count" for each stack (bag 0-4 equipment, 5 items). */
	static String bag(int bag) {
		String s = "";
		for (int i = 0; i < PackageStore.getList((byte) bag).size(); i++) {
			DataLoader slot = PackageStore.getSlot((byte) bag, i);
			s += slot.itemId + "x" + slot.quantity + " ";
		}
		return s.trim();
	}

	/** Walks to the pigeon's event of map 1 and fires on it; returns the pigeon once the mini-game shows. */
	static Runner pigeon() throws Exception {
		walk(UP, 150);
		walk(LEFT, 40);
		walk(UP, 140);
		press(FIRE);
		waitFor("the mini-game", () -> shows(GameSceneController.class));
		return (Runner) get(get(GameSceneController.class, "scene"), "player");
	}

	/** The sub-screen of the game: the map, the menu, the shop, a battle, the pay screen. */
	static Scene subScreen() throws Exception {
		return (Scene) get(GameState.getInstance(), "currentState");
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 90 s. A null result counts as not yet.
		for (long end = System.currentTimeMillis() + 90000; System.currentTimeMillis() < end; pause(20)) {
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

	/** The canvas's scene; null while it switches scenes, when it takes no keys. */
	static Scene scene() throws Exception {
		GameCanvas canvas = GameCanvas.getInstance();
		// While the canvas switches scenes, the current scene is not reported, so a wait never
		// acts on a half-switched scene.
		return (Boolean) get(canvas, "switching") ? null : (Scene) get(canvas, "currentScene");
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
		// The mask drops the alpha byte, so results compare with plain 0xRRGGBB values.
		return rgb[0] & 0xFFFFFF;
	}

	/** What the screen shows as text: strings, numbers in the menu digits (x/y, before>after) and "$" the money. */
	static String shown() {
		final StringBuilder text = new StringBuilder(), money = new StringBuilder();
		GameCanvas.getInstance().paint(new Graphics() {
			public void drawImage(Image image, int x, int y, int anchor) {
				if (Assets.lsNumImages == null) {
					return; // the menu's digits are loaded with the menu
				}
				// Index 10 is the '/' image; the money images are the digits 0 to 9 only.
				for (int i = 0; i < 11; i++) {
					if (image == Assets.lsNumImages[i]) {
						text.append("0123456789/".charAt(i));
						return;
					}
					if (i < 10 && image == Assets.moneyDigits[i]) {
						// Each money digit goes in front of those drawn before it, so digits drawn
						// right to left read in order.
						money.insert(0, i);
						return;
					}
				}
				// Images other than digits add a space, except the two jt arrows, which add ">".
				text.append(image == Assets.jtImages[0] || image == Assets.jtImages[1] ? ">" : " ");
			}

			public void drawString(String s, int x, int y, int anchor) {
				text.append(' ').append(s.trim()).append(' ');
			}

			public void drawRegion(Image image, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) {
			}

			public void setClip(int x, int y, int w, int h) {
			}

			public void setColor(int color) {
			}

			public void setFont(Font font) {
			}

			public void fillRect(int x, int y, int w, int h) {
			}

			public void drawRect(int x, int y, int w, int h) {
			}

			public void drawLine(int x, int y, int w, int h) {
			}
		});
		// Runs of spaces collapse into one; the money follows " $".
		return text.toString().replaceAll(" +", " ") + " $" + money;
	}

	static void sees(String... texts) {
		String screen = shown();
		for (String s : texts) {
			assertTrue(s + " in: " + screen, screen.contains(s));
		}
	}

	/** A field of an object, or a static field when target is a Class. */
	static Object get(Object target, String name) throws Exception {
		// For a Class the field is static and is read with a null target. Private fields of
		// superclasses are found by walking up the class chain.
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
