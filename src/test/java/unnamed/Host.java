package unnamed;

import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the MIDlet in MicroEmulator, headless and in this JVM, and drives it with keys on the
 * host's event thread, as the emulator delivers them.
 */
final class Host {
    /**
     * Key codes the emulator sends for the soft keys.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    private Host() {
    }

    /**
     * Launches the emulator once per JVM; later calls reuse the screen of the first launch.
     */
    static MainScreen start() {
        if (MainMidlet.mainScreen == null) {
            // The system class loader makes the MIDlet's classes the same ones the tests read
            // static fields from.
            Headless.main(new String[] {"--usesystemclassloader", "unnamed.MainMidlet"});
            waitFor("the main screen", () -> MainMidlet.mainScreen != null);
        }
        return MainMidlet.mainScreen;
    }

    /** Runs the task on the host's event thread and waits for it. */
    static void onEventThread(Runnable task) {
        // The one-element array lets the lambda set the flag and is the monitor both threads lock.
        boolean[] done = new boolean[1];
        Display.getDisplay(MainMidlet.app).callSerially(() -> {
            try {
                task.run();
            } finally {
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            // Waits at most 10 s and then returns without failing; wait(100) lets the loop notice
            // the deadline.
            long end = System.currentTimeMillis() + 10000;
            while (!done[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /** Presses and releases each key in turn. */
    static void press(int... keyCodes) {
        // Each key is its own event-thread task, so the game handles one press and release fully
        // before the next.
        MainScreen screen = MainMidlet.mainScreen;
        for (int keyCode : keyCodes) {
            onEventThread(() -> {
                // Press and release share one task, so no frame sees the key held.
                screen.keyPressed(keyCode);
                screen.keyReleased(keyCode);
            });
        }
    }

    /** Reads a field of the screen that the game keeps private. */
    static Object field(String name) {
        try {
            // getDeclaredField finds only fields declared on MainScreen itself, not inherited
            // ones.
            java.lang.reflect.Field f = MainScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(MainMidlet.mainScreen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a method of the screen that the game keeps private, as the game itself would. */
    static Object call(String name, Object... args) {
        // Matches by name and argument count only, so the first overload with that count wins;
        // primitive arguments go in boxed.
        for (java.lang.reflect.Method m : MainScreen.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(MainMidlet.mainScreen, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    // Rethrows the game's own exception, so the test sees it as thrown.
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /** Starts a level as the game moves on to the next one; call it on the event thread. */
    static void startLevel(int level) {
        // Unloads the current level before setting the index that startLevel reads, as moving on
        // does.
        call("unloadResources");
        MainScreen.currentLevelIndex = level;
        call("startLevel");
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20 ms for up to 20 s; the condition is read off the event thread.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Answers the sound prompt with a soft key and waits until the main menu has slid in. */
    static void toMenu(int answer) {
        start();
        waitFor("the sound prompt", () -> MainScreen.screenState == 19);
        press(answer);
        waitFor("the main menu", () -> MainScreen.screenState == 3);
        settle();
    }

    /** Waits until a sliding menu has come to rest (it ignores the keys that move until then). */
    static void settle() {
        // animStep 15 means the menu has come to rest.
        waitFor("the menu to come to rest", () -> (Integer) field("animStep") >= 15);
    }

    /** Record 1 of a record store, as the game's settings and slots keep it. */
    static byte[] record(String store) throws Exception {
        // false: the store must already exist, or this throws; record ids in a store start at 1.
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Holds a key down across frames until the condition holds, then lets it go. */
    static void hold(int keyCode, String what, BooleanSupplier until) {
        MainScreen screen = MainMidlet.mainScreen;
        // Press and release run as separate tasks, so the frames between them see the key held.
        onEventThread(() -> screen.keyPressed(keyCode));
        try {
            waitFor(what, until);
        } finally {
            onEventThread(() -> screen.keyReleased(keyCode));
        }
    }

    /** Sound on, logo, splash, main menu, new game, the first empty slot: level 0 in play. */
    static MainScreen startNewGame() {
        MainScreen screen = start();
        waitFor("the sound prompt", () -> MainScreen.screenState == 19);
        // The right soft key answers the prompt with sound on.
        press(RIGHT_SOFT);
        // 5 is pressed only once the splash reports its resources loaded.
        waitFor("the loaded splash", () -> MainScreen.screenState == 16 && MainScreen.loaded);
        press('5');
        waitFor("the main menu", () -> MainScreen.screenState == 3 && screen.animStep >= 15);
        press('5');
        waitFor("the slot menu", () -> MainScreen.screenState == 20 && screen.animStep >= 15);
        press('5');
        // The third 5 picks the first slot, which is empty in a fresh store, so level 0 starts.
        waitFor("level 0 in play", () -> MainScreen.screenState == 5 && MainScreen.currentLevelIndex == 0);
        return screen;
    }

    /** Paints the screen once on the event thread and returns the strings it drew, in order. */
    static List<String> paintedText() {
        List<String> text = new ArrayList<>();
        RuntimeException[] error = new RuntimeException[1];
        // 208 by 208 is the screen size every test paints at.
        J2SEMutableImage image = new J2SEMutableImage(208, 208);
        java.awt.Graphics2D awt = ((BufferedImage) image.getImage()).createGraphics();
        awt.setClip(0, 0, 208, 208);
        // Records each string before drawing it, so the list keeps the order of drawing.
        J2SEDisplayGraphics g = new J2SEDisplayGraphics(awt, image) {
            @Override
            public void drawString(String s, int x, int y, int anchor) {
                text.add(s);
                super.drawString(s, x, y, anchor);
            }
        };
        onEventThread(() -> {
            try {
                MainMidlet.mainScreen.paint(g);
            } catch (RuntimeException e) {
                error[0] = e;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
        return text;
    }
}
