/*
 * Checks that the right soft key at the sound prompt turns sound and music on, moves to the logo,
 * and stores record 1 in store "A" as four bytes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class StartTest {
    @Test
    public void soundPromptStoresTheChoiceAndShowsTheLogo() throws Exception {
        Host.start();
        Host.waitFor("the sound prompt", () -> MainScreen.screenState == 19);
        Host.press(Host.RIGHT_SOFT);
        Host.waitFor("the logo", () -> MainScreen.screenState == 1);
        assertTrue(MainScreen.soundEnabled);
        assertTrue(MainScreen.musicEnabled);
        RecordStore store = RecordStore.openRecordStore("A", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(4, record.length);
        // The volumes are read from MainScreen, so this holds for any default volume.
        assertArrayEquals(new byte[] {1, MainScreen.soundVolume, 1, MainScreen.musicVolume}, record);
    }
}
