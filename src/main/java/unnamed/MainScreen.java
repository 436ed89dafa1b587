/*
 * Runs a game on a 208-pixel-square canvas. A run method re-queued through callSerially advances
 * whichever screen screenState names. Key events set flags and a held-key mask that the menus and
 * the player read, and paint draws the matching screen. Entities, map objects and particles live
 * in parallel arrays indexed by slot, with -1979 marking empty entries, and a list of solid
 * 8-pixel cells serves movement, shots and sight checks. Settings and three save slots go to
 * record stores in a fixed field order, and some images are rebuilt from packed palette data as
 * in-memory PNG files.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The canvas is also the Runnable handed to callSerially and the listener of its six sound
 * players, so timing, input, drawing, storage and audio all share the fields below. callSerially
 * runs it on the event thread, the same thread that delivers key events.
 */
public final class MainScreen extends GameCanvas implements Runnable, PlayerListener {
    /**
     * Face 0, style 0 and size 8 are the system face, plain style and small size. Every text
     * measurement in wrapText and in the draw helpers uses this font.
     */
    public static Font font = Font.getFont(0, 0, 8);
    /**
     * One extra pixel of leading on top of the font height. messageLineStep, messageAreaHeight, margin and
     * innerGap in the static block are all derived from this value.
     */
    public static int lineHeight = font.getHeight() + 1;
    /**
     * Set by loadImages to the number of ids in the batch. drawIntroScreens compares
     * imageLoadIndex against it to choose between the loading grid and the finished text bar.
     */
    public int imageLoadCount = 0;

    // Settings

    public static boolean soundEnabled;
    /**
     * Both volumes run from 0 to 100 in steps of 5 on the options screens and go straight to
     * VolumeControl.setLevel. The settings record stores each as a single byte.
     */
    public static byte soundVolume;
    public static boolean musicEnabled;
    public static byte musicVolume;

    // Record store access for the settings and the saves

    public RecordStore recordStore         = null;
    /**
     * The record-store fields are shared by every settings and save method. Each method opens its
     * store into them and closeStores nulls them in a finally block, so only one store operation
     * may be in progress at a time.
     */
    public RecordEnumeration recordEnum    = null;
    public ByteArrayOutputStream saveBuffer        = null;
    public DataInputStream saveInput               = null;

    /**
     * The game action (getGameAction) of the last key pressed. 9999 matches none, so it leaves
     * every key flag false. updateKeys compares it with the actions 8, 2, 5, 1 and 6 as an
     * alternative to the key codes.
     */
    public static int gameAction           = 9999;
    /**
     * Bit mask of held directions and fire. keyPressed and keyReleased update it one key at a
     * time, and updatePlayer reads it once per frame. Firing a single-shot weapon clears it to 0.
     */
    public static int keyState            = 0;
    /**
     * These flags describe only the most recent key event. updateKeys rewrites all of them at
     * once, so no earlier key stays true.
     */
    public static boolean leftSoftPressed;
    public static boolean rightSoftPressed;
    public static boolean firePressed;
    public static boolean leftPressed;
    public static boolean rightPressed;
    public static boolean upPressed;
    public static boolean downPressed;
    public static boolean key0Pressed;

    // Game state that is saved and loaded

    public static int cursorY, score, hurtTimer, currentWeapon, type0Weapons, type1Weapons, type0Health, type1Health, defuseTarget, defuseProgress, hackTarget, hackProgress, dataPickups, shotsFired, shotsHit;
    /**
     * Ammunition for the weapons whose bits are 32, 64, 256 and 512. Pickups add to them, and the
     * status bar shows the one that matches currentWeapon.
     */
    public static int burstAmmo, flamerFuel, rocketAmmo, weapon512Ammo;
    /**
     * Derived each frame in updatePlayer from keyState bit 4.
     */
    public static boolean leftHeld;
    /**
     * Per-slot entity tables of 300 entries from allocateEntities. offsetX and offsetY place the
     * sprite relative to posX and posY, spriteFrame is the frame to draw, and entityFrame is the
     * walk or idle step counter.
     */
    public static byte[] offsetX, offsetY, spriteFrame, entityFrame;
    /**
     * For units on a route, the index into entityCells of the current target cell.
     */
    public static int[] waypointIndex;
    /**
     * Entity state: 0 only refreshes the sprite, 1 scans in place, 2 patrols or sweeps, 3 attacks
     * or is in flight, 6 is dying and 7 dead. isActive treats 6 and 7 as inactive.
     */
    public static byte[] entityState;
    /**
     * Per-slot byte timers whose meaning depends on the type. delayTimer is a burst or cooldown
     * count, entityTimer a countdown or remaining range, animTimer a death or sweep counter, and
     * entityParam a message code, pickup reward or progress count.
     */
    public static byte[] delayTimer, entityTimer, animTimer, entityParam;
    public int spawnCount, dropCount;
    /**
     * Volley clock shared by all type-11 units, counting from 0 to 30. Eight shots leave on each
     * of the counts 3, 6, 9, 12, 15 and 18.
     */
    public int volleyTimer = 0;
    /**
     * Code of the open message. The next and previous lookups and messageIconFrame use it; it is
     * -1 until a message opens.
     */
    public int messageCode = -1;
    /**
     * Set when a pickup or trigger opens a message during play, so that the release of a key held
     * at that moment does not at once page through or close the new message.
     */
    public boolean skipNextKey = false;
    /**
     * Spacing between message lines. openMessage divides messageAreaHeight by it to get
     * linesPerPage.
     */
    public static final int messageLineStep;
    public static int cellRows;
    /**
     * Map-object tables, allocated by loadLevelFile with 20 slots beyond the file's object count
     * so that objects added during play have room. objectKind is 10 for nodes, 11 for sliding
     * plates, 12 for trigger pads and -1 for a spent pad.
     */
    public byte[] objectKind;
    /**
     * Set to 1000 for every object read from the level file. Only sprite-53 objects take damage in
     * tryHitEntity.
     */
    public int[] objectHealth;
    /**
     * nodeGroups is an object's own group number and linkGroup the group it points at. A negative
     * linkGroup marks a broken link. For plates, linkGroup 1 blocks their path, 2 means sliding
     * and 0 leaves the path free.
     */
    public byte[] nodeGroups;
    public byte[] linkGroup;
    /**
     * For a destroyed object, a count toward 20 that times its explosion. For a sliding plate, the
     * slide distance in pixels.
     */
    public byte[] objectTimer;
    /**
     * An objectX of -1979 marks an empty object slot; positions are world pixels.
     */
    public int[] objectX;
    public int[] objectY;
    /**
     * Milliseconds left on the current intro screen. run subtracts 70 per tick, and fire skips the
     * wait by setting 0.
     */
    public static int stateTimer;
    /**
     * The slot menu (20 or 21) that opened the overwrite prompt. Screen 22 returns there, and uses
     * it to decide between a new game and a load.
     */
    public static int lastIndex;
    /**
     * Full-screen picture of the splash, ending and game-over screens, drawn centred.
     */
    public static Image backgroundImage;
    /**
     * badgeImage and menuArtImage belong to the menu background and are released when a level
     * starts.
     */
    public static Image badgeImage;
    public static Image menuArtImage;
    /**
     * Number of flame colours, taken once so that drawFlameJet can scale its colour index.
     */
    public static final int flameColorCount;
    /**
     * Size of backBuffer, 312 pixels square once drawWorld creates it.
     */
    public int bufWidth = 0;
    public int bufHeight = 0;
    /**
     * Forces the whole status bar to be repainted on the next world draw. The dirty flags further
     * down repaint only single parts of it.
     */
    public boolean needsRedraw = true;
    /**
     * Only written to and read from save slots.
     */
    public static int hintFlag;
    /**
     * True while a message or the objectives list covers the world; updateFrame freezes the game
     * for that time.
     */
    public static boolean showingMessage;
    /**
     * Set together with showingMessage when the list is the objectives list rather than a story
     * message; paging and closing differ for it.
     */
    public static boolean showingObjectives;
    /**
     * listCursor moves along with paging. highlightRow is the selected row of the main, pause,
     * quit and slot menus, and optionsRow that of the options screens.
     */
    public static int listCursor, highlightRow, optionsRow;
    /**
     * Opening animation step of the menus, 0 to 15. run raises it once per tick, the drawing
     * slides cells in as it grows, and 15 means fully open and ready for input.
     */
    public int animStep = 0;
    /**
     * -1 before the first fadeOut, 0 while a menu is opening after that, and 1 once animStep has
     * reached 15. drawBackground slides the menu art in only while it is negative.
     */
    public int fadeDone = -1;
    public static int bestRecord = 9999;
    public static int frameCounter = 0;
    public static boolean optionFlag;
    // trailing IEND chunk of a PNG file
    public static byte[] pngEndChunk = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    private String[] soundNames = new String[6];
    public static int stageNumber;
    public static int scoreTotal;
    public static int timeLeft;
    public static int levelScore;
    // -1979 marks an empty slot
    public static int[] posX;
    /**
     * posX and posY are world pixel positions of each slot. Slot 0 is the player, and a posX of
     * -1979 frees a slot for findFreeSlot.
     */
    public static int[] posY;
    /**
     * Per-type counts of active entities, rebuilt on every updateAllEntities pass and read by
     * pendingGoalMask and the objectives list.
     */
    public int type2Count;
    public int type12Count;
    public int type7Count;
    public int type11Count;
    public int type102Count;
    public int type13Count;
    public int type5And6Count;
    public int type101Count;
    /**
     * Slot of a type-100 exit entity, remembered during the counting pass. drawWorld points an
     * arrow at it once every goal is met.
     */
    public int exitIndex;
    public int stageValue;
    public TiledLayer tileLayer;
    /**
     * Sprite frame of each object. For plates it picks the slide direction, and for sprites 35, 37
     * and 39 it is the first frame of a two-frame pair.
     */
    public int[] objectFrame;
    /**
     * True when image 62 is in the cache at level start. It picks the p1 palette sheet over p2,
     * sprite 92 over 91 for type 10, and the alternate colours for bursts and shot dots.
     */
    public static boolean useAltPalette;
    /**
     * Set for one frame when slot 0 reaches the exit while goals remain; drawWorld then shows
     * string 41 next to it.
     */
    public static boolean exitShut;
    /**
     * Lets the exit open its level text only on the first contact. A later contact finishes the
     * level.
     */
    public static boolean exitMessageShown;
	/**
	 * Derived each frame in updatePlayer from keyState bit 32.
	 */
	public static boolean rightHeld;
	/**
	 * Height left for message text: 158 minus one line and 3 pixels of padding.
	 */
	public static final int messageAreaHeight;
	/**
	 * Count of sprite-50 and sprite-53 objects that still hold a positive link, recounted on every
	 * updateObjects pass. Goal bit 2048 stays pending while it is nonzero.
	 */
	public int activeSwitches;
	/**
	 * Map size in 8-pixel cells, set by setMapSize. A cell index is cellCols * row + column.
	 */
	public static int cellCols;
	/**
	 * Unordered list of solid cell indices, not a bitmap, sized to a fifth of all cells. Once it
	 * is full, addIntToSlot returns -1 and further cells are not recorded.
	 */
	public static int[] solidCells;
	/**
	 * Map size in 32-pixel tiles, after loadLevelFile divides the cell counts by 4.
	 */
	public int mapTileCols;
	public int mapTileRows;
	/**
	 * Holds the three tile layers; updateBuffer paints it into backBuffer.
	 */
	public LayerManager layers;
	/**
	 * Ground-layer cells are 1 wherever the level file has a nonzero value. moveEntity lets
	 * type-21 shots fly over those cells even where they are solid.
	 */
	public TiledLayer groundLayer;
	public TiledLayer backgroundLayer;
	public TiledLayer foregroundLayer;
	/**
	 * Time of the last processed tick. run waits until 70 ms have passed since then.
	 */
	public static long lastFrameTime;
	/**
	 * 13 rows and 13 columns of 16-pixel cells cover the 208-pixel screen for drawPattern.
	 */
	public int patternRows = 13;
	/**
	 * Logo reveal step, 0 to 5, passed to drawPattern as the pattern index.
	 */
	public int logoFadeStep = 0;
	/**
	 * Set after initSprites, so the splash screen loads its images and starts the music only once.
	 */
	public static boolean loaded;
	//Buffer used for building strings without allocating new ones each time
	public static final StringBuffer textBuffer = new StringBuffer();
	//Sprites of the current level
	public Sprite[] sprites = null;
	//PNG IEND chunk: zero length, "IEND" and its CRC
	public static byte[] pngTrailer = {
			0,
			0,
			0,
			0,
			73,
			69,
			78,
			68,
			-82,
			66,
			96,
			-126};
	//Music player; null while no music plays
	private Player currentPlayer = null;
	
	//Shared random number generator
	public static final Random random;
	//Time when the level was started (ms), turned into elapsed time when it is finished
	public static long startTime;
	//Per-entity health values
	public static int[] entityHealth;
	//Goal bits of the current level not yet met; 0 once every goal is done
	public int pendingGoals;
	
	public static int particleCount;
	//Sprite id of each level object slot, parallel to objectX
	public int[] spriteIds;
	//Current UI screen state
	public static int screenState;
	/**
	 * Call counter that makes the loading grid advance on every third draw.
	 */
	public int animDelay = 0;
	/**
	 * Highlighted square of the 3 by 3 loading grid, 0 to 8.
	 */
	public int loadingGridCell = 0;
	/**
	 * Side of the square menu selection cells. drawCell and the menu layouts derive their
	 * positions from it.
	 */
	public static final int margin;
	/**
	 * A particle rests at particleTargetY once it falls to it. Velocities are kept in tenths of a
	 * pixel per tick.
	 */
	public int[] particleY = new int[50];
	public int[] particleTargetY = new int[50];
	public int[] particleVx = new int[50];
	public int[] particleVy = new int[50];
	//Per-particle horizontal and vertical acceleration, color, size and remaining life
	public int[] particleAccelX = new int[50];
	public int[] particleAccelY = new int[50];
	public int[] particleColor = new int[50];
	public int[] particleSize = new int[50];
	public int[] particleLife = new int[50];
	/**
	 * Off-screen copy of the tile layers around the view, rebuilt only when the view leaves it.
	 */
	public Image backBuffer = null;
	/**
	 * World position of the back buffer's top-left pixel.
	 */
	public int bufOriginX = 0;
	public int bufOriginY = 0;
	
	/**
	 * Per-frame draw list of depth-sorted sprites, cleared and refilled by drawWorld. drawOrder
	 * holds, for each entry, an object slot or 1000 plus an entity slot.
	 */
	public Sprite[] sortedSprites = null;
	public int[] drawOrder = null;
	public int[] drawX = null;
	public int[] drawY = null;
	/**
	 * Sort key of each entry, its sort line in world y. Entries with larger keys draw later and
	 * cover those above them.
	 */
	public int[] drawDepth = null;
	public int[] drawSpriteFrame = null;
	//Current level index
	public static int currentLevelIndex;
	//Goal flags of the current level
	public static int levelGoals;
	//Width of the map in pixels (used to scroll the camera)
	public static int mapPixelWidth;
	//Height of the map in pixels
	public static int mapPixelHeight;
	//Remaining horizontal distance to pan the camera
	public static int camPanX;
	//Remaining vertical distance to pan the camera
	public static int camPanY;
	//Camera X position on the map
	public static int camX;
	//Camera Y position on the map
	public static int camY;
	/**
	 * Whether any of the three slots holds a record. When false, the first main-menu row is
	 * hidden.
	 */
	public static boolean hasSavedGame;
	/**
	 * Game-over fade clock, advanced by 20 on each draw up to 140.
	 */
	public static int fadeTimer;
	
	//Lines of the message list
	public Vector listItems = null;
	//Number of lines shown per page of the message list
	public static int linesPerPage;
	//Current page index in the message list
	public static int pageIndex;
	//Total number of pages in the message list
	public static int pageCount;
	/** Main menu item labels */
	private Vector mainMenuItems = null;
	/**
	 * Labels read from the string resource in the constructor. Their sizes drive the menu
	 * wrap-around and the panel heights.
	 */
	private Vector pauseMenuItems = null;
	private Vector quitMenuItems = null;
	
	/**
	 * Labels of the options rows. The options screens need at least four entries, and six in the
	 * pause dialog.
	 */
	private Vector optionsMenuItems = null;
	//Currently selected save slot index
	private int activeSlot;
	
