package unnamed;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.PlayerListener;

public final class BattleCanvas extends GameCanvas implements Runnable, PlayerListener {
    public static final StringBuffer textBuffer = new StringBuffer();
    public int cursorIndex = 0;
    public int state = 0;
    public Sprite[] sprites = null;
    public Sprite[] enemySprites = null;
    public Sprite backSprite = null;
    public static Font font = Font.getFont(0, 0, 8);
    /**
     * The extra pixel gives one line of spacing between text rows. The value is computed once,
     * when the class loads.
     */
    public static int lineHeight = BattleCanvas.font.getHeight() + 1;
    public DataOutputStream saveOutput = null;
    public static int bestScore = 9999;
    public static boolean paused2;
    public static boolean gameOver3;
    public static boolean finished;
    public static boolean downKey;
    public static boolean clearKey;
    private boolean[] playerStarted = new boolean[6];
    public static int cursorY;
    public static int score;
    public static int lives;
    public static int lives2;
    public static int coins;
    public static int gold;
    public static int hitCount;
    public static int kills;
    public static boolean canUndo;
    public static boolean hasMoved;
    public static int[] posX;
    public static int[] posY;
    public static byte[] offsetX;
    public static byte[] offsetY;
    public static byte[] directions;
    public static byte[] entityType;
    public static byte[] entityState;
    public static int[] entityHealth;
    public static byte[] delayTimer;
    public int currentLevel = -1;
    public byte[] entityKind;
    public int[] bulletHealth;
    public byte[] nodeGroups;
    public byte[] linkIndex;
    public int[] spriteIds;
    public int[] bulletX;
    public int[] bulletY;
    public static int screenState;
    public static final int margin;
    public static final int cardSpacingY;
    public int panelWidth = 148;
    public int[] drawOrder = null;
    public int[] drawX = null;
    public int[] drawY = null;
    public int[] drawAux = null;
    public static int bankLimit;
    public static int camY;
    public static boolean dealing;
    public static boolean listMode;
    public Vector listItems = null;
    public static int linesPerPage;
    public static int pageIndex;
    public static int pageCount;
    public static int highlightRow;
    private Vector mainItems = null;
    private Vector foundationPiles = null;
    private Vector deckPiles = null;
    public int animStep = 0;

