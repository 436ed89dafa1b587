package unnamed;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Game screen that also runs as a Runnable and receives media player events. Images, sprites and
 * strings are loaded into the shared arrays and cache below.
 */
public final class BattleCanvas extends GameCanvas implements Runnable, PlayerListener {

    public static final StringBuffer textBuffer = new StringBuffer();

    public int cursorIndex = 0;
    public int state = 0;
    /**
     * Indexed by resource id, so every id passed to the loaders must be below 119. A slot stays
     * null when its load failed or has not happened yet.
     */
    public Image[] images = new Image[119];
    public Sprite[] sprites = null;
    public Sprite[] enemySprites = null;
    public Sprite backSprite = null;
    /**
     * Holds the strings read by getString as well as anything else stored by key.
     */
    public Hashtable imageCache = new Hashtable();
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * One extra pixel of leading on top of the font height. cellSize, boardBottom, margin and
     * cardSpacingY in the static block are all derived from this value.
     */
    public static int lineHeight = font.getHeight() + 1;
    public static boolean soundEnabled;
    public static byte soundVolume;
    public static boolean paused;
    public static byte musicVolume;
    public RecordStore recordStore = null;
    public RecordEnumeration recordEnum = null;
    public ByteArrayOutputStream saveBuffer = null;
    public DataOutputStream saveOutput = null;
    public DataInputStream saveInput = null;
    public static int bestScore = 9999;
    public static int keyState = 0;
    public static boolean gameOver;
    public static boolean cancelPressed;
    public static boolean gameOver2;
    public static boolean paused2;
    public static boolean gameOver3;
    public static boolean finished;
    public static boolean downKey;
    public static boolean clearKey;
    public static int[] crcTable;
    public static int cursorX;
    public static int chunkStart;
    public static int cursorState;
    public static byte[] imageBytes;
    public static byte[] pngHeader = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 0, 0, 0, 0,
            8, 3, 0, 0, 0};
    public static byte[] pngTrailer = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    /**
     * players, messages and playerStarted are parallel arrays indexed by the same slot, 0 to 5.
     */
    private Player[] players = new Player[6];
    private String[] messages = new String[6];
    private boolean[] playerStarted = new boolean[6];
    private Player currentPlayer = null;
    public static final Random random;
    public static int cursorX2;
    public static int cursorY;
    public static int score;
    public static int lives;
    public static int lives2;
    public static int coins;
    public static int gold;
    public static int ammo;
    public static int health;
    public static int armor;
    public static int hitCount;
    public static int coins2;
    public static int ammo2;
    public static int bonusCount2;
    public static int deathCount;
    public static int ammo3;
    public static long startTime;
    public static int animFrames;
    public static int kills;
    public static int deaths;
    public static int bonusCount;
    public static boolean canUndo;
    public static boolean hasMoved;
    public static boolean isDragging;
    public static boolean isDown;
    public static boolean isFiring;
    /**
     * layers, frameFlags, frameOffsetX and frameOffsetY are parallel arrays that share the same
     * first index, 0 to 6.
     */
    public int[][][][] layers = new int[7][][][];
    public int[][][][] frameFlags = new int[7][][][];
    public int[][][][] frameOffsetX = new int[7][][][];
    public int[][][][] frameOffsetY = new int[7][][][];
    public static int[] posX;
    public static int[] posY;
    public static byte[] offsetX;
    public static byte[] offsetY;
    public static byte[] directions;
    public static byte[] colorBytes;
    public static byte[] entityFrame;
    public static int[][] entityCells;
    public static int[] cardOrder;
    public static byte[] entityType;
    public static byte[] entityState;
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
    public int enemyTotal;
    public int exitIndex;
    public int animFrame = 0;
    public int currentLevel = -1;
    public boolean dirty = false;
    public static final int cellSize;
    public static final int boardBottom;
    public int activeSwitches;
    public static int globalCounter;
    public static int heightLimit;
    public static int[] cellOrder;
    public int dropX;
    public int dropY;
    public LayerManager layers2;
    public TiledLayer groundLayer;
    public TiledLayer backgroundLayer;
    public TiledLayer foregroundLayer;
    public byte[] entityKind;
    public int[] bulletHealth;
    public byte[] nodeGroups;
    public byte[] linkIndex;
    public byte[] faceData2;
    public int[] spriteIds;
    public int[] dirs;
    public int[] bulletX;
    public int[] bulletY;
    public static int screenState;
    public static int stateTimer;
    public static int lastIndex;
    public static long lastFrameTime;
    public static Image backgroundImage;
    public static Image badgeImage;
    public static Image emptySlotImage;
    public static final int[] colorRamp;
    public static final int[] backgroundColors;
    public static final int colorCount;
    public int animDelay = 0;
    public int cardMarginY = 0;
    public byte[][] patternA = {{0, 0, 0, 0}, {0, 1, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 1}};
    public byte[][] patternB = {{0, 0, 1, 0}, {0, 1, 0, 0}, {0, 0, 1, 0}, {1, 0, 0, 1}};
    public byte[][] patternC = {{1, 0, 1, 0}, {0, 1, 0, 1}, {1, 0, 1, 0}, {1, 0, 0, 1}};
    public byte[][] patternD = {{1, 1, 1, 0}, {0, 1, 1, 1}, {1, 0, 1, 1}, {1, 1, 0, 1}};
    public int boardCols = 13;
    public int boardRows = 13;
    public byte[][] activePattern = (byte[][]) null;
    public int dealDelay = 0;
    public static final int margin;
    public static final int cardSpacingY;
    public static final int rightLimit;
    public int panelWidth = 148;
    public int pileY = 200;
    public int scrollX = 0;
    public int scrollY = 0;
    public int animTick = 0;
    public int blinkPhase = 0;
    public int blinkCounter = 0;
    public boolean needsRedraw = true;
    public boolean dirtyBar = true;
    public boolean dirtyScore = true;
    public boolean dirtyTimer = true;
    /**
     * The particle and found arrays are parallel arrays of 50 slots indexed together.
     */
    public int[] particleX = new int[50];
    public int[] particleY = new int[50];
    public int[] particleTargetY = new int[50];
    public int[] particleVx = new int[50];
    public int[] particleVy = new int[50];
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
    public static int frameDelay;
    public static int frameIndex;
    public static boolean useAltPalette;
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    public static int bankGold;
    public static int bankItems;
    public static int bankLimit;
    public static int camY;
    public static int hintFlag;
    public static boolean loaded;
    public static boolean isTouch;
    public static boolean dealing;
    public static boolean iconList;
    public static int fadeTimer;
    public static boolean bossAlive;
    public static boolean bossSpawned;
    public Vector listItems = null;
    public static int linesPerPage;
    public static int pageIndex;
    public static int pageCount;
    public static int listCursor;
    public static int highlightRow;
    public static int actionTimer;
    private Vector mainMenuItems = null;
    private Vector mainItems = null;
    private Vector foundationPiles = null;
    private Vector extraMenuItems = null;
    private int activeSlot;
    private Vector deckPiles = null;
    public int animStep = 0;
    public int fadeDone = -1;
    public int[] cornerColors = {16711680, 12582912, 8986399};
    public int[] colorPalette = {4210752, 4405035, 6095619};
    public int[] midColors = {7618086, 10706744, 16165476};
    public int[] bottomColors = {12033673, 5392970, 16766637};

    /**
     * Before loading each image, state is set to its index and a repaint is forced synchronously,
     * so paint sees the count in cursorIndex and the current position. A failed load is swallowed
     * and leaves that slot null.
     */
    private void loadImages(int[] ids) {
        int count = countIntSlots(ids);
        cursorIndex = count;
        for (int i = 0; i < count; i++) {
            state = i;
            requestRepaint();
            serviceRepaints();
            try {
                images[ids[i]] = loadImage("/" + getIntAt(ids, i));
            } catch (Exception ex) {
            }
        }
    }

    /**
     * backSprite is built from image 108, so 108 must stay in this list. If that load failed,
     * backSprite is null.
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

        backSprite = createSprite(108, 2, 2);
        loaded = true;
    }

    private void initTable() {
        clearImages(new byte[] {
                          4, 62, 0, 2, 21, 23, 25, 27, 29, 40, 38, 36, 34, 33, 32, 31, 30, 28, 26, 22, 18, 14, 10, 7, 5, 48,
                          3, 1, 61, 63, 65, 67, 83, 81, 82, 80, 78, 73, 75, 77, 57, 55, 41, 50, 53, 6, 8, 12, 16,
                          20, 24, 9, 11, 46, 79, 88, 89, 84, 35, 37, 39, 76, 74, 72, 70, 43, 68, 66, 64, 60, 58, 56, 54, 52,
                          51, 49, 47, 45, 13, 15, 17, 19
        });
        collectGarbage();
    }

    /**
     * Returns null rather than throwing when the image slot is empty, so every caller must cope
     * with a null sprite.
     */
    private Sprite createSprite(int spriteValue, int frameCols, int frameRows) {
        if (images[spriteValue] == null) {
            return null;
        }
        return splitSprite(images[spriteValue], frameCols, frameRows);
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
        // These four positions read the sizes of sprites 110, 104, 102 and 106. Those images must
        // have loaded, or this line throws a NullPointerException.
        sprites[110].setPosition(0, 208 - sprites[110].getHeight());
        sprites[104].setPosition((208 - sprites[104].getWidth()) / 2 + 1, 196);
        sprites[102].setPosition((208 - sprites[102].getWidth()) / 2 + 1, 196);
        sprites[106].setPosition(55 - sprites[106].getWidth() / 2, 197);

    }

    /**
     * The whole group is treated as loaded when its first id is present, so ids[0] must be the
     * slot that group[0] fills. ids must be non-empty, and the set must hold at least ids.length
     * images. If loadImageSet returns null, the slots stay empty and a later call tries again.
     */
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

    private void loadImagesByIndex() {
        // spriteIds is read for as many entries as bulletX holds, so both must have at least that
        // length.
        int entityCount = bulletX.length;
        int[] indexes = new int[119];
        fillEmptyIntSlots(indexes);
        // The shared data is read once and passed to every group load in the loop below.
        byte[] data = readResourceBytes(getSheetPath(), 0, 768);
        for (int j = 0; j < entityCount; ++j) {
            int type = spriteIds[j];
            // -1979 marks an entry with no image to load.
            if (type == -1979) continue;
            switch (type) {
                // Any member of a group triggers loading the whole group, and later members are
                // skipped by the ids[0] check in loadImageGroup.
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
                    // Ids without a group load as a single image named by the id. Such an id must
                    // still be below 119.
                    if (images[type] == null) {
                        images[type] = loadImage("/" + type);
                    }
                    break;
            }
        }
    }

    private void loadImageGroups() {
        // entityType is read for as many entries as posX holds.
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
                // There is no break here, so types 5 and 6 also load the /gn.p group of type 4.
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
        collectGarbage();
    }

    /**
     * The resource is an int count followed by that many key/value pairs of UTF strings. The scan
     * is linear, and the first matching key wins. The result is null when the key is absent or any
     * read fails. A missing resource makes getResourceAsStream return null, and the resulting
     * exception is caught the same way.
     */
    private String readResourceString(String key) {
        String result = null;
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream("/s.b");
            DataInputStream limitedStream = new DataInputStream(in);
            int count = limitedStream.readInt();
            while (count > 0) {
                String entryKey = limitedStream.readUTF();
                String entryValue = limitedStream.readUTF();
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
     * Each key reads the resource file at most once. Later calls are served from imageCache.
     */
    private String getString(String key) {
        String value;
        if (imageCache.containsKey(key)) {
            value = (String) imageCache.get(key);
        } else {
            value = readResourceString(key);
            imageCache.put(key, value);
        }
        return value;
    }

    private static void drawCenteredString(String text, int y, Graphics g) {
        int width = font.stringWidth(text);
        // 20 is TOP | LEFT. The text is centred within the current clip rectangle, not the full
        // canvas.
        g.drawString(text, g.getClipX() + (g.getClipWidth() - width) / 2, y, 20);
    }

    private static void drawLeftString(String text, int y, Graphics g) {
        g.drawString(text, g.getClipX() + 3, y, 20);
    }

    private static void drawRightString(String text, int y, Graphics g) {
        // Right-aligns the text inside the clip, leaving a 3 pixel gap at the right edge.
        int stringWidth = 3;
        g.drawString(text, g.getClipX() + (g.getClipWidth() - (font.stringWidth(text) + stringWidth)), y, 20);
    }

    /**
     * images[44] is a horizontal strip of glyphs, each width / 10 pixels wide. Each glyph is drawn
     * by shifting the strip left and clipping to one cell. For example, with a 60 pixel strip, '3'
     * is drawn at x - 18 through a 6 pixel clip, then x advances by 7. Characters not in the set
     * only advance x by 3. The caller's clip is overwritten and not restored.
     */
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

    /**
     * Decodes 1, 2 and 3 byte UTF-8 sequences. One char per input byte is an upper bound on the
     * output length, and the string is cut to the count actually written. For example, C3 A9 gives
     * ((0xC3 & 31) << 6) | (0xA9 & 63) = 192 + 41 = 233. A multi-byte sequence cut short at the
     * end of the array throws ArrayIndexOutOfBoundsException.
     */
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

    static {
        // CRC-32 lookup table using the reflected polynomial 0xEDB88320, the checksum PNG chunks
        // carry. Each entry is its index shifted right eight times, with the polynomial XORed in
        // whenever a 1 bit drops out. For example, crcTable[0] is 0 and crcTable[1] is 0x77073096.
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
        random = new Random();
        // Static initializers run in textual order, so font and lineHeight must stay declared
        // above this block for these values to see them.
        cellSize = lineHeight + 1;
        // For example, lineHeight 13 gives 158 - 16 = 142.
        boardBottom = 158 - (lineHeight + 3);
        cellOrder = (int[]) null;
        stateTimer = 3000;
        lastFrameTime = 0L;
        backgroundImage = null;
        badgeImage = null;
        emptySlotImage = null;
        colorRamp = new int[] {16775848, 16775848, 14507008, 14507008, 7602176, 7602176, 7602176, 7602176};
        backgroundColors = new int[] {15590980, 15255067, 16633886, 16365848, 14322961, 14910992, 16417807, 15034123,
                                         14636040, 13978631, 10758658, 7541760
                                        };
        // Follows the table length, so adding a colour needs no other change here.
        colorCount = backgroundColors.length;
        // Fixed-point 4/6 of lineHeight, truncated. For example, lineHeight 13 gives 3328 / 6 =
        // 554, then * 4 = 2216, then >> 8 = 8.
        margin = (lineHeight << 8) / 6 * 4 >> 8;
        // Fixed-point 1/6 of lineHeight. For example, lineHeight 13 gives 554 >> 8 = 2.
        cardSpacingY = (lineHeight << 8) / 6 * 1 >> 8;
        rightLimit = 208 - margin;
        loaded = false;
    }
}
