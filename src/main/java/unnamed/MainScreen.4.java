package unnamed;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Game canvas for a 208x208 play area: screenState picks what is drawn and updated, and showNotify
 * hands the Runnable to callSerially.
 */
public final class MainScreen extends GameCanvas implements Runnable, PlayerListener {
	//Buffer used for building strings without allocating new ones each time
	public static final StringBuffer textBuffer = new StringBuffer();
	public int state = 0;
	//Loaded images indexed by resource id
	public Image[] images = new Image[119];
	//Sprites of the current level
	public Sprite[] sprites = null;
	public Sprite[] enemySprites = null;
	//Font used for on-screen text
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	//Font height plus one pixel of spacing
	public static int lineHeight = font.getHeight() + 1;
	public static byte soundVolume;
	public static boolean paused;
	public static int bestScore = 9999;
	public static int keyState = 0;
	public static boolean paused2;
	public static boolean downKey;
	public static boolean clearKey;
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
	//Media player
	private Player currentPlayer = null;
	
	//Shared random number generator
	public static final Random random;
	
	public static int score;
	public static int lives2;
	public static int coins;
	public static int gold;
	public static int ammo;
	public static int health;
	public static int hitCount;
	public static int ammo2;
	public static int bonusCount2;
	public static int deathCount;
	public static int ammo3;
	//Time when the level was started (ms), turned into elapsed time when it is finished
	public static long startTime;
	public static int animFrames;
	public static int kills;
	public static int deaths;
	public static int bonusCount;
	
	//Per-entity X positions
	public static int[] posX;
	//Per-entity Y positions
	public static int[] posY;
	public static byte[] offsetX;
	public static byte[] offsetY;
	//Per-entity directions
	public static byte[] directions;
	public static byte[] colorBytes;
	public static byte[] entityFrame;
	public static int[][] entityCells;
	public static int[] cardOrder;
	//Per-entity type bytes
	public static byte[] entityType;
	public static byte[] entityState;
	//Per-entity health values
	public static int[] entityHealth;
	public static byte[] delayTimer;
	public static byte[] actionTimer2;
	public static byte[] animTimer;
	public static byte[] entityHits;
	public int ammoA;
	public int ammoB;
	public int ammoC;
	public int ammoD;
	public int ammoE;
	public int ammoF;
	public int ammoG;
	public int ammoH;
	//Level goal flags
	public int enemyTotal;
	public int animFrame = 0;
	public static final int boardSize;
	public int activeSwitches;
	
	public static int particleCount;
	public static int heightLimit;
	public static int[] cellOrder;
	public int dropX;
	public int dropY;
	public TiledLayer backgroundLayer;
	public TiledLayer foregroundLayer;
	//Sprite resource IDs for each entity slot
	public int[] spriteIds;
	public int[] dirs;
	public int[] bulletX;
	//Current UI screen state
	public static int screenState;
	public static int stateTimer;
	public static Image backgroundImage;
	public static Image badgeImage;
	public static Image emptySlotImage;
	public static final int colorCount;
	public int animDelay = 0;
	public int cardMarginY = 0;
	public int boardCols = 13;
	public int boardRows = 13;
	public static final int margin;
	public boolean needsRedraw = true;
	public int[] particleX = new int[50];
	public int[] particleY = new int[50];
	public int[] particleTargetY = new int[50];
	public int[] particleVx = new int[50];
	public int[] particleVy = new int[50];
	//Per-particle horizontal and vertical acceleration, color, size and remaining life
	public int[] foundCards = new int[50];
	public int[] foundRanks = new int[50];
	public int[] foundSuits = new int[50];
	public int[] foundFlags = new int[50];
	public int[] particleLife = new int[50];
	public Image backBuffer = null;
	public int bufOriginX = 0;
	public int bufOriginY = 0;
	