    private void drawSlotMenu(Graphics graphics) {
        int rowStep = lineHeight + 4;
        this.drawBackground(graphics);
        graphics.setColor(3211264);
        drawLeftString(getString("34"), 208 - rowStep, graphics);
        int rowY = 69 + rowStep * 2;
        int cellX = 208 - margin * 2 + margin / 2;

        for (int slot = 0; slot < 3; ++slot) {
            int cellY = rowY + cardSpacingY;
            int targetY = cellY + lineHeight;
            // slide the cell in while the menu is still animating (fixed-point progress)
            if (this.animStep < 14 - slot * 2) {
                // cellY minus targetY always equals -lineHeight, so the cell starts one text line
                // above the top edge and slides down from there.
                cellY -= targetY;
                if (this.animStep > 3) {
                    // This is fixed-point scaling. The first division gives the progress in 1/256
                    // steps, and the final shift turns it into pixels of targetY. For slot 0 at
                    // animStep 8: (5<<16)/(14<<8) is 91, and 91*(100<<8)>>16 is 35 for a targetY
                    // of 100. The fraction is truncated, so the offset can come out about a pixel
                    // short.
                    cellY += (this.animStep - 3 << 16) / (14 - slot * 2 << 8) * (targetY << 8) >> 16;
                }
            }

            graphics.setColor(13413483);
            // The highlight waits until animStep reaches 15, after even the longest slide (14) has
            // finished.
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
        // The labels are built on the first draw and reused for as long as deckPiles stays
        // non-null. A findSlot result of -1 gives the empty label. Any other result is shown
        // one-based.
        if (this.deckPiles == null) {
            this.deckPiles = new Vector();

            for (int slot = 0; slot < 3; ++slot) {
                int saved;
                if ((saved = findSlot(slot)) == -1) {
                    this.deckPiles.addElement(getString("35"));
                } else {
                    this.deckPiles.addElement(new StringBuffer().append(getString("36")).append(saved + 1).toString());
                }
            }
        }

        for (int slot = 0; slot < 3; ++slot) {
            // A row's label appears only after that row's slide has ended. The step thresholds
            // match the loop above.
            if (this.animStep > 14 - slot * 2) {
                drawRightString(this.deckPiles.elementAt(slot).toString(), rowY, graphics);
            }

            rowY += rowStep;
        }

    }

    private void drawInfoScreen(Graphics graphics) {
        int rowStep = lineHeight + 4;
        this.drawBackground(graphics);
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(3211264);
        drawCenteredString(getString("37"), 104, graphics);
        graphics.setClip(0, 0, 196, 208);
        // The shared buffer must be emptied before each reuse, because it is static and keeps
        // earlier text.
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
        // The clip is inset 5 pixels inside the frame. Its fixed width of 138 equals the initial
        // panelWidth of 148 minus 5 on each side.
        graphics.setClip(35, top + 5, 138, height);
    }

    private void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        Sprite corner;
        // The vertical corner offsets also use the sprite width, so the corner frames must be
        // square.
        int cornerSize = (corner = this.backSprite).getWidth();
        graphics.setColor(15586710);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(3211264);
        // drawRect covers width+1 pixels, hence the -1. Each nested rectangle is inset by 1 pixel
        // per side.
        graphics.drawRect(x, y, width - 1, height - 1);
        graphics.drawRect(x + 2, y + 2, width - 5, height - 5);
        graphics.setColor(9853184);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        graphics.setColor(8746333);
        graphics.drawRect(x + 3, y + 3, width - 7, height - 7);
        // The frames are used in this order: top-left, top-right, bottom-left, bottom-right. They
        // are painted last so they cover the border lines.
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
        // The bar is inset 4 pixels on each side of a panel drawn at x 30.
        graphics.fillRect(34, y - 1, this.panelWidth - 8, barHeight);
        graphics.setColor(8746333);
        graphics.fillRect(34, y + barHeight - 1, this.panelWidth - 8, 1);
        graphics.setColor(16777215);
        drawCenteredString(title, y, graphics);
    }

