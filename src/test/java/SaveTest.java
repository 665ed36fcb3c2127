import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SaveTest {

    @Test
    public void eachModeKeepsItsOwnRaceSlot() throws Exception {
        GameData data = Phone.start().gameData;
        data.saveAll(false);
        data.useManual = false;
        data.manualGear = 3;
        data.playerName = "Tim";
        data.saveGameData(false);
        data.useManual = true;
        data.automaticGear = 2;
        data.playerName = "Quin";
        data.saveGameData(true);

        data.loadGameData(false);
        assertEquals("Tim", data.playerName);
        assertEquals(3, data.manualGear);
        data.loadGameData(true);
        assertEquals("Quin", data.playerName);
        assertEquals(2, data.automaticGear);
    }

    @Test
    public void pauseAppDuringARaceSavesItInProgress() throws Exception {
        DragRacing midlet = Phone.start();
        midlet.menu.selectedCar = 1;
        midlet.menu.selectedLevel = 1;
        midlet.showScreen(1010000);
        GameData state = midlet.gameData;
        Phone.waitFor("the race to start", () -> state.hintShown && state.bestTimes[0] + state.wins > 160);

        MIDletBridge.getMIDletAccess().pauseApp();
        Phone.waitFor("the mode menu", () -> midlet.screenId == 10 && midlet.display.getCurrent() == midlet.menu);
        int y = state.bestTimes[0] + state.wins;
        GameData saved = new GameData();
        saved.loadGameData(false);
        assertTrue("saved as in progress", saved.started);
        assertEquals(y, saved.bestTimes[0] + saved.wins);
        assertEquals(1, saved.engineLevel);
        assertEquals("Continue", ((String[]) Phone.field(midlet.menu, "items"))[0]);
    }
}
