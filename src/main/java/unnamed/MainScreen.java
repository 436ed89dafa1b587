package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Settings live in record store "A" and save slots in stores "C0" to "C2". A slot's layout is
 * fixed by writeState and readState, which must stay in step field for field.
 */
public final class MainScreen extends GameCanvas implements Runnable, PlayerListener {
    public static final StringBuffer buffer = new StringBuffer();
    public int frameIndex = 0;
    public int tickCount = 0;
    public Image[] images = new Image[119];
    public Sprite[] sprites = null;
    public Sprite[] enemySprites = null;
    public Hashtable imageCache = new Hashtable();
    public static int lineHeight 
        = MainScreen.font.getHeight() + 1;

    // Основные атрибуты приложения

    public static boolean soundEnabled;
    public static byte soundVolume;
    public static boolean paused;
    public static byte musicVolume;

    // Механизмы сохранения данных и их состояния

    public RecordStore recordStore         = null;
    public RecordEnumeration recordEnum    = null;
    public ByteArrayOutputStream saveBuffer        = null;
    public DataOutputStream saveOutput             = null;
    public DataInputStream saveInput               = null;

    /**
     * 9999 matches no key code, so it leaves every key flag false. updateKeys also compares this
     * field against 8, 2, 5, 1 and 6 as an alternative to the key codes.
     */
    public static int bestScore           = 9999;
    public static int keyState            = 0;
    public static boolean gameOver;
    public static boolean cancelPressed;
    public static boolean gameOver2;
    public static boolean paused2;
    public static boolean gameOver3;
    public static boolean finished;
    public static boolean downKey;
    public static boolean clearKey;

    // Данные для сохранения/загрузки игры

    public static int cursorY, score, lives, lives2, coins, gold, ammo, health, armor, hitCount, coins2, ammo2, bonusCount2, deathCount, ammo3;
    public static long startTime;
    public static int animFrames, kills, deaths, bonusCount;
    public static boolean canUndo;
    public static int[] posX, posY;
    public static byte[] offsetX, offsetY, directions, colorBytes, entityFrame;
    public static int[][] entityCells;
    public static int[] cardOrder;
    public static byte[] entityType, entityState;
    public static int[] entityHealth;
    public static byte[] delayTimer, actionTimer2, animTimer, entityHits;
    public int spawnCount, dropCount;
    public int animFrame = 0;
    public int currentLevel = -1;
    public boolean dirty = false;
    public static final int boardSize;
    public static int heightLimit;
    public byte[] entityKind;
    public int[] bulletHealth;
    public byte[] nodeGroups;
    public byte[] linkIndex;
    public byte[] faceData2;
    public int[] spriteIds;
    public int[] bulletX;
    public int[] bulletY;
    public static int screenState;
    public static int stateTimer;
    public static int lastIndex;
    public static Image backgroundImage;
    public static Image image3;
    public static Image image4;
    public static final int colorCount;
    public int scrollX = 0;
    public int scrollY = 0;
    public boolean needsRedraw = true;
    public static int frameDelay, bankGold, bankItems, bankLimit, camY, hintFlag;
    public static boolean dealing;
    public static boolean iconList;
    public Vector listItems = null;
    public static int linesPerPage, pageIndex, pageCount, listCursor, highlightRow, actionTimer;
    private int activeSlot;
    public int animStep = 0;
    public int fadeDone = -1;

    /**
     * These defaults are what loadSettings falls back to when the settings record cannot be read.
     */
    private static void setDefaults() {
        soundEnabled = true;
        soundVolume = 50;
        paused = true;
        musicVolume = 80;
    }

