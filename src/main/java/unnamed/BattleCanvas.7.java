package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.PlayerListener;

/**
 * Canvas whose drawing is chosen by the static screenState. Most layout assumes a 208 x 208 area,
 * with 104,104 as its centre.
 */
public final class BattleCanvas extends GameCanvas implements Runnable, PlayerListener {
   public static final StringBuffer textBuffer = new StringBuffer();
   public int cursorIndex = 0;
   public int state = 0;
   public Sprite[] sprites = null;
   public static int lineHeight = font.getHeight() + 1;
   public static boolean soundEnabled;
   public static byte soundVolume;
   public static boolean paused;
   public static byte musicVolume;
   public static int bestScore = 9999;
   public static int keyState = 0;
   public static boolean paused2;
   public static boolean gameOver3;
   public static boolean finished;
   public static boolean downKey;
   public static byte[] pngTrailer = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
   public static int ammo;
   public static int kills;
   public static int[] posY;
   public int currentLevel = -1;
   public static final int boardSize;
   public static int screenState;
   public static Image backgroundImage;
   public static Image badgeImage;
   public static Image emptySlotImage;
   public static final int[] backgroundColors;
   public static final int colorCount;
   public int animDelay = 0;
   public int cardMarginY = 0;
   public byte[][] patternA = new byte[][]{{0, 0, 0, 0}, {0, 1, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 1}};
   public byte[][] patternB = new byte[][]{{0, 0, 1, 0}, {0, 1, 0, 0}, {0, 0, 1, 0}, {1, 0, 0, 1}};
   public byte[][] patternC = new byte[][]{{1, 0, 1, 0}, {0, 1, 0, 1}, {1, 0, 1, 0}, {1, 0, 0, 1}};
   public byte[][] patternD = new byte[][]{{1, 1, 1, 0}, {0, 1, 1, 1}, {1, 0, 1, 1}, {1, 1, 0, 1}};
   /**
    * 13 cells of 16 px span the 208 px screen.
    */
   public int boardCols = 13;
   public int boardRows = 13;
   public byte[][] activePattern = (byte[][])null;
   public int dealDelay = 0;
   public static final int margin;
   public static final int cardSpacingY;
   public static final int rightLimit;
   public int panelWidth = 148;
   public static int bankLimit;
   public static int camY;
   public static boolean isTouch;
   public static int highlightRow;
   public static int actionTimer;
   private Vector mainMenuItems = null;
   private Vector extraMenuItems = null;
   public int animStep = 0;
   public int fadeDone = -1;
   public int[] colorPalette = new int[]{4210752, 4405035, 6095619};

   // Quicksort of the parallel arrays by depth; entries with equal ids are not swapped.
   private static void sortSprites(Sprite[] items, int[] ids, int[] xs, int[] ys, int[] depths, int[] extras, int low, int high) {
      int left = low;
      int right = high;
      if(high > low) {
         // low and high are inclusive. The middle depth is the pivot, and all six arrays are
         // swapped together.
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

      // x1,y1 and x2,y2 must differ: when they are equal, steps is zero and the division below
      // throws ArithmeticException. Example: dx 10 over 20 steps gives (10<<16)/(20<<8) = 128,
      // which is half a pixel per step.
      int steps = Math.abs(major);
      int gap = randomNonNegativeInt(gapRange);
      int dash = 0;
      // 8.8 fixed-point step per pixel
      int stepX = (dx << 8 << 8) / (steps << 8);
      int stepY = (dy << 8 << 8) / (steps << 8);
      int fixedX = x1 << 8;
      int fixedY = y1 << 8;
      // The loop starts at step 1, so the first pixel is plotted here.
      graphics.drawLine(x1, y1, x1, y1);

      for(int step = 1; step <= steps; ++step) {
         fixedX += stepX;
         fixedY += stepY;
         if(gap > 0) {
            --gap;
         } else {
            dash = randomNonNegativeInt(dashRange);
         }

         // Pixels are plotted only while dash is positive. When the dash runs out, a new gap
         // length is drawn.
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
            // No joint is forced at x2,y2. The line ends at the last jittered joint.
            graphics.drawLine(x1, y1, nextX, nextY);
            x1 = nextX;
            y1 = nextY;
         }
      }

   }

