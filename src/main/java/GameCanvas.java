/*
 * Runs the whole game on one full-screen canvas. A thread started by startGame calls repaint and
 * serviceRepaints about every 60 ms, and paint turns the next queued key state into this frame's
 * presses, then draws and updates whichever screen currentMode names. setMode switches screens in
 * three steps: it resets shared animation counters, drops the images of the screen being left, and
 * loads those of the new one, so most state lives in static fields shared by every screen. Play
 * runs on a 9 by 7 board of Board actors taken from a pool of 200 shells kept on linked active and
 * free lists, with items, a round clock and a level loader spread over frames. Progress and the
 * timed-mode top list persist in record stores, and music and effects play through MMAPI players.
 * The constructor loads shared resources and enters mode 0, so it must run before startGame.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen game canvas that runs its own repaint loop. Most game state is static, so one
 * instance's state is shared by every caller.
 * Canvas for the whole game; screens are integer modes switched by setMode, and most images are
 * static so one loaded for a screen stays cached until a later mode change releases it.
 */
public final class GameCanvas extends Canvas implements Runnable {

	private static boolean isLoaded;
	/**
	 * File names of the sprite sheets, indexed by loadSprite; sheets has one slot per name, and
	 * loadLevel walks indexes 0 to 14 one per frame, skipping 7.
	 */
	private static final String resourceNames[] = {
		"boxes.img", "select_rect.img", "toolsbox.img", "disAppEfc.img", "teng.img", "sprite.img", "spriteEFC.img", "hua.img", "bosses.img",
		"bossEfc.img", "winORlost.img", "loadingStr.img", "spite_C.img", "spite_G.img", "kuang.img"
	};
	public static final int sheetCount = resourceNames.length;
	/**
	 * Sprite sheets loaded on demand by loadSprite; unloadLevel sets every slot to null, so each
	 * level load reads them again.
	 */
	public static Sprite sheets[] = new Sprite[sheetCount];
	/**
	 * Animation groups read from /a.bin by loadResources; several entries can point at one shared
	 * group, and unloadLevel drops only their frame data, never the group objects.
	 */
	public static Animation groups[];
	public static byte keyBuffer[];
	private static int groupCount;
	/**
	 * Fixed pool of 200 Board shells created once in the constructor; actors are not allocated
	 * during play, only moved between the active and free lists.
	 */
	public static Board actorPool[];
	/**
	 * Forward link of each shell in whichever list holds it: the active list starting at
	 * activeListHead or the free list starting at freeHead.
	 */
	private static short actorNext[];
	private static short actorPrev[];
	private static int activeListHead;
	private static int freeHead;
	/**
	 * Draw chain built by paintWorld each frame, linking the visible shells in ascending priority;
	 * it is rebuilt from scratch every frame.
	 */
	private static short sortLinks[];
	/**
	 * Next shell to visit, read before an actor runs, so a walk survives that actor moving its own
	 * shell to the free list.
	 */
	private static int nextShell;
	/**
	 * Current anonymous id of each shell, always negative; its magnitude masked with 255 gives the
	 * shell index back.
	 */
	private static int actorIds[];
	/**
	 * Number of shells on the active list; activateActor adds one and deactivateActor takes one
	 * away.
	 */
	private static int activeCount;
	static int pendingCount;
	private static short cellTypes[];
	private static byte flagData[];
	private static short levelData[][];
	static byte levelLayouts[][][];
	/**
	 * Frame counter of the running step; -1 means the step has not been set up yet, so updateGame
	 * prepares it on its next tick.
	 */
	static int stepFrame;
	/**
	 * Index of the running step, or -1 when none runs.
	 */
	static int stepIndex;
	static int stepTime;
	/**
	 * Masks an anonymous id's magnitude down to its shell index; 255 covers all 200 shells, and
	 * each reissue adds 256, so the low 8 bits never change.
	 */
	private static final int SHELL_ID_BASE_MASK = 255;
	private static int activeHead;
	private static Board currentActor;
	private static boolean dirty;
	/**
	 * Action codes for the item effects; loadLevel resets all four to -1, and a finished item
	 * effect in mode 10 holds them at 0, 0, 0 and 4.
	 */
	static byte timeBonusAction = -1;
	static byte normalAttackAction = -1;
	static byte readyAttackAction = -1;
	static byte randomBombAction = -1;
	/**
	 * Colour selection state of the board; loadLevel and the item effect set armedColor to -1 and
	 * matchColor to 0.
	 */
	static int armedColor = -1;
	static int matchColor;
	static int selectColor;
	public static int score;
	public static int level;
	private static short timers2[] = new short[4];
	public static int keyFrames[];
	/**
	 * Maps a fixed actor id to the shell holding it, or -1 when that actor has no shell.
	 */
	private static short actorSlots[];
	/**
	 * Counts updateGame ticks since the last reset.
	 */
	private static int logicTicks;
	private static int cursorX = -1;
	/**
	 * True only while the play screen (10) is showing; the themes draw and run the clock bar only
	 * then.
	 */
	private static boolean inPlayMode = true;
	/**
	 * Scroll positions of theme 2's two ground strips; drawHud moves the first 1 px and the second
	 * 2 px left each frame.
	 */
	private int slowScrollX;
	private int fastScrollX;
	static boolean exitRequested;
	/**
	 * Full size of the message box image, measured once in the constructor; drawMessageBox grows
	 * toward it.
	 */
	private int boxTargetW;
	private int boxTargetH;
	/**
	 * Start and end times of the current frame, and the sleep that pads it to 60 ms.
	 */
	private long frameStart;
	private long frameEnd;
	private long frameDelay;
	/**
	 * Stages per chapter; the last stage of each, index 9, is the boss stage.
	 */
	private static int stageSizes[] = {
		10, 10, 10, 10
	};
	/**
	 * Stage within the current chapter, 0 to 9.
	 */
	static int stageIndex;
	/**
	 * Set when a result finishes a chapter, so the next screen is the chapter map instead of the
	 * shop.
	 */
	private static boolean chapterCleared;
	/**
	 * Seconds shown on the results for gameType 0; loadLevel resets it to 0.
	 */
	static int playSeconds;
	/**
	 * Stage rows per chapter: levelTable[chapter][stage] holds the target count at column 1, round
	 * seconds at 3 and the shop slot states from 4. The 4-column rows allocated here are replaced
	 * chapter by chapter with whatever rows loadStrings reads.
	 */
	static final short levelTable[][][] = new short[4][10][4];
	private static Image resultTitleImage;
	private static Image resultLineImage;
	private static Image resultLabelImage;
	private static Image numberImage;
	private static Image pauseTitleImage;
	private static Image softKeyImage;
	private static Image optionIcons;
	private static Image pauseCursorImage;
	private static Image timeOverImage;
	private static Image avatarSheet;
	private Image storyHeadImage;
	private Image tutorialHeadImage;
	/**
	 * gameFontText index of the dialogue page shown in mode 111; it counts up to 35, the last
	 * page.
	 */
	static int storyPage = 22;
	static int pageIndex;
	private Image splashLogoImage;
	private Image logoImage;
	private Image soundPromptImage;
	private int splashTicks;
	private static String messageLines[];
	static boolean blinkPulse;
	/**
	 * Frame of the clock bar's blink, 0 to 3, each a 42-pixel cell along the top of
	 * chapterImages[0].
	 */
	private static int barFrame;
	/**
	 * Horizontal offset of the clock bar, from 0 at round start to -205 when the round clock runs
	 * out; the bar is drawn at x 240 + barOffset.
	 */
	private static int barOffset;
	/**
	 * Vertical offset of the spent clock bar; it sinks from -10 by 3 px per blink cycle, and -55
	 * ends the round in mode 10.
	 */
	private static int barOffsetY = -10;
	/**
	 * Set while a time bonus lands on the clock bar; the bar bobs and the timers are synced until
	 * updateTimers clears it.
	 */
	static boolean barBounce;
	/**
	 * Whether vibrateFor and vibrateLong vibrate; set by the options toggle and cleared by the
	 * sound prompts' decline key.
	 */
	private static boolean vibrationOn = true;
	private static long lastTick = System.currentTimeMillis();
	/**
	 * Frame of the time-bonus slide strip, 0 to 3.
	 */
	private static int slideFrame;
	/**
	 * True while the time-bonus animation runs; paint mode 10 calls drawTimeBonus only then.
	 */
	static boolean slideInActive;
	/**
	 * Growth counters of the time-bonus banner; they restart at 1 and stop at the image size,
	 * which ends the first phase.
	 */
	private static int bannerWidth = 1;
	private static int bannerHeight = 1;
	/**
	 * Horizontal position of the time-bonus slide strip despite the name: drawTimeBonus draws the
	 * strip at x bannerY.
	 */
	private static int bannerY;
	private static boolean bannerShown;
	private static long timerStart;
	private static long barFrameTime;
	private static boolean barBlinking;
	/**
	 * Time-mode top five scores, highest first, kept as five ints in record 1 of the store named
	 * by recordStoreName.
	 */
	private static int topList[] = new int[5];
	/**
	 * Two-state toggle, 0 or 1, used for the score icon nudge and the flashing top-list row.
	 */
	private static int iconIndex;
	/**
	 * Seconds counted for the timed mode; loadLevel sets 60 and each time bonus adds
	 * (spiteTimeLevel + 1) * 10.
	 */
	static int totalSeconds;
	/**
	 * Overall play timer with a one-hour limit; it is started and paused together with roundClock.
	 */
	static Timer gameTimer = new Timer(3600000L);
	/**
	 * Vertical offset of the dropping panel, starting one screen height (320) above its resting
	 * place.
	 */
	private static int listPanelY = -320;
	/**
	 * Speed of the panel drop, growing by 10 per frame up to 60.
	 */
	private static int scrollSpeed;
	/**
	 * Landing bounce of the panel: once it reaches 0, its y is offset by these values in turn and
	 * then holds at the last, 0.
	 */
	private static int panelBounce[] = {
		0, 8, -8, 4, -4, 0
	};
	private static int panelBounceStep;
	private static int blinkFrame;
	/**
	 * Highlighted entry of the pause menu, 0 to 3.
	 */
	private static int pauseChoice;
	/**
	 * Offset of the sliding soft-key button and the speed it eases in with.
	 */
	private static int softKeyY = 30;
	private static int softKeySpeed = 20;
	/**
	 * Which page the pause menu shows; drawPauseMenu checks them in this order, and resetMenuState
	 * clears all three.
	 */
	private static boolean settingsOpen;
	private static boolean helpOpen;
	private static boolean quitPromptOpen;
	private int mode;
	private static int hintTimer;
	/**
	 * Bob offsets for the clock bar while a bonus lands and for the theme 0 ground images.
	 */
	private static int bounceOffsets[] = {
		0, 2, -2, 1, -1, 0
	};
	/**
	 * Index into bounceOffsets; it holds at the last entry, 0, once the bob is over.
	 */
	private static int bounceIndex;
	/**
	 * Uses left of the item fired with the pound key; every level starts with 2.
	 */
	private static int bombs;
	/**
	 * Length in pixels of the red boss health bar; loadLevel sets 36, the full bar.
	 */
	static int healthBarWidth = 36;
	/**
	 * Time of the last clock blink flip; clockBlinkOn is the current phase that drawTimer uses to
	 * pick the digit set.
	 */
	private static long lastBlinkTime;
	private static boolean clockBlinkOn;
	/**
	 * Time of the last warning-frame step; warningStep is the step itself, 0 to 3.
	 */
	private static long lastSweepTime;
	private static int warningStep;
	/**
	 * Round clock counting down from the limit loadLevel sets per stage; the clock bar and the
	 * mm:ss display both read it.
	 */
	static Timer roundClock = new Timer(0L);
	private Image moreGamesBgImage;
	private Image mainMenuItems[];
	private Image menuCursorLeft;
	private Image menuCursorRight;
	private Image modeCursorLeft;
	private Image modeCursorRight;
	private byte cursorBlink;
	private Image exitMoreImage;
	private Image exitAskBgImage;
	private Image exitBgImage;
	private Image modeMenuItems[];
	private static Image bgImage2 = null;
	private static Image yesNoImage = null;
	private static Image buttonSheet = null;
	private static Image messageBoxImage = null;
	/**
	 * Current size of the growing message box, restarting at 1 by 1 with every screen change.
	 */
	private static int boxCurW = 1;
	private static int boxCurH = 1;
	/**
	 * Growth steps counted after each side reaches its target; both must reach index 6 before the
	 * box counts as open.
	 */
	private static int boxHeightStep;
	private static int boxWidthStep;
	/**
	 * Only the length of these arrays (7) is read, as the end point of the growth step counters.
	 */
	private static int boxHeightSteps[] = {
		0, 15, 6, 12, 3, 9, 0
	};
	private static int boxWidthSteps[] = {
		0, 15, 6, 12, 3, 9, 0
	};
	/**
	 * True once drawMessageBox has finished growing; text drawn inside the box waits for it.
	 */
	private static boolean boxOpen = false;
	private static int aboutX;
	/**
	 * Progress of the speaker's talking animation, counted up to the caller's maximum; reset on
	 * each page and each screen change.
	 */
	private static int speakerProgress;
	private static long lastFrameTime = System.currentTimeMillis();
	private static int speakerFrame;
	/**
	 * X position of the speaker head that slides in on the dialogue screens, starting off screen
	 * at -140, and its slide speed.
	 */
	private static int slideX = -140;
	private static int slideSpeed = 30;
	/**
	 * Actors shown on the loading screen, created by loadResources or loadButtons and released
	 * when loading reaches 100.
	 */
	private static Board loadingLabel = null;
	private static Board loadingCell1 = null;
	private static Board loadingCell2 = null;
	private static Board loadingCell3 = null;
	private static Board loadingCell4 = null;
	private static Board loadingCell5 = null;
	private static Board loadingCell6 = null;
	/**
	 * Which loading tip mode 9 shows, 0 to 9, picked at random for gameType 0.
	 */
	private static int loadingTip;
	/**
	 * Frame of the loading bar animation, 0 to 16.
	 */
	private static int loadingBarFrame;
	private static Image bgTileImage = null;
	private static Image signImage = null;
	private static Image cloudSheet = null;
	private static Image listPanelImage = null;
	private static Image settingsImage = null;
	private static Image menuImage = null;
	private Image quitPromptImage;
	private static Image arrowImage = null;
	private static Image labelImage = null;
	private static Image topListTitle = null;
	private static Image aboutTitleImage = null;
	private static Image helpTitleImage = null;
	private static Image loadingBarImage;
	/**
	 * Where loading mode 90 goes at 100: the mode menu when returnToModeMenu is set, the main menu
	 * when returnToMainMenu is set, otherwise the title.
	 */
	private static boolean returnToModeMenu;
	private static boolean returnToMainMenu;
	/**
	 * Title screen state: menuX eases to 85, and titleScrollY scrolls the backdrop up to -280 at
	 * titleScrollSpeed.
	 */
	private static int menuX;
	private static int titleScrollY;
	private static int titleScrollSpeed;
	/**
	 * Offsets of the five title cloud strips, each dropping 20 per frame until it reaches 0.
	 */
	private int titleStripOffsets[];
	/**
	 * Current zoom size of the title logo, grown toward its full size in steps of 50.
	 */
	private static int titleZoomW;
	private static int titleZoomH;
	/**
	 * Time of the last flip of the press-a-key prompt; blinkVisible flips every 500 ms.
	 */
	private static long promptBlinkTime = System.currentTimeMillis();
	private static boolean blinkVisible;
	/**
	 * One flag per mode-menu entry; mode 104 sets only the highlighted one each frame.
	 */
	private static boolean modeSelected[] = {
		false, false, false, false, false
	};
	private int menuCursor;
	/**
	 * Scroll position of the diagonal background tile, advanced one pixel per frame in both axes.
	 */
	private static short scrollOffsetX = 0;
	private static short scrollOffsetY = 0;
	/**
	 * Dropping panel's y and landing state for updatePanelBounce; jumpLimit counts the remaining
	 * rebounds.
	 */
	private static short panelY = 320;
	private static boolean panelLanded = false;
	private static byte jumpLimit = 5;
	private static boolean panelRebound = false;
	/**
	 * Menu sign's y and landing state for drawMenuSign; signBounce is the height of the next
	 * rebound.
	 */
	private static short signY = -60;
	private static boolean signLanded = false;
	private static byte signBounce = 5;
	private static boolean signRebound = false;
	/**
	 * Marks filled by recordHistory, one per frame after the sign lands, from index 1 up to the
	 * given maximum.
	 */
	private static byte historyBuffer[] = {
		0, 0, 0, 0, 0, 0
	};
	private static byte historyIndex = -1;
	private static boolean historyFull = false;
	/**
	 * X positions of the two clouds on the main menu; the upper one drifts right and the lower one
	 * left.
	 */
	private static short upperCloudX = -327;
	private static short lowerCloudX = 240;
	/**
	 * Left cursor position {x, y} for each entry of the main menu (7 entries) and the mode menu (3
	 * entries).
	 */
	private final int menuCursorPos[][];
	private final int modeCursorPos[][];
	/**
	 * Wrapped lines of the help and about texts, built on first use and then kept.
	 */
	private String helpLines[];
	private String aboutLines[];
	/**
	 * Slide-up offset shared by the text panels and the top list, dropping 100 per frame to 0.
	 */
	private short slideOffset;
	/**
	 * First visible line of a five-line text page.
	 */
	private int lineOffset;
	/**
	 * Intro offsets that updatePanels moves to their resting values.
	 */
	private static short introX = -171;
	private static short introY = 240;
	private static short outroX = -75;
	/**
	 * Slide offset of the options panel, from 266 down to 0 in steps of 100.
	 */
	private static short menuSlide = 266;
	/**
	 * Blink counter (8 down to 0) and per-frame flip-flop for the vibration choice markers.
	 */
	private byte blinkTimer;
	private boolean blinkPhase;
	/**
	 * Highlighted options row: 0 music volume, 1 effects volume, 2 vibration.
	 */
	private byte settingsRow;
	/**
	 * Pending vibration choice, 0 for the left choice and 1 for the right; only the confirm key
	 * applies it.
	 */
	private byte vibrationChoice;
	/**
	 * Scores shown while they count up on the top-list result, one per row.
	 */
	private static int shownScores[] = new int[5];
	private int countUpSteps[];
	/**
	 * Mode left by the last setMode call, whose images the release switch drops.
	 */
	private int previousMode;
	/**
	 * Progress 0 to 100 shared by the loading screens: loadLevel steps mode 9 through it, and mode
	 * 90 counts it up one per frame.
	 */
	private static int loadProgress = 0;
	/**
	 * Screen currently shown; paint dispatches on it and setMode changes it.
	 */
	static int currentMode;
	/**
	 * Frames since the last screen change; the chapter map's marker blinks from it.
	 */
	private static int frameNo = 0;
	/**
	 * Graphics of the frame being painted, stored by paint for the static drawing helpers; it is
	 * only meaningful during paint.
	 */
	static Graphics screenGraphics;
	/**
	 * Set by hideNotify; paint then shows only the paused message until the resume key clears it.
	 */
	private static boolean hidden = false;
	/**
	 * Choice on the new-or-continue menu: 0 new game, 1 continue.
	 */
	static int menuIndex;
	private Image storySoftKeyImage;
	private Image bgImage;
	private Image bounceImage;
	private Image lightingImage;
	private Image rimImages[];
	private Image animFrames[];
	private Image storyBgImage;
	private static int selectedSlot;
	private static int slotTimer;
	private int worldPixels[];
	/**
	 * Story screen offsets, reset by setMode and initStory.
	 */
	private static int slideY;
	private static int storyTextRise;
	private static boolean flashOn;
	/**
	 * Page of the story screen (109), 0 or 1.
	 */
	private static int confirmStage;
	/**
	 * Grey levels ramping from black to white; blinkIndex restarts at 0 with each screen change.
	 */
	private static int blinkTimes[] = {
		0, 0x333333, 0x666666, 0x999999, 0xcccccc, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff
	};
	private static int blinkIndex = 0;
	private static long blinkTime;
	private static Image splashImage = null;
	private static int splashTimer = 199;
	private static int splashFade = 199;
	private int spawnTable[][];
	private int pixelCache[][];
	private static int mapFrames;
	/**
	 * Which mode is being played: 0 the chapter run with saved progress, 1 the timed mode with its
	 * top list, 2 the training script.
	 */
	static int gameType;
	private int bobFrame;
	private int chapterMarkPos[][];
	private int cursorX2;
	private int cursorY;
	private boolean selectionMoved;
	/**
	 * Chapter marked on the map, taken from levelIndex or selectedIndex2 when mode 105 starts.
	 */
	private static int mapChapter;
	private static int selectedIndex2;
	/**
	 * Saved progress read in the constructor and written by saveProgress: chapter, stage, score
	 * and item points.
	 */
	private static int savedChapter;
	private static int savedStage = 0;
	private static int savedScore;
	/**
	 * Scroll of the ending text and rise of the credits text.
	 */
	private static int endingScrollY;
	private static int creditsY;
	/**
	 * Record store holding the time-mode top list.
	 */
	private static String recordStoreName = "near";
	/**
	 * Top-left corners of the eight shop slots, in two rows of four.
	 */
	private int slotPos[][];
	/**
	 * Shop cursor, 0 to 7; selecting is true while the highlighted slot is in buying mode.
	 */
	private static int shopCursor;
	private static boolean selecting = false;
	/**
	 * Points left to spend in the shop; savedItemPoints are the points earned in the chapter run,
	 * capped at 24.
	 */
	private static int itemPoints = 0;
	private static int savedItemPoints = 0;
	/**
	 * Per shop slot: -1 until the player has been told the slot became available, then 0.
	 */
	private static int slotFlags[] = {
		-1, -1, -1, -1, -1, -1, -1, -1
	};
	/**
	 * True while the shop shows its new-item message; navigation waits until it is confirmed.
	 */
	private boolean newItemPrompt;
	private Image shopBottomImage;
	private Image topImage;
	private Image backgroundImage;
	/**
	 * Blink timer of the points display after a refused purchase: animStep steps every 100 ms from
	 * 0 to 5.
	 */
	private static long lastStepTime;
	private static boolean animating = false;
	private static int animStep = 5;
	/**
	 * Flash timer and phase of the newly available slots in the shop prompt.
	 */
	private static long lastFlashTime;
	private static boolean newSlotFlash;
	private static Image mapImages[];
	private static Image shopImages[];
	private static Image backdropImage;
	private static Image titleLogo;
	private static Image pressKeyImage;
	private static Image titleStrips;
	/**
	 * Small system font for the text pages and prompts.
	 */
	private static Font listFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Whether music and effects are on; playMidi and playEffect do nothing while their flag is
	 * false.
	 */
	private static boolean musicOn = false;
	private static boolean sfxOn = false;
	/**
	 * Four-byte buffer for the saved-game record.
	 */
	private static byte recordBuffer[] = new byte[4];
	/**
	 * Key bits down in the previous frame's state.
	 */
	private static int heldKeys;
	/**
	 * Key bits that went down this frame; isKeyPressed reads only these.
	 */
	private static int pressedKeys;
	/**
	 * Bits pressed a second time soon after the first, valid for the frame of that second press.
	 */
	private static int doublePressed;
	/**
	 * Key bits of the last press, waiting for a matching second press.
	 */
	private static int tapCandidate;
	private static int framesSincePress;
	/**
	 * Live key bits, changed by keyPressed and keyReleased.
	 */
	private static int keyMask;
	/**
	 * Ring buffer of key states waiting for paint, which consumes one per frame.
	 */
	private static int keyEvents[] = new int[6];
	private static int keyQueueHead;
	private static int keyQueueTail;
	/**
	 * Strings read from /s.bin, reloaded by every loadStrings call.
	 */
	public static String stringTable[];
	private static byte flagBytes[];
	static boolean scriptActive;
	/**
	 * Training script rows: columns 1-2 place the cursor, 3-5 the guide actor, and columns from 6
	 * list the keys that advance the row.
	 */
	private static short scriptData[][];
	/**
	 * Current script row; advancing past the last row ends the script.
	 */
	static int scriptRow;
	/**
	 * Set when a row was advanced by a key other than script code 25.
	 */
	static boolean scriptAdvanced;
	/**
	 * Guide actor created for the script and positioned by placeScriptActors.
	 */
	private static Board scriptGuide;
	static short scriptGrid[][];
	/**
	 * Art of the current chapter, loaded by loadLevel and released by releaseChapterImages.
	 */
	private static Image chapterImages[];
	/**
	 * Number of images per chapter, which sets how many files /l<n>/l<n>_<k>.png loadLevel reads.
	 */
	private static int chapterImageCounts[] = {
		10, 9, 5, 5
	};
	/**
	 * Current chapter, 0 to 3; it picks the theme drawn by paintWorld and drawHud.
	 */
	static int levelIndex = 0;
	/**
	 * HUD digit and icon sheets, loaded once by loadLevel and then kept.
	 */
	private static Image numberSheet;
	private static Image iconSheet;
	private static Image hintMarkerSheet;
	private static Image comboDigits;
	private static Image comboBanner;
	private static Image coolImage;
	private static Image barImage;
	private static Image scorePopupDigits;
	private static Image slideImage;
	private static Image bannerImage;
	static Image tengImage;
	/**
	 * Two digit sets for the timer and the top list; setMode drops them on each switch and the
	 * drawing code reloads them.
	 */
	private static Image timeImages[] = new Image[2];
	/**
	 * The three frames of the item effect.
	 */
	private static Image effectFrames[];
	private static Image pauseKeyImage;
	private static Image skipKeyImage;
	private static Image replayKeyImage;
	private static Image hintNumImage;
	static boolean tengFlying;
	/**
	 * Bitmap texts indexed [text][glyph], each glyph 18 bytes holding a 12 by 12 one-bit image.
	 */
	private static byte loadingFontText[][][];
	private static byte gameFontText[][][];
	private static byte menuFontText[][][];
	private int arrowFrame;
	private static DataInputStream resourceStream;
	/**
	 * Track now open in bgmPlayer, or -1 after stop, resume or close, so the next playMidi opens a
	 * player again.
	 */
	private static int currentTrack = -1;
	/**
	 * Music tracks by index as this class uses them: 0 title, 1 menus, 2 and 3 the two result
	 * outcomes, 4 map and shop, 5 boss stages and the timed mode, 6 story intro, 7 other stages.
	 */
	private static String trackPaths[] = {
		"/game_cg", "/game_menu", "/game_win", "/game_lost", "/game_chooseMap", "/game_boss", "/game_story", "/game_01"
	};
	/**
	 * Music and effects volume, 0 to 4.
	 */
	private static int musicVolume = 4;
	private static int sfxVolume = 4;
	/**
	 * Effect sound names; initAudio opens the first one.
	 */
	private static String sfxNames[];
	private static Player bgmPlayer;
	private static Player sfxPlayer;
	private static VolumeControl volumeControl;
	/**
	 * Levels bought for each item in the shop, 0 to 3; they scale the item strength during play.
	 */
	private static int toolTimeLevel;
	static int arrowBombLevel;
	static int typeBombLevel;
	private static int showHintLevel;
	static int randomBombLevel;
	static int spiteTimeLevel;
	static int changeStageBoxLevel;
	static int stageBombLevel;
	/**
	 * Shop count per slot in slot order: 0 toolTimeLevel, 1 arrowBombLevel, 2 showHintLevel, 3
	 * typeBombLevel, 4 randomBombLevel, 5 spiteTimeLevel, 6 stageBombLevel, 7 changeStageBoxLevel;
	 * drawItemShop changes each count together with its level field.
	 */
	private static int itemCounts[] = {
		toolTimeLevel, arrowBombLevel, showHintLevel, typeBombLevel, randomBombLevel, spiteTimeLevel, stageBombLevel, changeStageBoxLevel
	};
	static int perfectCount;
	/**
	 * Start of the current hint display; checkHintTimeout ends it.
	 */
	static long hintStartTime;
	/**
	 * Frame of the hint marker, 0 to 2.
	 */
	private static byte hintMarkerFrame = 0;
	static boolean hintShowing;
	/**
	 * Item effect state: position, frame, type (1 shows hints, 2 clears the board) and step speed.
	 */
	private static long effectEndTime;
	private static int effectX = 10;
	private static int effectY = 10;
	private static int effectFrame = 0;
	private static boolean itemEffectOn;
	private static byte effectType = 0;
	private static int effectSpeed = 0;
	/**
	 * Tiles cleared so far by fireMatchingUnits toward its cap, kept between calls.
	 */
	private static int firedCount = 0;
	/**
	 * Shell index last hit by activateNeighbors, and the blast centre.
	 */
	private static int targetCell;
	private static int blastRow;
	private static int blastCol;
	/**
	 * Tiles in the current combo; resetCombo zeroes it after 2000 ms without a combo.
	 */
	static int comboCount;
	static int selectionState;
	static int tutorialStep, tutorialPage;
	/**
	 * Combo banner frame and its rise, from 0 down to -10.
	 */
	private static int comboBannerFrame = 0;
	private static int bannerOffset = 0;
	static boolean bannerActive = false;
	static int timerTick;
	/**
	 * Frame of the cool animation, 0 to 2.
	 */
	private static int coolFrame = 0;
	static boolean coolShowing = false;
	static long lastComboTime;
	private String mimeTypes[];
	/**
	 * X of each logo column; loadSplashImages sets 48, 120 and 190.
	 */
	private static int logoColumnX[] = {
		80, 80, 80
	};
	private int logoBounceY[];
	private int logoPhases[];
	/**
	 * Y base of the logo animation, set to 80 by loadSplashImages.
	 */
	private static int logoOffsetY = 72;
	private static int logoFrameDelay = 40;
	private int frameTable[][];
	/**
	 * Row of frameTable being drawn.
	 */
	private static int logoFrame = 0;
	private static Image logoImageA = null;
	private static Image logoImageB = null;
	/**
	 * True while the logo frames still advance.
	 */
	private static boolean logoAnimating = true;
	/**
	 * Frames held after the logo animation before loading starts.
	 */
	private int delayCounter;
	private static Image logoGameImage;
	private static Image soundAskImage;
	private static Image logoBackground = null;
	private static Image logoImages[];

	// Shells live in two doubly linked lists: the active list (head activeListHead) and the free list (head freeHead).
	private void initActorPool() {
		// All 200 shells are built up front with a reference to this canvas, so play never
		// allocates actors.
		actorPool = new Board[200];
		actorNext = new short[200];
		actorPrev = new short[200];
		sortLinks = new short[200];
		actorIds = new int[200];
		for (int i = 0; i < 200; i++) {
			actorPool[i] = new Board(this);
		}
		// Links every new shell into the free list before anything activates one.
		resetActorList();
	}

	/**
	 * Returns every shell to the free list in index order (0, 1, ... 199), empties the active
	 * list, resets each shell, and restores each shell's base anonymous id.
	 */
	private static void resetActorList() {
		activeCount = 0;
		for (int i = 0; i < 200; i++) {
			// actorNext holds the forward link and actorPrev the backward link for whichever list a
			// shell is on; -1 ends a list in either direction.
			actorNext[i] = (short) (i + 1);
			actorPrev[i] = (short) (i - 1);
			actorPool[i].slot = -1;
			actorPool[i].reset();
			// Each shell starts with an anonymous id of -(256 + index), for example -261 for shell
			// 5. Negating it and masking with SHELL_ID_BASE_MASK gives the index back in
			// findActor.
			actorIds[i] = -(256 + i);
		}
		actorPrev[0] = -1;
		// The loop gave the last shell a forward link of 200; this ends the free list there.
		actorNext[199] = -1;
		// No shell is active now, and freeHead 0 makes shell 0 the first one handed out.
		GameCanvas.activeListHead = -1;
		freeHead = 0;
	}

	/**
	 * Takes the shell at the head of the free list and moves it to the front of the active list. A
	 * non-negative id names a fixed actor recorded in actorSlots; a negative id asks for an
	 * anonymous shell. Returns null when the pool is empty, when the fixed actor already has a
	 * shell and bForce is false, or when Board.activate refuses; with bForce the mapping in
	 * actorSlots is overwritten.
	 */
	static Board activateActor(int id, boolean bForce) {
		short shell_id;
		// freeHead of -1 means all 200 shells are in use.
		if ((shell_id = (short)freeHead) < 0) {
			return null;
		}
		// an actor that already owns a shell is only activated again when forced
		if (!(id >= 0 && !bForce && actorSlots[id] >= 0) && actorPool[shell_id].activate(shell_id, id)) {
			if (id >= 0) {
				actorSlots[id] = shell_id;
			} else {
				// The anonymous id is negative, so every later id >= 0 test treats this actor as
				// anonymous.
				id = actorPool[shell_id].index = actorIds[shell_id];
			}
			// Unlinks the shell from the front of the free list; the new head's back link becomes
			// -1 so it reads as first.
			if ((freeHead = actorNext[shell_id]) >= 0) {
				actorPrev[freeHead] = -1;
			}
			// Pushes onto the front of the active list, so the newest actor is always visited
			// first from activeListHead.
			actorNext[shell_id] = (short)activeListHead;
			if (activeListHead >= 0) {
				actorPrev[activeListHead] = shell_id;
			}
			activeListHead = shell_id;
			activeCount++;
			// initKind runs only for actors with a fixed id; anonymous shells skip it.
			if (id >= 0) {
				actorPool[shell_id].initKind();
			}
			return actorPool[shell_id];
		}
		return null;
	}

