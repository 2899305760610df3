import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The more-games page's left soft key opens the game site and ends the MIDlet. */
public class MoreGamesExitTest {

	@Test
	public void leftSoftKeyRequestsTheSiteAndEndsTheMidlet() throws Exception {
		GameHost.toMainMenu(GameHost.RIGHT_SOFT);
		MenuTest.open(1, 204);
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Output is captured only while the page exits and is restored in finally, so later tests
		// print normally.
		System.setOut(new PrintStream(log, true));
		try {
			GameHost.press(GameHost.LEFT_SOFT);
			ExitTest.waitEnded();
			// The extra wait gives the host time to log the request after the MIDlet has ended.
			Thread.sleep(500);
		} finally {
			System.setOut(out);
		}
		// the headless host logs every platformRequest it is handed
		assertTrue(log.toString().contains("the following URL: http://portal.example/gamecms/go/jpgd"));
	}
}
