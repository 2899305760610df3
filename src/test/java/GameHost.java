import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Runs the game's MIDlet once per test JVM in MicroEmulator's headless host, with the test
 * classes (--usesystemclassloader), and drives it through the canvas's own key methods.
 */
final class GameHost {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	/**
	 * Set once per JVM, so every test in it drives the same running game.
	 */
	private static GameCanvas canvas;

	/** Where the record stores live: "memory", or "file" (under user.home) for the child runs. */
	private static String rms = "memory";

	/** Starts the MIDlet the first time and returns its canvas. */
	static synchronized GameCanvas start() throws InterruptedException {
		if (canvas == null) {
			Thread host = new Thread(new Runnable() {
				public void run() {
					// The system class loader makes the MIDlet and the tests share statics such as
					// GameCanvas.currentMode.
					Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, "--resizableDevice", "240", "320", "Main" });
				}
			});
			// A daemon thread does not keep the test JVM alive after the tests end.
			host.setDaemon(true);
			host.start();
			long end = System.currentTimeMillis() + 30000;
			// m_midlet is set in Main's constructor. This waits for both the MIDlet and its shown
			// canvas, and gives up after 30 s.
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
		// The pauses give the game loop frames to see the key held and then released.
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
		// Mode 202 is the sound prompt, 102 the title and 7 the main menu.
		waitMode(202, 20000);
		press(soundAnswer);
		waitMode(102, 20000);
		// Fire is pressed as often as it takes to leave the title.
		while (GameCanvas.currentMode == 102) {
			press(FIRE);
		}
		waitMode(7, 5000);
	}

	/**
	 * Starts the game again in a new JVM whose record stores are files under home, so a second
	 * call finds what the first one saved. The child reaches the main menu with sound off, runs
	 * the steps (a key code; "mN" waits for mode N; "wN" sleeps N ms; "sN" makes the score N;
	 * "t" runs the round clock out) and returns what GameHost.report prints at the end.
	 */
	static String restart(File home, String steps) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-Duser.home=" + home.getAbsolutePath());
		command.add("-cp");
		// The child runs with this JVM's class path, so it loads the same game and test classes.
		command.add(System.getProperty("java.class.path"));
		command.add("GameHost");
		command.add(steps);
		// Merging stderr into stdout lets one reader drain the child, so it cannot block on a full
		// pipe.
		Process child = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(child.getInputStream(), "UTF-8"));
		String report = null;
		// Only the last REPORT line counts. The result is null when the child printed none.
		for (String line; (line = out.readLine()) != null;) {
			if (line.startsWith("REPORT ")) {
				report = line.substring(7);
			}
		}
		// Waited for only after its output has been read to the end.
		child.waitFor();
		return report;
	}

	public static void main(String[] args) throws Exception {
		// File record stores under user.home let a save outlive this JVM for the next restart with
		// the same home.
		rms = "file";
		toMainMenu(RIGHT_SOFT);
		// Steps are tried in order. A step starting with m, w or s goes by its prefix; anything
		// else except "t" must be a key code.
		for (String step : args[0].trim().split("\\s+")) {
			if (step.startsWith("m")) {
				waitMode(Integer.parseInt(step.substring(1)), 30000);
			} else if (step.startsWith("w")) {
				Thread.sleep(Long.parseLong(step.substring(1)));
			} else if (step.startsWith("s")) {
				Board.score = Integer.parseInt(step.substring(1));
			} else if (step.equals("t")) {
				GameCanvas.roundClock.setRemaining(0);
			} else if (step.length() > 0) {
				press(Integer.parseInt(step));
			}
		}
		System.out.println("REPORT " + report());
		System.out.flush();
		// halt ends the child at once, host thread included. The flush before it makes sure the
		// report reaches the parent.
		Runtime.getRuntime().halt(0);
	}

	/** The current progress and the time-mode top 5. */
	static String report() throws Exception {
		return "mode=" + GameCanvas.currentMode + " chapter=" + GameCanvas.levelIndex + " stage=" + GameCanvas.stageIndex
				+ " score=" + Board.score + " top=" + java.util.Arrays.toString((int[]) field("topList"));
	}

	/** Reads a GameCanvas field that the class keeps private (an instance field of the running canvas). */
	static Object field(String name) throws Exception {
		// getDeclaredField finds only fields declared in GameCanvas itself. For a static field,
		// the canvas argument is ignored.
		java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(canvas);
	}

	/** Sets a GameCanvas field that the class keeps private. */
	static void setField(String name, Object value) throws Exception {
		java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		// A primitive field takes its wrapper, for example an Integer for an int.
		f.set(canvas, value);
	}
}
