import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Main game canvas: shared game state, static setup and the pool of actor shells.
public final class GameCanvas extends Canvas implements Runnable {

	private static boolean isLoaded;
	private static final String resourceNames[] = {
		"boxes.img", "select_rect.img", "toolsbox.img", "disAppEfc.img", "teng.img", "sprite.img", "spriteEFC.img", "hua.img", "bosses.img",
		"bossEfc.img", "winORlost.img", "loadingStr.img", "spite_C.img", "spite_G.img", "kuang.img"
	};
	public static final int resourceCount2 = resourceNames.length;
	/**
	 * There is one Sprite slot per entry of resourceNames (15), in the same order.
	 */
	public static Sprite objects[] = new Sprite[resourceCount2];
	public static Animation groups[];
	public static byte keyBuffer[];
	private static int resourceCount;
	public static Board tiles[];
	private static short actorNext[];
	private static short timers[];
	private static int fadeStep;
	private static int freeHead;
	private static short sortLinks[];
	private static int cursor;
	private static int actorIds[];
	private static int activeCount;
	static int pendingCount;
	private static short cellTypes[];
	private static byte flagData[];
	private static short levelData[][];
	static byte levelLayouts[][][];
	static int speed;
	static int stepCount;
	static int frameCounter2;
	private static final int SHELL_ID_BASE_MASK = 63;
	private static int activeHead;
	private static Board currentActor;
	private static boolean dirty;
	static byte lastKey = -1;
	static byte cursorY3 = -1;
	static byte mode2 = -1;
	static byte selectY = -1;
	static int frame = -1;
	static int turnPhase;
	static int hoverIndex;
	public static int score;
	public static int level;
	private static short timers2[] = new short[4];
	public static int keyFrames[];
	private static short actorSlots[];
	private static int cursorStep;
	private static int cursorX = -1;
	private static boolean paused = true;
	private int menuOriginX;
	private int scrollY;
	static boolean exitRequested;
	private int boxTargetW;
	private int boxTargetH;
	private long frameStart;
	private long frameEnd;
	private long frameDelay;
	private static int stageSizes[] = {
		10, 10, 10, 10
	};
	static int stageIndex;
	private static boolean paused2;
	static int ammo;
	static final short levelTable[][][] = new short[4][10][4];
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
	static int chapterIndex = 22;
	static int pageIndex;
	private Image splashImage2;
	private Image logoImage;
	private Image offscreenImage;
	private int selectedIndex;
	private static String messageLines[];
	static boolean blinkPulse;
	private static int ticks;
	private static int barOffset;
	private static int frameCounter = -10;
	static boolean showPrompt;
	private static boolean confirmed = true;
	private static long lastTick = System.currentTimeMillis();
	private static int slideFrame;
	static boolean needRedraw;
	private static int bannerWidth = 1;
	private static int bannerHeight = 1;
	private static int bannerY;
	private static boolean bannerShown;
	private static long timerStart;
	private static long lastTapTime;
	private static boolean pausedFlag;
	private static int columnX[] = new int[5];
	private static int iconIndex;
	static int totalScore;
	static Timer gameTimer = new Timer(3600000L);
	private static int scrollY2 = -320;
	private static int scrollSpeed;
	private static int rowOffsets[] = {
		0, 8, -8, 4, -4, 0
	};
	private static int rowIndex;
	private static int blinkFrame;
	private static int dialogY;
	private static int bannerY2 = 30;
	private static int bannerSpeed = 20;
	private static boolean autoPlay;
	private static boolean finished;
	private static boolean aboutMode;
	private int mode;
	private static int hintTimer;
	private static int bounceOffsets[] = {
		0, 2, -2, 1, -1, 0
	};
	private static int bounceIndex;
	private static int bombs;
	static int healthBarWidth = 36;
	private static long lastBlinkTime;
	private static boolean bgmOn;
	private static long lastSweepTime;
	private static int cursorY2;
	static Timer bgMusic = new Timer(0L);
	private Image helpImage2;
	private Image frames[];
	private Image cursorImageA;
	private Image cursorImageB;
	private Image buttonImage2;
	private Image cursorImageD;
	private byte blinkPhase2;
	private Image backBuffer;
	private Image bufferImage;
	private Image cancelImage;
	private Image digitImages[];
	private static Image bgImage2 = null;
	private static Image listImage = null;
	private static Image buttonSheet = null;
	private static Image helpImage = null;
	private static int boxCurW = 1;
	private static int boxCurH = 1;
	private static int boxRowIndex;
	private static int boxColIndex;
	private static int boxRowSteps[] = {
		0, 15, 6, 12, 3, 9, 0
	};
	private static int boxColSteps[] = {
		0, 15, 6, 12, 3, 9, 0
	};
	private static boolean aboutVisible = false;
	private static int aboutX;
	private static int aboutY;
	private static long lastFrameTime = System.currentTimeMillis();
	private static int aboutStep;
	private static int slideX = -140;
	private static int slideSpeed = 30;
	private static Board loadingButton = null;
	private static Board leftSprite = null;
	private static Board midSprite = null;
	private static Board helpButton = null;
	private static Board exitButton = null;
	private static Board bottomSprite = null;
	private static Board backButton = null;
	private static int spriteOffsetX;
	private static int spriteOffsetY;
	private static Image cloudImage = null;
	private static Image frameImage = null;
	private static Image backgroundSheet = null;
	private static Image listPanelImage = null;
	private static Image rulesImage = null;
	private static Image menuImage = null;
	private Image aboutImage;
	private static Image arrowImage = null;
	private static Image labelImage = null;
	private static Image colonImage = null;
	private static Image badgeOne = null;
	private static Image badgeTwo = null;
	private static Image badgeThree;
	private static boolean menuBlink;
	private static boolean menuReady;
	private static int menuX;
	private static int menuY;
	private static int menuStep;
	private int menuOffsets[];
	private static int blinkCount;
	private static int blinkStep;
	private static long lastBlinkTime2 = System.currentTimeMillis();
	private static boolean blinkVisible;
	private static boolean cellFlags[] = {
		false, false, false, false, false
	};
	private int menuCursor;
	private static short scrollOffsetX = 0;
	private static short scrollOffsetY = 0;
	private static short panelY = 320;
	private static boolean isDropping = false;
	private static byte jumpLimit = 5;
	private static boolean isFalling = false;
	private static short flashTimer = -60;
	private static boolean flashDone = false;
	private static byte flashCount = 5;
	private static boolean flashPhase = false;
	private static byte historyBuffer[] = {
		0, 0, 0, 0, 0, 0
	};
	private static byte historyIndex = -1;
	private static boolean historyFull = false;
	private static short bgScrollX = -327;
	private static short bgScrollY = 240;
	private final int hitBoxes[][];
	private final int hitBoxesAlt[][];
	private String listLines[];
	private String helpLabels[];
	private short slideOffset;
	private int lineOffset;
	private static short introX = -171;
	private static short introY = 240;
	private static short outroX = -75;
	private static short menuSlide = 266;
	private byte blinkTimer;
	private boolean blinkPhase;
	private byte menuState;
	private byte difficulty;
	private static int currentValues[] = new int[5];
	private int delays[];
	private int lastChoice;
	private static int scoreValue = 0;
	static int currentMode;
	private static int frameNo = 0;
	static Graphics screenGraphics;
	private static boolean hidden = false;
	static int menuIndex;
	private Image worldImage;
	private Image bgImage;
	private Image bounceImage;
	private Image lightingImage;
	private Image menuImages[];
	private Image animFrames[];
	private Image titleImage2;
	private static int selectedSlot;
	private static int slotTimer;
	private int worldPixels[];
	private static int slideY;
	private static int fadeAlpha;
	private static boolean flashOn;
	private static int confirmStage;
	/**
	 * This is a gray ramp from black to white in steps of 0x333333, which then holds at white for
	 * the last five entries.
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
	private static int alphaLevel;
	static int mode3;
	private int bobFrame;
	private int buttonPos[][];
	private int cursorX2;
	private int cursorY;
	private boolean selectionMoved;
	private static int selectedCar;
	private static int selectedIndex2;
	private static int savedChapter;
	private static int savedOptionB = 0;
	private static int musicSetting;
	private static int scrollX;
	private static int creditsY;
	private static String recordStoreName = "near";
	private int slotPos[][];
	private static int selectedSlot2;
	private static boolean selecting = false;
	private static int bonusCounter = 0;
	private static int savedOptionC = 0;
	private static int slotFlags[] = {
		-1, -1, -1, -1, -1, -1, -1, -1
	};
	private boolean waiting;
	private Image sideImage;
	private Image topImage;
	private Image backgroundImage;
	private static long lastStepTime;
	private static boolean animating = false;
	private static int animStep = 5;
	private static long lastFlashTime;
	private static boolean flashOn2;
	private static Image carImages[];
	private static Image uiImages[];
	private static Image backdropImage;
	private static Image bigImage;
	private static Image blinkImage;
	private static Image creditsImage;
	private static Font listFont = Font.getFont(0, 0, 8);
	private static boolean levelOpen = false;
	private static boolean bonusOpen = false;
	private static byte recordBuffer[] = new byte[4];
	private static int heldKeys;
	private static int keyState;
	private static int prevPressed;
	private static int tapCandidate;
	private static int releaseBits;
	private static int keyMask;
	private static int keyEvents[] = new int[6];
	private static int keyQueueHead;
	private static int keyQueueTail;
	public static String optionLabels[];
	private static byte flagBytes[];
	static boolean forceReset;
	private static short scriptData[][];
	static int bonusLevel2;
	static boolean scriptDone;
	private static Board playerState;
	static short cellGrid[][];
	private static Image digitImages2[];
	private static int rowWidths[] = {
		10, 9, 5, 5
	};
	static int levelIndex = 0;
	private static Image numberSheet;
	private static Image iconSheet;
	private static Image gemSheet;
	private static Image titleBanner;
	private static Image titleSparkle;
	private static Image cursorImage;
	private static Image barImage;
	private static Image selectImage;
	private static Image slideImage;
	private static Image bannerImage;
	static Image stageBanner;
	private static Image timeImages[] = new Image[2];
	private static Image effectFrames[];
	private static Image hintImage;
	private static Image pauseImage;
	private static Image guideImage;
	private static Image hintNumImage;
	static boolean soundOn;
	private static byte frameData[][][];
	private static byte textBitmaps[][][];
	private static byte glyphBitmaps[][][];
	private int arrowFrame;
	private static DataInputStream resourceStream;
	private static int loadIndex = -1;
	private static String stagePaths[] = {
		"/game_cg", "/game_menu", "/game_win", "/game_lost", "/game_chooseMap", "/game_boss", "/game_story", "/game_01"
	};
	private static int chooseIndex = 4;
	private static int winIndex = 4;
	private String imageNames[];
	private static Player bgmPlayer;
	private VolumeControl volumeControl;
	private static int bonusLevel;
	static int arrowBombLevel;
	static int bonus;
	private static int showHintLevel;
	static int hits;
	static int misses;
	static int changeStageBoxLevel;
	static int penalty;
	/**
	 * These entries are copied from the fields when the class initializes, while all of those
	 * fields are still 0. Later changes to the fields do not reach this array.
	 */
	private static int itemCounts[] = {
		bonusLevel, arrowBombLevel, showHintLevel, bonus, hits, misses, penalty, changeStageBoxLevel
	};
	static int perfectCount;
	static long timestamp;
	private static byte iconCount = 0;
	static boolean wasPaused;
	private static long lastToneTime;
	private static int cursorPosX = 10;
	private static int cursorPosY = 10;
	private static int effectFrame = 0;
	private static boolean fastMode;
	private static byte bonusDirection = 0;
	private static int bonusTimer = 0;
	private static int clickCount = 0;
	private static int targetCell;
	private static int cursorRow;
	private static int cursorCol;
	static int deadCount;
	private static int sparkleFrame = 0;
	private static int bannerOffset = 0;
	static boolean bannerActive = false;
	static int timerTick;
	private static int cursorFrame = 0;
	static boolean cursorAnimating = false;
	static long lastComboTime;
	private String statusLines[];
	private static int columnX2[] = {
		80, 80, 80
	};
	private int intervals[];
	private int columns[];
	private static int logoOffsetY = 72;
	private static int maxScore = 40;
	private int frameTable[][];
	private static int frameIndex2 = 0;
	private static Image logoImageA = null;
	private static Image logoImageB = null;
	private static boolean drawEnabled = true;
	private int delayCounter;
	private static Image logoGameImage;
	private static Image soundAskImage;
	private static Image backgroundImage2 = null;
	private static Image logoImages[];

