import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private static boolean initialized;
    public static AnimationData[] animations;
    public static Sprite[] sprites;
    public static byte[] levelData;
    public static Piece[] pieces;
    private static short[] actorSlots;
    private static short[] actorNext;
    private static int freeHead;
    private static int activeHead;
    private static int actorCount;
    private static int actorCapacity;
    private static short[] cellTypes;
    static byte[][][] levelLayouts;
    static int totalStages;
    static int tickCount;
    private static int animFrame;
    static byte selectRow;
    static byte selectCol;
    static byte selectCount;
    static byte selectDirection;
    static int selectedPiece;
    static int chainCount;
    static int targetPiece;
    public static int frameRate;
    public static int fps;
    private static short[] scoreTable;
    private static int shakeX;
    private static int shakeY;
    private static boolean vibrationOn;
    private int frameCounter;
    static boolean exit;
    private int dialogWidth;
    private int dialogHeight;
    private static int[] stagesPerChapter;
    static int stageIndex;
    private static boolean chapterCleared;
    private static Image softKeyImage;
    private Image storyImage;
    private Image tutorialImage;
    static int storyPage;
    private Image logoImage;
    private Image soundPromptImage;
    private Image soundKeysImage;
    private int logoTimer;
    private static String[] instructionLines;
    private static int hintFrame;
    private static int hintOffset;
    private static boolean musicPlaying;
    private static int comboCount;
    static boolean effectActive;
    private static int hintX;
    private static int hintY;
    private static boolean firstRun;
    static Effect mainEffect;
    private static int menuTimer;
    private static int menuStep;
    private static int menuDelay;
    private static boolean keyLocked;
    private static boolean inputBlocked;
    private int pageIndex;
    private static int scrollStart;
    private static int scrollEnd;
    private static int itemCount;
    private static boolean itemReady;
    private static int itemCooldown;
    static Effect overlayEffect;
    private Image moreGamesBackground;
    private Image[] mainMenuItems;
    private Image menuCursorLeft;
    private Image menuCursorRight;
    private Image modeCursorLeft;
    private Image modeCursorRight;
    private byte cursorBlink;
    private Image exitMessageImage;
    private Image exitConfirmBackground;
    private Image exitFinalBackground;
    private Image[] modeMenuItems;
    private static Image panelImage;
    private static Image soundMenuImage;
    private static Image buttonImage;
    private static Image frameImage;
    private static int heightStep;
    private static int widthStep;
    private static int[] zoomHeights;
    private static int[] zoomWidths;
    private static boolean dialogTextVisible;
    private static int storyTimer;
    private static int slideX;
    private static int slideSpeed;
    private static Image modeTitleImage;
    private static Image cloudImage;
    private static Image resultImage;
    private static Image resultStarImage;
    private static boolean returnToModeMenu;
    private static boolean returnToMainMenu;
    private static int titleAlpha;
    private static int titleScrollY;
    private static int titleScrollSpeed;
    private int[] titleSlideOffsets;
    private static int zoomWidth;
    private static int zoomHeight;
    private static long lastBlinkTime;
    private static boolean blinkOn;
    private static boolean[] modeSelected;
    private int menuCursor;
    private static short titleBounce;
    private static boolean titleStill;
    private static short cloudX;
    private static short cloudX2;
    private final int[][] mainMenuCursorPos;
    private final int[][] modeMenuCursorPos;
    private String[] aboutText;
    private String[] helpText;
    private int lineOffset;
    private byte soundState;
    private static int loadProgress;
    static int currentMode;
    private static int frameCount;
    static Graphics screenGraphics;
    private static boolean hidden;
    static int continueChoice;
    private Image backButtonImage;
    private Image bufferImage;
    private static int rankPage;
    private static int rankScroll;
    private static int helpPage;
    private static int helpScroll;
    private static int loadTimer;
    static int gameMode;
    private static int savedChapter;
    private static int savedStage;
    private static int savedScore;
    private static int endingScrollY;
    private static int savedLevel;
    private static int levelNumber;
    private static int[] itemSlots;
    private static Image titleBackground;
    private static Image titleLogo;
    private static Image pressKeyImage;
    private static Image titleSlides;
    private static Font font;
    private static boolean musicOn;
    private static boolean soundOn;
    private static int keysPrevious;
    private static int keysPressed;
    private static int keysDoubled;
    private static int lastPressed;
    private static int framesSincePress;
    private static int keysHeld;
    private static int[] keyQueue;
    private static int keyQueueTail;
    private static int keyQueueHead;
    static boolean showTutorial;
    static int stageAttempts;
    private static Piece cursorPiece;
    private static Image[] hintImages;
    static int chapterIndex;
    private static Image itemIcons;
    private static Image pauseKeyImage;
    private static Image startKeyImage;
    private static Image continueKeyImage;
    private static byte[][][] dialogText;
    private static byte[][][] menuText;
    private int arrowFrame;
    private static int volume;
    private static int maxVolume;
    private static int stageScore;
    static int matchCount;
    static int moveCount;
    private static int rewardAmount;
    static int clearedRows;
    static int clearedColumns;
    static int bombsUsed;
    static int itemsUsed;
    private static int[] stageStats;
    static boolean rewardPending;
    private static long itemStartTime;
    private static int itemX;
    private static int itemY;
    private static boolean itemActive;
    private static byte itemType;
    private static int itemTimer;
    private int[][] splashFrames;
    private static int splashIndex;
    private static boolean splashPlaying;
    private int splashDelay;

    protected final void paint(Graphics g) {
        // The first Graphics handed to paint is kept, and most drawing helpers draw through
        // screenGraphics rather than the g argument.
        if (screenGraphics == null) {
            screenGraphics = g;
        }
        // Take the next queued key state, or the held keys when the queue is empty
        int keys;
        if (keyQueueTail == keyQueueHead) {
            keys = keysHeld;
        } else {
            int queued = keyQueue[keyQueueHead];
            // Each paint call is one frame. It reads one key state, updates the edge and
            // double-press flags, then draws and runs the logic of the current state. While the
            // canvas is hidden, only the resume prompt runs.
            keyQueueHead = (keyQueueHead + 1) % 6;
            keys = queued;
        }
        int current = keys;
        // This keeps only the bits that are down now and were up last frame. For example, previous
        // 0b0011 and current 0b0110 give pressed 0b0100, so a held key registers only on the frame
        // it goes down.
        keysPressed = ~keysPrevious & current;
        keysPrevious = current;
        framesSincePress++;
        if (keysPressed != 0) {
            // A second press of the same key set within 4 frames of the first counts as a double
            // press. Clearing lastPressed makes a third quick press start a new pair instead of
            // counting again.
            if (lastPressed != 0 && framesSincePress < 4 && lastPressed == keysPressed) {
                keysDoubled = keysPressed;
                lastPressed = 0;
            } else {
                framesSincePress = 0;
                keysDoubled = 0;
                lastPressed = keysPressed;
            }
        } else if (keysDoubled != 0) {
            keysDoubled = 0;
        }
        // While hidden, only this wrapped message and the resume soft key are handled. The method
        // returns before the state switch, so no game logic or timers advance.
        if (hidden) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(16777215);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            g.setFont(font);
            int centerX = getWidth() >> 1;
            int lineY = (getHeight() >> 1) - 40;
            String text = "\u6e38\u620f\u5df2\u6682\u505c,\u8bf7\u6309\u201c\u6062\u590d\u201d\u7ee7\u7eed\u6e38\u620f";
            Graphics graphics = g;
            // Draw the message wrapped at 200 pixels per line
            while (true) {
                Font lineFont = graphics.getFont();
                int maxWidth = 200;
                String remaining = text;
                int lineWidth = 0;
                int index = 0;
                int breakIndex;
                // This finds where the current line must break. breakIndex is one past a newline,
                // or the first character that would push the width past 200 pixels. When
                // breakIndex is 0, the remaining text fits on one line.
                while (true) {
                    if (index >= remaining.length()) {
                        breakIndex = 0;
                        break;
                    }
                    char ch;
                    if ((ch = remaining.charAt(index)) == '\n') {
                        breakIndex = index + 1;
                        break;
                    }
                    if ((lineWidth += lineFont.charWidth(ch)) > maxWidth) {
                        breakIndex = index;
                        break;
                    }
                    index++;
                }
                int cut = breakIndex;
                // The last line is drawn here, together with the resume label. Either soft key
                // clears hidden and exit, restarts both effects, and resumes music only if music
                // is enabled.
                if (breakIndex == 0) {
                    graphics.drawString(text, centerX, lineY, 17);
                    g.drawString("\u6062\u590d", 5, 320 - font.getHeight() - 3, 0);
                    if (isKeyPressed(65536) || isKeyPressed(1048576)) {
                        exit = false;
                        hidden = false;
                        if (musicOn) {
                            resumeMusic();
                        }
                        mainEffect.restart();
                        overlayEffect.restart();
                    }
                    // This return also skips frameCount and the soft-key forwarding at the end of
                    // paint.
                    return;
                }
                String line;
                // A line that ended at a newline is drawn without the newline. The newline is
                // consumed because text is cut after it.
                if (text.charAt(cut - 1) == '\n') {
                    line = text.substring(0, cut - 1);
                } else {
                    line = text.substring(0, cut);
                }
                graphics.drawString(line, centerX, lineY, 17);
                text = text.substring(cut, text.length());
                // Each wrapped line is 20 pixels below the previous one, whatever the font height
                // is.
                lineY += 20;
            }
        }
        // The clip is reset before the frame is cleared because states can leave a narrowed clip
        // behind, such as the blinking cursors.
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        switch (currentMode) {
            case 0:
                logoTimer++;
                // The logo shows for 14 frames. The counter is then reset for reuse, and the state
                // moves on.
                if (logoTimer < 15) {
                    g.drawImage(logoImage, 120, 160, 3);
                    break;
                }
                logoTimer = 0;
                setState(202);
                break;
            case 3:
                drawStartScreen(g);
                break;
            case 6:
                {
                    Graphics graphics = g;
                    GameCanvas self = this;
                    fillTranslucent(screenGraphics, 0, 0, 240, 320, -2133921793);
                    drawMenuBackground(graphics);
                    updatePageAnimation();
                    self.drawTextPanel(graphics);
                    for (int i = 0; i < 5; i++) {
                        graphics.setFont(font);
                        graphics.drawString(self.helpText[i + self.lineOffset], 35, 80 + i * (font.getHeight() + 2) + 10, 0);
                    }
                    if (isKeyPressed(2)) {
                        // The help text shows 5 lines at a time, so lineOffset stays between 0 and
                        // length minus 5. The down arrow is drawn only while more lines remain
                        // below.
                        if (self.lineOffset + 5 < self.helpText.length) {
                            self.lineOffset++;
                        }
                    } else if (isKeyPressed(1) && self.lineOffset > 0) {
                        self.lineOffset--;
                    }
                    if (self.lineOffset + 5 < self.helpText.length) {
                        graphics.drawImage(self.bufferImage, 187, 230 + self.arrowFrame, 0);
                        // The arrow bobs through offsets 0, 1 and 2, then wraps to 0.
                        self.arrowFrame = ++self.arrowFrame < 3 ? self.arrowFrame : 0;
                    }
                    if (isKeyPressed(131072)) {
                        self.releaseMenuImages();
                        self.setState(7);
                    }
                    screenGraphics.setClip(0, 0, 240, 320);
                    break;
                }
            case 7:
                {
                    Graphics graphics = g;
                    GameCanvas self = this;
                    fillTranslucent(screenGraphics, 0, 0, 240, 320, -2133921793);
                    drawMenuBackground(graphics);
                    cloudX++;
                    // The two cloud layers move in opposite directions. Each one wraps to the far
                    // side once it has fully left the 240-pixel screen.
                    if (--cloudX2 < -208) {
                        cloudX2 = 240;
                    }
                    if (cloudX > 240) {
                        cloudX = -327;
                    }
                    graphics.drawRegion(cloudImage, 0, 0, 327, 178, 0, cloudX, -49, 20);
                    graphics.drawRegion(cloudImage, 61, 183, 207, 115, 0, cloudX2, 179, 20);
                    updateMenuAnimation();
                    prepareMenu((byte) 5);
                    drawMenuTitle(graphics);
                    for (int i = 0; i < self.mainMenuItems.length; i++) {
                        graphics.drawImage(self.mainMenuItems[i], 80, 73 + i * self.mainMenuItems[0].getHeight(), 0);
                    }
                    // The clip height is cursorBlink times half the image height. A value of 0
                    // hides the cursor and 1 shows its top half, so the cursor flashes on
                    // alternate frames.
                    graphics.setClip(self.mainMenuCursorPos[self.menuCursor][0], self.mainMenuCursorPos[self.menuCursor][1],
                            self.menuCursorLeft.getWidth(), self.cursorBlink * (self.menuCursorLeft.getHeight() / 2));
                    graphics.drawImage(self.menuCursorLeft, self.mainMenuCursorPos[self.menuCursor][0],
                            self.mainMenuCursorPos[self.menuCursor][1], 0);
                    graphics.setClip(0, 0, 240, 320);
                    // The right cursor sits 116 pixels to the right of the left cursor for the
                    // same row. Its clip width uses the left image's width.
                    graphics.setClip(self.mainMenuCursorPos[self.menuCursor][0] + 116, self.mainMenuCursorPos[self.menuCursor][1],
                            self.menuCursorLeft.getWidth(), self.cursorBlink * (self.menuCursorRight.getHeight() / 2));
                    graphics.drawImage(self.menuCursorRight, self.mainMenuCursorPos[self.menuCursor][0] + 116,
                            self.mainMenuCursorPos[self.menuCursor][1], 0);
                    graphics.setClip(0, 0, 240, 320);
                    if (self.cursorBlink == 0) {
                        self.cursorBlink = 1;
                    } else {
                        self.cursorBlink = 0;
                    }
                    // Up and down wrap around the menu, so up from the first item goes to the
                    // last.
                    if (isKeyPressed(1)) {
                        if (self.menuCursor > 0) {
                            self.menuCursor--;
                        } else {
                            self.menuCursor = self.mainMenuItems.length - 1;
                        }
                    } else if (isKeyPressed(2)) {
                        if (self.menuCursor < self.mainMenuItems.length - 1) {
                            self.menuCursor++;
                        } else {
                            self.menuCursor = 0;
                        }
                    } else if (isKeyPressed(65536) || isKeyPressed(1048576)) {
                        // Each menu choice picks its next state. Entries that leave the menu
                        // screens first release the menu images. The two exit-style pages also
                        // pause music so it can be resumed if the player backs out.
                        switch (self.menuCursor) {
                            case 0:
                                loadProgress = 0;
                                self.releaseMenuImages();
                                self.setState(104);
                                break;
                            case 1:
                                self.setState(204);
                                if (musicOn) {
                                    pauseMusic();
                                }
                                break;
                            case 2:
                                self.releaseMenuImages();
                                self.setState(103);
                                break;
                            case 3:
                                self.releaseMenuImages();
                                self.setState(97);
                                break;
                            case 4:
                                self.releaseMenuImages();
                                self.setState(6);
                                break;
                            case 5:
                                self.releaseMenuImages();
                                self.setState(22);
                                break;
                            case 6:
                                self.releaseMenuImages();
                                self.setState(200);
                                if (musicOn) {
                                    pauseMusic();
                                }
                                break;
                            default:
                                break;
                        }
                        // The confirm sound plays for any confirm press, including one on a cursor
                        // value with no case.
                        playSound(5);
                    }
                    graphics.drawRegion(buttonImage, 54, 0, 54, 49, 0, 0, 320 - buttonImage.getHeight(), 20);
                    break;
                }
            case 9:
                {
                    loadCreativeStep();
                    drawLoadingBar(screenGraphics, loadProgress);
                    break;
                }
            case 10:
                updateGame();
                drawBoard(g);
                drawStatusBar();
                if (itemActive) {
                    drawItemEffect();
                    // While the item effect sits at (150, 146), the board selection is held
                    // cleared every frame. After 5000 ms the effect ends, and itemStartTime is
                    // reset to that moment.
                    if (itemX == 150 && itemY == 146) {
                        if (System.currentTimeMillis() - itemStartTime >= 5000L) {
                            itemActive = false;
                            itemStartTime = System.currentTimeMillis();
                        }
                        chainCount = 0;
                        selectedPiece = -1;
                        selectedPiece = -1;
                        targetPiece = -1;
                        selectCount = 0;
                        selectRow = 0;
                        selectCol = 0;
                        selectDirection = 4;
                    }
                }
                if (isKeyPressed(32768) && itemCount > 0) {
                    // The item count is decremented and floored at 0. The item effect then starts
                    // at (51, 45) with type 2 and a 30-frame timer.
                    itemCount = --itemCount < 0 ? 0 : itemCount;
                    itemX = 51;
                    itemY = 45;
                    itemType = 2;
                    itemActive = true;
                    itemTimer = 30;
                    screenGraphics.drawRegion(itemIcons, 10, 14, 9, 9, 0, 51, 45, 0);
                }
                if (rewardPending) {
                    drawReward();
                    showReward(rewardAmount);
                }
                if (Piece.showSpecial) {
                    // The board is scanned as 9 rows by 7 columns. Cells holding -1 or -2 are
                    // skipped before pieces is indexed, and only pieces of type 5 get the special
                    // overlay.
                    for (int row = 0; row < 9; row++) {
                        for (int col = 0; col < 7; col++) {
                            if (Piece.grid[row][col] != -1 && Piece.grid[row][col] != -2 && pieces[Piece.grid[row][col]] != null
                                    && pieces[Piece.grid[row][col]].type == 5) {
                                drawSpecialCell(row, col);
                            }
                        }
                    }
                }
                updateParticles();
                updateTimer(2000);
                drawParticles();
                if (effectActive) {
                    drawEffect();
                }
                if (pauseKeyImage != null) {
                    screenGraphics.drawImage(pauseKeyImage, 1, 320 - pauseKeyImage.getHeight() - 5, 0);
                }
                // Pausing stops music outright instead of pausing it, before the pause state is
                // entered.
                if (isKeyPressed(65536)) {
                    playSound(5);
                    stopMusic();
                    setState(11);
                }
                break;
            case 11:
                drawBoard(g);
                drawStatusBar();
                drawPauseMenu();
                break;
            case 16:
                drawRanking();
                screenGraphics.drawImage(backButtonImage, 240 - backButtonImage.getWidth(), 320 - backButtonImage.getHeight(), 0);
                drawOutlinedText(menuText[5], screenGraphics, 210, 303, 230, 2, 16777215, 10747904);
                if (isKeyPressed(131072)) {
                    playSound(5);
                    rankPage = 0;
                    rankScroll = 0;
                    setState(105);
                }
                break;
            case 22:
                {
                    Graphics graphics = g;
                    GameCanvas self = this;
                    fillTranslucent(screenGraphics, 0, 0, 240, 320, -2133921793);
                    drawMenuBackground(graphics);
                    updatePageAnimation();
                    self.drawTextPanel(graphics);
                    for (int i = 0; i < 5; i++) {
                        graphics.setFont(font);
                        graphics.drawString(self.aboutText[i + self.lineOffset], 35, 80 + i * (font.getHeight() + 2) + 10, 0);
                    }
                    if (isKeyPressed(2)) {
                        if (self.lineOffset + 5 < self.aboutText.length) {
                            self.lineOffset++;
                        }
                    } else if (isKeyPressed(1) && self.lineOffset > 0) {
                        self.lineOffset--;
                    }
                    if (self.lineOffset + 5 < self.aboutText.length) {
                        graphics.drawImage(self.bufferImage, 187, 230 + self.arrowFrame, 0);
                        self.arrowFrame = ++self.arrowFrame < 3 ? self.arrowFrame : 0;
                    }
                    if (isKeyPressed(131072)) {
                        self.setState(7);
                    }
                    break;
                }
            case 46:
                {
                    setState(100);
                    break;
                }
            case 90:
                {
                    Graphics graphics = g;
                    GameCanvas self = this;
                    // Loading steps spread over frames as the progress counter advances
                    switch (loadProgress) {
                        case 10:
                            try {
                                loadAnimation(5, true);
                                break;
                            } catch (Exception ex) {
                                System.out.println(ex.toString());
                                System.out.println("OutGame_PaintLoadMainForm()-------->Exception");
                                break;
                            }
                        case 40:
                            sprites[5].animation = animations[5];
                            break;
                        case 45:
                            if (buttonImage == null) {
                                buttonImage = loadImage("/anniu.png");
                            }
                            break;
                        // At 100, the flags set by earlier screens decide where loading returns:
                        // the mode menu first, then the main menu, otherwise the title.
                        case 100:
                            if (returnToModeMenu) {
                                self.releaseMenuImages();
                                playMusic(1, -1);
                                self.setState(104);
                                break;
                            }
                            if (returnToMainMenu) {
                                self.releaseMenuImages();
                                playMusic(1, -1);
                                self.setState(7);
                                break;
                            }
                            self.setState(102);
                            break;
                        default:
                            break;
                    }
                    self.drawLoadingBar(graphics, loadProgress);
                    // The counter rises by one per frame and is clamped at 100, so the case for
                    // 100 repeats until it changes the state.
                    loadProgress = ++loadProgress > 100 ? 100 : loadProgress;
                    break;
                }
            case 92:
                updateGame();
                drawBoard(g);
                drawStatusBar();
                break;
            case 93:
                updateGame();
                drawBoard(g);
                drawStatusBar();
                break;
            case 97:
                drawScoresScreen(g);
                break;
            case 100:
                {
                    Graphics graphics = g;
                    GameCanvas self = this;
                    // This is the sound prompt. Both answers set maxVolume to 4, but only the
                    // confirm key enables sound, initialises it and plays a sound.
                    fillTranslucent(screenGraphics, 0, 0, 240, 320, -2130706433);
                    drawMenuBackground(graphics);
                    graphics.drawRegion(soundMenuImage, 0, 0, 166, 25, 0, 36, 131, 20);
                    graphics.drawRegion(soundMenuImage, 36, 27, 21, 22, 0, 4, 295, 20);
                    graphics.drawRegion(soundMenuImage, 98, 27, 21, 22, 0, 215, 295, 20);
                    graphics.setColor(0);
                    graphics.setFont(font);
                    graphics.drawString("(\u5173\u95ed\u97f3\u4e50\u53ef\u63d0\u9ad8\u8fd0\u884c\u901f\u5ea6)", 120,
                            160, 17);
                    if (isKeyPressed(65536)) {
                        volume = 4;
                        maxVolume = 4;
                        musicOn = true;
                        soundOn = true;
                        self.initSound();
                        playSound(5);
                        self.setState(90);
                        soundMenuImage = null;
                    }
                    if (isKeyPressed(131072)) {
                        volume = 0;
                        maxVolume = 4;
                        musicPlaying = false;
                        self.soundState = 0;
                        musicOn = false;
                        soundOn = false;
                        self.setState(90);
                        soundMenuImage = null;
                    }
                    // The loading counter is held at 0 while this prompt is shown, so the loading
                    // state always starts from step 0.
                    loadProgress = 0;
                    break;
                }
            case 102:
                {
                    GameCanvas self = this;
                    g.drawImage(titleBackground, 0, 0 + titleScrollY, 0);
                    screenGraphics.setClip(0, 0, 240, 320);
                    fillTranslucent(screenGraphics, 0, 0, 240, 320, 16777215);
                    // The title background scrolls up by a speed that drops by 2 each frame down
                    // to a floor of 4, and it stops at -280. For example, a speed of 10 moves it
                    // 10, then 8, then 6, then 4 pixels per frame.
                    titleScrollY = (titleScrollY -= titleScrollSpeed) < -280 ? -280 : titleScrollY;
                    titleScrollSpeed = (titleScrollSpeed -= 2) < 4 ? 4 : titleScrollSpeed;
                    titleAlpha = (titleAlpha += 2) > 85 ? 85 : titleAlpha;
                    if (titleScrollY == -280) {
                        screenGraphics.drawRegion(titleSlides, 1, 1, 240, 76, 0, 0, 50 + self.titleSlideOffsets[0], 0);
                        screenGraphics.drawRegion(titleSlides, 1, 86, 240, 73, 0, 0, 80 + self.titleSlideOffsets[1], 0);
                        screenGraphics.drawRegion(titleSlides, 1, 169, 240, 59, 0, 0, 90 + self.titleSlideOffsets[2], 0);
                        screenGraphics.drawRegion(titleSlides, 1, 255, 240, 56, 0, 0, 120 + self.titleSlideOffsets[3], 0);
                        screenGraphics.drawRegion(titleSlides, 1, 324, 240, 71, 0, 0, 140 + self.titleSlideOffsets[4], 0);
                        for (int i = 0; i < 5; i++) {
                            // The five title strips ease in by 20 pixels per frame until their
                            // offsets reach 0. This only makes sense when the offsets start at 0
                            // or below.
                            self.titleSlideOffsets[i] = self.titleSlideOffsets[i] + 20;
                            if (self.titleSlideOffsets[i] > 0) {
                                self.titleSlideOffsets[i] = 0;
                            }
                        }
                        // The logo zoom begins only when the first strip has settled.
                        if (self.titleSlideOffsets[0] == 0) {
                            int width = titleLogo.getWidth();
                            int height = titleLogo.getHeight();
                            // Once both zoom steps have reached their last index and the size
                            // matches, the logo is drawn directly instead of through the
                            // transform.
                            if (zoomWidth == width && zoomHeight == height && heightStep == zoomHeights.length - 1
                                    && widthStep == zoomHeights.length - 1) {
                                screenGraphics.drawImage(titleLogo, 120, 130, 3);
                            } else {
                                screenGraphics.drawImage(Effect.transform(titleLogo), 120, 130, 3);
                            }
                            // Grow the logo towards its full size, keeping its aspect
                            if (width > height) {
                                // The larger side grows by 50 times the integer side ratio, and
                                // the other side grows by 50. For example, a 200x100 logo grows by
                                // 100 and 50 per frame. Both sides are capped at the real size.
                                zoomWidth = (zoomWidth += 50 * (width / height)) < width ? zoomWidth : width;
                                zoomHeight = (zoomHeight += 50) < height ? zoomHeight : height;
                            } else {
                                zoomWidth = (zoomWidth += 50) < width ? zoomWidth : width;
                                zoomHeight = (zoomHeight += 50 * (height / width)) < height ? zoomHeight : height;
                            }
                            // A step index advances only after its side has reached full size, and
                            // it stops at the last index.
                            if (zoomWidth >= width) {
                                zoomWidth = width;
                                widthStep = ++widthStep < zoomWidths.length ? widthStep : zoomWidths.length - 1;
                            }
                            if (zoomHeight >= height) {
                                zoomHeight = height;
                                heightStep = ++heightStep < zoomHeights.length ? heightStep : zoomHeights.length - 1;
                            }
                            if (heightStep == zoomHeights.length - 1 && widthStep == zoomHeights.length - 1) {
                                // The press-key prompt toggles every 500 ms once the zoom has
                                // finished.
                                if (System.currentTimeMillis() - lastBlinkTime >= 500L) {
                                    blinkOn = !blinkOn;
                                    lastBlinkTime = System.currentTimeMillis();
                                }
                                if (blinkOn) {
                                    screenGraphics.drawImage(pressKeyImage, 120, 270, 17);
                                }
                                // Any newly pressed key leaves the title. The title images are
                                // dropped before the collector runs so the menu images can load.
                                if (keysPressed != 0) {
                                    pressKeyImage = null;
                                    titleBackground = null;
                                    if (null != null) {
                                        titleBackground = null;
                                    }
                                    if (titleLogo != null) {
                                        titleLogo = null;
                                    }
                                    if (titleSlides != null) {
                                        titleSlides = null;
                                    }
                                    if (pressKeyImage != null) {
                                        pressKeyImage = null;
                                    }
                                    System.gc();
                                    self.releaseMenuImages();
                                    playSound(6);
                                    self.setState(7);
                                }
                            }
                        }
                    }
                    // The collector runs on every frame after the scroll has ended, not only when
                    // the title is left.
                    if (titleScrollY == -280) {
                        System.gc();
                    }
                    break;
                }
            case 103:
                drawOptionsScreen(g);
                break;
            case 104:
                {
                    Graphics graphics = g;
                    GameCanvas self = this;
                    fillTranslucent(screenGraphics, 0, 0, 240, 320, -2133921793);
                    drawMenuBackground(graphics);
                    updateMenuAnimation();
                    prepareMenu((byte) 4);
                    for (int i = 0; i < self.modeMenuItems.length; i++) {
                        graphics.drawImage(self.modeMenuItems[i], 83, 107 + i * self.modeMenuItems[0].getHeight(), 0);
                    }
                    graphics.setClip(self.modeMenuCursorPos[self.menuCursor][0], self.modeMenuCursorPos[self.menuCursor][1],
                            self.modeCursorLeft.getWidth(), self.cursorBlink * (self.modeCursorLeft.getHeight() / 2));
                    graphics.drawImage(self.modeCursorLeft, self.modeMenuCursorPos[self.menuCursor][0],
                            self.modeMenuCursorPos[self.menuCursor][1], 0);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setClip(self.modeMenuCursorPos[self.menuCursor][0] + 105, self.modeMenuCursorPos[self.menuCursor][1],
                            self.modeCursorLeft.getWidth(), self.cursorBlink * (self.modeCursorRight.getHeight() / 2));
                    graphics.drawImage(self.modeCursorRight, self.modeMenuCursorPos[self.menuCursor][0] + 105,
                            self.modeMenuCursorPos[self.menuCursor][1], 0);
                    graphics.setClip(0, 0, 240, 320);
                    if (self.cursorBlink == 0) {
                        self.cursorBlink = 1;
                    } else {
                        self.cursorBlink = 0;
                    }
                    graphics.drawRegion(buttonImage, 54, 0, 54, 49, 0, 0, 320 - buttonImage.getHeight(), 20);
                    graphics.drawRegion(buttonImage, 109, 0, 53, 49, 0, 240 - buttonImage.getWidth() / 3,
                            320 - buttonImage.getHeight(), 20);
                    drawMenuTitle(graphics);
                    if (titleStill) {
                        graphics.drawRegion(modeTitleImage, 28, 66, 70, 20, 0, 28, 27, 20);
                    } else {
                        graphics.drawRegion(modeTitleImage, 28, 66, 70, 20, 0, 28, titleBounce + 27, 20);
                    }
                    // Exactly one mode flag is set per frame, the one under the cursor. This
                    // assumes menuCursor stays below 5.
                    int selected = self.menuCursor;
                    modeSelected[0] = false;
                    modeSelected[1] = false;
                    modeSelected[2] = false;
                    modeSelected[3] = false;
                    modeSelected[4] = false;
                    modeSelected[selected] = true;
                    if (isKeyPressed(1)) {
                        if (self.menuCursor > 0) {
                            self.menuCursor--;
                        } else {
                            self.menuCursor = self.modeMenuItems.length - 1;
                        }
                    } else if (isKeyPressed(2)) {
                        if (self.menuCursor < self.modeMenuItems.length - 1) {
                            self.menuCursor++;
                        } else {
                            self.menuCursor = 0;
                        }
                    } else if (isKeyPressed(65536) || isKeyPressed(1048576)) {
                        // Story mode clears continueChoice and opens the continue menu. The third
                        // mode resets chapter, stage and attempts before it loads.
                        switch (self.menuCursor) {
                            case 0:
                                gameMode = 0;
                                continueChoice = 0;
                                self.setState(110);
                                break;
                            case 1:
                                gameMode = 1;
                                self.setState(105);
                                break;
                            case 2:
                                gameMode = 2;
                                chapterIndex = 0;
                                stageIndex = 0;
                                stageAttempts = 0;
                                self.setState(9);
                                break;
                            default:
                                break;
                        }
                        playSound(5);
                    }
                    if (isKeyPressed(131072)) {
                        playSound(5);
                        self.releaseMenuImages();
                        self.setState(7);
                    }
                    break;
                }
            case 105:
                updateLoading();
                if (loadTimer >= 200) {
                    finishLoading();
                }
                break;
            case 106:
                if (buttonImage == null) {
                    buttonImage = loadImage("/anniu.png");
                }
                updateStageIntro();
                break;
            case 107:
                drawBoard(g);
                drawStatusBar();
                drawStageClear();
                if (isKeyPressed(65536)) {
                    if (gameMode == 1) {
                        setState(114);
                        break;
                    }
                    if (gameMode == 0) {
                        stageIndex++;
                        // The level number is capped at 24.
                        levelNumber = ++levelNumber < 24 ? levelNumber : 24;
                        // lastStage is set when the stage just reached is the final one of the
                        // current chapter.
                        if (stageIndex == stagesPerChapter[chapterIndex] - 1 && gameMode == 0) {
                            Piece.lastStage = true;
                        }
                        if (stageIndex > stagesPerChapter[chapterIndex] - 1) {
                            // The chapter index is capped at 4, and reaching 4 means every chapter
                            // is done. The index is set back to 3, and the ending starts. The
                            // return skips the soft-key forwarding for this frame.
                            if ((chapterIndex = ++chapterIndex > 4 ? 4 : chapterIndex) >= 4) {
                                chapterIndex = 3;
                                setState(118);
                                return;
                            }
                            chapterCleared = true;
                            Piece.lastStage = false;
                            stageIndex = 0;
                        } else {
                            chapterCleared = false;
                        }
                        // Progress is saved after the chapter and stage have advanced, so
                        // continuing resumes at the next stage.
                        if (gameMode == 0) {
                            savedChapter = chapterIndex;
                            savedStage = stageIndex;
                            savedScore = Piece.score;
                            saveProgress();
                        }
                        // A new chapter reloads the stage data through the loading state.
                        // Otherwise the next stage intro starts with the stage music.
                        if (chapterCleared) {
                            prepareStage();
                            setState(105);
                            break;
                        }
                        stopMusic();
                        if (musicOn) {
                            playMusic(4, -1);
                        }
                        setState(106);
                    }
                }
                break;
            case 108:
                drawBoard(g);
                drawStatusBar();
                fillTranslucent(screenGraphics, 0, 0, 240, 320, Integer.MIN_VALUE);
                drawDialogBox(120, 145, dialogWidth + 20, dialogHeight);
                if (dialogTextVisible) {
                    drawOutlinedText(dialogText[48], screenGraphics, 120, 130, 170, 2, 16777215, 0);
                }
                if (softKeyImage != null) {
                    screenGraphics.drawRegion(softKeyImage, 0, 0, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, 0, 0,
                            320 - softKeyImage.getHeight() / 2 - 5, 0);
                    screenGraphics.drawRegion(softKeyImage, 0, softKeyImage.getHeight() / 2, softKeyImage.getWidth(),
                            softKeyImage.getHeight() / 2, 0, 240 - softKeyImage.getWidth(),
                            320 - softKeyImage.getHeight() / 2 - 5, 0);
                }
                if (isKeyPressed(65536)) {
                    stopMusic();
                    if (musicOn) {
                        playMusic(4, -1);
                    }
                    setState(106);
                    if (softKeyImage != null) {
                        softKeyImage = null;
                    }
                }
                // Quitting from here releases the stage data, images and sounds, and saves
                // settings before returning to the mode menu through loading.
                if (isKeyPressed(131072)) {
                    unloadStage();
                    releaseGameImages();
                    releaseSounds();
                    returnToModeMenu = true;
                    resetStage();
                    saveSettings();
                    setState(90);
                    if (softKeyImage != null) {
                        softKeyImage = null;
                    }
                }
                break;
            case 109:
                drawHelp();
                // The help screen has two pages, 0 and 1. Confirming on page 1 drops the
                // instruction text and goes on to state 16.
                if (helpPage == 1 && (isKeyPressed(65536) || isKeyPressed(1048576))) {
                    playSound(5);
                    helpPage = 0;
                    instructionLines = null;
                    setState(16);
                } else if (isKeyPressed(65536) || isKeyPressed(1048576)) {
                    playSound(5);
                    helpPage = ++helpPage > 1 ? 1 : helpPage;
                    helpScroll = 0;
                }
                if (isKeyPressed(131072)) {
                    playSound(5);
                    setState(104);
                }
                break;
            case 110:
                drawContinueMenu();
                if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                    // Choice 0 starts a new game. With no saved chapter or stage it goes straight
                    // on; otherwise it asks for confirmation first in state 117.
                    if (continueChoice == 0) {
                        if (savedChapter == 0 && savedStage == 0) {
                            setState(16);
                        } else {
                            setState(117);
                        }
                    } else if (continueChoice == 1) {
                        // Continuing with nothing saved only plays sound 3 and stays in this menu.
                        // A stage 0 save in chapter 0 counts as nothing saved.
                        if (savedChapter == 0 && savedStage == 0) {
                            playSound(3);
                        } else {
                            chapterIndex = savedChapter;
                            stageIndex = savedStage;
                            Piece.score = savedScore;
                            savedLevel = levelNumber;
                            stageScore = 0;
                            matchCount = 0;
                            moveCount = 0;
                            rewardAmount = 0;
                            clearedRows = 0;
                            clearedColumns = 0;
                            bombsUsed = 0;
                            itemsUsed = 0;
                            // All per-stage counters are cleared so the resumed stage starts
                            // fresh. Only chapter, stage and total score come from the save.
                            for (int i = 0; i < stageStats.length; i++) {
                                stageStats[i] = 0;
                            }
                            playSound(5);
                            prepareStage();
                            setState(105);
                        }
                    }
                }
                if (isKeyPressed(131072)) {
                    playSound(5);
                    setState(104);
                }
                break;
            case 111:
                drawBoard(g);
                drawStatusBar();
                if (storyImage != null) {
                    screenGraphics.drawImage(storyImage, slideX, 140, 0);
                }
                drawTextFrame(slideX, 140, dialogText[storyPage].length);
                // The story frame slides in from the left by a speed that drops by 5 each frame to
                // a floor of 5, and it stops at x = 0. The text and arrow appear only once it has
                // stopped.
                slideX = (slideX += slideSpeed) > 0 ? 0 : slideX;
                slideSpeed = (slideSpeed -= 5) < 5 ? 5 : slideSpeed;
                if (slideX == 0) {
                    drawDialogBox(120, 250, dialogWidth, dialogHeight);
                    if (dialogTextVisible) {
                        drawText(dialogText[storyPage], screenGraphics, 40, 230, 160, 0, 16777215);
                        screenGraphics.drawImage(bufferImage, 197, 263 + arrowFrame, 0);
                        arrowFrame = ++arrowFrame < 3 ? arrowFrame : 0;
                    }
                }
                if (isKeyPressed(1048576)) {
                    storyTimer = 0;
                    // Page 35 is the last story page. The very first stage goes to the tutorial;
                    // any other stage starts play at once.
                    if (storyPage == 35) {
                        if (chapterIndex == 0 && stageIndex == 0) {
                            setState(113);
                            showTutorial = true;
                            break;
                        }
                        setState(10);
                        startStage();
                        showTutorial = false;
                        break;
                    }
                    // Other pages advance by one, capped at 35.
                    storyPage = ++storyPage > 35 ? 35 : storyPage;
                }
                break;
            case 112:
                drawBoard(g);
                drawStatusBar();
                drawFailure();
                break;
            case 113:
                updateGame();
                drawBoard(g);
                drawStatusBar();
                if (tutorialImage != null) {
                    g.drawImage(tutorialImage, slideX, 135, 0);
                }
                drawTextFrame(slideX, 135, 20);
                // The tutorial panel slides to x = 20, with a speed floor of 10.
                slideX = (slideX += slideSpeed) > 20 ? 20 : slideX;
                slideSpeed = (slideSpeed -= 5) < 10 ? 10 : slideSpeed;
                screenGraphics.drawRegion(hintImages[0], hintFrame * 42, 0, 42, 21, 0, 240 + hintOffset, 297, 20);
                if (slideX == 20) {
                    arrowFrame = ++arrowFrame < 3 ? arrowFrame : 0;
                    drawDialogBox(120, 250, dialogWidth, dialogHeight);
                    if (dialogTextVisible) {
                        screenGraphics.drawImage(bufferImage, 197, 263 + arrowFrame, 0);
                        drawHint();
                    }
                }
                // In the third mode the tutorial cannot be skipped here. Elsewhere, confirm
                // restarts both effects, starts play and moves the cursor piece far off the board.
                if (gameMode != 2) {
                    if (startKeyImage != null) {
                        screenGraphics.drawImage(startKeyImage, 1, 320 - startKeyImage.getHeight() - 5, 0);
                    }
                    if (isKeyPressed(65536)) {
                        overlayEffect.restart();
                        mainEffect.restart();
                        setState(10);
                        startStage();
                        showTutorial = false;
                        storyTimer = 0;
                        cursorPiece.posX = -25600;
                        cursorPiece.posY = -25600;
                        hintOffset = 0;
                    }
                }
                break;
            case 114:
                drawBoard(g);
                drawStatusBar();
                drawVictory();
                screenGraphics.drawImage(continueKeyImage, 1, 320 - continueKeyImage.getHeight() - 5, 0);
                screenGraphics.drawRegion(softKeyImage, 0, softKeyImage.getHeight() / 2, softKeyImage.getWidth(),
                        softKeyImage.getHeight() / 2, 0, 240 - softKeyImage.getWidth(),
                        320 - softKeyImage.getHeight() / 2 - 5, 0);
                // The confirm key plays music and then stops it before checking musicOn. The
                // result is that stage music only keeps playing when music is enabled.
                if (isKeyPressed(65536)) {
                    playMusic(4, -1);
                    Piece.score = 0;
                    stopMusic();
                    if (musicOn) {
                        playMusic(4, -1);
                    }
                    setState(106);
                    if (resultStarImage != null) {
                        resultStarImage = null;
                    }
                    if (resultImage != null) {
                        resultImage = null;
                    }
                }
                if (isKeyPressed(131072)) {
                    unloadStage();
                    releaseGameImages();
                    releaseSounds();
                    returnToModeMenu = true;
                    saveSettings();
                    setState(90);
                    resetScores();
                    if (resultStarImage != null) {
                        resultStarImage = null;
                    }
                    if (resultImage != null) {
                        resultImage = null;
                    }
                }
                break;
            case 115:
                drawBoard(g);
                drawStatusBar();
                drawStageInfo();
                break;
            case 116:
                drawLevelSelect();
                break;
            case 117:
                fillTranslucent(screenGraphics, 0, 0, 240, 320, Integer.MIN_VALUE);
                drawDialogBox(120, 150, dialogWidth, dialogHeight);
                if (dialogTextVisible) {
                    drawText(dialogText[47], screenGraphics, 40, 135, 160, 0, 16777215);
                    screenGraphics.drawRegion(softKeyImage, 0, 0, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, 0, 0,
                            320 - softKeyImage.getHeight() / 2 - 5, 0);
                    screenGraphics.drawRegion(softKeyImage, 0, softKeyImage.getHeight() / 2, softKeyImage.getWidth(),
                            softKeyImage.getHeight() / 2, 0, 240 - softKeyImage.getWidth(),
                            320 - softKeyImage.getHeight() / 2 - 5, 0);
                }
                // Confirming a new game wipes every counter, the 8 item slots (set to -1) and the
                // saved game. It then shows the tutorial flag and goes to state 16.
                if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                    gameMode = 0;
                    chapterIndex = 0;
                    stageIndex = 0;
                    savedChapter = 0;
                    savedStage = 0;
                    stageAttempts = 0;
                    savedLevel = 0;
                    levelNumber = 0;
                    stageScore = 0;
                    matchCount = 0;
                    moveCount = 0;
                    rewardAmount = 0;
                    clearedRows = 0;
                    clearedColumns = 0;
                    bombsUsed = 0;
                    itemsUsed = 0;
                    Piece.score = 0;
                    savedScore = 0;
                    // All 8 item slots are set to -1.
                    for (int i = 0; i < 8; i++) {
                        itemSlots[i] = -1;
                    }
                    for (int i = 0; i < stageStats.length; i++) {
                        stageStats[i] = 0;
                    }
                    showTutorial = true;
                    Piece.lastStage = false;
                    playSound(5);
                    clearSavedGame();
                    setState(16);
                }
                if (isKeyPressed(131072)) {
                    setState(110);
                }
                break;
            case 118:
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 240, 320);
                drawEnding();
                screenGraphics.setClip(0, 0, 240, 320);
                screenGraphics.drawRegion(buttonImage, 108, 0, 54, 49, 0, 186, 271, 0);
                // When the ending scroll reaches -250, the stage resources are released and the
                // credits follow.
                if (endingScrollY <= -250) {
                    unloadStage();
                    releaseGameImages();
                    releaseSounds();
                    setState(119);
                }
                // Leaving the ending or the credits resets all progress exactly as a new game
                // does, clears the save and returns to the main menu through loading.
                if (isKeyPressed(131072)) {
                    unloadStage();
                    releaseGameImages();
                    releaseSounds();
                    returnToMainMenu = true;
                    gameMode = 0;
                    chapterIndex = 0;
                    stageIndex = 0;
                    savedChapter = 0;
                    savedStage = 0;
                    stageAttempts = 0;
                    savedLevel = 0;
                    levelNumber = 0;
                    stageScore = 0;
                    matchCount = 0;
                    moveCount = 0;
                    rewardAmount = 0;
                    clearedRows = 0;
                    clearedColumns = 0;
                    bombsUsed = 0;
                    itemsUsed = 0;
                    Piece.score = 0;
                    savedScore = 0;
                    for (int i = 0; i < 8; i++) {
                        itemSlots[i] = -1;
                    }
                    for (int i = 0; i < stageStats.length; i++) {
                        stageStats[i] = 0;
                    }
                    showTutorial = true;
                    Piece.lastStage = false;
                    clearSavedGame();
                    saveSettings();
                    setState(90);
                }
                break;
            case 119:
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 240, 320);
                drawCredits();
                screenGraphics.setClip(0, 0, 240, 320);
                screenGraphics.drawRegion(buttonImage, 108, 0, 54, 49, 0, 186, 271, 0);
                if (isKeyPressed(131072)) {
                    returnToMainMenu = true;
                    gameMode = 0;
                    chapterIndex = 0;
                    stageIndex = 0;
                    savedChapter = 0;
                    savedStage = 0;
                    stageAttempts = 0;
                    savedLevel = 0;
                    levelNumber = 0;
                    stageScore = 0;
                    matchCount = 0;
                    moveCount = 0;
                    rewardAmount = 0;
                    clearedRows = 0;
                    clearedColumns = 0;
                    bombsUsed = 0;
                    itemsUsed = 0;
                    Piece.score = 0;
                    savedScore = 0;
                    for (int i = 0; i < 8; i++) {
                        itemSlots[i] = -1;
                    }
                    for (int i = 0; i < stageStats.length; i++) {
                        stageStats[i] = 0;
                    }
                    showTutorial = true;
                    Piece.lastStage = false;
                    clearSavedGame();
                    saveSettings();
                    setState(90);
                }
                break;
            case 200:
                screenGraphics.setClip(0, 0, 240, 320);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 240, 320);
                screenGraphics.drawImage(exitConfirmBackground, 0, 0, 0);
                screenGraphics.setFont(font);
                screenGraphics.setColor(16777215);
                screenGraphics.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f", 120, 160, 33);
                screenGraphics.drawString("\u786e\u5b9a", 1, 320, 36);
                screenGraphics.drawString("\u8fd4\u56de", 240, 320, 40);
                if (isKeyPressed(65536)) {
                    setState(201);
                    break;
                }
                if (isKeyPressed(131072)) {
                    setState(7);
                    if (musicOn) {
                        resumeMusic();
                    }
                }
                break;
            case 201:
                screenGraphics.setClip(0, 0, 240, 320);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 240, 320);
                screenGraphics.drawImage(exitFinalBackground, 0, 0, 0);
                screenGraphics.drawImage(exitMessageImage, 120, 160, 33);
                screenGraphics.setColor(16777215);
                screenGraphics.drawString("\u786e\u5b9a", 1, 319, 36);
                screenGraphics.drawString("\u9000\u51fa", 239, 319, 40);
                // Both keys end the program. Only confirm opens the web page first.
                if (isKeyPressed(65536)) {
                    openWebPage();
                    exit = true;
                    exitGame();
                    break;
                }
                if (isKeyPressed(131072)) {
                    exit = true;
                    exitGame();
                }
                break;
            case 202:
                g.drawImage(soundPromptImage, 120, 160, 3);
                g.drawImage(soundKeysImage, 120, 320, 33);
                if (isKeyPressed(65536)) {
                    volume = 4;
                    maxVolume = 4;
                    musicOn = true;
                    soundOn = true;
                    playSound(0);
                    setState(203);
                }
                if (isKeyPressed(131072)) {
                    volume = 0;
                    maxVolume = 4;
                    musicPlaying = false;
                    soundState = 0;
                    musicOn = false;
                    soundOn = false;
                    setState(203);
                }
                break;
            case 203:
                {
                    Graphics graphics = g;
                    GameCanvas self = this;
                    if (splashPlaying) {
                        // The splash animation advances one frame per paint until its
                        // second-to-last index. After that, the last splash image holds for 15
                        // more frames before loading begins.
                        if (++splashIndex >= self.splashFrames.length - 1) {
                            splashPlaying = false;
                            self.splashDelay = 0;
                        }
                        self.drawSplash(graphics);
                        break;
                    }
                    graphics.setColor(0);
                    // After the animation ends, the screen is cleared to the clip size before each
                    // redraw of the held splash frame.
                    graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
                    self.drawSplash(graphics);
                    self.splashDelay++;
                    if (self.splashDelay > 15) {
                        self.splashDelay = 0;
                        self.setState(90);
                    }
                    break;
                }
            case 204:
                screenGraphics.setClip(0, 0, 240, 320);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 240, 320);
                screenGraphics.drawImage(moreGamesBackground, 0, 0, 0);
                screenGraphics.setFont(font);
                screenGraphics.setColor(16777215);
                screenGraphics.drawString(GameInfo.moreGamesLines[0], 120, 160, 33);
                screenGraphics.drawString(GameInfo.moreGamesLines[1], 120, 160 + (font.getHeight() + 2) + 10, 33);
                screenGraphics.drawString("\u786e\u5b9a", 1, 320, 36);
                screenGraphics.drawString("\u8fd4\u56de", 240, 320, 40);
                if (isKeyPressed(65536)) {
                    openWebPage();
                    exit = true;
                    exitGame();
                    break;
                }
                if (isKeyPressed(131072)) {
                    setState(7);
                    if (musicOn) {
                        resumeMusic();
                    }
                }
                break;
            default:
                break;
        }
        frameCount++;
        // Forward the soft keys as key releases
        if (isKeyPressed(65536)) {
            keyReleased(-6);
            return;
        }
        if (isKeyPressed(131072)) {
            keyReleased(-7);
        }
    }
}
