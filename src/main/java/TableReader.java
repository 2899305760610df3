/** Reads rows of numbers from the string table loaded from /s.bin (GameCanvas.stringTable). */
final class TableReader {

	/** Returns count rows; row r holds the integers of string first + r, in order. */
	static short[][] readRows(int first, int count) {
		short[][] rows = new short[count][];
		for (int r = 0; r < count; r++) {
			String s = GameCanvas.stringTable[first + r];
			// A string of length L holds at most L numbers, so this buffer always fits. It is cut
			// down to n below.
			short[] values = new short[s.length()];
			int n = 0;
			int i = 0;
			while (i < s.length()) {
				char c = s.charAt(i);
				if (c == '-' || (c >= '0' && c <= '9')) {
					int j = i + 1;
					while (j < s.length() && s.charAt(j) >= '0' && s.charAt(j) <= '9') {
						j++;
					}
					// A '-' with no digit after it only separates numbers: "-" gives nothing,
					// "-12" gives -12.
					if (j > i + 1 || c != '-') {
						// The cast keeps the low 16 bits, so 70000 reads as 4464.
						values[n++] = (short) Integer.parseInt(s.substring(i, j));
					}
					i = j;
				} else {
					i++;
				}
			}
			rows[r] = new short[n];
			System.arraycopy(values, 0, rows[r], 0, n);
		}
		return rows;
	}
}
