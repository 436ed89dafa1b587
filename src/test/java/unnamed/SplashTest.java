/*
 * Drives a full start. Answering the sound prompt with the left soft key shows the logo for about
 * three seconds, then the splash. Once loading reaches the last image, 5 ends the splash at once
 * and opens the main menu. The test then overwrites settings record 1 and restarts the MIDlet on
 * the event thread. It checks that the four bytes come back as sound flag, sound volume, music
 * flag and music volume, and that the record is written again.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class SplashTest {
    @Test
    public void logoThenSplashLoadsAndFiveOpensTheMenuAndASecondStartReadsTheSettingsBack()
            throws Exception {
        MainScreen screen = Host.start();
        Host.waitFor("the sound prompt", () -> MainScreen.screenState == 19);
        long answered = System.currentTimeMillis();
        Host.press(Host.LEFT_SOFT);
        Host.waitFor("the splash", () -> MainScreen.screenState == 16);
        assertTrue("the logo stays 3 s", System.currentTimeMillis() - answered >= 2900);
        Host.waitFor("the splash prompt", () -> MainScreen.loaded && screen.imageLoadIndex == screen.imageLoadCount - 1);
        Host.press('5');
        assertTrue("5 ends the splash at once", MainScreen.stateTimer <= 0);
        Host.waitFor("the main menu", () -> MainScreen.screenState == 3);
        Host.settle();

        // settings kept in an earlier session, then the MIDlet starts again
        RecordStore store = RecordStore.openRecordStore("A", false);
        store.setRecord(1, new byte[] {1, 35, 0, 60}, 0, 4);
        // The version is kept because the bytes alone would still match if the restart wrote
        // nothing; a higher version proves a rewrite.
        int version = store.getVersion();
        store.closeRecordStore();
        Host.onEventThread(() -> {
            MainMidlet.mainScreen = null;
            MainMidlet.app.startApp();
        });
        assertEquals(19, MainScreen.screenState);
        assertTrue(MainScreen.soundEnabled);
        assertEquals(35, MainScreen.soundVolume);
        assertFalse(MainScreen.musicEnabled);
        assertEquals(60, MainScreen.musicVolume);
        store = RecordStore.openRecordStore("A", false);
        assertTrue("rewritten", store.getVersion() > version);
        store.closeRecordStore();
        assertArrayEquals(new byte[] {1, 35, 0, 60}, Host.record("A"));
    }
}
