package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** Plays the shipped levels with keys, as a user does, from a new game. */
public class PlayTest {
    private static MainScreen screen;

    @BeforeClass
    public static void newGame() {
        // One new game serves every test; each test starts its own level with play.
        screen = Host.startNewGame();
    }

    /** Starts a level as the game does after the stats screen; the player stands at x, y. */
    private static void play(int level, int x, int y) {
        Host.onEventThread(() -> {
            // The position is set in the same task as the load, so no frame runs from the level's
            // own start point.
            Host.startLevel(level);
            MainScreen.posX[0] = x;
            MainScreen.posY[0] = y;
        });
    }

    /** Presses #, paints the next frame and counts the pixels of the digits in the ammo box. */
    private static int hashThenAmmoPixels() {
        Image frame = Image.createImage(208, 208);
        Host.onEventThread(() -> {
            // Press, release and paint share one task, so the frame painted already shows the
            // changed weapon.
            screen.keyPressed('#');
            screen.keyReleased('#');
            screen.paint(frame.getGraphics());
        });
        int[] box = new int[18 * 5];
        // The ammo box is 18 by 5 px at 126,198.
        frame.getRGB(box, 0, 18, 126, 198, 18, 5);
        int pixels = 0;
        for (int pixel : box) {
            pixels += pixel != box[17] ? 1 : 0; // no digit reaches the box's right-hand column
        }
        return pixels;
    }

    private static boolean blocked(int x, int y) {
        return (Boolean) Host.call("isCellBlocked", x, y);
    }

    private static int goals() {
        return (Integer) Host.call("pendingGoalMask");
    }

    @Test
    public void moveAndShoot() throws Exception {
        play(0, 96, 136);
        // # steps from the burst gun (32) to the other weapon of type0Weapons 36, the single shot (4),
        // which has no ammo count in the status bar.
        assertEquals(0, hashThenAmmoPixels());
        assertEquals(4, MainScreen.currentWeapon);
        Host.hold('8', "a step down", () -> MainScreen.posY[0] > 136);
        assertEquals(96, MainScreen.posX[0]);
        // The player moves in steps of 4 px.
        assertEquals(0, (MainScreen.posY[0] - 136) % 4);
        // One shot down at the guard in slot 4 (96,184) takes 35 off its 100.
        Host.hold('5', "the shot", () -> MainScreen.shotsFired == 1);
        Host.waitFor("the hit", () -> MainScreen.shotsHit == 1);
        assertEquals(65, MainScreen.entityHealth[4]);
        assertEquals(1, MainScreen.shotsFired);
        // The border cells stop the walk 16 px from the left edge; held on, it stays there.
        int y = MainScreen.posY[0];
        Host.hold('4', "the wall", () -> MainScreen.posX[0] == 16);
        // Keeps 4 held for 300 ms more to show the wall still stops the player.
        Thread.sleep(300);
        assertEquals(16, MainScreen.posX[0]);
        assertEquals(y, MainScreen.posY[0]);
        // Down-left along the wall: x stays blocked, y goes on.
        Host.hold('7', "a slide down", () -> MainScreen.posY[0] > y);
        assertEquals(16, MainScreen.posX[0]);
        // Walking right, the camera follows to the map's right edge.
        Host.hold('6', "the right side", () -> MainScreen.posX[0] >= 156);
        // The camera stops at mapPixelWidth - 208, with the right edge of the map at the right
        // edge of the screen.
        Host.waitFor("the camera", () -> MainScreen.camX == MainScreen.mapPixelWidth - 208);
        // Back to the burst gun: the status bar shows its ammo, 4x5 px a digit.
        assertEquals(20 * String.valueOf(MainScreen.burstAmmo).length(), hashThenAmmoPixels());
        assertEquals(32, MainScreen.currentWeapon);
    }

    @Test
    public void anEnemyTurnsToAttack() {
        // In front of the guard at 96,184, which faces left: it turns up and fires.
        play(0, 96, 140);
        // State 3 facing direction 3: the guard attacks, facing up.
        Host.waitFor("the guard to attack", () -> MainScreen.entityState[4] == 3 && MainScreen.directions[4] == 3);
        Host.waitFor("the player to be hit", () -> MainScreen.entityHealth[0] < 100);
        // Patrolling, its idle frame (3, then 4) places the sprite, whatever the player's frame.
        Host.onEventThread(() -> {
            MainScreen.entityState[4] = 2;
            MainScreen.directions[4] = 2;
            MainScreen.entityFrame[4] = 3;
            MainScreen.entityFrame[0] = 0;
            Host.call("refreshSprite", 4);
        });
        // The refresh moves idle frame 3 on to 4, which places the sprite at x offset -5.
        assertEquals(4, MainScreen.entityFrame[4]);
        assertEquals(-5, MainScreen.offsetX[4]);
    }

