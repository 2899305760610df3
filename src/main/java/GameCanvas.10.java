import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas implements Runnable
{
  private static final String[] resourceNames;
  public static Sprite[] objects;
  public static Animation[] groups;
  public static byte[] keyBuffer;
  public static Board[] actors;
  private static short[] actorNext;
  private static short[] timers;
  static int pendingCount;
  private static short[] cellTypes;
  private static byte[] levelBytes;
  private static short[][] levelData;
  static byte[][][] mapCells;
  static int stepCount;
  static int speed;
  static int lastKey;
  private static int activeHead;
  private static Board currentActor;
  private static boolean dirty;
  static byte cursorX3;
  static byte cursorY3;
  static byte selectX;
  static byte selectY;
  static int selectedIndex;
  static int turnPhase;
  static int hoverIndex;
  private static short[] timers2;
  public static int[] positions;
  private static short[] actorSlots;
  private static int cursorStep;
  private static int[] stageSizes;
  static int stageIndex;
  static int ammo;
  static final short[][][] levelTable;
  private static Image bannerImage2;
  private static int barOffset;
  private static int frameCounter;
  static boolean showPrompt;
  private static int slideFrame;
  private static int bannerY2;
  private static int bannerY;
  private static int dialogY;
  private static boolean isExit;
  private static int rowIndex;
  static int totalScore;
  static Timer frameTimer;
  private static int scrollSpeed;
  private static int scrollY2;
  private static int blinkFrame;
  private static int softkeyX;
  private static int softkeyY;
  private static int confirmType;
  private static boolean isNumCode;
  private static boolean softkey;
  private static boolean toTitle;
  private static int bombs;
  static int healthBarWidth;
  static Timer bgMusic;
  private static int scoreValue;
  static Graphics screenGraphics;
  static int mode3;
  private static int musicSetting;
  private static boolean levelOpen;
  private static boolean bonusOpen;
  public static String[] strings;
  static boolean forceReset;
  private static short[][] scriptData;
  static int bonusLevel2;
  static boolean scriptDone;
  private static Board playerState;
  static short[][] spawnTable;
  private static Image[] digitImages2;
  private static int[] imageCounts;
  static int levelIndex;
  private static Image numberSheet;
  private static Image iconSheet;
  private static Image barImage;
  private static byte[][][] fontTiles;
  private static byte[][][] textBitmaps;
  private static byte[][][] glyphBitmaps;
  private static int currentMidi;
  private static String[] midiNames;
  private static int rightSelection;
  private static int leftSelection;
  private String[] imageNames;
  private static Player player;
  private VolumeControl volumeControl;
  static int modeFlag;

  private static void loadStrings()
  {
    DataInputStream dataInputStream;
    try
    {
      dataInputStream = new DataInputStream("/s.bin".getClass().getResourceAsStream("/s.bin"));
      strings = new String[dataInputStream.readUnsignedShort()];
      for(int i = 0; i < strings.length; i++)
        strings[i] = dataInputStream.readUTF();
      dataInputStream.close();
      levelTable[levelIndex] = TableReader.readRows(levelIndex * 10, 10);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void drawLabel()
  {
    drawBitmapText(textBitmaps[22 + GameCanvas.bonusLevel2], screenGraphics, 40, 230, 160, 0, 16777215);
  }

  /**
   * Positions the marker and the player actor from the current script row; a -1 in the row hides
   * that actor by moving it off screen.
   */
  private static void placeScriptActors()
  {
    if (forceReset) {
      if (scriptData[bonusLevel2][1] != -1){
    	  Board.row = scriptData[bonusLevel2][1];
          Board.column = scriptData[bonusLevel2][2];
          // Coordinates are fixed point with 8 fraction bits; column 2 gives x = (66 + 46) << 8 =
          // 28672.
          Board.marker.x = ((66 + Board.column * 23) << 8);
          Board.marker.y = ((220 - Board.row * 22) << 8);
      }else{
          Board.marker.x = -100;
          Board.marker.y = -100;
      }

    }
    if (scriptData[bonusLevel2][3] !=-1){
        playerState.setAction(scriptData[bonusLevel2][3], false);
        playerState.x = (scriptData[bonusLevel2][4] << 8);
        playerState.y = (scriptData[bonusLevel2][5] << 8);
    }else {
        playerState.x = -100 << 8;
        playerState.y = -100 << 8;
    }
  }
  
  /**
   * Loads a level in steps, one step per call, so the caller can redraw a progress screen between
   * steps; the return value is the current step, and 100 or more means the level is ready.
   */
  private int loadLevel()
  {
    String str = null;
    try
    {
    
      // Step 0 decides boss stage and training mode; training runs on the first stage of level 0
      // in mode3 0, or always in mode3 2.
      if (scoreValue <= 0)
      {
        if ((stageIndex != stageSizes[levelIndex] - 1) || (mode3 != 0))
          Board.isBossStage = false;
        else
          Board.isBossStage = true;
        loadStrings();
        if (((levelIndex == 0) && (stageIndex == 0) && (mode3 == 0)) || (mode3 == 2))
        {
          forceReset = true;
          int i = 1;
          if (i != 0)
          {
            bonusLevel2 = 0;
            System.out.println("InitTraining");
            loadStrings();
            scriptData = TableReader.readRows(41, Integer.parseInt(strings[40]));
            spawnTable = TableReader.readRows(66, 9);
          }
        }
        else
        {
          forceReset = false;
        }
        scoreValue = 1;
      }
      else if (scoreValue < 2)
      {
        unloadLevel(true);
        scoreValue = 2;
      }
      else if (scoreValue < 3)
      {
        scoreValue = 3;
      }
      else if (scoreValue < 3 + objects.length)
      {
    	int i;
        if ((i = scoreValue - 3) != 7)
          loadSprite(i, true);
        scoreValue += 1;
      }
      else if (scoreValue < 68)
      {
        scoreValue += 1;
      }
      else if (scoreValue == 68)
      {
        scoreValue = 69;
      }
      else if (scoreValue == 69)
      {
        scoreValue = 70;
      }
      else if (scoreValue == 70)
      {
        scoreValue = 71;
      }
      else if (scoreValue == 71)
      {
        scoreValue = 72;
      }
      else if (scoreValue == 72)
      {
        scoreValue = 73;
      }
      else if (scoreValue == 73)
      {
        scoreValue = 80;
      }
      else if (scoreValue == 80)
      {
        if (numberSheet == null)
          numberSheet = loadImage("/s_num.img");
        if (iconSheet == null)
          iconSheet = loadImage("/hint.img");
        if ((Board.isBossStage) && (barImage == null))
          barImage = loadImage("/bossHpBG.png");
        scoreValue = 90;
      }
      else if (scoreValue == 90)
      {
        int j = levelIndex;
        try
        {
          if (digitImages2 == null)
          {
            digitImages2 = new Image[imageCounts[j]];
            for (int k = 0; k < imageCounts[j]; k++)
              digitImages2[k] = Image.createImage("/l" + j + "/" + "l" + j + "_" + k + ".png");
          }
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        scoreValue += 1;
      }
      else if (scoreValue < 99)
      {
        scoreValue += 1;
      }
      else if (scoreValue == 99)
      {
        // An empty array rather than null, so code that reads actorSlots.length after resetGame
        // does not fail.
        actorSlots = new short[0];
        resetGame();
        scoreValue += 1;
      }
      else if (scoreValue == 100)
      {
        Board.spawn(15, 0, 0, 0, false);
        closePlayer();
        if (levelOpen)
        {
          if (Board.isBossStage)
            playMidi(5, -1);
          else if (mode3 == 1)
            playMidi(5, -1);
          else
            playMidi(7, -1);
        }
        if (forceReset)
          barOffset = -50;
        else
          barOffset = 0;
        frameCounter = -10;
        // In mode3 0 the round length comes from column 3 of the stage row, in seconds, so a value
        // of 90 gives a 90000 ms timer; other modes get a fixed 60 seconds.
        if (mode3 == 0){
          bgMusic.setDuration(levelTable[levelIndex][stageIndex][3] * 1000);
          bgMusic.reset();
          frameTimer.reset();
        } else {
          totalScore = 60;
          bgMusic.setDuration(60000L);
          bgMusic.reset();
          frameTimer.reset();
        }
        // Training starts in state 113 with the timers left stopped; a normal stage starts in
        // state 10 and starts both timers.
        if (forceReset)
        {
          bonusLevel2 = 0;
          playerState = Board.spawn(14, 0, -25600, -25600, false);
          playerState.delay = 20;
          scriptDone = false;
          placeScriptActors();
          setState(113);
        }
        else
        {
          setState(10);
          bgMusic.start();
          frameTimer.start();
        }
        cursorX3 = -1;
        cursorY3 = -1;
        selectX = -1;
        selectY = -1;
        selectedIndex = -1;
        turnPhase = 0;
        healthBarWidth = 36;
        if (actors != null)
          for (int m = 0; m < actors.length; m++)
            actors[m].target = null;
        bombs = 2;
        Board.hitCount = 0;
        Board.missCount = 0;
        modeFlag = 0;
        Board.comboCount = 0;
        showPrompt = false;
        ammo = 0;
        if (mode3 != 0)
          Board.score = 0;
        if (mode3 == 0)
          Board.score = musicSetting;
        System.gc();
      }
      str = "loading level " + scoreValue + "%, : ";
    }
    catch (Exception e)
    {
      logError("CGame LoadLevel", e);
    }
    return scoreValue;
  }

  private static void releaseDigitImages()
  {
    if (digitImages2 != null)
    {
      for (int i = 0; i < imageCounts[levelIndex]; i++)
        digitImages2[i] = null;
      digitImages2 = null;
    }
  }

  private static void loadLoadingFont()
  {
    try
    {
      fontTiles = null;
      DataInputStream input = new DataInputStream("/loadingfont.bin".getClass().getResourceAsStream("/loadingfont.bin"));
      short s = input.readShort();
      fontTiles = new byte[s][][];
      for (int i = 0; i < s; i++)
      {
        // The per-entry glyph count is a signed byte, so an entry can hold at most 127 glyphs.
        int j = input.readByte();
        fontTiles[i] = new byte[j][18];
        for (int k = 0; k < j; k++)
          input.read(fontTiles[i][k], 0, 18);
      }
    }
    catch (IOException e)
    {
    }
  }

  private static void loadGameFont()
  {
    try
    {
      textBitmaps = null;
      DataInputStream input = new DataInputStream("/gamefont.bin".getClass().getResourceAsStream("/gamefont.bin"));
      short s = input.readShort();
      textBitmaps = new byte[s][][];
      for (int i = 0; i < s; i++)
      {
        int j = input.readByte();
        textBitmaps[i] = new byte[j][18];
        for (int k = 0; k < j; k++)
          input.read(textBitmaps[i][k], 0, 18);
      }
    }
    catch (IOException e)
    {
    }
  }

  private static void loadMenuFont()
  {
    try
    {
      glyphBitmaps = null;
      DataInputStream input = new DataInputStream("/menufont.bin".getClass().getResourceAsStream("/menufont.bin"));
      short s = input.readShort();
      glyphBitmaps = new byte[s][][];
      for (int i = 0; i < s; i++)
      {
        int j = input.readByte();
        glyphBitmaps[i] = new byte[j][18];
        for (int k = 0; k < j; k++)
          input.read(glyphBitmaps[i][k], 0, 18);
      }
    }
    catch (IOException e)
    {
    }
  }

  /**
   * Draws each decimal digit from fontTiles entries 0 to 9 at a fixed place starting at x 115, y
   * 305, 12 pixels apart; the x, y and anchor arguments are not used. A negative value gives a "-"
   * that parseInt cannot read.
   */
  private int drawNumber(int value, Graphics graphics, int x, int y, int anchor)
  {
    int i = 115;
    String str = value + "";
    for (int j = 0; j < str.length(); j++)
    {
      drawBitmapText(fontTiles[(0 + Integer.parseInt(str.substring(j, j + 1)))], graphics, i, 305, -1, 0, 0);
      i += 12;
    }
    return i;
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
        // Wraps when the next glyph would pass the width; a width of -1 turns wrapping off.
        if ((x - startX + 12 > width) && (width != -1))
        {
          y += 15;
          x = startX;
        }
      }
    }
    else if (align == 2)
    {
      // Centred mode: full lines of width/12 glyphs start at x - width/2, and the last short line
      // is centred on x by itself. A width below 12 makes perLine 0 and the division fails.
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
        // With 3 leftover glyphs the line starts 18 pixels left of x (3 * 12 / 2).
        int drawX = x - (rest * 12 >> 1);
        for (int i = glyphs.length - rest; i < glyphs.length; i++)
        {
          drawGlyph(glyphs[i], graphics, drawX, y, color);
          drawX += 12;
        }
      }
    }
    return y;
  }

  // Plots a 12x12 one-bit glyph, most significant bit first
  private static void drawGlyph(byte[] glyph, Graphics graphics, int x, int y, int color)
  {
    // Glyphs starting off a 240x320 screen are skipped; glyphs partly off screen are still drawn.
    if (x >= 240)
      return;
    if (y >= 320)
      return;
    graphics.setColor(color);
    int j = 7;
    int k = 0;
    int px = x;
    int py = y;
    for (int i = 0; i < 12; i++)
    {
      for (int m = 0; m < 12; m++)
      {
        // j walks bits 7 down to 0 of byte k; a row takes 12 bits, so rows are not byte aligned
        // and the bytes run on across rows.
        int n = (glyph[k] & 0xFF) & 1 << j;
        if (--j < 0)
        {
          j = 7;
          k++;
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
   * Clears all level state and drops sprite and animation frame data so the garbage collector can
   * free them before the next level is loaded.
   */
  private void unloadLevel(boolean freeAll)
  {
    positions = null;
    actorSlots = null;
    cellTypes = null;
    levelBytes = null;
    levelData = null;
    mapCells = null;
    stepCount = -1;
    speed = -1;
    activeHead = -1;
    dirty = false;
    resetKeys();
    resetActorList();
    cursorStep = 0;
    stepCount = -1;
    speed = -1;
    activeHead = -1;
    currentActor = null;
    dirty = false;
    clearCounters();
    timers2[0] = 0;
    timers2[1] = 0;
    timers2[2] = 0;
    timers2[3] = 0;
    System.gc();
    for (int i = 0; i < objects.length; i++)
      objects[i] = null;
    for (int j = 0; j < groups.length; j++)
      groups[j].frameData = null;
    keyBuffer = null;
    System.gc();
  }

  /**
   * Does nothing when the sprite is already loaded, so running the loading steps again does not
   * reload it.
   */
  private static void loadSprite(int index, boolean force)
  {
    if (objects[index] == null)
    {
      objects[index] = new Sprite();
      objects[index].load(resourceNames[index]);
      objects[index].setOffset(0, 0);
      objects[index].init();
    }
    new StringBuffer().append("loadGli : ").append(index).toString();
  }

  /**
   * Big-endian join of up to 4 bytes; with length 2 and bytes 0x01 0x2C the result is 300.
   */
  static int readPacked(byte[] data, int offset, int length)
  {
    int i = 0;
    for (int j = 0; j < length; j++)
      i = i << 8 | data[(offset + j)] & 0xFF;
    return i;
  }

  /**
   * The low byte is masked so its sign does not spread into the high byte; 0x01 and 0xFF give 511.
   */
  static short makeShort(byte high, byte low)
  {
    return (short)(high << 8 | low & 0xFF);
  }

  private static void setVolume(int level)
  {
    VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
    control.setLevel(level * 20);
  }

  private void releaseAudio()
  {
    if (player != null)
      player = null;
    if (volumeControl != null)
      volumeControl = null;
    System.gc();
  }

  private void initAudio()
  {
    try
    {
      player = Manager.createPlayer(getClass().getResourceAsStream(imageNames[0] + ".wav"), "audio/x-wav");
      player.realize();
      player.setLoopCount(1);
      volumeControl = (VolumeControl)player.getControl("VolumeControl");
      volumeControl.setLevel(leftSelection * 20);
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
   * Plays effect 0 with the shared player only when bonusOpen is set; other ids do nothing.
   */
  static void playEffect(int id)
  {
    if (bonusOpen)
      try
      {
        switch (id)
        {
        case 0:
          player.start();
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
   * Starts a different MIDI track only when music is on and the index changes; asking again for
   * the current track leaves it playing.
   */
  private static void playMidi(int index, int loopCount)
  {
    if (levelOpen)
      try
      {
        if ((index >= 0) && (currentMidi != index))
        {
          closePlayer();
          currentMidi = index;
          String str = midiNames[index] + ".mid";
          player = Manager.createPlayer("".getClass().getResourceAsStream(str), "audio/midi");
          player.realize();
          player.prefetch();
          currentMidi = index;
          // The volume is set again after start, so the level that stays is rightSelection itself,
          // not times 20.
          setVolume(rightSelection * 20);
          player.setLoopCount(loopCount);
          player.start();
          setVolume(rightSelection);
        }
      }
      catch (Exception e)
      {
        System.out.println(new StringBuffer().append("playsound=").append(e.toString()).toString());
      }
  }

  /**
   * Resets currentMidi so the next playMidi call always reopens a track, even the same one.
   */
  private static void stopMusic()
  {
    currentMidi = -1;
    try
    {
      if (player != null)
      {
        player.stop();
        System.gc();
      }
    }
    catch (Exception e)
    {
    }
  }

  private static void resumeMusic()
  {
    currentMidi = -1;
    try
    {
      if (player != null)
      {
        player.start();
        System.gc();
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Stops and frees the player; any error while stopping is ignored so the caller can always move
   * on.
   */
  public static void closePlayer()
  {
    currentMidi = -1;
    try
    {
      if (player != null)
      {
        player.stop();
        player.close();
        player = null;
        System.gc();
      }
    }
    catch (Exception e)
    {
    }
  }

  static byte readSignedByte(DataInputStream in)
  {
    try
    {
      return (byte)in.readByte();
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }

  static byte readUnsignedByte(DataInputStream in)
  {
    try
    {
      return (byte)(in.readByte() & 0xFF);
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }

  /**
   * Read by hand in big-endian order; each helper turns a checked IOException into whatever
   * rethrow returns, so callers need no try block.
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
   * Draws through the shared screen Graphics and always with top-left anchor (20), whatever anchor
   * is passed; errors are logged and the draw is skipped.
   */
  public static void drawRegionSafe(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor)
  {
    try
    {
      screenGraphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, 20);
    }
    catch (Exception e)
    {
      System.out.println("drawRegion()------->Exception");
    }
  }

  /**
   * Prints the error in red on the screen as well as to the console.
   */
  private static void logError(String where, Exception e)
  {
    screenGraphics.setColor(16711680);
    screenGraphics.drawString(where, 10, 10, 20);
    screenGraphics.drawString(e.toString(), 0, 50, 20);
    System.out.println(new StringBuffer().append("Catch Exception in: ").append(where).toString());
    e.printStackTrace();
  }
}
