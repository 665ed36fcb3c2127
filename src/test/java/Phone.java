import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs the game in MicroEmulator without a window (record store in memory)
 * and drives it through the emulator's key events, as a player does.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static boolean started;

    private Phone() {
    }

    /**
     * Starts the MIDlet on a new phone with an empty record store; MicroEmulator runs one
     * MIDlet a JVM, so every test class gets its own JVM and its tests share this one.
     */
    static synchronized DragRacing start() throws Exception {
        if (!started) {
            Headless.main(new String[] {"--appclassloader", "system", "DragRacing"});
            started = true;
        }
        DragRacing midlet = (DragRacing) MIDletBridge.getCurrentMIDlet();
        waitFor("the splash screen", () -> midlet.splashScreen != null);
        return midlet;
    }

    /** Starts the MIDlet and answers the splash screen's sound question, ending in the main menu. */
    static DragRacing startToMenu() throws Exception {
        DragRacing midlet = start();
        waitFor("the sound choice", () -> (Boolean) field(midlet.splashScreen, "optionsVisible"));
        press(FIRE);
        press(FIRE);
        waitFor("the main menu", () -> midlet.screenId == 1 && midlet.display.getCurrent() == midlet.menu);
        settle();
        return midlet;
    }

    /** Leaves a race with the right soft key, as a player does, back to its mode menu. */
    static void leaveTheRace(DragRacing midlet) throws Exception {
        if (midlet.display.getCurrent() == midlet.gameRunner) {
            press(RIGHT_SOFT);
            waitFor("the mode menu", () -> midlet.display.getCurrent() == midlet.menu);
            settle();
        }
    }

    static void press(int keyCode) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        Thread.sleep(40);
        display.keyReleased(keyCode);
        settle();
    }

    /** Holds a key down until the condition holds. */
    static void hold(int keyCode, Condition until) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        try {
            waitFor("a held key's effect", until);
        } finally {
            display.keyReleased(keyCode);
        }
    }

    /** Lets the menu's panels slide in; keys are ignored while they move. */
    static void settle() throws InterruptedException {
        Thread.sleep(250);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        waitFor(what, condition, 20000);
    }

    static void waitFor(String what, Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static byte[] record(int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore("Sizzling", true);
        try {
            return store.getRecord(id);
        } finally {
            store.closeRecordStore();
        }
    }
}
