package morpheme.backgammon;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: runs the real MIDlet in MicroEmulator's headless host and presses keys on it the
 * way the device does, through the display's key events.
 */
public class Phone {
	/**
	 * MIDP keypad codes are the digit characters: 50 is '2', 56 '8', 52 '4', 54 '6', 53 '5'.
	 */
	public static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, SELECT = 53, BACK = -1;
	/** What the MIDlet printed since the host started, the Siemens sound stand-in's lines among it. */
	public static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	public Backgammon midlet;
	public GameController controller;
	public GameCanvas canvas;

	/** Starts the MIDlet with an empty record store. */
	public static Phone start() throws Exception {
		// Stores are cleared only when a MIDlet already runs, that is, on every call after the
		// first.
		if (MIDletBridge.getCurrentMIDlet() != null) MIDletBridge.getRecordStoreManager().deleteStores();
		return restart();
	}

	/** Starts the MIDlet (again, on the same host and record store, after the first time). */
	public static Phone restart() throws Exception {
		// Kept so the wait can tell the new MIDlet from one still current.
		final Object before = MIDletBridge.getCurrentMIDlet();
		if (before == null) {
			// Installed once, before the host starts, so all later output goes both to the console
			// and to printed.
			System.setOut(new PrintStream(new TeeStream(System.out), true));
			Headless.main(new String[] { "--usesystemclassloader", Backgammon.class.getName() });
		} else {
			// Later starts reuse the running host through its private instance, so the tee and the
			// stores are kept.
			Method instance = Common.class.getDeclaredMethod("getInstance");
			instance.setAccessible(true);
			((Common) instance.invoke(null)).initMIDlet(true);
		}
		waitFor("the MIDlet to start", new Condition() {
			boolean holds() {
				// Both checks matter: the old instance can still be current for a while.
				return MIDletBridge.getCurrentMIDlet() instanceof Backgammon && MIDletBridge.getCurrentMIDlet() != before;
			}
		});
		Phone phone = new Phone();
		phone.midlet = (Backgammon) MIDletBridge.getCurrentMIDlet();
		// Read by reflection and waited for, because the MIDlet sets these after it starts.
		phone.controller = (GameController) field(phone.midlet, "engine");
		phone.canvas = (GameCanvas) field(phone.midlet, "canvas");
		return phone;
	}

