/*
 * Drives one running time-mode game by key presses through GameHost, reading private fields with
 * GameHost.field and board state through Board and Play. The tests set roundClock directly to
 * lengthen or end a round. The static scored carries the score between methods, so their name
 * order is required: e_ sets it, f_ checks it, and g_ and k_ take it again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A time-mode game played with the keys from the main menu: map, shop, stage load, play, pause,
 * hiding, time over, results and the top 5, and out through the pause menu. The methods run in
 * name order on one game, each going on from the screen the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TimeModeTest {

	/**
	 * Score after the last step allowed to change it. f_ compares against it.
	 */
	private static int scored;

	/** Gives the 60 s round its full length again, so that long cascades do not end it early. */
	private static void fullRound() {
		GameCanvas.roundClock.setRemaining(60000);
	}

	@Test
	public void a_chapterMapShowsTheFirstChapterAndAKeyGoesOnToTheShop() throws Exception {
		// FIRE on the main menu opens the modes (104), and DOWN then FIRE picks the second entry,
		// time mode, whose map starts on chapter 0.
		Play.toMainMenu();
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(104, 5000);
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(105, 5000);
		assertEquals(0, GameHost.field("mapChapter"));
		Thread.sleep(300);
		assertTrue("the map counts its frames", (Integer) GameHost.field("mapFrames") > 0);
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(106, 3000);
	}

	@Test
	public void b_shopMovesOverTheEightSlotsAndBuysWithThePoints() throws Exception {
		// Time mode opens the shop with 24 points. The slots form two rows of four: LEFT from 0
		// wraps to 7, RIGHT wraps back to 0, and DOWN from 0 gives 4.
		assertEquals(24, GameHost.field("itemPoints"));
		GameHost.press(GameHost.LEFT);
		assertEquals("left wraps from the first slot to the last", 7, GameHost.field("shopCursor"));
		GameHost.press(GameHost.RIGHT);
		GameHost.press(GameHost.DOWN);
		assertEquals("down goes to the lower row", 4, GameHost.field("shopCursor"));
		// FIRE on slot 4 starts buying, where RIGHT buys one and LEFT gives one back. Counts go 0,
		// 1, 2, 1 and points go 24, 23, 22, 23.
		GameHost.press(GameHost.FIRE);
		GameHost.press(GameHost.RIGHT);
		GameHost.press(GameHost.RIGHT);
		GameHost.press(GameHost.LEFT);
		assertEquals(1, ((int[]) GameHost.field("itemCounts"))[4]);
		assertEquals(23, GameHost.field("itemPoints"));
		assertEquals("slot 4 is the random bomb's level", 1, GameCanvas.randomBombLevel);
		// FIRE ends buying, so RIGHT moves the cursor again, from 4 to 5.
		GameHost.press(GameHost.FIRE);
		GameHost.press(GameHost.RIGHT);
		assertEquals("out of buying, right moves on", 5, GameHost.field("shopCursor"));
		GameHost.press(GameHost.RIGHT_SOFT);
		GameHost.waitMode(9, 3000);
	}

	@Test
	public void c_stageLoadStepsToAHundredAndStartsPlayWithBothClocksRunning() throws Exception {
		// Samples loadProgress every 5 ms while mode 9 lasts. It may never fall, except on a
		// sample taken after the mode changed, and it must rise on more than 20 samples.
		int last = 0, steps = 0;
		while (GameCanvas.currentMode == 9) {
			int p = (Integer) GameHost.field("loadProgress");
			assertTrue("the bar never goes back", p >= last || GameCanvas.currentMode != 9);
			steps += p > last ? 1 : 0;
			last = p;
			Thread.sleep(5);
		}
		assertTrue("the bar moves in many steps: " + steps, steps > 20);
		assertEquals(10, GameCanvas.currentMode);
		assertEquals("chapter 0's art", 10, ((Object[]) GameHost.field("chapterImages")).length);
		assertNotNull("the sheets", GameCanvas.sheets[0].image);
		assertTrue(GameCanvas.levelTable[0][0].length >= 12);
		// The round clock starts at 60 s, may have lost up to 5 s when read, and must fall over
		// half a second. The cursor starts on row 4, column 3.
		Play.until("both clocks run", 1000, () -> GameCanvas.roundClock.isRunning() && GameCanvas.gameTimer.isRunning());
		long t = GameCanvas.roundClock.remaining();
		assertTrue(t <= 60000 && t > 55000);
		Thread.sleep(500);
		assertTrue("the round clock counts down", GameCanvas.roundClock.remaining() < t);
		assertTrue(Play.atRest());
		assertEquals(4, Board.cursorRow);
		assertEquals(3, Board.cursorCol);
	}

	@Test
	public void d_cursorMovesWithTheArrowsAndWraps() throws Exception {
		// The cursor wraps over rows 0 to 8 and columns 0 to 6. From (0,0), DOWN gives row 8 and
		// LEFT column 6, then UP and RIGHT return to (0,0).
		Play.moveTo(0, 0);
		GameHost.press(GameHost.DOWN);
		assertEquals(8, Board.cursorRow);
		GameHost.press(GameHost.LEFT);
		assertEquals(6, Board.cursorCol);
		GameHost.press(GameHost.UP);
		GameHost.press(GameHost.RIGHT);
		assertEquals(0, Board.cursorRow);
		assertEquals(0, Board.cursorCol);
	}

	@Test
	public void e_matchOfThreeClearsScoresAndTheCascadeFillsTheBoard() throws Exception {
		fullRound();
		// findSwap(true) gives a swap that makes a line, and a -1 cell shows it was cleared.
		// waitRest lets the refill and cascades finish before no line may stand.
		Play.swap(Play.findSwap(true));
		Play.until("the line is cleared", 3000, () -> {
			for (short[] row : Board.grid) {
				for (short id : row) {
					if (id == -1) {
						return true;
					}
				}
			}
			return false;
		});
		Play.waitRest();
		assertTrue(Board.score > 0);
		assertTrue(Board.maxCombo > 0);
		assertFalse("no line is left standing", Play.anyLine(Play.colors()));
		scored = Board.score;
	}

	@Test
	public void f_refusedSwapChangesNothing() throws Exception {
		int[][] before = Play.colors();
		// findSwap(false) gives a swap that makes no line, so the colours and the score must come
		// back unchanged.
		Play.swap(Play.findSwap(false));
		Play.until("the swap is undone", 3000, () -> Play.atRest() && Arrays.deepEquals(before, Play.colors()));
		Thread.sleep(300);
		assertArrayEquals(before, Play.colors());
		assertEquals(scored, Board.score);
	}

	@Test
	public void g_itemKeyRebuildsTheBoardTwice() throws Exception {
		// Key 35 uses a bomb: bombs reads 1, then 0, and each press is followed by a new board at
		// rest. A third press keeps it at 0.
		for (int left = 1; left >= 0; left--) {
			int[][] before = Play.colors();
			GameHost.press(35);
			assertEquals(left, GameHost.field("bombs"));
			Play.until("a new board", 10000, () -> Play.atRest() && !Arrays.deepEquals(before, Play.colors()));
		}
		GameHost.press(35);
		assertEquals(0, GameHost.field("bombs"));
		scored = Board.score;
	}

	@Test
	public void h_fourInALineLeavesABombThatGoesOffAndTwoLinesOfColourTwoAddTime() throws Exception {
		fullRound();
		// A line of four of colour 0 leaves a bomb (colour -1) in column 2 of row line[0] - 1. For
		// example, line[0] = 5 puts it at (4,2).
		int[] line = Play.lineUp(0, 4, 5, false, 0);
		Play.swap(line);
		Thread.sleep(500);
		Play.waitRest();
		int r = line[0] - 1, score = Board.score;
		assertEquals("a bomb where the moved cell made the line", -1, Play.color(r, 2));
		long t = GameCanvas.roundClock.remaining();
		// hintShowing is cleared so the wait can see the bomb set it. After FIRE, the cell must
		// hold a colour again.
		GameCanvas.hintShowing = false;
		Play.moveTo(r, 2);
		GameHost.press(GameHost.FIRE);
		Play.until("the bomb adds score or time, or shows hints", 5000,
				() -> Board.score > score || GameCanvas.roundClock.remaining() > t || GameCanvas.hintShowing);
		Play.until("the bomb is gone", 3000, () -> Play.color(r, 2) != -1);
		// The first swap clears a colour-2 line, and the second line is found on the board that
		// follows. u is read just before that swap, which must add over 5 s.
		Play.swap(Play.lineUp(2, 3, 5, false, 0));
		int[] s = Play.lineUp(2, 3, 5, false, 0);
		Play.moveTo(s[0], s[1]);
		long u = GameCanvas.roundClock.remaining();
		Play.swap(s);
		Play.until("the time actor adds 10 s", 3000, () -> GameCanvas.roundClock.remaining() > u + 5000);
	}

	@Test
	public void i_pauseHoldsBothClocksItsPagesWorkAndContinueRunsThemAgain() throws Exception {
		GameHost.press(GameHost.LEFT_SOFT);
		GameHost.waitMode(11, 3000);
		// Both clock values are read in pause, then 1.5 s pass while help (second entry) and
		// settings (third entry) open and close with the right soft key. UP, UP, FIRE continues.
		long t = GameCanvas.roundClock.remaining(), u = GameCanvas.gameTimer.remaining();
		Thread.sleep(1500);
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.FIRE);
		assertTrue("help", (Boolean) GameHost.field("helpOpen"));
		GameHost.press(GameHost.RIGHT_SOFT);
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.FIRE);
		assertTrue("settings", (Boolean) GameHost.field("settingsOpen"));
		GameHost.press(GameHost.RIGHT_SOFT);
		assertFalse((Boolean) GameHost.field("settingsOpen"));
		assertEquals(t, GameCanvas.roundClock.remaining());
		assertEquals(u, GameCanvas.gameTimer.remaining());
		GameHost.press(GameHost.UP);
		GameHost.press(GameHost.UP);
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(10, 3000);
		Thread.sleep(300);
		assertTrue(GameCanvas.roundClock.remaining() < t && GameCanvas.gameTimer.remaining() < u);
	}

	@Test
	public void j_hidingShowsOnlyTheResumePromptUntilTheLeftSoftKey() throws Exception {
		// start gives the canvas. After hideNotify, the right soft key and LEFT change nothing and
		// the clock holds, while the left soft key only clears hidden.
		GameCanvas canvas = GameHost.start();
		canvas.hideNotify();
		long t = GameCanvas.roundClock.remaining();
		GameHost.press(GameHost.RIGHT_SOFT);
		GameHost.press(GameHost.LEFT);
		Thread.sleep(500);
		assertTrue((Boolean) GameHost.field("hidden"));
		assertEquals(t, GameCanvas.roundClock.remaining());
		GameHost.press(GameHost.LEFT_SOFT);
		assertFalse((Boolean) GameHost.field("hidden"));
		assertEquals("the key only resumed", 10, GameCanvas.currentMode);
		Thread.sleep(300);
		assertTrue(GameCanvas.roundClock.remaining() < t);
		// hidden in the pause menu, the clocks stay stopped after the resume prompt
		GameHost.press(GameHost.LEFT_SOFT);
		GameHost.waitMode(11, 3000);
		// Hidden in pause, the left soft key clears the prompt but the mode stays 11. The right
		// soft key then returns to play, where k_ starts.
		canvas.hideNotify();
		GameHost.press(GameHost.LEFT_SOFT);
		t = GameCanvas.roundClock.remaining();
		Thread.sleep(1000);
		assertEquals(11, GameCanvas.currentMode);
		assertEquals(t, GameCanvas.roundClock.remaining());
		GameHost.press(GameHost.RIGHT_SOFT);
		GameHost.waitMode(10, 3000);
	}

	@Test
	public void k_clockEndsTheRoundWithTimeOverThenResultsAndTheTopFive() throws Exception {
		// 300 ms left ends the round with time over (112), then results (107), where the score
		// heads topList.
		GameCanvas.roundClock.setRemaining(300);
		GameHost.waitMode(112, 3000);
		Thread.sleep(300);
		GameHost.press(GameHost.LEFT_SOFT);
		GameHost.waitMode(107, 3000);
		int[] top = (int[]) GameHost.field("topList");
		scored = Board.score;
		assertTrue(scored > 0);
		assertEquals("the score goes into the top 5", scored, top[0]);
		// Zeroes topList in place and calls loadTopList, which refills that same array from the
		// store, so top[0] shows the score was saved.
		System.arraycopy(new int[5], 0, top, 0, 5);
		java.lang.reflect.Method read = GameCanvas.class.getDeclaredMethod("loadTopList");
		read.setAccessible(true);
		read.invoke(null);
		assertEquals("saveTopList kept it", scored, top[0]);
		Thread.sleep(300);
		// Results lead to the top 5 (114) and then the shop, where the score is 0 and the points
		// are back to 24 after b_'s buy.
		GameHost.press(GameHost.LEFT_SOFT);
		GameHost.waitMode(114, 3000);
		Thread.sleep(300);
		GameHost.press(GameHost.LEFT_SOFT);
		GameHost.waitMode(106, 3000);
		assertEquals(0, Board.score);
		assertEquals(24, GameHost.field("itemPoints"));
	}

	@Test
	public void l_pauseMenuExitUnloadsTheStageAndGoesThroughLoadingToTheMainMenu() throws Exception {
		GameHost.press(GameHost.RIGHT_SOFT);
		GameHost.waitMode(10, 20000);
		GameHost.press(GameHost.LEFT_SOFT);
		GameHost.waitMode(11, 3000);
		Thread.sleep(1500);
		// Three DOWNs reach the fourth pause entry. FIRE and the left soft key then exit through
		// loading (90) to the main menu (7).
		for (int i = 0; i < 3; i++) {
			GameHost.press(GameHost.DOWN);
		}
		GameHost.press(GameHost.FIRE);
		GameHost.press(GameHost.LEFT_SOFT);
		GameHost.waitMode(90, 3000);
		GameHost.waitMode(7, 10000);
		assertEquals("no runtime fault was printed", 0, Play.faults);
	}
}
