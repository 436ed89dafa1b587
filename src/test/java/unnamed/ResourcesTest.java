/*
 * Answers the sound prompt with the left soft key and waits through the splash to the main menu.
 * It then checks that the needed images and the background are loaded and that the menu's labels
 * are in row order. It also checks that an unknown string key gives null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

public class ResourcesTest {
    @Test
    public void soundPromptLeadsToTheMainMenuWithImagesAndLabels() {
        MainScreen screen = Host.start();
        Host.waitFor("the sound prompt", () -> MainScreen.screenState == 19);
        Host.press(Host.LEFT_SOFT);
        Host.waitFor("the splash", () -> MainScreen.screenState == 16);
        Host.waitFor("the main menu", () -> MainScreen.screenState == 3);
        // Indexes into the screen's image array that must be filled by the time the menu shows.
        for (int id : new int[] {44, 110, 104, 102, 106, 108}) {
            assertNotNull("image " + id, screen.images[id]);
        }
        assertNotNull(MainScreen.backgroundImage);
        // The item list keeps all four labels, Continue included; whether Continue can be
        // highlighted depends on hasSavedGame.
        assertEquals(Arrays.asList("Continue", "New game", "Options", "Exit"),
                new ArrayList<Object>((Vector<?>) Host.field("mainMenuItems")));
        // A key that /s.b lacks gives no string, each time it is asked for.
        assertNull(Host.call("getString", "no such key"));
        // Asked a second time so that a miss that left state behind would change the second
        // answer.
        assertNull(Host.call("getString", "no such key"));
    }
}
