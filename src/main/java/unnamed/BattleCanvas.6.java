package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * Battle screen canvas. Entity data is kept in parallel static arrays indexed by slot, and slot 0
 * is the entity every enemy aims at and measures distance to.
 */
public final class BattleCanvas extends GameCanvas implements Runnable, PlayerListener {

    public static final StringBuffer textBuffer = new StringBuffer();
    public int state = 0;

    public Sprite[] sprites = null;
    public Sprite[] enemySprites = null;
    public static Font font = Font.getFont(0, 0, 8);
    public static int lineHeight = font.getHeight() + 1;
    public static boolean paused = false;
    public RecordStore recordStore = null;
    public static boolean clearKey = false;
    public static byte[] pngHeader = {(byte) 137, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 0, 0, 0, 0, 8, 3, 0, 0, 0};

    public static int cursorX2;
    public static int score;
    public static int lives;
    public static int lives2;
    public static int coins;
    public static int gold;
    public static int ammo;
    public static int armor;
    public int[][][][] frameFlags = new int[7][][][];
    public int[][][][] frameOffsetY = new int[7][][][];
    public static int[] posX;
    public static int[] posY;
    public static byte[] offsetX;
    public static byte[] offsetY;
    public static byte[] directions;
    /**
     * Per-slot int list. Indices 0 and 1 hold the current target x,y, and indices 2 to 9 hold up
     * to four earlier positions as x,y pairs, newest first. -1979 marks an empty entry.
     */
    public static int[][] entityCells;
    public static int[] cardOrder;
    public static byte[] entityType;
    public static byte[] entityState;
    public static int[] entityHealth;
    public static byte[] delayTimer;
    public static byte[] actionTimer2;
    public static byte[] animTimer;
    public TiledLayer groundLayer;
    public boolean dirtyBar = true;

    public static int frameDelay;
    /**
     * Passed as the colour set to tryHitEntity; midColors goes to spawnSmoke.
     */
    public int[] cornerColors = {16711680, 12582912, 8986399};
    public int[] midColors = {7618086, 10706744, 16165476};


