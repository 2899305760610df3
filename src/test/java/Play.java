import java.io.OutputStream;
import java.io.PrintStream;

/** Reads the board of a running stage and plays it with the keys, as a player does. */
final class Play {

	/** Runtime faults printed so far (the host prints what escapes paint and goes on). */
	static volatile int faults;

	/** Starts the game to its main menu, counting the runtime faults it prints from then on. */
	static void toMainMenu() throws InterruptedException {
		final PrintStream err = System.err;
		// Every byte still reaches the real stderr. Lines are only inspected on the way through.
		System.setErr(new PrintStream(new OutputStream() {
			private final StringBuilder line = new StringBuilder();

			public void write(int b) {
				err.write(b);
				if (b != '\n') {
					// Each byte is taken as one char, which is enough for the ASCII class-name
					// prefix tested below.
					line.append((char) b);
					return;
				}
				String s = line.toString();
				// Counts lines such as "java.lang.NullPointerException". Errors, and exceptions
				// outside java.lang, are not counted.
				if (s.startsWith("java.lang.") && !s.startsWith("java.lang.Error") && s.indexOf("Exception") > 0) {
					faults++;
				}
				line.setLength(0);
			}
		}, true));
		GameHost.toMainMenu(GameHost.RIGHT_SOFT);
	}

	/** Row and column steps of the arrow keys UP, DOWN, LEFT, RIGHT. */
	private static final int[][] STEPS = { { GameHost.UP, 1, 0 }, { GameHost.DOWN, -1, 0 }, { GameHost.LEFT, 0, -1 }, { GameHost.RIGHT, 0, 1 } };

	/** The colour of a cell: -1 a bomb, -9 an empty or blocked cell. Row 0 is the bottom row. */
	static int color(int r, int c) {
		short id = Board.grid[r][c];
		// Any negative id reads as -9, the same as off-board cells, so it never matches a colour.
		return id < 0 ? -9 : GameCanvas.actorPool[id].color;
	}