	static {
		String animPaths[] = {
			"/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b3_2", "/b3_1", "/b3_2", "/b3_1", "/b3_2", "/b3_1",
			"/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2"
		};
		byte animModes[] = {
			0, 0, 0, 2, 1, 1, 1, 2, 0, 2
		};
		Runtime.getRuntime();
		String chooseStr[] = {
			"\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "?\ufffd\u51fa\u6e38?\ufffd"
		};
		Font.getFont(0, 0, 0);
		listFont.getHeight();
		Font.getFont(0, 0, 8);
		Font.getFont(0, 1, 16);
		String promptLines[] = {
			"\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u53eb\uff4f\u62f7\u951f\u65a4\u62f7\u951f\u7686\u7334?\ufffd",
			"\u951f\u65a4\u62f7\u951f\u63a5\u6210\u7678\u62f7",
			"\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5931\u951f\u65a4\u62f7",
			"\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u606f\u951f\u65a4\u62f7\u951f\u65a4\u62f7",
			"\u786e\u951f\u65a4\u62f7\u951f\u527f\u7b79\u62f7\u951f\u65a4\u62f7\u620f\u951f\u65a4?\ufffd",
			" \u951f\u89d2\u51e4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7",
			"\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u527f\u7889\u62f7\u951f\u65a4\u62f7"
		};
		byte flagSizes[] = {
			4, 3, 4, 8, 4, 4, 4, 4, 3, 3
		};
		int rowYs[] = {
			30, 215
		};
	}

