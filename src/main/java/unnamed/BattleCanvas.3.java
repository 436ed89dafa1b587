package unnamed;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class BattleCanvas extends GameCanvas implements Runnable, PlayerListener
{
    public static final StringBuffer textBuffer = new StringBuffer();

    // 游戏状态
    public int state = 0;

    public Sprite[] sprites = null;  //精灵图池
    public Sprite[] enemySprites = null;  //每个实体当前使用的精灵
    /**
     * Face 0, style 0, size 8 are the system, plain and small constants; lineHeight adds 1 pixel
     * between lines.
     */
    public static Font font = Font.getFont(0, 0, 8);
    public static int lineHeight = font.getHeight() + 1;
    public static boolean soundEnabled;
    public static byte soundVolume;
    public static boolean paused;
    public static byte musicVolume;

    public RecordStore recordStore = null;
    public RecordEnumeration recordEnumeration = null;
    public ByteArrayOutputStream saveBuffer = null;
    public DataOutputStream saveOutput = null;  //将数据输出到底层输出流
    public DataInputStream saveInput = null;
    public static int keyState = 0;
    public static boolean gameOver;
    public static boolean cancelPressed;
    public static boolean gameOver2;
    public static boolean gameOver3;
    public static boolean downKey;
    public static int cursorX;
    public static int chunkStart;

    public static byte[] pngTrailer = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};


    // 音频
    private Player[] players = new Player[6];
    private String[] messages = new String[6];
    private boolean[] playerStarted = new boolean[6];
    private Player currentPlayer = null;


    public static final Random random;
    public static int cursorX2;
    public static int score;
    public static int lives;
    public static int armor;
    public static int hitCount;
    public static int coins2;
    public static int ammo2;
    public static int bonusCount2;
    public static int deathCount;
    public static int ammo3;
    public static long startTime;
    public int[][][][] frameIds = new int[7][][][];  //精灵序列索引
    public int[][][][] frameOffsetX = new int[7][][][];  //精灵序列X偏移
    public int[][][][] frameOffsetY = new int[7][][][];  //精灵序列Y偏移

    //实体的实时值
    public static int[] posX;
    public static int[] posY;
    public static byte[] offsetX;
    public static byte[] offsetY;
    public static byte[] directions;
    public static byte[] colorBytes;
    public static byte[] entityFrame;
    public static byte[] entityType;
    public static byte[] entityState;
    public static int[] entityHealth;
    public static byte[] actionTimer2;
    public static byte[] entityHits;

    public int[] bulletHealth;
    public int[] spriteIds;
    public int[] bulletX;
    public int[] bulletY;
    public static boolean useAltPalette;
    public int[] colorPalette = new int[]{4210752, 4405035, 6095619};  //第二套颜色集
    public int[] bottomColors = new int[]{12033673, 5392970, 16766637};  //第一套颜色集

    private void playSound(int id, int soundIndex){
        if (!soundEnabled) {
            return;
        }
        String fileName="";
        switch (soundIndex){
            case 0:fileName="/g.wav";break;
            case 1:fileName="/mg.wav";break;
            case 2:fileName="/rl.wav";break;
            case 3:fileName="/d.wav";break;
            case 4:fileName="/po.wav";break;
            case 5:fileName="/e.wav";break;
        }
        InputStream dataStream = getClass().getResourceAsStream(fileName);
        try {
            // No new sound starts while any slot is marked as started.
            for (int i = 0; i < 6; i++) {
                if (players[i] != null && playerStarted[i]) {
                    return;
                }
            }

            // A reference compare is enough because every file name is a string literal, and equal
            // literals share one interned object; a different sound in this slot closes the old
            // player first.
            if ( messages[id] != fileName && players[id] != null) {
                stopPlayer(players[id]);
                closePlayer(players[id]);
                players[id] = null;
            }

            if (players[id] == null) {
                messages[id] = fileName;
                players[id] = Manager.createPlayer(dataStream, "audio/x-wav");
                players[id].addPlayerListener(this);
                players[id].realize();
                players[id].prefetch();
            } else {
                stopPlayer(players[id]);
                players[id].setMediaTime(0L);
            }

            ((VolumeControl) players[id].getControl("VolumeControl")).setLevel(soundVolume);
            players[id].start();
        } catch (Exception exception) {}
    }

    /**
     * The sound plays only when the entity's sprite box overlaps the view, so enemySprites[hitVal]
     * must be non-null.
     */
    private void playSoundIfHit(int hitVal, int soundId, int soundIndex){  //实体在可见区域内时才播放音效
        int ax = posX[hitVal] + offsetX[hitVal];
        int ay = posY[hitVal] + offsetY[hitVal];
        if (isInView(ax, ay, ax + enemySprites[hitVal].getWidth(), ay + enemySprites[hitVal].getHeight())){
            playSound(soundId, soundIndex);
        }
    }

    /**
     * Music plays only while paused is true; stopping first keeps a single MIDI player alive.
     */
    private void playMidi(String midiName, int loopCount){
        if (!paused) {
            return;
        }

        stopMidi();
        try {
            currentPlayer = Manager.createPlayer(getClass().getResourceAsStream(midiName), "audio/midi");
            currentPlayer.realize();
            currentPlayer.prefetch();
            // The volume is set after prefetch, once the player is realized and its VolumeControl
            // is available.
            setMidiVolume(musicVolume);
            currentPlayer.setLoopCount(loopCount);

            currentPlayer.start();
        } catch (Exception exception) {
            System.out.println(exception);
        }
    }

    private void setMidiVolume(int volume){
        if (currentPlayer != null){
            ((VolumeControl) currentPlayer.getControl("VolumeControl")).setLevel(volume);
        }
    }

    private boolean isMidiPlaying(){
        if (currentPlayer == null) {
            return false;
        }
        // True only for STARTED (400): REALIZED gives 200 & 400 = 0 and PREFETCHED gives 300 & 400
        // = 256.
        if ((currentPlayer.getState() & 400) == 400) {
            return true;
        }
        return false;
    }

    public final void stopMidi(){
        try {
            if (currentPlayer != null) {
                currentPlayer.stop();
                currentPlayer.deallocate();
                currentPlayer = null;
            }

        } catch (Exception _ex) {}
    }

    private static void stopPlayer(Player player){
        if (player != null) {
            if (player.getState() == 400){
                try {
                    player.stop();
                } catch (Exception exception) {}
            }
            // Spins until the player leaves STARTED, so setMediaTime and start run on a stopped
            // player.
            while (player.getState() == 400) {
            }
        }
    }

    private static void closePlayer(Player player){
        player.close();
    }

    private void stopMusicAndPlaySound(){
        stopMidi();
        playSound(3, 4);
    }

    private void playMenuMusic(){
        playMidi("/mlc.mid", 1);
    }

    private void playGameMusic(){
        // -1 loops without end; playMenuMusic passes 1 to play once.
        playMidi("/mgc.mid", -1);
    }

    private void playMusicIfIdle(){
        if (!isMidiPlaying()) {
            playMidi("/mm.mid", -1);
        }
    }


    private static int randomInt(int value){
        // Java % keeps the sign of the dividend, so the result lies in -(value-1)..value-1;
        // randomInt(3) - 12 gives -14..-10.
        return random.nextInt() % value;
    }

    private static int randomNonNegativeInt(int value){
        // Result lies in 0..value-1; the remainder is taken before abs, so Integer.MIN_VALUE can't
        // come out negative.
        return Math.abs(random.nextInt() % value);
    }

    private static byte randomByte(int value){
        return (byte) Math.abs(randomInt(value));
    }

    private static int countNonNull(Object[] array){
        int count = 0;
        int index=array.length-1;
        for (int i = index; i >= 0; i--) {
            if (array[i] != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Index counts only non-null entries; returns null when targetIndex is past them.
     */
    private static Object getNonNullAt(Object[] array, int targetIndex){
        int filledCount = 0;
        final int arrayLength = array.length;
        for (int i = 0; i < arrayLength; i++) {
            if (array[i] != null){
                if (filledCount == targetIndex){
                    return array[i];   //返回第targetIndex个非空元素
                }
                filledCount++;
            }
        }
        return null;
    }

    private static void clearObjectArray(Object[] array){
        for (int i = array.length-1; i >= 0; i--) {
            array[i] = null;
        }
    }

    /**
     * No-op when the array has no null slot.
     */
    private static void addObject(Object[] array, Object value){
        int arrayLength = array.length;
        for (int i = 0; i < arrayLength; i++) {
            if (array[i] == null) {
                array[i] = value;
                break;
            }
        }
    }

    private static void clearArrayIfPresent(Object[] array) {
        if (array == null) {
            return;
        }

        int arrayLength = array.length;
        for (int i = 0; i < arrayLength; i++) {
            array[i] = null;
        }
    }

    /**
     * -1979 is the empty slot marker for every int helper below and for posX.
     */
    private static void fillEmptyIntSlots(int[] array){
        for (int i = array.length-1; i >= 0; i--) {
            array[i] = -1979;
        }
    }

    /**
     * Returns the slot used, or -1 when no slot is free.
     */
    private static int addIntToSlot(int[] array, int value){
        int arrayLength = array.length;
        for (int i = 0; i < arrayLength; i++) {
            if (array[i] == -1979){
                array[i] = value;   //添加到数组空值
                return i;
            }
        }
        return -1;   //添加失败
    }

    /**
     * Returns the targetIndex-th filled value, skipping empty slots, or -1979 when there are fewer
     * entries.
     */
    private static int getIntAt(int[] array, int targetIndex){
        int filledCount = 0;
        final int arrayLength = array.length;
        for (int i = 0; i < arrayLength; i++) {
            if (array[i] != -1979){   //选取非空数字组成的子序列
                if (filledCount == targetIndex){
                    return array[i];   //返回第targetIndex个非空值
                }
                filledCount++;
            }
        }
        return -1979;
    }

    private static int countIntSlots(int[] array){
        int count = 0;
        int index=array.length-1;
        for (int i = index; i >= 0; i--) {
            if (array[i] != -1979){
                count++;
            }
        }
        return count;
    }

    private static boolean containsInt(int[] array, int value){
        int index=array.length-1;
        for (int i = index; i >= 0; i--) {
            if (array[i] == value){
                return true;
            }
        }
        return false;
    }

    /**
     * Clears only the highest matching slot; other copies of value remain.
     */
    private static void removeInt(int[] array, int value){
        int index = array.length-1;

        for (int i = index; i >= 0; i--) {
            if (array[i] == value){
                array[i] = -1979;
                break;
            }
        }
    }

    /**
     * Keeps values unique; when the array is full the value is dropped silently.
     */
    private static void addIntIfAbsent(int[] array, int value){
        if (!containsInt(array, value)) {
            addIntToSlot(array, value);
        }
    }

    private static void resetGameState(){  //重置
        cursorX2 = entityType[0];
        // Score starts at 100; startTime is the base for elapsed play time.
        score = 100;
        lives = 0;
        armor = 0;
        hitCount = 0;
        coins2 = 0;
        ammo2 = 0;
        deathCount = 0;
        ammo3 = 0;
        startTime = System.currentTimeMillis();
    }

    private void updateEntity(int entityIndex, int[] deathColorSet){
        // 指定类型的Entity死亡或破碎时执行
        byte type = entityType[entityIndex];

        actionTimer2[entityIndex] = 0;
        entityState[entityIndex] = 6;

        if (type == 2){
            playSoundIfHit(entityIndex, 1, 3);
            // This tests identity, not contents; only the colorPalette array itself removes the
            // entity (state 7, posX -1979). Any other array leaves it in state 6.
            if (deathColorSet == colorPalette) {
                spawnDebris(entityIndex, randomInt(3) - 2, randomInt(3) - 12, deathColorSet);
                spawnDebris(entityIndex, randomInt(3) - 2, randomInt(3) - 14, deathColorSet);
                entityState[entityIndex] = 7;
                posX[entityIndex] = -1979;
                enemySprites[entityIndex] = null;

            } else {
                spawnDebris(entityIndex, randomInt(3) - 2, randomInt(3) - 12, deathColorSet);
                spawnDebris(entityIndex, randomInt(3) - 2, randomInt(3) - 14, deathColorSet);
            }
            // -1 marks the entity as dead for entityHits, which otherwise counts up from 0.
            entityHits[entityIndex] = -1;
        } else {
            if (type == 5 || type == 6){
                playSound(1, 3);
                spawnDebris(entityIndex, 31, 14, deathColorSet);
                spawnDebris(entityIndex, 31, 14, deathColorSet);
            } else {
                if (type == 10){
                    playSoundIfHit(entityIndex, 2, 5);
                    int[] colors1 = new int[]{16104053, 11300677, 16507806};
                    int[] colors2 = new int[]{14858127, 14518634, 14851954};
                    int[] burstColors = useAltPalette ? colors1 : colors2;
                    // Aims the burst at the sprite centre, so enemySprites[entityIndex] must still
                    // be set here.
                    spawnBurst(posX[entityIndex] + enemySprites[entityIndex].getWidth() / 2,
                            posY[entityIndex] + enemySprites[entityIndex].getHeight() / 2, 10, 4, burstColors);
                } else {
                    if (type == 7){
                        spawnBurst(posX[entityIndex] + 0, posY[entityIndex] + 0, 10, 4, bottomColors);
                    } else {
                        if (type == 12){
                            spawnBurst(posX[entityIndex] + 2, posY[entityIndex] - 5, 10, 6, bottomColors);
                            spawnBurst(posX[entityIndex] - 3, posY[entityIndex] - 8, 10, 6, bottomColors);
                        }
                    }
                }
            }
        }
    }

    private boolean tryHitEntity(int hitX, int hitY, int damage,
                                 int[] allowedEntityTypeSet, int[] effectColorSet){  //玩家攻击敌人
        int len = posX.length - 1;
        // Scans from the highest index down to 1, so slot 0 is never hit here, and the first match
        // ends the call; one call damages at most one entity.
        for (int i = len; i >= 1; i--) {
            if (posX[i] != -1979  && isActive(i)){
                int adj_x = hitX - posX[i];  // 武器攻击位置与elems的i相对位置
                int adj_y = hitY - posY[i];
                byte entityType2 = entityType[i];
                if ((allowedEntityTypeSet == null || containsInt(allowedEntityTypeSet, entityType2)) &&
                        (entityType2 == 2 || entityType2 == 7 || entityType2 == 11 || entityType2 == 12 ||
                                entityType2 == 5 || entityType2 == 6 || entityType2 == 10 || entityType2 == 4 ||
                                entityType2 == 3 || entityType2 == 8)) {
                    if (entityType[0] == 1 &&(entityType2 == 2 || entityType2 == 10)){
                        // Multiplies by 0.4 in 8-bit fixed point, so the hit box grows 2.5 times;
                        // adj_x = 10 gives (2560 / 10) * 4 >> 8 = 4, and -10 gives -4.
                        adj_x = (adj_x << 8) / 10 * 4 >> 8;
                        adj_y = (adj_y << 8) / 10 * 4 >> 8;
                    }

                    if (entityType2 == 8){
                        if (allowedEntityTypeSet != null && containsInt(allowedEntityTypeSet, entityType2)){
                            int halfWidth = enemySprites[0].getWidth() / 2;
                            int halfHeight = enemySprites[0].getHeight() / 2;
                            if (adj_x >= -6 - halfWidth && adj_x <= 6 + halfWidth &&
                                    adj_y >= -6 - halfHeight && adj_y <= 6 + halfHeight &&
                                    (armor == 0 || armor == i)){
                                // entityHits is a byte and counts up to 20; the hit after that
                                // removes the entity and clears armor and hitCount.
                                if (entityHits[i] < 20){
                                    entityHits[i]++;
                                    armor = i;
                                    hitCount = entityHits[i];
                                } else {
                                    posX[i] = -1979;
                                    enemySprites[i] = null;
                                    armor = 0;
                                    hitCount = 0;
                                }
                            }
                        }
                    } else {
                        // Type 2 uses a fixed box of -5..5 in x and -15..5 in y around posX/posY;
                        // types outside the second list skip the range test below.
                        if (entityType2 != 2 || (adj_x >= -5 && adj_x <= 5 && adj_y >= -15 && adj_y <= 5)){
                            if (entityType2 != 3 && entityType2 != 7 && entityType2 != 11 &&
                                    entityType2 != 12 && entityType2 != 5 && entityType2 != 6 &&
                                    entityType2 != 10 && entityType2 != 4 ||
                                    (adj_x >= getAttackRange(entityType2) && adj_x <= getMoveRange(entityType2) &&
                                            adj_y >= getDefenseValue(entityType2) && adj_y <= getHealthBonus(entityType2))){
                                int effectiveDamage = damage;

                                // Hits below these thresholds still count as a hit and still
                                // return true, but deal no damage.
                                if (entityType2 == 3 && damage < 500){
                                    effectiveDamage = 0;
                                }

                                if ((entityType2 == 7 || entityType2 == 12) && damage < 35){
                                    effectiveDamage = 0;
                                }

                                // ammo3 counts on raw damage, so it rises even when
                                // effectiveDamage was cut to 0.
                                if (damage > 10){
                                    ammo3++;
                                }

                                entityHealth[i] -= effectiveDamage;
                                if (entityHealth[i] <= 0) {
                                    updateEntity(i, effectColorSet);
                                    return true;
                                } else {
                                    if (entityType2 ==2){
                                        entityState[i] = 3;
                                        setEntityPose(i, 0);
                                        // A hit type 2 that survives is staggered: state 3, pose 0
                                        // and 5 more timer ticks.
                                        actionTimer2[i] += 5;
                                        spawnDebris(i, randomInt(3) - 2, randomInt(3) - 12, effectColorSet);
                                    }

                                    if (entityType2 == 7){
                                        setEntityPose(i, 0);
                                        spawnSparks(posX[i] + 0, posY[i] + 0, bottomColors);
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        len = bulletX.length - 1;

        for (int i = len; i >= 0; i--) {
            if (bulletX[i] != -1979) {
                int entityType3 = spriteIds[i];

                // Only bullets with sprite id 53 can be hit, using a box of 7..28 by 7..26 from
                // the bullet origin; their health drops by the raw damage with no threshold.
                if (entityType3 == 53) {
                    int adj_x = hitX - bulletX[i];
                    int adj_y = hitY - bulletY[i];
                    if (entityType3 != 53 || (adj_x >= 7 && adj_x <= 28 && adj_y >= 7 && adj_y <= 26)) {
                        if (damage > 10) {
                            ++ammo3;
                        }

                        bulletHealth[i] -= damage;  // entity生命值
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void updateEntitySprite(int entityIndex, boolean isMoving){
        int direction = directions[entityIndex];  // 方向
        byte frame = 0;
        if (!isMoving) {
            // Standing sequences sit 8 rows after the walking ones, and the frame index is then
            // the direction itself.
            direction += 8;
            frame = directions[entityIndex];
        } else {
            // Walking frames cycle 0..5; each direction pair uses a block of 6, e.g. direction 7
            // at step 3 gives 18 + 3 = 21.
            entityFrame[entityIndex] = (byte) (entityFrame[entityIndex] < 5 ? entityFrame[entityIndex] + 1 : 0);
            switch (directions[entityIndex]){
                case 0:
                    frame = entityFrame[entityIndex];
                    break;
                case 1:
                    frame = (byte) (entityFrame[entityIndex] + 6);
                    break;
                case 2:
                    frame = entityFrame[entityIndex];
                    break;
                case 3:
                    frame = (byte) (entityFrame[entityIndex] + 6);
                    break;
                case 4:
                    frame = entityFrame[entityIndex];
                    break;
                case 5:
                    frame = (byte) (entityFrame[entityIndex] + 6);
                    break;
                case 6:
                    frame = (byte) (entityFrame[entityIndex] + 12);
                    break;
                case 7:
                    frame = (byte) (entityFrame[entityIndex] + 18);
                    break;
            }
        }

        enemySprites[entityIndex] = sprites[frameIds[entityType[entityIndex] == 0 ? 0 : 1][direction][0][0]];
        colorBytes[entityIndex] = (byte) frame;
        offsetX[entityIndex] = (byte) frameOffsetX[0][direction][isMoving ? entityFrame[0] : 0][0];
        // Offsets come from table 0 and from entity 0's step counter; the sprite is lifted 8
        // pixels.
        offsetY[entityIndex] = (byte) (frameOffsetY[0][direction][isMoving ? entityFrame[0] : 0][0] - 8);
        // Type 1 is shifted 3 pixels right, or 6 while standing.
        if (entityType[entityIndex] == 1) {
            offsetX[entityIndex] = (byte) (offsetX[entityIndex] + 3);
            if (!isMoving) {
                offsetX[entityIndex] = (byte) (offsetX[entityIndex] + 3);
            }
        }
    }

}
