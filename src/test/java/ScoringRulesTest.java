/*
 * Calls the game's static scoring methods directly: hitZone's sector and ring for an offset,
 * scoreHit's points, applyScore's rules for each level and checkWin's ending rules. The host start
 * initializes the static state, and newTurn resets the fields applyScore and checkWin read.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoringRulesTest {
	@BeforeClass
	public static void start() {
		Host.start();
	}

	@Test
	public void hitZoneFindsTheSectorByQuadrantAndSteepness() {
		// A positive y points up: (0, 20) is sector 20, (20, 0) is 6, (0, -20) is 3 and (-20, 1)
		// is 11, as on a standard dartboard.
		assertEquals(20, TargetGame.hitZone(0, 20)[0]);
		assertEquals(6, TargetGame.hitZone(20, 0)[0]);
		assertEquals(18, TargetGame.hitZone(10, 15)[0]);
		assertEquals(4, TargetGame.hitZone(10, 10)[0]);
		assertEquals(17, TargetGame.hitZone(10, -30)[0]);
		assertEquals(5, TargetGame.hitZone(-10, 30)[0]);
		assertEquals(19, TargetGame.hitZone(-10, -30)[0]);
		assertEquals(6, TargetGame.hitZone(20, -1)[0]);
		assertEquals(11, TargetGame.hitZone(-20, 1)[0]);
		assertEquals(3, TargetGame.hitZone(0, -20)[0]);
		// The origin falls in the last quadrant.
		assertArrayEquals(new int[] {3, 0}, TargetGame.hitZone(0, 0));
	}

	@Test
	public void hitZoneFindsTheRingByDistance() {
		// Rings are not numbered by distance: along the y axis 2 gives ring 0, 5 gives 1, 20 gives
		// 6, 36 gives 2, 55 gives 3, 60 gives 4 and 100 gives 5.
		assertEquals(0, TargetGame.hitZone(0, 2)[1]);
		assertEquals(1, TargetGame.hitZone(0, 5)[1]);
		assertEquals(6, TargetGame.hitZone(0, 20)[1]);
		assertEquals(2, TargetGame.hitZone(0, 36)[1]);
		assertEquals(3, TargetGame.hitZone(0, 55)[1]);
		assertEquals(4, TargetGame.hitZone(0, 60)[1]);
		assertEquals(5, TargetGame.hitZone(0, 100)[1]);
	}

	@Test
	public void scoreHitScoresEachRing() {
		// Scores by ring along sector 20: ring 0 gives 50, 1 gives 25, 2 gives 60, 3 gives 40, 4
		// gives -100 and 6 gives 20.
		assertEquals(50, TargetGame.scoreHit(0, 0));
		assertEquals(25, TargetGame.scoreHit(0, 5));
		assertEquals(60, TargetGame.scoreHit(0, 36));
		assertEquals(40, TargetGame.scoreHit(0, 55));
		assertEquals(-100, TargetGame.scoreHit(0, 60));
		assertEquals(20, TargetGame.scoreHit(0, 20));
	}

	/**
	 * Resets the level, the player, the dart count and player 0's score that the scoring methods
	 * read.
	 */
	private static void newTurn(int level, int score) {
		TargetGame.level = level;
		TargetGame.currentPlayer = 0;
		TargetGame.shotCount = 0;
		TargetGame.scores[0] = score;
	}

	@Test
	public void applyScoreCountsDownFrom501OnlyBelowTheRestOrWithABull() {
		// Trace from 100: 60 leaves 40 and is recorded in the history, a second 60 is more than
		// the rest of 40 and is not taken, and the -100 miss leaves 40.
		newTurn(0, 100);
		TargetGame.applyScore(60);
		assertEquals(40, TargetGame.scores[0]);
		assertEquals(60, TargetGame.shotHistory[0][0]);
		TargetGame.applyScore(60);
		assertEquals(40, TargetGame.scores[0]);
		TargetGame.applyScore(-100);
		assertEquals(40, TargetGame.scores[0]);
		assertEquals(0, TargetGame.shotHistory[0][0]);
		assertEquals(-100, TargetGame.lastResult);
		// A bull always counts, and the rest is clamped at zero.
		TargetGame.applyScore(50);
		assertEquals(0, TargetGame.scores[0]);
	}

	@Test
	public void applyScoreOnLevelOneCountsOnlyBullAnd25() {
		// On level 1 a 60 does not count and reports -100; 25 then 50 add to 75.
		newTurn(1, 0);
		TargetGame.applyScore(60);
		assertEquals(0, TargetGame.scores[0]);
		assertEquals(-100, TargetGame.lastResult);
		TargetGame.applyScore(25);
		TargetGame.applyScore(50);
		assertEquals(75, TargetGame.scores[0]);
	}

	@Test
	public void applyScoreOnLevelTwoAddsEveryHit() {
		// Trace: 10 + 60 = 70, and the -100 miss leaves 70.
		newTurn(2, 10);
		TargetGame.applyScore(60);
		TargetGame.applyScore(-100);
		assertEquals(70, TargetGame.scores[0]);
	}

	@Test
	public void checkWinEndsEachLevelByItsRule() {
		// Level 0 ends at zero with state 4 and level 1 at 500.
		newTurn(0, 1);
		assertFalse(TargetGame.checkWin());
		TargetGame.scores[0] = 0;
		assertTrue(TargetGame.checkWin());
		assertEquals(4, TargetGame.state);

		newTurn(1, 499);
		assertFalse(TargetGame.checkWin());
		TargetGame.scores[0] = 500;
		assertTrue(TargetGame.checkWin());

		// Type 2 ends on the last throw of the player behind, and the higher score wins.
		newTurn(2, 300);
		TargetGame.scores[1] = 400;
		TargetGame.playCounts[0] = 99;
		TargetGame.playCounts[1] = 99;
		assertFalse(TargetGame.checkWin());
		// With both players at 99 throws nothing ends; at 100 the match ends, with player 1
		// current since 400 beats 300.
		TargetGame.playCounts[1] = 100;
		assertTrue(TargetGame.checkWin());
		assertEquals(1, TargetGame.currentPlayer);
	}
}