	/**
	 * Cached labels of the three slots. openMainMenu sets it to null so that they are rebuilt
	 * after a save.
	 */
	private Vector slotLabels = null;
    /**
     * Image cache by id, 119 entries; sprites[] uses the same ids.
     */
    public Image[] images = new Image[119];
    /**
     * Four corner frames for drawFrame, cut from image 108.
     */
    public Sprite frameCornerSprite = null;
    /**
     * Holds the strings read by getString, by key.
     */
    public Hashtable stringCache = new Hashtable();
    /**
     * Lookup table for the standard CRC-32 that crc32 computes, filled once in the static block.
     */
    public static int[] crcTable;
    /**
     * Write position in imageBytes while buildPngImage assembles a file.
     */
    public static int pngWritePos;
    /**
     * Where the current chunk's type begins, so that its CRC can be taken over type and data.
     */
    public static int chunkStart;
    public static int pngBufferSize;
    /**
     * The PNG being assembled. It is released right after Image.createImage decodes it.
     */
    public static byte[] imageBytes;
    /**
     * buildPngImage copies these 29 bytes and then overwrites byte 19 with the width and byte 23
     * with the height, one byte each, so both must be below 256.
     */
    public static byte[] pngHeader = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 0, 0, 0, 0,
            8, 3, 0, 0, 0};
    /**
     * players, playerFileNames and playerStarted are parallel arrays indexed by the same slot, 0 to 5.
     */
    private Player[] players = new Player[6];
    /**
     * playerFileNames holds the file each slot last loaded, so that playSound can reuse a player
     * for the same file.
     */
    private String[] playerFileNames = new String[6];
    /**
     * Kept by playerUpdate; playSound drops new sounds while any entry is true.
     */
    private boolean[] playerStarted = new boolean[6];
    /**
     * Type of slot 0 at level start, so that drawStats still knows it after the level tables are
     * freed.
     */
    public static int levelPlayerType;
    /**
     * Derived each frame in updatePlayer from keyState bits 2, 64 and 256.
     */
    public static boolean upHeld;
    public static boolean downHeld;
    public static boolean fireHeld;
    public static int globalCounter;
    public LayerManager layers2;
    /**
     * Eight colours that shot dots step through over their flight when the alternate palette is
     * on; the first entries are used at the start of the flight.
     */
    public static final int[] colorRamp;
    /**
     * Flame colours from the muzzle outwards, indexed by drawFlameJet.
     */
    public static final int[] flameColors;
    /**
     * Masks for drawPattern: each 0 paints a white 8-pixel square in the corner of a 16-pixel cell
     * over the logo. patternA has 14 zeros out of 16 and patternD has 4, so stepping from A to D
     * uncovers more of the picture.
     */
    public byte[][] patternA = {{0, 0, 0, 0}, {0, 1, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 1}};
    public byte[][] patternB = {{0, 0, 1, 0}, {0, 1, 0, 0}, {0, 0, 1, 0}, {1, 0, 0, 1}};
    public byte[][] patternC = {{1, 0, 1, 0}, {0, 1, 0, 1}, {1, 0, 1, 0}, {1, 0, 0, 1}};
    public byte[][] patternD = {{1, 1, 1, 0}, {0, 1, 1, 1}, {1, 0, 1, 1}, {1, 1, 0, 1}};
    /**
     * Pattern chosen by the last drawPattern call, or null for steps 0 and 5.
     */
    public byte[][] activePattern = null;
    public static final int innerGap;
    public static final int rightLimit;
    /**
     * Width of the pause, quit and options panels. drawPanel places it at x 30, so it is centred:
     * 30 + 148 + 30 = 208.
     */
    public int panelWidth = 148;
    public int pileY = 200;
    /**
     * Counter from 0 to 4, advanced on each world draw. It animates two-frame objects and blinks
     * the hack markers and the off-screen exit arrow.
     */
    public int animTick = 0;
    /**
     * bobPhase and bobOffset give pickups, the exit arrow and type-12 units their up-and-down bob.
     */
    public int bobPhase = 0;
    public int bobOffset = 0;
    /**
     * dirtyAmmo, dirtyIcons and dirtyBar each request a repaint of one part of the status bar,
     * which drawWorld otherwise leaves untouched.
     */
    public boolean dirtyAmmo = true;
    /**
     * Kept set while hurtTimer counts down, so the portrait keeps refreshing until the hurt frame
     * ends.
     */
    public boolean dirtyIcons = true;
    /**
     * The particle arrays are parallel arrays of 50 slots indexed together.
     */
    public int[] particleX = new int[50];
    /**
     * Colours of the smoke puff a shot leaves where it stops.
     */
    public int[] impactColors = {7618086, 10706744, 16165476};
   public static int level;
   public static int stage;
   public static int bonus;
   public static int combo;

    // Index of the image being loaded, for the loading grid
    public int imageLoadIndex = 0;
    public Sprite[] entitySprites = null;  //the sprite each entity currently uses
    public RecordEnumeration recordEnumeration = null;
    /**
     * Writer over saveBuffer, closed and nulled by closeStores.
     */
    public DataOutputStream saveOutput = null;  //writes the save data to the record buffer
    public int[] burnColors = new int[]{4210752, 4405035, 6095619};  //second colour set
    public int[] dustColors = new int[]{12033673, 5392970, 16766637};  //first colour set
    public static int gameMode, reserveCount;
    /**
     * These are indexed [set][row][frame][part]. Seven sets are allocated, one for each entity
     * type from 0 to 6, and loadAllFrameSets fills them.
     */
    public int[][][][] frameNumbers = new int[7][][][], frameOffsetX = new int[7][][][], frameOffsetY = new int[7][][][];
    /**
     * Facing per slot: 0 left, 1 right, 2 down, 3 up, 4 up-left, 5 up-right, 6 down-left and 7
     * down-right, as updatePlayer assigns them from the keys.
     */
    public static byte[] directions, entityType;
    public static int levelNumber;
    /**
     * Sprite ids of the frame tables. With the three arrays above, each frame is addressed as set,
     * row (usually the facing), frame and part.
     */
    public int[][][][] frameIds = new int[7][][][];
    /**
     * Set whenever slot 0's health changes in damagePlayerInBlast or hitPlayerOnContact.
     */
    public boolean dirtyBar = true;
    /**
     * Per-slot int list. For a shot, indices 0 and 1 hold the current target x,y, and indices 2 to
     * 9 hold up to four earlier positions as x,y pairs, newest first. For a unit on a route, the
     * entries are the map cells of its route, walked by waypointIndex. -1979 marks an empty entry.
     */
    public static int[][] entityCells;
    /**
     * Passed as the colour set to tryHitEntity; impactColors goes to spawnSmoke.
     */
    public int[] hitColors = {16711680, 12582912, 8986399};
   /**
    * Column count for drawPattern; see patternRows.
    */
   public int patternCols = 13;

    static {
        // Standard CRC-32 table with the reflected polynomial 0xEDB88320, the one PNG chunks use.
        crcTable = new int[256];

        int i = 256;
        while (--i >= 0) {
            int c = i;
            int bit = 8;
            while (--bit >= 0) {
                if ((c & 1) != 0) {
                    c = (c >>> 1) ^ 0xedb88320;
                } else {
                    c = (c >>> 1);
                }
            }
            crcTable[i] = c;
        }
        // One generator shared by all the random helpers.
        random = new Random();
        messageLineStep = lineHeight + 1;
        // Example: with lineHeight 14 this is 158 - 17 = 141, and openMessage then gets 141 / 15 =
        // 9 lines per page.
        messageAreaHeight = 158 - (lineHeight + 3);
        solidCells = null;
        // The logo screen lasts 3000 ms, about 43 ticks of 70 ms.
        stateTimer = 3000;
        lastFrameTime = 0L;
        backgroundImage = null;
        badgeImage = null;
        menuArtImage = null;
        // Eight entries, so the colour index scaled by length - 1 = 7 runs from 0 to 7.
        colorRamp = new int[] {16775848, 16775848, 14507008, 14507008, 7602176, 7602176, 7602176, 7602176};
        flameColors = new int[] {15590980, 15255067, 16633886, 16365848, 14322961, 14910992, 16417807, 15034123,
                                         14636040, 13978631, 10758658, 7541760
                                        };
        flameColorCount = flameColors.length;
        // Two thirds of lineHeight in 8.8 fixed point. Example with lineHeight 14: (14 << 8) / 6 =
        // 597, times 4 is 2388, and shifting back gives a margin of 9; innerGap gets 597 >> 8 = 2,
        // and rightLimit becomes 208 - 9 = 199.
        margin = (lineHeight << 8) / 6 * 4 >> 8;
        innerGap = (lineHeight << 8) / 6 * 1 >> 8;
        rightLimit = 208 - margin;
        loaded = false;
    }

    /**
     * Defaults used when no readable settings record exists; loadSettings then writes them into a
     * new store.
     */
    private static void setDefaults() {
        soundEnabled = true;
        soundVolume = 50;
        musicEnabled = true;
        musicVolume = 80;
    }

    /**
     * Releases every store object in turn, each close wrapped on its own so that one failure does
     * not skip the rest. Callers have usually closed the store already; that second close throws
     * and is ignored here.
     */
    private void closeStores() {
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } 
            catch (Exception e) {}
        }

        if (saveBuffer != null) {
            try {
                saveBuffer.close();
            } 
            catch (Exception e) {}
        }

        if (saveOutput != null) {
            try {
                saveOutput.close();
            } 
            catch (Exception e) {}
        }

        if (recordEnum != null) {
            recordEnum.destroy();
        }

        recordStore = null;
        saveBuffer = null;
        saveOutput = null;
        recordEnum = null;

        // Runs a collection after every store operation to return the buffers at once.
        gc();
    }

    /**
     * Creates store "A" when it is absent and, if it holds no records, adds one settings record.
     * In a fresh store that record gets id 1, which saveSettings overwrites later.
     */
    private void initSettingsStore() {
        try {
            recordStore = RecordStore.openRecordStore("A", true);

            // An existing record is left alone, so calling this never resets stored settings.
            if (recordStore.getNumRecords() == 0) {
                saveBuffer = new ByteArrayOutputStream();
                saveOutput = new DataOutputStream(saveBuffer);

                saveOutput.writeBoolean(soundEnabled);
                saveOutput.writeByte(soundVolume);
                saveOutput.writeBoolean(musicEnabled);
                saveOutput.writeByte(musicVolume);

                // Record layout, 4 bytes: soundEnabled, soundVolume, musicEnabled, musicVolume,
                // the same order loadSettings and saveSettings use.
                recordStore.addRecord(saveBuffer.toByteArray(), 0,
                    saveBuffer.toByteArray().length);
            }

            recordStore.closeRecordStore();
        } 
        catch (Exception e) {} 
        finally {
            closeStores();
        }
    }

    /**
     * Reads the first record of store "A". Any failure, such as a missing store or a short record,
     * falls back to the defaults and creates the store.
     */
    private void loadSettings() {
        boolean ok = true;

        try {
            recordStore = RecordStore.openRecordStore("A", false);
            // The enumeration has no order, but the store holds the single record
            // initSettingsStore adds.
            recordEnum = recordStore.enumerateRecords(null, null, false);

            int recordId = recordEnum.nextRecordId();
            byte[] data = recordStore.getRecord(recordId);
            saveInput = new DataInputStream(new ByteArrayInputStream(data));

            soundEnabled = saveInput.readBoolean();
            soundVolume = saveInput.readByte();
            musicEnabled = saveInput.readBoolean();
            musicVolume = saveInput.readByte();

            recordStore.closeRecordStore();
        } 
        catch (Exception e) {
            ok = false;
        } 
        finally {
            closeStores();
        }

        // Recovery runs after the finally block, so the store fields are already cleared when
        // initSettingsStore reuses them.
        if (!ok) {
            setDefaults();
            initSettingsStore();
        }
    }

    /**
     * Overwrites record 1 in place. If the store or the record is missing, the exception is
     * swallowed and nothing is stored.
     */
    private void saveSettings() {
        try {
            recordStore = RecordStore.openRecordStore("A", false);
            saveBuffer = new ByteArrayOutputStream();
            saveOutput = new DataOutputStream(saveBuffer);

            saveOutput.writeBoolean(soundEnabled);
            saveOutput.writeByte(soundVolume);
            saveOutput.writeBoolean(musicEnabled);
            saveOutput.writeByte(musicVolume);

            // Writes to record id 1, the record initSettingsStore adds first in a fresh store.
            recordStore.setRecord(1, saveBuffer.toByteArray(), 0,
                saveBuffer.toByteArray().length);

            recordStore.closeRecordStore();
        } 
        catch (Exception e) {} 
        finally {
            closeStores();
        }
    }

    /**
     * Field order here must match readEntity. The number of ints in entityCells[i] is not stored, so
     * rows must have the same length when the slot is loaded.
     */
    private static void writeEntity(final int i, DataOutputStream saveOutput) 
        throws IOException {
        // A record of 71 bytes: the slot index and two positions (12 bytes), five bytes, the
        // 10-int entityCells row (40), waypointIndex (4), two bytes, the health int (4) and four
        // bytes.
        saveOutput.writeInt(i);
        saveOutput.writeInt(posX[i]);
        saveOutput.writeInt(posY[i]);
        saveOutput.writeByte(offsetX[i]);
        saveOutput.writeByte(offsetY[i]);
        saveOutput.writeByte(directions[i]);
        saveOutput.writeByte(spriteFrame[i]);
        saveOutput.writeByte(entityFrame[i]);

        // allocateEntities gives every row 10 ints, so each record carries 40 bytes of cells.
        for (int j = 0; j < entityCells[i].length; j++) {
            saveOutput.writeInt(entityCells[i][j]);
        }

        saveOutput.writeInt(waypointIndex[i]);
        saveOutput.writeByte(entityType[i]);
        saveOutput.writeByte(entityState[i]);
        saveOutput.writeInt(entityHealth[i]);
        saveOutput.writeByte(delayTimer[i]);
        saveOutput.writeByte(entityTimer[i]);
        saveOutput.writeByte(animTimer[i]);
        saveOutput.writeByte(entityParam[i]);
    }

    /**
     * Writes a 24-byte object record led by its slot index. objectFrame is not part of it, so
     * after loading it keeps the value startLevel read from the level file for that slot.
     */
    private void writeMapObject(final int index, DataOutputStream saveOutput)
        throws IOException {
        saveOutput.writeInt(index);
        saveOutput.writeInt(spriteIds[index]);
        saveOutput.writeByte(objectKind[index]);
        saveOutput.writeInt(objectHealth[index]);
        saveOutput.writeByte(nodeGroups[index]);
        saveOutput.writeByte(linkGroup[index]);
        saveOutput.writeByte(objectTimer[index]);
        saveOutput.writeInt(objectX[index]);
        saveOutput.writeInt(objectY[index]);
    }

    /**
     * The first int is currentLevelIndex, which readSlotLevel reads back alone to preview a slot without
     * loading it.
     */
    private void writeState(DataOutputStream saveOutput) 
        throws IOException {
        // Record layout after the level index: camera, progress counters, elapsed time as a long,
        // ammunition, then a count with that many entity records, then a count with that many
        // object records. readState reads the same order.
        saveOutput.writeInt(currentLevelIndex);
        saveOutput.writeInt(camPanX);
        saveOutput.writeInt(camPanY);
        saveOutput.writeInt(camX);
        saveOutput.writeInt(camY);
        saveOutput.writeInt(hintFlag);
        saveOutput.writeInt(cursorY);
        saveOutput.writeInt(score);
        saveOutput.writeInt(hurtTimer);
        saveOutput.writeInt(currentWeapon);
        saveOutput.writeInt(type0Health);
        saveOutput.writeInt(type1Health);
        saveOutput.writeInt(type0Weapons);
        saveOutput.writeInt(type1Weapons);
        saveOutput.writeInt(defuseTarget);
        saveOutput.writeInt(defuseProgress);
        saveOutput.writeInt(hackTarget);
        saveOutput.writeInt(hackProgress);
        saveOutput.writeInt(dataPickups);
        saveOutput.writeInt(shotsFired);
        saveOutput.writeInt(shotsHit);
        // Stores the time played so far rather than the clock, so readState can rebase startTime
        // when loading.
        saveOutput.writeLong(System.currentTimeMillis() - startTime);
        saveOutput.writeInt(burstAmmo);
        saveOutput.writeInt(flamerFuel);
        saveOutput.writeInt(rocketAmmo);
        saveOutput.writeInt(weapon512Ammo);
        // The count uses the same -1979 test as the loop below, so it always matches the number of
        // records written.
        saveOutput.writeInt(countFilledInts(posX));

        // -1979 marks an empty slot
        for (int i = 0; i < posX.length; i++) {
            if (posX[i] != -1979) {
                writeEntity(i, saveOutput);
            }
        }

        saveOutput.writeInt(countFilledInts(objectX));

        for (int i = 0; i < objectX.length; i++) {
            if (objectX[i] != -1979) {
                writeMapObject(i, saveOutput);
            }
        }
    }

    /**
     * Replaces slot store "C" + slot (C0 to C2) with one that holds a single record. On failure
     * the slot is deleted rather than left half written.
     */
    private void saveGame(int slot) {
        // Deleting first makes sure the new store starts empty, so the record read back later is
        // the one added here.
        deleteSlot(slot);

        try {
            recordStore = RecordStore.openRecordStore(new StringBuffer()
                .append('C').append(slot).toString(), true);

            saveBuffer = new ByteArrayOutputStream();
            saveOutput = new DataOutputStream(saveBuffer);

            writeState(saveOutput);

            recordStore.addRecord(saveBuffer.toByteArray(), 0,
                saveBuffer.toByteArray().length);

            recordStore.closeRecordStore();
        } 
        catch (Exception e) {
            deleteSlot(slot);
        } 
        finally {
            closeStores();
        }
    }

    /**
     * Any error, including a slot that was never saved, is ignored.
     */
    private static void deleteSlot(int slot) {
        try {
            RecordStore.deleteRecordStore(new StringBuffer()
                .append('C').append(slot).toString());
        } 
        catch (Exception e) {}
    }

    /**
     * The index comes first, so records may arrive in any order. An index of 300 or more, or a
     * cells row of a different length than the writer's, throws.
     */
    private static void readEntity(DataInputStream saveInput) throws IOException {
        int index = saveInput.readInt();
        posX[index] = saveInput.readInt();
        posY[index] = saveInput.readInt();
        offsetX[index] = saveInput.readByte();
        offsetY[index] = saveInput.readByte();
        directions[index] = saveInput.readByte();
        spriteFrame[index] = saveInput.readByte();
        entityFrame[index] = saveInput.readByte();

        for (int j = 0; j < entityCells[index].length; j++) {
            entityCells[index][j] = saveInput.readInt();
        }

        waypointIndex[index] = saveInput.readInt();
        entityType[index] = saveInput.readByte();
        entityState[index] = saveInput.readByte();
        entityHealth[index] = saveInput.readInt();
        delayTimer[index] = saveInput.readByte();
        entityTimer[index] = saveInput.readByte();
        animTimer[index] = saveInput.readByte();
        entityParam[index] = saveInput.readByte();
    }

    /**
     * Fills the slot the record names. The object tables must be at least as long as when the
     * record was saved, which startLevel ensures for the same level.
     */
    private void readMapObject(DataInputStream saveInput) 
        throws IOException {
        final int index = saveInput.readInt();
        spriteIds[index] = saveInput.readInt();
        objectKind[index] = saveInput.readByte();
        objectHealth[index] = saveInput.readInt();
        nodeGroups[index] = saveInput.readByte();
        linkGroup[index] = saveInput.readByte();
        objectTimer[index] = saveInput.readByte();
        objectX[index] = saveInput.readInt();
        objectY[index] = saveInput.readInt();
    }

    /**
     * startLevel runs right after currentLevelIndex is read and before the rest. Values read afterwards
     * overwrite whatever it set up.
     */
    private void readState(final DataInputStream saveInput)
        throws IOException {
        // Reads the level index first and rebuilds that level from its file, then overwrites the
        // rebuilt state with the saved values.
        currentLevelIndex = saveInput.readInt();
        startLevel();
        // startLevel marked the beams of the level file solid. They are freed here, so that
        // updateLinks below marks only the beams still standing in the save: a beam whose end
        // node was destroyed has no target left to free it by.
        for (int i = objectX.length - 1; i >= 0; i--) {
            if (objectKind[i] == 10) {
                markBeamFrom(i, false);
            }
        }
        // From here on the order must match writeState exactly; a field added on one side shifts
        // every later read.
        camPanX = saveInput.readInt();
        camPanY = saveInput.readInt();
        camX = saveInput.readInt();
        camY = saveInput.readInt();
        hintFlag = saveInput.readInt();
        cursorY = saveInput.readInt();
        score = saveInput.readInt();
        hurtTimer = saveInput.readInt();
        currentWeapon = saveInput.readInt();
        type0Health = saveInput.readInt();
        type1Health = saveInput.readInt();
        type0Weapons = saveInput.readInt();
        type1Weapons = saveInput.readInt();
        defuseTarget = saveInput.readInt();
        defuseProgress = saveInput.readInt();
        hackTarget = saveInput.readInt();
        hackProgress = saveInput.readInt();
        dataPickups = saveInput.readInt();
        shotsFired = saveInput.readInt();
        shotsHit = saveInput.readInt();
        // Example: a save holding 90000 ms played sets startTime to now minus 90000, so a later
        // finishLevel reports the total time.
        startTime = System.currentTimeMillis() - saveInput.readLong();
        burstAmmo = saveInput.readInt();
        flamerFuel = saveInput.readInt();
        rocketAmmo = saveInput.readInt();
        weapon512Ammo = saveInput.readInt();

        // Every entity slot is emptied before the saved ones are filled, so entities killed before
        // saving do not come back from the level file. Slots left empty keep the level file's
        // values in the other tables.
        int count = saveInput.readInt();
        fillEmptyIntSlots(posX);

        for (int i = 0; i < count; i++) {
            readEntity(saveInput);
        }

        // The same for objects, so destroyed objects stay gone.
        fillEmptyIntSlots(objectX);
        count = saveInput.readInt();

        for (int i = 0; i < count; i++) {
            readMapObject(saveInput);
        }

        // Rebuilds each entity's sprite from its restored state, then marks the solid cells of
        // beams and plates as they now stand.
        refreshEntities();
        updateLinks();
        // Clears a message flag that the level start may have set while it updated the entities.
        showingMessage = false;
    }

    /**
     * Frees the running level, then rebuilds it from the slot through readState. Any failure while
     * reading is swallowed.
     */
    private void loadGame(int slot) {
        unloadResources();

        try {
            recordStore = RecordStore.openRecordStore(new StringBuffer()
                .append('C').append(slot).toString(), false);
            recordEnum = recordStore.enumerateRecords(null, null, false);
            int id = recordEnum.nextRecordId();
            byte[] data = recordStore.getRecord(id);
            saveInput = new DataInputStream(new ByteArrayInputStream(data));
            readState(saveInput);
            recordStore.closeRecordStore();
        } 
        catch (Exception e) {} 
        finally {
            closeStores();
        }
    }

    /**
     * Returns the saved currentLevelIndex, or -1 when the slot cannot be read. The failure path also sets
     * currentLevelIndex to -1.
     */
    private int readSlotLevel(int slot) {
        // Opens a slot only far enough to read its first int, for the slot labels and the
        // overwrite check.
        int level = -1;

        try {
            recordStore = RecordStore.openRecordStore(new StringBuffer()
                .append('C').append(slot).toString(), false);
            recordEnum = recordStore.enumerateRecords(null, null, false);

            int id = recordEnum.nextRecordId();
            byte[] data = recordStore.getRecord(id);
            saveInput = new DataInputStream(new ByteArrayInputStream(data));
            // The first int of every save record is currentLevelIndex, as writeState puts it.
            level = saveInput.readInt();
            recordStore.closeRecordStore();
        } 
        catch (Exception e) {
            currentLevelIndex = -1;
        } 
        finally {
            closeStores();
        }

        return level;
    }

    /**
     * Opening with create set to false throws for a slot that was never saved, which counts as no
     * save.
     */
    private boolean hasSlot(int slot) {
        try {
            recordStore = RecordStore.openRecordStore(new StringBuffer()
                .append('C').append(slot).toString(), false);
                recordEnum = recordStore.enumerateRecords(null, null, false);
                return recordEnum.numRecords() > 0;
        } 
        catch (Exception e) {
            return false;
        } 
        finally {
            closeStores();
        }
    }

    /**
     * Slots 0 to 2 are the ones the menus offer.
     */
    private boolean anySlotSaved() {
        for (int slot = 0; slot < 3; slot++) {
            if (hasSlot(slot)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Key codes 48 to 57 are the number keys 0 to 9 of Canvas, and game actions 1, 2, 5, 6 and 8
     * are UP, LEFT, RIGHT, DOWN and FIRE. The non-short-circuit & applies pressed to every flag,
     * so a call with pressed false yields all false.
     */
    private static void updateKeys(final int code, final boolean pressed) {
        // -6 and -7 are treated as the left and right soft keys; keyPressed skips getGameAction
        // for them.
        leftSoftPressed = code == -6 & pressed;
        rightSoftPressed = code == -7 & pressed;
        firePressed = (code == 53 || gameAction == 8) & pressed;
        leftPressed = (code == 52 || gameAction == 2) & pressed;
        rightPressed = (code == 54 || gameAction == 5) & pressed;
        upPressed = (code == 50 || gameAction == 1) & pressed;
        downPressed = (code == 56 || gameAction == 6) & pressed;
        key0Pressed = code == 48 & pressed;
    }

    /**
     * With pressed false the code does not matter, so every flag comes out false.
     */
    private void resetKey() {
        gameAction = 9999;
        updateKeys(gameAction, false);
    }

    /**
     * Clears the key flags so that a handled press is not seen again, then re-queues run and
     * repaints.
     */
    private void refreshScreen() {
        resetKey();
        Display.getDisplay(MainMidlet.app).callSerially(this);
        requestRepaint();
    }

    /**
     * Runs first of the three press handlers in keyPressed; the flags it sets are the ones
     * handleMenuInput and handleStartupKey read for the same key.
     */
    private void onKeyPressed(int keyCode) {
        updateKeys(keyCode, true);

        // State 5 is play, 6 the level statistics and 15 the game-over screen.
        switch (screenState) {
            case 5:
                // Code 35 is the # key. It steps currentWeapon through the powers of two 2 to 512 and
                // wraps after 512. Steps land only on bits set in mask. For example, mask 10 with
                // currentWeapon 2 gives 4 (not set), then 8. The loop ends only if mask has a bit set
                // between 2 and 512. Once currentWeapon is 512 or more, it goes straight to 2 without
                // checking mask.
                if (keyCode == 35) {
                    // Slot 0's type decides which weapon mask the # key cycles through.
                    int mask = entityType[0] == 0 ? type0Weapons : type1Weapons;

                    if (currentWeapon < 512) {
                        do {
                            currentWeapon *= 2;

                            if (currentWeapon > 512) {
                                currentWeapon = 2;
                            }
                        } while ((mask & currentWeapon) == 0);
                    } 
                    else {
                        currentWeapon = 2;
                    }

                    needsRedraw = true;
                }
                // Soft keys during play: left opens the objectives list and right the pause menu.
                // Both are ignored while a message is open.
                if (!showingMessage) {
                    if (leftSoftPressed) {
                        buildObjectivesList();
                        showingMessage = true;
                    } 
                    else if (rightSoftPressed) {
                        openPauseMenu();
                    }
                }

                break;
            // The right soft key on the statistics screen starts the next level or the ending.
            case 6:
                if (rightSoftPressed) {
                    continueAfterStats();
                    refreshScreen();
                }

                break;
            case 15:
                if (rightSoftPressed) {
                    // Leaving the game-over screen frees its picture before the menu images load.
                    backgroundImage = null;
                    gc();
                    openMainMenu();
                    Display.getDisplay(MainMidlet.app).callSerially(this);
                }
        }
    }

    /**
     * After the last level (currentLevelIndex 17 or more) shows the ending text; otherwise starts the
     * next level.
     */
    private void continueAfterStats() {
        if (currentLevelIndex >= 17) {
            listItems = null;
            gc();
            loadText("/120.d");
            // Example with lineHeight 14: (104 - 28) / 15 gives 5 lines per page, and 12 wrapped
            // lines then make 12 / 5 + 1 = 3 pages.
            linesPerPage = (104 - 2 * lineHeight) / (lineHeight + 1);
            listItems = wrapText(textBuffer.toString(), 198);
            pageCount = listItems.size() / linesPerPage 
                + (listItems.size() % linesPerPage > 0 ? 1 : 0);
            pageIndex = 0;
            // Screen 14 shows the ending text page by page through drawMessageList.
            screenState = 14;
            backgroundImage = loadImage("/gc");
            playEndingMusic();
        }
        else {
            startLevel();
        }
    }

    /**
     * Release events page through messages, leave the statistics and page the ending. keyReleased
     * does not call updateKeys first, so the flags still hold what the press of this key set.
     */
    private void onKeyReleased(int keyCode) {

        switch (screenState) {
            case 5:
                // skipNextKey swallows exactly one key event.
                if (skipNextKey) {
                    skipNextKey = false;
                    return;
                }
                // Paging: left goes back a page or to the previous message, right forward or to
                // the next message, and key 0 closes the list.
                if (showingMessage) {
                    if (showingObjectives) {
                        upPressed = false;
                        downPressed = false;
                    }
                    // Key 0 closes any list at once.
                    if (key0Pressed) {
                        listItems = null;
                        showingMessage = false;
                        showingObjectives = false;
                        gc();
                        updateKeys(keyCode, false);
                        return;
                    }
                    // listCursor follows every page move.
                    if (leftPressed) {
                        if (pageIndex > 0) {
                            pageIndex--;
                            listCursor--;
                        } 
                        else {
                            if (showingObjectives) {
                                return;
                            }

                            int code = previousMessageCode(messageCode);

                            if (code != -1) {
                                openMessage(code);
                                // The previous message opens on its last page.
                                pageIndex = pageCount - 1;
                                listCursor--;
                                return;
                            }
                        }
                    }
                    // On the last page, right closes the objectives or chains to the next message,
                    // closing the list when there is none.
                    if (rightPressed) {
                        if (pageIndex < pageCount - 1) {
                            pageIndex++;
                            listCursor++;
                        } 
                        else { 
                            if (showingObjectives) {
                                listItems = null;
                                showingMessage = false;
                                showingObjectives = false;
                                gc();
                                return;
                            }

                            int code = nextMessageCode(messageCode);

                            if (code != -1) {
                                openMessage(code);
                                listCursor++;
                                return;
                            } 
                            else {
                                listItems = null;
                                showingMessage = false;
                                showingObjectives = false;
                                gc();
                            }
                        }
                    }
                }
                // Clears the flags so the same key cannot act again before another press.
                updateKeys(keyCode, false);
                return;
            case 6:
                if (rightSoftPressed || firePressed) {
                    continueAfterStats();
                    refreshScreen();
                }
                return;
            // Down or fire pages forward and up pages back through the ending text; the right soft
            // key below returns to the main menu.
            case 14:
                if (downPressed || firePressed) {
                    if (pageIndex < pageCount - 1) {
                        pageIndex++;
                        requestRepaint();
                        return;
                    }
                }
                if (upPressed && pageIndex > 0) {
                    pageIndex--;
                    requestRepaint();
                }
                break;
            case 15:
                break;
            default:
                return;
        }

        // Reached only from screens 14 and 15.
        if (rightSoftPressed) {
            backgroundImage = null;
            gc();
            openMainMenu();
            Display.getDisplay(MainMidlet.app).callSerially(this);
        }
    }

    /**
     * Handles the logo and splash screens (1 and 16), where fire skips the wait, and the sound
     * prompt (19).
     */
    private void handleStartupKey(int keyCode) {
        switch (screenState) {
            case 1:
            case 16:
                updateKeys(keyCode, true);

                // firePressed (key 5, or gameAction 8) zeroes stateTimer.
                if (firePressed) {
                    stateTimer = 0;
                }
                break;
            case 19:
                // Key -6 turns music and sound off and -7 turns them on. Both persist the choice and move to
                // screen 1 with stateTimer 3000. refreshScreen runs whatever key was pressed.
                if (keyCode == -6) {
                    musicEnabled = false;
                    soundEnabled = false;
                    saveSettings();
                    screenState = 1;
                    stateTimer = 3000;
                }
                if (keyCode == -7) {
                    musicEnabled = true;
                    soundEnabled = true;
                    saveSettings();
                    screenState = 1;
                    stateTimer = 3000;
                }

                refreshScreen();
        }
    }

    /**
     * Plays the menu closing animation synchronously by repainting while animStep counts down.
     * From 15 it stops at 3 after 12 repaints; from any value of 3 or less it runs once.
     */
    private void fadeOut() {
        do {
            animStep--;
            requestRepaint();
            serviceRepaints();
        } while (animStep > 3);

        // Marks the menu as closed, so that the next menu screen animates open in run.
        fadeDone = 0;
    }

    /**
     * Rows: 0 loads a slot (screen 21), 1 starts a new game in a slot (screen 20), 2 opens the
     * options (screen 8) and 3 quits. lastIndex remembers the slot screen for the overwrite
     * prompt.
     */
    private void selectMainMenuRow() {
        if (highlightRow == 0) {
            fadeOut();
            screenState = 21;
            lastIndex = 21;
            highlightRow = 0;
        }
        if (highlightRow == 1) {
            fadeOut();
            screenState = 20;
            lastIndex = 20;
            highlightRow = 0;
            return;
        }
        if (highlightRow == 2) {
            fadeOut();
            optionsRow = 0;
            screenState = 8;
            return;
        }
        // handleMenuInput checks for screenState 0 afterwards and then skips its final refresh.
        if (highlightRow == 3) {
            screenState = 0;
            MainMidlet.shutdown();
        }
    }

    /**
     * Rows: 0 resumes, 1 saves to the active slot, 2 reloads the active slot, 3 opens the options
     * in game (screen 18) and 4 the quit prompt (screen 23).
     */
    private void selectPauseMenuRow() {
        if (highlightRow == 0) {
            needsRedraw = true;
            screenState = 5;
            requestRepaint();
        }

        if (highlightRow == 1) {
            saveGame(activeSlot);
            screenState = 5;
            requestRepaint();
        }

        // Screen 12, with the menu art loaded, serves as the loading screen while loadGame runs.
        if (highlightRow == 2) {
            unloadResources();
            badgeImage = loadImage("/ml");
            menuArtImage = loadImage("/mg");
            screenState = 12;
            requestRepaint();
            loadGame(activeSlot);
            screenState = 5;
        }
        if (highlightRow == 3) {
            optionsRow = 0;
            screenState = 18;
            requestRepaint();
        }

        if (highlightRow == 4) {
            screenState = 23;
            highlightRow = 0;
            requestRepaint();
        }
    }

    /**
     * A fire press while the menu is still opening only finishes the animation; the next press
     * selects.
     */
    private boolean tryStartFade() {
        if (animStep < 15) {
            animStep = 15;
            refreshScreen();
            return true;
        }

        return false;
    }

    /**
     * Type-4 sentry. State 2 sweeps the facing through 0, 6 and 2 and back, once every 11 ticks,
     * using animTimer as the sweep direction. State 3 fires at slot 0 while it is within 100
     * pixels of the point 27, 20 from the sentry position.
     */
    private void updateSentry(int idx) {
	switch (entityState[idx]) {
	    case 2:
		if (entityTimer[idx] > 0) {
		    entityTimer[idx]--;
		    return;
		}
		// entityTimer counts down 10 ticks first, so the sweep moves once every 11 calls.
		entityTimer[idx] = 10;
		if (animTimer[idx] == 0) {
		    switch (directions[idx]) {
			case 6:
			    directions[idx] = 2;
			    break;
			case 2:
			    animTimer[idx] = 1;
			    break;
			case 0:
			    directions[idx] = 6;
			    break;
			default:
			    directions[idx] = 0;
			    break;
		    }
		} else {
		    switch (directions[idx]) {
			case 6:
			    directions[idx] = 0;
			    break;
			case 2:
			    directions[idx] = 6;
			    break;
			case 0:
			    animTimer[idx] = 0;
			    break;
		    }
		}
		// The sentry notices slot 0 by distance alone, without a line-of-sight test.
		if (approxDistance(posX[idx] + 27, posY[idx] + 20, posX[0],
		    posY[0]) <= 100) {
		    entityState[idx] = 3;
		    return;
		}
		break;
	    case 3:
		// A positive delayTimer only delays the attack; this method does not set it.
		if (delayTimer[idx] > 0) {
		    delayTimer[idx]--;
		    return;
		}
		if (approxDistance(posX[idx] + 27, posY[idx] + 20, posX[0],
		    posY[0]) <= 100) {
		    updateDirection(idx, 0);
		    refreshSprite(idx);
		    if (entityTimer[idx] <= 0) {
			int spawnDx = 0;
			int spawnDy = 0;
			switch (directions[idx]) {
			    case 0:
				spawnDx = 10;
				spawnDy = 18;
				break;
			    case 6:
				spawnDx = 18;
				spawnDy = 14;
				break;
			    case 2:
				spawnDx = 20;
				spawnDy = 25;
				break;
			    case 7:
				spawnDx = 22;
				spawnDy = 22;
				break;
			}
			// Spawns a type-20 shot with range 100 and damage 10 at an offset that depends on the
			// facing.
			int childIdx = spawnAlongFacing(idx, 20, spawnDx, spawnDy, 100, 10);
			entitySprites[childIdx] = sprites[69];
			offsetX[childIdx] = (byte) (-2 *
			    entitySprites[childIdx].getWidth());
			offsetY[childIdx] = (byte) (-2 *
			    entitySprites[childIdx].getHeight());
			// randomByte(10) is 0 to 9, so the next shot comes 5 to 14 ticks later.
			entityTimer[idx] = (byte) (5 + randomByte(10));
			return;
		    }
		    entityTimer[idx]--;
		    return;
		}
		entityTimer[idx] = 0;
		entityState[idx] = 2;
		refreshSprite(idx);
		break;
	}
	refreshSprite(idx);
    }

    /**
     * Picks the sprite and frame of a type-2 unit from frame set 2. Rows 0 to 7 are walking by
     * facing, 8 to 15 standing, and 16 to 19 the death poses.
     */
    private void setSpriteFrame(int idx, boolean walking) {
	// Dying states use entityTimer as the frame number. An entityParam of -1 means no death pose
	// has been chosen yet.
	if (entityState[idx] == 6 || entityState[idx] == 7) {
	    entityFrame[idx] = entityTimer[idx];
	    if (entityParam[idx] == -1) {
		entityParam[idx] = directions[idx];
		switch (directions[idx]) {
		    case 7:
			entityParam[idx] = (byte) (randomByte(100) % 2 == 0 ? 2 : 1);
			break;
		    case 6:
			entityParam[idx] = (byte) (randomByte(100) % 2 == 0 ? 2 : 0);
			break;
		    case 5:
			entityParam[idx] = (byte) (randomByte(100) % 2 == 0 ? 3 : 1);
			break;
		    case 4:
			entityParam[idx] = (byte) (randomByte(100) % 2 == 0 ? 3 : 0);
			break;
		}
	    }
	    // Death rows have five frames, and updateDyingEntity raises entityTimer to at most 4, so
	    // entityFrame stays in range.
	    int deathPose = entityParam[idx] + 16;
	    entitySprites[idx] =
		sprites[frameIds[2][deathPose][entityFrame[idx]][0]];
	    spriteFrame[idx] =
		(byte) frameNumbers[2][deathPose][entityFrame[idx]][0];
	    offsetX[idx] =
		(byte) frameOffsetX[2][deathPose][entityFrame[idx]][0];
	    offsetY[idx] =
		(byte) frameOffsetY[2][deathPose][entityFrame[idx]][0];
	    return;
	}
	// Walking uses the sprite of row direction and standing that of row direction + 8. Sprites 10,
	// 5 and 7 hold 12, 12 and 24 walk frames, and sprite 28 holds eight standing frames, one per
	// facing.
	int pose = directions[idx];
	byte frame = 0;
	if (!walking) {
	    frame = directions[idx];
	    pose += 8;
	} else {
	    // The walk cycle steps entityFrame through 0..5. Directions add a base of 0, 6, 12 or
	    // 18 to pick the frame.
	    if (entityFrame[idx] < 5) {
		entityFrame[idx]++;
	    } else {
		entityFrame[idx] = 0;
	    }
	    switch (directions[idx]) {
		case 5:
		    frame =
			(byte) (entityFrame[idx] + 6);
		    break;
		case 4:
		    frame = entityFrame[idx];
		    break;
		case 7:
		    frame =
			(byte) (entityFrame[idx] + 18);
		    break;
		case 6:
		    frame =
			(byte) (entityFrame[idx] + 12);
		    break;
		case 3:
		    frame =
			(byte) (entityFrame[idx] + 6);
		    break;
		case 2:
		    frame = entityFrame[idx];
		    break;
		case 1:
		    frame =
			(byte) (entityFrame[idx] + 6);
		    break;
		case 0:
		    frame = entityFrame[idx];
		    break;
	    }
	}
	// Frame 0 of the row names the sprite, since every frame of a walk row uses the same one.
	entitySprites[idx] =
	    sprites[frameIds[2][pose][0][0]];
	spriteFrame[idx] = frame;
	offsetX[idx] =
	    (byte) frameOffsetX[2][pose][(walking ? entityFrame
		[idx] :
		0)][0];
	// Offsets come from the current walk step, or from step 0 when standing, and are raised 8
	// pixels.
	offsetY[idx] =
	    (byte) (frameOffsetY[2][pose][(walking ? entityFrame[
		idx] :
		0)][0] -
		8);
    }

    /**
     * Idle animation of type-7 units on sprite 48, whose 16 frames hold two per facing.
     */
    private void updateIdleFrame(int idx, boolean animate) {
	if (animate) {
	    // entityParam counts down from 1, so the frame toggles between 0 and 1 on every second
	    // call.
	    if (entityParam[idx] > 0) {
		entityParam[idx]--;
	    } else {
		entityParam[idx] = 1;
		if (entityFrame[idx] == 0) {
		    entityFrame[idx] = 1;
		} else {
		    entityFrame[idx] = 0;
		}
	    }
	}
	// The sprite is assigned once and centred on the position.
	if (entitySprites[idx] == null) {
	    entitySprites[idx] = sprites[48];
	    offsetX[idx] =
		(byte) (-entitySprites[idx].getWidth() / 2);
	    offsetY[idx] =
		(byte) (-entitySprites[idx].getHeight() / 2);
	}
	// Example: facing 5 with entityFrame 1 gives frame 11.
	int baseFrame = directions[idx] * 2;
	spriteFrame[idx] =
	    (byte) (baseFrame + entityFrame[idx]);
    }

    /**
     * Sets the sprite, frame and offsets of one slot from its type, state and facing. Types
     * without a case keep whatever sprite they had.
     */
    private void refreshSprite(int idx) {
	byte state = entityState[idx];
	byte direction = directions[idx];
	switch (entityType[idx]) {
	    case 2:
		// The walk cycle plays while patrolling, or when attacking with both timers expired.
		setSpriteFrame(idx, state == 2 ||
		    state == 3 &&
			delayTimer[idx] <= 0 &&
			entityTimer[idx] <= 0);
		break;
	    // Type-13 data pickups use the fixed sprite 94.
	    case 13:
		entitySprites[idx] = sprites[94];
		break;
	    // Types 0 and 1 use the standing pose here; updatePlayer switches them to walking frames
	    // while a direction is held.
	    case 0:
	    case 1:
		updateEntitySprite(idx, false);
		break;
	    // Type 4 takes its single-part frame from set 4 by facing.
	    case 4:
		entitySprites[idx] = sprites[frameIds[4][direction][0][0]];
		offsetX[idx] =
		    (byte) frameOffsetX[4][direction][0][0];
		offsetY[idx] =
		    (byte) frameOffsetY[4][direction][0][0];
		spriteFrame[idx] =
		    (byte) frameNumbers[4][direction][0][0];
		break;
	    // Type 3 takes part 1 of its frame, the turret; drawSpriteFrames draws both parts.
	    case 3:
		entitySprites[idx] = sprites[frameIds[3][direction][0][1]];
		offsetX[idx] =
		    (byte) frameOffsetX[3][direction][0][1];
		offsetY[idx] =
		    (byte) frameOffsetY[3][direction][0][1];
		spriteFrame[idx] =
		    (byte) frameNumbers[3][direction][0][1];
		break;
	    case 8:
		if (entitySprites[idx] == null) {
		    entitySprites[idx] = sprites[71];
		    offsetX[idx] =
			(byte) (-entitySprites[idx].getWidth() / 2);
		    offsetY[idx] =
			(byte) (-entitySprites[idx].getHeight() / 2);
		}
		break;
	    case 7:
		updateIdleFrame(idx, true);
		break;
	    // Type-14 reward pickups show the frame of sprite 95 that equals their reward code.
	    case 14:
		entitySprites[idx] = sprites[95];
		spriteFrame[idx] = entityParam[idx];
		break;
	    // Type 12 uses sprite 1 with eight frames, one per facing, at a fixed offset.
	    case 12:
		entitySprites[idx] = sprites[1];
		offsetX[idx] = -21;
		offsetY[idx] = -25;
		spriteFrame[idx] = directions[idx];
		break;
	    case 11:
		entitySprites[idx] = sprites[3];
		offsetX[idx] = 0;
		offsetY[idx] = 0;
		break;
	    // Type 10's sprite depends on the palette chosen for the level.
	    case 10:
		if (useAltPalette) {
		    entitySprites[idx] = sprites[92];
		} else {
		    entitySprites[idx] = sprites[91];
		}
		break;
	}
    }

    /**
     * Refreshes every occupied slot, from the highest down.
     */
    private void refreshEntities() {
	for (int index = posX.length - 1; index >= 0; index--) {
	    if (posX[index] != -1979) {
		refreshSprite(index);
	    }
	}
    }

    /**
     * Returns true whenever the entity is of this kind, even on the tick it is removed, so
     * updateDyingEntity stops at the first matching kind. Example: from 0 with step 2 and limit 20,
     * the timer rises for ten calls and the eleventh call frees the slot.
     */
    private boolean advanceDeathTimer(int idx, int kind, int limit, int step) {
	if (entityType[idx] != kind) {
	    return false;
	}
	if (animTimer[idx] < limit) {
	    animTimer[idx] += step;
	    // Kind 3 leaves one object (sprite 83) when the timer lands exactly on 14, which a step of 2 reaches
	    // only from an even start.
	    if (kind == 3) {
		if (animTimer[idx] == 14) {
		    int slot = addIntToSlot(objectX, posX[idx] + 5);
		    objectY[slot] = posY[idx] + 17;
		    spriteIds[slot] = 83;
		    objectFrame[slot] = 0;
		    objectHealth[slot] = 100;
		    return true;
		}
	    }
	} else {
	    entitySprites[idx] = null;
	    posX[idx] = -1979;
	}
	return true;
    }

    /**
     * Death sequence of a slot in state 6. Most types run their timer through advanceDeathTimer
     * and are freed at its limit; type 10 may turn into a pickup, and type 2 plays its death
     * frames and then becomes a corpse in state 7.
     */
    private void updateDyingEntity(int idx) {
	byte type = entityType[idx];
	if (advanceDeathTimer(idx, 3, 20, 2)) {
	    return;
	}
	if (advanceDeathTimer(idx, 11, 20, 2)) {
	    return;
	}
	if (advanceDeathTimer(idx, 7, 20, 2)) {
	    return;
	}
	if (advanceDeathTimer(idx, 12, 20, 2)) {
	    return;
	}
	// Type-8 mines finish after 5 steps instead of 10.
	if (advanceDeathTimer(idx, 8, 10, 2)) {
	    return;
	}
	if (advanceDeathTimer(idx, 4, 20, 2)) {
	    return;
	}
	if (advanceDeathTimer(idx, 4, 10, 2)) {
	    return;
	}
	if (advanceDeathTimer(idx, 21, 10, 2)) {
	    return;
	}
	if (advanceDeathTimer(idx, 20, 10, 2)) {
	    return;
	}
	// Type 10 turns into a type-14 pickup when it holds a nonzero entityParam. Otherwise it is
	// simply removed.
	if (type == 10) {
	    if (animTimer[idx] < 10) {
		animTimer[idx] += 2;
		return;
	    }
	    entitySprites[idx] = null;
	    if (entityParam[idx] == 0) {
		posX[idx] = -1979;
		return;
	    }
	    entityState[idx] = 2;
	    entityType[idx] = 14;
	    refreshSprite(idx);
	    return;
	} else if (type == 2 && entityHealth[idx] < -200) {
	    if (entityTimer[idx] < 4) {
		refreshSprite(idx);
		entityTimer[idx]++;
	    }
	    if (animTimer[idx] < 16) {
		animTimer[idx] += 2;
		return;
	    }
	    entitySprites[idx] = null;
	    posX[idx] = -1979;
	    return;
	}
	// entityTimer doubles as the death frame: frames 0 to 3 are shown in turn, then it stays at 4.
	if (entityTimer[idx] < 4) {
	    refreshSprite(idx);
	    entityTimer[idx]++;
	    return;
	}
	// A type-2 enemy may drop a type-14 pickup with reward 3 on an even roll, but never when the player is of
	// type 1.
	if (type != 2 || entityType[0] == 1 ||
	    randomNonNegativeInt(40) % 2 != 0) {
	    entityState[idx] = 7;
	    refreshSprite(idx);
	    return;
	}
	// If no slot is free there is no pickup; the unit still becomes a corpse.
	int slot = findFreeSlot();
	if (slot != -1) {
	    entityParam[slot] = 3;
	    entityState[slot] = 2;
	    entityType[slot] = 14;
	    posX[slot] = posX[idx] - 5;
	    posY[slot] = posY[idx] + 4;
	    entitySprites[slot] = sprites[95];
	    spriteFrame[slot] = entityParam[slot];
	}
	entityState[idx] = 7;
	refreshSprite(idx);
    }

    /**
     * One game tick for every entity except slot 0. A first pass counts active entities by type
     * for the goals, and a second updates each slot by type and state. The pass may end early when
     * the exit finishes the level.
     */
    private void updateAllEntities() {
	type2Count = 0;
	type12Count = 0;
	type7Count = 0;
	type11Count = 0;
	type102Count = 0;
	type13Count = 0;
	type5And6Count = 0;
	type101Count = 0;
	exitShut = false;
	int last = posX.length - 1;
	// Slot 0 is skipped in both passes; updatePlayer handles it.
	for (int index = last; index >= 1; index--) {
	    if (isActive(index)) {
		byte type = entityType[index];
		switch (type) {
		    case 12:
			type12Count++;
			break;
		    case 102:
			type102Count++;
			break;
		    case 5:
		    case 6:
			type5And6Count++;
			break;
		    case 13:
			type13Count++;
			break;
		    case 100:
			exitIndex = index;
			break;
		    case 2:
			type2Count++;
			break;
		    case 11:
			type11Count++;
			break;
		    case 101:
			type101Count++;
			break;
		    case 7:
			type7Count++;
			break;
		}
	    }
	}
	// Computed between the passes, so drawWorld's exit arrow uses this tick's counts.
	pendingGoals = pendingGoalMask();
	for (int index = last; index >= 1; index--) {
	    if (posX[index] != -1979) {
		byte type = entityType[index];
		// Dying slots in state 6 go through updateDyingEntity; every other occupied slot is
		// dispatched by type.
		if (entityState[index] == 6) {
		    updateDyingEntity(index);
		} else {
		    // Offsets of slot 0 from this entity, used by the pickup and trigger boxes below.
		    int dx = posX[0] - posX[index];
		    int dy = posY[0] - posY[index];
		    // State 0 only keeps the sprite up to date.
		    if (entityState[index] == 0) {
			refreshSprite(index);
		    } else {
			switch (type) {
			    case 14:
				// Pickup box: the player must be 0..21 px right of and 0..15 px below the pickup.
				// entityParam selects the reward, and unknown values still consume the pickup.
				if (dx >= 0 && dx <= 21 && dy >= 0 &&
				    dy <= 15) {
				    playSound(3, 4);
				    switch (entityParam[index]) {
					case 3:
					    burstAmmo += 20;
					    type0Weapons |= 0x20;
					    needsRedraw = true;
					    break;
					case 2:
					    flamerFuel += 100;
					    // currentWeapon is set only the first time this bit is gained, while the bit
					    // itself is set every time.
					    if ((type0Weapons & 64) == 0) {
						currentWeapon = 64;
						needsRedraw = true;
					    }
					    type0Weapons |= 64;
					    needsRedraw = true;
					    break;
					case 4:
					    entityHealth[0] += 35;
					    if (entityHealth[0] > 100) {
						entityHealth[0] = 100;
					    }
					    dirtyBar = true;
					    break;
					case 1:
					    rocketAmmo += 5;
					    if ((type0Weapons & 256) == 0) {
						currentWeapon = 256;
						needsRedraw = true;
					    }
					    type0Weapons |= 256;
					    needsRedraw = true;
					    break;
				    }
				    posX[index] = -1979;
				    entitySprites[index] = null;
				}
				break;
			    case 4:
				updateSentry(index);
				break;
			    case 3:
				updateCannon(index);
				break;
			    case 12:
				// A type-12 unit whose cells row holds only its start cell has no route and stays
				// in place.
				if (countFilledInts(entityCells[index]) != 1) {
				    updateEntityState(index);
				}
				break;
			    case 6:
			    case 5:
				updateTurret(index);
				break;
			    case 13:
				if (dx >= -6 && dx <= 18 && dy >= 1 &&
				    dy <= 20) {
				    playSound(3, 4);
				    dataPickups++;
				    needsRedraw = true;
				    posX[index] = -1979;
				    openMessage(12);
				    skipNextKey = true;
				}
				break;
			    case 2:
			    case 7:
				updateEntityState(index);
				break;
			    case 11:
				// Example: at count 3 eight shots leave, one per facing, each with range 100 and
				// damage 10; after 30 the clock resets and starts again.
				if (volleyTimer < 30) {
				    volleyTimer++;
				    if (volleyTimer < 20 && (volleyTimer % 3 == 0)) {
					spawnEntity(index, 20, (byte) 0, 0, 0,
					    100,
					    10);
					spawnEntity(index, 20, (byte) 1, 60, 60,
					    100,
					    10);
					spawnEntity(index, 20, (byte) 3, 30, 30,
					    100,
					    10);
					spawnEntity(index, 20, (byte) 2, 29, 29,
					    100,
					    10);
					spawnEntity(index, 20, (byte) 4, 8, 8,
					    100,
					    10);
					spawnEntity(index, 20, (byte) 5, 52, 52,
					    100,
					    10);
					spawnEntity(index, 20, (byte) 6, 7, 7,
					    100,
					    10);
					spawnEntity(index, 20, (byte) 7, 52, 52,
					    100,
					    10);
				    }
				} else {
				    volleyTimer = 0;
				}
				// Type 11 then moves like type 12 when it has a route.
				if (countFilledInts(entityCells[index]) != 1) {
				    updateEntityState(index);
				}
				break;
			    // Message trigger: the entity's entityParam is the message code.
			    case 101:
				if (dx >= 0 && dx <= 32 && dy >= 0 &&
				    dy <= 32) {
				    if (openMessage(entityParam[index])) {
					skipNextKey = true;
				    }
				}
				break;
			    case 100:
				if (dx >= 0 && dx <= 32 && dy >= 0 &&
				    dy <= 32) {
				    // While the collected mask is nonzero, the exit stays shut and exitShut
				    // reports it for this frame.
				    if ((exitShut = pendingGoalMask() != 0)) {
					break;
				    }
				    // The first contact opens the level's exit text (currentLevelIndex + 100) and sets
				    // exitMessageShown. A later contact, or a level without that text, stores the player's health
				    // for the player type and ends the pass at once through the return.
				    if (exitMessageShown || !openMessage(
					currentLevelIndex + 100)) {
					if (entityType[0] == 0) {
					    type0Health =
						entityHealth[0];
					} else {
					    type1Health =
						entityHealth[0];
					}
					finishLevel();
					return;
				    }
				    exitMessageShown = true;
				    break;
				}
				break;
			    // Type-8 mines go off when slot 0 comes within 6 pixels on both axes.
			    case 8:
				checkProximity(index);
				break;
			    // Types 20 and 21 are shots that move 8 pixels a tick.
			    case 20:
			    case 21:
				moveEntity(index, 8);
				break;
			}
		    }
		}
	    }
	}
    }

    /**
     * Returns whether an object sprite joins the depth-sorted list in drawWorld. Sprite ids not
     * listed are painted straight away, beneath the sorted sprites.
     */
    private static boolean isDepthSorted(int code) {
	switch (code) {
	    case 6:
	    case 8:
	    case 12:
	    case 13:
	    case 15:
	    case 16:
	    case 17:
	    case 20:
	    case 25:
	    case 27:
	    case 41:
	    case 43:
	    case 45:
	    case 46:
	    case 47:
	    case 49:
	    case 50:
	    case 51:
	    case 52:
	    case 53:
	    case 54:
	    case 55:
	    case 56:
	    case 57:
	    case 58:
	    case 60:
	    case 64:
	    case 66:
	    case 68:
	    case 70:
	    case 72:
	    case 74:
	    case 76:
	    case 84:
	    case 88:
	    case 89:
		return true;
	    case 7:
	    case 9:
	    case 10:
	    case 11:
	    case 14:
	    case 18:
	    case 19:
	    case 21:
	    case 22:
	    case 23:
	    case 24:
	    case 26:
	    case 28:
	    case 29:
	    case 30:
	    case 31:
	    case 32:
	    case 33:
	    case 34:
	    case 35:
	    case 36:
	    case 37:
	    case 38:
	    case 39:
	    case 40:
	    case 42:
	    case 44:
	    case 48:
	    case 59:
	    case 61:
	    case 62:
	    case 63:
	    case 65:
	    case 69:
	    case 71:
	    case 73:
	    case 75:
	    case 77:
	    case 78:
	    case 79:
	    case 80:
	    case 81:
	    case 82:
	    case 83:
	    case 85:
	    case 86:
	    case 87:
	    default:
		return false;
	}
    }

    /**
     * Codes not listed give an offset of 0, including some depth-sorted codes such as 72.
     */
    private static int getDepthOffset(int code, int variant) {
	// Added to an object's y to give its sort line. variant is the object's frame and only matters
	// for sprites 25 and 27.
	int radius = 0;
	switch (code) {
	    case 25:
	    case 27:
		if (variant == 1) {
		    radius = 19;
		} else {
		    radius = 20;
		}
		break;
	    case 57:
		radius = 38;
		break;
	    case 45:
		radius = 27;
		break;
	    case 41:
		radius = 58;
		break;
	    case 47:
	    case 49:
	    case 55:
		radius = 34;
		break;
	    case 43:
	    case 53:
	    case 56:
	    case 60:
	    case 58:
		radius = 22;
		break;
	    case 12:
	    case 51:
	    case 52:
	    case 54:
		radius = 15;
		break;
	    case 84:
	    case 64:
	    case 66:
	    case 68:
	    case 70:
	    case 13:
		radius = 30;
		break;
	    case 6:
	    case 8:
	    case 17:
	    case 15:
	    case 50:
	    case 46:
	    case 89:
		radius = 19;
		break;
	    case 88:
	    case 20:
	    case 16:
		radius = 10;
		break;
	}
	return radius;
    }

    /**
     * Recursively walks the link chain below parent. Each kind-10 object slot linked to it gets
     * markBeamFrom, then its own group's links are handled, and only then is its link negated.
     * After that, a later scan for the same positive parent no longer matches it.
     */
    private void unlinkBeamChain(int parent) {
	int count = objectX.length;
	for (int index = 0; index < count; index++) {
	    if (objectX[index] != -1979 &&
		objectKind[index] == 10) {
		if (linkGroup[index] == parent) {
		    markBeamFrom(index, false);
		    unlinkBeamChain(nodeGroups[index]);
		    linkGroup[index] = (byte) -linkGroup[index];
		}
	    }
	}
    }

	/**
	 * Loads the text resource "/code.d", wraps it to 156 pixels and opens it as a paged message.
	 * Returns false when the resource cannot be read, which callers use to tell whether a message
	 * opened.
	 */
	private boolean openMessage(int code) {
		this.listItems = null;
		gc();
		// loadText clears textBuffer as well; this reset also empties it on the failure path.
		textBuffer.setLength(0);
		if(loadText("/" + code + ".d")) {
			// Example with lineHeight 14: 141 / 15 = 9 lines per page, so 20 lines give 20 / 9 + 1
			// = 3 pages.
			linesPerPage = messageAreaHeight / messageLineStep;
			this.listItems = wrapText(textBuffer.toString(), 156);
			pageCount = this.listItems.size() / linesPerPage + (this.listItems.size() % linesPerPage > 0?1:0);
			pageIndex = 0;
			showingMessage = true;
			this.messageCode = code;
			// Runs whether or not the text loaded, so type-101 entities tied to this code are
			// always removed.
			removeMessagePoints(code);
			return true;
		} else {
			showingMessage = false;
			removeMessagePoints(level);
			return false;
		}
	}

	/**
	 * Reverse lookup of nextMessageCode over 0 to 199, returning the lowest matching index. Asking
	 * for -1 matches the first unmapped index, 2.
	 */
	private int previousMessageCode(int code) {
		for(int index = 0; index < 200; ++index) {
			if(nextMessageCode(index) == code) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Listed codes map to code + 1, 110 and 116 have fixed targets, and anything else gives -1.
	 * Both 56 and 116 lead to 57, so previousMessageCode(57) finds 56.
	 */
	private static int nextMessageCode(int code) {
		switch(code) {
			case 0:
			case 1:
			case 3:
			case 5:
			case 7:
			case 9:
			case 12:
			case 15:
			case 20:
			case 21:
			case 22:
			case 24:
			case 25:
			case 29:
			case 33:
			case 41:
			case 43:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
				return code + 1;
			case 110:
				return 34;
			case 116:
				return 57;
			default:
				return -1;
		}
	}

	/**
	 * Frame of the icon sprite 87 shown beside a message: the listed codes map to frames 0, 1 and
	 * 3, and every other code to 2.
	 */
	private static int messageIconFrame(int code) {
		switch(code) {
			case 1:
			case 4:
			case 6:
			case 7:
			case 9:
			case 12:
			case 15:
			case 17:
			case 18:
			case 20:
			case 22:
			case 29:
			case 37:
			case 41:
			case 44:
			case 46:
			case 48:
			case 50:
			case 52:
			case 55:
			case 57:
			case 59:
			case 61:
				return 0;
			case 21:
			case 25:
			case 34:
				return 1;
			case 45:
			case 47:
			case 51:
			case 54:
			case 56:
				return 3;
			default:
				return 2;
		}
	}

	// -1979 in posX marks a removed entity
	private static void removeMessagePoints(int code) {
		int count = posX.length;

		for(int index = 0; index < count; ++index) {
			if(posX[index] != -1979) {
				byte type = entityType[index];
				// entityParam is a byte, so a code above 127 never matches here.
				if(type == 101 && entityParam[index] == code) {
					posX[index] = -1979;
				}
			}
		}

	}

	/**
	 * One tick for map objects: counts linked switches, runs the death timer of destroyed objects,
	 * slides triggered plates and fires the trigger pads slot 0 steps on.
	 */
	private void updateObjects() {
		this.activeSwitches = 0;

		int lastIndex;
		int index;
		// This local lastIndex holds the top slot and hides the static field of the same name.
		for(index = lastIndex = this.objectX.length - 1; index >= 0; --index) {
			if(this.objectX[index] != -1979) {
				int dx = posX[0] - this.objectX[index];
				int dy = posY[0] - this.objectY[index];
				int spriteId = this.spriteIds[index];
				byte kind = this.objectKind[index];
				// Sprites 50 and 53 are the kind-10 nodes; one with a positive link still holds a
				// beam.
				if((spriteId == 50 || spriteId == 53) && this.linkGroup[index] > 0) {
					++this.activeSwitches;
				}

				if(this.objectHealth[index] <= 0) {
					// A dead object's objectTimer climbs by 2 until it reaches 20. Starting from 0,
					// it passes 10 exactly once, and that is when sprites 50 and 53 relink.
					if(this.objectTimer[index] < 20) {
						this.objectTimer[index] += 2;
						if(this.objectTimer[index] == 10 && (spriteId == 50 || spriteId == 53)) {
							unlinkBeamChain(this.nodeGroups[index]);
							this.objectFrame[index] = 1;
						}
					} else if(spriteId == 50 || spriteId == 53) {
						this.objectHealth[index] = 100;
						this.objectKind[index] = 0;
					} else {
						this.objectX[index] = -1979;
					}
				} else {
					// Plates with linkGroup 2 slide for 20 ticks, objectTimer being the slide
					// offset in drawWorld, and then free their path.
					if(kind == 11) {
						if(this.linkGroup[index] == 2) {
							if(this.objectTimer[index] < 20) {
								this.objectTimer[index] = (byte)(this.objectTimer[index] + 1);
							} else {
								// linkGroup is still 2 here, so markPlatePath takes its freeing
								// branch before the link is reset to 0.
								this.markPlatePath(index);
								this.linkGroup[index] = 0;
							}
						}
					} else if(kind == 12 && dx >= 0 && dx <= 16 && dy >= 0 && dy <= 16) {
						playSound(3, 4);

						// Every object in the pad's target group reacts: nodes drop their beam
						// chain and blocking plates start to slide.
						for(int other = lastIndex; other >= 0; --other) {
							if(this.objectX[other] != -1979 && this.nodeGroups[other] == this.linkGroup[index]) {
								switch(this.objectKind[other]) {
									case 10:
										unlinkBeamChain(this.linkGroup[index]);
										break;
									case 11:
										if(this.linkGroup[other] == 1) {
											this.linkGroup[other] = 2;
										}
								}
							}
						}

						// Kind -1 matches none of the branches, so each pad fires once.
						this.objectKind[index] = -1;
					}
				}
			}
		}

	}

	/**
	 * The inclusive bounds let x equal cellCols. The stored index is cellCols * y + x, and
	 * addIntIfAbsent keeps each index at most once.
	 */
	private static void markCellSolid(int x, int y) {
		if(x >= 0) {
			if(y >= 0) {
				if(x <= cellCols) {
					if(y <= cellRows) {
						addIntIfAbsent(solidCells, cellCols * y + x);
					}
				}
			}
		}
	}

	/**
	 * Same bounds as markCellSolid; removes one matching entry.
	 */
	private static void markCellFree(int x, int y) {
		if(x >= 0) {
			if(y >= 0) {
				if(x <= cellCols) {
					if(y <= cellRows) {
						removeInt(solidCells, cellCols * y + x);
					}
				}
			}
		}
	}

	// Converts a pixel position to a cell index, rounding to the nearest 8-pixel cell
	private static int cellIndex(int x, int y) {
		// Example: x 13, y 20 gives column 1 and row 2; 13 % 8 = 5 rounds the column up to 2,
		// while 20 % 8 = 4 leaves the row, so the index is 2 * cellCols + 2.
		int column = x / 8;
		int row = y / 8;
		if(x % 8 >= 5) {
			++column;
		}

		if(y % 8 >= 5) {
			++row;
		}

		return row * cellCols + column;
	}

	/**
	 * Tests the cell nearest to the point by cellIndex rounding. The lookup scans the whole
	 * solidCells list, so its cost grows with the number of solid cells.
	 */
	private boolean isCellBlocked(int x, int y) {
		int index = cellIndex(x, y);
		return containsInt(solidCells, index);
	}

	// Walks the line in 8.8 fixed point and marks or frees every cell it crosses
	private void markLine(int x1, int y1, int x2, int y2, boolean solid) {
		// The end points must differ, since steps, the length of the longer axis, is the divisor.
		int dx = x2 - x1;
		int dy = y2 - y1;
		int steps = Math.abs(Math.abs(dx) > Math.abs(dy)?dx:dy);
		// Example: dx 16 and dy 8 give steps 16, stepX 256 (one pixel) and stepY 128 (half a
		// pixel) in 8.8 fixed point.
		int stepX = (dx << 8 << 8) / (steps << 8);
		int stepY = (dy << 8 << 8) / (steps << 8);
		int fixedX = x1 << 8;
		int fixedY = y1 << 8;
		// Cells here come from truncating division, so a point marks the cell it lies in, whereas
		// cellIndex rounds.
		if(solid) {
			markCellSolid(x1 / 8, y1 / 8);
		} else {
			markCellFree(x1 / 8, y1 / 8);
		}

		for(int step = 1; step <= steps; ++step) {
			fixedX += stepX;
			fixedY += stepY;
			if(solid) {
				markCellSolid((fixedX >> 8) / 8, (fixedY >> 8) / 8);
			} else {
				markCellFree((fixedX >> 8) / 8, (fixedY >> 8) / 8);
			}
		}

	}

	/**
	 * Line of sight between two points: true when the start cell or any sampled cell along the way
	 * is solid.
	 */
	private boolean isLineBlocked(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		int steps = Math.abs(Math.abs(dx) > Math.abs(dy)?dx:dy);
		int stepX = (dx << 8 << 8) / (steps << 8);
		int stepY = (dy << 8 << 8) / (steps << 8);
		int doubleStepX = 2 * stepX;
		int doubleStepY = 2 * stepY;
		// Only every second step is sampled. Example: 10 steps test steps 2, 4, 6, 8 and 10; 9
		// steps test 2 to 8 and leave out the last pixel.
		int halfSteps = steps / 2;
		int fixedX = x1 << 8;
		int fixedY = y1 << 8;
		if(this.isCellBlocked(x1, y1)) {
			return true;
		} else {
			for(int step = halfSteps - 1; step >= 0; --step) {
				fixedX += doubleStepX;
				fixedY += doubleStepY;
				if(this.isCellBlocked(fixedX >> 8, fixedY >> 8)) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Marks or frees the cells of the beam from this node, at offset 5, 24, to the node whose
	 * nodeGroups equals its linkGroup. Without such a node nothing changes.
	 */
	private void markBeamFrom(int index, boolean solid) {
		int group;
		// A negative link is broken: its cells are freed whatever solid asks for.
		if((group = this.linkGroup[index]) < 0) {
			group = -group;
			solid = false;
		}

		int startX = this.objectX[index] + 5;
		int startY = this.objectY[index] + 24;
		int endX = startX;
		int endY = startY;
		int target = -1;

		// The loop runs from the top slot down, so with several matches the lowest slot wins.
		for(int other = this.objectX.length - 1; other >= 0; --other) {
			if(this.objectKind[other] == 10 && this.nodeGroups[other] == group) {
				endX = this.objectX[other];
				endY = this.objectY[other];
				target = other;
			}
		}

		if(target < 0) {
			return;
		}

		// The end point is offset by the target's sprite: by 5, 24 for sprite 50 and by 1, 24 for
		// sprite 53.
		if(this.spriteIds[target] == 50) {
			endX += 5;
			endY += 24;
		} else if(this.spriteIds[target] == 53) {
			++endX;
			endY += 24;
		}

		this.markLine(startX, startY, endX, endY, solid);
	}

	private void markPlatePath(int index) {
		int column = this.objectX[index] / 8;
		int row = this.objectY[index] / 8;
		// Direction 0 draws a diagonal staircase of 8 cells, starting one row down and three
		// columns right. Direction 1 draws 6 cells from two rows down and two columns right.
		// linkGroup 1 makes them solid, and any other value frees them.
		if(this.objectFrame[index] == 0) {
			++row;
			column += 3;
			if(this.linkGroup[index] == 1) {
				markCellSolid(column++, row);
				markCellSolid(column, row++);
				markCellSolid(column++, row);
				markCellSolid(column, row++);
				markCellSolid(column++, row);
				markCellSolid(column, row++);
				markCellSolid(column++, row);
				markCellSolid(column, row++);
			} else {
				markCellFree(column++, row);
				markCellFree(column, row++);
				markCellFree(column++, row);
				markCellFree(column, row++);
				markCellFree(column++, row);
				markCellFree(column, row++);
				markCellFree(column++, row);
				markCellFree(column, row++);
			}
		}

		if(this.objectFrame[index] == 1) {
			row += 2;
			column += 2;
			if(this.linkGroup[index] == 1) {
				markCellSolid(column++, row);
				markCellSolid(column, row++);
				markCellSolid(column++, row);
				markCellSolid(column, row++);
				markCellSolid(column++, row);
				markCellSolid(column, row);
			} else {
				markCellFree(column++, row);
				markCellFree(column, row++);
				markCellFree(column++, row);
				markCellFree(column, row++);
				markCellFree(column++, row);
				markCellFree(column, row);
			}
		}

	}

	/**
	 * Marks solid cells for every beam and plate path from the current object tables. It runs
	 * after a level loads and after a save is restored.
	 */
	private void updateLinks() {
		int i;
		for(i = this.objectX.length - 1; i >= 0; --i) {
			if(this.objectKind[i] == 10) {
				this.markBeamFrom(i, true);
			}

			if(this.objectKind[i] == 11) {
				this.markPlatePath(i);
			}
		}

	}

	/**
	 * (width + 4) / 8 rounds to the nearest cell. loadLevelFile passes exact multiples of 8, so a
	 * width of 80 cells, 640 pixels, gives 644 / 8 = 80.
	 */
	private static void setMapSize(int width, int height) {
		mapPixelWidth = width;
		mapPixelHeight = height;
		cellCols = (mapPixelWidth + 4) / 8;
		cellRows = (mapPixelHeight + 4) / 8;
		// Example: an 80 by 60 cell map allows 4800 / 5 = 960 solid cells.
		solidCells = new int[cellCols * cellRows / 5];
		fillEmptyIntSlots(solidCells);
	}

	/**
	 * Allocates every per-slot table at a fixed 300 slots, marks all slots free and empties every
	 * cells row.
	 */
	private void allocateEntities(int entityCount) {
		int count = 300;
		posX = new int[count];
		posY = new int[count];
		offsetX = new byte[count];
		offsetY = new byte[count];
		directions = new byte[count];
		spriteFrame = new byte[count];
		entityFrame = new byte[count];
		entityCells = new int[count][10];
		waypointIndex = new int[count];
		entityType = new byte[count];
		entityState = new byte[count];
		entityHealth = new int[count];
		delayTimer = new byte[count];
		entityTimer = new byte[count];
		animTimer = new byte[count];
		entityParam = new byte[count];
		entitySprites = new Sprite[count];
		fillEmptyIntSlots(posX);
		fillEmptyIntSlots(posY);

		for(int index = posX.length - 1; index >= 0; --index) {
			fillEmptyIntSlots(entityCells[index]);
		}

	}

	/**
	 * Drops the previous level's layers before a new level is read.
	 */
	private void releaseLayers() {
		this.groundLayer = null;
		this.backgroundLayer = null;
		this.foregroundLayer = null;
		this.layers = null;
		System.gc();
	}

	/**
	 * Reads the level file "/levelIndex.b": three header chars (section count, width and height in
	 * 8-pixel cells), then for each section a char that is skipped and the section data. Sections
	 * 0 to 2 are tile layers, 3 the objects, 4 the entities and routes, and 5 the solid-cell
	 * bitmap. A read error ends loading quietly with whatever had been read.
	 */
	private void loadLevelFile(int levelIndex) {
		InputStream in = null;
		try {
			this.releaseLayers();
			this.layers = new LayerManager();
			in = (this.getClass()).getResourceAsStream("/" + levelIndex + ".b");
			DataInputStream dataIn;
			char layerCount = (dataIn = new DataInputStream(in)).readChar();
			this.mapTileCols = dataIn.readChar();
			this.mapTileRows = dataIn.readChar();
			// The file gives sizes in 8-pixel cells, and tiles are 32 pixels, so the layer
			// dimensions are a quarter of them.
			setMapSize(this.mapTileCols * 8, this.mapTileRows * 8);
			this.mapTileCols /= 4;
			this.mapTileRows /= 4;
			int tileImageId;
			int column;
			int section;
			for(section = 0; section < layerCount; ++section) {
				// Each section repaints once, so the loading grid keeps moving during long loads.
				flushRepaint();
				dataIn.readChar();

				char charValue;
				switch(section) {
					case 0:
						// Each tile layer first names its tileset image id, which is loaded into
						// images[] once.
						tileImageId = dataIn.readChar();
						if(this.images[tileImageId] == null) {
							this.images[tileImageId] = loadImage("/" + tileImageId);
						}

						this.groundLayer = new TiledLayer(this.mapTileCols, this.mapTileRows, this.images[tileImageId], 32, 32);

						// Cells are stored column by column, each column from top to bottom.
						for(column = 0; column < this.mapTileCols; ++column) {
							for(int tileRow = 0; tileRow < this.mapTileRows; ++tileRow) {
								// The ground layer keeps only whether a cell is set, as tile 1.
								if((charValue = dataIn.readChar()) != 0) {
									this.groundLayer.setCell(column, tileRow, 1);
								}
							}
						}
						break;
					case 1:
						tileImageId = dataIn.readChar();
						if(this.images[tileImageId] == null) {
							this.images[tileImageId] = loadImage("/" + tileImageId);
						}

						this.backgroundLayer = new TiledLayer(this.mapTileCols, this.mapTileRows, this.images[tileImageId], 32, 32);

						for(column = 0; column < this.mapTileCols; ++column) {
							for(int tileRow = 0; tileRow < this.mapTileRows; ++tileRow) {
								int cellValue = dataIn.readChar();
								this.backgroundLayer.setCell(column, tileRow, cellValue);
							}
						}
						break;
					case 2:
						tileImageId = dataIn.readChar();
						if(this.images[tileImageId] == null) {
							this.images[tileImageId] = loadImage("/" + tileImageId);
						}

						this.foregroundLayer = new TiledLayer(this.mapTileCols, this.mapTileRows, this.images[tileImageId], 32, 32);

						for(column = 0; column < this.mapTileCols; ++column) {
							for(int tileRow = 0; tileRow < this.mapTileRows; ++tileRow) {
								int cellValue = dataIn.readChar();
								this.foregroundLayer.setCell(column, tileRow, cellValue);
							}
						}
						break;
					case 3:
						short objCount;
						// Twenty spare slots leave room for objects added during play.
						int allocSize = (objCount = dataIn.readShort()) + 20;
						this.objectKind = new byte[allocSize];
						this.objectHealth = new int[allocSize];
						this.nodeGroups = new byte[allocSize];
						this.linkGroup = new byte[allocSize];
						this.objectTimer = new byte[allocSize];
						this.spriteIds = new int[allocSize];
						this.objectFrame = new int[allocSize];
						this.objectX = new int[allocSize];
						this.objectY = new int[allocSize];
						fillEmptyIntSlots(this.objectX);

						for(int i = 0; i < objCount; ++i) {
							if(i % 20 == 0) {
								flushRepaint();
							}

							charValue = dataIn.readChar();
							// The sprite id is read as a char. '5' and '2' are the char codes 53
							// and 50, the node sprites, and 'J' and 'Z' are 74 and 90.
							this.spriteIds[i] = charValue;
							this.objectX[i] = dataIn.readInt();
							this.objectY[i] = dataIn.readInt();
							this.objectFrame[i] = (byte)dataIn.readChar();
							// These four sprite ids carry two extra chars with their group links;
							// their kinds are 10 for nodes, 11 for plates and 12 for pads.
							if(charValue == '5' || charValue == '2') {
								this.objectKind[i] = 10;
								this.nodeGroups[i] = (byte)dataIn.readChar();
								this.linkGroup[i] = (byte)dataIn.readChar();
							}

							if(charValue == 'J') {
								this.objectKind[i] = 11;
								this.nodeGroups[i] = (byte)dataIn.readChar();
								this.linkGroup[i] = (byte)dataIn.readChar();
							}

							if(charValue == 'Z') {
								this.objectKind[i] = 12;
								this.nodeGroups[i] = (byte)dataIn.readChar();
								this.linkGroup[i] = (byte)dataIn.readChar();
							}

							// Every loaded object starts with 1000 health, so a sprite-53 node
							// needs 1000 damage in all.
							this.objectHealth[i] = 1000;
						}
						break;
					case 4:
						short cellNum;
						byte kind;
						int slot;
						// Allocates and clears the entity tables before the records fill the slots
						// they name.
						allocateEntities((cellNum = dataIn.readShort()) + 1);

						int posXVal;
						int posYVal;
						for(int sw = 0; sw < cellNum; ++sw) {
							if(sw % 20 == 0) {
								flushRepaint();
							}

							kind = (byte)dataIn.readChar();
							posXVal = dataIn.readInt();
							posYVal = dataIn.readInt();
							// The file picks each entity's slot; slot 0 is the player's.
							slot = dataIn.readChar();
							// Extra fields depend on the kind: 101 and 10 read entityParam, 9 reads
							// animTimer, and 3 and 12 read a direction.
							if(kind == 101 || kind == 10) {
								entityParam[slot] = (byte)dataIn.readChar();
							}

							if(kind == 9) {
								animTimer[slot] = (byte)dataIn.readChar();
							}

							posX[slot] = posXVal;
							posY[slot] = posYVal;
							entityType[slot] = kind;
							directions[slot] = 0;
							if(kind == 3 || kind == 12) {
								directions[slot] = (byte)dataIn.readChar();
							}

							entityFrame[slot] = 0;
							waypointIndex[slot] = 0;
							// Every entity starts patrolling with 100 health; initEntities then
							// raises health for the tougher types.
							entityState[slot] = 2;
							entityHealth[slot] = 100;
							// The first cells entry is the start cell; the rest of the row holds
							// the route.
							entityCells[slot][0] = cellIndex(posXVal, posYVal);
						}

						// Route points follow. Each names its owner slot and its place in that
						// owner's route, stored after the start cell, so a route holds up to 9
						// points.
						short pathCount = dataIn.readShort();
						for(int sw = 0; sw < pathCount; ++sw) {
							posXVal = dataIn.readInt();
							posYVal = dataIn.readInt();
							int pointIndex = dataIn.readChar();
							int owner = dataIn.readChar();
							entityCells[owner][pointIndex + 1] = cellIndex(posXVal, posYVal);
						}
						break;
					case 5:
						// Section 5 covers the map rounded down to whole tiles: h rows, and ww
						// columns read 8 at a time, one byte per 8 cells.
						int h = mapTileRows * 4;
						int ww = mapTileCols * 4;

						// Each byte holds eight solid-cell flags for one row
						for(int row = 0; row < h; ++row) {
							for(column = 0; column < ww; column += 8) {
								// Repaints when column * row is a multiple of 20, which includes
								// every byte of row 0.
								if(column * row % 20 == 0) {
									flushRepaint();
								}

								byte flags = dataIn.readByte();
								// Bit k (0 to 7) marks the cell at column + k + 1, row + 1.
								// Every cell is shifted one right and one down.
								if((flags & 1) == 1) {
									markCellSolid(column + 1, row + 1);
								}

								if((flags & 2) == 2) {
									markCellSolid(column + 2, row + 1);
								}

								if((flags & 4) == 4) {
									markCellSolid(column + 3, row + 1);
								}

								if((flags & 8) == 8) {
									markCellSolid(column + 4, row + 1);
								}

								if((flags & 16) == 16) {
									markCellSolid(column + 5, row + 1);
								}

								if((flags & 32) == 32) {
									markCellSolid(column + 6, row + 1);
								}

								if((flags & 64) == 64) {
									markCellSolid(column + 7, row + 1);
								}

								if((flags & 128) == 128) {
									markCellSolid(column + 8, row + 1);
								}
							}
						}
						break;
				}
			}

			// LayerManager draws index 0 on top, so the foreground is appended first and the
			// ground last.
			this.layers.append(this.foregroundLayer);
			this.layers.append(this.backgroundLayer);
			this.layers.append(this.groundLayer);
		} catch (Exception ignored) {
			;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}

	}

	private static void gc() {
		System.gc();
	}

	/**
	 * One tick of the screen loop. It re-queues itself without doing work until 70 ms have passed,
	 * stops when another displayable is current (showNotify restarts it), and otherwise advances
	 * the current screen. States without a case do not re-queue and move on only through key
	 * events.
	 */
	public final void run() {
		if(lastFrameTime == 0){
			lastFrameTime = System.currentTimeMillis();
		}
		// Before 70 ms are up the method only re-queues itself.
		if(System.currentTimeMillis() - lastFrameTime < 70L) {
			Display.getDisplay(MainMidlet.app).callSerially(this);
		} else if(Display.getDisplay(MainMidlet.app).getCurrent() != this) {
		} else {
			switch(screenState) {
				case 1:
					// logoFadeStep stops at 5.
					if(logoFadeStep < 5) {
						++logoFadeStep;
					}

					if(stateTimer > 0) {
						stateTimer -= 70;
					} else {
						backgroundImage = null;
						gc();
						backgroundImage = loadImage("/s");
						screenState = 16;
						stateTimer = 3000;
					}

					this.requestRepaint();
					Display.getDisplay(MainMidlet.app).callSerially(this);
					break;
				case 3:
				case 8:
				case 20:
				case 21:
					if(this.fadeDone <= 0) {
						if(this.animStep < 15) {
							++this.animStep;
						} else {
							this.fadeDone = 1;
						}

						this.requestRepaint();
						Display.getDisplay(MainMidlet.app).callSerially(this);
					}
					break;
				case 5:
					updateFrame();
				case 15:
					this.requestRepaint();
					Display.getDisplay(MainMidlet.app).callSerially(this);
					break;
				case 16:
					if(!loaded) {
						playMusicIfIdle();
						initSprites();
					}

					if(stateTimer > 0) {
						stateTimer -= 70;
					} else {
						// After the 3000 ms set in state 1 run out, the main menu opens.
						openMainMenu();
					}
					Display.getDisplay(MainMidlet.app).callSerially(this);
			}
			lastFrameTime = System.currentTimeMillis();
			Thread.yield();
		}
	}
	
	private void drawMessageList(Graphics g) {
		g.setClip(0, 0, 208, 208);
		g.setColor(15586710);
		g.fillRect(0, 0, 208, 208);
		g.setColor(0);
		int barHeight = lineHeight;
		int listAreaHeight = 208 - barHeight;
		g.fillRect(0, listAreaHeight, 208, barHeight);
		if (backgroundImage != null)
			g.drawImage(backgroundImage, 0, listAreaHeight, Graphics.LEFT | Graphics.BOTTOM);
		int listItemHeight;
		int listItemY = listItemHeight = lineHeight + 1;
		int startIndex = pageIndex * linesPerPage;
		int size = listItems.size();
		g.setColor(0x310000);
		for (int i = startIndex; i < size && i < startIndex + linesPerPage; i++) {
			g.drawString((String)listItems.elementAt(i), 10, listItemY, Graphics.LEFT | Graphics.TOP);
			listItemY += listItemHeight;
		}
		g.setColor(0xFFFFFF);
		if (pageCount > 1) {
			textBuffer.setLength(0);
			textBuffer.append(pageIndex + 1);
			textBuffer.append("/");
			textBuffer.append(pageCount);
			drawLeftString(textBuffer.toString(), 208 - listItemHeight, g);
		}
		textBuffer.setLength(0);
		textBuffer.append(getString("1"));
		drawRightString(textBuffer.toString().toLowerCase(), 208 - listItemHeight, g);
	}
	private void drawFadeScreen(Graphics g) {
		g.setClip(0, 0, 208, 208);
		g.setColor(0xFFFFFF);
		if (fadeTimer > 40) {
			//Gray level fading from white towards black as the timer grows
			int color;
			g.setColor((((color = 100 - (fadeTimer - 40)) << 8 << 8) / 25600 * (255 << 8) >> 8 >> 8) * 256 * 256
					+ ((color << 8 << 8) / 25600 * (255 << 8) >> 8 >> 8) * 256
					+ ((color << 8 << 8) / 25600 * (255 << 8) >> 8 >> 8));
		}
		g.fillRect(0, 0, 208, 208);
		if (fadeTimer < 140) {
			fadeTimer += 20;
			return;
		}
		g.drawImage(backgroundImage, 104, 104, Graphics.HCENTER | Graphics.VCENTER);
		g.setColor(0xFFFFFF);
		textBuffer.setLength(0);
		textBuffer.append(getString("1"));
		drawRightString(textBuffer.toString().toLowerCase(), 208 - lineHeight - 1, g);
	}
	private void drawCurrentScreen(Graphics g) {
		g.setFont(font);
		drawScreen(g);
		drawMenuScreens(g);
		drawIntroScreens(g);
	}
	private void clearParticles() {
		fillEmptyIntSlots(particleX);
	}
	/**
	 * Claims the first free slot and returns its index, or -1 when all 50 are in use. accelX and
	 * accelY are the per-tick acceleration.
	 */
	private int addParticle(int x, int y, int targetY, int vx, int vy, int accelX, int accelY, int life, int squareSize, int squareColor) {
		for (int i = 0; i < particleX.length; i++) {
			//-1979 marks a free particle slot
			if (particleX[i] == -1979) {
				particleX[i] = x;
				particleY[i] = y;
				particleTargetY[i] = targetY;
				particleVx[i] = vx;
				particleVy[i] = vy;
				particleAccelX[i] = accelX;
				particleAccelY[i] = accelY;
				particleSize[i] = squareSize;
				particleColor[i] = squareColor;
				particleLife[i] = life;
				return i;
			}
		}
		return -1;
	}
	private void updateParticles() {
		for (int i = 0; particleX.length > i; i++) {
			if (particleX[i] != -1979) {
				if (particleLife[i] <= 0) {
					particleX[i] = -1979;
					continue;
				}
				particleLife[i]--;
				// Velocity is kept in tenths of a pixel. Screen y grows downward, so a negative vy
				// launches upward and a positive accelY pulls the particle back down until it passes
				// targetY.
				if (particleY[i] < particleTargetY[i]) {
					particleX[i] += particleVx[i] / 10;
					particleY[i] += particleVy[i] / 10;
					particleVx[i] += particleAccelX[i];
					particleVy[i] += particleAccelY[i];
					continue;
				}
				particleY[i] = particleTargetY[i];
			}
		}
	}
	private void drawParticles(Graphics g) {
		for (int i = 0; i < particleX.length; i++) {
			if (particleX[i] != -1979) {
				g.setColor(particleColor[i]);
				int halfSize = particleSize[i] / 2;
				g.fillRect(particleX[i] - halfSize - camX, particleY[i] - halfSize - camY, particleSize[i], particleSize[i]);
			}
		}
	}
	public MainScreen() {
		super(false);
		setFullScreenMode(true);
		hasSavedGame = anySlotSaved();
		loadAllFrameSets();
		highlightRow = 1;
		if (hasSavedGame)
			highlightRow = 0;
		optionsRow = 0;
		mainMenuItems = new Vector();
		mainMenuItems.addElement(readResourceString("1"));
		mainMenuItems.addElement(readResourceString("0"));
		mainMenuItems.addElement(readResourceString("2"));
		mainMenuItems.addElement(readResourceString("3"));
		pauseMenuItems = new Vector();
		pauseMenuItems.addElement(readResourceString("1"));
		pauseMenuItems.addElement(readResourceString("10"));
		pauseMenuItems.addElement(readResourceString("11"));
		pauseMenuItems.addElement(readResourceString("2"));
		pauseMenuItems.addElement(readResourceString("4"));
		quitMenuItems = new Vector();
		quitMenuItems.addElement(readResourceString("31"));
		quitMenuItems.addElement(readResourceString("32"));
		quitMenuItems.addElement(readResourceString("33"));
		optionsMenuItems = new Vector();
		optionsMenuItems.addElement(readResourceString("6"));
		optionsMenuItems.addElement(readResourceString("7"));
		optionsMenuItems.addElement(readResourceString("8"));
		optionsMenuItems.addElement(readResourceString("9"));
		optionsMenuItems.addElement(readResourceString("14"));
		optionsMenuItems.addElement(readResourceString("15"));
		resetPlayers();
		loadSettings();
		saveSettings();
		screenState = 1;
		screenState = 19;
	}
	
	public final void showNotify() {
		requestRepaint();
		serviceRepaints();
		Display.getDisplay(MainMidlet.app).callSerially(this);
	}
	
	public final void hideNotify() {
		if (screenState == 5) {
			needsRedraw = true;
			openPauseMenu();
		}
	}
	private void unloadResources() {
		backBuffer = null;
		clearArrayIfPresent(sprites);
		sprites = null;
		clearArrayIfPresent(sortedSprites);
		sortedSprites = null;
		drawOrder = null;
		drawX = null;
		drawY = null;
		drawDepth = null;
		drawSpriteFrame = null;
		gc();
		solidCells = null;
		posX = null;
		posY = null;
		offsetX = null;
		offsetY = null;
		directions = null;
		spriteFrame = null;
		entityFrame = null;
		entityCells = null;
		waypointIndex = null;
		entityHealth = null;
		entityType = null;
		animTimer = null;
		entityParam = null;
		entityTimer = null;
		entityState = null;
		delayTimer = null;
		gc();
		clearArrayIfPresent(entitySprites);
		entitySprites = null;
		gc();
		releaseLevelImages();
	}
	private void beginNewGame() {
		currentLevelIndex = 0;
		type0Health = 100;
		type1Health = 100;
		// Starting stats of a new game: type0Weapons 36, type1Weapons 2 and currentWeapon 32.
		type0Weapons = 36;
		type1Weapons = 2;
		currentWeapon = 32;
		dataPickups = 0;
		burstAmmo = 50;
		flamerFuel = 0;
		rocketAmmo = 0;
		weapon512Ammo = 0;
		startLevel();
		saveGame(activeSlot);
	}
	private void finishLevel() {
		unloadResources();
		startTime = System.currentTimeMillis() - startTime;
		screenState = 6;
		badgeImage = loadImage("/ml");
		menuArtImage = loadImage("/mg");
		playLevelCompleteMusic();
		currentLevelIndex++;
		requestRepaint();
	}
	private void initEntities() {
		for (int i = objectX.length - 1; i >= 0; i--) {
			int spriteType;
			if ((spriteType = spriteIds[i]) == 35 || spriteType == 37 || spriteType == 39)
				objectFrame[i] = objectFrame[i] / 2 * 2;
		}
		for (int i = posX.length - 1; i >= 0; i--) {
			if (posX[i] != -1979) {
				if (entityType[i] == 4 || entityType[i] == 3)
					entityHealth[i] = 1000;
				if (entityType[i] == 7)
					entityHealth[i] = 600;
				if (entityType[i] == 12)
					entityHealth[i] = 1300;
				if (entityType[i] == 11)
					entityHealth[i] = 7000;
				if (entityType[i] == 10)
					entityHealth[i] = 10;
			}
		}
		// Slot 0 is the player. Type 1 starts with type1Health and type 0 starts with type0Health.
		if (entityType[0] == 1) {
			entityHealth[0] = type1Health;
			currentWeapon = 2;
		}
		if (entityType[0] == 0) {
			entityHealth[0] = type0Health;
			currentWeapon = burstAmmo > 0 ? 32 : 4;
		}
		// All of the level's goal bits start set. buildObjectivesList prefixes "0" to a goal whose
		// bit is still set and "1" to one whose bit is cleared.
		pendingGoals = levelFlags();
	}
	private void startLevel() {
		stopMidi();
		screenState = 12;
		requestRepaint();
		serviceRepaints();
		listItems = null;
		gc();
		loadLevelFile(currentLevelIndex);
		initEntities();
		initLevelArrays();
		updateLinks();
		badgeImage = null;
		menuArtImage = null;
		gc();
		screenState = 5;
	}
	private void initLevelArrays() {
		sprites = new Sprite[119];
		exitShut = false;
		exitMessageShown = false;
		levelGoals = levelFlags();
		useAltPalette = images[62] != null;
		needsRedraw = true;
		loadObjectImages();
		loadUnitImages();
		createAllSprites();
		clearParticles();
		refreshEntities();
		updateAllEntities();
		// The draw lists hold every objectX entry plus 30 extra slots.
		sortedSprites = new Sprite[objectX.length + 30];
		drawOrder = new int[objectX.length + 30];
		drawX = new int[objectX.length + 30];
		drawY = new int[objectX.length + 30];
		drawDepth = new int[objectX.length + 30];
		drawSpriteFrame = new int[objectX.length + 30];
		backBuffer = null;
		bufOriginX = 0;
		bufOriginY = 0;
		resetGameState();
		camX = posX[0] - 52 * 2;
		camY = posY[0] - 52 * 2;
		if (camX < 0)
			camX = 0;
		if (camY < 0)
			camY = 0;
		if (camX + 208 > mapPixelWidth)
			camX = mapPixelWidth - 208;
		if (camY + 189 > mapPixelHeight)
			camY = mapPixelHeight - 189;
	}
	private static int levelFlags() {
		int levelFlags = 0;
		int n;
		switch (currentLevelIndex) {
		default:
			return levelFlags;
		case 0:
			n = 2;
			break;
		case 1:
			n = 0x82;
			break;
		case 2:
			n = 0x42;
			break;
		case 3:
			n = 0x800;
			break;
		case 4:
			n = 0x402;
			break;
		case 5:
			n = 0x200;
			break;
		case 6:
			n = 0x800;
			break;
		case 7:
			n = 2;
			break;
		case 8:
			n = 4;
			break;
		case 9:
		case 10:
			n = 0x40;
			break;
		case 11:
			n = 2;
			break;
		case 12:
			n = 0x800;
			break;
		case 14:
			n = 12;
			break;
		case 15:
			n = 0x4e;
			break;
		case 16:
			n = 32;
			break;
		}
		levelFlags = n;
		return levelFlags;
	}
	private static String getSheetPath() {
		String sheetPath = "p1";
		if (!useAltPalette)
			sheetPath = "p2";
		return sheetPath + ".b";
	}
	private void openMainMenu() {
		animStep = 0;
		if (fadeDone != -1)
			fadeDone = 0;
		badgeImage = loadImage("/ml");
		menuArtImage = loadImage("/mg");
		slotLabels = null;
		hasSavedGame = anySlotSaved();
		loadSettings();
		playMusicIfIdle();
		screenState = 3;
		requestRepaint();
		serviceRepaints();
	}
	private void openPauseMenu() {
		highlightRow = 0;
		needsRedraw = true;
		screenState = 17;
		requestRepaint();
	}
	private int spawnDebris(int entityIndex, int dx, int dy, int[] colors) {
		for (int i = 0; i < 5; i++) {
			int velX = randomInt(4);
			addParticle(posX[entityIndex] + dx, posY[entityIndex] + dy, posY[entityIndex] + dy + 15, velX, -(5 + randomNonNegativeInt(8)), (velX <= 0 ? -1 : 1) * 2, (3 + randomNonNegativeInt(3)) * 2, 20 + randomNonNegativeInt(10), 2 + randomNonNegativeInt(3), colors[randomNonNegativeInt(colors.length - 1)]);
		}
		return -1;
	}
	private int spawnSmoke(int x, int y, int[] colors) {
		for (int i = 0; i < 5; i++) {
			int velX = randomInt(4);
			addParticle(x, y, y + 3, velX, -(16 + randomNonNegativeInt(8)), (velX <= 0 ? -1 : 1) * 2, (3 + randomNonNegativeInt(3)) * 2, 8 + randomNonNegativeInt(5), 1 + randomNonNegativeInt(2), colors[randomNonNegativeInt(colors.length - 1)]);
		}
		return -1;
	}
	private int spawnBurst(int x, int y, int count, int spread, int[] colors) {
		for (int i = 0; i < count; i++) {
			int velX = 3 + randomInt(6);
			addParticle(x, y, y + 6, velX, -(25 + randomNonNegativeInt(8)), (velX <= 0 ? -1 : 1) * 2, (3 + randomNonNegativeInt(3)) * 2, 20 + randomNonNegativeInt(5), 3 + randomNonNegativeInt(spread), colors[randomNonNegativeInt(colors.length - 1)]);
		}
		return -1;
	}
	/**
	 * A bit is reported only when the level requires it and its counter is nonzero. Bits 2, 4, 8,
	 * 32, 64, 128, 512 and 1024 map to type2Count..type101Count, and bit 2048 maps to activeSwitches.
	 */
	private int pendingGoalMask() {
		int mask = 0;
		if ((levelGoals & 2) != 0)
			mask |= type2Count == 0 ? 0 : 2;
		if ((levelGoals & 4) != 0)
			mask |= type12Count == 0 ? 0 : 4;
		if ((levelGoals & 8) != 0)
			mask |= type7Count == 0 ? 0 : 8;
		if ((levelGoals & 32) != 0)
			mask |= type11Count == 0 ? 0 : 32;
		if ((levelGoals & 64) != 0)
			mask |= type102Count == 0 ? 0 : 64;
		if ((levelGoals & 128) != 0)
			mask |= type13Count == 0 ? 0 : 128;
		if ((levelGoals & 512) != 0)
			mask |= type5And6Count == 0 ? 0 : 512;
		if ((levelGoals & 1024) != 0)
			mask |= type101Count == 0 ? 0 : 1024;
		if ((levelGoals & 2048) != 0)
			mask |= activeSwitches == 0 ? 0 : 2048;
		return mask;
	}
	private void addWrappedLine(String text) {
		Vector lines = wrapText(text, 190 - (5 + 2 * margin));
		int lineCount = lines.size();
		for (int i = 0; i < lineCount; i++)
			listItems.addElement(lines.elementAt(i));
		gc();
	}
	private void buildObjectivesList() {
		listItems = null;
		System.gc();
		listItems = new Vector();
		int flags;
		if ((flags = levelFlags()) == 0) {
			textBuffer.setLength(0);
			textBuffer.append("0");
			textBuffer.append(getString("53"));
			addWrappedLine(textBuffer.toString());
		}
		
		if ((flags & 2) != 0) {
			textBuffer.setLength(0);
			textBuffer.append((pendingGoals & 2) != 0 ? "0" : "1");
			textBuffer.append(getString("44"));
			if (type2Count > 0) {
				textBuffer.append("[");
				textBuffer.append(type2Count);
				textBuffer.append("]");
			}
			addWrappedLine(textBuffer.toString());
		}
		
		if ((flags & 4) != 0) {
			textBuffer.setLength(0);
			textBuffer.append((pendingGoals & 4) != 0 ? "0" : "1");
			textBuffer.append(getString("45"));
			if (type12Count > 0) {
				textBuffer.append("[");
				textBuffer.append(type12Count);
				textBuffer.append("]");
			}
			addWrappedLine(textBuffer.toString());
		}
		
		if ((flags & 8) != 0) {
			textBuffer.setLength(0);
			textBuffer.append((pendingGoals & 8) != 0 ? "0" : "1");
			textBuffer.append(getString("46"));
			if (type7Count > 0) {
				textBuffer.append("[");
				textBuffer.append(type7Count);
				textBuffer.append("]");
			}
			addWrappedLine(textBuffer.toString());
		}
		
		if ((flags & 32) != 0) {
			textBuffer.setLength(0);
			textBuffer.append((pendingGoals & 32) != 0 ? "0" : "1");
			textBuffer.append(getString("47"));
			addWrappedLine(textBuffer.toString());
		}
		
		if ((flags & 512) != 0) {
			textBuffer.setLength(0);
			textBuffer.append((pendingGoals & 512) != 0 ? "0" : "1");
			textBuffer.append(getString("48"));
			if (type5And6Count > 0) {
				textBuffer.append("[");
				textBuffer.append(type5And6Count);
				textBuffer.append("]");
			}
			addWrappedLine(textBuffer.toString());
		}
		
		if ((flags & 64) != 0) {
			textBuffer.setLength(0);
			textBuffer.append((pendingGoals & 64) != 0 ? "0" : "1");
			textBuffer.append(getString("49"));
			if (type102Count > 0) {
				textBuffer.append("[");
				textBuffer.append(type102Count);
				textBuffer.append("]");
			}
			addWrappedLine(textBuffer.toString());
		}
		
		if ((flags & 128) != 0) {
			textBuffer.setLength(0);
			textBuffer.append((pendingGoals & 128) != 0 ? "0" : "1");
			textBuffer.append(getString("51"));
			addWrappedLine(textBuffer.toString());
		}
		
		if ((flags & 1024) != 0) {
			textBuffer.setLength(0);
			textBuffer.append((pendingGoals & 1024) != 0 ? "0" : "1");
			textBuffer.append(getString("52"));
			addWrappedLine(textBuffer.toString());
		}
		
		if ((flags & 2048) != 0) {
			textBuffer.setLength(0);
			textBuffer.append((pendingGoals & 2048) != 0 ? "0" : "1");
			textBuffer.append(getString("50"));
			addWrappedLine(textBuffer.toString());
		}
		
		linesPerPage = (158 - (lineHeight + 3)) / (lineHeight + 1);
		pageCount = listItems.size() / linesPerPage + (listItems.size() % linesPerPage > 0 ? 1 : 0);
		pageIndex = 0;
		showingObjectives = true;
	}
	private static int computeScrollStep() {
		int playerXOffset = posX[0] - camX;
		int playerYOffset = posY[0] - camY;
		int step = 1;
		if (!key0Pressed) {
			// Without key0Pressed the target is the player at (104, 94) in the view, which is
			// centered. The step is 4 px while either offset is nonzero and 1 px once both are
			// exactly 0.
			camPanX = playerXOffset - 104;
			camPanY = playerYOffset - 94;
			if (Math.abs(camPanX) > 0 || Math.abs(camPanY) > 0)
				step = 4;
			return step;
		}
		//Keep the player off-center, ahead of the direction it faces
		switch (directions[0]) {
		case 0:
		case 4:
		case 6:
			camPanX = playerXOffset - 156;
			break;
		case 1:
		case 5:
		case 7:
			camPanX = playerXOffset - 52;
			break;
		case 2:
		case 3:
			camPanX = playerXOffset - 104;
			break;
		}
		switch (directions[0]) {
		case 0:
		case 1:
			camPanY = playerYOffset - 94;
			break;
		case 2:
		case 6:
		case 7:
			camPanY = playerYOffset - 47;
			break;
		case 3:
		case 4:
		case 5:
			camPanY = playerYOffset - 141;
			break;
		}
		if (Math.abs(camPanX) > 0 || Math.abs(camPanY) > 0)
			step = 4;
		return step;
	}
	private void scrollCamera() {
		int scrollStep = computeScrollStep();
		if (camPanX > 0) {
			camPanX -= scrollStep;
			if (Math.abs(camPanX) < Math.abs(scrollStep))
				camPanX = 0;
			else if (camX < mapPixelWidth - 208)
				camX += scrollStep;
		} else if (camPanX <= 0) {
			camPanX += scrollStep;
			if (Math.abs(camPanX) < Math.abs(scrollStep))
				camPanX = 0;
			else if (camX > 0)
				camX -= scrollStep;
		}
		if (camX < 0)
			camX = 0;
		if (camX + 208 > mapPixelWidth)
			camX = mapPixelWidth - 208;
		if (camPanY > 0) {
			camPanY -= scrollStep;
			if (Math.abs(camPanY) < Math.abs(scrollStep))
				camPanY = 0;
			else if (camY < mapPixelHeight - 189)
				camY += scrollStep;
		} else if (camPanY <= 0) {
			camPanY += scrollStep;
			if (Math.abs(camPanY) < Math.abs(scrollStep))
				camPanY = 0;
			else if (camY > 0)
				camY -= scrollStep;
		}
		if (camY < 0)
			camY = 0;
		if (camY + 189 > mapPixelHeight)
			camY = mapPixelHeight - 189;
	}
	private void updateFrame() {
		// Nothing advances while a message is shown. Camera and entities update in every other state, but
		// particles, objects and the player only update in state 5.
		if (!showingMessage) {
			scrollCamera();
			updateAllEntities();
			if (screenState != 0x5)
				return;
			updateParticles();
			updateObjects();
			updatePlayer();
		}
	}

    /**
     * Before loading each image, imageLoadIndex is set to its index and a repaint is forced synchronously,
     * so paint sees the count in imageLoadCount and the current position. A failed load is swallowed
     * and leaves that slot null.
     */
    private void loadImages(int[] ids) {
        int count = countFilledInts(ids);
        imageLoadCount = count;
        for (int i = 0; i < count; i++) {
            imageLoadIndex = i;
            requestRepaint();
            serviceRepaints();
            try {
                images[ids[i]] = loadImage("/" + getFilledIntAt(ids, i));
            } catch (Exception ex) {
            }
        }
    }

    /**
     * frameCornerSprite is built from image 108, so 108 must stay in this list. If that load failed,
     * frameCornerSprite is null.
     */
    private void initSprites() {
        loadImages(new int[]{
                           96,
                           95,
                           44,
                           86,
                           110,
                           42,
                           108,
                           87,
                           104,
                           102,
                           106,
                           100,
                           98,
                           97,
                           69,
                           71,
                           92,
                           94,
                           59,
                           85,
                           91,
                           88,
        });

        frameCornerSprite = createSprite(108, 2, 2);
        loaded = true;
    }

    private void releaseLevelImages() {
        clearImages(new byte[] {
                          4, 62, 0, 2, 21, 23, 25, 27, 29, 40, 38, 36, 34, 33, 32, 31, 30, 28, 26, 22, 18, 14, 10, 7, 5, 48,
                          3, 1, 61, 63, 65, 67, 83, 81, 82, 80, 78, 73, 75, 77, 57, 55, 41, 50, 53, 6, 8, 12, 16,
                          20, 24, 9, 11, 46, 79, 88, 89, 84, 35, 37, 39, 76, 74, 72, 70, 43, 68, 66, 64, 60, 58, 56, 54, 52,
                          51, 49, 47, 45, 13, 15, 17, 19
        });
        gc();
    }

    private Sprite createSprite(int imageId, int frameCols, int frameRows) {
        if (images[imageId] == null) {
            return null;
        }
        return splitSprite(images[imageId], frameCols, frameRows);
    }

    private void createAllSprites() {
        sprites[2] = createSprite(2, 4, 1);
        sprites[21] = createSprite(21, 2, 1);
        sprites[23] = createSprite(23, 1, 2);
        sprites[25] = createSprite(25, 3, 1);
        sprites[27] = createSprite(27, 2, 1);
        sprites[29] = createSprite(29, 1, 1);
        flushRepaint();
        sprites[40] = createSprite(40, 6, 2);
        sprites[38] = createSprite(38, 12, 1);
        sprites[36] = createSprite(36, 6, 4);
        sprites[34] = createSprite(34, 2, 4);
        flushRepaint();
        sprites[33] = createSprite(33, 6, 2);
        sprites[32] = createSprite(32, 12, 1);
        sprites[31] = createSprite(31, 6, 4);
        sprites[30] = createSprite(30, 2, 4);
        flushRepaint();
        sprites[28] = createSprite(28, 2, 4);
        sprites[26] = createSprite(26, 2, 1);
        sprites[22] = createSprite(22, 2, 1);
        sprites[18] = createSprite(18, 2, 1);
        sprites[14] = createSprite(14, 2, 1);
        sprites[10] = createSprite(10, 6, 2);
        sprites[7] = createSprite(7, 6, 4);
        sprites[5] = createSprite(5, 12, 1);
        flushRepaint();
        sprites[48] = createSprite(48, 4, 4);
        sprites[3] = createSprite(3, 1, 1);
        sprites[1] = createSprite(1, 2, 4);
        flushRepaint();
        sprites[57] = createSprite(57, 1, 1);
        sprites[55] = createSprite(55, 1, 1);
        sprites[41] = createSprite(41, 1, 1);
        sprites[46] = createSprite(46, 1, 1);
        sprites[50] = createSprite(50, 1, 1);
        sprites[53] = createSprite(53, 2, 1);
        sprites[90] = createSprite(90, 1, 1);
        sprites[89] = createSprite(89, 1, 1);
        sprites[84] = createSprite(84, 1, 1);
        flushRepaint();
        sprites[35] = createSprite(35, 4, 2);
        sprites[37] = createSprite(37, 2, 2);
        sprites[39] = createSprite(39, 2, 2);
        flushRepaint();
        sprites[61] = createSprite(61, 1, 1);
        sprites[63] = createSprite(63, 2, 1);
        sprites[65] = createSprite(65, 2, 1);
        sprites[67] = createSprite(67, 4, 1);
        sprites[83] = createSprite(83, 1, 1);
        flushRepaint();
        sprites[81] = createSprite(81, 1, 1);
        sprites[82] = createSprite(82, 1, 1);
        sprites[80] = createSprite(80, 1, 1);
        sprites[78] = createSprite(78, 1, 1);
        flushRepaint();
        sprites[69] = createSprite(69, 1, 1);
        sprites[73] = createSprite(73, 2, 1);
        sprites[75] = createSprite(75, 2, 1);
        sprites[77] = createSprite(77, 4, 1);
        sprites[71] = createSprite(71, 1, 1);
        sprites[92] = createSprite(92, 1, 1);
        sprites[94] = createSprite(94, 1, 1);
        sprites[91] = createSprite(91, 1, 1);
        sprites[88] = createSprite(88, 1, 1);
        flushRepaint();
        sprites[79] = createSprite(79, 1, 1);
        sprites[76] = createSprite(76, 1, 1);
        sprites[70] = createSprite(70, 1, 1);
        sprites[74] = createSprite(74, 2, 1);
        sprites[72] = createSprite(72, 2, 1);
        sprites[43] = createSprite(43, 1, 1);
        flushRepaint();
        sprites[68] = createSprite(68, 1, 1);
        sprites[66] = createSprite(66, 1, 1);
        sprites[64] = createSprite(64, 1, 1);
        sprites[60] = createSprite(60, 1, 1);
        sprites[58] = createSprite(58, 1, 1);
        sprites[56] = createSprite(56, 1, 1);
        sprites[54] = createSprite(54, 1, 1);
        sprites[52] = createSprite(52, 1, 1);
        sprites[51] = createSprite(51, 1, 1);
        sprites[49] = createSprite(49, 1, 1);
        sprites[47] = createSprite(47, 1, 1);
        sprites[45] = createSprite(45, 1, 1);
        flushRepaint();
        sprites[6] = createSprite(6, 1, 1);
        sprites[8] = createSprite(8, 1, 1);
        sprites[12] = createSprite(12, 1, 1);
        sprites[16] = createSprite(16, 1, 1);
        sprites[20] = createSprite(20, 1, 1);
        sprites[24] = createSprite(24, 1, 1);
        sprites[9] = createSprite(9, 1, 1);
        sprites[11] = createSprite(11, 1, 1);
        flushRepaint();
        sprites[19] = createSprite(19, 1, 1);
        sprites[13] = createSprite(13, 1, 1);
        sprites[15] = createSprite(15, 1, 1);
        sprites[17] = createSprite(17, 1, 1);
        sprites[59] = createSprite(59, 1, 2);
        sprites[85] = createSprite(85, 6, 1);
        flushRepaint();
        sprites[86] = createSprite(86, 4, 1);
        sprites[95] = createSprite(95, 5, 1);
        sprites[96] = createSprite(96, 2, 1);
        sprites[100] = createSprite(100, 5, 1);
        sprites[98] = createSprite(98, 6, 1);
        sprites[97] = createSprite(97, 4, 1);
        sprites[110] = createSprite(110, 1, 1);
        sprites[42] = createSprite(42, 4, 1);
        sprites[104] = createSprite(104, 2, 1);
        sprites[102] = createSprite(102, 2, 1);
        sprites[106] = createSprite(106, 1, 5);
        sprites[87] = createSprite(87, 4, 1);
        flushRepaint();
        sprites[110].setPosition(0, 208 - sprites[110].getHeight());
        sprites[104].setPosition((208 - sprites[104].getWidth()) / 2 + 1, 196);
        sprites[102].setPosition((208 - sprites[102].getWidth()) / 2 + 1, 196);
        sprites[106].setPosition(55 - sprites[106].getWidth() / 2, 197);

    }

    private void loadImageGroup(int[] ids, String path, byte[] cacheData) {
        Image[] group;
        int count = ids.length;
        if (images[ids[0]] != null) {
            return;
        }
        if ((group = loadImageSet(path, cacheData)) != null) {
            for (int i = 0; i < count; ++i) {
                images[ids[i]] = group[i];
            }
        }
        flushRepaint();
    }

    private void loadObjectImages() {
        // spriteIds is read for as many entries as objectX holds, so both must have at least that
        // length.
        int entityCount = objectX.length;
        byte[] data = readResourceBytes(getSheetPath(), 0, 768);
        for (int j = 0; j < entityCount; ++j) {
            int type = spriteIds[j];
            if (type == -1979) continue;
            switch (type) {
                case 45:
                case 47:
                case 49:
                    loadImageGroup(new int[]{49, 47, 45}, "/f4.p", data);
                    break;
                case 51:
                case 52:
                case 54:
                    loadImageGroup(new int[]{54, 52, 51}, "/f3.p", data);
                    break;
                case 50:
                case 53:
                    loadImageGroup(new int[]{53, 50}, "/g.p", data);
                    break;

                case 56:
                case 58:
                case 60:
                    loadImageGroup(new int[]{60, 58, 56}, "/f2.p", data);
                    break;
                case 64:
                case 66:
                case 68:
                    loadImageGroup(new int[]{68, 66, 64}, "/f1.p", data);
                    break;
                case 41:
                    loadImageGroup(new int[]{41}, "/b2.p", data);
                    break;
                default:
                    if (images[type] == null) {
                        images[type] = loadImage("/" + type);
                    }
                    break;
            }
        }
    }

    private void loadUnitImages() {
        int entityCount = posX.length;
        byte[] resourceData = readResourceBytes(getSheetPath(), 0, 768);
        for (int i = 0; i < entityCount; ++i) {
            switch (entityType[i]) {
                case 1:
                    loadImageGroup(new int[]{33, 32, 31, 30}, "/w.p", resourceData);
                    break;
                case 0:
                    loadImageGroup(new int[]{40, 38, 36, 34}, "/h.p", resourceData);
                    break;
                case 12:
                    loadImageGroup(new int[]{1}, "/m.p", resourceData);
                    break;
                case 7:
                    loadImageGroup(new int[]{48}, "/bg.p", resourceData);
                    break;
                case 2:
                    loadImageGroup(new int[]{7, 5, 28, 26, 22, 18, 14, 10}, "/sld.p", resourceData);
                    break;
                case 3:
                    loadImageGroup(new int[]{61, 63, 65, 67, 83}, "/t.p", resourceData);
                    break;
                case 11:
                    loadImageGroup(new int[]{3}, "/bs.p", resourceData);
                    break;
                case 5:
                case 6:
                    loadImageGroup(new int[]{81, 82, 80, 78}, "/n.p", resourceData);
                case 4:
                    loadImageGroup(new int[]{73, 75, 77}, "/gn.p", resourceData);
                    break;
                default:
                    break;
            }
        }
        gc();
    }

    private String readResourceString(String key) {
        String result = null;
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream("/s.b");
            DataInputStream stringsIn = new DataInputStream(in);
            int count = stringsIn.readInt();
            while (count > 0) {
                String entryKey = stringsIn.readUTF();
                String entryValue = stringsIn.readUTF();
                if (entryKey.equals(key)) {
                    result = entryValue.trim();
                    break;
                }
                --count;
            }
        } catch (Throwable t) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable t) {
                }
            }
        }
        return result;
    }

    /**
     * Each key found reads the resource file at most once. Later calls are served from stringCache;
     * an absent key is not cached and gives null.
     */
    private String getString(String key) {
        String value;
        if (stringCache.containsKey(key)) {
            value = (String) stringCache.get(key);
        } else {
            value = readResourceString(key);
            if (value != null) {
                stringCache.put(key, value);
            }
        }
        return value;
    }

    private static void drawCenteredString(String text, int y, Graphics g) {
        int width = font.stringWidth(text);
        g.drawString(text, g.getClipX() + (g.getClipWidth() - width) / 2, y, 20);
    }

    private static void drawLeftString(String text, int y, Graphics g) {
        g.drawString(text, g.getClipX() + 3, y, 20);
    }

    private static void drawRightString(String text, int y, Graphics g) {
        g.drawString(text, g.getClipX() + (g.getClipWidth() - (font.stringWidth(text) + 3)), y, 20);
    }

    private void drawNumber(String digits, int x, int y, Graphics surface) {
        Image iconImage = images[44];
        int charWidth = images[44].getWidth() / 10;
        int iconHeight = images[44].getHeight();
        for (int i = 0; i < digits.length(); i++) {
            int offset = "0123456789/".indexOf(digits.charAt(i));
            if (offset < 0) {
                x += 3;
            } else {
                surface.setClip(x, y, charWidth, iconHeight);
                surface.drawImage(iconImage, x - offset * charWidth, y, 20);
                x += charWidth + 1;
            }
        }
    }

    private static String decodeUtf8(byte[] bytes) {
        int length = bytes.length;
        char[] result = new char[length];
        int index = 0;
        for (int i = 0; i < length; i++) {
            int b = bytes[i] & 255;
            if (b >= 128) {
                if (b < 224) {
                    i++;
                    b = ((b & 31) << 6) | (bytes[i] & 63);
                } else {
                    i++;
                    int high = ((b & 15) << 12) | ((bytes[i] & 63) << 6);
                    i++;
                    b = high | (bytes[i] & 63);
                    // skip the byte order mark
                    if (b == 65279) {
                        continue;
                    }
                }
            }
            result[index++] = (char) b;
        }
        return new String(result, 0, index);
    }

   /**
    * Handles one key press for the current screenState. Branches that return skip the final
    * refreshScreen.
    */
   private void handleMenuInput() {
      switch(screenState) {
      case 3:
         if (firePressed) {
            if (this.tryStartFade()) {
               return;
            }

            this.selectMainMenuRow();
            if (screenState == 0) {
               return;
            }
         } else {
            if (this.animStep < 15) {
               return;
            }

            if (upPressed) {
               // Without a saved game, row 0 is left out of the wrap: with 4 items, up from 1 goes
               // to 3 and down from 3 goes to 1.
               highlightRow = (highlightRow > (hasSavedGame ? 0 : 1) ? highlightRow : this.mainMenuItems.size()) - 1;
            } else if (downPressed) {
               highlightRow = highlightRow < this.mainMenuItems.size() - 1 ? highlightRow + 1 : (hasSavedGame ? 0 : 1);
            } else {
               return;
            }
         }
         break;
      case 8:
      case 18: {
         int keepRow = -1;
         int revertRow = -1;
         boolean inGame = screenState == 18;
         int maxSettings = 4;
         // the in-game settings screen has two extra items for saving and reverting
         if (inGame) {
            maxSettings = 6;
            keepRow = 4;
            revertRow = 5;
         }

         if (upPressed) {
            // optionsRow holds the selected settings row and wraps through 0..maxSettings-1.
            optionsRow = (optionsRow > 0 ? optionsRow : maxSettings) - 1;
            this.refreshScreen();
         }

         if (downPressed) {
            optionsRow = optionsRow < maxSettings - 1 ? optionsRow + 1 : 0;
            this.refreshScreen();
         }

         if (rightPressed) {
            if (optionsRow == 0) {
               // Row 0 toggles musicEnabled, but music is started or stopped at once only on screen 8.
               musicEnabled = !musicEnabled;
               if (screenState == 8) {
                  if (!musicEnabled) {
                     this.stopMidi();
                  } else {
                     playMusicIfIdle();
                  }
               }
            }

            if (optionsRow == 1) {
               if (musicVolume < 100) {
                  musicVolume = (byte)(musicVolume + 5);
               }

               setMidiVolume(musicVolume);
            }

            if (optionsRow == 2) {
               soundEnabled = !soundEnabled;
               stopMusicAndPlaySound();
            }

            if (optionsRow == 3) {
               if (soundVolume < 100) {
                  soundVolume = (byte)(soundVolume + 5);
               }

               stopMusicAndPlaySound();
            }

            this.refreshScreen();
         }

         if (leftPressed) {
            if (optionsRow == 0) {
               musicEnabled = !musicEnabled;
               if (screenState == 8) {
                  if (!musicEnabled) {
                     this.stopMidi();
                  } else {
                     playMusicIfIdle();
                  }
               }
            }

            if (optionsRow == 1) {
               if (musicVolume > 0) {
                  musicVolume = (byte)(musicVolume - 5);
               }

               setMidiVolume(musicVolume);
            }

            if (optionsRow == 2) {
               soundEnabled = !soundEnabled;
            }

            if (optionsRow == 3) {
               if (soundVolume > 0) {
                  soundVolume = (byte)(soundVolume - 5);
               }

               stopMusicAndPlaySound();
            }

            this.refreshScreen();
         }

         // Reloads the stored settings, discarding changes. Screen 8 leaves through openMainMenu
         // with row 2 highlighted, and screen 18 through openPauseMenu.
         if (!inGame && leftSoftPressed || inGame && firePressed && optionsRow == revertRow) {
            stopMidi();
            loadSettings();
            if (screenState == 8) {
               highlightRow = 2;
               fadeOut();
               openMainMenu();
            }

            if (screenState == 18) {
               openPauseMenu();
            }

            this.refreshScreen();
         }

         if (!inGame && rightSoftPressed || inGame && firePressed && optionsRow == keepRow) {
            saveSettings();
            if (screenState == 8) {
               highlightRow = 2;
               fadeOut();
               openMainMenu();
            }

            if (screenState == 18) {
               openPauseMenu();
            }

            this.refreshScreen();
         }

         if (!firePressed) {
            return;
         }

         if (optionsRow == 0) {
            musicEnabled = !musicEnabled;
            if (screenState == 8) {
               if (!musicEnabled) {
                  this.stopMidi();
               } else {
                  playMusicIfIdle();
               }
            }
         }

         if (optionsRow == 2) {
            soundEnabled = !soundEnabled;
         }
         break;
      }
      case 17:
         if (upPressed) {
            highlightRow = (highlightRow > 0 ? highlightRow : this.pauseMenuItems.size()) - 1;
            this.refreshScreen();
         }

         if (downPressed) {
            highlightRow = highlightRow < this.pauseMenuItems.size() - 1 ? highlightRow + 1 : 0;
            this.refreshScreen();
         }

         if (!firePressed) {
            return;
         }

         this.selectPauseMenuRow();
         break;
      case 20:
      case 21:
         if (firePressed) {
            if (this.tryStartFade()) {
               return;
            }

            this.activeSlot = highlightRow;
            if (screenState == 20) {
               if (this.readSlotLevel(this.activeSlot) > -1) {
                  screenState = 22;
               } else {
                  this.beginNewGame();
               }
            } else {
               this.loadGame(this.activeSlot);
            }
         } else {
            if (this.animStep < 15) {
               return;
            }

            if (upPressed) {
               highlightRow = highlightRow > 0 ? highlightRow - 1 : 2;
               this.refreshScreen();
            }

            if (downPressed) {
               highlightRow = highlightRow < 2 ? highlightRow + 1 : 0;
               this.refreshScreen();
            }

            if (!leftSoftPressed) {
               return;
            }

            highlightRow = screenState == 20 ? 1 : 0;
            fadeOut();
            openMainMenu();
         }
         break;
      case 22:
         if (leftSoftPressed) {
            fadeOut();
            screenState = lastIndex;
            this.refreshScreen();
         }

         if (!rightSoftPressed && !firePressed) {
            return;
         }

         fadeOut();
         if (lastIndex == 20) {
            this.beginNewGame();
         } else {
            this.loadGame(this.activeSlot);
         }
         break;
      case 23:
         if (upPressed) {
            highlightRow = (highlightRow > 0 ? highlightRow : this.quitMenuItems.size()) - 1;
            this.refreshScreen();
         }

         if (downPressed) {
            highlightRow = highlightRow < this.quitMenuItems.size() - 1 ? highlightRow + 1 : 0;
            this.refreshScreen();
         }

         if (!firePressed) {
            return;
         }

         if (highlightRow == 2) {
            highlightRow = 4;
            screenState = 17;
         } else {
            if (highlightRow == 0) {
               this.saveGame(this.activeSlot);
            }

            this.unloadResources();
            openMainMenu();
         }
         break;
      default:
         return;
      }

      this.refreshScreen();
   }

   // Key bits: 2 up, 4 left, 32 right, 64 down, 256 fire; diagonal keys set two
   // direction bits and clear the opposite ones.
   public final void keyPressed(int keyCode) {
      gameAction = 9999;
      if (keyCode != -6 && keyCode != -7) {
         gameAction = getGameAction(keyCode);
      }

      if (keyCode == 57) {
         keyState |= 96;
         keyState &= -7;
      } else if (keyCode == 51) {
         keyState |= 34;
         keyState &= -69;
      } else if (keyCode == 55) {
         keyState |= 68;
         keyState &= -35;
      } else if (keyCode == 49) {
         keyState |= 6;
         keyState &= -97;
      } else if (keyCode != 56 && gameAction != 6) {
         if (keyCode != 50 && gameAction != 1) {
            if (keyCode != 52 && gameAction != 2) {
               if (keyCode != 54 && gameAction != 5) {
                  if (keyCode == 53 || gameAction == 8) {
                     keyState |= 256;
                  }
               } else {
                  keyState |= 32;
                  keyState &= -5;
               }
            } else {
               keyState |= 4;
               keyState &= -33;
            }
         } else {
            keyState |= 2;
         }
      } else {
         keyState |= 64;
      }

      this.onKeyPressed(keyCode);
      this.handleMenuInput();
      this.handleStartupKey(keyCode);
   }

   public final void keyReleased(int keyCode) {
      gameAction = 9999;
      if (keyCode != -6 && keyCode != -7) {
         gameAction = getGameAction(keyCode);
      }

      if (keyCode == 57) {
         keyState &= -65;
         keyState &= -33;
      } else if (keyCode == 51) {
         keyState &= -3;
         keyState &= -33;
      } else if (keyCode == 55) {
         keyState &= -65;
         keyState &= -5;
      } else if (keyCode == 49) {
         keyState &= -3;
         keyState &= -5;
      } else if (keyCode == 56 || gameAction == 6) {
         keyState &= -65;
      } else if (keyCode == 50 || gameAction == 1) {
         keyState &= -3;
      } else if (keyCode == 52 || gameAction == 2) {
         keyState &= -5;
      } else if (keyCode == 54 || gameAction == 5) {
         keyState &= -33;
      } else if (keyCode == 53 || gameAction == 8) {
         keyState &= -257;
      }

      this.onKeyReleased(keyCode);
   }

   private static Image loadImage(String fileName) {
      Image loadedImage = null;

      try {
         loadedImage = Image.createImage(fileName);
      } catch (Throwable e) {
      }

      gc();
      return loadedImage;
   }

   private static Sprite splitSprite(Image image, int frameCols, int frameRows) {
      int frameWidth = image.getWidth() / frameCols;
      int frameHeight = image.getHeight() / frameRows;
      return new Sprite(image, frameWidth, frameHeight);
   }

   private void clearImages(byte[] imgIDs) {
      if (imgIDs == null) {
         for(int i = 0; i < 119; ++i) {
            images[i] = null;
         }

         gc();
      } else {
         for(int i = 0; i < imgIDs.length; ++i) {
            images[imgIDs[i]] = null;
         }

         gc();
      }

   }

   private static Vector wrapText(String text, int maxWidth) {
      Vector lines = new Vector();
      int lineWidth = 0;
      int start = 0;
      int end = 0;
      text = text.concat(" ");

      int wordEnd;
      while((wordEnd = text.indexOf(" ", end)) != -1) {
         int wordWidth = font.stringWidth(text.substring(end, wordEnd));
         if (lineWidth + wordWidth > maxWidth || text.substring(end, wordEnd).equals("\n")) {
            String l = text.substring(start, end);
            if (!l.trim().equals("")) {
               lines.addElement(l);
            }

            lineWidth = 0;
            start = text.substring(end, wordEnd).equals("\n") ? wordEnd : end;
         }

         end = wordEnd + 1;
         lineWidth += wordWidth + 7;
      }

      String l = text.substring(start, end);
      if (!l.trim().equals("")) {
         lines.addElement(l);
      }

      return lines;
   }

   private boolean loadText(String filename) {
      boolean readOk = false;
      textBuffer.setLength(0);
      InputStreamReader r = null;

      try {
         r = new InputStreamReader(this.getClass().getResourceAsStream(filename));

         int b;
         while((b = r.read()) != -1) {
            textBuffer.append((char)b);
         }

         readOk = true;
         gc();
      } catch (Exception e) {
      } finally {
         if (r != null) {
            try {
               r.close();
            } catch (Exception e) {
            }
         }
      }

      String tmp = decodeUtf8(textBuffer.toString().getBytes());
      textBuffer.setLength(0);
      textBuffer.append(tmp);
      gc();
      return readOk;
   }

   // Integer square root of the squared distance between two points.
   private static int approxDistance(int x1, int y1, int x2, int y2) {
      int dx = x2 - x1;
      int dy = y2 - y1;
      int dd = dx * dx + dy * dy;
      int result = 0;
      int add = 32768;
      int shift = 15;

      do {
         int test = (result << 1) + add << shift--;
         if (dd >= test) {
            result += add;
            dd -= test;
         }

         add >>= 1;
      } while(add > 0);

      return result;
   }

   // Builds an indexed-colour PNG in memory (IHDR, PLTE, optional tRNS, stored IDAT, IEND)
   // from raw palette indices, optionally flipped or rotated.
   private static Image buildPngImage(int width, int height, int paletteSize, byte[] buffer, byte[] palette, int transparentIndex, int orientation, int bufferOffset, int paletteStartIndex) {
      if (orientation > 3) {
         int swap = width;
         width = height;
         height = swap;
      }

      pngBufferSize = paletteSize * 3 + (width + 1) * height + 80;
      if (transparentIndex > -1) {
         pngBufferSize += 13 + transparentIndex;
      }

      imageBytes = new byte[pngBufferSize];
      for(int n = 0; n < pngHeader.length; ++n) {
         imageBytes[n] = pngHeader[n];
      }

      imageBytes[19] = (byte)width;
      imageBytes[23] = (byte)height;
      pngWritePos = 29;
      writeBigEndianInt(crc32(imageBytes, 12, 17));
      writeBigEndianInt(paletteSize * 3);
      chunkStart = pngWritePos;
      // "PLTE"
      writeBigEndianInt(1347179589L);
      for(int n = 0; n < paletteSize * 3; ++n) {
         imageBytes[pngWritePos++] = palette[n + paletteStartIndex * 3];
      }

      writeBigEndianInt(crc32(imageBytes, chunkStart, pngWritePos - chunkStart));
      if (transparentIndex > -1) {
         // Entries before transparentIndex get alpha 255 and the entry at transparentIndex gets
         // alpha 0. Later palette entries stay opaque.
         writeBigEndianInt(transparentIndex + 1);
         chunkStart = pngWritePos;
         // "tRNS"
         writeBigEndianInt(1951551059L);
         for(int n = 0; n < transparentIndex; ++n) {
            imageBytes[pngWritePos++] = -1;
         }

         imageBytes[pngWritePos++] = 0;
         writeBigEndianInt(crc32(imageBytes, chunkStart, pngWritePos - chunkStart));
      }

      int scanLength = (width + 1) * height;
      writeBigEndianInt(scanLength + 6 + 5);
      chunkStart = pngWritePos;
      // "IDAT" with a zlib header and a single stored block
      writeBigEndianInt(1229209940L);
      imageBytes[pngWritePos++] = 120;
      imageBytes[pngWritePos++] = -38;
      imageBytes[pngWritePos++] = 1;
      imageBytes[pngWritePos++] = (byte)(scanLength & 255);
      imageBytes[pngWritePos++] = (byte)(scanLength >>> 8 & 255);
      // NLEN is the one's complement of LEN, byte by byte; pngWritePos - 2 is the matching LEN byte.
      imageBytes[pngWritePos] = (byte)(~imageBytes[pngWritePos - 2]);
      ++pngWritePos;
      imageBytes[pngWritePos] = (byte)(~imageBytes[pngWritePos - 2]);
      ++pngWritePos;
      int start = pngWritePos;
      int y;
      int pos;
      int x;
      switch(orientation) {
      case 0:
         pos = bufferOffset;

         for(y = 0; y < height; ++y) {
            imageBytes[pngWritePos++] = 0;

            for(x = 0; x < width; ++x) {
               imageBytes[pngWritePos++] = buffer[pos++];
            }
         }
         break;
      case 1:
         for(y = 0; y < height; ++y) {
            pos = (y + 1) * width - 1 + bufferOffset;
            imageBytes[pngWritePos++] = 0;

            for(x = 0; x < width; ++x) {
               imageBytes[pngWritePos++] = buffer[pos--];
            }
         }
         break;
      case 2:
         for(y = 0; y < height; ++y) {
            pos = (height - y - 1) * width + bufferOffset;
            imageBytes[pngWritePos++] = 0;

            for(x = 0; x < width; ++x) {
               imageBytes[pngWritePos++] = buffer[pos++];
            }
         }
         break;
      case 3:
         for(y = 0; y < height; ++y) {
            pos = (height - y) * width - 1 + bufferOffset;
            imageBytes[pngWritePos++] = 0;

            for(x = 0; x < width; ++x) {
               imageBytes[pngWritePos++] = buffer[pos--];
            }
         }
         break;
      case 4:
         pos = (width - 1) * height + bufferOffset;

         for(y = 0; y < height; ++y) {
            int srcPos = pos + y;
            imageBytes[pngWritePos++] = 0;

            for(x = 0; x < width; ++x) {
               imageBytes[pngWritePos++] = buffer[srcPos];
               srcPos -= height;
            }
         }
         break;
      case 5:
         pos = height + bufferOffset;

         for(y = 0; y < height; ++y) {
            int srcPos = pos - y - 1;
            imageBytes[pngWritePos++] = 0;

            for(x = 0; x < width; ++x) {
               imageBytes[pngWritePos++] = buffer[srcPos];
               srcPos += height;
            }
         }
      }

      // Adler-32 checksum of the uncompressed scanlines
      int i = 0;
      y = 1;
      x = 0;

      while(i < scanLength) {
         y = (y += imageBytes[start + i] & 255) % 65521;
         x = (x += y) % 65521;
         ++i;
      }

      writeBigEndianInt(x << 16 | y);
      writeBigEndianInt(crc32(imageBytes, chunkStart, pngWritePos - chunkStart));
      for(int n = 0; n < pngTrailer.length; ++n) {
         imageBytes[pngWritePos++] = pngTrailer[n];
      }

      Image temp = Image.createImage(imageBytes, 0, pngWritePos);
      imageBytes = null;
      return temp;
   }

   /**
    * Writes the low 32 bits most significant byte first at pngWritePos and advances it by 4.
    */
   private static void writeBigEndianInt(long value) {
      imageBytes[pngWritePos++] = (byte)(value >>> 24 & 255L);
      imageBytes[pngWritePos++] = (byte)(value >>> 16 & 255L);
      imageBytes[pngWritePos++] = (byte)(value >>> 8 & 255L);
      imageBytes[pngWritePos++] = (byte)(value & 255L);
   }

   private static long crc32(byte[] buffer, int pos, int byteCount) {
      int i = -1;

      while(true) {
         --byteCount;
         if (byteCount < 0) {
            return ~i & 4294967295L;
         }

         i = crcTable[(i ^ buffer[pos++]) & 255] ^ i >>> 8;
      }
   }

   // Reads readBytes bytes after skipping skipBytes; a length of 0 means the length is
   // stored as a big-endian int at that position.
   private byte[] readResourceBytes(String file, int skipBytes, int readBytes) {
      try {
         InputStream is;
         (is = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(file).toString())).skip(skipBytes);
         if (readBytes == 0) {
            readBytes = (is.read() & 255) << 24 | (is.read() & 255) << 16 | (is.read() & 255) << 8 | is.read() & 255;
         }

         byte[] fData = new byte[readBytes];
         new DataInputStream(is).readFully(fData);
         is.close();
         gc();
         return fData;
      } catch (Exception e) {
         e.printStackTrace();
         gc();
         return null;
      }
   }

   private Image[] loadImageSet(String filename, byte[] palette) {
      Image[] pics = null;

      DataInputStream dr;
      try {
         char imageCount = (char)(dr = new DataInputStream(this.getClass().getResourceAsStream(filename))).readUnsignedByte();
         pics = new Image[imageCount];

         for(int i = 0; i < imageCount; ++i) {
            char sw = (char)dr.readUnsignedByte();
            char sh = (char)dr.readUnsignedByte();
            byte[] src = new byte[sw * sh];
            dr.readFully(src);
            pics[i] = buildPngImage(sw, sh, 256, src, palette, 0, 0, 0, 0);
            gc();
         }

         dr.close();
         return pics;
      } catch (Exception e) {
         return null;
      }
   }

   private void resetPlayers() {
      for(int i = 0; i < 6; ++i) {
         this.players[i] = null;
         this.playerFileNames[i] = "";
      }

   }

   public final void playerUpdate(Player p, String event, Object eventData) {
      int i;
      if (event == "started") {
         for(i = 0; i < 6; ++i) {
            if (p == this.players[i]) {
               this.playerStarted[i] = true;
            }
         }
      }

      if (event == "endOfMedia") {
         for(i = 0; i < 6; ++i) {
            if (p == this.players[i]) {
               this.playerStarted[i] = false;
            }
         }
      }

   }

    private void playSound(int id, int soundIndex){
        if (!soundEnabled) {
            return;
        }
        String fileName="";
        switch (soundIndex){
            case 0:fileName="/g.wav";break;
            case 1:fileName="/mg.wav";break;
            case 2:fileName="/rl.wav";break;
            case 3:fileName="/d.wav";break;
            case 4:fileName="/po.wav";break;
            case 5:fileName="/e.wav";break;
        }
        try {
            for (int i = 0; i < 6; i++) {
                if (players[i] != null && playerStarted[i]) {
                    return;
                }
            }

            if ( playerFileNames[id] != fileName && players[id] != null) {
                stopPlayer(players[id]);
                closePlayer(players[id]);
                players[id] = null;
            }

            if (players[id] == null) {
                playerFileNames[id] = fileName;
                players[id] = Manager.createPlayer(getClass().getResourceAsStream(fileName), "audio/x-wav");
                players[id].addPlayerListener(this);
                players[id].realize();
                players[id].prefetch();
            } else {
                stopPlayer(players[id]);
                players[id].setMediaTime(0L);
            }

            ((VolumeControl) players[id].getControl("VolumeControl")).setLevel(soundVolume);
            players[id].start();
        } catch (Exception exception) {}
    }

    /**
     * The sound plays only when the entity's sprite box overlaps the view, so entitySprites[unitIndex]
     * must be non-null.
     */
    private void playSoundIfVisible(int unitIndex, int soundId, int soundIndex){
        int ax = posX[unitIndex] + offsetX[unitIndex];
        int ay = posY[unitIndex] + offsetY[unitIndex];
        if (isInView(ax, ay, ax + entitySprites[unitIndex].getWidth(), ay + entitySprites[unitIndex].getHeight())){
            playSound(soundId, soundIndex);
        }
    }

    /**
     * Music plays only while musicEnabled is true; stopping first keeps a single MIDI player alive.
     */
    private void playMidi(String midiName, int loopCount){
        if (!musicEnabled) {
            return;
        }

        stopMidi();
        try {
            currentPlayer = Manager.createPlayer(getClass().getResourceAsStream(midiName), "audio/midi");
            currentPlayer.realize();
            currentPlayer.prefetch();
            setMidiVolume(musicVolume);
            currentPlayer.setLoopCount(loopCount);

            currentPlayer.start();
        } catch (Exception exception) {
            System.out.println(exception);
        }
    }

    private void setMidiVolume(int volume){
        if (currentPlayer != null){
            ((VolumeControl) currentPlayer.getControl("VolumeControl")).setLevel(volume);
        }
    }

    private boolean isMidiPlaying(){
        if (currentPlayer == null) {
            return false;
        }
        if ((currentPlayer.getState() & 400) == 400) {
            return true;
        }
        return false;
    }

    public final void stopMidi(){
        try {
            if (currentPlayer != null) {
                currentPlayer.stop();
                currentPlayer.close();
                currentPlayer = null;
            }

        } catch (Exception _ex) {}
    }

    /**
     * Releases what outlives the screen: the music player and the six sound players.
     */
    public final void dispose() {
        stopMidi();
        for (int i = 0; i < 6; i++) {
            if (players[i] != null) {
                closePlayer(players[i]);
                players[i] = null;
            }
        }
    }

    private static void stopPlayer(Player player){
        if (player != null) {
            if (player.getState() == 400){
                try {
                    player.stop();
                } catch (Exception exception) {}
            }
            while (player.getState() == 400) {
            }
        }
    }

    private static void closePlayer(Player player){
        player.close();
    }

    private void stopMusicAndPlaySound(){
        stopMidi();
        playSound(3, 4);
    }

    private void playLevelCompleteMusic(){
        playMidi("/mlc.mid", 1);
    }

    private void playEndingMusic(){
        // -1 loops without end; playLevelCompleteMusic passes 1 to play once.
        playMidi("/mgc.mid", -1);
    }

    private void playMusicIfIdle(){
        if (!isMidiPlaying()) {
            playMidi("/mm.mid", -1);
        }
    }


    private static int randomInt(int value){
        return random.nextInt() % value;
    }

    private static int randomNonNegativeInt(int value){
        return Math.abs(random.nextInt() % value);
    }

    private static byte randomByte(int value){
        return (byte) Math.abs(randomInt(value));
    }

    private static int countNonNull(Object[] array){
        int count = 0;
        int index=array.length-1;
        for (int i = index; i >= 0; i--) {
            if (array[i] != null) {
                count++;
            }
        }
        return count;
    }

    private static Object getNonNullAt(Object[] array, int targetIndex){
        int filledCount = 0;
        final int arrayLength = array.length;
        for (int i = 0; i < arrayLength; i++) {
            if (array[i] != null){
                if (filledCount == targetIndex){
                    return array[i];   //the targetIndex-th non-null element
                }
                filledCount++;
            }
        }
        return null;
    }

    private static void clearObjectArray(Object[] array){
        for (int i = array.length-1; i >= 0; i--) {
            array[i] = null;
        }
    }

    private static void addObject(Object[] array, Object value){
        int arrayLength = array.length;
        for (int i = 0; i < arrayLength; i++) {
            if (array[i] == null) {
                array[i] = value;
                break;
            }
        }
    }

    private static void clearArrayIfPresent(Object[] array) {
        if (array == null) {
            return;
        }

        int arrayLength = array.length;
        for (int i = 0; i < arrayLength; i++) {
            array[i] = null;
        }
    }

    private static void fillEmptyIntSlots(int[] array){
        for (int i = array.length-1; i >= 0; i--) {
            array[i] = -1979;
        }
    }

    private static int addIntToSlot(int[] array, int value){
        int arrayLength = array.length;
        for (int i = 0; i < arrayLength; i++) {
            if (array[i] == -1979){
                array[i] = value;   //fill the first empty slot
                return i;
            }
        }
        return -1;   //no empty slot
    }

    private static int getFilledIntAt(int[] array, int targetIndex){
        int filledCount = 0;
        final int arrayLength = array.length;
        for (int i = 0; i < arrayLength; i++) {
            if (array[i] != -1979){   //only filled slots count
                if (filledCount == targetIndex){
                    return array[i];   //the targetIndex-th filled value
                }
                filledCount++;
            }
        }
        return -1979;
    }

    private static int countFilledInts(int[] array){
        int count = 0;
        int index=array.length-1;
        for (int i = index; i >= 0; i--) {
            if (array[i] != -1979){
                count++;
            }
        }
        return count;
    }

    private static boolean containsInt(int[] array, int value){
        int index=array.length-1;
        for (int i = index; i >= 0; i--) {
            if (array[i] == value){
                return true;
            }
        }
        return false;
    }

    private static void removeInt(int[] array, int value){
        int index = array.length-1;

        for (int i = index; i >= 0; i--) {
            if (array[i] == value){
                array[i] = -1979;
                break;
            }
        }
    }

    private static void addIntIfAbsent(int[] array, int value){
        if (!containsInt(array, value)) {
            addIntToSlot(array, value);
        }
    }

    private static void resetGameState(){
        levelPlayerType = entityType[0];
        score = 100;
        hurtTimer = 0;
        defuseTarget = 0;
        defuseProgress = 0;
        hackTarget = 0;
        hackProgress = 0;
        shotsFired = 0;
        shotsHit = 0;
        startTime = System.currentTimeMillis();
    }

    private void killEntity(int entityIndex, int[] deathColorSet){
        // Runs when an entity dies or breaks; what follows depends on its type
        byte type = entityType[entityIndex];

        entityTimer[entityIndex] = 0;
        entityState[entityIndex] = 6;

        if (type == 2){
            playSoundIfVisible(entityIndex, 1, 3);
            // This tests identity, not contents; only the burnColors array itself removes the
            // entity (state 7, posX -1979). Any other array leaves it in state 6.
            if (deathColorSet == burnColors) {
                spawnDebris(entityIndex, randomInt(3) - 2, randomInt(3) - 12, deathColorSet);
                spawnDebris(entityIndex, randomInt(3) - 2, randomInt(3) - 14, deathColorSet);
                entityState[entityIndex] = 7;
                posX[entityIndex] = -1979;
                entitySprites[entityIndex] = null;

            } else {
                spawnDebris(entityIndex, randomInt(3) - 2, randomInt(3) - 12, deathColorSet);
                spawnDebris(entityIndex, randomInt(3) - 2, randomInt(3) - 14, deathColorSet);
            }
            // -1 tells setSpriteFrame that no death pose has been chosen yet.
            entityParam[entityIndex] = -1;
        } else {
            if (type == 5 || type == 6){
                playSound(1, 3);
                spawnDebris(entityIndex, 31, 14, deathColorSet);
                spawnDebris(entityIndex, 31, 14, deathColorSet);
            } else {
                if (type == 10){
                    playSoundIfVisible(entityIndex, 2, 5);
                    int[] colors1 = new int[]{16104053, 11300677, 16507806};
                    int[] colors2 = new int[]{14858127, 14518634, 14851954};
                    int[] burstColors = useAltPalette ? colors1 : colors2;
                    // Aims the burst at the sprite centre, so entitySprites[entityIndex] must still
                    // be set here.
                    spawnBurst(posX[entityIndex] + entitySprites[entityIndex].getWidth() / 2,
                            posY[entityIndex] + entitySprites[entityIndex].getHeight() / 2, 10, 4, burstColors);
                } else {
                    if (type == 7){
                        spawnBurst(posX[entityIndex] + 0, posY[entityIndex] + 0, 10, 4, dustColors);
                    } else {
                        if (type == 12){
                            spawnBurst(posX[entityIndex] + 2, posY[entityIndex] - 5, 10, 6, dustColors);
                            spawnBurst(posX[entityIndex] - 3, posY[entityIndex] - 8, 10, 6, dustColors);
                        }
                    }
                }
            }
        }
    }

    private boolean tryHitEntity(int hitX, int hitY, int damage,
                                 int[] allowedEntityTypeSet, int[] effectColorSet){  //an attack at hitX,hitY
        int len = posX.length - 1;
        for (int i = len; i >= 1; i--) {
            if (posX[i] != -1979  && isActive(i)){
                int relX = hitX - posX[i];  // the hit position relative to entity i
                int relY = hitY - posY[i];
                byte targetType = entityType[i];
                if ((allowedEntityTypeSet == null || containsInt(allowedEntityTypeSet, targetType)) &&
                        (targetType == 2 || targetType == 7 || targetType == 11 || targetType == 12 ||
                                targetType == 5 || targetType == 6 || targetType == 10 || targetType == 4 ||
                                targetType == 3 || targetType == 8)) {
                    if (entityType[0] == 1 &&(targetType == 2 || targetType == 10)){
                        // Multiplies by 0.4 in 8-bit fixed point, so the hit box grows 2.5 times;
                        // relX = 10 gives (2560 / 10) * 4 >> 8 = 4, and -10 gives -4.
                        relX = (relX << 8) / 10 * 4 >> 8;
                        relY = (relY << 8) / 10 * 4 >> 8;
                    }

                    if (targetType == 8){
                        if (allowedEntityTypeSet != null && containsInt(allowedEntityTypeSet, targetType)){
                            int halfWidth = entitySprites[0].getWidth() / 2;
                            int halfHeight = entitySprites[0].getHeight() / 2;
                            if (relX >= -6 - halfWidth && relX <= 6 + halfWidth &&
                                    relY >= -6 - halfHeight && relY <= 6 + halfHeight &&
                                    (defuseTarget == 0 || defuseTarget == i)){
                                // entityParam is a byte and counts up to 20; the hit after that
                                // removes the entity and clears defuseTarget and defuseProgress.
                                if (entityParam[i] < 20){
                                    entityParam[i]++;
                                    defuseTarget = i;
                                    defuseProgress = entityParam[i];
                                } else {
                                    posX[i] = -1979;
                                    entitySprites[i] = null;
                                    defuseTarget = 0;
                                    defuseProgress = 0;
                                }
                            }
                        }
                    } else {
                        if (targetType != 2 || (relX >= -5 && relX <= 5 && relY >= -15 && relY <= 5)){
                            if (targetType != 3 && targetType != 7 && targetType != 11 &&
                                    targetType != 12 && targetType != 5 && targetType != 6 &&
                                    targetType != 10 && targetType != 4 ||
                                    (relX >= getHitBoxMinX(targetType) && relX <= getHitBoxMaxX(targetType) &&
                                            relY >= getHitBoxMinY(targetType) && relY <= getHitBoxMaxY(targetType))){
                                int effectiveDamage = damage;

                                if (targetType == 3 && damage < 500){
                                    effectiveDamage = 0;
                                }

                                if ((targetType == 7 || targetType == 12) && damage < 35){
                                    effectiveDamage = 0;
                                }

                                // shotsHit counts on raw damage, so it rises even when
                                // effectiveDamage was cut to 0.
                                if (damage > 10){
                                    shotsHit++;
                                }

                                entityHealth[i] -= effectiveDamage;
                                if (entityHealth[i] <= 0) {
                                    killEntity(i, effectColorSet);
                                    return true;
                                } else {
                                    if (targetType ==2){
                                        entityState[i] = 3;
                                        updateDirection(i, 0);
                                        // A hit type 2 that survives enters state 3, turns to face
                                        // slot 0 and gets 5 more timer ticks.
                                        entityTimer[i] += 5;
                                        spawnDebris(i, randomInt(3) - 2, randomInt(3) - 12, effectColorSet);
                                    }

                                    if (targetType == 7){
                                        updateDirection(i, 0);
                                        spawnSmoke(posX[i] + 0, posY[i] + 0, dustColors);
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        len = objectX.length - 1;

        for (int i = len; i >= 0; i--) {
            if (objectX[i] != -1979) {
                int objectSpriteId = spriteIds[i];

                // Only objects with sprite id 53 can be hit, using a box of 7..28 by 7..26 from
                // the object origin; their health drops by the raw damage with no threshold.
                if (objectSpriteId == 53) {
                    int relX = hitX - objectX[i];
                    int relY = hitY - objectY[i];
                    if (objectSpriteId != 53 || (relX >= 7 && relX <= 28 && relY >= 7 && relY <= 26)) {
                        if (damage > 10) {
                            ++shotsHit;
                        }

                        objectHealth[i] -= damage;  // the object's health
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void updateEntitySprite(int entityIndex, boolean isMoving){
        int direction = directions[entityIndex];
        byte frame = 0;
        if (!isMoving) {
            direction += 8;
            frame = directions[entityIndex];
        } else {
            // Walking frames cycle 0..5 from the block of the direction: 0 for 0, 2 and 4, 6 for
            // 1, 3 and 5, 12 for 6 and 18 for 7, e.g. direction 7 at step 3 gives 18 + 3 = 21.
            entityFrame[entityIndex] = (byte) (entityFrame[entityIndex] < 5 ? entityFrame[entityIndex] + 1 : 0);
            switch (directions[entityIndex]){
                case 0:
                    frame = entityFrame[entityIndex];
                    break;
                case 1:
                    frame = (byte) (entityFrame[entityIndex] + 6);
                    break;
                case 2:
                    frame = entityFrame[entityIndex];
                    break;
                case 3:
                    frame = (byte) (entityFrame[entityIndex] + 6);
                    break;
                case 4:
                    frame = entityFrame[entityIndex];
                    break;
                case 5:
                    frame = (byte) (entityFrame[entityIndex] + 6);
                    break;
                case 6:
                    frame = (byte) (entityFrame[entityIndex] + 12);
                    break;
                case 7:
                    frame = (byte) (entityFrame[entityIndex] + 18);
                    break;
            }
        }

        entitySprites[entityIndex] = sprites[frameIds[entityType[entityIndex] == 0 ? 0 : 1][direction][0][0]];
        spriteFrame[entityIndex] = frame;
        offsetX[entityIndex] = (byte) frameOffsetX[0][direction][isMoving ? entityFrame[entityIndex] : 0][0];
        // Offsets come from table 0 and from the entity's own step counter; the sprite is lifted 8
        // pixels.
        offsetY[entityIndex] = (byte) (frameOffsetY[0][direction][isMoving ? entityFrame[entityIndex] : 0][0] - 8);
        if (entityType[entityIndex] == 1) {
            offsetX[entityIndex] = (byte) (offsetX[entityIndex] + 3);
            if (!isMoving) {
                offsetX[entityIndex] = (byte) (offsetX[entityIndex] + 3);
            }
        }
    }

    private void updatePlayer()
    {
        // player is dead: switch to the game over screen
        if (entityHealth[0] < 0)
        {
            unloadResources();
            fadeTimer = 0;
            backgroundImage = loadImage("/go");
            screenState = 15;
            return;
        }

        leftHeld = (keyState & 4) != 0;
        rightHeld = (keyState & 32) != 0;
        upHeld = (keyState & 2) != 0;
        downHeld = (keyState & 64) != 0;
        fireHeld = (keyState & 256) != 0;

        int newX = posX[0];
        int newY = posY[0];

        if (entityType[0] == 0 || entityType[0] == 1)
        {
            if (leftHeld || rightHeld || upHeld || downHeld)
                delayTimer[0] = 0;

            if (leftHeld && upHeld) {
                directions[0] = 4;
                newX -= 4; newY -= 4;
            }
            else if (rightHeld && upHeld) {
                directions[0] = 5;
                newX += 4; newY -= 4;
            }
            else if (leftHeld && downHeld) {
                directions[0] = 6;
                newX -= 4; newY += 4;
            }
            else if (rightHeld && downHeld) {
                directions[0] = 7;
                newX += 4; newY += 4;
            }
            else if (leftHeld) {
                directions[0] = 0;
                newX -= 4;
            }
            else if (rightHeld) {
                directions[0] = 1;
                newX += 4;
            }
            else if (downHeld) {
                directions[0] = 2;
                newY += 4;
            }
            else if (upHeld) {
                directions[0] = 3;
                newY -= 4;
            }

            if (posX[0] != newX || posY[0] != newY) {
                if (!isCellBlocked(posX[0], newY) && newY >= 8 && newY <= mapPixelHeight - 8)
                    posY[0] = newY;
                if (!isCellBlocked(newX, posY[0]) && newX >= 8 && newX <= mapPixelWidth - 8)
                    posX[0] = newX;
            }

            if (delayTimer[0] > 0)
            {
                switch (currentWeapon)
                {
                    case 4:
                        --delayTimer[0];
                        return;
                    case 64:
                        if (!fireHeld) delayTimer[0] -= 8;
                        break;
                    case 32:
                        // Firing weapon 32 sets the timer to 3. While burstAmmo lasts, this
                        // branch then adds one shot per frame, up to three after the first, unless
                        // a direction key clears the timer first.
                        if (burstAmmo > 0) {
                            --burstAmmo;
                            ++shotsFired;
                            spawnAlongFacing(0, 21, getMuzzleDx(0), getMuzzleDy(0), 85, 35);
                            --delayTimer[0];
                            dirtyAmmo = true;
                        }
                        break;
                    case 256:
                        --delayTimer[0];
                        break;
                }
            }

            defuseProgress = 0;
            hackProgress = 0;

            if (fireHeld)
            {
                int len = posX.length;

                // an entity of type 102 close enough is hit instead of using the weapon
                for (int i = 1; i < len; ++i)
                {
                    if (isActive(i) && entityType[i] == 102)
                    {
                        int dx = posX[0] - posX[i];
                        int dy = posY[0] - posY[i];

                        if (dx >= 0 && dx <= 32 && dy >= 0 && dy <= 32)
                        {
                            if (entityParam[i] < 20) {
                                hackProgress = ++entityParam[i];
                                hackTarget = i;
                            } else {
                                posX[i] = -1979;
                                entitySprites[i] = null;
                                hackProgress = (hackTarget = 0);
                            }

                            // Returning here skips the weapon and the clearing at the end of this
                            // method, so the hit count survives while fire stays held. A frame
                            // without fire leaves hackProgress at 0, and the clearing below then resets
                            // entityParam[hackTarget].
                            return;
                        }
                    }
                }

                switch (currentWeapon)
                {
                    case 2:
                        tryHitEntity(posX[0], posY[0], 200, new int[] {2, 5, 6, 10, 8}, hitColors);
                        break;
                    case 64:
                        if (flamerFuel > 0) {
                            --flamerFuel;
                            dirtyAmmo = true;
                            if (delayTimer[0] < 20) delayTimer[0] += 3;
                        }
                        break;
                    case 32:
                        if (burstAmmo > 0) {
                            --burstAmmo;
                            ++shotsFired;
                            dirtyAmmo = true;
                            alertNearbyUnits(0);
                            playSound(0, 1);
                            spawnAlongFacing(0, 21, getMuzzleDx(0), getMuzzleDy(0), 85, 35);
                            delayTimer[0] = 3;
                            keyState = 0;
                        }
                        break;
                    case 256:
                        if (rocketAmmo > 0) {
                            --rocketAmmo;
                            ++shotsFired;
                            dirtyAmmo = true;
                            alertNearbyUnits(0);
                            playSound(0, 2);
                            // The returned index is used directly to swap the sprite, so it must
                            // be a valid slot of entitySprites. The last argument here is 500,
                            // against 35 for the other weapons.
                            int idx = spawnAlongFacing(0, 21, getMuzzleDx(0), getMuzzleDy(0), 85, 500);
                            entitySprites[idx] = sprites[69];
                            delayTimer[0] = 4;
                            keyState = 0;
                        }
                        break;
                    case 4:
                        alertNearbyUnits(0);
                        playSound(0, 0);
                        spawnAlongFacing(0, 21, getMuzzleDx(0), getMuzzleDy(0), 85, 35);
                        ++shotsFired;
                        delayTimer[0] = 5;
                        keyState = 0;
                        break;
                }
            }

            // defuseTarget and hackTarget hold entity indices, with 0 meaning none, so the player's own
            // counter is never cleared here.
            if (defuseProgress == 0 && defuseTarget != 0) entityParam[defuseTarget] = 0;
            if (hackProgress == 0 && hackTarget != 0) entityParam[hackTarget] = 0;

            updateEntitySprite(0, leftHeld || rightHeld || upHeld || downHeld);
        }
    }

        private void loadType0Frames()
    {
        // Rows 0 to 7 hold six frames each, and rows 8 to 15 hold a single frame. Every frame has
        // one part. frameNumbers is not filled for this set, so frameNumbers[0] stays null.
        frameIds[0] = new int[16][][];
        frameOffsetX[0] = new int[16][][];
        frameOffsetY[0] = new int[16][][];
        frameIds[0][0] = new int[][] {{ 40 }, { 40 }, { 40 }, { 40 }, { 40 }, { 40 }};
        frameOffsetX[0][0] = new int[][] {{ -11 }, { -11 }, { -11 }, { -11 }, { -11 }, { -11 }};
        frameOffsetY[0][0] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[0][1] = new int[][] {{ 40 }, { 40 }, { 40 }, { 40 }, { 40 }, { 40 }};
        frameOffsetX[0][1] = new int[][] {{ -11 }, { -11 }, { -11 }, { -11 }, { -11 }, { -11 }};
        frameOffsetY[0][1] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[0][2] = new int[][] {{ 38 }, { 38 }, { 38 }, { 38 }, { 38 }, { 38 }};
        frameOffsetX[0][2] = new int[][] {{ -8 }, { -8 }, { -8 }, { -7 }, { -7 }, { -7 }};
        frameOffsetY[0][2] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[0][3] = new int[][] {{ 38 }, { 38 }, { 38 }, { 38 }, { 38 }, { 38 }};
        frameOffsetX[0][3] = new int[][] {{ -7 }, { -7 }, { -7 }, { -7 }, { -7 }, { -7 }};
        frameOffsetY[0][3] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[0][4] = new int[][] {{ 36 }, { 36 }, { 36 }, { 36 }, { 36 }, { 36 }};
        frameOffsetX[0][4] = new int[][] {{ -9 }, { -9 }, { -9 }, { -9 }, { -9 }, { -9 }};
        frameOffsetY[0][4] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[0][5] = new int[][] {{ 36 }, { 36 }, { 36 }, { 36 }, { 36 }, { 36 }};
        frameOffsetX[0][5] = new int[][] {{ -9 }, { -9 }, { -9 }, { -9 }, { -9 }, { -9 }};
        frameOffsetY[0][5] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[0][6] = new int[][] {{ 36 }, { 36 }, { 36 }, { 36 }, { 36 }, { 36 }};
        frameOffsetX[0][6] = new int[][] {{ -9 }, { -9 }, { -9 }, { -9 }, { -9 }, { -9 }};
        frameOffsetY[0][6] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[0][7] = new int[][] {{ 36 }, { 36 }, { 36 }, { 36 }, { 36 }, { 36 }};
        frameOffsetX[0][7] = new int[][] {{ -9 }, { -9 }, { -9 }, { -9 }, { -9 }, { -9 }};
        frameOffsetY[0][7] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[0][8] = new int[][] {{ 34 }};
        frameOffsetX[0][8] = new int[][] {{ -11 }};
        frameOffsetY[0][8] = new int[][] {{ -12 }};
        frameIds[0][9] = new int[][] {{ 34 }};
        frameOffsetX[0][9] = new int[][] {{ -11 }};
        frameOffsetY[0][9] = new int[][] {{ -12 }};
        frameIds[0][10] = new int[][] {{ 34 }};
        frameOffsetX[0][10] = new int[][] {{ -14 }};
        frameOffsetY[0][10] = new int[][] {{ -12 }};
        frameIds[0][11] = new int[][] {{ 34 }};
        frameOffsetX[0][11] = new int[][] {{ -11 }};
        frameOffsetY[0][11] = new int[][] {{ -13 }};
        frameIds[0][12] = new int[][] {{ 34 }};
        frameOffsetX[0][12] = new int[][] {{ -11 }};
        frameOffsetY[0][12] = new int[][] {{ -12 }};
        frameIds[0][13] = new int[][] {{ 34 }};
        frameOffsetX[0][13] = new int[][] {{ -11 }};
        frameOffsetY[0][13] = new int[][] {{ -12 }};
        frameIds[0][14] = new int[][] {{ 34 }};
        frameOffsetX[0][14] = new int[][] {{ -11 }};
        frameOffsetY[0][14] = new int[][] {{ -12 }};
        frameIds[0][15] = new int[][] {{ 34 }};
        frameOffsetX[0][15] = new int[][] {{ -11 }};
        frameOffsetY[0][15] = new int[][] {{ -12 }};
    }

    private void loadType1Frames()
    {
        // This set has the same layout as set 0 with other frame ids. frameNumbers[1] again stays
        // null.
        frameIds[1] = new int[16][][];
        frameOffsetX[1] = new int[16][][];
        frameOffsetY[1] = new int[16][][];
        frameIds[1][0] = new int[][] {{ 33 }, { 33 }, { 33 }, { 33 }, { 33 }, { 33 }};
        frameOffsetX[1][0] = new int[][] {{ -11 }, { -11 }, { -11 }, { -11 }, { -11 }, { -11 }};
        frameOffsetY[1][0] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[1][1] = new int[][] {{ 33 }, { 33 }, { 33 }, { 33 }, { 33 }, { 33 }};
        frameOffsetX[1][1] = new int[][] {{ -11 }, { -11 }, { -11 }, { -11 }, { -11 }, { -11 }};
        frameOffsetY[1][1] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[1][2] = new int[][] {{ 32 }, { 32 }, { 32 }, { 32 }, { 32 }, { 32 }};
        frameOffsetX[1][2] = new int[][] {{ -8 }, { -8 }, { -8 }, { -7 }, { -7 }, { -7 }};
        frameOffsetY[1][2] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[1][3] = new int[][] {{ 32 }, { 32 }, { 32 }, { 32 }, { 32 }, { 32 }};
        frameOffsetX[1][3] = new int[][] {{ -7 }, { -7 }, { -7 }, { -7 }, { -7 }, { -7 }};
        frameOffsetY[1][3] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[1][4] = new int[][] {{ 31 }, { 31 }, { 31 }, { 31 }, { 31 }, { 31 }};
        frameOffsetX[1][4] = new int[][] {{ -9 }, { -9 }, { -9 }, { -9 }, { -9 }, { -9 }};
        frameOffsetY[1][4] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[1][5] = new int[][] {{ 31 }, { 31 }, { 31 }, { 31 }, { 31 }, { 31 }};
        frameOffsetX[1][5] = new int[][] {{ -9 }, { -9 }, { -9 }, { -9 }, { -9 }, { -9 }};
        frameOffsetY[1][5] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[1][6] = new int[][] {{ 31 }, { 31 }, { 31 }, { 31 }, { 31 }, { 31 }};
        frameOffsetX[1][6] = new int[][] {{ -9 }, { -9 }, { -9 }, { -9 }, { -9 }, { -9 }};
        frameOffsetY[1][6] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[1][7] = new int[][] {{ 31 }, { 31 }, { 31 }, { 31 }, { 31 }, { 31 }};
        frameOffsetX[1][7] = new int[][] {{ -9 }, { -9 }, { -9 }, { -9 }, { -9 }, { -9 }};
        frameOffsetY[1][7] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[1][8] = new int[][] {{ 30 }};
        frameOffsetX[1][8] = new int[][] {{ -11 }};
        frameOffsetY[1][8] = new int[][] {{ -12 }};
        frameIds[1][9] = new int[][] {{ 30 }};
        frameOffsetX[1][9] = new int[][] {{ -11 }};
        frameOffsetY[1][9] = new int[][] {{ -12 }};
        frameIds[1][10] = new int[][] {{ 30 }};
        frameOffsetX[1][10] = new int[][] {{ -14 }};
        frameOffsetY[1][10] = new int[][] {{ -12 }};
        frameIds[1][11] = new int[][] {{ 30 }};
        frameOffsetX[1][11] = new int[][] {{ -11 }};
        frameOffsetY[1][11] = new int[][] {{ -13 }};
        frameIds[1][12] = new int[][] {{ 30 }};
        frameOffsetX[1][12] = new int[][] {{ -11 }};
        frameOffsetY[1][12] = new int[][] {{ -12 }};
        frameIds[1][13] = new int[][] {{ 30 }};
        frameOffsetX[1][13] = new int[][] {{ -11 }};
        frameOffsetY[1][13] = new int[][] {{ -12 }};
        frameIds[1][14] = new int[][] {{ 30 }};
        frameOffsetX[1][14] = new int[][] {{ -11 }};
        frameOffsetY[1][14] = new int[][] {{ -12 }};
        frameIds[1][15] = new int[][] {{ 30 }};
        frameOffsetX[1][15] = new int[][] {{ -11 }};
        frameOffsetY[1][15] = new int[][] {{ -12 }};
    }

    private void loadType2Frames() {
        // There are twenty rows. Rows 0 to 15 are laid out as in sets 0 and 1, and rows 16 to 19
        // have five frames each, mixing several ids per row. Only those four rows get frameNumbers;
        // rows 0 to 15 of frameNumbers[2] stay null.
        frameIds[2] = new int[20][][];
        frameNumbers[2] = new int[20][][];
        frameOffsetX[2] = new int[20][][];
        frameOffsetY[2] = new int[20][][];
        frameIds[2][0] = new int[][] {{ 10 }, { 10 }, { 10 }, { 10 }, { 10 }, { 10 }};
        frameOffsetX[2][0] = new int[][] {{ -10 }, { -10 }, { -10 }, { -10 }, { -10 }, { -10 }};
        frameOffsetY[2][0] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[2][1] = new int[][] {{ 10 }, { 10 }, { 10 }, { 10 }, { 10 }, { 10 }};
        frameOffsetX[2][1] = new int[][] {{ -9 }, { -10 }, { -10 }, { -10 }, { -10 }, { -10 }};
        frameOffsetY[2][1] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[2][2] = new int[][] {{ 5 }, { 5 }, { 5 }, { 5 }, { 5 }, { 5 }};
        frameOffsetX[2][2] = new int[][] {{ -6 }, { -6 }, { -6 }, { -5 }, { -5 }, { -5 }};
        frameOffsetY[2][2] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[2][3] = new int[][] {{ 5 }, { 5 }, { 5 }, { 5 }, { 5 }, { 5 }};
        frameOffsetX[2][3] = new int[][] {{ -5 }, { -5 }, { -5 }, { -5 }, { -5 }, { -5 }};
        frameOffsetY[2][3] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[2][4] = new int[][] {{ 7 }, { 7 }, { 7 }, { 7 }, { 7 }, { 7 }};
        frameOffsetX[2][4] = new int[][] {{ -7 }, { -7 }, { -7 }, { -7 }, { -7 }, { -7 }};
        frameOffsetY[2][4] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[2][5] = new int[][] {{ 7 }, { 7 }, { 7 }, { 7 }, { 7 }, { 7 }};
        frameOffsetX[2][5] = new int[][] {{ -7 }, { -7 }, { -7 }, { -7 }, { -7 }, { -7 }};
        frameOffsetY[2][5] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[2][6] = new int[][] {{ 7 }, { 7 }, { 7 }, { 7 }, { 7 }, { 7 }};
        frameOffsetX[2][6] = new int[][] {{ -7 }, { -7 }, { -7 }, { -7 }, { -7 }, { -7 }};
        frameOffsetY[2][6] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[2][7] = new int[][] {{ 7 }, { 7 }, { 7 }, { 7 }, { 7 }, { 7 }};
        frameOffsetX[2][7] = new int[][] {{ -7 }, { -7 }, { -7 }, { -7 }, { -7 }, { -7 }};
        frameOffsetY[2][7] = new int[][] {{ -12 }, { -12 }, { -12 }, { -12 }, { -12 }, { -12 }};
        frameIds[2][8] = new int[][] {{ 28 }};
        frameOffsetX[2][8] = new int[][] {{ -11 }};
        frameOffsetY[2][8] = new int[][] {{ -12 }};
        frameIds[2][9] = new int[][] {{ 28 }};
        frameOffsetX[2][9] = new int[][] {{ -11 }};
        frameOffsetY[2][9] = new int[][] {{ -12 }};
        frameIds[2][10] = new int[][] {{ 28 }};
        frameOffsetX[2][10] = new int[][] {{ -14 }};
        frameOffsetY[2][10] = new int[][] {{ -12 }};
        frameIds[2][11] = new int[][] {{ 28 }};
        frameOffsetX[2][11] = new int[][] {{ -11 }};
        frameOffsetY[2][11] = new int[][] {{ -13 }};
        frameIds[2][12] = new int[][] {{ 28 }};
        frameOffsetX[2][12] = new int[][] {{ -11 }};
        frameOffsetY[2][12] = new int[][] {{ -12 }};
        frameIds[2][13] = new int[][] {{ 28 }};
        frameOffsetX[2][13] = new int[][] {{ -11 }};
        frameOffsetY[2][13] = new int[][] {{ -12 }};
        frameIds[2][14] = new int[][] {{ 28 }};
        frameOffsetX[2][14] = new int[][] {{ -11 }};
        frameOffsetY[2][14] = new int[][] {{ -12 }};
        frameIds[2][15] = new int[][] {{ 28 }};
        frameOffsetX[2][15] = new int[][] {{ -11 }};
        frameOffsetY[2][15] = new int[][] {{ -12 }};
        frameIds[2][16] = new int[][] {{ 28 }, { 26 }, { 18 }, { 18 }, { 18 }};
        frameNumbers[2][16] = new int[][] {{ 0 }, { 1 }, { 1 }, { 1 }, { 1 }};
        frameOffsetX[2][16] = new int[][] {{ -11 }, { -10 }, { -7 }, { -7 }, { -5 }};
        frameOffsetY[2][16] = new int[][] {{ -10 }, { -11 }, { 3 }, { -1 }, { 3 }};
        frameIds[2][17] = new int[][] {{ 28 }, { 26 }, { 18 }, { 18 }, { 18 }};
        frameNumbers[2][17] = new int[][] {{ 1 }, { 0 }, { 0 }, { 0 }, { 0 }};
        frameOffsetX[2][17] = new int[][] {{ -11 }, { -13 }, { -20 }, { -21 }, { -21 }};
        frameOffsetY[2][17] = new int[][] {{ -10 }, { -10 }, { 3 }, { -2 }, { 3 }};
        frameIds[2][18] = new int[][] {{ 28 }, { 22 }, { 14 }, { 14 }, { 14 }};
        frameNumbers[2][18] = new int[][] {{ 2 }, { 0 }, { 0 }, { 0 }, { 0 }};
        frameOffsetX[2][18] = new int[][] {{ -14 }, { -9 }, { -8 }, { -8 }, { -8 }};
        frameOffsetY[2][18] = new int[][] {{ -10 }, { -14 }, { -10 }, { -13 }, { -10 }};
        frameIds[2][19] = new int[][] {{ 28 }, { 22 }, { 14 }, { 14 }, { 14 }};
        frameNumbers[2][19] = new int[][] {{ 3 }, { 1 }, { 1 }, { 1 }, { 1 }};
        frameOffsetX[2][19] = new int[][] {{ -11 }, { -10 }, { -9 }, { -9 }, { -10 }};
        frameOffsetY[2][19] = new int[][] {{ -13 }, { -15 }, { -2 }, { 2 }, { -3 }};
    }

    private void loadType3Frames() {
        this.frameIds[3] = new int[8][][];
        this.frameNumbers[3] = new int[8][][];
        this.frameOffsetX[3] = new int[8][][];
        this.frameOffsetY[3] = new int[8][][];
        this.frameIds[3][0] = new int[][]{{61, 63}};
        this.frameNumbers[3][0] = new int[][]{{0, 0}};
        this.frameOffsetX[3][0] = new int[][]{{6, 3}};
        this.frameOffsetY[3][0] = new int[][]{{28, 12}};
        this.frameIds[3][1] = new int[][]{{61, 63}};
        this.frameNumbers[3][1] = new int[][]{{0, 1}};
        this.frameOffsetX[3][1] = new int[][]{{6, 9}};
        this.frameOffsetY[3][1] = new int[][]{{28, 12}};
        this.frameIds[3][2] = new int[][]{{61, 65}};
        this.frameNumbers[3][2] = new int[][]{{0, 1}};
        this.frameOffsetX[3][2] = new int[][]{{6, 9}};
        this.frameOffsetY[3][2] = new int[][]{{28, 9}};
        this.frameIds[3][3] = new int[][]{{61, 65}};
        this.frameNumbers[3][3] = new int[][]{{0, 0}};
        this.frameOffsetX[3][3] = new int[][]{{6, 9}};
        this.frameOffsetY[3][3] = new int[][]{{28, 9}};
        this.frameIds[3][4] = new int[][]{{61, 67}};
        this.frameNumbers[3][4] = new int[][]{{0, 0}};
        this.frameOffsetX[3][4] = new int[][]{{6, 7}};
        this.frameOffsetY[3][4] = new int[][]{{28, 11}};
        this.frameIds[3][5] = new int[][]{{61, 67}};
        this.frameNumbers[3][5] = new int[][]{{0, 1}};
        this.frameOffsetX[3][5] = new int[][]{{6, 9}};
        this.frameOffsetY[3][5] = new int[][]{{28, 11}};
        this.frameIds[3][6] = new int[][]{{61, 67}};
        this.frameNumbers[3][6] = new int[][]{{0, 2}};
        this.frameOffsetX[3][6] = new int[][]{{6, 7}};
        this.frameOffsetY[3][6] = new int[][]{{28, 11}};
        this.frameIds[3][7] = new int[][]{{61, 67}};
        this.frameNumbers[3][7] = new int[][]{{0, 3}};
        this.frameOffsetX[3][7] = new int[][]{{6, 9}};
        this.frameOffsetY[3][7] = new int[][]{{28, 11}};
    }

    private void loadType4Frames() {
        this.frameIds[4] = new int[8][][];
        this.frameNumbers[4] = new int[8][][];
        this.frameOffsetX[4] = new int[8][][];
        this.frameOffsetY[4] = new int[8][][];
        this.frameIds[4][0] = new int[][]{{73}};
        this.frameNumbers[4][0] = new int[][]{{0}};
        this.frameOffsetX[4][0] = new int[][]{{6}};
        this.frameOffsetY[4][0] = new int[][]{{14}};
        this.frameIds[4][1] = new int[][]{{73}};
        this.frameNumbers[4][1] = new int[][]{{1}};
        this.frameOffsetX[4][1] = new int[][]{{15}};
        this.frameOffsetY[4][1] = new int[][]{{14}};
        this.frameIds[4][2] = new int[][]{{75}};
        this.frameNumbers[4][2] = new int[][]{{0}};
        this.frameOffsetX[4][2] = new int[][]{{17}};
        this.frameOffsetY[4][2] = new int[][]{{16}};
        this.frameIds[4][3] = new int[][]{{75}};
        this.frameNumbers[4][3] = new int[][]{{1}};
        this.frameOffsetX[4][3] = new int[][]{{17}};
        this.frameOffsetY[4][3] = new int[][]{{8}};
        this.frameIds[4][4] = new int[][]{{77}};
        this.frameNumbers[4][4] = new int[][]{{0}};
        this.frameOffsetX[4][4] = new int[][]{{9}};
        this.frameOffsetY[4][4] = new int[][]{{10}};
        this.frameIds[4][5] = new int[][]{{77}};
        this.frameNumbers[4][5] = new int[][]{{3}};
        this.frameOffsetX[4][5] = new int[][]{{16}};
        this.frameOffsetY[4][5] = new int[][]{{10}};
        this.frameIds[4][6] = new int[][]{{77}};
        this.frameNumbers[4][6] = new int[][]{{1}};
        this.frameOffsetX[4][6] = new int[][]{{7}};
        this.frameOffsetY[4][6] = new int[][]{{15}};
        this.frameIds[4][7] = new int[][]{{77}};
        this.frameNumbers[4][7] = new int[][]{{2}};
        this.frameOffsetX[4][7] = new int[][]{{15}};
        this.frameOffsetY[4][7] = new int[][]{{13}};
    }

    private void loadType5Frames() {
        this.frameIds[5] = new int[8][][];
        this.frameNumbers[5] = new int[8][][];
        this.frameOffsetX[5] = new int[8][][];
        this.frameOffsetY[5] = new int[8][][];
        this.frameIds[5][1] = new int[][]{{78, 28, 80, 73}};
        this.frameNumbers[5][1] = new int[][]{{0, 1, 0, 1}};
        this.frameOffsetX[5][1] = new int[][]{{25, 17, 2, 28}};
        this.frameOffsetY[5][1] = new int[][]{{5, 7, 18, 13}};
        this.frameIds[5][7] = new int[][]{{78, 28, 80, 77}};
        this.frameNumbers[5][7] = new int[][]{{0, 7, 0, 2}};
        this.frameOffsetX[5][7] = new int[][]{{25, 20, 2, 29}};
        this.frameOffsetY[5][7] = new int[][]{{5, 5, 18, 14}};
        this.frameIds[5][2] = new int[][]{{78, 28, 80, 75}};
        this.frameNumbers[5][2] = new int[][]{{0, 2, 0, 0}};
        this.frameOffsetX[5][2] = new int[][]{{25, 24, 2, 30}};
        this.frameOffsetY[5][2] = new int[][]{{5, 6, 18, 16}};
    }

    private void loadType6Frames() {
        this.frameIds[6] = new int[8][][];
        this.frameNumbers[6] = new int[8][][];
        this.frameOffsetX[6] = new int[8][][];
        this.frameOffsetY[6] = new int[8][][];
        this.frameIds[6][0] = new int[][]{{82, 28, 81, 73}};
        this.frameNumbers[6][0] = new int[][]{{0, 0, 0, 0}};
        this.frameOffsetX[6][0] = new int[][]{{4, 20, 4, 6}};
        this.frameOffsetY[6][0] = new int[][]{{7, 9, 17, 16}};
        this.frameIds[6][6] = new int[][]{{82, 28, 81, 77}};
        this.frameNumbers[6][6] = new int[][]{{0, 6, 0, 1}};
        this.frameOffsetX[6][6] = new int[][]{{4, 17, 4, 13}};
        this.frameOffsetY[6][6] = new int[][]{{7, 7, 17, 15}};
        this.frameIds[6][2] = new int[][]{{82, 28, 81, 75}};
        this.frameNumbers[6][2] = new int[][]{{0, 2, 0, 0}};
        this.frameOffsetX[6][2] = new int[][]{{4, 14, 4, 19}};
        this.frameOffsetY[6][2] = new int[][]{{7, 7, 17, 17}};
    }

    private void loadAllFrameSets() {
        this.loadType0Frames();
        this.loadType1Frames();
        this.loadType2Frames();
        this.loadType3Frames();
        this.loadType4Frames();
        this.loadType5Frames();
        this.loadType6Frames();
    }

    private int getSpriteDepthOffset(Sprite sprite) {
        int clearance = 8;
        if (sprite == this.sprites[48]) {
            clearance = 4;
        }

        if (sprite == this.sprites[3]) {
            clearance = -20;
        }

        return clearance;
    }

    private static int getHitBoxMinX(int type) {
        int range = 0;
        switch(type) {
        case 3:
            range = 10;
            break;
        case 4:
            range = 10;
            break;
        case 5:
        case 6:
            range = 20;
            break;
        case 7:
            range = -11;
            break;
        case 8:
        case 9:
        default:
            break;
        case 10:
            range = 2;
            break;
        case 11:
            range = 11;
            break;
        case 12:
            range = -8;
        }

        if (entityType[0] == 1) {
            range -= 2;
        }

        return range;
    }

    private static int getHitBoxMaxX(int type) {
        int range = 0;
        switch(type) {
        case 3:
            range = 30;
            break;
        case 4:
            range = 30;
            break;
        case 5:
        case 6:
            range = 41;
            break;
        case 7:
            range = 11;
            break;
        case 10:
            range = 15;
            break;
        case 11:
            range = 50;
            break;
        case 12:
            range = 15;
            break;
        case 13:
        default:
            break;
        case 14:
            range = 21;
        }

        if (entityType[0] == 1) {
            range += 2;
        }

        return range;
    }

    private static int getHitBoxMinY(int type) {
        int range = 0;
        switch(type) {
        case 3:
            range = 15;
            break;
        case 4:
            range = 10;
            break;
        case 5:
        case 6:
            range = 8;
            break;
        case 7:
            range = -11;
            break;
        case 8:
        case 9:
        default:
            break;
        case 10:
            range = 1;
            break;
        case 11:
            range = 11;
            break;
        case 12:
            range = -6;
        }

        if (entityType[0] == 1) {
            range -= 2;
        }

        return range;
    }

    private static int getHitBoxMaxY(int type) {
        int range = 0;
        switch(type) {
        case 2:
            range = 5;
            break;
        case 3:
            range = 36;
            break;
        case 4:
            range = 30;
            break;
        case 5:
        case 6:
            range = 24;
            break;
        case 7:
            range = 11;
            break;
        case 10:
            range = 12;
            break;
        case 11:
            range = 37;
            break;
        case 12:
            range = 12;
            break;
        case 13:
        default:
            break;
        case 14:
            range = 15;
        }

        if (entityType[0] == 1) {
            range += 2;
        }

        return range;
    }

    private static int getMuzzleDx(int index) {
        switch(directions[index]) {
        case 0:
            return -11;
        case 1:
            return 8;
        case 2:
            return 0;
        case 3:
            return 2;
        case 4:
            return -8;
        case 5:
            return 5;
        case 6:
            return -6;
        case 7:
            return 7;
        default:
            return 0;
        }
    }

    private static int getMuzzleDy(int index) {
        switch(directions[index]) {
        case 0:
            return -10;
        case 1:
            return -12;
        case 2:
            return -4;
        case 3:
            return -18;
        case 4:
            return -16;
        case 5:
            return -17;
        case 6:
            return -5;
        case 7:
            return -6;
        default:
            return 0;
        }
    }

    private boolean canSeePlayer(int index) {
        if (approxDistance(posX[index], posY[index], posX[0], posY[0]) > 90) {
            return false;
        } else {
            return !isLineBlocked(posX[0], posY[0], posX[index], posY[index]);
        }
    }

    private boolean seesPlayerAhead(int index) {
        int entityX = posX[index];
        int entityY = posY[index];
        int heroX = posX[0];
        int heroY = posY[0];
        if (approxDistance(entityX, entityY, heroX, heroY) > 90) {
            return false;
        } else {
            switch(directions[index]) {
            case 0:
                if (heroX <= entityX && !isLineBlocked(heroX, heroY, entityX, entityY)) {
                    return true;
                }
                break;
            case 1:
                if (heroX > entityX && !isLineBlocked(heroX, heroY, entityX, entityY)) {
                    return true;
                }
                break;
            case 2:
                if (heroY > entityY && !isLineBlocked(heroX, heroY, entityX, entityY)) {
                    return true;
                }
                break;
            case 3:
                if (heroY <= entityY && !isLineBlocked(heroX, heroY, entityX, entityY)) {
                    return true;
                }
                break;
            case 4:
                if (heroX <= entityX && heroY <= entityY && !isLineBlocked(heroX, heroY, entityX, entityY)) {
                    return true;
                }
                break;
            case 5:
                if (heroX > entityX && heroY <= entityY && !isLineBlocked(heroX, heroY, entityX, entityY)) {
                    return true;
                }
                break;
            case 6:
                if (heroX <= entityX && heroY > entityY && !isLineBlocked(heroX, heroY, entityX, entityY)) {
                    return true;
                }
                break;
            case 7:
                if (heroX > entityX && heroY > entityY && !isLineBlocked(heroX, heroY, entityX, entityY)) {
                    return true;
                }
            }

            return false;
        }
    }

    private boolean isInRange(int index, int targetIndex) {
        if (approxDistance(posX[index], posY[index], posX[targetIndex], posY[targetIndex]) <= 90) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isWithinSightRange(int index) {
        int range = 90;
        if (entityType[index] == 11 || entityType[index] == 7) {
            range = 100;
        }

        if (approxDistance(posX[index], posY[index], posX[0], posY[0]) <= range) {
            return true;
        } else {
            return false;
        }
    }

    private void alertNearbyUnits(int index) {
        for(int i = posX.length - 1; i >= 1; --i) {
            if (posX[i] != -1979 && (entityType[i] == 2 || entityType[i] == 7) && isActive(i) && isInRange(i, index) && !canSeePlayer(i) && entityState[i] != 3) {
                this.updateDirection(i, index);
                entityState[i] = 1;
                entityTimer[i] = 30;
            }
        }

    }

    private static void rotateDirection(int index, boolean clockwise) {
        switch(directions[index]) {
        case 0:
            directions[index] = (byte)(clockwise ? 4 : 6);
            break;
        case 1:
            directions[index] = (byte)(clockwise ? 7 : 5);
            break;
        case 2:
            directions[index] = (byte)(clockwise ? 6 : 7);
            break;
        case 3:
            directions[index] = (byte)(clockwise ? 5 : 4);
            break;
        case 4:
            directions[index] = (byte)(clockwise ? 3 : 0);
            break;
        case 5:
            directions[index] = (byte)(clockwise ? 1 : 3);
            break;
        case 6:
            directions[index] = (byte)(clockwise ? 0 : 2);
            break;
        case 7:
            directions[index] = (byte)(clockwise ? 2 : 1);
        }

    }

    private void updateDirection(int sourceIndex, int targetIndex) {
        int x1 = posX[sourceIndex];
        int y1 = posY[sourceIndex];
        int x2 = posX[targetIndex];
        int y2 = posY[targetIndex];
        if (entityType[sourceIndex] == 5) {
            x1 += 32;
            y1 += 24;
        }

        if (entityType[sourceIndex] == 6) {
            x1 += 32;
            y1 += 24;
        }

        if (entityType[sourceIndex] == 4) {
            x1 += 20;
            y1 += 20;
        }

        if (Math.abs(x2 - x1) <= 8) {
            if (y2 < y1) {
                directions[sourceIndex] = 3;
            } else if (y2 > y1) {
                directions[sourceIndex] = 2;
            }
        } else if (x1 > x2) {
            if (Math.abs(y2 - y1) <= 8) {
                directions[sourceIndex] = 0;
            } else if (y2 < y1) {
                directions[sourceIndex] = 4;
            } else if (y2 > y1) {
                directions[sourceIndex] = 6;
            }
        } else if (x1 < x2) {
            if (Math.abs(y2 - y1) <= 8) {
                directions[sourceIndex] = 1;
            } else if (y2 < y1) {
                directions[sourceIndex] = 5;
            } else if (y2 > y1) {
                directions[sourceIndex] = 7;
            }
        }

        this.refreshSprite(sourceIndex);
    }

    private boolean moveTowardTarget(int index, int speed) {
        int stepY = 0;
        int stepX = 0;
        boolean positionChanged = false;
        if (entityCells[index][waypointIndex[index]] == -1) {
            waypointIndex[index] = entityCells[index].length - 1;
            return false;
        } else {
            int targetX = entityCells[index][waypointIndex[index]] % cellCols * 8;
            int targetY = entityCells[index][waypointIndex[index]] / cellCols * 8;
            if (posX[index] == targetX && posY[index] == targetY) {
                return false;
            } else {
                if (targetX != -1979) {
                    int deltaX = targetX - posX[index];
                    int deltaY = targetY - posY[index];
                    int totalSteps = Math.abs(Math.abs(deltaX) > Math.abs(deltaY) ? deltaX : deltaY);
                    // per-step increments in 8.8 fixed point
                    int dx = (deltaX << 8 << 8) / (totalSteps << 8);
                    int dy = (deltaY << 8 << 8) / (totalSteps << 8);
                    int currentX = posX[index] << 8;
                    int currentY = posY[index] << 8;

                    for(int i = 1; i <= totalSteps; ++i) {
                        currentX += dx;
                        currentY += dy;
                        if (approxDistance(posX[index], posY[index], currentX >> 8, currentY >> 8) >= speed) {
                            i = totalSteps;
                        }
                    }

                    stepX = currentX >> 8;
                    stepY = currentY >> 8;
                    positionChanged = stepX != posX[index] || stepY != posY[index];
                    if (stepX < posX[index]) {
                        directions[index] = 0;
                    } else if (stepX > posX[index]) {
                        directions[index] = 1;
                    }

                    if (stepY != posY[index]) {
                        if (stepY < posY[index]) {
                            if (stepX != posX[index]) {
                                if (directions[index] == 0) {
                                    directions[index] = 4;
                                }

                                if (directions[index] == 1) {
                                    directions[index] = 5;
                                }
                            } else {
                                directions[index] = 3;
                            }
                        } else if (stepY > posY[index]) {
                            if (stepX != posX[index]) {
                                if (directions[index] == 0) {
                                    directions[index] = 6;
                                }

                                if (directions[index] == 1) {
                                    directions[index] = 7;
                                }
                            } else {
                                directions[index] = 2;
                            }
                        }
                    }

                    posX[index] = stepX;
                    posY[index] = stepY;
                }

                return positionChanged;
            }
        }
    }

    /**
     * Enters state 3 and clears both timers only when seesPlayerAhead holds, that is, when slot 0
     * is visible in the facing direction.
     */
    private boolean attackIfPlayerSeen(int index) {
        if (this.seesPlayerAhead(index)) {
            entityState[index] = 3;
            entityTimer[index] = 0;
            delayTimer[index] = 0;
            return true;
        } else {
            return false;
        }
    }

    private void damagePlayerInBlast(int index) {
        delayTimer[index] = 3;
        this.refreshSprite(index);
        int distance;
        int damage;
        // Only the distance is tested (strictly below 100), with no line-of-sight check, so walls
        // do not shield slot 0 here.
        if ((distance = approxDistance(posX[index], posY[index], posX[0], posY[0])) < 100) {
            hurtTimer = 5;
            this.dirtyIcons = true;
            damage = (100 - distance << 8 << 8) / 25600 * 5120 >> 8 >> 8;
            if (damage < 5) {
                damage = 5;
            }

            entityHealth[0] -= damage;
            this.dirtyBar = true;
        }

    }

    private void hitPlayerOnContact(int index) {
        int dx = posX[0] - posX[index];
        int dy = posY[0] - posY[index];
        if (dx >= -6 && dx <= 6) {
            if (dy >= 0 && dy <= 17) {
                this.entitySprites[index] = null;
                posX[index] = -1979;
                hurtTimer = 5;
                this.dirtyIcons = true;
                entityHealth[0] -= entityHealth[index];
                this.dirtyBar = true;
            }
        }

    }

    private static boolean isActive(int index) {
        if (posX[index] == -1979) {
            return false;
        } else if (entityState[index] == 6) {
            return false;
        } else {
            return entityState[index] != 7;
        }
    }

    // a posX value of -1979 marks an unused slot
    private static int findFreeSlot() {
        for(int i = posX.length - 1; i >= 0; --i) {
            if (posX[i] == -1979) {
                return i;
            }
        }

        return -1;
    }


    private int spawnEntity(int entityIdx, int type, byte direction, int x, int y, int distance, int hitDamage) {
        int idx = findFreeSlot();
        posX[idx] = posX[entityIdx] + x;
        posY[idx] = posY[entityIdx] + y;
        entityState[idx] = 3;
        entityType[idx] = (byte) type;
        entitySprites[idx] = null;
        directions[idx] = direction;
        entityTimer[idx] = (byte) distance;
        animTimer[idx] = (byte) distance;
        entityHealth[idx] = hitDamage;
        fillEmptyIntSlots(entityCells[idx]);
        switch (direction) {
            case 0: {
                entityCells[idx][0] = posX[idx] - distance;
                entityCells[idx][1] = posY[idx];
                break;
            }
            case 1: {
                entityCells[idx][0] = posX[idx] + distance;
                entityCells[idx][1] = posY[idx];
                break;
            }
            case 2: {
                entityCells[idx][0] = posX[idx];
                entityCells[idx][1] = posY[idx] + distance;
                break;
            }
            case 3: {
                entityCells[idx][0] = posX[idx];
                entityCells[idx][1] = posY[idx] - distance;
                break;
            }
            case 4: {
                entityCells[idx][0] = posX[idx] - distance;
                entityCells[idx][1] = posY[idx] - distance;
                break;
            }
            case 5: {
                entityCells[idx][0] = posX[idx] + distance;
                entityCells[idx][1] = posY[idx] - distance;
                break;
            }
            case 6: {
                entityCells[idx][0] = posX[idx] - distance;
                entityCells[idx][1] = posY[idx] + distance;
                break;
            }
            case 7: {
                entityCells[idx][0] = posX[idx] + distance;
                entityCells[idx][1] = posY[idx] + distance;
                break;
            }
            default: {
                entityCells[idx][0] += (randomInt(10));
                entityCells[idx][1] += (randomInt(10));
                moveEntity(idx, 8);
                return idx;
            }
        }
        entityCells[idx][0] += (randomInt(10));
        entityCells[idx][1] += (randomInt(10));
        moveEntity(idx, 8);
        return idx;
    }

    private int spawnAlongFacing(int baseIdx, int type, int x, int y, int distance, int hitDamage) {
        return spawnEntity(baseIdx, type, directions[baseIdx], x, y, distance, hitDamage);
    }

    private int createEntity(int x, int y, int targetX, int targetY, int type, int timer, int health) {
        int idx = findFreeSlot();
        posX[idx] = x;
        posY[idx] = y;
        fillEmptyIntSlots(entityCells[idx]);
        entityCells[idx][0] = targetX + randomInt(5);
        entityCells[idx][1] = targetY + randomInt(10);
        entityTimer[idx] = (byte) timer;
        animTimer[idx] = (byte) timer;
        entityHealth[idx] = health;
        entityState[idx] = 3;
        entityType[idx] = (byte) type;
        entitySprites[idx] = null;
        delayTimer[idx] = 0;
        return idx;
    }

    private void fireTwinShots(int entityIdx) {
        int muzzleX = 0;
        int muzzleY = 0;
        switch (directions[entityIdx]) {
            case 0: {
                muzzleX = -19;
                muzzleY = -18;
                break;
            }
            case 1: {
                muzzleX = 19;
                muzzleY = -18;
                break;
            }
            case 2: {
                muzzleX = -13;
                muzzleY = 3;
                break;
            }
            case 3: {
                muzzleX = -12;
                muzzleY = -24;
                break;
            }
            case 4: {
                muzzleX = -21;
                muzzleY = -19;
                break;
            }
            case 5: {
                muzzleY = -25;
                break;
            }
            case 7: {
                muzzleY = 4;
                break;
            }
        }
        createEntity(posX[entityIdx] + muzzleX, posY[entityIdx] + muzzleY, posX[0], posY[0], 20, 90, 5);

        switch (directions[entityIdx]) {
            case 0: {
                muzzleX = -19;
                muzzleY = -4;
                break;
            }
            case 1: {
                muzzleX = 19;
                muzzleY = -4;
                break;
            }
            case 2: {
                muzzleX = 12;
                muzzleY = 3;
                break;
            }
            case 3: {
                muzzleX = 12;
                muzzleY = -24;
                break;
            }
            case 4: {
                muzzleX = -2;
                muzzleY = -23;
                break;
            }
            case 5: {
                muzzleX = 20;
                muzzleY = -17;
                break;
            }
            case 6: {
                muzzleX = -20;
                muzzleY = -4;
                break;
            }
            case 7: {
                muzzleX = 20;
                muzzleY = -3;
                break;
            }
        }
        createEntity(posX[entityIdx] + muzzleX, posY[entityIdx] + muzzleY, posX[0], posY[0], 20, 90, 5);
    }

    private void endEntity(int entityIdx) {
        entityState[entityIdx] = 6;
        animTimer[entityIdx] = 0;
        if (entitySprites[entityIdx] != null) {
            playSoundIfVisible(entityIdx, 2, 5);
        }
    }

    private void moveEntity(int entityIdx, int stepLength) {
        int startX = posX[entityIdx];
        int startY = posY[entityIdx];
        int endX = entityCells[entityIdx][0];
        int endY = entityCells[entityIdx][1];
        byte type = entityType[entityIdx];
        if (posX[entityIdx] == endX && posY[entityIdx] == endY) {
            endEntity(entityIdx);
            return;
        }
        entityTimer[entityIdx] -= stepLength;
        if (entityTimer[entityIdx] < 0) {
            spawnSmoke(posX[entityIdx], posY[entityIdx], impactColors);

            if (entitySprites[entityIdx] != null && type == 21) {
                tryHitEntity(startX - 8, startY - 8, 35, null, hitColors);
                tryHitEntity(startX, startY - 8, 35, null, hitColors);
                tryHitEntity(startX + 8, startY - 8, 35, null, hitColors);
                tryHitEntity(startX - 8, startY, 35, null, hitColors);
                tryHitEntity(startX + 8, startY, 35, null, hitColors);
                tryHitEntity(startX - 8, startY + 8, 35, null, hitColors);
                tryHitEntity(startX, startY + 8, 35, null, hitColors);
                tryHitEntity(startX + 8, startY + 8, 35, null, hitColors);
            }

            endEntity(entityIdx);
            return;
        }
        int tileId = 0;
        if (type == 21) {
            try {
                tileId = groundLayer.getCell(startX / 32, startY / 32);
            } catch (Exception e) {
                tileId = -1;
            }
        }
        if (isCellBlocked(posX[entityIdx], posY[entityIdx]) && tileId == 0) {
            spawnSmoke(posX[entityIdx], posY[entityIdx], impactColors);
            endEntity(entityIdx);
            return;
        }
        int dx = endX - startX;
        int dy = endY - startY;
        int fixedX = posX[entityIdx] << 8;
        int fixedY = posY[entityIdx] << 8;
        int stepCount = dx;
        if (Math.abs(dx) > Math.abs(dy)) {
            stepCount = dx;
        } else {
            stepCount = dy;
        }
        stepCount = Math.abs(stepCount);
        dx = dx << 8 << 8;
        int deltaX = dx / (stepCount << 8);
        int deltaY = dy << 8 << 8;
        deltaY /= stepCount << 8;
        // Each loop pass advances two pixels along the longer axis, so only stepCount / 2 passes
        // are allowed. The 40,10 example moves by 512 and 128 per pass. A last single pixel is
        // taken in one pass of one pixel.
        int passLength = stepCount == 1 ? 1 : 2;
        dx = deltaX * passLength;
        dy = deltaY * passLength;
        int stepsRemaining = stepCount / passLength;
        while (stepsRemaining > 0) {
            fixedX += dx;
            fixedY += dy;
            // The step stops once the travelled distance reaches stepLength, or when the
            // target is reached, whichever comes first.
            if (approxDistance(posX[entityIdx], posY[entityIdx], fixedX >> 8, fixedY >> 8) >= stepLength) {
                stepsRemaining = 0;
            } else {
                stepsRemaining--;
            }
        }

        // -1979 marks an empty trail slot
        for (stepCount = 4; stepCount >= 2; stepCount--) {
            if (entityCells[entityIdx][(stepCount - 1) * 2] != -1979) {
                entityCells[entityIdx][stepCount * 2] = entityCells[entityIdx][(stepCount - 1) * 2];
                entityCells[entityIdx][stepCount * 2 + 1] = entityCells[entityIdx][(stepCount - 1) * 2 + 1];
            }
        }

        entityCells[entityIdx][2] = startX;
        entityCells[entityIdx][3] = startY;

        posX[entityIdx] = fixedX >> 8;
        posY[entityIdx] = fixedY >> 8;

        if (type == 20) {
            hitPlayerOnContact(entityIdx);
        }

        if (type == 21 && tryHitEntity(posX[entityIdx], posY[entityIdx], entityHealth[entityIdx], null, hitColors)) {
            endEntity(entityIdx);
        }
    }

    /**
     * State 2 follows a waypoint index held in waypointIndex. State 1 scans in place and returns to 2
     * when its timer runs out. State 3 attacks while slot 0 is in sight. Types 11 and 12 move at 3
     * instead of 2.
     */
    private void updateEntityState(int idx) {
        int speed = 2;
        byte type = entityType[idx];
        byte state = entityState[idx];

        switch (type) {
            case 11:
            case 12:
                speed = 3;
                break;
        }

        boolean hasTarget = false;
        if (state == 2) {
            hasTarget = waypointIndex[idx] < entityCells[idx].length - 1;
        }

        if (hasTarget) {
            if (state == 2 && attackIfPlayerSeen(idx)) {
                return;
            }
            if (moveTowardTarget(idx, speed)) {
                refreshSprite(idx);
                return;
            }
            if (state == 2) {
                entityState[idx] = 1;
                entityTimer[idx] = 10;
                waypointIndex[idx]++;
                if (entityCells[idx][waypointIndex[idx]] == -1979) {
                    waypointIndex[idx] = 0;
                    return;
                }
            }
        } else {
            switch (state) {
                case 1: // idle scanning
                    if (attackIfPlayerSeen(idx)) return;
                    if (entityTimer[idx] % 5 == 0) {
                        rotateDirection(idx, true);
                    }
                    refreshSprite(idx);
                    if (entityTimer[idx] > 0) {
                        entityTimer[idx]--;
                    } else {
                        entityState[idx] = 2;
                    }
                    return;

                case 3: // attacking
                    // A positive delayTimer means a burst is still running. Type 12 fires every
                    // tick of the burst, and type 2 fires only when currentLevelIndex exceeds 8.
                    if (delayTimer[idx] > 0) {
                        if (type == 12) {
                            fireTwinShots(idx);
                        }

                        if (type == 2 && currentLevelIndex > 8) {
                            createEntity(posX[idx], posY[idx] - 16, posX[0], posY[0], 20, 90, 5);
                        }
                        delayTimer[idx]--;
                        return;
                    }

                    if (isWithinSightRange(idx)) {
                        updateDirection(idx, 0);
                        if (entityTimer[idx] <= 0) {
                            if (type == 11 || type == 7) {
                                damagePlayerInBlast(idx);
                            }
                            if (type == 2) {
                                createEntity(posX[idx], posY[idx] - 16, posX[0], posY[0], 20, 90, 5);
                                if (currentLevelIndex < 9) {
                                    playSoundIfVisible(idx, 4, 0);
                                } else {
                                    playSoundIfVisible(idx, 5, 1);
                                }
                                delayTimer[idx] = 2;
                            }
                            if (type == 12) {
                                playSoundIfVisible(idx, 5, 1);
                                fireTwinShots(idx);
                                delayTimer[idx] = 4;
                            }
                            entityTimer[idx] = (byte) (randomByte(10) + 5);
                        } else {
                            entityTimer[idx]--;
                        }
                        return;
                    }

                    if (!canSeePlayer(idx)) {
                        entityState[idx] = 1;
                        entityTimer[idx] = 2;
                        return;
                    }
                    break;

                case 2:
                    waypointIndex[idx] = 0;
                    break;
            }
        }
    }

    /**
     * Cannon fire with a 10-tick cooldown. Each shot starts at a facing-dependent offset from the
     * cannon position, travels 100 along the cannon's facing, and is drawn with sprite 69 centred by
     * the -6 offsets.
     */
    private void updateCannon(int cannonIdx) {
        if (entityTimer[cannonIdx] > 0) {
            entityTimer[cannonIdx]--;
            return;
        }
        entityTimer[cannonIdx] = 10;

        int muzzleX = 0;
        int muzzleY = 0;
        switch (directions[cannonIdx]) {
            case 0: {
                muzzleX = 2;
                muzzleY = 19;
                break;
            }
            case 1: {
                muzzleX = 34;
                muzzleY = 19;
                break;
            }
            case 2: {
                muzzleX = 18;
                muzzleY = 28;
                break;
            }
            case 3: {
                muzzleX = 18;
                muzzleY = 8;
                break;
            }
            case 4: {
                muzzleX = 8;
                muzzleY = 12;
                break;
            }
            case 5: {
                muzzleX = 29;
                muzzleY = 12;
                break;
            }
            case 6: {
                muzzleX = 8;
                muzzleY = 26;
                break;
            }
            case 7: {
                muzzleX = 29;
                muzzleY = 26;
                break;
            }
            default: {
                break;
            }
        }
        int shotIdx = spawnAlongFacing(cannonIdx, 20, muzzleX, muzzleY, 100, 30);

        entitySprites[shotIdx] = sprites[69];
        offsetX[shotIdx] = -6;
        offsetY[shotIdx] = -6;
        refreshSprite(cannonIdx);
    }

    private void checkProximity(int entityIdx) {
        int diff;
        if ((diff = posX[entityIdx] - posX[0]) < -6 || diff > 6) {
            return;
        }
        if ((diff = posY[entityIdx] - posY[0]) < -6 || diff > 6) {
            return;
        }
        playSoundIfVisible(entityIdx, 2, 5);
        entityState[entityIdx] = 6;
        entityHealth[0] = entityHealth[0] - 60;
        dirtyBar = true;
    }

    private void updateTurret(int turretIdx) {
        switch (entityState[turretIdx]) {
            case 2: {
                if (entityTimer[turretIdx] > 0) {
                    entityTimer[turretIdx]--;
                    return;
                }

                entityTimer[turretIdx] = 10;
                if (animTimer[turretIdx] == 0) {
                    if (entityType[turretIdx] == 5) {
                        switch (directions[turretIdx]) {
                            case 1: {
                                directions[turretIdx] = 7;
                                break;
                            }
                            case 7: {
                                directions[turretIdx] = 2;
                                break;
                            }
                            case 2: {
                                animTimer[turretIdx] = 1;
                                break;
                            }
                            default: {
                                directions[turretIdx] = 1;
                            }
                        }
                    } else {
                        switch (directions[turretIdx]) {
                            case 0: {
                                directions[turretIdx] = 6;
                                break;
                            }
                            case 6: {
                                directions[turretIdx] = 2;
                                break;
                            }
                            case 2: {
                                animTimer[turretIdx] = 1;
                                break;
                            }
                            default: {
                                directions[turretIdx] = 0;
                            }
                        }
                    }
                } else {
                    if (entityType[turretIdx] == 5) {
                        switch (directions[turretIdx]) {
                            case 1: {
                                animTimer[turretIdx] = 0;
                                break;
                            }
                            case 2: {
                                directions[turretIdx] = 7;
                                break;
                            }
                            case 7: {
                                directions[turretIdx] = 1;
                                break;
                            }
                            default: {
                                directions[turretIdx] = 1;
                            }
                        }
                    } else {
                        switch (directions[turretIdx]) {
                            case 0: {
                                animTimer[turretIdx] = 0;
                                break;
                            }
                            case 2: {
                                directions[turretIdx] = 6;
                                break;
                            }
                            case 6: {
                                directions[turretIdx] = 0;
                                break;
                            }
                            default: {
                                directions[turretIdx] = 0;
                            }
                        }
                    }
                }

                if (approxDistance(posX[turretIdx] + 32, posY[turretIdx] + 24, posX[0], posY[0]) > 100) {
                    break;
                }
                if (entityType[turretIdx] == 5) {
                    if (posX[0] - posX[turretIdx] > 20 && posY[0] - posY[turretIdx] > 20) {
                        entityState[turretIdx] = 3;
                        return;
                    }
                } else if (entityType[turretIdx] == 6) {
                    if (posX[turretIdx] - posX[0] > -35 && posY[0] - posY[turretIdx] > 20) {
                        entityState[turretIdx] = 3;
                        return;
                    }
                } else {
                    break;
                }
                break;
            }
            case 3: {
                if (approxDistance(posX[turretIdx] + 32, posY[turretIdx] + 24, posX[0], posY[0]) <= 100
                        && (entityType[turretIdx] == 5 && posX[0] - posX[turretIdx] > 20 && posY[0] - posY[turretIdx] > 20
                        || entityType[turretIdx] == 6 && posX[turretIdx] - posX[0] > -35 && posY[0] - posY[turretIdx] > 20)) {
                    updateDirection(turretIdx, 0);
                    if (entityType[turretIdx] == 5) {
                        switch (directions[turretIdx]) {
                            case 1:
                            case 2:
                            case 7: {
                                break;
                            }
                            default: {
                                directions[turretIdx] = 1;
                            }
                        }
                    } else {
                        switch (directions[turretIdx]) {
                            case 0:
                            case 2:
                            case 6: {
                                break;
                            }
                            default: {
                                directions[turretIdx] = 0;
                            }
                        }
                    }
                    refreshSprite(turretIdx);
                    if (entityTimer[turretIdx] <= 0) {
                        if (delayTimer[turretIdx] > 0) {
                            int muzzleX = 0;
                            int muzzleY = 0;
                            if (entityType[turretIdx] == 5) {
                                switch (directions[turretIdx]) {
                                    case 1: {
                                        muzzleX = 48;
                                        muzzleY = 18;
                                        break;
                                    }
                                    case 2: {
                                        muzzleX = 33;
                                        muzzleY = 46;
                                        break;
                                    }
                                    case 7: {
                                        muzzleX = 50;
                                        muzzleY = 30;
                                        break;
                                    }
                                }
                            } else {
                                switch (directions[turretIdx]) {
                                    case 0: {
                                        muzzleX = 0;
                                        muzzleY = 20;
                                        break;
                                    }
                                    case 2: {
                                        muzzleX = 24;
                                        muzzleY = 43;
                                        break;
                                    }
                                    case 6: {
                                        muzzleX = 8;
                                        muzzleY = 35;
                                        break;
                                    }
                                }
                            }

                            if (delayTimer[turretIdx] == 3) {
                                playSound(5, 1);
                            }
                            spawnAlongFacing(turretIdx, 20, muzzleX, muzzleY, 100, 10);
                            delayTimer[turretIdx] = (byte) (delayTimer[turretIdx] - 1);
                            return;
                        }

                        entityTimer[turretIdx] = (byte) (randomByte(10) + 5);
                        delayTimer[turretIdx] = 3;
                        return;
                    }
                    entityTimer[turretIdx]--;
                    return;
                }
                entityTimer[turretIdx] = 0;
                entityState[turretIdx] = 2;
                refreshSprite(turretIdx);
                break;
            }
        }
        refreshSprite(turretIdx);
    }

   // Quicksort of the parallel arrays by depth; entries with equal ids are not swapped.
   private static void sortSprites(Sprite[] items, int[] ids, int[] xs, int[] ys, int[] depths, int[] extras, int low, int high) {
      int left = low;
      int right = high;
      if(high > low) {
         int pivot = depths[(low + high) / 2];

         while(left <= right) {
            while(left < high && depths[left] < pivot) {
               ++left;
            }

            while(right > low && depths[right] > pivot) {
               --right;
            }

            if(left <= right) {
               if(ids[left] != ids[right]) {
                  Sprite swapSprite = items[left];
                  items[left] = items[right];
                  items[right] = swapSprite;
                  int swap = ids[left];
                  ids[left] = ids[right];
                  ids[right] = swap;
                  swap = xs[left];
                  xs[left] = xs[right];
                  xs[right] = swap;
                  swap = ys[left];
                  ys[left] = ys[right];
                  ys[right] = swap;
                  swap = depths[left];
                  depths[left] = depths[right];
                  depths[right] = swap;
                  swap = extras[left];
                  extras[left] = extras[right];
                  extras[right] = swap;
               }

               ++left;
               --right;
            }
         }

         if(low < right) {
            sortSprites(items, ids, xs, ys, depths, extras, low, right);
         }

         if(left < high) {
            sortSprites(items, ids, xs, ys, depths, extras, left, high);
         }
      }

   }

   private static void drawDashedLine(Graphics graphics, int dashRange, int gapRange, int x1, int y1, int x2, int y2) {
      int dx = x2 - x1;
      int dy = y2 - y1;
      int major;
      if(Math.abs(dx) > Math.abs(dy)) {
         major = dx;
      } else {
         major = dy;
      }

      int steps = Math.abs(major);
      int gap = randomNonNegativeInt(gapRange);
      int dash = 0;
      // 8.8 fixed-point step per pixel
      int stepX = (dx << 8 << 8) / (steps << 8);
      int stepY = (dy << 8 << 8) / (steps << 8);
      int fixedX = x1 << 8;
      int fixedY = y1 << 8;
      graphics.drawLine(x1, y1, x1, y1);

      for(int step = 1; step <= steps; ++step) {
         fixedX += stepX;
         fixedY += stepY;
         if(gap > 0) {
            --gap;
         } else {
            dash = randomNonNegativeInt(dashRange);
         }

         if(dash > 0) {
            --dash;
            graphics.drawLine(fixedX >> 8, fixedY >> 8, fixedX >> 8, fixedY >> 8);
         } else {
            gap = randomNonNegativeInt(gapRange);
         }
      }

   }

   private static void drawSegmentedLine(Graphics graphics, int segmentRange, int x1, int y1, int x2, int y2) {
      int dx = x2 - x1;
      int dy = y2 - y1;
      int major;
      if(Math.abs(dx) > Math.abs(dy)) {
         major = dx;
      } else {
         major = dy;
      }

      int steps = Math.abs(major);
      int countdown = randomNonNegativeInt(segmentRange);
      int stepX = (dx << 8 << 8) / (steps << 8);
      int stepY = (dy << 8 << 8) / (steps << 8);
      int fixedX = x1 << 8;
      int fixedY = y1 << 8;
      graphics.drawLine(x1, y1, x1, y1);

      for(int step = 1; step <= steps; ++step) {
         fixedX += stepX;
         fixedY += stepY;
         if(countdown > 0) {
            --countdown;
         } else {
            countdown = randomNonNegativeInt(segmentRange);
            // jitter the next joint around the ideal line
            int nextX = (fixedX >> 8) + randomInt(10);
            int nextY = (fixedY >> 8) + randomInt(10);
            graphics.drawLine(x1, y1, nextX, nextY);
            x1 = nextX;
            y1 = nextY;
         }
      }

   }

   private void drawFlameJet(Graphics graphics, int x1, int y1, int x2, int y2) {
      int dx = x2 - x1;
      int dy = y2 - y1;
      int major;
      if(Math.abs(dx) > Math.abs(dy)) {
         major = dx;
      } else {
         major = dy;
      }

      int steps = Math.abs(major);
      int spread = 2;
      int delay = 2;
      int stepX = (dx << 8 << 8) / (steps << 8);
      int stepY = (dy << 8 << 8) / (steps << 8);
      int fixedX = x1 << 8;
      int fixedY = y1 << 8;
      int narrowSteps = steps / 5;

      for(int step = 1; step <= steps; ++step) {
         fixedX += stepX;
         fixedY += stepY;
         if(delay > 0) {
            --delay;
         } else {
            if(step < steps - steps / 4) {
               spread += step % 2;
            } else {
               spread += 2;
            }

            int pointX = fixedX >> 8;
            int pointY = fixedY >> 8;
            delay = 5;
            // The index scales step/steps onto 0..flameColorCount-1. Example: with flameColorCount 4, step =
            // steps/2 gives 128 * 768 >> 16 = 1, and step = steps gives 3.
            graphics.setColor(flameColors[(step << 8 << 8) / (steps << 8) * (flameColorCount - 1 << 8) >> 8 >> 8]);
            int flip = randomNonNegativeInt(100) % 2 > 0?1:0;
            int frame = (step << 8 << 8) / (steps << 8) * 512 >> 8 >> 8;
            this.sprites[85].setFrame(frame);
            if(step > narrowSteps) {
               frame = ((step << 8 << 8) / (steps << 8) * 768 >> 8 >> 8) + 2;
            }

            this.sprites[85].setFrame(frame);
            int firstX = pointX + randomInt(step < narrowSteps?1:3);
            int firstY = pointY + randomInt(step < narrowSteps?1:3);
            if(flip != 0) {
               firstX += spread / 4;
               firstY += spread / 4;
               if(stepX == stepY) {
                  firstX -= spread / 2;
                  firstY -= spread / 3;
               }
            } else {
               firstY = firstY - spread / 4 - spread / 4;
               if(stepX == stepY) {
                  firstX += spread / 2;
                  firstY += spread / 3;
               }
            }

            // the path stops at the first blocked cell
            if(this.isCellBlocked(firstX + camX, firstY + camY)) {
               return;
            }

            // camX and camY shift the screen point into the coordinates used by isCellBlocked
            // and tryHitEntity. The sprite itself is placed in screen coordinates.
            tryHitEntity(firstX + camX, firstY + camY, 10, null, this.burnColors);
            this.sprites[85].setPosition(firstX - 7, firstY - 7);
            this.sprites[85].paint(graphics);
            int secondX = pointX + randomInt(step < narrowSteps?1:2);
            int secondY = pointY + randomInt(step < narrowSteps?1:2);
            if(flip == 0) {
               secondX += spread / 4;
               secondY += spread / 4;
               if(stepX == stepY) {
                  secondX -= spread / 2;
                  secondY -= spread / 3;
               }

               if(stepX == 0) {
                  secondX -= spread / 2;
               }
            } else {
               secondY = secondY - spread / 4 - spread / 4;
               if(stepX == stepY) {
                  secondX += spread / 2;
                  secondY += spread / 3;
               }

               if(stepX == 0) {
                  secondX += spread / 2;
               }
            }

            if(this.isCellBlocked(secondX + camX, secondY + camY)) {
               return;
            }

            tryHitEntity(secondX + camX, secondY + camY, 10, null, this.burnColors);
            this.sprites[85].setPosition(secondX - 7, secondY - 7);
            this.sprites[85].paint(graphics);
         }
      }

   }

   private void drawFrameSprite(Graphics graphics, int spriteIndex, int firstFrame, int endFrame, int frame, int x, int y) {
      Sprite sprite = null;
      if(frame >= firstFrame && frame < endFrame) {
         frame -= firstFrame;
         sprite = this.sprites[spriteIndex];
         sprite.setPosition(x, y);
         sprite.setFrame(frame);
         sprite.paint(graphics);
      }

   }

   private void drawLoadingGrid(Graphics graphics, int x, int y) {
      int idleColor = 13544811;
      int activeColor = 3211264;
      if(screenState == 16) {
         idleColor = 0;
         activeColor = 16769800;
      }

      int gridSize = 3;
      graphics.setColor(idleColor);

      for(int row = 0; row < gridSize; ++row) {
         for(int col = 0; col < gridSize; ++col) {
            int cell = row * gridSize + col;
            graphics.setColor(cell == this.loadingGridCell?activeColor:idleColor);
            graphics.fillRect(x + col * 8, y + row * 8, 6, 6);
            if(cell == this.loadingGridCell) {
               graphics.setColor(idleColor);
            }
         }
      }

      // the highlighted cell moves on every third call
      if(this.animDelay < 2) {
         ++this.animDelay;
      } else {
         this.animDelay = 0;
         if(this.loadingGridCell < 8) {
            ++this.loadingGridCell;
         } else {
            this.loadingGridCell = 0;
         }
      }

   }

   private void flushRepaint() {
      this.requestRepaint();
      this.serviceRepaints();
   }

   private void requestRepaint() {
      this.repaint();
   }

   public final void paint(Graphics graphics) {
      this.drawCurrentScreen(graphics);
   }

   private void drawPattern(Graphics graphics, int patternIndex) {
      this.activePattern = null;
      switch(patternIndex) {
      case 1:
         this.activePattern = this.patternA;
         break;
      case 2:
         this.activePattern = this.patternB;
         break;
      case 3:
         this.activePattern = this.patternC;
         break;
      case 4:
         this.activePattern = this.patternD;
         break;
      }

      graphics.setColor(16777215);
      graphics.fillRect(0, 0, 208, 208);
      if(patternIndex > 0) {
         graphics.drawImage(backgroundImage, 104, 104, 3);
      }

      if(this.activePattern != null) {
         for(int row = 0; row < this.patternRows; ++row) {
            for(int col = 0; col < this.patternCols; ++col) {
               if(this.activePattern[row % 4][col % 4] == 0) {
                  graphics.fillRect(col * 16, row * 16, 8, 8);
               }
            }
         }
      }

   }

   private void drawIntroScreens(Graphics graphics) {
      switch(screenState) {
      case 1:
         this.drawPattern(graphics, this.logoFadeStep);
         break;
      case 16:
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, 208, 208);
         if(backgroundImage != null) {
            graphics.drawImage(backgroundImage, 104, 104, 3);
         }

         if(this.imageLoadCount > 0) {
            // The grid animates while imageLoadIndex is below imageLoadCount - 1. After that a black bar shows
            // string "16".
            if(this.imageLoadIndex < this.imageLoadCount - 1) {
               this.drawLoadingGrid(graphics, 178, 178);
               return;
            }

            graphics.setColor(0);
            graphics.fillRect(0, 208 - lineHeight - 2, 208, 208);
            graphics.setColor(16777215);
            drawCenteredString(this.readResourceString("16"), 208 - lineHeight - 1, graphics);
            break;
         }
         break;
      case 19:
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, 208, 208);
         graphics.setColor(0);
         drawCenteredString(this.readResourceString("23"), (208 - lineHeight) / 2, graphics);
         textBuffer.setLength(0);
         textBuffer.append(this.readResourceString("25"));
         drawLeftString(textBuffer.toString(), 208 - lineHeight - 1, graphics);
         textBuffer.setLength(0);
         textBuffer.append(this.readResourceString("24"));
         drawRightString(textBuffer.toString(), 208 - lineHeight - 1, graphics);
      }

   }

   private void drawMenuScreens(Graphics graphics) {
      switch(screenState) {
      case 3:
         this.drawMainMenu(graphics);
         break;
      case 8:
      case 18:
         this.drawOptionsMenu(graphics);
         break;
      case 17:
         this.drawPauseMenu(graphics);
         break;
      case 20:
      case 21:
         this.drawSlotMenu(graphics);
         break;
      case 22:
         this.drawOverwriteConfirm(graphics);
         break;
      case 23:
         this.drawQuitMenu(graphics);
      }

   }

   private void drawBackground(Graphics graphics) {
      graphics.setClip(0, 0, 208, 208);
      graphics.setColor(15586710);
      graphics.fillRect(0, 0, 208, 208);
      if(menuArtImage != null) {
         int imageX = 0;
         // slides in from the left during the first frames
         if(this.fadeDone < 0 && this.animStep < 5) {
            imageX = 0 - ((5 - this.animStep << 8 << 8) / 1280 * (menuArtImage.getWidth() << 8) >> 8 >> 8);
         }

         graphics.drawImage(menuArtImage, imageX, 208, 36);
      }

      if(badgeImage != null) {
         graphics.drawImage(badgeImage, 194, 5, 24);
      }

      int lineEnd = 208;
      if(this.fadeDone < 0 && this.animStep < 3) {
         lineEnd = 208 - ((3 - this.animStep << 8 << 8) / 768 * 53248 >> 8 >> 8);
      }

      graphics.setClip(0, 0, 208, 208);
      graphics.setColor(13020523);
      graphics.drawLine(rightLimit, 0, rightLimit, lineEnd);
   }

   private static void drawCell(Graphics graphics, int x, int y, boolean selected) {
      int fillColor;
      if(selected) {
         fillColor = 9853184;
      } else {
         fillColor = 13413483;
      }

      graphics.setColor(fillColor);
      graphics.fillRect(x, y, margin, margin);
      graphics.setColor(3211264);
      graphics.drawRect(x, y, margin, margin);
      graphics.setColor(16777215);
      graphics.fillRect(x + innerGap, y + innerGap, innerGap, innerGap);
   }

   private void drawMainMenu(Graphics graphics) {
      this.drawBackground(graphics);
      int rowY = 69;
      int size = this.mainMenuItems.size();
      int cellX = 208 - 2 * margin + margin / 2;
      int rowStep = lineHeight + 4;

      for(int row = 0; row < size; ++row) {
         // Row 0 is shown only when a slot is saved. rowY advances only for shown rows.
         if(row >= (hasSavedGame?0:1)) {
            int cellY = rowY + innerGap;
            int slideDistance = cellY + lineHeight;
            // cells drop in one after another while the menu opens
            if(this.animStep < 14 - row * 2) {
               cellY -= slideDistance;
               if(this.animStep > 3) {
                  cellY += (this.animStep - 3 << 8 << 8) / (14 - row * 2 << 8) * (slideDistance << 8) >> 8 >> 8;
               }
            }

            graphics.setColor(13413483);
            boolean selected = row == highlightRow && this.animStep >= 15;
            if(selected) {
               graphics.setColor(13413483);
               graphics.fillRect(69, rowY - 1, 208, lineHeight + 1);
               graphics.setColor(9853184);
            }

            drawCell(graphics, cellX, cellY, selected);
            rowY += rowStep;
         }
      }

      int textY = 69;
      graphics.setColor(3211264);
      graphics.setClip(0, 0, 208 - margin * 2 + margin / 2, 208);

      for(int row = 0; row < size; ++row) {
         if(row >= (hasSavedGame?0:1)) {
            if(this.animStep > 14 - row * 2) {
               drawRightString(this.mainMenuItems.elementAt(row).toString().toLowerCase(), textY, graphics);
            }

            textY += rowStep;
         }
      }

   }

   private void drawLabeledRow(Graphics graphics, int y, int highlightY, int row, String label, String value, boolean centered) {
      boolean inDialog = screenState == 18;
      if(inDialog || this.animStep > 14 - row * 2) {
         if(centered) {
            drawCenteredString(label.toLowerCase(), y, graphics);
         } else {
            drawLeftString(label.toLowerCase(), y, graphics);
            drawRightString(value.toLowerCase(), y, graphics);
         }
      }

   }

   private void drawValueRow(Graphics graphics, int y, int highlightY, int row, String label, String value) {
      this.drawLabeledRow(graphics, y, highlightY, row, label, value, false);
   }

   private void drawLabelRow(Graphics graphics, int y, int highlightY, int row, String label) {
      this.drawLabeledRow(graphics, y, highlightY, row, label, "", true);
   }

   private void drawOptionsMenu(Graphics graphics) {
      int rowY = 69;
      int rowStep = lineHeight + 4;
      boolean inDialog = screenState == 18;
      if(inDialog) {
         rowStep -= 3;
      }

      if(!inDialog) {
         this.drawBackground(graphics);
         graphics.setColor(3211264);
         drawLeftString(this.getString("34"), 208 - rowStep, graphics);
      }

      int listHeight = 0;
      listHeight += rowStep;
      listHeight += rowStep;
      listHeight += rowStep;
      listHeight += rowStep;
      if(inDialog) {
         int panelHeight = listHeight + (3 * rowStep + 20);
         int panelTop = (208 - panelHeight) / 2 + 5;
         drawPanel(graphics, panelHeight);
         drawHeaderBar(graphics, panelTop, this.getString("2"));
         rowY = panelTop + (rowStep + 5);
      }

      // optionsRow is the selected row index.
      int highlightY = rowY + optionsRow * rowStep - 1;
      int barX = 69;
      int barWidth = 208;
      if(inDialog || this.animStep >= 14) {
         graphics.setColor(13413483);
         if(inDialog) {
            barX = 38;
            barWidth = this.panelWidth - 16;
         }

         graphics.fillRect(barX, highlightY - 1, barWidth, lineHeight + 1);
      }

      int clipX = 69;
      int clipWidth = 139 - 2 * margin + margin / 2;
      if(inDialog) {
         clipX = 40;
         clipWidth = this.panelWidth - 20;
      }

      graphics.setClip(clipX, 0, clipWidth, 208);
      graphics.setColor(3211264);
      if(!inDialog) {
         drawRightString(this.getString("14"), 208 - rowStep, graphics);
      }

      // optionsMenuItems needs at least four entries here, and six in the dialog.
      String label = this.optionsMenuItems.elementAt(0).toString();
      String stateKey;
      // Music and sound use the same key pair, so both toggles read alike.
      if(musicEnabled) {
         stateKey = "12";
      } else {
         stateKey = "13";
      }

      this.drawValueRow(graphics, rowY, highlightY, 0, label, this.getString(stateKey));
      rowY += rowStep;
      this.drawValueRow(graphics, rowY, highlightY, 1, this.optionsMenuItems.elementAt(1).toString(), (new StringBuffer()).append(musicVolume).append("%").toString());
      rowY += rowStep;
      label = this.optionsMenuItems.elementAt(2).toString();
      if(soundEnabled) {
         stateKey = "12";
      } else {
         stateKey = "13";
      }

      this.drawValueRow(graphics, rowY, highlightY, 2, label, this.getString(stateKey));
      rowY += rowStep;
      this.drawValueRow(graphics, rowY, highlightY, 3, this.optionsMenuItems.elementAt(3).toString(), (new StringBuffer()).append(soundVolume).append("%").toString());
      rowY += rowStep;
      if(inDialog) {
         this.drawLabelRow(graphics, rowY, highlightY, 4, this.optionsMenuItems.elementAt(4).toString());
         this.drawLabelRow(graphics, rowY + rowStep, highlightY, 5, this.optionsMenuItems.elementAt(5).toString());
      } else {
         int cellRowY = 69;
         graphics.setClip(0, 0, 208, 208);
         int count = this.optionsMenuItems.size() - 2;
         int cellX = 208 - 2 * margin + margin / 2;

         for(int row = 0; row < count; ++row) {
            int cellY = cellRowY + innerGap;
            int slideDistance = cellY + lineHeight;
            if(this.animStep < 14 - row * 2) {
               cellY -= slideDistance;
               if(this.animStep > 3) {
                  cellY += (this.animStep - 3 << 8 << 8) / (14 - row * 2 << 8) * (slideDistance << 8) >> 8 >> 8;
               }
            }

            drawCell(graphics, cellX, cellY, optionsRow == row);
            cellRowY += rowStep;
         }
      }

   }

    private void drawSlotMenu(Graphics graphics) {
        int rowStep = lineHeight + 4;
        this.drawBackground(graphics);
        graphics.setColor(3211264);
        drawLeftString(getString("34"), 208 - rowStep, graphics);
        int rowY = 69 + rowStep * 2;
        int cellX = 208 - margin * 2 + margin / 2;

        for (int slot = 0; slot < 3; ++slot) {
            int cellY = rowY + innerGap;
            int targetY = cellY + lineHeight;
            // slide the cell in while the menu is still animating (fixed-point progress)
            if (this.animStep < 14 - slot * 2) {
                cellY -= targetY;
                if (this.animStep > 3) {
                    cellY += (this.animStep - 3 << 16) / (14 - slot * 2 << 8) * (targetY << 8) >> 16;
                }
            }

            graphics.setColor(13413483);
            boolean selected = slot == highlightRow && this.animStep >= 15;
            if (selected) {
                graphics.setColor(13413483);
                graphics.fillRect(69, rowY - 1, 208, lineHeight + 1);
                graphics.setColor(9853184);
            }

            drawCell(graphics, cellX, cellY, selected);
            rowY += rowStep;
        }

        graphics.setColor(3211264);
        graphics.setClip(0, 0, 208 - margin * 2 + margin / 2, 208);
        drawRightString(getString("42"), 69, graphics);
        rowY = 69 + rowStep * 2;
        // The labels are built on the first draw and reused for as long as slotLabels stays
        // non-null. A readSlotLevel result of -1 gives the empty label. Any other result is shown
        // one-based.
        if (this.slotLabels == null) {
            this.slotLabels = new Vector();

            for (int slot = 0; slot < 3; ++slot) {
                int saved;
                if ((saved = readSlotLevel(slot)) == -1) {
                    this.slotLabels.addElement(getString("35"));
                } else {
                    this.slotLabels.addElement(new StringBuffer().append(getString("36")).append(saved + 1).toString());
                }
            }
        }

        for (int slot = 0; slot < 3; ++slot) {
            if (this.animStep > 14 - slot * 2) {
                drawRightString(this.slotLabels.elementAt(slot).toString(), rowY, graphics);
            }

            rowY += rowStep;
        }

    }

    private void drawOverwriteConfirm(Graphics graphics) {
        int rowStep = lineHeight + 4;
        this.drawBackground(graphics);
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(3211264);
        drawCenteredString(getString("37"), 104, graphics);
        graphics.setClip(0, 0, 196, 208);
        textBuffer.setLength(0);
        textBuffer.append(getString("24"));
        drawRightString(textBuffer.toString(), 208 - rowStep, graphics);
        textBuffer.setLength(0);
        textBuffer.append(getString("25"));
        drawLeftString(textBuffer.toString(), 208 - rowStep, graphics);
    }

    private void drawPanel(Graphics graphics, int height) {
        int top = (208 - height) / 2;
        graphics.setClip(0, 0, 208, 208);
        this.drawFrame(graphics, 30, top, this.panelWidth, height);
        graphics.setClip(35, top + 5, 138, height);
    }

    private void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        Sprite corner;
        int cornerSize = (corner = this.frameCornerSprite).getWidth();
        graphics.setColor(15586710);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(3211264);
        graphics.drawRect(x, y, width - 1, height - 1);
        graphics.drawRect(x + 2, y + 2, width - 5, height - 5);
        graphics.setColor(9853184);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        graphics.setColor(8746333);
        graphics.drawRect(x + 3, y + 3, width - 7, height - 7);
        corner.setFrame(0);
        corner.setPosition(x, y);
        corner.paint(graphics);
        corner.setFrame(1);
        corner.setPosition(x + width - cornerSize, y);
        corner.paint(graphics);
        corner.setFrame(2);
        corner.setPosition(x, y + height - cornerSize);
        corner.paint(graphics);
        corner.setFrame(3);
        corner.setPosition(x + width - cornerSize, y + height - cornerSize);
        corner.paint(graphics);
    }

    private void drawHeaderBar(Graphics graphics, int y, String title) {
        int barHeight = lineHeight + 1;
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(9853184);
        graphics.fillRect(34, y - 1, this.panelWidth - 8, barHeight);
        graphics.setColor(8746333);
        graphics.fillRect(34, y + barHeight - 1, this.panelWidth - 8, 1);
        graphics.setColor(16777215);
        drawCenteredString(title, y, graphics);
    }

    private void drawPauseMenu(Graphics graphics) {
        int count = this.pauseMenuItems.size();
        int rowHeight;
        // One extra row is reserved for the header bar. With rowHeight 14 and three items the
        // panel is 76 high and the header starts at y 71. An empty list shows only the header.
        // pauseMenuItems must be non-null.
        int panelHeight = (rowHeight = lineHeight + 1) * (count + 1) + 20;
        int top = (208 - panelHeight) / 2 + 5;
        this.drawPanel(graphics, panelHeight);
        this.drawHeaderBar(graphics, top, getString("19"));
        int y = top + (rowHeight + 5);
        graphics.setColor(3211264);

        for (int row = 0; row < count; ++row) {
            if (row == highlightRow) {
                graphics.setColor(13413483);
                graphics.fillRect(38, y - 1, this.panelWidth - 16, lineHeight + 1);
                graphics.setColor(3211264);
            }

            drawCenteredString(this.pauseMenuItems.elementAt(row).toString(), y, graphics);
            y += rowHeight;
        }

    }

    private void drawQuitMenu(Graphics graphics) {
        int count = this.quitMenuItems.size();
        int rowHeight;
        // This uses the same layout as drawPauseMenu, with quitMenuItems and a different title.
        // quitMenuItems must be non-null.
        int panelHeight = (rowHeight = lineHeight + 1) * (count + 1) + 20;
        int top = (208 - panelHeight) / 2 + 5;
        this.drawPanel(graphics, panelHeight);
        this.drawHeaderBar(graphics, top, getString("38"));
        int y = top + (rowHeight + 5);
        graphics.setColor(3211264);

        for (int row = 0; row < count; ++row) {
            if (row == highlightRow) {
                graphics.setColor(13413483);
                graphics.fillRect(38, y - 1, this.panelWidth - 16, lineHeight + 1);
                graphics.setColor(3211264);
            }

            drawCenteredString(this.quitMenuItems.elementAt(row).toString(), y, graphics);
            y += rowHeight;
        }

    }

    private int drawLabel(Graphics graphics, int x, int y, int height, String text, boolean showBar, int maxValue, int value) {
        int bottomLimit = 208 - this.sprites[110].getHeight();
        int width = font.stringWidth(text) + 4;
        if (x + width > 208) {
            x = 208 - width;
        }

        if (y + height > bottomLimit) {
            y = bottomLimit - height;
        }

        graphics.setColor(4473924);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(0);
        graphics.drawRect(x, y, width, height);
        graphics.setColor(16777215);
        graphics.drawString(text, x + 2, y + 2, 20);
        if (showBar) {
            // The fill width is value/maxValue of the inner width, in fixed point.
            // With value 50, maxValue 100 and width 64, the fill is 30. maxValue must be
            // non-zero when showBar is set, otherwise the division throws. value must stay below
            // 32768 so value<<16 does not overflow.
            int barWidth = (value << 16) / (maxValue << 8) * (width - 4 << 8) >> 16;
            graphics.setColor(65280);
            graphics.fillRect(x + 2, y + lineHeight + 3, barWidth, 5);
            graphics.setColor(0);
            graphics.drawRect(x + 2, y + lineHeight + 3, barWidth, 5);
        }

        return width;
    }

    private int drawSimpleLabel(Graphics graphics, int x, int y, int height, String text) {
        return this.drawLabel(graphics, x, y, height, text, false, 0, 0);
    }

    private void drawItemList(Graphics graphics) {
        int first = pageIndex * linesPerPage;
        int count = this.listItems.size();
        int rowHeight = lineHeight + 1;
        int panelHeight = linesPerPage * rowHeight + 10;
        int remaining;
        if ((remaining = count - first) < linesPerPage) {
            panelHeight = remaining * rowHeight + 10;
        }

        panelHeight += 15;
        int textX = 10;
        if (showingObjectives) {
            panelHeight += rowHeight + innerGap;
        } else {
            textX += 31;
        }

        graphics.setClip(0, 0, 208, 208);
        this.drawFrame(graphics, 5, 14, 198, panelHeight);
        graphics.setColor(3211264);
        int y = 19;
        if (showingObjectives) {
            graphics.setColor(9853184);
            graphics.fillRect(9, 18, 190, rowHeight + 2);
            graphics.setColor(16777215);
            graphics.drawString(getString("43"), textX, 20, 20);
            y = 19 + (rowHeight + innerGap);
        } else {
            graphics.setColor(9853184);
            graphics.fillRect(9, 18, 29, panelHeight - 8);
            graphics.setColor(3211264);
            if (this.sprites[87] != null) {
                this.sprites[87].setFrame(messageIconFrame(this.messageCode));
                this.sprites[87].setPosition(10, 19);
                this.sprites[87].paint(graphics);
            }
        }

        if (showingObjectives) {
            graphics.setClip(9, 0, 190, 208);
        } else {
            graphics.setClip(textX, y, 156, 208);
        }

        for (int item = first; item < count && item < first + linesPerPage; ++item) {
            String text = (String) this.listItems.elementAt(item);
            if (showingObjectives) {
                // a leading '0' or '1' selects the marker drawn before the entry
                char mark;
                if ((mark = text.charAt(0)) == '0' || mark == '1') {
                    drawCell(graphics, textX + innerGap, y + innerGap, mark == '1');
                    text = text.substring(1);
                }

                graphics.setColor(3211264);
                graphics.drawString(text, textX + 2 * margin, y, 20);
            } else {
                graphics.drawString(text, textX, y, 20);
            }

            y += rowHeight;
        }

        int separatorY = 14 + panelHeight - 11 - 8;
        graphics.setColor(8746333);
        graphics.fillRect(textX, separatorY, 208 - textX - 5 - 5, 1);
        boolean hasPrevious;
        boolean hasNext;
        if (showingObjectives) {
            hasPrevious = pageIndex > 0;
            hasNext = pageIndex < pageCount - 1;
        } else {
            // Outside showingObjectives, the arrows also show at the first or last page when previousMessageCode or
            // nextMessageCode for messageCode is not -1.
            hasPrevious = pageIndex > 0 || pageIndex == 0 && previousMessageCode(this.messageCode) != -1;
            hasNext = pageIndex < pageCount - 1 || pageIndex == pageCount - 1 && nextMessageCode(this.messageCode) != -1;
        }

        int iconX = textX;
        this.sprites[42].setPosition(iconX, separatorY + 3);
        if (hasPrevious) {
            this.sprites[42].setFrame(0);
            this.sprites[42].paint(graphics);
            iconX += 28;
            this.sprites[42].setPosition(iconX, separatorY + 3);
        }

        if (hasNext) {
            this.sprites[42].setFrame(1);
            this.sprites[42].paint(graphics);
            iconX += 28;
            this.sprites[42].setPosition(iconX, separatorY + 3);
        }

        this.sprites[42].setFrame(hasNext ? 2 : 3);
        this.sprites[42].paint(graphics);
    }

    private void drawScreen(Graphics graphics) {
        switch (screenState) {
            case 5:
            case 17:
            case 18:
            case 23:
                drawWorld(graphics);
                if (showingMessage) {
                    drawItemList(graphics);
                }
                break;
            case 6:
                drawStats(graphics);
                break;
            case 12:
                drawBackground(graphics);
                graphics.setColor(3211264);
                if (screenState == 12) {
                    drawLoadingGrid(graphics, 168, 178);
                }
                break;
            case 14:
                drawMessageList(graphics);
        }

        if (screenState == 15) {
            drawFadeScreen(graphics);
        }

    }

    private static boolean isInView(int left, int top, int right, int bottom) {
        // The view rectangle is 208 wide and 189 high, starting at (camX, camY). The edges
        // are inclusive, so a box that only touches the view still counts.
        return right >= camX && left <= camX + 208 && bottom >= camY && top <= camY + 189;
    }

    private void drawTripleDashedLine(Graphics graphics, int fromX, int fromY, int toX, int toY) {
        drawDashedLine(graphics, 20, 3, fromX, fromY, toX, toY);
        drawDashedLine(graphics, 20, 3, fromX, fromY + 5, toX, toY + 5);
        drawDashedLine(graphics, 20, 3, fromX, fromY + 10, toX, toY + 10);
    }

    private void drawNode(Graphics graphics, int order) {
        int index = getFilledIntAt(this.drawOrder, order);
        int linkedIndex = -1;
        int toY = 0;
        int toX = 0;
        int fromY = 0;
        int fromX = 0;
        if (this.objectKind[index] == 10) {
            if (this.spriteIds[index] == 53) {
                drawProgressBar(graphics, this.objectX[index] - camX, this.objectY[index] - camY - 5, 31, 4, 1000, this.objectHealth[index]);
            }

            byte group = this.nodeGroups[index];
            byte link = this.linkGroup[index];
            int spriteId = this.spriteIds[index];
            graphics.setColor(15148819);
            // connection towards the node whose group matches this node's link
            if (link > 0) {
                fromX = this.objectX[index] - camX + 5;
                fromY = this.objectY[index] - camY + 5;
                toX = fromX;
                toY = fromY;

                for (int other = this.objectX.length - 1; other >= 0; --other) {
                    if (this.objectKind[other] == 10 && this.nodeGroups[other] == link) {
                        toX = this.objectX[other] - camX;
                        toY = this.objectY[other] - camY;
                        linkedIndex = other;
                    }
                }

                if (linkedIndex < 0) {
                    return;
                }

                int linkedSprite;
                if ((linkedSprite = this.spriteIds[linkedIndex]) == 50) {
                    toX += 5;
                    toY += 5;
                } else if (linkedSprite == 53) {
                    toX++;
                    toY += 10;
                }

                this.drawTripleDashedLine(graphics, fromX, fromY, toX, toY);
            }

            // connection from the node whose link matches this node's group
            if (group > 0) {
                fromX = this.objectX[index] - camX;
                fromY = this.objectY[index] - camY;
                toX = 0;
                toY = 0;
                int sourceIndex = -1;
                if (this.objectHealth[index] <= 0) {
                    drawNodeExplosion(graphics, index);
                }

                for (int other = this.objectX.length - 1; other >= 0; --other) {
                    if (this.objectKind[other] == 10 && group == this.linkGroup[other]) {
                        toX = this.objectX[other] - camX + 5;
                        toY = this.objectY[other] - camY + 5;
                        sourceIndex = other;
                    }
                }

                if (sourceIndex < 0) {
                    return;
                }

                if (sourceIndex > index && containsInt(this.drawOrder, sourceIndex)) {
                    return;
                }

                if (spriteId == 50) {
                    fromX += 5;
                    fromY += 5;
                } else if (spriteId == 53) {
                    fromX++;
                    fromY += 10;
                }

                this.drawTripleDashedLine(graphics, fromX, fromY, toX, toY);
            }
        }

    }

    private static void drawProgressBar(Graphics graphics, int x, int y, int width, int height, int maxValue, int value) {
        if (value != maxValue) {
            int barWidth = (value << 16) / (maxValue << 8) * (width << 8) >> 16;
            graphics.setColor(65280);
            graphics.fillRect(x, y, barWidth, height);
            graphics.setColor(0);
            graphics.drawRect(x, y, width, height);
        }
    }

    private void drawUnit(Graphics graphics, int order) {
        int unit = getFilledIntAt(this.drawOrder, order) - 1000;
        byte type = this.entityType[unit];
        byte unitState;
        // Units in state 6 or 7 get no overlay here: no beam, aim marker or health bar.
        if ((unitState = this.entityState[unit]) != 6 && unitState != 7) {
            if (this.delayTimer[unit] > 0) {
                int x = getFilledIntAt(this.drawX, order) - camX;
                int y = getFilledIntAt(this.drawDepth, order) - camY - 5;
                if (type == 7 || type == 11) {
                    int beamOffset = 14;
                    if (type == 11) {
                        beamOffset = 27;
                    }

                    graphics.setColor(65535);
                    drawSegmentedLine(graphics, 3, getFilledIntAt(this.drawX, order) - camX + beamOffset, getFilledIntAt(this.drawY, order) - camY + 14, posX[0] - camX, posY[0] - camY);
                }

                if (type == 2 || type == 0) {
                    graphics.setColor(13369344);
                    x += getMuzzleDx(unit) - offsetX[unit];
                    y += getMuzzleDy(unit) - offsetY[unit] - 9;
                    boolean drawSprite = true;
                    if (unit == 0 && currentWeapon == 64) {
                        int startX = x;
                        int startY = y;
                        int reach = delayTimer[0] * 4;
                        int diagonal = reach / 4 * 3;
                        switch (directions[unit]) {
                            case 0 -> x = startX - reach;
                            case 1 -> x = startX + reach;
                            case 2 -> y = startY + reach;
                            case 3 -> y = startY - reach;
                            case 4 -> {
                                x = startX - diagonal;
                                y = startY - diagonal;
                            }
                            case 5 -> {
                                x = startX + diagonal;
                                y = startY - diagonal;
                            }
                            case 6 -> {
                                x = startX - diagonal;
                                y = startY + diagonal;
                            }
                            case 7 -> {
                                x = startX + diagonal;
                                y = startY + diagonal;
                            }
                        }

                        drawFlameJet(graphics, startX, startY, x, y);
                        drawSprite = false;
                    }

                    if (drawSprite) {
                        this.sprites[59].setPosition(x - (this.sprites[59].getWidth() / 2), y - (this.sprites[59].getHeight() / 2));
                        this.sprites[59].setFrame(this.delayTimer[unit] % 2);
                        this.sprites[59].paint(graphics);
                    }
                }
            }

            if (type == 12 || type == 3 || type == 11 || type == 7) {
                if (unitState == 7) {
                    return;
                }

                int maxHealth = 100;
                switch (type) {
                    case 3 -> maxHealth = 1000;
                    case 7 -> maxHealth = 600;
                    case 11 -> maxHealth = 7000;
                    case 12 -> maxHealth = 1300;
                }

                // The 30-pixel bar is centred on the sprite horizontally and raised three quarters
                // of the sprite height above drawDepth.
                drawProgressBar(graphics, getFilledIntAt(this.drawX, order) - camX + this.entitySprites[unit].getWidth() / 2 - 15, getFilledIntAt(this.drawDepth, order) - camY - this.entitySprites[unit].getHeight() / 4 * 3, 30, 4, maxHealth, entityHealth[unit]);
                return;
            }

        }
    }

    private void drawUnitEffects(Graphics graphics, int index) {
        if (entityState[index] != 6) return;
        byte type = entityType[index];
        int x = posX[index] - camX;
        int y = posY[index] - camY;
        int half = animTimer[index] / 2;
        if (type == 3) {
            drawFrameSprite(graphics, 100, 0, 5, half, x + 3, y + 5);
            drawFrameSprite(graphics, 98, 3, 9, half, x + 1, y + 3);
            drawFrameSprite(graphics, 100, 4, 9, half, x + 7, y + 9);
            drawFrameSprite(graphics, 98, 6, 12, half, x + 1, y + 14);
            drawFrameSprite(graphics, 97, 6, 10, half, x + 13, y + 7);
        }
        if (type == 11) {
            drawFrameSprite(graphics, 100, 0, 5, half, x + 3, y + 5);
            drawFrameSprite(graphics, 98, 3, 9, half, x + 1, y + 3);
            drawFrameSprite(graphics, 100, 4, 9, half, x + 7, y + 9);
            drawFrameSprite(graphics, 98, 6, 12, half, x + 1, y + 14);
            drawFrameSprite(graphics, 97, 6, 10, half, x + 13, y + 7);
        }
        if (type == 12) {
            drawFrameSprite(graphics, 100, 0, 5, half, x - 20, y - 25);
            drawFrameSprite(graphics, 98, 3, 9, half, x - 25, y - 33);
            drawFrameSprite(graphics, 100, 4, 9, half, x - 20, y - 27);
            drawFrameSprite(graphics, 98, 8, 14, half, x - 22, y - 23);
            drawFrameSprite(graphics, 97, 8, 12, half, x - 22, y - 15);
            drawFrameSprite(graphics, 100, 8, 13, half, x - 20, y - 27);
            drawFrameSprite(graphics, 98, 10, 15, half, x - 22, y - 23);
            drawFrameSprite(graphics, 97, 12, 17, half, x - 22, y - 15);
        }
        if (type == 8) drawFrameSprite(graphics, 100, 0, 4, half, x - 13, y - 13);
        if (type == 7) {
            drawFrameSprite(graphics, 100, 0, 4, half, x - 15, y - 19);
            drawFrameSprite(graphics, 97, 3, 7, half, x - 12, y - 18);
            drawFrameSprite(graphics, 100, 6, 10, half, x - 17, y - 23);
        }
        if (type == 2) {
            drawFrameSprite(graphics, 100, 2, 6, half, x - 15, y - 17);
            drawFrameSprite(graphics, 97, 2, 6, half, x - 12, y - 15);
            drawFrameSprite(graphics, 100, 4, 8, half, x - 11, y - 16);
        }
        if (type == 4) {
            drawFrameSprite(graphics, 100, 0, 5, half, x + 3, y + 5);
            drawFrameSprite(graphics, 98, 3, 9, half, x + 1, y + 3);
            drawFrameSprite(graphics, 100, 4, 9, half, x + 7, y + 9);
            drawFrameSprite(graphics, 98, 6, 12, half, x + 1, y + 14);
            drawFrameSprite(graphics, 97, 6, 10, half, x + 13, y + 7);
        }
        if (type == 21 || type == 20) {
            drawFrameSprite(graphics, 97, 2, 6, half, x - 3, y - 7);
            drawFrameSprite(graphics, 98, 0, 4, half, x - 8, y - 8);
        }
    }

    private void drawNodeExplosion(Graphics graphics, int index) {
        int x = objectX[index] - camX;
        int y = objectY[index] - camY;
        if (objectKind[index] == 10) {
            int half = objectTimer[index] / 2;
            drawFrameSprite(graphics, 100, 0, 5, half, x + 3, y + 5);
            drawFrameSprite(graphics, 98, 3, 9, half, x + 1, y + 3);
            drawFrameSprite(graphics, 100, 4, 9, half, x + 7, y + 9);
            drawFrameSprite(graphics, 98, 6, 12, half, x + 1, y + 14);
            drawFrameSprite(graphics, 97, 6, 10, half, x + 13, y + 7);
        }
    }

    private void drawProjectile(Graphics graphics, int index) {
        if (entityState[index] != 6 && entitySprites[index] != null) {
            Sprite sprite;
            (sprite = entitySprites[index]).setPosition(posX[index] - camX - 1, posY[index] - camY - 1);
            sprite.paint(graphics);
            Sprite marker = sprites[96];
            for (int k = 1; k < 4; k++) {
                if (entityCells[index][k * 2] != -1979) {
                    int px = entityCells[index][k * 2];
                    int py = entityCells[index][k * 2 + 1];
                    if (k < 3) {
                        marker.setFrame(0);
                        marker.setPosition(px + randomInt(2) - camX, py + randomInt(2) - camY);
                        marker.paint(graphics);
                    }
                    marker.setFrame(1);
                    marker.setPosition(px + randomInt(k + 1) - camX, py + randomInt(k + 1) - camY);
                    marker.paint(graphics);
                }
            }
        } else if (entityState[index] != 6) {
            int color = 16766225;
            if (useAltPalette) {
                int elapsed;
                // Maps elapsed time onto colorRamp in fixed point. Example: elapsed 5, animTimer
                // 10, ramp length 5 give (5 << 16) / 2560 = 128, then 128 * 1024 >> 16 = 2.
                // animTimer must be non-zero, and the index stays within 0..length-1 only while
                // elapsed is between 0 and animTimer.
                int colorIndex = ((elapsed = animTimer[index] - entityTimer[index]) << 8 << 8) / (animTimer[index] << 8) * (colorRamp.length - 1 << 8) >> 8 >> 8;
                color = colorRamp[colorIndex];
            }
            graphics.setColor(color);
            graphics.fillRect(posX[index] - camX, posY[index] - camY, 2, 2);
        }
    }

    private void drawSpriteFrames(Graphics graphics, int index) {
        int x = posX[index];
        int y = posY[index];
        byte type = entityType[index];
        byte dir = directions[index];
        int length = this.frameIds[type][dir][0].length;
        // No part is drawn once animTimer reaches 14; the type 3 health bar still is.
        for (int frame = 0; frame < length && animTimer[index] < 14; frame++) {
            byte stateValue = entityState[index];
            byte timerValue = entityTimer[index];
            Sprite sprite;
            int[] frames;
            int frameIdx;
            // Part 28 is swapped for a frame from table [2][18] indexed by entityTimer while in
            // state 6, and skipped entirely in state 7.
            if (this.frameIds[type][dir][0][frame] == 28 && (stateValue == 6 || stateValue == 7)) {
                if (stateValue == 7) continue;
                (sprite = this.sprites[this.frameIds[2][18][timerValue][0]]).setPosition(x - camX + this.frameOffsetX[type][dir][0][frame], y - camY + this.frameOffsetY[type][dir][0][frame]);
                frames = this.frameNumbers[2][18][timerValue];
                frameIdx = 0;
            } else {
                (sprite = this.sprites[this.frameIds[type][dir][0][frame]]).setPosition(x - camX + this.frameOffsetX[type][dir][0][frame], y - camY + this.frameOffsetY[type][dir][0][frame]);
                frames = this.frameNumbers[type][dir][0];
                frameIdx = frame;
            }
            sprite.setFrame(frames[frameIdx]);
            sprite.paint(graphics);
        }
        if (type == 3) {
            drawProgressBar(graphics, x - camX + 10 - 3, y - camY + 5, 20, 3, 1000, entityHealth[index]);
        }
    }

    private boolean isViewOutsideBuffer() {
        if (camX < this.bufOriginX) {
            return true;
        }
        if (camX + 208 > this.bufOriginX + this.bufWidth) {
            return true;
        }
        if (camY < this.bufOriginY) {
            return true;
        }
        return camY + 208 > this.bufOriginY + this.bufHeight;
    }

    private void updateBuffer() {
        Graphics graphics = this.backBuffer.getGraphics();
        // Centres the 312 px buffer on the view, giving a 52 px margin on each side. The buffer
        // then covers world x from camX-52 to camX+260, so scrolling up to 52 px needs
        // no repaint.
        int originX = (this.bufWidth - 208) / 2;
        int originY = (this.bufHeight - 208) / 2;
        this.layers.paint(graphics, originX - camX, originY - camY);
        this.bufOriginX = camX - originX;
        this.bufOriginY = camY - originY;
    }

    private void drawWorld(Graphics graphics) {
        graphics.setClip(0, 0, 208, 189);
        if (this.animTick < 4) {
            this.animTick++;
        } else {
            this.animTick = 0;
        }
        // bobOffset ping-pongs 0..3: it rises while bobPhase is 0 and falls while it is 1. It
        // is used as a vertical bob offset.
        if (this.bobPhase == 0) {
            if (this.bobOffset < 3) {
                this.bobOffset++;
            } else {
                this.bobPhase = 1;
            }
        } else if (this.bobOffset > 0) {
            this.bobOffset--;
        } else {
            this.bobPhase = 0;
        }
        if (this.backBuffer == null) {
            this.bufWidth = 312;
            this.bufHeight = 312;
            this.backBuffer = Image.createImage(this.bufWidth, this.bufHeight);
            this.updateBuffer();
        }
        if (this.isViewOutsideBuffer()) {
            this.updateBuffer();
        }
        graphics.drawImage(this.backBuffer, -(camX - this.bufOriginX), -(camY - this.bufOriginY), 20);
        clearObjectArray(this.sortedSprites);
        fillEmptyIntSlots(this.drawOrder);
        fillEmptyIntSlots(this.drawX);
        fillEmptyIntSlots(this.drawY);
        fillEmptyIntSlots(this.drawDepth);
        fillEmptyIntSlots(this.drawSpriteFrame);
        // Slots holding -1979 are empty and are skipped. This sentinel is shared by posX, objectX
        // and entityCells.
        for (int index = this.objectX.length - 1; index >= 0; index--) {
            int spriteId = this.spriteIds[index];
            if (this.objectX[index] != -1979) {
                int px = this.objectX[index];
                int py = this.objectY[index];
                Sprite sprite;
                if ((sprite = this.sprites[spriteId]) != null) {
                    if (this.objectKind[index] == 11) {
                        if (this.objectFrame[index] == 0) {
                            px += this.objectTimer[index];
                            py -= this.objectTimer[index] / 2;
                        } else {
                            px -= this.objectTimer[index];
                            py += this.objectTimer[index] / 2;
                        }
                    }
                    // An object is drawn only while its health is positive or its objectTimer has not
                    // passed 25.
                    if (isInView(px, py, px + sprite.getWidth(), py + sprite.getHeight()) && (this.objectHealth[index] > 0 || this.objectTimer[index] <= 25)) {
                        // Depth-sorted objects join the sorted list keyed on their base (py plus
                        // getDepthOffset). Other object sprites are painted immediately, so they end up
                        // beneath everything sorted.
                        if (isDepthSorted(spriteId)) {
                            addObject(this.sortedSprites, sprite);
                            addIntToSlot(this.drawOrder, index);
                            addIntToSlot(this.drawX, px);
                            addIntToSlot(this.drawY, py);
                            addIntToSlot(this.drawDepth, py + getDepthOffset(spriteId, this.objectFrame[index]));
                            addIntToSlot(this.drawSpriteFrame, this.objectFrame[index]);
                        } else {
                            sprite.setPosition(px - camX, py - camY);
                            int newFrame;
                            if (spriteId != 35 && spriteId != 37 && spriteId != 39) {
                                newFrame = this.objectFrame[index];
                            } else {
                                newFrame = this.objectFrame[index] + this.animTick / 2 % 2;
                            }
                            sprite.setFrame(newFrame);
                            sprite.paint(graphics);
                        }
                    }
                }
            }
        }
        for (int unit = this.posX.length - 1; unit >= 0; unit--) {
            byte type;
            if (this.posX[unit] != -1979 && (type = entityType[unit]) != 100 && type != 101 && type != 102) {
                if (type != 21 && type != 20) {
                    int px = this.posX[unit] + this.offsetX[unit];
                    int py = this.posY[unit] + this.offsetY[unit];
                    if (!isInView(px, py, px + 60, py + 60)) continue;
                    if (type != 5 && type != 6 && type != 3) {
                        int sortY = this.posY[unit] - getSpriteDepthOffset(this.entitySprites[unit]);
                        if (isInView(px, py, px + this.entitySprites[unit].getWidth(), py + this.entitySprites[unit].getHeight())) {
                            addObject(this.sortedSprites, this.entitySprites[unit]);
                            // Units are stored as 1000 + unit so the draw loop can tell them from
                            // object indices. This requires fewer than 1000 object slots.
                            addIntToSlot(this.drawOrder, 1000 + unit);
                            addIntToSlot(this.drawX, px);
                            if (type == 14 || type == 13) {
                                py -= this.bobOffset;
                                sortY -= this.bobOffset;
                            }
                            if (type == 12) {
                                py -= this.bobOffset / 2;
                                sortY -= this.bobOffset / 2;
                            }
                            addIntToSlot(this.drawY, py);
                            addIntToSlot(this.drawDepth, sortY);
                            addIntToSlot(this.drawSpriteFrame, spriteFrame[unit]);
                        }
                    } else {
                        drawSpriteFrames(graphics, unit);
                        drawUnitEffects(graphics, unit);
                    }
                } else {
                    drawProjectile(graphics, unit);
                }
            }
        }
        sortSprites(this.sortedSprites, this.drawOrder, this.drawX, this.drawY, this.drawDepth, this.drawSpriteFrame, 0, countNonNull(this.sortedSprites) - 1);
        int sortedCount = countFilledInts(this.drawOrder);
        for (int order = 0; order < sortedCount; order++) {
            Sprite sprite = (Sprite) getNonNullAt(this.sortedSprites, order);
            int slot = getFilledIntAt(this.drawOrder, order);
            int flag = 0;
            if (slot >= 1000) {
                int unitIndex = slot - 1000;
                if (entityType[unitIndex] == 12 && entityState[unitIndex] == 6 && animTimer[unitIndex] > 14) {
                    flag = 1;
                }
            }
            if (flag == 0) {
                sprite.setFrame(getFilledIntAt(this.drawSpriteFrame, order));
                sprite.setPosition(getFilledIntAt(this.drawX, order) - camX, getFilledIntAt(this.drawY, order) - camY);
                sprite.paint(graphics);
            }
            if (slot < this.objectX.length) {
                drawNode(graphics, order);
            }
            if (slot >= 1000) {
                drawUnit(graphics, order);
                drawUnitEffects(graphics, slot - 1000);
            }
        }
        for (int k = this.posX.length - 1; k >= 0; k--) {
            if (this.posX[k] != -1979) {
                byte type = entityType[k];
                if (entityState[k] == 6 && (type == 21 || type == 20) && this.entitySprites[k] != null) {
                    drawUnitEffects(graphics, k);
                }
            }
        }
        drawParticles(graphics);
        if (this.animTick < 2) {
            for (int index = this.posX.length - 1; index >= 0; index--) {
                if (this.posX[index] != -1979 && entityType[index] == 102) {
                    Sprite sprite = this.sprites[95];
                    sprite.setFrame(0);
                    sprite.setPosition(this.posX[index] - camX + 9, this.posY[index] - camY + 12);
                    sprite.paint(graphics);
                }
            }
        }
        if (this.pendingGoals == 0) {
            int x = this.posX[this.exitIndex] - camX;
            int y = this.posY[this.exitIndex] - camY;
            int frame = 0;
            if (!isInView(this.posX[this.exitIndex], this.posY[this.exitIndex], this.posX[this.exitIndex] + 32, this.posY[this.exitIndex] + 32)) {
                if (this.animTick > 1) {
                    int width = this.sprites[86].getWidth();
                    if (x > 208 - width) {
                        x = 208 - width;
                        frame = 3;
                    }
                    if (x < 0) {
                        x = 0;
                        frame = 2;
                    }
                    int limit = this.sprites[110].getHeight() + width;
                    if (y > 208 - limit) {
                        y = 208 - limit;
                        frame = 1;
                    }
                    if (y < 0) {
                        y = 0;
                    }
                    this.sprites[86].setPosition(x, y);
                    this.sprites[86].setFrame(frame);
                    this.sprites[86].paint(graphics);
                }
            } else {
                this.sprites[86].setPosition(x + 11, y + 11 - this.bobOffset);
                this.sprites[86].setFrame(1);
                this.sprites[86].paint(graphics);
            }
        }
        if (defuseProgress > 0) {
            drawLabel(graphics, this.posX[0] - camX, this.posY[0] - camY, lineHeight + 10, this.getString("39"), true, 20, defuseProgress);
        }
        if (hackProgress > 0) {
            drawLabel(graphics, this.posX[0] - camX, this.posY[0] - camY, lineHeight + 10, this.getString("40"), true, 20, hackProgress);
        }
        if (exitShut) {
            drawSimpleLabel(graphics, this.posX[0] - camX, this.posY[0] - camY, lineHeight + 4, this.getString("41"));
        }
        if (!this.needsRedraw && !this.dirtyIcons && !this.dirtyBar && !this.dirtyAmmo) return;
        graphics.setClip(0, 189, 208, 19);
        if (this.needsRedraw) {
            this.sprites[110].paint(graphics);
        }
        if (this.needsRedraw || this.dirtyIcons) {
            Sprite sprite = null;
            if (entityType[0] == 0) sprite = this.sprites[104];
            if (entityType[0] == 1) sprite = this.sprites[102];
            sprite.setFrame(hurtTimer == 0 ? 0 : 1);
            sprite.paint(graphics);
            int iconFrame = 0;
            // currentWeapon values other than those listed show icon frame 0.
            switch (currentWeapon) {
                case 32: iconFrame = 2; break;
                case 64: iconFrame = 3; break;
                case 256: iconFrame = 4; break;
                case 512: iconFrame = 5; break;
                case 4: iconFrame = 1; break;
            }
            this.sprites[106].setFrame(iconFrame);
            this.sprites[106].paint(graphics);
            // The extra indicator is not drawn for currentWeapon values 4 and 2.
            if (currentWeapon != 4 && currentWeapon != 2) {
                int barX = 208 - this.sprites[95].getWidth() - 25;
                int digitFrame = 1;
                switch (currentWeapon) {
                    case 32: digitFrame = 3; break;
                    case 64: digitFrame = 2; break;
                }
                this.sprites[95].setPosition(barX, 195);
                this.sprites[95].setFrame(digitFrame);
                this.sprites[95].paint(graphics);
            }
            // hurtTimer counts down one step per repaint. The timer area keeps refreshing until it
            // reaches 0, showing frame 1 while positive.
            if (hurtTimer > 0) {
                hurtTimer--;
            } else {
                this.dirtyIcons = false;
            }
        }
        if (this.needsRedraw || this.dirtyBar) {
            int barWidth = (entityHealth[0] << 8 << 8) / 25600 * (204 << 8) >> 8 >> 8;
            int barY = 208 - this.sprites[110].getHeight() + 2;
            graphics.setColor(0);
            graphics.fillRect(2, barY, 204, 1);
            graphics.setColor(65280);
            graphics.fillRect(2, barY, barWidth, 1);
            this.dirtyBar = false;
        }
        if (this.needsRedraw || this.dirtyAmmo) {
            textBuffer.setLength(0);
            switch (currentWeapon) {
                case 32: textBuffer.append(burstAmmo); break;
                case 64: textBuffer.append(flamerFuel); break;
                case 256: textBuffer.append(rocketAmmo); break;
                case 512: textBuffer.append(weapon512Ammo); break;
            }
            graphics.setColor(15060112);
            graphics.fillRect(126, 198, 18, 5);
            int scoreX = 126 + (3 - textBuffer.length()) * 5;
            this.drawNumber(textBuffer.toString(), scoreX, 198, graphics);
            this.dirtyAmmo = false;
            this.needsRedraw = false;
        }
    }

    private void drawStats(Graphics graphics) {
        drawBackground(graphics);
        int lineStep = lineHeight + 1;
        graphics.setColor(3211264);
        graphics.setClip(0, 0, 208, 208);
        drawCenteredString(getString("21"), 69, graphics);
        int rowY = 69 + lineHeight + lineHeight;
        graphics.setClip(69, 0, 126, 208);
        if (levelPlayerType == 0) {
            textBuffer.setLength(0);
            textBuffer.append(shotsFired);
            drawLeftString(getString("28"), rowY, graphics);
            drawRightString(textBuffer.toString(), rowY, graphics);
            int row2 = rowY + lineStep;
            textBuffer.setLength(0);
            textBuffer.append(shotsHit);
            drawLeftString(getString("29"), row2, graphics);
            drawRightString(textBuffer.toString(), row2, graphics);
            int row3 = row2 + lineStep;
            // Percentage in 16.16 fixed point; 25600 is 100 << 8. Example: shotsHit = 3 and
            // shotsFired = 4 give 196608 / 1024 = 192, then 192 * 25600 >> 16 = 75. With no shot
            // fired (shotsFired 0) the accuracy is 0%.
            int percent = shotsFired == 0 ? 0 : (shotsHit << 8 << 8) / (shotsFired << 8) * 25600 >> 8 >> 8;
            textBuffer.setLength(0);
            textBuffer.append(percent);
            textBuffer.append("%");
            drawLeftString(getString("27"), row3, graphics);
            drawRightString(textBuffer.toString(), row3, graphics);
            rowY = row3 + lineStep;
        }
        int minutes = (int) (startTime / 60000L);
        int seconds = (int) ((startTime % 60000L) / 1000L);
        textBuffer.setLength(0);
        textBuffer.append(minutes);
        textBuffer.append(":");
        if (seconds < 10) {
            textBuffer.append(0);
        }
        textBuffer.append(seconds);
        drawLeftString(getString("30"), rowY, graphics);
        drawRightString(textBuffer.toString(), rowY, graphics);
        graphics.setClip(0, 0, 196, 208);
        textBuffer.setLength(0);
        textBuffer.append(getString("1"));
        drawRightString(textBuffer.toString().toLowerCase(), 208 - lineHeight - 1, graphics);
    }
}
