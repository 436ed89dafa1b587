/*
 * Plays one game through the slot and pause menus in method-name order, each test starting on the
 * screen the last one left. A new game writes slot C0, and the pause menu's rows are walked.
 * Saving and loading bring back the level, the player's position, a used message point and the
 * play clock. An occupied slot asks before it is overwritten, Continue skips an empty slot, and a
 * shot-open beam stays open after a load. Slot records are read straight from the record store at
 * fixed byte offsets.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game, played in order: new game, in-game menu, save and load, overwrite, continue. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveSlotsTest {
    /**
     * Character codes of '5', '2', '8' and '6': 2 and 8 move menu highlights up and down, and 6
     * walks right.
     */
    private static final int FIVE = 53, UP = 50, DOWN = 56, RIGHT = 54;

    private static void ready(int screen) {
        // animStep must reach 15 as well as the state, since a sliding menu ignores movement keys
        // until it rests.
        Host.waitFor("screen " + screen, () -> MainScreen.screenState == screen && (Integer) Host.field("animStep") == 15);
    }

    /** Reads an int of the slot's record: offset 0 is the level, 116 and 120 the player's x and y. */
    private static int saved(int slot, int offset) throws Exception {
        RecordStore store = RecordStore.openRecordStore("C" + slot, false);
        // getRecord copies the record before the store closes; skipBytes then moves to the byte
        // offset and readInt takes the next four bytes, big-endian.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        in.skipBytes(offset);
        return in.readInt();
    }

    private static int messagePoints() {
        int count = 0;
        for (int i = 0; i < MainScreen.posX.length; i++) {
            // A posX of -1979 marks a removed entity, and type 101 is a message point.
            count += MainScreen.posX[i] != -1979 && MainScreen.entityType[i] == 101 ? 1 : 0;
        }
        return count;
    }

    /** Walks right into level 0's message point (it moves the player and removes the point), then closes it. */
    private static void walkIntoMessage() {
        Host.hold(RIGHT, "the message", () -> MainScreen.showingMessage);
        Host.press('0');
        assertFalse(MainScreen.showingMessage);
    }

    @Test
    public void a_newGameInAnEmptySlotStartsLevelZeroAndWritesTheSlot() throws Exception {
        Host.start();
        Host.waitFor("the sound prompt", () -> MainScreen.screenState == 19);
        Host.press(Host.LEFT_SOFT, FIVE);
        Host.waitFor("the splash, loaded", () -> MainScreen.screenState == 16 && MainScreen.loaded);
        Host.press(FIVE);
        ready(3);
        assertFalse("continue hidden", MainScreen.hasSavedGame);
        // With no slot saved Continue is hidden, so the highlight starts on row 1.
        assertEquals(1, Host.field("highlightRow"));
        Host.press(FIVE);
        ready(20);
        String empty = (String) Host.call("getString", "35");
        // All three slots show string 35 while they are empty.
        assertEquals(java.util.Arrays.asList(empty, empty, empty), Host.field("slotLabels"));
        Host.press(FIVE);
        assertEquals(5, MainScreen.screenState);
        assertEquals(0, MainScreen.currentLevelIndex);
        // Choosing the empty slot starts level 0 at 48,48 with 100 health and writes level 0 at
        // offset 0 of C0.
        assertArrayEquals(new int[] {48, 48, 100}, new int[] {MainScreen.posX[0], MainScreen.posY[0], MainScreen.entityHealth[0]});
        assertEquals(0, saved(0, 0));
        String[] stores = RecordStore.listRecordStores();
        java.util.Arrays.sort(stores);
        // Only settings store A and slot C0 exist, so the two unused slots get no store.
        assertArrayEquals(new String[] {"A", "C0"}, stores);
    }

    @Test
    public void b_inGameMenuRows() {
        Host.press(Host.RIGHT_SOFT);
        assertEquals(17, MainScreen.screenState);
        assertEquals(5, ((Vector<?>) Host.field("pauseMenuItems")).size());
        // The first row resumes play.
        Host.press(FIVE);
        assertEquals("continue", 5, MainScreen.screenState);
        Display display = Display.getDisplay(MainMidlet.app);
        // Showing another Displayable hides the canvas, which pauses the game into state 17; the
        // canvas is then shown again.
        Host.onEventThread(() -> display.setCurrent(new Form("")));
        Host.waitFor("the pause on hiding", () -> MainScreen.screenState == 17);
        Host.onEventThread(() -> display.setCurrent(MainMidlet.mainScreen));
        Host.waitFor("the screen shown", () -> display.getCurrent() == MainMidlet.mainScreen);
        // Pause rows from 0 are continue, save, load, options and main menu; up twice wraps from
        // row 0 to row 3.
        Host.press(UP, UP, FIVE);
        assertEquals("options", 18, MainScreen.screenState);
        Host.press(UP, UP, FIVE);
        assertEquals("options kept", 17, MainScreen.screenState);
        // Back from the options the highlight is on row 0 again, so up wraps to row 4, which opens
        // screen 23.
        Host.press(UP, FIVE);
        assertEquals("main menu", 23, MainScreen.screenState);
        // In screen 23, up then 5 goes back to the pause menu with row 4 still highlighted; down
        // then wraps to continue.
        Host.press(UP, FIVE);
        assertEquals("back", 17, MainScreen.screenState);
        assertEquals(4, Host.field("highlightRow"));
        Host.press(DOWN, FIVE);
        assertEquals(5, MainScreen.screenState);
    }

    @Test
    public void c_loadBringsBackTheSavedState() throws Exception {
        // The one-second pauses let the clock move on, so a clock that ran on through the load, or
        // restarted, would miss the saved time by more than the 300 ms allowed.
        Thread.sleep(1000);
        Host.press(Host.RIGHT_SOFT, DOWN, FIVE);
        assertEquals("saved", 5, MainScreen.screenState);
        // Time played is the wall clock minus startTime, taken right after the save on row 1.
        long playedAtSave = System.currentTimeMillis() - MainScreen.startTime;
        walkIntoMessage();
        assertTrue(MainScreen.posX[0] > 48);
        assertEquals(0, messagePoints());
        Thread.sleep(1000);
        Host.press(Host.RIGHT_SOFT, DOWN, DOWN);
        long[] played = new long[1];
        Host.onEventThread(() -> {
            // Read in the same event-thread task as the 5 that loads (row 2), right after it.
            MainMidlet.mainScreen.keyPressed(FIVE);
            played[0] = System.currentTimeMillis() - MainScreen.startTime;
            MainMidlet.mainScreen.keyReleased(FIVE);
        });
        assertEquals(5, MainScreen.screenState);
        assertEquals(0, MainScreen.currentLevelIndex);
        assertEquals(48, MainScreen.posX[0]);
        assertEquals(48, MainScreen.posY[0]);
        // The level is rebuilt from the slot, so the message point used after the save is back.
        assertEquals(1, messagePoints());
        assertEquals("clock resumed", playedAtSave, played[0], 300);
    }

    @Test
    public void d_anOccupiedSlotAsksBeforeItIsOverwritten() throws Exception {
        walkIntoMessage();
        int x = MainScreen.posX[0];
        // Saves, then pause row 4 and down plus 5 in screen 23 lead to the main menu.
        Host.press(Host.RIGHT_SOFT, DOWN, FIVE, Host.RIGHT_SOFT, UP, FIVE, DOWN, FIVE);
        ready(3);
        assertEquals(x, saved(0, 116));
        Host.press(FIVE);
        ready(20);
        // Once slot 0 holds a save, its label becomes string 36 with 1 appended.
        assertEquals(Host.call("getString", "36") + "1", ((Vector<?>) Host.field("slotLabels")).get(0));
        Host.press(FIVE);
        // Choosing an occupied slot for a new game opens screen 22 instead of starting.
        assertEquals(22, MainScreen.screenState);
        // Declining leaves the slot's saved x as it was.
        Host.press(Host.LEFT_SOFT);
        assertEquals("back", 20, MainScreen.screenState);
        assertEquals(x, saved(0, 116));
        ready(20);
        Host.press(FIVE);
        assertEquals(22, MainScreen.screenState);
        // Accepting starts level 0 at 48,48 and writes that into the slot.
        Host.press(Host.RIGHT_SOFT);
        assertEquals(5, MainScreen.screenState);
        assertEquals(48, MainScreen.posX[0]);
        assertEquals(48, saved(0, 116));
    }

    @Test
    public void e_continueLoadsASavedSlotAndIgnoresAnEmptyOne() throws Exception {
        Host.hold(DOWN, "the player moved down", () -> MainScreen.posY[0] > 60);
        int y = MainScreen.posY[0];
        // No save row is used, yet the y loaded below is the one just reached, so leaving to the
        // main menu this way writes the slot.
        Host.press(Host.RIGHT_SOFT, UP, FIVE, FIVE);
        ready(3);
        assertTrue("continue shown", MainScreen.hasSavedGame);
        // With a save present the highlight starts on Continue, row 0.
        assertEquals(0, Host.field("highlightRow"));
        Host.press(FIVE);
        ready(21);
        // Slot 1 is empty, so 5 there stays on screen 21; up to slot 0 and 5 loads it.
        Host.press(DOWN, FIVE);
        assertEquals("empty slot chosen", 21, MainScreen.screenState);
        Host.press(UP, FIVE);
        assertEquals(5, MainScreen.screenState);
        assertEquals(0, MainScreen.currentLevelIndex);
        assertEquals(y, MainScreen.posY[0]);
    }

    /** Level 3: a beam closes the gap in a wall until its '5' end is shot down. */
    @Test
    public void f_aBrokenBeamStaysOpenAfterALoad() throws Exception {
        // node ends as the index of the first object whose sprite id is 53, the beam's end.
        int[] node = new int[1];
        Object[] blocked = new Object[1];
        Host.onEventThread(() -> {
            try {
                Host.startLevel(3);
                int[] sprite = (int[]) Host.field("spriteIds");
                while (sprite[node[0]] != 53) {
                    node[0]++;
                }
                blocked[0] = Host.call("isCellBlocked", 120, 160);
                int[] x = (int[]) Host.field("objectX"), y = (int[]) Host.field("objectY");
                // Hits of 35 at the node's position plus 15 are repeated until its health is gone,
                // as shots would.
                while (((int[]) Host.field("objectHealth"))[node[0]] > 0) {
                    Host.call("tryHitEntity", x[node[0]] + 15, y[node[0]] + 15, 35, null, null);
                }
            } catch (Exception e) {
                // An exception is kept in blocked so that the assertion below reports it on the
                // test thread.
                blocked[0] = e;
            }
        });
        assertEquals("the beam closes the gap", true, blocked[0]);
        // The node's kind turns 0 on a later frame, not in the hit itself, hence the wait.
        Host.waitFor("the node's end", () -> ((byte[]) Host.field("objectKind"))[node[0]] == 0);
        assertFalse("shot open", (Boolean) Host.call("isCellBlocked", 120, 160));
        // Saves (row 1) and then loads (row 2), so the node's kind and the open gap must come back
        // from the slot.
        Host.press(Host.RIGHT_SOFT, DOWN, FIVE);
        Host.press(Host.RIGHT_SOFT, DOWN, DOWN, FIVE);
        assertEquals(3, MainScreen.currentLevelIndex);
        assertEquals(0, ((byte[]) Host.field("objectKind"))[node[0]]);
        assertFalse((Boolean) Host.call("isCellBlocked", 120, 160));
    }
}
