package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordEnumeration;

// Game canvas: draws the play field, unit and bullet sprites with their effects,
// the status bar and the statistics screen.
public final class BattleCanvas extends GameCanvas implements Runnable, PlayerListener {
    public static final StringBuffer textBuffer = new StringBuffer();
    public int state = 0;
    public Sprite[] sprites = null;
    public Sprite[] enemySprites = null;
    public static int lineHeight = BattleCanvas.font.getHeight() + 1;
    public static boolean paused;
    public RecordEnumeration recordEnum = null;
    public static int bestScore = 9999;
    public static int keyState = 0;
    public static boolean paused2;
    public static boolean gameOver3;
    public static boolean finished;
    private String[] messages = new String[6];
    private boolean[] playerStarted = new boolean[6];
    public static int cursorX2;
    public static int lives;
    public static int lives2;
    public static int health;
    public static int hitCount;
    public static int ammo2;
    public static int deathCount;
    public static int ammo3;
    public static long startTime;
    public static int animFrames;
    public static int kills;
    public static int deaths;
    public static int bonusCount;
    public int[][][][] frameIds = new int[7][][][];
    public int[][][][] frameFlags = new int[7][][][];
    public int[][][][] frameOffsetX = new int[7][][][];
    public int[][][][] frameOffsetY = new int[7][][][];
    public static int[] posX;
    public static int[] posY;
    public static byte[] offsetX;
    public static byte[] offsetY;
    public static byte[] directions;
    public static byte[] colorBytes;
    public static int[][] entityCells;
    public static byte[] entityType;
    public static byte[] entityState;
    public static int[] entityHealth;
    public static byte[] actionTimer2;
    public static byte[] animTimer;
    public int enemyTotal;
    public int exitIndex;
    public static final int boardBottom;
    public LayerManager layers;
    public byte[] entityKind;
    public int[] bulletHealth;
    public byte[] faceData2;
    public int[] spriteIds;
    public int[] dirs;
    public int[] bulletX;
    public int[] bulletY;
    public static final int[] colorRamp;
    public int scrollX = 0;
    public int scrollY = 0;
    public int animTick = 0;
    public int blinkPhase = 0;
    public int blinkCounter = 0;
    public boolean needsRedraw = true;
    public boolean dirtyBar = true;
    public boolean dirtyScore = true;
    public boolean dirtyTimer = true;
    public Image backBuffer = null;
    public int bufOriginX = 0;
    public int bufOriginY = 0;
    public Sprite[] cardSprites = null;
    public int[] drawOrder = null;
    public int[] drawX = null;
    public int[] drawY = null;
    public int[] drawSortY = null;
    public int[] drawFrameNo = null;
    public static boolean useAltPalette;
    public static int bankLimit;
    public static int camY;
    public static boolean bossAlive;

