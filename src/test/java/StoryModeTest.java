import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Story mode on one running game: the training tutorial, the new / continue menu and the story
 * intro, the scripted tutorial of the first stage, and the ending with the credits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryModeTest {

	/** The cursor's cell {row, column} and the guide's pixel x (-100 hidden). */
	private static String actors() throws Exception {
		Board guide = (Board) GameHost.field("scriptGuide");
		// Positions are 8.8 fixed point. Rows run down from y = 220 in 22-pixel steps and columns
		// from x = 66 in 23-pixel steps, so y = 132 is row 4.
		return "cell " + (220 - (Board.cursorBoard.py >> 8)) / 22 + "," + ((Board.cursorBoard.px >> 8) - 66) / 23 + " guide " + (guide.px >> 8);
	}

	/** Presses a key and waits for the script to stand at the row. */
	private static void step(int key, int row) throws InterruptedException {
		GameHost.press(key);
		// Waits up to 2 s for the row, then 100 ms more, before asserting.
		for (long end = System.currentTimeMillis() + 2000; GameCanvas.scriptRow != row && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		Thread.sleep(100);
		assertEquals(row, GameCanvas.scriptRow);
	}

	/**
	 * Tests a to d run in name order on one game, each starting where the last one stopped.
	 */
	@Test
	public void a_trainingRunsItsScriptWithoutSkipThenEndsInTrainingDoneAndTheModeMenu() throws Exception {
		GameHost.toMainMenu(GameHost.RIGHT_SOFT);
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(104, 5000);
		// Two downs pick the third mode entry, training, which reaches mode 113.
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(113, 30000);
		GameHost.press(GameHost.LEFT_SOFT);
		// The left soft key is pressed here to show that it leaves the training in mode 113.
		assertEquals("training cannot be skipped", 113, GameCanvas.currentMode);
		step(GameHost.FIRE, 1);
		step(GameHost.FIRE, 2);
		step(GameHost.RIGHT, 3);
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(115, 3000);
		assertFalse(GameCanvas.roundClock.isRunning());
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(90, 3000);
		GameHost.waitMode(104, 15000);
	}

	@Test
	public void b_newGameWithNothingSavedRefusesContinueThenShowsTheIntroAndTheMap() throws Exception {
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(110, 5000);
		assertEquals(0, GameCanvas.menuIndex);
		GameHost.press(GameHost.DOWN);
		assertEquals(1, GameCanvas.menuIndex);
		GameHost.press(GameHost.FIRE);
		// After a fixed 300 ms the mode must not have changed.
		Thread.sleep(300);
		assertEquals("continuing with nothing saved stays", 110, GameCanvas.currentMode);
		GameHost.press(GameHost.UP);
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(16, 3000);
		Thread.sleep(500);
		assertTrue("the story text rises", ((Integer) GameHost.field("storyTextRise")).intValue() > 0);
		GameHost.press(GameHost.RIGHT_SOFT);
		GameHost.waitMode(105, 3000);
		assertEquals(0, ((Integer) GameHost.field("mapChapter")).intValue());
	}

	@Test
	public void c_firstStageScriptMovesCursorAndGuideRowByRowThenStartsPlayWithTheClocks() throws Exception {
		StoryPlay.mapToStage(113);
		Thread.sleep(500);
		assertEquals("cell 4,3 guide -100", actors());
		step(GameHost.RIGHT, 0);
		step(GameHost.FIRE, 1);
		assertEquals("cell 4,3 guide 135", actors());
		step(GameHost.RIGHT, 1);
		step(GameHost.FIRE, 2);
		assertEquals("cell 4,3 guide 158", actors());
		step(GameHost.RIGHT, 3);
		assertEquals("the swap moved the cursor", "cell 4,4 guide -100", actors());
		assertFalse(GameCanvas.roundClock.isRunning());
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(10, 2000);
		assertTrue(GameCanvas.roundClock.isRunning() && GameCanvas.gameTimer.isRunning());
		assertTrue("the swap lined up three", Board.score > 0);
	}

	// The training of the first test left the loading screen's "back to the mode menu" flag set;
	// the way out of the pause and of the credits must still reach the main menu.
	@Test
	public void d_lastChapterWonShowsEndingThenCreditsWhoseRightSoftKeyWipesTheSaveForTheMainMenu() throws Exception {
		StoryPlay.quitToMainMenu();
		// Puts the game at chapter 3, stage 9 with 500 points, so continuing leads into the last
		// stage.
		GameHost.setField("savedChapter", Integer.valueOf(3));
		GameHost.setField("savedStage", Integer.valueOf(9));
		GameHost.setField("savedScore", Integer.valueOf(500));
		StoryPlay.toContinueMenu();
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(105, 3000);
		assertEquals("chapter 3 stage 9 score 500", "chapter " + GameCanvas.levelIndex + " stage " + GameCanvas.stageIndex + " score " + Board.score);
		// Row 9 of chapter 3 holds 12 values.
		assertEquals("the chapter's rows are read", 12, GameCanvas.levelTable[3][9].length);
		StoryPlay.mapToStage(10);
		assertTrue(Board.bossStage);
		StoryPlay.beatBoss();
		StoryPlay.nextFromResults(118);
		GameHost.waitMode(119, 15000);
		GameHost.press(GameHost.RIGHT_SOFT);
		GameHost.waitMode(90, 3000);
		GameHost.waitMode(7, 15000);
		// The credits' right soft key leaves the save as four zeros.
		assertEquals("[0, 0, 0, 0]", StoryPlay.savedRecord());
		assertEquals(0, GameCanvas.levelIndex);
		assertEquals(0, GameCanvas.stageIndex);
		assertEquals(0, Board.score);
	}
}
