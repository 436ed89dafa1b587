package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;

public class LevelExitTest {
    /**
     * The game's text for a key; null for an unknown key.
     */
    static String string(String key) {
        return (String) Host.call("getString", key);
    }

    /** Puts the player on the exit, as walking there would. */
    static void stepOnExit(MainScreen screen) {
        Host.onEventThread(() -> {
            // Copying the exit's cell is enough for the game's next frame to see the player on it.
            MainScreen.posX[0] = MainScreen.posX[screen.exitIndex];
            MainScreen.posY[0] = MainScreen.posY[screen.exitIndex];
        });
    }

    /** Kills the soldiers (2) and the boss (11) left, as a fatal hit does (killEntity, burnColors). */
    static void clearGoals() {
        Host.onEventThread(() -> {
            // Slot 0 is the player and is never killed; posX of -1979 marks a slot with nothing in
            // it.
            for (int i = MainScreen.posX.length - 1; i >= 1; i--) {
                if ((MainScreen.entityType[i] == 2 || MainScreen.entityType[i] == 11)
                        && MainScreen.posX[i] != -1979 && (Boolean) Host.call("isActive", i)) {
                    // Passes burnColors as a fatal hit does, so the kill goes the same way as in
                    // play.
                    Host.call("killEntity", i, Host.field("burnColors"));
                }
            }
        });
    }

    /**
     * Level 0: shots at the soldier below, the exit shut (string 41) while soldiers remain, then its
     * text /100.d on the first touch and the end on the next: the health carried over, the stats screen
     * with shots, hits, accuracy and time, and level 1 after 5.
     */
    @Test
    public void exitShutThenTextThenStatsThenNextLevel() throws Exception {
        MainScreen screen = Host.startNewGame();
        // Walks down to y 130, right to x 92 above the soldier, turns to face down (direction 2),
        // then fires until a shot hits.
        Host.hold('8', "the player at y 130", () -> MainScreen.posY[0] >= 130);
        Host.hold('6', "the player above the soldier at 96,184", () -> MainScreen.posX[0] >= 92);
        Host.hold('8', "the player facing down", () -> MainScreen.directions[0] == 2);
        Host.hold('5', "a hit", () -> MainScreen.shotsHit > 0);

        stepOnExit(screen);
        // The exit stays shut while soldiers remain; string 41 is painted without opening a
        // message box.
        Host.waitFor("the shut exit", () -> MainScreen.exitShut);
        assertTrue(Host.paintedText().contains(string("41")));
        assertEquals(5, MainScreen.screenState);
        assertFalse(MainScreen.showingMessage);

        clearGoals();
        // With no goals left the next touch of the exit opens its text, message 100.
        Host.waitFor("the exit text", () -> MainScreen.showingMessage);
        assertEquals(0, screen.pendingGoals);
        assertEquals(100, screen.messageCode);
        // No tune plays while the exit text is shown.
        assertNull(Host.field("currentPlayer"));
        Host.onEventThread(() -> MainScreen.entityHealth[0] = 60); // as hits taken would leave it
        // 0 closes the text, and the level then ends.
        Host.press('0');
        Host.waitFor("the stats screen", () -> MainScreen.screenState == 6);
        // Waits out the frame that opened the stats screen.
        Host.onEventThread(() -> { });
        // The player's health is carried over into type0Health.
        assertEquals(60, MainScreen.type0Health);
        assertEquals(1, MainScreen.currentLevelIndex);
        assertNotNull("the level-complete tune", Host.field("currentPlayer"));

        int shots = MainScreen.shotsFired;
        int hits = MainScreen.shotsHit;
        long time = MainScreen.startTime;
        // By now startTime holds the elapsed ms of the level, under 10 minutes here.
        assertTrue("elapsed, not a timestamp: " + time, time > 0 && time < 600000);
        // As the game shows it: 65000 ms reads "1:05", 75000 ms reads "1:15".
        String clock = time / 60000 + ":" + (time % 60000 < 10000 ? "0" : "") + time % 60000 / 1000;
        // Accuracy example: 1 hit in 3 shots gives 256/3 = 85, 8500/256 = 33, shown as "33%"; the
        // hits above mean shots is never 0.
        List<String> text = Host.paintedText();
        // accuracy in 1/256 steps, as the game counts it
        for (String shown : new String[] {string("21"), string("28"), "" + shots, string("29"), "" + hits,
                string("27"), hits * 256 / shots * 100 / 256 + "%", string("30"), clock}) {
            assertTrue(shown + " in " + text, text.contains(shown));
        }

        // 5 starts level 1, whose player is type 1.
        Host.press('5');
        assertEquals(5, MainScreen.screenState);
        assertEquals(1, MainScreen.currentLevelIndex);
        assertEquals(1, MainScreen.entityType[0]);
        assertFalse(MainScreen.showingMessage);
    }
}
