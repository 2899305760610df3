import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Runs the game's MIDlet once per test JVM in MicroEmulator's headless host, with the test
 * classes (--usesystemclassloader), and drives it through the canvas's own key methods.
 */
final class GameHost {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	private static GameCanvas canvas;

	/** Starts the MIDlet the first time and returns its canvas. */
	static synchronized GameCanvas start() throws InterruptedException {
		if (canvas == null) {
			Thread host = new Thread(new Runnable() {
				public void run() {
					Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "Main" });
				}
			});
			host.setDaemon(true);
			host.start();
			long end = System.currentTimeMillis() + 30000;
			while (Main.m_midlet == null || !(Display.getDisplay(Main.m_midlet).getCurrent() instanceof GameCanvas)) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("the MIDlet did not show its canvas");
				}
				Thread.sleep(20);
			}
			canvas = (GameCanvas) Display.getDisplay(Main.m_midlet).getCurrent();
		}
		return canvas;
	}

	/** Presses and releases a key, leaving the game loop a few frames to take both. */
	static void press(int keyCode) throws InterruptedException {
		canvas.keyPressed(keyCode);
		Thread.sleep(90);
		canvas.keyReleased(keyCode);
		Thread.sleep(180);
	}

	/** Waits until the game is in the mode, failing after the timeout. */
	static void waitMode(int mode, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (GameCanvas.currentMode != mode) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("expected mode " + mode + " but the game is in mode " + GameCanvas.currentMode);
			}
			Thread.sleep(10);
		}
	}

	/** From a fresh start: answers the sound prompt with the given soft key and leaves the title. */
	static void toMainMenu(int soundAnswer) throws InterruptedException {
		start();
		waitMode(202, 20000);
		press(soundAnswer);
		waitMode(102, 20000);
		while (GameCanvas.currentMode == 102) {
			press(FIRE);
		}
		waitMode(7, 5000);
	}
}