	static int[][] colors() {
		// The board is 9 rows of 7 columns.
		int[][] g = new int[9][7];
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 7; c++) {
				g[r][c] = color(r, c);
			}
		}
		return g;
	}

	private static int at(int[][] g, int r, int c) {
		// Off-board cells read as -9, so line counts stop at the edges.
		return r < 0 || r > 8 || c < 0 || c > 6 ? -9 : g[r][c];
	}

	/** Whether three or more of the cell's colour line up through it. */
	static boolean lineThrough(int[][] g, int r, int c) {
		int k = g[r][c];
		if (k < 0) {
			return false;
		}
		int h = 1, v = 1;
		// With k in columns 1 to 3 and c = 2, h ends at 3.
		for (int i = c - 1; at(g, r, i) == k; i--) h++;
		for (int i = c + 1; at(g, r, i) == k; i++) h++;
		for (int i = r - 1; at(g, i, c) == k; i--) v++;
		for (int i = r + 1; at(g, i, c) == k; i++) v++;
		return h >= 3 || v >= 3;
	}

	static boolean anyLine(int[][] g) {
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 7; c++) {
				if (lineThrough(g, r, c)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Every cell holds a piece at rest. */
	static boolean atRest() {
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 7; c++) {
				short id = Board.grid[r][c];
				// A cell holding -1 keeps the board from resting. Lower negative ids do not.
				if (id == -1 || id >= 0 && !GameCanvas.actorPool[id].inState(0)) {
					return false;
				}
			}
		}
		return true;
	}

	static void waitRest() throws InterruptedException {
		try {
			// Waits up to 30 s. On timeout, the message lists each cell still moving with its
			// state and action.
			until("the board settles", 30000, Play::atRest);
		} catch (AssertionError e) {
			StringBuilder s = new StringBuilder(e.getMessage());
			// 63 = 9 x 7 cells; cell i is at row i / 7, column i % 7.
			for (int i = 0; i < 63; i++) {
				short id = Board.grid[i / 7][i % 7];
				if (id == -1 || id >= 0 && !GameCanvas.actorPool[id].inState(0)) {
					s.append(" (" + i / 7 + "," + i % 7 + ")=" + (id < 0 ? "empty" : GameCanvas.actorPool[id].state + "/" + GameCanvas.actorPool[id].action));
				}
			}
			throw new AssertionError(s.toString() + " mode " + GameCanvas.currentMode);
		}
	}

	/** Waits for the condition, failing with the message after the timeout. */
	static void until(String what, long ms, java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited in vain: " + what);
			}
			Thread.sleep(5);
		}
	}

	/**
	 * A swap {row, column, key} of two coloured cells: with match, one that lines up the picked
	 * cell's colour where it lands; without, one after which nothing lines up. Null if none.
	 */
	static int[] findSwap(boolean match) {
		int[][] g = colors();
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 7; c++) {
				for (int[] s : STEPS) {
					int r2 = r + s[1], c2 = c + s[2];
					int k = g[r][c], k2 = at(g, r2, c2);
					// Empty cells, off-board targets and equal colours are skipped, since swapping
					// them changes no colour.
					if (k < 0 || k2 < 0 || k == k2) {
						continue;
					}
					// The swap is tried in place and undone before the next try, so g keeps the
					// board's colours.
					g[r][c] = k2;
					g[r2][c2] = k;
					// With match, only the landing cell r2, c2 is checked for a line.
					boolean hit = match ? lineThrough(g, r2, c2) : !anyLine(g);
					g[r][c] = k;
					g[r2][c2] = k2;
					if (hit) {
						return new int[] { r, c, s[0] };
					}
				}
			}
		}
		return null;
	}

	/** Moves the cursor with the arrow keys. */
	static void moveTo(int r, int c) throws InterruptedException {
		while (Board.cursorRow != r) {
			// Row numbers grow upward, so UP raises cursorRow.
			GameHost.press(Board.cursorRow < r ? GameHost.UP : GameHost.DOWN);
		}
		while (Board.cursorCol != c) {
			GameHost.press(Board.cursorCol < c ? GameHost.RIGHT : GameHost.LEFT);
		}
	}

	/** Picks the cell with fire and moves it with the arrow key. */
	static void swap(int[] s) throws InterruptedException {
		// Starts only on a resting board, so the cells are the ones findSwap read.
		waitRest();
		moveTo(s[0], s[1]);
		GameHost.press(GameHost.FIRE);
		GameHost.press(s[2]);
	}

	/** Gives a resting cell another colour, as the attacks do. */
	static void paint(int r, int c, int k, boolean special) {
		Board b = GameCanvas.actorPool[Board.grid[r][c]];
		b.color = k;
		b.special = special;
		// The action is colour x 32, plus 15 for a special piece, so special colour 2 gives 79.
		b.setAction((k << 5) + (special ? 15 : 0), true);
	}

	/**
	 * Paints two rows, the lowest from row "from" up that can be, so that moving the cell above
	 * column 2 down lines up n (3 or 4) of colour k in the lower row, with the first of them
	 * special if asked, and nothing else lines up. Returns that swap.
	 */
	static int[] lineUp(int k, int n, int colours, boolean special, int from) throws InterruptedException {
		waitRest();
		// Pairs of rows r, r + 1 are tried from the bottom up. r stops at 7 so r + 1 stays on the
		// board, and a pair with any empty cell is skipped.
		rows: for (int r = from; r < 8; r++) {
			for (int i = 0; i < 14; i++) {
				if (color(r + i / 7, i % 7) < 0) {
					continue rows;
				}
			}
			int[][] g = colors();
			for (int i = 0; i < 14; i++) {
				// i 0..6 fill the upper row r + 1, and i 7..13 the lower row r.
				int row = r + 1 - i / 7, c = i % 7;
				g[row][c] = k;
				// Cells left at k are lower columns 0 and 1 (and 3 when n = 4) plus upper column
				// 2. The swap drops that upper piece into the gap.
				if (row == r ? c < 2 || c == 3 && n == 4 : c == 2) {
					continue;
				}
				for (int j = 0; j < colours; j++) {
					// Each cell starts from its own colour (i + j) % colours and takes the first
					// that is not k and makes no line.
					int x = g[row][c] = (i + j) % colours;
					boolean ok = x != k && !lineThrough(g, row, c);
					// The swap lifts this cell into the upper row, so its colour must not line up
					// there either.
					if (ok && row == r && c == 2) {
						g[r + 1][2] = x;
						ok = !lineThrough(g, r + 1, 2);
						g[r + 1][2] = k;
					}
					if (ok) {
						break;
					}
				}
			}
			// DOWN from (r + 1, 2) moves that piece into row r.
			int[] s = { r + 1, 2, GameHost.DOWN };
			int x = g[r][2];
			g[r][2] = k;
			g[r + 1][2] = x;
			// The swap must line up through (r, 2) and leave the upper row without a line.
			// Otherwise the next pair is tried.
			if (!lineThrough(g, r, 2) || lineThrough(g, r + 1, 2)) {
				continue;
			}
			g[r][2] = x;
			g[r + 1][2] = k;
			// Nothing may line up before the swap, so the painted board stays at rest.
			if (anyLine(g)) {
				continue;
			}
			for (int i = 0; i < 14; i++) {
				// i == 0 is cell (r, 0), the first piece of the line.
				paint(r + i / 7, i % 7, g[r + i / 7][i % 7], special && i == 0);
			}
			return s;
		}
		throw new AssertionError("no two rows to paint from row " + from + " in " + java.util.Arrays.deepToString(colors()));
	}
}
