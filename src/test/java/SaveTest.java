/*
 * Checks GameData saving: the two modes keep separate race slots, chosen by the boolean given to
 * save and load, and pausing the MIDlet mid-race saves that race as in progress with the car's
 * place.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SaveTest {

    @Test
    public void eachModeKeepsItsOwnRaceSlot() throws Exception {
        GameData data = Phone.start().gameData;
        data.saveAll(false);
        data.raceMode = false;
        data.timeTracksUnlocked = 3;
        data.playerName = "Tim";
        data.saveGameData(false);
        data.raceMode = true;
        data.raceTracksUnlocked = 2;
        data.playerName = "Quin";
        data.saveGameData(true);

        // Loading each slot after both were saved shows the second save left the first untouched.
        data.loadGameData(false);
        assertEquals("Tim", data.playerName);
        assertEquals(3, data.timeTracksUnlocked);
        data.loadGameData(true);
        assertEquals("Quin", data.playerName);
        assertEquals(2, data.raceTracksUnlocked);
    }

    @Test
    public void pauseAppDuringARaceSavesItInProgress() throws Exception {
        DragRacing midlet = Phone.start();
        midlet.menu.selectedCar = 1;
        midlet.menu.selectedLevel = 1;
        // Jumps to the Time Achiever start screen with car 1 on track 1, as RaceTest's race()
        // does.
        midlet.showScreen(1010000);
        GameData state = midlet.gameData;
        // Waits until the car is past map y 160 so there is a real place to compare after the
        // pause.
        Phone.waitFor("the race to start", () -> state.hintShown && state.carY[0] + state.viewY > 160);

        MIDletBridge.getMIDletAccess().pauseApp();
        Phone.waitFor("the mode menu", () -> midlet.screenId == 10 && midlet.display.getCurrent() == midlet.menu);
        int y = state.carY[0] + state.viewY;
        // A fresh GameData reads the slot from the store, so its values come from the save, not
        // the running game.
        GameData saved = new GameData();
        saved.loadGameData(false);
        assertTrue("saved as in progress", saved.inProgress);
        assertEquals(y, saved.carY[0] + saved.viewY);
        assertEquals(1, saved.car);
        assertEquals("Continue", ((String[]) Phone.field(midlet.menu, "items"))[0]);
    }
}
