import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private static boolean activeFlag;
    public static Sprite[] objects;
    public static Board[] tiles;
    private static short[] valueTable;
    private static boolean readyFlag;
    static int phase;
    public static int offsetX;
    public static int offsetY;
    private static boolean busyFlag;
    static int stageIndex;
    private static boolean doneFlag;
    static int ammo;
    static final short[][][] levelTable;
    private static Image titleImage3;
    private static Image arrowImage2;
    private static Image buttonImage;
    private static Image numberImage;
    private Image bufferImage;
    private static int frameSlot;
    private static int barOffset;
    private static int frameCounter;
    static boolean showPrompt;
    private static boolean vibrateEnabled;
    private static long lastTick;
    private static int slideFrame;
    static boolean needRedraw;
    private static int bannerWidth;
    private static int bannerHeight;
    private static int bannerY;
    private static boolean bannerShown;
    private static long timerStart;
    private static long blinkStart;
    private static boolean pausedFlag;
    private static int[] columnX;
    private static int iconIndex;
    static int totalScore;
    static Timer frameTimer;
    private static int scrollY2;
    private static int scrollSpeed;
    private static int[] rowOffsets;
    private static int rowIndex;
    private static int blinkFrame;
    private static int bannerY2;
    private static int bannerSpeed;
    private static int[] bounceOffsets;
    private static int bounceIndex;
    static Timer bgMusic;
    private static Image buttonSheet;
    private static Image listPanelImage;
    private static Image labelImage;
    private static Image colonImage;
    private static int[] currentValues;
    private int[] delays;
    static int currentMode;
    static Graphics screenGraphics;
    static int mode3;
    private static Image[] digitImages2;
    static int levelIndex;
    private static Image slideImage;
    private static Image bannerImage;
    private static Image[] timeImages;
    private static int bonusLevel;
    static int misses;

    private void resumeGame() {
        setPaused(true);
    }

    static void vibrateFor(int duration) {
        if (vibrateEnabled) {
            Display.getDisplay(Main.m_midlet).vibrate(duration);
        }
    }

    /**
     * The duration argument is not used; the vibration always lasts 500 ms.
     */
    static void vibrateLong(int duration) {
        if (vibrateEnabled) {
            Display.getDisplay(Main.m_midlet).vibrate(500);
        }
    }

    private static void updateTimers(int tick) {
        bgMusic.update();
        frameTimer.update();

        // The timers are synced at most once every 10 ms, and each sync hides the prompt.
        if (System.currentTimeMillis() - lastTick >= 10L) {
            showPrompt = false;
            bgMusic.sync();
            frameTimer.sync();
            lastTick = System.currentTimeMillis();
        }
    }

    private void updateHud() {
        int row, col;

        // time has run out: leave the play screen
        if (frameCounter <= -55 && currentMode == 10 || bgMusic.remaining() == 0L) {

            if (mode3 == 1) {
                changeScreen(112);
            } else {
                // Before leaving, every live tile on the 9 by 7 board that can still act gets
                // action 22 plus its state shifted left by five, so each state selects its own
                // block of 32 actions; cells holding -1 or -2 are empty and are skipped.
                for (row = 0; row < 9; ++row) {
                    for (col = 0; col < 7; ++col) {
                        if (Board.cells[row][col] != -2 && Board.cells[row][col] != -1 && tiles[Board.cells[row][col]].active && tiles[Board.cells[row][col]].canAct(0)) {
                            tiles[Board.cells[row][col]].setAction(22 + (tiles[Board.cells[row][col]].state << 5));
                        }
                    }
                }

                changeScreen(93);
            }
        }

        if (!showPrompt) {
            // At -205 the bar is fully spent and starts sinking, drawn lower by frameCounter,
            // which updateBlink lowers by 3 per cycle.
            if (barOffset <= -205) {
                screenGraphics.drawRegion(digitImages2[0], frameSlot * 42, 0, 42, 21, 5, 240 + barOffset, 297 + frameCounter, Graphics.TOP | Graphics.LEFT);

                if (pausedFlag) {
                    updateBlink(100);
                } else {
                    checkTimer(100L);
                }
            } else {
                screenGraphics.drawRegion(digitImages2[0], frameSlot * 42, 0, 42, 21, 0, 240 + barOffset, 297, Graphics.TOP | Graphics.LEFT);

                if (pausedFlag) {
                    updateBlink(100);
                } else {
                    // The bar travels 205 pixels in six blink steps, so each step waits the
                    // stage's time value times 1000 divided by 34 ms; a value of 30 gives 30000 /
                    // 34 = 882 ms per step.
                    checkTimer((long) (levelTable[levelIndex][stageIndex][3] * 1000 / (Math.abs(205) / 6)));
                }

                bounceIndex = 0;
            }
        } else {
            screenGraphics.drawRegion(digitImages2[0], frameSlot * 42, 0, 42, 21, 0, 240 + barOffset, 297 + bounceOffsets[bounceIndex], Graphics.TOP | Graphics.LEFT);
            screenGraphics.drawRegion(digitImages2[0], 13, 31, 16, 15, 0, 240 + barOffset, 301 + bounceOffsets[bounceIndex], Graphics.TOP | Graphics.LEFT);
            screenGraphics.drawRegion(digitImages2[0], 0, 21, 27, 10, 0, 240 + barOffset - 5, 289 + bounceOffsets[bounceIndex], Graphics.TOP | Graphics.LEFT);
            // The bounce index climbs once per frame and then sticks on the last offset instead of
            // wrapping.
            bounceIndex = ++bounceIndex < bounceOffsets.length ? bounceIndex : bounceOffsets.length - 1;
            // Bar offset is the elapsed fraction of the music timer scaled to 0..-205; with limit
            // 60000 and 15000 remaining it is -(205 * 45000 / 60000) = -153. A zero limit would
            // divide by zero here.
            barOffset = -(int) (205L * (bgMusic.limit() - bgMusic.remaining()) / bgMusic.limit());
        }
    }

    static void drawSlideIn() {
        Image banner;
        if (bannerWidth >= bannerImage.getWidth() && bannerHeight >= bannerImage.getHeight()) {
            screenGraphics.drawRegion(slideImage, 0 + slideFrame * (slideImage.getWidth() / 4), 0, slideImage.getWidth() / 4, slideImage.getHeight(), 0, 0 + bannerY, 267, 0);
            if (bannerShown) {
                if (slideFrame >= 3) {
                    resetSlide();
                    needRedraw = false;
                    showPrompt = true;
                    // Finishing the slide-in adds (bonusLevel + 1) * 10 seconds to the music timer
                    // and (misses + 1) * 10 to the score, once, because resetSlide clears
                    // bannerShown first.
                    bgMusic.setRemaining(bgMusic.remaining() + (bonusLevel + 1) * 10000);
                    totalScore += (misses + 1) * 10;
                    vibrateLong(500);
                    return;
                }

                // Once shown, the slide animation plays frames up to 3 and stops; frame 3 triggers
                // the reward on the next call.
                slideFrame = ++slideFrame > 3 ? 3 : slideFrame;
            } else {
                // While the banner falls, the frames alternate 0 and 1, and its y advances 20 per
                // call, clamped at the bar position 240 + barOffset.
                slideFrame = ++slideFrame < 2 ? slideFrame : 0;
                if ((bannerY = (bannerY += 20) < 240 + barOffset ? bannerY : 240 + barOffset) >= 240 + barOffset) {
                    showPrompt = true;
                    slideFrame = 0;
                    bannerShown = true;
                }

            }
        } else {
            // Until the banner has grown to full size, width and height grow by 10 per call up to
            // the image size.
            banner = bannerImage;
            screenGraphics.drawImage(banner, 25, 300, Graphics.VCENTER | Graphics.HCENTER);
            bannerWidth = (bannerWidth += 10) < bannerImage.getWidth() ? bannerWidth : bannerImage.getWidth();
            bannerHeight = (bannerHeight += 10) < bannerImage.getHeight() ? bannerHeight : bannerImage.getHeight();
        }
    }

    /**
     * Width and height restart at 1, not 0, so the growth phase in drawSlideIn always runs again
     * from a visible size.
     */
    private static void resetSlide() {
        needRedraw = false;
        bannerShown = false;
        bannerWidth = 1;
        bannerHeight = 1;
        bannerY = 0;
    }

    /**
     * Each time the delay elapses, a blink cycle starts from frame 0.
     */
    private static void checkTimer(long delay) {
        if (System.currentTimeMillis() - timerStart >= delay) {
            pausedFlag = true;
            frameSlot = 0;
            timerStart = System.currentTimeMillis();
        }
    }

    /**
     * The delay argument is not used; the cycle always steps every 100 ms. After frame 3 the bar
     * either sinks 3 pixels or is resynced to the music timer, and the cycle ends.
     */
    private static void updateBlink(int delay) {
        if (System.currentTimeMillis() - blinkStart >= 100L) {
            if (frameSlot == 3) {
                if (barOffset <= -205) {
                    frameCounter -= 3;
                } else {
                    barOffset = -(int) (205L * (bgMusic.limit() - bgMusic.remaining()) / bgMusic.limit());
                }

                frameSlot = 0;
                pausedFlag = false;
            } else {
                ++frameSlot;
            }

            blinkStart = System.currentTimeMillis();
        }
    }

    private static void drawBanner(int x, int y) {
        if (listPanelImage != null) {
            screenGraphics.drawRegion(listPanelImage, 0, 50, 178, 70, 0, 120, y + 23, Graphics.TOP | Graphics.HCENTER);
            screenGraphics.drawRegion(listPanelImage, 0, 0, 178, 47, 0, 120, y, Graphics.TOP | Graphics.HCENTER);
            screenGraphics.drawRegion(listPanelImage, 0, 100, 178, 90, 0, 120, y + 47 + 23, Graphics.TOP | Graphics.HCENTER);
            screenGraphics.drawRegion(listPanelImage, 0, 100, 178, 90, 0, 120, y + 47 + 23 + 40, Graphics.TOP | Graphics.HCENTER);
            screenGraphics.drawRegion(listPanelImage, 0, 170, 178, 58, 0, 120, y + 47 + 60 + 40 + 30, Graphics.TOP | Graphics.HCENTER);
        }

    }

    private void drawGameTime() {
        // Integer.MIN_VALUE is passed as the fill colour on every results screen, so the same
        // value is used in drawResults.
        fillBackground(screenGraphics, 0, 0, 240, 320, Integer.MIN_VALUE);
        drawBanner(240 / 2, 40 + scrollY2 + rowOffsets[rowIndex]);
        if (labelImage != null) {
            screenGraphics.drawRegion(labelImage, 0, 0, 38, 19, 0, 61, 94 + scrollY2 + rowOffsets[rowIndex], Graphics.TOP | Graphics.LEFT);
            screenGraphics.drawRegion(labelImage, 39, 0, 38, 19, 0, 142, 94 + scrollY2 + rowOffsets[rowIndex], Graphics.TOP | Graphics.LEFT);
        }

        if (colonImage != null) {
            screenGraphics.drawImage(colonImage, 91, 54 + scrollY2 + rowOffsets[rowIndex], Graphics.TOP | Graphics.LEFT);
        }

        if (timeImages[0] == null) {
            timeImages[0] = loadImage("/gameTime_0.png");
        }

        if (timeImages[1] == null) {
            timeImages[1] = loadImage("/gameTime_1.png");
        }

        // Row labels use frames 1 to 5 of an 11-frame strip; frame 0 is not drawn.
        for (int index = 1; index < 6; ++index) {
            screenGraphics.drawRegion(timeImages[0], 0 + index * timeImages[0].getWidth() / 11, 0, timeImages[0].getWidth() / 11, timeImages[0].getHeight(), 0, 73, 100 + index * (timeImages[0].getHeight() + 10) + scrollY2 + rowOffsets[rowIndex], 0);
        }

        for (int index = 0; index < 5; ++index) {
            Image image;
            int value;
            // The row whose target equals the current hit count, when nonzero, flashes by
            // alternating between the two time images each frame.
            if (columnX[index] == Board.hits && Board.hits != 0) {
                image = timeImages[iconIndex];
                // The displayed value counts up by its delay step each frame and then holds at the
                // target, so it may overshoot by less than one step before the target is shown.
                value = currentValues[index] < columnX[index] ? (currentValues[index] += delays[index]) : columnX[index];
                drawDigits(image, value, 175, 100 + index * (timeImages[0].getHeight() + 10) + 25 + scrollY2 + rowOffsets[rowIndex], timeImages[0].getWidth() / 11, 0, 1, screenGraphics);
                iconIndex = ++iconIndex > 1 ? 0 : iconIndex;
            } else {
                image = timeImages[1];
                value = currentValues[index] < columnX[index] ? (currentValues[index] += delays[index]) : columnX[index];
                drawDigits(image, value, 175, 100 + index * (timeImages[0].getHeight() + 10) + 25 + scrollY2 + rowOffsets[rowIndex], timeImages[0].getWidth() / 11, 0, 1, screenGraphics);
            }
        }

        // The panel scrolls down at a speed that grows by 10 per frame up to 60 and stops at 0;
        // only after it lands does the row offset sequence advance, holding at its last entry.
        scrollY2 = (scrollY2 += scrollSpeed) > 0 ? 0 : scrollY2;
        scrollSpeed = (scrollSpeed += 10) < 60 ? scrollSpeed : 60;
        if (scrollY2 == 0) {
            rowIndex = ++rowIndex < rowOffsets.length ? rowIndex : rowOffsets.length - 1;
        }

    }

    private void drawResults() {
        fillBackground(screenGraphics, 0, 0, 240, 320, Integer.MIN_VALUE);

        if (listPanelImage != null) {
            drawBanner(240 / 2, 40 + scrollY2 + rowOffsets[rowIndex]);
            screenGraphics.drawImage(titleImage3, 120, 65 + scrollY2 + rowOffsets[rowIndex], Graphics.VCENTER | Graphics.HCENTER);
            screenGraphics.drawImage(arrowImage2, 120, 130 + scrollY2 + rowOffsets[rowIndex], Graphics.TOP | Graphics.HCENTER);
            screenGraphics.drawImage(arrowImage2, 120, 200 + scrollY2 + rowOffsets[rowIndex], Graphics.TOP | Graphics.HCENTER);
            screenGraphics.drawRegion(buttonImage, 0, 0, buttonImage.getWidth(), buttonImage.getHeight() / 4, 0, 120, 90 + scrollY2 + rowOffsets[rowIndex], Graphics.TOP | Graphics.HCENTER);
            if (mode3 == 0) {
                drawDigits(numberImage, ammo, 130, 115 + scrollY2 + rowOffsets[rowIndex], 16, 0, 1, screenGraphics);
                screenGraphics.drawRegion(numberImage, 176, 0, 16, 16, 0, 140, 115 + scrollY2 + rowOffsets[rowIndex], 0);
            } else if (mode3 == 1) {
                drawDigits(numberImage, totalScore, 130, 90 + scrollY2 + rowOffsets[rowIndex] + 25, 16, 0, 1, screenGraphics);
                screenGraphics.drawRegion(numberImage, 176, 0, 16, 16, 0, 140, 115 + scrollY2 + rowOffsets[rowIndex], 0);
            }

            if (mode3 == 0) {
                screenGraphics.drawRegion(buttonImage, 0, 19, buttonImage.getWidth(), buttonImage.getHeight() / 4, 0, 96, 145 + scrollY2 + rowOffsets[rowIndex], Graphics.TOP | Graphics.HCENTER);
                screenGraphics.drawRegion(buttonImage, 0, 38, buttonImage.getWidth(), buttonImage.getHeight() / 4, 0, 96, 171 + scrollY2 + rowOffsets[rowIndex], Graphics.TOP | Graphics.HCENTER);
            } else if (mode3 == 1) {
                screenGraphics.drawRegion(buttonImage, 0, 38, buttonImage.getWidth(), buttonImage.getHeight() / 4, 0, 96, 171 + scrollY2 + rowOffsets[rowIndex] - 10, Graphics.TOP | Graphics.HCENTER);
            }

            screenGraphics.drawRegion(buttonImage, 0, 57, buttonImage.getWidth(), buttonImage.getHeight() / 4, 0, 120, 210 + scrollY2 + rowOffsets[rowIndex], Graphics.TOP | Graphics.HCENTER);
            drawDigits(numberImage, Board.reserve, 120, 235 + scrollY2 + rowOffsets[rowIndex], 16, 0, 2, screenGraphics);
            if (mode3 == 0) {
                // The first count is shown as Board.total divided by three.
                drawDigits(numberImage, Board.total / 3, 127, 148 + scrollY2 + rowOffsets[rowIndex], 16, -3, 0, screenGraphics);
                drawDigits(numberImage, Board.hits, 127, 175 + scrollY2 + rowOffsets[rowIndex], 16, -3, 0, screenGraphics);
            } else if (mode3 == 1) {
                drawDigits(numberImage, Board.hits, 127, 175 + scrollY2 + rowOffsets[rowIndex] - 10, 16, -3, 0, screenGraphics);
            }

            blinkFrame = ++blinkFrame > 3 ? 0 : blinkFrame;
            scrollY2 = (scrollY2 += scrollSpeed) > 0 ? 0 : scrollY2;
            scrollSpeed = (scrollSpeed += 10) < 60 ? scrollSpeed : 60;
            if (scrollY2 == 0) {
                rowIndex = ++rowIndex < rowOffsets.length ? rowIndex : rowOffsets.length - 1;
            }
        }

        int modeCopy;
        if (buttonSheet != null) {
            modeCopy = mode3;
            screenGraphics.drawRegion(buttonSheet, 54, 0, 54, 49, 0, 0, 271 + bannerY2, 0);
            // The button sheet slides up to y 271, slowing by 10 per frame; once the speed would
            // drop under 10 it is held at 2.
            bannerY2 = (bannerY2 -= bannerSpeed) < 0 ? 0 : bannerY2;
            bannerSpeed = (bannerSpeed -= 10) < 10 ? 2 : bannerSpeed;
        }

    }

}
