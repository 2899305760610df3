import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static Board[] tiles;

    static int frame;
    private static boolean paused;

    private static int frameRate;
    private int mode;
    private static int hintTimer;

    static Graphics screenGraphics;
    private static Image gemSheet;

    static long timestamp;

    private static Image[] effectFrames;

    private static byte gemFrame;

    static boolean delayActive;
    private static int cursorX2, cursorY2;
    private static int effectCounter, effectXSpeed;
    private static boolean bonusActive;
    private static byte bonusType;

    /**
     * Returns null when the image cannot be created, so callers must handle a null result. The
     * failure is only reported through printException.
     */
    public static Image loadImage(String url) {
        Image image = null;
        try {
            image = Image.createImage(url);
        } catch (Exception e) {
            printException("loand--->" + url + "-->Exception", e);
        }
        return image;
    }

    /**
     * Restores drawing to the whole 240x320 screen, so anything drawn after a narrower clip is not
     * cut off.
     */
    private static void resetClip() {
        screenGraphics.setClip(0, 0, 240, 320);
    }

    /**
     * Ends the active delay once (index + 1) * 5 seconds have passed since timestamp. For example,
     * index 0 waits 5000 ms and index 2 waits 15000 ms. Restarting timestamp here means the next
     * check measures from this moment.
     */
    private static void checkDelay(int index) {
        // Both sides are in milliseconds, and the product stays an int, which keeps it small only
        // for small index values.
        if (System.currentTimeMillis() - timestamp >= (index + 1) * 5000) {
            delayActive = false;
            timestamp = System.currentTimeMillis();
        }
    }

    // Draws the animated hint marker over a tile while it rests on its base frame.
    private static void drawMatchFlash(int col, int row) {
        if (tiles[Board.cursorX3[col][row]] != null && Board.cursorX3[col][row] != -1 && Board.cursorX3[col][row] != -2 && tiles[Board.cursorX3[col][row]].frame == tiles[Board.cursorX3[col][row]].type << 5 || tiles[Board.cursorX3[col][row]].frame == (tiles[Board.cursorX3[col][row]].type << 5) + 15) {
            // The swap only renames the arguments, so the lookup below reads the same cell as the
            // condition above.
            int tileCol = row;
            int tileRow = col;
            // The marker sheet is split into three equal-width frames, and gemFrame picks one.
            // Tile x and y are fixed point with 8 fraction bits, so >> 8 gives pixels. The x
            // offsets of 11 before the shift and 15 after it are part of the placement.
            screenGraphics.drawRegion(gemSheet, 0 + gemFrame * (gemSheet.getWidth() / 3), 0, gemSheet.getWidth() / 3, gemSheet.getHeight(), 0, (tiles[Board.cursorX3[tileRow][tileCol]].x + 11 >> 8) + 15, tiles[Board.cursorX3[tileRow][tileCol]].y >> 8, 0);
            // Steps gemFrame through 0, 1, 2 and back to 0. It advances once per marked tile
            // drawn, not once per screen frame.
            gemFrame = ++gemFrame > 2 ? 0 : gemFrame;
        }
    }

    /**
     * Draws one frame of the bonus effect, then moves it diagonally by effectXSpeed until it
     * reaches the fixed point (150, 146).
     */
    private static void updateEffect() {
        screenGraphics.drawImage(effectFrames[effectCounter], cursorX2, cursorY2, Graphics.HCENTER | Graphics.VCENTER);
        // Each axis is clamped independently, so one axis can stop while the other keeps moving.
        cursorX2 = (cursorX2 += effectXSpeed) < 150 ? cursorX2 : 150;
        cursorY2 = (cursorY2 += effectXSpeed) < 146 ? cursorY2 : 146;
        // Speed grows by 4 per call and drops back to 4 once it reaches 30, giving 4, 8, ..., 28,
        // then 4. Any starting value of 30 or more becomes 4 after the first call.
        effectXSpeed = (effectXSpeed += 4) < 30 ? effectXSpeed : 4;

        // The effect finishes only when both coordinates sit on their clamp values.
        if (cursorX2 == 150 && cursorY2 == 146) {
            Board.applyBonus(3, 3);
            // Bonus type 1 starts a delay that checkDelay later ends. Type 2 washes the whole
            // screen with a translucent fill and flags the flash on Board.
            if (bonusType == 1) {
                delayActive = true;
                timestamp = System.currentTimeMillis();
            } else if (bonusType == 2) {
                fillAlphaRect(screenGraphics, 0, 0, 240, 320, -1711276033);
                Board.screenFlashed = true;
            }
            bonusActive = false;
            effectCounter = 0;
            bonusActive = false;
            bonusType = 0;
            // The speed is set to 40 so the next effect's first step moves the full 40 pixels
            // before the speed wraps to 4.
            effectXSpeed = 40;
        }
        // Cycles through the three effectFrames. Because effectCounter was zeroed above, the next
        // effect starts on frame 1 rather than frame 0.
        effectCounter = ++effectCounter < 3 ? effectCounter : 0;
    }

    // Checks each near-match pattern on the board and marks the tiles that fit one.
    private static void findMatches() {
        // This pattern is anchored at (g, h). It matches when the anchor's type equals (g+1, h+1)
        // and either (g+2, h+1) or (g+1, h+2).
        for (int g = 0; g < 7; g++) {
            for (int h = 0; h < 5; h++) {
                if (Board.cursorX3[g][h] != -1 && Board.cursorX3[g + 1][h + 1] != -1 && Board.cursorX3[g + 2][h + 1] != -1 && Board.cursorX3[g + 1][h + 1] != -1 && Board.cursorX3[g + 1][h + 2] != -1) {
                    if (Board.cursorX3[g][h] != -2 && Board.cursorX3[g + 1][h + 1] != -2 && Board.cursorX3[g + 2][h + 1] != -2 && Board.cursorX3[g + 1][h + 1] != -2 && Board.cursorX3[g + 1][h + 2] != -2 && Board.cursorX3[g][h] != -1 && Board.cursorX3[g][h] != -2) {
                        if (Board.cursorX3[g + 1][h + 1] != -1 && Board.cursorX3[g + 2][h + 1] != -1 && Board.cursorX3[g + 1][h + 1] != -1 && Board.cursorX3[g + 1][h + 2] != -1 && Board.cursorX3[g + 1][h + 1] != -2 && Board.cursorX3[g + 2][h + 1] != -2 && Board.cursorX3[g + 1][h + 1] != -2 && Board.cursorX3[g + 1][h + 2] != -2) {
                            if (tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g + 1][h + 1]].type && tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g + 2][h + 1]].type || tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g + 1][h + 1]].type && tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g + 1][h + 2]].type) {
                                drawMatchFlash(g, h);
                            }
                        }
                    }
                }
            }
        }

        // This is the same pattern mirrored in the first dimension, with the loop running g down
        // to 2 so that g - 2 stays at or above 0.
        for (int g = 8; g >= 2; g--) {
            for (int h = 0; h < 5; h++) {
                if (Board.cursorX3[g][h] != -1 && Board.cursorX3[g - 1][h + 1] != -1 && Board.cursorX3[g - 2][h + 1] != -1 && Board.cursorX3[g - 1][h + 1] != -1 && Board.cursorX3[g - 1][h + 2] != -1) {
                    if (Board.cursorX3[g][h] != -2 && Board.cursorX3[g - 1][h + 1] != -2 && Board.cursorX3[g - 2][h + 1] != -2 && Board.cursorX3[g - 1][h + 1] != -2 && Board.cursorX3[g - 1][h + 2] != -2 && Board.cursorX3[g][h] != -1 && Board.cursorX3[g][h] != -2) {
                        if (Board.cursorX3[g - 1][h + 1] != -1 && Board.cursorX3[g - 2][h + 1] != -1 && Board.cursorX3[g - 1][h + 1] != -1 && Board.cursorX3[g - 1][h + 2] != -1 && Board.cursorX3[g - 1][h + 1] != -2 && Board.cursorX3[g - 2][h + 1] != -2 && Board.cursorX3[g - 1][h + 1] != -2 && Board.cursorX3[g - 1][h + 2] != -2) {
                            if (tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g - 1][h + 1]].type && tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g - 2][h + 1]].type || tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g - 1][h + 1]].type && tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g - 1][h + 2]].type) {
                                drawMatchFlash(g, h);
                            }
                        }
                    }
                }
            }
        }

        // This is the pattern mirrored in the second dimension, with h running down to 2.
        for (int g = 0; g < 7; g++) {
            for (int h = 6; h >= 2; h--) {
                if (Board.cursorX3[g][h] != -1 && Board.cursorX3[g + 1][h - 1] != -1 && Board.cursorX3[g + 2][h - 1] != -1 && Board.cursorX3[g + 1][h - 2] != -1 && Board.cursorX3[g + 1][h - 2] != -1) {
                    if (Board.cursorX3[g][h] != -2 && Board.cursorX3[g + 1][h - 1] != -2 && Board.cursorX3[g + 2][h - 1] != -2 && Board.cursorX3[g + 1][h - 2] != -2 && Board.cursorX3[g + 1][h - 2] != -2 && Board.cursorX3[g][h] != -1 && Board.cursorX3[g][h] != -2) {
                        if (Board.cursorX3[g + 1][h - 1] != -1 && Board.cursorX3[g + 2][h - 1] != -1 && Board.cursorX3[g + 1][h - 1] != -1 && Board.cursorX3[g + 1][h - 2] != -1 && Board.cursorX3[g + 1][h - 1] != -2 && Board.cursorX3[g + 2][h - 1] != -2 && Board.cursorX3[g + 1][h - 1] != -2 && Board.cursorX3[g + 1][h - 2] != -2) {
                            if (tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g + 1][h - 1]].type && tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g + 2][h - 1]].type || tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g + 1][h - 1]].type && tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g + 1][h - 2]].type) {
                                drawMatchFlash(g, h);
                            }
                        }
                    }
                }
            }
        }

        // This is the pattern mirrored in both dimensions.
        for (int g = 8; g >= 2; g--) {
            for (int h = 6; h >= 2; h--) {
                if (Board.cursorX3[g][h] != -1 && Board.cursorX3[g - 1][h - 1] != -1 && Board.cursorX3[g - 2][h - 1] != -1 && Board.cursorX3[g - 1][h - 2] != -1 && Board.cursorX3[g - 1][h - 1] != -1) {
                    if (Board.cursorX3[g][h] != -2 && Board.cursorX3[g - 1][h - 1] != -2 && Board.cursorX3[g - 2][h - 1] != -2 && Board.cursorX3[g - 1][h - 2] != -2 && Board.cursorX3[g - 1][h - 1] != -2 && Board.cursorX3[g][h] != -1 && Board.cursorX3[g][h] != -2) {
                        if (Board.cursorX3[g - 1][h - 1] != -1 && Board.cursorX3[g - 2][h - 1] != -1 && Board.cursorX3[g - 1][h - 1] != -1 && Board.cursorX3[g - 1][h - 2] != -1 && Board.cursorX3[g - 1][h - 1] != -2 && Board.cursorX3[g - 2][h - 1] != -2 && Board.cursorX3[g - 1][h - 1] != -2 && Board.cursorX3[g - 1][h - 2] != -2) {
                            if (tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g - 1][h - 1]].type && tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g - 2][h - 1]].type || tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g - 1][h - 1]].type && tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g - 1][h - 2]].type) {
                                drawMatchFlash(g, h);
                            }
                        }
                    }
                }
            }
        }

        // Here the anchor matches two cells a gap away along one line: both (g, h+2) and (g, h+3),
        // or both (g+2, h) and (g+3, h). The bounds g < 6 and h < 4 keep +3 inside the grid. All
        // four far cells must hold tiles, even though only one pair has to match.
        for (int g = 0; g < 6; g++) {
            for (int h = 0; h < 4; h++) {
                if (Board.cursorX3[g][h] != -1 && Board.cursorX3[g][h + 2] != -1 && Board.cursorX3[g + 2][h] != -1 && Board.cursorX3[g][h + 3] != -1 && Board.cursorX3[g + 3][h] != -1) {
                    if (Board.cursorX3[g][h] != -2 && Board.cursorX3[g][h + 2] != -2 && Board.cursorX3[g + 2][h] != -2 && Board.cursorX3[g][h + 3] != -2 && Board.cursorX3[g + 3][h] != -2 && Board.cursorX3[g][h] != -1 && Board.cursorX3[g][h] != -2) {
                        if (Board.cursorX3[g][h + 2] != -1 && Board.cursorX3[g][h + 3] != -1 && Board.cursorX3[g + 2][h] != -1 && Board.cursorX3[g + 3][h] != -1 && Board.cursorX3[g][h + 2] != -2 && Board.cursorX3[g][h + 3] != -2 && Board.cursorX3[g + 2][h] != -2 && Board.cursorX3[g + 3][h] != -2) {
                            if (tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g][h + 2]].type && tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g][h + 3]].type || tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g + 2][h]].type && tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g + 3][h]].type) {
                                drawMatchFlash(g, h);
                            }
                        }
                    }
                }
            }
        }

        // This is the gap pattern mirrored in both dimensions. The bounds g >= 3 and h >= 3 keep
        // -3 inside the grid.
        for (int g = 8; g >= 3; g--) {
            for (int h = 6; h >= 3; h--) {
                if (Board.cursorX3[g][h] != -1 && Board.cursorX3[g][h - 2] != -1 && Board.cursorX3[g][h - 3] != -1 && Board.cursorX3[g - 3][h] != -1 && Board.cursorX3[g - 2][h] != -1) {
                    if (Board.cursorX3[g][h] != -2 && Board.cursorX3[g][h - 2] != -2 && Board.cursorX3[g][h - 3] != -2 && Board.cursorX3[g - 3][h] != -2 && Board.cursorX3[g - 2][h] != -2 && Board.cursorX3[g][h] != -1 && Board.cursorX3[g][h] != -2) {
                        if (Board.cursorX3[g][h - 2] != -1 && Board.cursorX3[g][h - 3] != -1 && Board.cursorX3[g - 2][h] != -1 && Board.cursorX3[g - 3][h] != -1 && Board.cursorX3[g][h - 2] != -2 && Board.cursorX3[g][h - 3] != -2 && Board.cursorX3[g - 2][h] != -2 && Board.cursorX3[g - 3][h] != -2) {
                            if (tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g][h - 2]].type && tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g][h - 3]].type || tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g - 2][h]].type && tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g - 3][h]].type) {
                                drawMatchFlash(g, h);
                            }
                        }
                    }
                }
            }
        }

        // The anchor matches the two diagonal neighbours at g + 1, one on each side in h. Starting
        // at 1 and stopping before 8 and 6 keeps both h - 1 and g + 1 inside the grid.
        for (int g = 1; g < 8; g++) {
            for (int h = 1; h < 6; h++) {
                if (Board.cursorX3[g][h] != -1 && Board.cursorX3[g + 1][h + 1] != -1 && Board.cursorX3[g + 1][h - 1] != -1 && Board.cursorX3[g + 1][h + 1] != -1 && Board.cursorX3[g + 1][h - 1] != -1) {
                    if (Board.cursorX3[g][h] != -2 && Board.cursorX3[g + 1][h + 1] != -2 && Board.cursorX3[g + 1][h - 1] != -2 && Board.cursorX3[g + 1][h + 1] != -2 && Board.cursorX3[g + 1][h - 1] != -2 && Board.cursorX3[g][h] != -1 && Board.cursorX3[g][h] != -2) {
                        if (Board.cursorX3[g + 1][h + 1] != -1 && Board.cursorX3[g + 1][h - 1] != -1 && Board.cursorX3[g + 1][h + 1] != -2 && Board.cursorX3[g + 1][h - 1] != -2 && tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g + 1][h + 1]].type && tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g + 1][h - 1]].type) {
                            drawMatchFlash(g, h);
                        }
                    }
                }
            }
        }

        // The anchor matches (g+1, h-1) and (g-1, h-1), which straddle it on the h - 1 side.
        for (int g = 1; g < 8; g++) {
            for (int h = 6; h > 0; h--) {
                if (Board.cursorX3[g][h] != -1 && Board.cursorX3[g + 1][h - 1] != -1 && Board.cursorX3[g - 1][h - 1] != -1 && Board.cursorX3[g - 1][h - 1] != -1 && Board.cursorX3[g - 1][h - 1] != -1) {
                    if (Board.cursorX3[g][h] != -2 && Board.cursorX3[g + 1][h - 1] != -2 && Board.cursorX3[g - 1][h - 1] != -2 && Board.cursorX3[g - 1][h - 1] != -2 && Board.cursorX3[g - 1][h - 1] != -2 && Board.cursorX3[g][h] != -1 && Board.cursorX3[g][h] != -2) {
                        if (Board.cursorX3[g + 1][h - 1] != -1 && Board.cursorX3[g - 1][h - 1] != -1 && Board.cursorX3[g + 1][h - 1] != -2 && Board.cursorX3[g - 1][h - 1] != -2 && tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g + 1][h - 1]].type && tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g - 1][h - 1]].type) {
                            drawMatchFlash(g, h);
                        }
                    }
                }
            }
        }

        // The anchor matches (g-1, h+1) and (g-1, h-1), which straddle it on the g - 1 side.
        for (int g = 7; g > 0; g--) {
            for (int h = 5; h > 0; h--) {
                if (Board.cursorX3[g][h] != -1 && Board.cursorX3[g - 1][h + 1] != -1 && Board.cursorX3[g - 1][h - 1] != -1 && Board.cursorX3[g - 1][h - 1] != -1 && Board.cursorX3[g - 1][h - 1] != -1) {
                    if (Board.cursorX3[g][h] != -2 && Board.cursorX3[g - 1][h + 1] != -2 && Board.cursorX3[g - 1][h - 1] != -2 && Board.cursorX3[g - 1][h - 1] != -2 && Board.cursorX3[g - 1][h - 1] != -2 && Board.cursorX3[g][h] != -1 && Board.cursorX3[g][h] != -2) {
                        if (Board.cursorX3[g - 1][h + 1] != -1 && Board.cursorX3[g - 1][h - 1] != -1 && Board.cursorX3[g - 1][h + 1] != -2 && Board.cursorX3[g - 1][h - 1] != -2 && tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g - 1][h + 1]].type && tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g - 1][h - 1]].type) {
                            drawMatchFlash(g, h);
                        }
                    }
                }
            }
        }

        // The anchor matches (g+1, h+1) and (g-1, h+1), which straddle it on the h + 1 side.
        for (int g = 7; g > 0; g--) {
            for (int h = 1; h < 6; h++) {
                if (Board.cursorX3[g][h] != -1 && Board.cursorX3[g + 1][h + 1] != -1 && Board.cursorX3[g + 1][h + 1] != -1 && Board.cursorX3[g - 1][h + 1] != -1 && Board.cursorX3[g - 1][h + 1] != -1) {
                    if (Board.cursorX3[g][h] != -2 && Board.cursorX3[g + 1][h + 1] != -2 && Board.cursorX3[g + 1][h + 1] != -2 && Board.cursorX3[g - 1][h + 1] != -2 && Board.cursorX3[g - 1][h + 1] != -2 && Board.cursorX3[g][h] != -1 && Board.cursorX3[g][h] != -2) {
                        if (Board.cursorX3[g + 1][h + 1] != -1 && Board.cursorX3[g - 1][h + 1] != -1 && Board.cursorX3[g + 1][h + 1] != -2 && Board.cursorX3[g - 1][h + 1] != -2 && tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g + 1][h + 1]].type && tiles[Board.cursorX3[g][h]].type == tiles[Board.cursorX3[g - 1][h + 1]].type) {
                            drawMatchFlash(g, h);
                        }
                    }
                }
            }
        }
    }
}
