/*
 * Runs a match-three board of 9 rows by 7 columns, where each Board instance is one pooled actor:
 * a cell, a bomb, the cursor, the Teng sprite, a text or attack display, the boss block, or the
 * type-15 board controller. Static fields hold what the actors share: the grid of actor-pool slots
 * (-1 empty, -2 covered by the boss block), the cursor position and the list of pending swaps.
 * update() dispatches on type, and cells and bombs move through the state machine in updateCell: 0
 * idle, 1 sliding in a swap, 2 starting to fall, 3 falling, 4 landing and 5 clearing. The
 * controller undoes swaps that cleared nothing, refills the top row, and rebuilds the board when
 * no move is left. Positions are pixels shifted left by 8; row 0 is the bottom row at y 220, each
 * row sits 22 pixels higher, and columns start at x 66 and are 23 pixels apart.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Board {
	/** Contador de inactividad; aumenta en cada update y se reinicia en reset(). */
	private int idleTicks = 50;

	/* **************************************************************************
	 * 								Constants
	 * *************************************************************************/

	/** Tipo de actor: celda de color (celda standard). */
	public static final int CELL			= 0;
	/** Tipo de actor: cursor de la rejilla. */
	public static final int CURSOR			= 1;
	/** Tipo de actor: bomba. */
	public static final int BOMB			 = 2;
	/** Tipo de actor: Teng up. */
	public static final int TENG			 = 4;
	/** Tipo de actor: Texto en el background. */
	public static final int TEXT			 = 5;
	
	/** Tipo de actor: resultado (ganado o perdido). */
	public static final int RESULT			= 10;
	
	/** Tipo de actor: Normal attack */
	public static final int NORMAL_ATTACK	= 12;
	/** Tipo de actor: Ready attack */
	public static final int READY_ATTACK	= 13;
	/** Frame máximo del Teng en cada nivel. */
	private int[] stageFrames = { 70, 141, 211, 283 };

	/** Reacción pendiente del jefe (1 = golpe recibido, 3 = derrota del jefe, -1 = ninguna). */
	private static byte pendingAction = -1;

	/* **************************************************************************
	 * 							Atributos Misionales
	 * *************************************************************************/
	
	/** Slot en el que se encuentra el actor. Si un actor no está activo, este slot debe ser -1. */
	int slot;

	/** Estado asociado a este actor (define cómo se comporta). */
	int state;

	/** Acción (animación) actual de este actor. */
	int action;

	/** Tipo de actor (celda, cursor...). */
	private int type;

	/** Variante de bomba asociada a la pieza; -1 si no tiene. */
	private int variant;

	int hold;

	/** Marca alternada al seleccionar con el cursor. */
	private boolean highlighted;

	/** Prioridad de este actor, indicando su z-order. */
	int priority;

	/** Índice del actor en los datos del nivel. */
	int index;

	/** Define si se debe invertir verticalmente el sprite. */
	private boolean flipY;

	/** Define si se debe invertir horizontalmente el sprite. */
	boolean flipX;

	/** Velocidad lineal en X y en Y. */
	private int vx, vy;


	/** Aceleración lineal en X y en Y. */
	private int ax, ay;
	/** Posición X, Y del actor. */
	int px, py;

	private int hidden;
	private int revived;
	private int wait;
	int spare;

	/** Animación asociada a este actor. */
	private Animation animation;

	/** Frame actual del efecto superpuesto. */
	private int effectFrame;

	/** Paso actual del efecto superpuesto. */
	private int effectState;

	/** Paso actual dentro de la animación. */
	private int step;

	/**
	 * Shared by every actor: once checkTrigger meets an entry with a non-negative trigger byte, it
	 * sets this flag and switches the canvas to mode 16, and from then on checkTrigger returns at
	 * once for all actors.
	 */
	private static boolean scanDone = false;
	/** Indice utilizado por checkTrigger(); */
	int scanIndex = 0;
	/** ¿Terminó la animación actual? */
	private boolean finished;
	/** Tiempo transcurrido en el frame actual. */
	private int frameTime;

	/** Duración del frame actual. */
	private int frameLength;

	/** Indice del frame actual. */
	private int frameIndex;

	/** Ticks desde el último cambio de acción. */
	private int tick;

	/* **************************************************************************
	 * 							Objetos Misionales
	 * *************************************************************************/

	private static Board flashBoard;

	/**
	 * Holds one value per extra field read by activate(); reset() drops the array.
	 */
	private short[] extras;

	/**
	 * Holds the most recent marker made by spawnMarker; that marker removes itself when its action
	 * 69 finishes.
	 */
	private static Board markBoard;

	/** Objeto Game asociado. */
	private GameCanvas canvas;

	/**
	 * Counts the special cells cleared in mode 10, capped at the stage goal in column 1 of
	 * levelTable; it sets the Teng frame and ends the stage once it reaches the goal.
	 */
	static int goalProgress;

	/**
	 * The cursor actor built with the board; its px and py decide cursorRow and cursorCol on each
	 * update.
	 */
	static Board cursorBoard;
	/**
	 * Counts resolveMatches calls that found a line; the controller sets it back to 0 on any tick
	 * where no cell is in the clearing state 5.
	 */
	private static int matchCount;

	/**
	 * Holds the levelTable value at column pick, which assignVariant reads to skip bomb kinds the
	 * stage marks with -1.
	 */
	private int choice;
	/**
	 * Holds the levelTable column drawn by assignVariant, 4 to 7 in gameType 0, so variant becomes
	 * pick - 4.
	 */
	private int pick;

	static short[] scratch = new short[4];
	/**
	 * Current pixel position of the flying Teng sprite drawn in paint, set from a special cell's
	 * position when that cell is cleared.
	 */
	private static int tengX;
	private static int tengY;

	/**
	 * Resting point of the Teng flight, x 30 and y 215. Reaching both ends the flight, and the
	 * TENG actor only moves its frame while the sprite sits here.
	 */
	private static int tengLimits[] = { 30, 215 };

	/**
	 * Color index of a cell, which selects its 32-action block; reset() sets -1, and the cursor
	 * handles pieces whose color is still -1 as bombs.
	 */
	public int color;

	/**
	 * Gives the first action of each color's block, equal to color << 5, so color 3 starts at
	 * action 96.
	 */
	private static int colorOffsets[];

	static {
		colorOffsets = new int[] { 0, 32, 64, 96, 128, 160 };
	}

	/* **************************************************************************
	 * 							Constructor de la clase.
	 * *************************************************************************/
	/**
	 * Constructor por defecto.
	 */
	public Board(GameCanvas canvas) {
		this.canvas = canvas;
		// A slot of -1 marks the actor as inactive, and activate() refuses any actor whose slot is
		// already 0 or more.
		slot = -1;
	}
	/**
	 * Cell picked at random by the boss attack; the rock overlay is put there only if the cell
	 * holds a colored piece.
	 */
	private int randRow;
	private int randCol;
	/**
	 * Rock layer drawn over a cell on the boss stage; a hit from clearPiece plays it out through
	 * animEffect instead of clearing the cell.
	 */
	Animation overlay;
	/**
	 * Higher of the two rows covered by the 2x2 boss block in columns 2 and 3; the block also
	 * covers bossRow - 1.
	 */
	static int bossRow;
	/**
	 * Pixel y the boss sprite slides down to at 5 pixels per tick; each row the block drops adds
	 * 22.
	 */
	private static int targetY;
	/**
	 * Ticks the idle boss waits before it attacks, drawn again between 20 and 50 after each
	 * attack; attackTimer counts up toward it.
	 */
	static int attackDelay;
	static int attackTimer;
	/**
	 * Grid value at the boss's random target; it names an actor only when it is 0 or more.
	 */
	private static int hitSlot;
	/**
	 * Allocated as a 9x7 grid when a boss board is built, and dropped when a type-9 actor finishes
	 * action 3.
	 */
	private static byte[][] markGrid;
	/**
	 * Bit 1 makes the next finished fall start in state 2 skip moveDown once; refill cells use it
	 * because they are already entered in their final row.
	 */
	private int flagBits;
	/**
	 * Swap direction: -2 slides right, 2 slides left, -1 slides down into the lower row and 1
	 * slides up.
	 */
	private int moveDir;
	/**
	 * Fixed-point px or py at which the swap slide stops.
	 */
	private int moveTarget;
	/**
	 * Row and column this piece holds in grid; row 0 is the bottom row.
	 */
	private int gridRow;
	private int gridCol;
	/**
	 * Special cells use offsets 15 to 31 of their color block and count toward the stage goal when
	 * cleared.
	 */
	boolean special;
	/**
	 * Fixed-point y of gridRow, where a falling piece stops; updateLandY computes it.
	 */
	private int landY;
	/**
	 * Grid position under the cursor, worked out again from the cursor's px and py on each update.
	 */
	static int cursorRow;
	static int cursorCol;
	/**
	 * True while a piece is picked up; the next arrow key swaps it with its neighbour in that
	 * direction.
	 */
	static boolean selecting;

	/**
	 * Holds an actor-pool slot for each of the 9 rows by 7 columns, with -1 for an empty cell and
	 * -2 for one covered by the boss block.
	 */
	static short[][] grid;
	static boolean bossStage = false;
	/**
	 * Set when no idle cell has a move that makes a line; the cursor then freezes and the
	 * controller rebuilds the board 10 ticks later.
	 */
	static boolean allCleared;
	/**
	 * Holds int[2] slot pairs for the swaps the player made; the controller checks each pair once
	 * both pieces stop sliding.
	 */
	private static Vector pairs;
	/**
	 * Counts special cells on the board: it rises when the refill timer spawns one and falls when
	 * one is cleared.
	 */
	private static int specialCount;
	/**
	 * Refill counter; when it reaches 99, the next cell spawned in the top row is special.
	 */
	private static int spawnTicks;
	static boolean scoreDirty;
	/**
	 * Raised by comboBonus for every piece passed to clearPiece.
	 */
	static int score;
	static int hitCount;
	/**
	 * Highest comboCount reached, recorded before addCombo raises comboCount to at least 3.
	 */
	static int maxCombo;
	/**
	 * Points that each cleared piece adds to score: 10 for every three combo steps, at most 99.
	 */
	static int comboBonus;
	static boolean scripted, stageLimitEnabled;
	static int moveCount, stageLimit;
	/* **************************************************************************
	 * 							Métodos útiles
	 * *************************************************************************/

	/**
	 * Activa un actor en el slot indicado, leyendo su configuración de los datos del nivel.
	 */
	final boolean activate(int slot, int index) {

		// An actor that already holds a slot is left untouched and false is returned.
		if (this.slot >= 0)
			return false;
		this.index = index;
		// reset() clears motion, priority, color and animation before the new setup.
		reset();

		if (index >= 0) {
			int i = ((int[]) null)[index];
			byte[] gameActors = null;
			i += 2;

			type = gameActors[i++];
			action = gameActors[i++];

			int value = GameCanvas.readPacked(gameActors, i, 4);
			i += 4;

			flipX = (value & 1) != 0;
			flipY = (value & 2) != 0;

			priority = gameActors[i++];
			int extraCount = gameActors[i++] >> 1;
			this.extras = new short[extraCount];

			px = GameCanvas.readPacked(gameActors, i, 2) << 8;
			i += 2;

			py = GameCanvas.readPacked(gameActors, i, 2) << 8;
			i += 2;

			i += 8;
			if (extraCount > 0) {
				for (int j = 0; j < extraCount; j++) {
					this.extras[j] = (short)GameCanvas.readPacked(gameActors, i, 2);
					i += 2;
				}
			}

			animation = GameCanvas.groups[type];

			setAction(action, true);
		} else {
			// A negative index gives an actor with no type, which initKind skips.
			type = -1;
		}
		// The slot is written last, so the actor counts as active only once its setup is done.
		this.slot = slot;

		return true;
	}

	/**
	 * Desactiva al actor.
	 */
	final boolean deactivate() {
		// The flip flags and animation reference are cleared even for an inactive actor; only the
		// return value shows whether it was active.
		flipX = flipY = false;
		if (animation != null) {
			animation = null;
		}
		if (slot < 0)
			return false;
		this.slot = -1;
		return true;
	}

	/**
	 * Crea un Actor.
	 * @param type Tipo de actor.
	 * @param action Acción con la que comenzará el actor.
	 * @param x Posición X.
	 * @param y Posición Y.
	 */
	static Board create(int type, int action, int x, int y, boolean register) {
		Board actor;
		// Takes a free actor from the GameCanvas pool, whose fields are then set here, starting
		// with the fixed-point position.
		actor = GameCanvas.activateActor(-1, true);
		actor.px = x;
		actor.py = y;
		actor.type = type;
		actor.animation = GameCanvas.groups[type];
		actor.flipX = false;
		// Default z-order, which initKind or the caller may raise; the cursor gets 13, then 19.
		actor.priority = 10;

		// -1 skips starting an animation, since setAction would only print a warning for it.
		if (action != -1) {
			actor.setAction(action, true);
		}

		// initKind runs after setAction because the TEXT and controller setups branch on the
		// action just set.
		actor.initKind();

		return actor;
	}

	/**
	 * Resetea las variables del actor, para poder ser activado.
	 */
	final boolean reset() {
		vx = vy = ax = ay = 0;
		// priority -1 and color -1 are the unset values; cells get their color from createCell.
		priority = -1;
		revived = hidden = hold = wait = 0;

		idleTicks = 50;

		color = -1;

		extras = null;
		animation = null;

		return true;
	}

	/**
	 * Define una nueva acción para este actor.
	 */
	final void startAction(int action) {
		// Unlike setAction, this restarts the animation even for the same action and keeps the
		// current velocity, acceleration and tick count.
		finished = false;
		this.action = action;
		step = frameTime = 0;
		loadFrame();
	}

	final void setAction(int action, boolean force) {
		// -1 comes from lookups with no matching case, such as specialAction on an offset above 14
		// for a special cell; the current action is then kept.
		if (action == -1) {
			System.out.println("m_animationID" + type);
			System.out.println("Unnnnnnnnnnnnnndefinedddddddddddddd");
			return;
		}

		// Without force, asking for the action already running leaves it playing; the cursor
		// relies on this for its action 1.
		if ((action == this.action) && !force)
			return;

		finished = false;
		this.action = action;
		step = frameTime = 0;
		loadFrame();

		if (type == TENG) {
			System.out.println("ChangeAction_if (m_animationID == Const.ID_TENG)");

		}
		// Each action maps to a motion entry of four params in the order vx, vy, ax, ay; for
		// example, motion entry 3 reads params[12] to params[15].
		int c = animation.motionIndex[this.action];

		ay = 0;
		vy = 0;

		vy = (animation.params[(c << 2) + 1]);
		ay = (animation.params[(c << 2) + 3]);

		vx = 0;
		ax = 0;
		vx = (animation.params[(c << 2)]);

		// Horizontal speed and acceleration are mirrored when the sprite is flipped; vertical
		// motion is not.
		if (flipX)
			vx = -vx;
		ax = animation.params[(c << 2) + 2];

		if (flipX)
			ax = -ax;
		// tick counts updates since this action change; the controller uses it for its 10-tick
		// wait before a rebuild.
		tick = 0;

	}

	/**
	 * Revisa si el tiempo del frame actual finalizó y se debe pasar al siguiente. Si terminó la animación, marca
	 * la animación como terminada y retorna 0; en caso contrario retorna el indice del frame actual.
	 */
	private int advanceFrame() {
		// A negative frameTime would hold the current frame, since only a non-negative one counts
		// up.
		if (frameTime >= 0)
			frameTime++;
		if (frameTime < frameLength)
			return frameIndex;

		step++;
		try {
			// After the last step the animation is marked finished with step -1; TENG actors never
			// finish, since update sets their frame directly. frameTime is not reset here, so the
			// next call moves step to 0 and plays from the first frame again, while finished stays
			// true until a new action starts.
			if (step >= animation.frameCounts[action]) {
				if (type == TENG)
					return 0;
				step = -1;
				finished = true;
				return 0;
			}
		} catch (Exception e) {
		}

		frameTime = 0;
		loadFrame();
		return frameIndex;
	}

	/**
	 * Lee el indice y la duración del frame actual.
	 */
	private void loadFrame() {
		try {
			// Each step is two bytes forming one 16-bit word: the upper bits give the frame index
			// and the low 5 bits its length in ticks. For example, 0x0123 gives frame 9 lasting 3
			// ticks.
			int frame = (animation.frameBytes[action][step << 1] << 8)
					+ (animation.frameBytes[action][(step << 1) + 1] & 0xFF);
			frameIndex = frame >> 5;
			frameLength = frame & 0x1F;
		} catch (Exception e) {

		}
	}

	/**
	 * Pinta al actor con el frame correspondiente a su acción.
	 * @param g Contexto en el que se debe pintar.
	 */
	
	final void paint(Graphics g) {
		int frame;
		try {
			// The board controller, type 15, has no sprite.
			if (type == 15) {
				return;
			}

			frame = frameIndex;
			// Both display modes draw the same way: the sprite at pixel position px >> 8, then on
			// the boss stage any rock overlay on top, whose effect steps once per paint.
			if (GameCanvas.currentMode != 11) {

				animation.draw(0, frame, px  >> 8, py  >>8, flipX, flipY);
				if (bossStage && overlay != null) {
					overlay.draw(0, effectFrame, px >> 8, py >> 8, flipX, flipY);

					animEffect();
				}
			} else {

				animation.draw(0, frame, px  >> 8, py >> 8, flipX, flipY);

				if (bossStage && overlay != null) {
					overlay.draw(0, effectFrame, px >> 8, py >> 8, flipX, flipY);
					animEffect();
				}
			}
			g.setClip(0, 0, 240, TextResources.screenHeight);
			// Animation time moves here, once per paint, and not in update.
			advanceFrame();
			// While a Teng flight is active, each actor painted draws the first of the six frames
			// in the strip and moves the shared position one pixel toward tengLimits.
			if (GameCanvas.tengFlying) {
				if(GameCanvas.tengImage== null){
					// The strip is loaded on the first flight that needs it and kept afterwards.
					GameCanvas.tengImage = GameCanvas.loadImage("/tengUpANT.png");
				}
				int w ;
				int h ;
				if(GameCanvas.tengImage!= null){
					w = GameCanvas.tengImage.getWidth()/6;
					h = GameCanvas.tengImage.getHeight();

					GameCanvas.screenGraphics.drawRegion(GameCanvas.tengImage,w*0,0,w,h,Sprite.TRANS_NONE,tengX ,tengY,0);
				}
				// x only moves down toward 30, while y moves toward 215 from either side, and the
				// flight ends once both are reached; from (50, 210), x needs 20 steps and y needs
				// 5.
				if (tengX > tengLimits[0])
					tengX = --tengX < tengLimits[0] ? tengLimits[0] : tengX;

				if (tengY > tengLimits[1])
					tengY = --tengY < tengLimits[1] ? tengLimits[1] : tengY;
				else if (tengY < tengLimits[1])
					tengY = ++tengY > tengLimits[1] ? tengLimits[1] : tengY;

				if (tengX == tengLimits[0] && tengY == tengLimits[1])
					GameCanvas.tengFlying = false;


			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * State 0 plays the overlay's opening frames up to 28 and holds there, and state 1 freezes it.
	 * State 2 is entered from clearPiece at frame 34; it plays frames 35 to 41, then removes the
	 * overlay and returns to state 0.
	 */
	private void animEffect() {
		switch (effectState) {
		case 0:
			if (++effectFrame > 28)
				effectFrame = 28;
			break;
		case 1:
			break;

		case 2:
			if (++effectFrame > 41) {
				effectFrame = 0;
			}
			if (effectFrame == 41) {
				effectFrame = 0;
				effectState = 0;
				overlay = null;
			}
			break;
		}
	}

	/**
	 * Recorre la tabla de disparadores según GameCanvas.stepFrame e interpola la posición del actor.
	 */
	final void checkTrigger() {
		// scanDone is static, so once it is set the scan stops for every actor.
		if (scanDone) {
            return;
		}

        int maxIndex = ((byte[]) null).length / 8;
        int base;
        while (true) {
        	base = scanIndex << 3;

        	byte flags = ((byte[]) null)[base + 7];
            if (GameCanvas.stepFrame == (((byte[]) null)[base] & 0xFF)) {
                if (GameCanvas.stepTime % 3 == 0) {
                    if ((flags & 4) != 0) {
                        GameCanvas.deactivateActor(slot);
                        ((int[]) null)[index] |= 0x400;
                        return;
                    }

                    byte trig = ((byte[]) null)[base + 2];
                    if (trig >= 0) {
                        scanDone = true;
                        canvas.setMode(16);
                        return;
                    }
                    int target = ((byte[]) null)[base + 1] & 0xFF;
                    flipX = (flags & 1) == 1;
                    setAction(target, true);
                }
                break;
            }
            if (GameCanvas.stepFrame > (((byte[]) null)[((byte[]) null).length - 8] & 0xFF)
                    || (GameCanvas.stepFrame > (((byte[]) null)[base] & 0xFF)
                            && GameCanvas.stepFrame < (((byte[]) null)[base + 8] & 0xFF))) {
                break;
            }
            if (GameCanvas.stepFrame < (((byte[]) null)[base] & 0xFF)) {
                scanIndex--;
                if (scanIndex < 0) {
                    scanIndex = 0;
                    return;
                }
                continue;
            }
            if (GameCanvas.stepFrame >= (((byte[]) null)[base + 8] & 0xFF)) {
                scanIndex++;
            }
        }

        if (scanIndex < maxIndex - 1) {
            short x1 = GameCanvas.makeShort(((byte[]) null)[base + 3], ((byte[]) null)[base + 3 + 1]);
            short y1 = GameCanvas.makeShort(((byte[]) null)[base + 5], ((byte[]) null)[base + 5 + 1]);

         	short x2 = GameCanvas.makeShort(((byte[]) null)[base + 3 + 8], ((byte[]) null)[base + 3 + 8 + 1]);
            short y2 = GameCanvas.makeShort(((byte[]) null)[base + 5 + 8], ((byte[]) null)[base + 5 + 8 + 1]);
            int total = (((byte[]) null)[base + 8] & 0xFF) - (((byte[]) null)[base] & 0xFF);
            total *= 3;

            int elapsed = GameCanvas.stepTime - (((byte[]) null)[base] & 0xFF) * 3;
            px = (x1 + (x2 - x1) * elapsed / total) << 8;
            py = (y1 + (y2 - y1) * elapsed / total) << 8;
        }
	}

	/**
	 * Actualiza al actor; cambia sus variables px, py, action y/o state.
	 */
	final void update() {
		// Inactive actors, with slot -1, do nothing.
		if(slot == -1)
			return;


		// tick and idleTicks rise on every update of an active actor, even when an early return
		// follows.
		tick++;
		idleTicks++;
		switch (type) {
		// Cells run their state machine, then apply the motion set by the current action: speed
		// gains acceleration, then position gains speed, all in fixed point.
		case CELL: {
			updateCell();
			vx = (vx + ax);
			vy = (vy + ay);
			px = (px + vx);
			py = (py + vy);

			break;
		}
		case CURSOR: {
			// During a script, the cursor only acts on ticks where scriptAdvanced is set, and it
			// consumes that flag.
			if (GameCanvas.scriptActive) {

				if (!GameCanvas.scriptAdvanced) {
					return;
				} else {
					GameCanvas.scriptAdvanced = false;
				}
			}
			priority = 19;
			int prevRow;
			int prevCol;
			// The cursor is frozen while the board waits to be rebuilt.
			if (!allCleared) {
				// Grid coordinates come from the pixel position: the start (135, 132) gives column
				// (135-66)/23 = 3 and row (220-132)/22 = 4.
				cursorCol = ((px >> 8) - 66) / 23;
				cursorRow = (220 - (py >> 8)) / 22;
				prevRow = cursorRow;
				prevCol = cursorCol;
				// Only the first matching key branch runs each tick, so one move or one select is
				// handled per update.
				if (GameCanvas.isKeyPressed(4) || GameCanvas.isKeyPressed(256)) {
					// izquierda
					cursorCol--;
					// While a piece is picked up, the move tests the destination: hasPiece is
					// false off the grid, on -1 or -2, and on a busy piece, so a picked piece
					// never wraps across an edge.
					if (selecting) {
						if (!hasPiece()) {
							GameCanvas.playEffect(3);
						} else {
							GameCanvas.playEffect(2);
						}
						// A refused move restores the previous coordinate and plays action 3. The
						// break leaves the whole CURSOR case, so neither the position nor the
						// selection change this tick.
						if (!hasPiece()) {
							cursorCol = prevCol;
							setAction(3, true);
							break;
						}
						// An accepted move returns the picked piece to its idle action before the
						// swap starts.
						setAction(0, true);
						settleCell(prevRow, prevCol);
					}
					// One column is 23 pixels (5888 = 23 << 8), and leaving column 0 wraps to
					// column 6 at x 66 + 6*23 = 204.
					px -= 5888;
					if (cursorCol < 0) {
						cursorCol = 6;
						px = 66 + cursorCol * 23 << 8;
					}	
					if (selecting) {
						// The picked piece slides left (2) into the new cell while its neighbour
						// slides right (-2), and the swap is recorded for the match check.
						swapCells(prevRow, prevCol, 2, cursorRow, cursorCol, -2, false);
						selecting = false;
					}

				} else if (GameCanvas.isKeyPressed(8) || GameCanvas.isKeyPressed(1024)) {
					// derecha
					cursorCol++;
					if (selecting) {
						if (!hasPiece()) {
							GameCanvas.playEffect(3);
						} else {
							GameCanvas.playEffect(2);
						}
						if (!hasPiece()) {
							cursorCol = prevCol;
							setAction(3, true);
							break;
						}
						setAction(0, true);
						settleCell(prevRow, prevCol);
					}
					// Moving past column 6 wraps to column 0 at x 66 (16896 = 66 << 8).
					px += 5888;
					if (cursorCol >= 7) {
						cursorCol = 0;
						px = 16896;
					}
					if (selecting) {
						swapCells(prevRow, prevCol, -2, cursorRow, cursorCol, 2, false);
						selecting = false;
					}

				} else if (GameCanvas.isKeyPressed(1) || GameCanvas.isKeyPressed(64)) {
					// arriba
					cursorRow++;
					if (selecting) {
						if (!hasPiece()) {
							GameCanvas.playEffect(3);
						} else {
							GameCanvas.playEffect(2);
						}
						if (!hasPiece()) {
							cursorRow = prevRow;
							setAction(3, true);
							break;
						}
						setAction(0, true);
						settleCell(prevRow, prevCol);
					}
					// A higher row is 22 pixels up (5632 = 22 << 8), and row 9 wraps to row 0 at
					// the bottom, y 220 (56320 = 220 << 8).
					py -= 5632;
					if (cursorRow >= 9) {
						cursorRow = 0;
						py = 56320;
					}
					if (selecting) {
						// The picked piece moves up (1) and the neighbour above it moves down
						// (-1).
						swapCells(prevRow, prevCol, 1, cursorRow, cursorCol, -1, false);
						selecting = false;
					}

				} else if (GameCanvas.isKeyPressed(2) || GameCanvas.isKeyPressed(4096)) {
					// abajo
					cursorRow--;
					if (selecting) {
						if (!hasPiece()) {
							GameCanvas.playEffect(3);
						} else {
							GameCanvas.playEffect(2);
						}
						if (!hasPiece()) {
							cursorRow = prevRow;
							setAction(3, true);
							break;
						}
						setAction(0, true);
						settleCell(prevRow, prevCol);
					}
					// Going below row 0 wraps to the top row 8 at y 220 - 8*22 = 44.
					py += 5632;
					if (cursorRow < 0) {
						cursorRow = 8;
						py = 220 - cursorRow * 22 << 8;
					}
					if (selecting) {
						swapCells(prevRow, prevCol, -1, cursorRow, cursorCol, 1, false);
						selecting = false;
					}
				} else if (GameCanvas.isKeyPressed(1048576) || GameCanvas.isKeyPressed(512)) {
					// seleccionar
					if (grid[cursorRow][cursorCol] == -1 || grid[cursorRow][cursorCol] == -2
							|| !GameCanvas.actorPool[grid[cursorRow][cursorCol]].inState(0)) {
						// Selecting does nothing on an empty or blocked cell, or on a piece that
						// is not idle.
						return;
					}
					// Pieces with color -1 are handled as bombs: they fire on select instead of
					// being picked up.
					if (GameCanvas.actorPool[grid[cursorRow][cursorCol]].color == -1 && grid[cursorRow][cursorCol] != -1
							&& grid[cursorRow][cursorCol] != -2) {
						// pieza bomba
						if (GameCanvas.actorPool[grid[cursorRow][cursorCol]].action == 0
								|| GameCanvas.actorPool[grid[cursorRow][cursorCol]].action == 24
								|| GameCanvas.actorPool[grid[cursorRow][cursorCol]].action == 36
								|| GameCanvas.actorPool[grid[cursorRow][cursorCol]].action == 12) {
							// Each variant calls into GameCanvas before its explosion starts: 0
							// starts the slide-in and the time bonus, 1 vibrates and activates the
							// area around the bomb at arrowBombLevel, 2 shows the hint and records
							// its start time, and 3 vibrates and fires matching units at
							// typeBombLevel.
							GameCanvas.playEffect(1);
							int row = cursorRow;
							int col = cursorCol;
							if (grid[row][col] != -2 && grid[row][col] != -1
									&& GameCanvas.actorPool[grid[row][col]].color == -1) {
								switch (GameCanvas.actorPool[grid[row][col]].variant) {
								case 0:
									GameCanvas.slideInActive = true;
									GameCanvas.drawTimeBonus();
									if (GameCanvas.currentMode == 10 && GameCanvas.tutorialStep == 0
											&& GameCanvas.stageIndex == 0 && GameCanvas.levelIndex == 0) {
										// On the first tutorial board, firing a bomb turns to page
										// 14 plus its variant, so variant 3 gives page 17.
										GameCanvas.tutorialPage = 14 + GameCanvas.actorPool[grid[row][col]].variant;
									}
									break;
								case 1:
									GameCanvas.vibrateFor(200);
									GameCanvas.activateArea(row, col, GameCanvas.arrowBombLevel);
									if (GameCanvas.currentMode == 10 && GameCanvas.tutorialStep == 0
											&& GameCanvas.stageIndex == 0 && GameCanvas.levelIndex == 0) {
										GameCanvas.tutorialPage = 14 + GameCanvas.actorPool[grid[row][col]].variant;
									}
									break;
								case 2:
									GameCanvas.hintShowing = true;
									GameCanvas.hintStartTime = System.currentTimeMillis();
									if (GameCanvas.currentMode == 10 && GameCanvas.tutorialStep == 0
											&& GameCanvas.stageIndex == 0 && GameCanvas.levelIndex == 0) {
										GameCanvas.tutorialPage = 14 + GameCanvas.actorPool[grid[row][col]].variant;
									}
									break;
								case 3:
									GameCanvas.vibrateFor(200);
									GameCanvas.actionCount = 0;
									GameCanvas.fireMatchingUnits(GameCanvas.typeBombLevel);
									if (GameCanvas.currentMode == 10 && GameCanvas.tutorialStep == 0
											&& GameCanvas.stageIndex == 0 && GameCanvas.levelIndex == 0) {
										GameCanvas.tutorialPage = 14 + GameCanvas.actorPool[grid[row][col]].variant;
									}
									break;
								}
								// Actions 0, 12, 24 and 36 are the idle actions of each 12-action
								// variant block. Adding 11 to the block base gives that variant's
								// explode action, and variant 1 instead uses 53 + arrowBombLevel.
								// The BOMB update removes the actor once either of these
								// finishes.
								if (GameCanvas.actorPool[grid[row][col]].action == 0
										|| GameCanvas.actorPool[grid[row][col]].action == 12
										|| GameCanvas.actorPool[grid[row][col]].action == 24
										|| GameCanvas.actorPool[grid[row][col]].action == 36) {
									if (GameCanvas.actorPool[grid[row][col]].variant == 1) {
										GameCanvas.actorPool[grid[row][col]].priority = 25;
										GameCanvas.actorPool[grid[row][col]].startAction(53 + GameCanvas.arrowBombLevel);
									} else {
										int group = GameCanvas.actorPool[grid[row][col]].action / 12;
										GameCanvas.actorPool[grid[row][col]].priority = 25;
										GameCanvas.actorPool[grid[row][col]].startAction(11 + group * 12);
									}
								}
							}
						}
					} else if (grid[cursorRow][cursorCol] != -1 && grid[cursorRow][cursorCol] != -2) {
						// Picking up needs a colored idle cell: the cursor plays action 2 and the
						// cell plays offset 7 of its color block.
						if (!selecting) {
							if (!cursorOccupied()) {
								return;
							}
							setAction(2, true);
							Board target = GameCanvas.actorPool[grid[cursorRow][cursorCol]];
							int newAction = -1;
							switch (target.type) {
							case CELL: {
								int pickAction = (target.color << 5) + 7;
								if (target.action % 32 >= 15) {
									pickAction = (target.color << 5) + 24;
								}
								newAction = specialAction(pickAction);
								break;
							}
							}
							target.setAction(newAction, true);
						} else {
							// Putting down returns the cursor to action 0; the piece plays offset
							// 9 if it is a cell, or variant*12 + 8 if it is a bomb.
							setAction(0, true);
							Board target = GameCanvas.actorPool[grid[cursorRow][cursorCol]];
							int newAction = -1;
							switch (target.type) {
							case CELL:
								newAction = specialAction((target.color << 5) + 9);
								break;
							case BOMB:
								newAction = target.variant * 12 + 8;
								break;
							}
							target.setAction(newAction, true);
						}
						GameCanvas.playEffect(1);
						// Both picking up and putting down toggle selecting and record the piece's
						// color block, action / 32, as selectColor; selectionState 0 opens the
						// selection check again.
						selecting = !selecting;
						highlighted = !highlighted;
						GameCanvas.selectColor = GameCanvas.actorPool[grid[cursorRow][cursorCol]].action / 32;
						GameCanvas.selectionState = 0;
					}
				}
				// The cursor shows action 1 over empty, blocked, bomb or busy cells and action 0
				// over a selectable cell; the refused-move action 3 is followed by action 2 once
				// it finishes.
				if (cursorOccupied()) {
					if (action == 1) {
						setAction(0, true);
					}
				} else {
					setAction(1, false);
				}
				if (action == 3 && finished) {
					setAction(2, true);
				}
			}
			break;
		}
		case BOMB: {
			// Action 69 is the marker from spawnMarker; it is drawn in front and removed when it
			// finishes.
			if (action == 69) {
				priority = 20;
				if (finished) {
					action = 68;
					GameCanvas.deactivateActor(slot);
				}
			} else {
				priority = 18;
				// A finished explosion (offset 11 of a 12-action block, or 53 and up for variant
				// 1) empties the bomb's grid cell, found from its pixel position; (112, 154) gives
				// column 2, row 3.
				if (finished && ((action % 12) == 11 || action >= 53)) {
					int ci = ((px >> 8) - 66) / 23;
					int ri = (220 - (py >> 8)) / 22;
					GameCanvas.deactivateActor(slot);
					grid[ri][ci] = -1;
					break;
				} else {
					updateCell();
					vx = (vx + ax);
					vy = (vy + ay);
					px = (px + vx);
					py = (py + vy);
				}

				// State 2000 marks a bomb just left by a cleared cell: its opening action
				// variant*12 + 1 is followed by idle variant*12, so variant 2 plays 25 and then
				// 24.
				switch (state) {
				case 2000:
					if (finished) {
						state = 0;
						setAction(action - 1, true);
					}
					break;
				}
			}
			break;
		}
		case TENG: {
			// In gameType 1 or on a boss stage, the Teng shows frame 70 + levelIndex*71, for
			// example 141 on level 1.
			if (GameCanvas.gameType == 1 || bossStage) {
				frameIndex = 70 + GameCanvas.levelIndex * 71;
			} else {
				if (tengX == tengLimits[0] && tengY == tengLimits[1]) {
					// stageFrames caps the frame at the level's last one.
					if (frameIndex >= stageFrames[GameCanvas.levelIndex]) {
						frameIndex = stageFrames[GameCanvas.levelIndex];

					} else {
						// The frame advances in proportion to goal progress. For example, with
						// level 1, goalProgress 5 and a goal of 10, the frame is 71 + 5*71/10 =
						// 106.
						frameIndex = GameCanvas.levelIndex
								* 71
								+ goalProgress
								* 71
								/ GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][1];

					}
				} else {
					break;
				}
			}
			break;
		}
		case TEXT: {
			switch (action) {
			case 0:
			case 1:
			case 2:
				// TEXT actions 0 to 2 follow timeBonusAction: a different request starts at once,
				// action 1 holds, action 2 grants the bonus when it finishes, and any finished
				// action other than 1 returns to 0.
				if (GameCanvas.timeBonusAction >= 0 && (action != GameCanvas.timeBonusAction)) {
					startAction(GameCanvas.timeBonusAction);
				} else {
					if (finished && action != 1) {
						if (action == 2) {
							GameCanvas.barBounce = true;
							GameCanvas.vibrateLong(500);
							GameCanvas.timeBonusAction = -1;
							// The reward grows with spiteTimeLevel: (spiteTimeLevel + 1) * 10000 is added to the
							// round clock and (spiteTimeLevel + 1) * 10 to totalSeconds.
							GameCanvas.roundClock.setRemaining(GameCanvas.roundClock.remaining() + ((GameCanvas.spiteTimeLevel + 1) * 10000));
							GameCanvas.totalSeconds += ((GameCanvas.spiteTimeLevel + 1) * 10);
						}
						startAction(0);
					}
				}
				break;
			case 4:
			case 5:
			case 7:
			case 9:
				// Actions 4, 5, 7 and 9 follow randomBombAction in the same way: action 7 holds,
				// and any other finished action clears the request and returns to 4.
				if (GameCanvas.randomBombAction >= 0 && (action != GameCanvas.randomBombAction)) {
					startAction(GameCanvas.randomBombAction);
				} else {
					if (finished && action != 7) {
						GameCanvas.randomBombAction = -1;
						startAction(4);
					}
				}
				break;
			}
			break;
		}
		case 6: {
			// Type 6 is a one-shot effect from spawnFlash or spawnAt, removed when its animation
			// ends.
			if (finished) {
				GameCanvas.deactivateActor(slot);
			}
			break;
		}
		case 8: {
			priority = 20;
			// The boss slides down 5 pixels per tick (1280 = 5 << 8) and stops exactly on targetY.
			if (py >> 8 < targetY) {
				py += 1280;
				if (py >> 8 > targetY) {
					py = targetY << 8;
				}
			}
			if (allCleared) {
				// While the board waits to be rebuilt, the boss is held at y 99, its starting
				// height.
				py = 25344;
			}
			// The block occupies columns 2 and 3 of bossRow and bossRow - 1. When both cells two
			// rows below are empty, the block moves down one row: its top row is freed and the new
			// lower row is marked -2. targetY grows by 22 so the sprite slides down to match.
			if (bossRow - 2 >= 0 && grid[bossRow - 2][2] == -1 && grid[bossRow - 2][3] == -1) {
				targetY += 22;
				grid[bossRow][2] = -1;
				grid[bossRow][3] = -1;
				bossRow--;
				grid[bossRow][2] = -2;
				grid[bossRow][3] = -2;
				grid[bossRow - 1][2] = -2;
				grid[bossRow - 1][3] = -2;
			}
			// Boss actions come in groups of five, with offset 0 idle, 1 hit, 2 attack and 3
			// defeat; action 7, for example, is the attack of group 1.
			int group = action / 5;
			// A defeat request is handled before a hit request; either one starts at once as
			// action 3 or 1 and is consumed.
			if (pendingAction == 3) {
				startAction(3);
				pendingAction = -1;
				break;
			}
			if (pendingAction == 1) {
				startAction(1);
				pendingAction = -1;
				break;
			}
			if (finished) {
				switch (action % 5) {
				case 0:
					if (attackTimer == attackDelay) {
						startAction(group * 5 + 2);
					}
					break;
				case 1:
					attackTimer = 0;
					startAction(group * 5);
					break;
				case 2:
					// After an attack, a new delay of 20 to 50 ticks is drawn, and a rock overlay
					// is put on a random cell if that cell holds a colored piece.
					attackTimer = 0;
					attackDelay = Rng.range(20, 50);
					startAction(group * 5);
					randRow = Rng.range(0, 8);
					randCol = Rng.range(0, 6);
					if ((hitSlot = grid[randRow][randCol]) != -2 && hitSlot != -1
							&& GameCanvas.actorPool[hitSlot].color != -1) {
						GameCanvas.actorPool[hitSlot].overlay = GameCanvas.groups[9];
						GameCanvas.actorPool[hitSlot].overlay.sprite = GameCanvas.sheets[9];
					}
					break;
				case 3:
					pendingAction = -1;
					startAction(21);
					if (GameCanvas.currentMode == 10 && GameCanvas.healthBarWidth <= 0) {
						// Play time is the elapsed part of a 3,600,000 ms timer: with 3,540,000 ms
						// remaining it is 60 seconds.
						GameCanvas.playSeconds = (int) ((3600000L - GameCanvas.gameTimer.remaining()) / 1000L);
						bossStage = false;
						// The block's -2 markers are released, and idle special cells play offset
						// 21 of their color block before mode 92 starts.
						for (int rIndex = 0; rIndex < 9; rIndex++) {
							for (int j = 0; j < 7; j++) {
								if (grid[rIndex][j] == -2) {
									grid[rIndex][j] = -1;
								}
								if (grid[rIndex][j] != -2 && grid[rIndex][j] != -1
										&& GameCanvas.actorPool[grid[rIndex][j]].special
										&& GameCanvas.actorPool[grid[rIndex][j]].inState(0)) {
									GameCanvas.actorPool[grid[rIndex][j]].startAction(21 + (GameCanvas.actorPool[grid[rIndex][j]].color << 5));
								}
							}
						}
						canvas.setMode(92);
					}
					break;
				}
			}
			// The attack countdown runs on every tick of an offset-0 action, not only when its
			// animation finishes.
			if (action % 5 == 0) {
				if (attackTimer == attackDelay) {
					startAction(group * 5 + 2);
				}
				attackTimer++;
			}
			break;
		}
		case 9: {
			if (finished) {
				// Type 9: action 0 leads into action 1, which repeats; 2 returns to 1; and 3
				// removes the actor and drops markGrid.
				switch (action) {
				case 0:
					startAction(1);
					priority = 14;
					break;
				case 1:
					priority = 15;
					break;
				case 2:
					startAction(1);
					break;
				case 3:
					GameCanvas.deactivateActor(slot);
					if (markGrid != null) {
						markGrid = null;
					}
					break;
				}
			}
			break;
		}
		case RESULT: {
			if (finished) {
				GameCanvas.deactivateActor(slot);
				// Once the result animation ends, mode 92 moves on to 107 and mode 93 to 108.
				if (GameCanvas.currentMode == 92)
					canvas.setMode(107);
				else if (GameCanvas.currentMode == 93)
					canvas.setMode(108);

			}
			break;
		}
		case NORMAL_ATTACK: {
			// The display follows normalAttackAction: a different request starts at once, action 1
			// holds, and any other finished action clears the request and returns to 0.
			if (GameCanvas.normalAttackAction >= 0 && (action != GameCanvas.normalAttackAction)) {
				startAction(GameCanvas.normalAttackAction);
			} else {
				if (finished && action != 1) {
					GameCanvas.normalAttackAction = -1;
					startAction(0);
				}
			}
			break;
		}
		case READY_ATTACK: {
			// The same scheme as above, driven by readyAttackAction.
			if (GameCanvas.readyAttackAction >= 0 && (action != GameCanvas.readyAttackAction)) {
				startAction(GameCanvas.readyAttackAction);
			} else {
				if (finished && action != 1) {
					GameCanvas.readyAttackAction = -1;
					startAction(0);
				}
			}
			break;
		}
		// Type 15 is the board controller; each tick its action 0 refills the board, checks swaps
		// and looks for remaining moves.
		case 15: {
			switch (action) {

			case 0: {
				// noneClearing stays true only if no cell is in its clearing state 5. Only then is the
				// match count reset.
				boolean noneClearing = true;
				for (int rIndex = 0; rIndex < 9; rIndex++) {
					for (int j = 0; j < 7; j++) {
						if (grid[rIndex][j] != -1 && grid[rIndex][j] != -2
								&& GameCanvas.actorPool[grid[rIndex][j]].inState(5)) {
							noneClearing = false;
							break;
						}
					}
				}

				if (noneClearing) {
					matchCount = 0;
				}
				// Each empty cell in the top row (row 8) gets a new cell spawned one row above the
				// grid, at y 22, which then falls into place.
				int currentx = 66;
				for (int col = 0; col < 7; col++) {
					if (grid[8][col] == -1) {
						boolean makeSpecial = false;
						// Every 99 refill ticks, the next refill cell is spawned as special and
						// specialCount is incremented.
						if (spawnTicks >= 99) {
							spawnTicks = 0;
							specialCount++;
							makeSpecial = true;
						}
						Board cell;
						if (makeSpecial) {
							cell = spawnCell(8, col, currentx, 22, false,
									true);

						} else {
							cell = spawnCell(8, col, currentx, 22, false,
									false);

						}

						// createCell has already entered the cell at row 8, so flag bit 1 skips
						// the moveDown that would follow its fall start; landY becomes row 8's y,
						// 44.
						cell.startFall();
						cell.flagBits = 0;
						cell.flagBits |= 1;
						cell.updateLandY();
					}
					currentx += 23;
				}
				spawnTicks++;
				// Holds the indices of checked pairs; pairs still sliding stay in the list for a
				// later tick.
				int[] remove = new int[pairs.size()];
				for (int i = 0; i < remove.length; i++) {
					remove[i] = -1;
				}

				int removeCount = 0;
				for (int p = 0; p < pairs.size(); p++) {
					int[] pair = (int[]) pairs.elementAt(p);
					Board mA = GameCanvas.actorPool[pair[0]];
					Board mB = GameCanvas.actorPool[pair[1]];

					// validamos que ninguna celda esté en movimiento
					if (mA.inState(1) || mB.inState(1)) {
						continue;
					}

					// A swap is kept if either piece started clearing (state 5); otherwise it is
					// swapped back with silent set, so the return move is not recorded as a new
					// pair.
					boolean noMatch = true;
					if (mA.type == CELL) {
						if (mA.inState(5)) {
							noMatch = false;
						}
					}
					if (mB.type == CELL) {
						if (mB.inState(5)) {
							noMatch = false;
						}
					}

					// sin combinación: se deshace el intercambio
					if (noMatch) {
						swapCells(mB.gridRow, mB.gridCol, -mB.moveDir, mA.gridRow, mA.gridCol, -mA.moveDir, true);
					}
					remove[removeCount] = p;
					removeCount++;
				}
				// Removing from the highest index down keeps the stored indices valid.
				for (int i = removeCount - 1; i >= 0; i--) {
					pairs.removeElementAt(remove[i]);
				}

				if (!allCleared) {

					for (int rIndex = 0; rIndex < 9; rIndex++) {
						for (int j = 0; j < 7; j++) {
							// Any empty cell means the board is still settling. The no-moves check
							// is skipped this tick. The cells under the 2x2 block hold no piece.
							if (grid[rIndex][j] == -1) {
								return;
							}
							if (grid[rIndex][j] == -2) {
								continue;
							}
							Board temp = GameCanvas.actorPool[grid[rIndex][j]];
							boolean movement = false;
							// A cell has a move if shifting it one step left, right, down or up
							// puts it next to two idle cells of its color in a line; each check
							// skips the side the cell would come from. A cell that is not idle
							// counts as movement, since the board is still changing.
							if (temp.type == CELL) {
								if (!temp.inState(0)) {
									movement = true;
								} else {
									int mrow = temp.gridRow;
									int mcol = temp.gridCol;
									if (countLine(temp.color, mrow, mcol - 1, false,true, false,false)) {
										movement = true;
									} else if (countLine(temp.color, mrow, mcol + 1, true,false, false,false)) {
										movement =true;
									} else if (countLine(temp.color, mrow - 1, mcol, false,false, false,true)) {
										movement = true;
									} else if (countLine(temp.color, mrow + 1, mcol, false, false, true,false)) {
										movement = true;
									}
								}

							}

							// todavía hay jugadas posibles
							if (movement) {
								return;
							}
						}

					}
					// No move was found: every cell plays its clear action (offset 14, or 31 when
					// special), and resetting tick starts the 10-tick wait.
					allCleared = true;
					for (int rIndex = 0; rIndex < 9; rIndex++) {
						for (int j = 0; j < 7; j++) {
							Board mA;
							if (grid[rIndex][j] != -2 && (mA = GameCanvas.actorPool[grid[rIndex][j]]).type == CELL) {
								if (mA.special) {
									mA.setAction((mA.color << 5) + 31, true);
								} else {
									mA.setAction((mA.color << 5) + 14, true);
								}
							}
						}
					}
					tick = 0;
				} else {
					// After 10 ticks every piece is removed, and a fresh board is built the same
					// way initKind builds one.
					if (tick >= 10) {
						for (int rIndex = 0; rIndex < 9; rIndex++) {
							for (int j = 0; j < 7; j++) {
								if (grid[rIndex][j] == -2 || grid[rIndex][j] == -1) {
									continue;
								}
								Board mA;

								mA = GameCanvas.actorPool[grid[rIndex][j]];
								GameCanvas.deactivateActor(mA.slot);

							}
						}
						// Replacing the grid fills it with 0, but each spawnCell call writes its
						// slot into its own cell. On the boss stage, the four cells skipped below stay
						// 0 until the -2 markers are written.
						grid = new short[9][7];

						// Rows are rebuilt from y 220 upward, 22 pixels per row.
						int currentY = 220;

						if (bossStage) {
							if(markGrid != null){
								for (int rIndex = 0; rIndex < 9; rIndex++) {
									for (int j = 0; j < 7; j++) {
										markGrid[rIndex][j]= 0;
									}
								}
								markGrid = null;
							}
						}

						if (bossStage) {

							for (int rIndex = 0; rIndex < 9; rIndex++) {
								currentx = 66;
								for (int j = 0; j < 7; j++) {
									
									// Rows 5-6 of columns 2-3 are left for the 2x2 block, which
									// bossRow 6 and targetY 99 (y = 220 - 5*22 - 11) describe.
									if((rIndex == 6 && j == 2)|| (rIndex == 6 && j == 3)||
											(rIndex == 5 && j == 2)|| (rIndex == 5 && j == 3)){
										currentx += 23;
										continue;
									}
									spawnCell(rIndex, j, currentx, currentY, true, false);
									
									currentx += 23;


								}
								currentY -= 22;
							}
							bossRow = 6;
							targetY = 99;
							grid[bossRow][2] = -2;
							grid[bossRow][3] = -2;
							grid[bossRow-1][2] = -2;
							grid[bossRow-1][3] = -2;
							if (markGrid == null) {
								markGrid = new byte [9][7];
							}
						} else {
							for (int rIndex = 0; rIndex < 9; rIndex++) {
								currentx = 66;
								for (int j = 0; j < 7; j++) {
									spawnCell(rIndex, j, currentx, currentY, true, false);
									currentx += 23;
								}
								currentY -= 22;
							}

						}

						// The refill counters restart and the cursor is released.
						specialCount = 0;
						spawnTicks = 0;
						allCleared = false;
					}

				}
				break;
			}
			}
			break;
		}
		}

	}

	/**
	 * Sets up an actor by its type right after create(); for the controller it builds the whole
	 * board together with the other actors.
	 */
	public final void initKind() {
		if(type == -1)
			return;
		// Only types below sheetCount get their sprite sheet here.
		if(type < GameCanvas.sheetCount)
			animation.sprite = GameCanvas.sheets[type];

		flagBits = 0;
		switch (type) {
		case CELL:
			state = 0;
			variant = -1;
			special = false;
			break;

		case CURSOR:
			priority = 13;
			selecting = false;
			highlighted = false;
			break;
		case BOMB:

			break;

		case TENG:
			// The Teng's start position and first frame depend on the level, with 71 frames per
			// level.
			switch (GameCanvas.levelIndex) {
			case 0:
				px = 28 << 8;
				py = 168 << 8;
				frameIndex = 0 ;
				break;
			case 1:
				px = 5 << 8;
				py = 125 << 8;
				frameIndex = 71 ;
				break;
			case 2:
				px = 40 << 8;
				py = 162 << 8;
				frameIndex = 71 * 2;
				break;
			case 3:
				px = 20 << 8;
				py = 163 << 8;
				frameIndex = 71 * 3;
				break;
			}
			break;
		case TEXT:
			// TEXT actors are placed by their starting action: 0 for the timeBonusAction display
			// and 4 for the randomBombAction display.
			switch (action) {
			case 0:
				switch (GameCanvas.levelIndex) {
				case 0:
					px = 200 << 8;
					py = 250 << 8;
					break;
				case 1:
					px = 200 << 8;
					py = 270 << 8;
					break;
				case 2:
					px = 200 << 8;
					py = 250 << 8;
					break;
				case 3:
					px = 200 << 8;
					py =  260 << 8;
					break;
				}
				break;
			case 4:
				px = 0;
				py = 190 << 8;
				break;
			}
			break;

		case 6:
			break;
		case 8:
			break;
		case NORMAL_ATTACK:
			px = 20 << 8;
			py = 100 << 8;
			break;
		case READY_ATTACK:
			px = 30 << 8;
			py = 160 << 8;
			break;

		case 15:
			switch (action) {
			case 0: {
				// Cells are spawned row by row from the bottom (y 220) upward and left to right,
				// so spawnCell can compare each new cell with those to its left and below.
				grid = new short[9][7];
				int currentY = 220;
				int currentx;

				if (bossStage) {
					for (int rIndex = 0; rIndex < 9; rIndex++) {
						currentx = 66;
						for (int j = 0; j < 7; j++) {
							if((rIndex == 6 && j == 2)|| (rIndex == 6 && j == 3)||
									(rIndex == 5 && j == 2)|| (rIndex == 5 && j == 3)){
								currentx += 23;
								continue;
							}
							spawnCell(rIndex, j, currentx, currentY, true,false);
							currentx += 23;
						}
						currentY -= 22;
					}
					// On a boss stage the block actor (type 8) starts at (123, 99), and the four
					// cells it covers are marked -2.
					create(8, 0, 31488, 25344, false);
					bossRow = 6;
					targetY = 99;
					grid[bossRow][2] = -2;
					grid[bossRow][3] = -2;
					grid[bossRow-1][2] = -2;
					grid[bossRow-1][3] = -2;
					if (markGrid == null) {
						markGrid = new byte [9][7];
					}
				} else {
					for (int rIndex = 0; rIndex < 9; rIndex++) {
						currentx = 66;
						for (int j = 0; j < 7; j++) {
							spawnCell(rIndex, j, currentx, currentY, true,false);
							currentx += 23;
						}
						currentY -= 22;
					}

				}

				// The cursor starts at (135, 132), which is row 4, column 3.
				cursorBoard = create(CURSOR, 0, 135 << 8, 132 << 8, false);
				cursorBoard.priority = 19;

				create(TENG, 11, 66 << 8, 220 << 8, false);

				// In gameType 0 each display exists only if its levelTable column is not -1: 9 for
				// TEXT action 0, 8 for TEXT action 4, 11 for NORMAL_ATTACK and 10 for
				// READY_ATTACK. TEXT action 0 is otherwise made only in gameType 1, while the
				// other three are made in every nonzero type.
				if (GameCanvas.gameType == 0) {
					if (GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][9] != -1) {
						create(TEXT, 0, 66 << 8, 220 << 8, false);
					}
				} else if (GameCanvas.gameType == 1) {
					create(TEXT, 0, 66 << 8, 220 << 8, false);
				}
				if (GameCanvas.gameType == 0) {
					if (GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][8] != -1) {
						create(TEXT, 4, 66 << 8, 220 << 8, false);
					}
				} else {
					create(TEXT, 4, 66 << 8, 220 << 8, false);
				}

				if (GameCanvas.gameType == 0) {
					if (GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][11] != -1) {
						create(NORMAL_ATTACK, 0, 16896, 220 << 8, false);
					}
				} else {
					create(NORMAL_ATTACK, 0, 16896, 220 << 8, false);
				}
				if (GameCanvas.gameType == 0) {

						if (GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][10] != -1) {
							create(READY_ATTACK, 0, 16896, 220 << 8, false);
						}


				} else {
					create(READY_ATTACK, 0, 16896, 220 << 8, false);
				}
				// Shared board state restarts with the cursor at row 4, column 3 and an empty swap
				// list.
				cursorRow = 4;
				cursorCol = 3;
				matchCount = 0;
				pairs = new Vector();
				allCleared = false;
				specialCount = 0;
				spawnTicks = 0;
				break;
			}
			}
			break;

		}
	}

	/*************************************************************************
	 * Logica
	 ************************************************************************/


	private static void assignVariant(Board b, int matchSize) {
		// Only a line of four or more cells, anchor included, gives the anchor a bomb variant.
		if (matchSize >= 4) {
			if (GameCanvas.gameType == 0) {


				// Draws a column with Rng.range(4, 7) until the stage enables it (not -1); the
				// variant is that column minus 4.
				do {
					b.pick = Rng.range(4,7);
					b.choice = GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][b.pick];
				} while (b.choice == -1);
				b.variant = b.pick - 4;


			} else if (GameCanvas.gameType == 1) {
				b.pick = Rng.range(0, 3);
				b.variant = b.pick;

			} else {
				// Other game types take a random variant from 0 to 3.
				b.variant = Math.abs(new Random().nextInt() % 4);
			}
		}
	}

	static void spawnFlash(int row, int col) {
		if (flashBoard != null) {
			flashBoard = null;
		}
		// A new type-6 effect at (135, 154) replaces the reference to any earlier flash.
		flashBoard = create(6, 2, 135 << 8, 154 << 8, false);
		flashBoard.priority = 20;
	}
	static void spawnMarker(int row, int col) {
		// Marker bombs use action 69 at the grid cell's pixel position, x 66 + col*23 and y 220 -
		// row*22.
		markBoard = create(BOMB, 69, 66 + col * 23 << 8, 220 - row * 22 << 8, false);
		markBoard.gridRow = row;
		markBoard.gridCol = col;
		markBoard.priority = 20;
	}
	
	static void spawnAt(int index, int row, int col) {
		Board e = create(6, index, 66 + col * 23 << 8, 220 - row * 22 << 8, false);
		e.gridRow = row;
		e.gridCol = col;
		e.priority = 20;
	}
	static void spawnResult(int outcome) {
		// outcome is used as the RESULT action, drawn above the other actors with priority 21.
		Board m= create(RESULT, outcome, 125 << 8, 154 << 8, false);
		m.priority = 21;
	}
	/**
	 * Aplica el efecto del color seleccionado o prepara la selección del nuevo color.
	 */
	
	private static void processSelection() {
		System.out.println("oldColor===" + GameCanvas.armedColor);
		System.out.println("tempOldColor===" + GameCanvas.matchColor);
		// A match of the already armed color fires its power if the stage enables it, and any
		// other match arms the new color and sets the displays to show it. For example, a first
		// color-2 match sets timeBonusAction 1, and a second one sets 2, which grants the time
		// bonus when the TEXT animation finishes.
		if (GameCanvas.armedColor != -1 && GameCanvas.armedColor == GameCanvas.matchColor) {
			if (GameCanvas.armedColor == 2) {
				if (GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][9] != -1 || GameCanvas.gameType == 1) {
					GameCanvas.timeBonusAction = 2;
				}
			} else if (GameCanvas.armedColor == 4) {
				if (GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][8] != -1 || GameCanvas.gameType == 1
						|| GameCanvas.scriptActive || GameCanvas.gameType == 2) {
					GameCanvas.randomBombAction = 9;
					GameCanvas.activateNeighbors(GameCanvas.randomBombLevel);
					GameCanvas.vibrateFor(200);
				}
			} else if (GameCanvas.armedColor == 1) {
				if (GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][11] != -1 || GameCanvas.gameType == 1) {
					GameCanvas.normalAttackAction = 2;
					GameCanvas.chargeRandomUnits(GameCanvas.changeStageBoxLevel);
					GameCanvas.vibrateFor(200);
				}
			} else if (GameCanvas.armedColor == 3) {
				if (GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][10] != -1 || GameCanvas.gameType == 1) {
					GameCanvas.readyAttackAction = 2;
					GameCanvas.actionCount = 0;
					GameCanvas.activateReadyUnits(GameCanvas.stageBombLevel);
					GameCanvas.vibrateFor(200);
				}
			} else if (GameCanvas.armedColor == 5 || GameCanvas.armedColor == 0) {
				GameCanvas.readyAttackAction = 0;
				GameCanvas.timeBonusAction = 0;
				GameCanvas.normalAttackAction = 0;
				GameCanvas.randomBombAction = 4;
			}
			// Firing disarms and clears the selected color.
			GameCanvas.armedColor = -1;
			GameCanvas.selectColor = -1;
		} else {
			GameCanvas.armedColor = GameCanvas.matchColor;
			if (GameCanvas.armedColor == 2) {
				GameCanvas.timeBonusAction = 1;
				GameCanvas.normalAttackAction = 0;
				GameCanvas.readyAttackAction = 0;
				GameCanvas.randomBombAction = 4;
			} else if (GameCanvas.armedColor == 4) {
				GameCanvas.randomBombAction = 7;
				GameCanvas.normalAttackAction = 0;
				GameCanvas.readyAttackAction = 0;
				GameCanvas.timeBonusAction = 0;
			} else if (GameCanvas.armedColor == 1) {
				GameCanvas.normalAttackAction = 1;
				GameCanvas.readyAttackAction = 0;
				GameCanvas.timeBonusAction = 0;
				GameCanvas.randomBombAction = 4;
			} else if (GameCanvas.armedColor == 3) {
				GameCanvas.readyAttackAction = 1;
				GameCanvas.timeBonusAction = 0;
				GameCanvas.normalAttackAction = 0;
				GameCanvas.randomBombAction = 4;
			} else if (GameCanvas.armedColor == 5 || GameCanvas.armedColor == 0) {
				GameCanvas.readyAttackAction =0;
				GameCanvas.timeBonusAction = 0;
				GameCanvas.normalAttackAction = 0;
				GameCanvas.randomBombAction = 4;

			}

		}
		// selectionState -1 makes resolveMatches skip this check for the rest of the swap, so a
		// row match and a column match from one swap are counted once.
		GameCanvas.selectionState = -1;
	}

	private void updateCell() {
		int i;
		// Actions at offsets 6 to 14 or 23 and up, and action 192, draw at priority 15; action 0
		// also gets 15, color 10 gets 14, and the rest get 10.
		if ((i = action % 32) >= 6 && i < 15 || i >= 23
				|| action == 192) {
			priority = 15;
		} else {
			if (color == 10) {
				priority = 14;
			} else if (action == 0) {
				priority = 15;
			} else {
				priority = 10;
			}
		}
		int newAction = -1;
		switch (state) {
		case 0:
			// An idle piece starts falling when the cell below it is empty.
			if ((gridRow !=0) && (grid[gridRow - 1][gridCol] == -1)) {
				if ((grid[gridRow][gridCol] != -2)	|| ((grid[gridRow][gridCol] == -2)&&
						((grid[gridRow][gridCol + 1] == -2
								&& grid[gridRow - 1][gridCol + 1] == -1)
								|| (grid[gridRow][gridCol + 1] == -2
								&& grid[gridRow - 1][gridCol + 1] == -1)))) {
					startFall();
				}
			}
			break;
		case 1: {
			boolean result = false;
			// The piece slides 8 pixels per tick (2048 = 8 << 8) and snaps to moveTarget, so a
			// 23-pixel swap takes 3 ticks: 8, 16, then 24 capped at 23.
			switch (moveDir) {
			case -2:
				px = (px + 2048);
				if (px >= moveTarget) {
					px = moveTarget;
					state = 0;
					result = true;
				}
				break;
			case -1:
				py = (py + 2048);
				if (py >= moveTarget) {
					py = moveTarget;
					state = 0;
					result = true;
				}
				break;
			case 1:
				py = (py - 2048);
				if (py <= moveTarget) {
					py = moveTarget;
					state = 0;
					result = true;
				}
				break;
			case 2:
				px = (px - 2048);
				if (px <= moveTarget) {
					px = moveTarget;
					state = 0;
					result = true;
				}
				break;
			}
			// A cell that finished a swap looks for lines through its new cell, and fromSwap lets
			// the match feed the color selection.
			if (result && type == CELL) {
				resolveMatches(gridRow, gridCol, this, true);
				highlighted = false;
			}
			break;
		}
		case 2:
			switch (type) {
				case CELL:
					// State 2 waits for the fall-start animation, then enters the falling state 3
					// and moves the grid entry one row down, unless flag bit 1 asks to skip that
					// once.
					newAction = specialAction((color << 5) + 2);
					break;
				case BOMB:
					newAction = variant * 12 + 3;
					break;
				case 9:
					newAction = 2;
					break;
			}
			if (finished) {
				state = 3;
				setAction(newAction, true);

				if ((flagBits & 1) == 0) {
					moveDown();
				}
				flagBits = flagBits & (~1);
			}
			break;
		case 3:
			switch (type) {
				case CELL:
					newAction = specialAction((color << 5) + 3);
					break;
				case BOMB:
					newAction = variant * 12 + 4;
					break;
				case 9:
					newAction = 2;
					break;
			}
			// Falling speed comes from the action's motion params; on reaching landY, the piece
			// either continues into an empty row below through moveDown or lands in state 4.
			if (py >= landY) {
				if (gridRow == 0) {
					py = landY;
					state = 4;
					setAction(newAction, true);
				} else {
					int below = gridRow - 1;
					if (grid[below][gridCol] == -1
							&& below != 0) {
						moveDown();
					} else {
						py = landY;
						state = 4;
						setAction(newAction, true);
						Board other;
						// Landing on an idle cell makes that cell play offset 13 (30 when
						// special), which returns to idle once finished.
						if (grid[below][gridCol] >= 0 && (other = GameCanvas.actorPool[grid[below][gridCol]]).type == CELL && other.inState(0)) {
							if (other.special) {
								other.setAction((other.color << 5) + 30, true);
							} else {
								other.setAction((other.color << 5) + 13, true);
							}
						}
					}
				}
			}
			break;
		case 4:
			// When the landing animation ends, the piece goes idle and, if it is a cell, checks
			// for lines without the swap selection logic.
			if (finished) {
				settleCell(gridRow, gridCol);
				if (type == CELL) {
					resolveMatches(gridRow, gridCol, this, false);
					highlighted = false;
				}
			}
			break;
		case 5:
			switch (type) {
			case CELL:
				if (finished) {
					// Clearing runs two animations, the color's clear action and then the shared
					// action 192; after that, the cell leaves a bomb in its place if it was given
					// a variant, or else an empty cell.
					if (action != 192) {
						priority = 15;
						setAction(192, true);
					} else {
						if (variant != -1) {
							GameCanvas.playEffect(4);
							int bombVariant = variant;
							int row = gridRow;
							int col = gridCol;
							// The bomb takes over the grid cell: the cell's slot is replaced
							// before the cell deactivates itself.
							Board bomb = create(BOMB, bombVariant * 12 + 1, 66 + col * 23 << 8, 220 - row * 22 << 8, false);
							bomb.gridRow = row;
							bomb.gridCol = col;
							bomb.state = 2000;
							bomb.variant = bombVariant;
							grid[row][col] = (short)bomb.slot;
							variant = -1;
						} else {
							grid[gridRow][gridCol] = -1;
						}
						if (special) {
							// Clearing a special cell undoes the specialCount increment made when it
							// spawned, and launches the teng sprite from the cell's position.
							specialCount--;
							if (GameCanvas.gameType != 1) {
								GameCanvas.tengFlying = true;
								tengX = px >> 8;
								tengY = py >> 8;
							}
							color = 0;
						}
						GameCanvas.deactivateActor(slot);
					}

				}
				break;
			}
			break;
		}

		// An idle piece under the cursor plays its hover action (offset 6, or 23 when special)
		// unless it is already picked up or being put down; away from the cursor, a finished hover
		// returns it to idle.
		if (cursorRow == gridRow && cursorCol == gridCol) {
			if (inState(0)) {
				boolean inHighlight= false;

				switch (type) {
				case CELL:
					if (special) {
						if (action == (color << 5) + 24
								|| action == (color << 5) + 25
								|| action == (color << 5) + 26) {
							inHighlight = true;
						} else {
							inHighlight = false;
						}
					} else {
						if (action == (color << 5) + 7
								|| action == (color << 5) + 8
								|| action == (color << 5) + 9) {
							inHighlight = true;
						} else {
							inHighlight = false;
						}
					}
					break;
				case BOMB:
					if (action == variant * 12 + 6
							|| action == variant * 12 + 7
							|| action == variant * 12 + 8) {
						inHighlight = true;
					} else {
						inHighlight = false;
					}
					break;
				default:
					inHighlight = false;
				}

				if (!inHighlight) {
					if (GameCanvas.actorPool[grid[cursorRow][cursorCol]].color != -1) {
						int hoverAction = -1;
						switch (type) {
							case CELL:
								hoverAction = specialAction((color << 5) + 6);
								break;
							case BOMB:
								hoverAction = variant * 12 + 5;
								break;
						}
						setAction(hoverAction, false);
					}
				}
			}

		} else {
		boolean reset = false;
		switch (type) {
			case CELL:
				if (action == (color << 5) + 6
						|| action == (color << 5) + 23) {
					if (finished) {
						reset = true;
					} else {
						reset = false;
					}
				} else {
					reset = false;
				}
				break;
			case BOMB:
				if (action == variant * 12 + 5) {
					if (finished) {
						reset = true;
					} else {
						reset = false;
					}
				} else {
					reset = false;
				}
				break;
			default:
				reset = false;
		}
		if (reset) {
			switch (type) {
				case CELL:
					newAction = specialAction(color << 5);
					break;
				case BOMB:
					newAction = variant * 12;
					break;
			}
			setAction(newAction, false);
		}
	}
		// A finished offset 30 or 13 goes back to idle at offset 15 or 0.
		if (type == CELL && finished) {
			if (action == (color << 5) + 30) {
				setAction((color << 5) + 15, true);
			} else if (action == (color << 5) + 13) {
				setAction(color << 5, true);
			}
		}
		// A finished pick-up action, offset 7 or 24, moves on to the following action, 8 or 25;
		// bombs move from variant*12 + 6 to + 7.
		switch (type) {
    		case CELL:
    			if (finished) {
    				if (action == (color << 5) + 24) {
    					setAction(action + 1, true);
    				} else if (action == (color << 5) + 7) {
    					setAction(action + 1, true);
    				}
    			}
    			break;
    		case BOMB:
    			if (action == variant * 12 + 6
    					&& finished) {
    				setAction(action + 1, true);
    			}
    			break;
		}
		// A finished put-down action, offset 9 or 26, returns the cell to idle; bombs return from
		// variant*12 + 8 to variant*12.
		switch (type) {
    		case CELL:
    			if (finished) {
    				if (action == (color << 5) + 26) {
    					setAction((color << 5) + 15, true);
    				} else if (action == (color << 5) + 9) {
    					setAction(color << 5, true);
    				}
    			}
    			break;
    		case BOMB:
    			if (action == variant * 12 + 8
    					&& finished) {
    				setAction(variant * 12, true);
    			}
    			break;
		}
	}

	private void settleCell(int row, int col) {

		if (row < 0 || row >= 9 || col < 0 || col >= 7) {
			System.out.println("line_id = " + row);
			System.out.println("row_id = " + col);
			return;
		}
		// The cell at row, col is assumed to hold an actor. An empty marker here would index actorPool
		// with a negative value.
		Board m = GameCanvas.actorPool[grid[row][col]];
		// Returns the piece to idle: state 0 and its idle action, which is color << 5 (offset 15
		// when special) or variant*12 for a bomb.
		m.state = 0;
		int newAction = -1;
		switch (m.type) {
		case CELL:
			newAction = specialAction(m.color << 5);
			break;
		case BOMB:
			newAction = m.variant * 12;
			break;
		}
		m.setAction(newAction, true);			
	}


	final boolean inState(int s) {
		if (state == s) {
			return true;
		}
		return false;
	}

	/**
	 * Traduce una acción normal a su equivalente especial cuando la pieza es especial.
	 */
	private int specialAction(int normalAction) {
		// Offset 0 maps to 15, and offsets 1 to 14 map to offset + 17 within the same color block,
		// so color 2's fall start, 65, becomes 82; offsets above 14 give -1.
		if (special) {
			int mod = normalAction % 32;
			int result = -1;
			switch (mod) {
    			case 0:
    				result = (color << 5) + 15;
    				break;
    			case 1:
    				result = (color << 5) + 18;
    				break;
    			case 2:
    				result = (color << 5) + 19;
    				break;
    			case 3:
    				result = (color << 5) + 20;
    				break;
    			case 4:
    				result = (color << 5) + 21;
    				break;
    			case 5:
    				result = (color << 5) + 22;
    				break;
    			case 6:
    				result = (color << 5) + 23;
    				break;
    			case 7:
    				result = (color << 5) + 24;
    				break;
    			case 8:
    				result = (color << 5) + 25;
    				break;
    			case 9:
    				result = (color << 5) + 26;
    				break;
    			case 10:
    				result = (color << 5) + 27;
    				break;
    			case 11:
    				result = (color << 5) + 28;
    				break;
    			case 12:
    				result = (color << 5) + 29;
    				break;
    			case 13:
    				result = (color << 5) + 30;
    				break;
    			case 14:
    				result = (color << 5) + 31;
    				break;
			}
			return result;
		} else {
			return normalAction;
		}
	}
	private void updateLandY() {
		// Row 3, for example, gives (220 - 66) << 8, which is y 154.
		landY = 220 - gridRow * 22 << 8;
	}

	private void moveDown() {
		// Moves this piece's grid entry one row lower ahead of the falling sprite; gridRow must be
		// at least 1.
		grid[gridRow - 1][gridCol] = grid[gridRow][gridCol];
		grid[gridRow][gridCol] = -1;
		gridRow--;
		updateLandY();
	}
	private void startFall() {
		// Enters state 2 with the fall-start action: offset 1 (18 when special), or variant*12 + 2
		// for a bomb.
		state = 2;
		switch (type) {
		case CELL:
			if (special) {
				setAction((color << 5) + 18, true);
			} else {
				setAction((color << 5) + 1, true);
			}
			break;

		case BOMB:
			setAction(variant * 12 + 2, true);
			break;
		}
	}
	private static boolean isIdle(Board b) {
		if (b.inState(0)) {
			return true;
		}
		return false;
	}
	private static void setMoving(Board b) {
		b.state = 1;
	}
	private void swapCells(int r1, int c1, int dir, int r2, int c2, int secondDir, boolean silent) {
		Board first = GameCanvas.actorPool[grid[r1][c1]];
		Board second = GameCanvas.actorPool[grid[r2][c2]];
		// Both pieces must be idle, or nothing changes. The grid is swapped at once, so it already
		// shows the destinations while the pieces slide; first is drawn above second (priority 11
		// over 10).
		if (isIdle(first) && isIdle(second)) {
			setMoving(first);
			first.moveDir = dir;
			first.priority = 11;
			switch (dir) {
				case -2:
					first.moveTarget = first.px + 5888;
					break;
				case -1:
					first.moveTarget = first.py + 5632;
					break;
				case 1:
					first.moveTarget = first.py - 5632;
					break;
				case 2:
					first.moveTarget = first.px - 5888;
					break;
			}
			grid[r1][c1] = (short)second.slot;
			second.gridRow = r1;
			second.gridCol = c1;
			setMoving(second);
			second.moveDir = secondDir;
			second.priority = 10;
			switch (secondDir) {
				case -2:
					second.moveTarget = second.px + 5888;
					break;
				case -1:
					second.moveTarget = second.py + 5632;
					break;
				case 1:
					second.moveTarget = second.py - 5632;
					break;
				case 2:
					second.moveTarget = second.px - 5888;
					break;
			}
			grid[r2][c2] = (short)first.slot;
			first.gridRow = r2;
			first.gridCol = c2;

			// The controller passes silent for its undo swaps, so they are not checked again.
			if (!silent) {
				int[] pair = {first.slot, second.slot};
				pairs.addElement(pair);
			}
		}
	}

	private boolean hasPiece() {
		// True only for an on-grid cell that holds an idle piece, bombs included.
		if (cursorRow < 9 && cursorCol >= 0
				&& cursorRow >= 0
				&& cursorCol < 7) {
			if ((grid[cursorRow][cursorCol] == -1 || grid[cursorRow][cursorCol] == -2) != true) {
				Board m = GameCanvas.actorPool[grid[cursorRow][cursorCol]];
				if (isIdle(m)) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}
	private static boolean cursorOccupied() {
		// There is no bounds check, so the cursor must be on the grid; bombs (color -1), empty and
		// blocked cells and pieces that are not idle give false.
		if ((grid[cursorRow][cursorCol] == -1
				|| grid[cursorRow][cursorCol] == -2) != true) {
			Board m = GameCanvas.actorPool[grid[cursorRow][cursorCol]];
			if (m.color == -1)
				return false;
			if (m.inState(0)) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}
	private static boolean countLine(int color, int row, int col,	boolean skipLeft, boolean skipRight, boolean skipUp, boolean skipDown) {
		// Tells whether a piece of this color placed at row, col would complete a line: two idle
		// cells of that color, counting left and right together or up and down together. The skip
		// flags leave out the side the moving piece comes from, and off-grid targets give false.
		if (row < 0 || col < 0 || row >= 9 || col >= 7) {
			return false;
		}

		final int MATCH_LENGTH = 2;

		Board temp;
		Vector tempMatches = new Vector();
		//leftside
		if (!skipLeft) {
			int jLeft = col;
			while ((--jLeft) >= 0
					&& grid[row][jLeft] != -1
					&& grid[row][jLeft] != -2
					&& (temp = GameCanvas.actorPool[grid[row][jLeft]]).inState(0)
					&& temp.color == color) {
				tempMatches.addElement(temp);
				if (tempMatches.size() >= MATCH_LENGTH) {
					return true;
				}
			}

		}

		//rightside
		if (!skipRight) {
			int jRight = col;
			while ((++jRight) < 7
					&& grid[row][jRight] != -1
					&& grid[row][jRight] != -2
					&& (temp = GameCanvas.actorPool[grid[row][jRight]]).inState(0)
					&& temp.color == color) {
				tempMatches.addElement(temp);
				if (tempMatches.size() >= MATCH_LENGTH) {
					return true;
				}
			}
			
		}
		//upside
		int iUp = row;
		// The horizontal count is dropped before the vertical scan, so the two never add up.
		tempMatches.removeAllElements();
		if (!skipUp) {
			while ((--iUp) >= 0
					&& grid[iUp][col] != -1
					&& grid[iUp][col] != -2
					&& (temp = GameCanvas.actorPool[grid[iUp][col]]).inState(0)
					&& temp.color == color) {
				tempMatches.addElement(temp);
				if (tempMatches.size() >= MATCH_LENGTH) {
					return true;
				}
			}
		}
		//downside
		if (!skipDown) {
			int iDown = row;
			while ((++iDown) < 9
					&& grid[iDown][col] != -1
					&& grid[iDown][col] != -2
					&& (temp = GameCanvas.actorPool[grid[iDown][col]]).inState(0)
					&& temp.color == color) {
				tempMatches.addElement(temp);
				if (tempMatches.size() >= MATCH_LENGTH) {
					return true;
				}
			}
		}

		return false;
	}

	static void checkBossHit(int row, int col) {
		if(bossStage){
			// These are the twelve cells around the 2x2 block at rows bossRow-1..bossRow,
			// columns 2..3. Clearing one of them takes 2 from the boss's energy (healthBarWidth,
			// floored at 0). Reaching 0 schedules the boss's defeat, which wins the stage.
			if ((row == bossRow + 1 && col == 2)
					|| (row == bossRow + 1 && col == 3)
					|| (row == bossRow + 1 && col == 1)
					|| (row == bossRow + 1 && col == 4)
					|| (row == bossRow && col == 1) || (row == bossRow && col == 4)
					|| (row == bossRow - 1 && col == 1)
					|| (row == bossRow - 1 && col == 4)
					|| (row == bossRow - 2 && col == 1)
					|| (row == bossRow - 2 && col == 2)
					|| (row == bossRow - 2 && col == 3)
					|| (row == bossRow - 2 && col == 4)) {
				// pendingAction stays 1 until the boss handles it, so several hits in one tick
				// take only 2 energy in all.
				if (pendingAction != 1 && GameCanvas.healthBarWidth > 0) {
					pendingAction = 1;
					GameCanvas.healthBarWidth -= 2;
					GameCanvas.healthBarWidth = GameCanvas.healthBarWidth < 0 ? 0 : GameCanvas.healthBarWidth;
				}
				if (pendingAction != 3 && GameCanvas.healthBarWidth <= 0) {
					pendingAction = 3;
				}
			}
		}
	}
	private void resolveMatches(int row, int col, Board anchor, boolean fromSwap) {

		Board temp;
		// Scans left and right of the anchor for cells of its color that are idle or already
		// clearing, so a piece can join a line that is still disappearing.
		int jLeft = col;
		Vector rowMatches = new Vector();
		while ((--jLeft) >= 0
				&& grid[row][jLeft] != -1
				&& grid[row][jLeft] != -2
				&& ((temp = GameCanvas.actorPool[grid[row][jLeft]]).inState(0)
						|| temp.inState(5))
				&& temp.color == anchor.color) {
			rowMatches.addElement(temp);
		}
		int jRight = col;
		while ((++jRight) < 7
				&& grid[row][jRight] != -1
				&& grid[row][jRight]  != -2
				&& ((temp = GameCanvas.actorPool[grid[row][jRight]]).inState(0)
						|| temp.inState(5))
				&& temp.color == anchor.color) {
			rowMatches.addElement(temp);
		}
		// Two neighbours plus the anchor make a line of three or more.
		if (rowMatches.size() >= 2) {
			for (int i = 0; i < rowMatches.size(); i++) {
				Board m = (Board) rowMatches.elementAt(i);
				clearPiece(m);
				checkBossHit(m.gridRow, m.gridCol);
				if (m.special && GameCanvas.currentMode == 10) {
					goalProgress = (++goalProgress < GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][1]) ? goalProgress
							: GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][1];

				}
			}

			// addCombo comes before the clears, so its new comboBonus is added for each cleared
			// piece.
			addCombo();

			clearPiece(anchor);
			checkBossHit(anchor.gridRow, anchor.gridCol);
			// clearPiece has just set the anchor to offset 14, or 31 when special, so offset 15 or
			// more marks a special anchor unless a rock overlay took the hit.
			if (anchor.action % 32 >= 15 && GameCanvas.currentMode == 10) {
				goalProgress = (++goalProgress < GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][1]) ? goalProgress
						: GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][1];

			}
			// Only a player's swap takes part in the color selection: a match of the selected
			// color goes to processSelection, and any other match disarms and resets the displays.
			if (fromSwap && GameCanvas.selectionState != -1) {
				if (GameCanvas.selectColor == anchor.action / 32) {
					System.out.println("---tempSelectColor==" + GameCanvas.selectColor);
					GameCanvas.matchColor = GameCanvas.selectColor;
					processSelection();
				} else {

					GameCanvas.matchColor = 0;
					GameCanvas.armedColor = -1;
					GameCanvas.readyAttackAction =0;
					GameCanvas.timeBonusAction = 0;
					GameCanvas.normalAttackAction = 0;
					GameCanvas.randomBombAction = 4;
				}
			}

		}

		// The column check repeats the same steps vertically, and the anchor may be cleared by
		// both checks.
		int iUp = row;
		Vector colMatches = new Vector();
		while ((--iUp) >= 0
				&& grid[iUp][col] != -1
				&& grid[iUp][col] != -2
				&& ((temp = GameCanvas.actorPool[grid[iUp][col]]).inState(0)
						|| temp.inState(5))
				&& temp.color == anchor.color) {
			colMatches.addElement(temp);
		}
		int iDown = row;
		while ((++iDown) < 9
				&& grid[iDown][col] != -1
				&& grid[iDown][col] != -2
				&& ((temp = GameCanvas.actorPool[grid[iDown][col]]).inState(0)
						|| temp.inState(5))
				&& temp.color == anchor.color) {
			colMatches.addElement(temp);
		}
		if (colMatches.size() >= 2) {
			for (int i = 0; i < colMatches.size(); i++) {
				Board m = (Board) colMatches.elementAt(i);
				clearPiece(m);
				checkBossHit(m.gridRow, m.gridCol);
				if (m.special && GameCanvas.currentMode == 10) {
					goalProgress = (++goalProgress < GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][1]) ? goalProgress
							: GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][1];

				}
			}
			addCombo();

			clearPiece(anchor);
			checkBossHit(anchor.gridRow, anchor.gridCol);
			if (anchor.action % 32 >= 15 && GameCanvas.currentMode == 10) {
				goalProgress = (++goalProgress < GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][1]) ? goalProgress
						: GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][1];

			}
			if (fromSwap && GameCanvas.selectionState != -1) {
				if (GameCanvas.selectColor == anchor.action / 32) {
					System.out.println("---tempSelectColor==" + GameCanvas.selectColor);
					GameCanvas.matchColor = GameCanvas.selectColor;
					processSelection();
				} else {
					GameCanvas.matchColor = 0;
					GameCanvas.armedColor = -1;
					GameCanvas.readyAttackAction = 0;
					GameCanvas.timeBonusAction = 0;
					GameCanvas.normalAttackAction = 0;
					GameCanvas.randomBombAction = 4;
				}
			}

		}
		// A cross passes the combined size, so two cells in the row and three in the column give
		// 6; assignVariant acts on four or more.
		if (rowMatches.size() >= 2 && colMatches.size() >= 2) {
			assignVariant(anchor, rowMatches.size() + colMatches.size()+ 1);
		} else {
			if (rowMatches.size() >= 2) {
				assignVariant(anchor, rowMatches.size() + 1);
			}
			if (colMatches.size() >= 2) {
				assignVariant(anchor, colMatches.size() + 1);
			}
		}

		if (rowMatches.size() >= 2 || colMatches.size() >= 2) {
			matchCount++;
		}


		// objetivo del nivel alcanzado
		if (bossStage == false && GameCanvas.gameType != 1 && GameCanvas.currentMode == 10   ) {
			if (goalProgress >= GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][1] ) {
				GameCanvas.playSeconds = (int) ((3600000L - GameCanvas.gameTimer.remaining()) / 1000L);
			
				for (int rIndex = 0; rIndex < 9; rIndex++) {
					for (int j = 0; j < 7; j++) {
						if (grid[rIndex][j] == -2 || grid[rIndex][j] == -1) {
							continue;
						}
						Board mA;
						if ((mA = GameCanvas.actorPool[grid[rIndex][j]]).special
								&& mA.inState(0)) {
							mA.startAction(21 + (mA.color << 5));
						}
					}

				}
				canvas.setMode(92);
			}
		}
	}
	static void addCombo() {
		GameCanvas.comboCount++;
		GameCanvas.bannerActive = true;
		if (GameCanvas.comboCount >= 2 && GameCanvas.currentMode == 10) {
			GameCanvas.bannerActive = true;
			if (GameCanvas.comboCount >= 20) {
				GameCanvas.coolShowing = true;
			}
		}
		if (GameCanvas.comboCount > maxCombo) {
			maxCombo = GameCanvas.comboCount;
		}
		GameCanvas.lastComboTime = System.currentTimeMillis();
		// comboCount is raised to at least 3 after maxCombo is recorded, and the bonus is 10 per
		// full three, capped at 99: a count of 4 gives 10, 6 gives 20, and 30 gives 100, which is
		// capped to 99.
		if (GameCanvas.comboCount < 3) {
			GameCanvas.comboCount = 3;
		}
		if ((comboBonus = 10 * (GameCanvas.comboCount / 3)) > 99) {
			comboBonus = 99;
		}
		GameCanvas.scorePopupRise = 0;
		scoreDirty = true;
	}
	final void clearPiece(Board piece) {
		// Every call adds comboBonus to score and counts a hit, even when a rock overlay absorbs
		// it and the cell stays.
		score += comboBonus;
		hitCount++;
		if (piece.overlay != null) { //Rocks
			piece.effectFrame = 34;
			piece.effectState = 2;
		} else {
			GameCanvas.playEffect(0);
			// State 5 starts the clear, and updateCell finishes it.
			piece.state = 5;
			piece.setAction((piece.color << 5) + 14,true);
			if (piece.special) {
				piece.setAction(piece.specialAction(piece.action), true);
			}
		}
	}
	private Board spawnCell(int row, int col, int currentx, int currenty, boolean avoidLines, boolean special) {
		int cellColor= 0;
		Board m;
		// Scripted boards take their colors from scriptGrid, and there the cell at row 6, column 1
		// is always special.
		if (((GameCanvas.levelIndex == 0 && GameCanvas.stageIndex == 0
				&& GameCanvas.scriptActive)
				&& (GameCanvas.scriptRow <= 0)
				&& (GameCanvas.gameType == 0))
				|| (GameCanvas.gameType == 2 && GameCanvas.scriptRow <= 0)) {

			cellColor = GameCanvas.scriptGrid[row][col];
			if ((row == 6 && col == 1)) {
				m = createCell(cellColor, row, col, currentx, currenty, true);
				return m;
			} else {
				m = createCell(cellColor, row, col, currentx, currenty, special);
				return m;
			}

		} else {
			if (GameCanvas.gameType == 1) {
				cellColor = Rng.range(0, 4);
			} else {
				// The random color runs from 0 to the stage's color count (levelTable column 0)
				// minus one; gameType 1 uses Rng.range(0, 4).
				cellColor = Rng.range(0, GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][0] - 1);
			}
			if (!avoidLines) {
				m = createCell(cellColor, row, col, currentx, currenty, special);
				return m;
			}
			// evita generar tres del mismo color en línea
			do {
				// Boards are built bottom-up and left to right, so the two cells to the left and
				// the two below are already set. The color steps up, wrapping to 0, until it makes
				// no third in either line; with two 2s to the left, color 2 becomes 3.
				int left = (col - 1) < 0 ? -1 : GameCanvas.actorPool[grid[row][col - 1]].color;

				int left2 = (col - 2) < 0 ? -1 : GameCanvas.actorPool[grid[row][col - 2]].color;

				int up = (row - 1) < 0 ? -1 : GameCanvas.actorPool[grid[row - 1][col]].color;

				int up2 = (row - 2) < 0 ? -1 : GameCanvas.actorPool[grid[row - 2][col]].color;
				boolean colorOk = false;
				if ((left != left2) || (left != cellColor)) {
					if ((up != up2) || (up != cellColor)) {
						colorOk = true;
					}
				}

				if (!colorOk) {
					cellColor++;
					if (cellColor >= GameCanvas.levelTable[GameCanvas.levelIndex][GameCanvas.stageIndex][0]) {
						cellColor = 0;
					}
				} else {
					break;
				}
			} while (true);
		}
		m = createCell(cellColor, row, col, currentx, currenty, special);
		return m;
	}
	private static Board createCell(int color, int row, int col, int currentx, int currenty, boolean special) {
		Board m;
		// The starting action is the color's idle action, color << 5, and the new slot is entered
		// in grid right away.
		m = create(CELL, colorOffsets[color], currentx << 8, currenty << 8, false);
		m.color = color;
		m.gridRow = row;
		m.gridCol = col;
		grid[row][col] =(short) m.slot;
		if (special) {
			m.special = true;
			// Special cells switch to the special idle action, offset 15.
			m.setAction(m.specialAction(m.action), true);
		}
		return m;
	}

}
