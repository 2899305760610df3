import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The game starts from Main in its host and runs through its opening screens to the main menu. */
public class StartTest {

	@Test
	public void opensOnTheMainMenuThroughLogoSoundPromptSplashLoadingAndTitle() throws Exception {
		final List<Integer> seen = new ArrayList<Integer>();
		GameHost.start();
		// A separate thread records every mode change up to 7, since the waits in toMainMenu would
		// miss short-lived modes.
		Thread watch = new Thread(new Runnable() {
			public void run() {
				int last = -1;
				// Spins with yield rather than sleeping, so a brief mode is still seen.
				while (last != 7) {
					if (GameCanvas.currentMode != last) {
						last = GameCanvas.currentMode;
						synchronized (seen) {
							seen.add(Integer.valueOf(last));
						}
					}
					Thread.yield();
				}
			}
		});
		watch.setDaemon(true);
		watch.start();
		GameHost.toMainMenu(GameHost.RIGHT_SOFT);
		// The join is bounded, so a watcher that never sees mode 7 cannot hang the test.
		watch.join(2000);
		synchronized (seen) {
			assertEquals("[0, 202, 203, 90, 102, 7]", seen.toString());
		}
	}
}