    /**
     * Draws the explosion layers of a unit in state 6 only, with per-type offsets. Half of
     * animTimer is passed as the shared progress value.
     */
    private void drawUnitEffects(Graphics graphics, int index) {
        byte stateValue;
        if ((stateValue = entityState[index]) != 6) return;
        byte type = entityType[index];
        int x = posX[index] - bankLimit;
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

    private void drawBlob(Graphics graphics, int index) {
        int x = bulletX[index] - bankLimit;
        int y = bulletY[index] - camY;
        if (entityKind[index] == 10) {
            int half = faceData2[index] / 2;
            drawFrameSprite(graphics, 100, 0, 5, half, x + 3, y + 5);
            drawFrameSprite(graphics, 98, 3, 9, half, x + 1, y + 3);
            drawFrameSprite(graphics, 100, 4, 9, half, x + 7, y + 9);
            drawFrameSprite(graphics, 98, 6, 12, half, x + 1, y + 14);
            drawFrameSprite(graphics, 97, 6, 10, half, x + 13, y + 7);
        }
    }

    private void drawUnit2(Graphics graphics, int index) {
        if (entityState[index] != 6 && enemySprites[index] != null) {
            Sprite sprite;
            (sprite = enemySprites[index]).setPosition(posX[index] - bankLimit - 1, posY[index] - camY - 1);
            sprite.paint(graphics);
            Sprite marker = sprites[96];
            // Uses coordinate pairs at entityCells 2-3, 4-5 and 6-7. The first two pairs draw
            // frames 0 and 1, the third only frame 1, and jitter grows with k.
            for (int k = 1; k < 4; k++) {
                if (entityCells[index][k * 2] != -1979) {
                    int px = entityCells[index][k * 2];
                    int py = entityCells[index][k * 2 + 1];
                    if (k < 3) {
                        marker.setFrame(0);
                        marker.setPosition(px + randomInt(2) - bankLimit, py + randomInt(2) - camY);
                        marker.paint(graphics);
                    }
                    marker.setFrame(1);
                    marker.setPosition(px + randomInt(k + 1) - bankLimit, py + randomInt(k + 1) - camY);
                    marker.paint(graphics);
                }
            }
        } else if (entityState[index] != 6) {
            int color = 16766225;
            if (useAltPalette) {
                int remaining;
                // Maps elapsed time onto colorRamp in fixed point. Example: remaining 5, animTimer
                // 10, ramp length 5 give (5 << 16) / 2560 = 128, then 128 * 1024 >> 16 = 2.
                // animTimer must be non-zero, and the index stays within 0..length-1 only while
                // remaining is between 0 and animTimer.
                int colorIndex = ((remaining = animTimer[index] - actionTimer2[index]) << 8 << 8) / (animTimer[index] << 8) * (colorRamp.length - 1 << 8) >> 8 >> 8;
                color = colorRamp[colorIndex];
            }
            graphics.setColor(color);
            graphics.fillRect(posX[index] - bankLimit, posY[index] - camY, 2, 2);
        }
    }

    private void drawSpriteFrames(Graphics graphics, int index) {
        int x = posX[index];
        int y = posY[index];
        byte type = entityType[index];
        byte dir = directions[index];
        int length = this.frameIds[type][dir][0].length;
        // Nothing is drawn once animTimer reaches 14.
        for (int frame = 0; frame < length && animTimer[index] < 14; frame++) {
            byte stateValue = entityState[index];
            byte timerValue = actionTimer2[index];
            Sprite sprite;
            Sprite sprite1;
            int[] frames;
            int frameIdx;
            // Part 28 is swapped for a frame from table [2][18] indexed by actionTimer2 while in
            // state 6, and skipped entirely in state 7.
            if (this.frameIds[type][dir][0][frame] == 28 && (stateValue == 6 || stateValue == 7)) {
                if (stateValue == 7) continue;
                (sprite = this.sprites[this.frameIds[2][18][timerValue][0]]).setPosition(x - bankLimit + this.frameOffsetX[type][dir][0][frame], y - camY + this.frameOffsetY[type][dir][0][frame]);
                sprite1 = sprite;
                frames = this.frameFlags[2][18][timerValue];
                frameIdx = 0;
            } else {
                (sprite = this.sprites[this.frameIds[type][dir][0][frame]]).setPosition(x - bankLimit + this.frameOffsetX[type][dir][0][frame], y - camY + this.frameOffsetY[type][dir][0][frame]);
                sprite1 = sprite;
                frames = this.frameFlags[type][dir][0];
                frameIdx = frame;
            }
            sprite1.setFrame(frames[frameIdx]);
            sprite.paint(graphics);
        }
        if (type == 3) {
            drawProgressBar(graphics, x - bankLimit + 10 - 3, y - camY + 5, 20, 3, 1000, entityHealth[index]);
        }
    }

    /**
     * True when the 208x208 view is no longer fully inside the back buffer, so the buffer must be
     * repainted around the current camera.
     */
    private boolean isOffScreen() {
        if (bankLimit < this.bufOriginX) {
            return true;
        }
        if (bankLimit + 208 > this.bufOriginX + this.scrollX) {
            return true;
        }
        if (camY < this.bufOriginY) {
            return true;
        }
        return camY + 208 > this.bufOriginY + this.scrollY;
    }

    private void updateBuffer() {
        Graphics graphics = this.backBuffer.getGraphics();
        // Centres the 312 px buffer on the view, giving a 52 px margin on each side. The buffer
        // then covers world x from bankLimit-52 to bankLimit+260, so scrolling up to 52 px needs
        // no repaint.
        int originX = (this.scrollX - 208) / 2;
        int originY = (this.scrollY - 208) / 2;
        this.layers.paint(graphics, originX - bankLimit, originY - camY);
        this.bufOriginX = bankLimit - originX;
        this.bufOriginY = camY - originY;
    }

    private void drawWorld(Graphics graphics) {
        // The world uses rows 0..188; rows 189..207 belong to the status bar, which is clipped
        // separately further down.
        graphics.setClip(0, 0, 208, 189);
        BattleCanvas self;
        int nextAnim;
        // animTick cycles 0,1,2,3,4. Marker and exit-arrow blinking both depend on this five-step
        // period.
        if (this.animTick < 4) {
            self = this;
            nextAnim = self.animTick + 1;
        } else {
            self = this;
            nextAnim = 0;
        }
        self.animTick = nextAnim;
        BattleCanvas self1;
        int nextBlink;
        // blinkCounter ping-pongs 0..3: it rises while blinkPhase is 0 and falls while it is 1. It
        // is used as a vertical bob offset.
        if (this.blinkPhase == 0) {
            if (this.blinkCounter < 3) {
                this.blinkCounter++;
            } else {
                self1 = this;
                nextBlink = 1;
                self1.blinkPhase = nextBlink;
            }
        } else if (this.blinkCounter > 0) {
            this.blinkCounter--;
        } else {
            self1 = this;
            nextBlink = 0;
            self1.blinkPhase = nextBlink;
        }
        if (this.backBuffer == null) {
            this.scrollX = 312;
            this.scrollY = 312;
            this.backBuffer = Image.createImage(this.scrollX, this.scrollY);
            this.updateBuffer();
        }
        if (this.isOffScreen()) {
            this.updateBuffer();
        }
        // Anchor 20 is TOP|LEFT. The offset places the buffer's world origin under the camera.
        graphics.drawImage(this.backBuffer, -(bankLimit - this.bufOriginX), -(camY - this.bufOriginY), 20);
        // These six lists are parallel. Every add below must go to all of them in the same order,
        // or sortSprites and the draw loop will pair the wrong values.
        clearObjectArray(this.cardSprites);
        fillEmptyIntSlots(this.drawOrder);
        fillEmptyIntSlots(this.drawX);
        fillEmptyIntSlots(this.drawY);
        fillEmptyIntSlots(this.drawSortY);
        fillEmptyIntSlots(this.drawFrameNo);
        int topEntity;
        // Slots holding -1979 are empty and are skipped. This sentinel is shared by posX, bulletX
        // and entityCells.
        for (int index = topEntity = this.bulletX.length - 1; index >= 0; index--) {
            int spriteId = this.spriteIds[index];
            if (this.bulletX[index] != -1979) {
                int px = this.bulletX[index];
                int py = this.bulletY[index];
                Sprite sprite;
                if ((sprite = this.sprites[spriteId]) != null) {
                    if (this.entityKind[index] == 11) {
                        int newY;
                        if (this.dirs[index] == 0) {
                            px += this.faceData2[index];
                            newY = py - this.faceData2[index] / 2;
                        } else {
                            px -= this.faceData2[index];
                            newY = py + this.faceData2[index] / 2;
                        }
                        py = newY;
                    }
                    // A bullet is drawn only while its health is positive or its faceData2 has not
                    // passed 25.
                    if (isInView(px, py, px + sprite.getWidth(), py + sprite.getHeight()) && (this.bulletHealth[index] > 0 || this.faceData2[index] <= 25)) {
                        // Blocking tiles join the depth-sorted list keyed on their base (py plus
                        // radius). Other bullet sprites are painted immediately, so they end up
                        // beneath everything sorted.
                        if (isBlockingTile(spriteId)) {
                            addObject(this.cardSprites, sprite);
                            addIntToSlot(this.drawOrder, index);
                            addIntToSlot(this.drawX, px);
                            addIntToSlot(this.drawY, py);
                            addIntToSlot(this.drawSortY, py + getTileRadius(spriteId, this.dirs[index]));
                            addIntToSlot(this.drawFrameNo, this.dirs[index]);
                        } else {
                            sprite.setPosition(px - bankLimit, py - camY);
                            Sprite sprite1;
                            int newFrame;
                            if (spriteId != 35 && spriteId != 37 && spriteId != 39) {
                                sprite1 = sprite;
                                newFrame = this.dirs[index];
                            } else {
                                sprite1 = sprite;
                                // animTick / 2 % 2 alternates dir and dir+1: ticks 0-1 give dir,
                                // 2-3 give dir+1, and 4 gives dir again.
                                newFrame = this.dirs[index] + this.animTick / 2 % 2;
                            }
                            sprite1.setFrame(newFrame);
                            sprite.paint(graphics);
                        }
                    }
                }
            }
        }
        int topUnit;
        // Types 100-102 are never sorted or drawn here; 102 is drawn only as a blinking marker
        // further down.
        for (int unit = topUnit = this.posX.length - 1; unit >= 0; unit--) {
            byte type;
            if (this.posX[unit] != -1979 && (type = entityType[unit]) != 100 && type != 101 && type != 102) {
                if (type != 21 && type != 20) {
                    int px = this.posX[unit] + this.offsetX[unit];
                    int py = this.posY[unit] + this.offsetY[unit];
                    // A coarse 60x60 cull first, before the exact sprite-size test below.
                    if (!isInView(px, py, px + 60, py + 60)) continue;
                    if (type != 5 && type != 6 && type != 3) {
                        int sortY = this.posY[unit] - getClearance(this.enemySprites[unit]);
                        if (isInView(px, py, px + this.enemySprites[unit].getWidth(), py + this.enemySprites[unit].getHeight())) {
                            addObject(this.cardSprites, this.enemySprites[unit]);
                            // Units are stored as 1000 + unit so the draw loop can tell them from
                            // bullet indices. This requires fewer than 1000 bullet slots.
                            addIntToSlot(this.drawOrder, 1000 + unit);
                            addIntToSlot(this.drawX, px);
                            if (type == 14 || type == 13) {
                                py -= this.blinkCounter;
                                sortY -= this.blinkCounter;
                            }
                            if (type == 12) {
                                py -= this.blinkCounter / 2;
                                sortY -= this.blinkCounter / 2;
                            }
                            addIntToSlot(this.drawY, py);
                            addIntToSlot(this.drawSortY, sortY);
                            addIntToSlot(this.drawFrameNo, colorBytes[unit]);
                        }
                    } else {
                        // Types 3, 5 and 6 are multi-part sprites drawn at once, outside the depth
                        // sort.
                        drawSpriteFrames(graphics, unit);
                        drawUnitEffects(graphics, unit);
                    }
                } else {
                    drawUnit2(graphics, unit);
                }
            }
        }
        // Sorts only the filled range 0..count-1; an empty list gives -1 as the upper bound.
        sortSprites(this.cardSprites, this.drawOrder, this.drawX, this.drawY, this.drawSortY, this.drawFrameNo, 0, countNonNull(this.cardSprites) - 1);
        int sortedCount = countIntSlots(this.drawOrder);
        for (int unit = 0; unit < sortedCount; unit++) {
            Sprite sprite = (Sprite) getNonNullAt(this.cardSprites, unit);
            int slot = getIntAt(this.drawOrder, unit);
            int flag = 0;
            if (slot >= 1000) {
                int u = slot - 1000;
                // A dying type 12 unit hides its body once animTimer passes 14, but its effects
                // are still drawn.
                if (entityType[u] == 12 && entityState[u] == 6 && animTimer[u] > 14) {
                    flag = 1;
                }
            }
            if (flag == 0) {
                sprite.setFrame(getIntAt(this.drawFrameNo, unit));
                sprite.setPosition(getIntAt(this.drawX, unit) - bankLimit, getIntAt(this.drawY, unit) - camY);
                sprite.paint(graphics);
            }
            if (slot < this.bulletX.length) {
                drawNode(graphics, unit);
            }
            if (slot >= 1000) {
                drawUnit(graphics, unit);
                drawUnitEffects(graphics, slot - 1000);
            }
        }
        int topEntity2;
        // Effects of dying types 20/21 are drawn after the sorted pass so they appear above every
        // sprite.
        for (int k = topEntity2 = this.posX.length - 1; k >= 0; k--) {
            if (this.posX[k] != -1979) {
                byte type = entityType[k];
                if (entityState[k] == 6 && (type == 21 || type == 20) && this.enemySprites[k] != null) {
                    drawUnitEffects(graphics, k);
                }
            }
        }
        drawParticles(graphics);
        // Markers show on ticks 0 and 1 only, which makes them blink.
        if (this.animTick < 2) {
            int topMarker;
            for (int index = topMarker = this.posX.length - 1; index >= 0; index--) {
                byte type;
                if (this.posX[index] != -1979 && (type = entityType[index]) == 102) {
                    Sprite sprite;
                    (sprite = this.sprites[95]).setFrame(0);
                    sprite.setPosition(this.posX[index] - bankLimit + 9, this.posY[index] - camY + 12);
                    sprite.paint(graphics);
                }
            }
        }
        if (this.enemyTotal == 0) {
            int x = this.posX[this.exitIndex] - bankLimit;
            int y = this.posY[this.exitIndex] - camY;
            int frame = 0;
            Sprite sprite;
            int shown;
            // When the exit is off screen, the arrow is clamped to the screen edge and its frame
            // chosen by that edge. The bottom check runs last, so it wins over left/right. The
            // arrow appears on ticks 2-4 only.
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
                    // The bottom limit keeps the arrow above the status bar sprite.
                    if (y > 208 - limit) {
                        y = 208 - limit;
                        frame = 1;
                    }
                    if (y < 0) {
                        y = 0;
                    }
                    this.sprites[86].setPosition(x, y);
                    sprite = this.sprites[86];
                    shown = frame;
                    sprite.setFrame(shown);
                    this.sprites[86].paint(graphics);
                }
            } else {
                int pad = 0;
                this.sprites[86].setPosition(x + 11, y + 11 - this.blinkCounter);
                sprite = this.sprites[86];
                shown = 1;
                sprite.setFrame(shown);
                this.sprites[86].paint(graphics);
            }
        }
        if (hitCount > 0) {
            drawLabel(graphics, this.posX[0] - bankLimit, this.posY[0] - camY, lineHeight + 10, this.getString("39"), true, 20, hitCount);
        }
        if (ammo2 > 0) {
            drawLabel(graphics, this.posX[0] - bankLimit, this.posY[0] - camY, lineHeight + 10, this.getString("40"), true, 20, ammo2);
        }
        if (bossAlive) {
            drawSimpleLabel(graphics, this.posX[0] - bankLimit, this.posY[0] - camY, lineHeight + 4, this.getString("41"));
        }
        // The status bar is repainted only when some dirty flag is set. needsRedraw is cleared
        // last, in the score block, so every block sees it.
        if (!this.needsRedraw && !this.dirtyTimer && !this.dirtyBar && !this.dirtyScore) return;
        graphics.setClip(0, 189, 208, 19);
        if (this.needsRedraw) {
            this.sprites[110].paint(graphics);
        }
        if (this.needsRedraw || this.dirtyTimer) {
            Sprite sprite = null;
            // entityType[0] must be 0 or 1; otherwise sprite stays null and setFrame throws.
            if (entityType[0] == 0) sprite = this.sprites[104];
            if (entityType[0] == 1) sprite = this.sprites[102];
            sprite.setFrame(lives == 0 ? 0 : 1);
            sprite.paint(graphics);
            int iconFrame = 0;
            // lives2 values other than those listed show icon frame 0.
            switch (lives2) {
                case 32: iconFrame = 2; break;
                case 64: iconFrame = 3; break;
                case 256: iconFrame = 4; break;
                case 512: iconFrame = 5; break;
                case 4: iconFrame = 1; break;
            }
            this.sprites[106].setFrame(iconFrame);
            this.sprites[106].paint(graphics);
            // The extra indicator is not drawn for lives2 values 4 and 2.
            if (lives2 != 4 && lives2 != 2) {
                int barX = 208 - this.sprites[95].getWidth() - 25;
                int digitFrame = 1;
                switch (lives2) {
                    case 32: digitFrame = 3; break;
                    case 64: digitFrame = 2; break;
                }
                this.sprites[95].setPosition(barX, 195);
                this.sprites[95].setFrame(digitFrame);
                this.sprites[95].paint(graphics);
            }
            // lives counts down one step per repaint. The timer area keeps refreshing until it
            // reaches 0, showing frame 1 while positive.
            if (lives > 0) {
                lives--;
            } else {
                this.dirtyTimer = false;
            }
        }
        if (this.needsRedraw || this.dirtyBar) {
            // Health to bar width in fixed point, scaling 0..100 onto 204 px (25600 is 100 << 8).
            // Example: health 50 gives 3276800 / 25600 = 128, then 128 * 52224 >> 16 = 102 px.
            // Health above 100 draws past the frame.
            int barWidth = (entityHealth[0] << 8 << 8) / 25600 * (204 << 8) >> 8 >> 8;
            int barY = 208 - this.sprites[110].getHeight() + 2;
            graphics.setColor(0);
            graphics.fillRect(2, barY, 204, 1);
            graphics.setColor(65280);
            graphics.fillRect(2, barY, barWidth, 1);
            this.dirtyBar = false;
        }
        if (this.needsRedraw || this.dirtyScore) {
            textBuffer.setLength(0);
            switch (lives2) {
                case 32: textBuffer.append(animFrames); break;
                case 64: textBuffer.append(kills); break;
                case 256: textBuffer.append(deaths); break;
                case 512: textBuffer.append(bonusCount); break;
            }
            graphics.setColor(15060112);
            graphics.fillRect(126, 198, 18, 5);
            // Right-aligns up to three 5 px digits from x 126. Example: "7" starts at 136. Four
            // digits would start left of the cleared box.
            int scoreX = 126 + (3 - textBuffer.length()) * 5;
            this.drawNumber(textBuffer.toString(), scoreX, 198, graphics);
            this.dirtyScore = false;
            this.needsRedraw = false;
        }
    }

    private void drawStats(Graphics graphics) {
        drawBackground(graphics);
        int zero = 0;
        int lineStep = lineHeight + 1;
        graphics.setColor(3211264);
        graphics.setClip(0, 0, 208, 208);
        drawCenteredString(getString("21"), 69, graphics);
        int top;
        int rowY = (top = 69 + lineHeight) + lineHeight;
        // Rows are clipped to the column from x 69 to 194.
        graphics.setClip(69, 0, 126, 208);
        if (cursorX2 == 0) {
            textBuffer.setLength(0);
            textBuffer.append(deathCount);
            drawLeftString(getString("28"), rowY, graphics);
            drawRightString(textBuffer.toString(), rowY, graphics);
            int row2 = rowY + lineStep;
            textBuffer.setLength(0);
            textBuffer.append(ammo3);
            drawLeftString(getString("29"), row2, graphics);
            drawRightString(textBuffer.toString(), row2, graphics);
            int row3 = row2 + lineStep;
            // Percentage in 16.16 fixed point; 25600 is 100 << 8. Example: ammo3 = 3 and
            // deathCount = 4 give 196608 / 1024 = 192, then 192 * 25600 >> 16 = 75. deathCount
            // must be non-zero whenever cursorX2 is 0.
            int percent = (ammo3 << 8 << 8) / (deathCount << 8) * 25600 >> 8 >> 8;
            textBuffer.setLength(0);
            textBuffer.append(percent);
            textBuffer.append("%");
            drawLeftString(getString("27"), row3, graphics);
            drawRightString(textBuffer.toString(), row3, graphics);
            rowY = row3 + lineStep;
        }
        // startTime is read as a duration in milliseconds. Example: 125000 gives minutes 2 and
        // seconds 5, printed as 2:05 with the zero pad.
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