	// Shells live in two doubly linked lists: the active list (head fadeStep) and the free list (head freeHead).
	private void initActorPool() {
		tiles = new Board[200];
		actorNext = new short[200];
		timers = new short[200];
		sortLinks = new short[200];
		actorIds = new int[200];
		for (int i = 0; i < 200; i++) {
			tiles[i] = new Board(this);
		}
		resetActorList();
	}

	/**
	 * Rebuilds both lists from scratch: every shell goes on the free list in index order (0, 1, …,
	 * 199) and the active list is emptied.
	 */
	private static void resetActorList() {
		activeCount = 0;
		for (int i = 0; i < 200; i++) {
			// actorNext holds the forward link and timers the backward link for whichever list a
			// shell is on; -1 ends a list in either direction.
			actorNext[i] = (short) (i + 1);
			timers[i] = (short) (i - 1);
			tiles[i].shellId = -1;
			tiles[i].reset();
			// Each shell starts with an anonymous id of -(64 + index), for example -69 for shell
			// 5. Negating it and masking with SHELL_ID_BASE_MASK gives the index back in
			// findActor.
			actorIds[i] = -(64 + i);
		}
		// The loop gives shell 0 a back link of -1 and shell 199 a forward link of 200; these two
		// lines set both ends of the free list to -1.
		timers[0] = -1;
		actorNext[199] = -1;
		// An empty active list is marked by a head of -1.
		GameCanvas.fadeStep = -1;
		freeHead = 0;
	}

