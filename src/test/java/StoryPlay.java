import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

/** Story-mode steps shared by the story tests, driven by keys like GameHost. */
final class StoryPlay {

	/** Record stores become files under home, so that a game started again by GameHost.restart reads them. */
	static void useFileStores(File home) throws Exception {
		System.setProperty("user.home", home.getAbsolutePath());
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
		for (int round = 0; round < 4 && GameCanvas.currentMode == 10; round++) {
			Thread.sleep(2000);
			Board.comboProgress = GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][1];
			int[] swap = findSwap();
			if (swap != null) {
				int col = ((Board.hudBoard.px >> 8) - 66) / 23, row = (220 - (Board.hudBoard.py >> 8)) / 22;
				for (; col != swap[1]; col += col < swap[1] ? 1 : -1) {
					GameHost.press(col < swap[1] ? GameHost.RIGHT : GameHost.LEFT);
				}
				for (; row != swap[0]; row += row < swap[0] ? 1 : -1) {
					GameHost.press(row < swap[0] ? GameHost.UP : GameHost.DOWN);
				}
				GameHost.press(GameHost.FIRE);
				GameHost.press(swap[2]);
			}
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
		int last = ((int[]) GameHost.field("rowOffsets")).length - 1;
		for (long end = System.currentTimeMillis() + 5000; ((Integer) GameHost.field("rowIndex")).intValue() != last;) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the pause menu did not slide in");
			}
			Thread.sleep(20);
		}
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
			return rs.getNumRecords() == 0 ? "none" : Arrays.toString(rs.getRecord(1));
		} finally {
			rs.closeRecordStore();
		}
	}

	/** A swap of a resting box with its right or upper neighbour that lines up three: {row, column, key}. */
	private static int[] findSwap() {
		int[][] g = new int[9][7];
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 7; c++) {
				int id = Board.grid[r][c];
				g[r][c] = id < 0 || !GameCanvas.tiles[id].inState(0) ? -9 - r * 7 - c : GameCanvas.tiles[id].color;
			}
		}
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 7; c++) {
				for (int up = 0; up < 2; up++) {
					int r2 = r + up, c2 = c + 1 - up;
					if (r2 > 8 || c2 > 6 || g[r][c] < 0 || g[r2][c2] < 0) {
						continue;
					}
					int t = g[r][c];
					g[r][c] = g[r2][c2];
					g[r2][c2] = t;
					boolean line = lines(g, r, c) || lines(g, r2, c2);
					g[r2][c2] = g[r][c];
					g[r][c] = t;
					if (line) {
						return new int[] { r, c, up == 0 ? GameHost.RIGHT : GameHost.UP };
					}
				}
			}
		}
		return null;
	}

	private static boolean lines(int[][] g, int r, int c) {
		int h = 1, v = 1;
		for (int j = c - 1; j >= 0 && g[r][j] == g[r][c]; j--) h++;
		for (int j = c + 1; j < 7 && g[r][j] == g[r][c]; j++) h++;
		for (int i = r - 1; i >= 0 && g[i][c] == g[r][c]; i--) v++;
		for (int i = r + 1; i < 9 && g[i][c] == g[r][c]; i++) v++;
		return h >= 3 || v >= 3;
	}
}