    private void drawList(Graphics graphics) {
        int count = this.mainItems.size();
        int rowHeight;
        // One extra row is reserved for the header bar. With rowHeight 14 and three items the
        // panel is 76 high and the header starts at y 71. An empty list shows only the header.
        // mainItems must be non-null.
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

            drawCenteredString(this.mainItems.elementAt(row).toString(), y, graphics);
            y += rowHeight;
        }

    }

    private void drawInfoList(Graphics graphics) {
        int count = this.foundationPiles.size();
        int rowHeight;
        // This uses the same layout as drawList, with foundationPiles and a different title.
        // foundationPiles must be non-null.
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

            drawCenteredString(this.foundationPiles.elementAt(row).toString(), y, graphics);
            y += rowHeight;
        }

    }

    private int drawLabel(Graphics graphics, int x, int y, int height, String text, boolean showBar, int maxValue, int value) {
        int bottomLimit = 208 - this.sprites[110].getHeight();
        int width = font.stringWidth(text) + 4;
        // Only the right and bottom edges are clamped. The bottom limit keeps the box above the
        // strip whose height is taken from sprites[110].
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
            // The fill width is value/maxValue of the inner width, in the same fixed-point form as
            // above. With value 50, maxValue 100 and width 64, the fill is 30. maxValue must be
            // non-zero when showBar is set, otherwise the division throws. value must stay below
            // 32768 so value<<16 does not overflow.
            int barWidth = (value << 16) / (maxValue << 8) * (width - 4 << 8) >> 16;
            graphics.setColor(65280);
            graphics.fillRect(x + 2, y + lineHeight + 3, barWidth, 5);
            graphics.setColor(0);
            graphics.drawRect(x + 2, y + lineHeight + 3, barWidth, 5);
        }

        // The returned width includes 2 pixels of padding on each side of the text.
        return width;
    }

    private int drawSimpleLabel(Graphics graphics, int x, int y, int height, String text) {
        // Passing maxValue 0 is harmless here only because the bar, and with it the division, is
        // skipped.
        return this.drawLabel(graphics, x, y, height, text, false, 0, 0);
    }

    private void drawItemList(Graphics graphics) {
        // The page must start inside the list. A first index at or past count makes the panel
        // height shrink below the padding.
        int first = pageIndex * linesPerPage;
        int count = this.listItems.size();
        int rowHeight = lineHeight + 1;
        int panelHeight = linesPerPage * rowHeight + 10;
        int remaining;
        // On the last page the panel shrinks to the rows that remain.
        if ((remaining = count - first) < linesPerPage) {
            panelHeight = remaining * rowHeight + 10;
        }

        // 15 extra pixels hold the footer with the separator and the arrow icons.
        panelHeight += 15;
        int textX = 10;
        if (listMode) {
            panelHeight += rowHeight + cardSpacingY;
        } else {
            // Without a title row, a 31-pixel left column is reserved for the sprites[87] category
            // icon.
            textX += 31;
        }

        graphics.setClip(0, 0, 208, 208);
        this.drawFrame(graphics, 5, 14, 198, panelHeight);
        graphics.setColor(3211264);
        int y = 19;
        if (listMode) {
            graphics.setColor(9853184);
            graphics.fillRect(9, 18, 190, rowHeight + 2);
            graphics.setColor(16777215);
            graphics.drawString(getString("43"), textX, 20, 20);
            y = 19 + (rowHeight + cardSpacingY);
        } else {
            graphics.setColor(9853184);
            graphics.fillRect(9, 18, 29, panelHeight - 8);
            graphics.setColor(3211264);
            if (this.sprites[87] != null) {
                this.sprites[87].setFrame(codeCategory(this.currentLevel));
                this.sprites[87].setPosition(10, 19);
                this.sprites[87].paint(graphics);
            }
        }

        if (listMode) {
            graphics.setClip(9, 0, 190, 208);
        } else {
            graphics.setClip(textX, y, 156, 208);
        }

        for (int item = first; item < count && item < first + linesPerPage; ++item) {
            String text = (String) this.listItems.elementAt(item);
            if (listMode) {
                // a leading '0' or '1' selects the marker drawn before the entry
                char mark;
                // Entries must be non-empty here, or charAt(0) throws. The marker character is
                // removed before the text is drawn.
                if ((mark = text.charAt(0)) == '0' || mark == '1') {
                    drawCell(graphics, textX + cardSpacingY, y + cardSpacingY, mark == '1');
                    text = text.substring(1);
                }

                graphics.setColor(3211264);
                graphics.drawString(text, textX + 2 * margin, y, 20);
            } else {
                graphics.drawString(text, textX, y, 20);
            }

            y += rowHeight;
        }

        // The separator sits 19 pixels above the panel's bottom edge, and the icons sit 3 pixels
        // below it.
        int separatorY = 14 + panelHeight - 11 - 8;
        graphics.setColor(8746333);
        graphics.fillRect(textX, separatorY, 208 - textX - 5 - 5, 1);
        boolean hasPrevious;
        boolean hasNext;
        if (listMode) {
            hasPrevious = pageIndex > 0;
            hasNext = pageIndex < pageCount - 1;
        } else {
            // Outside listMode, the arrows also show at the first or last page when indexOfCode or
            // translateCode for currentLevel is not -1.
            hasPrevious = pageIndex > 0 || pageIndex == 0 && indexOfCode(this.currentLevel) != -1;
            hasNext = pageIndex < pageCount - 1 || pageIndex == pageCount - 1 && translateCode(this.currentLevel) != -1;
        }

        int iconX = textX;
        // Frame 0 is the previous arrow and frame 1 the next arrow. The final icon uses frame 2 if
        // there is a next page and frame 3 if not. Each drawn arrow moves the following icon 28
        // pixels right.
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
                // The item list is drawn as an overlay on top of the world.
                if (dealing) {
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
                    drawSelectorGrid(graphics, 168, 178);
                }
                break;
            case 14:
                drawMessageList(graphics);
        }

        // The fade screen is drawn after the switch, so it is checked separately from the other
        // states.
        if (screenState == 15) {
            drawFadeScreen(graphics);
        }

    }

    private static boolean isInView(int left, int top, int right, int bottom) {
        // The view rectangle is 208 wide and 189 high, starting at (bankLimit, camY). The edges
        // are inclusive, so a box that only touches the view still counts.
        return right >= bankLimit && left <= bankLimit + 208 && bottom >= camY && top <= camY + 189;
    }

    private void drawTripleBar(Graphics graphics, int fromX, int fromY, int toX, int toY) {
        drawDashedLine(graphics, 20, 3, fromX, fromY, toX, toY);
        drawDashedLine(graphics, 20, 3, fromX, fromY + 5, toX, toY + 5);
        drawDashedLine(graphics, 20, 3, fromX, fromY + 10, toX, toY + 10);
    }

    private void drawNode(Graphics graphics, int order) {
        int index = getIntAt(this.drawOrder, order);
        int linkedIndex = -1;
        int toY = 0;
        int toX = 0;
        int fromY = 0;
        int fromX = 0;
        if (this.entityKind[index] == 10) {
            if (this.spriteIds[index] == 53) {
                // The bar for sprite 53 is scaled to a maximum of 1000 and drawn 5 pixels above
                // the node.
                drawProgressBar(graphics, this.bulletX[index] - bankLimit, this.bulletY[index] - camY - 5, 31, 4, 1000, this.bulletHealth[index]);
            }

            byte group = this.nodeGroups[index];
            byte link = this.linkIndex[index];
            int spriteId = this.spriteIds[index];
            graphics.setColor(15148819);
            // connection towards the node whose group matches this node's link
            if (link > 0) {
                fromX = this.bulletX[index] - bankLimit + 5;
                fromY = this.bulletY[index] - camY + 5;
                toX = fromX;
                toY = fromY;

                // Every later match overwrites the earlier one while the scan runs downward, so
                // the lowest matching index becomes the partner.
                for (int other = this.bulletX.length - 1; other >= 0; --other) {
                    if (this.entityKind[other] == 10 && this.nodeGroups[other] == link) {
                        toX = this.bulletX[other] - bankLimit;
                        toY = this.bulletY[other] - camY;
                        linkedIndex = other;
                    }
                }

                if (linkedIndex < 0) {
                    // Returning here also skips the group pass below, even when this node's group
                    // is set.
                    return;
                }

                int linkedSprite;
                // The endpoint moves to a per-sprite anchor: +5,+5 for sprite 50 and +1,+10 for
                // sprite 53. The same offsets are applied to fromX/fromY in the group pass.
                if ((linkedSprite = this.spriteIds[linkedIndex]) == 50) {
                    toX += 5;
                    toY += 5;
                } else if (linkedSprite == 53) {
                    toX++;
                    toY += 10;
                }

                this.drawTripleBar(graphics, fromX, fromY, toX, toY);
            }

            // connection from the node whose link matches this node's group
            if (group > 0) {
                fromX = this.bulletX[index] - bankLimit;
                fromY = this.bulletY[index] - camY;
                toX = 0;
                toY = 0;
                int sourceIndex = -1;
                if (this.bulletHealth[index] <= 0) {
                    drawBlob(graphics, index);
                }

                for (int other = this.bulletX.length - 1; other >= 0; --other) {
                    if (this.entityKind[other] == 10 && group == this.linkIndex[other]) {
                        toX = this.bulletX[other] - bankLimit + 5;
                        toY = this.bulletY[other] - camY + 5;
                        sourceIndex = other;
                    }
                }

                if (sourceIndex < 0) {
                    return;
                }

                // This skips the pair when the source has a higher index and is itself queued in
                // drawOrder, because that node's own link pass draws its connection.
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
            }

            this.drawTripleBar(graphics, fromX, fromY, toX, toY);
        }

    }

    private static void drawProgressBar(Graphics graphics, int x, int y, int width, int height, int maxValue, int value) {
        // A full bar is not drawn at all. Otherwise the outline spans the whole width and the fill
        // is proportional: value 250 of 1000 at width 30 fills 7 pixels.
        if (value != maxValue) {
            int barWidth = (value << 16) / (maxValue << 8) * (width << 8) >> 16;
            graphics.setColor(65280);
            graphics.fillRect(x, y, barWidth, height);
            graphics.setColor(0);
            graphics.drawRect(x, y, width, height);
        }
    }

    private void drawUnit(Graphics graphics, int order) {
        // Unit entries in drawOrder are stored with 1000 added, which keeps them apart from node
        // indices.
        int unit = getIntAt(this.drawOrder, order) - 1000;
        byte type = this.entityType[unit];
        byte unitState;
        // Units in state 6 or 7 draw nothing at all, including effects and health bars.
        if ((unitState = this.entityState[unit]) != 6 && unitState != 7) {
            if (this.delayTimer[unit] > 0) {
                int x = getIntAt(this.drawX, order) - bankLimit;
                int y = getIntAt(this.drawAux, order) - camY - 5;
                if (type == 7 || type == 11) {
                    int beamOffset = 14;
                    if (type == 11) {
                        beamOffset = 27;
                    }

                    graphics.setColor(65535);
                    drawSegmentedLine(graphics, 3, getIntAt(this.drawX, order) - bankLimit + beamOffset, getIntAt(this.drawY, order) - camY + 14, posX[0] - bankLimit, posY[0] - camY);
                }

                if (type == 2 || type == 0) {
                    graphics.setColor(13369344);
                    x += getDirectionDx(unit) - offsetX[unit];
                    y += getDirectionDy(unit) - offsetY[unit] - 9;
                    boolean drawSprite = true;
                    if (unit == 0 && lives2 == 64) {
                        int startX = x;
                        int startY = y;
                        // The path length grows by 4 pixels per delayTimer tick. Diagonals use 3/4
                        // of that length: delayTimer 5 gives reach 20 and diagonal 15. Screen y
                        // grows downward, so case 2 moves down and case 3 moves up.
                        int reach = delayTimer[0] * 4;
                        int diagonal = reach / 4 * 3;
                        // A direction outside 0 to 7 leaves the end point equal to the start.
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

                        drawSpritePath(graphics, startX, startY, x, y);
                        drawSprite = false;
                    }

                    if (drawSprite) {
                        // The sprite is centred on (x, y), and its frame alternates with the
                        // parity of delayTimer.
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
                // Each type's maximum must match the health it starts with, or the bar overflows
                // or never fills.
                switch (type) {
                    case 3 -> maxHealth = 1000;
                    case 7 -> maxHealth = 600;
                    case 11 -> maxHealth = 7000;
                    case 12 -> maxHealth = 1300;
                }

                // The 30-pixel bar is centred on the sprite horizontally and raised three quarters
                // of the sprite height above drawAux.
                drawProgressBar(graphics, getIntAt(this.drawX, order) - bankLimit + this.enemySprites[unit].getWidth() / 2 - 15, getIntAt(this.drawAux, order) - camY - this.enemySprites[unit].getHeight() / 4 * 3, 30, 4, maxHealth, entityHealth[unit]);
                return;
            }

        }
    }
}