	/**
	 * Takes the head of the free list, moves it to the front of the active list and returns it.
	 * Returns null when the free list is empty, when the shell refuses activation, or when a
	 * non-negative id already owns a shell and bForce is false.
	 */
	static Board activateActor(int actorId, boolean bForce) {
		int id = actorId;
		new StringBuffer().append("actor #").append(id).append(" has been already activated.").toString();
		short shell_id;
		if ((shell_id = (short)freeHead) < 0) {
			return null;
		}
		int id_base = 0;
		// an actor that already owns a shell is only activated again when forced
		if (!(id >= 0 && !bForce && actorSlots[id] >= 0) && tiles[shell_id].activate(shell_id, id)) {
			if (id >= 0) {
				actorSlots[id] = shell_id;
			} else {
				id = tiles[shell_id].actorId = actorIds[shell_id];
			}
			// The next free shell becomes the head and loses its back link; when the pool is
			// exhausted, freeHead becomes -1.
			if ((freeHead = actorNext[shell_id]) >= 0) {
				timers[freeHead] = -1;
			}
			// Pushes onto the front of the active list, so the newest actor is always visited
			// first from fadeStep.
			actorNext[shell_id] = (short)fadeStep;
			if (fadeStep >= 0) {
				timers[fadeStep] = shell_id;
			}
			fadeStep = shell_id;
			activeCount++;
			// The shifts drop the low 8 bits of the position, so a posX of 2560 is written as 10.
			new StringBuffer().append(" ++ _active_actors_count ").append(activeCount).append(" : actorID = ").append(id).append(" : shellID = ").append(shell_id).append(", pos = (").append(tiles[shell_id].posX >> 8).append(", ").append(tiles[shell_id].posY >> 8).append(")").append(", class = ").append((id < 0 ? "unknown now" : new StringBuffer().append(" kActorClass.ACTOR_CLASS_NAMES[ s_actorShells[shell_id].m_classID ](").append(id_base).append(")").toString())).toString();
			// onActivate runs only for actors with a fixed id; anonymous shells skip it.
			if (id >= 0) {
				tiles[shell_id].onActivate();
			}
			return tiles[shell_id];
		}
		return null;
	}

