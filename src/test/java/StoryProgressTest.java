import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Story progress on one running game whose record stores are files: a won stage is saved and
 * continued after the game is started again, and a new game over a save.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryProgressTest {

	private static File home;

	@BeforeClass
	public static void fileStores() throws Exception {
		// nanoTime gives every run a fresh directory, so no save from an earlier run is read.
		home = new File("target/story-home-" + System.nanoTime());
		// This is done once for the class, so test b finds the save and stores that test a left.
		StoryPlay.useFileStores(home);
	}

	@Test
	public void a_wonStageIsSavedAndAGameStartedAgainContinuesThere() throws Exception {
		GameHost.toMainMenu(GameHost.RIGHT_SOFT);
		StoryPlay.toContinueMenu();
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(16, 3000);
		GameHost.press(GameHost.RIGHT_SOFT);
		GameHost.waitMode(105, 3000);
		StoryPlay.mapToStage(113);
		GameHost.press(GameHost.LEFT_SOFT);
		GameHost.waitMode(10, 2000);
		StoryPlay.winStage();
		// The score is read on the results screen, before the game moves on.
		int score = Board.score;
		StoryPlay.nextFromResults(106);
		assertEquals(1, GameCanvas.stageIndex);
		// After one won stage the record is chapter 0, stage 1, one item point, and the score.
		assertEquals("[0, 1, 1, " + score + "]", StoryPlay.savedRecord());
		// Started again: a new game asks first and goes back, then continue resumes the save.
		assertEquals("mode=105 chapter=0 stage=1 score=" + score,
				GameHost.restart(home, "-5 m104 -5 m110 -5 m117 -7 m110 -2 -5 m105").replaceAll(" top=.*", ""));
	}

	@Test
	public void b_newGameOverASaveAsksThenWipesEveryCounterAndTheSave() throws Exception {
		// Goes on from the map (105) where the restarted game stopped: FIRE to the shop, then the
		// right soft key starts the stage.
		GameHost.press(GameHost.FIRE);
		GameHost.press(GameHost.RIGHT_SOFT);
		GameHost.waitMode(10, 30000);
		StoryPlay.quitToMainMenu();
		StoryPlay.toContinueMenu();
		GameHost.press(GameHost.FIRE);
		// With a save present, a new game asks first (117).
		GameHost.waitMode(117, 3000);
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(16, 3000);
		assertEquals("chapter 0 stage 0 score 0 points 0", "chapter " + GameCanvas.levelIndex + " stage " + GameCanvas.stageIndex
				+ " score " + Board.score + " points " + GameHost.field("savedItemPoints"));
		assertEquals("[0, 0, 0, 0]", StoryPlay.savedRecord());
	}
}
