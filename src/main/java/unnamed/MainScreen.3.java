package unnamed;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.PlayerListener;

public final class MainScreen extends GameCanvas implements Runnable, PlayerListener {

	public static final StringBuffer textBuffer = new StringBuffer();
	public int state = 0;
	public Image[] images = new Image[119];
	public Sprite[] sprites = null;
	public Sprite[] enemySprites = null;
	public Hashtable imageCache = new Hashtable();
	public static byte musicVolume;
	public DataOutputStream saveOutput = null;
	public DataInputStream saveInput = null;
	public static int bestScore = 9999;
	public static int keyState = 0;
	public static boolean paused2;
	public static boolean downKey;
	public static int cursorY;
	public static int coins2;
	public static int ammo2;
	public static int bonusCount2;
	public static int deathCount;
	public static int ammo3;
	public static boolean canUndo;
	public static boolean hasMoved;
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
	public int ammoH;
	public int enemyTotal;
	public int exitIndex;
	public int animFrame = 0;
	public int currentLevel = -1;
	public static final int boardSize;
	public static final int boardBottom;
	public int activeSwitches;
	public static int widthLimit;
	public static int heightLimit;
	public static int[] cellOrder;
	public int dropX;
	public int dropY;
	public LayerManager layers;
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
	public static long lastFrameTime;
	public static Image backgroundImage;
	public static final int colorCount;
	public int boardRows = 13;
	public int dealDelay = 0;
	public static int mapPixelWidth;
	public static int mapPixelHeight;
	public static boolean loaded;
	public static boolean dealing;
	public Vector listItems = null;
	public static int linesPerPage;
	public static int pageIndex;
	public static int pageCount;
	public int animStep = 0;
	public int fadeDone = -1;

	private boolean loadLevel(int level) {
		this.listItems = null;
		gc();
		textBuffer.setLength(0);
		if(loadText("/" + level + ".d")) {
			linesPerPage = boardBottom / boardSize;
			this.listItems = wrapText(textBuffer.toString(), 156);
			// Ceiling division, so a partly filled last page still counts; 25 lines at 12 per page
			// give 2 + 1 = 3 pages.
			pageCount = this.listItems.size() / linesPerPage + (this.listItems.size() % linesPerPage > 0?1:0);
			pageIndex = 0;
			dealing = true;
			this.currentLevel = level;
			// Runs whether or not the text loaded, so type-101 entities tied to this level are
			// always removed.
			removeLinkedEntities(level);
			return true;
		} else {
			dealing = false;
			removeLinkedEntities(level);
			return false;
		}
	}