	/**
	 * Reverses activateActor: unlinks the shell from the active list and pushes it onto the front
	 * of the free list. Returns null if the shell refuses deactivation or if any exception is
	 * thrown, including an out-of-range index.
	 */
	static Board deactivateActor(int shellId) {
		int shell = shellId;
		try {
			if (!tiles[shell].deactivate()) {
				return null;
			}
			int tmpid;
			// A fixed id gives up its slot so findActor can activate it again later.
			if ((tmpid = tiles[shell].actorId) >= 0) {
				actorSlots[tmpid] = -1;
			} else {
				// Subtracting 64 moves an anonymous id to a new value with the same low bits, for
				// example -69 to -133 for shell 5. An old handle then fails the equality check in
				// findActor instead of reaching whatever reuses the shell.
				actorIds[shell] -= 64;
			}
			// With a back link, the previous shell skips over this one; without one, this shell
			// was the head, so the head moves on.
			if (timers[shell] >= 0) {
				actorNext[timers[shell]] = actorNext[shell];
			} else {
				GameCanvas.fadeStep = actorNext[shell];
			}
			if (actorNext[shell] >= 0) {
				timers[actorNext[shell]] = timers[shell];
			}
			// The back link is cleared before the push because the shell becomes the new free
			// head.
			timers[shell] = -1;
			actorNext[shell] = (short)freeHead;
			if (freeHead >= 0) {
				timers[freeHead] = (short)shell;
			}
			freeHead = shell;
			activeCount--;
			new StringBuffer().append(" -- _active_actors_count ").append(activeCount).append(" : actorID = ").append(tmpid).append(" : shellID = ").append(shell).append(", pos = (").append(tiles[shell].posX >> 8).append(", ").append(tiles[shell].posY >> 8).append(")").append(", class = ").append(" kActorClass.ACTOR_CLASS_NAMES[ s_actorShells[shellID].m_classID ]").append("(").append(0).append(")").toString();
			return tiles[shell];
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Resolves an id to its shell. A negative id matches only while it is still the shell's
	 * current anonymous id, otherwise null. A non-negative id with no shell is activated on demand
	 * with force set.
	 */
	private static Board findActor(int actorId) {
		int slot;
		if (actorId < 0) {
			// Example: for id -133, 133 & 63 = 5, so shell 5 is checked against actorIds[5].
			int base = -actorId & SHELL_ID_BASE_MASK;
			slot = actorId != actorIds[base] ? -1 : base;
		} else {
			slot = actorSlots[actorId];
		}
		if (slot < 0) {
			return actorId >= 0 ? activateActor(actorId, true) : null;
		}
		return tiles[slot];
	}

	private static void resetActorState() {
		// Both counters are reset to -1 rather than 0.
		speed = -1;
		stepCount = -1;
		short slot;
		if ((slot = actorSlots[activeHead]) >= 0) {
			// the flag table is never allocated, so this throws a NullPointerException
			((int[]) null)[activeHead] |= 64;
			deactivateActor(tiles[slot].shellId);
		}
		// activeHead is set to -1 here, so it must not be used as an actorSlots index again until
		// it is set to a valid id.
		activeHead = -1;
		currentActor = null;
		dirty = false;
		isLoaded = false;
		cursorX = -1;
	}

}
