package unnamed;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.PlayerListener;

/**
 * Game canvas holding the battle state. Entity data lives in parallel static arrays indexed by
 * entity, with slot 0 being the player.
 */
public final class BattleCanvas extends GameCanvas implements Runnable, PlayerListener
{
    public static final StringBuffer textBuffer = new StringBuffer();

    public int state = 0;
    public Sprite[] sprites = null;
    public Sprite[] enemySprites = null;
    public static int keyState = 0;
    public static boolean finished;
    public static int gameMode, selectedWeapon, armor, hitCount, coins2, ammo2, deathCount, animFrames, kills, deaths, reserveCount;
    public static boolean canUndo, hasMoved, isDragging, isDown, isFiring;
    /**
     * These are indexed [set][row][frame][part]. Seven sets are allocated, and each loadLevel
     * method fills one of them.
     */
    public int[][][][] frameIds = new int[7][][][], frameFlags = new int[7][][][], frameOffsetX = new int[7][][][], frameOffsetY = new int[7][][][];
    public static int[] posX, posY;
    /**
     * directions holds the codes 0..7 set in updatePlayer.
     */
    public static byte[] directions, entityType;
    public static int[] entityHealth;
    public static byte[] delayTimer, entityHits;
    public static int levelNumber, screenState;
    public static Image backgroundImage;
    public boolean dirtyScore = true;
    public static int mapPixelWidth, mapPixelHeight, fadeTimer;

    /**
     * Passed to tryHitEntity when weapon 2 fires.
     */
    public int[] cornerColors = {
            0xFF0000, 
            0xC00000, 
            0x891F1F
    };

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

        // The masks are the GameCanvas key-state bits: 4 left, 32 right, 2 up, 64 down and 256
        // fire.
        canUndo = (keyState & 4) != 0;
        hasMoved = (keyState & 32) != 0;
        isDragging = (keyState & 2) != 0;
        isDown = (keyState & 64) != 0;
        isFiring = (keyState & 256) != 0;

        int newX = posX[0];
        int newY = posY[0];

