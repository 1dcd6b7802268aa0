/*
 * Drives the title, settings, match setup, name entry, score and help screens by key presses and
 * checks the screen ids, cursor fields and choices that result. Two tests call list building
 * directly, and two check what loadGame restores from the "Darts" record store. Each test starts
 * from the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
	@BeforeClass
	public static void start() {
		Host.start();
	}

	@Before
	public void toTitle() {
		Host.toTitle();
	}

	@Test
	public void titleBrowsesBothWaysAndOpensEachEntry() {
		Host.select(1);
		Host.keys(Host.RIGHT);
		assertEquals(2, MainScreen.menuSelection);
		// With no match left, Continue (0) is skipped both ways.
		Host.keys(Host.LEFT, Host.LEFT);
		assertEquals(5, MainScreen.menuSelection);
		Host.keys(Host.RIGHT);
		assertEquals(1, MainScreen.menuSelection);

		// Each pair is a title entry and the screen id that fire on it opens.
		int[][] opens = {{1, 4}, {2, 3}, {3, 14}, {4, 2}};
		for (int[] entry : opens) {
			Host.select(entry[0]);
			Host.keys(Host.FIRE);
			assertEquals(entry[1], Host.screenId());
			Host.toTitle();
		}
	}

	@Test
	public void settingsSkipRowOneCycleValuesAndSilenceTheClips() {
		Host.select(2);
		Host.keys(Host.FIRE);
		assertEquals(3, Host.screenId());
		// UP on row 0 stays there, and DOWN from 0 lands on row 2, skipping row 1.
		Host.keys(Host.UP);
		assertEquals(0, MainScreen.menuRow);
		Host.keys(Host.DOWN);
		assertEquals(2, MainScreen.menuRow);
		int difficulty = MainScreen.difficulty;
		Host.keys(Host.RIGHT);
		// Values wrap in both directions, e.g. RIGHT from 2 gives 0 and LEFT from 0 gives 2.
		assertEquals((difficulty + 1) % 3, MainScreen.difficulty);
		Host.keys(Host.LEFT);
		assertEquals(difficulty, MainScreen.difficulty);
		Host.keys(Host.UP);
		assertEquals(0, MainScreen.menuRow);

		// On row 0 RIGHT switches the sound off; back on the title, fire reopens settings without
		// starting a clip.
		Host.keys(Host.RIGHT);
		assertEquals(0, MainScreen.soundOption);
		Host.sleep(1100);
		long before = Host.lastPlayTime();
		Host.keys(Host.RIGHT_SOFT, Host.FIRE);
		assertEquals(before, Host.lastPlayTime());

		// Fire on row 0 switches the sound back on, and the exit to the title then starts a clip.
		Host.keys(Host.FIRE);
		assertEquals(1, MainScreen.soundOption);
		Host.sleep(1100);
		Host.keys(Host.RIGHT_SOFT);
		assertEquals(0, Host.screenId());
		assertTrue(Host.lastPlayTime() > before);
	}

	@Test
	public void matchSetupChoosesTypePlayersNameAndLevelAndGoesBack() {
		Host.select(1);
		Host.keys(Host.FIRE);
		// Screen 6 is the type list opened from screen 5; choosing item 2 there stores 2 in entry
		// 6 and goes back to 5.
		Host.choose(1);
		assertEquals(5, Host.screenId());
		Host.choose(1);
		assertEquals(6, Host.screenId());
		Host.choose(2);
		assertEquals(5, Host.screenId());
		assertEquals(2, MainScreen.selectedIndices[6]);

		Host.choose(2);
		assertEquals(7, Host.screenId());
		// Screen 9 leads to 11 and its choice is stored in entry 9; screen 11 returns to 7 and
		// stores its choice in entry 11.
		Host.choose(1);
		assertEquals(9, Host.screenId());
		Host.choose(1);
		assertEquals(11, Host.screenId());
		Host.choose(2);
		assertEquals(7, Host.screenId());
		assertEquals(1, MainScreen.selectedIndices[9]);
		assertEquals(2, MainScreen.selectedIndices[11]);
		Host.choose(0);
		Host.choose(0);
		assertEquals(12, Host.screenId());
		assertEquals(0, MainScreen.selectedIndices[8]);
		Host.keys(Host.RIGHT_SOFT);
		assertEquals(7, Host.screenId());

		// The back targets are the screens that first led to each one.
		assertEquals(5, MainScreen.parentScreens[7]);
		assertEquals(7, MainScreen.parentScreens[9]);
		assertEquals(9, MainScreen.parentScreens[11]);
		Host.keys(Host.RIGHT_SOFT);
		assertEquals(5, Host.screenId());
		Host.choose(0);
		assertEquals(13, Host.screenId());
		Host.keys(Host.RIGHT_SOFT);
		assertEquals(5, Host.screenId());
		Host.keys(Host.RIGHT_SOFT);
		assertEquals(4, Host.screenId());
	}

	/**
	 * Three DOWNs reach the bottom row, and RIGHT moves until cursor 27, the cell this test uses
	 * to delete.
	 */
	private static void toDeleteCell() {
		Host.keys(Host.DOWN, Host.DOWN, Host.DOWN);
		while (MainScreen.gridCursor != 27) {
			Host.keys(Host.RIGHT);
		}
	}

	@Test
	public void nameEntryMovesAddsUpToSixLettersAndDeletes() {
		Host.select(1);
		Host.keys(Host.FIRE);
		Host.choose(1);
		Host.choose(2);
		Host.choose(0);
		Host.choose(0);
		assertEquals(12, Host.screenId());
		Vector name = MainScreen.playerNames[0];

		toDeleteCell();
		// Deletes until the name is empty, whatever earlier tests left in it.
		while (name.size() > 0) {
			Host.keys(Host.FIRE);
		}
		// Delete on an empty name does nothing.
		Host.keys(Host.FIRE);
		assertEquals(0, name.size());

		Host.keys(Host.UP, Host.UP, Host.UP);
		while (MainScreen.gridCursor != 1) {
			Host.keys(Host.LEFT);
		}
		// Trace: fire adds 1, LEFT moves to 0 and fire adds 0, RIGHT returns to 1. Five more fires
		// then add four 1s and the fifth is ignored, leaving six letters.
		Host.keys(Host.FIRE, Host.LEFT, Host.FIRE, Host.RIGHT);
		assertEquals(1, MainScreen.gridCursor);
		for (int i = 0; i < 5; i++) {
			Host.keys(Host.FIRE);
		}
		// Vector equals any List with the same elements in order, and the Integer elements match
		// the autoboxed values.
		assertEquals(Arrays.asList(1, 0, 1, 1, 1, 1), name);

		// The last letter goes, not the first copy of it.
		toDeleteCell();
		Host.keys(Host.FIRE);
		assertEquals(Arrays.asList(1, 0, 1, 1, 1), name);
	}

	@Test
	public void scoreShowsRulesAndListThatScrollWithinBounds() {
		Host.select(3);
		Host.keys(Host.FIRE);
		assertEquals(14, Host.screenId());
		Host.choose(1);
		assertEquals(1, Host.screenId());
		// last is the highest scroll that still fills the visible rows; DOWN pressed last + 1
		// times must stop there.
		int last = MainScreen.currentList.size() - MainScreen.visibleRows;
		assertTrue(last > 0);
		Host.keys(Host.UP);
		assertEquals(0, MainScreen.listScroll);
		for (int i = 0; i <= last; i++) {
			Host.keys(Host.DOWN);
		}
		assertEquals(last, MainScreen.listScroll);

		Host.keys(Host.RIGHT_SOFT);
		assertEquals(14, Host.screenId());
		// The left soft key on screen 14 opens 15, which also scrolls with DOWN.
		Host.keys(Host.LEFT_SOFT);
		assertEquals(15, Host.screenId());
		Host.keys(Host.DOWN, Host.DOWN);
		assertEquals(2, MainScreen.listScroll);
		Host.keys(Host.RIGHT_SOFT);
		assertEquals(14, Host.screenId());
	}

	@Test
	public void listLinesBreakBeforeAWordThatDoesNotFitWhole() {
		// Takes the first and second positions findFrameIndex reports, then gives buildList a
		// width one short of the text up to the second. The second word can't fit whole, so the
		// first line must end just after the first gap.
		int gap = ImageLoader.findFrameIndex(65, -1, 0);
		int secondGap = ImageLoader.findFrameIndex(65, -1, gap + 1);
		Vector lines = ImageLoader.buildList(65, ImageLoader.measureRange(0, 65, 0, secondGap) - 1, 0);
		assertEquals(gap + 1, ((int[]) lines.elementAt(0))[1]);
	}

	@Test
	public void helpShowsItsLinesAndGoesBack() {
		Host.select(4);
		Host.keys(Host.FIRE);
		assertEquals(2, Host.screenId());
		assertSame(GameMidlet.mainScreen, Host.current());
		Host.keys(Host.RIGHT_SOFT);
		assertEquals(0, Host.screenId());
	}

	@Test
	public void returningToTheTitleSavesWhatTheNextStartRestores() {
		Host.select(2);
		// Changes the difficulty and the second name and entry 8, then the exit to the title saves
		// them.
		Host.keys(Host.FIRE, Host.DOWN, Host.RIGHT);
		int difficulty = MainScreen.difficulty;
		MainScreen.playerNames[1].removeAllElements();
		MainScreen.playerNames[1].addElement(new Integer(5));
		MainScreen.selectedIndices[8] = 1;
		Host.keys(Host.RIGHT_SOFT);

		// Overwrites all three so that only loadGame can bring back the saved values.
		MainScreen.difficulty = (difficulty + 1) % 3;
		MainScreen.playerNames[1].removeAllElements();
		MainScreen.selectedIndices[8] = 0;
		MainScreen.loadGame();
		assertEquals(difficulty, MainScreen.difficulty);
		assertEquals(1, MainScreen.playerNames[1].size());
		assertEquals(1, MainScreen.selectedIndices[8]);
	}

	@Test
	public void aRecordOfAnotherLayoutLeavesTheStateAlone() throws Exception {
		MainScreen.difficulty = 2;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Two ints in place of a saved game; loading this record must leave the difficulty set
		// just above unchanged.
		out.writeInt(233);
		out.writeInt(0);
		RecordStore.deleteRecordStore("Darts");
		RecordStore store = RecordStore.openRecordStore("Darts", true);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();
		MainScreen.loadGame();
		assertEquals(2, MainScreen.difficulty);
	}
}