    @Test
    public void thingsToTakeAndUse() throws Exception {
        // A shot left breaks the crate of level 8 at 160,40; its pickup (1) gives the heavy gun.
        play(8, 200, 54);
        int shells = MainScreen.rocketAmmo;
        Host.hold('5', "a shot", () -> MainScreen.shotsFired > 0);
        // A broken crate turns into a pickup, type 14, in the same slot.
        Host.waitFor("the crate to open", () -> MainScreen.entityType[4] == 14);
        Host.hold('4', "the pickup", () -> MainScreen.posX[4] == -1979);
        // The pickup selects the heavy gun, 256, and adds 5 rounds to rocketAmmo.
        assertEquals(256, MainScreen.currentWeapon);
        assertEquals(shells + 5, MainScreen.rocketAmmo);

        // Fire held by the terminal of level 2 fills the hacking bar, then the terminal is gone.
        play(2, 270, 190);
        int[] bar = new int[1];
        // Each poll stores the bar's highest value so far; the >= 0 test always holds and only
        // makes room for that store.
        Host.hold('5', "the terminal to go", () -> (bar[0] = Math.max(bar[0], MainScreen.hackProgress)) >= 0 && MainScreen.posX[2] == -1979);
        assertTrue(bar[0] > 0);
        // Bit 64 of the goal mask belongs to the terminal.
        Host.waitFor("the goal count", () -> (goals() & 64) == 0);

        // The strike held by the mine of level 1 fills the defusing bar, then the mine is gone.
        play(1, 120, 150);
        // Resets the highest value for the mine's bar.
        bar[0] = 0;
        Host.hold('5', "the mine to go", () -> (bar[0] = Math.max(bar[0], MainScreen.defuseProgress)) >= 0 && MainScreen.posX[4] == -1979);
        assertTrue(bar[0] > 0);

        // Level 6: the trigger at 200,72 opens the beam (cells 6-10 of row 20) and the plate's
        // cells (from 21,19) 20 ticks later.
        play(6, 204, 60);
        // Both the beam cell and the plate cell block before the trigger.
        assertTrue(blocked(64, 160));
        assertTrue(blocked(176, 160));
        Host.hold('8', "the trigger", () -> MainScreen.posY[0] >= 72);
        Host.waitFor("the beam to open", () -> !blocked(64, 160));
        Host.waitFor("the plate to drop", () -> !blocked(176, 160));
        // Every goal of level 6 is done once the plate has dropped.
        assertEquals(0, goals());
    }

    @Test
    public void theRocketsOfLevel7DestroyItsCannon() throws Exception {
        // A shot left breaks the crate at 96,48; its pickup (1) gives rockets, the only weapon
        // that hurts the cannon (slot 6, at 200,144): 1000 health, 500 a rocket.
        play(7, 136, 62);
        int rockets = MainScreen.rocketAmmo;
        Host.hold('5', "a shot", () -> MainScreen.entityType[8] == 14);
        Host.hold('4', "the pickup", () -> MainScreen.posX[8] == -1979);
        assertEquals(rockets + 5, MainScreen.rocketAmmo);
        // Presses # at most 8 times, until the heavy gun, 256, is selected.
        for (int weapon = 0; weapon < 8 && MainScreen.currentWeapon != 256; weapon++) {
            Host.press('#');
        }
        assertEquals(256, MainScreen.currentWeapon);
        Host.onEventThread(() -> {
            // Moves the player to the firing spot by the cannon.
            MainScreen.posX[0] = 270;
            MainScreen.posY[0] = 176;
        });
        // 1000 health: the first rocket leaves 500, the second 0 or less.
        Host.hold('5', "the first rocket", () -> MainScreen.entityHealth[6] == 500);
        Host.hold('5', "the second rocket", () -> MainScreen.entityHealth[6] <= 0);
    }

    @Test
    public void objectivesAndMessages() throws Exception {
        play(1, 56, 220);
        Host.press(Host.LEFT_SOFT);
        // The left soft key opens the objectives list.
        assertTrue(MainScreen.showingMessage && MainScreen.showingObjectives);
        // Each item's leading digit marks it undone (0) or done (1).
        assertEquals(Arrays.asList("0Destroy the guards[1] ", "0Find the data "), screen.listItems);
        // Play stands still: 2 held does not move the player, and the list stays.
        Host.onEventThread(() -> screen.keyPressed('2'));
        Thread.sleep(400);
        Host.onEventThread(() -> screen.keyReleased('2'));
        assertEquals(220, MainScreen.posY[0]);
        assertTrue(MainScreen.showingMessage);
        Host.press('0');
        assertFalse(MainScreen.showingMessage);

        // Walking onto the radio (type 13) at 56,240 opens message 12 in two pages.
        Host.hold('8', "the message", () -> MainScreen.showingMessage);
        assertEquals(12, screen.messageCode);
        assertEquals(2, MainScreen.pageCount);
        assertEquals("You found the field radio.", screen.listItems.firstElement().toString().trim());
        // No message comes before 12, so 4 on its first page keeps it open.
        Host.press('4');
        assertTrue(MainScreen.showingMessage);
        assertEquals(0, MainScreen.pageIndex);
        Host.press('6');
        assertEquals(1, MainScreen.pageIndex);
        // Past its last page the next message, 13, opens; 4 on its first page goes back to 12.
        Host.press('6');
        assertEquals(13, screen.messageCode);
        assertEquals(0, MainScreen.pageIndex);
        Host.press('4');
        assertEquals(12, screen.messageCode);
        Host.press('0');
        assertFalse(MainScreen.showingMessage);
        // Message 56 leads on to 57, as 116 does, and 57 back to 56.
        assertEquals(57, Host.call("nextMessageCode", 56));
        assertEquals(56, Host.call("previousMessageCode", 57));

        // Waits for the frame that clears bit 128, which marks the data as found.
        Host.waitFor("a frame of play", () -> (screen.pendingGoals & 128) == 0);
        Host.press(Host.LEFT_SOFT);
        assertEquals(Arrays.asList("0Destroy the guards[1] ", "1Find the data "), screen.listItems);
        // 6 on the objectives list closes it.
        Host.press('6');
        assertFalse(MainScreen.showingMessage);
    }
}