    /**
     * Takes a free slot and places it relative to entityIdx. Its target is velocity pixels away
     * along direction, with random jitter, and it takes its first 8-pixel step at once. velocity
     * is stored as a byte, so values above 127 wrap negative.
     */
    private int spawnEntity(int entityIdx, int type, byte direction, int x, int y, int velocity, int maxVelocity) {
        int idx = findFreeSlot();
        posX[idx] = posX[entityIdx] + x;
        posY[idx] = posY[entityIdx] + y;
        entityState[idx] = 3;
        entityType[idx] = (byte) type;
        enemySprites[idx] = null;
        directions[idx] = direction;
        actionTimer2[idx] = (byte) velocity;
        animTimer[idx] = (byte) velocity;
        entityHealth[idx] = maxVelocity;
        fillEmptyIntSlots(entityCells[idx]);
        // 0 is -x, 1 is +x, 2 is +y, 3 is -y, 4 is -x-y, 5 is +x-y, 6 is -x+y, 7 is +x+y.
        switch (direction) {
            case 0: {
                entityCells[idx][0] = posX[idx] - velocity;
                entityCells[idx][1] = posY[idx];
                break;
            }
            case 1: {
                entityCells[idx][0] = posX[idx] + velocity;
                entityCells[idx][1] = posY[idx];
                break;
            }
            case 2: {
                entityCells[idx][0] = posX[idx];
                entityCells[idx][1] = posY[idx] + velocity;
                break;
            }
            case 3: {
                entityCells[idx][0] = posX[idx];
                entityCells[idx][1] = posY[idx] - velocity;
                break;
            }
            case 4: {
                entityCells[idx][0] = posX[idx] - velocity;
                entityCells[idx][1] = posY[idx] - velocity;
                break;
            }
            case 5: {
                entityCells[idx][0] = posX[idx] + velocity;
                entityCells[idx][1] = posY[idx] - velocity;
                break;
            }
            case 6: {
                entityCells[idx][0] = posX[idx] - velocity;
                entityCells[idx][1] = posY[idx] + velocity;
                break;
            }
            case 7: {
                entityCells[idx][0] = posX[idx] + velocity;
                entityCells[idx][1] = posY[idx] + velocity;
                break;
            }
            // Any other direction leaves the target as fillEmptyIntSlots set it, and only jitter
            // is added.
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

    /**
     * Same as spawnEntity, using the base entity's current facing as the travel direction.
     */
    private int spawnEntityAt(int baseIdx, int type, int x, int y, int distance, int maxActionTimer) {
        return spawnEntity(baseIdx, type, directions[baseIdx], x, y, distance, maxActionTimer);
    }

    /**
     * Takes a free slot at an absolute position, aimed at a jittered target. Unlike spawnEntity it
     * clears delayTimer and does not move the entity on creation.
     */
    private int createEntity(int x, int y, int targetX, int targetY, int type, int timer, int health) {
        int idx = findFreeSlot();
        posX[idx] = x;
        posY[idx] = y;
        fillEmptyIntSlots(entityCells[idx]);
        entityCells[idx][0] = targetX + randomInt(5);
        entityCells[idx][1] = targetY + randomInt(10);
        actionTimer2[idx] = (byte) timer;
        animTimer[idx] = (byte) timer;
        entityHealth[idx] = health;
        entityState[idx] = 3;
        entityType[idx] = (byte) type;
        enemySprites[idx] = null;
        delayTimer[idx] = 0;
        return idx;
    }

    /**
     * Fires two type 20 shots aimed at slot 0's position, each from its own offset chosen by
     * facing. For the first shot, facing 6 or any value outside 0..7 leaves the offset at 0,0.
     */
    private void spawnHitEffect(int entityIdx) {
        int offsetX = 0;
        int offsetY = 0;
        switch (directions[entityIdx]) {
            case 0: {
                offsetX = -19;
                offsetY = -18;
                break;
            }
            case 1: {
                offsetX = 19;
                offsetY = -18;
                break;
            }
            case 2: {
                offsetX = -13;
                offsetY = 3;
                break;
            }
            case 3: {
                offsetX = -12;
                offsetY = -24;
                break;
            }
            case 4: {
                offsetX = -21;
                offsetY = -19;
                break;
            }
            case 5: {
                offsetY = -25;
                break;
            }
            case 7: {
                offsetY = 4;
                break;
            }
        }
        createEntity(posX[entityIdx] + offsetX, posY[entityIdx] + offsetY, posX[0], posY[0], 20, 90, 5);

        switch (directions[entityIdx]) {
            case 0: {
                offsetX = -19;
                offsetY = -4;
                break;
            }
            case 1: {
                offsetX = 19;
                offsetY = -4;
                break;
            }
            case 2: {
                offsetX = 12;
                offsetY = 3;
                break;
            }
            case 3: {
                offsetX = 12;
                offsetY = -24;
                break;
            }
            case 4: {
                offsetX = -2;
                offsetY = -23;
                break;
            }
            case 5: {
                offsetX = 20;
                offsetY = -17;
                break;
            }
            case 6: {
                offsetX = -20;
                offsetY = -4;
                break;
            }
            case 7: {
                offsetX = 20;
                offsetY = -3;
                break;
            }
        }
        createEntity(posX[entityIdx] + offsetX, posY[entityIdx] + offsetY, posX[0], posY[0], 20, 90, 5);
    }

    /**
     * State 6 ends the entity. The sound plays only for entities that have a sprite.
     */
    private void resetEntity(int entityIdx) {
        entityState[entityIdx] = 6;
        animTimer[entityIdx] = 0;
        if (enemySprites[entityIdx] != null) {
            playSoundIfHit(entityIdx, 2, 5);
        }
    }

    private void moveEntity(int entityIdx, int sameTypeCheckRadius) {
        int startX = posX[entityIdx];
        int startY = posY[entityIdx];
        int endX = entityCells[entityIdx][0];
        int endY = entityCells[entityIdx][1];
        byte type = entityType[entityIdx];
        if (posX[entityIdx] == endX && posY[entityIdx] == endY) {
            resetEntity(entityIdx);
            return;
        }
        // The timer counts remaining travel; each call spends the step length. When it goes
        // negative the entity expires at its current position.
        actionTimer2[entityIdx] -= sameTypeCheckRadius;
        if (actionTimer2[entityIdx] < 0) {
            spawnSmoke(posX[entityIdx], posY[entityIdx], midColors);

            // A type 21 entity that has a sprite bursts on expiry, hitting the eight points 8
            // pixels around its start position for 35 each.
            if (enemySprites[entityIdx] != null && type == 21) {
                tryHitEntity(startX - 8, startY - 8, 35, null, cornerColors);
                tryHitEntity(startX, startY - 8, 35, null, cornerColors);
                tryHitEntity(startX + 8, startY - 8, 35, null, cornerColors);
                tryHitEntity(startX - 8, startY, 35, null, cornerColors);
                tryHitEntity(startX + 8, startY, 35, null, cornerColors);
                tryHitEntity(startX - 8, startY + 8, 35, null, cornerColors);
                tryHitEntity(startX, startY + 8, 35, null, cornerColors);
                tryHitEntity(startX + 8, startY + 8, 35, null, cornerColors);
            }

            resetEntity(entityIdx);
            return;
        }
        int tileId = 0;
        // Only type 21 reads the ground tile. Type 21 ignores a blocked cell unless the ground
        // cell there is 0, and an out-of-range cell reads as -1. Every other type has tileId 0, so
        // any blocked cell stops it.
        if (type == 21) {
            try {
                tileId = groundLayer.getCell(startX / 32, startY / 32);
            } catch (Exception e) {
                tileId = -1;
            }
        }
        if (isCellBlocked(posX[entityIdx], posY[entityIdx]) && tileId == 0) {
            spawnSmoke(posX[entityIdx], posY[entityIdx], midColors);
            resetEntity(entityIdx);
            return;
        }
        // stepCount cannot be zero here, because the case where the position equals the target
        // returned above. The division below therefore always has a non-zero divisor.
        int direction = endX - startX;
        int dy = endY - startY;
        int fixedX = posX[entityIdx] << 8;
        int fixedY = posY[entityIdx] << 8;
        int stepCount = direction;
        if (Math.abs(direction) > Math.abs(dy)) {
            stepCount = direction;
        } else {
            stepCount = dy;
        }
        stepCount = Math.abs(stepCount);
        // Positions are fixed point with 8 fraction bits. (d << 16) / (stepCount << 8) is d * 256
        // / stepCount, the per-pixel step along the longer axis. For dx=40, dy=10 that gives
        // deltaX=256 (1.0) and deltaY=64 (0.25).
        direction = direction << 8 << 8;
        int deltaX = direction / (stepCount << 8);
        int deltaY = dy << 8 << 8;
        deltaY /= stepCount << 8;
        // Each loop pass advances two pixels along the longer axis, so only stepCount / 2 passes
        // are allowed. The 40,10 example moves by 512 and 128 per pass.
        direction = deltaX * 2;
        dy = deltaY * 2;
        int stepsRemaining = stepCount / 2;
        while (stepsRemaining > 0) {
            fixedX += direction;
            fixedY += dy;
            // The step stops once the travelled distance reaches the radius argument, or when the
            // target is reached, whichever comes first.
            if (approxDistance(posX[entityIdx], posY[entityIdx], fixedX >> 8, fixedY >> 8) >= sameTypeCheckRadius) {
                stepsRemaining = 0;
            } else {
                stepsRemaining--;
            }
        }

        direction = fixedX >> 8;
        dy = fixedY >> 8;

        // -1979 marks an empty trail slot
        for (stepCount = 4; stepCount >= 2; stepCount--) {
            if (entityCells[entityIdx][(stepCount - 1) * 2] != -1979) {
                entityCells[entityIdx][stepCount * 2] = entityCells[entityIdx][(stepCount - 1) * 2];
                entityCells[entityIdx][stepCount * 2 + 1] = entityCells[entityIdx][(stepCount - 1) * 2 + 1];
            }
        }

        // The position from before this step becomes the newest trail entry.
        entityCells[entityIdx][2] = startX;
        entityCells[entityIdx][3] = startY;

        posX[entityIdx] = direction;
        posY[entityIdx] = dy;

        if (type == 20) {
            removeUnit(entityIdx);
        }

        // For type 21, entityHealth holds the amount passed to tryHitEntity, and a successful hit
        // ends the entity.
        if (type == 21 && tryHitEntity(posX[entityIdx], posY[entityIdx], entityHealth[entityIdx], null, cornerColors)) {
            resetEntity(entityIdx);
        }
    }

    /**
     * State 2 follows a waypoint index held in cardOrder. State 1 scans in place and returns to 2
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
            // A target exists only in state 2, and only while the index is below the list's last
            // entry.
            hasTarget = cardOrder[idx] < entityCells[idx].length - 1;
        }

        if (hasTarget) {
            if (state == 2 && stopIfBlocked(idx)) {
                return;
            }
            if (moveTowardTarget(idx, speed)) {
                refreshSprite(idx);
                return;
            }
            // On arrival the entity scans for 10 ticks, then moves on. Reaching an empty entry
            // wraps the route back to the start.
            if (state == 2) {
                entityState[idx] = 1;
                actionTimer2[idx] = 10;
                cardOrder[idx]++;
                if (entityCells[idx][cardOrder[idx]] == -1979) {
                    cardOrder[idx] = 0;
                    return;
                }
            }
        } else {
            switch (state) {
                case 1: // idle scanning
                    if (stopIfBlocked(idx)) return;
                    // Turns on every fifth timer value, so the facing steps round while the timer
                    // counts down.
                    if (actionTimer2[idx] % 5 == 0) {
                        rotateDirection(idx, true);
                    }
                    refreshSprite(idx);
                    if (actionTimer2[idx] > 0) {
                        actionTimer2[idx]--;
                    } else {
                        entityState[idx] = 2;
                    }
                    return;

                case 3: // attacking
                    // A positive delayTimer means a burst is still running. Type 12 fires every
                    // tick of the burst, and type 2 fires only when frameDelay exceeds 8.
                    if (delayTimer[idx] > 0) {
                        if (type == 12) {
                            spawnHitEffect(idx);
                        }

                        if (type == 2 && frameDelay > 8) {
                            createEntity(posX[idx], posY[idx] - 16, posX[0], posY[0], 20, 90, 5);
                        }
                        delayTimer[idx]--;
                        return;
                    }

                    if (isWithinSightRange(idx)) {
                        updateDirection(idx, 0);
                        if (actionTimer2[idx] <= 0) {
                            if (type == 11 || type == 7) {
                                applyDamage(idx);
                            }
                            // Type 2 queues 2 more burst ticks and type 12 queues 4. Every firing
                            // type then reloads for 5 plus randomByte(10) ticks.
                            if (type == 2) {
                                createEntity(posX[idx], posY[idx] - 16, posX[0], posY[0], 20, 90, 5);
                                if (frameDelay < 9) {
                                    playSoundIfHit(idx, 4, 0);
                                } else {
                                    playSoundIfHit(idx, 5, 1);
                                }
                                delayTimer[idx] = 2;
                            }
                            if (type == 12) {
                                playSoundIfHit(idx, 5, 1);
                                spawnHitEffect(idx);
                                delayTimer[idx] = 4;
                            }
                            actionTimer2[idx] = (byte) (randomByte(10) + 5);
                        } else {
                            actionTimer2[idx]--;
                        }
                        return;
                    }

                    // With the target out of sight and the path blocked, the entity drops back to
                    // scanning for 2 ticks. With the path clear it stays in state 3.
                    if (!isPathClear(idx)) {
                        entityState[idx] = 1;
                        actionTimer2[idx] = 2;
                        return;
                    }
                    break;

                case 2:
                    cardOrder[idx] = 0;
                    break;
            }
        }
    }

    /**
     * Boss fire with a 10-tick cooldown. Each shot starts at a facing-dependent offset from the
     * boss position, travels 100 along the boss's facing, and is drawn with sprite 69 centred by
     * the -6 offsets.
     */
    private void spawnProjectile(int boss_construct) {
        if (actionTimer2[boss_construct] > 0) {
            actionTimer2[boss_construct]--;
            return;
        }
        actionTimer2[boss_construct] = 10;

        int offsetX = 0;
        int offsetY = 0;
        switch (directions[boss_construct]) {
            case 0: {
                offsetX = 2;
                offsetY = 19;
                break;
            }
            case 1: {
                offsetX = 34;
                offsetY = 19;
                break;
            }
            case 2: {
                offsetX = 18;
                offsetY = 28;
                break;
            }
            case 3: {
                offsetX = 18;
                offsetY = 8;
                break;
            }
            case 4: {
                offsetX = 8;
                offsetY = 12;
                break;
            }
            case 5: {
                offsetX = 29;
                offsetY = 12;
                break;
            }
            case 6: {
                offsetX = 8;
                offsetY = 26;
                break;
            }
            case 7: {
                offsetX = 29;
                offsetY = 26;
                break;
            }
            default: {
                break;
            }
        }
        int effectIdx = spawnEntityAt(boss_construct, 20, offsetX, offsetY, 100, 30);

        enemySprites[effectIdx] = sprites[69];
        BattleCanvas.offsetX[effectIdx] = -6;
        BattleCanvas.offsetY[effectIdx] = -6;
        refreshSprite(boss_construct);
    }

    /**
     * Triggers when the entity is within 6 pixels of slot 0 on both axes, a 13x13 box. It ends the
     * entity, costs slot 0 60 health and marks the bar for redraw.
     */
    private void checkProximity(int entityIdx) {
        int diff;
        if ((diff = posX[entityIdx] - posX[0]) < -6 || diff > 6) {
            return;
        }
        if ((diff = posY[entityIdx] - posY[0]) < -6 || diff > 6) {
            return;
        }
        playSoundIfHit(entityIdx, 2, 5);
        entityState[entityIdx] = 6;
        entityHealth[0] = entityHealth[0] - 60;
        dirtyBar = true;
    }

    /**
     * Turret logic. Type 5 sweeps facings 1, 7, 2 and type 6 (or any non-5 type) sweeps 0, 6, 2.
     * animTimer gives the sweep direction, with 0 going forward and 1 going back. Any other facing
     * snaps to the sweep's start.
     */
    private void updateCharacter(int xxxx) {
        switch (entityState[xxxx]) {
            case 2: {
                if (actionTimer2[xxxx] > 0) {
                    actionTimer2[xxxx]--;
                    return;
                }

                // Reset to 10 and counted down on the following ticks, so the sweep advances once
                // every 11 ticks.
                actionTimer2[xxxx] = 10;
                if (animTimer[xxxx] == 0) {
                    if (entityType[xxxx] == 5) {
                        switch (directions[xxxx]) {
                            case 1: {
                                directions[xxxx] = 7;
                                break;
                            }
                            case 7: {
                                directions[xxxx] = 2;
                                break;
                            }
                            case 2: {
                                animTimer[xxxx] = 1;
                                break;
                            }
                            default: {
                                directions[xxxx] = 1;
                            }
                        }
                    } else {
                        switch (directions[xxxx]) {
                            case 0: {
                                directions[xxxx] = 6;
                                break;
                            }
                            case 6: {
                                directions[xxxx] = 2;
                                break;
                            }
                            case 2: {
                                animTimer[xxxx] = 1;
                                break;
                            }
                            default: {
                                directions[xxxx] = 0;
                            }
                        }
                    }
                } else {
                    if (entityType[xxxx] == 5) {
                        switch (directions[xxxx]) {
                            case 1: {
                                animTimer[xxxx] = 0;
                                break;
                            }
                            case 2: {
                                directions[xxxx] = 7;
                                break;
                            }
                            case 7: {
                                directions[xxxx] = 1;
                                break;
                            }
                            default: {
                                directions[xxxx] = 1;
                            }
                        }
                    } else {
                        switch (directions[xxxx]) {
                            case 0: {
                                animTimer[xxxx] = 0;
                                break;
                            }
                            case 2: {
                                directions[xxxx] = 6;
                                break;
                            }
                            case 6: {
                                directions[xxxx] = 0;
                                break;
                            }
                            default: {
                                directions[xxxx] = 0;
                            }
                        }
                    }
                }

                // Range is measured from the point 32 right of and 24 below the turret position,
                // with a limit of 100. Type 5 engages only when slot 0 is more than 20 right and
                // 20 below. Type 6 engages when slot 0 is more than 20 below and less than 35 to
                // the right.
                if (approxDistance(posX[xxxx] + 32, posY[xxxx] + 24, posX[0], posY[0]) > 100) {
                    break;
                }
                if (entityType[xxxx] == 5) {
                    if (posX[0] - posX[xxxx] > 20 && posY[0] - posY[xxxx] > 20) {
                        entityState[xxxx] = 3;
                        return;
                    }
                } else if (entityType[xxxx] == 6) {
                    if (posX[xxxx] - posX[0] > -35 && posY[0] - posY[xxxx] > 20) {
                        entityState[xxxx] = 3;
                        return;
                    }
                } else {
                    break;
                }
                break;
            }
            case 3: {
                // Repeats the engage test from state 2. If it fails, the turret returns to
                // sweeping with a zero timer, so it sweeps on the next tick.
                if (approxDistance(posX[xxxx] + 32, posY[xxxx] + 24, posX[0], posY[0]) <= 100
                        && (entityType[xxxx] == 5 && posX[0] - posX[xxxx] > 20 && posY[0] - posY[xxxx] > 20
                        || entityType[xxxx] == 6 && posX[xxxx] - posX[0] > -35 && posY[0] - posY[xxxx] > 20)) {
                    updateDirection(xxxx, 0);
                    // Facing is clamped to the three directions the type can sweep, so the muzzle
                    // offsets below always have a matching case.
                    if (entityType[xxxx] == 5) {
                        switch (directions[xxxx]) {
                            case 1:
                            case 2:
                            case 7: {
                                break;
                            }
                            default: {
                                directions[xxxx] = 1;
                            }
                        }
                    } else {
                        switch (directions[xxxx]) {
                            case 0:
                            case 2:
                            case 6: {
                                break;
                            }
                            default: {
                                directions[xxxx] = 0;
                            }
                        }
                    }
                    refreshSprite(xxxx);
                    if (actionTimer2[xxxx] <= 0) {
                        // A burst is three shots on consecutive ticks, and the sound plays only on
                        // the first one. After the burst the turret reloads for 5 plus
                        // randomByte(10) ticks.
                        if (delayTimer[xxxx] > 0) {
                            int posXX = 0;
                            int posYY = 0;
                            if (entityType[xxxx] == 5) {
                                switch (directions[xxxx]) {
                                    case 1: {
                                        posXX = 48;
                                        posYY = 18;
                                        break;
                                    }
                                    case 2: {
                                        posXX = 33;
                                        posYY = 46;
                                        break;
                                    }
                                    case 7: {
                                        posXX = 50;
                                        posYY = 30;
                                        break;
                                    }
                                }
                            } else {
                                switch (directions[xxxx]) {
                                    case 0: {
                                        posXX = 0;
                                        posYY = 20;
                                        break;
                                    }
                                    case 2: {
                                        posXX = 24;
                                        posYY = 43;
                                        break;
                                    }
                                    case 6: {
                                        posXX = 8;
                                        posYY = 35;
                                        break;
                                    }
                                }
                            }

                            if (delayTimer[xxxx] == 3) {
                                playSound(5, 1);
                            }
                            spawnEntityAt(xxxx, 20, posXX, posYY, 100, 10);
                            delayTimer[xxxx] = (byte) (delayTimer[xxxx] - 1);
                            return;
                        }

                        actionTimer2[xxxx] = (byte) (randomByte(10) + 5);
                        delayTimer[xxxx] = 3;
                        return;
                    }
                    actionTimer2[xxxx]--;
                    return;
                }
                actionTimer2[xxxx] = 0;
                entityState[xxxx] = 2;
                refreshSprite(xxxx);
                break;
            }
        }
        refreshSprite(xxxx);
    }
}
