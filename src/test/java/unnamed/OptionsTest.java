/*
 * Opens the options screen (state 8) from the main menu and changes the music and sound switches
 * and volumes. It checks that the right soft key keeps the changes and writes them to record store
 * A as four bytes. A later visit is then made, and the left soft key throws away its edits and
 * puts back the values the record holds.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void rightSoftKeyKeepsTheChangesAndLeftRestoresTheStoredOnes() throws Exception {
        Host.toMenu(Host.RIGHT_SOFT);
        // 8 moves the menu from row 1 to row 2, and 5 there opens the options.
        Host.press('8', '5');
        assertEquals(8, MainScreen.screenState);
        Host.press('5'); // music off
        Host.press('8', '6', '6', '6', '6', '6'); // music volume 80 up to 100, and no further
        assertEquals(100, MainScreen.musicVolume);
        Host.press('8', '4'); // sound off
        Host.press('8', '4'); // sound volume 50 down to 45
        Host.press('8');
        // Four presses of 8 since row 0 bring the highlight back to row 0, so the options wrap
        // after four rows.
        assertEquals(0, MainScreen.optionsRow);
        Host.press(Host.RIGHT_SOFT);
        assertEquals(3, MainScreen.screenState);
        assertEquals(2, MainScreen.highlightRow);
        // Bytes 1 and 3 hold the sound volume (45) and the music volume (100); the two switches,
        // both off, are stored as 0.
        assertArrayEquals(new byte[] {0, 45, 0, 100}, Host.record("A"));

        Host.settle();
        // 5 reopens the options on row 0, and 2 wraps up from row 0 to the sound volume row, where
        // 6 adds 5.
        Host.press('5', '5', '2', '6'); // music on, sound volume back to 50
        assertTrue(MainScreen.musicEnabled);
        assertEquals(50, MainScreen.soundVolume);
        // The edits of this visit are dropped: every field goes back to what record A holds, and
        // the record itself is not rewritten.
        Host.press(Host.LEFT_SOFT);
        assertEquals(3, MainScreen.screenState);
        assertFalse(MainScreen.musicEnabled);
        assertFalse(MainScreen.soundEnabled);
        assertEquals(100, MainScreen.musicVolume);
        assertEquals(45, MainScreen.soundVolume);
        assertArrayEquals(new byte[] {0, 45, 0, 100}, Host.record("A"));
    }
}
