/*
 * Drives one running story game by key presses through GameHost, waiting on GameCanvas.currentMode
 * with waitMode and reading private fields with GameHost.field. Play supplies board moves (lineUp,
 * swap, paint) and waits (until, waitRest). Static state in GameCanvas and Board carries over from
 * one method to the next, which is why the fixed name order matters.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A story game played with the keys from the main menu: the shop with its new-item prompt,
 * tutorial, a stage won on its goal, a stage lost on the clock, retry and quit, and the boss
 * stage of a saved game won into the next chapter. The methods run in name order on one
 * game, each going on from the screen the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryStageTest {

	@Test
	public void b_shopPromptsTheNewItemAndTakesItsSlotsFromTheLevelRow() throws Exception {
		// From the continue menu (110), FIRE on the first entry starts a new game through mode 16
		// to the map (105) and then the shop (106).
		Play.toMainMenu();
		StoryPlay.toContinueMenu();
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(16, 5000);
		Thread.sleep(300);
		GameHost.press(GameHost.RIGHT_SOFT);
		GameHost.waitMode(105, 5000);
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(106, 3000);
		Thread.sleep(300);
		// Stage 0 of chapter 0 opens the shop with the new-item prompt up. While it is shown,
		// RIGHT leaves shopCursor at 0, and the left soft key closes it.
		assertTrue((Boolean) GameHost.field("newItemPrompt"));
		GameHost.press(GameHost.RIGHT);
		assertEquals("the prompt holds the cursor", 0, GameHost.field("shopCursor"));
		GameHost.press(GameHost.LEFT_SOFT);
		assertFalse((Boolean) GameHost.field("newItemPrompt"));
		assertEquals(0, ((int[]) GameHost.field("slotFlags"))[0]);
		// FIRE on slot 0 enters selecting and a second FIRE leaves it. RIGHT then moves to slot 1,
		// where FIRE does not select because that slot is locked on this stage.
		GameHost.press(GameHost.FIRE);
		assertTrue("slot 0 is open on stage 0", (Boolean) GameHost.field("selecting"));
		GameHost.press(GameHost.FIRE);
		GameHost.press(GameHost.RIGHT);
		GameHost.press(GameHost.FIRE);
		assertFalse("slot 1 is locked", (Boolean) GameHost.field("selecting"));
		assertEquals(0, GameCanvas.levelIndex);
		// The right soft key leaves the shop for the stage load (9). c_ then waits for the
		// tutorial (113).
		GameHost.press(GameHost.RIGHT_SOFT);
		GameHost.waitMode(9, 3000);
	}

	@Test
	public void c_firstStageOpensOnTheTutorialWithStoppedClocksAndLeftSoftStartsPlay() throws Exception {
		// The tutorial holds the round clock stopped at its full 120000 ms, and both clocks must
		// run once the left soft key starts play.
		GameHost.waitMode(113, 20000);
		Thread.sleep(300);
		assertFalse(GameCanvas.roundClock.isRunning());
		assertEquals(120000, GameCanvas.roundClock.remaining());
		GameHost.press(GameHost.LEFT_SOFT);
		GameHost.waitMode(10, 3000);
		Play.until("both clocks run", 1000, () -> GameCanvas.roundClock.isRunning() && GameCanvas.gameTimer.isRunning());
		assertEquals(0, Board.goalProgress);
	}

	@Test
	public void d_clearingSpecialCellsReachesTheGoalWhichPauseKeepsAndWinning() throws Exception {
		// Lines up colour 0 over special cells. A clear of such cells is what raises goalProgress,
		// and waitRest lets cascades finish before the value is kept.
		Play.swap(Play.lineUp(0, 3, 4, true, 0));
		Play.until("a special cell cleared counts", 3000, () -> Board.goalProgress > 0);
		Play.waitRest();
		int progress = Board.goalProgress;
		// The 1.5 s in pause gives the pause panel time to slide in, which quitToMainMenu waits
		// for explicitly, before FIRE on the first entry continues.
		GameHost.press(GameHost.LEFT_SOFT);
		GameHost.waitMode(11, 3000);
		Thread.sleep(1500);
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(10, 3000);
		assertEquals("pausing keeps the progress", progress, Board.goalProgress);
		// The goal is 3 here. The inner wait accepts a mode change because the winning clear
		// leaves play (10) before the board need settle.
		while (Board.goalProgress < 3) {
			int p = Board.goalProgress;
			Play.swap(Play.lineUp(1, 3, 4, true, 0));
			Play.until("the goal counter goes up", 3000, () -> Board.goalProgress > p);
			Play.until("the board settles or the stage is won", 30000, () -> Play.atRest() || GameCanvas.currentMode != 10);
		}
		// A win passes through mode 92 to results (107). The left soft key leads to the shop on
		// stage 1, with savedStage 1 and one item point.
		GameHost.waitMode(92, 3000);
		GameHost.waitMode(107, 5000);
		Thread.sleep(300);
		GameHost.press(GameHost.LEFT_SOFT);
		GameHost.waitMode(106, 3000);
		assertEquals(1, GameCanvas.stageIndex);
		assertEquals("the shop keeps the chapter", 0, GameCanvas.levelIndex);
		assertEquals("progress saved", 1, GameHost.field("savedStage"));
		assertEquals("a point to spend", 1, GameHost.field("itemPoints"));
	}

	@Test
	public void e_clockRunningOutLosesThenRetryReturnsToTheShopAndQuitToTheModeMenu() throws Exception {
		// quit 0 retries with the left soft key back to the shop (106), and quit 1 quits with the
		// right soft key through loading (90). Stage 1 stays current either way.
		for (int quit = 0; quit < 2; quit++) {
			Thread.sleep(300);
			// As in b_, the left soft key closes the shop's new-item prompt if shown, and the
			// right soft key loads the stage.
			GameHost.press(GameHost.LEFT_SOFT);
			GameHost.press(GameHost.RIGHT_SOFT);
			GameHost.waitMode(10, 20000);
			Play.until("the goal counter is zeroed at stage start", 1000, () -> Board.goalProgress == 0);
			// 300 ms left makes the clock run out at once, giving mode 93 and then 108.
			GameCanvas.roundClock.setRemaining(300);
			GameHost.waitMode(93, 3000);
			GameHost.waitMode(108, 5000);
			Thread.sleep(300);
			GameHost.press(quit == 0 ? GameHost.LEFT_SOFT : GameHost.RIGHT_SOFT);
			GameHost.waitMode(quit == 0 ? 106 : 90, 3000);
			assertEquals(1, GameCanvas.stageIndex);
		}
		GameHost.waitMode(104, 10000);
	}

	@Test
	public void f_savedBossStageHasItsBlockAndHpBarAndBeatingTheBossOpensTheNextChapter() throws Exception {
		// With savedStage 9, continue loads a boss stage. From 104, FIRE opens the continue menu,
		// and DOWN then FIRE picks its second entry.
		GameHost.setField("savedStage", 9);
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(110, 3000);
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(105, 3000);
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(106, 3000);
		GameHost.press(GameHost.RIGHT_SOFT);
		GameHost.waitMode(10, 20000);
		assertTrue(Board.bossStage);
		assertEquals(36, GameCanvas.healthBarWidth);
		assertEquals(-2, Board.grid[6][2]);
		assertEquals(-2, Board.grid[5][3]);
		// a board with no move left beside the block is cleared and dealt again
		Play.waitRest();
		// Paints the 63 cells (9 rows of 7) with (col + 2*(row % 2)) % 4 and skips block and empty
		// cells. Row 0 reads 0,1,2,3,0,1,2 and row 1 reads 2,3,0,1,2,3,0, so no three match across
		// and each column alternates two colours.
		for (int i = 0; i < 63; i++) {
			if (Board.grid[i / 7][i % 7] >= 0) {
				Play.paint(i / 7, i % 7, (i % 7 + 2 * (i / 7 % 2)) % 4, false);
			}
		}
		Play.until("the stuck board is cleared", 3000, () -> Board.allCleared);
		Play.until("and dealt again", 3000, () -> !Board.allCleared);
		assertEquals(-2, Board.grid[6][3]);
		// Once attackDelay reaches 20, the bar is set to 2 so that the single clear beside the
		// block can empty it.
		Play.until("the boss attacks", 3000, () -> Board.attackDelay >= 20);
		GameCanvas.healthBarWidth = 2;
		// any colour whose line above the block lines up nothing else with the rows below
		int[] line = null;
		// Tries colours 0 to 3 in turn, since lineUp throws AssertionError for a colour it cannot
		// use. The error for colour 3 is rethrown.
		for (int k = 0; line == null; k++) {
			try {
				line = Play.lineUp(k, 3, 4, false, 7);
			} catch (AssertionError e) {
				if (k == 3) {
					throw e;
				}
			}
		}
		Play.swap(line);
		Play.until("a clear beside the block hurts the boss", 3000, () -> GameCanvas.healthBarWidth == 0);
		// Beating the boss leads through 92 and results to the map on chapter 1, whose shop starts
		// at stage 0.
		GameHost.waitMode(92, 5000);
		GameHost.waitMode(107, 5000);
		Thread.sleep(300);
		GameHost.press(GameHost.LEFT_SOFT);
		GameHost.waitMode(105, 3000);
		assertEquals(1, GameHost.field("mapChapter"));
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(106, 3000);
		assertEquals(1, GameCanvas.levelIndex);
		assertEquals(0, GameCanvas.stageIndex);
		// Slot 1, locked in b_ on chapter 0, selects here.
		GameHost.press(GameHost.RIGHT);
		GameHost.press(GameHost.FIRE);
		assertTrue("chapter 1 opens every slot", (Boolean) GameHost.field("selecting"));
		GameHost.press(GameHost.FIRE);
		GameHost.press(GameHost.RIGHT_SOFT);
		GameHost.waitMode(10, 20000);
		// Chapter 1 loads 9 images, against chapter 0's 10 in TimeModeTest.
		assertEquals("chapter 1's art", 9, ((Object[]) GameHost.field("chapterImages")).length);
		Thread.sleep(500);
		assertEquals("no runtime fault was printed", 0, Play.faults);
	}
}
