import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

/** Story-mode steps shared by the story tests, driven by keys like GameHost. */
final class StoryPlay {

	/** Record stores become files under home, so that a game started again by GameHost.restart reads them. */
	static void useFileStores(File home) throws Exception {
		// The record stores follow user.home, so each test's home directory holds its own saves
		// and a restarted game reads the same ones.
		System.setProperty("user.home", home.getAbsolutePath());
		// rms is a static field, hence the null target when it is set.
		Field rms = GameHost.class.getDeclaredField("rms");
		rms.setAccessible(true);
		rms.set(null, "file");
	}

	/** Main menu, game modes, story: the new / continue menu (110). */
	static void toContinueMenu() throws InterruptedException {
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(104, 5000);
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(110, 5000);
	}

	/** Leaves the map and the shop (confirming its new-item prompt, if shown) and waits for the loaded stage's mode. */
	static void mapToStage(int mode) throws InterruptedException {
		GameHost.press(GameHost.FIRE);
		GameHost.waitMode(106, 20000);
		GameHost.press(GameHost.FIRE);
		GameHost.press(GameHost.RIGHT_SOFT);
		GameHost.waitMode(mode, 30000);
	}

	/** Wins a stage in play: the goal counter stands at the goal, and a real swap lines up three. */
	static void winStage() throws Exception {
		// At most four tries of about five seconds each, stopping as soon as play (10) ends.
		for (int round = 0; round < 4 && GameCanvas.currentMode == 10; round++) {
			Thread.sleep(2000);
			// Sets the goal counter to the stage's goal from entry 1 of its level row, so the next
			// cleared line wins the stage.
			Board.goalProgress = GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][1];
			// findSwap(true) gives a swap that lines up three. On null, this round only waits.
			int[] swap = Play.findSwap(true);
			if (swap != null) {
				Play.swap(swap);
			}
			// Waits up to 3 s for the stage to end before trying again.
			for (long end = System.currentTimeMillis() + 3000; GameCanvas.currentMode == 10 && System.currentTimeMillis() < end;) {
				Thread.sleep(20);
			}
		}
		GameHost.waitMode(107, 20000);
	}

	/** Beats the boss: its energy is gone and its defeat is due, so its own action ends the stage. */
	static void beatBoss() throws Exception {
		Thread.sleep(1000);
		Field pending = Board.class.getDeclaredField("pendingAction");
		pending.setAccessible(true);
		// Energy is zeroed before the action is queued, so the action never finds the boss with
		// energy left.
		GameCanvas.healthBarWidth = 0;
		pending.set(null, Byte.valueOf((byte) 3));
		GameHost.waitMode(107, 20000);
	}

	/** Results (107): the left soft key goes on; waits for the mode it leads to. */
	static void nextFromResults(int mode) throws InterruptedException {
		Thread.sleep(300);
		GameHost.press(GameHost.LEFT_SOFT);
		GameHost.waitMode(mode, 5000);
	}

	/** From play: pause, the fourth entry, and its left soft key quit through loading (90) to the main menu. */
	static void quitToMainMenu() throws Exception {
		GameHost.press(GameHost.LEFT_SOFT);
		GameHost.waitMode(11, 3000);
		// Keys go in only once the pause panel has reached its last bounce step. A timeout of 5 s
		// fails the test.
		int last = ((int[]) GameHost.field("panelBounce")).length - 1;
		for (long end = System.currentTimeMillis() + 5000; ((Integer) GameHost.field("panelBounceStep")).intValue() != last;) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the pause menu did not slide in");
			}
			Thread.sleep(20);
		}
		// Three downs from the first entry reach the fourth.
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.FIRE);
		GameHost.press(GameHost.LEFT_SOFT);
		GameHost.waitMode(7, 15000);
	}

	/** Record 1 of "GameData": chapter, stage, item points, score. */
	static String savedRecord() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("GameData", true);
		try {
			// Record ids start at 1, so an empty store reads as "none" rather than failing.
			return rs.getNumRecords() == 0 ? "none" : Arrays.toString(rs.getRecord(1));
		} finally {
			rs.closeRecordStore();
		}
	}
}
