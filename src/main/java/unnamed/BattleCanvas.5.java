package unnamed;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.PlayerListener;

public final class BattleCanvas extends GameCanvas implements Runnable, PlayerListener {
    public static final StringBuffer textBuffer = new StringBuffer();
    public int state = 0;
    public Sprite[] sprites = null;
    public Sprite[] enemySprites = null;
    public static int lineHeight = BattleCanvas.font.getHeight() + 1;
    public static boolean cancelPressed;
    public static boolean gameOver2;
    public static boolean finished;
    public static boolean downKey;
    public static boolean clearKey;
    public static int[] crcTable;
    public static int cursorX;
    public static int chunkStart;
    public static int cursorState;
    public static byte[] imageBytes;
    public static byte[] pngHeader = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 0, 0, 0, 0, 8, 3, 0, 0, 0};
    public static int cursorX2;
    public static int lives;
    public static int armor;
    public static int kills;
    public static int deaths;
    public static int bonusCount;
    /**
     * The frame tables are parallel: for any set, slot and row, the id, flag and offset arrays
     * must have the same length.
     */
    public int[][][][] frameIds = new int[7][][][];
    public int[][][][] frameFlags = new int[7][][][];
    public int[][][][] frameOffsetX = new int[7][][][];
    public int[][][][] frameOffsetY = new int[7][][][];
    public static int[] posX;
    public static int[] posY;
    public static byte[] offsetY;
    public static byte[] directions;
    public static int[][] entityCells;
    public static int[] cardOrder;
    public static byte[] entityType;
    public static byte[] entityState;
    public static int[] entityHealth;
    public static byte[] delayTimer;
    public static byte[] actionTimer2;
    public int ammoA;
    public int ammoB;
    public int ammoC;
    public int ammoD;
    public int ammoE;
    public static int mapColumns;
    /**
     * Set whenever slot 0's health changes in applyDamage or removeUnit.
     */
    public boolean dirtyBar = true;
    public boolean dirtyTimer = true;

    private void loadTileSet3() {
        this.frameIds[3] = new int[8][][];
        this.frameFlags[3] = new int[8][][];
        this.frameOffsetX[3] = new int[8][][];
        this.frameOffsetY[3] = new int[8][][];
        this.frameIds[3][0] = new int[][]{{61, 63}};
        this.frameFlags[3][0] = new int[][]{{0, 0}};
        this.frameOffsetX[3][0] = new int[][]{{6, 3}};
        this.frameOffsetY[3][0] = new int[][]{{28, 12}};
        this.frameIds[3][1] = new int[][]{{61, 63}};
        this.frameFlags[3][1] = new int[][]{{0, 1}};
        this.frameOffsetX[3][1] = new int[][]{{6, 9}};
        this.frameOffsetY[3][1] = new int[][]{{28, 12}};
        this.frameIds[3][2] = new int[][]{{61, 65}};
        this.frameFlags[3][2] = new int[][]{{0, 1}};
        this.frameOffsetX[3][2] = new int[][]{{6, 9}};
        this.frameOffsetY[3][2] = new int[][]{{28, 9}};
        this.frameIds[3][3] = new int[][]{{61, 65}};
        this.frameFlags[3][3] = new int[][]{{0, 0}};
        this.frameOffsetX[3][3] = new int[][]{{6, 9}};
        this.frameOffsetY[3][3] = new int[][]{{28, 9}};
        this.frameIds[3][4] = new int[][]{{61, 67}};
        this.frameFlags[3][4] = new int[][]{{0, 0}};
        this.frameOffsetX[3][4] = new int[][]{{6, 7}};
        this.frameOffsetY[3][4] = new int[][]{{28, 11}};
        this.frameIds[3][5] = new int[][]{{61, 67}};
        this.frameFlags[3][5] = new int[][]{{0, 1}};
        this.frameOffsetX[3][5] = new int[][]{{6, 9}};
        this.frameOffsetY[3][5] = new int[][]{{28, 11}};
        this.frameIds[3][6] = new int[][]{{61, 67}};
        this.frameFlags[3][6] = new int[][]{{0, 2}};
        this.frameOffsetX[3][6] = new int[][]{{6, 7}};
        this.frameOffsetY[3][6] = new int[][]{{28, 11}};
        this.frameIds[3][7] = new int[][]{{61, 67}};
        this.frameFlags[3][7] = new int[][]{{0, 3}};
        this.frameOffsetX[3][7] = new int[][]{{6, 9}};
        this.frameOffsetY[3][7] = new int[][]{{28, 11}};
    }

    private void loadTileSet4() {
        this.frameIds[4] = new int[8][][];
        this.frameFlags[4] = new int[8][][];
        this.frameOffsetX[4] = new int[8][][];
        this.frameOffsetY[4] = new int[8][][];
        this.frameIds[4][0] = new int[][]{{73}};
        this.frameFlags[4][0] = new int[][]{{0}};
        this.frameOffsetX[4][0] = new int[][]{{6}};
        this.frameOffsetY[4][0] = new int[][]{{14}};
        this.frameIds[4][1] = new int[][]{{73}};
        this.frameFlags[4][1] = new int[][]{{1}};
        this.frameOffsetX[4][1] = new int[][]{{15}};
        this.frameOffsetY[4][1] = new int[][]{{14}};
        this.frameIds[4][2] = new int[][]{{75}};
        this.frameFlags[4][2] = new int[][]{{0}};
        this.frameOffsetX[4][2] = new int[][]{{17}};
        this.frameOffsetY[4][2] = new int[][]{{16}};
        this.frameIds[4][3] = new int[][]{{75}};
        this.frameFlags[4][3] = new int[][]{{1}};
        this.frameOffsetX[4][3] = new int[][]{{17}};
        this.frameOffsetY[4][3] = new int[][]{{8}};
        this.frameIds[4][4] = new int[][]{{77}};
        this.frameFlags[4][4] = new int[][]{{0}};
        this.frameOffsetX[4][4] = new int[][]{{9}};
        this.frameOffsetY[4][4] = new int[][]{{10}};
        this.frameIds[4][5] = new int[][]{{77}};
        this.frameFlags[4][5] = new int[][]{{3}};
        this.frameOffsetX[4][5] = new int[][]{{16}};
        this.frameOffsetY[4][5] = new int[][]{{10}};
        this.frameIds[4][6] = new int[][]{{77}};
        this.frameFlags[4][6] = new int[][]{{1}};
        this.frameOffsetX[4][6] = new int[][]{{7}};
        this.frameOffsetY[4][6] = new int[][]{{15}};
        this.frameIds[4][7] = new int[][]{{77}};
        this.frameFlags[4][7] = new int[][]{{2}};
        this.frameOffsetX[4][7] = new int[][]{{15}};
        this.frameOffsetY[4][7] = new int[][]{{13}};
    }

    /**
     * Only slots 1, 2 and 7 of the eight are filled here. The remaining slots stay null in all
     * four parallel tables.
     */
    private void loadTileSet5() {
        this.frameIds[5] = new int[8][][];
        this.frameFlags[5] = new int[8][][];
        this.frameOffsetX[5] = new int[8][][];
        this.frameOffsetY[5] = new int[8][][];
        this.frameIds[5][1] = new int[][]{{78, 28, 80, 73}};
        this.frameFlags[5][1] = new int[][]{{0, 1, 0, 1}};
        this.frameOffsetX[5][1] = new int[][]{{25, 17, 2, 28}};
        this.frameOffsetY[5][1] = new int[][]{{5, 7, 18, 13}};
        this.frameIds[5][7] = new int[][]{{78, 28, 80, 77}};
        this.frameFlags[5][7] = new int[][]{{0, 7, 0, 2}};
        this.frameOffsetX[5][7] = new int[][]{{25, 20, 2, 29}};
        this.frameOffsetY[5][7] = new int[][]{{5, 5, 18, 14}};
        this.frameIds[5][2] = new int[][]{{78, 28, 80, 75}};
        this.frameFlags[5][2] = new int[][]{{0, 2, 0, 0}};
        this.frameOffsetX[5][2] = new int[][]{{25, 24, 2, 30}};
        this.frameOffsetY[5][2] = new int[][]{{5, 6, 18, 16}};
    }

    /**
     * Only slots 0, 2 and 6 of the eight are filled here. The remaining slots stay null in all
     * four parallel tables.
     */
    private void loadTileSet6() {
        this.frameIds[6] = new int[8][][];
        this.frameFlags[6] = new int[8][][];
        this.frameOffsetX[6] = new int[8][][];
        this.frameOffsetY[6] = new int[8][][];
        this.frameIds[6][0] = new int[][]{{82, 28, 81, 73}};
        this.frameFlags[6][0] = new int[][]{{0, 0, 0, 0}};
        this.frameOffsetX[6][0] = new int[][]{{4, 20, 4, 6}};
        this.frameOffsetY[6][0] = new int[][]{{7, 9, 17, 16}};
        this.frameIds[6][6] = new int[][]{{82, 28, 81, 77}};
        this.frameFlags[6][6] = new int[][]{{0, 6, 0, 1}};
        this.frameOffsetX[6][6] = new int[][]{{4, 17, 4, 13}};
        this.frameOffsetY[6][6] = new int[][]{{7, 7, 17, 15}};
        this.frameIds[6][2] = new int[][]{{82, 28, 81, 75}};
        this.frameFlags[6][2] = new int[][]{{0, 2, 0, 0}};
        this.frameOffsetX[6][2] = new int[][]{{4, 14, 4, 19}};
        this.frameOffsetY[6][2] = new int[][]{{7, 7, 17, 17}};
    }

    /**
     * Each loader replaces only its own first index, so the call order does not matter.
     */
    private void loadAllTileSets() {
        this.loadLevel0Tiles();
        this.loadLevel1Tiles();
        this.loadLevel2Tiles();
        this.loadTileSet3();
        this.loadTileSet4();
        this.loadTileSet5();
        this.loadTileSet6();
    }

    /**
     * Compares by reference, so only those exact sprite instances change the default of 8. If both
     * entries hold the same instance, -20 wins.
     */
    private int getClearance(Sprite sprite) {
        int clearance = 8;
        if (sprite == this.sprites[48]) {
            clearance = 4;
        }

        if (sprite == this.sprites[3]) {
            clearance = -20;
        }

        return clearance;
    }

    private static int getAttackRange(int type) {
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

        // Applies to every type, including unlisted ones, so an unknown type yields -2 instead of
        // 0 when slot 0's type is 1. The same holds for the move, defense and health tables, with
        // +2 or -2.
        if (entityType[0] == 1) {
            range -= 2;
        }

        return range;
    }

    private static int getMoveRange(int type) {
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

    private static int getDefenseValue(int type) {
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

    private static int getHealthBonus(int type) {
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

    private static int getDirectionDx(int index) {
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

    private static int getDirectionDy(int index) {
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

    /**
     * Requires distance at most 90 and an unobstructed line to slot 0, ignoring facing.
     */
    private boolean isPathClear(int index) {
        if (approxDistance(posX[index], posY[index], posX[0], posY[0]) > 90) {
            return false;
        } else {
            return !isLineBlocked(posX[0], posY[0], posX[index], posY[index]);
        }
    }

    /**
     * True only when slot 0 is within 90, lies on the side this unit faces, and the line between
     * them is unobstructed. Ties such as heroX == entityX count as the left or up side.
     */
    private boolean canMoveDirection(int index) {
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
        // Types 11 and 7 see to 100 instead of 90. Both bounds are inclusive.
        if (entityType[index] == 11 || entityType[index] == 7) {
            range = 100;
        }

        if (approxDistance(posX[index], posY[index], posX[0], posY[0]) <= range) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns every other live unit of type 2 or 7 toward the given slot. The unit must be active,
     * within 90 of that slot, unable to see slot 0, and not already in state 3. Slot 0 itself is
     * never changed.
     */
    private void chaseTarget(int index) {
        for(int i = posX.length - 1; i >= 1; --i) {
            if (posX[i] != -1979 && (entityType[i] == 2 || entityType[i] == 7) && isActive(i) && isInRange(i, index) && !isPathClear(i) && entityState[i] != 3) {
                this.updateDirection(i, index);
                entityState[i] = 1;
                actionTimer2[i] = 30;
            }
        }

    }

    /**
     * Uses the screen layout 0 left, 1 right, 2 down, 3 up, 4 up-left, 5 up-right, 6 down-left, 7
     * down-right. Clockwise follows 0, 4, 3, 5, 1, 7, 2, 6 and back to 0. Counterclockwise is the
     * reverse. Other values are left unchanged.
     */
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
        // Types 4, 5 and 6 aim from an offset point instead of their stored position.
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

        // An 8-pixel dead zone on each axis snaps to a straight direction. If x is within 8 and y
        // is equal, the direction is left unchanged, but the sprite is still refreshed.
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
        boolean hasMoved = false;
        // A cell value of -1 ends the route. The index is set to the last entry and the unit does
        // not move this call.
        if (entityCells[index][cardOrder[index]] == -1) {
            cardOrder[index] = entityCells[index].length - 1;
            return false;
        } else {
            // Cells are row-major tile indices turned into pixels. With 40 columns, cell 85 lands
            // at x 40, y 16.
            int targetX = entityCells[index][cardOrder[index]] % mapColumns * 8;
            int targetY = entityCells[index][cardOrder[index]] / mapColumns * 8;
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
                        // The walk stops at the first sub-step whose distance from the start
                        // reaches speed, so one call can move slightly more than speed. If speed
                        // is never reached, truncated increments can leave the unit a pixel short,
                        // for example 85 * 24 >> 8 = 7 instead of 8, and a later call closes the
                        // gap.
                        if (approxDistance(posX[index], posY[index], currentX >> 8, currentY >> 8) >= speed) {
                            i = totalSteps;
                        }
                    }

                    stepX = currentX >> 8;
                    stepY = currentY >> 8;
                    hasMoved = stepX != posX[index] || stepY != posY[index];
                    // Directions are chosen in two passes. X picks left (0) or right (1). A y
                    // change then upgrades them to 4/5 (up) or 6/7 (down), or, with no x change,
                    // sets 3 (up) or 2 (down). A pure y move leaves no stale 0/1 because of the
                    // else branches.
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

                return hasMoved;
            }
        }
    }

    /**
     * Enters state 3 and clears both timers only when canMoveDirection holds, that is, when slot 0
     * is visible in the facing direction.
     */
    private boolean stopIfBlocked(int index) {
        if (this.canMoveDirection(index)) {
            entityState[index] = 3;
            actionTimer2[index] = 0;
            delayTimer[index] = 0;
            return true;
        } else {
            return false;
        }
    }

    private void applyDamage(int index) {
        delayTimer[index] = 3;
        this.refreshSprite(index);
        int distance;
        int damage;
        // The strict < 100 bound comes before any line-of-sight check, so walls do not shield slot
        // 0 here.
        if ((distance = approxDistance(posX[index], posY[index], posX[0], posY[0])) < 100) {
            lives = 5;
            this.dirtyTimer = true;
            // Shifting binds looser than subtraction and multiplication, so this is ((100 -
            // distance) << 16) / 25600 * 5120 >> 16, roughly (100 - distance) / 5 with truncation
            // at each step. Distance 0 gives 20, distance 20 gives 15, and distance 90 gives 1,
            // which the floor below raises to 5.
            damage = (100 - distance << 8 << 8) / 25600 * 5120 >> 8 >> 8;
            if (damage < 5) {
                damage = 5;
            }

            entityHealth[0] -= damage;
            this.dirtyBar = true;
        }

    }

    /**
     * Removal happens only when slot 0 lies within 6 pixels horizontally and 0 to 17 pixels below
     * this unit. The unit's remaining health is then taken from slot 0 and its slot is freed.
     */
    private void removeUnit(int index) {
        int dx = posX[0] - posX[index];
        int dy = posY[0] - posY[index];
        if (dx >= -6 && dx <= 6) {
            if (dy >= 0 && dy <= 17) {
                this.enemySprites[index] = null;
                posX[index] = -1979;
                lives = 5;
                this.dirtyTimer = true;
                entityHealth[0] -= entityHealth[index];
                this.dirtyBar = true;
            }
        }

    }

    /**
     * A slot is inactive when free or in state 6 or 7. Every other state counts as active.
     */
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
}
