package unnamed;
import java.io.ByteArrayOutputStream;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class MainScreen extends GameCanvas implements Runnable, PlayerListener {
    public static final StringBuffer textBuffer = new StringBuffer();
    public int screenState = 0;
    public Sprite[] sprites = null;
    public Sprite[] enemySprites = null;
    /**
     * Line spacing is the font height plus one px, for example 12 gives 13. It relies on gameFont
     * already being set when this static is initialized.
     */
    public static int lineHeight = MainScreen.gameFont.getHeight() + 1;
    public RecordStore recordStore = null;
    public ByteArrayOutputStream saveBuffer = null;
    public static int bestRecord = 9999;
    public static int frameCounter = 0;
    public static boolean optionFlag;
    // trailing IEND chunk of a PNG file
    public static byte[] pngEndChunk = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    private Player[] players = new Player[6];
    private String[] soundNames = new String[6];
    public static int lives2;
    public static int coins;
    public static int stageNumber;
    public static int ammo;
    public static int health;
    public static int scoreTotal;
    public static int timeLeft;
    public static int levelScore;
    public static int bonusCount2;
    public static int animFrames;
    public static int kills;
    public static int deaths;
    public int[][][][] frameIds = new int[7][][][];
    public int[][][][] frameFlags = new int[7][][][];
    public int[][][][] frameOffsetX = new int[7][][][];
    public int[][][][] frameOffsetY = new int[7][][][];
    // -1979 marks an empty slot
    public static int[] posX;
    /**
     * Slot 0 of these parallel entity arrays is the player. Every other slot is addressed by the
     * same index across all of them.
     */
    public static int[] posY;
    public static byte[] offsetX;
    public static byte[] offsetY;
    public static byte[] directions;
    public static byte[] colorBytes;
    public static byte[] entityFrame;
    public static int[][] entityCells;
    public static byte[] entityType;
    public static byte[] entityState;
    public static int[] entityHealth;
    public static byte[] delayTimer;
    public static byte[] actionTimer2;
    public static byte[] animTimer;
    public static byte[] entityHits;
    public int coins2;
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
    public boolean dirty = false;
    public int stageValue;
    public TiledLayer tileLayer;
    public byte[] entityKind;
    public int[] bulletHealth;
    public byte[] nodeGroups;
    public byte[] linkIndex;
    public int[] bulletFrame;
    public int[] dirs;
    public int[] bulletX;
    public int[] bulletY;
    public boolean needsRedraw = true;
    public boolean dirtyBar = true;
    public static int frameDelay;
    public static boolean useAltPalette;
    public static boolean bossAlive;
    public static boolean bossSpawned;

    private void updateWalker(int idx) {
	switch (entityState[idx]) {
	    case 2:
		if (actionTimer2[idx] > 0) {
		    actionTimer2[idx]--;
		    return;
		}
		actionTimer2[idx] = 10;
		// animTimer holds the sweep direction. The facing goes 0, 6, 2 and then back 2, 6, 0,
		// taking one step every 11 ticks.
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
		// Range is measured from the point 27,20 px into the sprite to the player. At 100 or less
		// the entity switches to attack.
		if (approxDistance(posX[idx] + 27, posY[idx] + 20, posX[0],
		    posY[0]) <= 100) {
		    entityState[idx] = 3;
		    return;
		}
		break;
	    case 3:
		if (delayTimer[idx] > 0) {
		    delayTimer[idx]--;
		    return;
		}
		if (approxDistance(posX[idx] + 27, posY[idx] + 20, posX[0],
		    posY[0]) <= 100) {
		    updateDirection(idx, 0);
		    refreshSprite(idx);
		    // Fires only when the reload timer has run out. The next reload is 5 plus a random
		    // byte below 10.
		    if (actionTimer2[idx] <= 0) {
			int spawnDx = 0;
			int spawnDy = 0;
			// Directions not listed here spawn the shot at the entity's own origin offset.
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
			int childIdx = spawnChild(idx, 20, spawnDx, spawnDy, 100, 10);
			enemySprites[childIdx] = sprites[69];
			// Centers the shot sprite at double size. The byte cast keeps this correct only for
			// sprite sizes up to 64 px.
			offsetX[childIdx] = (byte) (-2 *
			    enemySprites[childIdx].getWidth());
			offsetY[childIdx] = (byte) (-2 *
			    enemySprites[childIdx].getHeight());
			actionTimer2[idx] = (byte) (5 + randomByte(10));
			return;
		    }
		    actionTimer2[idx]--;
		    return;
		}
		// Clearing the timer lets the patrol take its next facing step on the very next tick.
		actionTimer2[idx] = 0;
		entityState[idx] = 2;
		refreshSprite(idx);
		break;
	}
	refreshSprite(idx);
    }

    private void setSpriteFrame(int idx, boolean idleFrame) {
	// Dying states use actionTimer2 as the frame number. An entityHits of -1 means no death pose
	// has been chosen yet.
	if (entityState[idx] == 6 || entityState[idx] == 7) {
	    entityFrame[idx] = actionTimer2[idx];
	    if (entityHits[idx] == -1) {
		entityHits[idx] = directions[idx];
		// Directions 4..7 pick one of two poses from 0..3 at random. Poses 16..19 in set 2 hold
		// the death frames.
		switch (directions[idx]) {
		    case 7:
			entityHits[idx] = (byte) (randomByte(100) % 2 == 0 ? 2 : 1);
			break;
		    case 6:
			entityHits[idx] = (byte) (randomByte(100) % 2 == 0 ? 2 : 0);
			break;
		    case 5:
			entityHits[idx] = (byte) (randomByte(100) % 2 == 0 ? 3 : 1);
			break;
		    case 4:
			entityHits[idx] = (byte) (randomByte(100) % 2 == 0 ? 3 : 0);
			break;
		}
	    }
	    int deathPose = entityHits[idx] + 16;
	    enemySprites[idx] =
		sprites[frameIds[2][deathPose][entityFrame[idx]][0]];
	    colorBytes[idx] =
		(byte) frameFlags[2][deathPose][entityFrame[idx]][0];
	    offsetX[idx] =
		(byte) frameOffsetX[2][deathPose][entityFrame[idx]][0];
	    offsetY[idx] =
		(byte) frameOffsetY[2][deathPose][entityFrame[idx]][0];
	    return;
	}
	int pose = directions[idx];
	byte frame = 0;
	if (!idleFrame) {
	    frame = directions[idx];
	    pose += 8;
	} else {
	    // The idle animation cycles entityFrame through 0..5. Directions add a base of 0, 6, 12 or
	    // 18 to pick the frame.
	    if (entityFrame[idx] < 5) {
		entityFrame[idx]++;
	    } else {
		entityFrame[idx] = (byte) 0;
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
	enemySprites[idx] =
	    sprites[frameIds[2][pose][0][0]];
	colorBytes[idx] = (byte) frame;
	offsetX[idx] =
	    (byte) frameOffsetX[2][pose][(idleFrame ? entityFrame
		[0] :
		(byte) 0)][0];
	offsetY[idx] =
	    (byte) (frameOffsetY[2][pose][(idleFrame ? entityFrame[
		0] :
		(byte) 0)][0] -
		8);
    }

    private void updateIdleFrame(int idx, boolean animate) {
	if (animate) {
	    // entityHits counts down from 1, so the frame toggles between 0 and 1 on every second
	    // call.
	    if (entityHits[idx] > 0) {
		entityHits[idx]--;
	    } else {
		entityHits[idx] = (byte) 1;
		if (entityFrame[idx] == 0) {
		    entityFrame[idx] = (byte) 1;
		} else {
		    entityFrame[idx] = (byte) 0;
		}
	    }
	}
	if (enemySprites[idx] == null) {
	    enemySprites[idx] = sprites[48];
	    offsetX[idx] =
		(byte) (-enemySprites[idx].getWidth() / 2);
	    offsetY[idx] =
		(byte) (-enemySprites[idx].getHeight() / 2);
	}
	// Two frames per direction. Example: direction 3 with frame 1 gives 7.
	int baseFrame = directions[idx] * 2;
	colorBytes[idx] =
	    (byte) (baseFrame + entityFrame[idx]);
    }

    private void refreshSprite(int idx) {
	byte state = entityState[idx];
	byte direction = directions[idx];
	switch (entityType[idx]) {
	    case 2:
		// The idle animation plays while patrolling, or when attacking with both timers expired.
		setSpriteFrame(idx, state == 2 ||
		    state == 3 &&
			delayTimer[idx] <= 0 &&
			actionTimer2[idx] <= 0);
		break;
	    case 13:
		enemySprites[idx] = sprites[94];
		break;
	    case 0:
	    case 1:
		updateEntitySprite(idx, false);
		break;
	    case 4:
		enemySprites[idx] = sprites[frameIds[4][direction][0][0]];
		offsetX[idx] =
		    (byte) frameOffsetX[4][direction][0][0];
		offsetY[idx] =
		    (byte) frameOffsetY[4][direction][0][0];
		colorBytes[idx] =
		    (byte) frameFlags[4][direction][0][0];
		break;
	    case 3:
		enemySprites[idx] = sprites[frameIds[3][direction][0][1]];
		offsetX[idx] =
		    (byte) frameOffsetX[3][direction][0][1];
		offsetY[idx] =
		    (byte) frameOffsetY[3][direction][0][1];
		colorBytes[idx] =
		    (byte) frameFlags[3][direction][0][1];
		break;
	    case 8:
		if (enemySprites[idx] == null) {
		    enemySprites[idx] = sprites[71];
		    offsetX[idx] =
			(byte) (-enemySprites[idx].getWidth() / 2);
		    offsetY[idx] =
			(byte) (-enemySprites[idx].getHeight() / 2);
		}
		break;
	    case 7:
		updateIdleFrame(idx, true);
		break;
	    case 14:
		enemySprites[idx] = sprites[95];
		colorBytes[idx] = entityHits[idx];
		break;
	    case 12:
		enemySprites[idx] = sprites[1];
		offsetX[idx] = -21;
		offsetY[idx] = -25;
		colorBytes[idx] = directions[idx];
		break;
	    case 11:
		enemySprites[idx] = sprites[3];
		offsetX[idx] = 0;
		offsetY[idx] = 0;
		break;
	    case 10:
		if (useAltPalette) {
		    enemySprites[idx] = sprites[92];
		} else {
		    enemySprites[idx] = sprites[91];
		}
		break;
	}
    }

    private void refreshEntities() {
	for (int index = posX.length - 1; index >= 0; index--) {
	    if (posX[index] != -1979) {
		refreshSprite(index);
	    }
	}
    }

    /**
     * Returns true whenever the entity is of this kind, even on the tick it is removed, so
     * updateEnemyAi stops at the first matching kind. Example: from 0 with step 2 and limit 20,
     * the timer rises for ten calls and the eleventh call frees the slot.
     */
    private boolean advanceAction(int idx, int kind, int limit, int step) {
	if (entityType[idx] != kind) {
	    return false;
	}
	if (animTimer[idx] < limit) {
	    animTimer[idx] += step;
	    // Kind 3 fires one bullet when the timer lands exactly on 14, which a step of 2 reaches
	    // only from an even start.
	    if (kind == 3) {
		if (animTimer[idx] == 14) {
		    int slot = addIntToSlot(bulletX, posX[idx] + 5);
		    bulletY[slot] = posY[idx] + 17;
		    bulletFrame[slot] = 83;
		    dirs[slot] = 0;
		    bulletHealth[slot] = 100;
		    return true;
		}
	    }
	} else {
	    enemySprites[idx] = null;
	    posX[idx] = -1979;
	}
	return true;
    }

    private void updateEnemyAi(int idx) {
	byte type = entityType[idx];
	if (advanceAction(idx, 3, 20, 2)) {
	    return;
	}
	if (advanceAction(idx, 11, 20, 2)) {
	    return;
	}
	if (advanceAction(idx, 7, 20, 2)) {
	    return;
	}
	if (advanceAction(idx, 12, 20, 2)) {
	    return;
	}
	if (advanceAction(idx, 8, 10, 2)) {
	    return;
	}
	if (advanceAction(idx, 4, 20, 2)) {
	    return;
	}
	if (advanceAction(idx, 4, 10, 2)) {
	    return;
	}
	if (advanceAction(idx, 21, 10, 2)) {
	    return;
	}
	if (advanceAction(idx, 20, 10, 2)) {
	    return;
	}
	// Type 10 turns into a type-14 pickup when it holds a nonzero entityHits. Otherwise it is
	// simply removed.
	if (type == 10) {
	    if (animTimer[idx] < 10) {
		animTimer[idx] += 2;
		return;
	    }
	    enemySprites[idx] = null;
	    if (entityHits[idx] == 0) {
		posX[idx] = -1979;
		return;
	    }
	    entityState[idx] = 2;
	    entityType[idx] = 14;
	    refreshSprite(idx);
	    return;
	} else if (type == 2 && entityHealth[idx] < -200) {
	    if (actionTimer2[idx] < 4) {
		refreshSprite(idx);
		actionTimer2[idx]++;
	    }
	    if (animTimer[idx] < 16) {
		animTimer[idx] += 2;
		return;
	    }
	    enemySprites[idx] = null;
	    posX[idx] = -1979;
	    return;
	}
	if (actionTimer2[idx] < 4) {
	    refreshSprite(idx);
	    actionTimer2[idx]++;
	    return;
	}
	// A type-2 enemy may drop a type-3 pickup on an even roll, but never when the player is of
	// type 1.
	if (type != 2 || entityType[0] == 1 ||
	    randomNonNegativeInt(40) % 2 != 0) {
	    entityState[idx] = 7;
	    refreshSprite(idx);
	    return;
	}
	int slot = findFreeSlot();
	// With no free slot, the drop is silently skipped.
	if (slot != -1) {
	    entityHits[slot] = 3;
	    entityState[slot] = 2;
	    entityType[slot] = 14;
	    posX[slot] = posX[idx] - 5;
	    posY[slot] = posY[idx] + 4;
	    enemySprites[slot] = sprites[95];
	    colorBytes[slot] = entityHits[slot];
	}
	entityState[idx] = 7;
	refreshSprite(idx);
    }

    private void updateAllEntities() {
	// The counters are rebuilt from scratch each frame, so they always reflect only the entities
	// active now.
	coins2 = 0;
	ammoB = 0;
	ammoC = 0;
	ammoD = 0;
	ammoE = 0;
	ammoF = 0;
	ammoG = 0;
	ammoH = 0;
	bossAlive = false;
	int last = posX.length - 1;
	// The loop stops at 1 because slot 0 is the player, which is never counted as an enemy.
	for (int index = last; index >= 1; index--) {
	    if (isActive(index)) {
		byte type = entityType[index];
		switch (type) {
		    case 12:
			ammoB++;
			break;
		    case 102:
			ammoE++;
			break;
		    case 5:
		    case 6:
			ammoG++;
			break;
		    case 13:
			ammoF++;
			break;
		    case 100:
			exitIndex = index;
			break;
		    case 2:
			coins2++;
			break;
		    case 11:
			ammoD++;
			break;
		    case 101:
			ammoH++;
			break;
		    case 7:
			ammoC++;
			break;
		}
	    }
	}
	enemyTotal = getCollectedMask();
	for (int index = last; index >= 1; index--) {
	    if (posX[index] != -1979) {
		byte type = entityType[index];
		if (entityState[index] == 6) {
		    updateEnemyAi(index);
		} else {
		    int dx = posX[0] - posX[index];
		    int dy = posY[0] - posY[index];
		    if (entityState[index] == 0) {
			refreshSprite(index);
		    } else {
			switch (type) {
			    case 14:
				// Pickup box: the player must be 0..21 px right of and 0..15 px below the pickup.
				// entityHits selects the reward, and unknown values still consume the pickup.
				if (dx >= 0 && dx <= 21 && dy >= 0 &&
				    dy <= 15) {
				    playSound(3, 4);
				    switch (entityHits[index]) {
					case 3:
					    animFrames += 20;
					    coins |= 0x20;
					    needsRedraw = true;
					    break;
					case 2:
					    kills += 100;
					    // lives2 is set only the first time this bit is gained, while the bit
					    // itself is set every time.
					    if ((coins & 64) == 0) {
						lives2 = 64;
						needsRedraw = true;
					    }
					    coins |= 64;
					    needsRedraw = true;
					    break;
					case 4:
					    // Heals 35, capped at 100. Example: 80 becomes 100, not 115.
					    entityHealth[0] += 35;
					    if (entityHealth[0] > 100) {
						entityHealth[0] = 100;
					    }
					    dirtyBar = true;
					    break;
					case 1:
					    deaths += 5;
					    if ((coins & 256) == 0) {
						lives2 = 256;
						needsRedraw = true;
					    }
					    coins |= 256;
					    needsRedraw = true;
					    break;
				    }
				    posX[index] = -1979;
				    enemySprites[index] = null;
				}
				break;
			    case 4:
				updateWalker(index);
				break;
			    case 3:
				updateBomber(index);
				break;
			    case 12:
				if (countIntSlots(entityCells[index]) != 1) {
				    updateTurret(index);
				}
				break;
			    case 6:
			    case 5:
				updateSoldier(index);
				break;
			    case 13:
				if (dx >= -6 && dx <= 18 && dy >= 1 &&
				    dy <= 20) {
				    playSound(3, 4);
				    bonusCount2++;
				    needsRedraw = true;
				    posX[index] = -1979;
				    loadLevel(12);
				    dirty = true;
				}
				break;
			    case 2:
			    case 7:
				updateTurret(index);
				break;
			    case 11:
				// Shared cycle: volleys of eight shots on frames 3, 6, ... 18 (six volleys), a
				// pause up to 30, then one tick that resets to 0.
				if (animFrame < 30) {
				    animFrame++;
				    if (animFrame < 20 && (animFrame % 3 == 0)) {
					spawnShot(index, 20, (byte) 0, 0, 0,
					    100,
					    10);
					spawnShot(index, 20, (byte) 1, 60, 60,
					    100,
					    10);
					spawnShot(index, 20, (byte) 3, 30, 30,
					    100,
					    10);
					spawnShot(index, 20, (byte) 2, 29, 29,
					    100,
					    10);
					spawnShot(index, 20, (byte) 4, 8, 8,
					    100,
					    10);
					spawnShot(index, 20, (byte) 5, 52, 52,
					    100,
					    10);
					spawnShot(index, 20, (byte) 6, 7, 7,
					    100,
					    10);
					spawnShot(index, 20, (byte) 7, 52, 52,
					    100,
					    10);
				    }
				} else {
				    animFrame = 0;
				}
				if (countIntSlots(entityCells[index]) != 1) {
				    updateTurret(index);
				}
				break;
			    case 101:
				if (dx >= 0 && dx <= 32 && dy >= 0 &&
				    dy <= 32) {
				    if (loadLevel(entityHits[index])) {
					dirty = true;
				    }
				}
				break;
			    case 100:
				if (dx >= 0 && dx <= 32 && dy >= 0 &&
				    dy <= 32) {
				    // While the collected mask is nonzero, the exit stays shut and bossAlive
				    // reports it for this frame.
				    if ((bossAlive = getCollectedMask() != 0)) {
					break;
				    }
				    // The first contact tries to load the boss stage at frameDelay + 100 and sets
				    // bossSpawned. A later contact, or a failed load, stores the player's health
				    // for the player type and ends the pass at once through the return.
				    if (bossSpawned || !loadLevel(
					frameDelay + 100)) {
					if (entityType[0] == 0) {
					    ammo =
						entityHealth[0];
					} else {
					    health =
						entityHealth[0];
					}
					finishLoading();
					return;
				    }
				    bossSpawned = true;
				    break;
				}
				break;
			    case 8:
				updateHazard(index);
				break;
			    case 20:
			    case 21:
				updateSpecial(index, 8);
				break;
			}
		    }
		}
	    }
	}
    }

    private static boolean isBlockingTile(int code) {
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
     * Codes not listed yield a radius of 0, including some blocking codes such as 72.
     */
    private static int getTileRadius(int code, int variant) {
	int radius = 0;
	switch (code) {
	    case 25:
	    case 27:
		// Codes 25 and 27 are one px smaller for variant 1.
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
     * Recursively walks the link chain below parent. Each kind-10 bullet slot linked to it gets
     * markBeamFrom, then its own group's links are handled, and only then is its link negated.
     * After that, a later scan for the same positive parent no longer matches it.
     */
    private void relinkChildren(int parent) {
	int count = bulletX.length;
	for (int index = 0; index < count; index++) {
	    if (bulletX[index] != -1979 &&
		entityKind[index] == 10) {
		if (linkIndex[index] == parent) {
		    markBeamFrom(index, false);
		    relinkChildren(nodeGroups[index]);
		    linkIndex[index] = (byte) -linkIndex[index];
		}
	    }
	}
    }
}
