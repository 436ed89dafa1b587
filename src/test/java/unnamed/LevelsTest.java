package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class LevelsTest {
    /**
     * Each level loads as startLevel does it: player in slot 0, border and one exit, no bare pickup,
     * something for every goal bit (so the exit can open), tiles with the right palette, and its
     * first frame paints.
     */
    @Test
    public void everyLevelLoadsWithPlayerExitAndGoals() throws Exception {
        MainScreen screen = Host.start();
        Host.waitFor("the sound prompt", () -> MainScreen.screenState == 19);
        // Loads levels 0 to 16, one event-thread task each.
        for (int level = 0; level <= 16; level++) {
            int index = level;
            Throwable[] error = new Throwable[1];
            Host.onEventThread(() -> {
                try {
                    // The sprites come from the splash, so they are made here only if it has not
                    // loaded them yet.
                    if (!MainScreen.loaded) {
                        Host.call("initSprites");
                    }
                    Host.startLevel(index);
                    Host.call("updateObjects");
                    String at = "level " + index;
                    // (type & ~1) == 0 allows player type 0 or 1.
                    assertTrue(at + ": player", MainScreen.posX[0] != -1979 && (MainScreen.entityType[0] & ~1) == 0);
                    assertFalse(at + ": player walled in", (Boolean) Host.call("isCellBlocked", MainScreen.posX[0], MainScreen.posY[0]));
                    // x 8 lies in the border column, which must block.
                    assertTrue(at + ": border", (Boolean) Host.call("isCellBlocked", 8, MainScreen.posY[0]));
                    int exits = 0;
                    for (int i = 1; i < MainScreen.posX.length; i++) {
                        exits += MainScreen.posX[i] != -1979 && MainScreen.entityType[i] == 100 ? 1 : 0;
                        // a placed pickup (14) reads no reward, so it would give nothing
                        assertFalse(at + ": bare pickup in slot " + i, MainScreen.posX[i] != -1979 && MainScreen.entityType[i] == 14);
                    }
                    assertEquals(at + ": exit", 1, exits);
                    // Equal masks mean every goal bit of the level has an object set to clear it.
                    assertEquals(at + ": goals", Host.call("levelFlags"), Host.call("pendingGoalMask"));
                    // Levels 9 and up use the other palette.
                    assertEquals(at + ": palette", index >= 9, MainScreen.useAltPalette);
                    screen.paint(Image.createImage(208, 208).getGraphics());
                } catch (Throwable e) {
                    error[0] = e;
                }
            });
            assertNull("level " + level + ": " + error[0], error[0]);
        }
        MainScreen.screenState = 0;
    }
}
