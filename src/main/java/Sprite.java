import javax.microedition.lcdui.Image;

/** One sprite sheet: a PNG image at the jar root, named after a resourceNames entry (e.g. boxes.img). */
public final class Sprite {
	/** drawRegion transforms used by GameCanvas (same values as the MIDP game Sprite). */
	static final int TRANS_NONE = 0, TRANS_MIRROR = 2;

	/** The sheet; null while it is not loaded or when loading failed. */
	Image image;

	/**
	 * Loads "/" + name. On failure the image stays null, and Animation.draw then skips this sheet.
	 */
	void load(String name) {
		try {
			// The name is taken from the jar root.
			image = Image.createImage("/" + name);
		} catch (Exception e) {
			// Any failure, including a missing resource, leaves the sheet unloaded without passing
			// the error on.
			image = null;
		}
	}

	void setOffset(int x, int y) {
	}

	void init() {
	}
}