	static Object field(Object owner, String name) throws Exception {
		// Polls every 10 ms and gives up after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		while (f.get(owner) == null) {
			if (System.currentTimeMillis() > end) throw new AssertionError(name + " was never set");
			Thread.sleep(10);
		}
		return f.get(owner);
	}

	/** Waits until the main menu is up and takes input. */
	public Phone toMenu() throws Exception {
		// The main menu is the type-20 screen while the controller waits for input.
		waitFor("main menu", new Condition() { boolean holds() { return controller.awaitingInput && type() == 20; } });
		settle();
		return this;
	}

	/** Presses each key on the device and waits until the game has handled it. */
	public Phone press(int... keys) throws Exception {
		for (int i = 0; i < keys.length; i++) {
			final int key = keys[i];
			// The key is sent while this thread holds the controller's monitor, so the game loop
			// can't take it before the first wait has seen lastKey.
			synchronized (controller) {
				MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
				waitFor("key " + key, new Condition() { boolean holds() { return canvas.lastKey == key; } });
			}
			// After the monitor is released, the game handles the key and sets lastKey to -500.
			waitFor("key " + key + " handled", new Condition() { boolean holds() { return canvas.lastKey == -500; } });
			settle();
		}
		return this;
	}

	/** Lets the game loop finish the pass it is in, and one more, unless the MIDlet has closed. */
	public void settle() throws InterruptedException {
		// Each thread gets the monitor only between the game loop's passes; doing it twice means a
		// whole pass runs after the key.
		for (int i = 0; i < 2; i++) {
			Thread pass = new Thread() {
				public void run() {
					synchronized (controller) {
					}
				}
			};
			pass.start();
			// Stops waiting once this MIDlet is no longer current, so a closed MIDlet doesn't keep
			// settle waiting.
			while (pass.isAlive() && MIDletBridge.getCurrentMIDlet() == midlet)
				pass.join(10);
			Thread.sleep(20);
		}
	}

	public byte type() {
		return controller.flow.currentType();
	}

	/** The text shown: a message, or a menu's title; "" on a screen without text. */
	public String text() {
		String[] texts = controller.flow.currentTexts();
		return texts.length == 0 ? "" : texts[0];
	}

	public Board board() {
		return controller.position;
	}

	/** Goes from the main menu of a new game to the "Your turn" menu, playing the computer's opening turn if it starts. */
	public Phone toYourTurn() throws Exception {
		press(SELECT);
		// Select dismisses the message; the computer then plays on the game thread, so the test
		// waits for its end message.
		if (text().equals("Opponent starts")) {
			press(SELECT);
			waitFor("the computer's turn", new Condition() { boolean holds() { return text().equals("Opponent's Turn ends"); } });
		}
		// Dismisses the start or turn-end message to reach "Your turn".
		press(SELECT);
		if (!"Your turn".equals(text())) throw new AssertionError("no 'Your turn' menu but " + text());
		return this;
	}

	/**
	 * From a new game's opening message: while it is "You start", rolls, then Back, New Game and
	 * Yes, until a new game opens with this message.
	 */
	public Phone startWith(String message) throws Exception {
		for (int tries = 0; !text().equals(message); tries++) {
			if (tries == 40) throw new AssertionError("no game opened with " + message);
			// Dismiss "You start", roll, Back to the menu, Down to New Game, Select, then Yes.
			press(SELECT, SELECT, BACK, DOWN, SELECT, SELECT);
		}
		return this;
	}

	/** Takes every stone of one colour off the board, so a test can place its own. */
	public void clear(char color) {
		for (int point = 0; point < 26; point++)
			if (board().getColor(point) == color) board().setPoint(point, ' ', 0);
	}

	/** Each point's colour and count, 0 to 25. */
	public static String points(Board board) {
		String text = "";
		for (int point = 0; point < 26; point++)
			text += point + ":" + board.getCount(point) + board.getColor(point) + " ";
		return text;
	}

	/** Steps the cursor with key 4 until it stands on the point. */
	public Phone cursorTo(int point) throws Exception {
		for (int tries = 0; canvas.selectedPoint != point; tries++) {
			// 26 steps pass every point once, so more means the point is never reached.
			if (tries == 26) throw new AssertionError("the cursor never reached " + point);
			press(LEFT);
		}
		return this;
	}

	/** Rolls, then sets the board's dice, so a test knows them. */
	public Phone roll(int d1, int d2) throws Exception {
		press(SELECT);
		// Set under the monitor after the roll, so the game loop sees these dice and not the
		// rolled ones.
		synchronized (controller) {
			board().setDice(d1, d2);
		}
		return this;
	}

	/** Ends this MIDlet's game thread and hands the host back to its launcher. */
	public void close() throws Exception {
		// Exit may already have closed this MIDlet, and then there is nothing to destroy.
		if (MIDletBridge.getCurrentMIDlet() == midlet) {
			MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
			midlet.notifyDestroyed();
		}
	}

	public abstract static class Condition {
		abstract boolean holds();
	}

	public static void waitFor(String what, Condition condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		// Polls every 2 ms and gives up after 20 seconds.
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(2);
		}
	}

	static class TeeStream extends java.io.OutputStream {
		private final PrintStream out;

		TeeStream(PrintStream out) {
			this.out = out;
		}

		public void write(int b) {
			out.write(b);
			// Tests read printed from their own thread while the MIDlet writes to it.
			synchronized (printed) {
				printed.write(b);
			}
		}
	}
}
