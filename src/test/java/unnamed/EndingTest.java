package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;
import org.junit.Test;

public class EndingTest {
    /**
     * Level 16 (started as the game moves on from a level) finished without a shot: the stats show
     * 0 shots and 0%; 5 then opens the ending /120.d on screen 14, 8 turns its pages and the right
     * soft key returns to the main menu.
     */
    @Test
    public void lastLevelWithoutAShotThenEndingPagesThenMenu() throws Exception {
        MainScreen screen = Host.startNewGame();
        // startLevel must run on the event thread, as the game's own move to the next level does.
        Host.onEventThread(() -> Host.startLevel(16));
        assertEquals(5, MainScreen.screenState);
        assertEquals(0, MainScreen.entityType[0]);
        LevelExitTest.clearGoals();
        LevelExitTest.stepOnExit(screen);
        Host.waitFor("the stats screen", () -> MainScreen.screenState == 6);
        // An empty task on the event thread returns only after the frame that switched to the
        // stats screen has finished.
        Host.onEventThread(() -> { });
        assertEquals(0, MainScreen.shotsFired);
        List<String> text = Host.paintedText();
        assertTrue(text.toString(), text.contains("0%") && text.contains(LevelExitTest.string("27")));

        Host.press('5');
        assertEquals(14, MainScreen.screenState);
        // Two pages, so one press of 8 moves from "1/2" to "2/2", where the last line of listItems
        // shows.
        assertEquals(2, MainScreen.pageCount);
        Vector lines = screen.listItems;
        text = Host.paintedText();
        assertTrue(text.toString(), text.contains(lines.elementAt(0)) && text.contains("1/2"));
        Host.press('8');
        assertEquals(1, MainScreen.pageIndex);
        text = Host.paintedText();
        assertTrue(text.toString(), text.contains(lines.lastElement()) && text.contains("2/2"));

        // The right soft key leaves the ending for the main menu, screen 3.
        Host.press(Host.RIGHT_SOFT);
        assertEquals(3, MainScreen.screenState);
    }
}