	/**
	 * Reverse lookup of translateCode over 0 to 199, returning the lowest matching index. Asking
	 * for -1 matches the first unmapped index, 2.
	 */
	private int indexOfCode(int code) {
		for(int index = 0; index < 200; ++index) {
			if(translateCode(index) == code) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Listed codes map to code + 1, 110 and 116 have fixed targets, and anything else gives -1.
	 * Both 56 and 116 lead to 57, so indexOfCode(57) finds 56.
	 */
	private static int translateCode(int code) {
		switch(code) {
			case 0:
			case 1:
			case 3:
			case 5:
			case 7:
			case 9:
			case 12:
			case 15:
			case 20:
			case 21:
			case 22:
			case 24:
			case 25:
			case 29:
			case 33:
			case 41:
			case 43:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 57:
			case 58:
			case 59:
			case 60:
				return code + 1;
			case 110:
				return 34;
			case 116:
				return 57;
			default:
				return -1;
		}
	}

	/**
	 * Any code not listed falls into category 2.
	 */
	private static int codeCategory(int code) {
		switch(code) {
			case 1:
			case 4:
			case 6:
			case 7:
			case 9:
			case 12:
			case 15:
			case 17:
			case 18:
			case 20:
			case 22:
			case 29:
			case 37:
			case 41:
			case 44:
			case 46:
			case 48:
			case 50:
			case 52:
			case 55:
			case 57:
			case 59:
			case 61:
				return 0;
			case 21:
			case 25:
			case 34:
				return 1;
			case 45:
			case 47:
			case 51:
			case 54:
			case 56:
				return 3;
			default:
				return 2;
		}
	}

	// -1979 in posX marks a removed entity
	private static void removeLinkedEntities(int level) {
		int count = posX.length;

		for(int index = 0; index < count; ++index) {
			if(posX[index] != -1979) {
				byte type = entityType[index];
				// entityHits is a byte, so a level above 127 never matches here.
				if(type == 101 && entityHits[index] == level) {
					posX[index] = -1979;
				}
			}
		}

	}

	/**
	 * Scans from the highest slot down and recounts activeSwitches from zero on every call.
	 */
	private void updateObjects() {
		this.activeSwitches = 0;

		int lastIndex;
		int index;
		for(index = lastIndex = this.bulletX.length - 1; index >= 0; --index) {
			if(this.bulletX[index] != -1979) {
				int dx = posX[0] - this.bulletX[index];
				int dy = posY[0] - this.bulletY[index];
				int spriteId = this.spriteIds[index];
				byte kind = this.entityKind[index];
				if((spriteId == 50 || spriteId == 53) && this.linkIndex[index] > 0) {
					++this.activeSwitches;
				}

				if(this.bulletHealth[index] <= 0) {
					// A dead object's faceData2 climbs by 2 until it reaches 20. Starting from 0,
					// it passes 10 exactly once, and that is when sprites 50 and 53 relink.
					if(this.faceData2[index] < 20) {
						this.faceData2[index] += 2;
						if(this.faceData2[index] == 10 && (spriteId == 50 || spriteId == 53)) {
							relinkChildren(this.nodeGroups[index]);
							this.dirs[index] = 1;
						}
					} else if(spriteId == 50 || spriteId == 53) {
						this.bulletHealth[index] = 100;
						this.entityKind[index] = 0;
					} else {
						this.bulletX[index] = -1979;
					}
				} else {
					if(kind == 11) {
						if(this.linkIndex[index] == 2) {
							if(this.faceData2[index] < 20) {
								this.faceData2[index] = (byte)(this.faceData2[index] + 1);
							} else {
								// linkIndex is still 2 here, so paintPlatePath takes its freeing
								// branch before the link is reset to 0.
								this.paintPlatePath(index);
								this.linkIndex[index] = 0;
							}
						}
					} else if(kind == 12 && dx >= 0 && dx <= 16 && dy >= 0 && dy <= 16) {
						playSound(3, 4);

						for(int other = lastIndex; other >= 0; --other) {
							if(this.bulletX[other] != -1979 && this.nodeGroups[other] == this.linkIndex[index]) {
								switch(this.entityKind[other]) {
									case 10:
										relinkChildren(this.linkIndex[index]);
										break;
									case 11:
										// Only a plate in state 1 is armed, and state 2 starts its
										// 20-tick countdown.
										if(this.linkIndex[other] == 1) {
											this.linkIndex[other] = 2;
										}
								}
							}
						}

						// Kind -1 keeps the trigger from firing again.
						this.entityKind[index] = -1;
					}
				}
			}
		}

	}

	/**
	 * The inclusive bounds let x equal widthLimit. The stored index is widthLimit * y + x, and
	 * addIntIfAbsent keeps each index at most once.
	 */
	private static void markCellSolid(int x, int y) {
		if(x >= 0) {
			if(y >= 0) {
				if(x <= widthLimit) {
					if(y <= heightLimit) {
						addIntIfAbsent(cellOrder, widthLimit * y + x);
					}
				}
			}
		}
	}

	private static void markCellFree(int x, int y) {
		if(x >= 0) {
			if(y >= 0) {
				if(x <= widthLimit) {
					if(y <= heightLimit) {
						removeInt(cellOrder, widthLimit * y + x);
					}
				}
			}
		}
	}

	// Converts a pixel position to a cell index, rounding to the nearest 8-pixel cell
	private static int cellIndex(int x, int y) {
		int column = x / 8;
		int row = y / 8;
		if(x % 8 >= 5) {
			++column;
		}

		if(y % 8 >= 5) {
			++row;
		}

		return row * widthLimit + column;
	}

	private boolean isCellBlocked(int x, int y) {
		int index = cellIndex(x, y);
		return containsInt(cellOrder, index);
	}

	// Walks the line in 8.8 fixed point and marks or frees every cell it crosses
	private void markLine(int x1, int y1, int x2, int y2, boolean solid) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		// The step count is the longer axis, so each step moves at most one pixel. Deltas must
		// stay below 32768, or the << 16 shift overflows.
		int steps = Math.abs(Math.abs(dx) > Math.abs(dy)?dx:dy);
		// Gives dx * 256 / steps. For dx = 16 and dy = 4, steps is 16, stepX is 256 (one pixel)
		// and stepY is 64 (a quarter pixel).
		int stepX = (dx << 8 << 8) / (steps << 8);
		int stepY = (dy << 8 << 8) / (steps << 8);
		int fixedX = x1 << 8;
		int fixedY = y1 << 8;
		if(solid) {
			// Uses plain division by 8, not the rounding in cellIndex.
			markCellSolid(x1 / 8, y1 / 8);
		} else {
			markCellFree(x1 / 8, y1 / 8);
		}

		for(int step = 1; step <= steps; ++step) {
			fixedX += stepX;
			fixedY += stepY;
			if(solid) {
				markCellSolid((fixedX >> 8) / 8, (fixedY >> 8) / 8);
			} else {
				markCellFree((fixedX >> 8) / 8, (fixedY >> 8) / 8);
			}
		}

	}

	private boolean isLineBlocked(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		int steps = Math.abs(Math.abs(dx) > Math.abs(dy)?dx:dy);
		int stepX = (dx << 8 << 8) / (steps << 8);
		int stepY = (dy << 8 << 8) / (steps << 8);
		int doubleStepX = 2 * stepX;
		int doubleStepY = 2 * stepY;
		// Checks the start, then every second pixel. For steps = 7 the last sample lands at pixel
		// 6, so the end pixel is skipped.
		int halfSteps = steps / 2;
		int fixedX = x1 << 8;
		int fixedY = y1 << 8;
		if(this.isCellBlocked(x1, y1)) {
			return true;
		} else {
			for(int step = halfSteps - 1; step >= 0; --step) {
				fixedX += doubleStepX;
				fixedY += doubleStepY;
				if(this.isCellBlocked(fixedX >> 8, fixedY >> 8)) {
					return true;
				}
			}

			return false;
		}
	}

	private void markBeamFrom(int index, boolean solid) {
		int group;
		// A negative link names the same group but always frees the cells.
		if((group = this.linkIndex[index]) < 0) {
			group = -group;
			solid = false;
		}

		int startX = this.bulletX[index] + 5;
		int startY = this.bulletY[index] + 24;
		int endX = startX;
		int endY = startY;
		int target = -1;

		// The scan runs downward and overwrites target, so the lowest-index kind-10 object in the
		// group wins.
		for(int other = this.bulletX.length - 1; other >= 0; --other) {
			if(this.entityKind[other] == 10 && this.nodeGroups[other] == group) {
				endX = this.bulletX[other];
				endY = this.bulletY[other];
				target = other;
			}
		}

		if(target < 0) {
			return;
		}

		// The beam end gets a sprite-specific offset. Other sprites use their raw position.
		if(this.spriteIds[target] == 50) {
			endX += 5;
			endY += 24;
		} else if(this.spriteIds[target] == 53) {
			++endX;
			endY += 24;
		}

		this.markLine(startX, startY, endX, endY, solid);
	}

	private void paintPlatePath(int index) {
		int column = this.bulletX[index] / 8;
		int row = this.bulletY[index] / 8;
		// Direction 0 draws a diagonal staircase of 8 cells, starting one row down and three
		// columns right. Direction 1 draws 6 cells from two rows down and two columns right.
		// linkIndex 1 makes them solid, and any other value frees them.
		if(this.dirs[index] == 0) {
			++row;
			column += 3;
			if(this.linkIndex[index] == 1) {
				markCellSolid(column++, row);
				markCellSolid(column, row++);
				markCellSolid(column++, row);
				markCellSolid(column, row++);
				markCellSolid(column++, row);
				markCellSolid(column, row++);
				markCellSolid(column++, row);
				markCellSolid(column, row++);
			} else {
				markCellFree(column++, row);
				markCellFree(column, row++);
				markCellFree(column++, row);
				markCellFree(column, row++);
				markCellFree(column++, row);
				markCellFree(column, row++);
				markCellFree(column++, row);
				markCellFree(column, row++);
			}
		}

		if(this.dirs[index] == 1) {
			row += 2;
			column += 2;
			if(this.linkIndex[index] == 1) {
				markCellSolid(column++, row);
				markCellSolid(column, row++);
				markCellSolid(column++, row);
				markCellSolid(column, row++);
				markCellSolid(column++, row);
				markCellSolid(column, row);
			} else {
				markCellFree(column++, row);
				markCellFree(column, row++);
				markCellFree(column++, row);
				markCellFree(column, row++);
				markCellFree(column++, row);
				markCellFree(column, row);
			}
		}

	}

	private void updateLinks() {
		int i;
		for(i = this.bulletX.length - 1; i >= 0; --i) {
			if(this.entityKind[i] == 10) {
				this.markBeamFrom(i, true);
			}

			if(this.entityKind[i] == 11) {
				this.paintPlatePath(i);
			}
		}

	}

	private static void setMapSize(int width, int height) {
		mapPixelWidth = width;
		mapPixelHeight = height;
		// Adding 4 before dividing rounds to the nearest 8-pixel cell.
		widthLimit = (mapPixelWidth + 4) / 8;
		heightLimit = (mapPixelHeight + 4) / 8;
		// Capacity is one fifth of all cells. A 320 x 240 map gives 40 x 30 cells and 240 slots.
		cellOrder = new int[widthLimit * heightLimit / 5];
		fillEmptyIntSlots(cellOrder);
	}

	private void allocateEntities(int entityCount) {
		// Always 300 slots whatever entityCount is. Slot numbers come from the file, so each must
		// be below 300.
		int count = 300;
		posX = new int[count];
		posY = new int[count];
		offsetX = new byte[count];
		offsetY = new byte[count];
		directions = new byte[count];
		colorBytes = new byte[count];
		entityFrame = new byte[count];
		// Entry 0 holds the start cell and entries 1 to 9 hold path points, so a path pointIndex
		// must be 8 or less.
		entityCells = new int[count][10];
		cardOrder = new int[count];
		entityType = new byte[count];
		entityState = new byte[count];
		entityHealth = new int[count];
		delayTimer = new byte[count];
		actionTimer2 = new byte[count];
		animTimer = new byte[count];
		entityHits = new byte[count];
		enemySprites = new Sprite[count];
		fillEmptyIntSlots(posX);
		fillEmptyIntSlots(posY);

		for(int index = posX.length - 1; index >= 0; --index) {
			fillEmptyIntSlots(entityCells[index]);
		}

	}

	private void releaseLayers() {
		this.groundLayer = null;
		this.backgroundLayer = null;
		this.foregroundLayer = null;
		this.layers = null;
		System.gc();
	}

	private void loadLevelFile(int levelIndex) {
		try {
			this.releaseLayers();
			this.layers = new LayerManager();
			InputStream in = (this.getClass()).getResourceAsStream("/" + levelIndex + ".b");
			DataInputStream dataIn;
			// The header is the section count, then the map width and height in 8-pixel cells.
			// Dividing by 4 turns these into 32-pixel tile counts.
			char layerCount = (dataIn = new DataInputStream(in)).readChar();
			this.dropX = dataIn.readChar();
			this.dropY = dataIn.readChar();
			setMapSize(this.dropX * 8, this.dropY * 8);
			this.dropX /= 4;
			this.dropY /= 4;
			int cellCount = 0;
			int objectCount = 0;
			int spriteCount = 0;

			int lightLevel;
			int pixelWidth;
			int pixelHeight;
			// Sections are read strictly in order 0 to 5, each after one skipped char, so the file
			// must follow this order.
			for(pixelHeight = 0; pixelHeight < layerCount; ++pixelHeight) {
				flushRepaint();
				dataIn.readChar();

				char charValue;
				switch(pixelHeight) {
					case 0:
						lightLevel = dataIn.readChar();
						if(this.images[lightLevel] == null) {
							this.images[lightLevel] = loadImage("/" + lightLevel);
						}

						this.groundLayer = new TiledLayer(this.dropX, this.dropY, this.images[lightLevel], 32, 32);

						for(pixelWidth = 0; pixelWidth < this.dropX; ++pixelWidth) {
							for(int px = 0; px < this.dropY; ++px) {
								// Any nonzero ground cell becomes tile 1.
								if((charValue = dataIn.readChar()) != 0) {
									this.groundLayer.setCell(pixelWidth, px, 1);
								}
							}
						}
						break;
					case 1:
						lightLevel = dataIn.readChar();
						if(this.images[lightLevel] == null) {
							this.images[lightLevel] = loadImage("/" + lightLevel);
						}

						this.backgroundLayer = new TiledLayer(this.dropX, this.dropY, this.images[lightLevel], 32, 32);

						for(pixelWidth = 0; pixelWidth < this.dropX; ++pixelWidth) {
							for(int px = 0; px < this.dropY; ++px) {
								int cellValue = dataIn.readChar();
								this.backgroundLayer.setCell(pixelWidth, px, cellValue);
							}
						}
						break;
					case 2:
						lightLevel = dataIn.readChar();
						if(this.images[lightLevel] == null) {
							this.images[lightLevel] = loadImage("/" + lightLevel);
						}

						this.foregroundLayer = new TiledLayer(this.dropX, this.dropY, this.images[lightLevel], 32, 32);

						for(pixelWidth = 0; pixelWidth < this.dropX; ++pixelWidth) {
							for(int px = 0; px < this.dropY; ++px) {
								int cellValue = dataIn.readChar();
								this.foregroundLayer.setCell(pixelWidth, px, cellValue);
							}
						}
						break;
					case 3:
						short objCount;
						// Twenty spare slots stay free after the file's objects.
						int allocSize = (objCount = dataIn.readShort()) + 20;
						this.entityKind = new byte[allocSize];
						this.bulletHealth = new int[allocSize];
						this.nodeGroups = new byte[allocSize];
						this.linkIndex = new byte[allocSize];
						this.faceData2 = new byte[allocSize];
						this.spriteIds = new int[allocSize];
						this.dirs = new int[allocSize];
						this.bulletX = new int[allocSize];
						this.bulletY = new int[allocSize];
						fillEmptyIntSlots(this.bulletX);

						for(int i = 0; i < objCount; ++i) {
							if(i % 20 == 0) {
								flushRepaint();
							}

							charValue = dataIn.readChar();
							this.spriteIds[i] = charValue;
							this.bulletX[i] = dataIn.readInt();
							this.bulletY[i] = dataIn.readInt();
							this.dirs[i] = (byte)dataIn.readChar();
							// Beams ('5', '2'), plates ('J') and triggers ('Z') carry two extra
							// chars, group and link. The read order must match the file.
							if(charValue == '5' || charValue == '2') {
								this.entityKind[i] = 10;
								this.nodeGroups[i] = (byte)dataIn.readChar();
								this.linkIndex[i] = (byte)dataIn.readChar();
							}

							if(charValue == 'J') {
								this.entityKind[i] = 11;
								this.nodeGroups[i] = (byte)dataIn.readChar();
								this.linkIndex[i] = (byte)dataIn.readChar();
							}

							if(charValue == 'Z') {
								this.entityKind[i] = 12;
								this.nodeGroups[i] = (byte)dataIn.readChar();
								this.linkIndex[i] = (byte)dataIn.readChar();
							}

							this.bulletHealth[i] = 1000;
						}
						break;
					case 4:
						short cellNum;
						byte kind;
						int slot;
						allocateEntities((cellNum = dataIn.readShort()) + 1);

						int posXVal;
						int posYVal;
						for(int sw = 0; sw < cellNum; ++sw) {
							if(sw % 20 == 0) {
								flushRepaint();
							}

							kind = (byte)dataIn.readChar();
							posXVal = dataIn.readInt();
							posYVal = dataIn.readInt();
							slot = dataIn.readChar();
							// Extra fields depend on the kind: 101 and 10 read entityHits, 9 reads
							// animTimer, and 3 and 12 read a direction.
							if(kind == 101 || kind == 10) {
								entityHits[slot] = (byte)dataIn.readChar();
							}

							if(kind == 9) {
								animTimer[slot] = (byte)dataIn.readChar();
							}

							posX[slot] = posXVal;
							posY[slot] = posYVal;
							entityType[slot] = kind;
							directions[slot] = 0;
							if(kind == 3 || kind == 12) {
								directions[slot] = (byte)dataIn.readChar();
							}

							entityFrame[slot] = 0;
							cardOrder[slot] = 0;
							entityState[slot] = 2;
							entityHealth[slot] = 100;
							entityCells[slot][0] = cellIndex(posXVal, posYVal);
						}

						short pathCount = dataIn.readShort();
						for(int sw = 0; sw < pathCount; ++sw) {
							posXVal = dataIn.readInt();
							posYVal = dataIn.readInt();
							int pointIndex = dataIn.readChar();
							int owner = dataIn.readChar();
							entityCells[owner][pointIndex + 1] = cellIndex(posXVal, posYVal);
						}
						break;
					case 5:
						// Width and height in 8-pixel cells.
						int h = dropY * 4;
						int ww = dropX * 4;

						// Each byte holds eight solid-cell flags for one row
						for(int row = 0; row < h; ++row) {
							for(pixelWidth = 0; pixelWidth < ww; pixelWidth += 8) {
								if(pixelWidth * row % 20 == 0) {
									flushRepaint();
								}

								byte flags = dataIn.readByte();
								// Bit k (0 to 7) marks column pixelWidth + k + 1 on row row + 1.
								// Every cell is shifted one right and one down.
								if((flags & 1) == 1) {
									markCellSolid(pixelWidth + 1, row + 1);
								}

								if((flags & 2) == 2) {
									markCellSolid(pixelWidth + 2, row + 1);
								}

								if((flags & 4) == 4) {
									markCellSolid(pixelWidth + 3, row + 1);
								}

								if((flags & 8) == 8) {
									markCellSolid(pixelWidth + 4, row + 1);
								}

								if((flags & 16) == 16) {
									markCellSolid(pixelWidth + 5, row + 1);
								}

								if((flags & 32) == 32) {
									markCellSolid(pixelWidth + 6, row + 1);
								}

								if((flags & 64) == 64) {
									markCellSolid(pixelWidth + 7, row + 1);
								}

								if((flags & 128) == 128) {
									markCellSolid(pixelWidth + 8, row + 1);
								}
							}
						}
						break;
				}
			}

			// LayerManager draws index 0 on top, so the foreground must be appended first.
			this.layers.append(this.foregroundLayer);
			this.layers.append(this.backgroundLayer);
			this.layers.append(this.groundLayer);
		} catch (Exception ignored) {
			;
		}

	}

	private static void gc() {
		System.gc();
	}

	public final void run() {
		if(lastFrameTime == 0){
			lastFrameTime = System.currentTimeMillis();
		}
		// Until 70 ms have passed since the last frame, the call only reschedules itself.
		if(System.currentTimeMillis() - lastFrameTime < 70L) {
			Display.getDisplay(MainMidlet.app).callSerially(this);
		} else if(Display.getDisplay(MainMidlet.app).getCurrent() != this) {
		} else {
			switch(screenState) {
				case 1:
					int speed = 70;
					// dealDelay stops at 5.
					if(dealDelay < 5) {
						++dealDelay;
					}

					if(stateTimer > 0) {
						stateTimer -= speed;
					} else {
						// Drops the old image before collecting, so both images are never held at
						// once.
						backgroundImage = null;
						gc();
						backgroundImage = loadImage("/s");
						screenState = 16;
						stateTimer = 3000;
					}

					this.requestRepaint();
					Display.getDisplay(MainMidlet.app).callSerially(this);
					break;
				case 3:
				case 8:
				case 20:
				case 21:
					if(this.fadeDone <= 0) {
						if(this.animStep < 15) {
							++this.animStep;
						} else {
							// Once fadeDone is set, the loop stops rescheduling for these states.
							this.fadeDone = 1;
						}

						this.requestRepaint();
						Display.getDisplay(MainMidlet.app).callSerially(this);
					}
					break;
				case 5:
					// Falls through on purpose so state 5 also repaints and reschedules.
					updateFrame();
				case 15:
					this.requestRepaint();
					Display.getDisplay(MainMidlet.app).callSerially(this);
					break;
				case 16:
					if(!loaded) {
						playMusicIfIdle();
						initSprites();
					}

					if(stateTimer > 0) {
						stateTimer -= 70;
					} else {
						// After the 3000 ms set in state 1 run out, the game restarts.
						restartGame();
					}
					Display.getDisplay(MainMidlet.app).callSerially(this);
			}
			lastFrameTime = System.currentTimeMillis();
			Thread.yield();
		}
	}
}
