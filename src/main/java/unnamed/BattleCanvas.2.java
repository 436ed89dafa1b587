package unnamed;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class BattleCanvas extends GameCanvas implements Runnable, PlayerListener {
   public static final StringBuffer textBuffer = new StringBuffer();
   public int cursorIndex = 0;
   /**
    * clearImages clears the same 119 slots.
    */
   public Image[] images = new Image[119];
   public Sprite[] sprites = null;
   public Sprite[] enemySprites = null;
   public Sprite backSprite = null;
   public Hashtable imageCache = new Hashtable();
   public static Font font = Font.getFont(0, 0, 8);
   /**
    * One pixel of spacing is added to the font height.
    */
   public static int lineHeight = BattleCanvas.font.getHeight() + 1;
   public static boolean soundEnabled;
   public static byte soundVolume;
   public static boolean paused;
   public static byte musicVolume;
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
   private Player[] players = new Player[6];
   private String[] messages = new String[6];
   private boolean[] playerStarted = new boolean[6];
   public static int health;
   public static int score;
   public static int coins;
   public static int level;
   public static int lives;
   public static int stage;
   public static int timeLeft;
   public static int bonus;
   public static int combo;
   public int animFrame = 0;
   public static int heightLimit;
   public int dropX;
   public static int screenState;
   public static int lastIndex;
   public static final int colorCount;
   public int animDelay = 0;
   public static boolean isTouch;
   public static int highlightRow;
   public static int actionTimer;
   private Vector mainMenuItems = null;
   private Vector mainItems = null;
   private Vector foundationPiles = null;
   private int activeSlot;
   public int animStep = 0;

   /**
    * Handles one key press for the current screenState. Branches that return skip the final
    * showMenu.
    */
   private void handleMenuInput() {
      switch(screenState) {
      case 3:
         if (gameOver2) {
            if (this.tryStartFade()) {
               return;
            }

            this.processAction();
            if (screenState == 0) {
               return;
            }
         } else {
            // Navigation is ignored until animStep reaches 15.
            if (this.animStep < 15) {
               return;
            }

            if (finished) {
               // Without touch, row 0 is left out of the wrap: with 5 items, up from 1 goes to 4
               // and down from 4 goes to 1.
               highlightRow = (highlightRow > (isTouch ? 0 : 1) ? highlightRow : this.mainMenuItems.size()) - 1;
            } else if (downKey) {
               highlightRow = highlightRow < this.mainMenuItems.size() - 1 ? highlightRow + 1 : (isTouch ? 0 : 1);
            } else {
               return;
            }
         }
         break;
      case 8:
      case 18: {
         int cancelIndex = -1;
         int revertIndex = -1;
         boolean inGame = screenState == 18;
         int maxSettings = 4;
         // the in-game settings screen has two extra items for saving and reverting
         if (inGame) {
            maxSettings = 6;
            cancelIndex = 4;
            revertIndex = 5;
         }

         if (finished) {
            // actionTimer holds the selected settings row and wraps through 0..maxSettings-1.
            actionTimer = (actionTimer > 0 ? actionTimer : maxSettings) - 1;
            this.showMenu();
         }

         if (downKey) {
            actionTimer = actionTimer < maxSettings - 1 ? actionTimer + 1 : 0;
            this.showMenu();
         }

         if (gameOver3) {
            if (actionTimer == 0) {
               // Row 0 toggles paused, but music is started or stopped at once only on screen 8.
               paused = !paused;
               if (screenState == 8) {
                  if (!paused) {
                     this.stopMidi();
                  } else {
                     playMusicIfIdle();
                  }
               }
            }

            if (actionTimer == 1) {
               // Volumes move in steps of 5 and stay within 0..100 as long as they start on a
               // multiple of 5.
               if (musicVolume < 100) {
                  musicVolume = (byte)(musicVolume + 5);
               }

               setMidiVolume(musicVolume);
            }

            if (actionTimer == 2) {
               soundEnabled = !soundEnabled;
               stopMusicAndPlaySound();
            }

            if (actionTimer == 3) {
               if (soundVolume < 100) {
                  soundVolume = (byte)(soundVolume + 5);
               }

               stopMusicAndPlaySound();
            }

            this.showMenu();
         }

         if (paused2) {
            if (actionTimer == 0) {
               paused = !paused;
               if (screenState == 8) {
                  if (!paused) {
                     this.stopMidi();
                  } else {
                     playMusicIfIdle();
                  }
               }
            }

            if (actionTimer == 1) {
               if (musicVolume > 0) {
                  musicVolume = (byte)(musicVolume - 5);
               }

               setMidiVolume(musicVolume);
            }

            if (actionTimer == 2) {
               soundEnabled = !soundEnabled;
            }

            if (actionTimer == 3) {
               if (soundVolume > 0) {
                  soundVolume = (byte)(soundVolume - 5);
               }

               stopMusicAndPlaySound();
            }

            this.showMenu();
         }

         // Reloads the stored settings, discarding changes. Screen 8 leaves through restartGame
         // with row 2 highlighted, and screen 18 through exitToMenu.
         if (!inGame && gameOver || inGame && gameOver2 && actionTimer == revertIndex) {
            stopMidi();
            loadSettings();
            if (screenState == 8) {
               highlightRow = 2;
               fadeOut();
               restartGame();
            }

            if (screenState == 18) {
               exitToMenu();
            }

            this.showMenu();
         }

         // Saves the settings, then leaves the screen the same way as the reload path.
         if (!inGame && cancelPressed || inGame && gameOver2 && actionTimer == cancelIndex) {
            saveSettings();
            if (screenState == 8) {
               highlightRow = 2;
               fadeOut();
               restartGame();
            }

            if (screenState == 18) {
               exitToMenu();
            }

            this.showMenu();
         }

         // Confirming also toggles rows 0 and 2, on top of any toggle from the same press above.
         if (!gameOver2) {
            return;
         }

         if (actionTimer == 0) {
            paused = !paused;
            if (screenState == 8) {
               if (!paused) {
                  this.stopMidi();
               } else {
                  playMusicIfIdle();
               }
            }
         }

         if (actionTimer == 2) {
            soundEnabled = !soundEnabled;
         }
         break;
      }
      case 17:
         if (finished) {
            highlightRow = (highlightRow > 0 ? highlightRow : this.mainItems.size()) - 1;
            this.showMenu();
         }

         if (downKey) {
            highlightRow = highlightRow < this.mainItems.size() - 1 ? highlightRow + 1 : 0;
            this.showMenu();
         }

         if (!gameOver2) {
            return;
         }

         this.processLoadingActions();
         break;
      case 20:
      case 21:
         if (gameOver2) {
            if (this.tryStartFade()) {
               return;
            }

            this.activeSlot = highlightRow;
            if (screenState == 20) {
               // An occupied slot asks for confirmation on screen 22 first; an empty one starts
               // fresh at once.
               if (this.findSlot(this.activeSlot) > -1) {
                  screenState = 22;
               } else {
                  this.resetLevelState();
               }
            } else {
               this.loadGame(this.activeSlot);
            }
         } else {
            if (this.animStep < 15) {
               return;
            }

            if (finished) {
               // There are three slot rows, wrapping through 0..2.
               highlightRow = highlightRow > 0 ? highlightRow - 1 : 2;
               this.showMenu();
            }

            if (downKey) {
               highlightRow = highlightRow < 2 ? highlightRow + 1 : 0;
               this.showMenu();
            }

            if (!gameOver) {
               return;
            }

            // Going back highlights row 1 from screen 20 and row 0 from screen 21.
            highlightRow = screenState == 20 ? 1 : 0;
            fadeOut();
            restartGame();
         }
         break;
      case 22:
         if (gameOver) {
            fadeOut();
            screenState = lastIndex;
            this.showMenu();
         }

         if (!cancelPressed && !gameOver2) {
            return;
         }

         fadeOut();
         // lastIndex must be 20 or 21 here: 20 starts fresh, and anything else loads activeSlot.
         if (lastIndex == 20) {
            this.resetLevelState();
         } else {
            this.loadGame(this.activeSlot);
         }
         break;
      case 23:
         if (finished) {
            highlightRow = (highlightRow > 0 ? highlightRow : this.foundationPiles.size()) - 1;
            this.showMenu();
         }

         if (downKey) {
            highlightRow = highlightRow < this.foundationPiles.size() - 1 ? highlightRow + 1 : 0;
            this.showMenu();
         }

         if (!gameOver2) {
            return;
         }

         // Row 2 goes to screen 17 with row 4 highlighted. Row 0 saves to activeSlot before
         // unloading, and other rows unload without saving.
         if (highlightRow == 2) {
            highlightRow = 4;
            screenState = 17;
         } else {
            if (highlightRow == 0) {
               this.saveGame(this.activeSlot);
            }

            this.unloadResources();
            restartGame();
         }
         break;
      default:
         return;
      }

      this.showMenu();
   }

   // Key bits: 2 up, 4 left, 32 right, 64 down, 256 fire; diagonal keys set two
   // direction bits and clear the opposite ones.
   public final void keyPressed(int keyCode) {
      // 9999 matches no game action, so soft keys -6 and -7 are handled by key code alone.
      bestScore = 9999;
      if (keyCode != -6 && keyCode != -7) {
         bestScore = getGameAction(keyCode);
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
      } else if (keyCode != 56 && bestScore != 6) {
         if (keyCode != 50 && bestScore != 1) {
            if (keyCode != 52 && bestScore != 2) {
               if (keyCode != 54 && bestScore != 5) {
                  if (keyCode == 53 || bestScore == 8) {
                     keyState += 256;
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
      this.handleMenuKey(keyCode);
   }

   public final void keyReleased(int keyCode) {
      bestScore = 9999;
      if (keyCode != -6 && keyCode != -7) {
         bestScore = getGameAction(keyCode);
      }

      // Releasing a diagonal key clears both of its direction bits.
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
      } else if (keyCode == 56 || bestScore == 6) {
         keyState &= -65;
      } else if (keyCode == 50 || bestScore == 1) {
         keyState &= -3;
      } else if (keyCode == 52 || bestScore == 2) {
         keyState &= -5;
      } else if (keyCode == 54 || bestScore == 5) {
         keyState &= -33;
      } else if (keyCode == 53 || bestScore == 8) {
         keyState &= -257;
      }

      this.handleKeyRepeat(keyCode);
   }

   /**
    * Returns null if the image cannot be created.
    */
   private static Image loadImage(String fileName) {
      Image TheOneImage = null;

      try {
         TheOneImage = Image.createImage(fileName);
      } catch (Throwable e) {
      }

      collectGarbage();
      return TheOneImage;
   }

   /**
    * Frame size uses integer division; Sprite rejects an image whose size is not a multiple of the
    * frame size.
    */
   private static Sprite splitSprite(Image image, int frameCols, int frameRows) {
      int frameWidth = image.getWidth() / frameCols;
      int frameHeight = image.getHeight() / frameRows;
      return new Sprite(image, frameWidth, frameHeight);
   }

   /**
    * Null clears all 119 slots; otherwise only the listed IDs are cleared.
    */
   private void clearImages(byte[] imgIDs) {
      if (imgIDs == null) {
         for(int i = 0; i < 119; ++i) {
            images[i] = null;
         }

         collectGarbage();
      } else {
         for(int i = 0; i < imgIDs.length; ++i) {
            images[imgIDs[i]] = null;
         }

         collectGarbage();
      }

   }

   /**
    * Words are split on single spaces, and a newline forces a break only as its own
    * space-separated token. Lines holding only whitespace are dropped, so repeated breaks give no
    * empty lines.
    */
   private static Vector wrapText(String text, int maxWidth) {
      Vector lines = new Vector();
      int lineWidth = 0;
      int start = 0;
      int end = 0;
      // The trailing space lets indexOf find the last word.
      text = text.concat(" ");

      int wordEnd;
      while((wordEnd = text.indexOf(" ", end)) != -1) {
         int wordWidth = font.stringWidth(text.substring(end, wordEnd));
         // A word wider than maxWidth at the start of a line yields an empty line, which is
         // skipped, so the word stands alone on its line.
         if (lineWidth + wordWidth > maxWidth || text.substring(end, wordEnd).equals("\n")) {
            String l = text.substring(start, end);
            if (!l.trim().equals("")) {
               lines.addElement(l);
            }

            lineWidth = 0;
            // After a newline token the next line starts at the space following it, so the token
            // itself is dropped.
            start = text.substring(end, wordEnd).equals("\n") ? wordEnd : end;
         }

         end = wordEnd + 1;
         // Every word is charged 7 pixels for its following space, whatever the font.
         lineWidth += wordWidth + 7;
      }

      String l = text.substring(start, end);
      if (!l.trim().equals("")) {
         lines.addElement(l);
      }

      return lines;
   }

   /**
    * Returns false if the resource cannot be opened or read, but the buffer still goes through
    * decodeUtf8. The chars read are turned back into bytes first.
    */
   private boolean loadText(String filename) {
      boolean isLoading = false;
      textBuffer.setLength(0);

      try {
         InputStreamReader r = new InputStreamReader(this.getClass().getResourceAsStream(filename));

         int b;
         while((b = r.read()) != -1) {
            textBuffer.append((char)b);
         }

         isLoading = true;
         collectGarbage();
      } catch (Exception e) {
      }

      String tmp = decodeUtf8(textBuffer.toString().getBytes());
      textBuffer.setLength(0);
      textBuffer.append(tmp);
      collectGarbage();
      return isLoading;
   }

   // Integer square root of the squared distance between two points.
   private static int approxDistance(int x1, int y1, int x2, int y2) {
      int dx = x2 - x1;
      int dy = y2 - y1;
      // dx and dy must be small enough that this sum does not overflow an int.
      int dd = dx * dx + dy * dy;
      int result = 0;
      // One result bit is tried per pass from 2^15 down, so the result is the floor and at most
      // 65535. (0,0)-(3,4) gives 5 and (0,0)-(1,1) gives 1.
      int add = 32768;
      int shift = 15;

      do {
         // This is (result * 2 + add) * 2^shift, since + binds tighter than <<.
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
   private static Image buildPngImage(int width, int height, int palette_size, byte[] buffer, byte[] palette, int transparent_index, int orientation, int buffer_offset, int palette_start_index) {
      // Orientations 4 and 5 turn the image a quarter, so the output swaps width and height.
      if (orientation > 3) {
         int swap = width;
         width = height;
         height = swap;
      }

      // Buffer size is palette bytes, plus one filter byte and width bytes per row, plus 80 bytes
      // of fixed chunk overhead. A 16x16 image with 256 colours needs 768 + 272 + 80 = 1120 bytes.
      cursorState = palette_size * 3 + (width + 1) * height + 80;
      if (transparent_index > -1) {
         cursorState += 13 + transparent_index;
      }

      imageBytes = new byte[cursorState];
      for(int n = 0; n < pngHeader.length; ++n) {
         imageBytes[n] = pngHeader[n];
      }

      // Only the low byte of each dimension is written, so width and height must be 255 or less.
      imageBytes[19] = (byte)width;
      imageBytes[23] = (byte)height;
      cursorX = 29;
      // The CRC covers the 17 bytes from offset 12, which are the IHDR chunk type and its 13 data
      // bytes.
      writeBigEndianInt(crc32(imageBytes, 12, 17));
      writeBigEndianInt(palette_size * 3);
      chunkStart = cursorX;
      // "PLTE"
      writeBigEndianInt(1347179589L);
      for(int n = 0; n < palette_size * 3; ++n) {
         imageBytes[cursorX++] = palette[n + palette_start_index * 3];
      }

      writeBigEndianInt(crc32(imageBytes, chunkStart, cursorX - chunkStart));
      if (transparent_index > -1) {
         // Entries before transparent_index get alpha 255 and the entry at transparent_index gets
         // alpha 0. Later palette entries stay opaque.
         writeBigEndianInt(transparent_index + 1);
         chunkStart = cursorX;
         // "tRNS"
         writeBigEndianInt(1951551059L);
         for(int n = 0; n < transparent_index; ++n) {
            imageBytes[cursorX++] = -1;
         }

         imageBytes[cursorX++] = 0;
         writeBigEndianInt(crc32(imageBytes, chunkStart, cursorX - chunkStart));
      }

      int scan_length = (width + 1) * height;
      // The chunk length is the scanlines plus 2 zlib header bytes, 5 stored-block header bytes
      // and the 4-byte Adler-32.
      writeBigEndianInt(scan_length + 6 + 5);
      chunkStart = cursorX;
      // "IDAT" with a zlib header and a single stored block
      writeBigEndianInt(1229209940L);
      imageBytes[cursorX++] = 120;
      imageBytes[cursorX++] = -38;
      imageBytes[cursorX++] = 1;
      // The stored-block LEN is 16 bits, so (width + 1) * height must stay at most 65535.
      imageBytes[cursorX++] = (byte)(scan_length & 255);
      imageBytes[cursorX++] = (byte)(scan_length >>> 8 & 255);
      // NLEN is the one's complement of LEN, byte by byte; cursorX - 2 is the matching LEN byte.
      imageBytes[cursorX] = (byte)(~imageBytes[cursorX - 2]);
      ++cursorX;
      imageBytes[cursorX] = (byte)(~imageBytes[cursorX - 2]);
      ++cursorX;
      int start = cursorX;
      int y;
      int pos;
      int x;
      // Every row starts with filter byte 0. Orientation 1 mirrors left-right, 2 flips top-bottom,
      // 3 does both, 4 turns a quarter clockwise and 5 a quarter counterclockwise. Source rows
      // keep the width from before the swap.
      switch(orientation) {
      case 0:
         pos = buffer_offset;

         for(y = 0; y < height; ++y) {
            imageBytes[cursorX++] = 0;

            for(x = 0; x < width; ++x) {
               imageBytes[cursorX++] = buffer[pos++];
            }
         }
         break;
      case 1:
         for(y = 0; y < height; ++y) {
            pos = (y + 1) * width - 1 + buffer_offset;
            imageBytes[cursorX++] = 0;

            for(x = 0; x < width; ++x) {
               imageBytes[cursorX++] = buffer[pos--];
            }
         }
         break;
      case 2:
         for(y = 0; y < height; ++y) {
            pos = (height - y - 1) * width + buffer_offset;
            imageBytes[cursorX++] = 0;

            for(x = 0; x < width; ++x) {
               imageBytes[cursorX++] = buffer[pos++];
            }
         }
         break;
      case 3:
         for(y = 0; y < height; ++y) {
            pos = (height - y) * width - 1 + buffer_offset;
            imageBytes[cursorX++] = 0;

            for(x = 0; x < width; ++x) {
               imageBytes[cursorX++] = buffer[pos--];
            }
         }
         break;
      case 4:
         // Starts at the last source row; stepping back by height (the source width) walks one
         // source column from bottom to top.
         pos = (width - 1) * height + buffer_offset;

         for(y = 0; y < height; ++y) {
            int _pos = pos + y;
            imageBytes[cursorX++] = 0;

            for(x = 0; x < width; ++x) {
               imageBytes[cursorX++] = buffer[_pos];
               _pos -= height;
            }
         }
         break;
      case 5:
         pos = height + buffer_offset;

         for(y = 0; y < height; ++y) {
            int _pos = pos - y - 1;
            imageBytes[cursorX++] = 0;

            for(x = 0; x < width; ++x) {
               imageBytes[cursorX++] = buffer[_pos];
               _pos += height;
            }
         }
      }

      // Adler-32 checksum of the uncompressed scanlines
      int i = 0;
      y = 1;
      x = 0;

      // Both sums are reduced after every byte, so they never overflow an int.
      while(i < scan_length) {
         y = (y += imageBytes[start + i] & 255) % 65521;
         x = (x += y) % 65521;
         ++i;
      }

      writeBigEndianInt(x << 16 | y);
      writeBigEndianInt(crc32(imageBytes, chunkStart, cursorX - chunkStart));
      for(int n = 0; n < pngTrailer.length; ++n) {
         imageBytes[cursorX++] = pngTrailer[n];
      }

      Image temp = Image.createImage(imageBytes, 0, cursorX);
      imageBytes = null;
      return temp;
   }

   /**
    * Writes the low 32 bits most significant byte first at cursorX and advances it by 4.
    */
   private static void writeBigEndianInt(long value) {
      imageBytes[cursorX++] = (byte)((int)(value >>> 24 & 255L));
      imageBytes[cursorX++] = (byte)((int)(value >>> 16 & 255L));
      imageBytes[cursorX++] = (byte)((int)(value >>> 8 & 255L));
      imageBytes[cursorX++] = (byte)((int)(value & 255L));
   }

   /**
    * Table-driven reflected CRC-32 as PNG uses it. It starts from all ones and inverts the result,
    * which is masked to an unsigned value in a long. crcTable must hold 256 entries before the
    * first call.
    */
   private static long crc32(byte[] buffer, int pos, int b_length) {
      int i = -1;

      while(true) {
         --b_length;
         if (b_length < 0) {
            return (long)(~i) & 4294967295L;
         }

         i = crcTable[(i ^ buffer[pos++]) & 255] ^ i >>> 8;
      }
   }

   // Reads readBytes bytes after skipping skipBytes; a length of 0 means the length is
   // stored as a big-endian int at that position.
   private byte[] readResourceBytes(String file, int skipBytes, int readBytes) {
      try {
         InputStream is;
         (is = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(file).toString())).skip((long)skipBytes);
         if (readBytes == 0) {
            readBytes = (is.read() & 255) << 24 | (is.read() & 255) << 16 | (is.read() & 255) << 8 | is.read() & 255;
         }

         byte[] fData = new byte[readBytes];
         is.read(fData, 0, fData.length);
         is.close();
         collectGarbage();
         return fData;
      } catch (Exception e) {
         e.printStackTrace();
         collectGarbage();
         // Any failure returns null.
         return null;
      }
   }

   /**
    * Format: a count byte, then for each image a width byte, a height byte and width * height
    * palette indices. palette must hold 256 * 3 bytes, and index 0 is transparent. Any failure
    * returns null and drops images already built.
    */
   private Image[] loadImageSet(String filename, byte[] palette) {
      Image[] pics = null;

      DataInputStream dr;
      try {
         char num_smp = (char)(dr = new DataInputStream(this.getClass().getResourceAsStream(filename))).readUnsignedByte();
         pics = new Image[num_smp];

         for(int i = 0; i < num_smp; ++i) {
            char sw = (char)dr.readUnsignedByte();
            char sh = (char)dr.readUnsignedByte();
            byte[] src = new byte[sw * sh];
            dr.read(src, 0, src.length);
            pics[i] = buildPngImage(sw, sh, 256, src, palette, 0, 0, 0, 0);
            collectGarbage();
         }

         dr.close();
         return pics;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * playerStarted is left unchanged.
    */
   private void resetPlayers() {
      for(int i = 0; i < 6; ++i) {
         this.players[i] = null;
         this.messages[i] = "";
      }

   }

   /**
    * Event names are compared by reference, so only interned strings equal to these literals
    * match. The flags track which of the six players is playing.
    */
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
}