    /**
     * Releases whatever an RMS operation left open and nulls the fields, so the next operation
     * starts clean. Close errors are ignored. This runs from every finally block, so it also runs
     * after the store was already closed in the try.
     */
    private void closeStores() {
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } 
            catch (Exception e) {}
        }

        if (saveBuffer != null) {
            try {
                saveBuffer.close();
            } 
            catch (Exception e) {}
        }

        if (saveOutput != null) {
            try {
                saveOutput.close();
            } 
            catch (Exception e) {}
        }

        if (recordEnum != null) {
            recordEnum.destroy();
        }

        recordStore = null;
        saveBuffer = null;
        saveOutput = null;
        recordEnum = null;

        collectGarbage();
    }

    private void initSaveStore() {
        try {
            // Creates the store if absent and writes a default record only when it is empty. In a
            // fresh store that record gets id 1, which saveSettings overwrites.
            recordStore = RecordStore.openRecordStore("A", true);

            if (recordStore.getNumRecords() == 0) {
                saveBuffer = new ByteArrayOutputStream();
                saveOutput = new DataOutputStream(saveBuffer);

                // The settings record is four bytes: boolean, byte, boolean, byte. loadSettings
                // and saveSettings use the same order.
                saveOutput.writeBoolean(soundEnabled);
                saveOutput.writeByte(soundVolume);
                saveOutput.writeBoolean(paused);
                saveOutput.writeByte(musicVolume);

                recordStore.addRecord(saveBuffer.toByteArray(), 0,
                    saveBuffer.toByteArray().length);
            }

            recordStore.closeRecordStore();
        } 
        catch (Exception e) {} 
        finally {
            closeStores();
        }
    }

    /**
     * Any failure, such as a missing store, no record or a short record, drops to defaults and
     * recreates the store. Fields read before the failure are then overwritten by setDefaults.
     */
    private void loadSettings() {
        boolean ok = true;

        try {
            recordStore = RecordStore.openRecordStore("A", false);
            recordEnum = recordStore.enumerateRecords(null, null, false);

            int recordId = recordEnum.nextRecordId();
            byte[] data = recordStore.getRecord(recordId);
            saveInput = new DataInputStream(new ByteArrayInputStream(data));

            soundEnabled = saveInput.readBoolean();
            soundVolume = saveInput.readByte();
            paused = saveInput.readBoolean();
            musicVolume = saveInput.readByte();

            recordStore.closeRecordStore();
        } 
        catch (Exception e) {
            ok = false;
        } 
        finally {
            closeStores();
        }

        if (!ok) {
            setDefaults();
            initSaveStore();
        }
    }

    private void saveSettings() {
        try {
            recordStore = RecordStore.openRecordStore("A", false);
            saveBuffer = new ByteArrayOutputStream();
            saveOutput = new DataOutputStream(saveBuffer);

            saveOutput.writeBoolean(soundEnabled);
            saveOutput.writeByte(soundVolume);
            saveOutput.writeBoolean(paused);
            saveOutput.writeByte(musicVolume);

            // Writes to record id 1, the record initSaveStore adds first in a fresh store.
            recordStore.setRecord(1, saveBuffer.toByteArray(), 0,
                saveBuffer.toByteArray().length);

            recordStore.closeRecordStore();
        } 
        catch (Exception e) {} 
        finally {
            closeStores();
        }
    }

    /**
     * Field order here must match readItem. The number of ints in entityCells[i] is not stored, so
     * rows must have the same length when the slot is loaded.
     */
    private static void writeItem(final int i, DataOutputStream saveOutput) 
        throws IOException {
        saveOutput.writeInt(i);
        saveOutput.writeInt(posX[i]);
        saveOutput.writeInt(posY[i]);
        saveOutput.writeByte(offsetX[i]);
        saveOutput.writeByte(offsetY[i]);
        saveOutput.writeByte(directions[i]);
        saveOutput.writeByte(colorBytes[i]);
        saveOutput.writeByte(entityFrame[i]);

        for (int j = 0; j < entityCells[i].length; j++) {
            saveOutput.writeInt(entityCells[i][j]);
        }

        saveOutput.writeInt(cardOrder[i]);
        saveOutput.writeByte(entityType[i]);
        saveOutput.writeByte(entityState[i]);
        saveOutput.writeInt(entityHealth[i]);
        saveOutput.writeByte(delayTimer[i]);
        saveOutput.writeByte(actionTimer2[i]);
        saveOutput.writeByte(animTimer[i]);
        saveOutput.writeByte(entityHits[i]);
    }

    private void writeNpc(final int index, DataOutputStream saveOutput)
        throws IOException {
        saveOutput.writeInt(index);
        saveOutput.writeInt(spriteIds[index]);
        saveOutput.writeByte(entityKind[index]);
        saveOutput.writeInt(bulletHealth[index]);
        saveOutput.writeByte(nodeGroups[index]);
        saveOutput.writeByte(linkIndex[index]);
        saveOutput.writeByte(faceData2[index]);
        saveOutput.writeInt(bulletX[index]);
        saveOutput.writeInt(bulletY[index]);
    }

    /**
     * The first int is frameDelay, which findSlot reads back alone to preview a slot without
     * loading it.
     */
    private void writeState(DataOutputStream saveOutput) 
        throws IOException {
        saveOutput.writeInt(frameDelay);
        saveOutput.writeInt(bankGold);
        saveOutput.writeInt(bankItems);
        saveOutput.writeInt(bankLimit);
        saveOutput.writeInt(camY);
        saveOutput.writeInt(hintFlag);
        saveOutput.writeInt(cursorY);
        saveOutput.writeInt(score);
        saveOutput.writeInt(lives);
        saveOutput.writeInt(lives2);
        saveOutput.writeInt(ammo);
        saveOutput.writeInt(health);
        saveOutput.writeInt(coins);
        saveOutput.writeInt(gold);
        saveOutput.writeInt(armor);
        saveOutput.writeInt(hitCount);
        saveOutput.writeInt(coins2);
        saveOutput.writeInt(ammo2);
        saveOutput.writeInt(bonusCount2);
        saveOutput.writeInt(deathCount);
        saveOutput.writeInt(ammo3);
        // Stores elapsed play time rather than the start stamp. readState subtracts it from the
        // current time, so the clock resumes. For example, 90000 saved and loaded at time T gives
        // startTime = T - 90000.
        saveOutput.writeLong(System.currentTimeMillis() - startTime);
        saveOutput.writeInt(animFrames);
        saveOutput.writeInt(kills);
        saveOutput.writeInt(deaths);
        saveOutput.writeInt(bonusCount);
        // Each block is a count followed by that many records. Every record carries its own array
        // index, so only occupied slots are written.
        saveOutput.writeInt(countIntSlots(posX));

        // -1979 marks an empty slot
        for (int i = 0; i < posX.length; i++) {
            if (posX[i] != -1979) {
                writeItem(i, saveOutput);
            }
        }

        saveOutput.writeInt(countIntSlots(bulletX));

        for (int i = 0; i < bulletX.length; i++) {
            if (bulletX[i] != -1979) {
                writeNpc(i, saveOutput);
            }
        }
    }

    /**
     * The old store is deleted first so the slot holds exactly one record. A failure deletes it
     * again, leaving no slot rather than a partial one.
     */
    private void saveGame(int slot) {
        deleteSlot(slot);

        try {
            recordStore = RecordStore.openRecordStore(new StringBuffer()
                .append('C').append(slot).toString(), true);

            saveBuffer = new ByteArrayOutputStream();
            saveOutput = new DataOutputStream(saveBuffer);

            writeState(saveOutput);

            recordStore.addRecord(saveBuffer.toByteArray(), 0,
                saveBuffer.toByteArray().length);

            recordStore.closeRecordStore();
        } 
        catch (Exception e) {
            deleteSlot(slot);
        } 
        finally {
            closeStores();
        }
    }

    private static void deleteSlot(int slot) {
        try {
            RecordStore.deleteRecordStore(new StringBuffer()
                .append('C').append(slot).toString());
        } 
        catch (Exception e) {}
    }

    private static void readItem(DataInputStream saveInput) throws IOException {
        int index = saveInput.readInt();
        posX[index] = saveInput.readInt();
        posY[index] = saveInput.readInt();
        offsetX[index] = saveInput.readByte();
        offsetY[index] = saveInput.readByte();
        directions[index] = saveInput.readByte();
        colorBytes[index] = saveInput.readByte();
        entityFrame[index] = saveInput.readByte();

        for (int j = 0; j < entityCells[index].length; j++) {
            entityCells[index][j] = saveInput.readInt();
        }

        cardOrder[index] = saveInput.readInt();
        entityType[index] = saveInput.readByte();
        entityState[index] = saveInput.readByte();
        entityHealth[index] = saveInput.readInt();
        delayTimer[index] = saveInput.readByte();
        actionTimer2[index] = saveInput.readByte();
        animTimer[index] = saveInput.readByte();
        entityHits[index] = saveInput.readByte();
    }

    private void readNpc(DataInputStream saveInput) 
        throws IOException {
        final int index = saveInput.readInt();
        spriteIds[index] = saveInput.readInt();
        entityKind[index] = saveInput.readByte();
        bulletHealth[index] = saveInput.readInt();
        nodeGroups[index] = saveInput.readByte();
        linkIndex[index] = saveInput.readByte();
        faceData2[index] = saveInput.readByte();
        bulletX[index] = saveInput.readInt();
        bulletY[index] = saveInput.readInt();
    }

    /**
     * startLevel runs right after frameDelay is read and before the rest. Values read afterwards
     * overwrite whatever it set up.
     */
    private void readState(final DataInputStream saveInput)
        throws IOException {
        frameDelay = saveInput.readInt();
        startLevel();
        bankGold = saveInput.readInt();
        bankItems = saveInput.readInt();
        bankLimit = saveInput.readInt();
        camY = saveInput.readInt();
        hintFlag = saveInput.readInt();
        cursorY = saveInput.readInt();
        score = saveInput.readInt();
        lives = saveInput.readInt();
        lives2 = saveInput.readInt();
        ammo = saveInput.readInt();
        health = saveInput.readInt();
        coins = saveInput.readInt();
        gold = saveInput.readInt();
        armor = saveInput.readInt();
        hitCount = saveInput.readInt();
        coins2 = saveInput.readInt();
        ammo2 = saveInput.readInt();
        bonusCount2 = saveInput.readInt();
        deathCount = saveInput.readInt();
        ammo3 = saveInput.readInt();
        startTime = System.currentTimeMillis() - saveInput.readLong();
        animFrames = saveInput.readInt();
        kills = saveInput.readInt();
        deaths = saveInput.readInt();
        bonusCount = saveInput.readInt();

        int count = saveInput.readInt();
        // Every slot is marked empty before reading, so slots absent from the save stay empty
        // instead of keeping earlier contents.
        fillEmptyIntSlots(posX);

        for (int i = 0; i < count; i++) {
            readItem(saveInput);
        }

        fillEmptyIntSlots(bulletX);
        count = saveInput.readInt();

        for (int i = 0; i < count; i++) {
            readNpc(saveInput);
        }

        // Derived entity state is rebuilt only after both blocks are fully read.
        refreshEntities();
        updateLinks();
        dealing = false;
    }

    private void loadGame(int slot) {
        unloadResources();

        try {
            recordStore = RecordStore.openRecordStore(new StringBuffer()
                .append('C').append(slot).toString(), false);
            recordEnum = recordStore.enumerateRecords(null, null, false);
            int id = recordEnum.nextRecordId();
            byte[] data = recordStore.getRecord(id);
            saveInput = new DataInputStream(new ByteArrayInputStream(data));
            readState(saveInput);
            recordStore.closeRecordStore();
        } 
        catch (Exception e) {} 
        finally {
            closeStores();
        }
    }

    /**
     * Returns the saved frameDelay, or -1 when the slot cannot be read. The failure path also sets
     * frameDelay to -1.
     */
    private int findSlot(int slot) {
        int level = -1;

        try {
            recordStore = RecordStore.openRecordStore(new StringBuffer()
                .append('C').append(slot).toString(), false);
            recordEnum = recordStore.enumerateRecords(null, null, false);

            int id = recordEnum.nextRecordId();
            byte[] data = recordStore.getRecord(id);
            saveInput = new DataInputStream(new ByteArrayInputStream(data));
            level = saveInput.readInt();
            recordStore.closeRecordStore();
        } 
        catch (Exception e) {
            frameDelay = -1;
        } 
        finally {
            closeStores();
        }

        return level;
    }

    private boolean hasSlot(int slot) {
        int count = 0;

        try {
            recordStore = RecordStore.openRecordStore(new StringBuffer()
                .append('C').append(slot).toString(), false);
                recordEnum = recordStore.enumerateRecords(null, null, false);
                count = recordEnum.numRecords();
                // The finally block still runs closeStores after this return.
                return count > 0;
        } 
        catch (Exception e) {
            return false;
        } 
        finally {
            closeStores();
        }
    }

    /**
     * Checks slots 0, 1 and 2, matching the "C" store names.
     */
    private boolean anySlotSaved() {
        for (int slot = 0; slot < 3; slot++) {
            if (hasSlot(slot)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Codes 48 to 56 are the MIDP number keys 0 to 8. Every flag is recomputed on each call, so
     * passing pressed = false clears them all.
     */
    private static void updateKeys(final int code, final boolean pressed) {
        gameOver = code == -6 & pressed;
        cancelPressed = code == -7 & pressed;
        gameOver2 = (code == 53 || bestScore == 8) & pressed;
        paused2 = (code == 52 || bestScore == 2) & pressed;
        gameOver3 = (code == 54 || bestScore == 5) & pressed;
        finished = (code == 50 || bestScore == 1) & pressed;
        downKey = (code == 56 || bestScore == 6) & pressed;
        clearKey = code == 48 & pressed;
    }

    private void resetKey() {
        bestScore = 9999;
        updateKeys(bestScore, false);
    }

    /**
     * Key flags are cleared before run() is queued on the display thread, so a held key does not
     * carry into the next screen.
     */
    private void showMenu() {
        resetKey();
        Display.getDisplay(MainMidlet.app).callSerially(this);
        requestRepaint();
    }

    private void onKeyPressed(int keyCode) {
        updateKeys(keyCode, true);

        switch (screenState) {
            case 5:
                // Code 35 is the # key. It steps lives2 through the powers of two 2 to 512 and
                // wraps after 512. Steps land only on bits set in mask. For example, mask 10 with
                // lives2 2 gives 4 (not set), then 8. The loop ends only if mask has a bit set
                // between 2 and 512. Once lives2 is 512 or more, it goes straight to 2 without
                // checking mask.
                if (keyCode == 35) {
                    int mask = entityType[0] == 0 ? coins : gold;

                    if (lives2 < 512) {
                        do {
                            lives2 *= 2;

                            if (lives2 > 512) {
                                lives2 = 2;
                            }
                        } while ((mask & lives2) == 0);
                    } 
                    else {
                        lives2 = 2;
                    }

                    needsRedraw = true;
                }
                if (!dealing) {
                    if (gameOver) {
                        buildMessageList();
                        dealing = true;
                    } 
                    else if (cancelPressed) {
                        exitToMenu();
                    }
                }

                break;
            case 6:
                if (cancelPressed) {
                    openHelpPage();
                    showMenu();
                }

                break;
            case 15:
                if (cancelPressed) {
                    backgroundImage = null;
                    collectGarbage();
                    restartGame();
                    Display.getDisplay(MainMidlet.app).callSerially(this);
                }
        }
    }

    /**
     * Help text is shown only when frameDelay is 17 or more. Otherwise the level starts directly.
     */
    private void openHelpPage() {
        if (frameDelay >= 17) {
            listItems = null;
            collectGarbage();
            loadText("120.d");
            // With lineHeight 13: (104 - 26) / 14 = 5 lines per page. 12 lines then give 12 / 5 =
            // 2 pages, plus 1 for the remainder, so 3.
            linesPerPage = (104 - 2 * lineHeight) / (lineHeight + 1);
            listItems = wrapText(buffer.toString(), 198);
            pageCount = listItems.size() / linesPerPage 
                + (listItems.size() % linesPerPage > 0 ? 1 : 0);
            pageIndex = 0;
            screenState = 14;
            backgroundImage = loadImage("/gc");
            playGameMusic();
        }
        else {
            startLevel();
        }
    }

    private void handleKeyRepeat(int keyCode) {

        switch (screenState) {
            case 5:
                // dirty swallows exactly one key event.
                if (dirty) {
                    dirty = false;
                    return;
                }
                if (dealing) {
                    if (iconList) {
                        finished = false;
                        downKey = false;
                    }
                    if (clearKey) {
                        listItems = null;
                        dealing = false;
                        iconList = false;
                        collectGarbage();
                        updateKeys(keyCode, false);
                        return;
                    }
                    if (paused2) {
                        if (pageIndex > 0) {
                            pageIndex--;
                            // listCursor moves together with pageIndex. Crossing the first or last
                            // page moves to the neighbouring level, except in icon lists, which
                            // just stay put or close.
                            listCursor--;
                        } 
                        else {
                            if (iconList) {
                                return;
                            }

                            int level = indexOfCode(currentLevel);

                            if (level != -1) {
                                loadLevel(level);
                                // The previous level opens on its last page.
                                pageIndex = pageCount - 1;
                                listCursor--;
                                return;
                            }
                        }
                    }
                    if (gameOver3) {
                        if (pageIndex < pageCount - 1) {
                            pageIndex++;
                            listCursor++;
                        } 
                        else { 
                            if (iconList) {
                                listItems = null;
                                dealing = false;
                                iconList = false;
                                collectGarbage();
                                return;
                            }

                            int level = translateCode(currentLevel);

                            if (level != -1) {
                                loadLevel(level);
                                listCursor++;
                                return;
                            } 
                            else {
                                listItems = null;
                                dealing = false;
                                iconList = false;
                                collectGarbage();
                            }
                        }
                    }
                }
                updateKeys(keyCode, false);
                return;
            case 6:
                if (cancelPressed || gameOver2) {
                    openHelpPage();
                    showMenu();
                }
                return;
            case 14:
                if (downKey || gameOver2) {
                    if (pageIndex < pageCount - 1) {
                        pageIndex++;
                        requestRepaint();
                        return;
                    }
                }
                if (finished && pageIndex > 0) {
                    pageIndex--;
                    requestRepaint();
                }
                // Screens 14 and 15 fall through to the shared cancel handling below. Other
                // screens return before it.
                break;
            case 15:
                break;
            default:
                return;
        }

        if (cancelPressed) {
            backgroundImage = null;
            collectGarbage();
            restartGame();
            Display.getDisplay(MainMidlet.app).callSerially(this);
        }
    }

    private void handleMenuKey(int keyCode) {
        switch (screenState) {
            case 1:
            case 16:
                updateKeys(keyCode, true);

                // gameOver2 (key 5, or bestScore 8) zeroes stateTimer.
                if (gameOver2) {
                    stateTimer = 0;
                }
                break;
            case 19:
                // Key -6 turns sound off and -7 turns it on. Both persist the choice and move to
                // screen 1 with stateTimer 3000. showMenu runs whatever key was pressed.
                if (keyCode == -6) {
                    paused = false;
                    soundEnabled = false;
                    saveSettings();
                    screenState = 1;
                    stateTimer = 3000;
                }
                if (keyCode == -7) {
                    paused = true;
                    soundEnabled = true;
                    saveSettings();
                    screenState = 1;
                    stateTimer = 3000;
                }

                showMenu();
        }
    }

    /**
     * Runs at least one step even when animStep is already 3 or less. serviceRepaints paints each
     * step synchronously before the next decrement, so from 15 the fade draws 12 frames.
     */
    private void fadeOut() {
        do {
            animStep--;
            requestRepaint();
            serviceRepaints();
        } while (animStep > 3);

        fadeDone = 0;
    }

    private void processAction() {
        if (highlightRow == 0) {
            fadeOut();
            screenState = 21;
            lastIndex = 21;
            // highlightRow is reset here, so none of the checks below match after row 0.
            highlightRow = 0;
        }
        if (highlightRow == 1) {
            fadeOut();
            screenState = 20;
            lastIndex = 20;
            highlightRow = 0;
            return;
        }
        if (highlightRow == 2) {
            fadeOut();
            actionTimer = 0;
            screenState = 8;
            return;
        }
        if (highlightRow == 3) {
            screenState = 0;
            MainMidlet.shutdown();
        }
    }

    private void processLoadingActions() {
        if (highlightRow == 0) {
            needsRedraw = true;
            screenState = 5;
            requestRepaint();
        }

        if (highlightRow == 1) {
            saveGame(activeSlot);
            screenState = 5;
            requestRepaint();
        }

        // The loading screen (state 12) is painted before loadGame blocks. State 5 is set only
        // after the load returns.
        if (highlightRow == 2) {
            unloadResources();
            image3 = loadImage("/ml");
            image4 = loadImage("/mg");
            screenState = 12;
            requestRepaint();
            loadGame(activeSlot);
            screenState = 5;
        }
        if (highlightRow == 3) {
            actionTimer = 0;
            screenState = 18;
            requestRepaint();
        }

        if (highlightRow == 4) {
            screenState = 23;
            highlightRow = 0;
            requestRepaint();
        }
    }

    /**
     * Restarts the fade only when it is not already at its start value of 15. Returns whether it
     * did.
     */
    private boolean tryStartFade() {
        if (animStep < 15) {
            animStep = 15;
            showMenu();
            return true;
        }

        return false;
    }
}
