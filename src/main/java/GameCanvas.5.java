import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameCanvas extends Canvas implements Runnable {

    private static boolean isLoaded;

    public static Entity[] entities;

    public static Element[] elements;

    public static byte[] keyBuffer;

    private static short[] timers;

    static int speed;

    static int frame;

    private int menuOriginX;

    private int boxTargetW;

    private int boxTargetH;

    private static Image titleImage4;

    private static Image bannerImage2;

    private static Image optionIcons;

    private static Image cursorImage2;

    private static Image backgroundImage3;

    private Image offscreenImage;

    private static int barOffset;

    private static boolean confirmed;

    private static int bannerY;

    private static boolean pausedFlag;

    private static int[] columnX;

    static Timer frameTimer;

    private static int scrollY2;

    private static int scrollSpeed;

    private static int[] rowOffsets;

    private static int rowIndex;

    private static int blinkFrame;

    private static int dialogY;

    private static int bannerY2;

    private static int bannerSpeed;

    private static boolean autoPlay;

    private static boolean finished;

    private static boolean aboutMode;

    private int mode;

    static Timer bgMusic;

    private static int boxCurW;

    private static int boxCurH;

    private static int boxRowIndex;

    private static int boxColIndex;

    private static int[] boxRowSteps;

    private static int[] boxColSteps;

    private static boolean aboutVisible;

    private static Image cloudImage;

    private static Image frameImage;

    private static Image listPanelImage;

    private static Image rulesImage;

    private Image aboutImage;

    private static Image badgeTwo;

    private static boolean introDone;

    private String[] listLines;

    private int lineOffset;

    private static short menuSlide;

    private byte blinkTimer;

    private boolean blinkPhase;

    private byte menuState;

    private byte difficulty;

    static int currentMode;

    static Graphics screenGraphics;

    private Image bounceImage;

    static int mode3;

    private static Font listFont;

    private static boolean levelOpen;

    private static boolean bonusOpen;

    private int arrowFrame;

    private static int leftSelection;

    private static int rightSelection;

    /**
     * Paints one frame of the menu and handles its keys in the same pass; the first flag set among
     * autoPlay, finished and aboutMode picks the screen, else the main list shows. Keys are read
     * after drawing, so a change shows on the next frame.
     */
    private void paintMenu() {
        screenGraphics.setColor(0xFFFFFF);
        screenGraphics.fillRect(0, 0, 240, 320);
        screenGraphics.drawImage(cloudImage, 0, 0, 0);
        if (autoPlay) {
            // Option screen: two sliders (rows 0 and 1) and a two-way toggle (row 2)
            drawBanner(240 / 2, 40 + scrollY2 + rowOffsets[rowIndex]);
            // menuSlide is forced to 0 every frame here, so every "- menuSlide" offset on this
            // screen is currently zero.
            menuSlide = 0;
            if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 0, 48, 115, 13, Sprite.TRANS_NONE, 63, 123, Graphics.TOP | Graphics.LEFT);
            if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 0, 48, 114, 14, Sprite.TRANS_NONE, 60, 176, Graphics.TOP | Graphics.LEFT);
            if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 0, 26, 42, 20, Sprite.TRANS_NONE, 97, 95, Graphics.TOP | Graphics.LEFT);
            if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 45, 27, 42, 20, Sprite.TRANS_NONE, 97, 149, Graphics.TOP | Graphics.LEFT);
            if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 3, 63, 38, 20, Sprite.TRANS_NONE, 54, 206, Graphics.TOP | Graphics.LEFT);
            if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 32, 0, 57, 24, Sprite.TRANS_NONE, 90, 53, Graphics.TOP | Graphics.LEFT);
            // Slider knobs step 21 pixels per level: levels 0..4 place the knob at x = 65, 86,
            // 107, 128, 149.
            if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 93, 0, 25, 24, Sprite.TRANS_NONE, 65 + 21 * leftSelection, 116 - menuSlide, Graphics.TOP | Graphics.LEFT);
            if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 42, 88, 26, 24, Sprite.TRANS_NONE, 65 + 21 * rightSelection, 171 - menuSlide, Graphics.TOP | Graphics.LEFT);
            if (menuState == 2) {
                // Toggled every frame, so the highlighted toggle on row 2 jitters one pixel each
                // way around its resting x of 145.
                blinkPhase = !blinkPhase;
                if (blinkPhase) {
                    if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 43, 62, 26, 24, Sprite.TRANS_NONE, 144, 206 - menuSlide, Graphics.TOP | Graphics.LEFT);
                } else {
                    if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 43, 62, 26, 24, Sprite.TRANS_NONE, 146, 206 - menuSlide, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 43, 62, 26, 24, Sprite.TRANS_NONE, 145, 206 - menuSlide, Graphics.TOP | Graphics.LEFT);
            }
            if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 43, 62, 26, 24, Sprite.TRANS_NONE, 99, 206 - menuSlide, Graphics.TOP | Graphics.LEFT);
            if (menuState == 2) {
                if (difficulty == 0) {
                    // blinkTimer counts 8 down to 0 and then reloads, giving a nine-frame cycle:
                    // frames with values above 4 draw the whole frame graphic, the rest draw only
                    // its four corners.
                    if (blinkTimer > 0) blinkTimer--;
                    else blinkTimer = 8;
                    if (blinkTimer > 4) {
                        screenGraphics.drawRegion(rulesImage, 1, 84, 34, 29, Sprite.TRANS_NONE, 95, 203 - menuSlide, Graphics.TOP | Graphics.LEFT);
                    }
                    if (blinkTimer <= 4) {
                        screenGraphics.drawRegion(rulesImage, 1, 84, 13, 13, Sprite.TRANS_NONE, 95, 202 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        screenGraphics.drawRegion(rulesImage, 22, 84, 13, 13, Sprite.TRANS_NONE, 118, 202 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        screenGraphics.drawRegion(rulesImage, 1, 102, 13, 11, Sprite.TRANS_NONE, 95, 222 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        screenGraphics.drawRegion(rulesImage, 22, 103, 13, 10, Sprite.TRANS_NONE, 118, 223 - menuSlide, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    if (blinkTimer > 0) blinkTimer--;
                    else blinkTimer = 8;
                    if (blinkTimer > 4) {
                        screenGraphics.drawRegion(rulesImage, 1, 84, 34, 29, Sprite.TRANS_NONE, 141, 203 - menuSlide, Graphics.TOP | Graphics.LEFT);
                    }
                    if (blinkTimer <= 4) {
                        screenGraphics.drawRegion(rulesImage, 1, 84, 13, 13, Sprite.TRANS_NONE, 140, 202 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        screenGraphics.drawRegion(rulesImage, 22, 84, 13, 13, Sprite.TRANS_NONE, 163, 202 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        screenGraphics.drawRegion(rulesImage, 1, 102, 13, 11, Sprite.TRANS_NONE, 140, 222 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        screenGraphics.drawRegion(rulesImage, 22, 103, 13, 10, Sprite.TRANS_NONE, 163, 223 - menuSlide, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            // Row 0 is the left slider, row 1 the right slider, row 2 the toggle. Each slider is
            // clamped to 0..4 and shows an arrow only on the sides it can still move toward.
            switch (menuState) {
                default:
                    break;
                case 0:
                    if (leftSelection == 0) {
                        if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 0, 4, 11, 15, Sprite.TRANS_NONE, 175, 122 - menuSlide, Graphics.TOP | Graphics.LEFT);
                    } else {
                        if (leftSelection == 4) {
                            if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 0, 4, 11, 15, Sprite.TRANS_MIRROR, 53, 122 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        } else {
                            if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 0, 4, 11, 15, Sprite.TRANS_NONE, 175, 122 - menuSlide, Graphics.TOP | Graphics.LEFT);
                            if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 0, 4, 11, 15, Sprite.TRANS_MIRROR, 53, 122 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (isKeyHeld(4)) {
                        // Going below 0 calls changeMode(3) before the value is clamped back to 0;
                        // at 0 the screen entry below is skipped and levelOpen is cleared.
                        leftSelection--;
                        if (leftSelection < 0) changeMode(3);
                        if (leftSelection <= 0) {
                            leftSelection = 0;
                            resetState();
                            levelOpen = false;
                        } else {
                            {
                                levelOpen = true;
                                if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 13, 2, 16, 19, Sprite.TRANS_MIRROR, 50, 120 - menuSlide, Graphics.TOP | Graphics.LEFT);
                                resetState();
                                // A level with progress (or mode3 == 1) goes to screen 5;
                                // otherwise mode 11 goes to screen 7 and any other mode to screen
                                // 1. The same choice is repeated for the right key.
                                if (currentMode == 11 && (Board.hasProgress || mode3 == 1)) {
                                    enterScreen(5, -1);
                                } else {
                                    if (currentMode == 11) {
                                        enterScreen(7, -1);
                                    } else {
                                        enterScreen(1, -1);
                                    }
                                }
                            }
                        }
                    }
                    if (isKeyHeld(8)) {
                        levelOpen = true;
                        leftSelection++;
                        // At the top level 4 the right key only calls changeMode(3) and stays at
                        // 4; no screen is entered.
                        if (leftSelection > 4) {
                            changeMode(3);
                            leftSelection = 4;
                        } else {
                            if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 13, 2, 16, 19, Sprite.TRANS_NONE, 172, 121 - menuSlide, Graphics.TOP | Graphics.LEFT);
                            resetState();
                            if (currentMode == 11 && (Board.hasProgress || mode3 == 1)) {
                                enterScreen(5, -1);
                            } else {
                                if (currentMode == 11) {
                                    enterScreen(7, -1);
                                } else {
                                    enterScreen(1, -1);
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    if (rightSelection == 0) {
                        if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 0, 4, 11, 15, Sprite.TRANS_NONE, 175, 175 - menuSlide, Graphics.TOP | Graphics.LEFT);
                    } else {
                        if (rightSelection == 4) {
                            if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 0, 4, 11, 15, Sprite.TRANS_MIRROR, 53, 175 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        } else {
                            if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 0, 4, 11, 15, Sprite.TRANS_NONE, 175, 175 - menuSlide, Graphics.TOP | Graphics.LEFT);
                            screenGraphics.drawRegion(rulesImage, 0, 4, 11, 15, Sprite.TRANS_MIRROR, 53, 175 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (isKeyHeld(4)) {
                        rightSelection--;
                        // Unlike the left slider, dropping to 0 here does not call changeMode; it
                        // only clears bonusOpen.
                        if (rightSelection <= 0) {
                            rightSelection = 0;
                            bonusOpen = false;
                        } else {
                            {
                                if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 13, 2, 16, 19, Sprite.TRANS_MIRROR, 50, 175 - menuSlide, Graphics.TOP | Graphics.LEFT);
                                // A step on the right slider that stays inside 1..4 refreshes rows
                                // and blink state, then switches to mode 1.
                                refreshRows();
                                refreshBlink();
                                changeMode(1);
                            }
                        }
                    }
                    if (isKeyHeld(8)) {
                        bonusOpen = true;
                        rightSelection++;
                        if (rightSelection > 4) {
                            changeMode(3);
                            rightSelection = 4;
                        } else {
                            if (rulesImage != null) screenGraphics.drawRegion(rulesImage, 13, 2, 16, 19, Sprite.TRANS_NONE, 172, 175 - menuSlide, Graphics.TOP | Graphics.LEFT);
                            refreshRows();
                            refreshBlink();
                            changeMode(1);
                        }
                    }
                    break;
                case 2:
                    if (isKeyHeld(4)) {
                        difficulty = 0;
                    }
                    if (isKeyHeld(8)) {
                        difficulty = 1;
                    }
                    // Confirming the toggle only sets confirmed when difficulty is 1, and then
                    // vibrates for 500 ms; difficulty 0 clears it.
                    if (isKeyHeld(1048576)) {
                        System.out.println("shakelr==" + difficulty);
                        if (difficulty == 1) {
                            confirmed = true;
                            vibrateFor(500);
                        } else confirmed = false;
                    }
                    break;
            }
            if (isKeyHeld(1)) {
                menuState--;
                if (menuState < 0) menuState = 0;
            }
            if (isKeyHeld(2)) {
                menuState++;
                if (menuState > 2) menuState = 2;
            }
            // Either soft key leaves the options screen. Dropping rulesImage makes the next visit
            // reload it in the main list's case 2.
            if (isKeyHeld(65536)) {
                if (rulesImage != null) rulesImage = null;
                autoPlay = false;
            }
            if (isKeyHeld(131072)) {
                if (rulesImage != null) rulesImage = null;
                autoPlay = false;
            }
            if (bannerImage2 != null) {
                screenGraphics.drawRegion(bannerImage2, 0, 0, bannerImage2.getWidth(), bannerImage2.getHeight() / 2, Sprite.TRANS_NONE, 0, 320 - bannerImage2.getHeight() / 2 - 5, 0);
                bannerY2 -= bannerSpeed;
                // bannerY2 eases toward 0: the speed drops by 10 each frame and, once under 10,
                // holds at 2. From the reset values 50/20: 30, then 20, then 18, 16, ... down to
                // 0.
                bannerY2 = bannerY2 < 0 ? 0 : bannerY2;
                bannerSpeed -= 10;
                bannerSpeed = bannerSpeed < 10 ? 2 : bannerSpeed;
            }
        } else if (finished) {
            // Scrollable text page, five lines at a time
            if (listPanelImage != null) {
                drawBanner(240 / 2, 40 + scrollY2 + rowOffsets[rowIndex]);
                menuSlide = 0;
                screenGraphics.drawImage(badgeTwo, 92, 52, Graphics.TOP | Graphics.LEFT);
                scrollY2 += scrollSpeed;
                // The panel falls in from scrollY2 = -320. The speed grows 0, 10, 20 ... up to a
                // cap of 60 and stops at 0; only then does rowIndex step through rowOffsets to its
                // last entry.
                scrollY2 = scrollY2 > 0 ? 0 : scrollY2;
                scrollSpeed += 10;
                scrollSpeed = scrollSpeed < 60 ? scrollSpeed : 60;
                if (scrollY2 == 0) {
                    rowIndex++;
                    rowIndex = rowIndex < rowOffsets.length ? rowIndex : rowOffsets.length - 1;
                }
            }
            // The help text is wrapped once and cached. The loop below always reads five lines, so
            // the wrapped text must have at least five lines or indexing fails.
            if (listLines == null) listLines = wrapText(TextResources.helpText, 150, listFont, '|');
            for (int i = 0; i < 5; i++) {
                screenGraphics.setFont(listFont);
                screenGraphics.drawString(listLines[i + lineOffset], 46, 95 + i * (listFont.getHeight() + 2) + 10, 0);
            }
            if (isKeyHeld(2)) {
                // lineOffset stays in 0..length-5, so the five-line window never runs past the
                // end. Down wins when both keys are held.
                if ((lineOffset + 5) < listLines.length) lineOffset++;
            } else {
                if (isKeyHeld(1)) {
                    if (lineOffset > 0) lineOffset--;
                }
            }
            // The bounce arrow appears only while more lines remain below, with a three-frame
            // offset of 0, 1, 2 pixels.
            if ((lineOffset + 5) < listLines.length) {
                screenGraphics.drawImage(bounceImage, 187, (230) + arrowFrame, 0);
                arrowFrame++;
                arrowFrame = arrowFrame < 3 ? arrowFrame : 0;
            }
            if (bannerImage2 != null) {
                screenGraphics.drawRegion(bannerImage2, 0, bannerImage2.getHeight() / 2, bannerImage2.getWidth(), bannerImage2.getHeight() / 2, Sprite.TRANS_NONE, 240 - bannerImage2.getWidth(), 320 - bannerImage2.getHeight() / 2 - 5, 0);
                bannerY2 -= bannerSpeed;
                bannerY2 = bannerY2 < 0 ? 0 : bannerY2;
                bannerSpeed -= 10;
                bannerSpeed = bannerSpeed < 10 ? 2 : bannerSpeed;
            }
            // Only the right soft key leaves this page. lineOffset and listLines are kept, so a
            // return visit resumes at the same place.
            if (isKeyHeld(131072)) {
                if (bounceImage != null) {
                    bounceImage = null;
                }
                finished = false;
                return;
            }
        } else if (aboutMode) {
            animateBox(120, 160, boxTargetW, boxTargetH);
            if (aboutVisible) {
                screenGraphics.drawImage(aboutImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
            }
            if (bannerImage2 != null) {
                screenGraphics.drawRegion(bannerImage2, 0, 0, bannerImage2.getWidth(), bannerImage2.getHeight() / 2, Sprite.TRANS_NONE, 0, 320 - bannerImage2.getHeight() / 2 - 5, 0);
                screenGraphics.drawRegion(bannerImage2, 0, bannerImage2.getHeight() / 2, bannerImage2.getWidth(), bannerImage2.getHeight() / 2, Sprite.TRANS_NONE, 240 - bannerImage2.getWidth(), 320 - bannerImage2.getHeight() / 2 - 5, 0);
            }
            // The left soft key on the about page resumes play and also releases images and clears
            // the session before loading buttons.
            if (isKeyHeld(65536)) {
                resumeGame();
                releaseImages();
                clearSession();
                introDone = true;
                loadButtons();
                playEffect(90);
            }
            if (isKeyHeld(131072)) {
                aboutMode = false;
                if (aboutImage != null) {
                    aboutImage = null;
                }
            }
        } else {
            // Main list of four options, slid in from above before it accepts input
            if (listPanelImage != null) {
                drawBanner(240 / 2, 40 + scrollY2 + rowOffsets[rowIndex]);
                screenGraphics.drawImage(titleImage4, 240 / 2, 65 + scrollY2 + rowOffsets[rowIndex], Graphics.VCENTER | Graphics.HCENTER);
                screenGraphics.drawImage(cursorImage2, 240 / 2, 102 + dialogY * 35 + scrollY2 + rowOffsets[rowIndex], Graphics.TOP | Graphics.HCENTER);
                for (int i = 0; i < 4; i++) {
                    screenGraphics.drawRegion(optionIcons, 0, i * (optionIcons.getHeight() / 4), optionIcons.getWidth(), optionIcons.getHeight() / 4, Sprite.TRANS_NONE, 80, 105 + i * 35 + scrollY2 + rowOffsets[rowIndex], 0);
                }
                scrollY2 += scrollSpeed;
                scrollY2 = scrollY2 > 0 ? 0 : scrollY2;
                scrollSpeed += 10;
                scrollSpeed = scrollSpeed < 60 ? scrollSpeed : 60;
                if (scrollY2 == 0) {
                    rowIndex++;
                    rowIndex = rowIndex < rowOffsets.length ? rowIndex : rowOffsets.length - 1;
                }
            }
            if (bannerImage2 != null) {
                screenGraphics.drawRegion(bannerImage2, 0, 0, bannerImage2.getWidth(), bannerImage2.getHeight() / 2, Sprite.TRANS_NONE, 0, 320 - bannerImage2.getHeight() / 2 - 5, 0);
                screenGraphics.drawRegion(bannerImage2, 0, bannerImage2.getHeight() / 2, bannerImage2.getWidth(), bannerImage2.getHeight() / 2, Sprite.TRANS_NONE, 240 - bannerImage2.getWidth(), 320 - bannerImage2.getHeight() / 2 - 5, 0);
                bannerY2 -= bannerSpeed;
                bannerY2 = bannerY2 < 0 ? 0 : bannerY2;
                bannerSpeed -= 10;
                bannerSpeed = bannerSpeed < 10 ? 2 : bannerSpeed;
            }
            // Input is ignored until the slide-in has reached the last rowOffsets entry, so
            // selections cannot be made while the list is still moving.
            if (rowIndex == rowOffsets.length - 1) {
                if (isKeyHeld(1) || isKeyHeld(64)) {
                    dialogY--;
                    dialogY = dialogY < 0 ? 0 : dialogY;
                }
                // dialogY is clamped to 0..3 to match the four drawn options; "< 4 ? : 3" means
                // the same as a cap of 3.
                if (isKeyHeld(2) || isKeyHeld(4096)) {
                    dialogY++;
                    dialogY = dialogY < 4 ? dialogY : 3;
                }
                if (isKeyHeld(1048576) || isKeyHeld(65536)) {
                    {
                        // The four options map in order to play, help, options and about. The last
                        // three each load their image lazily and set their screen flag.
                        switch (dialogY) {
                            case 0:
                                if (bgMusic.isRunning()) bgMusic.stop();
                                if (frameTimer.isRunning()) frameTimer.stop();
                                resetState();
                                // Without progress and with mode3 not 1 the game starts at screen
                                // 7; otherwise at screen 5. The same rule applies for the right
                                // soft key below.
                                if (!Board.hasProgress && mode3 != 1) enterScreen(7, -1);
                                else enterScreen(5, -1);
                                playEffect(10);
                                break;
                            case 1:
                                if (bounceImage == null) {
                                    bounceImage = loadImage("/gs_go.png");
                                }
                                finished = true;
                                break;
                            case 2:
                                autoPlay = true;
                                if (rulesImage == null) {
                                    rulesImage = loadImage("/shezhilingjian.png");
                                }
                                break;
                            case 3:
                                aboutMode = true;
                                if (aboutImage == null) {
                                    aboutImage = loadImage("/jiashuyouxi.png");
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                // The right soft key resets the slide-in state and starts the game exactly as
                // option 0 does, also dropping the option and about images.
                if (isKeyHeld(131072)) {
                    changeMode(5);
                    resetMenuState();
                    if (bgMusic.isRunning()) bgMusic.stop();
                    if (frameTimer.isRunning()) frameTimer.stop();
                    resetState();
                    if (!Board.hasProgress && mode3 != 1) enterScreen(7, -1);
                    else enterScreen(5, -1);
                    playEffect(10);
                    if (rulesImage != null) rulesImage = null;
                    if (aboutImage != null) aboutImage = null;
                }
            }
        }
    }

    /**
     * Puts the menu back in its slide-in start state: the panel one screen height (320) above, the
     * banner 50 down, all sub-screens closed.
     */
    private static void resetMenuState() {
        scrollY2 = -320;
        rowIndex = 0;
        scrollSpeed = 0;
        bannerY2 = 50;
        bannerSpeed = 20;
        autoPlay = false;
        finished = false;
        aboutMode = false;
    }

    private void paintReveal() {
        fillBackground(screenGraphics, 0, 0, 240, 320, 0x80000000);
        if (boxCurH == backgroundImage3.getHeight() && boxCurW == backgroundImage3.getWidth()
                && boxRowIndex == boxRowSteps.length - 1 && boxColIndex == boxRowSteps.length - 1) {
            screenGraphics.drawImage(backgroundImage3, 240 / 2, 320 / 2, Graphics.VCENTER | Graphics.HCENTER);
        } else screenGraphics.drawImage(backgroundImage3, 240 / 2, 320 / 2, Graphics.VCENTER | Graphics.HCENTER);
        // Grow the box in steps of 50, keeping the image's aspect ratio
        if (backgroundImage3.getWidth() > backgroundImage3.getHeight()) {
            boxCurW += 50 * (backgroundImage3.getWidth() / backgroundImage3.getHeight());
            boxCurW = boxCurW < backgroundImage3.getWidth() ? boxCurW : backgroundImage3.getWidth();
            boxCurH += 50;
            boxCurH = boxCurH < backgroundImage3.getHeight() ? boxCurH : backgroundImage3.getHeight();
        } else {
            boxCurW += 50;
            boxCurW = boxCurW < backgroundImage3.getWidth() ? boxCurW : backgroundImage3.getWidth();
            boxCurH += 50 * (backgroundImage3.getHeight() / backgroundImage3.getWidth());
            boxCurH = boxCurH < backgroundImage3.getHeight() ? boxCurH : backgroundImage3.getHeight();
        }
        // This checks mode, not boxCurW, so the column index only advances once mode has reached
        // the image width.
        if (mode >= backgroundImage3.getWidth()) {
            mode = backgroundImage3.getWidth();
            boxColIndex++;
            boxColIndex = boxColIndex < boxColSteps.length ? boxColIndex : boxColSteps.length - 1;
        }
        if (boxCurH >= backgroundImage3.getHeight()) {
            boxCurH = backgroundImage3.getHeight();
            boxRowIndex++;
            boxRowIndex = boxRowIndex < boxRowSteps.length ? boxRowIndex : boxRowSteps.length - 1;
        }
        screenGraphics.drawRegion(bannerImage2, 0, 0, bannerImage2.getWidth(), bannerImage2.getHeight() / 2, Sprite.TRANS_NONE, 0, 320 - bannerImage2.getHeight() / 2 - 5, 0);
        if (isKeyHeld(65536)) {
            if (mode3 == 1) {
                // Put the new score in the last slot, then sort the list descending
                if (Board.score > columnX[4]) columnX[4] = Board.score;
                for (int i = 0; i < columnX.length; i++) {
                    for (int j = 0; j < columnX.length - 1; j++) {
                        if (columnX[j] < columnX[j + 1]) {
                            int tmp = columnX[j];
                            columnX[j] = columnX[j + 1];
                            columnX[j + 1] = tmp;
                        }
                    }
                }
            }
            // The list is saved even when mode3 is not 1, so the scores are rewritten unchanged in
            // that case.
            saveTopList();
            playEffect(107);
            if (bannerImage2 != null) {
                bannerImage2 = null;
            }
            if (backgroundImage3 != null) {
                backgroundImage3 = null;
            }
            // Both images are cleared here, so this screen must not be painted again before they
            // are reloaded. Its next paint would dereference them.
            mode = 1;
        }
    }
}
