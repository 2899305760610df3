import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Canvas for the whole game; screens are integer modes switched by setMode, and most images are
 * static so one loaded for a screen stays cached until a later mode change releases it.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private static boolean isLoaded;
    public static Sprite[] objects;
    static int speed;
    static int frame;
    private static boolean paused;
    static int stageIndex;
    private static boolean paused2;
    static final short[][][] levelTable;
    private static Image titleImage3;
    private static Image arrowImage2;
    private static Image buttonImage;
    private static Image numberImage;
    private static Image titleImage4;
    private static Image bannerImage2;
    private static Image optionIcons;
    private static Image cursorImage2;
    private static Image backgroundImage3;
    private static Image avatarSheet;

    private Image backImage;
    private Image frontImage;
    private Image splashImage2;
    private Image logoImage;
    private Image offscreenImage;
    private int selectedIndex;
    private static int barOffset;
    private static int bannerY;
    private static boolean pausedFlag;
    static Timer frameTimer;
    private static int dialogY;
    private static boolean bgmOn;
    static Timer bgMusic;
    private Image helpImage2;
    private Image frames[];
    private Image cursorImageA;
    private Image cursorImageB;
    private Image buttonImage2;
    private Image cursorImageD;
    private Image backBuffer;
    private Image bufferImage;
    private Image cancelImage;
    private Image digitImages[];
    private static Image listImage;
    private static Image buttonSheet;
    private static Image helpImage;
    private static int boxCurW;
    private static int stepTimer;
    private static int slideX;
    private static int slideSpeed;
    private static int hintFrame;
    private static Image cloudImage;
    private static Image frameImage;
    private static Image backgroundSheet;
    private static Image listPanelImage;
    private static Image rulesImage;
    private static Image menuImage;
    private Image aboutImage;
    private static Image arrowImage;
    private static Image labelImage;
    private static Image colonImage;
    private static Image badgeOne;
    private static Image badgeTwo;
    private static Image titleImage;
    private static boolean gameStarted;
    private static boolean introDone;
    private static int fadeIn;
    private static int creditsY2;
    private static int creditsSpeed;
    private static int imgWidthShown;
    private static int imgHeightShown;
    private int menuCursor;
    private String listLines[];
    private String helpLabels[];
    private int lineOffset;
    private static int currentValues[];
    private int lastChoice;
    private static int scoreValue;
    static int currentMode;
    private static int frameNo;
    private Image worldImage;
    private Image bounceImage;
    private Image menuImages[];
    private Image titleImage2;
    private static int slideY;
    private static int fadeAlpha;
    private static boolean flashOn;
    private static int confirmStage;
    private static int blinkIndex;
    private static Image splashImage;
    private static int splashTimer;
    private static int splashFade;
    private static int alphaLevel;
    static int mode3;
    private static int selectedCar;
    private static int selectedIndex2;
    private static int scrollX;
    private static int creditsY;
    private static int selectedSlot2;
    private static boolean selecting;
    private static int bonusCounter;
    private static int savedOptionC;
    private Image sideImage;
    private Image topImage;
    private Image backgroundImage;
    private static Image carImages[];
    private static Image uiImages[];
    private static Image backdropImage;
    private static Image bigImage;
    private static Image blinkImage;
    private static Image creditsImage;
    private static Font listFont;
    private static boolean levelOpen;
    static int levelIndex;
    private static Image gemSheet;
    private static Image titleBanner;
    private static Image titleSparkle;
    private static Image cursorImage;
    private static Image selectImage;
    private static Image slideImage;
    private static Image bannerImage;
    static Image tempImage;
    private static Image timeImages[];
    private static Image effectFrames[];
    private static Image hintImage;
    private static Image pauseImage;
    private static Image guideImage;
    private static Image hintNumImage;
    static boolean stopped;
    private static Player soundPlayer;
    private static int bonusLevel;
    static int arrowBombLevel;
    static int bonus;
    private static int showHintLevel;
    static int hits;
    static int misses;
    static int changeStageBoxLevel;
    static int penalty;
    private static int itemCounts[];
    static boolean delayActive;
    static boolean bannerActive;
    static boolean cursorAnimating;
    private String soundTypes[];
    private static Image logoImageA;
    private static Image logoImageB;
    private static Image logoGameImage;
    private static Image soundAskImage;
    private static Image backgroundImage2;
    private static Image logoImages[];

    /**
     * Switches the current screen. Order matters: shared per-screen state is reset first, then the
     * previous mode's images are released by the first switch, then the new mode's images are
     * loaded by the second. An image shared by both screens is therefore nulled and loaded again.
     * Mode numbers that match no case in either switch only get the common resets.
     */
    public final void setMode(int mode) {
        scrollX = 0;
        creditsY = 0;
        splashTimer = 199;
        splashFade = 199;
        delayActive = false;
        stepTimer = 0;
        // lastChoice must be taken before currentMode is overwritten, because the release switch
        // below works on the mode being left.
        lastChoice = currentMode;
        currentMode = mode;
        frameNo = 0;
        scoreValue = 0;
        dialogY = 0;
        alphaLevel = 0;
        bannerActive = false;
        cursorAnimating = false;
        selectedIndex2 = 0;
        stopped = false;
        resetPlayerState();
        resetMenuState();

        // The second test is covered by the first, so paused is true exactly when the new mode is
        // 10.
        if (currentMode == 10 || (currentMode == 10 && levelIndex == 0 && stageIndex == 0))
            paused = true;
        else
            paused = false;

        confirmStage = 0;
        blinkIndex = 0;
        selectedSlot2 = 0;
        selecting = false;
        slideX = -140;
        slideSpeed = 30;
        stepTimer = 0;
        resetBoxState();

        resetSlide();
        resetMenuState();


        // Assumes currentValues has at least 5 slots; a shorter array throws
        // ArrayIndexOutOfBoundsException here on every mode change.
        for (int i = 0; i < 5; i++) {
            currentValues[i] = 0;
        }

        if (titleImage != null)
            titleImage = null;
        if (splashImage != null) {
            splashImage = null;
        }
        helpImage = null;
        Board.comboCount = 0;
        Board.moveCount = 0;
        tempImage = null;
        hintNumImage = null;

        // Only the first two slots are cleared, so timeImages must have length of at least 2
        // whenever it is non-null.
        if (timeImages != null) {
            for (int i = 0; i < 2; i++) {
                timeImages[i] = null;
            }
        }


        // 释放上一个状态的资源
        switch (lastChoice) {
            case 0: // '\0'
                splashImage2 = null;
                selectedIndex = 0;
                break;

            case 6: // '\006'
                badgeOne = null;
                listPanelImage = null;
                cloudImage = null;
                break;

            case 7: // '\007'
                // frames is indexed without a null check here and when mode 7 loads, so it must be
                // allocated before mode 7 is entered or left.
                for (int i = 0; i < frames.length; i++) {
                    if (frames[i] != null) {
                        frames[i] = null;
                    }
                }
                cursorImageA = null;
                cursorImageB = null;
                backgroundSheet = null;
                cloudImage = null;
                frameImage = null;
                break;

            case 9: // '\t'
                cloudImage = null;
                break;

            case 10: // '\n'
                cursorImage = null;
                titleSparkle = null;
                gemSheet = null;
                titleBanner = null;
                selectImage = null;

                if (effectFrames != null) {
                    for (int i = 0; i < effectFrames.length; i++) {
                        effectFrames[i] = null;
                    }
                }
                slideImage = null;
                bannerImage = null;
                hintImage = null;
                break;

            case 200:
                bufferImage = null;
                break;

            case 201:
                cancelImage = null;
                backBuffer = null;
                break;

            // logoImages must be non-null when leaving mode 203; it is only dereferenced, never
            // allocated, in this method.
            case 203:
                logoGameImage = null;
                backgroundImage2 = null;
                soundAskImage = null;
                for (int i = 0; i < logoImages.length; i++) {
                    if (logoImages[i] != null) {
                        logoImages[i] = null;
                    }
                }
                logoImageA = null;
                logoImageB = null;
                break;

            // menuImages is cleared element by element and keeps its length, so modes 16 and 109
            // can refill it with the same loop.
            case 16: // '\020'
                for (int i = 0; i < menuImages.length; i++) {
                    menuImages[i] = null;
                }
                break;

            case 100: // 'd'
                cloudImage = null;
                listImage = null;
                break;

            case 90: // 'Z'
                cloudImage = null;
                break;

            // digitImages is cleared in place, never reallocated, so mode 104 always reloads the
            // same number of slots.
            case 104: // 'h'
                for (int i = 0; i < digitImages.length; i++)
                    if (digitImages[i] != null)
                        digitImages[i] = null;

                buttonImage2 = null;
                cursorImageD = null;
                cloudImage = null;
                frameImage = null;
                break;

            case 97: // 'a'
                listPanelImage = null;
                cloudImage = null;
                labelImage = null;
                colonImage = null;
                break;

            case 102: // 'f'
                creditsImage = null;
                backdropImage = null;
                bigImage = null;
                blinkImage = null;
                break;

            case 22: // '\026'
                cloudImage = null;
                badgeTwo = null;
                listPanelImage = null;
                break;

            case 11: // '\013'
                listPanelImage = null;
                buttonSheet = null;
                titleImage4 = null;
                bannerImage2 = null;
                optionIcons = null;
                cursorImage2 = null;
                aboutImage = null;
                cloudImage = null;
                rulesImage = null;
                badgeTwo = null;
                break;

            case 103: // 'g'
                cloudImage = null;
                listPanelImage = null;
                rulesImage = null;
                break;

            case 111:
                bounceImage = null;
                avatarSheet = null;
                backImage = null;
                break;

            case 107:
                if (listPanelImage != null)
                    listPanelImage = null;
                if (titleImage3 != null)
                    titleImage3 = null;
                if (arrowImage2 != null)
                    arrowImage2 = null;
                if (buttonImage != null)
                    buttonImage = null;
                if (numberImage != null)
                    numberImage = null;
                if (buttonSheet != null)
                    buttonSheet = null;
                bannerImage2 = null;
                break;

            case 106:
                buttonSheet = null;
                sideImage = null;
                topImage = null;
                backgroundImage = null;
                // Mode 106's uiImages array is released through releaseUiImages rather than
                // inline, unlike the other screens.
                releaseUiImages();
                break;

            // Only the elements are cleared; entering mode 105 allocates a fresh 13-slot array
            // anyway.
            case 105:
                if (carImages != null) {
                    for (int i = 0; i < carImages.length; i++) {
                        carImages[i] = null;
                    }
                }
                break;

            case 110:
                bonusCounter = 0;
                menuImage = null;
                bannerImage2 = null;
                cloudImage = null;
                arrowImage = null;
                break;

            case 113:
                bounceImage = null;
                bounceImage = null;
                avatarSheet = null;
                frontImage = null;
                pauseImage = null;
                break;

            case 114:
                labelImage = null;
                guideImage = null;
                break;

            case 202:
                logoImage = null;
                offscreenImage = null;
                break;

            case 204:
                helpImage2 = null;
                break;

            // Leaving 109 stops music as well as releasing images, so the story music does not
            // carry into the next screen.
            case 109:
                stopMusic();

                if (menuImage != null)
                    menuImage = null;
                if (bannerImage2 != null)
                    bannerImage2 = null;
                titleImage2 = null;

                for (int i = 0; i < menuImages.length; i++) {
                    if (menuImages[i] != null)
                        menuImages[i] = null;
                }
                break;

            case 117:
                bannerImage2 = null;
                break;

        }

        // 加载新状态的资源
        switch (currentMode) {
            case 0: // '\0'
                selectedIndex = 0;

                if (splashImage2 == null)
                    splashImage2 = loadImage("/logo/gameLogo.png");
                break;

            case 7: // '\007'
                menuCursor = 0;
                gameStarted = false;
                introDone = false;

                // Frame i is loaded from "/menu/menu0" + i + ".png", so index 3 maps to
                // "/menu/menu03.png"; an array longer than 10 would produce names like "menu010".
                for (int i = 0; i < frames.length; i++) {
                    if (frames[i] == null)
                        frames[i] = loadImage((new StringBuffer()).append("/menu/menu0").append(i).append(".png").toString());
                }


                if (cursorImageA == null) {
                    cursorImageA = loadImage("/menu/menu08.png");
                }
                if (cursorImageB == null) {
                    cursorImageB = loadImage("/menu/menu07.png");
                }
                // Music is always stopped, but a new track starts only when levelOpen is set, so
                // with it false the screen stays silent.
                stopMusic();
                if (levelOpen) {
                    playMusic(1, -1);
                }

                if (backgroundSheet == null) {
                    backgroundSheet = loadImage("/yun.png");
                }
                if (cloudImage == null) {
                    cloudImage = loadImage("/qiu.png");
                }
                if (frameImage == null) {
                    frameImage = loadImage("/pai.png");
                }
                break;

            case 9: // '\t'
                stopMusic();
                if (titleImage == null)
                    titleImage = loadImage("/loadingP.png");
                // A new random hint is picked only when mode3 is 0; other values of mode3 keep the
                // previous hintFrame.
                if (mode3 == 0)
                    hintFrame = RandomUtil.nextInt(0, 9);
                loadButtons();
                // initLevel runs before the stage limit is read, and the lookup uses levelIndex
                // and stageIndex as they stand, so both must be valid indexes into levelTable.
                // Element [1] of each stage row holds the limit.
                initLevel();
                if (!Board.stageLimitEnabled)
                    Board.stageLimit = 0;
                else
                    Board.stageLimit = levelTable[levelIndex][stageIndex][1];
                if (cloudImage == null)
                    cloudImage = loadImage("/qiu.png");
                break;

            case 10: // '\n'
                if (cursorImage == null)
                    cursorImage = loadImage("/cool.png");

                if (titleSparkle == null)
                    titleSparkle = loadImage("/gameCon.png");

                if (gemSheet == null)
                    gemSheet = loadImage("/helpHint.png");

                if (titleBanner == null)
                    titleBanner = loadImage("/conNum.png");

                if (selectImage == null)
                    selectImage = loadImage("/gameScoreANI.png");

                // effectFrames is only created when null and leaving mode 10 clears the elements
                // but keeps the array. Re-entering mode 10 therefore skips this block and leaves
                // the three frames null.
                if (effectFrames == null) {
                    effectFrames = new Image[3];
                    for (int i = 0; i < 3; i++) {
                        effectFrames[i] = loadImage("/keyEFC_" + i + ".png");
                    }
                }
                if (slideImage == null) {
                    slideImage = loadImage("/cyclone.png");
                }
                if (bannerImage == null) {
                    bannerImage = loadImage("/cyclontANT.png");
                }
                if (hintImage == null) {
                    hintImage = loadImage("/op_pause.png");
                }
                break;

            case 6: // '\006'
                if (bounceImage == null)
                    bounceImage = loadImage("/gs_go.png");
                // Lines are split on '|' and wrapped to 160 pixels in listFont. The result is
                // cached in helpLabels and never rebuilt, so a font change after the first visit
                // has no effect.
                if (helpLabels == null)
                    helpLabels = wrapText("=关于软件=|游戏名称:|愤怒的小猫-对对碰|发行商:|示例出版商|客服电话：|000-0000-0000|邮箱：support@mail.example|",
                            160, listFont, '|');
                lineOffset = 0;
                if (cloudImage == null)
                    cloudImage = loadImage("/qiu.png");

                if (listPanelImage == null)
                    listPanelImage = loadImage("/kuan.png");

                if (badgeOne == null) {
                    badgeOne = loadImage("/guanyu.png");
                }
                break;

            case 11: // '\013'
                stopMusic();
                // Both timers are rewound on entering 11 so that time spent paused is not counted.
                bgMusic.reset();
                frameTimer.reset();

                if (buttonSheet == null)
                    buttonSheet = loadImage("/anniu.png");

                if (titleImage4 == null)
                    titleImage4 = loadImage("/pause_markStr.png");

                if (bannerImage2 == null)
                    bannerImage2 = loadImage("/gameIn_op.png");

                if (optionIcons == null)
                    optionIcons = loadImage("/pause_str.png");

                if (cursorImage2 == null)
                    cursorImage2 = loadImage("/pause_selectBox.png");

                if (aboutImage == null)
                    aboutImage = loadImage("/jiashuyouxi.png");

                if (cloudImage == null)
                    cloudImage = loadImage("/qiu.png");

                if (listPanelImage == null)
                    listPanelImage = loadImage("/kuan.png");

                if (rulesImage == null)
                    rulesImage = loadImage("/shezhilingjian.png");

                if (badgeTwo == null)
                    badgeTwo = loadImage("/bangzhu.png");

                lineOffset = 0;
                break;

            case 16:
                initStory();
                stopMusic();
                if (levelOpen) {
                    playMusic(6, -1);
                }
                fadeAlpha = 0;
                slideY = 0;
                flashOn = false;
                for (int i = 0; i < menuImages.length; i++) {
                    if (menuImages[i] == null)
                        menuImages[i] = loadImage("/gs_rim_" + i + ".png");
                }
                break;

            case 22:
                if (bounceImage == null)
                    bounceImage = loadImage("/gs_go.png");
                if (cloudImage == null)
                    cloudImage = loadImage("/qiu.png");
                if (listPanelImage == null)
                    listPanelImage = loadImage("/kuan.png");
                if (badgeTwo == null)
                    badgeTwo = loadImage("/bangzhu.png");
                // Help text is wrapped at 150 pixels once and cached in listLines for every later
                // visit.
                if (listLines == null)
                    listLines = wrapText(Texts.helpText, 150, listFont, '|');
                lineOffset = 0;
                break;

            case 46:
                break;

            case 90: // 'Z'
                stopMusic();
                if (cloudImage == null)
                    cloudImage = loadImage("/qiu.png");

                break;

            case 92:
                // Modes 92 and 93 differ only in the game type passed to Board and the track
                // played; the loop count of 1 is used here instead of -1.
                Board.setGameType(0);
                stopMusic();
                if (levelOpen) {
                    playMusic(2, 1);
                }
                break;

            case 93:
                Board.setGameType(1);
                stopMusic();
                if (levelOpen) {
                    playMusic(3, 1);
                }
                break;

            case 97:
                if (cloudImage == null) {
                    cloudImage = loadImage("/qiu.png");
                }
                if (listPanelImage == null) {
                    listPanelImage = loadImage("/kuan.png");
                }
                if (labelImage == null) {
                    labelImage = loadImage("/mcdf.png");
                }
                if (colonImage == null) {
                    colonImage = loadImage("/paihangfont.png");
                }
                break;

            case 102:
                creditsY2 = 0;
                creditsSpeed = 25;
                fadeIn = 0;
                imgWidthShown = 1;
                imgHeightShown = 1;
                stopMusic();
                if (levelOpen) {
                    playMusic(0, -1);
                }
                if (creditsImage == null) {
                    creditsImage = loadImage("/game_cg_clouds.png");
                }
                if (backdropImage == null) {
                    backdropImage = loadImage("/game_cg_BG.png");
                }
                if (bigImage == null) {
                    bigImage = loadImage("/game_cg_words.png");
                }
                if (blinkImage == null) {
                    blinkImage = loadImage("/game_cg_anyKey.png");
                }
                break;

            case 103: // 'g'
                if (cloudImage == null) {
                    cloudImage = loadImage("/qiu.png");
                }
                if (listPanelImage == null) {
                    listPanelImage = loadImage("/kuan.png");
                }
                if (rulesImage == null) {
                    rulesImage = loadImage("/shezhilingjian.png");
                }
                break;

            case 100:
                stopMusic();
                if (cloudImage == null) {
                    cloudImage = loadImage("/qiu.png");
                }
                if (listImage == null) {
                    listImage = loadImage("/shifou.png");
                }
                break;

            case 104:
                paused2 = false;
                menuCursor = 0;
                for (int i = 0; i < digitImages.length; i++) {
                    if (digitImages[i] == null) {
                        digitImages[i] = loadImage("/menu/menu1" + i + ".png");
                    }
                }
                if (buttonImage2 == null) {
                    buttonImage2 = loadImage("/menu/menu08.png");
                }
                if (cursorImageD == null) {
                    cursorImageD = loadImage("/menu/menu07.png");
                }
                if (cloudImage == null) {
                    cloudImage = loadImage("/qiu.png");
                }

                if (frameImage == null) {
                    frameImage = loadImage("/pai.png");
                }
                break;

            case 105:
                // The highlighted entry comes from levelIndex when mode3 is 0 and from
                // selectedIndex2 otherwise. setMode has already set selectedIndex2 to 0 by this
                // point.
                if (mode3 == 0) {
                    selectedCar = levelIndex;
                } else {
                    selectedCar = selectedIndex2;
                }
                if (worldImage != null) {
                    worldImage = null;
                }
                stopMusic();
                if (levelOpen) {
                    playMusic(4, -1);
                }
                // A fresh array is made on each entry, so the null test inside the loop always
                // passes and all 13 images are loaded each time.
                carImages = new Image[13];
                for (int i = 0; i < carImages.length; i++) {
                    if (carImages[i] == null) {
                        carImages[i] = loadImage("/cm_" + i + ".png");
                    }
                }
                break;

            case 106:
                if (mode3 == 0) {
                    // With mode3 0 the remaining count is savedOptionC minus every purchased level
                    // and counter. For example, 30 with bonus 2 and hits 3 and the rest 0 gives
                    // 25. The result can go negative because no bound is applied.
                    bonusCounter = savedOptionC - bonusLevel - arrowBombLevel - bonus - showHintLevel - hits - misses - changeStageBoxLevel - penalty;
                } else if (mode3 == 1) {
                    bonusLevel = 0;
                    arrowBombLevel = 0;
                    bonus = 0;
                    showHintLevel = 0;
                    hits = 0;
                    misses = 0;
                    changeStageBoxLevel = 0;
                    penalty = 0;
                    for (int i = 0; i < itemCounts.length; i++) {
                        itemCounts[i] = 0;
                    }
                    bonusCounter = 24;

                }
                // levelIndex is always reset on this screen, after the mode3 branch has read the
                // counters.
                levelIndex = 0;
                if (sideImage == null) {
                    // These three paths have no leading slash, so getResourceAsStream-style
                    // lookups would resolve them relative to the class's package instead of the
                    // jar root.
                    sideImage = loadImage("cm_4.png");
                }
                if (topImage == null) {
                    topImage = loadImage("cm_5.png");
                }
                if (backgroundImage == null) {
                    backgroundImage = loadImage("cm_6.png");
                }
                // uiImages is only built when null. Leaving 106 goes through releaseUiImages, so
                // whether a later visit reloads depends on that method keeping or nulling the
                // array.
                if (uiImages == null) {
                    uiImages = new Image[11];
                    for (int i = 0; i < uiImages.length; i++) {
                        if (uiImages[i] == null) {
                            uiImages[i] = loadImage("/ug_" + i + ".png");
                        }
                    }
                }
                break;

            case 107:
                if (titleImage3 == null) {
                    titleImage3 = loadImage("/win_markStr.png");
                }
                if (arrowImage2 == null) {
                    arrowImage2 = loadImage("/win_line.png");
                }
                if (buttonImage == null) {
                    buttonImage = loadImage("/win_str.png");
                }
                if (numberImage == null) {
                    numberImage = loadImage("/win_num.png");
                }
                if (buttonSheet == null) {
                    buttonSheet = loadImage("/anniu.png");
                }
                if (listPanelImage == null) {
                    listPanelImage = loadImage("/kuan.png");
                }
                if (bannerImage2 == null) {
                    bannerImage2 = loadImage("/gameIn_op.png");
                }
                break;

            case 112:
                if (bannerImage2 == null) {
                    bannerImage2 = loadImage("/gameIn_op.png");
                }
                if (backgroundImage3 == null) {
                    backgroundImage3 = loadImage("/timeOver.png");
                }
                break;

            case 108:
                if (bannerImage2 == null) {
                    bannerImage2 = loadImage("/gameIn_op.png");
                }
                break;

            case 110:
                bonusCounter = 0;
                if (menuImage == null) {
                    menuImage = loadImage("/gameNew.png");
                }
                if (bannerImage2 == null) {
                    bannerImage2 = loadImage("/gameIn_op.png");
                }
                if (cloudImage == null) {
                    cloudImage = loadImage("/qiu.png");
                }
                if (arrowImage == null) {
                    arrowImage = loadImage("/chibang.png");
                }
                break;

            case 115:
                if (bannerImage2 == null) {
                    bannerImage2 = loadImage("/gameIn_op.png");
                }
                break;

            case 200:
                if (bufferImage == null) {
                    bufferImage = loadImage("/logo/last.png");
                }
                break;

            case 201:
                if (cancelImage == null) {
                    cancelImage = loadImage("/logo/last.png");
                }
                if (backBuffer == null) {
                    backBuffer = loadImage("/logo/more.png");
                }
                break;

            case 202:
                selectedIndex = 0;
                if (logoImage == null) {
                    logoImage = loadImage("/logo/gameLogo.png");
                }

                if (offscreenImage == null) {
                    offscreenImage = loadImage("/logo/d_soundAsk.png");
                }

                stopMusic();
                String soundPath = "logo/sound1";

                try {
                    InputStream is;
                    // A missing MIDI resource simply leaves soundPlayer as it was. Any failure
                    // while creating or realizing the player is printed and swallowed so the mode
                    // switch still completes.
                    if ((is = this.getClass().getResourceAsStream("/" + soundPath + ".mid")) != null) {
                        // soundTypes[1] supplies the content type for the player, so soundTypes
                        // needs at least two entries before mode 202 is entered.
                        soundPlayer = Manager.createPlayer(is, soundTypes[1]);
                        soundPlayer.realize();
                        soundPlayer.setLoopCount(1);
                    }
                    // Collecting right after realizing the player gives back the memory taken
                    // while the MIDI file was being read.
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("initSoundDate()------>Exception");
                }
                break;

            case 203:
                loadImages();
                break;

            case 204:
                if (helpImage2 == null) {
                    helpImage2 = loadImage("/logo/last.png");
                }
                break;

            case 117:
                stopMusic();
                if (bannerImage2 == null) {
                    bannerImage2 = loadImage("/gameIn_op.png");
                }
                break;

            case 114:
                if (colonImage == null) {
                    colonImage = loadImage("/paihangfont.png");
                }
                if (labelImage == null) {
                    labelImage = loadImage("/mcdf.png");
                }
                if (bannerImage2 == null) {
                    bannerImage2 = loadImage("/gameIn_op.png");
                }
                if (guideImage == null) {
                    guideImage = loadImage("/op_replay.png");
                }
                break;

            case 111: // 'o'
                if (bounceImage == null) {
                    bounceImage = loadImage("/gs_go.png");
                }
                if (backImage == null) {
                    backImage = loadImage("/head_main.png");
                }
                if (avatarSheet == null) {
                    avatarSheet = loadImage("/head_mouth.png");
                }
                break;

            case 113: // 'q'
                if (bounceImage == null) {
                    bounceImage = loadImage("/gs_go.png");
                }
                if (frontImage == null) {
                    frontImage = loadImage("/head_main.png");
                }
                if (pauseImage == null) {
                    pauseImage = loadImage("/op_skip.png");
                }
                if (avatarSheet == null) {
                    avatarSheet = loadImage("/head_mouth.png");
                }
                break;

            case 116:
                if (splashImage == null) {
                    splashImage = loadImage("/pass.png");
                }

                // stopMusic is called twice in this branch; the second call comes after the two
                // images are released and before initStory.
                stopMusic();

                // These images belong to modes 109, 110 and others, and are released here on entry
                // as well, so the story screen starts without them.
                if (menuImage != null)
                    menuImage = null;

                if (bannerImage2 != null)
                    bannerImage2 = null;

                stopMusic();
                initStory();
                break;

            case 109:
                stopMusic();
                if (menuImage != null)
                    menuImage = null;
                if (bannerImage2 != null)
                    bannerImage2 = null;
                // titleImage2 is loaded only here and released only when leaving 109.
                if (titleImage2 == null)
                    titleImage2 = loadImage("/gameStory_BG.png");
                stopMusic();
                initStory();
                for (int i = 0; i < menuImages.length; i++) {
                    if (menuImages[i] == null)
                        menuImages[i] = loadImage("/gs_rim_" + i + ".png");

                }
                break;

            case 118: // 'v'
                if (buttonSheet == null) {
                    buttonSheet = loadImage("/anniu.png");
                }
                break;
        }
    }

}
