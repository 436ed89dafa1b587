/*
 * Drives the main menu down to its last row and presses 5, then checks that the screen's player is
 * released, MainMidlet.app is cleared and the emulator no longer holds a context for the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitRowEndsTheMidletAndReleasesItsPlayers() {
        Host.toMenu(Host.RIGHT_SOFT);
        // Kept before exiting because MainMidlet.app is null afterwards, and the emulator's
        // context is looked up by this instance.
        MainMidlet midlet = MainMidlet.app;
        assertNotNull(Host.field("currentPlayer"));
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        Host.press('8');
        Host.press('8');
        assertEquals(3, MainScreen.highlightRow);
        Host.press('5');
        assertEquals(0, MainScreen.screenState);
        assertNull(Host.field("currentPlayer"));
        assertNull(MainMidlet.app);
        assertNull("the host has ended it", MIDletBridge.getMIDletContext(midlet));
    }
}
