import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

	static Graphics screenGraphics;
	
	static int stageIndex;
	static int levelIndex;
	static byte[][][] levelLayouts;
	static final short[][][] levelTable;
	
	static int speed;
	public static Board[] tiles;
	static int frame;

	static byte selectionIndex;
	static int selectOffset;
	
	static int bombs;
	static int frameTimer2;

	// 0: charged units are limited by the level's target count, 1: unlimited
	static int playMode;

	private static int[] columnX2;
	private static Image[] logoImages;
	private static Image backgroundImage2;
	private int[] columns;

	private int[][] frameTable;
	private static int frameIndex2;
	private static int logoOffsetY;
	private static boolean frameLoopActive;

	private Image logoImage;
	private static Image logoGameImage;
	private static Image logoImageA;
	private static Image logoImageB;
	private static Image titleBanner;
	private static Image titleSparkle;
	private static Image soundAskImage;
	
	private static boolean exitRequested;
	private static boolean isLoaded;
	private static boolean bgmOn;

	private static Image cursorImage;
	private static Image selectImage;

	private static short[][] cellGrid;

	private static int scrollX;
	private static int scrollIndex;
	private static int cursorStep;
	private static int cursorFrame;
	private static int topBanner;
	private static int boxCurW;
	
	private static int bannerOffset;
	private static int sparkleFrame;
	
	private static int clickCount;

	private static int cursorRow;
	private static int cursorCol;

	static int comboCount;

	public static void fireMatchingUnits(int mode) {
   	
		int unit = Rng.next(0, 4);
		// Scans the 9x7 board row by row; cells of -1 or -2 are skipped, so only those hold a tile
		// index into tiles. One random group in 0..3 (if Rng.next excludes its upper bound) is
		// fired per call.
		for(int i = 0; i < 9; i++ ) {
			for(int j = 0; j < 7; j++) {
				if(Board.cells[i][j]!=-1&&Board.cells[i][j]!=-2) {
					switch(mode) {
					case 0:
						if(Board.cells[i][j]!=-1&&Board.cells[i][j]!=-2)
						if (!tiles[Board.cells[i][j]].hasFlag(5))
						if(Board.cells[i][j]!=-1&&Board.cells[i][j]!=-2)
							if(tiles[Board.cells[i][j]].group!=-1)
								if (tiles[Board.cells[i][j]].group == unit){
									// The cell is read again after removeAt and refresh, so
									// onMatch and the charged check act on whatever index the cell
									// holds after the board update, not necessarily the tile that
									// matched.
									Board.removeAt(i, j);
									Board.refresh();
									tiles[Board.cells[i][j]].onMatch(tiles[Board.cells[i][j]]);		
									
									// Charged tiles add to clearedCount only while it is below the
									// level's target count in
									// levelTable[levelIndex][stageIndex][1].
									if(tiles[Board.cells[i][j]].charged)
										if(Board.clearedCount<levelTable[levelIndex][stageIndex][1])
											Board.clearedCount++;
									
									// clickCount persists across calls and returns early once the
									// cap is reached: 3 matches for mode 0, 5 for mode 1, 7 for
									// mode 2, 9 for mode 3, counting the one that resets it.
									if(clickCount<2)
										clickCount++;
									else {
										clickCount = 0;
										return;
									}
										
								}
						break;
					case 1:
						
						// From mode 1 up, a tile with flag 5 skips this cell entirely; mode 0
						// tests the same flag inside the match chain instead.
						if(Board.cells[i][j]!=-1&&tiles[Board.cells[i][j]].hasFlag(5))
							continue;
						
						if(Board.cells[i][j]!=-1&&Board.cells[i][j]!=-2)
							if(tiles[Board.cells[i][j]].group!=-1)
								if (tiles[Board.cells[i][j]].group == unit){
									Board.removeAt(i, j);
									Board.refresh();
									tiles[Board.cells[i][j]].onMatch(tiles[Board.cells[i][j]]);		
									
									if(tiles[Board.cells[i][j]].charged)
										if(Board.clearedCount<levelTable[levelIndex][stageIndex][1])
											Board.clearedCount++;
									
									if(clickCount<4)
										clickCount++;
									else {
										clickCount = 0;
										return;
									}
										
								}
						break;
					case 2:
						
						if(Board.cells[i][j]!=-1&&tiles[Board.cells[i][j]].hasFlag(5))
							continue;
						
						if(Board.cells[i][j]!=-1&&Board.cells[i][j]!=-2)
							if(tiles[Board.cells[i][j]].group!=-1)
								if (tiles[Board.cells[i][j]].group == unit){
									Board.removeAt(i, j);
									Board.refresh();
									tiles[Board.cells[i][j]].onMatch(tiles[Board.cells[i][j]]);		
									
									if(tiles[Board.cells[i][j]].charged)
										if(Board.clearedCount<levelTable[levelIndex][stageIndex][1])
											Board.clearedCount++;
									
									if(clickCount<6)
										clickCount++;
									else {
										clickCount = 0;
										return;
									}
										
								}
						break;
					case 3:
						
						if(Board.cells[i][j]!=-1&&tiles[Board.cells[i][j]].hasFlag(5))
							continue;
						
						if(Board.cells[i][j]!=-1&&Board.cells[i][j]!=-2)
							if(tiles[Board.cells[i][j]].group!=-1)
								if (tiles[Board.cells[i][j]].group == unit){
									Board.removeAt(i, j);
									Board.refresh();
									tiles[Board.cells[i][j]].onMatch(tiles[Board.cells[i][j]]);		
									
									if(tiles[Board.cells[i][j]].charged)
										if(Board.clearedCount<levelTable[levelIndex][stageIndex][1])
											Board.clearedCount++;
									
									if(clickCount<8)
										clickCount++;
									else {
										clickCount = 0;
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
	 * mode 0 hits row r from column 0 up to but not including c; mode 1 the whole row; mode 2 the
	 * whole row plus column c from row r down; mode 3 the whole row and whole column, so the
	 * crossing cell is processed twice.
	 */
	public static void activateArea(int r, int c, int mode) {
		
		switch(mode) {
		case 0:			
				for(int i = 0; i < c; i++) {
					if(Board.cells[r][i] != -2 && Board.cells[r][i] != -1)
						if(tiles[Board.cells[r][i]].group != -1) {
							if(tiles[Board.cells[r][i]].charged)
								if(Board.clearedCount<levelTable[levelIndex][stageIndex][1])
									Board.clearedCount++; 	
							// Here refresh runs before onMatch and the charged count is taken
							// first, unlike fireMatchingUnits, and no removeAt is done.
							Board.refresh();
							tiles[Board.cells[r][i]].onMatch(tiles[Board.cells[r][i]]);
						}
				}
			break;
		case 1:
			
			for(int i = 0; i < 7; i++) {
				if(Board.cells[r][i] != -2 && Board.cells[r][i] != -1)
					if(tiles[Board.cells[r][i]].group != -1) {
						if(tiles[Board.cells[r][i]].charged )
							if(Board.clearedCount<levelTable[levelIndex][stageIndex][1])
								Board.clearedCount++;
						Board.refresh();
						tiles[Board.cells[r][i]].onMatch(tiles[Board.cells[r][i]]);
					}
			}
		break;
		case 2:
			
			for(int i = 0; i < 7; i++) {
				if(Board.cells[r][i] != -2 && Board.cells[r][i] != -1)
					if(tiles[Board.cells[r][i]].group != -1) {
						if(tiles[Board.cells[r][i]].charged)
							if(Board.clearedCount<levelTable[levelIndex][stageIndex][1])
								Board.clearedCount++;
						Board.refresh();
						tiles[Board.cells[r][i]].onMatch(tiles[Board.cells[r][i]]);
					}
			}
			for(int i = r; i < 9; i++) {
				if(Board.cells[i][c] != -2 && Board.cells[i][c] != -1)
					if(tiles[Board.cells[i][c]].group != -1) {
						if(tiles[Board.cells[i][c]].charged)
							if(Board.clearedCount<levelTable[levelIndex][stageIndex][1])
								Board.clearedCount++;
						Board.refresh();
						tiles[Board.cells[i][c]].onMatch(tiles[Board.cells[i][c]]);
					}
			}
		break;
		case 3:
			
			for(int i = 0; i < 7; i++) {
				if(Board.cells[r][i] != -2 && Board.cells[r][i] != -1)
					if(tiles[Board.cells[r][i]].group != -1) {
						if(tiles[Board.cells[r][i]].charged)
							if(Board.clearedCount<levelTable[levelIndex][stageIndex][1])
								Board.clearedCount++;
						Board.refresh();
						tiles[Board.cells[r][i]].onMatch(tiles[Board.cells[r][i]]);
					}
			}
			for(int i = 0; i < 9; i++) {
				if(Board.cells[i][c] != -2 && Board.cells[i][c] != -1)
					if(tiles[Board.cells[i][c]].group != -1) {
						if(tiles[Board.cells[i][c]].charged)
							if(Board.clearedCount<levelTable[levelIndex][stageIndex][1])
								Board.clearedCount++;
						Board.refresh();
						tiles[Board.cells[i][c]].onMatch(tiles[Board.cells[i][c]]);
					}
			}
		// Mode 3 falls through to the empty default, which has no effect.
		default:
			
		}
	}
	static int actionCount;

	/**
	 * Only tiles both charged and flagged 0 are fired. In playMode 0 firing stops adding once
	 * clearedCount reaches the target; playMode 1 has no limit, and clearedCount can then grow
	 * past the target.
	 */
	public static void activateReadyUnits(int mode) {
		for(int i = 0;i < 9; i++) {
			for(int j = 0; j < 7; j++) {
				if(Board.cells[i][j] != -2 && Board.cells[i][j] != -1) {
				
					if(tiles[Board.cells[i][j]].charged && tiles[Board.cells[i][j]].hasFlag(0))
					if(tiles[Board.cells[i][j]].group!=-1)		
						if(playMode==0&&Board.clearedCount<levelTable[levelIndex][stageIndex][1] || playMode==1) {							
							
							
							Board.refresh();
							tiles[Board.cells[i][j]].onMatch(tiles[Board.cells[i][j]]);
							Board.spawnAt(1, i, j);
							Board.clearedCount++;
							
							// actionCount persists across calls; a call returns after mode+3
							// activations counting the reset, e.g. mode 1 stops at the fourth.
							if(actionCount>=mode+2) {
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
	 * Charges mode+2 random picks; the same cell can be picked twice, and picks that are empty,
	 * ungrouped, already charged or in state 192 are lost, so fewer tiles may change.
	 */
	public static void chargeRandomUnits(int mode) {
		for(int k = 0; k < mode + 2; k++) {
			// Rows from 1 and columns from 1 keep the picks off the first row and column of the
			// 9x7 board.
			int i = Rng.next(1, 8); 
			int j = Rng.next(1, 6);
			if(Board.cells[i][j] != -2 && Board.cells[i][j] != -1)
				if(tiles[Board.cells[i][j]].group != -1)
				if(!tiles[Board.cells[i][j]].charged)
					if(tiles[Board.cells[i][j]].state != 192) {
						short id = Board.cells[i][j];
						tiles[id].charged = true;
						// State packs the group above the low five bits, with 15 in those bits:
						// group 2 gives (2 << 5) + 15 = 79.
						tiles[id].state = (tiles[id].group << 5) + 15;						
					}
		}
		Board.spawnAt(0, 4, 3);
	}
	
	private static void activateCell(int unit) {
		
		if(unit != -2 && unit != -1)
			if(tiles[unit].group != -1) {
				if(tiles[unit].charged)
					if(Board.clearedCount<levelTable[levelIndex][stageIndex][1])
						Board.clearedCount++; 	
				Board.refresh();
				tiles[unit].onMatch(tiles[unit]);
			}
	}
	
	private static int targetCell;
	
	/**
	 * The centre stays one cell from the board edge, so modes 0 and 1 index within bounds; modes 2
	 * and 3 reach two cells out, and with cursorRow or cursorCol of 1 that gives index -1.
	 */
	public static void activateNeighbors(int mode) {
			
		if(Board.locked) {
			// A locked board always aims at row 6, column 4.
			cursorRow = 6;			
			cursorCol = 4;
		} else {
			cursorRow = Rng.next(1, 7);
			cursorCol = Rng.next(1, 5);
		}
		
					
			if(Board.cells[cursorRow][cursorCol] != -1 && Board.cells[cursorRow][cursorCol] != -2 )
				if(Board.cells[cursorRow][cursorCol] != -1)
					if(tiles[Board.cells[cursorRow][cursorCol]].group != -1) {
				
							// targetCell keeps its old value when the centre cell is empty or
							// ungrouped, so the first activateCell in each mode may hit a tile
							// from an earlier call.
							targetCell = Board.cells[cursorRow][cursorCol];
														
							Board.spawnAt(4, cursorRow, cursorCol);							
					}
		
		switch(mode) {				
												
			// Mode 0 is the plus shape, mode 1 adds diagonals, mode 2 adds cells two away in line,
			// mode 3 adds knight-move cells. Neighbours are taken from the board as it stands
			// after each earlier activation.
			case 0:
				
				activateCell(targetCell);
				activateCell(targetCell = Board.cells[cursorRow-1][cursorCol]);
				activateCell(targetCell = Board.cells[cursorRow+1][cursorCol]);
				activateCell(targetCell = Board.cells[cursorRow][cursorCol-1]);			
				activateCell(targetCell = Board.cells[cursorRow][cursorCol+1]);
			break;
			
			case 1:		
				
				activateCell(targetCell);
				activateCell(targetCell = Board.cells[cursorRow-1][cursorCol]);
				activateCell(targetCell = Board.cells[cursorRow+1][cursorCol]);
				activateCell(targetCell = Board.cells[cursorRow][cursorCol-1]);			
				activateCell(targetCell = Board.cells[cursorRow][cursorCol+1]);
				activateCell(targetCell = Board.cells[cursorRow-1][cursorCol-1]);
				activateCell(targetCell = Board.cells[cursorRow+1][cursorCol+1]);			
				activateCell(targetCell = Board.cells[cursorRow-1][cursorCol+1]);
				activateCell(targetCell = Board.cells[cursorRow+1][cursorCol-1]);
		break;
		
		case 2:
			
			activateCell(targetCell);
			activateCell(targetCell = Board.cells[cursorRow-1][cursorCol]);
			activateCell(targetCell = Board.cells[cursorRow+1][cursorCol]);
			activateCell(targetCell = Board.cells[cursorRow][cursorCol-1]);			
			activateCell(targetCell = Board.cells[cursorRow][cursorCol+1]);
			activateCell(targetCell = Board.cells[cursorRow-1][cursorCol-1]);
			activateCell(targetCell = Board.cells[cursorRow+1][cursorCol+1]);			
			activateCell(targetCell = Board.cells[cursorRow-1][cursorCol+1]);
			activateCell(targetCell = Board.cells[cursorRow+1][cursorCol-1]);

			activateCell(targetCell = Board.cells[cursorRow+2][cursorCol]);
			activateCell(targetCell = Board.cells[cursorRow-2][cursorCol]);
			activateCell(targetCell = Board.cells[cursorRow][cursorCol+2]);
			activateCell(targetCell = Board.cells[cursorRow][cursorCol-2]);			
		break;
		
		case 3:
			activateCell(targetCell);
			activateCell(targetCell = Board.cells[cursorRow-1][cursorCol]);
			activateCell(targetCell = Board.cells[cursorRow+1][cursorCol]);
			activateCell(targetCell = Board.cells[cursorRow][cursorCol-1]);			
			activateCell(targetCell = Board.cells[cursorRow][cursorCol+1]);
			activateCell(targetCell = Board.cells[cursorRow-1][cursorCol-1]);
			activateCell(targetCell = Board.cells[cursorRow+1][cursorCol+1]);			
			activateCell(targetCell = Board.cells[cursorRow-1][cursorCol+1]);
			activateCell(targetCell = Board.cells[cursorRow+1][cursorCol-1]);

			activateCell(targetCell = Board.cells[cursorRow+2][cursorCol]);
			activateCell(targetCell = Board.cells[cursorRow-2][cursorCol]);
			activateCell(targetCell = Board.cells[cursorRow][cursorCol+2]);
			activateCell(targetCell = Board.cells[cursorRow][cursorCol-2]);
			
			activateCell(targetCell = Board.cells[cursorRow-2][cursorCol-1]);
			activateCell(targetCell = Board.cells[cursorRow-2][cursorCol+1]);
			activateCell(targetCell = Board.cells[cursorRow-1][cursorCol+2]);			
			activateCell(targetCell = Board.cells[cursorRow+1][cursorCol+2]);
			activateCell(targetCell = Board.cells[cursorRow+2][cursorCol+1]);

			// Mode 3 hits seven of the eight knight-move cells; (-2,-1) through (+1,-2) are listed
			// and (+2,+1) is present, but it is the given list that decides the area.
			activateCell(targetCell = Board.cells[cursorRow+2][cursorCol-1]);
			activateCell(targetCell = Board.cells[cursorRow+1][cursorCol-2]);
			activateCell(targetCell = Board.cells[cursorRow-1][cursorCol-2]);			
			
		default:
			
		}
	}
	
	private void drawSelection(int col, int row) {
		if(selectImage != null) 
			drawDigits(selectImage, Board.tileSize,
					tiles[Board.cells[col][row]].x>>8,
					(tiles[Board.cells[col][row]].y >> 8) - selectOffset, 11, -3, 0, screenGraphics);
		
		// The selection marker rises 2 pixels a frame and settles at 10 pixels above the tile.
		selectOffset += 2;
		selectOffset = selectOffset > 10? 10: selectOffset;
	}
	
	static boolean 
	bannerActive;

	private void drawTitleAnimation() {
		if(bannerActive) {
			screenGraphics.drawRegion(titleSparkle, 0 + sparkleFrame * (titleSparkle.getWidth() / 2), 0, titleSparkle.getWidth()/2, titleSparkle.getHeight(), 0, 0, 80 + bannerOffset, 0);
			sparkleFrame++;
			// sparkleFrame alternates 0 and 1, picking a half of the two-frame strip.
			sparkleFrame = sparkleFrame > 1 ? 0 : sparkleFrame;
			drawDigits(titleBanner, comboCount / 3, 30, 80 + bannerOffset, 24, -10, 0, screenGraphics);
			bannerOffset--;
			bannerOffset = bannerOffset < -10 ? -10 : bannerOffset;
			// The banner slides up one pixel a frame and turns itself off once it has moved 10,
			// resetting the offset for the next showing.
			if(bannerOffset == -10) {
				bannerOffset = 0;
				bannerActive = false;
			}
		}
	}
	
	static boolean
	cursorAnimating;
	
	private static void drawCursorAnimation() {
		if(cursorAnimating) {
			switch(cursorFrame) {			
			case 0:
				screenGraphics.drawRegion(cursorImage, 1 * (cursorImage.getWidth() / 2), 0, cursorImage.getWidth() / 2, cursorImage.getHeight(), 0, 108, 106, 0);
			break;
			case 1:
				screenGraphics.drawRegion(cursorImage, 0 * (cursorImage.getWidth() / 2), 0, cursorImage.getWidth() / 2, cursorImage.getHeight(), 0, 108, 106, 0);
			break;
			case 2:
				screenGraphics.drawRegion(cursorImage, 0 * (cursorImage.getWidth() / 2), 0, cursorImage.getWidth() / 2, cursorImage.getHeight(), 0, 108, 107, 0);
			break;
			case 3:
				screenGraphics.drawRegion(cursorImage, 0 * (cursorImage.getWidth() / 2), 0, cursorImage.getWidth() / 2, cursorImage.getHeight(), 0, 108, 106, 0);
			break;
			default:
			}
		
			cursorFrame++;
			// cursorFrame goes 0, 1, 2 and the animation ends when it would reach 3, so case 3 is
			// never drawn.
			cursorFrame = cursorFrame < 4 ? cursorFrame : 3;
			
			if(cursorFrame == 3) {
				cursorFrame = 0;
				cursorAnimating = false;
			}
		}			
	}
	
	/**
	 * Combos are reset only when at least 2000 ms have passed since lastComboTime; t is not used.
	 */
	private static void resetCombo(int t) {
		long ms = System.currentTimeMillis();
		if(ms - lastComboTime >= 2000)
			comboCount = 0;		
	}
	
	static long lastComboTime;
	private static String[] wrapText(String str, int wrapWidth, Font font, char term) {
		int widthSize = 0;
		int c = 0;
		String str2 = "";
		Vector vector = new Vector();
		while (c < str.length()) {
			char ch = str.charAt(c);
			// The width test is strict and the running width includes the current char, so a line
			// holds less than wrapWidth pixels.
			if ((widthSize += font.charWidth(ch)) < wrapWidth && ch != '|') {
				str2 = new StringBuffer().append(str2).append(ch).toString();
				c++;
				continue;
			}
			// '|' forces a line break; a character that overflows starts the next line
			if (ch == '|')
				c++;
			// A character wider than wrapWidth alone would add an empty line forever, since c does
			// not advance. Text after the last break that never overflows is dropped; only
			// completed lines are stored.
			vector.addElement(str2);
			widthSize = 0;
			str2 = "";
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
	
	private void paintLevel(Graphics g) {
		int key;
		// Resets the clip to its own width and height from origin 0, 0, so an offset clip is not
		// fully widened.
		g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
		g.setColor(0x000000);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());		
		g.drawImage(backgroundImage2, 120, 160, 3);
		for(key = 0; key < 3; key++) {
			// Each frameTable row holds three (image, y) pairs; image -1 hides that column, 3 and
			// 4 reuse the x of columns 0 and 2.
			if(frameTable[frameIndex2][key << 1] == -1)
				continue;
			int subject = columnX2[key];
			if(frameTable[frameIndex2][key << 1] == 3)
				subject = columnX2[0];
			else if(frameTable[frameIndex2][key << 1] == 4)
				subject = columnX2[2];
			// Image 5 is drawn per phase: the y slot is compared with columns[0..2] to choose
			// logoImageA, logo image 5 or logoImageB.
			if(frameTable[frameIndex2][key << 1] == 5) {
				int[] unold = {0,-1,-1};
				if(frameTable[frameIndex2][(key << 1)+1] == columns[0])
					g.drawImage(logoImageA, unold[key]+(subject), logoOffsetY+55, 17);
				else if(frameTable[frameIndex2][(key << 1)+1] == columns[1])
					g.drawImage(logoImages[frameTable[frameIndex2][key << 1]], subject, logoOffsetY+28+55, 3);
				else if(frameTable[frameIndex2][(key << 1)+1] == columns[2])
					g.drawImage(logoImageB, unold[key]+(subject), logoOffsetY+55, 17);
			}
			else
				g.drawImage(logoImages[frameTable[frameIndex2][key << 1]], subject, frameTable[frameIndex2][(key << 1)+1] + logoOffsetY+28+55 , 3);
		}
	}
	private static void loadImages() {
		if (logoGameImage == null)
			logoGameImage = GameCanvas.loadImage("/logo/gameLogo.png");
		if (backgroundImage2 == null)
			backgroundImage2 = GameCanvas.loadImage("/logo/d_bg.png");
		if (soundAskImage == null)
			soundAskImage = GameCanvas.loadImage("/logo/d_soundAsk.png");
		frameIndex2 = 0;
		// logoImages is replaced with a fresh array each call, so the null checks below always
		// reload all six.
		logoImages = new Image[6];
		for (int key = 0; key < 6; key++) {
			if (logoImages[key] == null)
				logoImages[key] = GameCanvas.loadImage("/logo/logo" + key + ".png");
		}
		if (logoImageA == null)
			logoImageA = GameCanvas.loadImage("/logo/logo51.png");
		if (logoImageB == null)
			logoImageB = GameCanvas.loadImage("/logo/logo52.png");

		// Column x positions 48, 120 and 190 match the 120 centre used for the background.
		columnX2[0] = 48;
		columnX2[1] = 120;
		columnX2[2] = 190;
		logoOffsetY = 80;
		frameLoopActive = true;
	}
}
