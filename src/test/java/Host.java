import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts the game once per test JVM in MicroEmulator's headless host, as the phone starts it,
 * and drives it through the canvas's keys.
 */
final class Host {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static synchronized void start() {
		if (GameMidlet.midlet == null) {
			// Record stores live in memory, so what the game saves lasts only as long as this JVM.
			Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "GameMidlet"});
		}
		// The splash hands over to the title and creates the game screen in the same frame.
		waitFor(() -> GameMidlet.game != null);
		settle();
	}

	/** Presses and releases each key in turn, letting the screen take it and finish any switch. */
	static void keys(int... codes) {
		for (int key : codes) {
			GameCanvas.instance.keyPressed(key);
			// The release is sent only after a frame has taken the press, so the screen sees both.
			waitFor(() -> !GameCanvas.hasPressedKeys());
			GameCanvas.instance.keyReleased(key);
			waitFor(() -> !GameCanvas.hasReleasedKeys());
			settle();
		}
	}

	/** Waits for a queued screen switch and the title's slide to end. */
	static void settle() {
		waitFor(() -> BaseCanvas.state == 0 && ((Integer) get(MainScreen.class, "animationStep")).intValue() == 0);
	}

	static void waitFor(BooleanSupplier condition) {
		// Every wait gives up after 20 seconds, so a hang fails the test instead of blocking it.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			sleep(5);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static Object get(Class<?> owner, String name) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			// A null owner object means only static fields can be read.
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** When the last clip started; a clip that is dropped or silenced leaves it alone. */
	static long lastPlayTime() {
		return ((Long) get(Effects.class, "lastPlayTime")).longValue();
	}

	static BaseCanvas current() {
		return (BaseCanvas) get(GameCanvas.class, "currentScreen");
	}

	static int screenId() {
		return ((Integer) get(MainScreen.class, "screenId")).intValue();
	}

	/** Moves the title's highlight right until it rests on entry. */
	static void select(int entry) {
		// Entry must be one the title can land on; Continue (0) is skipped when no match is left.
		while (MainScreen.menuSelection != entry) {
			keys(RIGHT);
		}
	}

	/** Puts a list screen's cursor on item and takes it. */
	static void choose(int item) {
		// This relies on three ups reaching item 0 from wherever the cursor starts.
		keys(UP, UP, UP);
		for (int i = 0; i < item; i++) {
			keys(DOWN);
		}
		keys(FIRE);
	}

	/** Back to the title screen the way the game itself returns there. */
	static void toTitle() {
		// Each right soft key backs out one level, until the main screen shows screen 0.
		while (current() != GameMidlet.mainScreen || screenId() != 0) {
			keys(RIGHT_SOFT);
		}
	}
}
