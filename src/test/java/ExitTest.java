import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Leaving the game from the exit prompt ends the MIDlet. */
public class ExitTest {

	/** Waits for the host to have no running MIDlet. */
	static void waitEnded() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		// Polls every 20 ms for at most 5 s, then asserts, so a MIDlet that keeps running fails
		// the test instead of hanging it.
		while (MIDletBridge.getCurrentMIDlet() != null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertNull("the MIDlet is destroyed", MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void confirmingTheExitPromptEndsTheMidlet() throws Exception {
		GameHost.toMainMenu(GameHost.RIGHT_SOFT);
		// Entry 6 opens the exit prompt (mode 200). Its left soft key leads to mode 201, where the
		// right soft key confirms.
		MenuTest.open(6, 200);
		GameHost.press(GameHost.LEFT_SOFT);
		GameHost.waitMode(201, 3000);
		GameHost.press(GameHost.RIGHT_SOFT);
		waitEnded();
		assertTrue(GameCanvas.exitRequested);
	}
}
