import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** One animation group of /a.bin: the actions, motion rows and frame rectangles of one sprite sheet. */
public final class Animation {
	/** Key and param of every /a.bin entry, filled by GameCanvas and read by nobody. */
	static long[] entryKeys;
	static int[] entryParams;

	/** The trailing param of this group. */
	int param;

	/** The sheet the frames are cut from. */
	Sprite sprite;

	/** Motion row of each action: params[(row << 2) + 0..3] = vx, vy, ax, ay (8.8 fixed point). */
	int[] motionIndex;
	int[] params;

	/** Number of steps of each action; step s is frameBytes[action][2s..2s+1] = frame << 5 | ticks. */
	int[] frameCounts;
	byte[][] frameBytes;

	/** Throw-away cache slot, nulled at every stage load. */
	Object frameData;

	/** Frame rectangles, 6 per frame: x, y, w, h in the sheet and dx, dy from the actor position. */
	private short[] rects;

	/**
	 * Reads one group: u16 A; A x {u8 row; u8 n; n x u16 step}; u8 R; R x 4 x s32; u16 F; F x 6 x
	 * s16; s32 param.
	 */
	void load(DataInputStream in) throws IOException {
		int count = in.readUnsignedShort();
		motionIndex = new int[count];
		frameCounts = new int[count];
		frameBytes = new byte[count][];
		for (int i = 0; i < count; i++) {
			motionIndex[i] = in.readUnsignedByte();
			frameCounts[i] = in.readUnsignedByte();
			// Each step takes two bytes, so n steps read 2n bytes. An action with n = 0 gets an
			// empty array.
			frameBytes[i] = new byte[frameCounts[i] << 1];
			in.readFully(frameBytes[i]);
		}
		// R counts motion rows of four ints each, so R = 3 reads 12 values and 0 reads none.
		params = new int[in.readUnsignedByte() << 2];
		for (int i = 0; i < params.length; i++) {
			params[i] = in.readInt();
		}
		// F frames take six shorts each, so F = 10 reads 60 values.
		rects = new short[in.readUnsignedShort() * 6];
		for (int i = 0; i < rects.length; i++) {
			rects[i] = in.readShort();
		}
		param = in.readInt();
	}

	/**
	 * Draws a frame at pixel (x, y) on GameCanvas.screenGraphics. Nothing is drawn when the sheet is
	 * not loaded or the frame does not fit in it.
	 */
	void draw(int pal, int frame, int x, int y, boolean flipX, boolean flipY) {
		// A frame index past the table or a sheet that failed to load draws nothing instead of
		// failing.
		if (sprite == null || sprite.image == null || rects == null || frame < 0 || frame * 6 >= rects.length)
			return;
		Image image = sprite.image;
		int i = frame * 6;
		int w = rects[i + 2];
		int h = rects[i + 3];
		// A rectangle reaching outside the sheet is skipped, since drawRegion throws for a region
		// beyond its source image.
		if (rects[i] < 0 || rects[i + 1] < 0 || w <= 0 || h <= 0
				|| rects[i] + w > image.getWidth() || rects[i + 1] + h > image.getHeight())
			return;
		// A flipped frame is mirrored around the actor position.
		int dx = flipX ? -rects[i + 4] - w : rects[i + 4];
		// For dx = 4 and w = 10, a horizontal flip gives -14, so the frame covers -14..-4 instead
		// of 4..14. dy works the same with h.
		int dy = flipY ? -rects[i + 5] - h : rects[i + 5];
		// 2 mirrors horizontally and 1 vertically. Both together give 3, a half turn, which is the
		// same picture as flipping on both axes.
		int transform = (flipX ? 2 : 0) | (flipY ? 1 : 0);
		GameCanvas.screenGraphics.drawRegion(image, rects[i], rects[i + 1], w, h, transform, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
	}
}