   private void drawSpritePath(Graphics graphics, int x1, int y1, int x2, int y2) {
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
      // During the first fifth of the path the blobs get the smaller random offset.
      int narrowSteps = steps / 5;

      for(int step = 1; step <= steps; ++step) {
         fixedX += stepX;
         fixedY += stepY;
         if(delay > 0) {
            --delay;
         } else {
            // The active steps are 3, 9, 15 and so on (delay starts at 2, then resets to 5). So
            // step % 2 is always 1, and spread grows by 1 per blob pair until the last quarter of
            // the path, then by 2.
            if(step < steps - steps / 4) {
               spread += step % 2;
            } else {
               spread += 2;
            }

            int pointX = fixedX >> 8;
            int pointY = fixedY >> 8;
            delay = 5;
            // The index scales step/steps onto 0..colorCount-1. Example: with colorCount 4, step =
            // steps/2 gives 128 * 768 >> 16 = 1, and step = steps gives 3.
            graphics.setColor(backgroundColors[(step << 8 << 8) / (steps << 8) * (colorCount - 1 << 8) >> 8 >> 8]);
            int flip = randomNonNegativeInt(100) % 2 > 0?1:0;
            // Gives 2*step/steps, so frame 0 before the midpoint. Past narrowSteps the frame
            // becomes 3*step/steps + 2, in the range 2..5.
            int frame = (step << 8 << 8) / (steps << 8) * 512 >> 8 >> 8;
            this.sprites[85].setFrame(frame);
            if(step > narrowSteps) {
               // Sprite 85 needs at least six frames; Sprite.setFrame throws
               // IndexOutOfBoundsException for a frame it lacks.
               frame = ((step << 8 << 8) / (steps << 8) * 768 >> 8 >> 8) + 2;
            }

            this.sprites[85].setFrame(frame);
            int firstX = pointX + randomInt(step < narrowSteps?1:3);
            int firstY = pointY + randomInt(step < narrowSteps?1:3);
            if(flip != 0) {
               firstX += spread / 4;
               firstY += spread / 4;
               // dx equal to dy leaves both steps equal, and the blobs are pushed apart across
               // that diagonal. stepX of zero below marks a vertical path.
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
            if(this.isCellBlocked(firstX + bankLimit, firstY + camY)) {
               return;
            }

            // bankLimit and camY shift the screen point into the coordinates used by isCellBlocked
            // and tryHitEntity. The sprite itself is placed in screen coordinates.
            tryHitEntity(firstX + bankLimit, firstY + camY, 10, null, this.colorPalette);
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

            if(this.isCellBlocked(secondX + bankLimit, secondY + camY)) {
               return;
            }

            tryHitEntity(secondX + bankLimit, secondY + camY, 10, null, this.colorPalette);
            this.sprites[85].setPosition(secondX - 7, secondY - 7);
            this.sprites[85].paint(graphics);
         }
      }

   }

   private void drawFrameSprite(Graphics graphics, int spriteIndex, int firstFrame, int endFrame, int frame, int x, int y) {
      Sprite sprite = null;
      // frame is global; only endFrame - firstFrame frames map to this sprite. Example: firstFrame
      // 4, endFrame 8 and frame 6 draw frame 2. Anything outside that range draws nothing.
      if(frame >= firstFrame && frame < endFrame) {
         frame -= firstFrame;
         sprite = this.sprites[spriteIndex];
         sprite.setPosition(x, y);
         sprite.setFrame(frame);
         sprite.paint(graphics);
      }

   }

   private void drawSelectorGrid(Graphics graphics, int x, int y) {
      int idleColor = 13544811;
      int activeColor = 3211264;
      // Screen 16 swaps to a dark idle colour with a bright active one.
      if(screenState == 16) {
         idleColor = 0;
         activeColor = 16769800;
      }

      int gridSize = 3;
      graphics.setColor(idleColor);

      for(int row = 0; row < gridSize; ++row) {
         for(int col = 0; col < gridSize; ++col) {
            int cell = row * gridSize + col;
            graphics.setColor(cell == this.cardMarginY?activeColor:idleColor);
            // Cells are 6 px on an 8 px pitch, so the grid spans 22 px. At 178,178 it ends at 200.
            graphics.fillRect(x + col * 8, y + row * 8, 6, 6);
            if(cell == this.cardMarginY) {
               graphics.setColor(idleColor);
            }
         }
      }

      // the highlighted cell moves on every third call
      if(this.animDelay < 2) {
         ++this.animDelay;
      } else {
         this.animDelay = 0;
         if(this.cardMarginY < 8) {
            ++this.cardMarginY;
         } else {
            this.cardMarginY = 0;
         }
      }

   }

   private void flushRepaint() {
      this.requestRepaint();
      // serviceRepaints blocks until the pending paint has run.
      this.serviceRepaints();
   }

   private void requestRepaint() {
      this.repaint();
   }

   public final void paint(Graphics graphics) {
      this.drawOverlay2(graphics);
   }

   private void drawPattern(Graphics graphics, int patternIndex) {
      this.activePattern = (byte[][])null;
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
      // A patternIndex above 0 needs backgroundImage set. An index outside 1..4 leaves
      // activePattern null, so no squares are drawn.
      if(patternIndex > 0) {
         // Anchor 3 is HCENTER | VCENTER, so the image is centred on the screen.
         graphics.drawImage(backgroundImage, 104, 104, 3);
      }

      if(this.activePattern != null) {
         for(int row = 0; row < this.boardRows; ++row) {
            for(int col = 0; col < this.boardCols; ++col) {
               // Entries of 0 become white 8x8 squares over the image on a 16 px pitch. Patterns
               // A, B, C and D leave 14, 11, 8 and 4 of every 16 cells covered, so a higher index
               // shows more of the image.
               if(this.activePattern[row % 4][col % 4] == 0) {
                  graphics.fillRect(col * 16, row * 16, 8, 8);
               }
            }
         }
      }

   }

   private void drawOverlay(Graphics graphics) {
      switch(screenState) {
      case 1:
         this.drawPattern(graphics, this.dealDelay);
         break;
      case 16:
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, 208, 208);
         if(backgroundImage != null) {
            graphics.drawImage(backgroundImage, 104, 104, 3);
         }

         if(this.cursorIndex > 0) {
            // The grid animates while state is below cursorIndex - 1. After that a black bar shows
            // string "16".
            if(this.state < this.cursorIndex - 1) {
               this.drawSelectorGrid(graphics, 178, 178);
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

   private void drawMainScreen(Graphics graphics) {
      switch(screenState) {
      case 3:
         this.drawRankList(graphics);
         break;
      case 8:
      case 18:
         this.drawInfoPanel(graphics);
         break;
      case 17:
         this.drawList(graphics);
         break;
      case 20:
      case 21:
         this.drawSlotMenu(graphics);
         break;
      case 22:
         this.drawInfoScreen(graphics);
         break;
      case 23:
         this.drawInfoList(graphics);
      }

   }

   private void drawBackground(Graphics graphics) {
      graphics.setClip(0, 0, 208, 208);
      graphics.setColor(15586710);
      graphics.fillRect(0, 0, 208, 208);
      if(emptySlotImage != null) {
         int imageX = 0;
         // slides in from the left during the first frames
         if(this.fadeDone < 0 && this.animStep < 5) {
            // animStep 0 puts the image a full width off screen, and animStep 4 leaves it one
            // fifth of its width off.
            imageX = 0 - ((5 - this.animStep << 8 << 8) / 1280 * (emptySlotImage.getWidth() << 8) >> 8 >> 8);
         }

         // Anchor 36 is BOTTOM | LEFT. The image sits on the bottom edge.
         graphics.drawImage(emptySlotImage, imageX, 208, 36);
      }

      if(badgeImage != null) {
         // Anchor 24 is TOP | RIGHT.
         graphics.drawImage(badgeImage, 194, 5, 24);
      }

      int lineEnd = 208;
      if(this.fadeDone < 0 && this.animStep < 3) {
         // 53248 is 208 << 8, so the line covers animStep/3 of the height. animStep 0, 1 and 2
         // give lineEnd 0, 70 and 139; from 3 on it reaches 208.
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
      graphics.fillRect(x + cardSpacingY, y + cardSpacingY, cardSpacingY, cardSpacingY);
   }

   private void drawRankList(Graphics graphics) {
      this.drawBackground(graphics);
      int rowY = 69;
      // mainMenuItems must be filled before screenState 3 is drawn.
      int size = this.mainMenuItems.size();
      int cellX = 208 - 2 * margin + margin / 2;
      int rowStep = lineHeight + 4;

      for(int row = 0; row < size; ++row) {
         // Row 0 is shown only on touch screens. rowY advances only for shown rows.
         if(row >= (isTouch?0:1)) {
            int cellY = rowY + cardSpacingY;
            int slideDistance = cellY + lineHeight;
            // cells drop in one after another while the menu opens
            if(this.animStep < 14 - row * 2) {
               cellY -= slideDistance;
               if(this.animStep > 3) {
                  // A row slides down from -lineHeight to its place after animStep 3 and lands at
                  // animStep 14 - 2*row, so lower rows land first. Rows where that limit is 4 or
                  // less never slide, which keeps the divisor above zero.
                  cellY += (this.animStep - 3 << 8 << 8) / (14 - row * 2 << 8) * (slideDistance << 8) >> 8 >> 8;
               }
            }

            graphics.setColor(13413483);
            // The highlight waits until all cells have landed.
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
      // The clip stops text short of the cell column.
      graphics.setClip(0, 0, 208 - margin * 2 + margin / 2, 208);

      for(int row = 0; row < size; ++row) {
         if(row >= (isTouch?0:1)) {
            // Text appears only after its cell has landed.
            if(this.animStep > 14 - row * 2) {
               drawRightString(this.mainMenuItems.elementAt(row).toString().toLowerCase(), textY, graphics);
            }

            textY += rowStep;
         }
      }

   }

   private void drawLabeledRow(Graphics graphics, int y, int highlightY, int row, String label, String value, boolean centered) {
      boolean inDialog = screenState == 18;
      // In the dialog (screenState 18) rows draw at once; otherwise they follow the same timing as
      // the cells.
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

   private void drawInfoPanel(Graphics graphics) {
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
         // Example: with lineHeight 14, rowStep is 18, or 15 in the dialog. That gives panelHeight
         // 60 + 45 + 20 = 125 and panelTop (208 - 125)/2 + 5 = 46.
         int panelHeight = listHeight + (3 * rowStep + 20);
         int panelTop = (208 - panelHeight) / 2 + 5;
         drawPanel(graphics, panelHeight);
         drawHeaderBar(graphics, panelTop, this.getString("2"));
         rowY = panelTop + (rowStep + 5);
      }

      // actionTimer is the selected row index.
      int highlightY = rowY + actionTimer * rowStep - 1;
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

      // extraMenuItems needs at least four entries here, and six in the dialog.
      String label = this.extraMenuItems.elementAt(0).toString();
      String stateKey;
      // Pause and sound use the same key pair, so both toggles read alike.
      if(paused) {
         stateKey = "12";
      } else {
         stateKey = "13";
      }

      this.drawValueRow(graphics, rowY, highlightY, 0, label, this.getString(stateKey));
      rowY += rowStep;
      this.drawValueRow(graphics, rowY, highlightY, 1, this.extraMenuItems.elementAt(1).toString(), (new StringBuffer()).append(musicVolume).append("%").toString());
      rowY += rowStep;
      label = this.extraMenuItems.elementAt(2).toString();
      if(soundEnabled) {
         stateKey = "12";
      } else {
         stateKey = "13";
      }

      this.drawValueRow(graphics, rowY, highlightY, 2, label, this.getString(stateKey));
      rowY += rowStep;
      this.drawValueRow(graphics, rowY, highlightY, 3, this.extraMenuItems.elementAt(3).toString(), (new StringBuffer()).append(soundVolume).append("%").toString());
      rowY += rowStep;
      if(inDialog) {
         this.drawLabelRow(graphics, rowY, highlightY, 4, this.extraMenuItems.elementAt(4).toString());
         this.drawLabelRow(graphics, rowY + rowStep, highlightY, 5, this.extraMenuItems.elementAt(5).toString());
      } else {
         int cellRowY = 69;
         graphics.setClip(0, 0, 208, 208);
         // One cell is drawn for each entry except the last two.
         int count = this.extraMenuItems.size() - 2;
         int cellX = 208 - 2 * margin + margin / 2;

         for(int row = 0; row < count; ++row) {
            int cellY = cellRowY + cardSpacingY;
            int slideDistance = cellY + lineHeight;
            if(this.animStep < 14 - row * 2) {
               cellY -= slideDistance;
               if(this.animStep > 3) {
                  cellY += (this.animStep - 3 << 8 << 8) / (14 - row * 2 << 8) * (slideDistance << 8) >> 8 >> 8;
               }
            }

            drawCell(graphics, cellX, cellY, actionTimer == row);
            cellRowY += rowStep;
         }
      }

   }
}
