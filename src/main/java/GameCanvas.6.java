import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
implements Runnable
{
	private static boolean paused;
	private static boolean inputBlocked;
	static int frameCount;
	public static int stage;
	private static boolean effectActive;
	private int slowScrollX;
	private int fastScrollX;
	private int boxFinalWidth;
	private int boxFinalHeight;
	static int difficulty;
	static final short[][][] levelTable;
	private static Image speakerImage;
	static boolean drawingHud;
	static boolean effectDone;
	private static boolean soundEnabled;
	private static boolean vibrationEnabled;
	private static int bobOffset;
	private static int hintCount;
	static int hintBarWidth;
	private static long blinkTime;
	private static boolean blinkOn;
	private static long flashTime;
	private static int flashStep;
	static GameTimer timer;
	private Image backBuffer;
	private static Image menuBackground;
	private static Image messageBoxImage;
	private static int boxWidth;
	private static int boxHeight;
	private static int boxStepY;
	private static int boxStepX;
	private static int[] boxStepsY;
	private static int[] boxStepsX;
	private static boolean boxOpen;
	private static int boxTicks;
	private static int textProgress;
	private static long speakerTime;
	private static int speakerFrame;
	private static int dialogState;
	private static Board menuSelector;
	private static Board firstMenuItem;
	private static Board secondMenuItem;
	private static Board thirdMenuItem;
	private static Board fourthMenuItem;
	private static Board fifthMenuItem;
	private static Board sixthMenuItem;
	private static int tipIndex;
	private static int loadingFrame;
	private static Image loadingImage;
	private static boolean[] introShown;
	private int introDelay;
	private static short introFrame;
	private static short introTick;
	private static short curtainY;
	private static boolean curtainDone;
	private static byte leftBlinks;
	private static boolean leftDone;
	private static short logoY;
	private static boolean logoDone;
	private static byte rightBlinks;
	private static boolean rightDone;
	private static byte[] introCounters;
	private static byte introChoice;
	private static boolean introChosen;
	private static short leftPanelX;
	private static short rightPanelX;
	private static short topPanelY;
	private static short bottomPanelY;
	private static int loadProgress;
	static int screenState;
	static Graphics canvasGraphics;
	static int gameType;
	private static Image[] themeImages;
	static int theme;
	private static Image smallDigits;
	private static Image iconImage;
	private static Image hintMarker;
	private static Image[] timeDigits;
	private static Image hintDigits;
	private static byte[][][] texts;

	private void drawHud() {
		// The flag is set and cleared straight away, so it is never true while the HUD below is
		// drawn.
		drawingHud = true;
		drawingHud = false;
		if (Board.bobbing) {
			// bobOffset cycles 0,1,0,1 each frame while Board.bobbing is true, and it nudges the
			// score icon down by that many pixels.
			bobOffset = ++bobOffset < 2 ? bobOffset : 0;
		} else {
			Board.bobbing = false;
		}
		if (hintDigits == null) {
			hintDigits = loadImage("/hintNum.png");
		}
		switch (theme) {
		case 0:
			canvasGraphics.drawImage(themeImages[2], 120, 0, 17);
			canvasGraphics.drawRegion(iconImage, 19, 0, 14, 14, 0, 12, 31, 0);
			canvasGraphics.drawRegion(hintDigits, 27, 0, 9, 13, 0, 35, 31, 0);
			drawNumber(hintDigits, hintCount, 44, 31, 9, 1, 0, canvasGraphics);
			if (gameType != 1) {
				drawNumber(smallDigits, Board.foundCount, 40, 10, 10, 0, 1, canvasGraphics);
				canvasGraphics.drawRegion(smallDigits, 100, 0, 10, 10, 0, 40, 10, 0);
				drawNumber(smallDigits, levelTable[theme][difficulty][1], 70, 10, 10, 0, 1, canvasGraphics);
				canvasGraphics.drawRegion(smallDigits, 110, 0, 10, 10, 0, 10, 10, 0);
			} else {
				drawNumber(smallDigits, Board.remainingCount, 60, 10, 10, 0, 1, canvasGraphics);
				canvasGraphics.drawRegion(smallDigits, 110, 0, 10, 10, 0, 10, 10, 0);
			}
			canvasGraphics.setColor(0);
			canvasGraphics.drawRegion(themeImages[5], 77, 46, 15, 15, 0, 32,
					320 - themeImages[3].getHeight() - themeImages[4].getHeight() + 3 - 15 + 5, 20);
			canvasGraphics.drawRegion(themeImages[5], 0, 0, 77, 61, 0, 0,
					320 - themeImages[3].getHeight() - themeImages[4].getHeight() + 3 - themeImages[5].getHeight() + 6, 20);
			canvasGraphics.drawRegion(themeImages[7], 150, 0, 15, 14, 0, 110, 8 + bobOffset, 20);
			drawNumber(themeImages[7], Board.score, 211, 8, 15, -4, 1, canvasGraphics);
			if (Board.hintVisible) {
				// Rows are 22 px apart and row 6 sits at y 127, so hintRow 7 puts the marker at
				// 105. The bar below it is drawn 2 px lower.
				canvasGraphics.drawImage(hintMarker, 118, 127 - (Board.hintRow - 6) * 22, 0);
				canvasGraphics.setColor(16711680);
				canvasGraphics.fillRect(120, 129 - (Board.hintRow - 6) * 22, hintBarWidth, 2);
			}
			// Only the timed screen state 10 draws the clock, after the rest of the HUD so the
			// clock sits on top.
			if (screenState == 10) {
				drawTimer();
				return;
			}
			break;
		case 1:
			canvasGraphics.drawImage(themeImages[2], 120, 0, 17);
			canvasGraphics.drawImage(themeImages[1], 240 - themeImages[1].getWidth(), themeImages[2].getHeight() + 5, 20);
			canvasGraphics.drawRegion(themeImages[6], 150, 0, 15, 14, 0, 110, 8 + bobOffset, 20);
			drawNumber(themeImages[6], Board.score, 211, 8, 15, -4, 1, canvasGraphics);
			canvasGraphics.drawRegion(iconImage, 19, 0, 14, 14, 0, 12, 30, 0);
			canvasGraphics.drawRegion(hintDigits, 27, 0, 9, 13, 0, 35, 30, 0);
			drawNumber(hintDigits, hintCount, 44, 29, 9, 1, 0, canvasGraphics);
			if (gameType != 1) {
				drawNumber(smallDigits, Board.foundCount, 40, 10, 10, 0, 1, canvasGraphics);
				canvasGraphics.drawRegion(smallDigits, 100, 0, 10, 10, 0, 40, 10, 0);
				drawNumber(smallDigits, levelTable[theme][difficulty][1], 70, 10, 10, 0, 1, canvasGraphics);
				canvasGraphics.drawRegion(smallDigits, 110, 0, 10, 10, 0, 10, 10, 0);
			} else {
				drawNumber(smallDigits, Board.remainingCount, 60, 10, 10, 0, 1, canvasGraphics);
				canvasGraphics.drawRegion(smallDigits, 110, 0, 10, 10, 0, 10, 10, 0);
			}
			if (Board.hintVisible) {
				canvasGraphics.drawImage(hintMarker, 118, 127 - (Board.hintRow - 6) * 22, 0);
				canvasGraphics.setColor(16711680);
				canvasGraphics.fillRect(120, 129 - (Board.hintRow - 6) * 22, hintBarWidth, 2);
			}
			if (screenState == 10) {
				drawTimer();
				return;
			}
			break;
		case 2:
			canvasGraphics.drawImage(themeImages[1], 0, 0, 0);
			// two copies of each ground strip, scrolled at different speeds
			for (int col = 0; col < 2; col++) {
				canvasGraphics.drawImage(themeImages[2], 0 + col * themeImages[2].getWidth() + slowScrollX, 280, 0);
				canvasGraphics.drawImage(themeImages[3], 0 + col * themeImages[3].getWidth() + fastScrollX, 295, 0);
			}
			// Both strips wrap once they have moved past the width of themeImages[3]. The slow
			// strip is also drawn with that width, so its wrap point only lines up if both images
			// are equally wide.
			slowScrollX = --slowScrollX < -themeImages[3].getWidth() ? 0 : slowScrollX;
			fastScrollX = (fastScrollX -= 2) < -themeImages[3].getWidth() ? 0 : fastScrollX;
			if (gameType != 1) {
				drawNumber(smallDigits, Board.foundCount, 40, 10, 10, 0, 1, canvasGraphics);
				canvasGraphics.drawRegion(smallDigits, 100, 0, 10, 10, 0, 40, 10, 0);
				drawNumber(smallDigits, levelTable[theme][difficulty][1], 70, 10, 10, 0, 1, canvasGraphics);
				canvasGraphics.drawRegion(smallDigits, 110, 0, 10, 10, 0, 10, 10, 0);
			} else {
				drawNumber(smallDigits, Board.remainingCount, 60, 10, 10, 0, 1, canvasGraphics);
				canvasGraphics.drawRegion(smallDigits, 110, 0, 10, 10, 0, 10, 10, 0);
			}
			drawNumber(smallDigits, Board.score, 211, 8, 10, 0, 1, canvasGraphics);
			canvasGraphics.drawRegion(hintDigits, 27, 0, 9, 13, 0, 36, 31, 0);
			drawNumber(hintDigits, hintCount, 42, 31, 9, 1, 0, canvasGraphics);
			if (effectActive) {
				drawEffect();
				// Once the effect reports it has finished, the screen moves to state 10, which is
				// the timed state.
				if (effectDone) {
					changeState(10);
				}
			}
			if (Board.hintVisible) {
				canvasGraphics.drawImage(hintMarker, 118, 127 - (Board.hintRow - 6) * 22, 0);
				canvasGraphics.setColor(16711680);
				canvasGraphics.fillRect(120, 129 - (Board.hintRow - 6) * 22, hintBarWidth, 2);
			}
			if (screenState == 10) {
				drawTimer();
				return;
			}
			break;
		case 3:
			canvasGraphics.drawImage(themeImages[1], 0, 0, 0);
			if (gameType != 1) {
				drawNumber(smallDigits, Board.foundCount, 40, 10, 10, 0, 1, canvasGraphics);
				canvasGraphics.drawRegion(smallDigits, 100, 0, 10, 10, 0, 40, 10, 0);
				drawNumber(smallDigits, levelTable[theme][difficulty][1], 70, 10, 10, 0, 1, canvasGraphics);
				canvasGraphics.drawRegion(smallDigits, 110, 0, 10, 10, 0, 10, 10, 0);
			} else {
				drawNumber(smallDigits, Board.remainingCount, 60, 10, 10, 0, 1, canvasGraphics);
				canvasGraphics.drawRegion(smallDigits, 110, 0, 10, 10, 0, 10, 10, 0);
			}
			drawNumber(smallDigits, Board.score, 180, 10, 10, 0, 1, canvasGraphics);
			canvasGraphics.drawRegion(hintDigits, 27, 0, 9, 13, 0, 39, 33, 0);
			drawNumber(hintDigits, hintCount, 47, 33, 9, 1, 0, canvasGraphics);
			if (effectActive) {
				drawEffect();
				if (effectDone) {
					changeState(10);
				}
			}
			if (Board.hintVisible) {
				canvasGraphics.drawImage(hintMarker, 118, 127 - (Board.hintRow - 6) * 22, 0);
				canvasGraphics.setColor(16711680);
				canvasGraphics.fillRect(120, 129 - (Board.hintRow - 6) * 22, hintBarWidth, 2);
			}
			if (screenState == 10) {
				drawTimer();
			}
			break;
		default:
			break;
		}
	}

	private static void updateBlink(long interval) {
		// Timing is based on the wall clock, so the first call after a long pause flips at once.
		if (System.currentTimeMillis() - blinkTime >= interval) {
			blinkOn = !blinkOn;
			blinkTime = System.currentTimeMillis();
		}
	}

	// red frame around the screen that steps inwards while time is running out
	private static void drawWarningFrame(int interval) {
		canvasGraphics.setColor(16711680);
		switch (flashStep) {
		case 0:
			canvasGraphics.drawRect(0, 0, 239, 319);
			break;
		case 1:
			canvasGraphics.drawRect(0, 0, 239, 319);
			canvasGraphics.drawRect(1, 1, 237, 317);
			break;
		case 2:
			canvasGraphics.drawRect(1, 1, 237, 317);
			canvasGraphics.drawRect(2, 2, 235, 315);
			break;
		case 3:
			canvasGraphics.drawRect(2, 2, 235, 315);
			canvasGraphics.drawRect(3, 3, 233, 313);
			break;
		default:
			break;
		}
		if (System.currentTimeMillis() - flashTime >= interval) {
			// The frame steps 0 to 3 and back to 0 once per interval. Each step draws two nested
			// rectangles one pixel further inward.
			flashStep = ++flashStep > 3 ? 0 : flashStep;
			flashTime = System.currentTimeMillis();
		}
	}

	// draws the timer as mm:ss with the given digit set
	private void drawTime(int offsetX, int offsetY, int digitSet) {
		if (timeDigits[0] == null) {
			timeDigits[0] = loadImage("/gameTime_0.png");
		}
		if (timeDigits[1] == null) {
			timeDigits[1] = loadImage("/gameTime_1.png");
		}
		// Minutes and seconds are both cut from the elapsed milliseconds: 125000 ms gives 2
		// minutes and 125 % 60 = 5 seconds. The long is cast to int before dividing, so values
		// above Integer.MAX_VALUE wrap.
		drawNumber(timeDigits[digitSet], (int) timer.getElapsed() / 60000, offsetX + 128 + 10 - 3, 270 - offsetY, 12, 0, 1, canvasGraphics);
		canvasGraphics.drawRegion(timeDigits[digitSet], 120, 0, 9, timeDigits[digitSet].getHeight(), 0, offsetX + 140 - 2, 285 - offsetY - 2 + 2, 33);
		drawNumber(timeDigits[digitSet], (int) timer.getElapsed() / 1000 % 60, offsetX + 150 + 10 + 3, 270 - offsetY, 12, 0, 1, canvasGraphics);
		// A leading zero is drawn one digit-width left of a single-digit value, so 5 seconds reads
		// "05". The same is done for minutes below.
		if ((int) timer.getElapsed() / 1000 % 60 < 10) {
			drawNumber(timeDigits[digitSet], 0, offsetX + 150 + 10 + 3 - 10, 270 - offsetY, 12, 0, 1, canvasGraphics);
		}
		if ((int) timer.getElapsed() / 60000 < 10) {
			drawNumber(timeDigits[digitSet], 0, offsetX + 128 + 10 - 3 - 10, 270 - offsetY, 12, 0, 1, canvasGraphics);
		}
	}

	/**
	 * The blinking and the red frame start once elapsed falls under 30000 ms, and always when
	 * gameType is 1. Under 10000 ms both flash every 50 ms instead of every 200 ms. Each theme
	 * gets its own offset for the time.
	 */
	private void drawTimer() {
		if (timer.getElapsed() < 30000L || gameType == 1) {
			if (timer.getElapsed() < 10000L) {
				updateBlink(50L);
				drawWarningFrame(50);
			} else {
				updateBlink(200L);
				drawWarningFrame(200);
			}
			// blinkOn picks digit set 0 and the off phase picks set 1, so the time swaps between
			// the two images at the blink rate.
			if (blinkOn) {
				switch (theme) {
				case 0:
					drawTime(5, 18, 0);
					return;
				case 1:
					drawTime(15, 18, 0);
					return;
				case 2:
					drawTime(10, 22, 0);
					return;
				case 3:
					drawTime(6, 16, 0);
					break;
				default:
					break;
				}
				return;
			}
			switch (theme) {
			case 0:
				drawTime(5, 18, 1);
				return;
			case 1:
				drawTime(15, 18, 1);
				return;
			case 2:
				drawTime(10, 22, 1);
				return;
			case 3:
				drawTime(6, 16, 1);
				break;
			default:
				break;
			}
			return;
		}
		switch (theme) {
		case 0:
			drawTime(5, 18, 1);
			return;
		case 1:
			drawTime(15, 18, 1);
			return;
		case 2:
			drawTime(10, 22, 1);
			return;
		case 3:
			drawTime(6, 16, 1);
			break;
		default:
			break;
		}
	}

	// align: 0 = left from x, 1 = right up to x, 2 = centred on x
	private void drawNumber(Image digits, int value, int x, int y, int digitWidth, int spacing, int align, Graphics g) {
		int height = digits.getHeight();
		String text = Integer.toString(value);
		if (align == 0) {
			for (int pos = 0; pos < text.length(); pos++) {
				int digit = text.charAt(pos) - 48;
				g.setClip(x, y, digitWidth, height);
				g.drawImage(digits, x + -digit * digitWidth, y, 0);
				x += digitWidth + spacing;
			}
		} else if (align == 1) {
			// Right alignment walks the digits from the last to the first, so x marks the right
			// edge of the least significant digit.
			for (int pos = text.length() - 1; pos >= 0; pos--) {
				int left = x - digitWidth;
				int digit = text.charAt(pos) - 48;
				g.setClip(left, y, digitWidth, height);
				g.drawImage(digits, left + -digit * digitWidth, y, 0);
				x = left - spacing;
			}
		} else if (align == 2) {
			// When centring, the half-width leaves out the spacing, so with a non-zero spacing the
			// number is off-centre by about half the total spacing.
			int left = x - text.length() * digitWidth / 2;
			for (int pos = 0; pos < text.length(); pos++) {
				int digit = text.charAt(pos) - 48;
				g.setClip(left, y, digitWidth, height);
				g.drawImage(digits, left + -digit * digitWidth, y, 0);
				left += digitWidth + spacing;
			}
		}
		// The full 240x320 clip is restored afterwards, because each digit narrowed it. Without
		// this, later drawing would be cut to the last digit's box.
		g.setClip(0, 0, 240, 320);
	}

	// speaker sprite has two frames side by side; it animates while the text is still appearing
	private static void drawSpeaker(int x, int y, int maxProgress) {
		if (speakerImage != null) {
			if (dialogState == 20 && boxOpen) {
				canvasGraphics.drawRegion(speakerImage, 0 + speakerFrame * (speakerImage.getWidth() / 2), 0, speakerImage.getWidth() / 2, speakerImage.getHeight(), 0, x + 52,
						y + 62, 0);
				// Every 50 ms textProgress moves up one until it reaches maxProgress, and the
				// mouth frame alternates while it moves. Once the text is complete the speaker
				// rests on frame 0.
				if (System.currentTimeMillis() - speakerTime >= 50L) {
					if (textProgress < maxProgress) {
						textProgress++;
						speakerFrame = ++speakerFrame > 1 ? 0 : speakerFrame;
					} else {
						speakerFrame = 0;
					}
					speakerTime = System.currentTimeMillis();
				}
				return;
			}
			// When the box is not open or dialogState is not 20, only the first frame is drawn, 1
			// px lower than the animated frame.
			canvasGraphics.drawRegion(speakerImage, 0, 0, speakerImage.getWidth() / 2, speakerImage.getHeight(), 0, x + 52,
					y + 63, 0);
		}
	}

	/**
	 * The box restarts at 1x1 rather than 0x0.
	 */
	private static void resetMessageBox() {
		boxWidth = 1;
		boxHeight = 1;
		boxStepY = 0;
		boxStepX = 0;
		boxOpen = false;
		boxTicks = 0;
	}

	private void drawMessageBox(int x, int y, int targetWidth, int targetHeight) {
		if (messageBoxImage == null) {
			messageBoxImage = loadImage("/messageBox_1.png");
		}
		// Both branches draw the same image, and the second half of the test compares boxStepX
		// against boxStepsY's length, so the result does not depend on the growth state.
		if (boxHeight == boxFinalHeight && boxWidth == boxFinalWidth && boxStepY == boxStepsY.length - 1 && boxStepX == boxStepsY.length - 1) {
			canvasGraphics.drawImage(messageBoxImage, 120, y, 3);
		} else {
			canvasGraphics.drawImage(messageBoxImage, 120, y, 3);
		}
		// grow the box, the longer side faster so both sides finish together
		if (targetWidth > targetHeight) {
			// The ratio is integer division, so a 200x80 target grows width by 100 (ratio 2) and
			// height by 50 per frame. A target side of 0 throws ArithmeticException.
			boxWidth = (boxWidth += 50 * (targetWidth / targetHeight)) < targetWidth ? boxWidth : targetWidth;
			boxHeight = (boxHeight += 50) < targetHeight ? boxHeight : targetHeight;
		} else {
			boxWidth = (boxWidth += 50) < targetWidth ? boxWidth : targetWidth;
			boxHeight = (boxHeight += 50 * (targetHeight / targetWidth)) < targetHeight ? boxHeight : targetHeight;
		}
		// The step counters only advance once their side has reached the target, and they are
		// clamped to the last array index. This lets repeated frames keep the box open without
		// overrunning the arrays.
		if (boxWidth >= targetWidth) {
			boxWidth = targetWidth;
			boxStepX = ++boxStepX < boxStepsX.length ? boxStepX : boxStepsX.length - 1;
		}
		if (boxHeight >= targetHeight) {
			boxHeight = targetHeight;
			boxStepY = ++boxStepY < boxStepsY.length ? boxStepY : boxStepsY.length - 1;
		}
		// The box counts as open only when both step counters sit on their last index. Any other
		// frame clears boxOpen, so drawSpeaker shows the still frame until then.
		if (boxStepY == boxStepsY.length - 1 && boxStepX == boxStepsY.length - 1) {
			boxOpen = true;
			return;
		}
		boxOpen = false;
	}

	// state 100 releases the menu items after drawing
	private void drawMenu(Graphics g, int state) {
		if (screenState == 90) {
			g.setColor(13561855);
			g.fillRect(0, 0, 240, 320);
		} else {
			g.setColor(16777215);
			g.fillRect(0, 0, 240, 320);
		}
		drawBackground(g);
		if (screenState != 9) {
			if (firstMenuItem != null) {
				firstMenuItem.color = 33024;
				firstMenuItem.draw(g);
			}
			if (secondMenuItem != null) {
				secondMenuItem.color = 33024;
				secondMenuItem.draw(g);
			}
			if (thirdMenuItem != null) {
				thirdMenuItem.color = 33024;
				thirdMenuItem.draw(g);
			}
			if (fourthMenuItem != null) {
				fourthMenuItem.color = 33024;
				fourthMenuItem.draw(g);
			}
			if (fifthMenuItem != null) {
				fifthMenuItem.color = 33024;
				fifthMenuItem.draw(g);
			}
			if (sixthMenuItem != null) {
				sixthMenuItem.color = 33024;
				sixthMenuItem.draw(g);
			}
			if (menuSelector != null) {
				menuSelector.draw(g);
			}
			drawText(texts[16], canvasGraphics, 75, 305, 200, 0, 16777215, 0);
			drawValue(loadProgress, canvasGraphics, 115, 305, 0);
			drawText(texts[12], canvasGraphics, 150, 305, 200, 0, 16777215, 0);
		} else {
			if (gameType == 1) {
				drawText(texts[28], canvasGraphics, 120, 110, 200, 2, 16777215, 0);
			} else if (gameType == 2) {
				drawText(texts[27], canvasGraphics, 120, 110, 200, 2, 16777215, 0);
			} else {
				// The tip text index is 17 + tipIndex. It is only used when gameType is neither 1
				// nor 2, since those types have fixed texts 28 and 27.
				drawText(texts[17 + tipIndex], canvasGraphics, 120, 140, 200, 2, 16777215, 0);
			}
			canvasGraphics.drawRegion(loadingImage, 5, 20 + loadingFrame * 9, 173, 9, 0, 120, 286, 17);
			// The loading bar cycles through 17 frames (0 to 16), each a 9 px high row of the
			// sheet, starting at y 20.
			loadingFrame = ++loadingFrame > 16 ? 0 : loadingFrame;
			canvasGraphics.drawRegion(loadingImage, 0, 0, loadingImage.getWidth(), 21, 0, 120, 280, 17);
			drawText(texts[16], canvasGraphics, 75, 305, 200, 0, 16777215, 0);
			drawValue(loadProgress, canvasGraphics, 115, 305, 0);
			drawText(texts[12], canvasGraphics, 150, 305, 200, 0, 16777215, 0);
		}
		// Each item's resource is released before its field is cleared, so the menu has to be
		// rebuilt before it is drawn again.
		if (state == 100) {
			if (menuBackground != null) {
				menuBackground = null;
			}
			if (firstMenuItem != null) {
				releaseResource(firstMenuItem.resourceId);
				firstMenuItem = null;
			}
			if (secondMenuItem != null) {
				releaseResource(secondMenuItem.resourceId);
				secondMenuItem = null;
			}
			if (thirdMenuItem != null) {
				releaseResource(thirdMenuItem.resourceId);
				thirdMenuItem = null;
			}
			if (fourthMenuItem != null) {
				releaseResource(fourthMenuItem.resourceId);
				fourthMenuItem = null;
			}
			if (fifthMenuItem != null) {
				releaseResource(fifthMenuItem.resourceId);
				fifthMenuItem = null;
			}
			if (sixthMenuItem != null) {
				releaseResource(sixthMenuItem.resourceId);
				sixthMenuItem = null;
			}
			if (menuSelector != null) {
				releaseResource(menuSelector.resourceId);
				menuSelector = null;
			}
		}
	}

	private void resetIntro() {
		introTick = 0;
		introFrame = 0;
		// The curtain starts just below the 320 px screen and the logo 60 px above it. The side
		// panels start off-screen: the left one at -171 and the right one at the 240 px edge.
		curtainY = 320;
		curtainDone = false;
		logoY = -60;
		logoDone = false;
		introCounters[0] = 0;
		introCounters[1] = 0;
		introCounters[2] = 0;
		introCounters[3] = 0;
		introCounters[4] = 0;
		introCounters[5] = 0;
		introShown[0] = false;
		introShown[1] = false;
		introShown[2] = false;
		introShown[3] = false;
		introShown[4] = false;
		// introChoice -1 means no choice has been made yet.
		introChoice = -1;
		introChosen = false;
		introDelay = 0;
		leftBlinks = 3;
		rightBlinks = 3;
		leftDone = false;
		rightDone = false;
		leftPanelX = -171;
		rightPanelX = 240;
		topPanelY = -75;
		bottomPanelY = 266;
	}
}
