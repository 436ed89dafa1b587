/*
 * Checks that the sound and music settings reach the player only while they are on. With both off,
 * no player exists and every recorded file name stays empty. Turning sound on records its effect's
 * file. Turning music on creates a player whose loop count is -1, and turning music off discards
 * that player.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import org.junit.Test;

public class SoundTest {
    @Test
    public void effectsAndMusicAskTheHostOnlyWhileOn() throws Exception {
        Host.toMenu(Host.LEFT_SOFT); // no sound, no music
        assertNull(Host.field("currentPlayer"));
        Host.press('8');
        Host.press('5');
        Host.press('2'); // sound volume
        Host.press('6');
        // The array is read only once, so the later check of slot 3 passes only if the same array
        // is filled in place.
        String[] asked = (String[]) Host.field("playerFileNames");
        assertArrayEquals(new String[] {"", "", "", "", "", ""}, asked);

        Host.press('2'); // sound on: its effect plays
        Host.press('6');
        assertEquals("/po.wav", asked[3]);

        Host.press('2');
        Host.press('2'); // music on: the menu music loops
        Host.press('5');
        Object player = Host.field("currentPlayer");
        assertNotNull(player);
        Field loops = player.getClass().getDeclaredField("iLoopCount");
        loops.setAccessible(true);
        assertEquals(-1, loops.get(player));
        Host.press('5'); // music off: stopped
        assertNull(Host.field("currentPlayer"));
    }
}
