/*
 * Checks the music and effect players of one running game after sound is accepted at the start
 * prompt with the left soft key, reading the private player fields by reflection. The tests share
 * that game and run in name order, a to c. The first checks what the prompt left running, the
 * second drives the options sliders and returns to the main menu, and the third visits two pages
 * that stop the music.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Sound switched on at the prompt: music and effects play apart and follow the options. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {

	@BeforeClass
	public static void toMenu() throws Exception {
		GameHost.toMainMenu(GameHost.LEFT_SOFT);
		// Gives the menu music time to start before the first test reads the player state.
		Thread.sleep(300);
	}

	static int musicState() throws Exception {
		// A media Player reports STARTED while it plays and PREFETCHED once it is stopped.
		return ((Player) GameHost.field("bgmPlayer")).getState();
	}

	@Test
	public void a_soundOnPlaysTheMenuMusicAndReadiesTheEffectPlayer() throws Exception {
		assertEquals(Boolean.TRUE, GameHost.field("musicOn"));
		assertEquals(Boolean.TRUE, GameHost.field("sfxOn"));
		assertEquals("the menu track", 1, GameHost.field("currentTrack"));
		assertEquals(Player.STARTED, musicState());
		Object music = GameHost.field("bgmPlayer");
		assertNotNull(GameHost.field("sfxPlayer"));
		// An effect must play through a Player other than the music's, and the music must stay
		// STARTED.
		GameCanvas.playEffect(0);
		assertNotSame(music, GameHost.field("sfxPlayer"));
		assertEquals("an effect leaves the music playing", Player.STARTED, musicState());
	}

	@Test
	public void b_optionSlidersStopAndRestartMusicAndEffects() throws Exception {
		MenuTest.open(2, 103);
		// Four steps left bring the music slider to 0, which switches music off and stops its
		// player without closing it.
		for (int i = 0; i < 4; i++) {
			GameHost.press(GameHost.LEFT);
		}
		assertEquals(Boolean.FALSE, GameHost.field("musicOn"));
		assertEquals(Player.PREFETCHED, musicState());
		GameHost.press(GameHost.RIGHT);
		assertEquals(Player.STARTED, musicState());
		GameHost.press(GameHost.DOWN);
		Object effects = GameHost.field("sfxPlayer");
		GameHost.press(GameHost.LEFT);
		assertNotSame("the effect player is opened again at the new volume", effects, GameHost.field("sfxPlayer"));
		for (int i = 0; i < 3; i++) {
			GameHost.press(GameHost.LEFT);
		}
		assertEquals(Boolean.FALSE, GameHost.field("sfxOn"));
		// Clearing the field shows whether playEffect opens a player; with effects off it stays
		// null.
		GameHost.setField("sfxPlayer", null);
		GameCanvas.playEffect(0);
		assertNull("effects off: nothing plays", GameHost.field("sfxPlayer"));
		GameHost.press(GameHost.LEFT_SOFT);
		GameHost.waitMode(7, 3000);
	}

	@Test
	public void c_moreGamesAndExitPromptResumeTheMusicOnTheWayBack() throws Exception {
		int[][] pages = { { 1, 204 }, { 6, 200 } };
		for (int[] page : pages) {
			MenuTest.open(page[0], page[1]);
			// The pauses let the game loop stop the music after the mode change and restart it
			// after the return.
			Thread.sleep(200);
			assertEquals("music stopped in mode " + page[1], Player.PREFETCHED, musicState());
			GameHost.press(GameHost.RIGHT_SOFT);
			GameHost.waitMode(7, 3000);
			Thread.sleep(200);
			assertEquals(Player.STARTED, musicState());
		}
	}
}
