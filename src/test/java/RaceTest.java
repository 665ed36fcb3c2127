/*
 * Plays races on the shared MIDlet, starting them straight from showScreen and steering the
 * player's car with Driver, and checks lap counting, the race clock, high score entries, resuming
 * a paused race and the snow's random range. The checks read GameData fields that the running race
 * updates, with the player at index 0 of each per-car array and carY plus viewY giving the car's
 * place down the map. Each test begins by leaving any race the previous one left running.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RaceTest {

    private static DragRacing midlet;
    private static GameData state;

    @BeforeClass
    public static void startToMenu() throws Exception {
        midlet = Phone.startToMenu();
        state = midlet.gameData;
    }

    @Before
    public void leaveTheRace() throws Exception {
        Phone.leaveTheRace(midlet);
    }

    /** Starts a race as the Player Name screen's Next does. */
    private static void race(boolean quick, int track, int laps) throws Exception {
        // Sets the choices the menus would have left, types a one-letter name with key 5, then
        // jumps to the start screen, 11100000 for Quick Race or 1010000 for Time Achiever.
        midlet.menu.selectedCar = 0;
        midlet.menu.selectedLevel = (byte) track;
        midlet.menu.selectedLaps = (byte) laps;
        midlet.menu.textBox.reset();
        midlet.menu.textBox.handleKey(Canvas.KEY_NUM5);
        midlet.showScreen(quick ? 11100000 : 1010000);
        // hintShown marks the countdown, so the race is under way when this returns.
        Phone.waitFor("the countdown", () -> state.hintShown);
    }

    private static int y() {
        // The car's screen y plus the view's scroll is its y on the map.
        return state.carY[0] + state.viewY;
    }

    private static int[] time() {
        // Copies the minutes, seconds and hundredths so later checks compare against this moment
        // rather than the running clock.
        return new int[] {state.raceTime[0], state.raceTime[1], state.raceTime[2]};
    }

    private static void driveToTheFinish() throws Exception {
        Driver driver = new Driver(state);
        driver.start();
        try {
            // A whole lap is driven here, so the wait allows 60 seconds instead of the usual 20.
            Phone.waitFor("the finish", () -> state.finished[0], 60000);
        } finally {
            // In finally so the Driver stops and lets go of its keys even when the wait times out.
            driver.stopDriving();
        }
    }

    @Test
    public void aLapCountsWhenTheLoopIsDrivenRoundNotWhenTheCarBacksOverTheLine() throws Exception {
        race(false, 1, 1);
        // The car rolls past map y 200, backs up with DOWN until above 60, then passes 300 again;
        // crossing the line that way must not add a lap.
        Phone.waitFor("the car past the line", () -> y() > 200);
        Phone.hold(Phone.DOWN, () -> y() < 60);
        Phone.waitFor("the car past the line again", () -> y() > 300);
        assertEquals(0, state.lapsDone[0]);

        driveToTheFinish();
        assertEquals(1, state.lapsDone[0]);
        int[] time = time();
        assertTrue("the clock ran", time[1] > 0);
        // race() typed key 5 once, which the table shows as "J"; a time under the table's first
        // entry puts it at entry 0.
        Phone.waitFor("faster than the table's 1:30:08", () -> "J".equals(state.highScoreNames[0]));
        assertArrayEquals(time, state.lapTimes[0][0]);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the mode menu", () -> midlet.screenId == 10 && midlet.display.getCurrent() == midlet.menu);
        // The in-memory name is cleared, so finding "J" again once High Scores is open shows that
        // screen restores the table.
        state.highScoreNames[0] = null;
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> midlet.screenId == 1);
        Phone.settle();
        // From the main menu one UP selects Info, and FIRE twice opens High Scores and then its
        // first table, 1410.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("Info", () -> midlet.screenId == 14);
        Phone.settle();
        Phone.press(Phone.FIRE);
        Phone.waitFor("High Scores", () -> midlet.screenId == 141);
        Phone.settle();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the Time Achiever table", () -> midlet.display.getCurrent() == midlet.helpForm);
        assertEquals(1410, midlet.screenId);
        assertEquals("J", state.highScoreNames[0]);
        assertArrayEquals(time, state.lapTimes[0][0]);
    }

    @Test
    public void aSlowerTimeStaysOutOfTheTable() throws Exception {
        race(false, 2, 1);
        // A one-second best for track 2, {0, 1, 0}, makes any driven lap slower, so entry 1 must
        // keep its name and time.
        state.lapTimes[1][0] = new int[] {0, 1, 0};
        driveToTheFinish();
        // Gives the finish half a second to write any score before the table is read.
        Thread.sleep(500);
        assertEquals("Brin", state.highScoreNames[1]);
        assertArrayEquals(new int[] {0, 1, 0}, state.lapTimes[1][0]);
    }

    @Test
    public void computerCarsFinishTheirLapsOnEachMapAheadOfAPlayerWhoWaits() throws Exception {
        for (int track = 1; track <= 4; track++) {
            leaveTheRace();
            // Track 1 runs two laps and tracks 2 to 4 one, all in Quick Race.
            int laps = track == 1 ? 2 : 1;
            race(true, track, laps);
            Driver driver = new Driver(state);
            // A parked Driver waits at the top wall while the computer cars, indexes 1 to 3,
            // complete their laps.
            driver.parked = true;
            driver.start();
            try {
                Phone.waitFor("track " + track + ": the computer cars' laps",
                        () -> state.lapsDone[1] >= laps && state.lapsDone[2] >= laps && state.lapsDone[3] >= laps, 40000);
                assertEquals("track " + track, 0, state.lapsDone[0]);
                assertEquals("track " + track, 3, state.position[0]);
                driver.parked = false;
                Phone.waitFor("track " + track + ": the finish", () -> state.finished[0], 40000);
            } finally {
                driver.stopDriving();
            }
            assertEquals("track " + track, laps, state.lapsDone[0]);
            assertEquals("track " + track + ": position", 4, state.position[0]);
            // Entries run one per track within blocks of five per lap count: track 3 over 1 lap is
            // 2 + 5 = 7, track 1 over 2 laps is 0 + 10 = 10.
            int entry = track - 1 + 5 * laps;
            Phone.waitFor("track " + track + ": high score", () -> "J".equals(state.highScoreNames[entry]));
        }
    }

    @Test
    public void continueResumesAPausedRace() throws Exception {
        race(false, 1, 1);
        Phone.waitFor("the car well under way", () -> y() > 400);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the mode menu", () -> midlet.screenId == 10 && midlet.display.getCurrent() == midlet.menu);
        // Taken after the pause, so the car and clock are no longer moving when recorded.
        int pausedAt = y();
        int[] time = time();
        Phone.settle();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> midlet.screenId == 1);
        // Zeroing the in-memory place and clock means Continue can only resume near pausedAt by
        // reading the saved race.
        state.carY[0] = 0;
        state.viewY = 0;
        state.raceTime[1] = 0;

        Phone.settle();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the Time Achiever menu", () -> midlet.screenId == 10);
        Phone.settle();
        // A saved race puts Continue first in the mode menu.
        assertEquals("Continue", ((String[]) Phone.field(midlet.menu, "items"))[0]);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the race", () -> midlet.display.getCurrent() == midlet.gameRunner);
        assertEquals(100, midlet.screenId);
        Phone.waitFor("the car to go on from where it stopped", () -> y() > pausedAt);
        // Staying within 100 of the pause point shows the race resumed there instead of from the
        // start.
        assertTrue(y() < pausedAt + 100);
        assertTrue("the clock goes on", state.raceTime[1] >= time[1]);
    }

    @Test
    public void theClockStartsFromNothingWhenTheCountdownEnds() throws Exception {
        race(false, 1, 1);
        int[] time = time();
        assertEquals(0, time[0]);
        assertEquals(0, time[1]);
        // Right after the countdown the clock reads 0 minutes, 0 seconds and under 30 hundredths,
        // so it started at zero.
        assertTrue("hundredths " + time[2], time[2] >= 0 && time[2] < 30);
    }

    @Test
    public void snowFallsAnywhereOnTheScreen() {
        BoundedRandom random = new BoundedRandom();
        int highest = 0;
        // 3000 draws must stay inside both ends of each range, and some must pass 255, so high
        // values of 0..300 are reached; the 100..200 range checks a nonzero lower bound.
        for (int i = 0; i < 3000; i++) {
            int y = random.nextInRange(0, 300);
            assertTrue(y >= 0 && y <= 300);
            highest = Math.max(highest, y);
            int x = random.nextInRange(100, 200);
            assertTrue(x >= 100 && x <= 200);
        }
        assertTrue(highest > 255);
    }
}
