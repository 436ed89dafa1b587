/*
 * Checks how the main menu's highlight wraps. With no saved slot it cycles over rows 1 to 3. Once
 * record store C0 holds a record, row 0 (Continue) is also reachable, and choosing it opens screen
 * 21 rather than 20.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class MainMenuTest {
    private static void press(int key, int row) {
        Host.press(key);
        assertEquals(row, MainScreen.highlightRow);
    }

    @Test
    public void highlightWrapsOverTheRowsShownAndContinueShowsOnlyWhileASlotIsSaved() throws Exception {
        Host.toMenu(Host.LEFT_SOFT);
        assertFalse(MainScreen.hasSavedGame);
        assertEquals(1, MainScreen.highlightRow);
        // From row 1, key 2 wraps up to row 3 and key 8 wraps down to row 1; codes -2 and -1 move
        // down and up like 8 and 2.
        press('2', 3);
        press('8', 1);
        press(-2, 2);
        press(-1, 1);
        Host.press('5');
        assertEquals(20, MainScreen.screenState);

        // a game saved in slot 0
        RecordStore slot = RecordStore.openRecordStore("C0", true);
        // Any four-byte record in C0 is enough for the menu to count a saved game.
        slot.addRecord(new byte[4], 0, 4);
        slot.closeRecordStore();
        Host.settle();
        // The left soft key goes back from the slot menu (20), and the main menu shown then has
        // picked up the new slot.
        Host.press(Host.LEFT_SOFT);
        assertEquals(3, MainScreen.screenState);
        assertTrue(MainScreen.hasSavedGame);
        Host.settle();
        // With Continue shown the rows wrap over 0 to 3: up from row 1 reaches 0, up again wraps
        // to 3, down wraps to 0.
        press('2', 0);
        press('2', 3);
        press('8', 0);
        Host.press('5');
        assertEquals(21, MainScreen.screenState);
    }
}
