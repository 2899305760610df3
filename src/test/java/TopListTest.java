import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A time-mode score enters the top 5, which the ranking shows again after a restart. */
public class TopListTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void theTopListSurvivesARestartOfTheGame() throws Exception {
		File store = home.getRoot();
		// main menu -> game modes -> time mode -> map -> shop -> stage; the round ends with 730 points
		String played = GameHost.restart(store, "-5 m104 -2 -5 m105 -5 m106 -7 m10 w300 s730 t m112 -6 m107");
		assertEquals("mode=107 chapter=0 stage=0 score=730 top=[730, 0, 0, 0, 0]", played);
		// The same store again: the score is back to 0, and 730 stays at the top.
		String ranking = GameHost.restart(store, "-2 -2 -2 -5 m97");
		assertEquals("mode=97 chapter=0 stage=0 score=0 top=[730, 0, 0, 0, 0]", ranking);
	}
}