	/**
	 * Moves a shell from the active list onto the front of the free list and returns its Board, or
	 * null when Board.deactivate refuses or any step throws, such as for an index outside the
	 * pool. Because freed shells go to the front, the shell freed last is the next one handed out.
	 */
	static Board deactivateActor(int shell) {
		try {
			if (!actorPool[shell].deactivate()) {
				return null;
			}
			int tmpid;
			// A fixed actor loses its actorSlots entry, so findActor activates a new shell for it
			// next time.
			if ((tmpid = actorPool[shell].index) >= 0) {
				actorSlots[tmpid] = -1;
			} else {
				// Subtracting 256 moves an anonymous id to a new value with the same low bits, for
				// example -261 to -517 for shell 5. An old handle then fails the equality check in
				// findActor instead of reaching whatever reuses the shell.
				actorIds[shell] -= 256;
			}
			// Standard doubly linked unlink: the predecessor, or activeListHead when there is
			// none, skips this shell, and the successor's back link skips it too.
			if (actorPrev[shell] >= 0) {
				actorNext[actorPrev[shell]] = actorNext[shell];
			} else {
				GameCanvas.activeListHead = actorNext[shell];
			}
			if (actorNext[shell] >= 0) {
				actorPrev[actorNext[shell]] = actorPrev[shell];
			}
			// Then the shell is pushed onto the front of the free list.
			actorPrev[shell] = -1;
			actorNext[shell] = (short)freeHead;
			if (freeHead >= 0) {
				actorPrev[freeHead] = (short)shell;
			}
			freeHead = shell;
			activeCount--;
			return actorPool[shell];
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Resolves an actor id to its Board. Negative ids are anonymous handles checked against
	 * actorIds, so a stale handle gives null; a fixed id with no shell is activated on demand with
	 * bForce set.
	 */
	private static Board findActor(int actorId) {
		int slot;
		if (actorId < 0) {
			// Example: for id -517, 517 & 255 = 5, so shell 5 is checked against actorIds[5].
			int base = -actorId & SHELL_ID_BASE_MASK;
			slot = actorId != actorIds[base] ? -1 : base;
		} else {
			slot = actorSlots[actorId];
		}
		if (slot < 0) {
			return actorId >= 0 ? activateActor(actorId, true) : null;
		}
		return actorPool[slot];
	}

	/**
	 * Ends the running step: both step counters go back to -1, the actor named by activeHead gives
	 * its shell back when it holds one, and the current-actor fields are cleared.
	 */
	private static void resetActorState() {
		stepFrame = -1;
		stepIndex = -1;
		short slot;
		if ((slot = actorSlots[activeHead]) >= 0) {
			// the flag table is never allocated, so this throws a NullPointerException
			((int[]) null)[activeHead] |= 64;
			deactivateActor(actorPool[slot].slot);
		}
		activeHead = -1;
		currentActor = null;
		dirty = false;
		isLoaded = false;
		cursorX = -1;
	}


    private int slideIndex;
    private int[][] chapterLayout;

    private static void clearCounters() {
        score = 0;
        level = 0;
    }

    /**
     * Returns the actor list and step state to their idle values. A stepIndex of -1 means no step
     * is active, so updateGame skips its step block until one is set.
     */
    private void resetGame() {
        resetActorList();
        logicTicks = 0;
        stepIndex = -1;
        stepFrame = -1;
        activeHead = -1;
        currentActor = null;
        dirty = false;
        clearCounters();
        timers2[0] = 0;
        timers2[1] = 0;
        timers2[2] = 0;
        timers2[3] = 0;
        // Requests a collection once the level references are cleared.
        System.gc();
    }

    /**
     * Runs one logic tick: the training script first checks this frame's presses against the
     * current script row, then every active actor updates, then the step sequencer advances;
     * logicTicks counts the ticks.
     */
    private void updateGame() {
        int shellIndex = activeListHead;
        if (scriptActive) {
            boolean advance = false;
            boolean advancedByAnyKey = false;
            // Columns 0 to 5 of a script row hold placement data read by placeScriptActors; every
            // column from 6 on is a key code that can advance the row, so a row with exactly 6
            // columns is not advanced here.
            for (int i = 0; i < scriptData[scriptRow].length - 6; i++) {
                short keyScan = scriptData[scriptRow][i + 6];
                // Codes below 10 are digit keys: code k tests bit 1 << (k + 4), so 0 tests bit 16
                // and 3 tests bit 128, the bits keyToMask gives for KEY_NUM0 and KEY_NUM3.
                if (keyScan < 10) {
                    if (isKeyPressed(1 << keyScan + 4)) {
                        advance = true;
                    }
                } else {
                    // Codes from 10 up name single game bits as keyToMask produces them, for
                    // example 14 waits for bit 4, which keyToMask gives for KEY_NUM4.
                    switch (keyScan) {
                        case 12:
                            if (isKeyPressed(1)) {
                                advance = true;
                            }
                            break;
                        case 14:
                            if (isKeyPressed(4)) {
                                advance = true;
                            }
                            break;
                        case 15:
                            if (isKeyPressed(1048576)) {
                                advance = true;
                            }
                            break;
                        case 16:
                            if (isKeyPressed(8)) {
                                advance = true;
                            }
                            break;
                        case 18:
                            if (isKeyPressed(2)) {
                                advance = true;
                            }
                            break;
                        // Code 25 accepts any of three keys. It also sets advancedByAnyKey, so advancing
                        // this way leaves scriptAdvanced unchanged.
                        case 25:
                            if (isKeyPressed(1048576)
                                    || isKeyPressed(512)
                                    || isKeyPressed(2)) {
                                advance = true;
                                advancedByAnyKey = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (advance) {
                // Only advances made by a key other than code 25 set scriptAdvanced.
                if (!advancedByAnyKey) {
                    scriptAdvanced = true;
                }
                // Moving to the next row; when rows remain, placeScriptActors below repositions
                // the cursor and guide for it.
                scriptRow++;
                speakerProgress = 0;
                // Moving past the last script row ends scripted play. gameType 2 plays the win track and
                // opens screen 115. Any other type resumes the round clock and play timer
                // (gameTimer) that were paused for the script, then returns to screen 10.
                if (scriptRow >= scriptData.length) {
                    scriptActive = false;
                    barOffset = 0;
                    Board.scripted = false;
                    if (gameType == 2) {
                        closePlayer();
                        playMidi(2, 1);
                        setMode(115);
                    } else {
                        roundClock.start();
                        gameTimer.start();
                        setMode(10);
                    }
                } else {
                    placeScriptActors();
                }
            }
        }
        // Walks the active list, reading the next link before each update so an actor that
        // deactivates itself cannot redirect the walk onto the free list.
        while (shellIndex >= 0) {
            try {
                nextShell = actorNext[shellIndex];
                actorPool[shellIndex].update();
                shellIndex = nextShell;
            } catch (Exception e) {
            }
        }
        // When stepFrame is negative, the step is just starting. Every actor's order is cleared to -1
        // first, so only the actors listed for this step end up with an order.
        if (stepIndex >= 0) {
            if (stepFrame < 0) {
                for (int i = activeListHead; i >= 0; i = actorNext[i]) {
                    actorPool[i].spare = -1;
                }
                stepFrame = 0;
                stepTime = 0;
                // the step tables are null here
                for (int i = 0; i < ((byte[]) null)[stepIndex]; i++) {
                    short elem = ((short[]) null)[i];

                    Board actor = findActor(elem);
                    actor.spare = i;
                    actor.scanIndex = 0;
                    actor.hold = 0;
                    actor.checkTrigger();
                }
                // After setup the step counts as having run one frame, with stepTime already
                // advanced by 3.
                stepFrame = 1;
                stepTime = 3;
                dirty = true;
            } else {
                // Each later tick advances stepTime by 3. Once stepFrame reaches the step's
                // length, the actor state is reset.
                stepTime += 3;
                if (++stepFrame >= ((short[]) null)[stepIndex]) {
                    resetActorState();
                }
            }

        }

        logicTicks++;
    }

    /**
     * Draws the chapter backdrop for levelIndex, runs the clock bar where that theme places it,
     * then paints every active actor with priority 0 or more in ascending priority.
     */
    private void paintWorld(Graphics g) {

        g.setClip(0, 0, 240, 320);
        // Black at alpha 0x80 darkens whatever was under it; fillScreen blends it through an ARGB
        // buffer.
        fillScreen(screenGraphics, 0, 0, 240, 320, 0x80000000);
        System.out.println("level-------->" + levelIndex);
        // Each chapter theme lays out its own chapterImages. In theme 0 the clock bar is drawn
        // before images 9 and 4, so those sit over it; themes 2 and 3 run the clock bar from
        // drawHud instead.
        switch (levelIndex) {
            case 1:
                screenGraphics.drawImage(chapterImages[8], 0, chapterImages[2].getHeight(), 0);
                if (inPlayMode) {
                    updateClockBar();
                    if (barBounce) {
                        updateTimers(10);
                    }
                }
                break;

            case 2:
                screenGraphics.drawImage(chapterImages[4], 0, 0, 0);

                break;
            case 0:
                // Theme 0 stacks images up from the bottom: image 3 sits on the bottom edge, image
                // 4 above it overlapping by 3 px, and images 6, 8 and 1 rest on top of image 4.
                // Images 3 and 9 bob with bounceOffsets in opposite directions.
                screenGraphics.drawImage(chapterImages[6], 240 - chapterImages[6].getWidth(), 320 - chapterImages[3].getHeight() - chapterImages[4].getHeight() + 3 - chapterImages[6].getHeight(),
                        Graphics.TOP | Graphics.LEFT);
                screenGraphics.drawImage(chapterImages[8], 0, 320 - chapterImages[3].getHeight() - chapterImages[4].getHeight() + 3 - chapterImages[8].getHeight(),
                        Graphics.TOP | Graphics.LEFT);
                screenGraphics.drawImage(chapterImages[1], 240 - chapterImages[1].getWidth(), 320 - chapterImages[3].getHeight() - chapterImages[4].getHeight() + 3 - chapterImages[1].getHeight(),
                        Graphics.TOP | Graphics.LEFT);
                screenGraphics.drawImage(chapterImages[3], 120, 320 - chapterImages[3].getHeight() - bounceOffsets[bounceIndex],
                        Graphics.TOP | Graphics.HCENTER);

                if (inPlayMode) {
                    updateClockBar();
                    if (barBounce) {
                        updateTimers(10);
                    }
                }
                screenGraphics.drawImage(chapterImages[9], 120, 320 - chapterImages[9].getHeight() + bounceOffsets[bounceIndex],
                        Graphics.TOP | Graphics.HCENTER);
                screenGraphics.drawImage(chapterImages[4], 120, 320 - chapterImages[3].getHeight() - chapterImages[4].getHeight() + 3 + bounceOffsets[bounceIndex],
                        Graphics.TOP | Graphics.HCENTER);

                break;

            case 3:
                screenGraphics.drawImage(chapterImages[4], 0, 0, 0);

                break;
            default:
                break;
        }
        // insert every visible actor into a list sorted by layer
        int newChain = -1;
        for (int i = activeListHead; i >= 0; i = actorNext[i]) {
            int thisLayer = actorPool[i].priority;
            if (thisLayer >= 0) {
                int insertBefore = newChain;
                int insertAfter = -1;
                // Insertion into a singly linked chain through sortLinks: the walk stops at the
                // first entry whose priority is at least this one's. For two actors of equal
                // priority, the one met later in the active list, the older one, is placed first,
                // so newer actors paint over older ones.
                while (insertBefore >= 0) {
                    if (actorPool[insertBefore].priority >= thisLayer) {
                        break;
                    }
                    insertAfter = insertBefore;
                    insertBefore = sortLinks[insertBefore];
                }
                if (insertAfter < 0) {
                    newChain = i;
                } else {
                    sortLinks[insertAfter] = (short) i;
                }
                sortLinks[i] = (short) insertBefore;
            }
        }
        // Paints in chain order, lowest priority first, so higher priorities end up on top.
        nextShell = newChain;
        while (nextShell >= 0) {
            actorPool[nextShell].paint(g);
            nextShell = sortLinks[nextShell];
        }


        resetClip();
    }

    /**
     * Sets instance defaults, builds the logo frame table, goes full screen, allocates the actor
     * pool, reads both record stores, loads the shared resources and enters mode 0. The paint
     * thread is not started here; startGame does that.
     */
    public GameCanvas() {
        frameStart = 0L;
        frameEnd = 0L;
        frameDelay = 0L;
        storyHeadImage = null;
        tutorialHeadImage = null;
        splashTicks = 0;
        mode = 1;
        moreGamesBgImage = null;
        mainMenuItems = new Image[7];
        menuCursorLeft = null;
        menuCursorRight = null;
        modeCursorLeft = null;
        modeCursorRight = null;
        cursorBlink = 0;
        exitMoreImage = null;
        exitAskBgImage = null;
        exitBgImage = null;
        modeMenuItems = new Image[3];
        quitPromptImage = null;
        // The five title strips start above their places by these amounts and move down 20 per
        // frame in mode 102; the first, at -250, settles after 13 frames.
        titleStripOffsets = new int[]{-250, -230, -210, -180, -150};
        slideIndex = 0;
        // Main-menu cursor positions, one per item 32 px apart starting at y 80; paint draws the
        // right cursor 116 px to the right of each.
        menuCursorPos = new int[][]{{55, 80}, {55, 112}, {55, 144}, {55, 176}, {55, 208}, {55, 240}, {55, 272}};
        // Mode-menu cursor positions; the right cursor is drawn 105 px to the right of each.
        modeCursorPos = new int[][]{{60, 115}, {60, 140}, {60, 170}};
        slideOffset = 270;
        lineOffset = 0;
        blinkTimer = 8;
        blinkPhase = false;
        settingsRow = 0;
        vibrationChoice = 1;
        // Per-row increments for the top-list count-up, largest for the first row, so higher
        // scores climb faster.
        countUpSteps = new int[]{30, 25, 20, 15, 10};
        previousMode = -1;
        rimImages = new Image[2];
        animFrames = new Image[2];
        // Each chapterLayout row is {map image index, x, y} for a chapter piece drawn on the map.
        chapterLayout = new int[][]{{0, 13, 89}, {1, 11, 225}, {2, 114, 74}, {3, 98, 48}};
        // Centre of the blinking marker for each chapter on the map, indexed by mapChapter.
        chapterMarkPos = new int[][]{{60, 135}, {38, 236}, {171, 92}, {109, 57}};
        cursorX2 = 0;
        cursorY = 0;
        // Eight shop slots in two rows of four, 47 px apart, at y 50 and y 119; moving the cursor
        // up or down changes its index by 4.
        slotPos = new int[][]{{26, 50}, {73, 50}, {120, 50}, {167, 50}, {26, 119}, {73, 119}, {120, 119}, {167, 119}};
        // Effect sound names; initAudio opens the first and appends ".wav".
        sfxNames = new String[]{"/boxes_Bomb", "/boxes_selected", "/boxes_move", "/boxes_noMove", "/tool_create",
                "/menu_selected", "/title_selected"};
        // Content types for the players; mode 202 uses index 1 for its MIDI player.
        mimeTypes = new String[]{"audio/x-tone-seq", "audio/midi", "audio/x-wav"};
        // logoBounceY and logoPhases supply the y entries of frameTable below. Each frameTable row
        // holds three (image, y) pairs, one per logo column: image -1 hides the column, 3 and 4
        // move it to column 0's or column 2's x, and 5 selects the phase images in drawSplash.
        logoBounceY = new int[]{16, 14, 5, 1, -3, -2, 2};
        logoPhases = new int[]{18, 15, -2, 0};
        // Column 6 of each row holds a delay. The rows that read logoFrameDelay take whatever value
        // the static field holds when this runs. The first and last rows use fixed values of 500
        // and 1000.
        frameTable = new int[][]{{2, logoBounceY[6], 0, logoBounceY[6], 1, logoBounceY[6], 500}, {2, logoBounceY[2], 0, logoBounceY[2], 1, logoBounceY[2], logoFrameDelay},
                {2, logoBounceY[1], 0, logoBounceY[1], 1, logoBounceY[1], logoFrameDelay}, {2, logoBounceY[0], 0, logoBounceY[0], 1, logoBounceY[0], logoFrameDelay, 2},
                {-1, logoPhases[0], -1, logoPhases[0], -1, logoPhases[0], logoFrameDelay}, {-1, logoPhases[0], 5, logoPhases[0], -1, logoPhases[0], logoFrameDelay},
                {-1, logoPhases[0], 5, logoPhases[1], -1, logoPhases[0], logoFrameDelay}, {-1, logoPhases[0], 5, logoPhases[2], -1, logoPhases[0], logoFrameDelay},
                {-1, logoPhases[0], 5, logoPhases[3], -1, logoPhases[0], logoFrameDelay}, {-1, logoPhases[0], 5, logoPhases[0], -1, logoPhases[0], logoFrameDelay},
                {-1, logoPhases[0], 5, logoPhases[1], 5, logoPhases[0], logoFrameDelay, 1}, {-1, logoPhases[0], 5, logoPhases[2], 5, logoPhases[1], logoFrameDelay},
                {5, logoPhases[0], 5, logoPhases[3], 5, logoPhases[2], logoFrameDelay}, {5, logoPhases[1], 5, logoPhases[0], 5, logoPhases[3], logoFrameDelay},
                {5, logoPhases[2], 5, logoPhases[1], 5, logoPhases[0], logoFrameDelay}, {5, logoPhases[3], 5, logoPhases[2], 5, logoPhases[1], logoFrameDelay},
                {5, logoPhases[0], 5, logoPhases[3], 5, logoPhases[2], logoFrameDelay}, {5, logoPhases[1], 5, logoPhases[0], 5, logoPhases[3], logoFrameDelay},
                {5, logoPhases[2], 2, logoBounceY[0], 5, logoPhases[0], logoFrameDelay}, {5, logoPhases[3], 2, logoBounceY[1], 5, logoPhases[1], logoFrameDelay},
                {5, logoPhases[0], 2, logoBounceY[2], 5, logoPhases[2], logoFrameDelay}, {5, logoPhases[1], 2, logoBounceY[3], 5, logoPhases[3], logoFrameDelay},
                {5, logoPhases[2], 2, logoBounceY[4], 5, logoPhases[0], logoFrameDelay}, {5, logoPhases[3], 2, logoBounceY[5], 5, logoPhases[1], logoFrameDelay},
                {3, logoBounceY[0], 2, logoBounceY[6], 5, logoPhases[2], logoFrameDelay}, {3, logoBounceY[1], 2, logoBounceY[6], 5, logoPhases[3], logoFrameDelay},
                {3, logoBounceY[2], 2, logoBounceY[6], 5, logoPhases[0], logoFrameDelay}, {3, logoBounceY[3], 2, logoBounceY[6], 5, logoPhases[1], logoFrameDelay},
                {3, logoBounceY[4], 2, logoBounceY[6], 5, logoPhases[2], logoFrameDelay}, {3, logoBounceY[5], 2, logoBounceY[6], 5, logoPhases[3], logoFrameDelay},
                {4, logoBounceY[0], 2, logoBounceY[6], 3, logoBounceY[6], logoFrameDelay}, {4, logoBounceY[1], 2, logoBounceY[6], 3, logoBounceY[6], logoFrameDelay},
                {4, logoBounceY[2], 2, logoBounceY[6], 3, logoBounceY[6], logoFrameDelay}, {4, logoBounceY[6], 2, logoBounceY[6], 3, logoBounceY[6], 1000}};
        delayCounter = 0;
        // Full-screen mode gives the 240 by 320 area every screen draws into.
        setFullScreenMode(true);
        // The pool is built before loadResources creates the loading-screen actors.
        initActorPool();
        loadTopList();
        // The saved game lives in the first record of "GameData", with bytes 0 to 3 holding
        // chapter, stage, item points and score; record 2 holds the whole score. The store is
        // created if it does not exist. If there is no record or the read fails, the defaults are kept.
        try {
            RecordStore rs = RecordStore.openRecordStore("GameData", true);
            if (rs.getNumRecords() > 0) {
                rs.getRecord(1, recordBuffer, 0);
                savedChapter = recordBuffer[0];
                savedStage = recordBuffer[1];
                savedItemPoints = recordBuffer[2];
                // A byte keeps only the low 8 bits of the score, so 300 would read back as 44;
                // record 2, when present, replaces it with the full four-byte value.
                savedScore = recordBuffer[3];
                if (rs.getNumRecords() > 1) {
                    savedScore = readPacked(rs.getRecord(2), 0, 4);
                }
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("LoadGameRecord()----->Eccepton");
        }

        // Reads the animation data, strings, fonts and loading actors needed from the very first
        // screens.
        loadResources();
        gameType = 0;
        // The message box image is loaded to record its size as the box target and for
        // setMode(0) to use. The reference is cleared afterward, so a later use must load it
        // again.
        if (messageBoxImage == null) {
            messageBoxImage = loadImage("/messageBox_1.png");
            boxTargetW = messageBoxImage.getWidth();
            boxTargetH = messageBoxImage.getHeight();
        }
        // The splash screen starts the chain 0, 202, 203, 90 and then the title.
        setMode(0);
        messageBoxImage = null;
    }

    /**
     * Resets the load progress counter and starts run() on a new thread. Calling this twice starts
     * two loops.
     */
    final void startGame() {
        loadProgress = 0;
        Thread thread = new Thread(this);
        thread.start();
    }

    /** Reads the time-mode top 5 kept by saveTopList; an empty or unreadable store keeps zeros. */
    private static void loadTopList() {
        try {
            RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
            if (rs.getNumRecords() > 0) {
                // Five big-endian ints, as saveTopList writes them; a shorter record throws an
                // exception that is caught below, keeping the entries already read.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                for (int i = 0; i < topList.length; i++) {
                    topList[i] = in.readInt();
                }
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Writes the time-mode top 5 as record 1 of the "near" store. */
    private static void saveTopList() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < topList.length; i++) {
                out.writeInt(topList[i]);
            }
            // writeRecord pads the store with records until record 1 exists, then overwrites it.
            writeRecord(recordStoreName, 1, bytes.toByteArray());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes chapter, stage, item points and score as the four bytes of record 1 of "GameData",
     * which the constructor reads back; record 2 keeps the whole score, which a byte cannot.
     */
    private static void saveProgress() {
        // Each cast keeps the low 8 bits: chapter 0-3, stage 0-9 and item points up to 24 fit,
        // while a score of 300 stores 44.
        recordBuffer[0] = (byte) savedChapter;
        recordBuffer[1] = (byte) savedStage;
        recordBuffer[2] = (byte) savedItemPoints;
        recordBuffer[3] = (byte) savedScore;
        writeRecord("GameData", 1, recordBuffer);
        // Big-endian, high byte first, the order readPacked rebuilds: 300 is written as 0, 0, 1,
        // 44.
        writeRecord("GameData", 2, new byte[]{(byte) (savedScore >> 24), (byte) (savedScore >> 16), (byte) (savedScore >> 8), (byte) savedScore});
    }

    /** Every caller has already zeroed the saved fields, so writing them clears the save. */
    private static void clearSavedGame() {
        saveProgress();
    }

    /**
     * Writes data as record id, first appending zero-filled records of the same length until the
     * store has id records, because setRecord fails for an id that does not exist yet. Errors are
     * printed and otherwise ignored.
     */
    private static void writeRecord(String store, int id, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            while (rs.getNumRecords() < id) {
                rs.addRecord(new byte[data.length], 0, data.length);
            }
            rs.setRecord(id, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the MIDlet to destroy itself.
     */
    private static void exitGame() {
        Main.m_midlet.destroyApp(true);
    }

    /**
     * Frame loop: each pass paints synchronously through repaint and serviceRepaints, then sleeps
     * the rest of a 60 ms budget, so the game runs at most about 16 frames per second and a slower
     * frame is not padded. All game logic runs inside paint.
     */
    public final void run() {
        try {
            while (!exitRequested) {


                frameStart = System.currentTimeMillis();

                repaint();
                serviceRepaints();


                frameEnd = System.currentTimeMillis();

                // hold each frame to at least 60 ms
                frameDelay = (frameEnd - frameStart) < 60 ? (60 - (frameEnd - frameStart))
                        : 0;



                Thread.sleep(frameDelay);

            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("线程出错");
        }
        // Reached both when exitRequested ends the loop and when an exception, including an
        // interrupted sleep, breaks it.
        Main.m_midlet.destroyApp(true);

    }

    /**
     * Key state is cleared so that a key held while the canvas was hidden does not stay pressed.
     * In modes 100 and 46, the timers are left running. Music that is on is stopped.
     */
    protected final void hideNotify() {
        resetKeys();
        hidden = true;
        if (currentMode != 100 && currentMode != 46 && roundClock != null && gameTimer != null) {
            gameTimer.pause();
            roundClock.pause();
        }
        if (musicOn) {
            stopMusic();
        }
    }

    /**
     * Nothing is resumed here; resuming waits for a key on the paused message that paint draws
     * while hidden is set.
     */
    protected final void showNotify() {
    }



    /**
     * Switches screens in three phases: reset per-screen counters and animations, release the
     * images of the screen being left (previousMode), then load what the new screen needs. Images
     * are loaded only when null, so an image not released by the old screen stays cached for the
     * new one.
     */
    public final void setMode(int mode) {
        endingScrollY = 0;
        creditsY = 0;
        splashTimer = 199;
        splashFade = 199;
        hintShowing = false;
        speakerProgress = 0;
        // previousMode must be taken before currentMode is overwritten, because the release switch
        // below works on the mode being left.
        previousMode = currentMode;
        currentMode = mode;
        // Per-screen frame counts start from 0, so the map marker blink starts fresh.
        frameNo = 0;
        // Loading screens and loadLevel start at step 0 whenever they are entered.
        loadProgress = 0;
        pauseChoice = 0;
        mapFrames = 0;
        bannerActive = false;
        coolShowing = false;
        selectedIndex2 = 0;
        tengFlying = false;
        resetIntro();
        resetMenuState();

        // The second test is covered by the first, so inPlayMode is true exactly when the new mode is
        // 10.
        if (currentMode == 10 || (currentMode == 10 && levelIndex == 0 && stageIndex == 0))
            inPlayMode = true;
        else
            inPlayMode = false;

        confirmStage = 0;
        blinkIndex = 0;
        shopCursor = 0;
        selecting = false;
        slideX = -140;
        slideSpeed = 30;
        speakerProgress = 0;
        // The box shrinks back to 1 by 1, so the next screen that draws it grows it again.
        resetMessageBox();

        resetSlide();
        resetMenuState();


        // Assumes shownScores has at least 5 slots; a shorter array throws
        // ArrayIndexOutOfBoundsException here on every mode change.
        for (int i = 0; i < 5; i++) {
            shownScores[i] = 0;
        }

        // These images are dropped on every switch whatever the screens; screens that draw them
        // reload them lazily, loadingBarImage in mode 9, timeImages in drawTime and the top-list
        // drawing, hintNumImage in drawHud, messageBoxImage in drawMessageBox.
        if (loadingBarImage != null)
            loadingBarImage = null;
        if (splashImage != null) {
            splashImage = null;
        }
        messageBoxImage = null;
        Board.moveCount = 0;
        tengImage = null;
        hintNumImage = null;

        if (timeImages != null) {
            for (int i = 0; i < 2; i++) {
                timeImages[i] = null;
            }
        }


        // 释放上一个状态的资源
        switch (previousMode) {
            // Each case here drops what the matching load case below creates for that screen; an
            // image left out stays in memory after the screen is gone.
            case 0:
                splashLogoImage = null;
                splashTicks = 0;
                break;

            case 6:
                aboutTitleImage = null;
                listPanelImage = null;
                bgTileImage = null;
                break;

            case 7:
                // mainMenuItems is indexed without a null check here and when mode 7 loads, so it must be
                // allocated before mode 7 is entered or left.
                for (int i = 0; i < mainMenuItems.length; i++) {
                    if (mainMenuItems[i] != null) {
                        mainMenuItems[i] = null;
                    }
                }
                menuCursorLeft = null;
                menuCursorRight = null;
                cloudSheet = null;
                bgTileImage = null;
                signImage = null;
                break;

            case 9:
                bgTileImage = null;
                break;

            // Play images are released whenever mode 10 is left, including into the pause menu,
            // and load again on every return to mode 10.
            case 10:
                coolImage = null;
                comboBanner = null;
                hintMarkerSheet = null;
                comboDigits = null;
                scorePopupDigits = null;

                if (effectFrames != null) {
                    for (int i = 0; i < effectFrames.length; i++) {
                        effectFrames[i] = null;
                    }
                }
                slideImage = null;
                bannerImage = null;
                pauseKeyImage = null;
                break;

            case 200:
                exitAskBgImage = null;
                break;

            case 201:
                exitBgImage = null;
                exitMoreImage = null;
                break;

            // logoImages is indexed without a null check; it is allocated by loadSplashImages when
            // mode 203 is entered, which always comes before leaving it.
            case 203:
                logoGameImage = null;
                logoBackground = null;
                soundAskImage = null;
                for (int i = 0; i < logoImages.length; i++) {
                    if (logoImages[i] != null) {
                        logoImages[i] = null;
                    }
                }
                logoImageA = null;
                logoImageB = null;
                break;

            // rimImages is cleared element by element and keeps its length, so modes 16 and 109
            // can refill it with the same loop.
            case 16:
                for (int i = 0; i < rimImages.length; i++) {
                    rimImages[i] = null;
                }
                break;

            case 100:
                bgTileImage = null;
                yesNoImage = null;
                break;

            case 90:
                bgTileImage = null;
                break;

            // modeMenuItems is cleared in place, never reallocated, so mode 104 always reloads the
            // same number of slots.
            case 104:
                for (int i = 0; i < modeMenuItems.length; i++)
                    if (modeMenuItems[i] != null)
                        modeMenuItems[i] = null;

                modeCursorLeft = null;
                modeCursorRight = null;
                bgTileImage = null;
                signImage = null;
                break;

            case 97:
                listPanelImage = null;
                bgTileImage = null;
                labelImage = null;
                topListTitle = null;
                break;

            case 102:
                titleStrips = null;
                backdropImage = null;
                titleLogo = null;
                pressKeyImage = null;
                break;

            case 22:
                bgTileImage = null;
                helpTitleImage = null;
                listPanelImage = null;
                break;

            // Leaving the pause menu drops all its art, including the settings and help images it
            // may have loaded lazily.
            case 11:
                listPanelImage = null;
                buttonSheet = null;
                pauseTitleImage = null;
                softKeyImage = null;
                optionIcons = null;
                pauseCursorImage = null;
                quitPromptImage = null;
                bgTileImage = null;
                settingsImage = null;
                helpTitleImage = null;
                break;

            case 103:
                bgTileImage = null;
                listPanelImage = null;
                settingsImage = null;
                break;

            case 111:
                bounceImage = null;
                avatarSheet = null;
                storyHeadImage = null;
                break;

            case 107:
                if (listPanelImage != null)
                    listPanelImage = null;
                if (resultTitleImage != null)
                    resultTitleImage = null;
                if (resultLineImage != null)
                    resultLineImage = null;
                if (resultLabelImage != null)
                    resultLabelImage = null;
                if (numberImage != null)
                    numberImage = null;
                if (buttonSheet != null)
                    buttonSheet = null;
                softKeyImage = null;
                break;

            case 106:
                buttonSheet = null;
                shopBottomImage = null;
                topImage = null;
                backgroundImage = null;
                // Mode 106's shopImages array is released through releaseShopImages rather than
                // inline, unlike the other screens.
                releaseShopImages();
                break;

            case 105:
                if (mapImages != null) {
                    for (int i = 0; i < mapImages.length; i++) {
                        mapImages[i] = null;
                    }
                }
                break;

            // Leaving the new-or-continue menu also zeroes the shop points; the shop recomputes
            // them on entry.
            case 110:
                itemPoints = 0;
                menuImage = null;
                softKeyImage = null;
                bgTileImage = null;
                arrowImage = null;
                break;

            case 113:
                bounceImage = null;
                avatarSheet = null;
                tutorialHeadImage = null;
                skipKeyImage = null;
                break;

            case 114:
                labelImage = null;
                replayKeyImage = null;
                break;

            case 202:
                logoImage = null;
                soundPromptImage = null;
                break;

            case 204:
                moreGamesBgImage = null;
                break;

            case 109:
                stopMusic();

                if (menuImage != null)
                    menuImage = null;
                if (softKeyImage != null)
                    softKeyImage = null;
                storyBgImage = null;

                for (int i = 0; i < rimImages.length; i++) {
                    if (rimImages[i] != null)
                        rimImages[i] = null;
                }
                break;

            case 117:
                softKeyImage = null;
                break;

        }

        // 加载新状态的资源
        switch (currentMode) {
            // The splash logo is drawn by paint case 0 for 14 frames.
            case 0:
                splashTicks = 0;

                if (splashLogoImage == null)
                    splashLogoImage = loadImage("/logo/gameLogo.png");
                break;

            case 7:
                menuCursor = 0;
                returnToModeMenu = false;
                returnToMainMenu = false;

                // Menu item i is loaded from "/menu/menu0" + i + ".png", so index 3 maps to
                // "/menu/menu03.png"; an array longer than 10 would produce names like "menu010".
                for (int i = 0; i < mainMenuItems.length; i++) {
                    if (mainMenuItems[i] == null)
                        mainMenuItems[i] = loadImage((new StringBuffer()).append("/menu/menu0").append(i).append(".png").toString());
                }


                if (menuCursorLeft == null) {
                    menuCursorLeft = loadImage("/menu/menu08.png");
                }
                if (menuCursorRight == null) {
                    menuCursorRight = loadImage("/menu/menu07.png");
                }
                // Music is always stopped, but a new track starts only when musicOn is set, so
                // with it false the screen stays silent.
                stopMusic();
                if (musicOn) {
                    playMidi(1, -1);
                }

                if (cloudSheet == null) {
                    cloudSheet = loadImage("/yun.png");
                }
                if (bgTileImage == null) {
                    bgTileImage = loadImage("/qiu.png");
                }
                if (signImage == null) {
                    signImage = loadImage("/pai.png");
                }
                break;

            case 9:
                stopMusic();
                if (loadingBarImage == null)
                    loadingBarImage = loadImage("/loadingP.png");
                // A new random hint is picked only when gameType is 0; other values of gameType keep the
                // previous loadingTip.
                if (gameType == 0)
                    loadingTip = Rng.range(0, 9);
                // Recreates the loading-screen actors dropped when an earlier load reached 100.
                loadButtons();
                // loadStrings runs before the stage limit is read, and the lookup uses levelIndex
                // and stageIndex as they stand, so both must be valid indexes into levelTable.
                // Element [1] of each stage row holds the limit.
                loadStrings();
                if (!Board.stageLimitEnabled)
                    Board.stageLimit = 0;
                else
                    Board.stageLimit = levelTable[levelIndex][stageIndex][1];
                if (bgTileImage == null)
                    bgTileImage = loadImage("/qiu.png");
                break;

            // Mode 10 is re-entered from the pause menu as well as from loading, so every image
            // here is checked and loaded again after the release done on leaving.
            case 10:
                if (coolImage == null)
                    coolImage = loadImage("/cool.png");

                if (comboBanner == null)
                    comboBanner = loadImage("/gameCon.png");

                if (hintMarkerSheet == null)
                    hintMarkerSheet = loadImage("/helpHint.png");

                if (comboDigits == null)
                    comboDigits = loadImage("/conNum.png");

                if (scorePopupDigits == null)
                    scorePopupDigits = loadImage("/gameScoreANI.png");

                // Leaving mode 10 clears the elements but keeps the array, so the frames are
                // loaded again whenever the first one is missing.
                if (effectFrames == null || effectFrames[0] == null) {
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
                if (pauseKeyImage == null) {
                    pauseKeyImage = loadImage("/op_pause.png");
                }
                break;

            case 6:
                if (bounceImage == null)
                    bounceImage = loadImage("/gs_go.png");
                // Lines are split on '|' and wrapped to 160 pixels in listFont. The result is
                // cached in aboutLines and never rebuilt, so a font change after the first visit
                // has no effect.
                if (aboutLines == null)
                    aboutLines = wrapText("=关于软件=|游戏名称:|愤怒的小猫-对对碰|发行商:|示例出版商|客服电话：|000-0000-0000|邮箱：support@mail.example|",
                            160, listFont, '|');
                lineOffset = 0;
                if (bgTileImage == null)
                    bgTileImage = loadImage("/qiu.png");

                if (listPanelImage == null)
                    listPanelImage = loadImage("/kuan.png");

                if (aboutTitleImage == null) {
                    aboutTitleImage = loadImage("/guanyu.png");
                }
                break;

            case 11:
                stopMusic();
                // Both timers are paused on entering 11 so that time spent paused is not counted.
                roundClock.pause();
                gameTimer.pause();

                if (buttonSheet == null)
                    buttonSheet = loadImage("/anniu.png");

                if (pauseTitleImage == null)
                    pauseTitleImage = loadImage("/pause_markStr.png");

                if (softKeyImage == null)
                    softKeyImage = loadImage("/gameIn_op.png");

                if (optionIcons == null)
                    optionIcons = loadImage("/pause_str.png");

                if (pauseCursorImage == null)
                    pauseCursorImage = loadImage("/pause_selectBox.png");

                if (quitPromptImage == null)
                    quitPromptImage = loadImage("/jiashuyouxi.png");

                if (bgTileImage == null)
                    bgTileImage = loadImage("/qiu.png");

                if (listPanelImage == null)
                    listPanelImage = loadImage("/kuan.png");

                if (settingsImage == null)
                    settingsImage = loadImage("/shezhilingjian.png");

                if (helpTitleImage == null)
                    helpTitleImage = loadImage("/bangzhu.png");

                lineOffset = 0;
                break;

            // initStory also builds storySoftKeyImage, which paint case 16 draws without a null
            // check.
            case 16:
                initStory();
                stopMusic();
                if (musicOn) {
                    playMidi(6, -1);
                }
                storyTextRise = 0;
                slideY = 0;
                flashOn = false;
                for (int i = 0; i < rimImages.length; i++) {
                    if (rimImages[i] == null)
                        rimImages[i] = loadImage("/gs_rim_" + i + ".png");
                }
                break;

            case 22:
                if (bounceImage == null)
                    bounceImage = loadImage("/gs_go.png");
                if (bgTileImage == null)
                    bgTileImage = loadImage("/qiu.png");
                if (listPanelImage == null)
                    listPanelImage = loadImage("/kuan.png");
                if (helpTitleImage == null)
                    helpTitleImage = loadImage("/bangzhu.png");
                // Help text is wrapped at 150 pixels once and cached in helpLines for every later
                // visit.
                if (helpLines == null)
                    helpLines = wrapText(TextResources.helpText, 150, listFont, '|');
                lineOffset = 0;
                break;

            // Nothing to load; paint case 46 moves straight on to the sound prompt (100).
            case 46:
                break;

            // Loading screen between the menus and the title; only the scrolling tile is loaded
            // here, and paint loads the rest step by step.
            case 90:
                stopMusic();
                if (bgTileImage == null)
                    bgTileImage = loadImage("/qiu.png");

                break;

            case 92:
                // Modes 92 and 93 differ only in the outcome passed to Board.spawnResult and the
                // track played; the loop count of 1 is used here instead of -1.
                Board.spawnResult(0);
                stopMusic();
                if (musicOn) {
                    playMidi(2, 1);
                }
                break;

            case 93:
                Board.spawnResult(1);
                stopMusic();
                if (musicOn) {
                    playMidi(3, 1);
                }
                break;

            case 97:
                if (bgTileImage == null) {
                    bgTileImage = loadImage("/qiu.png");
                }
                if (listPanelImage == null) {
                    listPanelImage = loadImage("/kuan.png");
                }
                if (labelImage == null) {
                    labelImage = loadImage("/mcdf.png");
                }
                if (topListTitle == null) {
                    topListTitle = loadImage("/paihangfont.png");
                }
                break;

            // The backdrop starts at y 0 and scrolls up, with the speed dropping from 25 by 2 per
            // frame to a floor of 4.
            case 102:
                titleScrollY = 0;
                titleScrollSpeed = 25;
                menuX = 0;
                titleZoomW = 1;
                titleZoomH = 1;
                stopMusic();
                if (musicOn) {
                    playMidi(0, -1);
                }
                if (titleStrips == null) {
                    titleStrips = loadImage("/game_cg_clouds.png");
                }
                if (backdropImage == null) {
                    backdropImage = loadImage("/game_cg_BG.png");
                }
                if (titleLogo == null) {
                    titleLogo = loadImage("/game_cg_words.png");
                }
                if (pressKeyImage == null) {
                    pressKeyImage = loadImage("/game_cg_anyKey.png");
                }
                break;

            case 103:
                if (bgTileImage == null) {
                    bgTileImage = loadImage("/qiu.png");
                }
                if (listPanelImage == null) {
                    listPanelImage = loadImage("/kuan.png");
                }
                if (settingsImage == null) {
                    settingsImage = loadImage("/shezhilingjian.png");
                }
                break;

            case 100:
                stopMusic();
                if (bgTileImage == null) {
                    bgTileImage = loadImage("/qiu.png");
                }
                if (yesNoImage == null) {
                    yesNoImage = loadImage("/shifou.png");
                }
                break;

            // chapterCleared is cleared so a fresh run starts from the shop flow.
            case 104:
                chapterCleared = false;
                menuCursor = 0;
                for (int i = 0; i < modeMenuItems.length; i++) {
                    if (modeMenuItems[i] == null) {
                        modeMenuItems[i] = loadImage("/menu/menu1" + i + ".png");
                    }
                }
                if (modeCursorLeft == null) {
                    modeCursorLeft = loadImage("/menu/menu08.png");
                }
                if (modeCursorRight == null) {
                    modeCursorRight = loadImage("/menu/menu07.png");
                }
                if (bgTileImage == null) {
                    bgTileImage = loadImage("/qiu.png");
                }

                if (signImage == null) {
                    signImage = loadImage("/pai.png");
                }
                break;

            case 105:
                // The highlighted entry comes from levelIndex when gameType is 0 and from
                // selectedIndex2 otherwise. setMode has already set selectedIndex2 to 0 by this
                // point.
                if (gameType == 0) {
                    mapChapter = levelIndex;
                } else {
                    mapChapter = selectedIndex2;
                }
                if (storySoftKeyImage != null) {
                    storySoftKeyImage = null;
                }
                stopMusic();
                if (musicOn) {
                    playMidi(4, -1);
                }
                // A new 13-entry array on every visit, so the null test in the loop always passes
                // and all map images load again.
                mapImages = new Image[13];
                for (int i = 0; i < mapImages.length; i++) {
                    if (mapImages[i] == null) {
                        mapImages[i] = loadImage("/cm_" + i + ".png");
                    }
                }
                break;

            case 106:
                if (gameType == 0) {
                    // With gameType 0 the remaining count is savedItemPoints minus every purchased level
                    // and counter. For example, 30 with typeBombLevel 2 and randomBombLevel 3 and the rest 0 gives
                    // 25. The result can go negative because no bound is applied.
                    itemPoints = savedItemPoints - toolTimeLevel - arrowBombLevel - typeBombLevel - showHintLevel - randomBombLevel - spiteTimeLevel - changeStageBoxLevel - stageBombLevel;
                } else if (gameType == 1) {
                    toolTimeLevel = 0;
                    arrowBombLevel = 0;
                    typeBombLevel = 0;
                    showHintLevel = 0;
                    randomBombLevel = 0;
                    spiteTimeLevel = 0;
                    changeStageBoxLevel = 0;
                    stageBombLevel = 0;
                    for (int i = 0; i < itemCounts.length; i++) {
                        itemCounts[i] = 0;
                    }
                    // The time mode begins each shop visit with 24 points and nothing bought.
                    itemPoints = 24;
                    // The time mode always plays the first chapter's rows.
                    levelIndex = 0;
                }
                if (shopBottomImage == null) {
                    shopBottomImage = loadImage("/cm_4.png");
                }
                if (topImage == null) {
                    topImage = loadImage("/cm_5.png");
                }
                if (backgroundImage == null) {
                    backgroundImage = loadImage("/cm_6.png");
                }
                // shopImages is only built when null. Leaving 106 goes through releaseShopImages, so
                // whether a later visit reloads depends on that method keeping or nulling the
                // array.
                if (shopImages == null) {
                    shopImages = new Image[11];
                    for (int i = 0; i < shopImages.length; i++) {
                        if (shopImages[i] == null) {
                            shopImages[i] = loadImage("/ug_" + i + ".png");
                        }
                    }
                }
                break;

            // Result screen art; buttonSheet and softKeyImage are shared with other screens and
            // may already be cached.
            case 107:
                if (resultTitleImage == null) {
                    resultTitleImage = loadImage("/win_markStr.png");
                }
                if (resultLineImage == null) {
                    resultLineImage = loadImage("/win_line.png");
                }
                if (resultLabelImage == null) {
                    resultLabelImage = loadImage("/win_str.png");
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
                if (softKeyImage == null) {
                    softKeyImage = loadImage("/gameIn_op.png");
                }
                break;

            // Time-over overlay art.
            case 112:
                if (softKeyImage == null) {
                    softKeyImage = loadImage("/gameIn_op.png");
                }
                if (timeOverImage == null) {
                    timeOverImage = loadImage("/timeOver.png");
                }
                break;

            case 108:
                if (softKeyImage == null) {
                    softKeyImage = loadImage("/gameIn_op.png");
                }
                break;

            // New-or-continue menu art; itemPoints is cleared so nothing carries over into the
            // shop.
            case 110:
                itemPoints = 0;
                if (menuImage == null) {
                    menuImage = loadImage("/gameNew.png");
                }
                if (softKeyImage == null) {
                    softKeyImage = loadImage("/gameIn_op.png");
                }
                if (bgTileImage == null) {
                    bgTileImage = loadImage("/qiu.png");
                }
                if (arrowImage == null) {
                    arrowImage = loadImage("/chibang.png");
                }
                break;

            case 115:
                if (softKeyImage == null) {
                    softKeyImage = loadImage("/gameIn_op.png");
                }
                break;

            case 200:
                if (exitAskBgImage == null) {
                    exitAskBgImage = loadImage("/logo/last.png");
                }
                break;

            case 201:
                if (exitBgImage == null) {
                    exitBgImage = loadImage("/logo/last.png");
                }
                if (exitMoreImage == null) {
                    exitMoreImage = loadImage("/logo/more.png");
                }
                break;

            case 202:
                splashTicks = 0;
                if (logoImage == null) {
                    logoImage = loadImage("/logo/gameLogo.png");
                }

                if (soundPromptImage == null) {
                    soundPromptImage = loadImage("/logo/d_soundAsk.png");
                }

                stopMusic();

                try {
                    InputStream is;
                    // A missing MIDI resource simply leaves bgmPlayer as it was. Any failure
                    // while creating or realizing the player is printed and swallowed so the mode
                    // switch still completes.
                    if ((is = this.getClass().getResourceAsStream("/logo/sound1.mid")) != null) {
                        // mimeTypes[1] supplies the content type for the player, so mimeTypes
                        // needs at least two entries before mode 202 is entered.
                        bgmPlayer = Manager.createPlayer(is, mimeTypes[1]);
                        bgmPlayer.realize();
                        bgmPlayer.setLoopCount(1);
                    }
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("initSoundDate()------>Exception");
                }
                break;

            // loadSplashImages also restarts the logo frame counter and sets the column positions
            // used by drawSplash.
            case 203:
                loadSplashImages();
                break;

            case 204:
                if (moreGamesBgImage == null) {
                    moreGamesBgImage = loadImage("/logo/last.png");
                }
                break;

            case 117:
                stopMusic();
                if (softKeyImage == null) {
                    softKeyImage = loadImage("/gameIn_op.png");
                }
                break;

            case 114:
                if (topListTitle == null) {
                    topListTitle = loadImage("/paihangfont.png");
                }
                if (labelImage == null) {
                    labelImage = loadImage("/mcdf.png");
                }
                if (softKeyImage == null) {
                    softKeyImage = loadImage("/gameIn_op.png");
                }
                if (replayKeyImage == null) {
                    replayKeyImage = loadImage("/op_replay.png");
                }
                break;

            case 111:
                if (bounceImage == null) {
                    bounceImage = loadImage("/gs_go.png");
                }
                if (storyHeadImage == null) {
                    storyHeadImage = loadImage("/head_main.png");
                }
                if (avatarSheet == null) {
                    avatarSheet = loadImage("/head_mouth.png");
                }
                break;

            case 113:
                if (bounceImage == null) {
                    bounceImage = loadImage("/gs_go.png");
                }
                if (tutorialHeadImage == null) {
                    tutorialHeadImage = loadImage("/head_main.png");
                }
                if (skipKeyImage == null) {
                    skipKeyImage = loadImage("/op_skip.png");
                }
                if (avatarSheet == null) {
                    avatarSheet = loadImage("/head_mouth.png");
                }
                break;

            case 116:
                if (splashImage == null) {
                    splashImage = loadImage("/pass.png");
                }

                stopMusic();

                if (menuImage != null)
                    menuImage = null;

                if (softKeyImage != null)
                    softKeyImage = null;

                stopMusic();
                initStory();
                break;

            case 109:
                stopMusic();
                if (menuImage != null)
                    menuImage = null;
                if (softKeyImage != null)
                    softKeyImage = null;
                // storyBgImage is loaded only here and released only when leaving 109.
                if (storyBgImage == null)
                    storyBgImage = loadImage("/gameStory_BG.png");
                stopMusic();
                initStory();
                for (int i = 0; i < rimImages.length; i++) {
                    if (rimImages[i] == null)
                        rimImages[i] = loadImage("/gs_rim_" + i + ".png");

                }
                break;

            // Ending screen needs only the button sheet for its right soft-key button.
            case 118:
                if (buttonSheet == null) {
                    buttonSheet = loadImage("/anniu.png");
                }
                break;
        }
    }


    private void quitLevel() {
        unloadLevel(true);
    }

    /**
     * Vibrates for duration ms only when vibration is enabled in the options.
     */
    static void vibrateFor(int duration) {
        if (vibrationOn) {
            Display.getDisplay(Main.m_midlet).vibrate(duration);
        }
    }

    /**
     * Vibrates for 500 ms when vibration is enabled; the one call in this class passes 500 as
     * well.
     */
    static void vibrateLong(int duration) {
        if (vibrationOn) {
            Display.getDisplay(Main.m_midlet).vibrate(500);
        }
    }

    private static void updateTimers(int tick) {
        // Timer.update runs on every call, before the 10 ms check.
        roundClock.update();
        gameTimer.update();

        // The timers are synced at most once every 10 ms, and each sync clears barBounce, ending
        // the clock bar's bounce.
        if (System.currentTimeMillis() - lastTick >= 10L) {
            barBounce = false;
            roundClock.update();
            gameTimer.update();
            lastTick = System.currentTimeMillis();
        }
    }

    /**
     * Draws the clock bar along the bottom and ends the round when time is up. The bar sits at x
     * 240 + barOffset, so as barOffset falls from 0 to -205 it slides in from the right in
     * proportion to elapsed time, e.g. 35 at the end.
     */
    private void updateClockBar() {
        int row, col;

        // time has run out: leave the play screen
        if (barOffsetY <= -55 && currentMode == 10 || roundClock.remaining() == 0L) {

            // && binds tighter than ||, so a clock at zero ends the round wherever this runs,
            // while the sunk bar ends it only in mode 10. The timed mode goes to the time-over
            // screen (112); the other types go to mode 93, which plays track 3.
            if (gameType == 1) {
                setMode(112);
            } else {
                // Before leaving, every special tile on the 9 by 7 board that is still in state 0
                // gets action 22 plus its colour shifted left by five, so each colour selects its
                // own block of 32 actions; cells holding -1 or -2 are empty and are skipped.
                for (row = 0; row < 9; ++row) {
                    for (col = 0; col < 7; ++col) {
                        if (Board.grid[row][col] != -2 && Board.grid[row][col] != -1 && actorPool[Board.grid[row][col]].special && actorPool[Board.grid[row][col]].inState(0)) {
                            actorPool[Board.grid[row][col]].startAction(22 + (actorPool[Board.grid[row][col]].color << 5));
                        }
                    }
                }

                setMode(93);
            }
        }

        // barBounce false is the usual state: draw the bar and run its blink cycle. True means a
        // time bonus is landing: the bar bobs through bounceOffsets with two extra pieces, and its
        // offset is recomputed from the clock each frame.
        if (!barBounce) {
            // At -205 the bar is fully spent and starts sinking, drawn lower by barOffsetY,
            // which stepBarBlink lowers by 3 per cycle.
            if (barOffset <= -205) {
                screenGraphics.drawRegion(chapterImages[0], barFrame * 42, 0, 42, 21, 5, 240 + barOffset, 297 + barOffsetY, Graphics.TOP | Graphics.LEFT);

                if (barBlinking) {
                    stepBarBlink(100);
                } else {
                    // Once spent, the bar blinks every 100 ms and sinks 3 px per cycle; from -10
                    // it needs 15 sinks to reach -55, roughly 6 seconds at about 400 ms per cycle.
                    checkTimer(100L);
                }
            } else {
                // barFrame picks one of four 42 by 21 cells along the top of chapterImages[0], so
                // the clock icon changes through the blink.
                screenGraphics.drawRegion(chapterImages[0], barFrame * 42, 0, 42, 21, Sprite.TRANS_NONE, 240 + barOffset, 297, Graphics.TOP | Graphics.LEFT);

                if (barBlinking) {
                    stepBarBlink(100);
                } else {
                    // The blink interval spreads blinks over the round: seconds * 1000 / (205 /
                    // 6), and 205 / 6 is 34 in integer maths, so a 90 s stage blinks about every
                    // 2647 ms.
                    checkTimer(levelTable[levelIndex][stageIndex][3] * 1000 / (Math.abs(205) / 6));
                }

                bounceIndex = 0;
            }
        } else {
            screenGraphics.drawRegion(chapterImages[0], barFrame * 42, 0, 42, 21, Sprite.TRANS_NONE, 240 + barOffset, 297 + bounceOffsets[bounceIndex], Graphics.TOP | Graphics.LEFT);
            screenGraphics.drawRegion(chapterImages[0], 13, 31, 16, 15, Sprite.TRANS_NONE, 240 + barOffset, 301 + bounceOffsets[bounceIndex], Graphics.TOP | Graphics.LEFT);
            screenGraphics.drawRegion(chapterImages[0], 0, 21, 27, 10, Sprite.TRANS_NONE, 240 + barOffset - 5, 289 + bounceOffsets[bounceIndex], Graphics.TOP | Graphics.LEFT);
            // bounceIndex advances one entry per frame and holds at the last, 0.
            bounceIndex = ++bounceIndex < bounceOffsets.length ? bounceIndex : bounceOffsets.length - 1;
            // Bar offset is the elapsed fraction of the round clock scaled to 0..-205; with limit
            // 60000 and 15000 remaining it is -(205 * 45000 / 60000) = -153. A zero limit would
            // divide by zero here.
            barOffset = -(int) (205L * (roundClock.limit() - roundClock.remaining()) / roundClock.limit());
        }
    }

    /**
     * Three-phase time-bonus animation. First the banner counters grow by 10 per frame until both
     * reach the image size; then a four-frame slide strip moves right from x 0 to the bar at 240 +
     * barOffset, 20 px per frame; on arrival barBounce and bannerShown are set and the frames play
     * up to 3, when the time is added.
     */
    static void drawTimeBonus() {
        if (bannerWidth >= bannerImage.getWidth() && bannerHeight >= bannerImage.getHeight()) {
            // The slide strip holds four equal frames side by side, and slideFrame picks one.
            screenGraphics.drawRegion(slideImage, 0 + slideFrame * (slideImage.getWidth() / 4), 0, slideImage.getWidth() / 4, slideImage.getHeight(), Sprite.TRANS_NONE, 0 + bannerY, 267, 0);
            if (bannerShown) {
                if (slideFrame >= 3) {
                    resetSlide();
                    slideInActive = false;
                    barBounce = true;
                    // Finishing the slide-in adds (toolTimeLevel + 1) * 10 seconds to the round clock
                    // and (spiteTimeLevel + 1) * 10 to totalSeconds, once, because resetSlide clears
                    // bannerShown first.
                    roundClock.setRemaining(roundClock.remaining() + (toolTimeLevel + 1) * 10000);
                    totalSeconds += (spiteTimeLevel + 1) * 10;
                    vibrateLong(500);
                    return;
                }

                slideFrame = ++slideFrame > 3 ? 3 : slideFrame;
            } else {
                slideFrame = ++slideFrame < 2 ? slideFrame : 0;
                // bannerY moves 20 px per frame and stops exactly at the bar's x; with barOffset
                // -100 it stops at 140 after 7 frames.
                if ((bannerY = (bannerY += 20) < 240 + barOffset ? bannerY : 240 + barOffset) >= 240 + barOffset) {
                    barBounce = true;
                    slideFrame = 0;
                    bannerShown = true;
                }

            }
        } else {
            // During the growth phase the banner is drawn at full size; only its counters grow.
            screenGraphics.drawImage(bannerImage, 25, 300, Graphics.VCENTER | Graphics.HCENTER);
            bannerWidth = (bannerWidth += 10) < bannerImage.getWidth() ? bannerWidth : bannerImage.getWidth();
            bannerHeight = (bannerHeight += 10) < bannerImage.getHeight() ? bannerHeight : bannerImage.getHeight();
        }
    }

    /**
     * Width and height restart at 1, not 0, so the growth phase in drawTimeBonus always runs again
     * from a visible size.
     */
    private static void resetSlide() {
        slideInActive = false;
        bannerShown = false;
        bannerWidth = 1;
        bannerHeight = 1;
        bannerY = 0;
    }

    /**
     * Starts a blink cycle once delay ms have passed since the last one started; stepBarBlink then
     * steps its frames.
     */
    private static void checkTimer(long delay) {
        if (System.currentTimeMillis() - timerStart >= delay) {
            barBlinking = true;
            barFrame = 0;
            timerStart = System.currentTimeMillis();
        }
    }

    /**
     * The delay argument is not used; the cycle always steps every 100 ms. After frame 3 the bar
     * either sinks 3 pixels or is resynced to the round clock, and the cycle ends.
     */
    private static void stepBarBlink(int delay) {
        if (System.currentTimeMillis() - barFrameTime >= 100L) {
            if (barFrame == 3) {
                if (barOffset <= -205) {
                    barOffsetY -= 3;
                } else {
                    barOffset = -(int) (205L * (roundClock.limit() - roundClock.remaining()) / roundClock.limit());
                }

                barFrame = 0;
                barBlinking = false;
            } else {
                ++barFrame;
            }

            barFrameTime = System.currentTimeMillis();
        }
    }

    /**
     * Builds a list panel from five horizontal slices of listPanelImage, centred at x 120 with y
     * as the top. The slice at source rows 100 to 189 is drawn twice, 40 px apart, to stretch the
     * panel.
     */
    private static void drawListPanel(int x, int y) {
        if (listPanelImage != null) {
            screenGraphics.drawRegion(listPanelImage, 0, 50, 178, 70, Sprite.TRANS_NONE, 120, y + 23, Graphics.TOP | Graphics.HCENTER);
            screenGraphics.drawRegion(listPanelImage, 0, 0, 178, 47, Sprite.TRANS_NONE, 120, y, Graphics.TOP | Graphics.HCENTER);
            screenGraphics.drawRegion(listPanelImage, 0, 100, 178, 90, Sprite.TRANS_NONE, 120, y + 47 + 23, Graphics.TOP | Graphics.HCENTER);
            screenGraphics.drawRegion(listPanelImage, 0, 100, 178, 90, Sprite.TRANS_NONE, 120, y + 47 + 23 + 40, Graphics.TOP | Graphics.HCENTER);
            screenGraphics.drawRegion(listPanelImage, 0, 170, 178, 58, Sprite.TRANS_NONE, 120, y + 47 + 60 + 40 + 30, Graphics.TOP | Graphics.HCENTER);
        }

    }

    /**
     * Result screen of the timed mode (114): the panel drops in, and each of the five rows counts
     * up toward its top-list score.
     */
    private void drawTopListResult() {
        fillScreen(screenGraphics, 0, 0, 240, 320, Integer.MIN_VALUE);
        drawListPanel(240 / 2, 40 + listPanelY + panelBounce[panelBounceStep]);
        if (labelImage != null) {
            screenGraphics.drawRegion(labelImage, 0, 0, 38, 19, Sprite.TRANS_NONE, 61, 94 + listPanelY + panelBounce[panelBounceStep], Graphics.TOP | Graphics.LEFT);
            screenGraphics.drawRegion(labelImage, 39, 0, 38, 19, Sprite.TRANS_NONE, 142, 94 + listPanelY + panelBounce[panelBounceStep], Graphics.TOP | Graphics.LEFT);
        }

        if (topListTitle != null) {
            screenGraphics.drawImage(topListTitle, 91, 54 + listPanelY + panelBounce[panelBounceStep], Graphics.TOP | Graphics.LEFT);
        }

        if (timeImages[0] == null) {
            timeImages[0] = loadImage("/gameTime_0.png");
        }

        if (timeImages[1] == null) {
            timeImages[1] = loadImage("/gameTime_1.png");
        }

        // Rank glyphs 1 to 5 are cut from timeImages[0] read as 11 equal cells, digits 0 to 9 then
        // the separator that drawTime cuts at x 120; row i shows digit i.
        for (int index = 1; index < 6; ++index) {
            screenGraphics.drawRegion(timeImages[0], 0 + index * timeImages[0].getWidth() / 11, 0, timeImages[0].getWidth() / 11, timeImages[0].getHeight(), Sprite.TRANS_NONE, 73, 100 + index * (timeImages[0].getHeight() + 10) + listPanelY + panelBounce[panelBounceStep], 0);
        }

        for (int index = 0; index < 5; ++index) {
            Image image;
            int value;
            // The row whose top-list entry equals the current score (Board.score), when nonzero,
            // flashes by alternating between the two time images each frame.
            if (topList[index] == Board.score && Board.score != 0) {
                image = timeImages[iconIndex];
                // The displayed value counts up by its count-up step each frame and then holds at
                // the target, so it may overshoot by less than one step before the target is shown.
                value = shownScores[index] < topList[index] ? (shownScores[index] += countUpSteps[index]) : topList[index];
                drawNumber(image, value, 175, 100 + index * (timeImages[0].getHeight() + 10) + 25 + listPanelY + panelBounce[panelBounceStep], timeImages[0].getWidth() / 11, 0, 1, screenGraphics);
                iconIndex = ++iconIndex > 1 ? 0 : iconIndex;
            } else {
                image = timeImages[1];
                value = shownScores[index] < topList[index] ? (shownScores[index] += countUpSteps[index]) : topList[index];
                drawNumber(image, value, 175, 100 + index * (timeImages[0].getHeight() + 10) + 25 + listPanelY + panelBounce[panelBounceStep], timeImages[0].getWidth() / 11, 0, 1, screenGraphics);
            }
        }

        // The panel scrolls down at a speed that grows by 10 per frame up to 60 and stops at 0;
        // only after it lands does the panelBounce sequence advance, holding at its last entry.
        listPanelY = (listPanelY += scrollSpeed) > 0 ? 0 : listPanelY;
        scrollSpeed = (scrollSpeed += 10) < 60 ? scrollSpeed : 60;
        if (listPanelY == 0) {
            panelBounceStep = ++panelBounceStep < panelBounce.length ? panelBounceStep : panelBounce.length - 1;
        }

    }

    /**
     * Stage result panel (107): the same drop-in as the other panels, then time, counts and score
     * for the current gameType, plus the left soft-key button rising into place.
     */
    private void drawResults() {
        fillScreen(screenGraphics, 0, 0, 240, 320, Integer.MIN_VALUE);

        if (listPanelImage != null) {
            drawListPanel(240 / 2, 40 + listPanelY + panelBounce[panelBounceStep]);
            screenGraphics.drawImage(resultTitleImage, 120, 65 + listPanelY + panelBounce[panelBounceStep], Graphics.VCENTER | Graphics.HCENTER);
            screenGraphics.drawImage(resultLineImage, 120, 130 + listPanelY + panelBounce[panelBounceStep], Graphics.TOP | Graphics.HCENTER);
            screenGraphics.drawImage(resultLineImage, 120, 200 + listPanelY + panelBounce[panelBounceStep], Graphics.TOP | Graphics.HCENTER);
            screenGraphics.drawRegion(resultLabelImage, 0, 0, resultLabelImage.getWidth(), resultLabelImage.getHeight() / 4, Sprite.TRANS_NONE, 120, 90 + listPanelY + panelBounce[panelBounceStep], Graphics.TOP | Graphics.HCENTER);
            if (gameType == 0) {
                // gameType 0 shows playSeconds and gameType 1 shows totalSeconds; the 16-px cell
                // at x 176 of numberImage, cell 11, is drawn after the number.
                drawNumber(numberImage, playSeconds, 130, 115 + listPanelY + panelBounce[panelBounceStep], 16, 0, 1, screenGraphics);
                screenGraphics.drawRegion(numberImage, 176, 0, 16, 16, Sprite.TRANS_NONE, 140, 115 + listPanelY + panelBounce[panelBounceStep], 0);
            } else if (gameType == 1) {
                drawNumber(numberImage, totalSeconds, 130, 90 + listPanelY + panelBounce[panelBounceStep] + 25, 16, 0, 1, screenGraphics);
                screenGraphics.drawRegion(numberImage, 176, 0, 16, 16, Sprite.TRANS_NONE, 140, 115 + listPanelY + panelBounce[panelBounceStep], 0);
            }

            if (gameType == 0) {
                screenGraphics.drawRegion(resultLabelImage, 0, 19, resultLabelImage.getWidth(), resultLabelImage.getHeight() / 4, Sprite.TRANS_NONE, 96, 145 + listPanelY + panelBounce[panelBounceStep], Graphics.TOP | Graphics.HCENTER);
                screenGraphics.drawRegion(resultLabelImage, 0, 38, resultLabelImage.getWidth(), resultLabelImage.getHeight() / 4, Sprite.TRANS_NONE, 96, 171 + listPanelY + panelBounce[panelBounceStep], Graphics.TOP | Graphics.HCENTER);
            } else if (gameType == 1) {
                screenGraphics.drawRegion(resultLabelImage, 0, 38, resultLabelImage.getWidth(), resultLabelImage.getHeight() / 4, Sprite.TRANS_NONE, 96, 171 + listPanelY + panelBounce[panelBounceStep] - 10, Graphics.TOP | Graphics.HCENTER);
            }

            screenGraphics.drawRegion(resultLabelImage, 0, 57, resultLabelImage.getWidth(), resultLabelImage.getHeight() / 4, Sprite.TRANS_NONE, 120, 210 + listPanelY + panelBounce[panelBounceStep], Graphics.TOP | Graphics.HCENTER);
            // Board.hitCount is drawn centred on x 120.
            drawNumber(numberImage, Board.hitCount, 120, 235 + listPanelY + panelBounce[panelBounceStep], 16, 0, 2, screenGraphics);
            if (gameType == 0) {
                // The first count is shown as Board.maxCombo divided by three.
                drawNumber(numberImage, Board.maxCombo / 3, 127, 148 + listPanelY + panelBounce[panelBounceStep], 16, -3, 0, screenGraphics);
                drawNumber(numberImage, Board.score, 127, 175 + listPanelY + panelBounce[panelBounceStep], 16, -3, 0, screenGraphics);
            } else if (gameType == 1) {
                drawNumber(numberImage, Board.score, 127, 175 + listPanelY + panelBounce[panelBounceStep] - 10, 16, -3, 0, screenGraphics);
            }

            blinkFrame = ++blinkFrame > 3 ? 0 : blinkFrame;
            listPanelY = (listPanelY += scrollSpeed) > 0 ? 0 : listPanelY;
            scrollSpeed = (scrollSpeed += 10) < 60 ? scrollSpeed : 60;
            if (listPanelY == 0) {
                panelBounceStep = ++panelBounceStep < panelBounce.length ? panelBounceStep : panelBounce.length - 1;
            }
        }

        if (buttonSheet != null) {
            screenGraphics.drawRegion(buttonSheet, 54, 0, 54, 49, Sprite.TRANS_NONE, 0, 271 + softKeyY, 0);
            // The button rises to y 271 as softKeyY eases down to 0.
            softKeyY = (softKeyY -= softKeySpeed) < 0 ? 0 : softKeyY;
            softKeySpeed = (softKeySpeed -= 10) < 10 ? 2 : softKeySpeed;
        }

    }

    /**
     * Paints one frame of the menu and handles its keys in the same pass; the first flag set among
     * settingsOpen, helpOpen and quitPromptOpen picks the screen, else the main list shows. Keys are read
     * after drawing, so a change shows on the next frame.
     */
    private void drawPauseMenu() {
        screenGraphics.setColor(0xFFFFFF);
        screenGraphics.fillRect(0, 0, 240, 320);
        screenGraphics.drawImage(bgTileImage, 0, 0, 0);
        if (settingsOpen) {
            // Option screen: two sliders (rows 0 and 1) and a two-way toggle (row 2)
            drawListPanel(240 / 2, 40 + listPanelY + panelBounce[panelBounceStep]);
            // menuSlide is forced to 0 here, so the shared options art appears at once instead of
            // sliding in.
            menuSlide = 0;
            if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 0, 48, 115, 13, Sprite.TRANS_NONE, 63, 123, Graphics.TOP | Graphics.LEFT);
            if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 0, 48, 114, 14, Sprite.TRANS_NONE, 60, 176, Graphics.TOP | Graphics.LEFT);
            if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 0, 26, 42, 20, Sprite.TRANS_NONE, 97, 95, Graphics.TOP | Graphics.LEFT);
            if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 45, 27, 42, 20, Sprite.TRANS_NONE, 97, 149, Graphics.TOP | Graphics.LEFT);
            if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 3, 63, 38, 20, Sprite.TRANS_NONE, 54, 206, Graphics.TOP | Graphics.LEFT);
            if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 32, 0, 57, 24, Sprite.TRANS_NONE, 90, 53, Graphics.TOP | Graphics.LEFT);
            // Slider knobs sit at 65 + 21 * volume, so volumes 0 to 4 map to x 65, 86, 107, 128
            // and 149.
            if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 93, 0, 25, 24, Sprite.TRANS_NONE, 65 + 21 * musicVolume, 116 - menuSlide, Graphics.TOP | Graphics.LEFT);
            if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 42, 88, 26, 24, Sprite.TRANS_NONE, 65 + 21 * sfxVolume, 171 - menuSlide, Graphics.TOP | Graphics.LEFT);
            // Same marker jitter as on the options screen reached from the main menu.
            if (settingsRow == 2) {
                blinkPhase = !blinkPhase;
                if (blinkPhase) {
                    if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 43, 62, 26, 24, Sprite.TRANS_NONE, 144, 206 - menuSlide, Graphics.TOP | Graphics.LEFT);
                } else {
                    if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 43, 62, 26, 24, Sprite.TRANS_NONE, 146, 206 - menuSlide, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 43, 62, 26, 24, Sprite.TRANS_NONE, 145, 206 - menuSlide, Graphics.TOP | Graphics.LEFT);
            }
            if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 43, 62, 26, 24, Sprite.TRANS_NONE, 99, 206 - menuSlide, Graphics.TOP | Graphics.LEFT);
            if (settingsRow == 2) {
                // vibrationChoice 0 frames the left choice at x 95 and 1 the right choice at x
                // 141; blinkTimer alternates between the whole frame and its four corner pieces.
                if (vibrationChoice == 0) {
                    if (blinkTimer > 0) blinkTimer--;
                    else blinkTimer = 8;
                    if (blinkTimer > 4) {
                        screenGraphics.drawRegion(settingsImage, 1, 84, 34, 29, Sprite.TRANS_NONE, 95, 203 - menuSlide, Graphics.TOP | Graphics.LEFT);
                    }
                    if (blinkTimer <= 4) {
                        screenGraphics.drawRegion(settingsImage, 1, 84, 13, 13, Sprite.TRANS_NONE, 95, 202 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        screenGraphics.drawRegion(settingsImage, 22, 84, 13, 13, Sprite.TRANS_NONE, 118, 202 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        screenGraphics.drawRegion(settingsImage, 1, 102, 13, 11, Sprite.TRANS_NONE, 95, 222 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        screenGraphics.drawRegion(settingsImage, 22, 103, 13, 10, Sprite.TRANS_NONE, 118, 223 - menuSlide, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    if (blinkTimer > 0) blinkTimer--;
                    else blinkTimer = 8;
                    if (blinkTimer > 4) {
                        screenGraphics.drawRegion(settingsImage, 1, 84, 34, 29, Sprite.TRANS_NONE, 141, 203 - menuSlide, Graphics.TOP | Graphics.LEFT);
                    }
                    if (blinkTimer <= 4) {
                        screenGraphics.drawRegion(settingsImage, 1, 84, 13, 13, Sprite.TRANS_NONE, 140, 202 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        screenGraphics.drawRegion(settingsImage, 22, 84, 13, 13, Sprite.TRANS_NONE, 163, 202 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        screenGraphics.drawRegion(settingsImage, 1, 102, 13, 11, Sprite.TRANS_NONE, 140, 222 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        screenGraphics.drawRegion(settingsImage, 22, 103, 13, 10, Sprite.TRANS_NONE, 163, 223 - menuSlide, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            // Row 0 is the music slider, row 1 the effects slider, row 2 the toggle. Each slider is
            // clamped to 0..4 and shows an arrow only on the sides it can still move toward.
            switch (settingsRow) {
                default:
                    break;
                case 0:
                    if (musicVolume == 0) {
                        if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 0, 4, 11, 15, Sprite.TRANS_NONE, 175, 122 - menuSlide, Graphics.TOP | Graphics.LEFT);
                    } else {
                        if (musicVolume == 4) {
                            if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 0, 4, 11, 15, Sprite.TRANS_MIRROR, 53, 122 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        } else {
                            if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 0, 4, 11, 15, Sprite.TRANS_NONE, 175, 122 - menuSlide, Graphics.TOP | Graphics.LEFT);
                            if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 0, 4, 11, 15, Sprite.TRANS_MIRROR, 53, 122 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (isKeyPressed(4)) {
                        // Going below 0 calls playEffect(3) before the value is clamped back to 0;
                        // at 0 the track restart below is skipped and musicOn is cleared.
                        musicVolume--;
                        if (musicVolume < 0) playEffect(3);
                        if (musicVolume <= 0) {
                            musicVolume = 0;
                            stopMusic();
                            musicOn = false;
                        } else {
                            {
                                musicOn = true;
                                if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 13, 2, 16, 19, Sprite.TRANS_MIRROR, 50, 120 - menuSlide, Graphics.TOP | Graphics.LEFT);
                                stopMusic();
                                // In mode 11 a boss stage (or gameType == 1) plays track 5 and any
                                // other stage track 7; any other mode plays track 1. The same
                                // choice is repeated for the right key.
                                if (currentMode == 11 && (Board.bossStage || gameType == 1)) {
                                    playMidi(5, -1);
                                } else {
                                    if (currentMode == 11) {
                                        playMidi(7, -1);
                                    } else {
                                        playMidi(1, -1);
                                    }
                                }
                            }
                        }
                    }
                    if (isKeyPressed(8)) {
                        musicOn = true;
                        musicVolume++;
                        // At the top level 4 the right key only calls playEffect(3) and stays at 4;
                        // no track is restarted.
                        if (musicVolume > 4) {
                            playEffect(3);
                            musicVolume = 4;
                        } else {
                            if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 13, 2, 16, 19, Sprite.TRANS_NONE, 172, 121 - menuSlide, Graphics.TOP | Graphics.LEFT);
                            stopMusic();
                            if (currentMode == 11 && (Board.bossStage || gameType == 1)) {
                                playMidi(5, -1);
                            } else {
                                if (currentMode == 11) {
                                    playMidi(7, -1);
                                } else {
                                    playMidi(1, -1);
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    if (sfxVolume == 0) {
                        if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 0, 4, 11, 15, Sprite.TRANS_NONE, 175, 175 - menuSlide, Graphics.TOP | Graphics.LEFT);
                    } else {
                        if (sfxVolume == 4) {
                            if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 0, 4, 11, 15, Sprite.TRANS_MIRROR, 53, 175 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        } else {
                            if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 0, 4, 11, 15, Sprite.TRANS_NONE, 175, 175 - menuSlide, Graphics.TOP | Graphics.LEFT);
                            screenGraphics.drawRegion(settingsImage, 0, 4, 11, 15, Sprite.TRANS_MIRROR, 53, 175 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (isKeyPressed(4)) {
                        sfxVolume--;
                        // Unlike the music slider, dropping to 0 here does not call playEffect; it
                        // only clears sfxOn.
                        if (sfxVolume <= 0) {
                            sfxVolume = 0;
                            sfxOn = false;
                        } else {
                            {
                                if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 13, 2, 16, 19, Sprite.TRANS_MIRROR, 50, 175 - menuSlide, Graphics.TOP | Graphics.LEFT);
                                // A step on the effects slider that stays inside 1..4 reopens the
                                // effect player at the new volume, then plays effect 1.
                                releaseAudio();
                                initAudio();
                                playEffect(1);
                            }
                        }
                    }
                    if (isKeyPressed(8)) {
                        sfxOn = true;
                        sfxVolume++;
                        if (sfxVolume > 4) {
                            playEffect(3);
                            sfxVolume = 4;
                        } else {
                            if (settingsImage != null) screenGraphics.drawRegion(settingsImage, 13, 2, 16, 19, Sprite.TRANS_NONE, 172, 175 - menuSlide, Graphics.TOP | Graphics.LEFT);
                            releaseAudio();
                            initAudio();
                            playEffect(1);
                        }
                    }
                    break;
                case 2:
                    if (isKeyPressed(4)) {
                        vibrationChoice = 0;
                    }
                    if (isKeyPressed(8)) {
                        vibrationChoice = 1;
                    }
                    // Confirming the toggle only sets vibrationOn when vibrationChoice is 1, and then
                    // vibrates for 500 ms; vibrationChoice 0 clears it.
                    if (isKeyPressed(1048576)) {
                        System.out.println("shakelr==" + vibrationChoice);
                        if (vibrationChoice == 1) {
                            vibrationOn = true;
                            vibrateFor(500);
                        } else vibrationOn = false;
                    }
                    break;
            }
            // Up and down move between the three rows, clamped to 0..2 with no wrap.
            if (isKeyPressed(1)) {
                settingsRow--;
                if (settingsRow < 0) settingsRow = 0;
            }
            if (isKeyPressed(2)) {
                settingsRow++;
                if (settingsRow > 2) settingsRow = 2;
            }
            // Either soft key leaves the options screen. Dropping settingsImage makes the next visit
            // reload it in the main list's case 2.
            if (isKeyPressed(65536)) {
                if (settingsImage != null) settingsImage = null;
                settingsOpen = false;
            }
            if (isKeyPressed(131072)) {
                if (settingsImage != null) settingsImage = null;
                settingsOpen = false;
            }
            if (softKeyImage != null) {
                screenGraphics.drawRegion(softKeyImage, 0, 0, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, Sprite.TRANS_NONE, 0, 320 - softKeyImage.getHeight() / 2 - 5, 0);
                softKeyY -= softKeySpeed;
                // softKeyY eases toward 0: the speed drops by 10 each frame and, once under 10,
                // holds at 2. From the reset values 50/20: 30, then 20, then 18, 16, ... down to
                // 0.
                softKeyY = softKeyY < 0 ? 0 : softKeyY;
                softKeySpeed -= 10;
                softKeySpeed = softKeySpeed < 10 ? 2 : softKeySpeed;
            }
        } else if (helpOpen) {
            // Scrollable text page, five lines at a time
            if (listPanelImage != null) {
                drawListPanel(240 / 2, 40 + listPanelY + panelBounce[panelBounceStep]);
                menuSlide = 0;
                screenGraphics.drawImage(helpTitleImage, 92, 52, Graphics.TOP | Graphics.LEFT);
                listPanelY += scrollSpeed;
                // The panel falls in from listPanelY = -320. The speed grows 0, 10, 20 ... up to a
                // cap of 60 and stops at 0; only then does panelBounceStep step through panelBounce to its
                // last entry.
                listPanelY = listPanelY > 0 ? 0 : listPanelY;
                scrollSpeed += 10;
                scrollSpeed = scrollSpeed < 60 ? scrollSpeed : 60;
                if (listPanelY == 0) {
                    panelBounceStep++;
                    panelBounceStep = panelBounceStep < panelBounce.length ? panelBounceStep : panelBounce.length - 1;
                }
            }
            // helpLines is also built here, since the pause menu can open help without mode 22
            // having been visited.
            if (helpLines == null) helpLines = wrapText(TextResources.helpText, 150, listFont, '|');
            // Draws the five lines from lineOffset, which needs at least lineOffset + 5 wrapped
            // lines.
            for (int i = 0; i < 5; i++) {
                screenGraphics.setFont(listFont);
                screenGraphics.drawString(helpLines[i + lineOffset], 46, 95 + i * (listFont.getHeight() + 2) + 10, 0);
            }
            // Down scrolls only while lines remain below; up scrolls only above 0, and up is
            // ignored on a frame when down is also pressed.
            if (isKeyPressed(2)) {
                if ((lineOffset + 5) < helpLines.length) lineOffset++;
            } else {
                if (isKeyPressed(1)) {
                    if (lineOffset > 0) lineOffset--;
                }
            }
            if ((lineOffset + 5) < helpLines.length) {
                screenGraphics.drawImage(bounceImage, 187, (230) + arrowFrame, 0);
                arrowFrame++;
                arrowFrame = arrowFrame < 3 ? arrowFrame : 0;
            }
            if (softKeyImage != null) {
                screenGraphics.drawRegion(softKeyImage, 0, softKeyImage.getHeight() / 2, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, Sprite.TRANS_NONE, 240 - softKeyImage.getWidth(), 320 - softKeyImage.getHeight() / 2 - 5, 0);
                softKeyY -= softKeySpeed;
                softKeyY = softKeyY < 0 ? 0 : softKeyY;
                softKeySpeed -= 10;
                softKeySpeed = softKeySpeed < 10 ? 2 : softKeySpeed;
            }
            // Only the right soft key leaves this page. lineOffset and helpLines are kept, so a
            // return visit resumes at the same place.
            if (isKeyPressed(131072)) {
                if (bounceImage != null) {
                    bounceImage = null;
                }
                helpOpen = false;
                return;
            }
        } else if (quitPromptOpen) {
            // The quit prompt grows the message box first; its text shows only once drawMessageBox
            // reports the box open.
            drawMessageBox(120, 160, boxTargetW, boxTargetH);
            if (boxOpen) {
                screenGraphics.drawImage(quitPromptImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
            }
            if (softKeyImage != null) {
                screenGraphics.drawRegion(softKeyImage, 0, 0, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, Sprite.TRANS_NONE, 0, 320 - softKeyImage.getHeight() / 2 - 5, 0);
                screenGraphics.drawRegion(softKeyImage, 0, softKeyImage.getHeight() / 2, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, Sprite.TRANS_NONE, 240 - softKeyImage.getWidth(), 320 - softKeyImage.getHeight() / 2 - 5, 0);
            }
            // The left soft key on the quit page quits the level and also releases images and clears
            // the session before loading buttons.
            if (isKeyPressed(65536)) {
                quitLevel();
                releaseChapterImages();
                releaseAudio();
                returnToMainMenu = true;
                loadButtons();
                // Goes through loading mode 90, which at 100 sees returnToMainMenu and opens the
                // main menu.
                setMode(90);
            }
            if (isKeyPressed(131072)) {
                quitPromptOpen = false;
                if (quitPromptImage != null) {
                    quitPromptImage = null;
                }
            }
        } else {
            // Main list of four options, slid in from above before it accepts input
            if (listPanelImage != null) {
                drawListPanel(240 / 2, 40 + listPanelY + panelBounce[panelBounceStep]);
                screenGraphics.drawImage(pauseTitleImage, 240 / 2, 65 + listPanelY + panelBounce[panelBounceStep], Graphics.VCENTER | Graphics.HCENTER);
                screenGraphics.drawImage(pauseCursorImage, 240 / 2, 102 + pauseChoice * 35 + listPanelY + panelBounce[panelBounceStep], Graphics.TOP | Graphics.HCENTER);
                for (int i = 0; i < 4; i++) {
                    screenGraphics.drawRegion(optionIcons, 0, i * (optionIcons.getHeight() / 4), optionIcons.getWidth(), optionIcons.getHeight() / 4, Sprite.TRANS_NONE, 80, 105 + i * 35 + listPanelY + panelBounce[panelBounceStep], 0);
                }
                listPanelY += scrollSpeed;
                listPanelY = listPanelY > 0 ? 0 : listPanelY;
                scrollSpeed += 10;
                scrollSpeed = scrollSpeed < 60 ? scrollSpeed : 60;
                if (listPanelY == 0) {
                    panelBounceStep++;
                    panelBounceStep = panelBounceStep < panelBounce.length ? panelBounceStep : panelBounce.length - 1;
                }
            }
            if (softKeyImage != null) {
                screenGraphics.drawRegion(softKeyImage, 0, 0, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, Sprite.TRANS_NONE, 0, 320 - softKeyImage.getHeight() / 2 - 5, 0);
                screenGraphics.drawRegion(softKeyImage, 0, softKeyImage.getHeight() / 2, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, Sprite.TRANS_NONE, 240 - softKeyImage.getWidth(), 320 - softKeyImage.getHeight() / 2 - 5, 0);
                softKeyY -= softKeySpeed;
                softKeyY = softKeyY < 0 ? 0 : softKeyY;
                softKeySpeed -= 10;
                softKeySpeed = softKeySpeed < 10 ? 2 : softKeySpeed;
            }
            // Input is ignored until the slide-in has reached the last panelBounce entry, so
            // selections cannot be made while the list is still moving.
            if (panelBounceStep == panelBounce.length - 1) {
                // Up moves the highlight up, clamped at 0.
                if (isKeyPressed(1) || isKeyPressed(64)) {
                    pauseChoice--;
                    pauseChoice = pauseChoice < 0 ? 0 : pauseChoice;
                }
                // pauseChoice is clamped to 0..3 to match the four drawn options; "< 4 ? : 3" means
                // the same as a cap of 3.
                if (isKeyPressed(2) || isKeyPressed(4096)) {
                    pauseChoice++;
                    pauseChoice = pauseChoice < 4 ? pauseChoice : 3;
                }
                // Fire or the left soft key confirms the highlighted option.
                if (isKeyPressed(1048576) || isKeyPressed(65536)) {
                    {
                        // The four options map in order to play, help, options and quit. The last
                        // three each load their image lazily and set their screen flag.
                        switch (pauseChoice) {
                            case 0:
                                roundClock.start();
                                gameTimer.start();
                                stopMusic();
                                // Outside a boss stage and with gameType not 1 track 7 plays;
                                // otherwise track 5. The same rule applies for the right soft key
                                // below.
                                if (!Board.bossStage && gameType != 1) playMidi(7, -1);
                                else playMidi(5, -1);
                                setMode(10);
                                break;
                            case 1:
                                if (bounceImage == null) {
                                    bounceImage = loadImage("/gs_go.png");
                                }
                                helpOpen = true;
                                break;
                            case 2:
                                settingsOpen = true;
                                if (settingsImage == null) {
                                    settingsImage = loadImage("/shezhilingjian.png");
                                }
                                break;
                            case 3:
                                quitPromptOpen = true;
                                if (quitPromptImage == null) {
                                    quitPromptImage = loadImage("/jiashuyouxi.png");
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                // The right soft key resets the slide-in state and starts the game exactly as
                // option 0 does, also dropping the settings and quit-prompt images.
                if (isKeyPressed(131072)) {
                    playEffect(5);
                    resetMenuState();
                    roundClock.start();
                    gameTimer.start();
                    stopMusic();
                    if (!Board.bossStage && gameType != 1) playMidi(7, -1);
                    else playMidi(5, -1);
                    setMode(10);
                    if (settingsImage != null) settingsImage = null;
                    if (quitPromptImage != null) quitPromptImage = null;
                }
            }
        }
    }

    /**
     * Puts the menu back in its slide-in start state: the panel one screen height (320) above, the
     * soft keys 50 down, all sub-screens closed.
     */
    private static void resetMenuState() {
        listPanelY = -320;
        panelBounceStep = 0;
        scrollSpeed = 0;
        softKeyY = 50;
        softKeySpeed = 20;
        settingsOpen = false;
        helpOpen = false;
        quitPromptOpen = false;
    }

    /**
     * Time-over overlay of the timed mode (112): it dims the screen, shows timeOverImage, grows
     * the box counters, and on the left soft key files the score into topList, saves it and opens
     * the results (107).
     */
    private void drawTimeOver() {
        fillScreen(screenGraphics, 0, 0, 240, 320, 0x80000000);
        if (boxCurH == timeOverImage.getHeight() && boxCurW == timeOverImage.getWidth()
                && boxHeightStep == boxHeightSteps.length - 1 && boxWidthStep == boxHeightSteps.length - 1) {
            screenGraphics.drawImage(timeOverImage, 240 / 2, 320 / 2, Graphics.VCENTER | Graphics.HCENTER);
        } else screenGraphics.drawImage(timeOverImage, 240 / 2, 320 / 2, Graphics.VCENTER | Graphics.HCENTER);
        // Grow the box in steps of 50, keeping the image's aspect ratio
        if (timeOverImage.getWidth() > timeOverImage.getHeight()) {
            boxCurW += 50 * (timeOverImage.getWidth() / timeOverImage.getHeight());
            boxCurW = boxCurW < timeOverImage.getWidth() ? boxCurW : timeOverImage.getWidth();
            boxCurH += 50;
            boxCurH = boxCurH < timeOverImage.getHeight() ? boxCurH : timeOverImage.getHeight();
        } else {
            boxCurW += 50;
            boxCurW = boxCurW < timeOverImage.getWidth() ? boxCurW : timeOverImage.getWidth();
            boxCurH += 50 * (timeOverImage.getHeight() / timeOverImage.getWidth());
            boxCurH = boxCurH < timeOverImage.getHeight() ? boxCurH : timeOverImage.getHeight();
        }
        if (boxCurW >= timeOverImage.getWidth()) {
            boxCurW = timeOverImage.getWidth();
            boxWidthStep++;
            boxWidthStep = boxWidthStep < boxWidthSteps.length ? boxWidthStep : boxWidthSteps.length - 1;
        }
        if (boxCurH >= timeOverImage.getHeight()) {
            boxCurH = timeOverImage.getHeight();
            boxHeightStep++;
            boxHeightStep = boxHeightStep < boxHeightSteps.length ? boxHeightStep : boxHeightSteps.length - 1;
        }
        screenGraphics.drawRegion(softKeyImage, 0, 0, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, Sprite.TRANS_NONE, 0, 320 - softKeyImage.getHeight() / 2 - 5, 0);
        if (isKeyPressed(65536)) {
            if (gameType == 1) {
                // Put the new score in the last slot, then sort the list descending
                if (Board.score > topList[4]) topList[4] = Board.score;
                // Five passes of adjacent swaps; one entry out of place needs at most four, so the
                // list always ends sorted highest first.
                for (int i = 0; i < topList.length; i++) {
                    for (int j = 0; j < topList.length - 1; j++) {
                        if (topList[j] < topList[j + 1]) {
                            int tmp = topList[j];
                            topList[j] = topList[j + 1];
                            topList[j + 1] = tmp;
                        }
                    }
                }
            }
            // The list is saved even when gameType is not 1, so the scores are rewritten unchanged in
            // that case.
            saveTopList();
            setMode(107);
            if (softKeyImage != null) {
                softKeyImage = null;
            }
            if (timeOverImage != null) {
                timeOverImage = null;
            }
            mode = 1;
        }
    }

	/**
	 * Draws the chapter's top bar: goal progress out of the stage target, the bomb count, the
	 * score, the boss health bar on boss stages, and in mode 10 the timer. Themes 2 and 3 also run
	 * the clock bar here, because their paintWorld cases do not.
	 */
	private void drawHud() {
		blinkPulse = true;
		blinkPulse = false;
		if (Board.scoreDirty) {
			// iconIndex cycles 0,1,0,1 each frame while Board.scoreDirty is true, and it nudges the
			// score icon down by that many pixels.
			iconIndex = ++iconIndex < 2 ? iconIndex : 0;
		} else {
			Board.scoreDirty = false;
		}
		if (hintNumImage == null) {
			hintNumImage = loadImage("/hintNum.png");
		}
		// Each theme cuts its bar from chapterImages, so levelIndex must match the chapter whose
		// images are loaded.
		switch (levelIndex) {
		case 0:
			screenGraphics.drawImage(chapterImages[2], 120, 0, Graphics.TOP | Graphics.HCENTER);
			screenGraphics.drawRegion(iconSheet, 19, 0, 14, 14, Sprite.TRANS_NONE, 12, 31, 0);
			screenGraphics.drawRegion(hintNumImage, 27, 0, 9, 13, Sprite.TRANS_NONE, 35, 31, 0);
			drawNumber(hintNumImage, bombs, 44, 31, 9, 1, 0, screenGraphics);
			// Outside the timed mode the count reads progress / target, with numberSheet's cell at
			// x 100 as the separator; the timed mode shows progress alone.
			if (gameType != 1) {
				drawNumber(numberSheet, Board.goalProgress, 40, 10, 10, 0, 1, screenGraphics);
				screenGraphics.drawRegion(numberSheet, 100, 0, 10, 10, Sprite.TRANS_NONE, 40, 10, 0);
				// The target is column 1 of the stage row, the same limit that mode 9 copies into
				// Board.stageLimit.
				drawNumber(numberSheet, levelTable[levelIndex][stageIndex][1], 70, 10, 10, 0, 1, screenGraphics);
				screenGraphics.drawRegion(numberSheet, 110, 0, 10, 10, Sprite.TRANS_NONE, 10, 10, 0);
			} else {
				drawNumber(numberSheet, Board.goalProgress, 60, 10, 10, 0, 1, screenGraphics);
				screenGraphics.drawRegion(numberSheet, 110, 0, 10, 10, Sprite.TRANS_NONE, 10, 10, 0);
			}
			screenGraphics.setColor(0);
			// chapterImages[5] rests on top of image 4, using the same layout arithmetic as
			// paintWorld theme 0.
			screenGraphics.drawRegion(chapterImages[5], 77, 46, 15, 15, Sprite.TRANS_NONE, 32,
					320 - chapterImages[3].getHeight() - chapterImages[4].getHeight() + 3 - 15 + 5, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawRegion(chapterImages[5], 0, 0, 77, 61, Sprite.TRANS_NONE, 0,
					320 - chapterImages[3].getHeight() - chapterImages[4].getHeight() + 3 - chapterImages[5].getHeight() + 6, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawRegion(chapterImages[7], 150, 0, 15, 14, Sprite.TRANS_NONE, 110, 8 + iconIndex, Graphics.TOP | Graphics.LEFT);
			// The score is right-aligned ending at x 211 with 15-px digits overlapping by 4 px.
			drawNumber(chapterImages[7], Board.score, 211, 8, 15, -4, 1, screenGraphics);
			if (Board.bossStage) {
				// Rows are 22 px apart and row 6 sits at y 127, so bossRow 7 puts the boss HP frame
				// at 105. The red health bar is drawn 2 px lower.
				screenGraphics.drawImage(barImage, 118, 127 - (Board.bossRow - 6) * 22, 0);
				screenGraphics.setColor(16711680);
				// healthBarWidth is the bar's length in pixels; loadLevel sets 36, the full bar.
				screenGraphics.fillRect(120, 129 - (Board.bossRow - 6) * 22, healthBarWidth, 2);
			}
			if (currentMode == 10) {
				drawTimer();
				// In mode 10 the timer finishes the HUD; other modes drawing the HUD, such as 11
				// or 107, show it without the timer.
				return;
			}
			break;
		case 1:
			screenGraphics.drawImage(chapterImages[2], 120, 0, Graphics.TOP | Graphics.HCENTER);
			screenGraphics.drawImage(chapterImages[1], 240 - chapterImages[1].getWidth(), chapterImages[2].getHeight() + 5, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawRegion(chapterImages[6], 150, 0, 15, 14, Sprite.TRANS_NONE, 110, 8 + iconIndex, Graphics.TOP | Graphics.LEFT);
			drawNumber(chapterImages[6], Board.score, 211, 8, 15, -4, 1, screenGraphics);
			screenGraphics.drawRegion(iconSheet, 19, 0, 14, 14, Sprite.TRANS_NONE, 12, 30, 0);
			screenGraphics.drawRegion(hintNumImage, 27, 0, 9, 13, Sprite.TRANS_NONE, 35, 30, 0);
			drawNumber(hintNumImage, bombs, 44, 29, 9, 1, 0, screenGraphics);
			if (gameType != 1) {
				drawNumber(numberSheet, Board.goalProgress, 40, 10, 10, 0, 1, screenGraphics);
				screenGraphics.drawRegion(numberSheet, 100, 0, 10, 10, Sprite.TRANS_NONE, 40, 10, 0);
				drawNumber(numberSheet, levelTable[levelIndex][stageIndex][1], 70, 10, 10, 0, 1, screenGraphics);
				screenGraphics.drawRegion(numberSheet, 110, 0, 10, 10, Sprite.TRANS_NONE, 10, 10, 0);
			} else {
				drawNumber(numberSheet, Board.goalProgress, 60, 10, 10, 0, 1, screenGraphics);
				screenGraphics.drawRegion(numberSheet, 110, 0, 10, 10, Sprite.TRANS_NONE, 10, 10, 0);
			}
			if (Board.bossStage) {
				screenGraphics.drawImage(barImage, 118, 127 - (Board.bossRow - 6) * 22, 0);
				screenGraphics.setColor(16711680);
				screenGraphics.fillRect(120, 129 - (Board.bossRow - 6) * 22, healthBarWidth, 2);
			}
			if (currentMode == 10) {
				drawTimer();
				return;
			}
			break;
		case 2:
			screenGraphics.drawImage(chapterImages[1], 0, 0, 0);
			// two copies of each ground strip, scrolled at different speeds
			for (int col = 0; col < 2; col++) {
				screenGraphics.drawImage(chapterImages[2], 0 + col * chapterImages[2].getWidth() + slowScrollX, 280, 0);
				screenGraphics.drawImage(chapterImages[3], 0 + col * chapterImages[3].getWidth() + fastScrollX, 295, 0);
			}
			// Both strips wrap once they have moved past the width of chapterImages[3]. The slow
			// strip is also drawn with that width, so its wrap point only lines up if both images
			// are equally wide.
			slowScrollX = --slowScrollX < -chapterImages[3].getWidth() ? 0 : slowScrollX;
			fastScrollX = (fastScrollX -= 2) < -chapterImages[3].getWidth() ? 0 : fastScrollX;
			if (gameType != 1) {
				drawNumber(numberSheet, Board.goalProgress, 40, 10, 10, 0, 1, screenGraphics);
				screenGraphics.drawRegion(numberSheet, 100, 0, 10, 10, Sprite.TRANS_NONE, 40, 10, 0);
				drawNumber(numberSheet, levelTable[levelIndex][stageIndex][1], 70, 10, 10, 0, 1, screenGraphics);
				screenGraphics.drawRegion(numberSheet, 110, 0, 10, 10, Sprite.TRANS_NONE, 10, 10, 0);
			} else {
				drawNumber(numberSheet, Board.goalProgress, 60, 10, 10, 0, 1, screenGraphics);
				screenGraphics.drawRegion(numberSheet, 110, 0, 10, 10, Sprite.TRANS_NONE, 10, 10, 0);
			}
			drawNumber(numberSheet, Board.score, 211, 8, 10, 0, 1, screenGraphics);
			screenGraphics.drawRegion(hintNumImage, 27, 0, 9, 13, Sprite.TRANS_NONE, 36, 31, 0);
			drawNumber(hintNumImage, bombs, 42, 31, 9, 1, 0, screenGraphics);
			if (inPlayMode) {
				updateClockBar();
				// While barBounce is set the timers are synced here; a sync 10 ms after the last
				// clears barBounce again.
				if (barBounce) {
					updateTimers(10);
				}
			}
			if (Board.bossStage) {
				screenGraphics.drawImage(barImage, 118, 127 - (Board.bossRow - 6) * 22, 0);
				screenGraphics.setColor(16711680);
				screenGraphics.fillRect(120, 129 - (Board.bossRow - 6) * 22, healthBarWidth, 2);
			}
			if (currentMode == 10) {
				drawTimer();
				return;
			}
			break;
		case 3:
			screenGraphics.drawImage(chapterImages[1], 0, 0, 0);
			if (gameType != 1) {
				drawNumber(numberSheet, Board.goalProgress, 40, 10, 10, 0, 1, screenGraphics);
				screenGraphics.drawRegion(numberSheet, 100, 0, 10, 10, Sprite.TRANS_NONE, 40, 10, 0);
				drawNumber(numberSheet, levelTable[levelIndex][stageIndex][1], 70, 10, 10, 0, 1, screenGraphics);
				screenGraphics.drawRegion(numberSheet, 110, 0, 10, 10, Sprite.TRANS_NONE, 10, 10, 0);
			} else {
				drawNumber(numberSheet, Board.goalProgress, 60, 10, 10, 0, 1, screenGraphics);
				screenGraphics.drawRegion(numberSheet, 110, 0, 10, 10, Sprite.TRANS_NONE, 10, 10, 0);
			}
			drawNumber(numberSheet, Board.score, 180, 10, 10, 0, 1, screenGraphics);
			screenGraphics.drawRegion(hintNumImage, 27, 0, 9, 13, Sprite.TRANS_NONE, 39, 33, 0);
			drawNumber(hintNumImage, bombs, 47, 33, 9, 1, 0, screenGraphics);
			if (inPlayMode) {
				updateClockBar();
				if (barBounce) {
					updateTimers(10);
				}
			}
			if (Board.bossStage) {
				screenGraphics.drawImage(barImage, 118, 127 - (Board.bossRow - 6) * 22, 0);
				screenGraphics.setColor(16711680);
				screenGraphics.fillRect(120, 129 - (Board.bossRow - 6) * 22, healthBarWidth, 2);
			}
			if (currentMode == 10) {
				drawTimer();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Flips clockBlinkOn once interval ms have passed since the last flip; at 60 ms frames a 50 ms
	 * interval flips it on every frame.
	 */
	private static void updateBlink(long interval) {
		if (System.currentTimeMillis() - lastBlinkTime >= interval) {
			clockBlinkOn = !clockBlinkOn;
			lastBlinkTime = System.currentTimeMillis();
		}
	}

	// red frame around the screen that steps inwards while time is running out
	private static void drawWarningFrame(int interval) {
		screenGraphics.setColor(16711680);
		switch (warningStep) {
		case 0:
			screenGraphics.drawRect(0, 0, 239, 319);
			break;
		case 1:
			screenGraphics.drawRect(0, 0, 239, 319);
			screenGraphics.drawRect(1, 1, 237, 317);
			break;
		case 2:
			screenGraphics.drawRect(1, 1, 237, 317);
			screenGraphics.drawRect(2, 2, 235, 315);
			break;
		case 3:
			screenGraphics.drawRect(2, 2, 235, 315);
			screenGraphics.drawRect(3, 3, 233, 313);
			break;
		default:
			break;
		}
		// The step advances only after interval ms, so the sweep follows the rate drawTimer picks,
		// 50 or 200 ms.
		if (System.currentTimeMillis() - lastSweepTime >= interval) {
			warningStep = ++warningStep > 3 ? 0 : warningStep;
			lastSweepTime = System.currentTimeMillis();
		}
	}

	// draws the timer as mm:ss with the given digit set
	private void drawTime(int offsetX, int offsetY, int digitSet) {
		if (timeImages[0] == null) {
			timeImages[0] = loadImage("/gameTime_0.png");
		}
		if (timeImages[1] == null) {
			timeImages[1] = loadImage("/gameTime_1.png");
		}
		// Minutes and seconds are both cut from the remaining milliseconds: 125000 ms gives 2
		// minutes and 125 % 60 = 5 seconds. The long is cast to int before dividing, so values
		// above Integer.MAX_VALUE wrap.
		drawNumber(timeImages[digitSet], (int) roundClock.remaining() / 60000, offsetX + 128 + 10 - 3, 270 - offsetY, 12, 0, 1, screenGraphics);
		// The separator is the 9-pixel cell at x 120 of the digit strip, after the ten 12-pixel
		// digits.
		screenGraphics.drawRegion(timeImages[digitSet], 120, 0, 9, timeImages[digitSet].getHeight(), Sprite.TRANS_NONE, offsetX + 140 - 2, 285 - offsetY - 2 + 2, Graphics.BOTTOM | Graphics.HCENTER);
		drawNumber(timeImages[digitSet], (int) roundClock.remaining() / 1000 % 60, offsetX + 150 + 10 + 3, 270 - offsetY, 12, 0, 1, screenGraphics);
		// Seconds below 10 get a 0 drawn 10 px left of the right-aligned seconds, so 5 s shows as
		// 05; minutes get the same treatment.
		if ((int) roundClock.remaining() / 1000 % 60 < 10) {
			drawNumber(timeImages[digitSet], 0, offsetX + 150 + 10 + 3 - 10, 270 - offsetY, 12, 0, 1, screenGraphics);
		}
		if ((int) roundClock.remaining() / 60000 < 10) {
			drawNumber(timeImages[digitSet], 0, offsetX + 128 + 10 - 3 - 10, 270 - offsetY, 12, 0, 1, screenGraphics);
		}
	}

	/**
	 * The blinking and the red frame start once the time left falls under 30000 ms, and always when
	 * gameType is 1. Under 10000 ms both flash every 50 ms instead of every 200 ms. Each theme
	 * gets its own offset for the time.
	 */
	private void drawTimer() {
		if (roundClock.remaining() < 30000L || gameType == 1) {
			if (roundClock.remaining() < 10000L) {
				updateBlink(50L);
				drawWarningFrame(50);
			} else {
				updateBlink(200L);
				drawWarningFrame(200);
			}
			// clockBlinkOn picks digit set 0 and the off phase picks set 1, so the time swaps between
			// the two images at the blink rate.
			if (clockBlinkOn) {
				switch (levelIndex) {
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
			switch (levelIndex) {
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
		switch (levelIndex) {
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
				// Each character's code minus '0' (48) gives the digit; the clip shows one
				// digitWidth cell while the strip is shifted left by digit * digitWidth, so digit
				// 3 with width 12 draws the strip at x - 36.
				int digit = text.charAt(pos) - 48;
				g.setClip(x, y, digitWidth, height);
				g.drawImage(digits, x + -digit * digitWidth, y, 0);
				x += digitWidth + spacing;
			}
		} else if (align == 1) {
			for (int pos = text.length() - 1; pos >= 0; pos--) {
				// Right alignment walks the digits from the last, each cell left of the previous;
				// 125 at x 211 with width 15 and spacing -4 puts 5 at 196, 2 at 185 and 1 at 174.
				int left = x - digitWidth;
				int digit = text.charAt(pos) - 48;
				g.setClip(left, y, digitWidth, height);
				g.drawImage(digits, left + -digit * digitWidth, y, 0);
				x = left - spacing;
			}
		} else if (align == 2) {
			// Centred: the run starts half its width left of x; three 16-px digits at x 120 start
			// at 96.
			int left = x - text.length() * digitWidth / 2;
			for (int pos = 0; pos < text.length(); pos++) {
				int digit = text.charAt(pos) - 48;
				g.setClip(left, y, digitWidth, height);
				g.drawImage(digits, left + -digit * digitWidth, y, 0);
				left += digitWidth + spacing;
			}
		}
		// The clip is restored to the full screen for whatever draws next.
		g.setClip(0, 0, 240, 320);
	}

	// speaker sprite has two frames side by side; it animates while the text is still appearing
	private static void drawSpeaker(int x, int y, int maxProgress) {
		if (avatarSheet != null) {
			if (slideX == 20 && boxOpen) {
				screenGraphics.drawRegion(avatarSheet, 0 + speakerFrame * (avatarSheet.getWidth() / 2), 0, avatarSheet.getWidth() / 2, avatarSheet.getHeight(), Sprite.TRANS_NONE, x + 52,
						y + 62, 0);
				// Every 50 ms speakerProgress moves up one until it reaches maxProgress, and the
				// mouth frame alternates while it moves. Once the text is complete the speaker
				// rests on frame 0.
				if (System.currentTimeMillis() - lastFrameTime >= 50L) {
					if (speakerProgress < maxProgress) {
						speakerProgress++;
						speakerFrame = ++speakerFrame > 1 ? 0 : speakerFrame;
					} else {
						speakerFrame = 0;
					}
					lastFrameTime = System.currentTimeMillis();
				}
				return;
			}
			// When the box is not open or slideX is not 20, only the first frame is drawn, 1
			// px lower than the animated frame.
			screenGraphics.drawRegion(avatarSheet, 0, 0, avatarSheet.getWidth() / 2, avatarSheet.getHeight(), Sprite.TRANS_NONE, x + 52,
					y + 63, 0);
		}
	}

	/**
	 * Collapses the box to 1 by 1 and closes it; the step counters restart so drawMessageBox grows
	 * it again.
	 */
	private static void resetMessageBox() {
		boxCurW = 1;
		boxCurH = 1;
		boxHeightStep = 0;
		boxWidthStep = 0;
		boxOpen = false;
		aboutX = 0;
	}

	/**
	 * Grows the box toward targetWidth by targetHeight and reports through boxOpen when both step
	 * counters reach the end. With a 180 by 80 target the width goes 1, 101, then caps at 180
	 * while the height caps at 80 on the second frame; the counters then reach 6 on the seventh
	 * frame, when boxOpen turns true.
	 */
	private void drawMessageBox(int x, int y, int targetWidth, int targetHeight) {
		if (messageBoxImage == null) {
			messageBoxImage = loadImage("/messageBox_1.png");
		}
		// Both branches draw the same image, and the second half of the test compares boxWidthStep
		// against boxHeightSteps's length, so the result does not depend on the growth state.
		if (boxCurH == boxTargetH && boxCurW == boxTargetW && boxHeightStep == boxHeightSteps.length - 1 && boxWidthStep == boxHeightSteps.length - 1) {
			screenGraphics.drawImage(messageBoxImage, 120, y, Graphics.VCENTER | Graphics.HCENTER);
		} else {
			screenGraphics.drawImage(messageBoxImage, 120, y, Graphics.VCENTER | Graphics.HCENTER);
		}
		// grow the box, the longer side faster so both sides finish together
		if (targetWidth > targetHeight) {
			boxCurW = (boxCurW += 50 * (targetWidth / targetHeight)) < targetWidth ? boxCurW : targetWidth;
			boxCurH = (boxCurH += 50) < targetHeight ? boxCurH : targetHeight;
		} else {
			boxCurW = (boxCurW += 50) < targetWidth ? boxCurW : targetWidth;
			boxCurH = (boxCurH += 50 * (targetHeight / targetWidth)) < targetHeight ? boxCurH : targetHeight;
		}
		if (boxCurW >= targetWidth) {
			boxCurW = targetWidth;
			boxWidthStep = ++boxWidthStep < boxWidthSteps.length ? boxWidthStep : boxWidthSteps.length - 1;
		}
		if (boxCurH >= targetHeight) {
			boxCurH = targetHeight;
			boxHeightStep = ++boxHeightStep < boxHeightSteps.length ? boxHeightStep : boxHeightSteps.length - 1;
		}
		if (boxHeightStep == boxHeightSteps.length - 1 && boxWidthStep == boxHeightSteps.length - 1) {
			boxOpen = true;
			return;
		}
		boxOpen = false;
	}

	// percent 100 releases the loading actors after drawing
	private void drawLoadingScreen(Graphics g, int percent) {
		if (currentMode == 90) {
			g.setColor(13561855);
			g.fillRect(0, 0, 240, 320);
		} else {
			g.setColor(16777215);
			g.fillRect(0, 0, 240, 320);
		}
		drawScrollingBackground(g);
		if (currentMode != 9) {
			if (loadingCell1 != null) {
				loadingCell1.color = 33024;
				loadingCell1.paint(g);
			}
			if (loadingCell2 != null) {
				loadingCell2.color = 33024;
				loadingCell2.paint(g);
			}
			if (loadingCell3 != null) {
				loadingCell3.color = 33024;
				loadingCell3.paint(g);
			}
			if (loadingCell4 != null) {
				loadingCell4.color = 33024;
				loadingCell4.paint(g);
			}
			if (loadingCell5 != null) {
				loadingCell5.color = 33024;
				loadingCell5.paint(g);
			}
			if (loadingCell6 != null) {
				loadingCell6.color = 33024;
				loadingCell6.paint(g);
			}
			if (loadingLabel != null) {
				loadingLabel.paint(g);
			}
			// Texts 16 and 12 frame the percentage, whose digits come from the loading font at x
			// 115.
			drawText(loadingFontText[16], screenGraphics, 75, 305, 200, 0, 16777215, 0);
			drawNumber(loadProgress, screenGraphics, 115, 305, 0);
			drawText(loadingFontText[12], screenGraphics, 150, 305, 200, 0, 16777215, 0);
		} else {
			if (gameType == 1) {
				drawText(loadingFontText[28], screenGraphics, 120, 110, 200, 2, 16777215, 0);
			} else if (gameType == 2) {
				drawText(loadingFontText[27], screenGraphics, 120, 110, 200, 2, 16777215, 0);
			} else {
				// The tip text index is 17 + loadingTip. It is only used when gameType is neither 1
				// nor 2, since those types have fixed texts 28 and 27.
				drawText(loadingFontText[17 + loadingTip], screenGraphics, 120, 140, 200, 2, 16777215, 0);
			}
			// Bar frame i is the 9-px strip at y 20 + 9i of loadingBarImage; its frame is the
			// image's top 21 px drawn over it.
			screenGraphics.drawRegion(loadingBarImage, 5, 20 + loadingBarFrame * 9, 173, 9, Sprite.TRANS_NONE, 120, 286, Graphics.TOP | Graphics.HCENTER);
			loadingBarFrame = ++loadingBarFrame > 16 ? 0 : loadingBarFrame;
			screenGraphics.drawRegion(loadingBarImage, 0, 0, loadingBarImage.getWidth(), 21, Sprite.TRANS_NONE, 120, 280, Graphics.TOP | Graphics.HCENTER);
			drawText(loadingFontText[16], screenGraphics, 75, 305, 200, 0, 16777215, 0);
			drawNumber(loadProgress, screenGraphics, 115, 305, 0);
			drawText(loadingFontText[12], screenGraphics, 150, 305, 200, 0, 16777215, 0);
		}
		// Each loading actor is deactivated before its field is cleared, so loadButtons has to
		// create it again before it is drawn again.
		if (percent == 100) {
			if (bgImage2 != null) {
				bgImage2 = null;
			}
			if (loadingCell1 != null) {
				deactivateActor(loadingCell1.slot);
				loadingCell1 = null;
			}
			if (loadingCell2 != null) {
				deactivateActor(loadingCell2.slot);
				loadingCell2 = null;
			}
			if (loadingCell3 != null) {
				deactivateActor(loadingCell3.slot);
				loadingCell3 = null;
			}
			if (loadingCell4 != null) {
				deactivateActor(loadingCell4.slot);
				loadingCell4 = null;
			}
			if (loadingCell5 != null) {
				deactivateActor(loadingCell5.slot);
				loadingCell5 = null;
			}
			if (loadingCell6 != null) {
				deactivateActor(loadingCell6.slot);
				loadingCell6 = null;
			}
			if (loadingLabel != null) {
				deactivateActor(loadingLabel.slot);
				loadingLabel = null;
			}
		}
	}

	/**
	 * Puts every menu intro animation back at its start: panel and sign positions and bounces,
	 * history marks, mode flags, cursor and slide offsets.
	 */
	private void resetIntro() {
		scrollOffsetY = 0;
		scrollOffsetX = 0;
		// The dropping panel starts just below the 320 px screen and the menu sign 60 px above it.
		// The side panels start off-screen: the left one at -171 and the right one at the 240 px
		// edge.
		panelY = 320;
		panelLanded = false;
		signY = -60;
		signLanded = false;
		historyBuffer[0] = 0;
		historyBuffer[1] = 0;
		historyBuffer[2] = 0;
		historyBuffer[3] = 0;
		historyBuffer[4] = 0;
		historyBuffer[5] = 0;
		modeSelected[0] = false;
		modeSelected[1] = false;
		modeSelected[2] = false;
		modeSelected[3] = false;
		modeSelected[4] = false;
		// historyIndex -1 means no choice has been made yet.
		historyIndex = -1;
		historyFull = false;
		menuCursor = 0;
		// Both bounce counters start at 3 here, not the 5 they were declared with, so a reset
		// intro rebounds three times.
		jumpLimit = 3;
		signBounce = 3;
		panelRebound = false;
		signRebound = false;
		introX = -171;
		introY = 240;
		outroX = -75;
		menuSlide = 266;
	}

    /**
     * Drops menu art before heavier screens; the screens that need it reload it lazily, as
     * drawMenuSign does for signImage.
     */
    private void releaseMenuImages() {
        if (signImage != null) { signImage = null; }
        if (cloudSheet != null) { cloudSheet = null; }
        if (quitPromptImage != null) { quitPromptImage = null; }
        if (arrowImage != null) { arrowImage = null; }
        System.gc();
    }

    private static void drawScrollingBackground(Graphics graphics) {
        // Screens without bgTileImage draw no background and leave the offsets unchanged.
        if (bgTileImage == null) return;

        scrollOffsetX++;
        scrollOffsetY++;

        if (scrollOffsetX >= bgTileImage.getWidth()) scrollOffsetX = 0;
        if (scrollOffsetY >= bgTileImage.getHeight()) scrollOffsetY = 0;

        // The background tile scrolls diagonally by one pixel per frame in both axes and wraps at
        // its own size. Four drawRegion calls cover the four quadrants so the tile seamlessly
        // wraps:
        // for a 100x80 image at offset (30,20), the main block is 70x60 drawn at (30,20), and the
        // three wrapped strips fill the 30-pixel left band and 20-pixel top band.
        graphics.drawRegion(bgTileImage,
                0, 0, bgTileImage.getWidth() - scrollOffsetX, bgTileImage.getHeight() - scrollOffsetY,
                Sprite.TRANS_NONE, scrollOffsetX, scrollOffsetY, Graphics.TOP | Graphics.LEFT);

        graphics.drawRegion(bgTileImage,
                0, bgTileImage.getHeight() - scrollOffsetY, bgTileImage.getWidth() - scrollOffsetX, scrollOffsetY,
                Sprite.TRANS_NONE, scrollOffsetX, 0, Graphics.TOP | Graphics.LEFT);

        graphics.drawRegion(bgTileImage,
                bgTileImage.getWidth() - scrollOffsetX, bgTileImage.getHeight() - scrollOffsetY, scrollOffsetX, scrollOffsetY,
                Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);

        graphics.drawRegion(bgTileImage,
                bgTileImage.getWidth() - scrollOffsetX, 0, scrollOffsetX, bgTileImage.getHeight() - scrollOffsetY,
                Sprite.TRANS_NONE, 0, scrollOffsetY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Bounce animation for a dropping panel. Each call lowers panelY by 100 and clamps at 5; while
     * jumpLimit is positive, calls alternate between resting at 5 and rebounding to 5 + jumpLimit
     * * 3, so the bounce height shrinks by 3 each time until jumpLimit reaches 0 and panelLanded
     * stops further updates.
     */
    private static void updatePanelBounce() {
        if (panelLanded) return;

        if (panelY >= 5) {
            panelY -= 100;
            if (panelY <= 5) {
                if (jumpLimit > 0) {
                    if (panelRebound) {
                        panelY = 5;
                        panelY = (short)(5 + jumpLimit * 3);
                        jumpLimit--;
                        panelRebound = false;
                    } else {
                        panelY = 5;
                        panelRebound = true;
                    }
                } else {
                    panelY = 5;
                    panelLanded = true;
                }
            }
        }
    }

    /**
     * Same alternate-and-shrink pattern as updatePanelBounce, applied to the vertical position of the
     * menu sign image: signY rises by 50 per call and, once positive, is reset to 0 or to signBounce,
     * with signBounce dropping by one per rebound until signLanded is set.
     */
    private static void drawMenuSign(Graphics graphics) {
        if (!signLanded) {
            // signY is a short, so it starts at a negative offset and climbs by 50 per frame; the
            // sign image is drawn at that y, sliding down into view.
            signY += 50;
            if (signY > 0) {
                if (signBounce > 0) {
                    if (signRebound) {
                        signY = 0;
                        signY = (short)(signY + signBounce);
                        signBounce--;
                        signRebound = false;
                    } else {
                        signY = 0;
                        signRebound = true;
                    }
                } else {
                    signY = 0;
                    signLanded = true;
                }
            }
        }

        // The image is loaded lazily so drawing continues to work after releaseMenuImages has cleared
        // it.
        if (signImage == null) signImage = loadImage("/pai.png");
        if (signImage != null) {
            graphics.drawRegion(signImage, 0, 0, 127, 60, Sprite.TRANS_NONE, 0, signY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Appends one entry per call, but only after the menu sign has landed and until the buffer is
     * full. historyIndex is pre-incremented, so slot 0 is never written, and it is
     * clamped at maxCount; historyBuffer therefore needs at least maxCount + 1 elements.
     */
    private static void recordHistory(byte maxCount) {
        if (historyFull) return;
        if (!signLanded) return;

        historyIndex++;
        if (historyIndex > maxCount) {
            historyIndex = maxCount;
            historyFull = true;
            // The first overflow also sets modeSelected[0], and historyFull blocks every later call.
            modeSelected[0] = true;
        }
        historyBuffer[historyIndex] = 1;
    }

    /**
     * Draws the about and help frame from listPanelImage pieces, all raised by slideOffset, which
     * drops 100 per frame from 270 to 0, so the panel slides into place over three frames. The
     * title image for mode 6 or 22 goes on top.
     */
    private void drawTextPanel(Graphics graphics) {
        if (slideOffset > 0) {
            slideOffset -= 100;
            if (slideOffset <= 0) slideOffset = 0;
        }

        graphics.drawRegion(buttonSheet, 108, 0, 54, 49, Sprite.TRANS_NONE,
                240 - buttonSheet.getWidth()/3, 320 - buttonSheet.getHeight() - slideOffset, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(listPanelImage, 0, 49, 46, 44, Sprite.TRANS_NONE, 22, 59 - slideOffset, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(listPanelImage, 131, 49, 47, 44, Sprite.TRANS_NONE, 172, 59 - slideOffset, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(listPanelImage, 0, 185, 44, 43, Sprite.TRANS_NONE, 22, 225 - slideOffset, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(listPanelImage, 0, 92, 40, 86, Sprite.TRANS_NONE, 22, 102 - slideOffset, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(listPanelImage, 140, 88, 38, 104, Sprite.TRANS_NONE, 181, 96 - slideOffset, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(listPanelImage, 131, 186, 47, 42, Sprite.TRANS_NONE, 172, 226 - slideOffset, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(listPanelImage, 28, 75, 121, 125, Sprite.TRANS_NONE, 61, 82 - slideOffset, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(listPanelImage, 35, 194, 107, 34, Sprite.TRANS_NONE, 66, 234 - slideOffset, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(listPanelImage, 40, 47, 107, 31, Sprite.TRANS_NONE, 67, 57 - slideOffset, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(listPanelImage, 11, 0, 156, 48, Sprite.TRANS_NONE, 42, 35 - slideOffset, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(listPanelImage, 0, 141, 115, 54, Sprite.TRANS_NONE, 22, 183 - slideOffset, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(listPanelImage, 68, 141, 110, 54, Sprite.TRANS_NONE, 109, 181 - slideOffset, Graphics.TOP | Graphics.LEFT);

        if (currentMode == 6) graphics.drawImage(aboutTitleImage, 92, 52 - slideOffset, Graphics.TOP | Graphics.LEFT);
        if (currentMode == 22) graphics.drawImage(helpTitleImage, 92, 52 - slideOffset, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Moves three intro offsets toward rest: introX by +50 to 0 (four frames from -171), introY by
     * -50 to 108 (three frames from 240), and outroX by +20 until positive, then 1.
     */
    private static void updatePanels() {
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

    /**
     * Options screen from the main menu (103): music and effects sliders plus the vibration
     * toggle, with the same row keys as the pause menu's options page; the panel slides in as
     * menuSlide drops 266, 166, 66, 0.
     */
    private void drawOptionsScreen(Graphics graphics) {
        // The background is filled before the scrolling background tile so the tile is drawn on top
        // of it.
        fillScreen(screenGraphics, 0, 0, 240, 320, -2133921793);
        drawScrollingBackground(graphics);
        updatePanels();

        if (menuSlide > 0) {
            menuSlide -= 100;
            if (menuSlide <= 0) menuSlide = 0;
        }

        graphics.drawRegion(listPanelImage, 0, 50, 178, 35, Sprite.TRANS_NONE, 30, 64 - menuSlide, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(listPanelImage, 0, 193, 178, 35, Sprite.TRANS_NONE, 30, 231 - menuSlide, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(listPanelImage, 0, 93, 178, 65, Sprite.TRANS_NONE, 30, 99 - menuSlide, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(listPanelImage, 0, 0, 178, 48, Sprite.TRANS_NONE, 29, 40 - menuSlide, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(listPanelImage, 0, 94, 178, 68, Sprite.TRANS_NONE, 30, 163 - menuSlide, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(settingsImage, 0, 48, 115, 13, Sprite.TRANS_NONE, 63, 123 - menuSlide, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(settingsImage, 0, 48, 114, 14, Sprite.TRANS_NONE, 60, 176 - menuSlide, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(settingsImage, 0, 26, 42, 20, Sprite.TRANS_NONE, 97, 95 - menuSlide, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(settingsImage, 45, 27, 42, 20, Sprite.TRANS_NONE, 97, 149 - menuSlide, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(settingsImage, 3, 63, 38, 20, Sprite.TRANS_NONE, 54, 206 - menuSlide, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(settingsImage, 32, 0, 57, 24, Sprite.TRANS_NONE, 90, 53 - menuSlide, Graphics.TOP | Graphics.LEFT);

        if (settingsImage != null) graphics.drawRegion(settingsImage, 93, 0, 25, 24, Sprite.TRANS_NONE, 65 + musicVolume * 21, 116 - menuSlide, Graphics.TOP | Graphics.LEFT);
        if (settingsImage != null) graphics.drawRegion(settingsImage, 42, 88, 26, 24, Sprite.TRANS_NONE, 65 + sfxVolume * 21, 171 - menuSlide, Graphics.TOP | Graphics.LEFT);

        // In the vibration row, blinkPhase toggles every frame, moving the marker between x 144
        // and 146 to give a one-pixel jitter.
        if (settingsRow == 2) {
            blinkPhase = !blinkPhase;
            if (blinkPhase) {
                if (settingsImage != null) graphics.drawRegion(settingsImage, 43, 62, 26, 24, Sprite.TRANS_NONE, 144, 206 - menuSlide, Graphics.TOP | Graphics.LEFT);
            } else {
                if (settingsImage != null) graphics.drawRegion(settingsImage, 43, 62, 26, 24, Sprite.TRANS_NONE, 146, 206 - menuSlide, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            if (settingsImage != null) graphics.drawRegion(settingsImage, 43, 62, 26, 24, Sprite.TRANS_NONE, 145, 206 - menuSlide, Graphics.TOP | Graphics.LEFT);
        }
        if (settingsImage != null) graphics.drawRegion(settingsImage, 43, 62, 26, 24, Sprite.TRANS_NONE, 99, 206 - menuSlide, Graphics.TOP | Graphics.LEFT);

        // blinkTimer counts down 8 to 0 and wraps, so the selected vibration choice shows a whole 34x29
        // frame for four frames and its four split corners for the next five.
        if (settingsRow == 2) {
            if (vibrationChoice == 0) {
                if (blinkTimer > 0) blinkTimer--;
                else blinkTimer = 8;
                if (blinkTimer > 4) {
                    graphics.drawRegion(settingsImage, 1, 84, 34, 29, Sprite.TRANS_NONE, 95, 203 - menuSlide, Graphics.TOP | Graphics.LEFT);
                }
                if (blinkTimer <= 4) {
                    graphics.drawRegion(settingsImage, 1, 84, 13, 13, Sprite.TRANS_NONE, 95, 202 - menuSlide, Graphics.TOP | Graphics.LEFT);
                    graphics.drawRegion(settingsImage, 22, 84, 13, 13, Sprite.TRANS_NONE, 118, 202 - menuSlide, Graphics.TOP | Graphics.LEFT);
                    graphics.drawRegion(settingsImage, 1, 102, 13, 11, Sprite.TRANS_NONE, 95, 222 - menuSlide, Graphics.TOP | Graphics.LEFT);
                    graphics.drawRegion(settingsImage, 22, 103, 13, 10, Sprite.TRANS_NONE, 118, 223 - menuSlide, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                if (blinkTimer > 0) blinkTimer--;
                else blinkTimer = 8;
                if (blinkTimer > 4) {
                    graphics.drawRegion(settingsImage, 1, 84, 34, 29, Sprite.TRANS_NONE, 141, 203 - menuSlide, Graphics.TOP | Graphics.LEFT);
                }
                if (blinkTimer <= 4) {
                    graphics.drawRegion(settingsImage, 1, 84, 13, 13, Sprite.TRANS_NONE, 140, 202 - menuSlide, Graphics.TOP | Graphics.LEFT);
                    graphics.drawRegion(settingsImage, 22, 84, 13, 13, Sprite.TRANS_NONE, 163, 202 - menuSlide, Graphics.TOP | Graphics.LEFT);
                    graphics.drawRegion(settingsImage, 1, 102, 13, 11, Sprite.TRANS_NONE, 140, 222 - menuSlide, Graphics.TOP | Graphics.LEFT);
                    graphics.drawRegion(settingsImage, 22, 103, 13, 10, Sprite.TRANS_NONE, 163, 223 - menuSlide, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        switch (settingsRow) {
            case 0: {
                if (musicVolume == 0) {
                    if (settingsImage != null) graphics.drawRegion(settingsImage, 0, 4, 11, 15, Sprite.TRANS_NONE, 175, 122 - menuSlide, Graphics.TOP | Graphics.LEFT);
                } else if (musicVolume == 4) {
                    if (settingsImage != null) graphics.drawRegion(settingsImage, 0, 4, 11, 15, Sprite.TRANS_MIRROR, 53, 122 - menuSlide, Graphics.TOP | Graphics.LEFT);
                } else {
                    if (settingsImage != null) graphics.drawRegion(settingsImage, 0, 4, 11, 15, Sprite.TRANS_NONE, 175, 122 - menuSlide, Graphics.TOP | Graphics.LEFT);
                    if (settingsImage != null) graphics.drawRegion(settingsImage, 0, 4, 11, 15, Sprite.TRANS_MIRROR, 53, 122 - menuSlide, Graphics.TOP | Graphics.LEFT);
                }

                // Left lowers the music volume; reaching 0 stops the music and clears musicOn.
                if (isKeyPressed(4)) {
                    musicVolume--;
                    if (musicVolume < 0) playEffect(3);
                    if (musicVolume <= 0) {
                        musicVolume = 0;
                        stopMusic();
                        musicOn = false;
                    } else {
                        musicOn = true;
                        if (settingsImage != null) graphics.drawRegion(settingsImage, 13, 2, 16, 19, Sprite.TRANS_MIRROR, 50, 120 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        stopMusic();
                        // The track played depends on the mode: mode 11 with Board.bossStage or gameType
                        // equal to 1 uses 5, mode 11 otherwise uses 7, and every other mode uses 1.
                        if (currentMode == 11 && (Board.bossStage || gameType == 1)) {
                            playMidi(5, -1);
                        } else if (currentMode == 11) {
                            playMidi(7, -1);
                        } else {
                            playMidi(1, -1);
                        }
                    }
                }
                if (isKeyPressed(8)) {
                    musicOn = true;
                    musicVolume++;
                    if (musicVolume > 4) {
                        playEffect(3);
                        musicVolume = 4;
                    } else {
                        if (settingsImage != null) graphics.drawRegion(settingsImage, 13, 2, 16, 19, Sprite.TRANS_NONE, 172, 121 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        stopMusic();
                        if (currentMode == 11 && (Board.bossStage || gameType == 1)) {
                            playMidi(5, -1);
                        } else if (currentMode == 11) {
                            playMidi(7, -1);
                        } else {
                            playMidi(1, -1);
                        }
                    }
                }
                break;
            }
            case 1: {
                if (sfxVolume == 0) {
                    if (settingsImage != null) graphics.drawRegion(settingsImage, 0, 4, 11, 15, Sprite.TRANS_NONE, 175, 175 - menuSlide, Graphics.TOP | Graphics.LEFT);
                } else if (sfxVolume == 4) {
                    if (settingsImage != null) graphics.drawRegion(settingsImage, 0, 4, 11, 15, Sprite.TRANS_MIRROR, 53, 175 - menuSlide, Graphics.TOP | Graphics.LEFT);
                } else {
                    if (settingsImage != null) graphics.drawRegion(settingsImage, 0, 4, 11, 15, Sprite.TRANS_NONE, 175, 175 - menuSlide, Graphics.TOP | Graphics.LEFT);
                    graphics.drawRegion(settingsImage, 0, 4, 11, 15, Sprite.TRANS_MIRROR, 53, 175 - menuSlide, Graphics.TOP | Graphics.LEFT);
                }

                if (isKeyPressed(4)) {
                    sfxVolume--;
                    // Unlike the music row, moving down to 0 closes the effects option without a
                    // cue or reload.
                    if (sfxVolume <= 0) {
                        sfxVolume = 0;
                        sfxOn = false;
                    } else {
                        if (settingsImage != null) graphics.drawRegion(settingsImage, 13, 2, 16, 19, Sprite.TRANS_MIRROR, 50, 175 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        releaseAudio();
                        initAudio();
                        playEffect(1);
                    }
                }
                // Right raises the effects volume and turns effects on; above 4 it plays effect 3
                // and stays at 4.
                if (isKeyPressed(8)) {
                    sfxOn = true;
                    sfxVolume++;
                    if (sfxVolume > 4) {
                        playEffect(3);
                        sfxVolume = 4;
                    } else {
                        if (settingsImage != null) graphics.drawRegion(settingsImage, 13, 2, 16, 19, Sprite.TRANS_NONE, 172, 175 - menuSlide, Graphics.TOP | Graphics.LEFT);
                        releaseAudio();
                        initAudio();
                        playEffect(1);
                    }
                }
                break;
            }
            case 2: {
                if (isKeyPressed(4)) { vibrationChoice = 0; }
                if (isKeyPressed(8)) { vibrationChoice = 1; }
                // Confirming only takes effect for vibrationChoice 1, which also vibrates for 500 ms;
                // confirming with vibrationChoice 0 clears the flag.
                if (isKeyPressed(1048576)) {
                    if (vibrationChoice == 1) {
                        vibrationOn = true;
                        vibrateFor(500);
                    } else {
                        vibrationOn = false;
                    }
                }
                break;
            }
            default: break;
        }

        // The back button appears only after the panel has finished sliding in.
        if (menuSlide == 0) {
            graphics.drawRegion(buttonSheet, 53, 0, 55, 49, Sprite.TRANS_NONE, 0,
                    320 - buttonSheet.getHeight(), Graphics.TOP | Graphics.LEFT);
        }

        // The left soft key returns to the main menu; the release switch in setMode then drops
        // this screen's images.
        if (isKeyPressed(65536)) { setMode(7); }
        if (isKeyPressed(1)) { settingsRow--; if (settingsRow < 0) settingsRow = 0; }
        if (isKeyPressed(2)) { settingsRow++; if (settingsRow > 2) settingsRow = 2; }
    }

    private void drawBlackScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        // On the black screen one soft key requests exit; the other resets the menu intro animation
        // before returning to screen 7.
        if (isKeyPressed(65536)) { exitRequested = true; }
        if (isKeyPressed(131072)) { resetIntro(); setMode(7); }
    }

    /**
     * Top-list screen from the main menu (97): the panel slides up with slideOffset, shared with
     * drawTextPanel, and the five stored scores are drawn as they are, without the count-up used
     * after a round.
     */
    private void drawTopListScreen(Graphics graphics) {
        if (slideOffset > 0) {
            slideOffset -= 100;
            if (slideOffset <= 0) slideOffset = 0;
        }

        fillScreen(screenGraphics, 0, 0, 240, 320, -2133921793);
        drawScrollingBackground(graphics);
        updatePanels();

        if (timeImages[0] == null) timeImages[0] = loadImage("/gameTime_0.png");
        if (timeImages[1] == null) timeImages[1] = loadImage("/gameTime_1.png");

        graphics.drawRegion(listPanelImage, 0, 49, 178, 134, Sprite.TRANS_NONE, 32, 51 - slideOffset, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(listPanelImage, 0, 134, 178, 94, Sprite.TRANS_NONE, 32, 185 - slideOffset, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(listPanelImage, 11, 0, 157, 49, Sprite.TRANS_NONE, 43, 28 - slideOffset, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(labelImage, 0, 0, 38, 19, Sprite.TRANS_NONE, 61, 79 - slideOffset, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(labelImage, 39, 0, 38, 19, Sprite.TRANS_NONE, 142, 79 - slideOffset, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(topListTitle, 91, 41 - slideOffset, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(buttonSheet, 108, 0, 54, 49, Sprite.TRANS_NONE,
                240 - buttonSheet.getWidth()/3, 320 - buttonSheet.getHeight() - slideOffset, Graphics.TOP | Graphics.LEFT);

        for (int i = 1; i < 6; i++) {
            screenGraphics.drawRegion(timeImages[0],
                    0 + i * timeImages[0].getWidth()/11, 0,
                    timeImages[0].getWidth()/11, timeImages[0].getHeight(), Sprite.TRANS_NONE,
                    73, 100 + i * (timeImages[0].getHeight() + 10) - slideOffset,
                    0);
        }
        for (int i = 0; i < 5; i++) {
            // Digits are offset 25 pixels below the glyph of their row and take their values from
            // topList.
            drawNumber(timeImages[1], topList[i], 175,
                    100 + i * (timeImages[0].getHeight() + 10) + 25 - slideOffset,
                    timeImages[0].getWidth()/11, 0, 1, screenGraphics);
        }

        if (isKeyPressed(131072)) { setMode(7); }
    }

    /**
     * Clears every item level bought in the shop, including each entry of itemCounts, so itemCounts
     * must already be allocated.
     */
    private static void resetStats() {
        toolTimeLevel = 0;
        arrowBombLevel = 0;
        showHintLevel = 0;
        typeBombLevel = 0;
        randomBombLevel = 0;
        spiteTimeLevel = 0;
        stageBombLevel = 0;
        changeStageBoxLevel = 0;
        for (int i = 0; i < itemCounts.length; i++) itemCounts[i] = 0;
    }

    /**
     * Runs one frame: takes the next key state, works out new and double presses, then either
     * shows the paused message while hidden or dispatches on currentMode, where each case both
     * draws and handles input. At the end the soft keys are forwarded as releases.
     */
    protected final void paint(Graphics g) {
        // The Graphics handed to paint is kept, and most drawing helpers draw through
        // screenGraphics rather than the g argument.
        screenGraphics = g;
        // Take the next queued key state, or the held keys when the queue is empty
        int keys;
        if (keyQueueHead == keyQueueTail) {
            keys = keyMask;
        } else {
            int queued = keyEvents[keyQueueTail];
            keyQueueTail = (keyQueueTail + 1) % 6;
            keys = queued;
        }
        // A bit counts as pressed when set now but not in the previous state: held 4 and new state
        // 6 give pressed 2.
        pressedKeys = ~heldKeys & keys;
        heldKeys = keys;
        // Frames since the last press that started a new pair.
        framesSincePress++;
        if (pressedKeys != 0) {
            // A second press of the same key set within 4 frames of the first counts as a double
            // press. Clearing tapCandidate makes a third quick press start a new pair instead of
            // counting again.
            if (tapCandidate != 0 && framesSincePress < 4 && tapCandidate == pressedKeys) {
                doublePressed = pressedKeys;
                tapCandidate = 0;
            } else {
                framesSincePress = 0;
                doublePressed = 0;
                tapCandidate = pressedKeys;
            }
        } else if (doublePressed != 0) {
            doublePressed = 0;
        }
        // While hidden nothing else is drawn or updated, so play, timers and animations wait for
        // the resume key.
        if (hidden) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(16777215);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            g.setFont(listFont);
            int centerX = getWidth() >> 1;
            int lineY = (getHeight() >> 1) - 40;
            String text = "\u6e38\u620f\u5df2\u6682\u505c,\u8bf7\u6309\u201c\u6062\u590d\u201d\u7ee7\u7eed\u6e38\u620f";
            // Draw the message wrapped at 200 pixels per line
            while (true) {
                Font lineFont = g.getFont();
                int maxWidth = 200;
                int lineWidth = 0;
                int index = 0;
                int breakIndex;
                while (true) {
                    // breakIndex 0 means the rest of the text fits on one line; otherwise it is
                    // where the next line starts, after a newline or at the first character that
                    // would pass 200 px.
                    if (index >= text.length()) {
                        breakIndex = 0;
                        break;
                    }
                    char ch;
                    if ((ch = text.charAt(index)) == '\n') {
                        breakIndex = index + 1;
                        break;
                    }
                    if ((lineWidth += lineFont.charWidth(ch)) > maxWidth) {
                        breakIndex = index;
                        break;
                    }
                    index++;
                }
                // The last line is drawn here, together with the resume label. The left soft key
                // or fire clears hidden and exit, resumes music only if music is enabled, and
                // restarts both clocks only in play: the pause menu and the tutorial keep them
                // stopped.
                if (breakIndex == 0) {
                    g.drawString(text, centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("\u6062\u590d", 5, 320 - listFont.getHeight() - 3, 0);
                    if (isKeyPressed(65536) || isKeyPressed(1048576)) {
                        exitRequested = false;
                        hidden = false;
                        if (musicOn) {
                            resumeMusic();
                        }
                        if (currentMode == 10) {
                            gameTimer.start();
                            roundClock.start();
                        }
                    }
                    // This return also skips frameNo and the soft-key forwarding at the end of
                    // paint.
                    return;
                }
                String line;
                if (text.charAt(breakIndex - 1) == '\n') {
                    line = text.substring(0, breakIndex - 1);
                } else {
                    line = text.substring(0, breakIndex);
                }
                g.drawString(line, centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                // The drawn part is removed, and the rest is measured again on the next pass, 20
                // px lower.
                text = text.substring(breakIndex, text.length());
                lineY += 20;
            }
        }
        // Every frame starts with a full clip and a black screen.
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        switch (currentMode) {
            // The splash logo shows for 14 frames, about 840 ms, then the sound prompt (202)
            // opens.
            case 0:
                splashTicks++;
                if (splashTicks < 15) {
                    g.drawImage(splashLogoImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                    break;
                }
                splashTicks = 0;
                setMode(202);
                break;
            case 3:
                drawBlackScreen(g);
                break;
            // About page: scrolls the cached about text five lines at a time; the right soft key
            // releases menu art and returns to the main menu.
            case 6:
                {
                    fillScreen(screenGraphics, 0, 0, 240, 320, -2133921793);
                    drawScrollingBackground(g);
                    updatePanels();
                    drawTextPanel(g);
                    for (int i = 0; i < 5; i++) {
                        g.setFont(listFont);
                        g.drawString(aboutLines[i + lineOffset], 35, 80 + i * (listFont.getHeight() + 2) + 10, 0);
                    }
                    if (isKeyPressed(2)) {
                        // The about text shows 5 lines at a time, so lineOffset stays between 0 and
                        // length minus 5. The down arrow is drawn only while more lines remain
                        // below.
                        if (lineOffset + 5 < aboutLines.length) {
                            lineOffset++;
                        }
                    } else if (isKeyPressed(1) && lineOffset > 0) {
                        lineOffset--;
                    }
                    if (lineOffset + 5 < aboutLines.length) {
                        g.drawImage(bounceImage, 187, 230 + arrowFrame, 0);
                        arrowFrame = ++arrowFrame < 3 ? arrowFrame : 0;
                    }
                    if (isKeyPressed(131072)) {
                        releaseMenuImages();
                        setMode(7);
                    }
                    screenGraphics.setClip(0, 0, 240, 320);
                    break;
                }
            // Main menu: scrolling tile, drifting clouds, the dropping sign, seven items and a
            // blinking cursor pair.
            case 7:
                {
                    fillScreen(screenGraphics, 0, 0, 240, 320, -2133921793);
                    drawScrollingBackground(g);
                    // The upper cloud drifts right 1 px per frame and wraps from 240 back to -327,
                    // its width; the lower drifts left and wraps from -208 to 240.
                    upperCloudX++;
                    if (--lowerCloudX < -208) {
                        lowerCloudX = 240;
                    }
                    if (upperCloudX > 240) {
                        upperCloudX = -327;
                    }
                    g.drawRegion(cloudSheet, 0, 0, 327, 178, Sprite.TRANS_NONE, upperCloudX, -49, Graphics.TOP | Graphics.LEFT);
                    g.drawRegion(cloudSheet, 61, 183, 207, 115, Sprite.TRANS_NONE, lowerCloudX, 179, Graphics.TOP | Graphics.LEFT);
                    updatePanelBounce();
                    recordHistory((byte) 5);
                    drawMenuSign(g);
                    for (int i = 0; i < mainMenuItems.length; i++) {
                        g.drawImage(mainMenuItems[i], 80, 73 + i * mainMenuItems[0].getHeight(), 0);
                    }
                    // The cursor blinks through its clip: cursorBlink 0 gives a zero-height clip
                    // so nothing shows, 1 shows the top half of the cursor image, and cursorBlink
                    // flips every frame.
                    g.setClip(menuCursorPos[menuCursor][0], menuCursorPos[menuCursor][1],
                            menuCursorLeft.getWidth(), cursorBlink * (menuCursorLeft.getHeight() / 2));
                    g.drawImage(menuCursorLeft, menuCursorPos[menuCursor][0],
                            menuCursorPos[menuCursor][1], 0);
                    g.setClip(0, 0, 240, 320);
                    g.setClip(menuCursorPos[menuCursor][0] + 116, menuCursorPos[menuCursor][1],
                            menuCursorLeft.getWidth(), cursorBlink * (menuCursorRight.getHeight() / 2));
                    g.drawImage(menuCursorRight, menuCursorPos[menuCursor][0] + 116,
                            menuCursorPos[menuCursor][1], 0);
                    g.setClip(0, 0, 240, 320);
                    if (cursorBlink == 0) {
                        cursorBlink = 1;
                    } else {
                        cursorBlink = 0;
                    }
                    // Up and down wrap around the seven items.
                    if (isKeyPressed(1)) {
                        if (menuCursor > 0) {
                            menuCursor--;
                        } else {
                            menuCursor = mainMenuItems.length - 1;
                        }
                    } else if (isKeyPressed(2)) {
                        if (menuCursor < mainMenuItems.length - 1) {
                            menuCursor++;
                        } else {
                            menuCursor = 0;
                        }
                    } else if (isKeyPressed(65536) || isKeyPressed(1048576)) {
                        // The items open, in order: mode menu 104, the more-games page 204,
                        // options 103, top list 97, about 6, help 22 and the exit question 200.
                        switch (menuCursor) {
                            case 0:
                                loadProgress = 0;
                                releaseMenuImages();
                                setMode(104);
                                break;
                            case 1:
                                setMode(204);
                                if (musicOn) {
                                    stopMusic();
                                }
                                break;
                            case 2:
                                releaseMenuImages();
                                setMode(103);
                                break;
                            case 3:
                                releaseMenuImages();
                                setMode(97);
                                break;
                            case 4:
                                releaseMenuImages();
                                setMode(6);
                                break;
                            case 5:
                                releaseMenuImages();
                                setMode(22);
                                break;
                            case 6:
                                releaseMenuImages();
                                setMode(200);
                                if (musicOn) {
                                    stopMusic();
                                }
                                break;
                            default:
                                break;
                        }
                        // Effect 5 plays on any confirm.
                        playEffect(5);
                    }
                    g.drawRegion(buttonSheet, 54, 0, 54, 49, Sprite.TRANS_NONE, 0, 320 - buttonSheet.getHeight(), Graphics.TOP | Graphics.LEFT);
                    break;
                }
            // Each frame runs one step of loadLevel and draws its progress; loadLevel itself
            // switches mode at 100.
            case 9:
                {
                    loadLevel();
                    drawLoadingScreen(screenGraphics, loadProgress);
                    break;
                }
            // Play: logic first, then the world, the HUD, the item effect, the pop-ups and the
            // banners, so everything drawn reflects this tick.
            case 10:
                updateGame();
                paintWorld(g);
                drawHud();
                if (itemEffectOn) {
                    updateEffect();
                    // While the item effect sits at (150, 146), the board selection is held
                    // cleared every frame. After 5000 ms the effect ends, and effectEndTime is
                    // reset to that moment.
                    if (effectX == 150 && effectY == 146) {
                        if (System.currentTimeMillis() - effectEndTime >= 5000L) {
                            itemEffectOn = false;
                            effectEndTime = System.currentTimeMillis();
                        }
                        matchColor = 0;
                        armedColor = -1;
                        selectColor = -1;
                        readyAttackAction = 0;
                        timeBonusAction = 0;
                        normalAttackAction = 0;
                        randomBombAction = 4;
                    }
                }
                if (isKeyPressed(32768) && bombs > 0) {
                    // The item count is decremented and floored at 0. The item effect then starts
                    // at (51, 45) with type 2 and a step speed of 30.
                    bombs = --bombs < 0 ? 0 : bombs;
                    effectX = 51;
                    effectY = 45;
                    effectType = 2;
                    itemEffectOn = true;
                    effectSpeed = 30;
                    screenGraphics.drawRegion(iconSheet, 10, 14, 9, 9, Sprite.TRANS_NONE, 51, 45, 0);
                }
                if (hintShowing) {
                    showMoveHints();
                    checkHintTimeout(showHintLevel);
                }
                if (Board.scoreDirty) {
                    // The board is scanned as 9 rows by 7 columns. Cells holding -1 or -2 are
                    // skipped before actorPool is indexed, and only tiles in state 5 (being
                    // cleared) get the score pop-up.
                    for (int row = 0; row < 9; row++) {
                        for (int col = 0; col < 7; col++) {
                            if (Board.grid[row][col] != -1 && Board.grid[row][col] != -2 && actorPool[Board.grid[row][col]] != null
                                    && actorPool[Board.grid[row][col]].inState(5)) {
                                drawScorePopup(row, col);
                            }
                        }
                    }
                }
                // The combo banner and cool animations show only while their flags are set;
                // resetCombo zeroes the combo count 2000 ms after the last combo.
                drawComboBanner();
                resetCombo(2000);
                drawCoolAnimation();
                if (slideInActive) {
                    drawTimeBonus();
                }
                if (pauseKeyImage != null) {
                    screenGraphics.drawImage(pauseKeyImage, 1, 320 - pauseKeyImage.getHeight() - 5, 0);
                }
                // The left soft key pauses: music stops and setMode(11) pauses both clocks.
                if (isKeyPressed(65536)) {
                    playEffect(5);
                    stopMusic();
                    setMode(11);
                }
                break;
            // Pause menu over the frozen board: the world is drawn but updateGame does not run.
            case 11:
                paintWorld(g);
                drawHud();
                drawPauseMenu();
                break;
            // Story intro: the right soft key jumps to the chapter map.
            case 16:
                drawStoryIntro();
                screenGraphics.drawImage(storySoftKeyImage, 240 - storySoftKeyImage.getWidth(), 320 - storySoftKeyImage.getHeight(), 0);
                // Menu text 5 labels the soft-key button in white with a red outline.
                drawText(menuFontText[5], screenGraphics, 210, 303, 230, 2, 16777215, 10747904);
                if (isKeyPressed(131072)) {
                    playEffect(5);
                    slideY = 0;
                    storyTextRise = 0;
                    setMode(105);
                }
                break;
            // Help page from the main menu; the right soft key returns there.
            case 22:
                {
                    fillScreen(screenGraphics, 0, 0, 240, 320, -2133921793);
                    drawScrollingBackground(g);
                    updatePanels();
                    drawTextPanel(g);
                    for (int i = 0; i < 5; i++) {
                        g.setFont(listFont);
                        g.drawString(helpLines[i + lineOffset], 35, 80 + i * (listFont.getHeight() + 2) + 10, 0);
                    }
                    if (isKeyPressed(2)) {
                        if (lineOffset + 5 < helpLines.length) {
                            lineOffset++;
                        }
                    } else if (isKeyPressed(1) && lineOffset > 0) {
                        lineOffset--;
                    }
                    if (lineOffset + 5 < helpLines.length) {
                        g.drawImage(bounceImage, 187, 230 + arrowFrame, 0);
                        arrowFrame = ++arrowFrame < 3 ? arrowFrame : 0;
                    }
                    if (isKeyPressed(131072)) {
                        setMode(7);
                    }
                    break;
                }
            // Passes straight through to the sound prompt (100).
            case 46:
                {
                    setMode(100);
                    break;
                }
            // Loading between the sound prompt or a quit and the menus; it counts one percent per
            // frame, about 6 seconds at 60 ms frames.
            case 90:
                {
                    // Loading steps spread over frames as the progress counter advances
                    switch (loadProgress) {
                        // Progress 10 loads sheet 5, 40 attaches it to group 5, 45 loads the
                        // button sheet and 100 leaves.
                        case 10:
                            try {
                                loadSprite(5, true);
                                break;
                            } catch (Exception ex) {
                                System.out.println(ex.toString());
                                System.out.println("OutGame_PaintLoadMainForm()-------->Exception");
                                break;
                            }
                        case 40:
                            groups[5].sprite = sheets[5];
                            break;
                        case 45:
                            if (buttonSheet == null) {
                                buttonSheet = loadImage("/anniu.png");
                            }
                            break;
                        // With neither return flag set, as on first start, loading ends at the
                        // title (102).
                        case 100:
                            if (returnToModeMenu) {
                                returnToModeMenu = false;
                                releaseMenuImages();
                                playMidi(1, -1);
                                setMode(104);
                                break;
                            }
                            if (returnToMainMenu) {
                                releaseMenuImages();
                                playMidi(1, -1);
                                setMode(7);
                                break;
                            }
                            setMode(102);
                            break;
                        default:
                            break;
                    }
                    drawLoadingScreen(g, loadProgress);
                    loadProgress = ++loadProgress > 100 ? 100 : loadProgress;
                    break;
                }
            // The board keeps updating under the result screens 92 and 93.
            case 92:
                updateGame();
                paintWorld(g);
                drawHud();
                break;
            case 93:
                updateGame();
                paintWorld(g);
                drawHud();
                break;
            case 97:
                drawTopListScreen(g);
                break;
            case 100:
                {
                    // This is the sound prompt. Both answers set sfxVolume to 4, but only the
                    // confirm key enables sound, initialises it and plays a sound.
                    fillScreen(screenGraphics, 0, 0, 240, 320, -2130706433);
                    drawScrollingBackground(g);
                    g.drawRegion(yesNoImage, 0, 0, 166, 25, Sprite.TRANS_NONE, 36, 131, Graphics.TOP | Graphics.LEFT);
                    g.drawRegion(yesNoImage, 36, 27, 21, 22, Sprite.TRANS_NONE, 4, 295, Graphics.TOP | Graphics.LEFT);
                    g.drawRegion(yesNoImage, 98, 27, 21, 22, Sprite.TRANS_NONE, 215, 295, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0);
                    g.setFont(listFont);
                    g.drawString("(\u5173\u95ed\u97f3\u4e50\u53ef\u63d0\u9ad8\u8fd0\u884c\u901f\u5ea6)", 120,
                            160, Graphics.TOP | Graphics.HCENTER);
                    if (isKeyPressed(65536)) {
                        musicVolume = 4;
                        sfxVolume = 4;
                        musicOn = true;
                        sfxOn = true;
                        initAudio();
                        playEffect(5);
                        setMode(90);
                        yesNoImage = null;
                    }
                    if (isKeyPressed(131072)) {
                        musicVolume = 0;
                        sfxVolume = 4;
                        vibrationOn = false;
                        vibrationChoice = 0;
                        musicOn = false;
                        sfxOn = false;
                        setMode(90);
                        yesNoImage = null;
                    }
                    loadProgress = 0;
                    break;
                }
            // Title: the backdrop scrolls up to -280, then the cloud strips drop in, then the logo
            // zooms, and after that any new key press opens the main menu.
            case 102:
                {
                    g.drawImage(backdropImage, 0, 0 + titleScrollY, 0);
                    screenGraphics.setClip(0, 0, 240, 320);
                    // 16777215 has a zero alpha byte, so this fillScreen call draws nothing.
                    fillScreen(screenGraphics, 0, 0, 240, 320, 16777215);
                    // The speed falls 25, 23 ... 5 and then holds at 4, so the scroll slows as it
                    // nears -280.
                    titleScrollY = (titleScrollY -= titleScrollSpeed) < -280 ? -280 : titleScrollY;
                    titleScrollSpeed = (titleScrollSpeed -= 2) < 4 ? 4 : titleScrollSpeed;
                    menuX = (menuX += 2) > 85 ? 85 : menuX;
                    if (titleScrollY == -280) {
                        screenGraphics.drawRegion(titleStrips, 1, 1, 240, 76, Sprite.TRANS_NONE, 0, 50 + titleStripOffsets[0], 0);
                        screenGraphics.drawRegion(titleStrips, 1, 86, 240, 73, Sprite.TRANS_NONE, 0, 80 + titleStripOffsets[1], 0);
                        screenGraphics.drawRegion(titleStrips, 1, 169, 240, 59, Sprite.TRANS_NONE, 0, 90 + titleStripOffsets[2], 0);
                        screenGraphics.drawRegion(titleStrips, 1, 255, 240, 56, Sprite.TRANS_NONE, 0, 120 + titleStripOffsets[3], 0);
                        screenGraphics.drawRegion(titleStrips, 1, 324, 240, 71, Sprite.TRANS_NONE, 0, 140 + titleStripOffsets[4], 0);
                        for (int i = 0; i < 5; i++) {
                            titleStripOffsets[i] = titleStripOffsets[i] + 20;
                            if (titleStripOffsets[i] > 0) {
                                titleStripOffsets[i] = 0;
                            }
                        }
                        // The logo appears once the first strip has settled at 0.
                        if (titleStripOffsets[0] == 0) {
                            int width = titleLogo.getWidth();
                            int height = titleLogo.getHeight();
                            // Once both zoom steps have reached their last index and the size
                            // matches, the logo is drawn directly instead of through
                            // scaleLogo.
                            if (titleZoomW == width && titleZoomH == height && boxHeightStep == boxHeightSteps.length - 1
                                    && boxWidthStep == boxHeightSteps.length - 1) {
                                screenGraphics.drawImage(titleLogo, 120, 130, Graphics.VCENTER | Graphics.HCENTER);
                            } else {
                                screenGraphics.drawImage(scaleLogo(titleLogo), 120, 130, Graphics.VCENTER | Graphics.HCENTER);
                            }
                            // Grow the logo towards its full size, keeping its aspect
                            if (width > height) {
                                titleZoomW = (titleZoomW += 50 * (width / height)) < width ? titleZoomW : width;
                                titleZoomH = (titleZoomH += 50) < height ? titleZoomH : height;
                            } else {
                                titleZoomW = (titleZoomW += 50) < width ? titleZoomW : width;
                                titleZoomH = (titleZoomH += 50 * (height / width)) < height ? titleZoomH : height;
                            }
                            // The zoom reuses boxWidthStep and boxHeightStep, which
                            // resetMessageBox set to 0 when mode 102 was entered.
                            if (titleZoomW >= width) {
                                titleZoomW = width;
                                boxWidthStep = ++boxWidthStep < boxWidthSteps.length ? boxWidthStep : boxWidthSteps.length - 1;
                            }
                            if (titleZoomH >= height) {
                                titleZoomH = height;
                                boxHeightStep = ++boxHeightStep < boxHeightSteps.length ? boxHeightStep : boxHeightSteps.length - 1;
                            }
                            if (boxHeightStep == boxHeightSteps.length - 1 && boxWidthStep == boxHeightSteps.length - 1) {
                                if (System.currentTimeMillis() - promptBlinkTime >= 500L) {
                                    blinkVisible = !blinkVisible;
                                    promptBlinkTime = System.currentTimeMillis();
                                }
                                if (blinkVisible) {
                                    screenGraphics.drawImage(pressKeyImage, 120, 270, Graphics.TOP | Graphics.HCENTER);
                                }
                                // Any newly pressed key leaves the title.
                                if (pressedKeys != 0) {
                                    pressKeyImage = null;
                                    backdropImage = null;
                                    if (null != null) {
                                        backdropImage = null;
                                    }
                                    if (titleLogo != null) {
                                        titleLogo = null;
                                    }
                                    if (titleStrips != null) {
                                        titleStrips = null;
                                    }
                                    if (pressKeyImage != null) {
                                        pressKeyImage = null;
                                    }
                                    System.gc();
                                    releaseMenuImages();
                                    playEffect(6);
                                    setMode(7);
                                }
                            }
                        }
                    }
                    if (titleScrollY == -280) {
                        System.gc();
                    }
                    break;
                }
            case 103:
                drawOptionsScreen(g);
                break;
            // Mode menu: three modes with a blinking cursor pair, the dropping sign and two
            // soft-key buttons.
            case 104:
                {
                    fillScreen(screenGraphics, 0, 0, 240, 320, -2133921793);
                    drawScrollingBackground(g);
                    updatePanelBounce();
                    recordHistory((byte) 4);
                    for (int i = 0; i < modeMenuItems.length; i++) {
                        g.drawImage(modeMenuItems[i], 83, 107 + i * modeMenuItems[0].getHeight(), 0);
                    }
                    g.setClip(modeCursorPos[menuCursor][0], modeCursorPos[menuCursor][1],
                            modeCursorLeft.getWidth(), cursorBlink * (modeCursorLeft.getHeight() / 2));
                    g.drawImage(modeCursorLeft, modeCursorPos[menuCursor][0],
                            modeCursorPos[menuCursor][1], 0);
                    g.setClip(0, 0, 240, 320);
                    g.setClip(modeCursorPos[menuCursor][0] + 105, modeCursorPos[menuCursor][1],
                            modeCursorLeft.getWidth(), cursorBlink * (modeCursorRight.getHeight() / 2));
                    g.drawImage(modeCursorRight, modeCursorPos[menuCursor][0] + 105,
                            modeCursorPos[menuCursor][1], 0);
                    g.setClip(0, 0, 240, 320);
                    if (cursorBlink == 0) {
                        cursorBlink = 1;
                    } else {
                        cursorBlink = 0;
                    }
                    g.drawRegion(buttonSheet, 54, 0, 54, 49, Sprite.TRANS_NONE, 0, 320 - buttonSheet.getHeight(), Graphics.TOP | Graphics.LEFT);
                    g.drawRegion(buttonSheet, 109, 0, 53, 49, Sprite.TRANS_NONE, 240 - buttonSheet.getWidth() / 3,
                            320 - buttonSheet.getHeight(), Graphics.TOP | Graphics.LEFT);
                    drawMenuSign(g);
                    // Until the sign lands, its caption follows signY; afterwards it stays at y
                    // 27.
                    if (signLanded) {
                        g.drawRegion(signImage, 28, 66, 70, 20, Sprite.TRANS_NONE, 28, 27, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawRegion(signImage, 28, 66, 70, 20, Sprite.TRANS_NONE, 28, signY + 27, Graphics.TOP | Graphics.LEFT);
                    }
                    modeSelected[0] = false;
                    modeSelected[1] = false;
                    modeSelected[2] = false;
                    modeSelected[3] = false;
                    modeSelected[4] = false;
                    modeSelected[menuCursor] = true;
                    // Up and down wrap around the three entries.
                    if (isKeyPressed(1)) {
                        if (menuCursor > 0) {
                            menuCursor--;
                        } else {
                            menuCursor = modeMenuItems.length - 1;
                        }
                    } else if (isKeyPressed(2)) {
                        if (menuCursor < modeMenuItems.length - 1) {
                            menuCursor++;
                        } else {
                            menuCursor = 0;
                        }
                    } else if (isKeyPressed(65536) || isKeyPressed(1048576)) {
                        // Story mode clears menuIndex and opens the continue menu. The third mode
                        // resets chapter, stage and the tutorial script row before it loads.
                        switch (menuCursor) {
                            case 0:
                                gameType = 0;
                                menuIndex = 0;
                                setMode(110);
                                break;
                            case 1:
                                gameType = 1;
                                setMode(105);
                                break;
                            case 2:
                                gameType = 2;
                                levelIndex = 0;
                                stageIndex = 0;
                                scriptRow = 0;
                                setMode(9);
                                break;
                            default:
                                break;
                        }
                        playEffect(5);
                    }
                    if (isKeyPressed(131072)) {
                        playEffect(5);
                        releaseMenuImages();
                        setMode(7);
                    }
                    break;
                }
            // Chapter map: shown for 200 frames, about 12 seconds, or until a confirm key, then
            // the shop.
            case 105:
                drawChapterMap();
                if (mapFrames >= 200) {
                    leaveChapterMap();
                }
                break;
            // buttonSheet is reloaded here because confirming the shop's new-item prompt drops it.
            case 106:
                if (buttonSheet == null) {
                    buttonSheet = loadImage("/anniu.png");
                }
                drawItemShop();
                break;
            // Results screen; the left soft key moves the run on. The timed mode goes to its top
            // list (114); the chapter run advances the stage, saves, and opens the shop or, after
            // a chapter's last stage, the map.
            case 107:
                paintWorld(g);
                drawHud();
                drawResults();
                if (isKeyPressed(65536)) {
                    if (gameType == 1) {
                        setMode(114);
                        break;
                    }
                    if (gameType == 0) {
                        // Each cleared stage moves to the next and earns one shop point.
                        stageIndex++;
                        // The saved item points are capped at 24.
                        savedItemPoints = ++savedItemPoints < 24 ? savedItemPoints : 24;
                        // Board.bossStage is set when the stage just reached is the final one of
                        // the current chapter.
                        if (stageIndex == stageSizes[levelIndex] - 1 && gameType == 0) {
                            Board.bossStage = true;
                        }
                        if (stageIndex > stageSizes[levelIndex] - 1) {
                            // levelIndex is raised and capped at 4; reaching 4 means chapter 3 was
                            // finished, so it goes back to 3 and the ending (118) plays.
                            if ((levelIndex = ++levelIndex > 4 ? 4 : levelIndex) >= 4) {
                                levelIndex = 3;
                                setMode(118);
                                return;
                            }
                            chapterCleared = true;
                            Board.bossStage = false;
                            stageIndex = 0;
                        } else {
                            chapterCleared = false;
                        }
                        if (gameType == 0) {
                            savedChapter = levelIndex;
                            savedStage = stageIndex;
                            savedScore = Board.score;
                            saveProgress();
                        }
                        // A new chapter re-reads its level rows and shows the chapter map (105).
                        // Otherwise the item shop (106) opens with the map-choice music.
                        if (chapterCleared) {
                            prepareChapter();
                            setMode(105);
                            break;
                        }
                        stopMusic();
                        if (musicOn) {
                            playMidi(4, -1);
                        }
                        setMode(106);
                    }
                }
                break;
            // Prompt over the board with game text 48: the left soft key returns to the shop
            // (106), the right one quits to the mode menu.
            case 108:
                paintWorld(g);
                drawHud();
                fillScreen(screenGraphics, 0, 0, 240, 320, Integer.MIN_VALUE);
                drawMessageBox(120, 145, boxTargetW + 20, boxTargetH);
                if (boxOpen) {
                    drawText(gameFontText[48], screenGraphics, 120, 130, 170, 2, 16777215, 0);
                }
                if (softKeyImage != null) {
                    screenGraphics.drawRegion(softKeyImage, 0, 0, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, Sprite.TRANS_NONE, 0,
                            320 - softKeyImage.getHeight() / 2 - 5, 0);
                    screenGraphics.drawRegion(softKeyImage, 0, softKeyImage.getHeight() / 2, softKeyImage.getWidth(),
                            softKeyImage.getHeight() / 2, Sprite.TRANS_NONE, 240 - softKeyImage.getWidth(),
                            320 - softKeyImage.getHeight() / 2 - 5, 0);
                }
                if (isKeyPressed(65536)) {
                    stopMusic();
                    if (musicOn) {
                        playMidi(4, -1);
                    }
                    setMode(106);
                    if (softKeyImage != null) {
                        softKeyImage = null;
                    }
                }
                // Quitting from here releases the stage data, images and sounds, and saves progress
                // before returning to the mode menu through loading.
                if (isKeyPressed(131072)) {
                    unloadLevel(true);
                    releaseChapterImages();
                    releaseAudio();
                    returnToModeMenu = true;
                    resetGame();
                    saveProgress();
                    setMode(90);
                    if (softKeyImage != null) {
                        softKeyImage = null;
                    }
                }
                break;
            case 109:
                drawStoryBackground();
                // The story screen has two pages, 0 and 1. Confirming on page 1 drops messageLines
                // and goes on to the story intro (16).
                if (confirmStage == 1 && (isKeyPressed(65536) || isKeyPressed(1048576))) {
                    playEffect(5);
                    confirmStage = 0;
                    messageLines = null;
                    setMode(16);
                } else if (isKeyPressed(65536) || isKeyPressed(1048576)) {
                    playEffect(5);
                    confirmStage = ++confirmStage > 1 ? 1 : confirmStage;
                    blinkIndex = 0;
                }
                if (isKeyPressed(131072)) {
                    playEffect(5);
                    setMode(104);
                }
                break;
            // New game (menuIndex 0) opens the story intro when there is no save and otherwise the
            // overwrite prompt 117; continue (1) loads the saved chapter and stage, or plays
            // effect 3 when there is no save.
            case 110:
                drawContinueMenu();
                if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                    if (menuIndex == 0) {
                        if (savedChapter == 0 && savedStage == 0) {
                            setMode(16);
                        } else {
                            setMode(117);
                        }
                    } else if (menuIndex == 1) {
                        if (savedChapter == 0 && savedStage == 0) {
                            playEffect(3);
                        } else {
                            levelIndex = savedChapter;
                            stageIndex = savedStage;
                            Board.score = savedScore;
                            creditsY = savedItemPoints;
                            toolTimeLevel = 0;
                            arrowBombLevel = 0;
                            typeBombLevel = 0;
                            showHintLevel = 0;
                            randomBombLevel = 0;
                            spiteTimeLevel = 0;
                            changeStageBoxLevel = 0;
                            stageBombLevel = 0;
                            // All bought item levels are cleared, so the items are bought again in
                            // the shop. Only chapter, stage and total score come from the save.
                            for (int i = 0; i < itemCounts.length; i++) {
                                itemCounts[i] = 0;
                            }
                            playEffect(5);
                            prepareChapter();
                            setMode(105);
                        }
                    }
                }
                if (isKeyPressed(131072)) {
                    playEffect(5);
                    setMode(104);
                }
                break;
            // Dialogue before a stage: the speaker slides in, then pages of gameFontText advance
            // on fire up to page 35, which starts the stage, or the tutorial on chapter 0 stage 0.
            case 111:
                paintWorld(g);
                drawHud();
                if (storyHeadImage != null) {
                    screenGraphics.drawImage(storyHeadImage, slideX, 140, 0);
                }
                drawSpeaker(slideX, 140, gameFontText[storyPage].length);
                // The head slides in from -140 with speed 30, 25, 20, 15, 10 and then 5 per frame,
                // stopping at 0.
                slideX = (slideX += slideSpeed) > 0 ? 0 : slideX;
                slideSpeed = (slideSpeed -= 5) < 5 ? 5 : slideSpeed;
                if (slideX == 0) {
                    drawMessageBox(120, 250, boxTargetW, boxTargetH);
                    if (boxOpen) {
                        drawBitmapText(gameFontText[storyPage], screenGraphics, 40, 230, 160, 0, 16777215);
                        screenGraphics.drawImage(bounceImage, 197, 263 + arrowFrame, 0);
                        arrowFrame = ++arrowFrame < 3 ? arrowFrame : 0;
                    }
                }
                if (isKeyPressed(1048576)) {
                    speakerProgress = 0;
                    if (storyPage == 35) {
                        if (levelIndex == 0 && stageIndex == 0) {
                            setMode(113);
                            scriptActive = true;
                            break;
                        }
                        setMode(10);
                        startClocks();
                        scriptActive = false;
                        break;
                    }
                    storyPage = ++storyPage > 35 ? 35 : storyPage;
                }
                break;
            // Time-over overlay over the frozen board.
            case 112:
                paintWorld(g);
                drawHud();
                drawTimeOver();
                break;
            // Tutorial: the board keeps updating so the script can advance, the speaker slides to
            // x 20, and the box shows the text of the current script row.
            case 113:
                updateGame();
                paintWorld(g);
                drawHud();
                if (tutorialHeadImage != null) {
                    g.drawImage(tutorialHeadImage, slideX, 135, 0);
                }
                drawSpeaker(slideX, 135, 20);
                slideX = (slideX += slideSpeed) > 20 ? 20 : slideX;
                slideSpeed = (slideSpeed -= 5) < 10 ? 10 : slideSpeed;
                // The clock bar is drawn at its current offset without being updated, so it stays
                // still during the tutorial.
                screenGraphics.drawRegion(chapterImages[0], barFrame * 42, 0, 42, 21, Sprite.TRANS_NONE, 240 + barOffset, 297, Graphics.TOP | Graphics.LEFT);
                if (slideX == 20) {
                    arrowFrame = ++arrowFrame < 3 ? arrowFrame : 0;
                    drawMessageBox(120, 250, boxTargetW, boxTargetH);
                    if (boxOpen) {
                        screenGraphics.drawImage(bounceImage, 197, 263 + arrowFrame, 0);
                        drawTutorialText();
                    }
                }
                // In the third mode the tutorial cannot be skipped here. Elsewhere, confirm
                // starts both clocks and play and moves the script guide far off the board.
                if (gameType != 2) {
                    if (skipKeyImage != null) {
                        screenGraphics.drawImage(skipKeyImage, 1, 320 - skipKeyImage.getHeight() - 5, 0);
                    }
                    if (isKeyPressed(65536)) {
                        roundClock.start();
                        gameTimer.start();
                        setMode(10);
                        startClocks();
                        scriptActive = false;
                        speakerProgress = 0;
                        scriptGuide.px = -25600;
                        scriptGuide.py = -25600;
                        barOffset = 0;
                    }
                }
                break;
            // Timed-mode top list: the left soft key replays through the shop with the score at 0,
            // the right one quits to the mode menu.
            case 114:
                paintWorld(g);
                drawHud();
                drawTopListResult();
                screenGraphics.drawImage(replayKeyImage, 1, 320 - replayKeyImage.getHeight() - 5, 0);
                screenGraphics.drawRegion(softKeyImage, 0, softKeyImage.getHeight() / 2, softKeyImage.getWidth(),
                        softKeyImage.getHeight() / 2, Sprite.TRANS_NONE, 240 - softKeyImage.getWidth(),
                        320 - softKeyImage.getHeight() / 2 - 5, 0);
                if (isKeyPressed(65536)) {
                    playMidi(4, -1);
                    Board.score = 0;
                    stopMusic();
                    if (musicOn) {
                        playMidi(4, -1);
                    }
                    setMode(106);
                    if (topListTitle != null) {
                        topListTitle = null;
                    }
                    if (labelImage != null) {
                        labelImage = null;
                    }
                }
                if (isKeyPressed(131072)) {
                    unloadLevel(true);
                    releaseChapterImages();
                    releaseAudio();
                    returnToModeMenu = true;
                    saveProgress();
                    setMode(90);
                    resetStats();
                    if (topListTitle != null) {
                        topListTitle = null;
                    }
                    if (labelImage != null) {
                        labelImage = null;
                    }
                }
                break;
            case 115:
                paintWorld(g);
                drawHud();
                drawTrainingDone();
                break;
            case 116:
                drawPassScreen();
                break;
            case 117:
                fillScreen(screenGraphics, 0, 0, 240, 320, Integer.MIN_VALUE);
                drawMessageBox(120, 150, boxTargetW, boxTargetH);
                if (boxOpen) {
                    drawBitmapText(gameFontText[47], screenGraphics, 40, 135, 160, 0, 16777215);
                    screenGraphics.drawRegion(softKeyImage, 0, 0, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, Sprite.TRANS_NONE, 0,
                            320 - softKeyImage.getHeight() / 2 - 5, 0);
                    screenGraphics.drawRegion(softKeyImage, 0, softKeyImage.getHeight() / 2, softKeyImage.getWidth(),
                            softKeyImage.getHeight() / 2, Sprite.TRANS_NONE, 240 - softKeyImage.getWidth(),
                            320 - softKeyImage.getHeight() / 2 - 5, 0);
                }
                // Confirming a new game wipes every counter, the 8 item slots (set to -1) and the
                // saved game. It then sets the tutorial flag scriptActive and goes to state 16.
                if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                    gameType = 0;
                    levelIndex = 0;
                    stageIndex = 0;
                    savedChapter = 0;
                    savedStage = 0;
                    scriptRow = 0;
                    creditsY = 0;
                    savedItemPoints = 0;
                    toolTimeLevel = 0;
                    arrowBombLevel = 0;
                    typeBombLevel = 0;
                    showHintLevel = 0;
                    randomBombLevel = 0;
                    spiteTimeLevel = 0;
                    changeStageBoxLevel = 0;
                    stageBombLevel = 0;
                    Board.score = 0;
                    savedScore = 0;
                    for (int i = 0; i < 8; i++) {
                        slotFlags[i] = -1;
                    }
                    for (int i = 0; i < itemCounts.length; i++) {
                        itemCounts[i] = 0;
                    }
                    scriptActive = true;
                    Board.bossStage = false;
                    playEffect(5);
                    clearSavedGame();
                    setMode(16);
                }
                if (isKeyPressed(131072)) {
                    setMode(110);
                }
                break;
            // Ending: text scrolls up 2 px per frame and after 125 frames (-250) the credits
            // follow; the right soft key skips to the main menu and wipes the run and its save.
            case 118:
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 240, 320);
                drawEnding();
                screenGraphics.setClip(0, 0, 240, 320);
                screenGraphics.drawRegion(buttonSheet, 108, 0, 54, 49, Sprite.TRANS_NONE, 186, 271, 0);
                if (endingScrollY <= -250) {
                    unloadLevel(true);
                    releaseChapterImages();
                    releaseAudio();
                    setMode(119);
                }
                if (isKeyPressed(131072)) {
                    unloadLevel(true);
                    releaseChapterImages();
                    releaseAudio();
                    returnToMainMenu = true;
                    gameType = 0;
                    levelIndex = 0;
                    stageIndex = 0;
                    savedChapter = 0;
                    savedStage = 0;
                    scriptRow = 0;
                    creditsY = 0;
                    savedItemPoints = 0;
                    toolTimeLevel = 0;
                    arrowBombLevel = 0;
                    typeBombLevel = 0;
                    showHintLevel = 0;
                    randomBombLevel = 0;
                    spiteTimeLevel = 0;
                    changeStageBoxLevel = 0;
                    stageBombLevel = 0;
                    Board.score = 0;
                    savedScore = 0;
                    for (int i = 0; i < 8; i++) {
                        slotFlags[i] = -1;
                    }
                    for (int i = 0; i < itemCounts.length; i++) {
                        itemCounts[i] = 0;
                    }
                    scriptActive = true;
                    Board.bossStage = false;
                    clearSavedGame();
                    saveProgress();
                    setMode(90);
                }
                break;
            // Credits: the right soft key returns to the main menu and wipes the run and its save,
            // as on the ending.
            case 119:
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 240, 320);
                drawCredits();
                screenGraphics.setClip(0, 0, 240, 320);
                screenGraphics.drawRegion(buttonSheet, 108, 0, 54, 49, Sprite.TRANS_NONE, 186, 271, 0);
                if (isKeyPressed(131072)) {
                    returnToMainMenu = true;
                    gameType = 0;
                    levelIndex = 0;
                    stageIndex = 0;
                    savedChapter = 0;
                    savedStage = 0;
                    scriptRow = 0;
                    creditsY = 0;
                    savedItemPoints = 0;
                    toolTimeLevel = 0;
                    arrowBombLevel = 0;
                    typeBombLevel = 0;
                    showHintLevel = 0;
                    randomBombLevel = 0;
                    spiteTimeLevel = 0;
                    changeStageBoxLevel = 0;
                    stageBombLevel = 0;
                    Board.score = 0;
                    savedScore = 0;
                    for (int i = 0; i < 8; i++) {
                        slotFlags[i] = -1;
                    }
                    for (int i = 0; i < itemCounts.length; i++) {
                        itemCounts[i] = 0;
                    }
                    scriptActive = true;
                    Board.bossStage = false;
                    clearSavedGame();
                    saveProgress();
                    setMode(90);
                }
                break;
            // Exit question: the left soft key moves on to mode 201, the right one returns to the
            // main menu and resumes music.
            case 200:
                screenGraphics.setClip(0, 0, 240, 320);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 240, 320);
                screenGraphics.drawImage(exitAskBgImage, 0, 0, 0);
                screenGraphics.setFont(listFont);
                screenGraphics.setColor(16777215);
                screenGraphics.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
                screenGraphics.drawString("\u786e\u5b9a", 1, 320, Graphics.BOTTOM | Graphics.LEFT);
                screenGraphics.drawString("\u8fd4\u56de", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
                if (isKeyPressed(65536)) {
                    setMode(201);
                    break;
                }
                if (isKeyPressed(131072)) {
                    setMode(7);
                    if (musicOn) {
                        resumeMusic();
                    }
                }
                break;
            // Both soft keys exit; the left one first asks the platform to open the game page.
            case 201:
                screenGraphics.setClip(0, 0, 240, 320);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 240, 320);
                screenGraphics.drawImage(exitBgImage, 0, 0, 0);
                screenGraphics.drawImage(exitMoreImage, 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
                screenGraphics.setColor(16777215);
                screenGraphics.drawString("\u786e\u5b9a", 1, 319, Graphics.BOTTOM | Graphics.LEFT);
                screenGraphics.drawString("\u9000\u51fa", 239, 319, Graphics.BOTTOM | Graphics.RIGHT);
                if (isKeyPressed(65536)) {
                    openGameSite();
                    exitRequested = true;
                    exitGame();
                    break;
                }
                if (isKeyPressed(131072)) {
                    exitRequested = true;
                    exitGame();
                }
                break;
            // Sound prompt: the left soft key turns music and effects on at volume 4, the right
            // one turns music, effects and vibration off; both go on to the logo animation.
            case 202:
                g.drawImage(logoImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(soundPromptImage, 120, 320, Graphics.BOTTOM | Graphics.HCENTER);
                if (isKeyPressed(65536)) {
                    musicVolume = 4;
                    sfxVolume = 4;
                    musicOn = true;
                    sfxOn = true;
                    initAudio();
                    resumeMusic();
                    setMode(203);
                }
                if (isKeyPressed(131072)) {
                    musicVolume = 0;
                    sfxVolume = 4;
                    vibrationOn = false;
                    vibrationChoice = 0;
                    musicOn = false;
                    sfxOn = false;
                    setMode(203);
                }
                break;
            // Logo animation: one frameTable row per frame until row 33 of the 34, then about 16
            // frames of the last row before loading (90).
            case 203:
                {
                    if (logoAnimating) {
                        if (++logoFrame >= frameTable.length - 1) {
                            logoAnimating = false;
                            delayCounter = 0;
                        }
                        drawSplash(g);
                        break;
                    }
                    g.setColor(0);
                    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
                    drawSplash(g);
                    delayCounter++;
                    if (delayCounter > 15) {
                        delayCounter = 0;
                        setMode(90);
                    }
                    break;
                }
            // More-games page: the left soft key opens the game page and exits, the right one
            // returns to the main menu.
            case 204:
                screenGraphics.setClip(0, 0, 240, 320);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 240, 320);
                screenGraphics.drawImage(moreGamesBgImage, 0, 0, 0);
                screenGraphics.setFont(listFont);
                screenGraphics.setColor(16777215);
                screenGraphics.drawString(TextResources.moreGamesLines[0], 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
                screenGraphics.drawString(TextResources.moreGamesLines[1], 120, 160 + (listFont.getHeight() + 2) + 10, Graphics.BOTTOM | Graphics.HCENTER);
                screenGraphics.drawString("\u786e\u5b9a", 1, 320, Graphics.BOTTOM | Graphics.LEFT);
                screenGraphics.drawString("\u8fd4\u56de", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
                if (isKeyPressed(65536)) {
                    openGameSite();
                    exitRequested = true;
                    exitGame();
                    break;
                }
                if (isKeyPressed(131072)) {
                    setMode(7);
                    if (musicOn) {
                        resumeMusic();
                    }
                }
                break;
            default:
                break;
        }
        // frameNo drives the chapter map's marker blink.
        frameNo++;
        // Forward the soft keys as key releases
        if (isKeyPressed(65536)) {
            // keyReleased clears the soft key's bit and queues the new state, so a soft key counts
            // for a single frame even while held; when the left one fires, the right is not
            // forwarded on the same frame.
            keyReleased(-6);
            return;
        }
        if (isKeyPressed(131072)) {
            keyReleased(-7);
        }
    }

    /** Starts both clocks when play begins. */
    private static void startClocks() {
        roundClock.start();
        gameTimer.start();
    }

    /** A new chapter: its level rows are read and its art is loaded again by the next stage load. */
    private static void prepareChapter() {
        loadStrings();
        releaseChapterImages();
    }

    /** The story screens' right soft-key button, and their page counters. */
    private void initStory() {
        if (buttonSheet == null) {
            buttonSheet = loadImage("/anniu.png");
        }
        // storySoftKeyImage is cut from the third 54-px cell of buttonSheet.
        storySoftKeyImage = Image.createImage(buttonSheet, 108, 0, 54, 49, 0);
        slideY = 0;
        storyTextRise = 0;
    }

    // Story intro (16): the two rims and the story text rising from below until it settles.
    private void drawStoryIntro() {
        if (rimImages[0] != null) {
            screenGraphics.drawImage(rimImages[0], 120, 0, Graphics.TOP | Graphics.HCENTER);
        }
        if (rimImages[1] != null) {
            screenGraphics.drawImage(rimImages[1], 120, 320, Graphics.BOTTOM | Graphics.HCENTER);
        }
        // The text climbs 4 px per frame and stops 200 px up, at y 100, after 50 frames.
        storyTextRise = storyTextRise + 4 > 200 ? 200 : storyTextRise + 4;
        drawBitmapText(gameFontText[49], screenGraphics, 40, 300 - storyTextRise, 160, 0, 16777215);
    }

    // Chapter map (105): the chapters at their places on the map, the chosen one blinking.
    private void drawChapterMap() {
        screenGraphics.drawImage(mapImages[6], 0, 0, 0);
        for (int i = 0; i < chapterLayout.length; i++) {
            screenGraphics.drawImage(mapImages[chapterLayout[i][0]], chapterLayout[i][1], chapterLayout[i][2], 0);
        }
        // frameNo & 2 is zero on two frames out of every four, so the marker shows for two frames
        // and hides for two.
        if ((frameNo & 2) == 0) {
            screenGraphics.drawImage(mapImages[7], chapterMarkPos[mapChapter][0], chapterMarkPos[mapChapter][1], Graphics.VCENTER | Graphics.HCENTER);
        }
        screenGraphics.drawImage(mapImages[5], 120, 0, Graphics.TOP | Graphics.HCENTER);
        // The map stays for 200 frames, or until fire or the left soft key
        mapFrames++;
        if (isKeyPressed(65536) || isKeyPressed(1048576)) {
            mapFrames = 200;
        }
    }

    /**
     * The map always leads on to the shop.
     */
    private void leaveChapterMap() {
        setMode(106);
    }

    // New or continue (110): the two choices with the cursor beside the chosen one.
    private void drawContinueMenu() {
        fillScreen(screenGraphics, 0, 0, 240, 320, -2133921793);
        drawScrollingBackground(screenGraphics);
        // menuImage holds both choices stacked; the arrow sits at the middle of the top or bottom
        // half: top + h / 4 + menuIndex * h / 2.
        int top = 160 - menuImage.getHeight() / 2;
        screenGraphics.drawImage(menuImage, 120, top, Graphics.TOP | Graphics.HCENTER);
        screenGraphics.drawImage(arrowImage, 120 - menuImage.getWidth() / 2 - 4, top + menuImage.getHeight() / 4 + menuIndex * (menuImage.getHeight() / 2), Graphics.VCENTER | Graphics.RIGHT);
        screenGraphics.drawRegion(softKeyImage, 0, 0, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, Sprite.TRANS_NONE, 0,
                320 - softKeyImage.getHeight() / 2 - 5, 0);
        screenGraphics.drawRegion(softKeyImage, 0, softKeyImage.getHeight() / 2, softKeyImage.getWidth(),
                softKeyImage.getHeight() / 2, Sprite.TRANS_NONE, 240 - softKeyImage.getWidth(), 320 - softKeyImage.getHeight() / 2 - 5, 0);
        // Up or down toggles between the two choices, since there are only two.
        if (isKeyPressed(1) || isKeyPressed(2)) {
            menuIndex = 1 - menuIndex;
            playEffect(2);
        }
    }

    // End of training (115): a message box, then back through loading to the mode menu.
    private void drawTrainingDone() {
        fillScreen(screenGraphics, 0, 0, 240, 320, Integer.MIN_VALUE);
        drawMessageBox(120, 150, boxTargetW, boxTargetH);
        if (boxOpen) {
            drawBitmapText(gameFontText[52], screenGraphics, 40, 135, 160, 0, 16777215);
            screenGraphics.drawRegion(softKeyImage, 0, 0, softKeyImage.getWidth(), softKeyImage.getHeight() / 2, Sprite.TRANS_NONE, 0,
                    320 - softKeyImage.getHeight() / 2 - 5, 0);
        }
        if (isKeyPressed(65536) || isKeyPressed(1048576)) {
            playEffect(5);
            unloadLevel(true);
            releaseChapterImages();
            releaseAudio();
            returnToModeMenu = true;
            setMode(90);
        }
    }

    // Ending (118): the ending text scrolls up from the bottom.
    private void drawEnding() {
        // Scrolls 2 px per frame; paint case 118 moves on to the credits once endingScrollY
        // reaches -250.
        endingScrollY -= 2;
        drawBitmapText(gameFontText[50], screenGraphics, 40, 320 + endingScrollY, 160, 0, 16777215);
    }

    // Credits (119): the credits text rises and stays.
    private void drawCredits() {
        // The credits climb 4 px per frame and stop 200 px up.
        creditsY = creditsY + 4 > 200 ? 200 : creditsY + 4;
        drawBitmapText(gameFontText[51], screenGraphics, 40, 320 - creditsY, 160, 0, 16777215);
    }

    private void drawStoryBackground() {
        screenGraphics.drawImage(storyBgImage, 0, 0, 0);
    }

    private void drawPassScreen() {
        screenGraphics.drawImage(splashImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * Draws and runs the eight-slot item screen. Slot i reads its state from
     * levelTable[levelIndex][stageIndex][i + 4]: -1 means locked and 0 means newly available.
     * gameType == 1 treats every slot as unlocked.
     */
    private void drawItemShop() {
        screenGraphics.drawImage(backgroundImage, 0, 0, 0);
        fillScreen(screenGraphics, 0, 0, 240, 320, 0x80000000);
        // newItemPrompt rises when any slot whose stage value is 0 has not been announced yet
        // (slotFlags -1); confirming the prompt marks those slots 0.
        if (gameType == 0) {
            for (int i2 = 0; i2 < 8; i2++) {
                if (levelTable[levelIndex][stageIndex][i2 + 4] == 0 && slotFlags[i2] == -1) {
                    newItemPrompt = true;
                }
            }
        }
        for (int i = 0; i < slotPos.length; i++) {
            // shopImages[5] holds two frames side by side: the left half is the normal frame and the
            // right half the highlight. shopImages[2] holds eight icons across, with the top row
            // normal and the bottom row greyed.
            screenGraphics.drawRegion(shopImages[5], 0, 0, shopImages[5].getWidth() / 2, shopImages[5].getHeight(), Sprite.TRANS_NONE, slotPos[i][0], slotPos[i][1], 0x00);
            if (gameType == 1) {
                // In gameType 1, slots 0 and 5 still use the greyed row.
                if (i == 0 || i == 5) {
                    screenGraphics.drawRegion(shopImages[2], shopImages[2].getWidth() / 8 * i, shopImages[2].getHeight() / 2, shopImages[2].getWidth() / 8, shopImages[2].getHeight() / 2, Sprite.TRANS_NONE, slotPos[i][0] + 9, slotPos[i][1] + 7, 0x00);
                } else {
                    screenGraphics.drawRegion(shopImages[2], shopImages[2].getWidth() / 8 * i, 0, shopImages[2].getWidth() / 8, shopImages[2].getHeight() / 2, Sprite.TRANS_NONE, slotPos[i][0] + 9, slotPos[i][1] + 7, 0x00);
                }
            } else if (levelTable[levelIndex][stageIndex][i + 4] == -1) {
                screenGraphics.drawRegion(shopImages[2], shopImages[2].getWidth() / 8 * i, shopImages[2].getHeight() / 2, shopImages[2].getWidth() / 8, shopImages[2].getHeight() / 2, Sprite.TRANS_NONE, slotPos[i][0] + 9, slotPos[i][1] + 7, 0x00);
            } else {
                screenGraphics.drawRegion(shopImages[2], shopImages[2].getWidth() / 8 * i, 0, shopImages[2].getWidth() / 8, shopImages[2].getHeight() / 2, Sprite.TRANS_NONE, slotPos[i][0] + 9, slotPos[i][1] + 7, 0x00);
            }
            screenGraphics.drawImage(shopImages[6], slotPos[i][0] + 5, slotPos[i][1] + shopImages[5].getHeight(), 0);
        }
        // The highlight half of shopImages[5] goes over the cursor slot.
        screenGraphics.drawRegion(shopImages[5], shopImages[5].getWidth() / 2, 0, shopImages[5].getWidth() / 2, shopImages[5].getHeight(), Sprite.TRANS_NONE, slotPos[shopCursor][0], slotPos[shopCursor][1], 0x00);
        if (selecting) {
            screenGraphics.drawImage(shopImages[10], slotPos[shopCursor][0], slotPos[shopCursor][1], 0);
        }
        for (int i = 0; i < slotPos.length; i++) {
            // Under each slot, two halves of shopImages[4], the second mirrored, flank the slot's
            // count from shopImages[8], drawn centred at x + 24.
            screenGraphics.drawRegion(shopImages[4], 0, 0, shopImages[4].getWidth() / 2, shopImages[4].getHeight(), Sprite.TRANS_NONE, slotPos[i][0] + 10, slotPos[i][1] + shopImages[5].getHeight() + 4, 0x00);
            if (gameType == 1 || levelTable[levelIndex][stageIndex][i + 4] != -1) {
                screenGraphics.drawRegion(shopImages[2], shopImages[2].getWidth() / 8 * i, 0, shopImages[2].getWidth() / 8, shopImages[2].getHeight() / 2, Sprite.TRANS_NONE, slotPos[i][0] + 9, slotPos[i][1] + 7, 0x00);
            } else {
                screenGraphics.drawRegion(shopImages[2], shopImages[2].getWidth() / 8 * i, shopImages[2].getHeight() / 2, shopImages[2].getWidth() / 8, shopImages[2].getHeight() / 2, Sprite.TRANS_NONE, slotPos[i][0] + 9, slotPos[i][1] + 7, 0x00);
            }
            screenGraphics.drawRegion(shopImages[4], 0, 0, shopImages[4].getWidth() / 2, shopImages[4].getHeight(), Sprite.TRANS_MIRROR, slotPos[i][0] + 28, slotPos[i][1] + shopImages[5].getHeight() + 4, 0x00);
            drawNumber(shopImages[8], itemCounts[i], slotPos[i][0] + 24, slotPos[i][1] + shopImages[5].getHeight() + 4, 8, 0x00, 2, screenGraphics);
        }
        screenGraphics.drawImage(shopImages[0], 0, 0, 0);
        screenGraphics.drawRegion(buttonSheet, 54, 0, 54, 49, Sprite.TRANS_NONE, 0, 271, 0x00);
        screenGraphics.drawImage(topImage, 120, 0, Graphics.TOP | Graphics.HCENTER);
        screenGraphics.drawImage(shopImages[1], 120, 3, Graphics.TOP | Graphics.HCENTER);
        screenGraphics.drawImage(shopBottomImage, 120, 320 - shopBottomImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
        // animStep runs 0 to 5, so the item points show on steps 1, 3 and 5 and the pop-up
        // blinks before staying on.
        if (animStep == 5 || animStep == 1 || animStep == 3) {
            screenGraphics.drawImage(shopImages[3], 107, 320 - shopImages[3].getHeight(), Graphics.TOP | Graphics.HCENTER);
            drawNumber(shopImages[9], itemPoints, 139, 320 - shopImages[9].getHeight() - 2, 14, 0x00, 2, screenGraphics);
        }
        // animating is set by a refused purchase; animStep then restarts at 0 and climbs every 100
        // ms to 5.
        if (animating) {
            int interval = 100;
            if (System.currentTimeMillis() - lastStepTime >= interval) {
                if (animStep >= 5) {
                    animStep = 5;
                } else {
                    animStep++;
                }
                lastStepTime = System.currentTimeMillis();
            }
        }
        screenGraphics.drawImage(shopImages[7], 120, 195, Graphics.TOP | Graphics.LEFT);
        screenGraphics.drawRegion(shopImages[7], 0, 0, shopImages[7].getWidth(), shopImages[7].getHeight(), Sprite.TRANS_MIRROR, 120 - shopImages[7].getWidth(), 195, Graphics.TOP | Graphics.LEFT);
        // The item name is menu text 8 + slot, drawn in grey for a locked slot and in white
        // otherwise.
        if (!newItemPrompt) {
            if (gameType != 1 && levelTable[levelIndex][stageIndex][shopCursor + 4] == -1) {
                drawText(menuFontText[shopCursor + 8], screenGraphics, 120, 210, 160, 2, 10921638, 0x00);
            } else {
                drawText(menuFontText[shopCursor + 8], screenGraphics, 120, 210, 160, 2, 16777215, 0x00);
            }
        }
        // While the prompt is up, only the confirm keys (left soft, fire or 5) are handled.
        // Navigation stays blocked until newItemPrompt is cleared.
        if (newItemPrompt && gameType == 0) {
            fillScreen(screenGraphics, 0, 0, 240, 320, 0x80000000);
            drawMessageBox(120, 230, boxTargetW, boxTargetH);
            if (boxOpen) {
                if (newSlotFlash) {
                    for (int i = 0; i < 8; i++) {
                        if (levelTable[levelIndex][stageIndex][i + 4] == 0 && slotFlags[i] == -1) {
                            screenGraphics.drawRegion(shopImages[5], 0, 0, shopImages[5].getWidth() / 2, shopImages[5].getHeight(), Sprite.TRANS_NONE, slotPos[i][0], slotPos[i][1], 0x00);
                            screenGraphics.drawRegion(shopImages[2], shopImages[2].getWidth() / 8 * i, 0, shopImages[2].getWidth() / 8, shopImages[2].getHeight() / 2, Sprite.TRANS_NONE, slotPos[i][0] + 9, slotPos[i][1] + 7, 0x00);
                        }
                    }
                }
                int interval = 100;
                if (System.currentTimeMillis() - lastFlashTime >= interval) {
                    newSlotFlash = !newSlotFlash;
                    lastFlashTime = System.currentTimeMillis();
                }
                drawText(menuFontText[16], screenGraphics, 120, 210, 160, 2, 16777215, 16711680);
            }
            screenGraphics.drawRegion(buttonSheet, 54, 0, 54, 49, Sprite.TRANS_NONE, 0, 271, 0x00);
            if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                for (int i = 0; i < 8; i++) {
                    if (levelTable[levelIndex][stageIndex][i + 4] == 0 && slotFlags[i] == -1) {
                        slotFlags[i] = 0;
                    }
                }
                newItemPrompt = false;
                // buttonSheet is dropped here; paint case 106 reloads it on the next frame.
                if (buttonSheet != null) {
                    buttonSheet = null;
                }
            }
        } else {
            // Up and down swap between the two rows of four, slot i and i ± 4; they are blocked
            // while a slot is in buying mode.
            if ((isKeyPressed(1) || isKeyPressed(64)) && !selecting) {
                if (shopCursor >= 4) {
                    shopCursor -= 4;
                } else {
                    shopCursor += 4;
                }
            }
            if ((isKeyPressed(2) || isKeyPressed(4096)) && !selecting) {
                if (shopCursor < 4) {
                    shopCursor += 4;
                } else {
                    shopCursor -= 4;
                }
            }
            // In selecting mode, left takes one point off the slot and puts it back into
            // itemPoints. Otherwise left moves the cursor, wrapping from 0 to 7.
            if (isKeyPressed(4) || isKeyPressed(256)) {
                if (selecting) {
                    // Selling is refused when the count is already 0; the points then blink and
                    // effect 3 plays.
                    if (itemCounts[shopCursor] <= 0) {
                        animating = true;
                        animStep = 0;
                        playEffect(3);
                    } else {
                        itemPoints = itemPoints + 1;
                        itemCounts[shopCursor] = --itemCounts[shopCursor] < 0 ? 0 : itemCounts[shopCursor];
                        switch (shopCursor) {
                            case 0:
                                toolTimeLevel = --toolTimeLevel < 0 ? 0 : toolTimeLevel;
                                break;
                            case 1:
                                arrowBombLevel = --arrowBombLevel < 0 ? 0 : arrowBombLevel;
                                break;
                            case 2:
                                showHintLevel = --showHintLevel < 0 ? 0 : showHintLevel;
                                break;
                            case 3:
                                typeBombLevel = --typeBombLevel < 0 ? 0 : typeBombLevel;
                                break;
                            case 4:
                                randomBombLevel = --randomBombLevel < 0 ? 0 : randomBombLevel;
                                break;
                            case 5:
                                spiteTimeLevel = --spiteTimeLevel < 0 ? 0 : spiteTimeLevel;
                                break;
                            case 6:
                                stageBombLevel = --stageBombLevel < 0 ? 0 : stageBombLevel;
                                break;
                            case 7:
                                changeStageBoxLevel = --changeStageBoxLevel < 0 ? 0 : changeStageBoxLevel;
                                break;
                        }
                    }
                    // Draws the pressed half of the left arrow under the slot.
                    screenGraphics.drawRegion(shopImages[4], shopImages[4].getWidth() / 2, 0, shopImages[4].getWidth() / 2, shopImages[4].getHeight(), Sprite.TRANS_NONE, slotPos[shopCursor][0] + 10, slotPos[shopCursor][1] + shopImages[5].getHeight() + 4, 0x00);
                } else {
                    shopCursor = --shopCursor < 0 ? slotPos.length - 1 : shopCursor;
                }
            }
            // In selecting mode, right spends one point from itemPoints on the slot. Otherwise
            // right moves the cursor, wrapping from 7 to 0.
            if (isKeyPressed(8) || isKeyPressed(1024)) {
                if (selecting) {
                    // Buying is refused with no points left or at the cap of 3 per item; with 2
                    // points and a count of 1, right leaves 1 point and a count of 2.
                    if (itemPoints <= 0 || itemCounts[shopCursor] >= 3) {
                        animating = true;
                        animStep = 0;
                        playEffect(3);
                    } else {
                        itemPoints = --itemPoints < 0 ? 0 : itemPoints;
                        itemCounts[shopCursor] = ++itemCounts[shopCursor] < 4 ? itemCounts[shopCursor] : 3;
                        switch (shopCursor) {
                            case 0:
                                toolTimeLevel = ++toolTimeLevel > 3 ? 3 : toolTimeLevel;
                                break;
                            case 1:
                                arrowBombLevel = ++arrowBombLevel > 3 ? 3 : arrowBombLevel;
                                break;
                            case 2:
                                showHintLevel = ++showHintLevel > 3 ? 3 : showHintLevel;
                                break;
                            case 3:
                                typeBombLevel = ++typeBombLevel > 3 ? 3 : typeBombLevel;
                                break;
                            case 4:
                                randomBombLevel = ++randomBombLevel > 3 ? 3 : randomBombLevel;
                                break;
                            case 5:
                                spiteTimeLevel = ++spiteTimeLevel > 3 ? 3 : spiteTimeLevel;
                                break;
                            case 6:
                                stageBombLevel = ++stageBombLevel > 3 ? 3 : stageBombLevel;
                                break;
                            case 7:
                                changeStageBoxLevel = ++changeStageBoxLevel > 3 ? 3 : changeStageBoxLevel;
                                break;
                        }
                    }
                    screenGraphics.drawRegion(shopImages[4], shopImages[4].getWidth() / 2, 0, shopImages[4].getWidth() / 2, shopImages[4].getHeight(), Sprite.TRANS_MIRROR, slotPos[shopCursor][0] + 28, slotPos[shopCursor][1] + shopImages[5].getHeight() + 4, 0x00);
                } else {
                    shopCursor = ++shopCursor < slotPos.length ? shopCursor : 0;
                }
            }
            // A confirm key toggles buying mode on the cursor slot; a locked slot (-1) plays
            // effect 3 instead, except in the timed mode, where every slot opens.
            if (isKeyPressed(1048576) || isKeyPressed(512) || isKeyPressed(65536)) {
                if (gameType == 1) {
                    selecting = !selecting;
                    playEffect(2);
                } else if (levelTable[levelIndex][stageIndex][shopCursor + 4] != -1) {
                    selecting = !selecting;
                    playEffect(2);
                } else {
                    playEffect(3);
                }
            }
            // Right soft leaves the screen: images are released before setMode(9) so the next
            // level can load into free memory.
            if (isKeyPressed(131072)) {
                if (!newItemPrompt) {
                    playEffect(6);
                    releaseMenuImages();
                    if (mapImages != null) {
                        for (int i = 0; i < mapImages.length; i++) {
                            mapImages[i] = null;
                        }
                        mapImages = null;
                    }
                    releaseShopImages();
                    setMode(9);
                }
            }
            // The 0 key (bit 16) prints the current item levels to the console.
            if (isKeyPressed(16)) {
                System.out.println("tool_time_level==" + toolTimeLevel);
                System.out.println("tool_arrowBomb_level==" + arrowBombLevel);
                System.out.println("tool_showHint_level==" + showHintLevel);
                System.out.println("tool_typeBomb_level==" + typeBombLevel);
                System.out.println("spite_randomBomb_level==" + randomBombLevel);
                System.out.println("spite_time_level==" + spiteTimeLevel);
                System.out.println("spite_stageBomb_level==" + stageBombLevel);
                System.out.println("spite_changeToStageBox_level==" + changeStageBoxLevel);
            }
        }
    }

    /**
     * Clears each slot and then the array itself, so the shop's null test rebuilds all 11 images
     * on its next visit.
     */
    private static void releaseShopImages() {
        if (shopImages != null) {
            for (int i = 0; i < shopImages.length; i++) {
                shopImages[i] = null;
            }
            shopImages = null;
        }
    }

    // Opaque colours are filled directly; translucent ones are blended through a full-screen ARGB buffer.
    private static void fillScreen(Graphics g, int x, int y, int width, int height, int color) {
        // Alpha 0xFF draws an opaque fillRect, alpha 0 draws nothing, and any other alpha fills a
        // 240 by 320 ARGB buffer and blends it with drawRGB; 0x80000000 is black at half strength.
        // The whole screen is always covered.
        if ((color & 0xFF000000) == 0xFF000000) {
            g.setColor(color);
            g.fillRect(0, 0, 240, 320);
        } else if ((color & 0xFF000000) != 0x00) {
            int[] pixels = new int[240 * 320];
            pixels[0] = color;
            int chunk;
            // Fill the buffer by repeatedly doubling the already filled prefix.
            for (int i2 = 1; i2 < pixels.length; i2 += chunk) {
                chunk = i2;
                if ((i2 + chunk) > pixels.length) {
                    chunk = pixels.length - i2;
                }
                System.arraycopy(pixels, 0, pixels, i2, chunk);
            }
            // processAlpha true makes drawRGB blend each pixel by its alpha byte.
            g.drawRGB(pixels, 0, 240, 0, 0, 240, 320, true);
        }
    }

    // The title logo scaled to the current zoom size, titleZoomW x titleZoomH (nearest pixel).
    private static Image scaleLogo(Image src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int tw = titleZoomW < 1 ? 1 : titleZoomW;
        int th = titleZoomH < 1 ? 1 : titleZoomH;
        int[] pixels = new int[w * h];
        src.getRGB(pixels, 0, w, 0, 0, w, h);
        int[] scaled = new int[tw * th];
        for (int y = 0; y < th; y++) {
            for (int x = 0; x < tw; x++) {
                // Nearest pixel: target (x, y) reads source (x * w / tw, y * h / th), so at half
                // width target x 10 reads source x 20.
                scaled[y * tw + x] = pixels[(y * h / th) * w + x * w / tw];
            }
        }
        return Image.createRGBImage(scaled, tw, th, true);
    }

    /**
     * Reads /a.bin: a count, a flag byte and a 64-bit key per entry, then for each entry either an
     * int parameter for a shared group or a full Animation record. It then loads the string table,
     * the three bitmap fonts, the button sheet, sprites 11 and 0, and the loading-screen actors.
     */
    private static void loadResources() {
        try {
            resourceStream = new DataInputStream(GameCanvas.class.getResourceAsStream("/a.bin"));
            groupCount = resourceStream.readUnsignedShort();
            flagBytes = new byte[groupCount];
            Animation.entryKeys = new long[groupCount];
            for (int i = 0; i < groupCount; i++) {
                flagBytes[i] = resourceStream.readByte();
                Animation.entryKeys[i] = resourceStream.readLong();
            }
            groups = new Animation[groupCount];
            Animation.entryParams = new int[groupCount];
            for (int i = 0; i < groupCount; i++) {
                // A set high bit marks an entry that shares the group of an earlier entry.
                if ((flagBytes[i] & 0x80) != 0) {
                    // flagBytes[i] & 0x7F indexes the group shared; flag 0x83 shares group 3,
                    // which must come earlier in the file or the slot is still null.
                    groups[i] = groups[flagBytes[i] & 0x7F];
                    Animation.entryParams[i] = resourceStream.readInt();
                    continue;
                }
                // A 16-bit value precedes each animation record and is read and discarded.
                resourceStream.readUnsignedShort();
                Animation animGroup = new Animation();
                groups[i] = animGroup;
                animGroup.load(resourceStream);
                Animation.entryParams[i] = animGroup.param;
            }
            resourceStream.close();
            resourceStream = null;
            loadStrings();
            loadLoadingFont();
            loadGameFont();
            loadMenuFont();
            if (buttonSheet == null) {
                buttonSheet = Image.createImage("/anniu.png");
            }
            loadSprite(11, true);
            loadSprite(0, true);
            // groups[0] and groups[11] get their sprites only after loadSprite has filled
            // sheets[0] and sheets[11]. Moving these lines earlier would store null.
            groups[0].sprite = sheets[0];
            if (loadingCell1 == null) {
                loadingCell1 = Board.create(Board.CELL, 143, 8192, 0, false);
            }
            if (loadingCell2 == null) {
                loadingCell2 = Board.create(Board.CELL, 53, 15616, 0, false);
            }
            if (loadingCell3 == null) {
                loadingCell3 = Board.create(Board.CELL, 80, 23296, 0, false);
            }
            if (loadingCell4 == null) {
                loadingCell4 = Board.create(Board.CELL, 175, 30976, 0, false);
            }
            if (loadingCell5 == null) {
                loadingCell5 = Board.create(Board.CELL, 118, 38912, 0, false);
            }
            if (loadingCell6 == null) {
                loadingCell6 = Board.create(Board.CELL, 53, 46848, 0, false);
            }
            groups[11].sprite = sheets[11];
            if (loadingLabel == null) {
                loadingLabel = Board.create(11, 0, 31488, 49152, false);
            }
        } catch (Exception e) {
            // A failure is shown through logError and loading stops there; fields already set stay
            // set.
            logError("CGame LoadingLogoRes", e);
        }
    }

    /**
     * Repeats the sprite and loading-actor part of loadResources, so the loading actors exist
     * again after a load at 100 or unloadLevel cleared them; called on entering mode 9 and on the
     * quit from the pause menu.
     */
    private static void loadButtons() {
        try {
            loadSprite(11, true);
            loadSprite(0, true);
            groups[0].sprite = sheets[0];
            if (loadingCell1 == null) {
                loadingCell1 = Board.create(Board.CELL, 143, 8192, 0, false);
            }
            if (loadingCell2 == null) {
                loadingCell2 = Board.create(Board.CELL, 53, 15616, 0, false);
            }
            if (loadingCell3 == null) {
                loadingCell3 = Board.create(Board.CELL, 80, 23296, 0, false);
            }
            if (loadingCell4 == null) {
                loadingCell4 = Board.create(Board.CELL, 175, 30976, 0, false);
            }
            if (loadingCell5 == null) {
                loadingCell5 = Board.create(Board.CELL, 118, 38912, 0, false);
            }
            if (loadingCell6 == null) {
                loadingCell6 = Board.create(Board.CELL, 53, 46848, 0, false);
            }
            groups[11].sprite = sheets[11];
            if (loadingLabel == null) {
                loadingLabel = Board.create(11, 0, 31488, 49152, false);
            }
        } catch (Exception e) {
            logError("CGame LoadingLogoRes", e);
        }
    }

    /**
     * Clears held, pressed and double-press state and empties the event queue, so nothing pressed
     * before the call registers afterwards.
     */
    private static void resetKeys() {
        keyMask = framesSincePress = tapCandidate = doublePressed = pressedKeys = heldKeys = 0;
        for (int i = 0; i < 6; i++) {
            keyEvents[i] = 0;
        }
        keyQueueTail = keyQueueHead = 0;
    }

    // Ring buffer of six key states; a new state is dropped when the buffer is full.
    private static boolean queueKey(int code) {
        // One slot always stays empty so head == tail can mean empty: at most five states wait.
        if ((keyQueueHead + 1) % 6 == keyQueueTail) {
            return false;
        }
        keyEvents[keyQueueHead] = code;
        keyQueueHead = (keyQueueHead + 1) % 6;
        return true;
    }

    /**
     * True only on the frame a key goes down, since pressedKeys holds just the new bits; holding a
     * key does not repeat.
     */
    static boolean isKeyPressed(int keyBit) {
        if ((pressedKeys & keyBit) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Queues the whole key mask after each change rather than the single key, so paint sees
     * chords: left then fire queue 4 and then 4 | 1048576.
     */
    protected final void keyPressed(int keyCode) {
        int keyBits = keyToMask(keyCode);
        keyMask |= keyBits;
        queueKey(keyMask);
    }

    /**
     * Queues the mask without this key's bit, so paint sees the release on a later frame.
     */
    protected final void keyReleased(int keyCode) {
        keyMask &= ~keyToMask(keyCode);
        queueKey(keyMask);
    }

    /**
     * Touch maps two small areas along the bottom edge to the soft keys: x 1 to 39 as -6 and x 201
     * to 239 as -7, for y 301 to 319; a touch anywhere else only clears the key state.
     */
    public final void pointerPressed(int x, int y) {
        resetKeys();
        if (x > 0 && x < 40 && y > 300 && y < 320) {
            keyPressed(-6);
        } else if (x > 200 && x < 240 && y > 300 && y < 320) {
            keyPressed(-7);
        }
    }

    /**
     * Any touch release clears every key bit, including hardware keys still held.
     */
    public final void pointerReleased(int x, int y) {
        keyMask = 0;
        queueKey(0);
    }

    // Maps device key codes to the game's key bit flags.
    private static int keyToMask(int keyCode) {
        // Several codes map to each game bit: the standard Canvas KEY_ constants, negative codes
        // from -1 to -7, and two sets of positive codes. Unknown codes give 0, which leaves
        // keyMask unchanged.
        switch (keyCode) {
            case -7:
            case 22:
                return 131072;
            case -6:
            case 21:
                return 65536;
            case -5:
            case 20:
            case KEY_NUM5:
            case 103:
                return 1048576;
            case -4:
            case 5:
            case KEY_NUM6:
            case 104:
                return 8;
            case -3:
            case 2:
            case KEY_NUM4:
            case 102:
                return 4;
            case -2:
            case 6:
            case KEY_NUM8:
            case 98:
                return 2;
            case -1:
            case 1:
            case KEY_NUM2:
            case 116:
                return 1;
            case KEY_POUND:
            case 106:
                return 32768;
            case KEY_STAR:
            case 117:
                return 16384;
            case KEY_NUM0:
            case 109:
                return 16;
            case KEY_NUM1:
            case 114:
                return 32;
            case KEY_NUM3:
            case 121:
                return 128;
            case KEY_NUM7:
            case 118:
                return 2048;
            case KEY_NUM9:
            case 110:
                return 8192;
            default:
                return 0;
        }
    }
  /**
   * Cleared by loadLevel at the start of every round.
   */
  static int modeFlag;

  /**
   * Reloads the whole string table from /s.bin on every call, then replaces the current chapter's
   * 10 stage rows of levelTable with rows from TableReader starting at row levelIndex * 10, so
   * chapter 2 reads rows 20 to 29. levelIndex must be 0 to 3.
   */
  private static void loadStrings()
  {
    DataInputStream dataInputStream;
    try
    {
      dataInputStream = new DataInputStream(GameCanvas.class.getResourceAsStream("/s.bin"));
      stringTable = new String[dataInputStream.readUnsignedShort()];
      for(int i = 0; i < stringTable.length; i++)
        stringTable[i] = dataInputStream.readUTF();
      dataInputStream.close();
      levelTable[levelIndex] = TableReader.readRows(levelIndex * 10, 10);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Script row r shows game text 22 + r, so row 0 uses text 22.
   */
  private void drawTutorialText()
  {
    drawBitmapText(gameFontText[22 + GameCanvas.scriptRow], screenGraphics, 40, 230, 160, 0, 16777215);
  }

  /**
   * Positions the board cursor and the guide actor for the current script row. The cursor goes to
   * x 66 + 23 * col and y 220 - 22 * row in 8.8 fixed point, so row 2 col 3 gives 135, 176, a px
   * of 34560; -1 hides it at -100.
   */
  private static void placeScriptActors()
  {
    if (scriptActive) {
      if (scriptData[scriptRow][1] != -1){
    	  Board.cursorRow = scriptData[scriptRow][1];
          Board.cursorCol = scriptData[scriptRow][2];
          Board.cursorBoard.px = ((66 + Board.cursorCol * 23) << 8);
          Board.cursorBoard.py = ((220 - Board.cursorRow * 22) << 8);
      }else{
          Board.cursorBoard.px = -100 << 8;
          Board.cursorBoard.py = -100 << 8;
      }

    }
    // Columns 3 to 5 give the guide's action and pixel position; -1 parks it off screen.
    if (scriptData[scriptRow][3] !=-1){
        scriptGuide.setAction(scriptData[scriptRow][3], false);
        scriptGuide.px = (scriptData[scriptRow][4] << 8);
        scriptGuide.py = (scriptData[scriptRow][5] << 8);
    }else {
        scriptGuide.px = -100 << 8;
        scriptGuide.py = -100 << 8;
    }
  }
  
  /**
   * Level loader called once per frame from mode 9: each call runs the step for the current
   * loadProgress and returns the new value. Most steps only count, pacing the bar; at 100 it
   * starts the round and leaves the mode.
   */
  private int loadLevel()
  {
    try
    {
    
      // Step 0 decides boss stage and training mode; training runs on the first stage of level 0
      // in gameType 0, or always in gameType 2.
      if (loadProgress <= 0)
      {
        // The boss stage is the last of the chapter and only in gameType 0, so stage index 9 of a
        // chapter run.
        if ((stageIndex != stageSizes[levelIndex] - 1) || (gameType != 0))
          Board.bossStage = false;
        else
          Board.bossStage = true;
        loadStrings();
        if (((levelIndex == 0) && (stageIndex == 0) && (gameType == 0)) || (gameType == 2))
        {
          scriptActive = true;
          scriptRow = 0;
          System.out.println("InitTraining");
          loadStrings();
          // The number of script rows is the decimal text of stringTable[40]; script rows start at
          // table row 41 and the 9-row scriptGrid at row 66.
          scriptData = TableReader.readRows(41, Integer.parseInt(stringTable[40]));
          scriptGrid = TableReader.readRows(66, 9);
        }
        else
        {
          scriptActive = false;
        }
        loadProgress = 1;
      }
      else if (loadProgress < 2)
      {
        // Clears the previous level's data, sheets and actors before anything new loads.
        unloadLevel(true);
        loadProgress = 2;
      }
      else if (loadProgress < 3)
      {
        loadProgress = 3;
      }
      else if (loadProgress < 3 + sheets.length)
      {
    	int i;
        if ((i = loadProgress - 3) != 7)
          loadSprite(i, true);
        loadProgress += 1;
      }
      else if (loadProgress < 68)
      {
        // Progress 18 to 67 only counts, as do 68 to 73 and 91 to 98, so the bar moves steadily
        // while the real work happens on a few steps.
        loadProgress += 1;
      }
      else if (loadProgress == 68)
      {
        loadProgress = 69;
      }
      else if (loadProgress == 69)
      {
        loadProgress = 70;
      }
      else if (loadProgress == 70)
      {
        loadProgress = 71;
      }
      else if (loadProgress == 71)
      {
        loadProgress = 72;
      }
      else if (loadProgress == 72)
      {
        loadProgress = 73;
      }
      else if (loadProgress == 73)
      {
        loadProgress = 80;
      }
      else if (loadProgress == 80)
      {
        // HUD sheets load once and stay; the boss health frame loads only for a boss stage.
        if (numberSheet == null)
          numberSheet = loadImage("/s_num.img");
        if (iconSheet == null)
          iconSheet = loadImage("/hint.img");
        if ((Board.bossStage) && (barImage == null))
          barImage = loadImage("/bossHpBG.png");
        loadProgress = 90;
      }
      else if (loadProgress == 90)
      {
        try
        {
          // Chapter art loads only when chapterImages is null, from /l<n>/l<n>_<k>.png, so chapter
          // 1 image 3 is /l1/l1_3.png; a chapter change goes through releaseChapterImages so the
          // new chapter's files are read.
          if (chapterImages == null)
          {
            chapterImages = new Image[chapterImageCounts[levelIndex]];
            for (int k = 0; k < chapterImageCounts[levelIndex]; k++)
              chapterImages[k] = Image.createImage("/l" + levelIndex + "/" + "l" + levelIndex + "_" + k + ".png");
          }
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        loadProgress += 1;
      }
      else if (loadProgress < 99)
      {
        loadProgress += 1;
      }
      else if (loadProgress == 99)
      {
        actorSlots = new short[0];
        resetGame();
        loadProgress += 1;
      }
      else if (loadProgress == 100)
      {
        Board.create(15, 0, 0, 0, false);
        // closePlayer resets currentTrack, so playMidi below always opens a fresh player.
        closePlayer();
        if (musicOn)
        {
          if (Board.bossStage)
            playMidi(5, -1);
          else if (gameType == 1)
            playMidi(5, -1);
          else
            playMidi(7, -1);
        }
        // Scripted play starts with the bar at x 190, 50 px in from the right edge.
        if (scriptActive)
          barOffset = -50;
        else
          barOffset = 0;
        barOffsetY = -10;
        // In gameType 0 the round length comes from column 3 of the stage row, in seconds, so a value
        // of 90 gives a 90000 ms timer; other modes get a fixed 60 seconds.
        if (gameType == 0){
          roundClock.setDuration(levelTable[levelIndex][stageIndex][3] * 1000);
          roundClock.reset();
          gameTimer.reset();
        } else {
          totalSeconds = 60;
          roundClock.setDuration(60000L);
          roundClock.reset();
          gameTimer.reset();
        }
        if (scriptActive)
        {
          scriptRow = 0;
          scriptGuide = Board.create(14, 0, -25600, -25600, false);
          scriptGuide.hold = 20;
          scriptAdvanced = false;
          placeScriptActors();
          setMode(113);
        }
        else
        {
          setMode(10);
          roundClock.start();
          gameTimer.start();
        }
        timeBonusAction = -1;
        normalAttackAction = -1;
        readyAttackAction = -1;
        randomBombAction = -1;
        armedColor = -1;
        matchColor = 0;
        healthBarWidth = 36;
        // Every shell's overlay is cleared so nothing from the last round is drawn over the new
        // board.
        if (actorPool != null)
          for (int m = 0; m < actorPool.length; m++)
            actorPool[m].overlay = null;
        // Every round starts with two uses of the pound-key item and zeroed hit and combo counts.
        bombs = 2;
        Board.hitCount = 0;
        Board.maxCombo = 0;
        modeFlag = 0;
        Board.goalProgress = 0;
        barBounce = false;
        playSeconds = 0;
        // The timed and training modes start from 0, while the chapter run continues from the
        // saved score.
        if (gameType != 0)
          Board.score = 0;
        if (gameType == 0)
          Board.score = savedScore;
        System.gc();
      }
    }
    catch (Exception e)
    {
      logError("CGame LoadLevel", e);
    }
    return loadProgress;
  }

  /**
   * Drops each chapter image and then the array, so loadLevel reads the art again on its next
   * visit to progress 90.
   */
  private static void releaseChapterImages()
  {
    if (chapterImages != null)
    {
      for (int i = 0; i < chapterImageCounts[levelIndex]; i++)
        chapterImages[i] = null;
      chapterImages = null;
    }
  }

  /**
   * Font file layout: a short count of texts, then for each text a glyph count byte and 18 bytes
   * per glyph, a 12 by 12 bit image. A failed read leaves the array partly filled.
   */
  private static void loadLoadingFont()
  {
    try
    {
      loadingFontText = null;
      DataInputStream input = new DataInputStream(GameCanvas.class.getResourceAsStream("/loadingfont.bin"));
      short s = input.readShort();
      loadingFontText = new byte[s][][];
      for (int i = 0; i < s; i++)
      {
        int j = input.readByte();
        loadingFontText[i] = new byte[j][18];
        for (int k = 0; k < j; k++)
          input.read(loadingFontText[i][k], 0, 18);
      }
      input.close();
    }
    catch (IOException e)
    {
    }
  }

  /**
   * Same file layout as loadLoadingFont, read from /gamefont.bin.
   */
  private static void loadGameFont()
  {
    try
    {
      gameFontText = null;
      DataInputStream input = new DataInputStream(GameCanvas.class.getResourceAsStream("/gamefont.bin"));
      short s = input.readShort();
      gameFontText = new byte[s][][];
      for (int i = 0; i < s; i++)
      {
        int j = input.readByte();
        gameFontText[i] = new byte[j][18];
        for (int k = 0; k < j; k++)
          input.read(gameFontText[i][k], 0, 18);
      }
      input.close();
    }
    catch (IOException e)
    {
    }
  }

  /**
   * Same file layout as loadLoadingFont, read from /menufont.bin.
   */
  private static void loadMenuFont()
  {
    try
    {
      menuFontText = null;
      DataInputStream input = new DataInputStream(GameCanvas.class.getResourceAsStream("/menufont.bin"));
      short s = input.readShort();
      menuFontText = new byte[s][][];
      for (int i = 0; i < s; i++)
      {
        int j = input.readByte();
        menuFontText[i] = new byte[j][18];
        for (int k = 0; k < j; k++)
          input.read(menuFontText[i][k], 0, 18);
      }
      input.close();
    }
    catch (IOException e)
    {
    }
  }

  /**
   * Draws each decimal digit from loadingFontText entries 0 to 9 at a fixed place starting at x 115, y
   * 305, 12 pixels apart; the x, y and anchor arguments are not used. A negative value gives a "-"
   * that parseInt cannot read.
   */
  private int drawNumber(int value, Graphics graphics, int x, int y, int anchor)
  {
    int i = 115;
    String str = value + "";
    for (int j = 0; j < str.length(); j++)
    {
      drawBitmapText(loadingFontText[(0 + Integer.parseInt(str.substring(j, j + 1)))], graphics, i, 305, -1, 0, 0);
      i += 12;
    }
    return i;
  }

  // Bitmap text with a one-pixel outline: the outline colour at the four neighbours, then the text
  private static void drawText(byte[][] glyphs, Graphics graphics, int x, int y, int width, int align, int color, int outline)
  {
    drawBitmapText(glyphs, graphics, x - 1, y, width, align, outline);
    drawBitmapText(glyphs, graphics, x + 1, y, width, align, outline);
    drawBitmapText(glyphs, graphics, x, y - 1, width, align, outline);
    drawBitmapText(glyphs, graphics, x, y + 1, width, align, outline);
    drawBitmapText(glyphs, graphics, x, y, width, align, color);
  }

  // align 0 draws left to right, wrapping at width (-1 means no wrap); align 2 centres each line on x
  private static int drawBitmapText(byte[][] glyphs, Graphics graphics, int x, int y, int width, int align, int color)
  {
    if (align == 0)
    {
      int startX = x;
      for (int i = 0; i < glyphs.length; i++)
      {
        drawGlyph(glyphs[i], graphics, x, y, color);
        x += 12;
        if ((x - startX + 12 > width) && (width != -1))
        {
          y += 15;
          x = startX;
        }
      }
    }
    else if (align == 2)
    {
      // Full lines of width / 12 glyphs start at x - width / 2, and the remainder is centred on x;
      // width 200 gives 16 per line, so 20 glyphs give one full line and 4 centred.
      int perLine = width / 12;
      int lines = glyphs.length / perLine;
      int rest = glyphs.length % perLine;
      int startX = x - (width >> 1);
      int line = 0;
      for (int i = 0; i < lines; i++)
      {
        int drawX = startX;
        for (int j = 0; j < perLine; j++)
        {
          drawGlyph(glyphs[(j + line * perLine)], graphics, drawX, y, color);
          drawX += 12;
        }
        y += 15;
        line++;
      }
      if (rest != 0)
      {
        int drawX = x - (rest * 12 >> 1);
        for (int i = glyphs.length - rest; i < glyphs.length; i++)
        {
          drawGlyph(glyphs[i], graphics, drawX, y, color);
          drawX += 12;
        }
      }
    }
    // Returns the y of the last line, letting a caller place text below it.
    return y;
  }

  // Plots a 12x12 one-bit glyph, most significant bit first
  private static void drawGlyph(byte[] glyph, Graphics graphics, int x, int y, int color)
  {
    // Glyphs starting past the right or bottom edge are skipped; ones starting left of or above
    // the screen still draw.
    if (x >= 240)
      return;
    if (y >= 320)
      return;
    graphics.setColor(color);
    int bitPos = 7;
    int bytePos = 0;
    int px = x;
    int py = y;
    for (int i = 0; i < 12; i++)
    {
      for (int m = 0; m < 12; m++)
      {
        // bitPos walks bits 7 down to 0 of byte bytePos; a row takes 12 bits, so rows are not byte aligned
        // and the bytes run on across rows.
        int n = (glyph[bytePos] & 0xFF) & 1 << bitPos;
        if (--bitPos < 0)
        {
          bitPos = 7;
          bytePos++;
        }
        if (n != 0)
          graphics.drawLine(px, py, px, py);
        px++;
      }
      py++;
      px = x;
    }
  }

  /**
   * Drops everything per level: tables, key state, the actor list, counters, every sprite sheet,
   * each animation group's frame data and the loading-actor fields.
   */
  private void unloadLevel(boolean freeAll)
  {
    keyFrames = null;
    actorSlots = null;
    cellTypes = null;
    flagData = null;
    levelData = null;
    levelLayouts = null;
    stepIndex = -1;
    stepFrame = -1;
    activeHead = -1;
    dirty = false;
    resetKeys();
    resetActorList();
    logicTicks = 0;
    stepIndex = -1;
    stepFrame = -1;
    activeHead = -1;
    currentActor = null;
    dirty = false;
    clearCounters();
    timers2[0] = 0;
    timers2[1] = 0;
    timers2[2] = 0;
    timers2[3] = 0;
    System.gc();
    for (int i = 0; i < sheets.length; i++)
      sheets[i] = null;
    // groups must already exist from loadResources; each group object stays and only its frame
    // data goes.
    for (int j = 0; j < groups.length; j++)
      groups[j].frameData = null;
    keyBuffer = null;
    // The loading actors' fields are cleared; their shells were already returned to the free list
    // by resetActorList above.
    loadingCell1 = loadingCell2 = loadingCell3 = loadingCell4 = loadingCell5 = loadingCell6 = loadingLabel = null;
    System.gc();
  }

  /**
   * Loads sheet index from resourceNames only when its slot is empty, so a loaded sheet stays
   * until unloadLevel clears the slot.
   */
  private static void loadSprite(int index, boolean force)
  {
    if (sheets[index] == null)
    {
      sheets[index] = new Sprite();
      sheets[index].load(resourceNames[index]);
      sheets[index].setOffset(0, 0);
      sheets[index].init();
    }
  }

  /**
   * Big-endian unsigned assembly: bytes 0, 0, 1, 44 give 300; with length 4 a top byte of 128 or
   * more gives a negative result.
   */
  static int readPacked(byte[] data, int offset, int length)
  {
    int i = 0;
    for (int j = 0; j < length; j++)
      i = i << 8 | data[(offset + j)] & 0xFF;
    return i;
  }

  /**
   * The low byte is masked so its sign bit does not spread: high 1 and low -1 (0xFF) give 511.
   */
  static short makeShort(byte high, byte low)
  {
    return (short)(high << 8 | low & 0xFF);
  }

  /**
   * VolumeControl levels run from 0 to 100, and level here is multiplied by 20, so a step of 4
   * gives 80.
   */
  private static void setVolume(int level)
  {
    VolumeControl control = (VolumeControl)bgmPlayer.getControl("VolumeControl");
    control.setLevel(level * 20);
  }

  /**
   * Drops the effect player and its volume control; initAudio creates fresh ones.
   */
  private static void releaseAudio()
  {
    if (sfxPlayer != null)
      sfxPlayer = null;
    if (volumeControl != null)
      volumeControl = null;
    System.gc();
  }

  /**
   * Creates the effect player from sfxNames[0] + ".wav", realizes it, sets it to play once and
   * applies the effects volume at 20 per step.
   */
  private static void initAudio()
  {
    try
    {
      sfxPlayer = Manager.createPlayer(GameCanvas.class.getResourceAsStream(sfxNames[0] + ".wav"), "audio/x-wav");
      sfxPlayer.realize();
      sfxPlayer.setLoopCount(1);
      volumeControl = (VolumeControl)sfxPlayer.getControl("VolumeControl");
      // A player may have no volume control (getControl returns null), as in MicroEmulator.
      if (volumeControl != null)
        volumeControl.setLevel(sfxVolume * 20);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (MediaException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Plays effect 0 with the effect player only when sfxOn is set; other ids do nothing.
   */
  static void playEffect(int id)
  {
    if (sfxOn)
      try
      {
        switch (id)
        {
        case 0:
          if (sfxPlayer == null)
            initAudio();
          sfxPlayer.start();
        default:
          break;
        }
      }
      catch (Exception e)
      {
        System.out.println(new StringBuffer().append("playsound=").append(e.toString()).toString());
        e.printStackTrace();
      }
  }

  /**
   * Opens and starts track index only when music is on and a different track is current, so a
   * second playMidi(7, -1) while 7 plays does nothing. A loop count of -1 repeats forever and 1
   * plays once.
   */
  private static void playMidi(int index, int loopCount)
  {
    if (musicOn)
      try
      {
        if ((index >= 0) && (currentTrack != index))
        {
          closePlayer();
          currentTrack = index;
          // Index 5, for example, opens /game_boss.mid.
          String str = trackPaths[index] + ".mid";
          bgmPlayer = Manager.createPlayer(GameCanvas.class.getResourceAsStream(str), "audio/midi");
          bgmPlayer.realize();
          bgmPlayer.prefetch();
          // The volume is set again after start, so the level that stays is musicVolume itself,
          // not times 20.
          setVolume(musicVolume * 20);
          bgmPlayer.setLoopCount(loopCount);
          bgmPlayer.start();
          setVolume(musicVolume);
        }
      }
      catch (Exception e)
      {
        System.out.println(new StringBuffer().append("playsound=").append(e.toString()).toString());
      }
  }

  /**
   * Resets currentTrack so the next playMidi call always reopens a track, even the same one.
   */
  private static void stopMusic()
  {
    currentTrack = -1;
    try
    {
      if (bgmPlayer != null)
      {
        bgmPlayer.stop();
        System.gc();
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Restarts the existing player where it stopped, and clears currentTrack so a later playMidi for
   * any track opens a new player.
   */
  private static void resumeMusic()
  {
    currentTrack = -1;
    try
    {
      if (bgmPlayer != null)
      {
        bgmPlayer.start();
        System.gc();
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Stops and releases the music player completely; unlike stopMusic, it cannot be resumed
   * afterwards.
   */
  public static void closePlayer()
  {
    currentTrack = -1;
    try
    {
      if (bgmPlayer != null)
      {
        bgmPlayer.stop();
        bgmPlayer.close();
        bgmPlayer = null;
        System.gc();
      }
    }
    catch (Exception e)
    {
    }
  }

  // Lets the readers throw a checked exception unchecked: errors are thrown as they are
  static RuntimeException rethrow(Throwable thrown)
  {
    if (thrown instanceof Error)
      throw (Error) thrown;
    if (thrown instanceof RuntimeException)
      return (RuntimeException) thrown;
    return new RuntimeException(thrown.toString());
  }

  /**
   * These readers wrap DataInputStream so any read failure surfaces as an unchecked exception
   * through rethrow.
   */
  static byte readSignedByte(DataInputStream in)
  {
    try
    {
      return in.readByte();
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }

  static int readUnsignedByte(DataInputStream in)
  {
    try
    {
      return in.readByte() & 0xFF;
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }

  /**
   * Big-endian: bytes 0x01 and 0x02 give 258.
   */
  static int readUnsignedShort(DataInputStream in)
  {
    try
    {
      return (in.readByte() & 0xFF) << 8 | in.readByte() & 0xFF;
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }

  /**
   * The high byte keeps its sign: 0xFF and 0xFE give -2.
   */
  static short readShort(DataInputStream in)
  {
    try
    {
      return (short)(in.readByte() << 8 | in.readByte() & 0xFF);
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }

  /**
   * Big-endian four-byte int, the same order saveProgress writes.
   */
  static int readInt(DataInputStream in)
  {
    try
    {
      return (in.readByte() & 0xFF) << 24 | (in.readByte() & 0xFF) << 16 | (in.readByte() & 0xFF) << 8 | in.readByte() & 0xFF;
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }

  // The offset is not applied: bytes are always stored from index 0
  static int readBytes(DataInputStream in, byte[] buffer, int offset, int length)
  {
    if (buffer == null)
      return -1;
    // Returns -1 for a null or too small buffer, or when a read fails partway, in which case the
    // bytes already read stay in the buffer.
    if (length + 0 > buffer.length)
      return -1;
    int i = 0;
    try
    {
      while (i < length)
      {
        buffer[(i + 0)] = in.readByte();
        i++;
      }
    }
    catch (Exception e)
    {
      return -1;
    }
    return i;
  }

  /**
   * Draws through screenGraphics, always anchored top-left, and prints a message instead of
   * throwing when the region is out of range.
   */
  public static void drawRegionSafe(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor)
  {
    try
    {
      screenGraphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }
    catch (Exception e)
    {
      System.out.println("drawRegion()------->Exception");
    }
  }

  /**
   * Paints the location and the exception text in red on the current frame when one exists, and
   * prints the trace.
   */
  private static void logError(String where, Exception e)
  {
    if (screenGraphics != null) {
      screenGraphics.setColor(16711680);
      screenGraphics.drawString(where, 10, 10, Graphics.TOP | Graphics.LEFT);
      screenGraphics.drawString(e.toString(), 0, 50, Graphics.TOP | Graphics.LEFT);
    }
    System.out.println(new StringBuffer().append("Catch Exception in: ").append(where).toString());
    e.printStackTrace();
  }

    /**
     * Returns null when the image cannot be created, so callers must handle a null result. The
     * failure is only reported through logError.
     */
    public static Image loadImage(String url) {
        Image image = null;
        try {
            image = Image.createImage(url);
        } catch (Exception e) {
            logError("loand--->" + url + "-->Exception", e);
        }
        return image;
    }

    private static void resetClip() {
        screenGraphics.setClip(0, 0, 240, 320);
    }

    /**
     * Ends the move-hint display once (hintLevel + 1) * 5 seconds have passed since hintStartTime. For
     * example, hintLevel 0 shows hints for 5000 ms and hintLevel 2 for 15000 ms. Restarting hintStartTime
     * here means the next check measures from this moment.
     */
    private static void checkHintTimeout(int hintLevel) {
        // Both sides are in milliseconds, and the product stays an int, which keeps it small only
        // for small hintLevel values.
        if (System.currentTimeMillis() - hintStartTime >= (hintLevel + 1) * 5000) {
            hintShowing = false;
            hintStartTime = System.currentTimeMillis();
        }
    }

    // Draws the animated hint marker over a tile while it rests on its base frame.
    private static void drawHintMarker(int cellRow, int cellCol) {
        // The marker shows when the tile's action is its colour's base action (colour << 5) or the
        // special idle action (colour << 5) + 15; for colour 2 that is 64 or 79.
        if (actorPool[Board.grid[cellRow][cellCol]] != null && Board.grid[cellRow][cellCol] != -1 && Board.grid[cellRow][cellCol] != -2 && actorPool[Board.grid[cellRow][cellCol]].action == actorPool[Board.grid[cellRow][cellCol]].color << 5 || actorPool[Board.grid[cellRow][cellCol]].action == (actorPool[Board.grid[cellRow][cellCol]].color << 5) + 15) {
            // The marker sheet is split into three equal-width frames, and hintMarkerFrame picks one.
            // Tile x and y are fixed point with 8 fraction bits, so >> 8 gives pixels. The x
            // offsets of 11 before the shift and 15 after it are part of the placement.
            screenGraphics.drawRegion(hintMarkerSheet, 0 + hintMarkerFrame * (hintMarkerSheet.getWidth() / 3), 0, hintMarkerSheet.getWidth() / 3, hintMarkerSheet.getHeight(), Sprite.TRANS_NONE, (actorPool[Board.grid[cellRow][cellCol]].px + 11 >> 8) + 15, actorPool[Board.grid[cellRow][cellCol]].py >> 8, 0);
            // Steps hintMarkerFrame through 0, 1, 2 and back to 0. It advances once per marked tile
            // drawn, not once per screen frame.
            hintMarkerFrame = ++hintMarkerFrame > 2 ? 0 : hintMarkerFrame;
        }
    }

    /**
     * Draws one frame of the item effect, then moves it diagonally by effectSpeed until it reaches
     * the fixed point (150, 146).
     */
    private static void updateEffect() {
        screenGraphics.drawImage(effectFrames[effectFrame], effectX, effectY, Graphics.HCENTER | Graphics.VCENTER);
        // Both coordinates advance by the same speed and clamp separately; the speed grows by 4
        // per frame and drops back to 4 once it reaches 30. From the bomb start (51, 45) at speed
        // 30 the effect reaches (150, 146) on the seventh frame.
        effectX = (effectX += effectSpeed) < 150 ? effectX : 150;
        effectY = (effectY += effectSpeed) < 146 ? effectY : 146;
        effectSpeed = (effectSpeed += 4) < 30 ? effectSpeed : 4;

        if (effectX == 150 && effectY == 146) {
            Board.spawnFlash(3, 3);
            // Effect type 1 shows the move hints until checkHintTimeout ends them. Type 2 washes
            // the whole screen with a translucent fill and sets Board.allCleared so the board is
            // cleared and rebuilt.
            if (effectType == 1) {
                hintShowing = true;
                hintStartTime = System.currentTimeMillis();
            } else if (effectType == 2) {
                fillScreen(screenGraphics, 0, 0, 240, 320, -1711276033);
                Board.allCleared = true;
            }
            itemEffectOn = false;
            effectFrame = 0;
            effectType = 0;
            effectSpeed = 40;
        }
        // Cycles through the three effectFrames. Because effectFrame was zeroed above, the next
        // effect starts on frame 1 rather than frame 0.
        effectFrame = ++effectFrame < 3 ? effectFrame : 0;
    }

    // Checks each near-match pattern on the board and marks the tiles that fit one.
    private static void showMoveHints() {
        // Pattern 1: the tile at (g, h) has colour partners at (g+1, h+1) and (g+2, h+1), or at
        // (g+1, h+1) and (g+1, h+2); one step along row g or column h brings it in line with that
        // pair. Only (g, h) is marked.
        for (int g = 0; g < 7; g++) {
            for (int h = 0; h < 5; h++) {
                if (Board.grid[g][h] != -1 && Board.grid[g + 1][h + 1] != -1 && Board.grid[g + 2][h + 1] != -1 && Board.grid[g + 1][h + 1] != -1 && Board.grid[g + 1][h + 2] != -1) {
                    if (Board.grid[g][h] != -2 && Board.grid[g + 1][h + 1] != -2 && Board.grid[g + 2][h + 1] != -2 && Board.grid[g + 1][h + 1] != -2 && Board.grid[g + 1][h + 2] != -2 && Board.grid[g][h] != -1 && Board.grid[g][h] != -2) {
                        if (Board.grid[g + 1][h + 1] != -1 && Board.grid[g + 2][h + 1] != -1 && Board.grid[g + 1][h + 1] != -1 && Board.grid[g + 1][h + 2] != -1 && Board.grid[g + 1][h + 1] != -2 && Board.grid[g + 2][h + 1] != -2 && Board.grid[g + 1][h + 1] != -2 && Board.grid[g + 1][h + 2] != -2) {
                            if (actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g + 1][h + 1]].color && actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g + 2][h + 1]].color || actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g + 1][h + 1]].color && actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g + 1][h + 2]].color) {
                                drawHintMarker(g, h);
                            }
                        }
                    }
                }
            }
        }

        // Pattern 2 mirrors pattern 1 across the rows: partners at row g - 1 and g - 2, scanning
        // from the last row.
        for (int g = 8; g >= 2; g--) {
            for (int h = 0; h < 5; h++) {
                if (Board.grid[g][h] != -1 && Board.grid[g - 1][h + 1] != -1 && Board.grid[g - 2][h + 1] != -1 && Board.grid[g - 1][h + 1] != -1 && Board.grid[g - 1][h + 2] != -1) {
                    if (Board.grid[g][h] != -2 && Board.grid[g - 1][h + 1] != -2 && Board.grid[g - 2][h + 1] != -2 && Board.grid[g - 1][h + 1] != -2 && Board.grid[g - 1][h + 2] != -2 && Board.grid[g][h] != -1 && Board.grid[g][h] != -2) {
                        if (Board.grid[g - 1][h + 1] != -1 && Board.grid[g - 2][h + 1] != -1 && Board.grid[g - 1][h + 1] != -1 && Board.grid[g - 1][h + 2] != -1 && Board.grid[g - 1][h + 1] != -2 && Board.grid[g - 2][h + 1] != -2 && Board.grid[g - 1][h + 1] != -2 && Board.grid[g - 1][h + 2] != -2) {
                            if (actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g - 1][h + 1]].color && actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g - 2][h + 1]].color || actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g - 1][h + 1]].color && actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g - 1][h + 2]].color) {
                                drawHintMarker(g, h);
                            }
                        }
                    }
                }
            }
        }

        // Pattern 3 mirrors pattern 1 across the columns: partners at column h - 1 and h - 2,
        // scanning from the last column.
        for (int g = 0; g < 7; g++) {
            for (int h = 6; h >= 2; h--) {
                if (Board.grid[g][h] != -1 && Board.grid[g + 1][h - 1] != -1 && Board.grid[g + 2][h - 1] != -1 && Board.grid[g + 1][h - 2] != -1 && Board.grid[g + 1][h - 2] != -1) {
                    if (Board.grid[g][h] != -2 && Board.grid[g + 1][h - 1] != -2 && Board.grid[g + 2][h - 1] != -2 && Board.grid[g + 1][h - 2] != -2 && Board.grid[g + 1][h - 2] != -2 && Board.grid[g][h] != -1 && Board.grid[g][h] != -2) {
                        if (Board.grid[g + 1][h - 1] != -1 && Board.grid[g + 2][h - 1] != -1 && Board.grid[g + 1][h - 1] != -1 && Board.grid[g + 1][h - 2] != -1 && Board.grid[g + 1][h - 1] != -2 && Board.grid[g + 2][h - 1] != -2 && Board.grid[g + 1][h - 1] != -2 && Board.grid[g + 1][h - 2] != -2) {
                            if (actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g + 1][h - 1]].color && actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g + 2][h - 1]].color || actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g + 1][h - 1]].color && actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g + 1][h - 2]].color) {
                                drawHintMarker(g, h);
                            }
                        }
                    }
                }
            }
        }

        // Pattern 4 mirrors pattern 1 across both rows and columns.
        for (int g = 8; g >= 2; g--) {
            for (int h = 6; h >= 2; h--) {
                if (Board.grid[g][h] != -1 && Board.grid[g - 1][h - 1] != -1 && Board.grid[g - 2][h - 1] != -1 && Board.grid[g - 1][h - 2] != -1 && Board.grid[g - 1][h - 1] != -1) {
                    if (Board.grid[g][h] != -2 && Board.grid[g - 1][h - 1] != -2 && Board.grid[g - 2][h - 1] != -2 && Board.grid[g - 1][h - 2] != -2 && Board.grid[g - 1][h - 1] != -2 && Board.grid[g][h] != -1 && Board.grid[g][h] != -2) {
                        if (Board.grid[g - 1][h - 1] != -1 && Board.grid[g - 2][h - 1] != -1 && Board.grid[g - 1][h - 1] != -1 && Board.grid[g - 1][h - 2] != -1 && Board.grid[g - 1][h - 1] != -2 && Board.grid[g - 2][h - 1] != -2 && Board.grid[g - 1][h - 1] != -2 && Board.grid[g - 1][h - 2] != -2) {
                            if (actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g - 1][h - 1]].color && actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g - 2][h - 1]].color || actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g - 1][h - 1]].color && actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g - 1][h - 2]].color) {
                                drawHintMarker(g, h);
                            }
                        }
                    }
                }
            }
        }

        for (int g = 0; g < 6; g++) {
            for (int h = 0; h < 4; h++) {
                if (Board.grid[g][h] != -1 && Board.grid[g][h + 2] != -1 && Board.grid[g + 2][h] != -1 && Board.grid[g][h + 3] != -1 && Board.grid[g + 3][h] != -1) {
                    if (Board.grid[g][h] != -2 && Board.grid[g][h + 2] != -2 && Board.grid[g + 2][h] != -2 && Board.grid[g][h + 3] != -2 && Board.grid[g + 3][h] != -2 && Board.grid[g][h] != -1 && Board.grid[g][h] != -2) {
                        if (Board.grid[g][h + 2] != -1 && Board.grid[g][h + 3] != -1 && Board.grid[g + 2][h] != -1 && Board.grid[g + 3][h] != -1 && Board.grid[g][h + 2] != -2 && Board.grid[g][h + 3] != -2 && Board.grid[g + 2][h] != -2 && Board.grid[g + 3][h] != -2) {
                            if (actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g][h + 2]].color && actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g][h + 3]].color || actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g + 2][h]].color && actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g + 3][h]].color) {
                                drawHintMarker(g, h);
                            }
                        }
                    }
                }
            }
        }

        for (int g = 8; g >= 3; g--) {
            for (int h = 6; h >= 3; h--) {
                if (Board.grid[g][h] != -1 && Board.grid[g][h - 2] != -1 && Board.grid[g][h - 3] != -1 && Board.grid[g - 3][h] != -1 && Board.grid[g - 2][h] != -1) {
                    if (Board.grid[g][h] != -2 && Board.grid[g][h - 2] != -2 && Board.grid[g][h - 3] != -2 && Board.grid[g - 3][h] != -2 && Board.grid[g - 2][h] != -2 && Board.grid[g][h] != -1 && Board.grid[g][h] != -2) {
                        if (Board.grid[g][h - 2] != -1 && Board.grid[g][h - 3] != -1 && Board.grid[g - 2][h] != -1 && Board.grid[g - 3][h] != -1 && Board.grid[g][h - 2] != -2 && Board.grid[g][h - 3] != -2 && Board.grid[g - 2][h] != -2 && Board.grid[g - 3][h] != -2) {
                            if (actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g][h - 2]].color && actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g][h - 3]].color || actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g - 2][h]].color && actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g - 3][h]].color) {
                                drawHintMarker(g, h);
                            }
                        }
                    }
                }
            }
        }

        for (int g = 1; g < 8; g++) {
            for (int h = 1; h < 6; h++) {
                if (Board.grid[g][h] != -1 && Board.grid[g + 1][h + 1] != -1 && Board.grid[g + 1][h - 1] != -1 && Board.grid[g + 1][h + 1] != -1 && Board.grid[g + 1][h - 1] != -1) {
                    if (Board.grid[g][h] != -2 && Board.grid[g + 1][h + 1] != -2 && Board.grid[g + 1][h - 1] != -2 && Board.grid[g + 1][h + 1] != -2 && Board.grid[g + 1][h - 1] != -2 && Board.grid[g][h] != -1 && Board.grid[g][h] != -2) {
                        if (Board.grid[g + 1][h + 1] != -1 && Board.grid[g + 1][h - 1] != -1 && Board.grid[g + 1][h + 1] != -2 && Board.grid[g + 1][h - 1] != -2 && actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g + 1][h + 1]].color && actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g + 1][h - 1]].color) {
                            drawHintMarker(g, h);
                        }
                    }
                }
            }
        }

        for (int g = 1; g < 8; g++) {
            for (int h = 6; h > 0; h--) {
                if (Board.grid[g][h] != -1 && Board.grid[g + 1][h - 1] != -1 && Board.grid[g - 1][h - 1] != -1 && Board.grid[g - 1][h - 1] != -1 && Board.grid[g - 1][h - 1] != -1) {
                    if (Board.grid[g][h] != -2 && Board.grid[g + 1][h - 1] != -2 && Board.grid[g - 1][h - 1] != -2 && Board.grid[g - 1][h - 1] != -2 && Board.grid[g - 1][h - 1] != -2 && Board.grid[g][h] != -1 && Board.grid[g][h] != -2) {
                        if (Board.grid[g + 1][h - 1] != -1 && Board.grid[g - 1][h - 1] != -1 && Board.grid[g + 1][h - 1] != -2 && Board.grid[g - 1][h - 1] != -2 && actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g + 1][h - 1]].color && actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g - 1][h - 1]].color) {
                            drawHintMarker(g, h);
                        }
                    }
                }
            }
        }

        for (int g = 7; g > 0; g--) {
            for (int h = 5; h > 0; h--) {
                if (Board.grid[g][h] != -1 && Board.grid[g - 1][h + 1] != -1 && Board.grid[g - 1][h - 1] != -1 && Board.grid[g - 1][h - 1] != -1 && Board.grid[g - 1][h - 1] != -1) {
                    if (Board.grid[g][h] != -2 && Board.grid[g - 1][h + 1] != -2 && Board.grid[g - 1][h - 1] != -2 && Board.grid[g - 1][h - 1] != -2 && Board.grid[g - 1][h - 1] != -2 && Board.grid[g][h] != -1 && Board.grid[g][h] != -2) {
                        if (Board.grid[g - 1][h + 1] != -1 && Board.grid[g - 1][h - 1] != -1 && Board.grid[g - 1][h + 1] != -2 && Board.grid[g - 1][h - 1] != -2 && actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g - 1][h + 1]].color && actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g - 1][h - 1]].color) {
                            drawHintMarker(g, h);
                        }
                    }
                }
            }
        }

        for (int g = 7; g > 0; g--) {
            for (int h = 1; h < 6; h++) {
                if (Board.grid[g][h] != -1 && Board.grid[g + 1][h + 1] != -1 && Board.grid[g + 1][h + 1] != -1 && Board.grid[g - 1][h + 1] != -1 && Board.grid[g - 1][h + 1] != -1) {
                    if (Board.grid[g][h] != -2 && Board.grid[g + 1][h + 1] != -2 && Board.grid[g + 1][h + 1] != -2 && Board.grid[g - 1][h + 1] != -2 && Board.grid[g - 1][h + 1] != -2 && Board.grid[g][h] != -1 && Board.grid[g][h] != -2) {
                        if (Board.grid[g + 1][h + 1] != -1 && Board.grid[g - 1][h + 1] != -1 && Board.grid[g + 1][h + 1] != -2 && Board.grid[g - 1][h + 1] != -2 && actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g + 1][h + 1]].color && actorPool[Board.grid[g][h]].color == actorPool[Board.grid[g - 1][h + 1]].color) {
                            drawHintMarker(g, h);
                        }
                    }
                }
            }
        }
    }

	
	

	static int scorePopupRise;
	

	// 0: charged units are limited by the level's target count, 1: unlimited



	



	
	



	public static void fireMatchingUnits(int itemLevel) {
   	
		int pickedColor = Rng.range(0, 4);
		// Scans the 9x7 board row by row; cells of -1 or -2 are skipped, so only those hold a tile
		// index into actorPool. One random colour in 0..4 (Rng.range includes both ends) is
		// fired per call.
		for(int i = 0; i < 9; i++ ) {
			for(int j = 0; j < 7; j++) {
				if(Board.grid[i][j]!=-1&&Board.grid[i][j]!=-2) {
					switch(itemLevel) {
					case 0:
						if(Board.grid[i][j]!=-1&&Board.grid[i][j]!=-2)
						if (!actorPool[Board.grid[i][j]].inState(5))
						if(Board.grid[i][j]!=-1&&Board.grid[i][j]!=-2)
							if(actorPool[Board.grid[i][j]].color!=-1)
								if (actorPool[Board.grid[i][j]].color == pickedColor){
									// The cell is read again after checkBossHit and addCombo, which
									// leave the grid unchanged, so clearPiece and the special check
									// act on the tile that matched.
									Board.checkBossHit(i, j);
									Board.addCombo();
									actorPool[Board.grid[i][j]].clearPiece(actorPool[Board.grid[i][j]]);		
									
									// Special tiles add to Board.goalProgress only while it is
									// below the level's target count in
									// levelTable[levelIndex][stageIndex][1].
									if(actorPool[Board.grid[i][j]].special)
										if(Board.goalProgress<levelTable[levelIndex][stageIndex][1])
											Board.goalProgress++;
									
									// firedCount persists across calls and returns early once the
									// cap is reached: 3 matches for level 0, 5 for level 1, 7 for
									// level 2, 9 for level 3, counting the one that resets it.
									if(firedCount<2)
										firedCount++;
									else {
										firedCount = 0;
										return;
									}
										
								}
						break;
					case 1:
						
						// From level 1 up, a tile with flag 5 skips this cell entirely; level 0
						// tests the same flag inside the match chain instead.
						if(Board.grid[i][j]!=-1&&actorPool[Board.grid[i][j]].inState(5))
							continue;
						
						if(Board.grid[i][j]!=-1&&Board.grid[i][j]!=-2)
							if(actorPool[Board.grid[i][j]].color!=-1)
								if (actorPool[Board.grid[i][j]].color == pickedColor){
									Board.checkBossHit(i, j);
									Board.addCombo();
									actorPool[Board.grid[i][j]].clearPiece(actorPool[Board.grid[i][j]]);		
									
									if(actorPool[Board.grid[i][j]].special)
										if(Board.goalProgress<levelTable[levelIndex][stageIndex][1])
											Board.goalProgress++;
									
									if(firedCount<4)
										firedCount++;
									else {
										firedCount = 0;
										return;
									}
										
								}
						break;
					case 2:
						
						if(Board.grid[i][j]!=-1&&actorPool[Board.grid[i][j]].inState(5))
							continue;
						
						if(Board.grid[i][j]!=-1&&Board.grid[i][j]!=-2)
							if(actorPool[Board.grid[i][j]].color!=-1)
								if (actorPool[Board.grid[i][j]].color == pickedColor){
									Board.checkBossHit(i, j);
									Board.addCombo();
									actorPool[Board.grid[i][j]].clearPiece(actorPool[Board.grid[i][j]]);		
									
									if(actorPool[Board.grid[i][j]].special)
										if(Board.goalProgress<levelTable[levelIndex][stageIndex][1])
											Board.goalProgress++;
									
									if(firedCount<6)
										firedCount++;
									else {
										firedCount = 0;
										return;
									}
										
								}
						break;
					case 3:
						
						if(Board.grid[i][j]!=-1&&actorPool[Board.grid[i][j]].inState(5))
							continue;
						
						if(Board.grid[i][j]!=-1&&Board.grid[i][j]!=-2)
							if(actorPool[Board.grid[i][j]].color!=-1)
								if (actorPool[Board.grid[i][j]].color == pickedColor){
									Board.checkBossHit(i, j);
									Board.addCombo();
									actorPool[Board.grid[i][j]].clearPiece(actorPool[Board.grid[i][j]]);		
									
									if(actorPool[Board.grid[i][j]].special)
										if(Board.goalProgress<levelTable[levelIndex][stageIndex][1])
											Board.goalProgress++;
									
									if(firedCount<8)
										firedCount++;
									else {
										firedCount = 0;
										return;
									}
										
								}
						break;
					}
				}
			}
		}
   }

	/**
	 * Level 0 hits row r from column 0 up to but not including c; level 1 the whole row; level 2 the
	 * whole row plus column c from row r down; level 3 the whole row and whole column, so the
	 * crossing cell is processed twice.
	 */
	public static void activateArea(int r, int c, int itemLevel) {
		
		switch(itemLevel) {
		case 0:			
				for(int i = 0; i < c; i++) {
					if(Board.grid[r][i] != -2 && Board.grid[r][i] != -1)
						if(actorPool[Board.grid[r][i]].color != -1) {
							if(actorPool[Board.grid[r][i]].special)
								if(Board.goalProgress<levelTable[levelIndex][stageIndex][1])
									Board.goalProgress++; 	
							// Here the special count is taken first, before addCombo and
							// clearPiece, unlike fireMatchingUnits, and no checkBossHit is done.
							Board.addCombo();
							actorPool[Board.grid[r][i]].clearPiece(actorPool[Board.grid[r][i]]);
						}
				}
			break;
		case 1:
			
			for(int i = 0; i < 7; i++) {
				if(Board.grid[r][i] != -2 && Board.grid[r][i] != -1)
					if(actorPool[Board.grid[r][i]].color != -1) {
						if(actorPool[Board.grid[r][i]].special )
							if(Board.goalProgress<levelTable[levelIndex][stageIndex][1])
								Board.goalProgress++;
						Board.addCombo();
						actorPool[Board.grid[r][i]].clearPiece(actorPool[Board.grid[r][i]]);
					}
			}
		break;
		case 2:
			
			for(int i = 0; i < 7; i++) {
				if(Board.grid[r][i] != -2 && Board.grid[r][i] != -1)
					if(actorPool[Board.grid[r][i]].color != -1) {
						if(actorPool[Board.grid[r][i]].special)
							if(Board.goalProgress<levelTable[levelIndex][stageIndex][1])
								Board.goalProgress++;
						Board.addCombo();
						actorPool[Board.grid[r][i]].clearPiece(actorPool[Board.grid[r][i]]);
					}
			}
			for(int i = r; i < 9; i++) {
				if(Board.grid[i][c] != -2 && Board.grid[i][c] != -1)
					if(actorPool[Board.grid[i][c]].color != -1) {
						if(actorPool[Board.grid[i][c]].special)
							if(Board.goalProgress<levelTable[levelIndex][stageIndex][1])
								Board.goalProgress++;
						Board.addCombo();
						actorPool[Board.grid[i][c]].clearPiece(actorPool[Board.grid[i][c]]);
					}
			}
		break;
		case 3:
			
			for(int i = 0; i < 7; i++) {
				if(Board.grid[r][i] != -2 && Board.grid[r][i] != -1)
					if(actorPool[Board.grid[r][i]].color != -1) {
						if(actorPool[Board.grid[r][i]].special)
							if(Board.goalProgress<levelTable[levelIndex][stageIndex][1])
								Board.goalProgress++;
						Board.addCombo();
						actorPool[Board.grid[r][i]].clearPiece(actorPool[Board.grid[r][i]]);
					}
			}
			for(int i = 0; i < 9; i++) {
				if(Board.grid[i][c] != -2 && Board.grid[i][c] != -1)
					if(actorPool[Board.grid[i][c]].color != -1) {
						if(actorPool[Board.grid[i][c]].special)
							if(Board.goalProgress<levelTable[levelIndex][stageIndex][1])
								Board.goalProgress++;
						Board.addCombo();
						actorPool[Board.grid[i][c]].clearPiece(actorPool[Board.grid[i][c]]);
					}
			}
		default:
			
		}
	}
	static int actionCount;

	/**
	 * Only tiles both special and in state 0 are fired. In gameType 0 firing stops adding once
	 * Board.goalProgress reaches the target; gameType 1 has no limit, and Board.goalProgress can
	 * then grow past the target.
	 */
	public static void activateReadyUnits(int itemLevel) {
		for(int i = 0;i < 9; i++) {
			for(int j = 0; j < 7; j++) {
				if(Board.grid[i][j] != -2 && Board.grid[i][j] != -1) {
				
					if(actorPool[Board.grid[i][j]].special && actorPool[Board.grid[i][j]].inState(0))
					if(actorPool[Board.grid[i][j]].color!=-1)		
						if(gameType==0&&Board.goalProgress<levelTable[levelIndex][stageIndex][1] || gameType==1) {							
							
							
							Board.addCombo();
							actorPool[Board.grid[i][j]].clearPiece(actorPool[Board.grid[i][j]]);
							Board.spawnAt(1, i, j);
							Board.goalProgress++;
							
							// actionCount persists across calls; a call returns after itemLevel+3
							// activations counting the reset, e.g. level 1 stops at the fourth.
							if(actionCount>=itemLevel+2) {
								actionCount = 0;
								return;
							} else
								actionCount++;														
						}
				}
			}
		}
		
	}
	
	/**
	 * Charges itemLevel+2 random picks; the same cell can be picked twice, and picks that are empty,
	 * ungrouped, already charged or in state 192 are lost, so fewer tiles may change.
	 */
	public static void chargeRandomUnits(int itemLevel) {
		for(int k = 0; k < itemLevel + 2; k++) {
			int i = Rng.range(1, 8); 
			int j = Rng.range(1, 6);
			if(Board.grid[i][j] != -2 && Board.grid[i][j] != -1)
				if(actorPool[Board.grid[i][j]].color != -1)
				if(!actorPool[Board.grid[i][j]].special)
					if(actorPool[Board.grid[i][j]].action != 192) {
						short id = Board.grid[i][j];
						actorPool[id].special = true;
						// The special idle action packs the colour above the low five bits, with 15 in
						// those bits: colour 2 gives (2 << 5) + 15 = 79.
						actorPool[id].setAction((actorPool[id].color << 5) + 15, true);						
					}
		}
		Board.spawnAt(0, 4, 3);
	}
	
	private static void activateCell(int shellIndex) {
		
		if(shellIndex != -2 && shellIndex != -1)
			if(actorPool[shellIndex].color != -1) {
				if(actorPool[shellIndex].special)
					if(Board.goalProgress<levelTable[levelIndex][stageIndex][1])
						Board.goalProgress++; 	
				Board.addCombo();
				actorPool[shellIndex].clearPiece(actorPool[shellIndex]);
			}
	}
	
	
	/**
	 * The centre stays one cell from the board edge, so modes 0 and 1 index within bounds; modes 2
	 * and 3 reach two cells out, and with blastRow or blastCol of 1 that gives index -1.
	 */
	public static void activateNeighbors(int itemLevel) {
			
		if(Board.bossStage) {
			// A boss stage always aims at row 6, column 4.
			blastRow = 6;			
			blastCol = 4;
		} else {
			blastRow = Rng.range(2, 6);
			blastCol = Rng.range(2, 4);
		}
		
					
			if(Board.grid[blastRow][blastCol] != -1 && Board.grid[blastRow][blastCol] != -2 )
				if(Board.grid[blastRow][blastCol] != -1)
					if(actorPool[Board.grid[blastRow][blastCol]].color != -1) {
				
							// targetCell keeps its old value when the centre cell is empty or
							// ungrouped, so the first activateCell in each level may hit a tile
							// from an earlier call.
							targetCell = Board.grid[blastRow][blastCol];
														
							Board.spawnAt(4, blastRow, blastCol);							
					}
		
		switch(itemLevel) {				
												
			// Level 0 is the plus shape, level 1 adds diagonals, level 2 adds cells two away in line,
			// level 3 adds knight-move cells. Neighbours are taken from the board as it stands
			// after each earlier activation.
			case 0:
				
				activateCell(targetCell);
				activateCell(targetCell = Board.grid[blastRow-1][blastCol]);
				activateCell(targetCell = Board.grid[blastRow+1][blastCol]);
				activateCell(targetCell = Board.grid[blastRow][blastCol-1]);			
				activateCell(targetCell = Board.grid[blastRow][blastCol+1]);
			break;
			
			case 1:		
				
				activateCell(targetCell);
				activateCell(targetCell = Board.grid[blastRow-1][blastCol]);
				activateCell(targetCell = Board.grid[blastRow+1][blastCol]);
				activateCell(targetCell = Board.grid[blastRow][blastCol-1]);			
				activateCell(targetCell = Board.grid[blastRow][blastCol+1]);
				activateCell(targetCell = Board.grid[blastRow-1][blastCol-1]);
				activateCell(targetCell = Board.grid[blastRow+1][blastCol+1]);			
				activateCell(targetCell = Board.grid[blastRow-1][blastCol+1]);
				activateCell(targetCell = Board.grid[blastRow+1][blastCol-1]);
		break;
		
		case 2:
			
			activateCell(targetCell);
			activateCell(targetCell = Board.grid[blastRow-1][blastCol]);
			activateCell(targetCell = Board.grid[blastRow+1][blastCol]);
			activateCell(targetCell = Board.grid[blastRow][blastCol-1]);			
			activateCell(targetCell = Board.grid[blastRow][blastCol+1]);
			activateCell(targetCell = Board.grid[blastRow-1][blastCol-1]);
			activateCell(targetCell = Board.grid[blastRow+1][blastCol+1]);			
			activateCell(targetCell = Board.grid[blastRow-1][blastCol+1]);
			activateCell(targetCell = Board.grid[blastRow+1][blastCol-1]);

			activateCell(targetCell = Board.grid[blastRow+2][blastCol]);
			activateCell(targetCell = Board.grid[blastRow-2][blastCol]);
			activateCell(targetCell = Board.grid[blastRow][blastCol+2]);
			activateCell(targetCell = Board.grid[blastRow][blastCol-2]);			
		break;
		
		case 3:
			activateCell(targetCell);
			activateCell(targetCell = Board.grid[blastRow-1][blastCol]);
			activateCell(targetCell = Board.grid[blastRow+1][blastCol]);
			activateCell(targetCell = Board.grid[blastRow][blastCol-1]);			
			activateCell(targetCell = Board.grid[blastRow][blastCol+1]);
			activateCell(targetCell = Board.grid[blastRow-1][blastCol-1]);
			activateCell(targetCell = Board.grid[blastRow+1][blastCol+1]);			
			activateCell(targetCell = Board.grid[blastRow-1][blastCol+1]);
			activateCell(targetCell = Board.grid[blastRow+1][blastCol-1]);

			activateCell(targetCell = Board.grid[blastRow+2][blastCol]);
			activateCell(targetCell = Board.grid[blastRow-2][blastCol]);
			activateCell(targetCell = Board.grid[blastRow][blastCol+2]);
			activateCell(targetCell = Board.grid[blastRow][blastCol-2]);
			
			activateCell(targetCell = Board.grid[blastRow-2][blastCol-1]);
			activateCell(targetCell = Board.grid[blastRow-2][blastCol+1]);
			activateCell(targetCell = Board.grid[blastRow-1][blastCol+2]);			
			activateCell(targetCell = Board.grid[blastRow+1][blastCol+2]);
			activateCell(targetCell = Board.grid[blastRow+2][blastCol+1]);

			activateCell(targetCell = Board.grid[blastRow+2][blastCol-1]);
			activateCell(targetCell = Board.grid[blastRow+1][blastCol-2]);
			activateCell(targetCell = Board.grid[blastRow-1][blastCol-2]);			
			
		default:
			
		}
	}
	
	private void drawScorePopup(int popupRow, int popupCol) {
		if(scorePopupDigits != null) 
			drawNumber(scorePopupDigits, Board.comboBonus,
					actorPool[Board.grid[popupRow][popupCol]].px>>8,
					(actorPool[Board.grid[popupRow][popupCol]].py >> 8) - scorePopupRise, 11, -3, 0, screenGraphics);
		
		// The score pop-up rises 2 pixels a frame and settles at 10 pixels above the tile.
		scorePopupRise += 2;
		scorePopupRise = scorePopupRise > 10? 10: scorePopupRise;
	}
	
	private void drawComboBanner() {
		if(bannerActive) {
			screenGraphics.drawRegion(comboBanner, 0 + comboBannerFrame * (comboBanner.getWidth() / 2), 0, comboBanner.getWidth()/2, comboBanner.getHeight(), Sprite.TRANS_NONE, 0, 80 + bannerOffset, 0);
			comboBannerFrame++;
			// comboBannerFrame alternates 0 and 1, picking a half of the two-frame strip.
			comboBannerFrame = comboBannerFrame > 1 ? 0 : comboBannerFrame;
			drawNumber(comboDigits, comboCount / 3, 30, 80 + bannerOffset, 24, -10, 0, screenGraphics);
			bannerOffset--;
			bannerOffset = bannerOffset < -10 ? -10 : bannerOffset;
			if(bannerOffset == -10) {
				bannerOffset = 0;
				bannerActive = false;
			}
		}
	}
	
	private static void drawCoolAnimation() {
		if(coolShowing) {
			switch(coolFrame) {			
			case 0:
				screenGraphics.drawRegion(coolImage, 1 * (coolImage.getWidth() / 2), 0, coolImage.getWidth() / 2, coolImage.getHeight(), Sprite.TRANS_NONE, 108, 106, 0);
			break;
			case 1:
				screenGraphics.drawRegion(coolImage, 0 * (coolImage.getWidth() / 2), 0, coolImage.getWidth() / 2, coolImage.getHeight(), Sprite.TRANS_NONE, 108, 106, 0);
			break;
			case 2:
				screenGraphics.drawRegion(coolImage, 0 * (coolImage.getWidth() / 2), 0, coolImage.getWidth() / 2, coolImage.getHeight(), Sprite.TRANS_NONE, 108, 107, 0);
			break;
			case 3:
				screenGraphics.drawRegion(coolImage, 0 * (coolImage.getWidth() / 2), 0, coolImage.getWidth() / 2, coolImage.getHeight(), Sprite.TRANS_NONE, 108, 106, 0);
			break;
			default:
			}
		
			coolFrame++;
			// coolFrame goes 0, 1, 2 and the animation ends when it would reach 3, so case 3 is
			// never drawn.
			coolFrame = coolFrame < 4 ? coolFrame : 3;
			
			if(coolFrame == 3) {
				coolFrame = 0;
				coolShowing = false;
			}
		}			
	}
	
	private static void resetCombo(int t) {
		if(System.currentTimeMillis() - lastComboTime >= 2000)
			comboCount = 0;		
	}
	
	private static String[] wrapText(String str, int wrapWidth, Font font, char term) {
		int widthSize = 0;
		int c = 0;
		String currentLine = "";
		Vector vector = new Vector();
		while (c < str.length()) {
			char ch = str.charAt(c);
			if ((widthSize += font.charWidth(ch)) < wrapWidth && ch != '|') {
				currentLine = new StringBuffer().append(currentLine).append(ch).toString();
				c++;
				continue;
			}
			// '|' forces a line break; a character that overflows starts the next line
			if (ch == '|')
				c++;
			vector.addElement(currentLine);
			widthSize = 0;
			currentLine = "";
		}

		String[] array = new String[vector.size()];
		for (int k = 0; k < array.length; k++)
			array[k] = (String) vector.elementAt(k);

		System.gc();
		return array;
	}
	
	private static void openGameSite() {
		try {
			Main.m_midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void drawSplash(Graphics g) {
		int logoColumn;
		g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
		g.setColor(0x000000);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());		
		g.drawImage(logoBackground, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
		for(logoColumn = 0; logoColumn < 3; logoColumn++) {
			if(frameTable[logoFrame][logoColumn << 1] == -1)
				continue;
			int logoX = logoColumnX[logoColumn];
			if(frameTable[logoFrame][logoColumn << 1] == 3)
				logoX = logoColumnX[0];
			else if(frameTable[logoFrame][logoColumn << 1] == 4)
				logoX = logoColumnX[2];
			// Image 5 is drawn per phase: the y slot is compared with logoPhases[0..2] to choose
			// logoImageA, logo image 5 or logoImageB.
			if(frameTable[logoFrame][logoColumn << 1] == 5) {
				int[] xOffsets = {0,-1,-1};
				if(frameTable[logoFrame][(logoColumn << 1)+1] == logoPhases[0])
					g.drawImage(logoImageA, xOffsets[logoColumn]+(logoX), logoOffsetY+55, Graphics.TOP | Graphics.HCENTER);
				else if(frameTable[logoFrame][(logoColumn << 1)+1] == logoPhases[1])
					g.drawImage(logoImages[frameTable[logoFrame][logoColumn << 1]], logoX, logoOffsetY+28+55, Graphics.VCENTER | Graphics.HCENTER);
				else if(frameTable[logoFrame][(logoColumn << 1)+1] == logoPhases[2])
					g.drawImage(logoImageB, xOffsets[logoColumn]+(logoX), logoOffsetY+55, Graphics.TOP | Graphics.HCENTER);
			}
			else
				g.drawImage(logoImages[frameTable[logoFrame][logoColumn << 1]], logoX, frameTable[logoFrame][(logoColumn << 1)+1] + logoOffsetY+28+55 , Graphics.VCENTER | Graphics.HCENTER);
		}
	}
	private static void loadSplashImages() {
		if (logoGameImage == null)
			logoGameImage = GameCanvas.loadImage("/logo/gameLogo.png");
		if (logoBackground == null)
			logoBackground = GameCanvas.loadImage("/logo/d_bg.png");
		if (soundAskImage == null)
			soundAskImage = GameCanvas.loadImage("/logo/d_soundAsk.png");
		logoFrame = 0;
		logoImages = new Image[6];
		for (int logoIndex = 0; logoIndex < 6; logoIndex++) {
			if (logoImages[logoIndex] == null)
				logoImages[logoIndex] = GameCanvas.loadImage("/logo/logo" + logoIndex + ".png");
		}
		if (logoImageA == null)
			logoImageA = GameCanvas.loadImage("/logo/logo51.png");
		if (logoImageB == null)
			logoImageB = GameCanvas.loadImage("/logo/logo52.png");

		logoColumnX[0] = 48;
		logoColumnX[1] = 120;
		logoColumnX[2] = 190;
		logoOffsetY = 80;
		logoAnimating = true;
	}
}
