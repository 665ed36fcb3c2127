/*
 * Drives the menus of one running MIDlet with emulated key presses and checks screen ids, visible
 * menu items and the race settings the walks choose. Each test starts on the main menu, screen 1,
 * which the @Before step reaches by leaving any race and pressing the right soft key until the id
 * is 1. Screen ids gain a digit per step deeper, so Back walks 10100, 1010, 101, 10 and 1. Some
 * tests read private menu fields by reflection, and one rewrites the stored track-list record to
 * check menus built from it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    /**
     * Shared by every test in the class because the emulator runs one MIDlet per JVM, so whatever
     * a test leaves behind is where the next begins.
     */
    private static DragRacing midlet;

    @BeforeClass
    public static void startToMenu() throws Exception {
        midlet = Phone.startToMenu();
    }

    @Before
    public void backToMainMenu() throws Exception {
        Phone.leaveTheRace(midlet);
        // Each right soft press goes back one screen; eight is more than the six steps back from
        // the deepest screen these walks reach, 1110000.
        for (int i = 0; i < 8 && midlet.screenId != 1; i++) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        assertEquals(1, midlet.screenId);
    }

    private static void expect(int screenId) throws Exception {
        Phone.waitFor("screen " + screenId, () -> midlet.screenId == screenId);
        // Keys are ignored while the panels slide in, so each wait for a screen id is followed by
        // a settle before the next press.
        Phone.settle();
    }

    private static String[] items() throws Exception {
        String[] items = (String[]) Phone.field(midlet.menu, "items");
        // Only the first itemCount entries are copied, which keeps any slots past the visible
        // items out of the array comparisons.
        String[] shown = new String[midlet.menu.itemCount];
        System.arraycopy(items, 0, shown, 0, shown.length);
        return shown;
    }

    /** From a mode menu, New Game, confirming it where a saved race is offered first. */
    private static void newGame() throws Exception {
        // A mode menu with a saved race lists Continue first; New Game is then the second item and
        // leads to a prompt whose id the wait accepts as 1111 or 11111.
        if ("Continue".equals(items()[0])) {
            Phone.press(Phone.DOWN);
            Phone.press(Phone.FIRE);
            Phone.waitFor("the new game prompt", () -> midlet.screenId == 1111 || midlet.screenId == 11111);
        }
        // With no saved race this FIRE picks New Game at the top; otherwise it accepts the prompt.
        Phone.press(Phone.FIRE);
    }

    /** From the main menu to Time Achiever's Select Track. */
    private static void toTimeAchieverTracks() throws Exception {
        Phone.press(Phone.FIRE);
        expect(10);
        newGame();
        expect(101);
        Phone.press(Phone.FIRE);
        expect(1010);
    }

    @Test
    public void timeAchieverWalkStartsARaceWithTheCarTrackAndNameChosen() throws Exception {
        Phone.press(Phone.FIRE);
        expect(10);
        newGame();
        expect(101);
        // Car choice wraps over four cars, so two RIGHT presses from car 3 land on (3 + 2) % 4 =
        // 1.
        int car = (midlet.menu.selectedCar + 2) % 4;
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        expect(1010);
        Phone.press(Phone.FIRE);
        expect(10100);
        Phone.press(Phone.FIRE);
        expect(101000);
        // The name is typed with number keys on the phone pad; the assertion below expects these
        // two presses to give "AD".
        Phone.press('2');
        Phone.press('3');
        Phone.press(Phone.LEFT_SOFT);

        Phone.waitFor("the race", () -> midlet.display.getCurrent() == midlet.gameRunner);
        // The race reports the mode's race id, 100 for Time Achiever here and 110 for Quick Race
        // in the next test.
        assertEquals(100, midlet.screenId);
        GameData race = midlet.gameData;
        assertFalse(race.raceMode);
        assertEquals(car, race.car);
        // Track 1 is expected because FIRE on Select Track was pressed without moving the
        // selection.
        assertEquals(1, race.track);
        assertEquals("AD", race.playerName);
    }

    @Test
    public void quickRaceWalkStartsARaceWithTheLapsChosen() throws Exception {
        // Quick Race is the item below Time Achiever, and its walk has one screen more before the
        // name.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        expect(11);
        newGame();
        expect(111);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        expect(1110);
        // One LEFT moves back one car with wrap, which (selectedCar + 3) % 4 gives: car 0 becomes
        // car 3.
        int car = (midlet.menu.selectedCar + 3) % 4;
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        expect(11100);
        Phone.press(Phone.FIRE);
        expect(111000);
        Phone.press(Phone.FIRE);
        expect(1110000);
        Phone.press('8');
        Phone.press(Phone.LEFT_SOFT);

        Phone.waitFor("the race", () -> midlet.display.getCurrent() == midlet.gameRunner);
        assertEquals(110, midlet.screenId);
        GameData race = midlet.gameData;
        assertTrue(race.raceMode);
        assertEquals(3, race.raceLaps);
        assertEquals(car, race.car);
        assertEquals(1, race.track);
        assertEquals("T", race.playerName);
    }

    @Test
    public void backReturnsStepByStepAndHelpAndInfoOpenTheirMenus() throws Exception {
        toTimeAchieverTracks();
        Phone.press(Phone.FIRE);
        expect(10100);
        // The ids each RIGHT_SOFT must reach, from the screen after Select Track back to the main
        // menu.
        int[] back = {1010, 101, 10, 1};
        for (int screen : back) {
            Phone.press(Phone.RIGHT_SOFT);
            expect(screen);
        }

        // The test expects one UP from the main menu to select Info, screen 14, and two to select
        // Help, screen 13.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        expect(14);
        assertArrayEquals(new String[] {"High Scores", "About Us", "Disclaimer"}, items());
        Phone.press(Phone.RIGHT_SOFT);
        expect(1);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        expect(13);
        assertArrayEquals(new String[] {"Controls", "Environments", "Modes"}, items());
    }

    @Test
    public void aLockedTrackCannotBeChosen() throws Exception {
        toTimeAchieverTracks();
        // Only track 1 is unlocked here, so with track 2 selected neither FIRE nor LEFT_SOFT
        // leaves screen 1010; back on track 1, FIRE moves on.
        Phone.press(Phone.RIGHT);
        assertEquals(2, midlet.menu.selectedLevel);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1010, midlet.screenId);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        expect(10100);
    }

    @Test
    public void theMenuKeepsRunningAfterAChoiceThatStaysInIt() throws Exception {
        Phone.press(Phone.FIRE);
        expect(10);
        assertSame(midlet.menu, midlet.display.getCurrent());
        // After a choice that stays inside the menu canvas, its loop must still run, the first
        // panel must have slid below 16, and DOWN must still move the selection.
        assertTrue((Boolean) Phone.field(midlet.menu, "running"));
        int[] panels = (int[]) Phone.field(midlet.menu, "panelOffsets");
        assertTrue("the panels slid in", panels[0] < 16);
        Phone.press(Phone.DOWN);
        assertEquals(1, midlet.menu.selectedIndex);
    }

    private static void storeTrackList(byte[] record) throws Exception {
        RecordStore store = RecordStore.openRecordStore("Sizzling", true);
        try {
            // Record 5 holds the track list that Select Track reads; it is overwritten in place,
            // not added.
            store.setRecord(5, record, 0, record.length);
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void aStoredTrackListWithNoEntriesLeavesBothTrackMenusRunning() throws Exception {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(record);
        // Two UTF strings, "0#" and an empty one, form the list with no entries that the test name
        // describes.
        out.writeUTF("0#");
        out.writeUTF("");
        storeTrackList(record.toByteArray());
        try {
            toTimeAchieverTracks();
            // A live menu thread shows reading the empty list did not end the menu loop.
            assertTrue(((Thread) Phone.field(midlet.menu, "thread")).isAlive());

            // A separate MenuScreen titled Select Track covers the touch menu's own reading of the
            // same record.
            MenuScreen touchMenu = new MenuScreen("Select Track", midlet);
            midlet.display.setCurrent(touchMenu);
            Phone.waitFor("the touch menu", () -> touchMenu.visible);
            Phone.settle();
            assertTrue(touchMenu.thread.isAlive());
            midlet.display.setCurrent(midlet.menu);
            Phone.waitFor("the menu", () -> midlet.display.getCurrent() == midlet.menu);
        } finally {
            Phone.press(Phone.RIGHT_SOFT);
            // Cleanup first leaves screen 1010 so nothing reads the record while it is rewritten
            // as the bytes of "1" for later tests.
            Phone.waitFor("a screen that does not read the track list", () -> midlet.screenId != 1010);
            storeTrackList("1".getBytes());
        }
    }

    @Test
    public void touchTypingANameKeepsTheIdleAnimationAway() throws Exception {
        MenuScreen nameScreen = new MenuScreen("Player Name", midlet);
        midlet.display.setCurrent(nameScreen);
        Phone.waitFor("the name screen", () -> nameScreen.visible);
        Phone.settle();
        // Backdating the last input by 41 seconds means idleExpired can only stay false if the
        // touch below resets the idle clock.
        nameScreen.lastInputTime = System.currentTimeMillis() - 41000;
        nameScreen.pointerPressed(90, 220);
        Phone.settle();
        assertFalse(nameScreen.idleExpired);
        // Hands the display back to the shared menu so the next test's @Before finds it.
        midlet.display.setCurrent(midlet.menu);
        Phone.waitFor("the menu", () -> midlet.display.getCurrent() == midlet.menu);
    }
}
