package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest {
    /** Health below 0 drops the level and fades in the game-over picture; the right soft key leads to the menu. */
    @Test
    public void healthBelowZeroShowsGameOverThenMenu() throws Exception {
        Host.startNewGame();
        Host.onEventThread(() -> MainScreen.entityHealth[0] = -1); // as a last hit would leave it
        Host.waitFor("the game-over screen", () -> MainScreen.screenState == 15);
        // An empty task on the event thread waits out the frame that switched screens.
        Host.onEventThread(() -> { });
        // A null posX means the level's arrays have been released.
        assertNull("the level is dropped", MainScreen.posX);
        assertNotNull(MainScreen.backgroundImage);
        Host.waitFor("the fade", () -> MainScreen.fadeTimer >= 140);
        // The game-over text is looked for in lower case, as string 1 is drawn here.
        assertTrue(Host.paintedText().contains(LevelExitTest.string("1").toLowerCase()));

        Host.press(Host.RIGHT_SOFT);
        assertEquals(3, MainScreen.screenState);
    }
}
