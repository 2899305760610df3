import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static Sprite[] objects;
    public static Animation[] groups;
    public static byte[] keyBuffer;
    private static int resourceCount;
    public static Board[] tiles;
    private static int[] actorIds;
    static byte[][][] levelLayouts;
    static int frame;
    private int boxTargetW;
    private int boxTargetH;
    static int stageIndex;
    static final short[][][] levelTable;
    private int selectedIndex;
    private static int frameStep;
    private static int barOffset;
    private static int barSpeed;
    private static int frameCounter;
    private static int slideFrame;
    private static int iconIndex;
    private static int scrollY2;
    private Image bufferImage;
    private static Image buttonSheet;
    private static boolean aboutVisible;
    private static Board loadingButton;
    private static Board leftSprite;
    private static Board midSprite;
    private static Board helpButton;
    private static Board exitButton;
    private static Board bottomSprite;
    private static Board backButton;
    static Graphics screenGraphics;
    static int mode3;
    private int[][] slotPos;
    static int levelIndex;
    private static int selectedSlot2;
    private static boolean selecting;
    private static int bonusCounter;
    private static int[] slotFlags;
    private boolean waiting;
    private Image sideImage;
    private Image topImage;
    private Image backgroundImage;
    private static boolean animating;
    private static long lastStepTime;
    private static int animStep;
    private static boolean flashOn2;
    private static long lastFlashTime;
    private static Image[] carImages;
    private static Image[] uiImages;
    private static int heldKeys;
    private static int keyState;
    private static int prevPressed;
    private static int tapCandidate;
    private static int releaseBits;
    private static int keyMask;
    private static int[] keyEvents;
    private static int keyQueueHead;
    private static int keyQueueTail;
    private static byte[] flagBytes;
    private static byte[][][] glyphBitmaps;
    private static DataInputStream resourceStream;
    private static int bonusLevel;
    static int arrowBombLevel;
    static int bonus;
    private static int showHintLevel;
    static int hits;
    static int misses;
    static int changeStageBoxLevel;
    static int penalty;
    private static int[] itemCounts;

    /**
     * Draws and runs the eight-slot item screen. Slot i reads its state from
     * levelTable[levelIndex][stageIndex][i + 4]: -1 means locked and 0 means newly available.
     * mode3 == 1 treats every slot as unlocked.
     */
    private void drawScene() {
        screenGraphics.drawImage(backgroundImage, 0, 0, 0);
        fillBackground(screenGraphics, 0, 0, 240, 320, 0x80000000);
        if (mode3 == 0) {
            // A newly available slot whose slotFlags entry is still -1 starts the prompt;
            // slotFlags is set to 0 once the prompt is confirmed.
            for (int i2 = 0; i2 < 8; i2++) {
                if (levelTable[levelIndex][stageIndex][i2 + 4] == 0 && slotFlags[i2] == -1) {
                    waiting = true;
                }
            }
        }
        for (int i = 0; i < slotPos.length; i++) {
            // uiImages[5] holds two frames side by side: the left half is the normal frame and the
            // right half the highlight. uiImages[2] holds eight icons across, with the top row
            // normal and the bottom row greyed.
            screenGraphics.drawRegion(uiImages[5], 0, 0, uiImages[5].getWidth() / 2, uiImages[5].getHeight(), 0x00, slotPos[i][0], slotPos[i][1], 0x00);
            if (mode3 == 1) {
                // In mode3 1, slots 0 and 5 still use the greyed row.
                if (i == 0 || i == 5) {
                    screenGraphics.drawRegion(uiImages[2], uiImages[2].getWidth() / 8 * i, uiImages[2].getHeight() / 2, uiImages[2].getWidth() / 8, uiImages[2].getHeight() / 2, 0x00, slotPos[i][0] + 9, slotPos[i][1] + 7, 0x00);
                } else {
                    screenGraphics.drawRegion(uiImages[2], uiImages[2].getWidth() / 8 * i, 0, uiImages[2].getWidth() / 8, uiImages[2].getHeight() / 2, 0x00, slotPos[i][0] + 9, slotPos[i][1] + 7, 0x00);
                }
            } else if (levelTable[levelIndex][stageIndex][i + 4] == -1) {
                screenGraphics.drawRegion(uiImages[2], uiImages[2].getWidth() / 8 * i, uiImages[2].getHeight() / 2, uiImages[2].getWidth() / 8, uiImages[2].getHeight() / 2, 0x00, slotPos[i][0] + 9, slotPos[i][1] + 7, 0x00);
            } else {
                screenGraphics.drawRegion(uiImages[2], uiImages[2].getWidth() / 8 * i, 0, uiImages[2].getWidth() / 8, uiImages[2].getHeight() / 2, 0x00, slotPos[i][0] + 9, slotPos[i][1] + 7, 0x00);
            }
            screenGraphics.drawImage(uiImages[6], slotPos[i][0] + 5, slotPos[i][1] + uiImages[5].getHeight(), 0);
        }
        screenGraphics.drawRegion(uiImages[5], uiImages[5].getWidth() / 2, 0, uiImages[5].getWidth() / 2, uiImages[5].getHeight(), 0x00, slotPos[selectedSlot2][0], slotPos[selectedSlot2][1], 0x00);
        if (selecting) {
            screenGraphics.drawImage(uiImages[10], slotPos[selectedSlot2][0], slotPos[selectedSlot2][1], 0);
        }
        for (int i = 0; i < slotPos.length; i++) {
            screenGraphics.drawRegion(uiImages[4], 0, 0, uiImages[4].getWidth() / 2, uiImages[4].getHeight(), 0x00, slotPos[i][0] + 10, slotPos[i][1] + uiImages[5].getHeight() + 4, 0x00);
            if (mode3 == 1 || levelTable[levelIndex][stageIndex][i + 4] != -1) {
                screenGraphics.drawRegion(uiImages[2], uiImages[2].getWidth() / 8 * i, 0, uiImages[2].getWidth() / 8, uiImages[2].getHeight() / 2, 0x00, slotPos[i][0] + 9, slotPos[i][1] + 7, 0x00);
            } else {
                screenGraphics.drawRegion(uiImages[2], uiImages[2].getWidth() / 8 * i, uiImages[2].getHeight() / 2, uiImages[2].getWidth() / 8, uiImages[2].getHeight() / 2, 0x00, slotPos[i][0] + 9, slotPos[i][1] + 7, 0x00);
            }
            // Transform 2 is TRANS_MIRROR, so one arrow image serves for both the left and right
            // arrows beside the count.
            screenGraphics.drawRegion(uiImages[4], 0, 0, uiImages[4].getWidth() / 2, uiImages[4].getHeight(), 2, slotPos[i][0] + 28, slotPos[i][1] + uiImages[5].getHeight() + 4, 0x00);
            drawDigits(uiImages[8], itemCounts[i], slotPos[i][0] + 24, slotPos[i][1] + uiImages[5].getHeight() + 4, 8, 0x00, 2, screenGraphics);
        }
        screenGraphics.drawImage(uiImages[0], 0, 0, 0);
        screenGraphics.drawRegion(buttonSheet, 54, 0, 54, 49, 0x00, 0, 271, 0x00);
        screenGraphics.drawImage(topImage, 120, 0, 17);
        screenGraphics.drawImage(uiImages[1], 120, 3, 17);
        screenGraphics.drawImage(sideImage, 120, 320 - sideImage.getHeight(), 17);
        // animStep runs 0 to 5, so the bonus counter shows on steps 1, 3 and 5 and the pop-up
        // blinks before staying on.
        if (animStep == 5 || animStep == 1 || animStep == 3) {
            int count = bonusCounter;
            screenGraphics.drawImage(uiImages[3], 107, 320 - uiImages[3].getHeight(), 17);
            drawDigits(uiImages[9], bonusCounter, 139, 320 - uiImages[9].getHeight() - 2, 14, 0x00, 2, screenGraphics);
        }
        if (animating) {
            int interval = 100;
            // Steps advance at most once per 100 ms, however often the scene is drawn, and stop at
            // 5.
            if (System.currentTimeMillis() - lastStepTime >= interval) {
                if (animStep >= 5) {
                    animStep = 5;
                } else {
                    animStep++;
                }
                lastStepTime = System.currentTimeMillis();
            }
        }
        screenGraphics.drawImage(uiImages[7], 120, 195, 20);
        screenGraphics.drawRegion(uiImages[7], 0, 0, uiImages[7].getWidth(), uiImages[7].getHeight(), 2, 120 - uiImages[7].getWidth(), 195, 20);
        if (!waiting) {
            // A locked slot's name is drawn grey (10921638) and an open one white (16777215).
            if (mode3 != 1 && levelTable[levelIndex][stageIndex][selectedSlot2 + 4] == -1) {
                drawShadowSprite(glyphBitmaps[selectedSlot2 + 8], screenGraphics, 120, 210, 160, 2, 10921638, 0x00);
            } else {
                drawShadowSprite(glyphBitmaps[selectedSlot2 + 8], screenGraphics, 120, 210, 160, 2, 16777215, 0x00);
            }
        }
        // While the prompt is up, only the confirm keys (left soft, fire or 5) are handled.
        // Navigation stays blocked until waiting is cleared.
        if (waiting && mode3 == 0) {
            fillBackground(screenGraphics, 0, 0, 240, 320, 0x80000000);
            animateBox(120, 230, boxTargetW, boxTargetH);
            if (aboutVisible) {
                if (flashOn2) {
                    for (int i = 0; i < 8; i++) {
                        if (levelTable[levelIndex][stageIndex][i + 4] == 0 && slotFlags[i] == -1) {
                            screenGraphics.drawRegion(uiImages[5], 0, 0, uiImages[5].getWidth() / 2, uiImages[5].getHeight(), 0x00, slotPos[i][0], slotPos[i][1], 0x00);
                            screenGraphics.drawRegion(uiImages[2], uiImages[2].getWidth() / 8 * i, 0, uiImages[2].getWidth() / 8, uiImages[2].getHeight() / 2, 0x00, slotPos[i][0] + 9, slotPos[i][1] + 7, 0x00);
                        }
                    }
                }
                // The highlight on the newly available slots toggles every 100 ms.
                int interval = 100;
                if (System.currentTimeMillis() - lastFlashTime >= interval) {
                    flashOn2 = !flashOn2;
                    lastFlashTime = System.currentTimeMillis();
                }
                drawOutlinedSprite(glyphBitmaps[16], screenGraphics, 120, 210, 160, 2, 16777215, 16711680);
            }
            screenGraphics.drawRegion(buttonSheet, 54, 0, 54, 49, 0x00, 0, 271, 0x00);
            if (isKeyHeld(65536) || isKeyHeld(1048576) || isKeyHeld(512)) {
                for (int i = 0; i < 8; i++) {
                    if (levelTable[levelIndex][stageIndex][i + 4] == 0 && slotFlags[i] == -1) {
                        slotFlags[i] = 0;
                    }
                }
                waiting = false;
                if (buttonSheet != null) {
                    buttonSheet = null;
                }
            }
        } else {
            // The slots form two rows of four, so up and down move between rows by adding or
            // subtracting 4. Either way, index 2 becomes 6 and 6 becomes 2.
            if ((isKeyHeld(1) || isKeyHeld(64)) && !selecting) {
                if (selectedSlot2 >= 4) {
                    selectedSlot2 -= 4;
                } else {
                    selectedSlot2 += 4;
                }
            }
            if ((isKeyHeld(2) || isKeyHeld(4096)) && !selecting) {
                if (selectedSlot2 < 4) {
                    selectedSlot2 += 4;
                } else {
                    selectedSlot2 -= 4;
                }
            }
            // In selecting mode, left takes one point off the slot and puts it back into
            // bonusCounter. Otherwise left moves the cursor, wrapping from 0 to 7.
            if (isKeyHeld(4) || isKeyHeld(256)) {
                if (selecting) {
                    // An empty slot cannot go lower; it restarts the blink animation instead.
                    if (itemCounts[selectedSlot2] <= 0) {
                        animating = true;
                        animStep = 0;
                        setPhase(3);
                    } else {
                        bonusCounter = bonusCounter + 1;
                        // The count and its matching level variable both fall by one and never
                        // drop below 0. Slot i maps to its own variable in the switch order.
                        itemCounts[selectedSlot2] = --itemCounts[selectedSlot2] < 0 ? 0 : itemCounts[selectedSlot2];
                        switch (selectedSlot2) {
                            case 0:
                                bonusLevel = --bonusLevel < 0 ? 0 : bonusLevel;
                                break;
                            case 1:
                                arrowBombLevel = --arrowBombLevel < 0 ? 0 : arrowBombLevel;
                                break;
                            case 2:
                                showHintLevel = --showHintLevel < 0 ? 0 : showHintLevel;
                                break;
                            case 3:
                                bonus = --bonus < 0 ? 0 : bonus;
                                break;
                            case 4:
                                hits = --hits < 0 ? 0 : hits;
                                break;
                            case 5:
                                misses = --misses < 0 ? 0 : misses;
                                break;
                            case 6:
                                penalty = --penalty < 0 ? 0 : penalty;
                                break;
                            case 7:
                                changeStageBoxLevel = --changeStageBoxLevel < 0 ? 0 : changeStageBoxLevel;
                                break;
                        }
                    }
                    screenGraphics.drawRegion(uiImages[4], uiImages[4].getWidth() / 2, 0, uiImages[4].getWidth() / 2, uiImages[4].getHeight(), 0x00, slotPos[selectedSlot2][0] + 10, slotPos[selectedSlot2][1] + uiImages[5].getHeight() + 4, 0x00);
                } else {
                    selectedSlot2 = --selectedSlot2 < 0 ? slotPos.length - 1 : selectedSlot2;
                }
            }
            // In selecting mode, right spends one point from bonusCounter on the slot. Otherwise
            // right moves the cursor, wrapping from 7 to 0.
            if (isKeyHeld(8) || isKeyHeld(1024)) {
                if (selecting) {
                    // Nothing is spent when the pool is empty or the slot is already at the cap of
                    // 3.
                    if (bonusCounter <= 0 || itemCounts[selectedSlot2] >= 3) {
                        animating = true;
                        animStep = 0;
                        setPhase(3);
                    } else {
                        bonusCounter = --bonusCounter < 0 ? 0 : bonusCounter;
                        // Counts and levels are held to 3. For example, a count of 2 goes to 3,
                        // and a fourth press is refused by the check above.
                        itemCounts[selectedSlot2] = ++itemCounts[selectedSlot2] < 4 ? itemCounts[selectedSlot2] : 3;
                        switch (selectedSlot2) {
                            case 0:
                                bonusLevel = ++bonusLevel > 3 ? 3 : bonusLevel;
                                break;
                            case 1:
                                arrowBombLevel = ++arrowBombLevel > 3 ? 3 : arrowBombLevel;
                                break;
                            case 2:
                                showHintLevel = ++showHintLevel > 3 ? 3 : showHintLevel;
                                break;
                            case 3:
                                bonus = ++bonus > 3 ? 3 : bonus;
                                break;
                            case 4:
                                hits = ++hits > 3 ? 3 : hits;
                                break;
                            case 5:
                                misses = ++misses > 3 ? 3 : misses;
                                break;
                            case 6:
                                penalty = ++penalty > 3 ? 3 : penalty;
                                break;
                            case 7:
                                changeStageBoxLevel = ++changeStageBoxLevel > 3 ? 3 : changeStageBoxLevel;
                                break;
                        }
                    }
                    screenGraphics.drawRegion(uiImages[4], uiImages[4].getWidth() / 2, 0, uiImages[4].getWidth() / 2, uiImages[4].getHeight(), 2, slotPos[selectedSlot2][0] + 28, slotPos[selectedSlot2][1] + uiImages[5].getHeight() + 4, 0x00);
                } else {
                    selectedSlot2 = ++selectedSlot2 < slotPos.length ? selectedSlot2 : 0;
                }
            }
            // Confirm toggles selecting mode only on an unlocked slot. A locked slot just plays
            // phase 3.
            if (isKeyHeld(1048576) || isKeyHeld(512) || isKeyHeld(65536)) {
                if (mode3 == 1) {
                    selecting = !selecting;
                    setPhase(2);
                } else if (levelTable[levelIndex][stageIndex][selectedSlot2 + 4] != -1) {
                    selecting = !selecting;
                    setPhase(2);
                } else {
                    setPhase(3);
                }
            }
            // Right soft leaves the screen: images are released before startLevel(9) so the next
            // level can load into free memory.
            if (isKeyHeld(131072)) {
                if (!waiting) {
                    setPhase(6);
                    releaseImages2();
                    if (carImages != null) {
                        for (int i = 0; i < carImages.length; i++) {
                            carImages[i] = null;
                        }
                        carImages = null;
                    }
                    releaseUiImages();
                    startLevel(9);
                }
            }
            // Key 16 (0 or m) prints every level value to the console.
            if (isKeyHeld(16)) {
                System.out.println("tool_time_level==" + bonusLevel);
                System.out.println("tool_arrowBomb_level==" + arrowBombLevel);
                System.out.println("tool_showHint_level==" + showHintLevel);
                System.out.println("tool_typeBomb_level==" + bonus);
                System.out.println("spite_randomBomb_level==" + hits);
                System.out.println("spite_time_level==" + misses);
                System.out.println("spite_stageBomb_level==" + penalty);
                System.out.println("spite_changeToStageBox_level==" + changeStageBoxLevel);
            }
        }
    }

    private static void releaseUiImages() {
        if (uiImages != null) {
            for (int i = 0; i < uiImages.length; i++) {
                uiImages[i] = null;
            }
            uiImages = null;
        }
    }

    // Opaque colours are filled directly; translucent ones are blended through a full-screen ARGB buffer.
    private static void fillBackground(Graphics g, int x, int y, int width, int height, int color) {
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
            // processAlpha is true, so the alpha byte of the colour blends with what is already
            // drawn. With 0x80000000 the screen is darkened by about half.
            g.drawRGB(pixels, 0, 240, 0, 0, 240, 320, true);
        }
    }

    private static void loadResources() {
        // The layout of a.bin is an unsigned short count, then a flag byte and a long key for each
        // entry, then the group data for each entry in order. A read error jumps to logError, and
        // any remaining steps (sheets, buttons) are skipped.
        try {
            resourceStream = new DataInputStream("/a.bin".getClass().getResourceAsStream("/a.bin"));
            resourceCount = resourceStream.readUnsignedShort();
            flagBytes = new byte[resourceCount];
            Animation.entryKeys = new long[resourceCount];
            for (int i = 0; i < resourceCount; i++) {
                flagBytes[i] = resourceStream.readByte();
                Animation.entryKeys[i] = resourceStream.readLong();
            }
            groups = new Animation[resourceCount];
            Animation.entryParams = new int[resourceCount];
            for (int i = 0; i < resourceCount; i++) {
                // A set high bit marks an entry that shares the group of an earlier entry.
                if ((flagBytes[i] & 0x80) != 0) {
                    groups[i] = groups[flagBytes[i] & 0x7F];
                    Animation.entryParams[i] = resourceStream.readInt();
                    continue;
                }
                // A non-shared entry starts with an unsigned short that is read and discarded
                // before Animation.load.
                resourceStream.readUnsignedShort();
                Animation animGroup = new Animation();
                groups[i] = animGroup;
                animGroup.load(resourceStream);
                Animation.entryParams[i] = animGroup.param;
            }
            resourceStream.close();
            resourceStream = null;
            // The stream must be closed first, because the later loaders work on their own data,
            // not on this stream.
            loadSprites();
            loadLevels();
            loadGroupSlots();
            loadTiles();
            if (buttonSheet == null) {
                buttonSheet = Image.createImage("/anniu.png");
            }
            loadSheet(11, true);
            loadSheet(0, true);
            // groups[0] and groups[11] get their sprites only after loadSheet has filled
            // objects[0] and objects[11]. Moving these lines earlier would store null.
            groups[0].sprite = objects[0];
            // The null checks keep Board objects that already exist, so calling this again (as
            // loadButtons does) creates no duplicates.
            if (leftSprite == null) {
                leftSprite = Board.create(0, 143, 8192, 0, false);
            }
            if (midSprite == null) {
                midSprite = Board.create(0, 53, 15616, 0, false);
            }
            if (helpButton == null) {
                helpButton = Board.create(0, 80, 23296, 0, false);
            }
            if (exitButton == null) {
                exitButton = Board.create(0, 175, 30976, 0, false);
            }
            if (bottomSprite == null) {
                bottomSprite = Board.create(0, 118, 38912, 0, false);
            }
            if (backButton == null) {
                backButton = Board.create(0, 53, 46848, 0, false);
            }
            groups[11].sprite = objects[11];
            if (loadingButton == null) {
                loadingButton = Board.create(11, 0, 31488, 49152, false);
            }
        } catch (Exception e) {
            logError("CGame LoadingLogoRes", e);
        }
    }

    private static void loadButtons() {
        try {
            loadSheet(11, true);
            loadSheet(0, true);
            groups[0].sprite = objects[0];
            if (leftSprite == null) {
                leftSprite = Board.create(0, 143, 8192, 0, false);
            }
            if (midSprite == null) {
                midSprite = Board.create(0, 53, 15616, 0, false);
            }
            if (helpButton == null) {
                helpButton = Board.create(0, 80, 23296, 0, false);
            }
            if (exitButton == null) {
                exitButton = Board.create(0, 175, 30976, 0, false);
            }
            if (bottomSprite == null) {
                bottomSprite = Board.create(0, 118, 38912, 0, false);
            }
            if (backButton == null) {
                backButton = Board.create(0, 53, 46848, 0, false);
            }
            groups[11].sprite = objects[11];
            if (loadingButton == null) {
                loadingButton = Board.create(11, 0, 31488, 49152, false);
            }
        } catch (Exception e) {
            logError("CGame LoadingLogoRes", e);
        }
    }

    private static void resetKeys() {
        keyMask = releaseBits = tapCandidate = prevPressed = keyState = heldKeys = 0;
        for (int i = 0; i < 6; i++) {
            keyEvents[i] = 0;
        }
        keyQueueTail = keyQueueHead = 0;
    }

    // Ring buffer of six key states; a new state is dropped when the buffer is full.
    private static boolean queueKey(int code) {
        if ((keyQueueHead + 1) % 6 == keyQueueTail) {
            return false;
        }
        keyEvents[keyQueueHead] = code;
        keyQueueHead = (keyQueueHead + 1) % 6;
        return true;
    }

    static boolean isKeyHeld(int keyCode) {
        if ((keyState & keyCode) != 0) {
            return true;
        }
        return false;
    }

    protected final void keyPressed(int keyCode) {
        // The whole current mask is queued, not the single key, so each queued entry is a snapshot
        // of every key down at that moment.
        int keyBits = keyToMask(keyCode);
        keyMask |= keyBits;
        queueKey(keyMask);
    }

    protected final void keyReleased(int keyCode) {
        // keyToMask returns 0 for an unmapped code, and clearing 0 leaves the mask as it was.
        keyMask &= ~keyToMask(keyCode);
        queueKey(keyMask);
    }

    public final void pointerPressed(int x, int y) {
        // Every key bit and the queue are cleared first, so a tap replaces any keys still held.
        resetKeys();
        // Taps in a 40x20 box in either bottom corner act as the left (-6) and right (-7) soft
        // keys. Taps anywhere else only clear the key state.
        if (x > 0 && x < 40 && y > 300 && y < 320) {
            keyPressed(-6);
        } else if (x > 200 && x < 240 && y > 300 && y < 320) {
            keyPressed(-7);
        }
    }

    public final void pointerReleased(int x, int y) {
        keyReleased(0);
    }

    // Maps device key codes to the game's key bit flags.
    private static int keyToMask(int keyCode) {
        switch (keyCode) {
            case -7:
            case 22:
                return 131072;
            case -6:
            case 21:
                return 65536;
            case -5:
            case 20:
            case 53:
            case 103:
                return 1048576;
            case -4:
            case 5:
            case 54:
            case 104:
                return 8;
            case -3:
            case 2:
            case 52:
            case 102:
                return 4;
            case -2:
            case 6:
            case 56:
            case 98:
                return 2;
            case -1:
            case 1:
            case 50:
            case 116:
                return 1;
            case 35:
            case 106:
                return 32768;
            case 42:
            case 117:
                return 16384;
            case 48:
            case 109:
                return 16;
            case 49:
            case 114:
                return 32;
            case 51:
            case 121:
                return 128;
            case 55:
            case 118:
                return 2048;
            case 57:
            case 110:
                return 8192;
            default:
                return 0;
        }
    }
}