	public Sprite[] cardSprites = null;
	public int[] drawOrder = null;
	public int[] drawX = null;
	public int[] drawY = null;
	public int[] drawAux = null;
	public int[] drawFrame = null;
	//Current level index
	public static int frameDelay;
	//Goal flags of the current level
	public static int frameIndex;
	public static boolean useAltPalette;
	//Width of the map in pixels (used to scroll the camera)
	public static int mapPixelWidth;
	//Height of the map in pixels
	public static int mapPixelHeight;
	//Remaining horizontal distance to pan the camera
	public static int bankGold;
	//Remaining vertical distance to pan the camera
	public static int bankItems;
	//Camera X position on the map
	public static int bankLimit;
	//Camera Y position on the map
	public static int camY;
	public static boolean isTouch;
	public static boolean dealing;
	public static boolean iconList;
	public static int fadeTimer;
	public static boolean bossAlive;
	public static boolean bossSpawned;
	
	//Lines of the message list
	public Vector listItems = null;
	//Number of lines shown per page of the message list
	public static int linesPerPage;
	//Current page index in the message list
	public static int pageIndex;
	//Total number of pages in the message list
	public static int pageCount;
	public static int highlightRow;
	public static int actionTimer;
	/** Main menu item labels */
	private Vector mainMenuItems = null;
	private Vector mainItems = null;
	private Vector foundationPiles = null;
	
	private Vector extraMenuItems = null;
	//Currently selected save slot index
	private int activeSlot;
	
