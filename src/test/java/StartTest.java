/*
 * Checks a first start on an empty store: it writes six records, sound on in record 1, and default
 * slots for both modes with their high score tables. A second DragRacing then reads the saved
 * sound setting back without adding records.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartWritesTheDefaultsAndALaterStartReadsTheSoundBack() throws Exception {
        DragRacing first = Phone.start();
        RecordStore store = RecordStore.openRecordStore("Sizzling", true);
        assertEquals(6, store.getNumRecords());
        store.closeRecordStore();
        assertArrayEquals("sound on", new byte[] {1}, Phone.record(1));

        GameData slot = new GameData();
        slot.loadGameData(false);
        assertFalse(slot.raceMode);
        assertEquals(1, slot.timeTracksUnlocked);
        assertEquals("Arlo", slot.highScoreNames[0]);
        // lapTimes entries hold minutes, seconds and hundredths; entries 0, 1 and 24 spot-check
        // the defaults across the table.
        assertEquals(40, slot.lapTimes[1][0][2]);
        assertEquals("Elin", slot.highScoreNames[24]);
        assertEquals(5, slot.lapTimes[24][0][0]);
        slot = new GameData();
        slot.loadGameData(true);
        assertTrue(slot.raceMode);
        assertEquals(1, slot.raceTracksUnlocked);
        assertEquals("Jules", slot.highScoreNames[9]);

        first.gameData.soundOff = true;
        first.gameData.saveAll(false);
        // Constructing DragRacing reads the stored sound byte, so soundOff comes back true from
        // the saveAll above.
        DragRacing again = new DragRacing();
        assertTrue(again.gameData.soundOff);
        store = RecordStore.openRecordStore("Sizzling", true);
        assertEquals("nothing written again", 6, store.getNumRecords());
        store.closeRecordStore();
    }
}
