import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen game canvas that runs its own repaint loop. Most game state is static, so one
 * instance's state is shared by every caller.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public static Sprite[] objects;
    public static Animation[] groups;
    public static byte[] keyBuffer;
    public static Board[] tiles;
    private static short[] actorNext;
    private static short[] freeLinks;
    private static int fadeStep;
    private static short[] sortLinks;
    private static int cursor;
    static int stepCount;
    static int speed;
    static int frameCounter2;
    private static int activeHead;
    private static Board currentActor;
    private static boolean dirty;
    static byte key_contral;
    static int combo;
    static int comboTimer;
    public static int score;
    public static int level;
    private static short[] timers;
    private static int cursorStep;
    private static boolean paused;
    static boolean exitRequested;
    private int boxTargetW;
    private int boxTargetH;
    private long frameStart;
    private long frameEnd;
    private long frameDelay;
    private static Image backgroundImage;
    private Image bufferImage;
    private Image overlayImage;
    private int overlayState;
    private static int worldTimer;
    private static int barOffset;
    private static int barTarget;
    static boolean showPrompt;
    private static int promptX;
    private static int promptY;
    static Timer frameTimer;
    private static int dialogTimer;
    private static int clipState;
    private int pageIndex;
    private static int[] bounceOffsets;
    private static int bounceIndex;
    static Timer bgMusic;
    private Image menuImage;
    private Image[] menuItemImages;
    private Image arrowImage;
    private Image cursorImage;
    private Image frameImage;
    private Image panelImage;
    private byte panelState;
    private Image iconImage;
    private Image hintImage;
    private Image logoImage;
    private Image[] buttonImages;
    private static Image helpImage;
    private static int stepTimer;
    private Image splashImage;
    private int[] slideOffsets;
    private int slideIndex;
    private final int[][] menuPositions;
    private final int[][] optionPositions;
    private short slideY;
    private int menuIndex;
    private byte gridSize;
    private boolean menuOpen;
    private byte optionIndex;
    private byte optionStep;
    private int[] delayTable;
    private int selectedItem;
    private static int tickCount;
    static int currentMode;
    static Graphics screenGraphics;
    private static boolean hidden;
    private Image[] chapterImages;
    private Image[] chapterSelectedImages;
    private int[][] chapterLayout;
    static int mode3;
    private int[][] chapterPositions;
    private int chapterIndex;
    private int chapterScroll;
    private static int savedChapter;
    private static int savedOptionB;
    private static int musicSetting;
    private int[][] levelGrid;
    private static int savedOptionC;
    private static boolean levelOpen;
    private static byte[] recordBuffer;
    static boolean forceReset;
    private static short[][] scriptData;
    static int bonusLevel2;
    static boolean scriptDone;
    private static Image[] digitImages2;
    static int levelIndex;
    private String[] imageNames;
    private String[] soundTypes;
    private int[] spawnSpeeds;
    private int[] spawnOffsets;
    private static int spawnDelay;
    private int[][] spawnTable;
    private int spawnIndex;

    /**
     * Zeroes score and level only. Other per-game state is reset in resetGame.
     */
    private static void clearCounters() {
        score = 0;
        level = 0;
    }

    /**
     * Returns the actor list and step state to their idle values. A stepCount of -1 means no step
     * is active, so updateGame skips its step block until one is set.
     */
    private void resetGame() {
        resetActorList();
        cursorStep = 0;
        stepCount = -1;
        speed = -1;
        activeHead = -1;
        currentActor = null;
        dirty = false;
        clearCounters();
        timers[0] = 0;
        timers[1] = 0;
        timers[2] = 0;
        timers[3] = 0;
        System.gc();
    }

    /**
     * Runs one logic tick in three stages: scripted input first, then every actor on the active
     * list, then the current step.
     */
    private void updateGame() {
        // The list head is captured before any actor runs, so this tick walks the list as it stood
        // at its start.
        int prev = fadeStep;
        if (forceReset) {
            if (forceReset) {
                boolean now = false;
                boolean now0 = false;
                // Entries from index 6 onward in the current script row are the keys that may
                // advance the script. The first six values are not read here.
                for (int i = 0; i < scriptData[bonusLevel2].length - 6; i++) {
                    short keyScan = scriptData[bonusLevel2][i + 6];
                    if (keyScan < 10) {
                        // Because + binds tighter than <<, this tests bit (keyScan + 4). For
                        // example, keyScan 0 tests mask 16 and keyScan 3 tests mask 128.
                        if (isKeyHeld(1 << keyScan + 4)) {
                            now = true;
                        }
                    } else {
                        switch (keyScan) {
                            case 12:
                                if (isKeyHeld(1)) {
                                    now = true;
                                }
                                break;
                            case 14:
                                if (isKeyHeld(4)) {
                                    now = true;
                                }
                                break;
                            case 15:
                                if (isKeyHeld(1048576)) {
                                    now = true;
                                }
                                break;
                            case 16:
                                if (isKeyHeld(8)) {
                                    now = true;
                                }
                                break;
                            case 18:
                                if (isKeyHeld(2)) {
                                    now = true;
                                }
                                break;
                            // Code 25 accepts any of three keys. It also sets now0, so advancing
                            // this way leaves scriptDone unchanged.
                            case 25:
                                if (isKeyHeld(1048576)
                                        || isKeyHeld(512)
                                        || isKeyHeld(2)) {
                                    now = true;
                                    now0 = true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (now) {
                    // Only advances made by a key other than code 25 mark the script as done.
                    if (!now0) {
                        scriptDone = true;
                    }
                    bonusLevel2++;
                    stepTimer = 0;
                    // Moving past the last script row ends scripted play. Mode 2 reloads level 2
                    // and opens screen 115. Any other mode resumes the music and frame timer that
                    // were paused for the script, then returns to screen 10.
                    if (bonusLevel2 >= scriptData.length) {
                        forceReset = false;
                        barOffset = 0;
                        Board.scripted = false;
                        if (mode3 == 2) {
                            releaseLevel();
                            showLevel(2, 1);
                            switchScreen(115);
                        } else {
                            bgMusic.resume();
                            frameTimer.resume();
                            switchScreen(10);
                        }
                    } else {
                        advanceScript();
                    }
                }
            }
        }
        // The next index is read before update() runs, so an actor can change its own link without
        // breaking this walk. An exception from one actor is swallowed, and the loop still moves
        // on to the next actor.
        while (prev >= 0) {
            try {
                cursor = actorNext[prev];
                Board me = tiles[prev];
                me.update();
                prev = cursor;
            } catch (Exception e) {
            }
        }
        // When speed is negative, the step is just starting. Every actor's order is cleared to -1
        // first, so only the actors listed for this step end up with an order.
        if (stepCount >= 0) {
            if (speed < 0) {
                for (int i = fadeStep; i >= 0; i = actorNext[i]) {
                    tiles[i].order = -1;
                }
                speed = 0;
                frameCounter2 = 0;
                // the step tables are null here
                for (int i = 0; i < ((byte[]) null)[stepCount]; i++) {
                    short elem = ((short[]) null)[i];

                    Board actor = findActor(elem);
                    actor.order = i;
                    actor.frame = 0;
                    actor.ticks = 0;
                    actor.init();
                }
                // After setup the step counts as having run one frame, with frameCounter2 already
                // advanced by 3.
                speed = 1;
                frameCounter2 = 3;
                dirty = true;
                dirty = true;
            } else {
                // Each later tick advances frameCounter2 by 3. Once speed reaches the step's
                // length, the actor state is reset.
                frameCounter2 += 3;
                if (++speed >= ((short[]) null)[stepCount]) {
                    resetActorState();
                }
            }

        }

        cursorStep++;
    }

    /**
     * Draws the level backdrop, then every actor with a layer of 0 or more, in layer order. The
     * clip is reset at the end.
     */
    private void paintWorld(Graphics g) {

        g.setClip(0, 0, 240, 320);
        drawImage(screenGraphics, 0, 0, 240, 320, 0x80000000);
        System.out.println("level-------->" + levelIndex);
        switch (levelIndex) {
            case 1:
                screenGraphics.drawImage(digitImages2[8], 0, digitImages2[2].getHeight(), 0);
                if (paused) {
                    updateHud();
                    if (showPrompt) {
                        updateTimers(10);
                    }
                }
                break;

            case 2:
                screenGraphics.drawImage(digitImages2[4], 0, 0, 0);

                break;
            case 0:
                // These three images share a bottom edge placed above the stacked heights of
                // images 3 and 4, with a 3-pixel overlap. For example, with heights 40 and 30 and
                // an image 20 pixels tall, y = 320 - 40 - 30 + 3 - 20 = 233.
                screenGraphics.drawImage(digitImages2[6], 240 - digitImages2[6].getWidth(), 320 - digitImages2[3].getHeight() - digitImages2[4].getHeight() + 3 - digitImages2[6].getHeight(),
                        Graphics.TOP | Graphics.LEFT);
                screenGraphics.drawImage(digitImages2[8], 0, 320 - digitImages2[3].getHeight() - digitImages2[4].getHeight() + 3 - digitImages2[8].getHeight(),
                        Graphics.TOP | Graphics.LEFT);
                screenGraphics.drawImage(digitImages2[1], 240 - digitImages2[1].getWidth(), 320 - digitImages2[3].getHeight() - digitImages2[4].getHeight() + 3 - digitImages2[1].getHeight(),
                        Graphics.TOP | Graphics.LEFT);
                // The bounce offset moves image 3 up while images 9 and 4 move down by the same
                // amount, so the pieces spread apart and close together.
                screenGraphics.drawImage(digitImages2[3], 120, 320 - digitImages2[3].getHeight() - bounceOffsets[bounceIndex],
                        Graphics.TOP | Graphics.HCENTER);

                if (paused) {
                    updateHud();
                    if (showPrompt) {
                        updateTimers(10);
                    }
                }
                screenGraphics.drawImage(digitImages2[9], 120, 320 - digitImages2[9].getHeight() + bounceOffsets[bounceIndex],
                        Graphics.TOP | Graphics.HCENTER);
                screenGraphics.drawImage(digitImages2[4], 120, 320 - digitImages2[3].getHeight() - digitImages2[4].getHeight() + 3 + bounceOffsets[bounceIndex],
                        Graphics.TOP | Graphics.HCENTER);

                break;

            case 3:
                screenGraphics.drawImage(digitImages2[4], 0, 0, 0);

                break;
            default:
                break;
        }
        // insert every visible actor into a list sorted by layer
        int newChain = -1;
        for (int i = fadeStep; i >= 0; i = actorNext[i]) {
            int thisLayer = tiles[i].layer;
            // A negative layer keeps the actor out of the sorted chain, so it is never painted.
            if (thisLayer >= 0) {
                int arrowBase = newChain;
                int arrowHead = -1;
                // Scans for the first entry whose layer is at least this one and inserts before
                // it. Among equal layers, actors later in the active list end up earlier in the
                // chain and are painted underneath.
                while (arrowBase >= 0) {
                    if (tiles[arrowBase].layer >= thisLayer) {
                        break;
                    }
                    arrowHead = arrowBase;
                    arrowBase = sortLinks[arrowBase];
                }
                if (arrowHead < 0) {
                    newChain = i;
                } else {
                    sortLinks[arrowHead] = (short) i;
                }
                sortLinks[i] = (short) arrowBase;
            }
        }
        // The chain runs from the lowest layer upward, so higher layers are drawn on top.
        cursor = newChain;
        while (cursor >= 0) {
            tiles[cursor].paint(g);
            cursor = sortLinks[cursor];
        }


        resetClip();
    }

    public GameCanvas() {
        // keyMasks, points, areas, menuLabels and steps are locals, and the constructor reads none
        // of them after they are created.
        int[] keyMasks = {32, 128, 2048, 8192};
        frameStart = 0L;
        frameEnd = 0L;
        frameDelay = 0L;
        bufferImage = null;
        overlayImage = null;
        overlayState = 0;
        pageIndex = 1;
        menuImage = null;
        menuItemImages = new Image[7];
        arrowImage = null;
        cursorImage = null;
        frameImage = null;
        panelImage = null;
        panelState = 0;
        iconImage = null;
        hintImage = null;
        logoImage = null;
        buttonImages = new Image[3];
        splashImage = null;
        slideOffsets = new int[]{-250, -230, -210, -180, -150};
        slideIndex = 0;
        short[][] points = {{98, 193}, {171, 247}, {79, 17}, {109, 114}, {22, 241}, {216, 155}, {13, 76}, {17, 171}};
        new Random(8L);
        menuPositions = new int[][]{{55, 80}, {55, 112}, {55, 144}, {55, 176}, {55, 208}, {55, 240}, {55, 272}};
        optionPositions = new int[][]{{60, 115}, {60, 140}, {60, 170}};
        slideY = 270;
        menuIndex = 0;
        gridSize = 8;
        menuOpen = false;
        optionIndex = 0;
        optionStep = 1;
        delayTable = new int[]{30, 25, 20, 15, 10};
        selectedItem = -1;
        String[] menuLabels = {"\u65b0\u7684\u65c5?\ufffd\ufffd", "\u65e7\u7684\u56de\u5fc6"};
        chapterImages = new Image[2];
        chapterSelectedImages = new Image[2];
        int[][] areas = {{20, 150, 75}, {15, 240, 60}, {150, 100, 65}, {85, 65, 55}};
        chapterLayout = new int[][]{{0, 13, 89}, {1, 11, 225}, {2, 114, 74}, {3, 98, 48}};
        chapterPositions = new int[][]{{60, 135}, {38, 236}, {171, 92}, {109, 57}};
        chapterIndex = 0;
        chapterScroll = 0;
        levelGrid = new int[][]{{26, 50}, {73, 50}, {120, 50}, {167, 50}, {26, 119}, {73, 119}, {120, 119}, {167, 119}};
        imageNames = new String[]{"/boxes_Bomb", "/boxes_selected", "/boxes_move", "/boxes_noMove", "/tool_create",
                "/menu_selected", "/title_selected"};
        soundTypes = new String[]{"audio/x-tone-seq", "audio/midi", "audio/x-wav"};
        spawnSpeeds = new int[]{16, 14, 5, 1, -3, -2, 2};
        int[] steps = {16, 12, 2, -8, -12};
        spawnOffsets = new int[]{18, 15, -2, 0};
        // Column 6 of each row holds a delay. The rows that read spawnDelay take whatever value
        // the static field holds when this runs. The first and last rows use fixed values of 500
        // and 1000.
        spawnTable = new int[][]{{2, spawnSpeeds[6], 0, spawnSpeeds[6], 1, spawnSpeeds[6], 500}, {2, spawnSpeeds[2], 0, spawnSpeeds[2], 1, spawnSpeeds[2], spawnDelay},
                {2, spawnSpeeds[1], 0, spawnSpeeds[1], 1, spawnSpeeds[1], spawnDelay}, {2, spawnSpeeds[0], 0, spawnSpeeds[0], 1, spawnSpeeds[0], spawnDelay, 2},
                {-1, spawnOffsets[0], -1, spawnOffsets[0], -1, spawnOffsets[0], spawnDelay}, {-1, spawnOffsets[0], 5, spawnOffsets[0], -1, spawnOffsets[0], spawnDelay},
                {-1, spawnOffsets[0], 5, spawnOffsets[1], -1, spawnOffsets[0], spawnDelay}, {-1, spawnOffsets[0], 5, spawnOffsets[2], -1, spawnOffsets[0], spawnDelay},
                {-1, spawnOffsets[0], 5, spawnOffsets[3], -1, spawnOffsets[0], spawnDelay}, {-1, spawnOffsets[0], 5, spawnOffsets[0], -1, spawnOffsets[0], spawnDelay},
                {-1, spawnOffsets[0], 5, spawnOffsets[1], 5, spawnOffsets[0], spawnDelay, 1}, {-1, spawnOffsets[0], 5, spawnOffsets[2], 5, spawnOffsets[1], spawnDelay},
                {5, spawnOffsets[0], 5, spawnOffsets[3], 5, spawnOffsets[2], spawnDelay}, {5, spawnOffsets[1], 5, spawnOffsets[0], 5, spawnOffsets[3], spawnDelay},
                {5, spawnOffsets[2], 5, spawnOffsets[1], 5, spawnOffsets[0], spawnDelay}, {5, spawnOffsets[3], 5, spawnOffsets[2], 5, spawnOffsets[1], spawnDelay},
                {5, spawnOffsets[0], 5, spawnOffsets[3], 5, spawnOffsets[2], spawnDelay}, {5, spawnOffsets[1], 5, spawnOffsets[0], 5, spawnOffsets[3], spawnDelay},
                {5, spawnOffsets[2], 2, spawnSpeeds[0], 5, spawnOffsets[0], spawnDelay}, {5, spawnOffsets[3], 2, spawnSpeeds[1], 5, spawnOffsets[1], spawnDelay},
                {5, spawnOffsets[0], 2, spawnSpeeds[2], 5, spawnOffsets[2], spawnDelay}, {5, spawnOffsets[1], 2, spawnSpeeds[3], 5, spawnOffsets[3], spawnDelay},
                {5, spawnOffsets[2], 2, spawnSpeeds[4], 5, spawnOffsets[0], spawnDelay}, {5, spawnOffsets[3], 2, spawnSpeeds[5], 5, spawnOffsets[1], spawnDelay},
                {3, spawnSpeeds[0], 2, spawnSpeeds[6], 5, spawnOffsets[2], spawnDelay}, {3, spawnSpeeds[1], 2, spawnSpeeds[6], 5, spawnOffsets[3], spawnDelay},
                {3, spawnSpeeds[2], 2, spawnSpeeds[6], 5, spawnOffsets[0], spawnDelay}, {3, spawnSpeeds[3], 2, spawnSpeeds[6], 5, spawnOffsets[1], spawnDelay},
                {3, spawnSpeeds[4], 2, spawnSpeeds[6], 5, spawnOffsets[2], spawnDelay}, {3, spawnSpeeds[5], 2, spawnSpeeds[6], 5, spawnOffsets[3], spawnDelay},
                {4, spawnSpeeds[0], 2, spawnSpeeds[6], 3, spawnSpeeds[6], spawnDelay}, {4, spawnSpeeds[1], 2, spawnSpeeds[6], 3, spawnSpeeds[6], spawnDelay},
                {4, spawnSpeeds[2], 2, spawnSpeeds[6], 3, spawnSpeeds[6], spawnDelay}, {4, spawnSpeeds[6], 2, spawnSpeeds[6], 3, spawnSpeeds[6], 1000}};
        spawnIndex = 0;
        setFullScreenMode(true);
        initActorPool();
        initWorld();
        initRenderData();
        // Settings live in the first record of "GameData", with bytes 0 to 3 holding chapter,
        // option B, option C and music. The store is created if it does not exist. If there is no
        // record or the read fails, the defaults are kept.
        try {
            RecordStore rs = RecordStore.openRecordStore("GameData", true);
            if (rs.getNumRecords() > 0) {
                rs.getRecord(1, recordBuffer, 0);
                savedChapter = recordBuffer[0];
                savedOptionB = recordBuffer[1];
                savedOptionC = recordBuffer[2];
                musicSetting = recordBuffer[3];
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("LoadGameRecord()----->Eccepton");
        }

        loadResources();
        mode3 = 0;
        // The message box image is loaded to record its size as the box target and for
        // switchScreen(0) to use. The reference is cleared afterward, so a later use must load it
        // again.
        if (helpImage == null) {
            helpImage = loadImage("/messageBox_1.png");
            boxTargetW = helpImage.getWidth();
            boxTargetH = helpImage.getHeight();
        }
        switchScreen(0);
        helpImage = null;
    }

    /**
     * Resets the tick counter and starts run() on a new thread. Calling this twice starts two
     * loops.
     */
    final void startGame() {
        tickCount = 0;
        Thread thread = new Thread(this);
        thread.start();
    }

    private static void exitGame() {
        Main.m_midlet.destroyApp(true);
    }

    /**
     * Repaints synchronously each frame. The loop ends either when exitRequested is set or when an
     * exception escapes, and both paths destroy the MIDlet.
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
        Main.m_midlet.destroyApp(true);

    }

    /**
     * Key state is cleared so that a key held while the canvas was hidden does not stay pressed.
     * In modes 100 and 46, the timers are left running. An open level dialog is reset.
     */
    protected final void hideNotify() {
        resetKeys();
        hidden = true;
        if (currentMode != 100 && currentMode != 46 && bgMusic != null && frameTimer != null) {
            frameTimer.pause();
            bgMusic.pause();
        }
        if (levelOpen) {
            resetDialog();
        }
    }

    protected final void showNotify() {
    }
}