        // Only types 0 and 1 take input; for any other type, nothing after the death check runs.
        if (entityType[0] == 0 || entityType[0] == 1)
        {
            // Any direction key cancels a pending cooldown, which also lets weapon 4 fire again at
            // once.
            if (canUndo || hasMoved || isDragging || isDown)
                delayTimer[0] = 0;

            // Diagonals are tested before single keys, so two keys held together never fall into a
            // single-axis branch. Direction codes are 0 left, 1 right, 2 down, 3 up, 4 up-left, 5
            // up-right, 6 down-left and 7 down-right. Each moving axis shifts by 4 pixels.
            if (canUndo && isDragging) {
                directions[0] = 4;
                newX -= 4; newY -= 4;
            }
            else if (hasMoved && isDragging) {
                directions[0] = 5;
                newX += 4; newY -= 4;
            }
            else if (canUndo && isDown) {
                directions[0] = 6;
                newX -= 4; newY += 4;
            }
            else if (hasMoved && isDown) {
                directions[0] = 7;
                newX += 4; newY += 4;
            }
            else if (canUndo) {
                directions[0] = 0;
                newX -= 4;
            }
            else if (hasMoved) {
                directions[0] = 1;
                newX += 4;
            }
            else if (isDown) {
                directions[0] = 2;
                newY += 4;
            }
            else if (isDragging) {
                directions[0] = 3;
                newY -= 4;
            }

            if (posX[0] != newX || posY[0] != newY) {
                // Y is tried first at the old X, and then X is tried at the Y that may already be
                // updated. A diagonal blocked on one axis therefore still slides along the other.
                // Both axes stay 8 pixels inside the map: with mapPixelWidth 240, X is kept within
                // 8..232.
                if (!isCellBlocked(posX[0], newY) && newY >= 8 && newY <= mapPixelHeight - 8)
                    posY[0] = newY;
                if (!isCellBlocked(newX, posY[0]) && newX >= 8 && newX <= mapPixelWidth - 8)
                    posX[0] = newX;
            }

            if (delayTimer[0] > 0)
            {
                switch (selectedWeapon)
                {
                    // With weapon 4, a pending cooldown ends the update here. Firing, the hit
                    // clearing at the end and updateEntitySprite are all skipped until
                    // delayTimer[0] reaches 0. A shot sets 5, so the next five frames return here
                    // unless a direction key cleared the timer above.
                    case 4:
                        --delayTimer[0];
                        return;
                    case 64:
                        // Releasing fire drains 8 per frame, so the most that firing can build up
                        // (22) is gone in three frames. The byte may go below zero, which the > 0
                        // test treats the same as 0.
                        if (!isFiring) delayTimer[0] -= 8;
                        break;
                    case 32:
                        // Firing weapon 32 sets the timer to 3. While animFrames lasts, this
                        // branch then adds one shot per frame, up to three after the first, unless
                        // a direction key clears the timer first.
                        if (animFrames > 0) {
                            --animFrames;
                            ++deathCount;
                            spawnEntity(0, 21, getDirectionDx(0), getDirectionDy(0), 85, 35);
                            --delayTimer[0];
                            dirtyScore = true;
                        }
                        break;
                    case 256:
                        --delayTimer[0];
                        break;
                }
            }

            // Both are cleared every frame. If one is still 0 at the end, the stored hits of the
            // entity it refers to are wiped, so hits only add up over unbroken frames.
            hitCount = 0;
            ammo2 = 0;

            if (isFiring)
            {
                int len = posX.length;

                // an entity of type 102 close enough is hit instead of using the weapon
                for (int i = 1; i < len; ++i)
                {
                    if (isActive(i) && entityType[i] == 102)
                    {
                        int dx = posX[0] - posX[i];
                        int dy = posY[0] - posY[i];

                        // Only a type 102 entity that lies 0..32 pixels left of and above the
                        // player counts. One to the right of or below the player is never reached.
                        if (dx >= 0 && dx <= 32 && dy >= 0 && dy <= 32)
                        {
                            // Each frame with fire held adds one hit. Once 20 are stored, the next
                            // frame moves the entity to x = -1979 and drops its sprite. For
                            // example, hits go 1..20 over 20 frames, and removal happens on frame
                            // 21.
                            if (entityHits[i] < 20) {
                                ammo2 = ++entityHits[i];
                                coins2 = i;
                            } else {
                                posX[i] = -1979;
                                enemySprites[i] = null;
                                ammo2 = (coins2 = 0);
                            }

                            // Returning here skips the weapon and the clearing at the end of this
                            // method, so the hit count survives while fire stays held. A frame
                            // without fire leaves ammo2 at 0, and the clearing below then resets
                            // entityHits[coins2].
                            return;
                        }
                    }
                }

                switch (selectedWeapon)
                {
                    case 2:
                        tryHitEntity(posX[0], posY[0], 200, new int[] {2, 5, 6, 10, 8}, cornerColors);
                        break;
                    case 64:
                        if (kills > 0) {
                            --kills;
                            dirtyScore = true;
                            // The cooldown rises by 3 per shot only while it is under 20, so it
                            // tops out at 22 (19 + 3).
                            if (delayTimer[0] < 20) delayTimer[0] += 3;
                        }
                        break;
                    case 32:
                        if (animFrames > 0) {
                            --animFrames;
                            ++deathCount;
                            dirtyScore = true;
                            chaseTarget(0);
                            playSound(0, 1);
                            spawnEntity(0, 21, getDirectionDx(0), getDirectionDy(0), 85, 35);
                            delayTimer[0] = 3;
                            // keyState is cleared so this press is not read again until keyState
                            // is next written.
                            keyState = 0;
                        }
                        break;
                    case 256:
                        if (deaths > 0) {
                            --deaths;
                            ++deathCount;
                            dirtyScore = true;
                            chaseTarget(0);
                            playSound(0, 2);
                            // The returned index is used directly to swap the sprite, so it must
                            // be a valid slot of enemySprites. The last argument here is 500,
                            // against 35 for the other weapons.
                            int idx = spawnEntity(0, 21, getDirectionDx(0), getDirectionDy(0), 85, 500);
                            enemySprites[idx] = sprites[69];
                            delayTimer[0] = 4;
                            keyState = 0;
                        }
                        break;
                    case 4:
                        chaseTarget(0);
                        playSound(0, 0);
                        spawnEntity(0, 21, getDirectionDx(0), getDirectionDy(0), 85, 35);
                        ++deathCount;
                        delayTimer[0] = 5;
                        keyState = 0;
                        break;
                }
            }

            // armor and coins2 hold entity indices, with 0 meaning none, so the player's own
            // counter is never cleared here.
            if (hitCount == 0 && armor != 0) entityHits[armor] = 0;
            if (ammo2 == 0 && coins2 != 0) entityHits[coins2] = 0;

            // The sprite animates only while a direction key is held.
            updateEntitySprite(0, canUndo || hasMoved || isDragging || isDown);
        }
    }

        private void loadLevel0Tiles()
    {
        // Rows 0 to 7 hold six frames each, and rows 8 to 15 hold a single frame. Every frame has
        // one part. frameFlags is not filled for this set, so frameFlags[0] stays null.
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

    private void loadLevel1Tiles()
    {
        // This set has the same layout as set 0 with other frame ids. frameFlags[1] again stays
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

    private void loadLevel2Tiles() {
        // There are twenty rows. Rows 0 to 15 are laid out as in sets 0 and 1, and rows 16 to 19
        // have five frames each, mixing several ids per row. Only those four rows get frameFlags;
        // rows 0 to 15 of frameFlags[2] stay null.
        frameIds[2] = new int[20][][];
        frameFlags[2] = new int[20][][];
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
        frameFlags[2][16] = new int[][] {{ 0 }, { 1 }, { 1 }, { 1 }, { 1 }};
        frameOffsetX[2][16] = new int[][] {{ -11 }, { -10 }, { -7 }, { -7 }, { -5 }};
        frameOffsetY[2][16] = new int[][] {{ -10 }, { -11 }, { 3 }, { -1 }, { 3 }};
        frameIds[2][17] = new int[][] {{ 28 }, { 26 }, { 18 }, { 18 }, { 18 }};
        frameFlags[2][17] = new int[][] {{ 1 }, { 0 }, { 0 }, { 0 }, { 0 }};
        frameOffsetX[2][17] = new int[][] {{ -11 }, { -13 }, { -20 }, { -21 }, { -21 }};
        frameOffsetY[2][17] = new int[][] {{ -10 }, { -10 }, { 3 }, { -2 }, { 3 }};
        frameIds[2][18] = new int[][] {{ 28 }, { 22 }, { 14 }, { 14 }, { 14 }};
        frameFlags[2][18] = new int[][] {{ 2 }, { 0 }, { 0 }, { 0 }, { 0 }};
        frameOffsetX[2][18] = new int[][] {{ -14 }, { -9 }, { -8 }, { -8 }, { -8 }};
        frameOffsetY[2][18] = new int[][] {{ -10 }, { -14 }, { -10 }, { -13 }, { -10 }};
        frameIds[2][19] = new int[][] {{ 28 }, { 22 }, { 14 }, { 14 }, { 14 }};
        frameFlags[2][19] = new int[][] {{ 3 }, { 1 }, { 1 }, { 1 }, { 1 }};
        frameOffsetX[2][19] = new int[][] {{ -11 }, { -10 }, { -9 }, { -9 }, { -10 }};
        frameOffsetY[2][19] = new int[][] {{ -13 }, { -15 }, { -2 }, { 2 }, { -3 }};
    }
}
