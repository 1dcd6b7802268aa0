/*
 * Drives whole matches through the running game by key presses and checks scores, turns, end
 * states, computer play, board mode, resuming and landing effects. throwAt pins slider positions
 * so each dart lands at a chosen offset from the board's centre, and landed and result step
 * through the flight and the result box. The class setup wraps the emulator's device in a proxy
 * that counts vibrate calls and, while framesDue is set, makes a frame due on each display lookup.
 * Each test starts from the title with sound option 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class MatchTest {
	/**
	 * Static and never reset, so tests compare it with a count taken before their own throws.
	 */
	private static int vibrations;
	/**
	 * Set on the test thread but read in the proxy handler, which runs on whichever thread calls
	 * the device, so volatile makes each write visible there.
	 */
	private static volatile boolean framesDue;

	@BeforeClass
	public static void start() {
		Host.start();
		// Counts the host's vibrations on the way to its own device.
		final Device device = DeviceFactory.getDevice();
		// Every call still goes to the original device through method.invoke; only vibrate and
		// getDeviceDisplay gain a side effect.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] {Device.class},
				(proxy, method, args) -> {
					if (method.getName().equals("vibrate")) {
						vibrations++;
					}
					// As on a busy machine: each paint, also the one nested in a switch, finds its frame due.
					if (framesDue && method.getName().equals("getDeviceDisplay")) {
						GameCanvas.scheduleNextFrame(-1);
					}
					return method.invoke(device, args);
				}));
	}

	@Before
	public void toTitle() {
		Host.toTitle();
		// One test turns the sound off, and static state carries over between tests, so each test
		// starts with it back at 1.
		MainScreen.soundOption = 1;
	}

	private static void practice() {
		Host.select(1);
		Host.keys(Host.FIRE);
		Host.choose(0);
		assertSame(GameMidlet.game, Host.current());
	}

	/** Starts a match of the given type from the start screen; the second player is human (0) or the computer (1). */
	private static void match(int type, int secondPlayer) {
		// Sets the type, entry 8 and the second player directly, so the two list choices below
		// only have to reach screen 13 and start.
		MainScreen.selectedIndices[6] = type;
		MainScreen.selectedIndices[8] = 0;
		MainScreen.selectedIndices[9] = secondPlayer;
		Host.select(1);
		Host.keys(Host.FIRE);
		Host.choose(1);
		Host.choose(0);
		assertEquals(13, Host.screenId());
		Host.keys(Host.LEFT_SOFT);
		assertSame(GameMidlet.game, Host.current());
		assertEquals(type, TargetGame.level);
		assertEquals(7, TargetGame.state);
		Host.keys(Host.FIRE);
	}

	/**
	 * Holds the sliders still where the dart lands dx, dy from the board's centre with no spread,
	 * then stops each of them with fire and waits for the landing.
	 */
	private static void throwAt(int dx, int dy) {
		for (int i = 0; i < 4; i++) {
			// Zeroes column 1 of all four rows; the sleep gives the frame loop time to run with
			// them before positions are set.
			TargetGame.ballVel[i][1] = 0;
		}
		Host.sleep(50);
		// For dx 0 this gives x = centerX + width / 2 - 88; computerKeepsItsBestScoringSample
		// inverts the same mapping. For dy 36, y = centerY - 46, so a positive dy lands above the
		// centre.
		int x = dx + TargetGame.topSliderImage.getWidth() / 2 - 88 + TargetGame.centerX;
		int y = TargetGame.centerY - dy - 10;
		int[] aim = {x, y, 0};
		// The writes are repeated on each pass until the positions read back exactly, because the
		// game can overwrite them between a write and the next frame.
		Host.waitFor(() -> {
			for (int i = 0; i < aim.length; i++) {
				TargetGame.ballVel[i][0] = aim[i] * 10;
				TargetGame.ballPos[i][0] = aim[i];
			}
			Host.sleep(50);
			return TargetGame.ballPos[0][0] == x && TargetGame.ballPos[1][0] == y && TargetGame.ballPos[2][0] == 0;
		});
		// The number of stops depends on the difficulty, so fire is pressed until the state leaves
		// 0 instead of a fixed number of times.
		while (TargetGame.state == 0) {
			Host.keys(Host.FIRE);
		}
		landed();
	}

	private static void landed() {
		// The flight is over once state 1 is reached and step has passed totalSteps.
		Host.waitFor(() -> TargetGame.state == 1 && TargetGame.step > TargetGame.totalSteps);
	}

	/** Fire shows the result box, fire again goes on. */
	private static void result(int expected) {
		Host.keys(Host.FIRE);
		assertEquals(2, TargetGame.state);
		assertEquals(expected, TargetGame.lastResult);
		Host.keys(Host.FIRE);
	}

	@Test
	public void aFrameRenderedDuringTheSwitchIntoTheGameIsAnOrdinaryOne() {
		framesDue = true;
		practice();
		framesDue = false;
		assertFalse(GameMidlet.game.finished);
		// Only a live screen takes the press and its release.
		Host.keys(Host.FIRE);
	}

	@Test
	public void practiceCountsDownFrom501ThreeDartsARoundUntilZero() {
		Host.select(2);
		Host.keys(Host.FIRE, Host.DOWN);
		// Settings open on row 0, and DOWN skips row 1 to reach the difficulty row, where RIGHT
		// cycles the value until it is 0.
		while (MainScreen.difficulty != 0) {
			Host.keys(Host.RIGHT);
		}
		Host.keys(Host.RIGHT_SOFT);
		practice();
		assertEquals(100, TargetGame.level);
		assertEquals(501, TargetGame.scores[0]);
		// The lowest difficulty has the slowest sliders, and two stops before the throw.
		assertEquals(12, Math.abs(TargetGame.ballVel[0][1]));
		// The first press leaves state 0 and the second reaches 3, so this unaimed dart is thrown
		// and two presses pass its result.
		Host.keys(Host.FIRE);
		assertEquals(0, TargetGame.state);
		Host.keys(Host.FIRE);
		assertEquals(3, TargetGame.state);
		landed();
		Host.keys(Host.FIRE, Host.FIRE);

		// The unaimed dart may have scored anything, so the rest is reset before aimed throws.
		TargetGame.scores[0] = 501;
		throwAt(0, 36);
		result(60);
		assertEquals(441, TargetGame.scores[0]);
		// Trace: 501 - 60 = 441, then the -100 miss leaves 441; this was the third dart, so
		// shotCount returns to 0 and a new round starts in state 0.
		throwAt(0, 60);
		result(-100);
		assertEquals(441, TargetGame.scores[0]);
		assertEquals(0, TargetGame.shotCount);
		assertEquals(0, TargetGame.state);

		TargetGame.scores[0] = 50;
		// A bull on a rest of 50 reaches zero, ending in state 4; fire then returns to the title
		// with entry 1 highlighted.
		throwAt(0, 0);
		result(50);
		assertEquals(4, TargetGame.state);
		Host.keys(Host.FIRE);
		assertSame(GameMidlet.mainScreen, Host.current());
		assertEquals(0, Host.screenId());
		assertEquals(1, MainScreen.menuSelection);
	}

	@Test
	public void matchPlayersTakeTurnsOfThreeUntilTheWinner() {
		match(0, 0);
		assertEquals(501, TargetGame.scores[1]);
		// Three 20s take player 0 from 501 to 441, then the turn passes to player 1 in state 6
		// until fire.
		throwAt(0, 20);
		result(20);
		throwAt(0, 20);
		result(20);
		assertEquals(0, TargetGame.currentPlayer);
		throwAt(0, 20);
		result(20);
		assertEquals(441, TargetGame.scores[0]);
		assertEquals(1, TargetGame.currentPlayer);
		assertEquals(6, TargetGame.state);
		Host.keys(Host.FIRE);
		assertEquals(0, TargetGame.state);

		TargetGame.scores[1] = 50;
		throwAt(0, 0);
		result(50);
		assertEquals(4, TargetGame.state);
		assertEquals(1, TargetGame.currentPlayer);
		Host.keys(Host.FIRE);
		assertEquals(0, Host.screenId());
	}

	@Test
	public void typeTwoPassesTheTurnAfterThePlayersHundredthThrow() {
		match(2, 0);
		throwAt(0, 20);
		// Set after the landing but before result, so that step treats this throw as player 0's
		// hundredth and passes the turn after one dart.
		TargetGame.playCounts[0] = 99;
		result(20);
		assertEquals(1, TargetGame.currentPlayer);
		assertEquals(6, TargetGame.state);
	}

	@Test
	public void computerAimsAndThrowsByItself() {
		// Entry 11 is the option chosen on screen 11 in match setup; with the computer as player
		// 1, its dart lands after one fire with no aiming by the test.
		MainScreen.selectedIndices[11] = 2;
		match(0, 1);
		for (int i = 0; i < 3; i++) {
			throwAt(0, 20);
			result(20);
		}
		assertEquals(1, TargetGame.currentPlayer);
		Host.keys(Host.FIRE);
		landed();
	}

	@Test
	public void computerKeepsItsBestScoringSample() {
		TargetGame.level = 2;
		TargetGame.currentPlayer = 1;
		MainScreen.selectedIndices[11] = 1;
		Random random = (Random) Host.get(BaseCanvas.class, "random");
		// Reseeding the shared Random to 7 before both runs makes computerAim draw the same 12
		// samples, provided it draws them first and in the same order.
		random.setSeed(7);
		TargetGame.lowPower = false;
		int[][] samples = TargetGame.randomOffsets(12);
		int best = Integer.MIN_VALUE;
		for (int[] sample : samples) {
			// Maps each sample to evaluateHit coordinates the same way throwAt maps offsets, so
			// best is the top score among the samples.
			best = Math.max(best, TargetGame.evaluateHit(sample[0] + 88 - TargetGame.topSliderImage.getWidth() / 2, sample[1] - 10));
		}
		random.setSeed(7);
		TargetGame.computerAim();
		assertEquals(best, TargetGame.evaluateHit(TargetGame.targetX - TargetGame.centerX, -TargetGame.targetY + TargetGame.centerY));
	}

	@Test
	public void leftSoftKeySwitchesToTheFullBoardAndBack() {
		practice();
		Host.keys(Host.LEFT_SOFT);
		assertEquals(1, TargetGame.mode);
		int slider = TargetGame.ballVel[0][0];
		// In mode 1 fire neither leaves state 0 nor changes the first slider's velocity.
		Host.keys(Host.FIRE);
		assertEquals(0, TargetGame.state);
		assertEquals(slider, TargetGame.ballVel[0][0]);
		Host.keys(Host.LEFT_SOFT);
		assertEquals(0, TargetGame.mode);
	}

	@Test
	public void leavingOffersContinueWhichResumesTheMatchAlsoAfterARestart() {
		practice();
		throwAt(0, 20);
		result(20);
		// Leaving a live match returns to the title with Continue (entry 0) highlighted, and fire
		// resumes the same match with 481 and one dart thrown.
		Host.keys(Host.RIGHT_SOFT);
		assertEquals(0, Host.screenId());
		assertEquals(0, MainScreen.menuSelection);
		Host.keys(Host.FIRE);
		assertSame(GameMidlet.game, Host.current());
		assertEquals(481, TargetGame.scores[0]);
		assertEquals(1, TargetGame.shotCount);

		Host.keys(Host.RIGHT_SOFT);
		// What a new start reads back from the record store.
		TargetGame.scores[0] = 501;
		TargetGame.shotCount = 0;
		TargetGame.level = 0;
		// Overwriting the fields and setting matchOver shows that loadGame brings back the saved
		// level 100, rest and dart count.
		MainScreen.matchOver = true;
		MainScreen.loadGame();
		Host.keys(Host.FIRE);
		assertSame(GameMidlet.game, Host.current());
		assertEquals(100, TargetGame.level);
		assertEquals(481, TargetGame.scores[0]);
		assertEquals(1, TargetGame.shotCount);
	}

	@Test
	public void landingAsksForTheRingsClipAndVibratesOnRingsOneToThree() {
		practice();
		int before = vibrations;
		throwAt(0, 0);
		// A bull leaves pending sound 0 and does not vibrate; the treble at (0, 36) sets 1 and
		// vibrates once.
		assertEquals(0, Effects.pendingSound);
		assertEquals(before, vibrations);
		result(50);

		throwAt(0, 36);
		assertEquals(1, Effects.pendingSound);
		assertEquals(before + 1, vibrations);
		result(60);

		// With the sound off no clip starts.
		MainScreen.soundOption = 0;
		Host.sleep(1100);
		long played = Host.lastPlayTime();
		throwAt(0, 20);
		assertEquals(played, Host.lastPlayTime());
		// With the sound off the vibration still counts.
		assertEquals(before + 2, vibrations);
	}
}
