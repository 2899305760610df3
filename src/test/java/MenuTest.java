/*
 * Drives entries 0 to 6 of the main menu of the one running game, checking the mode each entry
 * opens and the private canvas fields the keys change, read by reflection through GameHost.field.
 * The game reaches the main menu once, with sound refused, and the tests run in name order. Each
 * test leaves with a soft key and waits for mode 7, so the next test's open starts from the main
 * menu. Other test classes reuse open to reach an entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's entries, played with sound off; each test starts and ends on the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	@BeforeClass
	public static void toMenu() throws Exception {
		GameHost.toMainMenu(GameHost.RIGHT_SOFT);
	}

	/** Moves the main-menu cursor to an entry and confirms it. */
	static void open(int entry, int mode) throws Exception {
		GameHost.waitMode(7, 5000);
		// DOWN is pressed entry times from where the cursor stands; for example open(3, 97)
		// presses DOWN three times and expects the ranking mode 97.
		for (int i = 0; i < entry; i++) {
			GameHost.press(GameHost.DOWN);
		}
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(mode, 5000);
	}

	@Test
	public void gameModesMenuWrapsOpensStoryAndGoesBack() throws Exception {
		open(0, 104);
		// From the first entry of the modes menu, UP wraps to the last entry, index 2, and DOWN
		// wraps back to 0.
		GameHost.press(GameHost.UP);
		assertEquals(2, GameHost.field("menuCursor"));
		GameHost.press(GameHost.DOWN);
		assertEquals(0, GameHost.field("menuCursor"));
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(110, 3000);
		assertEquals(0, GameCanvas.gameType);
		// Two right soft presses walk back through the modes menu, 104, to the main menu.
		GameHost.press(GameHost.RIGHT_SOFT);
		GameHost.waitMode(104, 3000);
		GameHost.press(GameHost.RIGHT_SOFT);
		GameHost.waitMode(7, 3000);
	}

	@Test
	public void moreGamesShowsItsLinesAndGoesBack() throws Exception {
		open(1, 204);
		Thread.sleep(300);
		GameHost.press(GameHost.RIGHT_SOFT);
		GameHost.waitMode(7, 3000);
		assertFalse(GameCanvas.exitRequested);
	}

	@Test
	public void optionsSlidersAndVibrationFollowTheKeys() throws Exception {
		open(2, 103);
		// sound was refused at start: music 0 and off, effects 4
		GameHost.press(GameHost.RIGHT);
		// One step right turns music on at volume 1, and stepping back to 0 switches it off, so
		// volume 0 and music off go together.
		assertEquals(1, GameHost.field("musicVolume"));
		assertEquals(Boolean.TRUE, GameHost.field("musicOn"));
		GameHost.press(GameHost.LEFT);
		assertEquals(0, GameHost.field("musicVolume"));
		assertEquals(Boolean.FALSE, GameHost.field("musicOn"));
		// DOWN moves to the effects slider, which starts at its top of 4, so RIGHT leaves it
		// there.
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.RIGHT);
		assertEquals("the effects slider stops at 4", 4, GameHost.field("sfxVolume"));
		GameHost.press(GameHost.LEFT);
		assertEquals(3, GameHost.field("sfxVolume"));
		// On the vibration row the arrow alone does not change the flag; FIRE is pressed after it.
		// RIGHT then FIRE sets the flag, and LEFT then FIRE clears it.
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.RIGHT);
		GameHost.press(GameHost.FIRE);
		assertEquals(Boolean.TRUE, GameHost.field("vibrationOn"));
		GameHost.press(GameHost.LEFT);
		GameHost.press(GameHost.FIRE);
		assertEquals(Boolean.FALSE, GameHost.field("vibrationOn"));
		GameHost.press(GameHost.LEFT_SOFT);
		GameHost.waitMode(7, 3000);
	}

	@Test
	public void rankingShowsTheTopListAndGoesBack() throws Exception {
		open(3, 97);
		assertEquals(5, ((int[]) GameHost.field("topList")).length);
		GameHost.press(GameHost.RIGHT_SOFT);
		GameHost.waitMode(7, 3000);
	}

	@Test
	public void aboutAndHelpScrollFiveLinesWithinTheirText() throws Exception {
		String[] fields = { "aboutLines", "helpLines" };
		// Entry 4 opens the about page (mode 6) and entry 5 the help page (mode 22); each scrolls
		// over its own line array.
		for (int page = 0; page < 2; page++) {
			open(4 + page, page == 0 ? 6 : 22);
			int lines = ((String[]) GameHost.field(fields[page])).length;
			assertTrue(lines > 5);
			GameHost.press(GameHost.UP);
			assertEquals(0, GameHost.field("lineOffset"));
			assertTrue("the arrow bobs while lines remain below", bobs());
			// One DOWN per line overshoots on purpose. The offset must stop at lines - 5, which
			// keeps five lines on screen: 12 lines stop at offset 7, and one UP then gives 6.
			for (int i = 0; i < lines; i++) {
				GameHost.press(GameHost.DOWN);
			}
			assertEquals(lines - 5, GameHost.field("lineOffset"));
			assertFalse("no arrow at the end", bobs());
			GameHost.press(GameHost.UP);
			assertEquals(lines - 6, GameHost.field("lineOffset"));
			GameHost.press(GameHost.RIGHT_SOFT);
			GameHost.waitMode(7, 3000);
		}
	}

	/** Whether the scroll arrow moves (it is only drawn, and moved, while lines remain below). */
	static boolean bobs() throws Exception {
		// Samples arrowFrame over about 300 ms (10 polls 30 ms apart) and reports any change.
		Object first = GameHost.field("arrowFrame");
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			if (!first.equals(GameHost.field("arrowFrame"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void exitPromptGoesBackToTheMenu() throws Exception {
		open(6, 200);
		GameHost.press(GameHost.RIGHT_SOFT);
		GameHost.waitMode(7, 3000);
		assertFalse(GameCanvas.exitRequested);
	}
}