	private Vector deckPiles = null;
	public int animStep = 0;
	public int fadeDone = -1;
	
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
			// Each channel is 100 - (fadeTimer - 40) scaled to 0..255. At fadeTimer 60 the value
			// 80 gives (80 << 16) / 25600 = 204, and 204 * 65280 >> 16 = 203 per channel. At 140
			// it reaches 0, which is black.
			g.setColor((((color = 100 - (fadeTimer - 40)) << 8 << 8) / 25600 * (255 << 8) >> 8 >> 8) * 256 * 256
					+ ((color << 8 << 8) / 25600 * (255 << 8) >> 8 >> 8) * 256
					+ ((color << 8 << 8) / 25600 * (255 << 8) >> 8 >> 8));
		}
		g.fillRect(0, 0, 208, 208);
		// The background only appears once the timer reaches 140. Each earlier call adds 20 and
		// returns, so the fill steps through grays over several frames.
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
	private void drawOverlay2(Graphics g) {
		g.setFont(font);
		drawScreen(g);
		drawMainScreen(g);
		drawOverlay(g);
	}
	/**
	 * Only particleX has to be reset, because addParticle overwrites every parallel array when it
	 * claims a slot.
	 */
	private void clearParticles() {
		fillEmptyIntSlots(particleX);
	}
	/**
	 * Claims the first free slot and returns its index, or -1 when all 50 are in use. Argument
	 * order differs from storage: card and rank are the per-tick acceleration, flags is the square
	 * size and suits is the color.
	 */
	private int addParticle(int x, int y, int targetY, int vx, int vy, int card, int rank, int life, int flags, int suits) {
		for (int i = 0; i < particleX.length; i++) {
			//-1979 marks a free particle slot
			if (particleX[i] == -1979) {
				particleX[i] = x;
				particleY[i] = y;
				particleTargetY[i] = targetY;
				particleVx[i] = vx;
				particleVy[i] = vy;
				foundCards[i] = card;
				foundRanks[i] = rank;
				foundFlags[i] = flags;
				foundSuits[i] = suits;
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
				// launches upward and a positive rank pulls the particle back down until it passes
				// targetY.
				if (particleY[i] < particleTargetY[i]) {
					particleX[i] += particleVx[i] / 10;
					particleY[i] += particleVy[i] / 10;
					particleVx[i] += foundCards[i];
					particleVy[i] += foundRanks[i];
					continue;
				}
				// A landed particle is pinned at targetY but stays drawn until its life counter
				// runs out, since life drops every tick.
				particleY[i] = particleTargetY[i];
			}
		}
	}
	private void drawParticles(Graphics g) {
		for (int i = 0; i < particleX.length; i++) {
			if (particleX[i] != -1979) {
				g.setColor(foundSuits[i]);
				int halfSize = foundFlags[i] / 2;
				// Positions are in map pixels, so the camera offset is subtracted. The square is
				// centered on the point.
				g.fillRect(particleX[i] - halfSize - bankLimit, particleY[i] - halfSize - camY, foundFlags[i], foundFlags[i]);
			}
		}
	}
	public MainScreen() {
		super(false);
		setFullScreenMode(true);
		isTouch = anySlotSaved();
		initDefaults();
		highlightRow = 1;
		if (isTouch)
			highlightRow = 0;
		actionTimer = 0;
		mainMenuItems = new Vector();
		mainMenuItems.addElement(readResourceString("1"));
		mainMenuItems.addElement(readResourceString("0"));
		mainMenuItems.addElement(readResourceString("2"));
		mainMenuItems.addElement(readResourceString("3"));
		mainItems = new Vector();
		mainItems.addElement(readResourceString("1"));
		mainItems.addElement(readResourceString("10"));
		mainItems.addElement(readResourceString("11"));
		mainItems.addElement(readResourceString("2"));
		mainItems.addElement(readResourceString("4"));
		foundationPiles = new Vector();
		foundationPiles.addElement(readResourceString("31"));
		foundationPiles.addElement(readResourceString("32"));
		foundationPiles.addElement(readResourceString("33"));
		extraMenuItems = new Vector();
		extraMenuItems.addElement(readResourceString("6"));
		extraMenuItems.addElement(readResourceString("7"));
		extraMenuItems.addElement(readResourceString("8"));
		extraMenuItems.addElement(readResourceString("9"));
		extraMenuItems.addElement(readResourceString("14"));
		extraMenuItems.addElement(readResourceString("15"));
		resetPlayers();
		// The settings are written back right after loading, so the stored copy is rewritten at
		// every start.
		loadSettings();
		saveSettings();
		screenState = 1;
		screenState = 19;
	}
	
	public final void showNotify() {
		requestRepaint();
		serviceRepaints();
		// Restarts the loop on the event thread each time the canvas becomes visible.
		Display.getDisplay(MainMidlet.app).callSerially(this);
	}
	
	public final void hideNotify() {
		// Leaving the screen during play switches to state 17 and forces a full redraw.
		if (screenState == 5) {
			needsRedraw = true;
			exitToMenu();
		}
	}
	/**
	 * References are dropped in groups with a collection between them, and sprite arrays are
	 * cleared before the arrays are released.
	 */
	private void unloadResources() {
		backBuffer = null;
		clearArrayIfPresent(sprites);
		sprites = null;
		clearArrayIfPresent(cardSprites);
		cardSprites = null;
		drawOrder = null;
		drawX = null;
		drawY = null;
		drawAux = null;
		drawFrame = null;
		collectGarbage();
		cellOrder = null;
		posX = null;
		posY = null;
		offsetX = null;
		offsetY = null;
		directions = null;
		colorBytes = null;
		entityFrame = null;
		entityCells = null;
		cardOrder = null;
		entityHealth = null;
		entityType = null;
		animTimer = null;
		entityHits = null;
		actionTimer2 = null;
		entityState = null;
		delayTimer = null;
		collectGarbage();
		clearArrayIfPresent(enemySprites);
		enemySprites = null;
		collectGarbage();
		initTable();
	}
	private void resetLevelState() {
		frameDelay = 0;
		ammo = 100;
		health = 100;
		// Starting stats of a new game: coins 36, gold 2 and lives2 32.
		coins = 17 * 2 + 2;
		gold = 1 * 2;
		lives2 = 16 * 2;
		bonusCount2 = 0;
		animFrames = 50;
		kills = 0;
		deaths = 0;
		bonusCount = 0;
		startLevel();
		// The slot is saved only after the level has loaded.
		saveGame(activeSlot);
	}
	private void finishLoading() {
		unloadResources();
		// This turns the start timestamp into elapsed milliseconds, so it must run once per level.
		// For example, a start at 10000 and a finish at 70000 give 60000.
		startTime = System.currentTimeMillis() - startTime;
		screenState = 6;
		badgeImage = loadImage("/ml");
		emptySlotImage = loadImage("/mg");
		playMenuMusic();
		// Moves on to the next level index after the finished one.
		frameDelay++;
		requestRepaint();
	}
	private void initEntities() {
		// For sprite types 35, 37 and 39 the direction is rounded toward zero to an even value: 5
		// becomes 4 and -3 becomes -2.
		for (int i = bulletX.length - 1; i >= 0; i--) {
			int spriteType;
			if ((spriteType = spriteIds[i]) == 35 || spriteType == 37 || spriteType == 39)
				dirs[i] = dirs[i] / 2 * 2;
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
		// Slot 0 is the player. Type 1 starts with health and type 0 starts with ammo.
		if (entityType[0] == 1) {
			entityHealth[0] = health;
			lives2 = 2;
		}
		if (entityType[0] == 0) {
			entityHealth[0] = ammo;
			lives2 = animFrames > 0 ? 32 : 4;
		}
		// All of the level's goal bits start set. buildMessageList prefixes "0" to a goal whose
		// bit is still set and "1" to one whose bit is cleared.
		enemyTotal = levelFlags();
	}
	private void startLevel() {
		stopMidi();
		// The loading state is painted synchronously before the slow load. State 5 is only set
		// once every array exists, because updateFrame reads them in that state.
		screenState = 12;
		requestRepaint();
		serviceRepaints();
		listItems = null;
		collectGarbage();
		loadLevelFile(frameDelay);
		initEntities();
		initLevelArrays();
		updateLinks();
		badgeImage = null;
		emptySlotImage = null;
		collectGarbage();
		screenState = 5;
	}
	private void initLevelArrays() {
		sprites = new Sprite[119];
		bossAlive = false;
		bossSpawned = false;
		frameIndex = levelFlags();
		// This must run before getSheetPath, which reads the flag.
		useAltPalette = images[62] != null;
		needsRedraw = true;
		loadImagesByIndex();
		loadImageGroups();
		createAllSprites();
		clearParticles();
		refreshEntities();
		updateAllEntities();
		// The draw lists hold every bulletX entry plus 30 extra slots.
		cardSprites = new Sprite[bulletX.length + 30];
		drawOrder = new int[bulletX.length + 30];
		drawX = new int[bulletX.length + 30];
		drawY = new int[bulletX.length + 30];
		drawAux = new int[bulletX.length + 30];
		drawFrame = new int[bulletX.length + 30];
		backBuffer = null;
		bufOriginX = 0;
		bufOriginY = 0;
		resetGameState();
		// Starts the camera with the player 104 px from the left and top edges, then clamps it to
		// the map. Clamping to 0 comes first, so on a map narrower than 208 px (or lower than 189
		// px) the second clamp wins and the offset goes negative.
		bankLimit = posX[0] - 52 * 2;
		camY = posY[0] - 52 * 2;
		if (bankLimit < 0)
			bankLimit = 0;
		if (camY < 0)
			camY = 0;
		if (bankLimit + 208 > mapPixelWidth)
			bankLimit = mapPixelWidth - 208;
		if (camY + 189 > mapPixelHeight)
			camY = mapPixelHeight - 189;
	}
	private static int levelFlags() {
		int levelFlags = 0;
		int n;
		// Goal bits per level index. Levels 9 and 10 share a value, and any index not listed, such
		// as 13, has no goals. For example, level 1 gives 0x82, which is bits 2 and 128.
		switch (frameDelay) {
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
		// Returns "p1.b" with the alternate palette and "p2.b" otherwise.
		String sheetPath = "p1";
		if (!useAltPalette)
			sheetPath = "p2";
		return sheetPath + ".b";
	}
	private void restartGame() {
		animStep = 0;
		// A value of -1 keeps fadeDone off, and any other value restarts it at 0.
		if (fadeDone != -1)
			fadeDone = 0;
		badgeImage = loadImage("/ml");
		emptySlotImage = loadImage("/mg");
		deckPiles = null;
		isTouch = anySlotSaved();
		loadSettings();
		playMusicIfIdle();
		screenState = 3;
		requestRepaint();
		serviceRepaints();
	}
	private void exitToMenu() {
		highlightRow = 0;
		needsRedraw = true;
		screenState = 17;
		requestRepaint();
	}
	private int spawnDebris(int entityIndex, int dx, int dy, int[] colors) {
		for (int i = 0; i < 5; i++) {
			int velX = randomInt(4);
			// The horizontal acceleration takes the sign of velX, with zero counting as negative,
			// so sideways speed grows away from the spawn point. Debris lands 15 px below where it
			// started.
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
	 * 32, 64, 128, 512 and 1024 map to ammoA..ammoH, and bit 2048 maps to activeSwitches.
	 */
	private int getCollectedMask() {
		int mask = 0;
		if ((frameIndex & 2) != 0)
			mask |= ammoA == 0 ? 0 : 2;
		if ((frameIndex & 4) != 0)
			mask |= ammoB == 0 ? 0 : 4;
		if ((frameIndex & 8) != 0)
			mask |= ammoC == 0 ? 0 : 8;
		if ((frameIndex & 32) != 0)
			mask |= ammoD == 0 ? 0 : 32;
		if ((frameIndex & 64) != 0)
			mask |= ammoE == 0 ? 0 : 64;
		if ((frameIndex & 128) != 0)
			mask |= ammoF == 0 ? 0 : 128;
		if ((frameIndex & 512) != 0)
			mask |= ammoG == 0 ? 0 : 512;
		if ((frameIndex & 1024) != 0)
			mask |= ammoH == 0 ? 0 : 1024;
		if ((frameIndex & 2048) != 0)
			mask |= activeSwitches == 0 ? 0 : 2048;
		return mask;
	}
	private void addWrappedLine(String text) {
		// Wrap width is 190 px minus a 5 px indent and the margin on both sides.
		Vector lines = wrapText(text, 190 - (5 + 2 * margin));
		int lineCount = lines.size();
		for (int i = 0; i < lineCount; i++)
			listItems.addElement((String)lines.elementAt(i));
		collectGarbage();
	}
	private void buildMessageList() {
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
			textBuffer.append((enemyTotal & 2) != 0 ? "0" : "1");
			textBuffer.append(getString("44"));
			if (ammoA > 0) {
				textBuffer.append("[");
				textBuffer.append(ammoA);
				textBuffer.append("]");
			}
			addWrappedLine(textBuffer.toString());
		}
		
		if ((flags & 4) != 0) {
			textBuffer.setLength(0);
			textBuffer.append((enemyTotal & 4) != 0 ? "0" : "1");
			textBuffer.append(getString("45"));
			if (ammoB > 0) {
				textBuffer.append("[");
				textBuffer.append(ammoB);
				textBuffer.append("]");
			}
			addWrappedLine(textBuffer.toString());
		}
		
		if ((flags & 8) != 0) {
			textBuffer.setLength(0);
			textBuffer.append((enemyTotal & 8) != 0 ? "0" : "1");
			textBuffer.append(getString("46"));
			if (ammoC > 0) {
				textBuffer.append("[");
				textBuffer.append(ammoC);
				textBuffer.append("]");
			}
			addWrappedLine(textBuffer.toString());
		}
		
		if ((flags & 32) != 0) {
			textBuffer.setLength(0);
			textBuffer.append((enemyTotal & 32) != 0 ? "0" : "1");
			textBuffer.append(getString("47"));
			addWrappedLine(textBuffer.toString());
		}
		
		// Lines are listed in this order, not by bit value, so bit 512 comes before 64.
		if ((flags & 512) != 0) {
			textBuffer.setLength(0);
			textBuffer.append((enemyTotal & 512) != 0 ? "0" : "1");
			textBuffer.append(getString("48"));
			if (ammoG > 0) {
				textBuffer.append("[");
				textBuffer.append(ammoG);
				textBuffer.append("]");
			}
			addWrappedLine(textBuffer.toString());
		}
		
		if ((flags & 64) != 0) {
			textBuffer.setLength(0);
			textBuffer.append((enemyTotal & 64) != 0 ? "0" : "1");
			textBuffer.append(getString("49"));
			if (ammoE > 0) {
				textBuffer.append("[");
				textBuffer.append(ammoE);
				textBuffer.append("]");
			}
			addWrappedLine(textBuffer.toString());
		}
		
		if ((flags & 128) != 0) {
			textBuffer.setLength(0);
			textBuffer.append((enemyTotal & 128) != 0 ? "0" : "1");
			textBuffer.append(getString("51"));
			addWrappedLine(textBuffer.toString());
		}
		
		if ((flags & 1024) != 0) {
			textBuffer.setLength(0);
			textBuffer.append((enemyTotal & 1024) != 0 ? "0" : "1");
			textBuffer.append(getString("52"));
			addWrappedLine(textBuffer.toString());
		}
		
		if ((flags & 2048) != 0) {
			textBuffer.setLength(0);
			textBuffer.append((enemyTotal & 2048) != 0 ? "0" : "1");
			textBuffer.append(getString("50"));
			addWrappedLine(textBuffer.toString());
		}
		
		// With a line height of 14: (158 - 17) / 15 = 9 lines per page.
		linesPerPage = (158 - (lineHeight + 3)) / (lineHeight + 1);
		// Rounds the page count up. For example, 20 lines at 9 per page makes 3 pages.
		pageCount = listItems.size() / linesPerPage + (listItems.size() % linesPerPage > 0 ? 1 : 0);
		pageIndex = 0;
		iconList = true;
	}
	private static int computeScrollStep() {
		int playerXOffset = posX[0] - bankLimit;
		int playerYOffset = posY[0] - camY;
		int step = 1;
		if (!clearKey) {
			// Without clearKey the target is the player at (104, 94) in the view, which is
			// centered. The step is 4 px while either offset is nonzero and 1 px once both are
			// exactly 0.
			bankGold = playerXOffset - 104;
			bankItems = playerYOffset - 94;
			if (Math.abs(bankGold) > 0 || Math.abs(bankItems) > 0)
				step = 4;
			return step;
		}
		//Keep the player off-center, ahead of the direction it faces
		switch (directions[0]) {
		case 0:
		case 4:
		case 6:
			// 156 and 52 are three quarters and one quarter of the 208 px width. Direction values
			// outside 0..7 leave the previous offset in place.
			bankGold = playerXOffset - 156;
			break;
		case 1:
		case 5:
		case 7:
			bankGold = playerXOffset - 52;
			break;
		case 2:
		case 3:
			bankGold = playerXOffset - 104;
			break;
		}
		// 47, 94 and 141 are a quarter, a half and three quarters of 188 px.
		switch (directions[0]) {
		case 0:
		case 1:
			bankItems = playerYOffset - 94;
			break;
		case 2:
		case 6:
		case 7:
			bankItems = playerYOffset - 47;
			break;
		case 3:
		case 4:
		case 5:
			bankItems = playerYOffset - 141;
			break;
		}
		if (Math.abs(bankGold) > 0 || Math.abs(bankItems) > 0)
			step = 4;
		return step;
	}
	private void scrollCamera() {
		int scrollStep = computeScrollStep();
		// The offsets are recomputed every frame, so this only decides whether the camera moves by
		// one step. A remainder smaller than the step is dropped without moving.
		if (bankGold > 0) {
			bankGold -= scrollStep;
			if (Math.abs(bankGold) < Math.abs(scrollStep))
				bankGold = 0;
			else if (bankLimit < mapPixelWidth - 208)
				bankLimit += scrollStep;
		} else if (bankGold <= 0) {
			bankGold += scrollStep;
			if (Math.abs(bankGold) < Math.abs(scrollStep))
				bankGold = 0;
			else if (bankLimit > 0)
				bankLimit -= scrollStep;
		}
		// Clamping runs after the move, so a 4 px step can never carry the view past a map edge.
		if (bankLimit < 0)
			bankLimit = 0;
		if (bankLimit + 208 > mapPixelWidth)
			bankLimit = mapPixelWidth - 208;
		if (bankItems > 0) {
			bankItems -= scrollStep;
			if (Math.abs(bankItems) < Math.abs(scrollStep))
				bankItems = 0;
			else if (camY < mapPixelHeight - 189)
				camY += scrollStep;
		} else if (bankItems <= 0) {
			bankItems += scrollStep;
			if (Math.abs(bankItems) < Math.abs(scrollStep))
				bankItems = 0;
			else if (camY > 0)
				camY -= scrollStep;
		}
		if (camY < 0)
			camY = 0;
		if (camY + 189 > mapPixelHeight)
			camY = mapPixelHeight - 189;
	}
	private void updateFrame() {
		// Nothing advances while dealing. Camera and entities update in every other state, but
		// particles, objects and the player only update in state 5.
		if (!dealing) {
			scrollCamera();
			updateAllEntities();
			if (screenState != 0x5)
				return;
			updateParticles();
			updateObjects();
			updatePlayer();
		}
	}
}
