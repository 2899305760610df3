import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static Sprite[] objects;
    public static byte[] keyBuffer;
    private static short[] timers;
    static int speed;
    static int frameCounter2;
    static int frame;
    static boolean exitRequested;
    private static boolean confirmed;
    private static int[] columnX;
    private static int rowIndex;
    private static int frameIndex;
    private Image backBuffer;
    private Image bufferImage;
    private Image cancelImage;
    private static Image bgImage2;
    private static Image listImage;
    private static Image buttonSheet;
    private static Image cloudImage;
    private static Image frameImage;
    private static Image backgroundSheet;
    private static Image listPanelImage;
    private static Image rulesImage;
    private Image aboutImage;
    private static Image arrowImage;
    private static Image labelImage;
    private static Image colonImage;
    private static Image badgeOne;
    private static Image badgeTwo;
    private static boolean[] cellFlags;
    private static short scrollOffsetX;
    private static short scrollOffsetY;
    private static short panelY;
    private static boolean isDropping;
    private static byte jumpLimit;
    private static boolean isFalling;
    private static short flashTimer;
    private static boolean flashDone;
    private static byte flashCount;
    private static boolean flashPhase;
    private static byte[] historyBuffer;
    private static byte historyIndex;
    private static boolean historyFull;
    private short slideOffset;
    private static short introX;
    private static short introY;
    private static short outroX;
    private static short menuSlide;
    private byte blinkTimer;
    private boolean blinkPhase;
    private byte menuState;
    private byte difficulty;
    static int currentMode;
    static Graphics screenGraphics;
    static int mode3;
    private static boolean levelOpen;
    private static boolean bonusOpen;
    private static Image[] timeImages;
    private static int leftSelection;
    private static int rightSelection;
    private static int bonusLevel;
    static int arrowBombLevel;
    static int bonus;
    private static int showHintLevel;
    static int hits;
    static int misses;
    static int changeStageBoxLevel;
    static int penalty;
    private static int[] itemCounts;

    private void releaseImages2() {
        if (frameImage != null) { frameImage = null; }
        if (backgroundSheet != null) { backgroundSheet = null; }
        if (aboutImage != null) { aboutImage = null; }
        if (arrowImage != null) { arrowImage = null; }
        System.gc();
    }

    private static void drawScrollingBackground(Graphics graphics) {
        if (cloudImage == null) return;

        scrollOffsetX++;
        scrollOffsetY++;

        // Resetting at the full width or height keeps every source width and height below
        // non-negative; an offset larger than the image would give drawRegion a negative size.
        if (scrollOffsetX >= cloudImage.getWidth()) scrollOffsetX = 0;
        if (scrollOffsetY >= cloudImage.getHeight()) scrollOffsetY = 0;

        // The cloud tile scrolls diagonally by one pixel per frame in both axes and wraps at its
        // own size. Four drawRegion calls cover the four quadrants so the tile seamlessly wraps:
        // for a 100x80 image at offset (30,20), the main block is 70x60 drawn at (30,20), and the
        // three wrapped strips fill the 30-pixel left band and 20-pixel top band.
        graphics.drawRegion(cloudImage,
                0, 0, cloudImage.getWidth() - scrollOffsetX, cloudImage.getHeight() - scrollOffsetY,
                0, scrollOffsetX, scrollOffsetY, 20);

        // Bottom strip of the source, height scrollOffsetY, placed at the top of the screen to the
        // right of the wrapped column.
        graphics.drawRegion(cloudImage,
                0, cloudImage.getHeight() - scrollOffsetY, cloudImage.getWidth() - scrollOffsetX, scrollOffsetY,
                0, scrollOffsetX, 0, 20);

        // Bottom-right corner of the source, placed at the top-left corner of the screen.
        graphics.drawRegion(cloudImage,
                cloudImage.getWidth() - scrollOffsetX, cloudImage.getHeight() - scrollOffsetY, scrollOffsetX, scrollOffsetY,
                0, 0, 0, 20);

        // Right strip of the source, width scrollOffsetX, placed at the left edge below the
        // wrapped row.
        graphics.drawRegion(cloudImage,
                cloudImage.getWidth() - scrollOffsetX, 0, scrollOffsetX, cloudImage.getHeight() - scrollOffsetY,
                0, 0, scrollOffsetY, 20);
    }

    /**
     * Bounce animation for a dropping panel. Each call lowers panelY by 100 and clamps at 5; while
     * jumpLimit is positive, calls alternate between resting at 5 and rebounding to 5 + jumpLimit
     * * 3, so the bounce height shrinks by 3 each time until jumpLimit reaches 0 and isDropping
     * stops further updates.
     */
    private static void updateShake() {
        if (isDropping) return;

        if (panelY >= 5) {
            panelY -= 100;
            if (panelY <= 5) {
                if (jumpLimit > 0) {
                    if (isFalling) {
                        panelY = 5;
                        // With jumpLimit 3 this rebounds to 14, then 11, then 8 on later bounces.
                        panelY = (short)(5 + jumpLimit * 3);
                        jumpLimit--;
                        isFalling = false;
                    } else {
                        panelY = 5;
                        isFalling = true;
                    }
                } else {
                    panelY = 5;
                    isDropping = true;
                }
            }
        }
    }

    /**
     * Same alternate-and-shrink pattern as updateShake, applied to the vertical position of the
     * frame image: flashTimer rises by 50 per call and, once positive, is reset to 0 or to
     * flashCount, with flashCount dropping by one per rebound until flashDone is set.
     */
    private static void drawFlash(Graphics graphics) {
        if (!flashDone) {
            // flashTimer is a short, so it starts at a negative offset and climbs by 50 per frame;
            // the frame image is drawn at that y, sliding down into view.
            flashTimer += 50;
            if (flashTimer > 0) {
                if (flashCount > 0) {
                    if (flashPhase) {
                        flashTimer = 0;
                        flashTimer = (short)(flashTimer + flashCount);
                        flashCount--;
                        flashPhase = false;
                    } else {
                        flashTimer = 0;
                        flashPhase = true;
                    }
                } else {
                    flashTimer = 0;
                    flashDone = true;
                }
            }
        }

        // The image is loaded lazily so drawing continues to work after releaseImages2 has cleared
        // it.
        if (frameImage == null) frameImage = loadImage("/pai.png");
        if (frameImage != null) {
            graphics.drawRegion(frameImage, 0, 0, 127, 60, 0, 0, flashTimer, 20);
        }
    }

    /**
     * Appends one entry per call, but only after the flash animation has finished and until the
     * buffer is full. historyIndex is pre-incremented, so slot 0 is never written, and it is
     * clamped at maxCount; historyBuffer therefore needs at least maxCount + 1 elements.
     */
    private static void recordHistory(byte maxCount) {
        if (historyFull) return;
        if (!flashDone) return;

        historyIndex++;
        if (historyIndex > maxCount) {
            historyIndex = maxCount;
            historyFull = true;
            // The first overflow also sets cellFlags[0], and historyFull blocks every later call.
            cellFlags[0] = true;
        }
        historyBuffer[historyIndex] = 1;
    }

    private void drawMainMenu(Graphics graphics) {
        // All elements are drawn at their final y minus slideOffset, so the panel slides up into
        // place in steps of 100 and stops at exactly 0.
        if (slideOffset > 0) {
            slideOffset -= 100;
            if (slideOffset <= 0) slideOffset = 0;
        }

        // The button sheet is three equal-width frames; this takes the third one (x 108) and
        // anchors it to the bottom-right corner of a 240x320 screen.
        graphics.drawRegion(buttonSheet, 108, 0, 54, 49, 0,
                240 - buttonSheet.getWidth()/3, 320 - buttonSheet.getHeight() - slideOffset, 20);
        graphics.drawRegion(listPanelImage, 0, 49, 46, 44, 0, 22, 59 - slideOffset, 20);
        graphics.drawRegion(listPanelImage, 131, 49, 47, 44, 0, 172, 59 - slideOffset, 20);
        graphics.drawRegion(listPanelImage, 0, 185, 44, 43, 0, 22, 225 - slideOffset, 20);
        graphics.drawRegion(listPanelImage, 0, 92, 40, 86, 0, 22, 102 - slideOffset, 20);
        graphics.drawRegion(listPanelImage, 140, 88, 38, 104, 0, 181, 96 - slideOffset, 20);
        graphics.drawRegion(listPanelImage, 131, 186, 47, 42, 0, 172, 226 - slideOffset, 20);
        graphics.drawRegion(listPanelImage, 28, 75, 121, 125, 0, 61, 82 - slideOffset, 20);
        graphics.drawRegion(listPanelImage, 35, 194, 107, 34, 0, 66, 234 - slideOffset, 20);
        graphics.drawRegion(listPanelImage, 40, 47, 107, 31, 0, 67, 57 - slideOffset, 20);
        graphics.drawRegion(listPanelImage, 11, 0, 156, 48, 0, 42, 35 - slideOffset, 20);
        graphics.drawRegion(listPanelImage, 0, 141, 115, 54, 0, 22, 183 - slideOffset, 20);
        graphics.drawRegion(listPanelImage, 68, 141, 110, 54, 0, 109, 181 - slideOffset, 20);

        if (currentMode == 6) graphics.drawImage(badgeOne, 92, 52 - slideOffset, 20);
        if (currentMode == 22) graphics.drawImage(badgeTwo, 92, 52 - slideOffset, 20);
    }

    private static void updatePanels() {
        // introX moves right by 50 up to 0, introY moves up by 50 down to 108, and outroX moves by
        // 20 until positive, where it is pinned at 1 so this branch stops running.
        if (introX < 0) {
            introX += 50;
            if (introX >= 0) introX = 0;
        }

        if (introY > 108) {
            introY -= 50;
            if (introY <= 108) introY = 108;
        }

        if (outroX <= 0) {
            outroX += 20;
            if (outroX > 0) outroX = 1;
        }
    }

    private void drawMenuScreen(Graphics graphics) {
        // The background is filled before the clouds so the scrolling tile is drawn on top of it.
        fillBackground(screenGraphics, 0, 0, 240, 320, -2133921793);
        drawScrollingBackground(graphics);
        updatePanels();

        if (menuSlide > 0) {
            menuSlide -= 100;
            if (menuSlide <= 0) menuSlide = 0;
        }

        graphics.drawRegion(listPanelImage, 0, 50, 178, 35, 0, 30, 64 - menuSlide, 20);
        graphics.drawRegion(listPanelImage, 0, 193, 178, 35, 0, 30, 231 - menuSlide, 20);
        graphics.drawRegion(listPanelImage, 0, 93, 178, 65, 0, 30, 99 - menuSlide, 20);
        graphics.drawRegion(listPanelImage, 0, 0, 178, 48, 0, 29, 40 - menuSlide, 20);
        graphics.drawRegion(listPanelImage, 0, 94, 178, 68, 0, 30, 163 - menuSlide, 20);
        graphics.drawRegion(rulesImage, 0, 48, 115, 13, 0, 63, 123 - menuSlide, 20);
        graphics.drawRegion(rulesImage, 0, 48, 114, 14, 0, 60, 176 - menuSlide, 20);
        graphics.drawRegion(rulesImage, 0, 26, 42, 20, 0, 97, 95 - menuSlide, 20);
        graphics.drawRegion(rulesImage, 45, 27, 42, 20, 0, 97, 149 - menuSlide, 20);
        graphics.drawRegion(rulesImage, 3, 63, 38, 20, 0, 54, 206 - menuSlide, 20);
        graphics.drawRegion(rulesImage, 32, 0, 57, 24, 0, 90, 53 - menuSlide, 20);

        // The selection markers step 21 pixels per level, so levels 0 to 4 span x 65 to 149.
        if (rulesImage != null) graphics.drawRegion(rulesImage, 93, 0, 25, 24, 0, 65 + leftSelection * 21, 116 - menuSlide, 20);
        if (rulesImage != null) graphics.drawRegion(rulesImage, 42, 88, 26, 24, 0, 65 + rightSelection * 21, 171 - menuSlide, 20);

        // In the difficulty row, blinkPhase toggles every frame, moving the marker between x 144
        // and 146 to give a one-pixel jitter.
        if (menuState == 2) {
            blinkPhase = !blinkPhase;
            if (blinkPhase) {
                if (rulesImage != null) graphics.drawRegion(rulesImage, 43, 62, 26, 24, 0, 144, 206 - menuSlide, 20);
            } else {
                if (rulesImage != null) graphics.drawRegion(rulesImage, 43, 62, 26, 24, 0, 146, 206 - menuSlide, 20);
            }
        } else {
            if (rulesImage != null) graphics.drawRegion(rulesImage, 43, 62, 26, 24, 0, 145, 206 - menuSlide, 20);
        }
        if (rulesImage != null) graphics.drawRegion(rulesImage, 43, 62, 26, 24, 0, 99, 206 - menuSlide, 20);

        // blinkTimer counts down 8 to 0 and wraps, so the selected difficulty shows a whole 34x29
        // frame for four frames and its four split corners for the next five.
        if (menuState == 2) {
            if (difficulty == 0) {
                if (blinkTimer > 0) blinkTimer--;
                else blinkTimer = 8;
                if (blinkTimer > 4) {
                    graphics.drawRegion(rulesImage, 1, 84, 34, 29, 0, 95, 203 - menuSlide, 20);
                }
                if (blinkTimer <= 4) {
                    graphics.drawRegion(rulesImage, 1, 84, 13, 13, 0, 95, 202 - menuSlide, 20);
                    graphics.drawRegion(rulesImage, 22, 84, 13, 13, 0, 118, 202 - menuSlide, 20);
                    graphics.drawRegion(rulesImage, 1, 102, 13, 11, 0, 95, 222 - menuSlide, 20);
                    graphics.drawRegion(rulesImage, 22, 103, 13, 10, 0, 118, 223 - menuSlide, 20);
                }
            } else {
                if (blinkTimer > 0) blinkTimer--;
                else blinkTimer = 8;
                if (blinkTimer > 4) {
                    graphics.drawRegion(rulesImage, 1, 84, 34, 29, 0, 141, 203 - menuSlide, 20);
                }
                if (blinkTimer <= 4) {
                    graphics.drawRegion(rulesImage, 1, 84, 13, 13, 0, 140, 202 - menuSlide, 20);
                    graphics.drawRegion(rulesImage, 22, 84, 13, 13, 0, 163, 202 - menuSlide, 20);
                    graphics.drawRegion(rulesImage, 1, 102, 13, 11, 0, 140, 222 - menuSlide, 20);
                    graphics.drawRegion(rulesImage, 22, 103, 13, 10, 0, 163, 223 - menuSlide, 20);
                }
            }
        }

        switch (menuState) {
            case 0: {
                // Arrows are drawn only in the directions where the selection can still move: no
                // left arrow at 0 and no right arrow at 4.
                if (leftSelection == 0) {
                    if (rulesImage != null) graphics.drawRegion(rulesImage, 0, 4, 11, 15, 0, 175, 122 - menuSlide, 20);
                } else if (leftSelection == 4) {
                    if (rulesImage != null) graphics.drawRegion(rulesImage, 0, 4, 11, 15, 2, 53, 122 - menuSlide, 20);
                } else {
                    if (rulesImage != null) graphics.drawRegion(rulesImage, 0, 4, 11, 15, 0, 175, 122 - menuSlide, 20);
                    if (rulesImage != null) graphics.drawRegion(rulesImage, 0, 4, 11, 15, 2, 53, 122 - menuSlide, 20);
                }

                if (isKeyHeld(4)) {
                    leftSelection--;
                    // The cue plays only when pressing left at 0; the value is then clamped back
                    // to 0.
                    if (leftSelection < 0) playCue(3);
                    if (leftSelection <= 0) {
                        leftSelection = 0;
                        resetSelection();
                        levelOpen = false;
                    } else {
                        levelOpen = true;
                        if (rulesImage != null) graphics.drawRegion(rulesImage, 13, 2, 16, 19, 2, 50, 120 - menuSlide, 20);
                        resetSelection();
                        // The level loaded depends on the mode: mode 11 with Board.speed or mode3
                        // equal to 1 uses 5, mode 11 otherwise uses 7, and every other mode uses
                        // 1.
                        if (currentMode == 11 && (Board.speed || mode3 == 1)) {
                            loadLevel(5, -1);
                        } else if (currentMode == 11) {
                            loadLevel(7, -1);
                        } else {
                            loadLevel(1, -1);
                        }
                    }
                }
                if (isKeyHeld(8)) {
                    levelOpen = true;
                    leftSelection++;
                    if (leftSelection > 4) {
                        playCue(3);
                        leftSelection = 4;
                    } else {
                        if (rulesImage != null) graphics.drawRegion(rulesImage, 13, 2, 16, 19, 0, 172, 121 - menuSlide, 20);
                        resetSelection();
                        if (currentMode == 11 && (Board.speed || mode3 == 1)) {
                            loadLevel(5, -1);
                        } else if (currentMode == 11) {
                            loadLevel(7, -1);
                        } else {
                            loadLevel(1, -1);
                        }
                    }
                }
                break;
            }
            case 1: {
                if (rightSelection == 0) {
                    if (rulesImage != null) graphics.drawRegion(rulesImage, 0, 4, 11, 15, 0, 175, 175 - menuSlide, 20);
                } else if (rightSelection == 4) {
                    if (rulesImage != null) graphics.drawRegion(rulesImage, 0, 4, 11, 15, 2, 53, 175 - menuSlide, 20);
                } else {
                    if (rulesImage != null) graphics.drawRegion(rulesImage, 0, 4, 11, 15, 0, 175, 175 - menuSlide, 20);
                    graphics.drawRegion(rulesImage, 0, 4, 11, 15, 2, 53, 175 - menuSlide, 20);
                }

                if (isKeyHeld(4)) {
                    rightSelection--;
                    // Unlike the left row, moving down to 0 closes the bonus option without a cue
                    // or reload.
                    if (rightSelection <= 0) {
                        rightSelection = 0;
                        bonusOpen = false;
                    } else {
                        if (rulesImage != null) graphics.drawRegion(rulesImage, 13, 2, 16, 19, 2, 50, 175 - menuSlide, 20);
                        advanceRow();
                        advanceFrame();
                        playCue(1);
                    }
                }
                if (isKeyHeld(8)) {
                    bonusOpen = true;
                    rightSelection++;
                    if (rightSelection > 4) {
                        playCue(3);
                        rightSelection = 4;
                    } else {
                        if (rulesImage != null) graphics.drawRegion(rulesImage, 13, 2, 16, 19, 0, 172, 175 - menuSlide, 20);
                        advanceRow();
                        advanceFrame();
                        playCue(1);
                    }
                }
                break;
            }
            case 2: {
                if (isKeyHeld(4)) { difficulty = 0; }
                if (isKeyHeld(8)) { difficulty = 1; }
                // Confirming only takes effect for difficulty 1, which also vibrates for 500 ms;
                // confirming with difficulty 0 clears the flag.
                if (isKeyHeld(1048576)) {
                    if (difficulty == 1) {
                        confirmed = true;
                        vibrateFor(500);
                    } else {
                        confirmed = false;
                    }
                }
                break;
            }
            default: break;
        }

        // The back button appears only after the slide-in animation has finished.
        if (menuSlide == 0) {
            graphics.drawRegion(buttonSheet, 53, 0, 55, 49, 0, 0,
                    320 - buttonSheet.getHeight(), 20);
        }

        if (isKeyHeld(65536)) { setScreen(7); }
        // Up and down move between the three rows 0 to 2, clamped at both ends.
        if (isKeyHeld(1)) { menuState--; if (menuState < 0) menuState = 0; }
        if (isKeyHeld(2)) { menuState++; if (menuState > 2) menuState = 2; }
    }

    private void drawBlackScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        // On the black screen one soft key requests exit; the other clears player state before
        // returning to screen 7.
        if (isKeyHeld(65536)) { exitRequested = true; }
        if (isKeyHeld(131072)) { resetPlayerState(); setScreen(7); }
    }

    private void drawGameTimeScreen(Graphics graphics) {
        if (slideOffset > 0) {
            slideOffset -= 100;
            if (slideOffset <= 0) slideOffset = 0;
        }

        fillBackground(screenGraphics, 0, 0, 240, 320, -2133921793);
        drawScrollingBackground(graphics);
        updatePanels();

        // Both digit strips are loaded on first use and kept for later frames.
        if (timeImages[0] == null) timeImages[0] = loadImage("/gameTime_0.png");
        if (timeImages[1] == null) timeImages[1] = loadImage("/gameTime_1.png");

        graphics.drawRegion(listPanelImage, 0, 49, 178, 134, 0, 32, 51 - slideOffset, 20);
        graphics.drawRegion(listPanelImage, 0, 134, 178, 94, 0, 32, 185 - slideOffset, 20);
        graphics.drawRegion(listPanelImage, 11, 0, 157, 49, 0, 43, 28 - slideOffset, 20);
        graphics.drawRegion(labelImage, 0, 0, 38, 19, 0, 61, 79 - slideOffset, 20);
        graphics.drawRegion(labelImage, 39, 0, 38, 19, 0, 142, 79 - slideOffset, 20);
        graphics.drawImage(colonImage, 91, 41 - slideOffset, 20);
        graphics.drawRegion(buttonSheet, 108, 0, 54, 49, 0,
                240 - buttonSheet.getWidth()/3, 320 - buttonSheet.getHeight() - slideOffset, 20);

        // Each strip holds 11 equal-width glyphs. Rows are spaced by glyph height plus 10 pixels,
        // and this loop draws glyphs 1 to 5, one per row.
        for (int i = 1; i < 6; i++) {
            screenGraphics.drawRegion(timeImages[0],
                    0 + i * timeImages[0].getWidth()/11, 0,
                    timeImages[0].getWidth()/11, timeImages[0].getHeight(), 0,
                    73, 100 + i * (timeImages[0].getHeight() + 10) - slideOffset,
                    0);
        }
        for (int i = 0; i < 5; i++) {
            // Digits are offset 25 pixels below the glyph of their row and take their values from
            // columnX.
            drawDigits(timeImages[1], columnX[i], 175,
                    100 + i * (timeImages[0].getHeight() + 10) + 25 - slideOffset,
                    timeImages[0].getWidth()/11, 0, 1, screenGraphics);
        }

        if (isKeyHeld(131072)) { setScreen(7); }
    }

    /**
     * Clears every per-game counter, including each entry of itemCounts, so itemCounts must
     * already be allocated.
     */
    private static void resetStats() {
        bonusLevel = 0;
        arrowBombLevel = 0;
        showHintLevel = 0;
        bonus = 0;
        hits = 0;
        misses = 0;
        penalty = 0;
        changeStageBoxLevel = 0;
        for (int i = 0; i < itemCounts.length; i++) itemCounts[i] = 0;
    }
}
